/*
 * Shows the privacy policy bundled as an HTML asset in a WebView; the back button and the system
 * back both just finish this screen.
 */
package com.jalnomex.beachbackgroundphotoeditor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

public class Beach_Privacy_Screen extends Activity implements View.OnClickListener {

     ImageView backButton;
     WebView policyWebView;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnprvback:

                onBackPressed();

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.beach_privacy_screen);

        backButton = findViewById(R.id.btnprvback);
        policyWebView = findViewById(R.id.wvprivacy);
        policyWebView.loadUrl("file:///android_asset/JIT_privacypolicy.html");
        backButton.setOnClickListener(this);

    }
}
