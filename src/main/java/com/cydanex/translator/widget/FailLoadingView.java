/*
 * Inflates a failed-load layout into this RelativeLayout so that it fills the whole view, then
 * looks up that layout's status icon and status text by id and keeps them in fields.
 */
package com.cydanex.translator.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydanex.translator.R;

public class FailLoadingView extends RelativeLayout {
private Context context;
private LinearLayout father;
private TextView net_state_text2;
private Button set_net_button;
private ImageView netstate_icon;
public FailLoadingView(Context context,AttributeSet attr) {
	super(context,attr);
	this.context=context;
	
	  // The layout is inflated with a null root, so its own root layout params are dropped; the
	  // MATCH_PARENT params passed to addView are what make it fill this view.
	  LinearLayout view =(LinearLayout)LayoutInflater.from(context).inflate(R.layout.loadfailed_layout, null);
	  /* Add view*/
	  this.addView(view, new LayoutParams(
              LayoutParams.MATCH_PARENT,
              LayoutParams.MATCH_PARENT));
	  father=view;
	  father.setVisibility(View.VISIBLE);
	 
	  // These lookups only find the views after addView, because findViewById searches this view's
	  // children.
	  netstate_icon=(ImageView)findViewById(R.id.netstate_icon);
	  net_state_text2=(TextView)findViewById(R.id.net_state_text2);
}
}
