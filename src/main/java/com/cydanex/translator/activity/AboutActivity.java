/*
 * Shows the About screen: onCreate inflates the layout and fills in the title, the installed
 * version string and a decoded image, and onDestroy frees that image.
 */
package com.cydanex.translator.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.BaseActivity;
import com.cydanex.translator.R;

public class AboutActivity extends BaseActivity {

    /**
     * Held so that onDestroy can recycle the bitmap decoded in initViews; it is non-null from
     * initViews until onDestroy.
     */
    Bitmap img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        initViews();
    }

    public void initViews() {
        TextView tv = (TextView) findViewById(R.id.title);
        tv.setText("关于");
        TextView versionTV = (TextView) findViewById(R.id.versionbuild);
        versionTV.setText(getVersion());
        img = BitmapFactory.decodeResource(getResources(), R.drawable.icon_about2);
        ImageView imageView = (ImageView) findViewById(R.id.about_iv);
        imageView.setImageBitmap(img);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycling frees the bitmap's pixel memory right away; the ImageView must not draw it
        // afterwards, which holds because the activity is being torn down.
        img.recycle();
        img = null;
    }

    /**
     * Reads versionName from the package manager and prefixes it with V, so a versionName of 1.2
     * becomes V1.2; if the lookup throws, the empty string is returned instead.
     */
    public String getVersion() {
        String version = "";
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionName;
            return "V"+version;
        } catch (Exception e) {
            e.printStackTrace();
            return version;
        }
    }
}
