/*
 * Carries the signed-in user's profile URL, full name, username, fatherUrl and login type, each
 * starting as an empty string rather than null. Plain getters and setters expose them, and the
 * setters store whatever they are given, including null. Serializable lets the whole object pass
 * through Java serialization.
 */
package com.belraria.videodownloader.vo;

import java.io.Serializable;

public class LoginInfo implements Serializable {
    public String profileUrl = "";
    public String fullname = "";
    public String username = "";
    public String fatherUrl = "";
    public String loginType = "";

    public String getFatherUrl() {
        return fatherUrl;
    }

    public void setFatherUrl(String fatherUrl) {
        this.fatherUrl = fatherUrl;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
