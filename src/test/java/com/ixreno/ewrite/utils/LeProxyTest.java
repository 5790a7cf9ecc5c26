package com.ixreno.ewrite.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.ixreno.api.DataUtil;
import com.ixreno.ble.BleService;
import com.ixreno.ewrite.event.GetBlueToothMessage;
import com.ixreno.stubpen.StandInPen;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class LeProxyTest {
    private final List<byte[]> packets = new CopyOnWriteArrayList<>();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPenData(GetBlueToothMessage message) {
        packets.add(message.getIntent().getByteArrayExtra(LeProxy.EXTRA_DATA));
    }

    @Test
    public void connectingAsksThePenForBatteryAndSerial() throws Exception {
        StandInPen pen = new StandInPen("00:11:22:AA:BB:CC", "EWR0042", "EWR000000000042").install();
        pen.setBattery(4);

        // Bound the way MainActivity binds it.
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, BleService.class);
        ServiceController<BleService> controller = Robolectric.buildService(BleService.class, intent).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, BleService.class), controller.get().onBind(intent));
        app.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                LeProxy.getInstance().setBleService(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();

        EventBus.getDefault().register(this);
        try {
            assertTrue(LeProxy.getInstance().connect(pen.getAddress(), true));
            long end = System.currentTimeMillis() + 5000;
            while (packets.size() < 2 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } finally {
            EventBus.getDefault().unregister(this);
        }

        assertEquals(Arrays.asList("CC8100A3B7", "CCA10045B1"), pen.getReceivedFrames());
        assertEquals(2, packets.size());
        // Battery: the app reads the level from hex digit 9 of the reply.
        String battery = DataUtil.byteArrayToHex(packets.get(0)).replace(" ", "");
        assertTrue(battery.startsWith("CA8202"));
        assertEquals("4", battery.substring(9, 10));
        // Serial: 15 ASCII bytes after "CA A2 0F".
        assertEquals("CA A2 0F", DataUtil.byteArrayToHex(Arrays.copyOf(packets.get(1), 3)));
        assertEquals(pen.getSerial(), new String(packets.get(1), 3, 15, Charset.forName("US-ASCII")));
        assertTrue(LeProxy.getInstance().isConnected(pen.getAddress()));
        assertEquals("EWR0042", LeProxy.getInstance().getConnectedDevices().get(0).getName());
        controller.destroy();
    }
}
