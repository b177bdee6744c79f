/*
 * Checks SMSHistoryActivity's list, built from "SmsHistoryPrefs": each key is a number plus
 * "_SIM1" or "_SIM2", and each value is the send time in milliseconds. Rows come from calling the
 * adapter's getView directly, so checks read row views without laying out the list. Contacts and
 * refresh are exercised through the providers from AppHost and the swipe listener.
 */
package com.allenia.lync;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class SMSHistoryActivityTest extends AppHost {
    /**
     * A fixed send time, so the expected texts can be formatted from it.
     */
    private static final long SENT = 1_765_000_000_000L;

    private SharedPreferences history() {
        return context.getSharedPreferences("SmsHistoryPrefs", 0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void listsNewestFirstWithSimColourNameAndTimes() {
        // The SIM2 entry is 60,000 ms, or one minute, later, so it must be listed first.
        history().edit().putLong("+919876543210_SIM1", SENT).putLong("+919123456789_SIM2", SENT + 60_000).commit();
        ContentValues contact = new ContentValues();
        contact.put(PhoneLookup.NUMBER, "+919123456789");
        contact.put(PhoneLookup.DISPLAY_NAME, "Ravi Kumar");
        // With this contact saved, the SIM2 row shows the name instead of the number.
        context.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, contact);

        SMSHistoryActivity activity = Robolectric.setupActivity(SMSHistoryActivity.class);
        ListView list = activity.findViewById(R.id.listViewSmsHistory);
        assertEquals(2, list.getAdapter().getCount());
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.getDefault());

        View newest = row(list, 0);
        assertEquals("SIM2", text(newest, R.id.tvSimLabel));
        assertEquals(context.getColor(R.color.sim2Color), ((TextView) newest.findViewById(R.id.tvSimLabel)).getCurrentTextColor());
        assertEquals("Ravi Kumar", text(newest, R.id.tvPhoneNumber));

        View oldest = row(list, 1);
        assertEquals("SIM1", text(oldest, R.id.tvSimLabel));
        assertEquals(context.getColor(R.color.sim1Color), ((TextView) oldest.findViewById(R.id.tvSimLabel)).getCurrentTextColor());
        // With no contact, the +91 prefix is dropped and the rest is grouped 3-3-4.
        assertEquals("987 654 3210", text(oldest, R.id.tvPhoneNumber));
        assertEquals("Sent on: " + format.format(SENT), text(oldest, R.id.tvLastSent));
        // Expiry is two days after sending: 2 × 24 × 60 × 60 × 1000 = 172,800,000 ms.
        assertEquals("Expires: " + format.format(SENT + 2 * 24 * 60 * 60 * 1000L), text(oldest, R.id.tvExpires));
    }

    @Test
    public void pullToRefreshListsANewEntryOnce() {
        history().edit().putLong("+919876543210_SIM1", SENT).commit();
        SMSHistoryActivity activity = Robolectric.setupActivity(SMSHistoryActivity.class);
        // Written after the screen loaded, so only a refresh can list it.
        history().edit().putLong("+919123456789_SIM1", SENT + 60_000).commit();

        SwipeRefreshLayout swipeRefresh = activity.findViewById(R.id.swipeRefresh);
        // The refresh listener is read from the "mListener" field and called, as a swipe would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipeRefresh, "mListener").onRefresh();
        ListView list = activity.findViewById(R.id.listViewSmsHistory);
        // Two rows, not three: a refresh rebuilds the list instead of adding to it.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("912 345 6789", text(row(list, 0), R.id.tvPhoneNumber));
        assertEquals("987 654 3210", text(row(list, 1), R.id.tvPhoneNumber));
    }

    @Test
    public void backOpensMain() {
        SMSHistoryActivity activity = Robolectric.setupActivity(SMSHistoryActivity.class);
        // Back starts MainActivity.
        activity.findViewById(R.id.btnBackSMSHistory).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }
}
