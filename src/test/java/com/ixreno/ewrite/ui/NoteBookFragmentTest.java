/*
 * Exercises the notebook tab that MainActivity shows on start, against the stub server and the
 * LitePal store. It covers the first-start sync guide and the book grid, loaded from the server or
 * from local books when offline. It also covers creating, renaming, closing, upload switching and
 * deleting books through the cell menu, opening a book or a search, and the tab's buttons. start
 * logs the phone in when the server lacks it and builds the activity; the helpers then act as a
 * user would and read the grid back through its adapter. Tests that go offline switch back online
 * before they end, and each test destroys its activity.
 */
package com.ixreno.ewrite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import com.ixreno.ewrite.ui.uiconnectpen.ConnectPenActivity;
import com.ixreno.ewrite.ui.uiflag.MyFlagActivity;
import com.ixreno.ewrite.ui.uimine.ManagerPenActivity;
import com.ixreno.ewrite.ui.uicommon.SearchAllNoteActivity;
import com.ixreno.ewrite.ui.uinotebook.CreateNotesActivity;
import com.ixreno.ewrite.ui.uinotebook.NotesActivity;
import com.ixreno.ewrite.widget.GuideDialog;
import org.robolectric.RuntimeEnvironment;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.ixreno.ewrite.MainActivity;
import com.ixreno.ewrite.R;
import com.ixreno.ewrite.TestApp;
import com.ixreno.ewrite.application.EwriteApplication;
import com.ixreno.ewrite.bean.localbean.NotesBook;
import com.ixreno.ewrite.bean.outlinebean.OutLCreateNoteBookBean;
import com.ixreno.ewrite.event.GettingFlashData;
import com.ixreno.ewrite.https.ServiceFactory;
import com.ixreno.ewrite.ui.uicommon.SyncGuideActivity;
import com.ixreno.ewrite.utils.LitePalUtils;
import com.ixreno.ewrite.utils.SPUtils;
import com.ixreno.stubserver.Data;
import com.ixreno.stubserver.StubServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoteBookFragmentTest {

    @Test
    public void firstStartOpensTheSyncGuideWhoseChoicesNewNotebooksUse() throws Exception {
        StubServer server = TestApp.server();
        // A phone that has not used the app yet, so the sync guide is among the screens started on
        // this first start.
        ActivityController<MainActivity> controller = start("13900009101");
        MainActivity main = controller.get();
        Intent guide = started(main, SyncGuideActivity.class);
        assertNotNull(guide);

        SyncGuideActivity sync = Robolectric.buildActivity(SyncGuideActivity.class, guide).setup().get();
        // Choosing not to sync and Wi-Fi only stores "0" for both settings, read back below under
        // the guide's own key constants.
        sync.findViewById(R.id.radiobtn_notsync).performClick();
        sync.findViewById(R.id.radiobtn_wifi).performClick();
        sync.findViewById(R.id.tv_enter).performClick();
        assertEquals("0", SPUtils.get(main, SyncGuideActivity.SYNC_TYPE, ""));
        assertEquals("0", SPUtils.get(main, SyncGuideActivity.NET_TYPE, ""));

        // The new book follows the sync choice: the server copy and the local row both get "0" as
        // their upload flag.
        createBook(main, "日记");
        assertTrue(TestApp.waitFor(() -> server.notebooks("13900009101").size() == 1));
        assertEquals("0", server.notebooks("13900009101").get(0).unpload);
        assertTrue(TestApp.waitFor(() -> names(main).contains("日记")));
        assertEquals("0", local().getIsUpLoad());
        controller.destroy();
    }

    @Test
    public void listShowsTheServerBooksReloadsOnPullAndShowsLocalOnesOffline() throws Exception {
        String token = TestApp.logIn("13900009102", "i9_b", "secret09").getToken();
        // Created directly through the service with the user's token, so the book exists only on
        // the server until the tab loads it.
        ServiceFactory.getNoteService().createNoteBook(token, "周记", "1", "20261217000001", "1", "0").blockingFirst();
        ActivityController<MainActivity> controller = start("13900009102");
        MainActivity main = controller.get();
        assertTrue(TestApp.waitFor(() -> names(main).contains("周记")));
        // Loading the list also stores the book locally, exactly once.
        assertEquals(1, DataSupport.where("name = ?", "周记").find(NotesBook.class, false).size());

        ServiceFactory.getNoteService().createNoteBook(token, "月记", "1", "20261217000002", "1", "0").blockingFirst();
        // A book added on the server only shows after a refresh, which pull triggers without a
        // gesture.
        pull(main);
        assertTrue(TestApp.waitFor(() -> names(main).contains("月记")));

        TestApp.setOnline(false);
        // While the app is offline the refresh does not bring in this third server book, so the
        // grid keeps two; idling the main looper first lets queued refresh work run before
        // counting.
        ServiceFactory.getNoteService().createNoteBook(token, "年记", "1", "20261217000003", "1", "0").blockingFirst();
        pull(main);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, names(main).size());
        // The end of a pen sync rebuilds the grid from the local books.
        NotesBook local = new NotesBook();
        local.setBookId("20261217000004");
        local.setName("笔记本");
        local.save();
        LitePalUtils.getInstance().saveNotesBook(local);
        GettingFlashData end = new GettingFlashData();
        // Posted on the default bus with this message as the end of a sync; the wait below sees
        // the grid rebuilt with the local book.
        end.setMessage("同步结束");
        EventBus.getDefault().post(end);
        assertTrue(TestApp.waitFor(() -> names(main).contains("笔记本")));
        TestApp.setOnline(true);
        controller.destroy();
    }

    @Test
    public void aUserWithNoNotebooksCreatesTheFirstFromTheEmptyTab() throws Exception {
        StubServer server = TestApp.server();
        ActivityController<MainActivity> controller = start("13900009107");
        MainActivity main = controller.get();
        // An adapter on the grid marks the first load as done; with no books the empty view shows
        // and the grid is hidden.
        assertTrue(TestApp.waitFor(() -> adapter(main) != null));
        View empty = main.findViewById(R.id.rl_nodata);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, grid(main).getVisibility());

        // createBook taps the empty view here, since it is visible; after the create, the grid
        // replaces it.
        createBook(main, "第一本");
        assertTrue(TestApp.waitFor(() -> server.notebooks("13900009107").size() == 1));
        assertTrue(TestApp.waitFor(() -> names(main).contains("第一本")));
        assertEquals(View.VISIBLE, grid(main).getVisibility());
        assertEquals(View.GONE, empty.getVisibility());
        controller.destroy();
    }

    @Test
    public void createRefusesAnEmptyNameAndOfflineStoresTheBookAndQueuesIt() throws Exception {
        ActivityController<MainActivity> controller = start("13900009103");
        MainActivity main = controller.get();
        TestApp.waitFor(() -> adapter(main) != null);

        // An empty name is refused with a toast and the dialog stays open, so it is dismissed by
        // hand before the next createBook opens another.
        createBook(main, "");
        assertEquals("请输入1~20个字符", ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().dismiss();

        TestApp.setOnline(false);
        // Offline, the book shows in the grid at once and a create record is stored in the
        // OutLCreateNoteBookBean table; the last record is checked because earlier tests may have
        // left others.
        createBook(main, "离线本");
        assertTrue(names(main).contains("离线本"));
        List<OutLCreateNoteBookBean> queued = DataSupport.findAll(OutLCreateNoteBookBean.class);
        assertEquals("离线本", queued.get(queued.size() - 1).getTitle());
        TestApp.setOnline(true);
        controller.destroy();
    }

    @Test
    public void theBookMenuRenamesClosesOpensSwitchesUploadAndDeletesAfterConfirming() throws Exception {
        StubServer server = TestApp.server();
        String token = TestApp.logIn("13900009104", "i9_d", "secret09").getToken();
        // Created with encoding E9104, which the close and continue steps below must restore.
        ServiceFactory.getNoteService().createNoteBook(token, "甲", "0", "E9104", "1", "0").blockingFirst();
        ActivityController<MainActivity> controller = start("13900009104");
        MainActivity main = controller.get();
        assertTrue(TestApp.waitFor(() -> names(main).contains("甲")));
        // The stub's record for the book; the asserts below read its fields after each menu action
        // without fetching it again.
        Data.NoteBook book = server.notebooks("13900009104").get(0);

        // Each menu call opens a fresh popup for the first book, so every action below starts from
        // a new menu.
        menu(main).findViewById(R.id.pop_rl1).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_dialog)).setText("乙");
        rename.findViewById(R.id.btn_exit).performClick();
        assertTrue(TestApp.waitFor(() -> names(main).contains("乙")));
        assertEquals("乙", book.title);

        // Closing sets the lock flag to "1" locally and the switch state to "1" on the server;
        // continuing sets both back to "0".
        menu(main).findViewById(R.id.tv_has_finish).performClick();
        assertTrue(TestApp.waitFor(() -> "1".equals(local().getIsLock())));
        assertEquals("1", book.switchState);
        menu(main).findViewById(R.id.tv_continue).performClick();
        assertTrue(TestApp.waitFor(() -> "0".equals(local().getIsLock())));
        assertEquals("0", book.switchState);
        assertEquals("E9104", local().getBookEncoding());
        TestApp.setOnline(false);
        menu(main).findViewById(R.id.tv_has_finish).performClick();
        // Offline, closing changes the encoding to E9104 followed by an underscore and more
        // characters, and continuing restores the plain E9104.
        assertTrue(local().getBookEncoding().startsWith("E9104_"));
        menu(main).findViewById(R.id.tv_continue).performClick();
        assertEquals("E9104", local().getBookEncoding());
        TestApp.setOnline(true);

        ((CheckBox) menu(main).findViewById(R.id.pop_checkbox)).setChecked(false);
        assertTrue(TestApp.waitFor(() -> "0".equals(local().getIsUpLoad())));
        assertEquals("0", book.unpload);
        ((CheckBox) menu(main).findViewById(R.id.pop_checkbox)).setChecked(true);
        assertTrue(TestApp.waitFor(() -> "1".equals(local().getIsUpLoad())));
        assertEquals("1", book.unpload);

        // Deleting takes the confirm dialog's button; after it the grid, the server's list and the
        // local table are all empty.
        menu(main).findViewById(R.id.pop_rl2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        assertTrue(TestApp.waitFor(() -> names(main).isEmpty()));
        assertTrue(server.notebooks("13900009104").isEmpty());
        assertTrue(DataSupport.findAll(NotesBook.class).isEmpty());
        controller.destroy();
    }

    @Test
    public void aBookOpensItsNotesScreenAndTheSearchKeyOpensTheSearchScreen() throws Exception {
        String token = TestApp.logIn("13900009105", "i9_e", "secret09").getToken();
        ServiceFactory.getNoteService().createNoteBook(token, "丙", "0", "E9105", "1", "0").blockingFirst();
        ActivityController<MainActivity> controller = start("13900009105");
        MainActivity main = controller.get();
        assertTrue(TestApp.waitFor(() -> names(main).contains("丙")));

        // tap resolves position 2 against the first visible position to find the cell; opening the
        // book passes its local id and its encoding to NotesActivity.
        tap(grid(main), 2);
        Intent notes = started(main, NotesActivity.class);
        assertEquals(local().getBookId(), notes.getStringExtra("bookId"));
        assertEquals("E9105", notes.getStringExtra("noteBookEncoding"));

        EditText search = main.findViewById(R.id.et_select_notebook);
        search.setText("会议");
        // The editor's search action starts the search screen with the typed text as its searchKey
        // extra.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("会议", started(main, SearchAllNoteActivity.class).getStringExtra("searchKey"));
        controller.destroy();
    }

    @Test
    public void theButtonsOpenTheirScreensAndTheGuideShowsOnce() throws Exception {
        ActivityController<MainActivity> controller = start("13900009106");
        MainActivity main = controller.get();
        // On this user's first start the guide dialog shows over the tab.
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof GuideDialog && guide.isShowing());
        guide.dismiss();

        main.findViewById(R.id.iv_create_notebook).performClick();
        assertNotNull(started(main, MyFlagActivity.class));
        main.findViewById(R.id.iv_has_disLine).performClick();
        assertNotNull(started(main, ManagerPenActivity.class));
        // With no pen connected the right button opens the connect screen; with the connected flag
        // set it opens note creation instead. The flag is cleared right after the tap so it is not
        // left set.
        main.findViewById(R.id.iv_botebook_right).performClick();
        assertNotNull(started(main, ConnectPenActivity.class));
        EwriteApplication.getInstance().setHasconnect(true);
        main.findViewById(R.id.iv_botebook_right).performClick();
        EwriteApplication.getInstance().setHasconnect(false);
        assertNotNull(started(main, CreateNotesActivity.class));
        controller.destroy();

        // A second start for the same user shows no new dialog: the latest dialog is still the one
        // dismissed above, compared by identity.
        ActivityController<MainActivity> again = start("13900009106");
        assertTrue(ShadowDialog.getLatestDialog() == guide);
        again.destroy();
    }

    // ---- helpers -------------------------------------------------------------------------------

    private static ActivityController<MainActivity> start(String phone) throws Exception {
        // Logs in only when the stub server has no user for the phone, with a name built from its
        // last two digits, e.g. "13900009106" gives "i9_06"; tests that logged in themselves keep
        // their token.
        if (TestApp.server().user(phone) == null) TestApp.logIn(phone, "i9_" + phone.substring(9), "secret09");
        TestApp.bindPenService();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static Intent started(MainActivity main, Class<?> screen) {
        // Consumes queued start intents until one names the screen; those before it are dropped,
        // and null comes back when none matches.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    private static GridView grid(MainActivity main) {
        return main.findViewById(R.id.gv_notebook_main);
    }

    private static ListAdapter adapter(MainActivity main) {
        ListAdapter a = grid(main).getAdapter();
        // Returns the inner adapter when the grid's adapter is a wrapper, else the adapter itself,
        // which is null before the grid has one.
        return a instanceof WrapperListAdapter ? ((WrapperListAdapter) a).getWrappedAdapter() : a;
    }

    /** The notebook names the grid's cells show (the last cell is the create cell). */
    private static List<String> names(MainActivity main) {
        List<String> out = new ArrayList<>();
        ListAdapter a = adapter(main);
        // Stops one short of the count to skip the create cell, e.g. 3 cells give 2 names; with no
        // adapter the list is empty. Each cell is built fresh without a convert view, so the
        // grid's own children are untouched.
        for (int i = 0; a != null && i < a.getCount() - 1; i++) {
            out.add(((android.widget.TextView) a.getView(i, null, grid(main)).findViewById(R.id.tv1_notebook)).getText().toString());
        }
        return out;
    }

    /** Taps the grid's last cell (the empty view when there is no book), types the name and confirms. */
    private static void createBook(MainActivity main, String name) throws Exception {
        View empty = main.findViewById(R.id.rl_nodata);
        // The empty view stands in for the create cell when there are no books.
        if (empty.getVisibility() == View.VISIBLE) empty.performClick();
        else tap(grid(main), grid(main).getAdapter().getCount() - 1);
        // The create dialog is the latest one shown, whichever way it was opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog)).setText(name);
        dialog.findViewById(R.id.btn_exit).performClick();
    }

    /** Taps the middle of the grid's cell at the position, as the user's finger does. */
    private static void tap(GridView gv, int position) {
        // Idling first lets pending layout run, so the cell has its final position and size.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Child views are indexed from the first visible position, e.g. position 5 with position 3
        // first visible is child 2.
        View cell = gv.getChildAt(position - gv.getFirstVisiblePosition());
        // The centre of the cell in the grid's coordinates, since a child's left and top are
        // relative to its parent.
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        gv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up 50 ms apart at the same point make a plain tap that goes through the grid's
        // own touch handling.
        gv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Running the looper on lets the work the tap queued, such as starting a screen, complete
        // before the caller checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Taps the first book's menu icon; its popup's view. */
    private static View menu(MainActivity main) {
        // Builds a fresh view for the first book's cell and taps its menu icon; the popup it shows
        // is then the latest one the application recorded.
        adapter(main).getView(0, null, grid(main)).findViewById(R.id.iv_onclick).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The user's only local notebook. */
    private static NotesBook local() {
        // Expects one local book: get(0) throws on an empty table, and with more rows it takes
        // whichever LitePal returns first.
        return DataSupport.findAll(NotesBook.class).get(0);
    }

    /** Pulls the grid down, as the user does to refresh. */
    private static void pull(MainActivity main) throws Exception {
        SwipeRefreshLayout layout = main.findViewById(R.id.refreshLayout);
        // The refresh listener is a private field, so it is read by reflection and its onRefresh
        // is called directly in place of the pull gesture.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
    }
}
