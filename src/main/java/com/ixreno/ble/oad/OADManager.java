package com.ixreno.ble.oad;

import com.ixreno.ble.BleService;

public final class OADManager {

    private OADManager() {
    }

    /**
     * The pen exposes no firmware update service, so there is no proxy to hand out: returns null,
     * as LeProxy does when no service is bound.
     */
    public static OADProxy getOADProxy(BleService service, OADListener listener, OADType type) {
        return null;
    }
}
