/*
 * Nine buttons open fixed screens by matching index between BUTTONS and SCREENS. Any other click
 * runs a GET for the typed mobile's waiting parcels with the stored token and, depending on the
 * reply's status, opens login, shows a toast or hands the list to QujianActivity.
 */
package com.belleto.kdapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.belleto.Bean.Search;
import com.belleto.Utils.ClearEditText;
import com.belleto.Utils.HttpUtils;
import com.belleto.Utils.SPUtils;
import com.belleto.Utils.T;

import java.io.Serializable;

/**
 * The hall: opens every screen and looks up a person's waiting parcels for pickup.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * BUTTONS[i] opens SCREENS[i] for i below 9; qujian, the tenth, has no screen entry and so
     * reaches the search.
     */
    private static final int[] BUTTONS = {R.id.add, R.id.jijian, R.id.daozhan, R.id.quzou, R.id.jijianlist,
            R.id.member, R.id.datacenter, R.id.sms, R.id.userset, R.id.qujian};
    private static final Class<?>[] SCREENS = {AddActivity.class, AddjijianActivity.class, DaozhanActivity.class,
            QuzouActivity.class, JijianlistActivity.class, MemberActivity.class, DatacenterActivity.class,
            SmsActivity.class, UsersetActivity.class};
    private ClearEditText mobile;
    private MyApplication myApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // The title is the saved store name, or empty if none was saved.
        setTitle((String) SPUtils.get(getApplicationContext(), "storename", ""));
        myApplication = (MyApplication) getApplication();
        mobile = (ClearEditText) findViewById(R.id.mobile);
        for (int id : BUTTONS) {
            ((Button) findViewById(id)).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Bounded by SCREENS.length, not BUTTONS.length, so the tenth button never matches here.
        for (int i = 0; i < SCREENS.length; i++) {
            if (v.getId() == BUTTONS[i]) {
                startActivity(new Intent(this, SCREENS[i]));
                return;
            }
        }
        // 取件：查出该手机号在库的包裹，交给取件页
        String url = "https://api.parcel-service.example/?action=list&p=1&keyword=" + Uri.encode(mobile.getText().toString().trim())
                + "&status=0&token=" + myApplication.getToken();
        // The callback runs on the request thread; T.showShort posts its toast to the main thread.
        // A failed request or a reply that is not a JSON object calls nothing, so the click then
        // has no visible effect.
        HttpUtils.doGetAsyn(url, new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                Search search = new Gson().fromJson(result, Search.class);
                // -1 sends the user to login and closes this screen, 0 shows the no-parcels toast,
                // and any other status opens the pickup screen.
                if (search.getStatus() == -1) {
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    finish();
                } else if (search.getStatus() == 0) {
                    T.showShort(getApplicationContext(), "查无包裹！");
                } else {
                    Intent intent = new Intent(MainActivity.this, QujianActivity.class);
                    // The cast depends on the parsed list being Serializable, which holds for the
                    // ArrayList that Gson builds for a List field.
                    intent.putExtra("list", (Serializable) search.getDatalist());
                    startActivity(intent);
                }
            }
        });
    }
}
