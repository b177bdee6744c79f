/*
 * Bundles one sent-message record: SIM label, phone number, preformatted sent and expiry text, and
 * the raw send time.
 */
package com.allenia.lync.BusinessLayer.DTOs;

/**
 * DTO representing a single SMS history entry.
 */
public class SmsHistoryItem {
    public String simLabel;
    public String phoneNumber;
    public String lastSentStr;
    public String expiryStr;
    /**
     * Numeric form of the send time; unlike lastSentStr, it can be compared directly.
     */
    public long lastSentMillis;

    public SmsHistoryItem(String simLabel, String phoneNumber, String lastSentStr, String expiryStr, long lastSentMillis) {
        this.simLabel = simLabel;
        this.phoneNumber = phoneNumber;
        this.lastSentStr = lastSentStr;
        this.expiryStr = expiryStr;
        this.lastSentMillis = lastSentMillis;
    }
}
