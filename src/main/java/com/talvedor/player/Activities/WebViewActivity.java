/*
 * Opens the configured match link in a full-screen WebView with JavaScript and DOM storage on, and
 * shows a progress bar from page start to page finish. Back steps through the WebView history
 * before it closes the screen.
 */
package com.talvedor.player.Activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.talvedor.player.R;
import com.talvedor.player.utility.BaseActivity;
import com.talvedor.player.utility.ConfigPrefManager;

/** The panel's match schedule page (match_shadules.link). */
public class WebViewActivity extends BaseActivity {
    WebView webView;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String link = ConfigPrefManager.Companion.getInstance(this).getMatchLink();
        // With no link the screen finishes before setContentView, so webView stays null, which
        // onBackPressed checks.
        if (link.isEmpty()) {
            Toast.makeText(this, R.string.web_no_link, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.activity_web_view);
        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Setting a WebViewClient also keeps link navigation inside this WebView instead of
        // handing it to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        // Focus goes to the WebView so a remote's keys reach the page.
        webView.requestFocus();
        webView.loadUrl(link);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) webView.goBack();
        else super.onBackPressed();
    }
}
