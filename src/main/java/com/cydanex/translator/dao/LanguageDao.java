/*
 * Writes language items into the language table through TableDao.insert, taking the id, name and
 * price of each item; reads go through the inherited viewCache and listCache.
 */
package com.cydanex.translator.dao;

import android.content.ContentValues;
import android.content.Context;

import com.cydanex.translator.bean.LanguageItem;
import com.cydanex.translator.db.SQLHelper;

/**
 * 语种数据库操作类
 */
public class LanguageDao extends TableDao implements LanguageDaoInface {

    public LanguageDao(Context context) {
        super(context, SQLHelper.TABLE_LANGUAGE);
    }

    /**
     * 添加语种
     */
    @Override
    public boolean addCache(LanguageItem item) {
        // The keys are the language table's columns; _id is left out so SQLite assigns it, and a
        // failed insert gives false.
        ContentValues initialValues = new ContentValues();
        initialValues.put("id", item.getId());
        initialValues.put("name", item.getName());
        initialValues.put("price", item.getPrice());
        return insert(initialValues);
    }
}
