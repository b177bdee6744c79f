package com.allenia.lync.BusinessLayer.DTOs;

import java.io.Serializable;

/**
 * The signed-in user that login returns. Serializable, since it travels to RegisterDeviceActivity
 * as the "USER_OBJ" intent extra.
 */
public class UserModel implements Serializable {
    /**
     * Gson fills these from matching JSON keys and no constructor sets them, so renaming a field
     * breaks parsing.
     */
    private String token;
    private String userName;
    private String fullName;

    public String getToken() {
        return token;
    }

    public String getUserName() {
        return userName;
    }

    public String getFullName() {
        return fullName;
    }
}
