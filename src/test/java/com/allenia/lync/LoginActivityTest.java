/*
 * Drives LoginActivity against the API server that AppHost starts; each test first adds the
 * accounts and devices it needs. Answers arrive on the main looper, so tests wait for the next
 * started activity or the expected toast, not reading state at once.
 */
package com.allenia.lync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.allenia.lync.BusinessLayer.DTOs.UserModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppHost {

    @Test
    public void knownDeviceOpensMainAndItsSavedSessionSkipsTheForm() throws Exception {
        api.addAccount("asha", "secret", "Asha Rao");
        // Adds the device under the id that AppHost gives this device, so verify succeeds.
        api.addDevice("asha", "device-1");

        // After login and verify both pass, MainActivity opens and the prefs hold the user's
        // names.
        Intent started = awaitStarted(logIn("asha", "secret"));
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        SharedPreferences prefs = MissedCallObserver.openUserPrefs(context);
        assertEquals("asha", prefs.getString("username", null));
        assertEquals("Asha Rao", prefs.getString("fullName", null));

        // A new LoginActivity reaches MainActivity through the session check alone, using the
        // token the first login saved.
        started = awaitStarted(Robolectric.setupActivity(LoginActivity.class));
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void unknownDeviceOpensRegistrationWithTheUser() throws Exception {
        api.addAccount("ravi", "secret", "Ravi Kumar");

        // No device was added, so verify fails and registration opens. The user travels in the
        // extra, and no token is saved.
        Intent started = awaitStarted(logIn("ravi", "secret"));
        assertEquals(RegisterDeviceActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Ravi Kumar", ((UserModel) started.getSerializableExtra("USER_OBJ")).getFullName());
        assertNull(MissedCallObserver.openUserPrefs(context).getString("token", null));
    }

    @Test
    public void refusedOrIncompleteLoginShowsWhy() throws Exception {
        api.addAccount("leela", "secret", "Leela Das");

        LoginActivity activity = logIn("leela", "wrong");
        // Waits for the server's error text, then checks that the overlay came down.
        await(() -> "Invalid username or password.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.findViewById(R.id.loaderOverlay).getVisibility());

        // A blank password is trimmed to empty, so the toast shows at once with no wait, and the
        // overlay is never raised.
        activity = logIn("leela", "   ");
        assertEquals("Please enter username and password.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.loaderOverlay).getVisibility());
    }
}
