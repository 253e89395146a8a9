/*
 * Lists members page by page from the server's memberlist action, with an optional phone-number
 * filter, and lets the user dial a member or put them on the blacklist. Paging works as on the
 * parcel list: p and data_list reset on a search or pull-down, p rises on load-more, and the
 * callback posts rows and the count to mHandler for the main thread. A blacklist button marks its
 * row at once, sends the setuser request, and puts the row back if the server answers with status
 * 0.
 */
package com.belleto.kdapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.welvalix.XRefreshView;
import com.welvalix.utils.LogUtils;
import com.belleto.Bean.Result;
import com.belleto.Bean.Search;
import com.belleto.Utils.ClearEditText;
import com.belleto.Utils.HttpUtils;
import com.belleto.Utils.T;

import java.util.ArrayList;
import java.util.List;

public class MemberActivity extends BaseActivity implements View.OnClickListener {
    private AppCompatButton search;
    private ClearEditText searchmobile;
    private TextView counttextview;
    private ListView lv;
    private MyAdapter myAdapter;
    /**
     * Page number for the request; it is 1 on a fresh search or pull-down and raised on each
     * load-more.
     */
    int p = 1;
    private MyApplication myApplication;
    /**
     * Member rows shown by MyAdapter, appended page after page; ckbtnListener also changes a row's
     * status here.
     */
    private List<Search.DatalistBean> data_list = new ArrayList<Search.DatalistBean>();
    private Handler mHandler;
    private XRefreshView refreshView;
    /**
     * Static, so the last refresh time survives recreation of this activity and is restored into
     * the refresh view.
     */
    public static long lastRefreshTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member);
        myApplication = (MyApplication) this.getApplication();
        search = (AppCompatButton) findViewById(R.id.search);
        search.setOnClickListener(this);
        searchmobile = (ClearEditText) findViewById(R.id.searchmobile);
        counttextview = (TextView) findViewById(R.id.count);
        lv = (ListView) findViewById(R.id.datalist);
        myAdapter = new MyAdapter(MemberActivity.this);
        lv.setAdapter(myAdapter);
        refreshView = (XRefreshView) findViewById(R.id.custom_view);
        refreshView.setPullRefreshEnable(true);
        refreshView.setPullLoadEnable(true);
        refreshView.restoreLastRefreshTime(lastRefreshTime);
        refreshView.setAutoRefresh(false);
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                LogUtils.i("下拉刷新");
                p=1;
                data_list.clear();
                myAdapter.notifyDataSetChanged();
                getdata();
                refreshView.stopRefresh();
                lastRefreshTime = refreshView.getLastRefreshTime();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                LogUtils.i("加载更多");
                p++;
                getdata();
                refreshView.stopLoadMore();
            }
        });
        // Bound to the main thread's looper, since it is created in onCreate, so the list and the
        // count are only changed there.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // the rows are added here, on the main thread, where the list reads them
                        List<Search.DatalistBean> datalist = (List<Search.DatalistBean>) msg.obj;
                        // No rows for this page switches load-more off until a search turns it
                        // back on.
                        if(datalist==null){refreshView.setLoadComplete(true); }
                        else {
                            for (int i = 0; i < datalist.size(); i++) {
                                data_list.add(datalist.get(i));
                            }
                        }
                        myAdapter.notifyDataSetChanged();
                        break;
                    case 2:
                        counttextview.setText((String) msg.obj);
                        break;
                }
            }
        };
        // First load, with page 1 and the search box as it is at creation.
        getdata();
    }
    public void getdata() {
        //Activity中EditText的值
        String mobile_value = searchmobile.getText().toString().trim();
        // A mobile number must be 11 digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more
        // digits. An empty box skips the check and lists all members. A value that fails the
        // check, such as a 5-digit number, only shows a toast and sends no request.
        String TEL_REGEX = "[1][34578]\\d{9}";
        if (mobile_value.length() != 0 && !mobile_value.matches(TEL_REGEX)) {
            Toast.makeText(getApplicationContext(), "请检查手机号码", Toast.LENGTH_SHORT).show();
        }else{
            String url = "https://api.parcel-desk.example/?action=memberlist&p=" + p + "&keyword=" + mobile_value + "&token=" + myApplication.getToken();
            HttpUtils.doGetAsyn(url, new searchresult());
        }
    }

    @Override
    public void onClick(View v) {
        searchmobile.clearFocus();
        switch (v.getId()) {
            case R.id.search:
                // A new search resets the page, empties the list, shows a count of 0 and switches
                // load-more back on.
                p=1;
                data_list.clear();
                counttextview.setText("0");
                myAdapter.notifyDataSetChanged();
                refreshView.setLoadComplete(false);
                getdata();
                break;
        }
    }
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private int currentPosition = 0;
        private Context context;
        private Button currentBtn=null;
        public MyAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return data_list == null ? 0 : data_list.size();
        }

        @Override
        public Search.DatalistBean getItem(int position) {
            return data_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Recycles row views: the three child views are looked up once and cached in the
            // ViewHolder tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(
                        R.layout.memberdatalist, null);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.mobile = (TextView) convertView.findViewById(R.id.mobile);
                holder.ckbutton = (Button) convertView.findViewById(R.id.ckbutton);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Search.DatalistBean dataBean = data_list.get(position);
            if (dataBean != null) {
                holder.name.setText("" + dataBean.getXm());
                holder.mobile.setText("" + dataBean.getMobile());
                holder.mobile.setOnClickListener(new callbtnListener(dataBean.getMobile()));
                // The member id rides on the button's tag; ckbtnListener reads it back from there
                // to build the setuser request.
                holder.ckbutton.setTag(dataBean.getId());
                // Status "1" means the member is already blacklisted, so the button turns grey,
                // shows the done label and is made unclickable. Any other status shows the red
                // action button with a listener bound to this row's position.
                if(dataBean.getStatus().equals("1")){
                    holder.ckbutton.setText("黑名单");
                    holder.ckbutton.setBackgroundColor(Color.parseColor("#999999"));
                    holder.ckbutton.setClickable(false);
                }else{
                    holder.ckbutton.setText("设为黑名单");
                    holder.ckbutton.setBackgroundColor(Color.parseColor("#de4a25"));
                    holder.ckbutton.setClickable(true);
                    holder.ckbutton.setOnClickListener(new ckbtnListener(position,holder.ckbutton));
                }

            }
            return convertView;
        }
        private class ViewHolder {
            TextView name,mobile;
            Button ckbutton;
        }
        class callbtnListener implements View.OnClickListener {
            private String mobile;
            public callbtnListener(String mobile) {
                this.mobile = mobile;
            }
            @Override
            public void onClick(View v) {
                //拨打电话
                Intent callintent =  new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
                startActivity(callintent);
            }
        }
        class ckbtnListener implements View.OnClickListener {
            private int position;
            private Button Btn;
            public ckbtnListener(int position, Button currentBtn) {
                this.position = position;
                this.Btn = currentBtn;
            }
            @Override
            public void onClick(View v) {
                // The row is marked blacklisted and the button greyed before the request is sent,
                // so the screen changes at once. The server's answer below then keeps or undoes
                // that change.
                final Search.DatalistBean member = data_list.get(position);
                member.setStatus("1");
                Btn.setText("黑名单");
                Btn.setBackgroundColor(Color.parseColor("#999999"));
                Btn.setClickable(false);
                String id = (String) Btn.getTag();
                // The request carries the id from the button tag and the session token.
                String url = "https://api.parcel-desk.example/?action=setuser&id="+id+"&token=" + myApplication.getToken();
                HttpUtils.doGetAsyn(url, new HttpUtils.CallBack() {
                    @Override
                    public void onRequestComplete(String result) {
                        Gson gson = new Gson();
                        Result result_message = gson.fromJson(result, Result.class);
                        // Status -1 means the session has ended, so the login screen opens and
                        // this one closes. Status 0 is a refusal, and any other value is success,
                        // shown as a short toast.
                        if(result_message.getStatus()==-1){
                            final Intent intent = new Intent(MemberActivity.this,LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }else if(result_message.getStatus()==0){
                            // refused: the member is offered for the blacklist again
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Setting the status back to "0" and redrawing makes getView
                                    // show the red, clickable button again. runOnUiThread keeps
                                    // this on the main thread, where the list reads data_list.
                                    member.setStatus("0");
                                    myAdapter.notifyDataSetChanged();
                                }
                            });
                            T.showShort(getApplicationContext(), result_message.getInfo());
                        }else{
                            T.showShort(getApplicationContext(), "操作成功");
                        }
                    }
                });
            }
        }
    }
    /**
     * Parses the member list response. Status -1 goes to the login screen. Status 0 shows a
     * no-members toast and leaves the list unchanged. Any other status posts the rows and the info
     * text to mHandler.
     */
    public class searchresult implements HttpUtils.CallBack {
        @Override
        public void onRequestComplete(String result) {
            Gson gson = new Gson();
            Search search_message = gson.fromJson(result, Search.class);
            if(search_message.getStatus()==-1){
                final Intent intent = new Intent(MemberActivity.this,LoginActivity.class);
                startActivity(intent);
                finish();
            }else{
                if(search_message.getStatus()==0){
                    T.showShort(getApplicationContext(), "查无会员！");
                }else{
                    // Message 1 carries the rows to append and message 2 the text for the count
                    // view; both are handled in the order they are sent.
                    mHandler.obtainMessage(1, search_message.getDatalist()).sendToTarget();
                    mHandler.obtainMessage(2, search_message.getInfo()).sendToTarget();
                }
            }
        }
    }
}
