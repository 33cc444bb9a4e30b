/*
 * Shows the details of a finished order and, for role "0", leads on to the evaluation screen when
 * it closes. initViews looks the order up through OrderManager using the "orderNo" intent extra,
 * marks it completed if needed, writes it back and fills the fields. If no order is found, the
 * activity finishes at once. close reads the item field that initViews sets, so it depends on
 * onCreate having run first.
 */
package com.cydanex.translator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.activity.BaseActivity;
import com.cydanex.translator.Constant.Config;
import com.cydanex.translator.R;
import com.cydanex.translator.bean.OrderItem;
import com.cydanex.translator.dao.OrderManager;
import com.cydanex.translator.utils.PersonalPreference;
import com.cydanex.translator.utils.SimpleDateUtil;

public class OrderCompleteActivity extends BaseActivity {
    private String orderNo;
    OrderItem item;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_complete);
        initViews();
    }

    public void initViews(){
        ((TextView)findViewById(R.id.title)).setText("订单信息");
        orderNo=getIntent().getStringExtra("orderNo");
        item= OrderManager.getManage(DemoApplication.getInstance().getSQLHelper()).getOrderByOrderNo(orderNo);
        if(item!=null) {
            // Only an order that is neither completed nor evaluated is moved to completed, so an
            // evaluated order never falls back to completed. updateOrder runs in either case.
            if(!item.getOrderState().equals(Config.ORDER_STATE_COMPLETED_)&&!item.getOrderState().equals(Config.ORDER_STATE_EVALUTED_))
                item.setOrderState(Config.ORDER_STATE_COMPLETED_);
            OrderManager.getManage(DemoApplication.getInstance().getSQLHelper()).updateOrder(item);
            ((TextView)findViewById(R.id.orderno)).setText(orderNo);
            // With role "1" the offer-user field gets the order's offer name and the translator
            // field gets the local nickname; with any other role the two are swapped.
            String role=PersonalPreference.getInstance(this).getRole();
            ((TextView)findViewById(R.id.offer_user)).setText("1".equals(role)?item.getOffer_name():PersonalPreference.getInstance(this).getNickName());
            ((TextView)findViewById(R.id.translator)).setText("1".equals(role)?PersonalPreference.getInstance(this).getNickName():item.getTranslator_name());
            ((TextView)findViewById(R.id.duration)).setText(item.getDuration()+"分钟");
            // The start time is a numeric string parsed with Long.parseLong. When it is empty, the
            // whole start-time row is hidden instead of being shown blank.
            if(!TextUtils.isEmpty(item.getStartTime()))
                ((TextView)findViewById(R.id.start_time)).setText(SimpleDateUtil.convert2String(Long.parseLong(item.getStartTime()), SimpleDateUtil.Y_M_D_D_H_M_FORMAT));
            else
                ((RelativeLayout)findViewById(R.id.start_time_rl)).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.money)).setText(item.getPrice()+"元");
            // The location comes from preferences, not from the order; when it is empty the
            // layout's own text is kept.
            String location=PersonalPreference.getInstance(this).getLocation();
            if(!TextUtils.isEmpty(location))
                ((TextView) findViewById(R.id.location)).setText(location);
        }else{
            finish();
        }
    }

    /**
     * Only role "0" with an order still in the completed state opens EvaluateActivity. It passes
     * the order id, the translator name and the receiving user's phone as "userId". Every path
     * finishes this screen.
     */
    public void close(View v){
        String role=PersonalPreference.getInstance(this).getRole();
        if("0".equals(role)){
            if(item!=null&&item.getOrderState().equals(Config.ORDER_STATE_COMPLETED_)){
                Intent intent=new Intent();
                intent.putExtra("orderId",item.getOrderId());
                intent.putExtra("nickName",item.getTranslator_name());
                intent.putExtra("userId",item.getReceiveUserPhone());
                intent.setClass(this,EvaluateActivity.class);
                startActivity(intent);
            }
        }
        finish();
    }
}
