package com.allenia.lync.BusinessLayer.DTOs;

/**
 * Body of the login call: the user name and password as typed.
 */
public class LoginRequest {
    /**
     * Gson uses these field names as the JSON keys, so renaming one changes the request body.
     */
    private String userName;
    private String password;

    public LoginRequest(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }
}
