/*
 * Shows the signed-in user's transaction history. initData opens a cancelable progress dialog and
 * posts the stored ticket, a derived key, the API version and the role to the transaction-record
 * endpoint. The response callback dismisses the dialog and passes any non-empty body to
 * parseRecord. parseRecord turns the JSON "data" array into TransRecord objects, wraps them in a
 * new MyAdapter and attaches it to the list. initData runs before initViews, so parseRecord relies
 * on the response arriving after initViews has set listview and mInflater.
 */
package com.cydanex.translator.activity;

import com.cydanex.translator.Constant.BasicConfig;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.activity.BaseActivity;
import com.cydanex.translator.R;
import com.cydanex.translator.bean.TransRecord;
import com.cydanex.translator.framework.net.KCError;
import com.cydanex.translator.framework.net.KCListener;
import com.cydanex.translator.framework.net.ShadowHttpRequest;
import com.cydanex.translator.utils.PersonalPreference;
import com.cydanex.translator.utils.SimpleDateUtil;
import com.cydanex.translator.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransactionActivity extends BaseActivity {

    private ListView listview;
    private MyAdapter mAdapter;
    LayoutInflater mInflater;
    ProgressDialog progressDialog;
    List<TransRecord> mRecordList = null;
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transaction_record);
        actList.add(this);
        initData();
        initViews();
    }

    /**
     * Shows an indeterminate dialog that back can cancel, then starts the request. The dialog is
     * handed to the callback so it is dismissed on both the data and the error path.
     */
    private void initData(){
        ProgressDialog progressDialog = ProgressDialog.show(this, null, "交易记录正在同步...", true, true);
        getRecords(this, progressDialog);
    }

    private void initViews() {
        mInflater = getLayoutInflater();

        listview = (ListView) findViewById(R.id.list_view);
    }

    /**
     * The key is the MD5 of the ticket joined to a fixed suffix, and it is sent next to the ticket
     * it came from. The role is read from the same PersonalPreference store.
     */
    public void getRecords(Context context, final ProgressDialog progressDialog){
        ShadowHttpRequest httpRequest = new ShadowHttpRequest(context);
        String url = BasicConfig.TRANSACTION_RECORD;
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        String ticket = PersonalPreference.getInstance(context).getTicket();
        paramsMap.put("ticket", ticket);
        String key = Utility.MD5(ticket + "KEY_SALT_PLACEHOLDER");
        paramsMap.put("key", key);
        paramsMap.put("apiVer", BasicConfig.API_VER);
        paramsMap.put("role", PersonalPreference.getInstance(this).getRole());
        httpRequest.postHttpRequest(url, paramsMap, new KCListener.Listener<String>() {
            @Override
            public void onDataReturned(String requstURL, String data) {
                // The dialog is dismissed first, so it closes whether or not the body parses.
                if(progressDialog != null)
                    progressDialog.dismiss();
                // A null or empty body shows the failure toast and leaves whatever the list
                // already shows.
                if(!TextUtils.isEmpty(data)){
                    parseRecord(data);
                }else{
                    Toast.makeText(TransactionActivity.this, "记录获取失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRequestError(String requstURL, KCError error) {
                // On a transport error only the dialog closes; there is no toast and the list is
                // unchanged.
                if(progressDialog != null)
                    progressDialog.dismiss();
            }
        });
    }

    /**
     * Expects an object whose "data" member is an array. Each element becomes one TransRecord, and
     * only the type, price and time keys it actually carries are copied, so a missing key leaves
     * that field at TransRecord's default. For example,
     * {"data":[{"type":"a","price":12.5,"time":"1"}]} yields one row.
     */
    private void parseRecord(String data){
        List<TransRecord> records = new ArrayList<>();
        try {
            JSONObject jsonObj = new JSONObject(data);
            // If "data" is absent or is not an array, get or the cast throws, and the catch below
            // shows the failure toast.
            JSONArray recordArray = (JSONArray) jsonObj.get("data");
            if (null != recordArray) {
                for (int i = 0; i < recordArray.length(); i++) {
                    TransRecord record = new TransRecord();
                    JSONObject objTranRecord = recordArray.getJSONObject(i);
                    if (objTranRecord.has("type"))
                        record.setType(objTranRecord.getString("type"));
                    if (objTranRecord.has("price"))
                        record.setPrice(objTranRecord.getDouble("price"));
                    if (objTranRecord.has("time"))
                        record.setTime(objTranRecord.getString("time"));
                    records.add(record);
                }
                // Every successful parse builds a new adapter instead of appending to the old one,
                // so the list holds only the latest response. An empty array gives an empty list.
                mAdapter = new MyAdapter();
                mAdapter.appendToList(records);
                listview.setAdapter(mAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(TransactionActivity.this, "记录获取失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Holds the three text views of one inflated row, stored in the row's tag so recycled rows
     * skip findViewById.
     */
    class ViewHolder {
        public TextView trans_title;
        public TextView trans_content;
        public TextView trans_time;
    }

    class MyAdapter extends BaseAdapter {
        ArrayList<TransRecord> mList;

        public MyAdapter() {
            mList = new ArrayList<TransRecord>();
        }

        /**
         * Null input is ignored. Otherwise the batch goes after any existing rows, mRecordList
         * points at this batch, and notifyDataSetChanged makes the list redraw.
         */
        public void appendToList(List<TransRecord> list) {
            if (list == null) {
                return;
            }
            mRecordList = list;
            mList.addAll(list);
            notifyDataSetChanged();
        }

        //多少条数据
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids only match rows while the list is unchanged.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TransRecord entity = mList.get(position);

            ViewHolder holder = null;
            // A null convertView means there is no recycled row, so a new row is inflated and its
            // holder is saved as the tag. A recycled row just reads that tag back.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = mInflater.inflate(R.layout.transaction_record_item, null);

                holder.trans_title = (TextView) convertView.findViewById(R.id.trans_title);
                holder.trans_content = (TextView) convertView.findViewById(R.id.trans_content);
                holder.trans_time = (TextView) convertView.findViewById(R.id.trans_time);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.trans_title.setText(entity.getType());
            // Shows the double's string form followed by the currency suffix; for example, 12.5 is
            // shown as "12.5元".
            holder.trans_content.setText(entity.getPrice() + "元");
            // Each record's time must be a whole-number string, because it is parsed as a long
            // before SimpleDateUtil formats it with Y_M_D_D_H_M_FORMAT.
            holder.trans_time.setText(SimpleDateUtil.convert2String(Long.parseLong(entity.getTime()), SimpleDateUtil.Y_M_D_D_H_M_FORMAT));
            return convertView;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
