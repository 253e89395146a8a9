package com.belleto.kdapp;

import android.app.Application;

import org.litepal.LitePal;

public class MyApplication extends Application {
    // The login token; BaseActivity copies the saved one in and request URLs read it.
    private String token;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set up before any activity starts, since onCreate runs first.
        LitePal.initialize(this);
    }

    /**
     * Null until set; request URLs then carry token=null.
     */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
