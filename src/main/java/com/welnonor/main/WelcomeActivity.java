/*
 * Shows a splash screen with header and footer hidden, then opens MainActivity after 2500 ms
 * through a Handler and closes itself.
 */
package com.welnonor.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.welnonor.baseui.BaseActivity;

public class WelcomeActivity extends BaseActivity {

    private Handler handler;
    private Runnable runnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideHeader();
        hideFooter();
        init();
    }

    private void init(){
        // Created in onCreate, so the Handler posts to the main thread.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                goToMain();
            }
        };
        handler.postDelayed(runnable, 2500);
    }

    private void goToMain(){
        Intent  startMain = new Intent(WelcomeActivity.this,MainActivity.class);
        startActivity(startMain);
        // Finishing means Back from MainActivity does not return to the splash screen.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash before the delay keeps it from opening MainActivity.
        handler.removeCallbacks(runnable);
    }
}
