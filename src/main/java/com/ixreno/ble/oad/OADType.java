package com.ixreno.ble.oad;

/**
 * Kinds of over-the-air firmware update; the pen offers none.
 */
public enum OADType {
}
