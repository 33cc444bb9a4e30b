/*
 * Process-wide access to stored languages, backed by a LanguageDao built from the helper's
 * context. getManage creates one shared instance on its first call. getUserLanguage keeps the
 * loaded list in a static field and returns that list until it is empty. Lookups by id go straight
 * to the DAO, while save and update replace the static list with the caller's list before writing
 * each item.
 */
package com.cydanex.translator.dao;

import android.content.ContentValues;
import android.database.SQLException;
import android.text.TextUtils;

import com.cydanex.translator.bean.LanguageItem;
import com.cydanex.translator.db.SQLHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LanguageManage {
    private LanguageDao languageDao;
    /**
     * Set by the first getManage call; the helper passed on later calls is ignored.
     */
    public static LanguageManage languageManage;
    /**
     * Shared by all callers; filled by getUserLanguage and replaced by saveUserLanguage and
     * updateUserLanguage.
     */
    public static ArrayList<LanguageItem> userLanguages = null;
    private boolean userExist = false;
    /**
     * 构造方法
     */
    private LanguageManage(SQLHelper paramDBHelper) throws SQLException {
        if (languageDao == null) {
            languageDao = new LanguageDao(paramDBHelper.getContext());
        }
    }

    /**
     * 获取LanguageManage
     */
    public static LanguageManage getManage(SQLHelper paramDBHelper)
            throws SQLException {
        if (languageManage == null) {
            languageManage = new LanguageManage(paramDBHelper);
        }
        return languageManage;
    }
    public ArrayList<LanguageItem> getUserLanguage() {
        // A non-empty list is reused as is, while a null or empty one causes a reload, so an empty
        // table is queried again on every call.
        if (userLanguages != null && userLanguages.size() > 0) {
            return userLanguages;
        } else {
            // Each row's "id" and "price" strings are parsed and letter stays null, so a row with
            // id "2" and price "0.5" gives id 2 and price 0.5.
            userLanguages = new ArrayList<LanguageItem>();
             List<Map<String,String>> cacheList=languageDao.listCache();
        if (cacheList != null && !cacheList.isEmpty()) {
            this.userExist = true;
            int count = cacheList.size();
            for (int i = 0; i < count; i++) {
                LanguageItem languageItem = new LanguageItem();
                languageItem.setId(Integer.valueOf(cacheList.get(i).get("id")));
                languageItem.setName(cacheList.get(i).get("name"));
                languageItem.setPrice(Double.valueOf(cacheList.get(i).get("price")));
                userLanguages.add(languageItem);
            }
        }
        return userLanguages;
        }
    }

    /**
     * Returns null when id is zero or negative, or when no row matches "id=?" with the id bound as
     * text, e.g. 7 is bound as "7".
     */
    public LanguageItem getUserLanguageById(int id) {
        LanguageItem languageItem = null;
        if (id > 0) {
            String where = "id=?";
            String[] whereValue = {String.valueOf(id)};
             Map<String,String> cache= languageDao.viewCache(where,whereValue);
            if(cache != null && !cache.isEmpty()){
                languageItem=new LanguageItem();
                if (!TextUtils.isEmpty(cache.get("id"))) {
                    languageItem.setId(Integer.valueOf(cache.get("id")));
                }
                languageItem.setName(cache.get("name"));
                languageItem.setPrice(Double.valueOf(cache.get("price")));
            }
        }
        return languageItem;
    }

    /**
     * Any exception is printed and null returned, including NumberFormatException for text such as
     * "abc".
     */
    public LanguageItem getUserLanguageById(String id) {
        LanguageItem languageItem=null;
        try{
           languageItem= getUserLanguageById(Integer.parseInt(id));
        }catch (Exception e){
            e.printStackTrace();
        }
        return languageItem;
    }

    public void saveUserLanguage(ArrayList<LanguageItem> userList) {
        // The static cache becomes the caller's own list object, so later changes to that list
        // show up in getUserLanguage.
        this.userLanguages = userList;
        for (int i = 0; i < userList.size(); i++) {
            LanguageItem lanItem = userList.get(i);
            lanItem.setId(userList.get(i).getId());
            lanItem.setName(userList.get(i).getName());
            lanItem.setPrice(userList.get(i).getPrice());
            languageDao.addCache(lanItem);
        }
    }

    public void updateUserLanguage(ArrayList<LanguageItem> userList) {
        this.userLanguages = userList;
        for (int i = 0; i < userList.size(); i++) {
            LanguageItem lanItem = userList.get(i);
            lanItem.setId(userList.get(i).getId());
            lanItem.setName(userList.get(i).getName());
            lanItem.setPrice(userList.get(i).getPrice());
            ContentValues values = new ContentValues();
            values.put("name", lanItem.getName());
            values.put("id", lanItem.getId());
            values.put("price", lanItem.getPrice());
            // Each item's name, id and price are written to the rows whose id equals its id; the
            // DAO's result is not checked.
            String where="id=?";
            String[] whereValue={String.valueOf(lanItem.getId())};
            languageDao.updateCache(values,where,whereValue);
        }
    }
}
