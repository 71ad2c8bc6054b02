package com.velberia.kdfs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

/**
 * Shows the page given in the "url" extra. The return button ends it with RESULT_OK, which
 * Kdfs.onActivityResult turns into Lua's WebOver for request code 10086.
 */
public class WebviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        WebView webView = (WebView) findViewById(R.id.webview);
        // Links open inside this WebView instead of an external browser.
        webView.setWebViewClient(new WebViewClient());
        // The starting intent must carry extras with "url"; getExtras() gives null when the intent
        // has no extras.
        webView.loadUrl(getIntent().getExtras().getString("url"));

        Button buttonReturn = (Button) findViewById(R.id.buttonReturn);
        buttonReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this button sets RESULT_OK. Leaving by Back keeps the default
                // RESULT_CANCELED, and Lua is told nothing.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
