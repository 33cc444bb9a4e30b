/*
 * Holds one order as plain fields with getters and setters and no logic; nothing is checked or
 * converted when a value is set. Most values are kept as text, including the times, score and
 * duration, so any parsing or formatting is up to the caller; only lan_code is an int and price a
 * double. Two parties take part, an offering side and a receiving side, each with its own id,
 * phone and name field.
 */
package com.cydanex.translator.bean;

/**
 * 订单
 */
public class OrderItem {
    /**
     * orderId and orderNo are separate text values; nothing here ties one to the other.
     */
    private String orderId;
    private String orderNo;
    /**
     * The three times are stored as given with no format enforced, so compare them only after
     * parsing.
     */
    private String createTime;
    private String updateTime;
    private String startTime;
    /**
     * score is text, so an unset score is null rather than zero.
     */
    private String score;
    private String offerUserId;
    private String receiveUserId;
    private String offerUserPhone;
    private String receiveUserPhone;
    /**
     * thumbnail_url, lan_code, offer_name and translator_name do not appear among the trans_order
     * columns created in SQLHelper.
     */
    private String thumbnail_url;
    /**
     * lan_code defaults to 0 when never set, so 0 cannot be told apart from a missing language
     * code.
     */
    private int lan_code;
    /**
     * status and orderState are two separate text fields; nothing here keeps them consistent.
     */
    private String status;
    private String orderState;
    private String payType;
    private String orderType;
    private String duration;
    private String offer_name;
    private String translator_name;
    /**
     * price defaults to 0.0; as a binary double, sums may not be exact, e.g. 0.1 + 0.2 gives
     * 0.30000000000000004.
     */
    private double price;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getOfferUserId() {
        return offerUserId;
    }

    public void setOfferUserId(String offerUserId) {
        this.offerUserId = offerUserId;
    }

    public String getReceiveUserId() {
        return receiveUserId;
    }

    public void setReceiveUserId(String receiveUserId) {
        this.receiveUserId = receiveUserId;
    }

    public String getOfferUserPhone() {
        return offerUserPhone;
    }

    public void setOfferUserPhone(String offerUserPhone) {
        this.offerUserPhone = offerUserPhone;
    }

    public String getReceiveUserPhone() {
        return receiveUserPhone;
    }

    public void setReceiveUserPhone(String receiveUserPhone) {
        this.receiveUserPhone = receiveUserPhone;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
    }

    public int getLan_code() {
        return lan_code;
    }

    public void setLan_code(int lan_code) {
        this.lan_code = lan_code;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOrderState() {
        return orderState;
    }

    public void setOrderState(String orderState) {
        this.orderState = orderState;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getOffer_name() {
        return offer_name;
    }

    public void setOffer_name(String offer_name) {
        this.offer_name = offer_name;
    }

    public String getTranslator_name() {
        return translator_name;
    }

    public void setTranslator_name(String translator_name) {
        this.translator_name = translator_name;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
