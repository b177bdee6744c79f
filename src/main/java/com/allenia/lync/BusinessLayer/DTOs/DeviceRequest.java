/*
 * Request body carrying a single device identifier. It is fixed at construction and has no setter.
 */
package com.allenia.lync.BusinessLayer.DTOs;

public class DeviceRequest {
    private String deviceId;

    public DeviceRequest(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
