package com.cydanex.translator.dao;

import android.content.ContentValues;

import com.cydanex.translator.bean.MyUser;

import java.util.List;
import java.util.Map;

/**
 * Cache operations for MyUser records. Reads return string maps, and viewCache yields at most one
 * matching row.
 */
public interface UserDaoInface {
    public boolean updateCache(ContentValues values, String where, String[] users);

    public boolean addCache(MyUser users);

    public boolean deleteCache(String where, String[] users);

    /**
     * 根据存储的字段来查询，只能返回一条符合条件的数据
     *
     * @param column
     * @param columnvalue
     * @return
     */

    public Map<String, String> viewCache(String column, String[] columnvalue);

    /**
     * 查询所有
     *
     * @return
     */
    public List<Map<String, String>> listCache();

    public void clearFeedTable();
}
