/*
 * Settings screen that edits a store value kept only in local preferences, the SMS sending style
 * chosen in a radio group, and optionally the password. The style and any password change go to
 * the server in one POST with the session token. On create it loads the saved value and fetches
 * the current style. setRadioButton matches the returned info against each radio button's tag and
 * posts the match to mHandler, which checks that button. A checkbox toggles whether the three
 * password fields show plain text.
 */
package com.belleto.kdapp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belleto.Bean.Result;
import com.belleto.Utils.ClearEditText;
import com.belleto.Utils.HttpUtils;
import com.belleto.Utils.SPUtils;
import com.belleto.Utils.T;

@SuppressLint("NewApi")
public class UsersetActivity extends BaseActivity {
	/**
	 * 申明控件
	 */
	ClearEditText mendian_attr;
	ClearEditText oldpassword,newpassword,repassword;
	Button savebutton;
	protected static final int CHOOSE_PICTURE = 0;
	protected static final int TAKE_PICTURE = 1;
	private static final int CROP_SMALL_PICTURE = 2;
	protected static Uri tempUri;
	
	CheckBox checkbutton;
	private MyApplication myApplication;
	
	/**
	 * Created in onCreate before the style request is sent; message what 1 carries the radio
	 * button id to check.
	 */
	private Handler mHandler; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_set);//绑定视图的layout xml
		myApplication = (MyApplication) getApplication();
		  mendian_attr=(ClearEditText) findViewById(R.id.mendian_attr);
		  // Defaults to "" when nothing has been saved yet.
		  String attr=(String) SPUtils.get(getApplicationContext(), "attr", "");
          mendian_attr.setText(attr);
		  /**
		      * 密码修改
		 */
		  oldpassword=(ClearEditText) findViewById(R.id.oldpassword);
		  newpassword=(ClearEditText) findViewById(R.id.newpassword);
		  repassword=(ClearEditText) findViewById(R.id.repassword);
		  savebutton=(Button) findViewById(R.id.save);
		  savebutton.setOnClickListener(new savedata());
          checkbutton = (CheckBox) findViewById(R.id.checkbutton);
          checkbutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {  
        /**
         * 是否显示密码  
	    */
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
		boolean isChecked) {
		// Checked shows the passwords as plain text; unchecked masks them again.
		if (isChecked)
		 {  
		oldpassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		newpassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		repassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		 } else   
		{  
		   oldpassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
		   newpassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
		   repassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
	     }                
      }  
   });
          final RadioGroup smsStyleRadioGroup = (RadioGroup)findViewById(R.id.radioGroup1);
          // A Handler built with no arguments uses the current thread's looper (the main thread
          // here), so selections posted from setRadioButton are applied on the UI thread.
          mHandler = new Handler() {
              @Override
              public void handleMessage(Message msg) {
                  switch (msg.what) {
                      case 1:
                          smsStyleRadioGroup.check((Integer) msg.obj);
                          break;
                      default:
                          break;
                  }
              }
          };        
    String url="https://api.courier-app.example/?action=getsmsparm&token="+myApplication.getToken();
    
    HttpUtils.doGetAsyn(url, new setRadioButton());
}
		/**
		 * Status -1 sends the user to the login screen and closes this one; any other status shows
		 * the server's info text.
		 */
		private class saveresult implements HttpUtils.CallBack{
			 @Override
		     public void onRequestComplete(String result) {
			 Gson gson = new Gson();
			 Result result_message = gson.fromJson(result,Result.class);
			 if(result_message.getStatus()==-1){
				 Intent login = new Intent(UsersetActivity.this,LoginActivity.class);
					startActivity(login);
				 finish();
				 }else{
					T.showShort(getApplicationContext(), result_message.getInfo());	
				 }
				}}
			private class savedata implements View.OnClickListener{
				@Override
				public void onClick(View v) {
					String attr=UsersetActivity.this.mendian_attr.getText().toString().trim();//获取挂号门店
					String oldpassword_value=UsersetActivity.this.oldpassword.getText().toString().trim();//修改密码需要填写原始密码
					String newpassword_value=UsersetActivity.this.newpassword.getText().toString().trim();//获取新密码
					String repassword_value=UsersetActivity.this.repassword.getText().toString().trim();//获取重复新密码
					// A full-width comma becomes an ASCII comma and spaces are removed, e.g. "A，B
					// C" becomes "A,BC". It is saved only when non-empty, so clearing the field
					// keeps the old stored value; it is never sent to the server.
					attr=attr.replace("，", ",").replace(" ","");
					if(!attr.equals("")){
						SPUtils.put(getApplicationContext(), "attr", attr);
						UsersetActivity.this.mendian_attr.setText(attr);
					}
					/**
					* 短信方式变化
					*/
					String parm="1=1";
					 final RadioGroup smsStyleRadioGroup = (RadioGroup)findViewById(R.id.radioGroup1);
					 // A RadioGroup allows at most one checked button, so at most one style is
					 // appended; its tag is the value sent.
					 for (int i = 0; i < smsStyleRadioGroup.getChildCount(); i++) {
				            RadioButton radioButton = (RadioButton)smsStyleRadioGroup.getChildAt(i);
				            if (radioButton.isChecked()) {
			                    String sendsmsstyle=String.valueOf(radioButton.getTag());
			                    parm=parm+"&sendsmsstyle="+sendsmsstyle;
				            }
				        }
                      
				  /**
				     * 密码变化 
				  */
				    if(!oldpassword_value.equals("") || !newpassword_value.equals("")){ 
				     if(oldpassword_value.length()<=0){
				    	 Toast.makeText(UsersetActivity.this.getApplicationContext(), "请输入当前密码",Toast.LENGTH_SHORT).show();
				    	 return;
				    	}	
				     else if(newpassword_value.length()<8 || newpassword_value.length()>12){
				    	 Toast.makeText(UsersetActivity.this.getApplicationContext(), "请检查新密码",Toast.LENGTH_SHORT).show();
				    	 return;
				      }
				     else if(repassword_value.length()<8 || repassword_value.length()>12){
				    	 Toast.makeText(UsersetActivity.this.getApplicationContext(), "请重复新密码",Toast.LENGTH_SHORT).show();
				    	 return;
				      }
				     else if(!newpassword_value.equals(repassword_value)){
				    	 Toast.makeText(UsersetActivity.this.getApplicationContext(), "新密码输入不一致",Toast.LENGTH_SHORT).show();
				    	 return;
				      }
				     else{	 
				      // Uri.encode percent-encodes the passwords so characters such as "&" don't
				      // split the form body.
				      parm=parm+"&password1="+Uri.encode(oldpassword_value)+"&password2="+Uri.encode(newpassword_value);
				     }
				    }
				    // Any failed password check has already returned, so nothing is sent,
				    // including the SMS style.
				    String url="https://api.courier-app.example/?action=userset&token="+UsersetActivity.this.myApplication.getToken();
				    try {
		    			HttpUtils.doPostAsyn(url,parm, new saveresult());
		    		}catch (Exception e) {
		    				e.printStackTrace();
		    		} 
				 }
			}
	private class setRadioButton implements HttpUtils.CallBack{
		 @Override
	        public void onRequestComplete(String result) {
	      
	        Gson gson = new Gson();
	        Result result_message = gson.fromJson(result,Result.class);
	        // On status 1 the info field holds the current style, which is compared with each
	        // button's tag; every button in the group needs a non-null tag.
	        if (result_message.getStatus()==1)
	        {
	            RadioGroup smsStyleRadioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
	            for (int i = 0; i < smsStyleRadioGroup.getChildCount(); i++) {
	                RadioButton radioButton = (RadioButton) smsStyleRadioGroup.getChildAt(i);         
	               if(radioButton.getTag().equals(result_message.getInfo())){
	                // 利用handler更新UI
	                mHandler.obtainMessage(1, radioButton.getId()).sendToTarget();                   
	               }
	            }
	        }
	        }     
}

}
