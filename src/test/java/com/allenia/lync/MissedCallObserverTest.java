/*
 * Sets up two active subscriptions, ids 11 and 12 in slots 0 and 1, saves a reply message, then
 * opens MainActivity so its observer listens on the call log. Each missed call is inserted through
 * the content resolver, and the main looper is idled so the observer runs before any assertion.
 * Sent texts are read for each subscription from its SMS manager shadow, and the "SmsHistoryPrefs"
 * file shows what was recorded as sent.
 */
package com.allenia.lync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

/** Missed calls reach MissedCallObserver through MainActivity's registration on the call log. */
public class MissedCallObserverTest extends AppHost {
    private static final String MESSAGE = "Sorry I missed your call.";

    @Before
    public void setUpPhone() throws Exception {
        // Slot 0 maps to SIM1 and slot 1 to SIM2, as the history key for subscription 11 shows.
        shadowOf(context.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(11).setSimSlotIndex(0).setDisplayName("Jio").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(12).setSimSlotIndex(1).setDisplayName("Airtel").buildSubscriptionInfo());
        // Only the message is saved, so the SIM switches keep their defaults: SIM1 on, SIM2 off.
        MissedCallObserver.openUserPrefs(context).edit().putString("messageText", MESSAGE).commit();
        Robolectric.setupActivity(MainActivity.class);
    }

    private void missedCall(String number, int subscriptionId) {
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, number);
        call.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
        call.put(CallLog.Calls.DATE, System.currentTimeMillis());
        // This column ties the call to a subscription, and so to a SIM.
        call.put("subscription_id", subscriptionId);
        context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
        // Idling delivers the change notification, so the observer has run when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ShadowSmsManager sms(int subscriptionId) {
        return shadowOf(SmsManager.getSmsManagerForSubscriptionId(subscriptionId));
    }

    private SharedPreferences history() {
        return context.getSharedPreferences("SmsHistoryPrefs", 0);
    }

    @Test
    public void missedCallIsTextedOnceOnItsSim() {
        missedCall("+919876543210", 11);
        ShadowSmsManager.TextSmsParams sent = sms(11).getLastSentTextMessageParams();
        assertEquals("+919876543210", sent.getDestinationAddress());
        assertEquals(MESSAGE, sent.getText());
        assertNull(sms(12).getLastSentTextMessageParams());
        // Exactly one history entry, keyed as number plus "_SIM1".
        assertEquals(history().getAll().keySet(), java.util.Set.of("+919876543210_SIM1"));

        sms(11).clearLastSentTextMessageParams();
        // A second missed call from the same number on the same SIM sends nothing, since one is
        // already in the history.
        missedCall("+919876543210", 11);
        assertNull(sms(11).getLastSentTextMessageParams());
    }

    @Test
    public void longMessageIsTextedInParts() throws Exception {
        // The 25-character message repeated 8 times is 200 characters, longer than 160, so it must
        // go as a multipart text.
        String message = MESSAGE.repeat(8);
        MissedCallObserver.openUserPrefs(context).edit().putString("messageText", message).commit();
        missedCall("+919876543210", 11);
        assertEquals(message, String.join("", sms(11).getLastSentMultipartTextMessageParams().getParts()));
    }

    @Test
    public void foreignNumberAndDisabledSimAreNotTexted() {
        // The +1 number gets no text even on the enabled SIM1. The +91 call comes on subscription
        // 12, and SIM2 is off by default, so it gets none either.
        missedCall("+14155550100", 11);
        missedCall("+919812345678", 12);
        assertNull(sms(11).getLastSentTextMessageParams());
        assertNull(sms(12).getLastSentTextMessageParams());
        assertEquals(0, history().getAll().size());
    }
}
