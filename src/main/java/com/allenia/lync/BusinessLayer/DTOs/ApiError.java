package com.allenia.lync.BusinessLayer.DTOs;

/**
 * One error of an ApiResult, filled only by deserialization.
 */
public class ApiError {
    /**
     * Stays null when the JSON has no "message" field.
     */
    private String message;

    public String getMessage() {
        return message;
    }
}
