package com.cydanex.translator.utils;

import android.content.Context;
import android.widget.Toast;

import com.cydanex.translator.activity.InditifyActivity;
import com.cydanex.translator.httputils.AsyncHttpClient;
import com.cydanex.translator.httputils.AsyncHttpResponseHandler;
import com.cydanex.translator.httputils.RequestParams;

import java.io.File;

import org.apache.http.Header;

public class HttpUtil {

	public static void uploadThumb(final Context context,File file){
		try {
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("ticket",PersonalPreference.getInstance(context).getTicket());
			params.put("apiVer", "1");
			try {
				params.put("profileImage", file);
				client.post("http://203.0.113.10:8080/translate/api/account/uploadProfileImg",params,new AsyncHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(context, "上传失败", 1).show();
					}
				});
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void indentifyFile(final Context context, File file, String realname, String indentyNum) {
		try {
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("ticket",PersonalPreference.getInstance(context).getTicket());
			params.put("apiVer", "1");
			params.put("identityImageA", file);
			params.put("realname", realname);
			params.put("identity", indentyNum);
			client.post("http://203.0.113.10:8080/translate/api/account/identity", params, new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					PersonalPreference.getInstance(context).setInditified(true);
					InditifyActivity.myHandler.sendEmptyMessage(0);
					Toast.makeText(context, "认证成功", 1).show();
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					Toast.makeText(context, "上传失败", 1).show();
				}
			});
		} catch(Exception e){
			e.printStackTrace();
		} finally{
			InditifyActivity.progressDialog.dismiss();
		}
	}
}
