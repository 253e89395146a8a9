/*
 * Collects a form whose prompts ask for a waybill number, courier company, phone, name, weight,
 * freight and cost, and posts it with the stored token. On create it shows a loading dialog and
 * fetches saved contacts in the background, filling phones for the phone field's suggestions.
 * Tapping ename opens ExpressActivity, and tapping danhao's right icon opens the scanner;
 * onActivityResult tells their replies apart by request code 1 or 0. Network callbacks send
 * messages to mHandler to close the dialogs. saveresult turns the server's status into a login
 * redirect, a toast or a fresh copy of this screen.
 */
package com.belleto.kdapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belleto.Adapter.PhoneAdapter;
import com.belleto.Bean.Mobile;
import com.belleto.Bean.Phone;
import com.belleto.Bean.Result;
import com.belleto.Utils.ClearEditText;
import com.belleto.Utils.HttpUtils;
import com.belleto.Utils.PinYin4j;
import com.belleto.Utils.T;
import com.belleto.View.CustomDialog;
import com.zxing.activity.CaptureActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class AddjijianActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the courier id that goes with ename; it is set from the starting intent or from
     * ExpressActivity's reply, and is posted as eid.
     */
    EditText eid;
    AutoCompleteTextView mobile;
    EditText zl,yf,cb;
    Button savebutton;
    ClearEditText xm,danhao;
    AppCompatEditText ename;
    private MyApplication myApplication;
    /**
     * Shown while contacts load and closed by handler message 1.
     */
    CustomDialog customDialog;
    /**
     * Shown during a save and closed by handler message 2.
     */
    CustomDialog saveDialog;
    /**
     * Built in onCreate on the main thread, so the dialogs are dismissed there even though the
     * messages come from request callbacks.
     */
    private Handler mHandler;
    private List<Phone> phones=new ArrayList<Phone>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jijianadd);

        myApplication = (MyApplication) getApplication();

        danhao=(ClearEditText) findViewById(R.id.danhao);
        danhao.setOnFocusChangeListener(new danhaoFocusChangeListener());
        danhao.setOnTouchListener(new danhao_drawable_listener());

        ename=(AppCompatEditText) findViewById(R.id.ename);
        // A null key listener blocks typing, so the courier can only come from the intent or from
        // ExpressActivity; clicks still reach onClick.
        ename.setKeyListener(null);
        Drawable ico2=ContextCompat.getDrawable(getApplicationContext(), R.mipmap.ico2);//获取图片资源
        // setCompoundDrawables draws with the drawable's own bounds, so without setBounds the icon
        // would have zero size and not appear.
        ico2.setBounds(0, 0, 80, 80);//设置图片大小
        ename.setCompoundDrawables(null,null, ico2, null);
        ename.setOnClickListener(this);

        eid=(EditText) findViewById(R.id.eid);
        mobile = (AutoCompleteTextView) findViewById(R.id.mobile);
        xm=(ClearEditText) findViewById(R.id.xm);
        zl=(EditText) findViewById(R.id.zl);
        yf=(EditText) findViewById(R.id.yf);
        cb=(EditText) findViewById(R.id.cb);
        savebutton=(Button) findViewById(R.id.save);
        savebutton.setOnClickListener(new addsave());

        Intent intent=getIntent();
        // After a successful save the screen restarts itself with these extras, so the chosen
        // courier carries over to the next entry.
        ename.setText((String)intent.getSerializableExtra("ename"));
        eid.setText((String)intent.getSerializableExtra("eid"));

        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        customDialog.dismiss();
                        break;
                    case 2:
                        saveDialog.dismiss();
                        break;

                }
            }
        };
        saveDialog=new CustomDialog(this, "正在执行……");
        customDialog = new CustomDialog(this, "数据加载中……");
        customDialog.show();
        // initData fills phones when its reply arrives, after the adapter is set in initView; the
        // adapter's filter reads phones itself, so suggestions cover them from then on.
        initData();
        initView();
    }

    @Override
    public void onClick(View v)
    {
        // Only ename is registered here; request code 1 is matched in onActivityResult.
        switch (v.getId()){
            case R.id.ename:
                startActivityForResult(new Intent(this,ExpressActivity.class), 1);
                break;

        }
    }

    private void initView() {
        PhoneAdapter adapter = new PhoneAdapter(this, phones,2);
        mobile.setAdapter(adapter);
        // Picking a suggestion fills both the phone field and the name field from that Phone.
        mobile.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Phone phone = (Phone) parent.getItemAtPosition(position);
                mobile.setText(phone.getMobile());
                xm.setText(phone.getName());
            }
        });
    }

    public void initData(){
        // BaseActivity.onCreate loaded the token into MyApplication, and it ran in super.onCreate
        // before this call.
        final String url="https://api.parcel-desk.example/?action=getmobile&token="+myApplication.getToken();
        HttpUtils.doGetAsyn(url,new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                // Dismissal is posted before parsing, so the loading dialog closes even when the
                // reply has no list.
                mHandler.obtainMessage(1,0).sendToTarget();
                Gson gson=new Gson();
                Mobile mobile=gson.fromJson(result,Mobile.class);
                final List<Mobile.MobileBean> list = mobile.getMobile();
                // A reply with no list leaves phones empty, so no suggestions are offered.
                if(list==null){
                    return;
                }

                // phones is the suggestions' list: it grows on the main thread, where the adapter reads it
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PinYin4j pinyin=new PinYin4j();
                        // Each entry becomes a Phone made of the mobile, the username and the
                        // string form of PinYin4j.getPinyin on the username.
                        for(int j=0;j<list.size();j++){
                            String initials=String.valueOf(pinyin.getPinyin(list.get(j).getUsername()));
                            phones.add(new Phone(list.get(j).getMobile(),list.get(j).getUsername(),initials));
                        }
                    }
                });




            }
        });
    }


    /**
     * Clears every typed field but leaves ename and eid, so the chosen courier survives a new
     * scan.
     */
    public void initForm()
    {
        danhao.setText("");
        mobile.setText("");
        xm.setText("");
        zl.setText("");
        yf.setText("");
        cb.setText("");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch(requestCode){
                case 1:
                    // Request 1 is ExpressActivity's reply, carrying the chosen courier's name and
                    // id.
                    ename.setText((String)data.getSerializableExtra("ename"));
                    eid.setText((String)data.getSerializableExtra("eid"));

                    break;
                // Any other code, here 0 from the scanner, reads the scanned text from the result
                // extra.
                default:
                    Bundle bundle = data.getExtras();
                    String scanResult = bundle.getString("result");
                    // Text containing http anywhere is refused, such as a scanned web link; a
                    // plain code like 9876543210 goes into danhao.
                    if(scanResult.indexOf("http")!=-1) {
                        Toast.makeText(getApplicationContext(), "运单号有误，请重新扫描！", Toast.LENGTH_SHORT).show();
                    }else{
                        danhao.setText(scanResult);
                    }
                    break;

            }

        }
    }
    private class danhao_drawable_listener implements View.OnTouchListener {

        public boolean onTouch(View v,MotionEvent event)
        {
            // Compound drawables come as left, top, right, bottom, so index 2 is the right icon.
            Drawable rightDrawable = danhao.getCompoundDrawables()[2];//获取最右边的Drawable
            if(rightDrawable == null) { //未设置DrawableRight直接返回false
                return false;
            }
            if(event.getAction()==MotionEvent.ACTION_UP){
                // Hit test on the icon's strip at the right edge: with width 600, right padding 20
                // and an 80-pixel icon, any x above 500 counts.
                if(event.getX()>(danhao.getWidth()-danhao.getPaddingRight()-rightDrawable.getIntrinsicWidth())){
                    // The form is wiped before the scanner opens, so a new waybill starts a fresh
                    // entry.
                    initForm();

                    Intent openCameraIntent = new Intent(AddjijianActivity.this,CaptureActivity.class);
                    // Request code 0 falls to the default branch of onActivityResult.
                    startActivityForResult(openCameraIntent, 0);

                }

            }

            // Returns false in every case, so the field still handles the touch itself for focus
            // and cursor.
            return false;

        }
    }
    private class danhaoFocusChangeListener implements View.OnFocusChangeListener {
        public void onFocusChange(View view, boolean hasFocus) {
            // Runs on both gaining and losing focus, so after the first focus change the right
            // icon is ico1, which the touch listener treats as the scan button.
            Drawable ico1=ContextCompat.getDrawable(getApplicationContext(), R.mipmap.ico1);//获取图片资源
            ico1.setBounds(0, 0, 80, 80);//设置图片大小
            danhao.setCompoundDrawables(null,null, ico1, null);

        }
    }
    private class saveresult implements HttpUtils.CallBack {
        @Override
        public void onRequestComplete(String result) {
            // The save dialog is closed first, whatever the status turns out to be.
            mHandler.obtainMessage(2, 0).sendToTarget();

            Gson gson = new Gson();
            Result result_message = gson.fromJson(result, Result.class);
            int resultstatus = result_message.getStatus();

            // Status -1 sends the user to LoginActivity and closes this screen; 0 shows the
            // server's info text; any other value counts as saved.
            if (resultstatus==-1){
                Intent intent = new Intent(AddjijianActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }else if(resultstatus==0){
                // This callback runs on the request's own thread; T shows the toast on the main thread.
                T.showShort(getApplicationContext(), result_message.getInfo());
            }else{
                // A saved entry finishes this screen, vibrates for 500 ms and opens a new copy
                // that keeps only the courier name and id.
                finish();
                Vibrator vb = (Vibrator) getApplicationContext().getSystemService(VIBRATOR_SERVICE);
                vb.vibrate(500);
                Intent intent = new Intent(AddjijianActivity.this, AddjijianActivity.class);
                intent.putExtra("ename", ename.getText().toString());
                intent.putExtra("eid", eid.getText().toString());
                startActivity(intent);
            }
        }
    }
    private class addsave implements View.OnClickListener{

            @Override
            public void onClick(View v) {
                    String danhao_value = danhao.getText().toString().trim();
                    String ename_value = ename.getText().toString().trim();
                    String eid_value = eid.getText().toString().trim();
                    String mobile_value = mobile.getText().toString().trim();
                    String xm_value = xm.getText().toString().trim();
                    String zl_value = zl.getText().toString().trim();
                    String yf_value = yf.getText().toString().trim();
                    String cb_value = cb.getText().toString().trim();
                    // Eleven digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more; 13812345678
                    // passes, while 12812345678 fails on its second digit.
                    String TelRegex = "[1][34578]\\d{9}";
                    // Checks run in form order and stop at the first failure, whose toast is
                    // shown; nothing is sent in that case.
                    if (danhao_value.length() <= 0) {
                        Toast.makeText(getApplicationContext(), "请输入运单号", Toast.LENGTH_SHORT).show();
                    } else if (ename_value.length() <= 0) {
                        Toast.makeText(getApplicationContext(), "请选择快递公司", Toast.LENGTH_SHORT).show();
                    } else if (mobile_value.length()!=11||!mobile_value.matches(TelRegex)) {
                        Toast.makeText(getApplicationContext(), "请检查手机号码", Toast.LENGTH_SHORT).show();

                    } else if (xm_value.length() <= 0) {
                        Toast.makeText(getApplicationContext(), "请输入姓名", Toast.LENGTH_SHORT).show();
                    } else if (zl_value.length() <= 0) {
                        Toast.makeText(getApplicationContext(), "请输入重量", Toast.LENGTH_SHORT).show();
                    } else if (yf_value.length() <= 0) {
                        Toast.makeText(getApplicationContext(), "请输入运费", Toast.LENGTH_SHORT).show();
                    } else if (cb_value.length() <= 0) {
                        Toast.makeText(getApplicationContext(), "请输入成本", Toast.LENGTH_SHORT).show();
                    } else {
                        String url="https://api.parcel-desk.example/?action=jijiansave&token="+myApplication.getToken();

                        // URLEncoder.encode with a charset name declares
                        // UnsupportedEncodingException, which this catch covers.
                        try {

                            saveDialog.show();
                            // Typed values are URL-encoded, so that & or = in them can't break the form body.
                            HttpUtils.doPostAsyn(url, "danhao=" + URLEncoder.encode(danhao_value, "UTF-8") + "&ename=" + URLEncoder.encode(ename_value, "UTF-8") + "&eid=" + eid_value + "&mobile=" + mobile_value + "&xm=" + URLEncoder.encode(xm_value, "UTF-8") + "&zl=" + URLEncoder.encode(zl_value, "UTF-8") + "&yf=" + URLEncoder.encode(yf_value, "UTF-8") + "&cb=" + URLEncoder.encode(cb_value, "UTF-8"), new saveresult());


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

            }
        }



}
