/*
 * Bare activity that only runs the base onCreate and sets no layout of its own.
 */
package com.cydanex.translator.activity;

import android.os.Bundle;

import com.easemob.chatuidemo.activity.BaseActivity;

public class FirstPageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
