/*
 * Runs each lifecycle call as one loop over the presenters of a PresenterProviders, in the order
 * inject created them. The list is fetched from the providers on every call, so this class holds
 * no copy. A host without @CreatePresenter yields an empty list, and then every call does nothing.
 */
package com.ixreno.ewrite.base.mvp;

import android.content.Context;
import android.os.Bundle;

/**
 * Passes the host's lifecycle calls on to every presenter it was given.
 */
public class PresenterDispatch {
    private final PresenterProviders mProviders;

    public PresenterDispatch(PresenterProviders providers) {
        mProviders = providers;
    }

    public void attachView(Context context, Object view) {
        for (BasePresenter presenter : mProviders.getPresenters()) {
            presenter.attachView(context, view);
        }
    }

    public void onCreatePresenter(Bundle savedState) {
        for (BasePresenter presenter : mProviders.getPresenters()) {
            presenter.onCreatePresenter(savedState);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        for (BasePresenter presenter : mProviders.getPresenters()) {
            presenter.onSaveInstanceState(outState);
        }
    }

    /**
     * Goes over the same list in the same order as attachView, first presenter first.
     */
    public void detachView() {
        for (BasePresenter presenter : mProviders.getPresenters()) {
            presenter.detachView();
        }
    }
}
