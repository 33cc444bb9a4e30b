/*
 * Shared codes for order states and for the action names carried by command messages, plus a
 * mutable per-order unit price.
 */
package com.cydanex.translator.Constant;

public class Config {
    public static final String ORDER_STATE_UNGAP_ = "1"; //订单未抢
    public static final String ORDER_STATE_UNPAY_ = "2"; //已被抢 未支付
    public static final String ORDER_STATE_PAYED_ = "3"; //已支付
    public static final String ORDER_STATE_COMPLETED_ = "4"; //已完成
    public static final String ORDER_STATE_EVALUTED_ = "5"; //已评论
    public static final String ORDER_STATE_EXPIRED_ = "6"; //已过期

    public static final String EMACTION_NEW_ORDER = "new_order"; //新订单
    public static final String EMACTION_PAYED = "payed"; //支付成功
    public static final String EMACTION_COMPLETE = "complete"; //完成订单
    public static final String EMACTION_CANCEL = "cancel"; //取消订单
    public static final String EMACTION_TRANSFER = "transfer"; //转单
    public static final String EMACTION_UN_PAY = "unpay"; //未支付订单

    public static final String CUSTORMER_ACTION = "easemob.demo.cmd.toast";

    /**
     * Not final, so any code may reassign the unit price at runtime, and readers see whatever
     * value was last stored.
     */
    public static double PRICE = 1; // 订单单价

}
