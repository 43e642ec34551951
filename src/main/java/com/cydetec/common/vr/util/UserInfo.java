/*
 * Carries a user's id, name and token and serializes them with Gson; StaticDataHelper parses the
 * same JSON back into these fields.
 */
package com.cydetec.common.vr.util;

import com.google.gson.Gson;

/**
 * The signed-in user the page asks for (getUserInfo), as JSON.
 */
public class UserInfo {
    private String userId;
    private String userName;
    /**
     * Serialized with the other fields, so the token appears in toJsonString's output.
     */
    private String token;

    public UserInfo(String userId, String userName, String token) {
        this.userId = userId;
        this.userName = userName;
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }

    public String toJsonString() {
        return new Gson().toJson(this);
    }
}
