/*
 * Exercises the pen manager screen and its child screens with a StandInPen that installs itself,
 * advertises, and records the name, password, battery and offline notes the app sets. Most tests
 * go through connect, which logs in, binds the pen on the server, starts MainActivity and picks
 * the pen from its scan list; openManager then opens the manager from that main screen. The pen
 * connection flags are static, so noPenYet resets them before each test. closeScreens destroys the
 * main screen and the screens opened through ConnectPenTest afterwards, so they stop reacting
 * during later tests. Other tests cover renaming, setting and clearing the password, clearing
 * memory, copying the serial, and unbinding history pens on the server.
 */
package com.ixreno.ewrite.ui.uimine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixreno.ewrite.MainActivity;
import com.ixreno.ewrite.R;
import com.ixreno.ewrite.TestApp;
import com.ixreno.ewrite.application.EwriteApplication;
import com.ixreno.ewrite.event.PasswordMessage;
import com.ixreno.ewrite.https.CurrentPenConfig;
import com.ixreno.ewrite.https.ServiceFactory;
import com.ixreno.ewrite.ui.NoteBookFragment;
import com.ixreno.ewrite.ui.uiconnectpen.CheckedPenListActivity;
import com.ixreno.ewrite.ui.uiconnectpen.ConnectPenTest;
import com.ixreno.ewrite.utils.LitePalUtils;
import com.ixreno.ewrite.widget.ConstomDialog_Edittext;
import com.ixreno.stubpen.StandInPen;
import com.ixreno.stubserver.StubServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The pen manager, with a pen the user connected through its scan list. */
@RunWith(RobolectricTestRunner.class)
public class ManagerPenActivityTest {
    /**
     * Set only by connect; tests that never call it leave it null, which closeScreens checks.
     */
    private ActivityController<MainActivity> main;
    /**
     * Set by connect; tests read its state to confirm what the app sent to the pen.
     */
    private StandInPen pen;

    /** A fresh start of the app: no pen known yet (these are statics, kept across tests). */
    @Before
    public void noPenYet() {
        CurrentPenConfig.IS_CONNECT = false;
        CurrentPenConfig.PEN_ID = "";
        EwriteApplication.getInstance().setHasconnect(false);
    }

    @After
    public void closeScreens() {
        ConnectPenTest.closeOpened();
        if (main != null) main.destroy();
    }

    @Test
    public void disconnectDropsThePenAndKeepsItFromReconnecting() throws Exception {
        connect("13120000021", 21, 5);
        ManagerPenActivity manager = openManager();
        // The pen advertised as EWR0021, and the manager is expected to show the name without its
        // EWR prefix.
        assertEquals("0021", ((TextView) manager.findViewById(R.id.tv_current_penname)).getText().toString());

        manager.findViewById(R.id.tv_dis_connect).performClick();

        // Disconnect finishes the manager at once, while the pen link and the application flag
        // drop asynchronously, which is why those two are awaited.
        assertTrue(manager.isFinishing());
        assertTrue(TestApp.waitFor(() -> !pen.isConnected()));
        assertTrue(TestApp.waitFor(() -> !EwriteApplication.getInstance().isHasconnect()));
        // After a user disconnect, the first history record is expected to carry isBreakOut "1".
        assertEquals("1", LitePalUtils.getInstance().findPenHistoryList().get(0).getIsBreakOut());
    }

    @Test
    public void batteryShowsOnTheNotebookBarAndInTheManager() throws Exception {
        connect("13120000022", 22, 3);
        // MainActivity.power is static and set asynchronously from the pen's report, so it is
        // polled. Level 3 is then expected to show as a notebook bar 30 wide and as "60%" in the
        // manager.
        assertTrue(TestApp.waitFor(() -> MainActivity.power == 3));
        assertEquals(30, NoteBookFragment.tv_power.getLayoutParams().width);
        assertEquals("60%", ((TextView) openManager().findViewById(R.id.tv_power)).getText().toString());
    }

    @Test
    public void renameThePen() throws Exception {
        connect("13120000023", 23, 5);
        ManagerPenActivity manager = openManager();
        manager.findViewById(R.id.rl_current_pen).performClick();
        Intent open = ConnectPenTest.nextStarted(manager, RenamePenActivity.class);
        assertEquals("0023", open.getStringExtra("penname"));
        RenamePenActivity rename = ConnectPenTest.open(RenamePenActivity.class, open);

        // An empty name is refused with a toast before anything reaches the pen.
        TestApp.type(rename, R.id.et_new_name, "");
        rename.findViewById(R.id.tv_sure).performClick();
        assertEquals("请输入0~20位名称", ShadowToast.getTextOfLatestToast());

        TestApp.type(rename, R.id.et_new_name, "Desk");
        rename.findViewById(R.id.tv_sure).performClick();
        assertTrue(TestApp.waitFor(rename::isFinishing));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The pen stores the typed name with EWR in front, so "Desk" becomes "EWRDesk", while the
        // manager shows it without the prefix.
        assertEquals("EWRDesk", pen.getName());
        assertEquals("Desk", ((TextView) manager.findViewById(R.id.tv_current_penname)).getText().toString());
    }

    @Test
    public void setThePasswordThenClearIt() throws Exception {
        connect("13120000024", 24, 5);
        ManagerPenActivity manager = openManager();
        manager.findViewById(R.id.rl_set_pen_password).performClick();
        SetPenPasswordActivity set = ConnectPenTest.open(SetPenPasswordActivity.class, ConnectPenTest.nextStarted(manager, SetPenPasswordActivity.class));
        // Three characters is below the 6 to 15 range the toast states, so the pen's password
        // stays as it was.
        TestApp.type(set, R.id.et_new_password, "abc");
        set.findViewById(R.id.tv_sure).performClick();
        assertEquals("请输入6~15位密码", ShadowToast.getTextOfLatestToast());
        Thread.sleep(500);
        TestApp.type(set, R.id.et_new_password, "secret99");
        set.findViewById(R.id.tv_sure).performClick();
        assertTrue(TestApp.waitFor(set::isFinishing));
        assertEquals("设置密码成功", ShadowToast.getTextOfLatestToast());
        assertEquals("secret99", pen.getPassword());

        // The default no longer opens the pen, so clearing asks for its password.
        Thread.sleep(500);
        manager.findViewById(R.id.rl_clear_pen_password).performClick();
        // Once the pen has a non-default password, clearing first opens a ConstomDialog_Edittext
        // asking for it; the wait covers its appearance.
        assertTrue(TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConstomDialog_Edittext));
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.et_dialog)).setText("secret99");
        ask.findViewById(R.id.btn_exit).performClick();
        assertTrue(TestApp.waitFor(() -> "清除密码成功".equals(ShadowToast.getTextOfLatestToast())));
        // Clearing is expected to put the pen back on StandInPen.DEFAULT_PASSWORD, which is polled
        // because the pen updates asynchronously.
        assertTrue(TestApp.waitFor(() -> StandInPen.DEFAULT_PASSWORD.equals(pen.getPassword())));
    }

    @Test
    public void aPasswordThePenRefusesIsNotReportedAsSet() throws Exception {
        // Opened with an empty intent and no pen connected; the refusal below is posted by hand on
        // EventBus.
        SetPenPasswordActivity set = ConnectPenTest.open(SetPenPasswordActivity.class, new Intent());
        Thread.sleep(500);
        TestApp.type(set, R.id.et_new_password, "secret99");
        set.findViewById(R.id.tv_sure).performClick();
        // As MainActivity posts the pen's refusal (CAEB00E2E1).
        PasswordMessage refusal = new PasswordMessage();
        refusal.setMessage("error");
        EventBus.getDefault().post(refusal);
        // The failure toast is checked right after the post without a wait, and the screen must
        // stay open for another try.
        assertEquals("设置密码失败", ShadowToast.getTextOfLatestToast());
        assertFalse(set.isFinishing());
    }

    @Test
    public void onlyBackOrABoundPenClosesTheManager() throws Exception {
        TestApp.logIn("13120000031", "pen_31", "secret01");
        // Opened with the same hasConnect extra that openManager uses, but with no pen and no main
        // screen.
        ManagerPenActivity manager = ConnectPenTest.open(ManagerPenActivity.class, new Intent().putExtra("hasConnect", "0"));
        // A key other than back must not close the manager.
        manager.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(manager.isFinishing());

        // Backing out of the bind list binds nothing.
        manager.findViewById(R.id.tv_checked_pen).performClick();
        Intent open = ConnectPenTest.nextStarted(manager, CheckedPenListActivity.class);
        CheckedPenListActivity list = ConnectPenTest.open(CheckedPenListActivity.class, open);
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Robolectric does not pass results between activities by itself, so the list's result
        // code and intent are handed to the manager by hand; with nothing bound, the manager stays
        // open.
        shadowOf(manager).receiveResult(open, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertFalse(manager.isFinishing());
    }

    @Test
    public void clearTheMemoryAndCopyTheSerial() throws Exception {
        connect("13120000025", 25, 5);
        // writeOffline gives the pen stored notes, so clearing memory has something to remove; the
        // success toast is checked at once, while the pen's empty state is polled.
        pen.writeOffline(7, 1, new int[]{100, 100}, new int[]{200, 200});
        ManagerPenActivity manager = openManager();
        manager.findViewById(R.id.rl_clear_memory).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        assertEquals("清理成功", ShadowToast.getTextOfLatestToast());
        assertTrue(TestApp.waitFor(() -> !pen.hasOfflineNotes()));

        manager.findViewById(R.id.rl_current_serialnum).performClick();
        TextView serial = ShadowDialog.getLatestDialog().findViewById(R.id.title);
        // The serial from connect with n = 25 is "EWR0000000000" plus "25", giving
        // "EWR000000000025".
        assertEquals("EWR000000000025", serial.getText().toString());
        // A long click on the dialog title is expected to copy the serial to the clipboard.
        serial.performLongClick();
        ClipboardManager clipboard = (ClipboardManager) manager.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("EWR000000000025", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void theServersPensJoinTheHistoryAndOneIsUnbound() throws Exception {
        StubServer server = TestApp.server();
        TestApp.logIn("13120000026", "pen_26", "secret01");
        // Binds two pens directly through the pen service, blocking on each call, so the history
        // starts with exactly these two and no pen is connected.
        for (String n : new String[]{"26", "27"}) {
            ServiceFactory.getPenService().bindPen(EwriteApplication.getUserToken(), "EWR0000000000" + n, "EWR00" + n,
                    "00:11:22:33:44:" + n).blockingFirst();
        }
        ManagerPenActivity manager = ConnectPenTest.open(ManagerPenActivity.class, new Intent().putExtra("hasConnect", "0"));
        ListView history = manager.findViewById(R.id.rl_history);
        // The history list fills asynchronously, so the test waits for the adapter to exist and
        // hold both rows; row 0 is the pen ending 26.
        assertTrue(TestApp.waitFor(() -> history.getAdapter() != null && history.getAdapter().getCount() == 2));
        View row = history.getAdapter().getView(0, null, history);
        assertEquals("0026", ((TextView) row.findViewById(R.id.tv_history_pen_name)).getText().toString());

        row.findViewById(R.id.tv_remove_mind).performClick();

        assertTrue(TestApp.waitFor(() -> "解除绑定成功".equals(ShadowToast.getTextOfLatestToast())));
        // The unbinding of row 0 is checked on the server, in the list and in the local history,
        // and each must keep only the pen ending 27.
        assertEquals(1, server.pens("13120000026").size());
        assertEquals("EWR000000000027", server.pens("13120000026").get(0).encoding);
        assertEquals(1, history.getAdapter().getCount());
        assertEquals("EWR000000000027", LitePalUtils.getInstance().findPenHistoryList().get(0).getPenId());
    }

    @Test
    public void unbindingAHistoryPenKeepsTheConnectedOneOutOfTheHistory() throws Exception {
        connect("13120000028", 28, 5);
        // Three pens end up bound, one of them connected by connect; the history is expected to
        // list only the other two.
        for (String n : new String[]{"29", "30"}) {
            ServiceFactory.getPenService().bindPen(EwriteApplication.getUserToken(), "EWR0000000000" + n, "EWR00" + n,
                    "00:11:22:33:44:" + n).blockingFirst();
        }
        ListView history = openManager().findViewById(R.id.rl_history);
        assertTrue(TestApp.waitFor(() -> history.getAdapter() != null && history.getAdapter().getCount() == 2));

        history.getAdapter().getView(0, null, history).findViewById(R.id.tv_remove_mind).performClick();

        assertTrue(TestApp.waitFor(() -> "解除绑定成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, history.getAdapter().getCount());
        View row = history.getAdapter().getView(0, null, history);
        // After row 0 is unbound, the remaining row is the pen ending 30, and the connected pen
        // ending 28 still does not appear.
        assertEquals("0030", ((TextView) row.findViewById(R.id.tv_history_pen_name)).getText().toString());
    }

    /** Logs in, starts the main screen and connects a pen already bound to the user, as the user does. */
    private void connect(String phone, int n, int battery) throws Exception {
        TestApp.logIn(phone, "pen_" + n, "secret01");
        // %02d pads n to two digits, so 21 gives serial EWR000000000021 and address
        // 00:11:22:33:44:21; the one n ties together the server binding, the pen and the texts the
        // tests expect.
        String serial = String.format("EWR0000000000%02d", n);
        String address = String.format("00:11:22:33:44:%02d", n);
        ServiceFactory.getPenService().bindPen(EwriteApplication.getUserToken(), serial, "EWR00" + n, address).blockingFirst();
        pen = new StandInPen(address, "EWR00" + n, serial).install();
        pen.setBattery(battery);
        TestApp.bindPenService();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        CheckedPenListActivity list = ConnectPenTest.openPenList(main.get());
        // Advertising at signal -50 puts the pen in the scan list opened from the main screen; the
        // wait expects exactly one device before row 0 is clicked.
        pen.advertise(-50);
        ListView devices = list.findViewById(R.id.listView1);
        assertTrue(TestApp.waitFor(() -> devices.getAdapter().getCount() == 1));
        devices.performItemClick(null, 0, 0);
        // The list finishing is the sign that the pen was chosen.
        assertTrue(TestApp.waitFor(list::isFinishing));
    }

    /**
     * Builds the intent from the main screen that connect created, so connect must run first or
     * main is null.
     */
    private ManagerPenActivity openManager() {
        return ConnectPenTest.open(ManagerPenActivity.class, new Intent(main.get(), ManagerPenActivity.class).putExtra("hasConnect", "0"));
    }
}
