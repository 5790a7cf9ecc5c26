package com.ixreno.ble.oad;

/**
 * Listener of an over-the-air firmware update.
 */
public interface OADListener {
}
