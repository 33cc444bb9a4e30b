/*
 * Lets the user pick the languages they are good at and posts the choice to the server. onCreate
 * loads the user's languages from LanguageManage and binds them to the grid through
 * CheckBoxAdapter. Each cell's button toggles its LanguageItem in selectLanList, and
 * submitLanguage joins that list into comma-separated ids. The request closes the screen whether
 * it succeeds or fails. When the screen is opened with from="register", a skip link closes it
 * without submitting.
 */
package com.cydanex.translator.activity;

import com.cydanex.translator.Constant.BasicConfig;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.activity.BaseActivity;
import com.cydanex.translator.R;
import com.cydanex.translator.bean.LanguageItem;
import com.cydanex.translator.dao.LanguageManage;
import com.cydanex.translator.framework.net.KCError;
import com.cydanex.translator.framework.net.KCListener;
import com.cydanex.translator.framework.net.ShadowHttpRequest;
import com.cydanex.translator.utils.PersonalPreference;

import java.util.ArrayList;
import java.util.HashMap;

public class PreferLanguageActivity extends BaseActivity {
	GridView gridView;
	private Context mContext;
	LayoutInflater mInflater;
    /**
     * Replaced in onCreate by the list from LanguageManage before the adapter is built.
     */
    ArrayList<LanguageItem> lanList=new ArrayList<LanguageItem>();
    /**
     * Items the user has toggled on, in the order they were tapped. Membership uses contains and
     * remove, so LanguageItem equality decides matches. It starts empty, so no earlier choice is
     * shown as selected.
     */
    ArrayList<LanguageItem> selectLanList=new ArrayList<LanguageItem>();
	private Integer[] mThumbIds = { R.drawable.lan_selected};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		actList.add(this);
		setContentView(R.layout.perfer_language);
		mInflater = getLayoutInflater();
		initViews();
        ((TextView)findViewById(R.id.title)).setText("擅长语种");
        lanList= LanguageManage.getManage(DemoApplication.getInstance().getSQLHelper()).getUserLanguage();
        gridView.setAdapter(new CheckBoxAdapter(this,lanList));
		// Grid item clicks do nothing here; selection is handled by the button inside each cell.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
			}
		});
	}

	private void initViews() {
		gridView = (GridView) findViewById(R.id.gview);
        // The skip link is shown only when the caller passed from="register"; it finishes without
        // posting anything.
        if(getIntent()!=null&&"register".equals(getIntent().getStringExtra("from"))){
            ((TextView)findViewById(R.id.right_text)).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.right_text)).setText("跳过");
            ((TextView)findViewById(R.id.right_text)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
	}

	class ViewHolder {
		public Button button;
	}

public void submitLanguage(View v){
    // The dialog can be cancelled, but cancelling only hides it: the request continues and its
    // callback still finishes the activity.
    final ProgressDialog progressDialog= ProgressDialog.show(mContext, null, "提交擅长语种...",true,true);
    ShadowHttpRequest httpRequest=new ShadowHttpRequest(mContext);
    HashMap<String,String> params=new HashMap<String, String>();
    StringBuffer stringBuffer=new StringBuffer();
    // Ids are joined in selection order, e.g. ids 3, 7 and 12 give "3,7,12". An empty selection
    // sends an empty string.
    for(int i=0;i<selectLanList.size();i++){
        if(i==0){
            stringBuffer.append(selectLanList.get(i).getId());
        }else{
            stringBuffer.append(","+selectLanList.get(i).getId());
        }
    }
    params.put("ticket", PersonalPreference.getInstance(mContext).getTicket());
    params.put("apiVer", BasicConfig.API_VER);
    params.put("ids",stringBuffer.toString());
    httpRequest.postHttpRequest(BasicConfig.PREFER_LANGUAGE,params,new KCListener.Listener< String>() {
        @Override
        public void onDataReturned(String url, String s) {
            progressDialog.dismiss();
            finish();
        }

        @Override
        public void onRequestError(String url, KCError error) {
            progressDialog.dismiss();
            finish();
        }
    });
}

	/**
	 * Binds each language to a button; it keeps the list passed to it and reads the outer
	 * activity's selectLanList and mInflater.
	 */
	private class CheckBoxAdapter extends BaseAdapter{
        ArrayList<LanguageItem> mList=null;
        private Context mContext;
        public CheckBoxAdapter(Context context,ArrayList<LanguageItem> list){
            mContext=context;
            mList=list;
        }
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
            // Always returns 0; positions, not ids, identify items here.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final LanguageItem item=mList.get(position);
            final ViewHolder holder;
            // Views are recycled: a new cell is inflated only when none is passed in, and its
            // button is cached in a ViewHolder tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.prefer_lanuage_item,null);
                holder.button = (Button) convertView
                        .findViewById(R.id.ib_language);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The background is reset on every bind, because a recycled cell may still show the
            // previous item's state.
            holder.button.setBackgroundResource(selectLanList.contains(item) ? R.drawable.lang_selected_bg : R.drawable.lang_select_bg);
            holder.button.setText(item.getName());
            // Toggle the language in the selection list
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is replaced on each bind, so it always acts on the item now
                    // shown. It updates the background directly, so the adapter is never asked to
                    // redraw.
                    if(selectLanList.contains(item)){
                        holder.button.setBackgroundResource(R.drawable.lang_select_bg);
                        selectLanList.remove(item);
                    }else{
                        holder.button.setBackgroundResource(R.drawable.lang_selected_bg);
                        selectLanList.add(item);
                    }
                }
            });
            return convertView;
        }

    }
}
