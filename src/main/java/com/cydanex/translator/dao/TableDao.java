/*
 * Gives insert, update, delete and read access to one table of the database that SQLHelper opens,
 * with the table fixed for each instance. Each call opens the writable database, runs one
 * statement and closes it in finally, so no connection is held between calls. Failures come back
 * as false, an empty map or a shorter list rather than as exceptions. Reads turn every column into
 * a string, with SQL NULL as the empty string.
 */
package com.cydanex.translator.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cydanex.translator.db.SQLHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 单表数据库操作：语种表和用户表共用，写法同 OrderDao
 */
public class TableDao {

    /**
     * Each instance builds its own SQLHelper from the context given to the constructor.
     */
    private SQLHelper helper = null;
    private String table;

    public TableDao(Context context, String table) {
        helper = new SQLHelper(context);
        this.table = table;
    }

    /**
     * 添加一行
     */
    protected boolean insert(ContentValues initialValues) {
        boolean ret = false;

        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();

            // insert returns -1 on failure. Exceptions also yield false.
            if (db.insert(table, null, initialValues) != -1) {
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

    /**
     * Returns true only when at least one row was removed; no match and an error both give false,
     * and a null where removes every row.
     */
    public boolean deleteCache(String where, String[] whereValue) {
        boolean ret = false;

        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();

            if (db.delete(table, where, whereValue) > 0) {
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
     * 更新
     *
     * @return boolean
     */
    public boolean updateCache(ContentValues values, String where, String[] whereValue) {
        // A null where applies the values to every row; a key naming a column the table lacks
        // makes update throw, which also ends as false.
        boolean ret = false;

        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();


            // No matching rows gives false, the same as an error.
            if (db.update(table, values, where, whereValue) > 0) {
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


    /**
     * Returns one row as a column-to-text map, or an empty map, never null, on no match or error.
     * Rows are read newest first by _id and each one overwrites the same map, so the oldest match
     * wins: if rows 3 and 7 match, row 7 is read first and row 3 replaces it.
     */
    public Map<String, String> viewCache(String where, String[] whereValue) {
        SQLiteDatabase db = null;
        Map<String, String> textParams = new HashMap<String, String>();

        try {
            db = helper.getWritableDatabase();
            // Sorting by "_id desc" needs an _id column, which all three SQLHelper tables have.
            Cursor c = db.query(table, null, where, whereValue, null, null, "_id desc", null);

            int cols_len = c.getColumnCount();
            while (c.moveToNext()) {
                for (int i = 0; i < cols_len; i++) {
                    String cols_name = c.getColumnName(i);
                    // getString turns numbers into text, e.g. a price of 12.5 comes back as
                    // "12.5".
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


    /**
     * Returns every row of the table, one map per row, in the order SQLite gives since no sort is
     * asked for; an error keeps the rows read before it.
     */
    public List<Map<String, String>> listCache() {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();

        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            Cursor c = db.query(false, table, null, null, null, null, null, null, null);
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

    public void clearFeedTable() {
    }
}
