/*
 * Lists the auto-reply records written by MissedCallObserver, one row per number-and-SIM key,
 * newest first. Each row shows the send time and the time its two-day cooldown ends. The list is
 * rebuilt from SmsHistoryPrefs on creation and on every swipe-to-refresh, and each rebuild makes a
 * new SmsHistoryAdapter. Back returns to MainActivity.
 */
package com.allenia.lync;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.allenia.lync.BusinessLayer.DTOs.SmsHistoryItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SMSHistoryActivity extends AppCompatActivity {
    // Cooldown constant
    private static final long COOLDOWN_MS = 1000L * 60 * 60 * 24 * 2; // 2 days

    // SharedPreferences name (same as saved in MissedCallObserver)
    private static final String PREFS_SMS_HISTORY = "SmsHistoryPrefs";

    /**
     * The same list object is handed to the adapter, and the refresh handler clears it before
     * rebuilding.
     */
    List<SmsHistoryItem> smsHistoryList = new ArrayList<>();

    private SwipeRefreshLayout swipeRefresh;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smshistory);

        ImageButton btnBack = findViewById(R.id.btnBackSMSHistory);

        // Init swipeRefresh
        swipeRefresh = findViewById(R.id.swipeRefresh);

        EdgeToEdge.enable(this);
        View rootView = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        btnBack.setOnClickListener(v -> {

            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and closes whatever sits
            // above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();

        });

        swipeRefresh.setOnRefreshListener(() -> {

            // Without clearing, each refresh would append a second copy of every entry.
            smsHistoryList.clear(); // Clear existing list
            showSmsHistory();       // Fetch and populate latest data
            // showSmsHistory runs synchronously, so the spinner stops only after the list has been
            // rebuilt.
            swipeRefresh.setRefreshing(false); // Stop animation

        });

        showSmsHistory();
    }

    // Handle back button in action bar
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showSmsHistory() {

        SharedPreferences prefs = getSharedPreferences(PREFS_SMS_HISTORY, MODE_PRIVATE);
        Map<String, ?> allEntries = prefs.getAll();

        if (allEntries.isEmpty()) {
            return;
        }

        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {

            String key = entry.getKey(); // "+919999999999_SIM1"
            // Every value in this file is written with putLong by markSmsSent.
            long lastSentMillis = (long) entry.getValue();
            // Expiry is last send plus 172,800,000 ms, the same window canSendSms enforces.
            long expiryMillis = lastSentMillis + COOLDOWN_MS;

            String simLabel = "";
            String phoneNumber = key;

            // Parse SIM
            if (key.contains("_SIM")) {
                // For example, "+919999999999_SIM1" splits into "+919999999999" and "1", giving
                // the label "SIM1". Keys without "_SIM" show the whole key as the number with an
                // empty label.
                String[] parts = key.split("_SIM");
                phoneNumber = parts[0];
                simLabel = "SIM" + parts[1];
            }

            // Times are formatted in the device's default locale and time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.getDefault());

            String lastSentStr = sdf.format(new Date(lastSentMillis));
            String expiryStr = sdf.format(new Date(expiryMillis));

            SmsHistoryItem item = new SmsHistoryItem(simLabel, phoneNumber, lastSentStr, expiryStr, lastSentMillis);
            smsHistoryList.add(item);
        }

        // Sort so newest appears at top
        Collections.sort(smsHistoryList, (o1, o2) -> Long.compare(o2.lastSentMillis, o1.lastSentMillis));

        // Set adapter
        ListView listView = findViewById(R.id.listViewSmsHistory);
        // A new adapter is set on every call, so the ListView always shows the freshly built list.
        SmsHistoryAdapter adapter = new SmsHistoryAdapter(this, smsHistoryList);
        listView.setAdapter(adapter);

    }

}
