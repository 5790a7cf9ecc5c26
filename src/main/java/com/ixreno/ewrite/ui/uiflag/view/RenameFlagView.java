/*
 * Callback that tells a screen which list position's label was renamed.
 */
package com.ixreno.ewrite.ui.uiflag.view;

import com.ixreno.ewrite.base.mvp.BaseMvpView;

public interface RenameFlagView extends BaseMvpView {
    void renameFlagSuccess(int position);
}
