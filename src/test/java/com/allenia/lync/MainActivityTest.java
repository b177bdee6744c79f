/*
 * Exercises MainActivity's view and edit modes and the prefs behind them, only through clicks. The
 * edit helper enters edit mode, types a message, sets the SIM2 switch and presses Save or Cancel.
 * SIM1 is never touched, so it keeps the value copied from view mode. Checks read both the
 * view-mode widgets and the prefs file that MissedCallObserver opens.
 */
package com.allenia.lync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppHost {

    /**
     * button is R.id.btnSave or R.id.btnCancel and is pressed last.
     */
    private static void edit(MainActivity activity, String message, boolean sim2, int button) {
        activity.findViewById(R.id.btnEdit).performClick();
        ((EditText) activity.findViewById(R.id.etMessage)).setText(message);
        ((Switch) activity.findViewById(R.id.switchSim2)).setChecked(sim2);
        activity.findViewById(button).performClick();
    }

    @Test
    public void savedSettingsShowAndReachTheObserver() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Switch sim1 = activity.findViewById(R.id.switchSim1View);
        Switch sim2 = activity.findViewById(R.id.switchSim2View);
        // With nothing saved, view mode shows the defaults: SIM1 on, SIM2 off.
        assertTrue(sim1.isChecked());
        assertFalse(sim2.isChecked());

        // Saving must bring back view mode with the new message; SIM1 stays on because edit mode
        // copied it.
        edit(activity, "Busy now, will call back.", true, R.id.btnSave);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutEdit).getVisibility());
        assertEquals("Busy now, will call back.", ((TextView) activity.findViewById(R.id.tvSavedMessage)).getText().toString());
        assertTrue(sim1.isChecked());
        assertTrue(sim2.isChecked());

        // The same prefs that MissedCallObserver opens, so these values are what the observer will
        // use.
        SharedPreferences prefs = MissedCallObserver.openUserPrefs(context);
        assertEquals("Busy now, will call back.", prefs.getString("messageText", null));
        // The opposite default in each read proves that the key was really written.
        assertTrue(prefs.getBoolean("sim1", false));
        assertTrue(prefs.getBoolean("sim2", false));
    }

    @Test
    public void cancelAndEmptyMessageKeepTheSavedSettings() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        edit(activity, "First text", false, R.id.btnSave);

        // Cancel drops the second text and the SIM2 change; view mode still shows what was saved
        // first.
        edit(activity, "Second text", true, R.id.btnCancel);
        assertEquals("First text", ((TextView) activity.findViewById(R.id.tvSavedMessage)).getText().toString());
        assertFalse(((Switch) activity.findViewById(R.id.switchSim2View)).isChecked());

        // A blank message gives a toast and leaves the prefs alone. Reading sim2 with a default of
        // true shows that the first save stored false.
        edit(activity, "  ", true, R.id.btnSave);
        assertEquals("Please type a message.", ShadowToast.getTextOfLatestToast());
        SharedPreferences prefs = MissedCallObserver.openUserPrefs(context);
        assertEquals("First text", prefs.getString("messageText", null));
        assertFalse(prefs.getBoolean("sim2", true));
    }

    @Test
    public void topBarShowsTheUserAndOpensTheHistory() throws Exception {
        // commit() writes before the activity starts, so onCreate reads the name.
        MissedCallObserver.openUserPrefs(context).edit().putString("username", "asha").commit();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("asha", ((TextView) activity.findViewById(R.id.tvUsername)).getText().toString());
        // The history button starts SMSHistoryActivity.
        activity.findViewById(R.id.btnSmsHistory).performClick();
        assertEquals(SMSHistoryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
