package com.talvirex.takenmate.modules;

public class Session {

    boolean remember;
    boolean autoLogin;
    String token;
    String userName;
    boolean oldUser;

    public Session() {}

    public boolean isRemember() {
        return remember;
    }

    public void setRemember(boolean remember) {
        this.remember = remember;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setOldUser(boolean oldUser) {
        this.oldUser = oldUser;
    }
}
