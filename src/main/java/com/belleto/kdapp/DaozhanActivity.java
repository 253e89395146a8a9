/*
 * Shows a paged list of parcel records fetched from a remote service, filtered by the text in the
 * search field, and lets the user re-send a notice, check a parcel out, or open the dialer on its
 * phone number. getdata builds the request from the page counter p and the search text.
 * searchresult parses the JSON reply and posts the rows and a count string to mHandler, which
 * appends the rows to data_list. MyAdapter draws straight from data_list, so every change to it is
 * followed by notifyDataSetChanged. A reply status of -1 opens LoginActivity and closes this
 * screen.
 */
package com.belleto.kdapp;

import android.content.Context;
import android.content.Intent;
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
import android.widget.ImageView;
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

import java.util.ArrayList;
import java.util.List;

public class DaozhanActivity extends BaseActivity implements View.OnClickListener {

    private AppCompatButton search;
    private ClearEditText searchmobile;
    private MyApplication myApplication;
    private TextView counttextview;
    private TextView counttexttextview;
    /**
     * Rows shown by MyAdapter. The handler appends each page here, and a search click or pull-down
     * refresh clears it first.
     */
    private List<Search.DatalistBean> data_list =new ArrayList<Search.DatalistBean>();
    private ListView lv;
    private MyAdapter myAdapter;
    private XRefreshView refreshView;
    /**
     * Page number sent as the p parameter, starting at 1. Search and refresh set it back to 1, and
     * load-more raises it by one.
     */
    int p = 1;
    /**
     * Static, so it outlives this activity instance. When the screen is opened again,
     * restoreLastRefreshTime shows the previous refresh time.
     */
    public static long lastRefreshTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daozhan);
        myApplication = (MyApplication) getApplication();
        search = (AppCompatButton) findViewById(R.id.search);
        search.setOnClickListener(this);
        searchmobile = (ClearEditText) findViewById(R.id.searchmobile);
        counttexttextview = (TextView) findViewById(R.id.counttext);
        // Fixed suffix text shown after the number in the count view.
        counttexttextview.setText("个包裹！");
        counttextview = (TextView) findViewById(R.id.count);
        lv=(ListView) findViewById(R.id.datalist);

        myAdapter=new MyAdapter(this);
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
                // Resets to page 1 and empties the list before the request, so the reply's rows
                // start a fresh list instead of being appended to old ones.
                p = 1;
                data_list.clear();
                myAdapter.notifyDataSetChanged();
                getdata();
                // The refresh indicator is closed as soon as the request has been issued. The rows
                // arrive later through mHandler.
                refreshView.stopRefresh();
                lastRefreshTime = refreshView.getLastRefreshTime();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                LogUtils.i("加载更多");
                // With p at 1, load-more asks for page 2, and its rows are appended below the rows
                // already shown.
                p++;
                getdata();
                refreshView.stopLoadMore(); //加载完数据后，隐藏

            }
        });

        /**
         * UpDate list
         */
        mHandler = new Handler() {
            // what 1 carries the row list and what 2 carries the count string. Both come from
            // searchresult in that order, so the rows are added before the count changes.
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // the rows are added here, on the main thread, where the list reads them
                        List<Search.DatalistBean> datalist = (List<Search.DatalistBean>) msg.obj;
                        // A null list marks the end of the pages, and setLoadComplete(true) stops
                        // further load-more. Only a search click turns it back on with
                        // setLoadComplete(false).
                        if(datalist == null) {
                            refreshView.setLoadComplete(true);
                        } else {
                            for(int i=0;i<datalist.size();i++) {
                                data_list.add(datalist.get(i));
                            }
                        }
                        // Runs in both branches, so the list redraws even when nothing was added.
                        myAdapter.notifyDataSetChanged();
                        break;
                    case 2:
                        // Replaces the count with the reply's info string. A search click first
                        // sets it to "0".
                        counttextview.setText((String) msg.obj);
                        break;
                    default:
                        break;
                }
            }

        };
        // First load: page 1, using whatever text the search field holds at creation.
        getdata();
    }
    /**
     * Assigned in onCreate before the first getdata call, so a reply always finds a handler to
     * post to.
     */
    private Handler mHandler;
    public void getdata() {
        // The trimmed text is passed through Uri.encode, so spaces or '&' in it cannot break the
        // query. For example, p=2 and the text " 138 " produce "&p=2&keyword=138". status is fixed
        // at 0, and the token comes from the application object.
        String mobile_value = searchmobile.getText().toString().trim();
        String url = "https://api.parcel-service.example/?action=list&p=" + p + "&keyword=" + Uri.encode(mobile_value) + "&status=0"+"&token="+myApplication.getToken();
        HttpUtils.doGetAsyn(url, new searchresult());

    }
    //搜索结果
    public class searchresult implements HttpUtils.CallBack {
        @Override
        public void onRequestComplete(String result) {
            Gson gson = new Gson();
            Search search_message = gson.fromJson(result, Search.class);
            if(search_message.getStatus() == -1) {
                Intent intent =new Intent(DaozhanActivity.this,LoginActivity.class);
                startActivity(intent);
                finish();
            }else if(search_message.getStatus() == 0) {
                T.showShort(getApplicationContext(), "查无包裹！");
            }else{
                // The rows are not added here but posted to mHandler, so data_list changes on the
                // thread that created the handler, the same one that draws the list.
                mHandler.obtainMessage(1, search_message.getDatalist()).sendToTarget();
                mHandler.obtainMessage(2,search_message.getInfo()).sendToTarget();

            }
        }
    }
    @Override
    public void onClick(View v) {
        searchmobile.clearFocus();
        switch (v.getId()) {
            case R.id.search:
                // A new search starts over: page 1, an empty list, the count at "0", and load-more
                // enabled again, because an earlier empty page may have switched it off.
                p = 1;
                data_list.clear();
                counttextview.setText("0");
                myAdapter.notifyDataSetChanged();
                refreshView.setLoadComplete(false);
                getdata();
                break;
            default:
                break;
        }
    }
    /**
     * Renders the outer data_list. currentPosition and currentBtn record the row and button of the
     * last tap on either row button.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ViewHolder holder;
        private  Context context;
        private int currentPosition = 0;
        private  Button currentBtn; //当前Button

        public MyAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Returns 0 if the list reference is null, so the ListView never indexes into it.
            return data_list == null ? 0 : data_list.size();
        }
        @Override
        public Search.DatalistBean getItem(int position) {

            return data_list.get(position);
        }
        @Override
        public long getItemId(int position) {
            // Uses the row position as the id, because the rows carry no separate numeric key
            // here.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup Parent) {
            // Rows are recycled. A new view is inflated once and its children are cached in a
            // ViewHolder kept as the view's tag, and a recycled view reuses that holder. For the
            // same reason every branch below sets both text and visibility, so a recycled row does
            // not keep the previous row's state.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.dzdatalist, null);

                holder.addtime = (TextView) convertView.findViewById(R.id.addtime);
                holder.addtimelayout = (LinearLayout) convertView.findViewById(R.id.addtimelayout);
                holder.checkboxOperateData = (CheckBox) convertView.findViewById(R.id.checkbox_operate_data);
                holder.bhtextview = (TextView) convertView.findViewById(R.id.bhtextview);
                holder.bianhao = (TextView) convertView.findViewById(R.id.bianhao);
                holder.ename = (TextView) convertView.findViewById(R.id.ename);
                holder.danhao = (TextView) convertView.findViewById(R.id.daohao);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.mobile = (TextView) convertView.findViewById(R.id.mobile);
                holder.wx_status = (ImageView) convertView.findViewById(R.id.wx_status);
                holder.sms_status = (ImageView) convertView.findViewById(R.id.sms_status);
                holder.attr = (TextView) convertView.findViewById(R.id.attr);
                holder.attrlayout = (GridLayout) convertView.findViewById(R.id.attrlayout);
                holder.chukulayout = (GridLayout) convertView.findViewById(R.id.chukulayout);
                holder.smslayout = (GridLayout) convertView.findViewById(R.id.smslayout);
                holder.updatetime = (TextView) convertView.findViewById(R.id.updatetime);
                holder.resendbutton = (Button) convertView.findViewById(R.id.seasrchbutton);
                holder.ckbutton = (Button) convertView.findViewById(R.id.ckbutton);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            //  绑定数据
            Search.DatalistBean dataBean = data_list.get(position);
            if (dataBean != null) {
                // Hides the selection checkbox and sets fixed sizes, since this layout's checkbox
                // is not used on this screen.
                holder.checkboxOperateData.setVisibility(View.GONE);
                holder.addtimelayout.setPadding(0,0,0,0);
                holder.addtime.setText("" + dataBean.getAddtime());

                holder.addtime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                holder.bianhao.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                holder.bhtextview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                holder.bianhao.setText("" + dataBean.getBianhao());
                holder.ename.setText("" + dataBean.getExpressname());
                holder.danhao.setText("" + dataBean.getDanhao());
                holder.name.setText("" + dataBean.getXm());
                holder.mobile.setText("" + dataBean.getMobile());
                // A new listener is bound on each call, so a tap dials this row's number and not
                // the number of whichever row last used this view.
                holder.mobile.setOnClickListener(new callbtnListener(dataBean.getMobile()));

                // A non-empty update time shows the check-out block with that time and hides the
                // message block. An empty one does the reverse.
                if (!"".equals(dataBean.getUpdatetime())) {
                    holder.chukulayout.setVisibility(View.VISIBLE);
                holder.updatetime.setText(""+dataBean.getUpdatetime());
                holder.smslayout.setVisibility(View.GONE);
                }else {
                    holder.chukulayout.setVisibility(View.GONE);
                    holder.smslayout.setVisibility(View.VISIBLE);
                }

                // The row id is stored as the button's tag, and the click listeners read it back
                // as a String when the button is tapped.
                holder.resendbutton.setTag(dataBean.getId());
                holder.resendbutton.setOnClickListener(new btnListener(position, holder.resendbutton));

                holder.ckbutton.setTag(dataBean.getId());

                    // The two status icons appear only when their field is exactly "1".
                    if (dataBean.getWeixinstatus().equals("1")) {
                        holder.wx_status.setVisibility(View.VISIBLE);
                    }else {
                        holder.wx_status.setVisibility(View.GONE);
                    }
                    if (dataBean.getSmsstatus().equals("1")) {
                        holder.sms_status.setVisibility(View.VISIBLE);
                    }else {
                        holder.sms_status.setVisibility(View.GONE);
                    }

                if (dataBean.getStatus().equals("1")) {
                    holder.resendbutton.setText("已经出库");
                    holder.resendbutton.setBackgroundResource(R.drawable.disabled);
                    holder.resendbutton.setClickable(false);
                    holder.ckbutton.setText("已经出库");
                    holder.ckbutton.setBackgroundResource(R.drawable.disabled);
                    holder.ckbutton.setClickable(false);
                }else{
                    holder.resendbutton.setText("重发短信");
                    holder.resendbutton.setBackgroundResource(R.drawable.button);
                    holder.resendbutton.setClickable(true);
                    holder.resendbutton.setOnClickListener(new btnListener(position, holder.resendbutton));
                    holder.ckbutton.setText("包裹出库");
                    holder.ckbutton.setBackgroundResource(R.drawable.button);
                    holder.ckbutton.setClickable(true);
                    holder.ckbutton.setOnClickListener(new ckbtnListener(position, holder.ckbutton, holder.resendbutton));
                }
                // The extra-attribute block is shown only when the value is neither null nor
                // empty.
                if((dataBean.getAttr() !=null )&&( !dataBean.getAttr().equals(""))){
                    holder.attrlayout.setVisibility(View.VISIBLE);
                    holder.attr.setText(dataBean.getAttr());
                }else{
                    holder.attrlayout.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        /**
         * Keeps the row position and button from bind time, so a click acts on the row the button
         * was showing when it was bound.
         */
        class btnListener implements View.OnClickListener {

            private int position;
            private Button Btn;
            public btnListener(int position, Button currentBtn){
                this.position = position;
                this.Btn = currentBtn;
            }
            public void onClick(View v) {

                currentPosition = position;
                currentBtn = Btn;

                // The button is disabled before the request is sent, so repeated taps send nothing
                // more. The row's status is not changed, so the next bind of this row draws the
                // button enabled again.
                currentBtn.setText("已经重发");
                currentBtn.setBackgroundResource(R.drawable.disabled);
                currentBtn.setClickable(false);

                String id = (String) currentBtn.getTag();
                String url = "https://api.parcel-service.example/?action=resendsms&id=" + id+ "&token="+myApplication.getToken();
                HttpUtils.doGetAsyn(url, new HttpUtils.CallBack() {
                    @Override
                    public void onRequestComplete(String result) {
                        Gson gson = new Gson();
                        Result result_message = gson.fromJson(result, Result.class);
                        // Status -1 goes to login. Any other status just shows the server's info
                        // text, and the button stays in its disabled look.
                        if(result_message.getStatus() == -1) {
                            Intent intent = new Intent(DaozhanActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }else {
                            T.showShort(getApplicationContext(), result_message.getInfo());

                        }
                    }
                });
            }
        }
        //拔打电话
        class callbtnListener implements View.OnClickListener {

                private String mobile;
                public callbtnListener(String mobile) {
                    this.mobile = mobile;
                }
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL opens the dialer with the number filled in. The user still has
                    // to place the call.
                    Intent callintent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+mobile));
                    startActivity(callintent);
                }
        }
        /**
         * Checks a parcel out, updating the screen before the server answers and reverting if the
         * server refuses.
         */
        class ckbtnListener implements View.OnClickListener {

            private int position;
            private  Button Btn;
            private Button resendBtn;
            public ckbtnListener(int position, Button currentBtn, Button resendbutton){
                this.position = position;
                this.Btn = currentBtn;
                this.resendBtn = resendbutton;
            }

            public void onClick(View v) {

                currentPosition = position;
                currentBtn = Btn;

                // The status is set to "1" on the shared row object before the request, so any
                // rebind while the request is pending also draws the row as checked out.
                final Search.DatalistBean dataBean = data_list.get(position);
                dataBean.setStatus("1");
                currentBtn.setText("已经出库");
                currentBtn.setBackgroundResource(R.drawable.disabled);
                currentBtn.setClickable(false);
                resendBtn.setText("已经出库");
                resendBtn.setBackgroundResource(R.drawable.disabled);
                resendBtn.setClickable(false);

                String id = (String) currentBtn.getTag();
                // The id is sent after a leading comma, so id "57" becomes "ids=,57".
                String url = "https://api.parcel-service.example/?action=qujian&ids=," + id+ "&token="+myApplication.getToken();
                HttpUtils.doGetAsyn(url, new HttpUtils.CallBack() {
                    @Override
                    public void onRequestComplete(String result) {
                        Gson gson = new Gson();
                        Result result_message = gson.fromJson(result, Result.class);
                        // Status -1 goes to login. Status 0 reverts the row below. Any other
                        // status keeps the row checked out and shows a success toast.
                        if(result_message.getStatus() == -1) {
                            Intent intent = new Intent(DaozhanActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }else if(result_message.getStatus() == 0) {
                            // refused: the parcel is offered for check-out again
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The revert runs through runOnUiThread because it changes a
                                    // row object and redraws the list, which must happen on the
                                    // main thread whatever thread delivers this callback.
                                    dataBean.setStatus("0");
                                    myAdapter.notifyDataSetChanged();
                                }
                            });
                            T.showShort(getApplicationContext(), result_message.getInfo());
                        }else {
                            T.showShort(getApplicationContext(), "出库成功");
                        }

                    }
                });
            }
        }
        /**
         * One holder for each inflated row view, reached through the view's tag.
         */
        private class ViewHolder {
            TextView addtime;
            CheckBox checkboxOperateData;
            TextView bhtextview;
            TextView bianhao;
            TextView ename;
            TextView danhao;
            TextView name;
            TextView mobile;
            ImageView wx_status;
            ImageView sms_status;
            TextView attr;
            TextView updatetime;
            GridLayout attrlayout;
            LinearLayout addtimelayout;
            GridLayout chukulayout;
            GridLayout smslayout;
            Button resendbutton;
            Button ckbutton;
        }
    }

}
