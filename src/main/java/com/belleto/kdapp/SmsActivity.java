/*
 * Screen for buying a number of SMS messages. Typing a count shows its price at 0.05 per message.
 * Pressing pay posts an order with the session token, and if it succeeds it fills a payment
 * request from the server's reply and passes it to the WeChat SDK.
 */
package com.belleto.kdapp;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.belleto.Bean.Xiadan;
import com.belleto.Utils.HttpUtils;
import com.belleto.Utils.T;

@SuppressLint("NewApi")
public class SmsActivity extends BaseActivity implements View.OnClickListener {
	EditText tiaoshu, jie;
	/**
	 * Created once in onCreate; req is reused for every order, and each successful reply
	 * overwrites its fields.
	 */
	private IWXAPI api;
	private PayReq req;	
	private ProgressDialog dialog;
	private MyApplication myApplication;	
	Button paybutton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		myApplication = (MyApplication) getApplication();
		tiaoshu = (EditText) findViewById(R.id.tiaoshu);
		jie = (EditText) findViewById(R.id.jie);		
		tiaoshu.addTextChangedListener(new  EditChangedListener());
		paybutton = (Button) findViewById(R.id.pay);
		paybutton.setOnClickListener(this);
		req=new PayReq();
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay:
			String ts=tiaoshu.getText().toString().trim();
			// A count of "0" or an empty field shows the prompt to enter a count.
			if(ts.length()>0 && Integer.parseInt(ts)>=1){
			if (api.isWXAppInstalled()) {
				if (api.isWXAppSupportAPI()) {					
					// doPostAsyn returns before the reply arrives, so the button is enabled again
					// at the end of this branch, not in the callback.
					paybutton.setEnabled (false);						
					// The dialog can be cancelled and is dismissed in the callback if it still
					// exists.
					dialog= ProgressDialog.show(this, "提示","正在提交订单", false, true);
                	String url="https://api.courier-app.example/?action=order&token="+myApplication.getToken();
                try {
           			HttpUtils.doPostAsyn(url,"tiaoshu="+ts, new HttpUtils.CallBack() {	
					@Override
					public void onRequestComplete(String result) {
					if(dialog!=null){
					dialog.dismiss();
					}	
					Gson gson = new Gson();
					Xiadan result_message = gson.fromJson(result,Xiadan.class);
					// Status 0 shows the server's message. Any other status is taken as a created
					// order, and its prepay fields are copied into req. packageValue is the fixed
					// value the SDK expects for app payments.
					if(result_message.getStatus()==0){
						T.showShort(getApplicationContext(), result_message.getInfo());	
						
					}else{
						req.appId = result_message.getAppid();
						req.partnerId = result_message.getPartnerid();
						req.prepayId = result_message.getPrepayid();
						req.nonceStr = result_message.getNoncestr();
						req.timeStamp = result_message.getTimestamp();
						req.packageValue = "Sign=WXPay";				
						req.sign = result_message.getSign();
						api.sendReq(req);
						
					}						
					}	
				});
          		} catch (Exception e) {
       			e.printStackTrace();
       		}					
					paybutton.setEnabled (true);				

				} else {
					Toast.makeText(getApplicationContext(), "当前版本微信不支持支付功能",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "未安装微信",
						Toast.LENGTH_SHORT).show();
			}
			}else{
				 Toast.makeText(getApplicationContext(), "请输入充值条数",Toast.LENGTH_SHORT).show();
			}
			break;
		}	
	}
	class EditChangedListener implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
          // Recomputes from the whole field on each change, e.g. 20 gives 20 * 0.05 = 1.0;
          // clearing the field leaves the last price shown.
          String ts=tiaoshu.getText().toString();
          if(ts!=null && ts.length()>0){
        	  Double money=Integer.parseInt(ts)*0.05;
        	  jie.setText(String.valueOf(money));
          }
		}
	}	
	
	
	
}
