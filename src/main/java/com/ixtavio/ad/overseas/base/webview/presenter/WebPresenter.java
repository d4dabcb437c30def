/*
 * Thin presenter that builds a WebWidget for the given activity and forwards each call to it
 * through the IWebWidget interface; the widget is its only state.
 */
package com.ixtavio.ad.overseas.base.webview.presenter;

import android.app.Activity;

import com.ixtavio.ad.overseas.base.webview.WebViewInitParams;
import com.ixtavio.ad.overseas.base.webview.listener.IActivityActionListener;
import com.ixtavio.ad.overseas.base.webview.widget.IWebWidget;
import com.ixtavio.ad.overseas.base.webview.widget.WebWidget;
import com.ixtavio.cmn.an.ext.StringTool;

public class WebPresenter implements IWebPresenter {

    private IWebWidget mIWebWidget;

    public WebPresenter(Activity activity, WebViewInitParams webViewInitParams) {
        // Passes itself to the widget so the widget can call back into this presenter.
        mIWebWidget = new WebWidget(activity, this, webViewInitParams);
    }

    @Override
    public void showWebPageWithString(String url) {
        // Null or empty URLs are ignored; otherwise the view is made visible before the page is
        // loaded into it.
        if (!StringTool.isNullOrEmpty(url)) {
            mIWebWidget.showWebView();
            mIWebWidget.showWebPage(url);
        }
    }

    @Override
    public IActivityActionListener getIActivityActionListener() {
        return mIWebWidget.getIActivityActionListener();
    }

    @Override
    public void closeWebWidget() {
        mIWebWidget.closeWebView();
    }

    @Override
    public void reInitWebView() {
        mIWebWidget.reInitWebView();
    }

    @Override
    public void closeWebViewActivity() {
        mIWebWidget.closeWebViewActivity();
    }
}
