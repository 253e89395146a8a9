/*
 * Shows the parcels passed in by the caller as a checkable list and lets the user mark several of
 * them as picked up in one server request. Each bean's isCheck flag holds the selection. The
 * select-all box, the row checkboxes and the pickup button all read or write that flag. MyAdapter
 * binds rows from the shared data_list. Each row also has a button that resends the SMS for that
 * parcel and a phone number that opens the dialer. Server replies are decoded with Gson; a status
 * of -1 sends the user to LoginActivity.
 */
package com.belleto.kdapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belleto.Bean.Result;
import com.belleto.Bean.Search;
import com.belleto.Utils.HttpUtils;
import com.belleto.Utils.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QujianActivity extends BaseActivity {
	private MyApplication myApplication;
	MyAdapter myAdapter;
	List<Search.DatalistBean> data_list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApplication = (MyApplication) getApplication();
		setContentView(R.layout.qujian);
		// The list arrives as a serializable extra under "list"; if that extra is absent,
		// data_list is null and getCount reports zero rows.
		data_list = (List<Search.DatalistBean>) getIntent().getSerializableExtra("list");
		ListView lv = (ListView) findViewById(R.id.datalist);
		myAdapter = new MyAdapter(this);
		lv.setAdapter(myAdapter);
		CheckBox allselect = (CheckBox) findViewById(R.id.allselect);
		// Setting every flag and then notifying the adapter redraws each visible row's checkbox
		// from its bean; with an empty list the loops do nothing.
		allselect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					for (int i = 0; i<data_list.size(); i++){
						data_list.get(i).isCheck = true;
					}
				}else{
					for (int i = 0; i<data_list.size(); i++){
						data_list.get(i).isCheck = false;
					}
				}
				myAdapter.notifyDataSetChanged();
			}
		});
		AppCompatButton qujian = (AppCompatButton) findViewById(R.id.qujian);
		qujian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Walks the list in order and gathers the ids of checked beans; ids only serves to
				// count them, while ids_str carries them into the request. Every id gets a leading
				// comma, so checked ids "5" and "9" give ",5,9".
				List<String> ids = new ArrayList<>();
				String ids_str = "";
				for(int i = 0; i<data_list.size(); i++) {
					if (data_list.get(i).isCheck){
						ids.add(data_list.get(i).getId());
						ids_str += "," + data_list.get(i).getId();
					}
				}
				if (ids.size() == 0){
					T.showShort(getApplicationContext(), "请选择要取走的包裹");
				}else{
					// Sent only when at least one row is checked; the reply is handled in the
					// callback below.
					String url = "https://api.parcelapp.example/?action=qujian&ids=" + ids_str + "&token=" + myApplication.getToken();
					HttpUtils.doGetAsyn(url, new HttpUtils.CallBack() {
						@Override
						public void onRequestComplete(String result) {
							Gson gson = new Gson();
							Result result_message = gson.fromJson(result, Result.class);
							// Status -1 sends the user to the login screen, 0 shows the server's
							// message and keeps this screen open, and any other value counts as
							// success.
							if (result_message.getStatus() == -1){
								Intent intent = new Intent(QujianActivity.this, LoginActivity.class);
								startActivity(intent);
								finish();
							}else if (result_message.getStatus() == 0){
								showLong(result_message.getInfo());
								return;
							}else{
								// finish() only marks this activity to close, so the rest of this
								// branch still runs: it opens MainActivity, vibrates for 500 ms
								// and shows the server's message.
								finish();
								Intent intent = new Intent(QujianActivity.this, MainActivity.class);
								startActivity(intent);
								Vibrator myVibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
								myVibrator.vibrate(500);
								showLong(result_message.getInfo());
							}
						}
					});
				}

			}
		});

	}

	// request callbacks run on their own threads; the toast is shown on the main thread
	private void showLong(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Reads rows straight from the outer data_list on every call, so changes made to that list
	 * show once notifyDataSetChanged is called.
	 */
	public class MyAdapter extends BaseAdapter {
		private Button currentBtn;

		private int currentPosition = 0;

		private LayoutInflater inflater;


		public Map<Integer,String> selected;
		public  MyAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			inflater = LayoutInflater.from(context);
			selected = new HashMap<Integer, String>();
		}

		/**
		 * The number of items in the list is the size of data_list.
		 *
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			return data_list == null ? 0 : data_list.size();
		}

		/**
		 * Returns the bean shown in the row at the given position.
		 *
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Search.DatalistBean getItem(int position) {
			return data_list.get(position);
		}

		/**
		 * Use the list index as a unique id.
		 *
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Make a view to hold each row.
		 *
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid unneccessary calls
			// to findViewById() on each row.
			final ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is no need
			// to re-inflate it. We only inflate a new View when the convertView supplied
			// by ListView is null.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.datalist, null);

				// Creates a ViewHolder and store references to the children views
				// we want to bind data to.

				holder.checkboxOperateData = (CheckBox) convertView.findViewById(R.id.checkbox_operate_data);
				holder.addtime = (TextView) convertView.findViewById(R.id.addtime);
				holder.bianhao = (TextView) convertView.findViewById(R.id.bianhao);
				holder.ename = (TextView) convertView.findViewById(R.id.ename);
				holder.danhao = (TextView) convertView.findViewById(R.id.daohao);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.mobile = (TextView) convertView.findViewById(R.id.mobile);
				holder.attr = (TextView) convertView.findViewById(R.id.attr);
				holder.attrlayout = (GridLayout) convertView.findViewById(R.id.attrlayout);
				holder.smslayout = (GridLayout) convertView.findViewById(R.id.smslayout);
				holder.resendbutton = (Button) convertView.findViewById(R.id.seasrchbutton);

				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolder) convertView.getTag();
			}

			// Bind the data efficiently with the holder.
			final Search.DatalistBean dataBean = data_list.get(position);
			// Binds the bean at this position into the reused or new row; the "" + prefix turns
			// each value into text, so a null shows as "null".
			if (dataBean != null) {

				holder.addtime.setText("" + dataBean.getAddtime());
				holder.bianhao.setText("" + dataBean.getBianhao());
				holder.ename.setText("" + dataBean.getExpressname());
				holder.danhao.setText("" + dataBean.getDanhao());
				holder.name.setText("" + dataBean.getXm());
				holder.mobile.setText("" + dataBean.getMobile());
				holder.mobile.setOnClickListener(new callbtnListener(dataBean.getMobile()));

				if(selected.containsKey(position))
				{
					holder.checkboxOperateData.setChecked(true);
				}
				else
				{
					holder.checkboxOperateData.setChecked(false);
				}
				// The bean's own flag decides the final checked state, overriding the value set
				// from the selected map just above, so a recycled row always shows its current
				// bean's selection.
				holder.checkboxOperateData.setChecked(dataBean.isCheck);
				// A new listener is set on each bind, so a recycled row toggles the bean it now
				// shows; the checkbox draws its own change, so no notify is needed.
				holder.checkboxOperateData.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dataBean.isCheck){
							dataBean.isCheck = false;
						}else{
							dataBean.isCheck = true;
						}
					}
				});

				// The bean id is stored in the button's tag, where btnListener reads it back.
				// Text, background and clickability are reset on every bind, so a row rebuilt
				// after a resend shows the button enabled again.
				holder.resendbutton.setTag(dataBean.getId());
				holder.resendbutton.setText("重发短信");
				holder.resendbutton.setBackgroundResource(R.drawable.button);
				holder.resendbutton.setClickable(true);
				holder.resendbutton.setOnClickListener(new btnListener(position, holder.resendbutton));

				// The attribute block is shown only for a non-null, non-empty attribute; GONE also
				// removes its space from the row.
				if(dataBean.getAttr() != null && !"".equals(dataBean.getAttr()) ){
					holder.attrlayout.setVisibility(View.VISIBLE);
					holder.attr.setText(dataBean.getAttr());
				}else{
					holder.attrlayout.setVisibility(View.GONE);
				}

			}

			return convertView;
		}

		class btnListener  implements View.OnClickListener {

			private  int position;
			private  Button Btn;
			public  btnListener(int position,Button currentBtn){
				this.position=position;
				Btn=currentBtn;

			}
			@Override
			public void onClick(View v) {
				// Disables the pressed button at once, then asks the server to resend the SMS for
				// the id in its tag. Status -1 leads to login; any other status just shows the
				// server's message.
				currentPosition = position;
				currentBtn=Btn;
				currentBtn.setText("已经重发");
				currentBtn.setBackgroundResource(R.drawable.disabled);
				currentBtn.setClickable(false);
				String id= (String) currentBtn.getTag();

				String url = "https://api.parcelapp.example/?action=resendsms&id="+id+"&token="+myApplication.getToken();
				HttpUtils.doGetAsyn(url, new HttpUtils.CallBack() {
					@Override
					public void onRequestComplete(String result) {

						Gson gson = new Gson();
						Result result_message = gson.fromJson(result, Result.class);

						if (result_message.getStatus() == -1){
							Intent intent = new Intent(QujianActivity.this, LoginActivity.class);
							startActivity(intent);
							finish();
						}else {
							T.showShort(getApplicationContext(),result_message.getInfo());
						}

					}
				});

			}
		}

		class  callbtnListener implements View.OnClickListener {
			private String mobile;
			public  callbtnListener(String mobile){
				this.mobile=mobile;
			}
			@Override
			public void onClick(View v) {


				// ACTION_DIAL opens the dialer with the number filled in; the user still places
				// the call.
				Intent callintent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:"+mobile));
				startActivity(callintent);


			}
		}

	}

	/**
	 * Kept as the row view's tag so a recycled row reuses the child views already looked up.
	 */
	static class ViewHolder {
		Button resendbutton;
		public TextView addtime;
		public CheckBox checkboxOperateData;
		public TextView bianhao;
		public TextView ename;
		public TextView danhao;
		public TextView name;
		public TextView mobile;
		public TextView attr;
		GridLayout attrlayout;
		GridLayout smslayout;
	}

}
