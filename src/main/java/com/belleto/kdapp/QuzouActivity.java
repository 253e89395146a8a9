/*
 * Lists parcels for one calendar month, filtered by a search keyword, and fetches them a page at a
 * time from the server. The month label, the keyword box and the page number p together form each
 * request. The search button, the previous/next month buttons and pull-to-refresh all clear the
 * list and start again from page 1. Load-more asks for the next page. Replies arrive in
 * searchresult, which passes rows and the count text through mHandler so the list and views change
 * on the main thread. Rows show either the pickup time or a resend-SMS button, and a tapped phone
 * number opens the dialer.
 */
package com.belleto.kdapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatButton;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welvalix.XRefreshView;
import com.welvalix.utils.LogUtils;
import com.belleto.Bean.Result;
import com.belleto.Bean.Search;
import com.belleto.Utils.ClearEditText;
import com.belleto.Utils.HttpUtils;
import com.belleto.Utils.T;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QuzouActivity extends BaseActivity implements View.OnClickListener {
	private ListView lv;
	private MyApplication myApplication;
	private MyAdapter myAdapter;
	/**
	 * Page number sent with each list request; it is reset to 1 whenever the list is rebuilt and
	 * raised by one on each load-more.
	 */
	int p = 1;
	private ClearEditText searchmobile ;
	private AppCompatButton search;
	private Handler mHandler;
	private List<Search.DatalistBean> data_list = new ArrayList<Search.DatalistBean>();
	private XRefreshView refreshView;
	/**
	 * Static, so the last pull-to-refresh time outlives this activity and is restored into the
	 * next instance.
	 */
	public static long lastRefreshTime;
	private TextView counttexttextview;
	private TextView counttextview;
	private LinearLayout mBtnLeft;
	private LinearLayout mBtnRight;
	private int year_c = 0;
	private int month_c = 0;
	/**
	 * Static, so the month offset is shared by every instance in the process; reopening this
	 * screen shows the month last chosen.
	 */
	private static int jumpMonth = 0; //每次切换，增加或减去一个月,默认为0（即显示当前月）
	private static int jumpYear = 0;  //年份偏移,默认为0(即当前年)
	private String currentDate = "";
	private TextView topText = null;

	/**
	 * Reads the current year and month once, when the activity object is built. The format has no
	 * zero padding, and splitting on "-" yields the year first and then the month.
	 */
	public QuzouActivity() {
		Date date = new Date();//此时date为当前的时间
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");//设置当前时间的格式，为年-月-日
		currentDate = sdf.format(date);
		year_c = Integer.parseInt(currentDate.split("-")[0]);
		month_c = Integer.parseInt(currentDate.split("-")[1]);
	}

	@Override

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quzou);
		myApplication = (MyApplication) getApplication();

		mBtnLeft = (LinearLayout) findViewById(R.id.btn_prev_month);
		mBtnRight = (LinearLayout) findViewById(R.id.btn_next_month);
		mBtnLeft.setOnClickListener(this);
		mBtnRight.setOnClickListener(this);

		search = (AppCompatButton) findViewById(R.id.search);
		search.setOnClickListener(this);
		//输入框模糊搜索
		searchmobile = (ClearEditText) findViewById(R.id.searchmobile);
		topText = (TextView) findViewById(R.id.tv_month);

		//计数
		counttexttextview = (TextView) findViewById(R.id.counttext);
		counttexttextview.setText("个包裹！");
		counttextview = (TextView) findViewById(R.id.count);

		lv = (ListView) findViewById(R.id.datalist);
		myAdapter = new MyAdapter(this);
		lv.setAdapter(myAdapter);

  //下拉刷新
		refreshView = (XRefreshView) findViewById(R.id.custom_view);

		// set refresh view can pull
		refreshView.setPullRefreshEnable(true);
		// Both directions are enabled: pulling down rebuilds from page 1, pulling up loads the
		// next page.
		refreshView.setPullLoadEnable(true);
		// restore the refresh state
		refreshView.restoreLastRefreshTime(lastRefreshTime);
		refreshView.setAutoRefresh(false);
		// listen the refresh callback

		refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
			@Override
			public void onRefresh(boolean isPullDown) {
				LogUtils.i("下拉刷新");

				// Rebuilds from page 1: the list is emptied at once and refilled when the reply
				// reaches the handler. stopRefresh runs right after the request is started, not
				// when it returns.
				p=1;
				data_list.clear();
				myAdapter.notifyDataSetChanged();
				addTextToTopTextView(topText);

				refreshView.stopRefresh();

				lastRefreshTime = refreshView.getLastRefreshTime();
			}

			@Override
			public void onLoadMore(boolean isSilence) {
				LogUtils.i("加载更多");
					// Requests the next page for the same month and keyword; the handler appends
					// its rows after those already shown.
					p = p + 1;
				addTextToTopTextView(topText);

				refreshView.stopLoadMore();
			}
		});
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Runs on the main thread, where the list and views may be changed. Message 1
				// carries a page of rows; a null page marks loading as complete, so no further
				// pages are offered until a search or month change re-enables it. Message 2
				// carries the count text.
				switch (msg.what) {
					case 1://更新数据
						// the rows are added here, on the main thread, where the list reads them
						List<Search.DatalistBean> datalist = (List<Search.DatalistBean>) msg.obj;
						if(datalist == null){
							refreshView.setLoadComplete(true);
						}else{
							for (int i = 0; i < datalist.size(); i++) {
								data_list.add(datalist.get(i));
							}
						}
						myAdapter.notifyDataSetChanged();
						break;

					case 2:
						counttextview.setText((CharSequence) msg.obj);
						break;

					default:
						break;
				}
			}
		};
		addTextToTopTextView(topText);
	}

	public void addTextToTopTextView(TextView view) {
		StringBuffer textDate = new StringBuffer();

		// Turns the offset into a real year and month. With month_c 11 and jumpMonth 3, stepMonth
		// is 14, which is not a multiple of 12, so the year rises by 14/12 = 1 and the month
		// becomes 14%12 = 2. With jumpMonth 1 it is 12, which is taken as December of the same
		// year.
		int stepYear = year_c + jumpYear;  //得到跳转<<到达的年份
		int stepMonth = month_c + jumpMonth;  //得到跳转到的月份

		if (stepMonth > 0) {//月份为正，按12进位到年份
			if (stepMonth % 12 == 0) {//处理以12整数倍的特殊情况
				stepYear = year_c + (stepMonth / 12 - 1);
				stepMonth = 12;
			} else {
				stepYear = year_c + (stepMonth / 12);   //同时年份变化
				stepMonth = stepMonth % 12;      //得到变化以后的月份
			}
		} else {//月份不为正，退到之前的年份
			// Zero or negative months count back from December of the previous year. With month_c
			// 3 and jumpMonth -5, stepMonth is -2: year_c - 1 + (-2/12 = 0) gives last year, and
			// -2%12 + 12 gives 10. With stepMonth 0 the result is December of last year.
			stepYear = year_c - 1 + stepMonth / 12;
			stepMonth = stepMonth % 12 + 12;
		}


		// The label shows the resolved year and month followed by a tab.
		textDate.append(stepYear).append("年").append(stepMonth).append("月").append("\t");

		view.setText(textDate);
		view.setTextColor(Color.WHITE);
		view.setTypeface(Typeface.DEFAULT_BOLD);

		// Only the keyword is URI-encoded. The month goes as year-month without padding, so
		// stepMonth 3 sends "-3" after the year. status=1 is sent with every request from this
		// screen.
		String mobile_value = searchmobile.getText().toString().trim();
		String url = "https://api.parcelapp.example/?action=list&p="+ p +"&keyword="+Uri.encode(mobile_value)+"&status=1&month="+stepYear+"-"+stepMonth+"&token="+myApplication.getToken();
		HttpUtils.doGetAsyn(url, new searchresult());

	}


	/**
	 * Unlike the pickup screen, rows here hide the checkbox. The holder is an adapter field that
	 * each getView call reassigns before binding.
	 */
	public class MyAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private ViewHolder holder;
		private Button currentBtn;

		private int currentPosition = 0;

		public MyAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			inflater = LayoutInflater.from(context);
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
			return  data_list.get(position);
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid unneccessary calls
			// to findViewById() on each row.

			// When convertView is not null, we can reuse it directly, there is no need
			// to re-inflate it. We only inflate a new View when the convertView supplied
			// by ListView is null.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.datalist, null);

				// Creates a ViewHolder and store references to the children views
				// we want to bind data to.
				holder.addtime = (TextView) convertView.findViewById(R.id.addtime);
				holder.addtimelayout=((LinearLayout) convertView.findViewById(R.id.addtimelayout));
				holder.checkboxOperateData = (CheckBox) convertView.findViewById(R.id.checkbox_operate_data);
				holder.bhtextview = (TextView) convertView.findViewById(R.id.bhtextview);
				holder.bianhao = (TextView) convertView.findViewById(R.id.bianhao);
				holder.ename = (TextView) convertView.findViewById(R.id.ename);
				holder.danhao = (TextView) convertView.findViewById(R.id.daohao);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.mobile = (TextView) convertView.findViewById(R.id.mobile);
				holder.attr = (TextView) convertView.findViewById(R.id.attr);
				holder.attrlayout = (GridLayout) convertView.findViewById(R.id.attrlayout);
				holder.chukulayout = (GridLayout) convertView.findViewById(R.id.chukulayout);
				holder.smslayout = (GridLayout) convertView.findViewById(R.id.smslayout);
				holder.updatetime = (TextView) convertView.findViewById(R.id.updatetime);
				holder.resendbutton = (Button) convertView.findViewById(R.id.seasrchbutton);

				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolder) convertView.getTag();
			}

			// Bind the data efficiently with the holder.
			Search.DatalistBean dataBean = data_list.get(position);
			if (dataBean != null) {
				// The row layout is shared with the pickup screen, so the checkbox is hidden and
				// the top padding and text sizes are set on every bind.
				holder.checkboxOperateData.setVisibility(View.GONE);
				holder.addtimelayout.setPadding(0,0,0,0);
				holder.addtime.setText("" + dataBean.getAddtime());
				holder.addtime.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
				holder.bianhao.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
				holder.bhtextview.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
				holder.bianhao.setText("" + dataBean.getBianhao());
				holder.ename.setText(""+dataBean.getExpressname());
				holder.danhao.setText("" + dataBean.getDanhao());
				holder.name.setText("" + dataBean.getXm());
				holder.mobile.setText("" + dataBean.getMobile());
				holder.mobile.setOnClickListener(new callbtnListener(dataBean.getMobile()));

				// A non-empty update time shows the pickup block with that time and hides the SMS
				// block. An empty one hides the pickup block and shows the SMS block with its
				// resend button.
				if (!"".equals(dataBean.getUpdatetime())){
					holder.chukulayout.setVisibility(View.VISIBLE);
					holder.updatetime.setText("" + dataBean.getUpdatetime());
					holder.smslayout.setVisibility(View.GONE);
				}else{
					holder.chukulayout.setVisibility(View.GONE);
					holder.smslayout.setVisibility(View.VISIBLE);
				}

				// The id is stored in the button's tag for btnListener. The button's text and
				// clickable state are reset on each bind, so a rebound row offers the resend
				// again.
				holder.resendbutton.setTag(dataBean.getId());
				holder.resendbutton.setText("重发短信");
				holder.resendbutton.setBackgroundResource(R.drawable.button);
				holder.resendbutton.setClickable(true);
				holder.resendbutton.setOnClickListener(new btnListener(position, holder.resendbutton));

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
				// Disables the button before the request is sent, then reports the server's
				// message, or opens login on status -1.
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
							Intent intent = new Intent(QuzouActivity.this, LoginActivity.class);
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


					// ACTION_DIAL only fills the number into the dialer and does not place the
					// call.
					Intent callintent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:"+mobile));
					startActivity(callintent);


			}
		}

		private class ViewHolder {
			LinearLayout addtimelayout;
			TextView addtime;
			CheckBox checkboxOperateData;
			TextView bhtextview;
			TextView bianhao;
			TextView ename;
			TextView danhao;
			TextView name;
			TextView mobile;
			TextView attr;
			TextView updatetime;
			GridLayout attrlayout;
			GridLayout chukulayout;
			GridLayout smslayout;
			Button resendbutton;
		}

	}

	@Override
	public void onClick(View v) {
		// Clearing focus first takes the cursor out of the keyword box before the list is
		// reloaded.
		searchmobile.clearFocus();
		// All three buttons reset the same state before fetching: page 1, an empty list, a count
		// of 0 and load-more enabled again. The month buttons first move jumpMonth by one in
		// either direction; addTextToTopTextView then resolves the new year and month.
		switch (v.getId()) {
			case R.id.search:
				p=1;
				data_list.clear();
				counttextview.setText("0");
				myAdapter.notifyDataSetChanged();
				refreshView.setLoadComplete(false);
				addTextToTopTextView(topText);
				break;
			//跳转上一个月
			case R.id.btn_prev_month:
				p=1;
				data_list.clear();
				counttextview.setText("0");
				myAdapter.notifyDataSetChanged();
				refreshView.setLoadComplete(false);
				jumpMonth--;    //上一个月
				addTextToTopTextView(topText);

				break;
			//跳转下一个月
			case R.id.btn_next_month:
				p=1;
				data_list.clear();
				counttextview.setText("0");
				myAdapter.notifyDataSetChanged();
				refreshView.setLoadComplete(false);
				jumpMonth++;    //下一个月
				addTextToTopTextView(topText);
				break;
			default:
				break;
		}
	}


	public class searchresult implements HttpUtils.CallBack {

		@Override
		public void onRequestComplete(String result) {
			Gson gson = new Gson();
			Search search_message = gson.fromJson(result, Search.class);
			// Status -1 opens the login screen, 0 shows a "no parcels" toast and leaves the list
			// as it is, and any other status is treated as a page of results.
			if (search_message.getStatus() == -1){
				Intent intent = new Intent(QuzouActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}else if (search_message.getStatus() == 0){
				T.showShort(getApplicationContext(), "查无包裹！");
			}else {
				// Rows and count text are passed to mHandler so they are applied on the main
				// thread. The rows are posted first, so message 1 is handled before message 2.
				mHandler.obtainMessage(1, search_message.getDatalist()).sendToTarget();
				mHandler.obtainMessage(2, search_message.getInfo()).sendToTarget();
			}


		}
	}

}
