package com.ixreno.ble.oad;

/**
 * Handle of an over-the-air firmware update.
 */
public interface OADProxy {
}
