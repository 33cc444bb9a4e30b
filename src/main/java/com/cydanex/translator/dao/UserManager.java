/*
 * Finds, saves and updates cached chat contacts by wrapping one UserDao. Rows come back from
 * viewCache as string maps and toUser turns them into MyUser objects. One instance is shared
 * through getManage.
 */
package com.cydanex.translator.dao;

import android.content.ContentValues;
import android.database.SQLException;
import android.text.TextUtils;

import com.cydanex.translator.bean.MyUser;
import com.cydanex.translator.db.SQLHelper;

import java.util.Map;

/**
 * 用户管理（聊天对方的本地缓存）
 */
public class UserManager {

    /**
     * One shared instance, created lazily in getManage.
     */
    public static UserManager userManager;

    /**
     * Built from the context of the SQLHelper passed on the first getManage call; the helper
     * itself is not kept.
     */
    private UserDao userDao;

    private UserManager(SQLHelper dbHelper) throws SQLException {
        if (userDao == null)
            userDao = new UserDao(dbHelper.getContext());
    }

    /**
     * The argument matters only on the first call.
     */
    public static UserManager getManage(SQLHelper dbHelper) throws SQLException {
        if (userManager == null) {
            userManager = new UserManager(dbHelper);
        }
        return userManager;
    }

    /**
     * Returns null for an empty nick name or when no row matches.
     */
    public MyUser getUserByNickName(String nickName) {
        if (TextUtils.isEmpty(nickName)) {
            return null;
        }
        // When several rows share the nick name, viewCache gives the one with the smallest _id.
        return toUser(userDao.viewCache("nickName=?", new String[]{nickName}));
    }

    /**
     * Returns null for an empty phone or when no row matches.
     */
    public MyUser getUserByPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return null;
        }
        return toUser(userDao.viewCache("phone=?", new String[]{phone}));
    }

    /**
     * Always inserts a new row, so saving a user already stored adds a second row instead of
     * replacing the first; updateUser overwrites.
     */
    public boolean saveUser(MyUser user) {
        return userDao.addCache(user);
    }

    /**
     * Overwrites the row with the same nick name.
     */
    public boolean updateUser(MyUser user) {
        ContentValues values = new ContentValues();
        values.put("phone", user.getPhone());
        values.put("nickName", user.getNickName());
        values.put("headUrl", user.getHeadUrl());
        values.put("userId", user.getUserId());
        // The row is matched by the nick name held in the user itself, so a changed nick name
        // matches no row and gives false; every row with that nick name is overwritten.
        return userDao.updateCache(values, "nickName=?", new String[]{user.getNickName()});
    }

    /**
     * viewCache turns NULL columns into "", so stored nulls come back as empty strings, not null.
     */
    private MyUser toUser(Map<String, String> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }
        MyUser user = new MyUser();
        user.setPhone(map.get("phone"));
        user.setNickName(map.get("nickName"));
        user.setHeadUrl(map.get("headUrl"));
        user.setUserId(map.get("userId"));
        return user;
    }
}
