/*
 * Contract for storing MyUser records in a local cache table. Rows are selected by SQL-style where
 * clauses with ? placeholders bound from whereValue, and updated through ContentValues.
 */
package com.cydanex.translator.dao;

import android.content.ContentValues;

import com.cydanex.translator.bean.MyUser;

import java.util.List;
import java.util.Map;

public interface UserDaoInface {
    public boolean updateCache(ContentValues values, String where, String[] whereValue);

    public boolean addCache(MyUser user);

    public boolean deleteCache(String where, String[] whereValue);

    /**
     * 根据存储的字段来查询，只能返回一条符合条件的数据
     *
     * @param where
     * @param whereValue
     * @return
     */

    public Map<String, String> viewCache(String where, String[] whereValue);

    /**
     * 查询所有
     *
     * @return
     */
    public List<Map<String, String>> listCache();

    /**
     * Clears the table behind this cache.
     */
    public void clearFeedTable();
}
