package com.norronix.analiestarapp;

import android.view.View;
import android.webkit.WebChromeClient;


/**
 * Shows a page's full-screen view in MainActivity.customViewContainer over the page, and brings
 * the page back when the page leaves full screen.
 */
public class ourChromeClient extends WebChromeClient {

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        MainActivity.customViewCallback = callback;
        MainActivity.customViewContainer.addView(view);
        MainActivity.customViewContainer.setVisibility(View.VISIBLE);
        MainActivity.browser.setVisibility(View.GONE);
    }

    @Override
    public void onHideCustomView() {
        MainActivity.customViewContainer.removeAllViews();
        MainActivity.customViewContainer.setVisibility(View.GONE);
        MainActivity.browser.setVisibility(View.VISIBLE);
        // tells the page that full screen has ended
        MainActivity.customViewCallback.onCustomViewHidden();
        MainActivity.customViewCallback = null;
    }
}
