package com.talvirex.takenmate.modules;

import java.io.Serializable;

public class LoginInfo implements Serializable {

    String busterCommentId;
    String fromAppFbId;

    public LoginInfo() {}

    public void setBusterCommentId(String busterCommentId) {
        this.busterCommentId = busterCommentId;
    }

    public void setFromAppFbId(String fromAppFbId) {
        this.fromAppFbId = fromAppFbId;
    }
}
