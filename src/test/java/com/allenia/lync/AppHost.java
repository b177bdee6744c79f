package com.allenia.lync;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.widget.EditText;

import com.allenia.lync.BusinessLayer.Services.ApiClient;
import com.allenia.lync.stubs.AndroidKeyStoreStub;
import com.allenia.lync.stubs.ApiServerStub;
import com.allenia.lync.stubs.CallLogProviderStub;
import com.allenia.lync.stubs.ContactsProviderStub;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Hosts the app as a phone would: the key store, call log and contacts stand-ins, a device id, and
 * the API stand-in that ApiClient is pointed at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
    static ApiServerStub api;
    final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void hostApp() throws Exception {
        AndroidKeyStoreStub.install();
        Robolectric.setupContentProvider(CallLogProviderStub.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
        // LoginActivity sends this id, and the tests register devices as "device-1" to match it.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        if (api == null) {
            api = new ApiServerStub();
        }
        // Each Robolectric sandbox has its own stand-in; ApiClient takes the URL when first used.
        System.setProperty(ApiClient.BASE_URL_PROPERTY, api.url());
    }

    /** Runs the main looper, where the API's answers arrive, until done holds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // 250 rounds of about 20 ms each give the 5 s limit.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("no answer within 5 s", i < 250);
            // Idling runs the callbacks Retrofit posted to the main looper, and the sleep gives
            // the HTTP thread time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static Intent awaitStarted(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        // The one-slot array lets the lambda hand back the intent it found.
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Opens the launcher activity and logs in with the given name and password. */
    static LoginActivity logIn(String userName, String password) {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.etUsername)).setText(userName);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        // This returns at once; the login answer only arrives through await.
        activity.findViewById(R.id.btnLogin).performClick();
        return activity;
    }
}
