/*
 * Mutable request body that describes a device to register for a person: owner name, device id,
 * device name, device type, OS version and business type. It can be built at once through the
 * six-argument constructor or left empty and filled through setters. No field is checked or
 * defaulted, so any unset field stays null.
 */
package com.allenia.lync.BusinessLayer.DTOs;

public class RegisterDeviceRequest {

    private String PersonName;
    private String DeviceId;
    private String DeviceName;
    private String DeviceType;
    private String OSVersion;
    private String BusinessType;

    /**
     * Leaves every field null until a setter assigns it.
     */
    public RegisterDeviceRequest() {
    }

    /**
     * Arguments map in this order: person name, device id, device name, device type, OS version,
     * business type; swapping two of these strings still compiles.
     */
    public RegisterDeviceRequest(String personName, String deviceId, String deviceName,
                                  String deviceType, String osVersion, String businessType) {
        this.PersonName = personName;
        this.DeviceId = deviceId;
        this.DeviceName = deviceName;
        this.DeviceType = deviceType;
        this.OSVersion = osVersion;
        this.BusinessType = businessType;
    }

    public String getPersonName() {
        return PersonName;
    }

    public void setPersonName(String personName) {
        this.PersonName = personName;
    }

    public String getDeviceId() {
        return DeviceId;
    }

    public void setDeviceId(String deviceId) {
        this.DeviceId = deviceId;
    }

    public String getDeviceName() {
        return DeviceName;
    }

    public void setDeviceName(String deviceName) {
        this.DeviceName = deviceName;
    }

    public String getDeviceType() {
        return DeviceType;
    }

    public void setDeviceType(String deviceType) {
        this.DeviceType = deviceType;
    }

    public String getOSVersion() {
        return OSVersion;
    }

    public void setOSVersion(String OSVersion) {
        this.OSVersion = OSVersion;
    }

    public String getBusinessType() {
        return BusinessType;
    }

    public void setBusinessType(String businessType) {
        this.BusinessType = businessType;
    }

}
