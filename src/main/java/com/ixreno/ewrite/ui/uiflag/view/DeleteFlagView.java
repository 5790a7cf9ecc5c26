/*
 * Callback that tells a screen which list position's label was deleted on the server.
 */
package com.ixreno.ewrite.ui.uiflag.view;

import com.ixreno.ewrite.base.mvp.BaseMvpView;

public interface DeleteFlagView extends BaseMvpView {
    void deleteFlagSuccess(int position);
}
