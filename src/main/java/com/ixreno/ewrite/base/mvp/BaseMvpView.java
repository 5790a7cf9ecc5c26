/*
 * Declares the callbacks a view implements: toggle a progress indicator, show an error message,
 * and signal completion.
 */
package com.ixreno.ewrite.base.mvp;

/**
 * ================================================
 * mvp view基类
 * <p>
 * ================================================
 */
public interface BaseMvpView {

    void showProgressUI(boolean isShow);

    void showError(String msg);

    void complete();

}
