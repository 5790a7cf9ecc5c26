package com.ixreno.ewrite.ui.uimine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixreno.ewrite.MainActivity;
import com.ixreno.ewrite.R;
import com.ixreno.ewrite.TestApp;
import com.ixreno.ewrite.application.EwriteApplication;
import com.ixreno.ewrite.https.CurrentPenConfig;
import com.ixreno.ewrite.https.ServiceFactory;
import com.ixreno.ewrite.ui.NoteBookFragment;
import com.ixreno.ewrite.ui.uiconnectpen.CheckedPenListActivity;
import com.ixreno.ewrite.ui.uiconnectpen.ConnectPenTest;
import com.ixreno.ewrite.utils.LitePalUtils;
import com.ixreno.stubpen.StandInPen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The pen manager, with a pen the user connected through its scan list. */
@RunWith(RobolectricTestRunner.class)
public class ManagerPenActivityTest {
    private ActivityController<MainActivity> main;
    private StandInPen pen;

    /** A fresh start of the app: no pen known yet (these are statics, kept across tests). */
    @Before
    public void noPenYet() {
        CurrentPenConfig.IS_CONNECT = false;
        CurrentPenConfig.PEN_ID = "";
        EwriteApplication.getInstance().setHasconnect(false);
    }

    @After
    public void closeMain() {
        if (main != null) main.destroy();
    }

    @Test
    public void disconnectDropsThePenAndKeepsItFromReconnecting() throws Exception {
        connect("13120000021", 21, 5);
        ManagerPenActivity manager = openManager();
        assertEquals("0021", ((TextView) manager.findViewById(R.id.tv_current_penname)).getText().toString());

        manager.findViewById(R.id.tv_dis_connect).performClick();

        assertTrue(manager.isFinishing());
        assertTrue(TestApp.waitFor(() -> !pen.isConnected()));
        assertTrue(TestApp.waitFor(() -> !EwriteApplication.getInstance().isHasconnect()));
        assertEquals("1", LitePalUtils.getInstance().findPenHistoryList().get(0).getIsBreakOut());
    }

    @Test
    public void batteryShowsOnTheNotebookBarAndInTheManager() throws Exception {
        connect("13120000022", 22, 3);
        assertTrue(TestApp.waitFor(() -> MainActivity.power == 3));
        assertEquals(30, NoteBookFragment.tv_power.getLayoutParams().width);
        assertEquals("60%", ((TextView) openManager().findViewById(R.id.tv_power)).getText().toString());
    }

    /** Logs in, starts the main screen and connects a pen already bound to the user, as the user does. */
    private void connect(String phone, int n, int battery) throws Exception {
        TestApp.logIn(phone, "pen_" + n, "secret01");
        String serial = String.format("EWR0000000000%02d", n);
        String address = String.format("00:11:22:33:44:%02d", n);
        ServiceFactory.getPenService().bindPen(EwriteApplication.getUserToken(), serial, "EWR00" + n, address).blockingFirst();
        pen = new StandInPen(address, "EWR00" + n, serial).install();
        pen.setBattery(battery);
        TestApp.bindPenService();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        CheckedPenListActivity list = ConnectPenTest.openPenList(main.get());
        pen.advertise(-50);
        ListView devices = list.findViewById(R.id.listView1);
        assertTrue(TestApp.waitFor(() -> devices.getAdapter().getCount() == 1));
        devices.performItemClick(null, 0, 0);
        assertTrue(TestApp.waitFor(list::isFinishing));
    }

    private ManagerPenActivity openManager() {
        return Robolectric.buildActivity(ManagerPenActivity.class,
                new Intent(main.get(), ManagerPenActivity.class).putExtra("hasConnect", "0")).setup().get();
    }
}
