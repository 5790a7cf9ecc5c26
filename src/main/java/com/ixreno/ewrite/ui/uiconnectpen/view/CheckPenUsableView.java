/*
 * Callbacks CheckPenUsablePresenter uses to report whether a pen may be used.
 */
package com.ixreno.ewrite.ui.uiconnectpen.view;

public interface CheckPenUsableView {
    void checkPenUsable();
    void cannotUse();
}
