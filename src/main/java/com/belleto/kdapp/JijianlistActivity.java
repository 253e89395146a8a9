/*
 * Shows a paged, searchable list of parcels from the server's jijianlist action and lets the user
 * dial the phone number on any row. The page number p, the shared data_list and the adapter
 * together hold the paging state. A search or a pull-down resets p to 1 and empties the list, a
 * load-more raises p, and each of these ends in getdata. The HTTP callback parses the JSON and
 * posts the rows and the count text to mHandler, which appends them on the main thread and redraws
 * the list. A status of -1 sends the user to the login screen instead.
 */
package com.belleto.kdapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welvalix.XRefreshView;
import com.welvalix.utils.LogUtils;
import com.belleto.Bean.Search;
import com.belleto.Utils.ClearEditText;
import com.belleto.Utils.HttpUtils;
import com.belleto.Utils.T;

import java.util.ArrayList;
import java.util.List;

public class JijianlistActivity extends BaseActivity implements View.OnClickListener {
    private AppCompatButton search;
    private ClearEditText searchmobile;
    private TextView counttexttextview,counttextview;
    private ListView lv;
    private MyAdapter myAdapter;
    /**
     * Page number sent as p; 1 is the first page. It is reset to 1 on every search or pull-down
     * and raised by one on each load-more.
     */
    int p = 1;
    private MyApplication myApplication;
    /**
     * Rows shown by MyAdapter, kept across pages, so the rows of page 2 are appended after those
     * of page 1. Only the handler, the search click and the refresh listener change it.
     */
    private List<Search.DatalistBean> data_list = new ArrayList<Search.DatalistBean>();
    private Handler mHandler;
    private XRefreshView refreshView;
    /**
     * Static, so the last refresh time outlives this activity instance; it is restored into the
     * refresh view in onCreate and updated after each pull-down.
     */
    public static long lastRefreshTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jijianlist);
        myApplication = (MyApplication) this.getApplication();
        search = (AppCompatButton) findViewById(R.id.search);
        search.setOnClickListener(this);
        searchmobile = (ClearEditText) findViewById(R.id.searchmobile);
        counttexttextview = (TextView) findViewById(R.id.counttext);
        counttexttextview.setText("个包裹！");
        counttextview = (TextView) findViewById(R.id.count);
        lv = (ListView) findViewById(R.id.datalist);
        myAdapter = new MyAdapter(JijianlistActivity.this);
        lv.setAdapter(myAdapter);
        refreshView = (XRefreshView) findViewById(R.id.custom_view);
        refreshView.setPullRefreshEnable(true);
        refreshView.setPullLoadEnable(true);
        refreshView.restoreLastRefreshTime(lastRefreshTime);
        // Auto refresh stays off because onCreate already calls getdata once at its end.
        refreshView.setAutoRefresh(false);
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                LogUtils.i("下拉刷新");
                p=1;
                data_list.clear();
                myAdapter.notifyDataSetChanged();
                getdata();
                // stopRefresh is called right after getdata, without waiting for the handler to
                // receive the rows.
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
        // A Handler built with no looper argument binds to the thread that creates it, here the
        // main thread, so messages posted from the callback are handled where the list and text
        // views live.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // the rows are added here, on the main thread, where the list reads them
                        List<Search.DatalistBean> datalist = (List<Search.DatalistBean>) msg.obj;
                        // A null list means the page brought no rows, so load-more is switched off
                        // until a search calls setLoadComplete(false) again.
                        if(datalist==null){refreshView.setLoadComplete(true); }
                        else {
                            for (int i = 0; i < datalist.size(); i++) {
                                data_list.add(datalist.get(i));
                            }
                        }
                        myAdapter.notifyDataSetChanged();
                        break;
                    case 2:
                        // The count view shows the response's info string exactly as sent.
                        counttextview.setText((String) msg.obj);
                        break;
                }
            }
        };
        // The first load uses page 1 and whatever the search box holds at creation.
        getdata();
    }

    /**
     * Builds the request from the current page p, the trimmed search text and the token from
     * MyApplication. Uri.encode escapes the keyword so that spaces or symbols cannot break the
     * query string. The answer goes to searchresult.
     */
    public void getdata() {
        //Activity中EditText的值
        String mobile_value = searchmobile.getText().toString().trim();
        String url = "https://api.parcel-desk.example/?action=jijianlist&p=" + p + "&keyword=" + Uri.encode(mobile_value) + "&status=0&token=" + myApplication.getToken();
        HttpUtils.doGetAsyn(url, new searchresult());
    }

    @Override
    public void onClick(View v) {
        searchmobile.clearFocus();
        switch (v.getId()) {
            case R.id.search:
                // A new search starts over: page 1, an empty list, a count of 0, and load-more
                // switched back on in case an earlier search reached its last page.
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
            ViewHolder holder;
            // Views are recycled: a new row is inflated and its text views are cached in a
            // ViewHolder only when no old view is passed in; otherwise the cached holder is
            // reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(
                        R.layout.jijiandatalist, null);
                holder.ename = (TextView) convertView.findViewById(R.id.ename);
                holder.danhao = (TextView) convertView.findViewById(R.id.daohao);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.mobile = (TextView) convertView.findViewById(R.id.mobile);
                holder.addtime  = (TextView) convertView.findViewById(R.id.addtime);
                holder.zl = (TextView) convertView.findViewById(R.id.zl);
                holder.yf = (TextView) convertView.findViewById(R.id.yf);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every field and the dial listener are rewritten on each call, because a recycled
            // view still shows the previous row's values.
            final Search.DatalistBean dataBean = data_list.get(position);
            if (dataBean != null) {
                holder.ename.setText("" + dataBean.getExpressname());
                holder.danhao.setText("" + dataBean.getDanhao());
                holder.name.setText("" + dataBean.getXm());
                holder.mobile.setText("" + dataBean.getMobile());
                holder.mobile.setOnClickListener(new callbtnListener(dataBean.getMobile()));
                holder.addtime.setText("" + dataBean.getAddtime());
                // Weight is shown with a kilogram suffix and the fee with a yuan suffix.
                holder.zl.setText(dataBean.getZl() + "公斤");
                holder.yf.setText(dataBean.getYf() + "元");
            }
            return convertView;
        }
        private class ViewHolder {
            TextView ename,danhao,name,mobile,addtime,zl,yf;
        }
        /**
         * ACTION_DIAL only opens the dialer with the number filled in and does not place the call,
         * so this needs no call permission.
         */
        class callbtnListener implements View.OnClickListener {
            private String mobile;
            public callbtnListener(String mobile) {
                this.mobile = mobile;
            }
            @Override
            public void onClick(View v) {
                Intent callintent =  new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
                startActivity(callintent);
            }
        }
    }
    /**
     * Parses the response into Search. Status -1 opens LoginActivity and closes this screen.
     * Status 0 shows a no-parcels toast and leaves the list unchanged. Any other status posts the
     * rows as message 1 and the info text as message 2.
     */
    public class searchresult implements HttpUtils.CallBack {
        @Override
        public void onRequestComplete(String result) {
            Gson gson = new Gson();
            Search search_message = gson.fromJson(result, Search.class);
            if(search_message.getStatus()==-1){
                final Intent intent = new Intent(JijianlistActivity.this,LoginActivity.class);
                startActivity(intent);
                finish();
            }else{
                if(search_message.getStatus()==0){
                    T.showShort(getApplicationContext(), "查无包裹！");
                }else{
                    // The rows are posted instead of being added here, so every change to
                    // data_list happens on the handler's thread; messages 1 and 2 arrive in the
                    // order they were sent.
                    mHandler.obtainMessage(1, search_message.getDatalist()).sendToTarget();
                    mHandler.obtainMessage(2, search_message.getInfo()).sendToTarget();
                }
            }
        }
    }
}
