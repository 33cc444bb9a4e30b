/*
 * Uploads image files as multipart POST requests with the async HTTP client, and every request
 * carries the stored ticket from PersonalPreference plus the API version. uploadThumb sends a
 * profile image and reacts only on failure, with a long toast. indentifyFile sends an identity
 * image with a real name and number. On success it records the verified state in preferences and
 * signals InditifyActivity through its static handler. Every way out of indentifyFile dismisses
 * InditifyActivity.progressDialog, so callers must show that dialog before calling it.
 */
package com.cydanex.translator.utils;

import com.cydanex.translator.Constant.BasicConfig;

import android.content.Context;
import android.widget.Toast;

import com.cydanex.translator.activity.InditifyActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;

import org.apache.http.Header;

public class HttpUtil {

	public static void uploadThumb(final Context context,File file){
		try {
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("ticket",PersonalPreference.getInstance(context).getTicket());
			params.put("apiVer", BasicConfig.API_VER);
			try {
				// Putting a File can throw when the file cannot be opened; the inner catch then
				// prints the error and no request is sent, so no toast appears.
				params.put("profileImage", file);
				client.post(BasicConfig.UPLOAD_PIC,params,new AsyncHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(context, "上传失败", Toast.LENGTH_LONG).show();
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
			params.put("apiVer", BasicConfig.API_VER);
			params.put("identityImageA", file);
			params.put("realname", realname);
			params.put("identity", indentyNum);
			client.post(BasicConfig.IDENTIFY_PICS, params, new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// The flag is committed before message 0 is posted, so a handler that reads
					// isInditified already sees true.
					InditifyActivity.progressDialog.dismiss();
					PersonalPreference.getInstance(context).setInditified(true);
					InditifyActivity.myHandler.sendEmptyMessage(0);
					Toast.makeText(context, "认证成功", Toast.LENGTH_LONG).show();
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					InditifyActivity.progressDialog.dismiss();
					Toast.makeText(context, "上传失败", Toast.LENGTH_LONG).show();
				}
			});
		} catch(Exception e){
			e.printStackTrace();
			// An exception here, for example while adding the file, means no callback will ever
			// run, so the dialog must be dismissed on this path too.
			InditifyActivity.progressDialog.dismiss();
		}
	}
}
