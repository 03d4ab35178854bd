/*
 * Shows an HTML string taken from the "content" argument in a transparent, full-size WebView built
 * in code, with no layout file. The fragment must be created with arguments; a null arguments
 * bundle throws a NullPointerException.
 */
package com.evrara.apmsticker.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

public class APMWebViewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(container.getContext());
        // Alpha 0 makes the page background transparent, so the container shows through.
        webView.setBackgroundColor(Color.argb(0, 0, 0, 0));
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Loads the string as UTF-8 HTML with a null base URL and an empty history URL.
        webView.loadDataWithBaseURL(null, this.getArguments().getString("content"), "text/html", "utf-8", "");

        return webView;
    }

}
