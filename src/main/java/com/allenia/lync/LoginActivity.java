/*
 * Signs a user in and sends them on to MainActivity or to device registration. On create it first
 * sends this device's ANDROID_ID and any token saved in the user prefs to the validate call, and
 * opens MainActivity if that succeeds; otherwise the form stays. A login click sends the trimmed
 * name and password, and a successful login hands its UserModel to verifyDevice. verifyDevice
 * either saves the user and opens MainActivity or passes the user to RegisterDeviceActivity. The
 * loader overlay goes up before the login call and comes down on every path that ends the chain.
 */
package com.allenia.lync;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.allenia.lync.BusinessLayer.DTOs.ApiResult;
import com.allenia.lync.BusinessLayer.DTOs.DeviceRequest;
import com.allenia.lync.BusinessLayer.DTOs.LoginRequest;
import com.allenia.lync.BusinessLayer.DTOs.UserModel;
import com.allenia.lync.BusinessLayer.Interfaces.ApiService;
import com.allenia.lync.BusinessLayer.Services.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {
    EditText etUsername, etPassword;
    Button btnLogin;
    View loaderOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_login);

        etUsername = findViewById(R.id.etUsername);
        etPassword = findViewById(R.id.etPassword);
        btnLogin = findViewById(R.id.btnLogin);
        loaderOverlay = findViewById(R.id.loaderOverlay);

        // The same id goes to the session check and, after login, to verify, so both calls ask
        // about this one device.
        @SuppressLint("HardwareIds")
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        ApiService apiService = ApiClient.getClient().create(ApiService.class);

        // Session check: a saved token that is still valid for this device skips the form.
        String token = null;
        // If the prefs cannot be opened, the exception is only printed and the session check still
        // runs, with token left null.
        try {
            token = MissedCallObserver.openUserPrefs(this).getString("token", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A saved token "abc" is sent as "Bearer abc"; with no token, null is passed instead of a
        // header value.
        apiService.validate(new DeviceRequest(androidId), token != null ? "Bearer " + token : null)
                .enqueue(new Callback<ApiResult>() {
                    @Override
                    public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                        // All three checks are needed: a non-2xx answer has no body, and a 2xx
                        // body can still report failure. finish() takes this screen off the back
                        // stack, so Back does not return to the form.
                        if (response.isSuccessful() && response.body() != null && response.body().isSucceeded()) {
                            startActivity(new Intent(LoginActivity.this, MainActivity.class));
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResult> call, Throwable t) {
                        // No session: the login form stays.
                    }
                });

        btnLogin.setOnClickListener(v -> {

            // Trimming makes a name or password of only spaces count as empty, so it is caught by
            // the check below.
            String username = etUsername.getText().toString().trim();
            String password = etPassword.getText().toString().trim();

            if (username.isEmpty() || password.isEmpty()) {
                Toast.makeText(this, "Please enter username and password.", Toast.LENGTH_SHORT).show();
                return;
            }

            // Shown before the call; the failure branches below hide it, while the success branch
            // leaves that to verifyDevice.
            loaderOverlay.setVisibility(View.VISIBLE);
            apiService.login(new LoginRequest(username, password)).enqueue(new Callback<ApiResult<UserModel>>() {
                @Override
                public void onResponse(Call<ApiResult<UserModel>> call, Response<ApiResult<UserModel>> response) {

                    if (response.isSuccessful() && response.body() != null) {

                        ApiResult<UserModel> result = response.body();

                        if (result.isSucceeded()) {
                            // The early return skips the hide at the end, so the overlay stays up
                            // while the verify call runs.
                            verifyDevice(apiService, androidId, result.getModel());
                            return;
                        }
                        // Show the FIRST error message
                        if (result.getErrors() != null && !result.getErrors().isEmpty()) {
                            Toast.makeText(LoginActivity.this, result.getErrors().get(0).getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(LoginActivity.this, "Unknown error occurred", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // A non-2xx answer or a missing body gives this generic text.
                        Toast.makeText(LoginActivity.this, "Login failed", Toast.LENGTH_SHORT).show();
                    }
                    loaderOverlay.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<ApiResult<UserModel>> call, Throwable t) {
                    Toast.makeText(LoginActivity.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                    loaderOverlay.setVisibility(View.GONE);
                }
            });

        });

        View rootView = findViewById(R.id.main);
        // Pads the root by the system bar insets, because edge-to-edge drawing lets content run
        // under the bars.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

    }

    // A known device opens MainActivity; an unknown one is registered first.
    private void verifyDevice(ApiService apiService, String androidId, UserModel user) {
        // Uses the token from the login just made, because nothing has been saved to the prefs
        // yet.
        apiService.verify(new DeviceRequest(androidId), "Bearer " + user.getToken()).enqueue(new Callback<ApiResult<String>>() {
            @Override
            public void onResponse(Call<ApiResult<String>> call, Response<ApiResult<String>> response) {
                // Hidden first, so every outcome below leaves the overlay down.
                loaderOverlay.setVisibility(View.GONE);

                if (!response.isSuccessful() || response.body() == null) {
                    Toast.makeText(LoginActivity.this, "Login failed", Toast.LENGTH_SHORT).show();
                } else if (response.body().isSucceeded()) {
                    // The user is saved only once the device is verified, and that saved token is
                    // what lets the next launch's session check skip the form.
                    RegisterDeviceActivity.saveUserData(LoginActivity.this, user);
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    finish();
                } else {
                    // This screen is not finished here, so it stays beneath the registration
                    // screen. UserModel is Serializable, so it can travel as an extra.
                    Intent intent = new Intent(LoginActivity.this, RegisterDeviceActivity.class);
                    intent.putExtra("USER_OBJ", user);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(Call<ApiResult<String>> call, Throwable t) {
                loaderOverlay.setVisibility(View.GONE);
                Toast.makeText(LoginActivity.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
