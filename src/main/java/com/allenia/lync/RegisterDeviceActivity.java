/*
 * Shows a form for entering a person name and device name and picking a business type, then
 * registers the device with the server. The request is authorised by the token of the UserModel
 * passed in the "USER_OBJ" extra. The device name is prefilled from the manufacturer and model,
 * and the request also carries the Android ID, OS release and the fixed type "ANDROID". Only a
 * successful ApiResult saves the user's token and names to the encrypted user_prefs and opens
 * MainActivity; any other outcome shows a toast and stays on the form. Cancel returns to
 * LoginActivity in a fresh task.
 */
package com.allenia.lync;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.allenia.lync.BusinessLayer.DTOs.ApiResult;
import com.allenia.lync.BusinessLayer.DTOs.RegisterDeviceRequest;
import com.allenia.lync.BusinessLayer.DTOs.UserModel;
import com.allenia.lync.BusinessLayer.Interfaces.ApiService;
import com.allenia.lync.BusinessLayer.Services.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterDeviceActivity extends AppCompatActivity {
    EditText etPersonName, etDeviceName;
    Button btnSave, btnCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_register_device);

        // Initialize UI components
        etPersonName = findViewById(R.id.etPersonName);
        etDeviceName = findViewById(R.id.etDeviceName);
        btnSave = findViewById(R.id.btnSave);
        btnCancel = findViewById(R.id.btnCancel);
        Spinner spinner = findViewById(R.id.spinnerBusinessType);

        // Load spinner data from string-array
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this,
                R.array.business_types,
                android.R.layout.simple_spinner_item
        );

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // Get device name (Manufacturer + Model)
        String deviceName = Build.MANUFACTURER + " " + Build.MODEL;
        // This is only a prefill; the user may edit it, and the trimmed field value is what gets
        // sent.
        etDeviceName.setText(deviceName);

        UserModel user = (UserModel) getIntent().getSerializableExtra("USER_OBJ");

        // Without a user the activity finishes before any click listener is attached, so there is
        // no token to register with.
        if (user == null) {
            Toast.makeText(this, "Session expired. Please login again.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The token is captured once for the lambda; it is used for the Authorization header and
        // saved again by saveUserData on success.
        final String token = user.getToken(); // Get token from intent

        btnSave.setOnClickListener(v -> {

            String personName = etPersonName.getText().toString().trim();
            String deviceNameCurrent = etDeviceName.getText().toString().trim();
            // The spinner's current item text is sent verbatim as the business type.
            String selectedBusinessType = spinner.getSelectedItem().toString();

            // Both names must be non-empty after trimming. The business type is not checked.
            if(!personName.isEmpty() && !deviceNameCurrent.isEmpty()){

                RegisterDeviceRequest request = new RegisterDeviceRequest();
                request.setPersonName(personName);
                @SuppressLint("HardwareIds")
                String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                request.setDeviceId(androidId);
                request.setDeviceName(deviceNameCurrent);
                request.setDeviceType("ANDROID");
                request.setOSVersion(Build.VERSION.RELEASE);
                request.setBusinessType(selectedBusinessType);

                ApiService apiService = ApiClient.getClient().create(ApiService.class);
                // The token is sent with the "Bearer " scheme prefix.
                Call<ApiResult> call = apiService.register(request, "Bearer " + token);

                // enqueue runs the request in the background, and Retrofit on Android delivers
                // callbacks on the main thread, so the toasts and startActivity below run on the
                // UI thread.
                call.enqueue(new Callback<ApiResult>() {
                    @Override
                    public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {

                        // A non-2xx status or a missing body shows the generic "Registration
                        // failed" toast. A 2xx body with isSucceeded false shows the server's
                        // first error instead.
                        if (response.isSuccessful() && response.body() != null) {

                            ApiResult<?> result = response.body();

                            if (result.isSucceeded()) {

                                // Save before moving
                                saveUserData(RegisterDeviceActivity.this, user);

                                Intent intent = new Intent(RegisterDeviceActivity.this, MainActivity.class);
                                startActivity(intent);
                                // finish removes this form from the back stack.
                                finish();

                            } else {
                                // Show the FIRST error message
                                if (result.getErrors() != null && !result.getErrors().isEmpty()) {
                                    String errorMsg = result.getErrors().get(0).getMessage();
                                    Toast.makeText(RegisterDeviceActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(RegisterDeviceActivity.this, "Unknown error occurred", Toast.LENGTH_SHORT).show();
                                }
                            }

                        } else {
                            Toast.makeText(RegisterDeviceActivity.this, "Registration failed", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFailure(Call<ApiResult> call, Throwable t) {
                        // Network errors and response-parsing failures arrive here rather than in
                        // onResponse.
                        Toast.makeText(RegisterDeviceActivity.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

            } else {
                Toast.makeText(this, "Please enter both person & device name and try again.", Toast.LENGTH_SHORT).show();
            }

        });

        btnCancel.setOnClickListener(v -> {

            Intent intent = new Intent(this, LoginActivity.class);
            // NEW_TASK with CLEAR_TASK drops every activity in the task, so Back from the login
            // screen cannot return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

        });

        View rootView = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // EdgeToEdge lets content draw under the system bars, so the root view is padded by
            // their insets.
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

    }

    /**
     * Overwrites the token, username and fullName keys in user_prefs. If the prefs cannot be
     * opened, the exception is printed and nothing is saved, without telling the caller.
     */
    static void saveUserData(Context context, UserModel user) {

        try {

            SharedPreferences prefs = MissedCallObserver.openUserPrefs(context);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("token", user.getToken());
            editor.putString("username",  user.getUserName());
            editor.putString("fullName", user.getFullName());
            editor.apply();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
