package com.talvirex.takenmate.modules;

import java.io.Serializable;

public class ContactInfo implements Serializable {

    String phone;
    String website;
    boolean inProgress;
    String wechat;
    String typeLabel;
    String landline;
    boolean read;
    String remark;
    LoginInfo payload;
    String username;

    public ContactInfo() {}

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }

    public String getWechat() {
        return wechat;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    public String getTypeLabel() {
        return typeLabel;
    }

    public void setTypeLabel(String typeLabel) {
        this.typeLabel = typeLabel;
    }

    public String getLandline() {
        return landline;
    }

    public void setLandline(String landline) {
        this.landline = landline;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setPayload(LoginInfo payload) {
        this.payload = payload;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
