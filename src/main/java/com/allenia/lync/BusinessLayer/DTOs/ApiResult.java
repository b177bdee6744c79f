/*
 * Read-only wrapper for a server reply: status code, success flag, error list and typed model. The
 * class itself never sets these fields.
 */
package com.allenia.lync.BusinessLayer.DTOs;

import java.util.List;

public class ApiResult<T> {
    private int status;
    private boolean succeeded;
    private List<ApiError> errors;
    private T model;

    public int getStatus() {
        return status;
    }

    public boolean isSucceeded() {
        return succeeded;
    }

    public List<ApiError> getErrors() {
        return errors;
    }

    public T getModel() {
        return model;
    }
}
