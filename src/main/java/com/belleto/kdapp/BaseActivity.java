/*
 * Base activity for screens such as AddjijianActivity: it adds an up button when an action bar
 * exists, locks portrait, tints the status bar black, and copies the saved token into
 * MyApplication.
 */
package com.belleto.kdapp;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.belleto.Utils.SPUtils;
import com.belleto.Utils.StatusBarCompat;

public class BaseActivity extends AppCompatActivity {

    private MyApplication myApplication;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        super.onCreate(savedInstanceState);
        //禁用横屏
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        StatusBarCompat.compat(this, Color.BLACK);
        // Read under the key token with an empty default each time an activity is created, so
        // subclasses can call getToken after super.onCreate.
        String token= (String) SPUtils.get(getApplicationContext(), "token", "");
        myApplication = (MyApplication) getApplication();
        myApplication.setToken(token);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            // Up finishes this screen rather than opening a parent.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
}
