package com.cydanex.translator.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cydanex.translator.bean.MyUser;
import com.cydanex.translator.db.SQLHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户数据库操作类
 */
public class UserDao implements UserDaoInface {

    private SQLHelper helper = null;

    public UserDao(Context context) {
        helper = new SQLHelper(context);
    }

    /**
     * 添加用户
     */
    @Override
    public boolean addCache(MyUser item) {
        boolean ret = false;

        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();

            ContentValues initialValues = new ContentValues();
            initialValues.put("phone", item.getPhone());
            initialValues.put("nickName", item.getNickName());
            initialValues.put("headUrl", item.getHeadUrl());
            initialValues.put("userId", item.getUserId());

            // insert returns -1 on failure. Exceptions also yield false.
            if (db.insert(SQLHelper.TABLE_USER, null, initialValues) != -1) {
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

            if (db.delete(SQLHelper.TABLE_USER, where, whereValue) > 0) {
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
     * 更新用户
     *
     * @return boolean
     */
    @Override
    public boolean updateCache(ContentValues values, String where, String[] whereValue) {
        boolean ret = false;

        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();


            // No matching rows gives false, the same as an error.
            if (db.update(SQLHelper.TABLE_USER, values, where, whereValue) > 0) {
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
            Cursor c = db.query(SQLHelper.TABLE_USER, null, where, whereValue, null, null, "_id desc", null);

            int cols_len = c.getColumnCount();
            while (c.moveToNext()) {
                for (int i = 0; i < cols_len; i++) {
                    String cols_name = c.getColumnName(i);
                    String cols_values = c.getString(c.getColumnIndex(cols_name));
                    if (cols_values == null) {
                        cols_values = "";
                    }
                    textParams.put(cols_name, cols_values);
                }
            }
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
            Cursor c = db.query(false, SQLHelper.TABLE_USER, null, null, null, null, null, null, null);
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
    }
}
