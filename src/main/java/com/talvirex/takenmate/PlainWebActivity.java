package com.talvirex.takenmate;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.takenmatellc.takenmate.R;

/**
 * Shows the page named by "intent_load_url" in a WebView with JavaScript on. The progress bar
 * follows the load progress.
 */
public class PlainWebActivity extends AppCompatActivity {

    WebView webView;
    ProgressBar progressBar;
    Intent intent;
    private String url="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_web);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        webView = (WebView) findViewById(R.id.web);
        intent = getIntent();
        if (intent != null) {
            try {
                // url keeps its "" default when the extra is absent.
                if(intent.hasExtra("intent_load_url")) url = intent.getStringExtra("intent_load_url");
            }
            catch (Exception e){
            }

        }

        webView.getSettings().setJavaScriptEnabled(true);

        /* Listener object */
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
            }
        } );

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // An empty url goes to loadBlankPage() instead.
        if ("".equals(url)) loadBlankPage();
        else loadUrl();
    }

    public void loadBlankPage() {
        webView.loadUrl("");
    }

    public void loadUrl(){
        webView.loadUrl(url);
    }
}
