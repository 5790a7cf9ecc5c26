/*
 * Receives the banner list that BannerPresenter parses on success.
 */
package com.ixreno.ewrite.ui.uicommon.view;

import com.ixreno.ewrite.bean.networkbean.BannerBean;

import java.util.List;

public interface BannerView {
    void getBannerList(List<BannerBean> beans);
}
