/*
 * Opens the per-user prefs once in onCreate and uses them both to show the settings and to save
 * edits. View mode shows the saved values in read-only switches, and edit mode copies them into
 * editable ones. Save writes all three keys in one apply, then returns to view mode through
 * showSavedSettings, which Cancel also uses. The call-log observer is registered here on the main
 * looper and unregistered in onDestroy, so it listens only while this activity lives.
 */
package com.allenia.lync;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Shows the signed-in user and the auto-reply settings (message, SIM1, SIM2) that
 * MissedCallObserver reads, lets them be edited, and keeps the observer on the call log.
 */
public class MainActivity extends AppCompatActivity {
    TextView tvSavedMessage;
    /**
     * The "View" switches show what is saved; the other two are the editable copies used in edit
     * mode.
     */
    Switch switchSim1View, switchSim2View, switchSim1, switchSim2;
    EditText etMessage;
    View layoutView, layoutEdit;

    /**
     * Left null if openUserPrefs throws; every later use checks for that.
     */
    private SharedPreferences prefs;
    private MissedCallObserver missedCallObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_main);

        tvSavedMessage = findViewById(R.id.tvSavedMessage);
        switchSim1View = findViewById(R.id.switchSim1View);
        switchSim2View = findViewById(R.id.switchSim2View);
        switchSim1 = findViewById(R.id.switchSim1);
        switchSim2 = findViewById(R.id.switchSim2);
        etMessage = findViewById(R.id.etMessage);
        layoutView = findViewById(R.id.layoutView);
        layoutEdit = findViewById(R.id.layoutEdit);

        try {
            prefs = MissedCallObserver.openUserPrefs(this);
            TextView tvUsername = findViewById(R.id.tvUsername);
            // Falls back to the R.string.admin text when no user name has been saved.
            tvUsername.setText(prefs.getString("username", getString(R.string.admin)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        showSavedSettings();

        findViewById(R.id.btnEdit).setOnClickListener(v -> {
            // The edit fields start from what view mode shows, which is the saved state.
            etMessage.setText(tvSavedMessage.getText());
            switchSim1.setChecked(switchSim1View.isChecked());
            switchSim2.setChecked(switchSim2View.isChecked());
            layoutView.setVisibility(View.GONE);
            layoutEdit.setVisibility(View.VISIBLE);
        });

        findViewById(R.id.btnSave).setOnClickListener(v -> {
            String message = etMessage.getText().toString().trim();
            // The message is trimmed, so a blank one is refused and nothing is written.
            if (message.isEmpty()) {
                Toast.makeText(this, "Please type a message.", Toast.LENGTH_SHORT).show();
                return;
            }
            // Without prefs the edit is dropped, but the screen still goes back to view mode.
            if (prefs != null) {
                prefs.edit()
                        .putString("messageText", message)
                        .putBoolean("sim1", switchSim1.isChecked())
                        .putBoolean("sim2", switchSim2.isChecked())
                        .apply();
            }
            showSavedSettings();
        });

        // Cancel discards the edit fields simply by showing the saved values again.
        findViewById(R.id.btnCancel).setOnClickListener(v -> showSavedSettings());

        findViewById(R.id.btnSmsHistory).setOnClickListener(v ->
                startActivity(new Intent(this, SMSHistoryActivity.class)));

        // Asked on every create, with request code 1.
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.SEND_SMS,
                Manifest.permission.READ_CONTACTS
        }, 1);

        // Answers missed calls while the app runs.
        missedCallObserver = new MissedCallObserver(getApplicationContext(), new Handler(Looper.getMainLooper()));
        // Passing true also reports changes to URIs below the call log URI.
        getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, missedCallObserver);

        View rootView = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so the observer stops once the screen is gone.
        getContentResolver().unregisterContentObserver(missedCallObserver);
        super.onDestroy();
    }

    // The defaults are MissedCallObserver's: SIM1 on and SIM2 off when nothing is saved.
    private void showSavedSettings() {
        // With prefs null, the message shows empty and both switches show off, not the usual
        // SIM1-on default.
        tvSavedMessage.setText(prefs != null ? prefs.getString("messageText", "") : "");
        switchSim1View.setChecked(prefs != null && prefs.getBoolean("sim1", true));
        switchSim2View.setChecked(prefs != null && prefs.getBoolean("sim2", false));
        layoutEdit.setVisibility(View.GONE);
        layoutView.setVisibility(View.VISIBLE);
    }
}
