/*
 * Button subclass with no behavior of its own; the constructors pass through, so it works from
 * code or from XML layouts.
 */
package com.cydanex.translator.widget.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 按钮（对话框、表单页面使用）
 */
public class UIButton extends Button {

    public UIButton(Context context) {
        super(context);
    }

    public UIButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
