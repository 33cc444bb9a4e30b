/*
 * Collects a real name, an ID number and one document photo, then submits them through
 * HttpUtil.indentifyFile. The photo comes from the camera or the gallery into onActivityResult, is
 * saved to a local file by PhotoUtil, and its path is kept in photoPath, which submitInditify
 * checks again before sending. The progress dialog and the handler are public static fields, so
 * code outside the activity can reach them while the upload runs. A message to myHandler closes
 * the screen, and first opens PreferLanguageActivity when this activity was started with "from"
 * set to "register".
 */
package com.cydanex.translator.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydanex.translator.R;
import com.cydanex.translator.utils.HttpUtil;
import com.cydanex.translator.utils.PhotoUtil;
import com.easemob.chatuidemo.activity.BaseActivity;

import java.io.File;

/**
 * 实名认证：真实姓名、身份证号、一张证件照片
 */
public class InditifyActivity extends BaseActivity {
    /**
     * The two request codes let onActivityResult tell a camera result from a gallery result, so
     * they must stay different.
     */
    public static final int REQUEST_CODE_CAMERA = 1;
    public static final int REQUEST_CODE_GALLERY = 2;

    public static Handler myHandler;
    public static ProgressDialog progressDialog;

    private Context mContext;
    private EditText realNameEdit;
    private EditText numberEdit;
    private ImageView photoView;
    private String photoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        actList.add(this);
        setContentView(R.layout.inditify_layout);
        ((TextView) findViewById(R.id.title)).setText("实名认证");
        realNameEdit = (EditText) findViewById(R.id.et_real_name);
        numberEdit = (EditText) findViewById(R.id.et_inditify_number);
        photoView = (ImageView) findViewById(R.id.iditify_img1);
        //认证成功后由HttpUtil通知
        myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Any message triggers this and its content is ignored; the check reads the intent
                // this activity was started with, so only the sign-up flow goes on to language
                // choice.
                if ("register".equals(getIntent().getStringExtra("from"))) {
                    Intent intent = new Intent(mContext, PreferLanguageActivity.class);
                    intent.putExtra("from", "register");
                    startActivity(intent);
                }
                // finish runs in both cases, so after registration this screen is not left behind
                // PreferLanguageActivity.
                finish();
                super.handleMessage(msg);
            }
        };
    }

    /**
     * 拍照
     */
    public void takePhoto(View v) {
        // No output file is passed, so the camera returns only a small thumbnail bitmap under the
        // "data" extra, which onActivityResult reads.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    /**
     * 从相册选择
     */
    public void pickPhoto(View v) {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results are ignored without a message and keep any photo chosen
        // earlier.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        Bitmap bitmap = null;
        try {
            if (requestCode == REQUEST_CODE_CAMERA) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    bitmap = (Bitmap) extras.get("data");
                }
            } else if (requestCode == REQUEST_CODE_GALLERY) {
                Uri uri = data.getData();
                if (uri != null) {
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                }
            }
        } catch (Exception e) {
            // A failure while reading the image falls through to the null check below, so the user
            // sees the same toast as for a missing image.
            e.printStackTrace();
        }
        if (bitmap == null) {
            Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // The preview and photoPath change together and only when saving gives a path; a failed
        // save keeps the earlier photo and shows no message.
        String path = PhotoUtil.saveToLocal(bitmap);
        if (!TextUtils.isEmpty(path)) {
            photoPath = path;
            photoView.setImageBitmap(bitmap);
        }
    }

    /**
     * 提交认证
     */
    public void submitInditify(View v) {
        String realName = realNameEdit.getText().toString().trim();
        String number = numberEdit.getText().toString().trim();
        if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(number)) {
            Toast.makeText(this, "请填写真实姓名和身份证号", Toast.LENGTH_SHORT).show();
            return;
        }
        // The file is checked again, since it may have been removed after it was picked.
        if (TextUtils.isEmpty(photoPath) || !new File(photoPath).exists()) {
            Toast.makeText(this, "请上传证件照片", Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog is indeterminate and can be cancelled by the user; it is kept in the static
        // field rather than a local.
        progressDialog = ProgressDialog.show(this, null, "认证信息提交中...", true, true);
        // The trimmed values sent here are the same ones checked above.
        HttpUtil.indentifyFile(this, new File(photoPath), realName, number);
    }
}
