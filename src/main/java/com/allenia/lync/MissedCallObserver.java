/*
 * Handles a change notification by reading the newest missed call from the call log, finding the
 * SIM slot that received it, and sending the saved reply text from that SIM. The reply is sent
 * only if the caller's number starts with "+91". The reply text and the per-SIM switches come from
 * the encrypted user_prefs, which are opened once in the constructor and read on every send. A
 * separate plain preferences file records a send time for each number-and-SIM pair, and sends to
 * that pair are skipped for two days; SMSHistoryActivity lists the same file. Control runs
 * onChange, then checkForMissedCall, then sendSms, which calls canSendSms and markSmsSent.
 */
package com.allenia.lync;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.CallLog;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.Log;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

public class MissedCallObserver extends ContentObserver {
    /**
     * 1000 × 60 × 60 × 24 × 2 = 172,800,000 ms; a reply to the same number on the same SIM is
     * blocked for this long after its last recorded send.
     */
    private static final long COOLDOWN_MS = 1000L * 60 * 60 * 24 * 2; // 2 days
    /**
     * Holds one long timestamp per "<number>_SIM<n>" key. SMSHistoryActivity opens the same file
     * name, so the two must stay equal for the history screen to show these records.
     */
    private static final String PREFS_SMS_HISTORY = "SmsHistoryPrefs";

    private Context context;
    /**
     * Stays null if opening fails in the constructor; sendSms then treats both SIMs as disabled
     * and sends nothing.
     */
    private SharedPreferences prefs;
    private static final String PREF_NAME = "user_prefs";

    public MissedCallObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;

        try {
            // Key store and crypto failures are caught and printed, so construction still succeeds
            // with prefs left null.
            prefs = openUserPrefs(context);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }



    /**
     * Opens the encrypted user_prefs that LoginActivity, RegisterDeviceActivity and MainActivity
     * share with this observer.
     */
    static SharedPreferences openUserPrefs(Context context) throws GeneralSecurityException, IOException {
        // Preference names are encrypted with AES256-SIV, which is deterministic, so lookups by
        // key still work. Values use AES256-GCM under a master key built by MasterKey.Builder.
        return EncryptedSharedPreferences.create(
                context,
                PREF_NAME,
                new MasterKey.Builder(context)
                        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                        .build(),
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        );
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // The changed row is not inspected; every notification re-reads the newest missed call,
        // and the cooldown in canSendSms keeps repeated notifications from texting the same pair
        // again.
        checkForMissedCall();
    }

    private void checkForMissedCall() {
        Cursor cursor = null;
        try {
            // Only MISSED_TYPE rows are selected, sorted newest first, so moveToFirst lands on the
            // latest missed call. The null projection returns all columns.
            cursor = context.getContentResolver().query(
                    CallLog.Calls.CONTENT_URI,
                    null,
                    CallLog.Calls.TYPE + " = ?",
                    new String[]{String.valueOf(CallLog.Calls.MISSED_TYPE)},
                    CallLog.Calls.DATE + " DESC"
            );

            // A null cursor or no missed calls at all ends the method without sending.
            if (cursor != null && cursor.moveToFirst()) {
                String number = cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.NUMBER));

                // simSlot stays 0 if the row has no subscription column, holds
                // INVALID_SUBSCRIPTION_ID, or matches no active subscription.
                int simSlot = 0; // default SIM1
                // getColumnIndex returns -1 instead of throwing when the column is absent.
                int subIdIndex = cursor.getColumnIndex("subscription_id");
                int subId = SubscriptionManager.INVALID_SUBSCRIPTION_ID;

                if (subIdIndex != -1) {
                    subId = cursor.getInt(subIdIndex);
                }

                if (subId != SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
                    SubscriptionManager subscriptionManager =
                            (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);

                    if (subscriptionManager != null) {
                        // The call's subscription id is mapped to a physical slot index (0 for the
                        // first SIM, 1 for the second), which sendSms compares with each active
                        // subscription's slot.
                        List<SubscriptionInfo> subInfos = subscriptionManager.getActiveSubscriptionInfoList();

                        if (subInfos != null) {
                            for (SubscriptionInfo sub : subInfos) {
                                if (sub.getSubscriptionId() == subId) {
                                    simSlot = sub.getSimSlotIndex();
                                    break;
                                }
                            }
                        }
                    }
                }

                sendSms(number, simSlot);

            }

        } catch (Exception e) {
            // Any exception, such as getColumnIndexOrThrow not finding NUMBER, is printed here,
            // and the finally block still closes the cursor.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    @SuppressLint("MissingPermission")
    private void sendSms(String number, int preferredSimSlot) {
        String message = prefs != null ? prefs.getString("messageText", "") : "";

        // Get SIM1 and SIM2 checkbox values from preferences
        boolean isSim1Allowed = prefs != null && prefs.getBoolean("sim1", true);
        // Keys that were never saved default to SIM1 on and SIM2 off. With prefs null, both are
        // false.
        boolean isSim2Allowed = prefs != null && prefs.getBoolean("sim2", false);

        if (!isSim1Allowed && !isSim2Allowed) {
            Log.d("MissedCallObserver", "Both SIMs disabled in preferences. SMS not sent.");
            return;
        }

        SubscriptionManager subscriptionManager =
                (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);

        if (subscriptionManager != null) {

            List<SubscriptionInfo> subInfos = subscriptionManager.getActiveSubscriptionInfoList();

            // The loop sends at most once. The first subscription whose slot is allowed and equals
            // preferredSimSlot ends the method through the return, whether or not the cooldown let
            // it send. Example: a call missed on slot 1 with sim2 off matches nothing, so nothing
            // is sent and nothing is logged.
            if (subInfos != null && !subInfos.isEmpty()) {
                try {
                    // Loop over SIMs
                    for (SubscriptionInfo sub : subInfos) {
                        int subId = sub.getSubscriptionId();
                        int slot = sub.getSimSlotIndex();
                        String simName = sub.getDisplayName().toString();

                        // Only proceed if SIM is allowed
                        if ((slot == 0 && isSim1Allowed) || (slot == 1 && isSim2Allowed)) {

                            // Only send on the SIM where call was missed
                            if (slot == preferredSimSlot && number.startsWith("+91")) {

                                // Check cooldown
                                if (canSendSms(number, slot)) {
                                    // The message goes out from the matched slot's subscription
                                    // rather than the default SMS SIM.
                                    SmsManager smsManager = SmsManager.getSmsManagerForSubscriptionId(subId);
                                    // A message longer than one SMS goes out in parts.
                                    ArrayList<String> parts = smsManager.divideMessage(message);
                                    // divideMessage splits the text into segment-sized parts, and
                                    // a single part goes through sendTextMessage. No sent or
                                    // delivery intents are passed, so the outcome is not observed
                                    // here.
                                    if (parts.size() > 1) {
                                        smsManager.sendMultipartTextMessage(number, null, parts, null, null);
                                    } else {
                                        smsManager.sendTextMessage(number, null, message, null, null);
                                    }

                                    Log.d("MissedCallObserver", "Sent SMS via SIM: " + simName);

                                    // Save to SMS history preferences
                                    markSmsSent(number, slot);

                                } else {
                                    Log.d("SMS_HISTORY", "Cooldown not passed for " + simName);
                                }
                                // This leaves after the first matching SIM, so later subscriptions
                                // in the list are never tried.
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    // If the send throws, markSmsSent is skipped, so no cooldown starts for that
                    // attempt.
                    e.printStackTrace();
                }

            } else {
                Log.d("MissedCallObserver", "No active SIMs found. SMS not sent.");
            }
        } else {
            Log.d("MissedCallObserver", "SubscriptionManager not available. SMS not sent.");
        }

    }

    // Check if 2 days passed since last SMS
    private boolean canSendSms(String number, int simSlot) {
        SharedPreferences smsPrefs = context.getSharedPreferences(PREFS_SMS_HISTORY, Context.MODE_PRIVATE);

        // The key is the number plus "_SIM" plus the 1-based slot, e.g. "+919999999999" on slot 0
        // gives "+919999999999_SIM1". A missing key reads as 0, so the first send to a pair always
        // passes.
        long lastSent = smsPrefs.getLong(number + "_SIM" + (simSlot + 1), 0);

        // The comparison is strict, so a send exactly 172,800,000 ms after the last one is still
        // blocked.
        return (System.currentTimeMillis() - lastSent) > COOLDOWN_MS;
    }

    // Save last sent time in preferences
    private void markSmsSent(String number, int simSlot) {
        SharedPreferences smsPrefs = context.getSharedPreferences(PREFS_SMS_HISTORY, Context.MODE_PRIVATE);

        // The timestamp is stored only after the send call returns, with no delivery
        // confirmation, so a send that later fails still starts the cooldown.
        smsPrefs.edit()
                .putLong(number + "_SIM" + (simSlot + 1), System.currentTimeMillis())
                .apply();

        // apply updates the in-memory preferences at once, so a canSendSms call right after this
        // already sees the new time.
        Log.d("SMS_HISTORY", "Marked SMS sent for " + number + " via SIM" + (simSlot + 1));
    }



}
