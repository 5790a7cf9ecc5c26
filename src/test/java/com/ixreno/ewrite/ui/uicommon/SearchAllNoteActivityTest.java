/*
 * Tests the screen that searches all of a user's notes by keyword, and the actions on each result
 * row: opening, moving, deleting and sharing the note, plus the cancel control. seed puts a
 * notebook with three notes on the stub server and mirrors them in the local store. open starts
 * the screen with a search key as the notebook tab does; search, more and row drive the box and a
 * row's sheet and find result rows by title. Offline tests build local notes through
 * MyFlagActivityTest helpers and go back online before finishing.
 */
package com.ixreno.ewrite.ui.uicommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.ixreno.ewrite.R;
import com.ixreno.ewrite.TestApp;
import com.ixreno.ewrite.bean.localbean.Notes;
import com.ixreno.ewrite.bean.localbean.NotesBook;
import com.ixreno.ewrite.bean.outlinebean.OutLDeleteNoteBean;
import com.ixreno.ewrite.event.Event_MoveNotesList;
import com.ixreno.ewrite.https.ServiceFactory;
import com.ixreno.ewrite.https.service.NoteService;
import com.ixreno.ewrite.ui.uiflag.Flags_NotesActivity;
import com.ixreno.ewrite.ui.uiflag.Flags_NotesActivityTest;
import com.ixreno.ewrite.ui.uiflag.MyFlagActivityTest;
import com.ixreno.ewrite.ui.uinotebook.LookNotesActivity;
import com.ixreno.ewrite.ui.uinotebook.MoveNotesActivity;
import com.ixreno.stubserver.StubServer;

import java.io.ByteArrayOutputStream;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Searching all notes by keyword, and what a result offers: open, move, delete, share; cancel. */
@RunWith(RobolectricTestRunner.class)
public class SearchAllNoteActivityTest {

    @Test
    public void onlineSearchListsTheServersMatchesAndAResultOpensTheNote() throws Exception {
        StubServer server = TestApp.server();
        TestApp.logIn("13110000301", "i11_search1", "secret01");
        // ids holds the notebook id, then the three note ids in title order 周会议, 周报, 日记.
        String[] ids = seed(server, "13110000301");
        ActivityController<SearchAllNoteActivity> controller = open("周");
        SearchAllNoteActivity screen = controller.get();
        // The key 周 matches two titles; 日记 lacks it and gets no row.
        assertTrue(TestApp.waitFor(() -> row(screen, "周会议") != null && row(screen, "周报") != null));
        assertNull(row(screen, "日记"));

        // A key of only spaces is refused with a toast.
        search(screen, "  ");
        assertEquals("不能搜索空字符", ShadowToast.getTextOfLatestToast());
        // A new search replaces the rows: 日记 appears and 周报 goes.
        search(screen, "日记");
        assertTrue(TestApp.waitFor(() -> row(screen, "日记") != null && row(screen, "周报") == null));

        row(screen, "日记").performClick();
        Intent look = shadowOf(screen).getNextStartedActivity();
        assertEquals(LookNotesActivity.class.getName(), look.getComponent().getClassName());
        // The row passes the note's id (ids[3], the third note), its notebook's id and the
        // encoding B1 to the note viewer.
        assertEquals(ids[3], look.getStringExtra("notePageId"));
        assertEquals(ids[0], look.getStringExtra("noteBookId"));
        assertEquals("B1", look.getStringExtra("noteBookEncoding"));

        // Cancel empties the box and removes the results.
        screen.findViewById(R.id.tv_cancle_right).performClick();
        assertEquals("", ((EditText) screen.findViewById(R.id.et_select_notebook)).getText().toString());
        assertNull(row(screen, "日记"));
        controller.destroy();
    }

    @Test
    public void aResultCanBeMovedDeletedAndShared() throws Exception {
        StubServer server = TestApp.server();
        TestApp.logIn("13110000302", "i11_search2", "secret01");
        String[] ids = seed(server, "13110000302");
        ActivityController<SearchAllNoteActivity> controller = open("周");
        SearchAllNoteActivity screen = controller.get();
        assertTrue(TestApp.waitFor(() -> row(screen, "周报") != null));

        more(screen, "周报", R.id.pop_rl1);
        Intent move = shadowOf(screen).getNextStartedActivity();
        assertEquals(MoveNotesActivity.class.getName(), move.getComponent().getClassName());
        // The move extra joins the note id and its page code with a hyphen, e.g. id "n2" gives
        // "n2-P2"; P2 is the code seed gave this note.
        assertEquals(ids[2] + "-P2", move.getStringExtra("moveIdStr"));
        assertEquals(ids[0], move.getStringExtra("bookId"));
        // The screen also posts a sticky event listing the note; removing it both checks it and
        // keeps it from reaching later tests.
        assertEquals(ids[2], EventBus.getDefault().removeStickyEvent(Event_MoveNotesList.class).getNotesList().get(0).getNoteId());

        more(screen, "周报", R.id.pop_rl3);
        Intent share = shadowOf(screen).getNextStartedActivity();
        // Sharing starts a chooser whose wrapped intent carries the note's thumbnail URL, the
        // first backdrop seed used, as its text.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(server.backdrops().get(0).url, share.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class)
                .getStringExtra(Intent.EXTRA_TEXT));

        more(screen, "周会议", R.id.pop_rl2);
        // Deleting takes the confirm button; afterwards only the other row remains and the server
        // no longer lists note ids[1].
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        assertTrue(TestApp.waitFor(() -> row(screen, "周会议") == null && row(screen, "周报") != null));
        assertTrue(server.notes(ids[0]).stream().noneMatch(n -> n.id.equals(ids[1])));
        controller.destroy();
    }

    @Test
    public void offlineFromTheFlagsNotesSearchesTheLocalNotesAndQueuesADelete() throws Exception {
        TestApp.logIn("13110000303", "i11_search3", "secret01");
        // Two local notes, 331 and 332, in local book b303.
        MyFlagActivityTest.localBook("b303", MyFlagActivityTest.note("331", "周会议"), MyFlagActivityTest.note("332", "日记"));
        TestApp.setOnline(false);
        // The flags-notes screen is opened for the flag 工作 and its search icon starts the search
        // screen; that very intent builds the search screen below.
        ActivityController<Flags_NotesActivity> flags = Robolectric.buildActivity(Flags_NotesActivity.class,
                new Intent().putExtra("flagId", "L工作").putExtra("flags", "工作")).setup();
        flags.get().findViewById(R.id.iv_selecet).performClick();
        Intent started = shadowOf(flags.get()).getNextStartedActivity();
        flags.destroy();
        ActivityController<SearchAllNoteActivity> controller = Robolectric.buildActivity(SearchAllNoteActivity.class, started).setup();
        SearchAllNoteActivity screen = controller.get();

        // Offline, the search runs over the local notes, and only 周会议 contains 会议.
        search(screen, "会议");
        assertTrue(TestApp.waitFor(() -> row(screen, "周会议") != null));
        assertNull(row(screen, "日记"));
        more(screen, "周会议", R.id.pop_rl2);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        assertTrue(TestApp.waitFor(() -> row(screen, "周会议") == null));
        // The offline delete removes the local note and stores its id 331 as an OutLDeleteNoteBean
        // record.
        assertEquals("331", DataSupport.findAll(OutLDeleteNoteBean.class).get(0).getDeleteId());
        assertTrue(DataSupport.where("noteId = ?", "331").find(Notes.class, false).isEmpty());
        controller.destroy();
        TestApp.setOnline(true);
    }

    @Test
    public void aResultWithoutImageShowsThePlaceholderInTheRowOfAnEarlierOneWithImage() throws Exception {
        TestApp.logIn("13110000304", "i25_search4", "secret01");
        // A 4x4 bitmap compressed to PNG gives the first note real image bytes; the second note
        // has none.
        Bitmap page = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        page.compress(Bitmap.CompressFormat.PNG, 100, png);
        Notes drawn = MyFlagActivityTest.note("341", "周会议");
        drawn.setImg(png.toByteArray());
        MyFlagActivityTest.localBook("b304", drawn, MyFlagActivityTest.note("342", "日记"));
        TestApp.setOnline(false);
        try {
            ActivityController<SearchAllNoteActivity> controller = open("会议");
            SearchAllNoteActivity screen = controller.get();
            // The first row shows the stored image, not the placeholder resource.
            assertNotEquals(R.drawable.loading_note, image(row(screen, "周会议")));
            // The new search can put 日记 in the view the earlier row used; it must show the
            // placeholder rather than the earlier image.
            search(screen, "日记");
            assertEquals(R.drawable.loading_note, image(row(screen, "日记")));
            controller.destroy();
        } finally {
            // Restores the online state even when an assertion above fails, so later tests start
            // online.
            TestApp.setOnline(true);
        }
    }

    @Test
    public void cancelClearsTheSearchWhenTheServerRefusedIt() throws Exception {
        TestApp.logIn("13110000305", "i25_search5", "secret01");
        // A login elsewhere makes the app's token stale, so the server refuses the search.
        ServiceFactory.getUserService().userLogin("phone", "secret01", "13110000305").blockingFirst();
        ActivityController<SearchAllNoteActivity> controller = open("周");
        SearchAllNoteActivity screen = controller.get();
        // Waiting for the toast makes sure the refusal was handled before cancel is tapped.
        assertTrue(TestApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        screen.findViewById(R.id.tv_cancle_right).performClick();
        assertEquals("", ((EditText) screen.findViewById(R.id.et_select_notebook)).getText().toString());
        // After cancel the empty view is visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_nodata).getVisibility());
        controller.destroy();
    }

    private static int image(View row) {
        // The resource id the row image's drawable was created from, compared with the
        // placeholder's id.
        return shadowOf(((ImageView) row.findViewById(R.id.searchallnote_img_bg)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Server notebook B1 with notes 周会议 (P1), 周报 (P2) and 日记 (P3), thumbnails from the server; the
     * notebook and its notes are synced locally too. Returns the notebook and note ids.
     */
    private static String[] seed(StubServer server, String phone) throws Exception {
        NoteService api = ServiceFactory.getNoteService();
        // The token the stub server holds for the user, so the requests below act as that user.
        String token = server.user(phone).token;
        String thumb = server.backdrops().get(0).url;
        // The notebook is created on the server with encoding B1; its id is taken from the
        // response body.
        String book = MyFlagActivityTest.id(api.createNoteBook(token, "本子", "1", "B1", "1", "0").blockingFirst().string());
        String[] ids = {book, null, null, null};
        String[] titles = {"周会议", "周报", "日记"};
        Notes[] local = new Notes[3];
        for (int i = 0; i < 3; i++) {
            // Page codes P1 to P3 follow the titles' order and each note gets the first backdrop's
            // URL as thumbnail; the matching local note takes the server id.
            ids[i + 1] = MyFlagActivityTest.id(api.createNote(token, "P" + (i + 1), titles[i], book, "B1", thumb, null, null, "new")
                    .blockingFirst().string());
            local[i] = MyFlagActivityTest.note(ids[i + 1], titles[i]);
        }
        // The local notebook gets the server notebook's id, then encoding B1, and is saved again
        // so the encoding is stored.
        NotesBook stored = MyFlagActivityTest.localBook(book, local);
        stored.setBookEncoding("B1");
        stored.save();
        return ids;
    }

    /** As the notebook tab starts it after a search from its box. */
    private static ActivityController<SearchAllNoteActivity> open(String key) {
        // bookid goes in as an int extra, 0 here; the results for searchKey come without a search
        // call, as soon as the screen starts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchAllNoteActivity.class)
                .putExtra("bookid", 0).putExtra("searchKey", key);
        return Robolectric.buildActivity(SearchAllNoteActivity.class, intent).setup();
    }

    private static void search(SearchAllNoteActivity screen, String key) {
        EditText box = screen.findViewById(R.id.et_select_notebook);
        box.setText(key);
        // Running the editor's search action starts the search, as pressing the keyboard's search
        // key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Taps the result's "more" icon and then the entry of the sheet it opens. */
    private static void more(SearchAllNoteActivity screen, String name, int entry) {
        row(screen, name).findViewById(R.id.iv_gengduo).performClick();
        // The sheet is read back as the application's latest popup window, which is why the icon
        // is tapped first.
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        sheet.getContentView().findViewById(entry).performClick();
    }

    private static View row(SearchAllNoteActivity screen, String name) {
        // Starts from the title view that Flags_NotesActivityTest.find returns for this name and
        // climbs parents to the row's root view; null when there is no such title.
        View title = Flags_NotesActivityTest.find(screen, R.id.tv1_title, name);
        while (title != null && title.getId() != R.id.searchallnote_layout) title = (View) title.getParent();
        return title;
    }
}
