/*
 * Hosts a WebView that shows a page whose URL and title come from the fragment arguments
 * "args_string_url" and "args_string_title". onCreateView inflates the layout, onViewCreated sets
 * up the action bar and finds the WebView and ProgressBar, and onActivityCreated, which runs after
 * it, configures the WebView and starts loading. The two inner clients feed load progress into the
 * progress bar and page titles into the action bar title. onPause, onResume and onDestroy pass the
 * fragment lifecycle on to the WebView.
 */
package com.meltavex.mimi.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.utils.Methods;
import com.meltavex.mobile.android.utils.AppMethods;

public class WebFragment extends Fragment
{
    private WebView webView;
    ProgressBar progressBar;

    /**
     * Empty or null titles are ignored, so the title set from the arguments stays until a page
     * reports a non-empty one. The title is also only set when Methods.isFragmentAlive(this)
     * returns true.
     */
    final void setActionBarTitle(String title)
    {
        if (!TextUtils.isEmpty(title) && Methods.isFragmentAlive(this))
        {
            ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings ws = webView.getSettings();
        ws.setLoadsImagesAutomatically(true);
        ws.setSaveFormData(false);
        ws.setSavePassword(false);
        ws.setJavaScriptEnabled(true);
        ws.setCacheMode(WebSettings.LOAD_NORMAL);
        ws.setTextSize(WebSettings.TextSize.NORMAL);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // The app cache is turned on only when AppMethods.U(7) returns true, and plugins only when
        // AppMethods.U(8) does.
        if (AppMethods.U(7))
        {
            ws.setAppCacheEnabled(true);
        }

        if (AppMethods.U(8))
        {
            ws.setPluginState(WebSettings.PluginState.ON);
        }
        ws.setAllowFileAccess(true);
        ws.setBuiltInZoomControls(false);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setDomStorageEnabled(true);
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
        // With no arguments, url and title stay null. setActionBarTitle then ignores the title and
        // no page is loaded, leaving the WebView blank.
        Bundle args = getArguments();
        String url = null;
        String title = null;
        if (args != null)
        {
            url = args.getString("args_string_url");
            title = args.getString("args_string_title");
        }
        setActionBarTitle(title);
        if (!TextUtils.isEmpty(url))
        {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_web, container, false);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The WebView's own views and memory are released before destroy(), because the view must
        // not be used once it is destroyed.
        if (webView != null)
        {
            webView.removeAllViews();
            webView.freeMemory();
            webView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = false;
        int id = item.getItemId();
        // The home/up arrow enabled in onViewCreated closes the whole hosting activity rather than
        // popping this fragment.
        if (id == android.R.id.home)
        {
            getActivity().finish();
            result = true;
        }
        else
        {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Pausing the WebView with the fragment stops its page processing while hidden. onResume
        // restarts it.
        if (webView != null)
        {
            webView.onPause();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (webView != null)
        {
            webView.onResume();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Without setHasOptionsMenu(true), onOptionsItemSelected would not receive the home button
        // press.
        setHasOptionsMenu(true);
        ActionBar ab = ((ActionBarActivity) getActivity()).getSupportActionBar();
        if (ab != null)
        {
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setIcon(R.drawable.nav_icon);
        }
        View v = getView();
        if (v != null)
        {
            // Both fields are assigned here, before onActivityCreated reads webView.
            webView = (WebView) v.findViewById(R.id.fragment_web_wv);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }

    private class MyWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Returning false lets the WebView load every link itself instead of handing it to
            // another app.
            return false;
        }
    }

    private class MyWebChromeClient extends WebChromeClient
    {
        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            super.onProgressChanged(view, newProgress);
            if (progressBar != null)
            {
                // At 100 or more the bar is hidden. Any lower value shows it again, e.g. 40 makes
                // it visible with progress 40.
                if (progressBar != null && newProgress >= 100)
                {
                    progressBar.setVisibility(View.GONE);
                }
                else
                {
                    if (progressBar.getVisibility() != View.VISIBLE)
                    {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
                progressBar.setProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title)
        {
            super.onReceivedTitle(view, title);
            // Each page title the WebView reports replaces the action bar title.
            setActionBarTitle(title);
        }
    }
}
