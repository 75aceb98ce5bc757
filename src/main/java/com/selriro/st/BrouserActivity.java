/*
 * Shows a web page in a WebView, taking its address from the "url" extra of the starting intent.
 * JavaScript is on and the background is dark. Links that are tapped open in the same view. The
 * back key steps back through the WebView's history and closes the activity once there is nothing
 * left to go back to.
 */
package com.selriro.st;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BrouserActivity extends AppCompatActivity {
    public WebView webView;
    public Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brouser);
        intent = getIntent();
        webView = findViewById(R.id.webView1);

        if(intent!=null){
            String url = intent.getStringExtra("url");
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webView.loadUrl(url);
            webView.setBackgroundColor(Color.parseColor("#262428"));
            webView.setWebViewClient(new UrlOverrideClient());
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down half of a back press is handled here; any other key goes on to the
        // default handling below.
        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            // Returning true consumes the back press, so the default handling does not also close
            // the activity while history remains.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    public class UrlOverrideClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link in this same view and returning true keeps the browsing inside the
            // activity instead of passing the link to another app.
            view.loadUrl(url);
            return true;
        }
    }
}
