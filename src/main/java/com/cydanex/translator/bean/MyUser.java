/*
 * A plain holder for one cached chat contact: phone, nick name, head image url and user id, all
 * text. UserDao writes these four as user table columns and UserManager reads them back under the
 * same names.
 */
package com.cydanex.translator.bean;

/**
 * 聊天对方的用户信息（本地缓存）
 */
public class MyUser {
    private String phone;
    private String nickName;
    private String headUrl;
    private String userId;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
