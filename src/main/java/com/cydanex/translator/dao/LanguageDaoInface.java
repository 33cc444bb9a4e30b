/*
 * Store contract for language rows: add an item, delete, update or view rows by a where clause
 * with bound values, list rows as column-to-string maps, and clear the table.
 */
package com.cydanex.translator.dao;

import android.content.ContentValues;

import com.cydanex.translator.bean.LanguageItem;

import java.util.List;
import java.util.Map;

public interface LanguageDaoInface {
    boolean addCache(LanguageItem item);
     boolean deleteCache(String where,String[] whereValue);
     boolean updateCache(ContentValues values, String where, String[] whereValue);
     Map<String,String> viewCache(String where,String[] whereValue);
     List<Map<String,String>> listCache();
     void clearFeedTable();
}
