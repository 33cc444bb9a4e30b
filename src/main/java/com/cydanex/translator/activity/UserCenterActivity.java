/*
 * Shows and edits the signed-in user's profile: nickname, sex, masked phone number, role,
 * verification state and avatar, all read from PersonalPreference. Avatar changes run through a
 * chain of activity results. The chooser dialog starts the camera (request 7) or the gallery (8),
 * either result starts a 1:1 crop (9), and the cropped bitmap is rounded, saved locally, shown and
 * uploaded. Sex and nickname edits open a dialog that posts to the server; on a zero result code
 * the preference is updated and mHandler refreshes both labels from preferences. mPicPath and
 * avatarBitmap carry state between these callbacks.
 */
package com.cydanex.translator.activity;

import com.cydanex.translator.Constant.BasicConfig;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.activity.BaseActivity;
import com.cydanex.translator.Exit;
import com.cydanex.translator.R;
import com.cydanex.translator.framework.net.KCError;
import com.cydanex.translator.framework.net.KCListener;
import com.cydanex.translator.framework.net.ShadowHttpRequest;
import com.cydanex.translator.utils.HttpUtil;
import com.cydanex.translator.utils.ImageUtil;
import com.cydanex.translator.utils.PersonalPreference;
import com.cydanex.translator.utils.PhotoUtil;
import com.cydanex.translator.widget.RoundedImageView;
import com.cydanex.translator.widget.ui.UIButton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterActivity extends BaseActivity{

	private Context mContext;
	/**
	 * Overwritten from preferences in initViews; only the exact string "0" counts as a plain user,
	 * and any other value shows the translator label and keeps info_more_layout visible.
	 */
	private String role = "0";// 0用户，1翻译
	/**
	 * In-memory avatar, checked first in initViews so a bitmap already loaded isn't read from disk
	 * again; replaced whenever a new photo is saved.
	 */
	Bitmap avatarBitmap;
	/**
	 * Holds the camera output file path between launching the camera and its request 7 result,
	 * then the path of the locally saved bitmap.
	 */
	private String mPicPath;
	private RoundedImageView headImageView;
	private TextView sex_value;
	RelativeLayout inditifyBtnLayout;
	RelativeLayout submitLanLayout;
	public RadioGroup myRadioGroup;
	public RadioButton maleRadioButton, femaleRadioButton;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		mContext = this;
		// Registers this activity in the inherited actList.
		actList.add(this);

		setContentView(R.layout.user_center);

		initViews();
	}
	
	private void initViews(){
		
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(getResources().getString(R.string.title_user_profile));

		TextView userNameTextView = (TextView) findViewById(R.id.nick_name_value);
		userNameTextView.setText(PersonalPreference.getInstance(this).getNickName());

		TextView sexTextView = (TextView) findViewById(R.id.sex_value);
		sexTextView.setText(PersonalPreference.getInstance(this).getSex() == 1 ? "男" : "女");

		String phoneNum = PersonalPreference.getInstance(this).getUserPhone();
		if (!TextUtils.isEmpty(phoneNum)) {
			// Keeps the first three characters and everything from index 7 on, e.g. 10012345678
			// becomes 100****5678.
			phoneNum = phoneNum.substring(0, 3) + "****" + phoneNum.substring(7);
			TextView phoneTextView = (TextView) findViewById(R.id.phone_number_value);
			phoneTextView.setText(phoneNum);
		}

		headImageView = (RoundedImageView) findViewById(R.id.headImageView);
		// Avatar sources in order: the cached bitmap, then the local file unless the stored path
		// is the marker "unknown", then the remote thumbnail at SERVER_IMG_URL plus the stored
		// relative URL, delivered through imageCallback. With none of these the layout's default
		// image stays.
		if (avatarBitmap == null && !PersonalPreference.getInstance(this).getAvatarLocalPath().equals("unknown")){
			avatarBitmap = ImageUtil.getLoacalBitmap(PersonalPreference.getInstance(this).getAvatarLocalPath());
		}
		if (avatarBitmap != null) {
			headImageView.setImageBitmap(avatarBitmap);
		} else if (!TextUtils.isEmpty(PersonalPreference.getInstance(mContext).getProfileImageUrl())) {
			String img_url = PersonalPreference.getInstance(mContext).getProfileImageUrl();
			ImageUtil.setThumbnailView(BasicConfig.SERVER_IMG_URL+img_url, headImageView, mContext, imageCallback, false);
		}
		
		role = PersonalPreference.getInstance(this).getRole();
		if(role.equals("0")){
			((TextView) findViewById(R.id.identity_value)).setText("用户");
			findViewById(R.id.info_more_layout).setVisibility(View.GONE);
		}else{
			((TextView) findViewById(R.id.identity_value)).setText("翻译");
		}

		inditifyBtnLayout = (RelativeLayout) findViewById(R.id.inditifyBtnLayout);
		inditifyBtnLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Verification status is read at click time, so once the preference reports
				// verified, InditifyActivity is no longer opened.
				if(PersonalPreference.getInstance(mContext).isInditified()){//已认证
					Toast.makeText(mContext, "您已认证过", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent();
					intent.setClass(mContext, InditifyActivity.class);
					startActivity(intent);
				}
			}
		});

		submitLanLayout = (RelativeLayout) findViewById(R.id.submitLanLayout);
		// The row starts hidden; when made visible, a tap opens PreferLanguageActivity.
		submitLanLayout.setVisibility(View.GONE);
		submitLanLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, PreferLanguageActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume(){
		super.onResume();
		// Runs on every return to this screen, so the badge appears as soon as the preference
		// reports verified, e.g. after coming back from InditifyActivity; nothing here hides it
		// again.
		if(PersonalPreference.getInstance(mContext).isInditified()){//已认证
			findViewById(R.id.inditified).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
	}

	/**
	 * Takes a View so it can be bound as a click handler; it only closes the screen.
	 */
	public void doBack(View view){
		finish();
	}

	public void avaterUpdate(View view){

		new AlertDialog.Builder(UserCenterActivity.this)
				.setTitle("图片上传")
				.setItems(new String[] {"拍照上传", "上传手机中的照片"},new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						switch (i) {
							case 0:
								Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								// The directory is created if missing and an empty file with a
								// random UUID name is made in it, giving the camera a concrete
								// EXTRA_OUTPUT target; the path stays in mPicPath because the
								// request 7 handler reads the photo back from it.
								String cameraDirPath = "/sdcard/Shadow/Camera/";
								File cameraDir = new File(cameraDirPath);
								if (!cameraDir.exists()) {
									cameraDir.mkdirs();
								}
								mPicPath = cameraDirPath + UUID.randomUUID().toString();
								File photoFile = new File(mPicPath);
								if (!photoFile.exists()) {
									try {
										photoFile.createNewFile();
									} catch (IOException e) {
									}
								}
								intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
								startActivityForResult(intentFromCapture, 7);
								break;
							case 1:
								// The gallery returns the chosen image's URI in the result Intent,
								// read under request 8.
								Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
								intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
								startActivityForResult(intentFromGallery, 8);
								break;
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.create()
				.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes: 7 camera, 8 gallery, 9 crop, each started from this class.
		switch (requestCode) {
			// 如果是直接从相册获取
			case 8:
				// A cancelled pick can arrive with null data, so that is checked before resultCode
				// and ends the method.
				if (data == null) {
					Toast.makeText(this, "取消上传", Toast.LENGTH_SHORT).show();
					return;
				}
				if (resultCode == RESULT_OK) {
					String state = Environment.getExternalStorageState();
					if (state.equals(Environment.MEDIA_MOUNTED)) {

						Uri originalUri = data.getData();
						// 启动裁切程序
						startPhotoZoom(originalUri);

						// The crop starts asynchronously; meanwhile the uncropped image is decoded
						// and saved locally too, but only the crop result (request 9) updates the
						// avatar.
						try {
							Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), originalUri);
							PhotoUtil.saveToLocal(bitmap);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(this, "SD不可用", Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(this, "照片获取失败", Toast.LENGTH_SHORT).show();
				}
				break;

			// 直接从相机获取
			case 7:
				if (resultCode == RESULT_OK) {
					String state = Environment.getExternalStorageState();
					if (state.equals(Environment.MEDIA_MOUNTED)) {
						// Reads the photo the camera wrote to mPicPath and sends it to crop, and
						// also shows the full photo right away; mPicPath then switches to the
						// saved copy's path, and the later crop result replaces both.
						File file = new File(mPicPath);
						startPhotoZoom(Uri.fromFile(file));

						Uri uri = Uri.fromFile(file);
						try {
							Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
							String path = PhotoUtil.saveToLocal(bitmap);
							if (path != null) {
								mPicPath = path;
								avatarBitmap = ImageUtil.getLoacalBitmap(mPicPath);
								PersonalPreference.getInstance(this).setAvatarLocalPath(mPicPath);
								headImageView.setImageBitmap(avatarBitmap);
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(this, "SD不可用", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, "取消上传", Toast.LENGTH_SHORT).show();
				}
				break;
			// 取得裁剪后的图片
			case 9:
				// With return-data set, the cropped bitmap comes back in the result extras, which
				// saveCropPhoto reads.
				if (data == null) {
					Toast.makeText(this, "取消上传", Toast.LENGTH_SHORT).show();
					return;
				} else {
					saveCropPhoto(data);
				}
				break;

			case 10:
				if (resultCode == RESULT_OK) {
					String state = Environment.getExternalStorageState();
					if (!state.equals(Environment.MEDIA_MOUNTED)) {
						Toast.makeText(this, "SD不可用", Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(this, "取消上传", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	private void startPhotoZoom(Uri uri) {
		// Uses the camera app's crop action: a 1:1 frame scaled to a 200 by 200 output, face
		// detection off, and the bitmap returned inline in the result extras rather than written
		// to a file; the result arrives as request 9.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("scale", true);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 9);
	}


	private void saveCropPhoto(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			// Rounds the corners with radius 15 and saves the result, then caches it, stores its
			// path in preferences, shows it and uploads that same file; nothing is stored or
			// uploaded when saving yields no path.
			Bitmap roundedBitmap = PhotoUtil.toRoundCorner(photo, 15);
			String path=PhotoUtil.saveToLocal(roundedBitmap);
			if (path != null) {
				mPicPath = path;
				avatarBitmap = ImageUtil.getLoacalBitmap(mPicPath);
				PersonalPreference.getInstance(this).setAvatarLocalPath(mPicPath);
				headImageView.setImageBitmap(avatarBitmap);

				HttpUtil.uploadThumb(this, new File(mPicPath));
			}
		} else {
			// Reached when the crop result carries no extras.
			Toast.makeText(this, "获取裁剪照片错误", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Receives the asynchronously loaded remote avatar; a null image view is logged instead of
	 * crashing.
	 */
	ImageUtil.ImageCallback imageCallback = new ImageUtil.ImageCallback() {
		@Override
		public void loadImage(Bitmap bitmap, String imageUrl) {
			try {
				headImageView.setImageBitmap(bitmap);
			} catch (NullPointerException e) {
				Log.e("error", "ImageView = null");
			}
		}
	};


	/**
	 * 修改性别
	 * @param view
	 */
	public void sex_change(View view) {
		// show() comes before setContentView so the custom layout replaces the content AlertDialog
		// installs on first show.
		final AlertDialog alertDialog = new AlertDialog.Builder(
				this).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();

		window.setContentView(R.layout.sex_change);
		UIButton submit_sex = (UIButton) window.findViewById(R.id.submit_sex);
		myRadioGroup = (RadioGroup) window.findViewById(R.id.myRadioGroup);
		maleRadioButton = (RadioButton) window.findViewById(R.id.myRadioButton1);
		femaleRadioButton = (RadioButton) window.findViewById(R.id.myRadioButton2);
		submit_sex.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ShadowHttpRequest httpRequest=new ShadowHttpRequest(mContext);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("apiVer", BasicConfig.API_VER);
				params.put("ticket", PersonalPreference.getInstance(UserCenterActivity.this).getTicket());
				// A checked male button sends "1", otherwise "0"; the same mapping is stored
				// locally on success, matching the getSex() == 1 test used for display.
				params.put("sex", maleRadioButton.isChecked()?"1":"0");
				httpRequest.postHttpRequest(BasicConfig.SEX_MODIFY, params, new KCListener.Listener<String>() {

					@Override
					public void onDataReturned(String requestUrl, String returnedData) {

						try {
							JSONObject object=new JSONObject(returnedData);
							int code=object.getInt("code");
							// Only code 0 updates the preference and refreshes the labels. The
							// dialog is dismissed after any reply, even unparseable JSON; on a
							// request error nothing runs and the dialog stays open.
							if (code==0) {
								PersonalPreference.getInstance(UserCenterActivity.this).setSex(maleRadioButton.isChecked()?1:0);
								Toast.makeText(UserCenterActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
								// Posting to mHandler moves the label refresh onto the handler's
								// thread; the message value is ignored.
								mHandler.sendEmptyMessage(0);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						alertDialog.dismiss();

					}

					@Override
					public void onRequestError(String requestUrl, KCError error) {
					}
				});
			}
		});
		TextView tv_dialog_title = (TextView) window.findViewById(R.id.tv_dialog_title);

		tv_dialog_title.setText("选择性别");
	}
	/**
	 * Created with the activity, so it is bound to the main looper. Each message rereads sex and
	 * nickname from preferences into both labels, so one handler serves both edit dialogs.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			((TextView) findViewById(R.id.sex_value)).setText(PersonalPreference.getInstance(UserCenterActivity.this).getSex() == 1 ? "男" : "女");
			((TextView) findViewById(R.id.nick_name_value)).setText(PersonalPreference.getInstance(UserCenterActivity.this).getNickName());
		}
	};
	/**
	 * 修改昵称
	 * @param view
	 */
	public void nick_change(View view) {
		final Dialog alertDialog = new Dialog(
				this,R.style.CustomDialogStyle);
		alertDialog.show();
		final Window window = alertDialog.getWindow();

		window.setContentView(R.layout.nick_change);
		UIButton submit_nick = (UIButton) window.findViewById(R.id.submit_nick);
		submit_nick.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Looked up on each click and captured by the callback, which reads the text again
				// when the reply arrives.
				final EditText et_content=(EditText) window.findViewById(R.id.et_content);
				// Empty input shows a toast and sends nothing; the dialog stays open.
				if (TextUtils.isEmpty(et_content.getText().toString())) {
					Toast.makeText(UserCenterActivity.this, "未更改", Toast.LENGTH_SHORT).show();
					return;
				}
				ShadowHttpRequest httpRequest=new ShadowHttpRequest(mContext);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("apiVer", BasicConfig.API_VER);
				params.put("ticket", PersonalPreference.getInstance(UserCenterActivity.this).getTicket());
				params.put("nickName", et_content.getText().toString());
				httpRequest.postHttpRequest(BasicConfig.NICKNAME_MODIFY, params, new KCListener.Listener<String>() {

					@Override
					public void onDataReturned(String requestUrl, String returnedData) {

						try {
							JSONObject object=new JSONObject(returnedData);
							int code=object.getInt("code");
							if (code==0) {
								PersonalPreference.getInstance(UserCenterActivity.this).setNickName(et_content.getText().toString());
								Toast.makeText(UserCenterActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
								mHandler.sendEmptyMessage(0);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						alertDialog.dismiss();

					}

					@Override
					public void onRequestError(String requestUrl, KCError error) {
					}
				});
			}
		});
		TextView tv_dialog_title = (TextView) window.findViewById(R.id.tv_dialog_title);

		tv_dialog_title.setText("修改昵称");
	}
	/**
	 * Hands logging out to the Exit activity; this screen itself is not finished here.
	 */
	public void logout(View v) {
		Intent intent=new Intent();
		intent.setClass(this,Exit.class);
		startActivity(intent);
	}
}
