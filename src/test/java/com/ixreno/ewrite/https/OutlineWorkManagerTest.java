package com.ixreno.ewrite.https;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.ixreno.ewrite.MainActivity;
import com.ixreno.ewrite.R;
import com.ixreno.ewrite.TestApp;
import com.ixreno.ewrite.bean.localbean.Notes;
import com.ixreno.ewrite.bean.localbean.NotesBook;
import com.ixreno.ewrite.bean.networkbean.NetUserBean;
import com.ixreno.ewrite.bean.outlinebean.LabelBean;
import com.ixreno.ewrite.bean.outlinebean.OutLChangeNoteBgBean;
import com.ixreno.ewrite.bean.outlinebean.OutLCreateNoteBean;
import com.ixreno.ewrite.bean.outlinebean.OutLCloseNoteBookBean;
import com.ixreno.ewrite.bean.outlinebean.OutLCreateFlagBean;
import com.ixreno.ewrite.bean.outlinebean.OutLCreateNoteBookBean;
import com.ixreno.ewrite.bean.outlinebean.OutLDeleteFlagBean;
import com.ixreno.ewrite.bean.outlinebean.OutLDeleteNoteBean;
import com.ixreno.ewrite.bean.outlinebean.OutLMoveNotesBean;
import com.ixreno.ewrite.bean.outlinebean.OutLNoteChooseFlagBean;
import com.ixreno.ewrite.bean.outlinebean.OutLDeleteNoteBookBean;
import com.ixreno.ewrite.bean.outlinebean.OutLRenameFlagBean;
import com.ixreno.ewrite.bean.outlinebean.OutLRenameNoteBookBean;
import com.ixreno.ewrite.ui.NoteBookFragment;
import com.ixreno.ewrite.ui.uiflag.ChooseFlagActivity;
import com.ixreno.ewrite.ui.uiflag.MyFlagActivity;
import com.ixreno.ewrite.ui.uiloginregister.LoginActivity;
import com.ixreno.ewrite.ui.uinotebook.CreateNotesActivity;
import com.ixreno.ewrite.ui.uinotebook.LookNotesActivity;
import com.ixreno.ewrite.ui.uinotebook.MoveNotesActivity;
import com.ixreno.ewrite.ui.uinotebook.NotesMoveListActivity;
import com.ixreno.ewrite.ui.uinotebook.NotesActivity;
import com.ixreno.ewrite.utils.JsonUtils;
import com.ixreno.ewrite.utils.LeProxy;
import com.ixreno.ewrite.widget.TuyaView;
import com.ixreno.ewrite.widget.HeaderGridView;
import com.ixreno.stubserver.Data;
import com.ixreno.stubpen.StandInPen;
import com.ixreno.stubserver.StubServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the screens queue offline (OutlineWorkManager) reaches the stand-in server when the app sees
 * the network come back: the CONNECTIVITY_ACTION broadcast that MainActivity's NetWorkChangeReceiver
 * receives. Each queued row and its counter are gone afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class OutlineWorkManagerTest {

    /** The notebook tab's list is a static: a list left by an earlier test is not this test's. */
    @Before
    public void noNotebookListYet() {
        // Waits below of the form booklist != null then only pass once this test's MainActivity
        // has loaded its own list.
        NoteBookFragment.booklist = null;
    }

    @Test
    public void flagsCreatedRenamedAndDeletedOfflineReachTheServer() throws Exception {
        final StubServer server = TestApp.server();
        final String phone = "13130000001";
        NetUserBean user = TestApp.logIn(phone, "q_flags", "secret13");
        // Both flags exist on the server before the screen opens, so the screen's online load must
        // list them.
        ServiceFactory.getNoteService().createLabel(user.getToken(), "work").blockingFirst();
        ServiceFactory.getNoteService().createLabel(user.getToken(), "home").blockingFirst();
        // MainActivity binds BleService and finishes on a device without Bluetooth LE, so this
        // must come before it is built.
        TestApp.bindPenService();
        // MainActivity is kept alive until the end: per the class comment, its receiver is what
        // reacts to the broadcast in networkReturns.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Opened online, the screen lists the server's flags; then the network goes.
        ActivityController<MyFlagActivity> screen = Robolectric.buildActivity(MyFlagActivity.class).setup();
        final MyFlagActivity flags = screen.get();
        assertTrue(TestApp.waitFor(() -> row(flags, "home") != null));
        TestApp.setOnline(false);

        // Three offline edits: create travel, rename work to job through its tv_stick button,
        // delete home; each adds one to the counters.
        flags.findViewById(R.id.tv_create_flag).performClick();
        answerDialog("travel");
        row(flags, "work").findViewById(R.id.tv_stick).performClick();
        answerDialog("job");
        row(flags, "home").findViewById(R.id.tv_delete).performClick();
        // Runs the work that the delete tap posted before the counters are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, pending());

        networkReturns();
        assertTrue(TestApp.waitFor(() -> pending() == 0));
        // Expected [job, travel]: the rename keeps work's place, home is gone and the new flag
        // comes last.
        assertEquals(Arrays.asList("job", "travel"), names(server.flags(phone)));
        // A replayed row is removed from LitePal as well as counted down.
        assertTrue(DataSupport.findAll(OutLCreateFlagBean.class).isEmpty());
        assertTrue(DataSupport.findAll(OutLRenameFlagBean.class).isEmpty());
        assertTrue(DataSupport.findAll(OutLDeleteFlagBean.class).isEmpty());
        screen.destroy();
        main.destroy();
    }

    @Test
    public void notebooksCreatedRenamedDeletedAndClosedOfflineReachTheServer() throws Exception {
        final StubServer server = TestApp.server();
        final String phone = "13130000002";
        NetUserBean user = TestApp.logIn(phone, "q_books", "secret13");
        for (String title : new String[]{"rename me", "delete me", "close me"}) {
            // Codings are 1313- plus the title, for example 1313-close me.
            ServiceFactory.getNoteService().createNoteBook(user.getToken(), title, "0", "1313-" + title, "1", "0").blockingFirst();
        }
        TestApp.bindPenService();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();
        // Opened online, the notebook tab lists the server's notebooks; then the network goes.
        assertTrue(TestApp.waitFor(() -> NoteBookFragment.booklist != null && NoteBookFragment.booklist.size() == 3));
        TestApp.setOnline(false);

        HeaderGridView grid = main.findViewById(R.id.gv_notebook_main);
        // The last cell, after the notebooks, creates one.
        int last = ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter().getCount() - 1;
        // The position is counted on the outer adapter, which also holds the grid's header cells,
        // so its last position is used while last is passed as the item id.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, last);
        answerDialog("made offline");
        // In the notebook menu pop_rl1 renames, tv_has_finish closes and pop_rl2 deletes after the
        // confirm dialog's btn_exit.
        bookMenu(main, "rename me").findViewById(R.id.pop_rl1).performClick();
        answerDialog("renamed");
        bookMenu(main, "close me").findViewById(R.id.tv_has_finish).performClick();
        bookMenu(main, "delete me").findViewById(R.id.pop_rl2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        // Four queued actions: one create, one rename, one close, one delete.
        assertEquals(4, pending());

        networkReturns();
        assertTrue(TestApp.waitFor(() -> pending() == 0));
        List<String> titles = new ArrayList<>();
        // A notebook whose switchState is "1" gets a (closed) suffix, so one list shows titles and
        // closed state together.
        for (Data.NoteBook b : server.notebooks(phone)) titles.add(b.title + ("1".equals(b.switchState) ? " (closed)" : ""));
        // delete me is gone, renamed keeps its first place, the closed book stays and the offline
        // one comes last.
        assertEquals(Arrays.asList("renamed", "close me (closed)", "made offline"), titles);
        // Closing changed the notebook's coding on the server to 1313-close me followed by an
        // underscore and more text.
        assertTrue(server.notebooks(phone).get(1).bookcoding.startsWith("1313-close me_"));
        assertTrue(DataSupport.findAll(OutLCreateNoteBookBean.class).isEmpty());
        assertTrue(DataSupport.findAll(OutLRenameNoteBookBean.class).isEmpty());
        assertTrue(DataSupport.findAll(OutLDeleteNoteBookBean.class).isEmpty());
        assertTrue(DataSupport.findAll(OutLCloseNoteBookBean.class).isEmpty());
        controller.destroy();
    }

    @Test
    public void pagesWrittenOfflineReachTheServerWithThumbnailAndBackground() throws Exception {
        final StubServer server = TestApp.server();
        final String phone = "13130000003";
        NetUserBean user = TestApp.logIn(phone, "q_pages", "secret13");
        // The book's coding 13130003 reads the same as the pen book number 0x13130003 written
        // below in hex digits.
        String bookId = JsonUtils.getFieldValue(JsonUtils.getFieldValue(ServiceFactory.getNoteService()
                .createNoteBook(user.getToken(), "pen book", "0", "13130003", "1", "0").blockingFirst().string(), "message"), "id");
        // Page 000003 is created on the server with no points; the pen strokes below are added to
        // it.
        ServiceFactory.getNoteService().createNote(user.getToken(), "000003", "page three", bookId, "13130003", "", "0", null, "new").blockingFirst();
        // Id of the server's first backdrop; the queued background change below must carry this
        // id.
        final String background = server.backdrops().get(0).id;
        StandInPen pen = new StandInPen("00:11:22:13:13:03", "EWR1313", "EWR000000001313").install();
        TestApp.bindPenService();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(TestApp.waitFor(() -> NoteBookFragment.booklist != null && NoteBookFragment.booklist.size() == 1));
        // The book's notes reach the phone when its list is opened online.
        ActivityController<NotesActivity> list = Robolectric.buildActivity(NotesActivity.class, new Intent()
                .putExtra("bookId", bookId).putExtra("bookname", "pen book").putExtra("noteBookEncoding", "13130003")).setup();
        assertTrue(TestApp.waitFor(() -> localNotes(bookId).size() == 1));
        list.destroy();
        // Viewed online, the note's content and background are stored on the phone.
        ActivityController<LookNotesActivity> look = Robolectric.buildActivity(LookNotesActivity.class, new Intent()
                .putExtra("noteBookId", bookId).putExtra("notePageId", localNotes(bookId).get(0).getNoteId())
                .putExtra("noteBookEncoding", "13130003")).setup();
        // The background id reaches the phone only when the note is viewed online, so the later
        // change has a stored page to apply to.
        assertTrue(TestApp.waitFor(() -> localNotes(bookId).get(0).getBackdropid() != null));
        look.destroy();
        assertTrue(LeProxy.getInstance().connect(pen.getAddress(), true));
        assertTrue(TestApp.waitFor(() -> LeProxy.getInstance().isConnected(pen.getAddress())));
        // Its serial has reached the app, so its notifications are on (the GATT queue may first wait out a timeout).
        assertTrue(TestApp.waitFor(() -> pen.getSerial().equals(CurrentPenConfig.PEN_ID))
                || TestApp.waitFor(() -> pen.getSerial().equals(CurrentPenConfig.PEN_ID)));
        ActivityController<CreateNotesActivity> controller = Robolectric.buildActivity(CreateNotesActivity.class).setup();
        final CreateNotesActivity screen = controller.get();
        final RecyclerView backgrounds = screen.findViewById(R.id.notebg_recyclerview);
        // More than one item, so the child at position 1 tapped below exists.
        assertTrue(TestApp.waitFor(() -> backgrounds.getAdapter() != null && backgrounds.getAdapter().getItemCount() > 1));
        TestApp.setOnline(false);

        // More strokes on the stored page, on another background; then the pen turns to a new page.
        final TuyaView canvas = screen.findViewById(R.id.signature_pad);
        // Pen page 3 is the stored page 000003.
        pen.write(0x13130003L, 3, new int[]{100, 100}, new int[]{300, 300});
        assertTrue(TestApp.waitFor(() -> !canvas.isEmpty()));
        screen.findViewById(R.id.iv_choose_edit_bg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Picks the background at position 1 for the current page while offline.
        backgrounds.getChildAt(1).performClick();
        // Page 4 has no stored page, so the wait is for one queued create row and strokes back on
        // the canvas.
        pen.write(0x13130003L, 4, new int[]{500, 500}, new int[]{700, 900});
        assertTrue(TestApp.waitFor(() -> DataSupport.findAll(OutLCreateNoteBean.class).size() == 1 && !canvas.isEmpty()));
        screen.findViewById(R.id.tv_finish).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Sum of all twelve counters after the finish tap saves the pages.
        assertEquals(4, pending());
        // The stored page's new background is queued for that page.
        OutLChangeNoteBgBean change = DataSupport.findAll(OutLChangeNoteBgBean.class).get(0);
        // Comparing both values in one string shows id and page together when the check fails.
        assertEquals(background + " on 000003", change.getBackdropid() + " on " + change.getNoteEncoding());

        networkReturns();
        // Waits for the counters and for the second page on the server, so the checks below see
        // both pages.
        assertTrue(TestApp.waitFor(() -> pending() == 0 && server.notes(bookId).size() == 2));
        Data.Note stored = server.notes(bookId).get(0), written = server.notes(bookId).get(1);
        assertEquals(background, stored.backdropid);
        assertTrue(stored.points.size() > 0);
        // The new page's code is the pen page number as six digits: 4 gives 000004.
        assertEquals("000004", written.pagecode);
        assertTrue(written.thumburl != null && !written.thumburl.isEmpty() && written.points.size() > 0);
        assertTrue(DataSupport.findAll(OutLCreateNoteBean.class).isEmpty());
        assertTrue(DataSupport.findAll(OutLChangeNoteBgBean.class).isEmpty());
        LeProxy.getInstance().disconnect(pen.getAddress());
        controller.destroy();
        main.destroy();
    }

    @Test
    public void notesDeletedMovedAndFlaggedOfflineReachTheServer() throws Exception {
        final StubServer server = TestApp.server();
        final String phone = "13130000004";
        NetUserBean user = TestApp.logIn(phone, "q_notes", "secret13");
        // Two books: from holds the pages, to is the move target.
        final String from = bookOnServer(user, "from", "13130004"), to = bookOnServer(user, "to", "13130005");
        for (String page : new String[]{"000001", "000002", "000003"}) {
            ServiceFactory.getNoteService().createNote(user.getToken(), page, "page " + page, from, "13130004", "", "0", null, "new").blockingFirst();
        }
        ServiceFactory.getNoteService().createLabel(user.getToken(), "urgent").blockingFirst();
        // The flag's server id, expected on the note after replay.
        final String urgent = server.flags(phone).get(0).id;
        TestApp.bindPenService();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(TestApp.waitFor(() -> NoteBookFragment.booklist != null && NoteBookFragment.booklist.size() == 2));
        // Opened online, the flag list and the book's notes reach the phone; then the network goes.
        ActivityController<MyFlagActivity> flags = Robolectric.buildActivity(MyFlagActivity.class).setup();
        assertTrue(TestApp.waitFor(() -> row(flags.get(), "urgent") != null));
        flags.destroy();
        ActivityController<NotesActivity> controller = Robolectric.buildActivity(NotesActivity.class, new Intent()
                .putExtra("bookId", from).putExtra("bookname", "from").putExtra("noteBookEncoding", "13130004")).setup();
        final NotesActivity notes = controller.get();
        // All three pages stored locally, so their grid cells and menus exist once offline.
        assertTrue(TestApp.waitFor(() -> localNotes(from).size() == 3));
        TestApp.setOnline(false);

        // Delete page 000001, confirmed through the dialog's btn_exit.
        noteMenu(notes, "000001").findViewById(R.id.pop_rl2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        // pop_rl1 in the note menu starts MoveNotesActivity; the started intent is taken and built
        // into that screen.
        noteMenu(notes, "000002").findViewById(R.id.pop_rl1).performClick();
        ActivityController<MoveNotesActivity> chooser = Robolectric.buildActivity(MoveNotesActivity.class,
                shadowOf(notes).getNextStartedActivity()).setup();
        RecyclerView targets = chooser.get().findViewById(R.id.rv_selected_list);
        shadowOf(Looper.getMainLooper()).idle();
        // Position 0 creates a notebook; the books follow in the phone's order.
        targets.getChildAt(1 + ("to".equals(NoteBookFragment.booklist.get(0).getName()) ? 0 : 1)).performClick();
        ActivityController<NotesMoveListActivity> move = Robolectric.buildActivity(NotesMoveListActivity.class,
                shadowOf(chooser.get()).getNextStartedActivity()).setup();
        move.get().findViewById(R.id.tv_save).performClick();
        // After the delete and the move, page 000003 is the only note left locally in from, at
        // index 0.
        String third = localNotes(from).get(0).getNoteId();
        ActivityController<ChooseFlagActivity> choose = Robolectric.buildActivity(ChooseFlagActivity.class, new Intent()
                .putExtra("noteBookId", from).putExtra("notePageId", third)).setup();
        RecyclerView flagList = choose.get().findViewById(R.id.rv_flag_list);
        shadowOf(Looper.getMainLooper()).idle();
        // urgent is the user's only flag, so it is the first row.
        flagList.getChildAt(0).performClick();
        choose.get().findViewById(R.id.tv_save).performClick();
        // Three queued actions: a delete, a move and a flag choice.
        assertEquals(3, pending());

        networkReturns();
        assertTrue(TestApp.waitFor(() -> pending() == 0));
        // From keeps only page 000003, flagged urgent; page 000002 is in to and the deleted page
        // is in the recycle bin.
        assertEquals(1, server.notes(from).size());
        assertEquals("000003", server.notes(from).get(0).pagecode);
        assertEquals(Arrays.asList(urgent), new ArrayList<>(server.notes(from).get(0).flagIds));
        assertEquals("000002", server.notes(to).get(0).pagecode);
        assertEquals(1, server.recycleBin(phone).size());
        assertTrue(DataSupport.findAll(OutLDeleteNoteBean.class).isEmpty());
        assertTrue(DataSupport.findAll(OutLMoveNotesBean.class).isEmpty());
        assertTrue(DataSupport.findAll(OutLNoteChooseFlagBean.class).isEmpty());
        // Sticky events stay in the default EventBus for the rest of the JVM, so they are cleared
        // before the next test.
        EventBus.getDefault().removeAllStickyEvents();
        choose.destroy();
        move.destroy();
        chooser.destroy();
        controller.destroy();
        main.destroy();
    }

    @Test
    public void aPageWrittenOfflineInANotebookMadeOfflineReachesThatNotebook() throws Exception {
        final StubServer server = TestApp.server();
        final String phone = "13130000006";
        TestApp.logIn(phone, "q_newbook", "secret13");
        StandInPen pen = new StandInPen("00:11:22:13:13:06", "EWR1306", "EWR000000001306").install();
        TestApp.bindPenService();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(LeProxy.getInstance().connect(pen.getAddress(), true));
        assertTrue(TestApp.waitFor(() -> pen.getSerial().equals(CurrentPenConfig.PEN_ID))
                || TestApp.waitFor(() -> pen.getSerial().equals(CurrentPenConfig.PEN_ID)));
        // The network goes before the page is written, so the pen's notebook exists nowhere yet
        // and must be made offline with the page.
        TestApp.setOnline(false);
        ActivityController<CreateNotesActivity> controller = Robolectric.buildActivity(CreateNotesActivity.class).setup();
        final TuyaView canvas = controller.get().findViewById(R.id.signature_pad);
        pen.write(0x13520001L, 1, new int[]{100, 100}, new int[]{300, 300}, new int[]{500, 500});
        // Three points, one for each pen record written above.
        assertTrue(TestApp.waitFor(() -> canvas.getmPointList().size() == 3));
        // Back saves the page as 完成 does; 完成 ignores a tap within 3 s of the previous one, in any test.
        controller.get().findViewById(R.id.iv_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The toast confirms the page was saved locally.
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Two queued actions: the notebook made offline and its page.
        assertEquals(2, pending());

        networkReturns();
        assertTrue(TestApp.waitFor(() -> pending() == 0));
        final Data.NoteBook book = server.notebooks(phone).get(0);
        // The server notebook's coding is the pen book number 0x13520001 in hex digits: 13520001.
        assertEquals("13520001", book.bookcoding);
        assertEquals(3, server.notes(book.id).get(0).points.size());
        assertTrue(DataSupport.findAll(OutLCreateNoteBean.class).isEmpty());
        // Opened online, the notebook lists the page.
        ActivityController<NotesActivity> list = Robolectric.buildActivity(NotesActivity.class, new Intent()
                .putExtra("bookId", book.id).putExtra("bookname", book.title).putExtra("noteBookEncoding", "13520001")).setup();
        final HeaderGridView grid = list.get().findViewById(R.id.gv_notebook_main);
        // One cell in the wrapped adapter: the page written offline, listed from the server.
        assertTrue(TestApp.waitFor(() -> ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter().getCount() == 1));
        LeProxy.getInstance().disconnect(pen.getAddress());
        list.destroy();
        controller.destroy();
        main.destroy();
    }

    @Test
    public void aReplayThatFailsKeepsItsRowAndGoesAgainAfterTheNextLogin() throws Exception {
        final StubServer server = TestApp.server();
        final String phone = "13130000005";
        NetUserBean user = TestApp.logIn(phone, "q_login", "secret13");
        TestApp.bindPenService();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Offline from the start, so the flag below is only queued.
        TestApp.setOnline(false);
        ActivityController<MyFlagActivity> flags = Robolectric.buildActivity(MyFlagActivity.class).setup();
        flags.get().findViewById(R.id.tv_create_flag).performClick();
        answerDialog("shared");
        flags.destroy();
        // Meanwhile another phone of the user makes a flag of that name, so the server refuses it.
        ServiceFactory.getNoteService().createLabel(user.getToken(), "shared").blockingFirst();

        networkReturns();
        // The server log records the replayed createlabel answered with code 0 and that refusal
        // text.
        assertTrue(TestApp.waitFor(() -> server.log().contains("POST /Webbak/Label/createlabel -> 0 标签已存在")));
        // Runs whatever the failed replay posted before the row and counter are read; both must
        // survive the failure.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pending());
        assertEquals(1, DataSupport.findAll(OutLCreateFlagBean.class).size());
        main.destroy();

        // The other phone renames its flag; the next login sends the queued one.
        ServiceFactory.getNoteService().renameLabel(user.getToken(), server.flags(phone).get(0).id, "theirs").blockingFirst();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // The agreement icon opens a dialog whose btn_exit is tapped before logging in.
        login.findViewById(R.id.iv_agree_agument).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        TestApp.type(login, R.id.user_name, phone);
        TestApp.type(login, R.id.user_password, "secret13");
        // Logging in through the screen replays the queue; no network broadcast is sent here.
        login.findViewById(R.id.tv_to_login).performClick();
        assertTrue(TestApp.waitFor(() -> pending() == 0));
        // theirs comes first and the replayed shared flag is appended after it.
        assertEquals(Arrays.asList("theirs", "shared"), names(server.flags(phone)));
        assertTrue(DataSupport.findAll(OutLCreateFlagBean.class).isEmpty());
    }

    /** The network comes back: connected wifi, as the system broadcasts it. */
    private static void networkReturns() {
        // The active network is set before the broadcast, since the receiver reads connectivity
        // while handling it.
        TestApp.setOnline(true);
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The broadcast carries the same connected network info as its extra.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, manager.getActiveNetworkInfo()));
    }

    /** Types the answer into the open text dialog and confirms it. */
    private static void answerDialog(String text) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_dialog)).setText(text);
        dialog.findViewById(R.id.btn_exit).performClick();
        // Runs the work the confirm tap posted, so the queued row exists when the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the notebook's menu icon in the tab's grid; returns the menu it opens. */
    private static View bookMenu(MainActivity main, String name) {
        HeaderGridView grid = main.findViewById(R.id.gv_notebook_main);
        ListAdapter books = ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter();
        // Stops one short of the count: the last item is the create cell, not a notebook.
        for (int i = 0; i < books.getCount() - 1; i++) {
            if (name.equals(((NotesBook) books.getItem(i)).getName())) {
                // getView with a null convertView builds a fresh cell bound to item i, whose icon
                // opens the menu.
                books.getView(i, null, grid).findViewById(R.id.iv_onclick).performClick();
                return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            }
        }
        // Fails the test when no notebook has that name.
        throw new AssertionError("no notebook " + name);
    }

    private static String bookOnServer(NetUserBean user, String title, String coding) throws Exception {
        String json = ServiceFactory.getNoteService().createNoteBook(user.getToken(), title, "0", coding, "1", "0").blockingFirst().string();
        // The new notebook's id is the message.id field of the answer.
        return JsonUtils.getFieldValue(JsonUtils.getFieldValue(json, "message"), "id");
    }

    /** Taps the note's "more" icon in the book's grid; returns the menu it opens. */
    private static View noteMenu(NotesActivity screen, String page) {
        HeaderGridView grid = screen.findViewById(R.id.gv_notebook_main);
        ListAdapter notes = ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter();
        // Unlike the notebook grid, every item here is a note, so the whole count is searched.
        for (int i = 0; i < notes.getCount(); i++) {
            if (page.equals(((Notes) notes.getItem(i)).getNoteEncoding())) {
                notes.getView(i, null, grid).findViewById(R.id.iv_gengduo).performClick();
                return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            }
        }
        // Fails the test when no note has that page code.
        throw new AssertionError("no note on page " + page);
    }

    private static List<Notes> localNotes(String bookId) {
        // Eager find loads each book's notes; a missing book or a null list gives an empty list.
        List<NotesBook> books = DataSupport.where("bookId = ?", bookId).find(NotesBook.class, true);
        return books.isEmpty() || books.get(0).getList() == null ? new ArrayList<Notes>() : books.get(0).getList();
    }

    /** Sum of the queue's counters (the LabelBean row). */
    private static int pending() {
        // No LabelBean row means nothing has been queued yet, counted as 0.
        LabelBean l = DataSupport.findFirst(LabelBean.class);
        return l == null ? 0 : l.getCREATE_FLAG() + l.getRENAME_FLAG() + l.getDELETE_FLAG() + l.getCREATE_NOTEBOOK()
                + l.getRENAME_NOTEBOOK() + l.getDELETE_NOTEBOOK() + l.getCLOSE_NOTE_BOOK() + l.getCREATE_NOTE()
                + l.getDELETE_NOTE() + l.getMOVE_NOTE() + l.getCHOOSE_NOTE_FLAG() + l.getCHANGE_NOTE_BG();
    }

    /** The shown row of a list whose tv_content reads the text, or null. */
    private static View row(android.app.Activity screen, String text) {
        RecyclerView list = screen.findViewById(R.id.lrv_list);
        // Only laid-out children are searched, so a row scrolled out of view gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = list.getChildAt(i).findViewById(R.id.tv_content);
            if (content != null && text.equals(content.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Flag names in the server's order, for exact list comparisons.
     */
    private static List<String> names(List<Data.Flag> flags) {
        List<String> out = new ArrayList<>();
        for (Data.Flag f : flags) out.add(f.name);
        return out;
    }
}
