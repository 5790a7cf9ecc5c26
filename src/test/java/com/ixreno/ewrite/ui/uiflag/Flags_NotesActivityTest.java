/*
 * Tests Flags_NotesActivity, the grid of notes carrying one flag, reached from MyFlagActivity.
 * seed creates a flag, a notebook and two flagged notes on the stub server, plus a local
 * NotesBook. openFromFlagList taps the flag's row and hands back the intent it started, which each
 * online test builds the screen from. Tests open the top-right popup through menu, select cells
 * found by item and confirm with the latest dialog. They then check started intents, the sticky
 * EventBus event, the server's notes and the LitePal rows. Offline tests build flags and notebooks
 * with the MyFlagActivityTest helpers and pass the local flag id "L" plus the name.
 */
package com.ixreno.ewrite.ui.uiflag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixreno.ewrite.R;
import com.ixreno.ewrite.TestApp;
import com.google.gson.reflect.TypeToken;
import com.ixreno.ewrite.bean.localbean.Notes;
import com.ixreno.ewrite.bean.localbean.NotesBook;
import com.ixreno.ewrite.bean.outlinebean.OutLDeleteNoteBean;
import com.ixreno.ewrite.bean.networkbean.NotesListBean;
import com.ixreno.ewrite.event.Event_MoveNotesList;
import com.ixreno.ewrite.https.ServiceFactory;
import com.ixreno.ewrite.https.SyncDataManager;
import com.ixreno.ewrite.https.service.NoteService;
import com.ixreno.ewrite.ui.uinotebook.LookNotesActivity;
import com.ixreno.ewrite.ui.uinotebook.MoveNotesActivity;
import com.ixreno.ewrite.ui.uinotebook.MoveNotesActivityTest;
import com.ixreno.ewrite.ui.uinotebook.NotesMoveListActivity;
import com.ixreno.ewrite.utils.JsonUtils;
import com.ixreno.ewrite.utils.LitePalUtils;
import com.ixreno.stubserver.StubServer;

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

import java.io.ByteArrayOutputStream;
import java.util.List;


/** A flag's notes: opened from the flag list, a tap opens a note, bulk delete and move, title toggle. */
@RunWith(RobolectricTestRunner.class)
public class Flags_NotesActivityTest {

    @Test
    public void tappingAFlagListsItsNotesAndATapOpensTheNote() throws Exception {
        StubServer server = TestApp.server();
        TestApp.logIn("13110000101", "i11_fnotes1", "secret01");
        // Holds, in order, the flag id, the notebook id, the id of 会议 and the id of 周报.
        String[] ids = seed(server, "13110000101");

        Intent flagNotes = openFromFlagList("工作");
        // The intent from the flag row carries the server's id for the flag.
        assertEquals(ids[0], flagNotes.getStringExtra("flagId"));
        ActivityController<Flags_NotesActivity> controller = Robolectric.buildActivity(Flags_NotesActivity.class, flagNotes).setup();
        Flags_NotesActivity screen = controller.get();
        // Both cells load from the server asynchronously, so the test waits for both.
        assertTrue(TestApp.waitFor(() -> item(screen, "会议") != null && item(screen, "周报") != null));
        // The title comes from the "flags" extra that the flag row puts on the intent.
        assertEquals("工作", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());

        item(screen, "会议").performClick();
        Intent look = shadowOf(screen).getNextStartedActivity();
        assertEquals(LookNotesActivity.class.getName(), look.getComponent().getClassName());
        // The tapped cell passes its note id, its notebook id and the notebook encoding B1 given
        // by seed.
        assertEquals(ids[2], look.getStringExtra("notePageId"));
        assertEquals(ids[1], look.getStringExtra("noteBookId"));
        assertEquals("B1", look.getStringExtra("noteBookEncoding"));
        controller.destroy();
    }

    @Test
    public void bulkDeleteThenBulkMoveFromTheMenu() throws Exception {
        StubServer server = TestApp.server();
        TestApp.logIn("13110000102", "i11_fnotes2", "secret01");
        String[] ids = seed(server, "13110000102");
        // The notebook was opened on this phone, so its notes are stored too.
        String list = ServiceFactory.getNoteService().getNotesFromNoteBook(server.user("13110000102").token, ids[1]).blockingFirst().string();
        SyncDataManager.getInstance().syncNoteListData(JsonUtils.parseJsonToList(JsonUtils.getFieldValue(list, "message"),
                new TypeToken<List<NotesListBean>>() { }.getType()), ids[1]);
        ActivityController<Flags_NotesActivity> controller = Robolectric.buildActivity(Flags_NotesActivity.class,
                openFromFlagList("工作")).setup();
        Flags_NotesActivity screen = controller.get();
        assertTrue(TestApp.waitFor(() -> item(screen, "会议") != null));

        // delete_many enters selection mode. A cell tap selects it, pop_rl1_button acts on the
        // selection, and btn_exit confirms the dialog.
        menu(screen, R.id.delete_many);
        item(screen, "会议").performClick();
        screen.findViewById(R.id.pop_rl1_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        assertTrue(TestApp.waitFor(() -> item(screen, "会议") == null && item(screen, "周报") != null));
        // The delete reaches both the server and the local store, and leaves the unselected 周报 row
        // in place.
        assertTrue(server.notes(ids[1]).stream().noneMatch(n -> n.id.equals(ids[2])));
        assertTrue(DataSupport.where("noteId = ?", ids[2]).find(Notes.class, false).isEmpty());
        assertEquals(1, DataSupport.where("noteId = ?", ids[3]).find(Notes.class, false).size());

        // move_many uses the same selection flow but starts MoveNotesActivity instead of deleting.
        menu(screen, R.id.move_many);
        item(screen, "周报").performClick();
        screen.findViewById(R.id.pop_rl1_button).performClick();
        Intent move = shadowOf(screen).getNextStartedActivity();
        assertEquals(MoveNotesActivity.class.getName(), move.getComponent().getClassName());
        // For the single note 周报, the move string is its id, a dash and its encoding P2.
        assertEquals(ids[3] + "-P2", move.getStringExtra("moveIdStr"));
        // The notes to move travel as a sticky event. Removing it both reads it and keeps it from
        // reaching later tests.
        Event_MoveNotesList moving = EventBus.getDefault().removeStickyEvent(Event_MoveNotesList.class);
        assertEquals(1, moving.getNotesList().size());
        assertEquals(ids[3], moving.getNotesList().get(0).getNoteId());
        controller.destroy();
    }

    @Test
    public void offlineListsTheLocalNotesOfTheFlagAndQueuesADelete() throws Exception {
        TestApp.logIn("13110000103", "i11_fnotes3", "secret01");
        MyFlagActivityTest.localFlags("工作");
        // Note 32 carries only 生活, so it must not appear under 工作.
        MyFlagActivityTest.localBook("b3", MyFlagActivityTest.note("31", "会议", "工作"),
                MyFlagActivityTest.note("32", "周报", "生活"));
        TestApp.setOnline(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Flags_NotesActivity.class)
                .putExtra("flagId", "L工作").putExtra("flags", "工作");
        ActivityController<Flags_NotesActivity> controller = Robolectric.buildActivity(Flags_NotesActivity.class, intent).setup();
        Flags_NotesActivity screen = controller.get();
        assertTrue(TestApp.waitFor(() -> item(screen, "会议") != null));
        assertNull(item(screen, "周报"));

        menu(screen, R.id.delete_many);
        item(screen, "会议").performClick();
        screen.findViewById(R.id.pop_rl1_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        assertTrue(TestApp.waitFor(() -> item(screen, "会议") == null));
        // Offline, the delete is queued as the deleted ids, each followed by a comma. One note
        // gives "31,".
        assertEquals("31,", DataSupport.findAll(OutLDeleteNoteBean.class).get(0).getDeleteId());
        assertTrue(DataSupport.where("noteId = ?", "31").find(Notes.class, false).isEmpty());
        controller.destroy();
        TestApp.setOnline(true);
    }

    @Test
    public void bulkMoveOfTwoNotesOfTheFlagReachesTheOtherNotebook() throws Exception {
        StubServer server = TestApp.server();
        TestApp.logIn("13110000104", "i19_fnotes4", "secret01");
        String[] ids = seed(server, "13110000104");
        // A second notebook on the server that serves as the move's target.
        String target = TestApp.serverBook("乙本", "B2", "1");
        ActivityController<Flags_NotesActivity> controller = Robolectric.buildActivity(Flags_NotesActivity.class,
                openFromFlagList("工作")).setup();
        Flags_NotesActivity screen = controller.get();
        assertTrue(TestApp.waitFor(() -> item(screen, "会议") != null && item(screen, "周报") != null));

        menu(screen, R.id.move_many);
        item(screen, "会议").performClick();
        item(screen, "周报").performClick();
        screen.findViewById(R.id.pop_rl1_button).performClick();
        // Each next screen is built from the intent the previous one started: the grid, then
        // MoveNotesActivity, then the confirm list, whose tv_save sends the move.
        ActivityController<MoveNotesActivity> move = Robolectric.buildActivity(MoveNotesActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup();
        MoveNotesActivityTest.pick(move.get(), target);
        ActivityController<NotesMoveListActivity> confirm = Robolectric.buildActivity(NotesMoveListActivity.class,
                shadowOf(move.get()).getNextStartedActivity()).setup();
        confirm.get().findViewById(R.id.tv_save).performClick();
        // Both flagged notes reach the target, and the source notebook on the server is left
        // empty.
        assertTrue(TestApp.waitFor(() -> server.notes(target).size() == 2));
        assertTrue(server.notes(ids[1]).isEmpty());
        // Screens are destroyed in the reverse order they were built.
        confirm.destroy();
        move.destroy();
        controller.destroy();
    }

    @Test
    public void theTitleToggleHidesTheTitlesAndASecondTapShowsThemAgain() throws Exception {
        StubServer server = TestApp.server();
        TestApp.logIn("13110000105", "i19_fnotes5", "secret01");
        seed(server, "13110000105");
        ActivityController<Flags_NotesActivity> controller = Robolectric.buildActivity(Flags_NotesActivity.class,
                openFromFlagList("工作")).setup();
        Flags_NotesActivity screen = controller.get();
        assertTrue(TestApp.waitFor(() -> item(screen, "周报") != null));

        menu(screen, R.id.show_title);
        // item only matches shown titles, so hidden titles make the lookup return null.
        assertNull(item(screen, "周报"));
        menu(screen, R.id.show_title);
        assertNotNull(item(screen, "周报"));
        controller.destroy();
    }

    @Test
    public void theMenuOfAFlagWhoseNotesFailedToLoadPicksWithoutACrash() throws Exception {
        TestApp.logIn("13110000106", "i27_fnotes6", "secret01");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Flags_NotesActivity.class)
                .putExtra("flagId", "999999").putExtra("flags", "工作");
        ActivityController<Flags_NotesActivity> controller = Robolectric.buildActivity(Flags_NotesActivity.class, intent).setup();
        Flags_NotesActivity screen = controller.get();
        // The test waits for the failure toast before touching the menu, so the failed load has
        // finished.
        assertTrue(TestApp.waitFor(() -> "标签不存在".equals(ShadowToast.getTextOfLatestToast())));

        // With no grid the menu may stay closed; a pick from it must not crash the screen.
        screen.findViewById(R.id.iv_create_notebook).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null) popup.getContentView().findViewById(R.id.show_title).performClick();
        controller.destroy();
    }

    @Test
    public void aNoteWithoutAnImageTakingTheCellOfADeletedNoteShowsNotItsImage() throws Exception {
        TestApp.logIn("13110000107", "i27_fnotes7", "secret01");
        MyFlagActivityTest.localFlags("工作");
        Notes drawn = MyFlagActivityTest.note("71", "会议", "工作");
        // A 48-wide, 64-high bitmap. The width 48 is what showsTheDrawnImage checks to tell this
        // image apart.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Only note 71 gets an image. Note 72 has none, so it must never show this bitmap.
        drawn.setImg(png.toByteArray());
        MyFlagActivityTest.localBook("b7", drawn, MyFlagActivityTest.note("72", "周报", "工作"));
        TestApp.setOnline(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Flags_NotesActivity.class)
                .putExtra("flagId", "L工作").putExtra("flags", "工作");
        ActivityController<Flags_NotesActivity> controller = Robolectric.buildActivity(Flags_NotesActivity.class, intent).setup();
        Flags_NotesActivity screen = controller.get();
        assertTrue(TestApp.waitFor(() -> item(screen, "会议") != null));
        // Measuring the grid binds its first cell again, so the image is awaited on the cell as it stands.
        ImageView drawnCell = item(screen, "会议").findViewById(R.id.iv_background);
        assertTrue(TestApp.waitFor(() -> showsTheDrawnImage(drawnCell)));

        menu(screen, R.id.delete_many);
        item(screen, "会议").performClick();
        screen.findViewById(R.id.pop_rl1_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        // After the delete, 周报 moves into the cell that held 会议.
        assertTrue(TestApp.waitFor(() -> item(screen, "会议") == null && item(screen, "周报") != null));
        ImageView cell = item(screen, "周报").findViewById(R.id.iv_background);
        // waitFor returns false only once its wait runs out, so this checks the old image never
        // shows in the reused cell.
        assertFalse(TestApp.waitFor(() -> showsTheDrawnImage(cell)));
        controller.destroy();
        TestApp.setOnline(true);
    }

    private static boolean showsTheDrawnImage(ImageView cell) {
        // Anything other than a bitmap drawable 48 pixels wide, such as a placeholder or no
        // drawable, counts as not showing the drawn image.
        return cell.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth() == 48;
    }

    /**
     * Server: flag 工作 on notes 会议 (P1) and 周报 (P2) of notebook B1, which is stored locally too.
     * Returns the flag, notebook and note ids.
     */
    private static String[] seed(StubServer server, String phone) throws Exception {
        NoteService api = ServiceFactory.getNoteService();
        String token = server.user(phone).token;
        String flag = MyFlagActivityTest.id(api.createLabel(token, "工作").blockingFirst().string());
        String book = MyFlagActivityTest.id(api.createNoteBook(token, "本子", "1", "B1", "1", "0").blockingFirst().string());
        String n1 = MyFlagActivityTest.id(api.createNote(token, "P1", "会议", book, "B1", null, null, null, "new").blockingFirst().string());
        String n2 = MyFlagActivityTest.id(api.createNote(token, "P2", "周报", book, "B1", null, null, null, "new").blockingFirst().string());
        api.noteChooseFlag(token, n1, flag).blockingFirst();
        api.noteChooseFlag(token, n2, flag).blockingFirst();
        // The local notebook gets the server's id, encoding B1 and isUpLoad "1". It is saved as a
        // row and then passed to saveNotesBook. Its notes are not stored here.
        NotesBook local = new NotesBook();
        local.setBookId(book);
        local.setBookEncoding("B1");
        local.setIsUpLoad("1");
        local.save();
        LitePalUtils.getInstance().saveNotesBook(local);
        return new String[]{flag, book, n1, n2};
    }

    /** Opens the flag home and taps the flag's row; returns the screen it starts. */
    private static Intent openFromFlagList(String name) throws Exception {
        ActivityController<MyFlagActivity> controller = Robolectric.buildActivity(MyFlagActivity.class).setup();
        MyFlagActivity flags = controller.get();
        assertTrue(TestApp.waitFor(() -> find(flags, R.id.tv_content, name) != null));
        View row = find(flags, R.id.tv_content, name);
        while (row.getId() != R.id.sl_slide) row = (View) row.getParent();
        row.performClick();
        Intent started = shadowOf(flags).getNextStartedActivity();
        // The flag list is destroyed before returning. The recorded intent stays usable for
        // building the next screen.
        controller.destroy();
        assertEquals(Flags_NotesActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(name, started.getStringExtra("flags"));
        return started;
    }

    /** Opens the top-right menu and picks the entry. */
    private static void menu(Flags_NotesActivity screen, int entry) {
        screen.findViewById(R.id.iv_create_notebook).performClick();
        // Takes the latest popup the application recorded. A menu that did not open would leave a
        // stale or null popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(entry).performClick();
    }

    /** The grid cell whose title line shows the note's name. */
    private static View item(Flags_NotesActivity screen, String name) {
        View title = find(screen, R.id.tv2_notes, name);
        while (title != null && title.getId() != R.id.rl_notes) title = (View) title.getParent();
        return title;
    }

    /**
     * This helper is public and is also used by ChooseFlagActivityTest. It measures and lays out
     * the whole window at 720x1280 so list and grid views create their children before the search.
     */
    public static View find(Activity screen, int id, String text) {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        return find(root, id, text);
    }

    private static View find(View view, int id, String text) {
        // A match needs the id, a TextView, shown status and text containing the name. Because of
        // the containment test, a longer title holding the name also matches.
        if (view.getId() == id && view instanceof TextView && view.isShown()
                && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        // Searches depth first in child order and returns the first match.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
