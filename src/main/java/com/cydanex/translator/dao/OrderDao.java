/*
 * SQLite access to the order table through a SQLHelper built from the given context. Every method
 * opens the helper's writable database, runs one insert, delete, update or query, and closes the
 * database in finally, so no connection is held between calls. Failures are caught: writes report
 * false, and reads return whatever maps were gathered, with NULL columns stored as empty strings.
 * clearFeedTable reuses deleteCache with no where clause.
 */
package com.cydanex.translator.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cydanex.translator.bean.OrderItem;
import com.cydanex.translator.db.SQLHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单数据库操作类
 */

public class OrderDao implements OrderDaoInterface {


    private SQLHelper helper = null;

    public OrderDao(Context context) {
        helper = new SQLHelper(context);
    }

    /**
     * 添加订单
     *
     * @param item
     * @return boolean
     */
    @Override
    public boolean addCache(OrderItem item) {
        boolean ret = false;

        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();

            // Columns come from OrderItem getters, with some renamed: receiveImgUrl holds the
            // thumbnail URL, while offerNickName and receiveNickName hold the offer and translator
            // names.
            ContentValues initialValues = new ContentValues();
            initialValues.put("orderId", item.getOrderId());
            initialValues.put("createTime", item.getCreateTime());
            initialValues.put("startTime", item.getStartTime());
            initialValues.put("updateTime", item.getUpdateTime());
            initialValues.put("score", item.getScore());
            initialValues.put("orderNo", item.getOrderNo());
            initialValues.put("offerUserId", item.getOfferUserId());
            initialValues.put("receiveUserId", item.getReceiveUserId());
            initialValues.put("offerUserPhone", item.getOfferUserPhone());
            initialValues.put("receiveUserPhone", item.getReceiveUserPhone());
            initialValues.put("receiveImgUrl", item.getThumbnail_url());
            // Appending "" stores the language code as text whatever its type, e.g. 12 becomes
            // "12".
            initialValues.put("languageId", item.getLan_code() + "");
            initialValues.put("status", item.getStatus());
            initialValues.put("orderState", item.getOrderState());
            initialValues.put("payType", item.getPayType());
            initialValues.put("orderType", item.getOrderType());
            initialValues.put("duration", item.getDuration());
            initialValues.put("offerNickName", item.getOffer_name());
            initialValues.put("receiveNickName", item.getTranslator_name());
            initialValues.put("price", item.getPrice());

            // SQLiteDatabase.insert returns the new row id, or -1 on error, so any other value
            // counts as success.
            if (db.insert(SQLHelper.TABLE_ORDER, null, initialValues) != -1) {
                ret = true;
            } else {
                ret = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return ret;
    }

    @Override
    public boolean deleteCache(String where, String[] whereValue) {
        boolean ret = false;

        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();

            // True only when at least one row was removed, so a where that matches nothing gives
            // false; exceptions here are swallowed without a stack trace.
            if (db.delete(SQLHelper.TABLE_ORDER, where, whereValue) > 0) {
                ret = true;
            } else {
                ret = false;
            }

        } catch (Exception e) {
            ret = false;
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return ret;
    }

    /**
     * 更新订单
     *
     * @return boolean
     */
    @Override
    public boolean updateCache(ContentValues values, String where, String[] whereValue) {
        boolean ret = false;

        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();


            // update returns the number of changed rows, so zero matches counts as failure.
            if (db.update(SQLHelper.TABLE_ORDER, values, where, whereValue) > 0) {
                ret = true;
            } else {
                ret = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return ret;
    }


    @Override
    public Map<String, String> viewCache(String where, String[] whereValue) {
        SQLiteDatabase db = null;
        Map<String, String> textParams = new HashMap<String, String>();

        try {
            db = helper.getWritableDatabase();
            // Rows come highest _id first and all of them write into the one map, so with several
            // matches each row overwrites the same keys and the values left are from the lowest
            // _id.
            Cursor c = db.query(SQLHelper.TABLE_ORDER, null, where, whereValue, null, null, "_id desc", null);

            int cols_len = c.getColumnCount();
            while (c.moveToNext()) {
                for (int i = 0; i < cols_len; i++) {
                    String cols_name = c.getColumnName(i);
                    String cols_values = c.getString(c.getColumnIndex(cols_name));
                    // A NULL column is stored as "", so callers cannot tell NULL from an empty
                    // string.
                    if (cols_values == null) {
                        cols_values = "";
                    }
                    textParams.put(cols_name, cols_values);
                }
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return textParams;
    }


    @Override
    public List<Map<String, String>> listCache() {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();

        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            // With no selection and no ordering, every row is read in SQLite's default order, and
            // each row gets its own map.
            Cursor c = db.query(false, SQLHelper.TABLE_ORDER, null, null, null, null, null, null, null);
            int cols_len = c.getColumnCount();
            while (c.moveToNext()) {
                Map<String, String> map = new HashMap<String, String>();
                for (int i = 0; i < cols_len; i++) {
                    String cols_name = c.getColumnName(i);
                    String cols_values = c.getString(c.getColumnIndex(cols_name));
                    if (cols_values == null) {
                        cols_values = "";
                    }
                    map.put(cols_name, cols_values);
                }
                list.add(map);
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return list;
    }

    @Override
    public void clearFeedTable() {
        // A null where clause makes SQLite delete every row; the boolean result is dropped.
        deleteCache(null, null);
    }
}
