/*
 * Registration screen that checks the form fields, asks the server to text a verification code,
 * locks the code button during a 60-second countdown, and posts the registration. A content
 * observer on the SMS provider is registered in onCreate with the code field and removed in
 * onDestroy. Clicks go through checkData: "0" (get code) only validates and then starts
 * Send_YzmMessage, while "1" (register) validates and posts. The server's JSON replies are parsed
 * into Result by the regresult and setcode callbacks.
 */
package com.belleto.kdapp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belleto.Bean.Result;
import com.belleto.Utils.ClearEditText;
import com.belleto.Utils.GetSmsContent;
import com.belleto.Utils.HttpUtils;
import com.belleto.Utils.T;

import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

public class RegActivity extends BaseActivity implements View.OnClickListener {
	ClearEditText account, password, storename, address,shortaddress,mobile,code;
	 /**
	  * Countdown task currently scheduled on timer; it is replaced each time a code is requested
	  * and cancels itself when time reaches zero.
	  */
	 TimerTask task;
	Button getcode,reg;
    /**
     * Seconds left before the code button is enabled again; decremented once per tick on the UI
     * thread.
     */
    private int time = 60;
    /**
     * Single Timer that runs every countdown task; it is cancelled in onDestroy so no tick touches
     * the views after the screen is gone.
     */
    private Timer timer = new Timer();
	GetSmsContent content;
@Override
protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regedit);
		InitUI();
		String uriSms = "content://sms/"; 
		// The observer receives the code field and a Handler created here on the main thread.
		content = new GetSmsContent(RegActivity.this, new Handler(),code);
	 // notifyForDescendants is true, so changes under any sub-URI of the SMS provider also notify;
	 // it must be unregistered in onDestroy.
	 getContentResolver().registerContentObserver(Uri.parse(uriSms), true, content);
}
private void InitUI() {
	account=(ClearEditText) findViewById(R.id.account);
	password=(ClearEditText) findViewById(R.id.passowrd);
	storename=(ClearEditText) findViewById(R.id.storename);
	address=(ClearEditText) findViewById(R.id.address);
	shortaddress=(ClearEditText) findViewById(R.id.shortaddress);
	mobile=(ClearEditText) findViewById(R.id.mobile);
	code=(ClearEditText) findViewById(R.id.code);
    getcode=(Button) findViewById(R.id.getcode);
	reg=(Button) findViewById(R.id.reg);
	getcode.setOnClickListener(this);
	reg.setOnClickListener(this);
	}
@Override
	public void onClick(View v) {
		 // Both buttons run the same validation; only the getcode path starts the send task, and
		 // only when validation passes.
		 switch (v.getId()) {
	        case R.id.reg:
                this.checkData("1");
	            break;
	        case R.id.getcode:
                boolean ok=this.checkData("0");
                if(ok){
                    new Send_YzmMessage().execute();
                }
	            break;
	    }
	}
	/**
	 * Checks the fields in a fixed order; the first failure shows a toast and returns false. If
	 * all pass, it returns true, and with num "1" it also posts the registration. The code field
	 * itself is not checked here.
	 */
	private boolean checkData(String num) {
		boolean check = false;
		String account_str=this.account.getText().toString();//获取账号
		String storename_str=this.storename.getText().toString();//获取站点名称
		String address_str=this.address.getText().toString();//获取地址
		String shortaddress_str=this.shortaddress.getText().toString();
		String password_str=this.password.getText().toString();
		String mobile_str=this.mobile.getText().toString();
		
		// A value made only of spaces counts as empty.
		if(account_str==null || "".equals(account_str) || "".equals(account_str.trim())){
			Toast.makeText(getApplicationContext(), "请输入用户名",Toast.LENGTH_SHORT).show();
			return check;
		}
		else if(account_str.length()<6 || account_str.length()>12){
			Toast.makeText(getApplicationContext(), "用户名长度为6-20字符",Toast.LENGTH_SHORT).show();
			return check;
		}
		else if(password_str==null || "".equals(password_str) || "".equals(password_str.trim())){
			Toast.makeText(getApplicationContext(), "请输入密码",Toast.LENGTH_SHORT).show();
			return check;
		}
		else if(password_str.contains(" ")){
			Toast.makeText(getApplicationContext(), "密码不能包含空格",Toast.LENGTH_SHORT).show();
			return check;
		}
		else if(password_str.length()<6 || password_str.length()>12){
			Toast.makeText(getApplicationContext(), "密码长度为6-20字符",Toast.LENGTH_SHORT).show();
			return check;
		}
		
		
		else if(storename_str==null || "".equals(storename_str) || "".equals(storename_str.trim())){
			Toast.makeText(getApplicationContext(), "请输入站点名称",Toast.LENGTH_SHORT).show();
			return check;
		}
		else if(storename_str.length()<4 || storename_str.length()>8){
			Toast.makeText(getApplicationContext(), "店名长度为4-8字符",Toast.LENGTH_SHORT).show();
			return check;
		}
		else if(address_str==null || "".equals(address_str) || "".equals(address_str.trim())){
			Toast.makeText(getApplicationContext(), "请输入站点地址",Toast.LENGTH_SHORT).show();
			return check;
		}
		else if(address_str.length()<5){
			Toast.makeText(getApplicationContext(), "地址尽可能详细",Toast.LENGTH_SHORT).show();
			return check;
		}
        else if(shortaddress_str==null || "".equals(shortaddress_str) || "".equals(shortaddress_str.trim())){
        	Toast.makeText(getApplicationContext(), "请输入站点短地址",Toast.LENGTH_SHORT).show();
        	return check;
		}
        else if(account_str.equals(password_str.trim())){
            Toast.makeText(getApplicationContext(), "密码不能跟账号一致,请重新输入",Toast.LENGTH_SHORT).show();
            return check;
        }
        else if(mobile_str==null || "".equals(mobile_str) || "".equals(mobile_str.trim())){
        	Toast.makeText(getApplicationContext(), "请输入手机号码",Toast.LENGTH_SHORT).show();
        	return check;
		}
        else if(mobile_str.length()!=11 || !mobile_str.startsWith("1")){
			Toast.makeText(getApplicationContext(), "手机号码格式不对",Toast.LENGTH_SHORT).show();
			return check;
		}
        else{
        	check=true;
            // The getcode path stops here and returns true without any network call.
            if(num=="1"){
            // the server checks the code that it sent by SMS
            String code_str=this.code.getText().toString();
        	 String url="https://api.courier-app.example/?action=reg";
        	try {
     			// Every field is URL-encoded as UTF-8 into a form body; the reply goes to
     			// regresult. If this throws, the error is only printed and true is still returned.
     			HttpUtils.doPostAsyn(url,"account="+URLEncoder.encode(account_str,"UTF-8")+"&password="+URLEncoder.encode(password_str,"UTF-8")+"&storename="+URLEncoder.encode(storename_str,"UTF-8")+"&address="+URLEncoder.encode(address_str,"UTF-8")+"&shortaddress="+URLEncoder.encode(shortaddress_str,"UTF-8")+"&mobile="+URLEncoder.encode(mobile_str,"UTF-8")+"&code="+URLEncoder.encode(code_str,"UTF-8"), new regresult());
        	} catch (Exception e) {
     			e.printStackTrace();
     		}   
            }
        }
		return check;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	if (keyCode == KeyEvent.KEYCODE_BACK) {
		this.finish();
		return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * A status of 1 closes this screen, vibrates for 500 ms, opens the login screen and shows a
	 * success toast; any other status shows the server's info text.
	 */
	private class regresult implements HttpUtils.CallBack{
		@Override
		public void onRequestComplete(String result) {
		Gson gson = new Gson();
		Result result_message = gson.fromJson(result,Result.class);
		if(result_message.getStatus()==1){
			RegActivity.this.finish();
			Vibrator vibrator = (Vibrator)getApplicationContext().getSystemService(VIBRATOR_SERVICE);  
			vibrator.vibrate(500);  
			Intent login = new Intent(RegActivity.this,LoginActivity.class);
			startActivity(login);
			T.showShort(getApplicationContext(), "注册成功");	
		}else{
			T.showShort(getApplicationContext(), result_message.getInfo());	
		}
		}	
	}	
	/**
	 * doInBackground only returns 1, so the real work runs in onPostExecute on the UI thread,
	 * where creating the task and changing the button are allowed.
	 */
	class Send_YzmMessage extends AsyncTask<Integer, Integer, Integer> {
		private String message;
		@Override
		protected Integer doInBackground(Integer... params) {
			return 1;
		}
		@SuppressLint("NewApi")
        @Override
		protected void onPostExecute(Integer result) {
			String mobile_value = mobile.getText().toString().trim();			
			try {	
    			   HttpUtils.doPostAsyn("https://api.courier-app.example/?action=getcode","mobile="+mobile_value, new setcode());
    		}catch (Exception e) {
    				e.printStackTrace();
    		}  	
			 // Shown right after the request is started, whatever its outcome; setcode reports
			 // failures only.
			 Toast.makeText(getApplicationContext(), "我们已发送一条验证短信到您的手机,请注意查收", Toast.LENGTH_SHORT).show();
			 getcode.setEnabled (false);
			 // Each tick runs on the timer thread and hands its work to the UI thread, because the
			 // button can only be changed there.
			 task = new TimerTask() {
                 @Override
                 public void run() {
                     runOnUiThread(new Runnable() {
                         @SuppressLint("NewApi")
                         @Override
                         public void run() {
                             	// time is decremented after either branch, so starting from 60 the
                             	// button shows 60 down to 1, and the 61st tick (about 60 s later)
                             	// enables it again.
                             	if(time <= 0){
                             		getcode.setEnabled (true);
                             		getcode.setTextColor(Color.parseColor("#454545"));
                             		getcode.setText("获取验证码");	
                             		task.cancel();
                             	}else{
                             		getcode.setText(time+"秒后重试");	
        							getcode.setTextColor(Color.rgb(125, 125, 125));
                             	}                                 
                                 time--;
                         }
                     });
                 }
             };
			// Reset before scheduling so a second request starts a full countdown; delay 0 makes
			// the first label show at once.
			time=60;
			timer.schedule(task, 0, 1000);
			
		}
	  }		
    /**
     * Only a status of 0 is shown to the user; any other status is silent.
     */
    private class setcode implements HttpUtils.CallBack{
    	@Override
		public void onRequestComplete(String result) {
		Gson gson = new Gson();
		Result result_message = gson.fromJson(result,Result.class);
		if(result_message.getStatus()==0){
			T.showShort(getApplicationContext(), result_message.getInfo());	
		}
		}
    }
@Override
protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
		getContentResolver().unregisterContentObserver(content);
	}		
}
