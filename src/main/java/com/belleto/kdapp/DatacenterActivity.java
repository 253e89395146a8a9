/*
 * Fetches one JSON summary from the service with the session token and fills twelve text views
 * from it. initData starts the request, and its callback posts the raw reply string to mHandler.
 * The handler parses the string with Gson into Data on the thread that created it and writes each
 * getter's value into the matching view.
 */
package com.belleto.kdapp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belleto.Bean.Data;
import com.belleto.Utils.HttpUtils;

public class DatacenterActivity extends BaseActivity {

    /**
     * Twelve views in four groups of three, each named after the Data getter that fills it.
     */
    TextView t_rk;
    TextView t_ck;
    TextView t_ckl;
    TextView z_rk;
    TextView z_ck;
    TextView z_ckl;
    TextView q_rk;
    TextView q_ck;
    TextView q_ckl;
    TextView s_rk;
    TextView s_ck;
    TextView s_ckl;
    private MyApplication myApplication;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApplication = (MyApplication) getApplication();
        setContentView(R.layout.datacenter);

        t_rk = (TextView) findViewById(R.id.t_rk);
        t_ck = (TextView) findViewById(R.id.t_ck);
        t_ckl = (TextView) findViewById(R.id.t_ckl);
        z_rk = (TextView) findViewById(R.id.z_rk);
        z_ck = (TextView) findViewById(R.id.z_ck);
        z_ckl = (TextView) findViewById(R.id.z_ckl);
        q_rk = (TextView) findViewById(R.id.q_rk);
        q_ck = (TextView) findViewById(R.id.q_ck);
        q_ckl = (TextView) findViewById(R.id.q_ckl);
        s_rk = (TextView) findViewById(R.id.s_rk);
        s_ck = (TextView) findViewById(R.id.s_ck);
        s_ckl = (TextView) findViewById(R.id.s_ckl);
        // Created before initData runs, so the request callback always has a handler to post to.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        Gson gson = new Gson();
                        // Parsing happens inside the handler, so the callback passes along the
                        // unparsed string and does no work on its own thread.
                        Data dataJson = gson.fromJson((String) msg.obj, Data.class);
                        t_rk.setText(dataJson.getT_rk());
                        t_ck.setText(dataJson.getT_ck());
                        t_ckl.setText(dataJson.getT_ckl());
                        z_rk.setText(dataJson.getZ_rk());
                        z_ck.setText(dataJson.getZ_ck());
                        z_ckl.setText(dataJson.getZ_ckl());
                        q_rk.setText(dataJson.getQ_rk());
                        q_ck.setText(dataJson.getQ_ck());
                        q_ckl.setText(dataJson.getQ_ckl());
                        s_rk.setText(dataJson.getS_rk());
                        s_ck.setText(dataJson.getS_ck());
                        s_ckl.setText(dataJson.getS_ckl());
                        break;
                    default:
                        break;
                }
            }
        };
        initData();
     }
    private Handler mHandler;
    private void initData() {
        // The session token is appended to a fixed query. The reply is forwarded as is, with no
        // status check.
        HttpUtils.doGetAsyn("https://api.parcel-service.example/?action=getdata&token="+myApplication.getToken(), new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                // Posting to mHandler moves the view updates onto the thread that created it.
                mHandler.obtainMessage(1, result).sendToTarget();
            }
        });

    }
}
