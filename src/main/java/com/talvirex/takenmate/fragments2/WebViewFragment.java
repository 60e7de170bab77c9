package com.talvirex.takenmate.fragments2;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.talvirex.takenmate.BaseActivity;
import com.talvirex.takenmate.fragments.ActionBarFragment;
import com.talvirex.takenmate.utils.DialogUtils;
import com.takenmatellc.takenmate.R;

/**
 * Shows the page "intent_load_url" under the title "intent_page_title".
 */
public class WebViewFragment extends ActionBarFragment {

    Activity activity;
    View rootView;
    WebView webView;
    ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_web_page, container, false);
        String title = "";
        String url = "";
        if (getArguments() != null) {
            if (getArguments().getString("intent_page_title") != null) {
                title = getArguments().getString("intent_page_title");
            }
            if (getArguments().getString("intent_load_url") != null) {
                url = getArguments().getString("intent_load_url");
            }
        }
        configureActionBarDefaults(title, R.drawable.action_header_icon, true);

        progressBar = (ProgressBar) rootView.findViewById(R.id.webProgress);
        webView = (WebView) rootView.findViewById(R.id.webPage);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
                progressBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).popFragment();
            } else {
                activity.finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webView != null) {
            webView.destroy();
        }
        DialogUtils.recycleView(rootView);
        rootView = null;
    }
}
