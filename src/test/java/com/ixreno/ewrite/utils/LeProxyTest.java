/*
 * Robolectric test of LeProxy's pen link against a StandInPen. It checks that notification cannot
 * be enabled before the service is bound. After connect, the pen must receive two request frames
 * in a fixed order, and the battery and serial replies must reach EventBus subscribers as
 * GetBlueToothMessage intents.
 */
package com.ixreno.ewrite.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixreno.api.DataUtil;
import com.ixreno.ewrite.TestApp;
import com.ixreno.ewrite.event.GetBlueToothMessage;
import com.ixreno.gatt.GattAttributes;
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
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LeProxyTest {
    /**
     * Collects the replies' raw bytes in arrival order; the test reads them after waitFor.
     */
    private final List<byte[]> packets = new CopyOnWriteArrayList<>();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPenData(GetBlueToothMessage message) {
        // The reply bytes travel in the intent's EXTRA_DATA extra.
        packets.add(message.getIntent().getByteArrayExtra(LeProxy.EXTRA_DATA));
    }

    @Test
    public void connectingAsksThePenForBatteryAndSerial() throws Exception {
        StandInPen pen = new StandInPen("00:11:22:AA:BB:CC", "EWR0042", "EWR000000000042").install();
        // A level of 4 makes the battery reply carry the digit checked below.
        pen.setBattery(4);
        // Before the service is bound, nothing is asked of the pen.
        assertFalse(LeProxy.getInstance().enableNotificationWithoutWriteDescriptor(pen.getAddress(),
                GattAttributes.PEN_SERVICE, GattAttributes.PEN_NOTIFY));

        TestApp.bindLeProxy();

        EventBus.getDefault().register(this);
        try {
            assertTrue(LeProxy.getInstance().connect(pen.getAddress(), true));
            // waitFor's result is not asserted; the exact count is checked after the frames.
            TestApp.waitFor(() -> packets.size() >= 2);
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
        // The first connected device must carry the pen's name.
        assertEquals("EWR0042", LeProxy.getInstance().getConnectedDevices().get(0).getName());
    }
}
