/*
 * Store contract for order rows: add an OrderItem, delete, update or view rows chosen by a where
 * clause with bound values, list all rows as string maps, and clear the table.
 */
package com.cydanex.translator.dao;

import android.content.ContentValues;

import com.cydanex.translator.bean.OrderItem;

import java.util.List;
import java.util.Map;

/**
 * 订单数据库操作接口
 */

public interface OrderDaoInterface {
    boolean addCache(OrderItem item);
    boolean deleteCache(String where,String[] whereValue);
    boolean updateCache(ContentValues values,String where,String[] whereValue);
    Map<String,String> viewCache(String where,String[] whereValue);
    List<Map<String,String>> listCache();
    void clearFeedTable();
}
