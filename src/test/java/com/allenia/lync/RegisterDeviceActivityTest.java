/*
 * Tests RegisterDeviceActivity as LoginActivity opens it: an account is logged in with no device
 * added, and the intent that login starts, with its USER_OBJ extra, builds the screen. A
 * successful registration must make a later session check pass. A blank name, a missing user or a
 * refused request must each leave the user on the right screen.
 */
package com.allenia.lync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Build;
import android.widget.EditText;

import com.allenia.lync.BusinessLayer.DTOs.UserModel;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegisterDeviceActivityTest extends AppHost {

    /** The screen as LoginActivity opens it for a user whose device is not registered yet. */
    private RegisterDeviceActivity openForNewDevice(String userName) throws Exception {
        // No device is added, so verify fails and login opens registration.
        api.addAccount(userName, "secret", "Test User");
        Intent intent = awaitStarted(logIn(userName, "secret"));
        // Building the screen from the intent that login started gives it the same user extra.
        return Robolectric.buildActivity(RegisterDeviceActivity.class, intent).setup().get();
    }

    @Test
    public void registeredDeviceOpensMainAndPassesTheSessionCheck() throws Exception {
        RegisterDeviceActivity activity = openForNewDevice("kiran");
        EditText deviceName = activity.findViewById(R.id.etDeviceName);
        // The device name starts out filled with the manufacturer and model.
        assertEquals(Build.MANUFACTURER + " " + Build.MODEL, deviceName.getText().toString());

        ((EditText) activity.findViewById(R.id.etPersonName)).setText("Kiran");
        activity.findViewById(R.id.btnSave).performClick();
        // Registration succeeded, so the screen moves on to MainActivity.
        assertEquals(MainActivity.class.getName(), awaitStarted(activity).getComponent().getClassName());

        // The stand-in now knows the device, so the saved session goes straight to MainActivity.
        Intent started = awaitStarted(Robolectric.setupActivity(LoginActivity.class));
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void blankNameOrMissingUserSendsNothing() throws Exception {
        RegisterDeviceActivity activity = openForNewDevice("mira");
        ((EditText) activity.findViewById(R.id.etPersonName)).setText("  ");
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals("Please enter both person & device name and try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // With no USER_OBJ extra, the screen shows the expired-session toast and finishes at once.
        activity = Robolectric.buildActivity(RegisterDeviceActivity.class).setup().get();
        assertEquals("Session expired. Please login again.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedRegistrationKeepsTheScreenOpen() throws Exception {
        // A session that the server no longer knows: it refuses the registration.
        UserModel expired = new Gson().fromJson("{\"token\":\"expired\"}", UserModel.class);
        RegisterDeviceActivity activity = Robolectric.buildActivity(RegisterDeviceActivity.class,
                new Intent().putExtra("USER_OBJ", expired)).setup().get();
        ((EditText) activity.findViewById(R.id.etPersonName)).setText("Ravi");
        activity.findViewById(R.id.btnSave).performClick();
        // Waits for the server's refusal; the screen must stay open so the user can try again.
        await(() -> "Unauthorized.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cancelGoesBackToLogin() throws Exception {
        RegisterDeviceActivity activity = openForNewDevice("arun");
        activity.findViewById(R.id.btnCancel).performClick();
        Intent started = awaitStarted(activity);
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        // Exactly these two flags, so login starts a fresh task and earlier screens are cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
    }
}
