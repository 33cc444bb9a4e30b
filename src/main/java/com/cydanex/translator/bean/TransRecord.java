/*
 * One transaction with its type, amount and time, held as plain fields with no logic.
 */
package com.cydanex.translator.bean;

/**
 * 交易记录
 */
public class TransRecord {
    private String type;
    /**
     * price defaults to 0.0 when never set.
     */
    private double price;
    /** 毫秒数的文本 */
    private String time;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getTime() {
        return time;
    }

    /**
     * The text is stored as is; nothing checks that it holds a number.
     */
    public void setTime(String time) {
        this.time = time;
    }
}
