/*
 * Plain holder for a chat partner's IM username, nickname and avatar path. UserUtils keys these
 * objects by username.
 */
package com.easemob.chatuidemo.domain;

/** 聊天对方: username 是 IM 账号(手机号) */
public class User {
    private String username;
    private String nick;
    private String avatar;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
