package com.norronix.analiestarapp;

import android.webkit.WebView;
import android.webkit.WebViewClient;


/**
 * Stores each page that finishes loading as the page of the next launch. A load that MainActivity
 * started (injectOnce 10) gets the current mode applied again once it has loaded, which in desktop
 * mode rewrites its viewport.
 */
public class ourViewClient extends WebViewClient {

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        MainActivity.setDefaultPage(url);
        if (MainActivity.injectOnce == 10) {
            MainActivity.injectOnce = 0;
            // setDesktopMode rewrites the viewport only when desktop mode is on
            ((MainActivity) view.getContext()).setDesktopMode(view, MainActivity.desktopMode == 1);
        }
    }
}
