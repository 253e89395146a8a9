/*
 * Screen for entering one parcel: a waybill number typed or scanned, a courier picked on another
 * screen, the recipient's mobile with suggestions, a name, and optional remark tags. The
 * suggestions come from a contact list fetched at startup. onCreate builds the form and starts
 * that fetch behind a loading dialog. Network callbacks post to mHandler, so the dialogs are
 * dismissed on the main thread. Saving validates the fields and posts them with the session token;
 * on success the screen reopens with the same courier for the next parcel.
 */
package com.belleto.kdapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.belleto.Utils.SPUtils;
import com.belleto.Utils.T;
import com.belleto.Utils.WordWrapView;
import com.belleto.View.CustomDialog;
import com.zxing.activity.CaptureActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class AddActivity extends BaseActivity implements View.OnClickListener {

    CustomDialog customDialog;
    EditText eid;
    AutoCompleteTextView mobile;
    ClearEditText xm;
    Button savebutton;
    Button editattrbutton;
    ClearEditText danhao;
    AppCompatEditText ename;
    EditText pack_attr;
    CustomDialog saveDialog;
    private WordWrapView wordWrapView;
    private Handler mHandler;
    private MyApplication myApplication;
    /**
     * PhoneAdapter holds this same list by reference, so contacts added in initData reach the
     * suggestions without a new adapter.
     */
    private List<Phone> phones = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add);
        myApplication = (MyApplication) getApplication();
        danhao = (ClearEditText) findViewById(R.id.danhao);
        danhao.setOnFocusChangeListener(new danhaoFocusChangeListener());
        danhao.setOnTouchListener(new danhao_drawable_listener());

        ename = (AppCompatEditText) findViewById(R.id.ename);
        // Removing the key listener stops typing, so the courier name can only come from the
        // intent or from the picker opened in onClick.
        ename.setKeyListener(null);
        Drawable ico2 = ContextCompat.getDrawable(getApplicationContext(), R.mipmap.ico2);
        // setCompoundDrawables draws with the bounds as given, so they must be set first; here the
        // icon is drawn 80 by 80 pixels.
        ico2.setBounds(0, 0, 80, 80);
        ename.setCompoundDrawables(null, null, ico2, null);
        ename.setOnClickListener(this);

        eid = (EditText) findViewById(R.id.eid);
        mobile = (AutoCompleteTextView) findViewById(R.id.mobile);
        xm = (ClearEditText) findViewById(R.id.xm);

        savebutton = (Button) findViewById(R.id.save);
        savebutton.setOnClickListener(new addsave());

        editattrbutton = (Button) findViewById(R.id.editattr);
        editattrbutton.setOnClickListener(new ChangeEditText());

        //接收传入的快递公司信息
        Intent intent = getIntent();
        // These extras carry the courier over when saveresult restarts this screen after a save.
        ename.setText((String) intent.getSerializableExtra("ename"));
        eid.setText((String) intent.getSerializableExtra("eid"));

        wordWrapView = (WordWrapView) findViewById(R.id.view_wordwrap);
        // The saved attr preference is a comma-separated list, and each item becomes one tag
        // CheckBox; for example, A,B gives two tags, A and B.
        String[] strs = ((String) SPUtils.get(getApplicationContext(), "attr", "")).split(",");
        for (int i = 0; i < strs.length; i++) {
            CheckBox checkBox = new CheckBox(this);
            checkBox.setText(strs[i]);
            // A null tag means unselected; OnChkClickEvent builds the remark from the tags that
            // are not null.
            checkBox.setTag(null);
            checkBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            checkBox.setBackgroundResource(R.drawable.nocheck);
            // Hiding the check mark leaves the background drawable as the only sign of selection.
            checkBox.setButtonDrawable(null);
            checkBox.setOnClickListener(new OnChkClickEvent());
            wordWrapView.addView(checkBox);
        }
        pack_attr = (EditText) findViewById(R.id.pack_attr);


        // This Handler is created on the main thread, so handleMessage runs there; message 1
        // closes the loading dialog and message 2 closes the saving dialog.
        mHandler = new Handler() {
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

        // Both dialogs exist before initData starts, because its callback may post message 1,
        // which makes the handler dismiss customDialog.
        saveDialog = new CustomDialog(this, "正在执行……");
        customDialog = new CustomDialog(this, "数据加载中……");
        customDialog.show();

        initData();
        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ename:
                Intent expressIntent = new Intent(this, ExpressActivity.class);
                // onActivityResult matches request code 1 to read back the chosen courier.
                startActivityForResult(expressIntent, 1);
                break;
        }
    }


    private void initView() {
        // The adapter is built over the list that initData fills asynchronously; contacts that
        // arrive later are still found, because the adapter filters that same list.
        final PhoneAdapter adapter = new PhoneAdapter(this, phones, 2);
        mobile.setAdapter(adapter);
        mobile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // getItemAtPosition returns the entry from the adapter's current filtered list, so
                // the tapped suggestion fills both mobile and name.
                Phone phone = (Phone) parent.getItemAtPosition(position);
                mobile.setText(phone.getMobile());
                xm.setText(phone.getName());
            }
        });
    }

    public void initData() {

        HttpUtils.doGetAsyn("https://api.parcel-service.example/?action=getmobile&token="
                + myApplication.getToken(), new HttpUtils.CallBack() {

            @Override
            public void onRequestComplete(String result) {
                // The loading dialog is closed first, so it also goes away when the reply has no
                // list.
                mHandler.obtainMessage(1, 0).sendToTarget();

                Gson gson = new Gson();

                Mobile mobile = gson.fromJson(result, Mobile.class);
                final List<Mobile.MobileBean> list = mobile.getMobile();
                if (list == null) {
                    return;
                }

                // phones is the suggestions' list: it grows on the main thread, where the adapter reads it
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PinYin4j pinyin = new PinYin4j();

                        for (int i = 0; i < list.size(); i++) {

                            // The initials set is stored as its string form, which for standard
                            // Java sets is bracketed and comma-separated.
                            String initials = String.valueOf(pinyin.getPinyin(list.get(i).getUsername()));
                            phones.add(new Phone(list.get(i).getMobile(), list.get(i).getUsername(), initials));
                        }
                    }
                });

            }

        });
    }

    /**
     * 初始化表单数据
     */
    public void initForm() {
        this.mobile.setText("");
        this.xm.setText("");
        for (int i = 0; i < this.wordWrapView.getChildCount(); i++) {
            View v = this.wordWrapView.getChildAt(i);
            v.setTag(null);
            v.setBackgroundResource(R.drawable.nocheck);
        }

        this.pack_attr.setText("");
        this.pack_attr.setVisibility(View.GONE);
        this.editattrbutton.setText("显示备注");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 快递公司选择及扫描二维码/条码回传
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    ename.setText((String) data.getSerializableExtra("ename"));
                    eid.setText((String) data.getSerializableExtra("eid"));
                    break;

                // Every request other than 1 is the scanner's request 0, started in
                // danhao_drawable_listener; its text arrives under the result key.
                default:
                    Bundle bundle = data.getExtras();
                    String scanResult = bundle.getString("result");
                    // Scans that contain http, such as a QR code holding a URL, are rejected
                    // instead of being used as a waybill number.
                    if (scanResult.indexOf("http") != -1) {
                        Toast.makeText(getApplicationContext(), "运单号有误，请重新扫描！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    danhao.setText(scanResult);
                    break;
            }

        }
    }

    private class OnChkClickEvent implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The CheckBox has already toggled before onClick runs, so isChecked gives the new
            // state.
            if (!((CheckBox) v).isChecked()) {
                v.setTag(null);
                v.setBackgroundResource(R.drawable.nocheck);
            } else {
                v.setTag(((CheckBox) v).getText());
                v.setBackgroundResource(R.drawable.checked);
            }
            // Rebuilds the remark from all children in layout order; for example, selecting tags A
            // and C out of A, B, C gives "A C".
            String mSelectResult = "";
            for (int i = 0; i < wordWrapView.getChildCount(); i++) {
                View view = wordWrapView.getChildAt(i);
                if (view.getTag() != null) {
                    mSelectResult += view.getTag() + " ";
                }
            }
            pack_attr.setText(mSelectResult.trim());
        }

    }


    private class danhaoFocusChangeListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            // Runs both on gaining and on losing focus, each time giving the field its 80 by 80
            // scan icon.
            Drawable ico1 = ContextCompat.getDrawable(getApplicationContext(), R.mipmap.ico1);
            ico1.setBounds(0, 0, 80, 80);
            danhao.setCompoundDrawables(null, null, ico1, null);

        }
    }

    private class danhao_drawable_listener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Index 2 of getCompoundDrawables is the right-hand drawable; without one, the touch
            // is ignored.
            Drawable rightDrawable = danhao.getCompoundDrawables()[2];
            if (rightDrawable != null && (event.getAction() == MotionEvent.ACTION_UP)) {
                // A release to the right of the width minus the right padding minus the icon width
                // counts as a tap on the icon; with width 600, padding 20 and icon width 64, x
                // must exceed 516.
                if (event.getX() > (danhao.getWidth()
                        - danhao.getPaddingRight()
                        - rightDrawable.getIntrinsicWidth())) {
                    //扫描前初始化表单数据
                    initForm();

                    Intent openCameraIntent = new Intent(AddActivity.this, CaptureActivity.class);
                    startActivityForResult(openCameraIntent, 0);

                }
            }
            // Returning false lets the field handle the touch as well, so focus and cursor still
            // work.
            return false;
        }
    }

    private class ChangeEditText implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The label and the visibility change together, so the label names what the next press
            // will do.
            if (pack_attr.getVisibility() == View.GONE) {
                editattrbutton.setText("隐藏备注");
                pack_attr.setVisibility(View.VISIBLE);
            } else {
                editattrbutton.setText("显示备注");
                pack_attr.setVisibility(View.GONE);
            }
        }

    }

    private class addsave implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String danhao_value = danhao.getText().toString().trim();
            String ename_value = ename.getText().toString().trim();
            String eid_value = eid.getText().toString().trim();
            String mobile_value = mobile.getText().toString().trim();
            String xm_value = xm.getText().toString().trim();
            String pack_attr_value = pack_attr.getText().toString().trim();
            // The number must be eleven digits, starting with 1 and then 3, 4, 5, 7 or 8:
            // 13812345678 passes, 16012345678 fails.
            String telRegex = "[1][34578]\\d{9}";

            // The checks run in order and only the first failing field is reported; nothing is
            // sent until all of them pass.
            if (danhao_value.length() <= 0) {
                Toast.makeText(getApplicationContext(), "请输入运单号", Toast.LENGTH_SHORT).show();
            } else if (ename_value.length() <= 0) {
                Toast.makeText(getApplicationContext(), "请选择快递公司", Toast.LENGTH_SHORT).show();
            } else if (mobile_value.length() != 11 || !mobile_value.matches(telRegex)) {
                Toast.makeText(getApplicationContext(), "请检查手机号码", Toast.LENGTH_SHORT).show();
            } else if (xm_value.length() <= 0) {
                Toast.makeText(getApplicationContext(), "请输入姓名", Toast.LENGTH_SHORT).show();
            } else {
                String url = "https://api.parcel-service.example/?action=save&token=" + myApplication.getToken();
                String params;
                try {
                    // saveDialog stays up until saveresult posts message 2.
                    saveDialog.show();
                    // The mobile number needs no encoding, since the regex limits it to digits.
                    params = "danhao=" + URLEncoder.encode(danhao_value, "UTF-8") + "&ename=" + URLEncoder.encode(ename_value, "UTF-8") + "&eid=" + eid_value + "&mobile=" + mobile_value + "&xm=" + URLEncoder.encode(xm_value, "UTF-8")
                            + "&pack_attr=" + URLEncoder.encode(pack_attr_value, "UTF-8");
                    HttpUtils.doPostAsyn(url, params,new saveresult());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    }

    private class saveresult implements HttpUtils.CallBack {

        @Override
        public void onRequestComplete(String result) {
            // Message 2 closes the saving dialog whatever the status turns out to be.
            mHandler.obtainMessage(2, 0).sendToTarget();
            Gson gson = new Gson();
            Result result_message = gson.fromJson(result, Result.class);

            // 状态为-1时重新登录
            if (result_message.getStatus() == -1) {
                Intent intent = new Intent(AddActivity.this,
                        LoginActivity.class);
                startActivity(intent);
                finish();
            } else if (result_message.getStatus() == 0) {
                T.showShort(getApplicationContext(), result_message.getInfo());
            } else {
                // Any other status counts as saved: this screen closes and a fresh one starts with
                // the same courier, ready for the next parcel.
                finish();

                //震动
                Vibrator vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                // 500 milliseconds of vibration signal the save.
                vibrator.vibrate(500);
                Intent intent = new Intent(AddActivity.this, AddActivity.class);
                intent.putExtra("ename", ename.getText().toString());
                intent.putExtra("eid", eid.getText().toString());
                startActivity(intent);
            }
        }
    }
}
