/*
 * Writes MyUser records into the user table through TableDao.insert; reads and updates go through
 * the inherited methods, mostly by way of UserManager.
 */
package com.cydanex.translator.dao;

import android.content.ContentValues;
import android.content.Context;

import com.cydanex.translator.bean.MyUser;
import com.cydanex.translator.db.SQLHelper;

/**
 * 用户数据库操作类
 */
public class UserDao extends TableDao implements UserDaoInface {

    public UserDao(Context context) {
        super(context, SQLHelper.TABLE_USER);
    }

    /**
     * 添加用户
     */
    @Override
    public boolean addCache(MyUser item) {
        // Each key is a user table column and _id is left to SQLite; nothing here stops a second
        // row with the same nick name, which matters because UserManager finds and updates users
        // by nick name.
        ContentValues initialValues = new ContentValues();
        initialValues.put("phone", item.getPhone());
        initialValues.put("nickName", item.getNickName());
        initialValues.put("headUrl", item.getHeadUrl());
        initialValues.put("userId", item.getUserId());
        return insert(initialValues);
    }
}
