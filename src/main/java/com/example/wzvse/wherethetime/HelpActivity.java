/*
 * Shows the bundled help.html from the app's asset folder in a WebView with JavaScript enabled,
 * loaded once in onCreate.
 */
package com.example.wzvse.wherethetime;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

public class HelpActivity extends AppCompatActivity {

    private WebView HelpPages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        HelpPages = (WebView) findViewById(R.id.Help_HelpPages);
        HelpPages.getSettings().setJavaScriptEnabled(true);
        HelpPages.loadUrl("file:///android_asset/help.html");
    }
}
