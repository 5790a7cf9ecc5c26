package com.ixreno.gatt;

import java.util.UUID;

/**
 * GATT UUIDs of the pen: one service with a characteristic the app writes commands to and one the
 * pen notifies its replies and point records on.
 */
public class GattAttributes {
    /** Client characteristic configuration descriptor (0x2902), switches notifications on and off. */
    public static final UUID Client_Characteristic_Configuration = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final UUID PEN_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID PEN_NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID PEN_WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
}
