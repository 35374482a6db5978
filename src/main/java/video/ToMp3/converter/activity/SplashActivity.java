/*
 * Chains up to two asynchronous server calls before leaving: a session request only when AppPref
 * holds no key, then the version check in every case. Each callback starts the next step whether
 * its call succeeded or failed. params() is rebuilt for each call, so a key saved from the session
 * reply is already sent with the version check. The version reply ends either in the update dialog
 * or in goOn, which picks the next screen from the intro flag and closes this one.
 */
package video.ToMp3.converter.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import video.ToMp3.converter.BuildConfig;
import video.ToMp3.converter.Model.VideoModel;
import video.ToMp3.converter.RetrofitConnection.ApiClient;
import video.ToMp3.converter.RetrofitConnection.ApiInterface;
import video.ToMp3.converter.function.AppPref;
import video.ToMp3.converter.function.PublicMethod;
import video.ToMp3.converter.introScreen.Guide_Demo1_union;
import video.ToMp3.converter.jsonHelper.AppVersion;
import video.ToMp3.converter.jsonHelper.SetSessionResponse;

/**
 * Launcher: gets a server session when none is saved, checks the app version (a dialog offers an
 * update when the server's code is higher), then opens the main screen once the intro was seen,
 * the first guide screen before that. A server that fails or refuses never blocks the start.
 */
public class SplashActivity extends AppCompatActivity {
    /**
     * The device's videos, filled by MainActivity and VideoListActivity and shared by both.
     */
    public static ArrayList<VideoModel> videoList = new ArrayList<>();

    public AppPref appPref;
    public ApiInterface apiInterface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appPref = new AppPref(this);
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        if (appPref.getSession().isEmpty()) {
            setSessionApiCall();
        } else {
            appVersionApiCall();
        }
    }

    /**
     * acc-key is added only once a session key is saved, so the first session request goes without
     * it; app_id is always "3", and the device is named by maker and model.
     */
    private HashMap<String, String> params() {
        HashMap<String, String> param = new HashMap<>();
        if (!appPref.getSession().isEmpty()) {
            param.put("acc-key", appPref.getSession());
        }
        param.put("app_id", "3");
        param.put("unique_device_no", PublicMethod.getDeviceName(SplashActivity.this));
        param.put("device_type", "Android");
        return param;
    }

    private void setSessionApiCall() {
        apiInterface.SET_SESSION_CALL(params()).enqueue(new Callback<SetSessionResponse>() {
            @Override
            public void onResponse(Call<SetSessionResponse> call, Response<SetSessionResponse> response) {
                SetSessionResponse resource = response.body();
                // The key is saved only for a successful reply whose status is "true" and whose
                // msg is not null; any other answer leaves the session empty, so the next launch
                // asks again.
                if (response.isSuccessful() && resource != null && "true".equals(resource.status) && resource.msg != null) {
                    appPref.setSession(resource.msg);
                }
                appVersionApiCall();
            }

            @Override
            public void onFailure(Call<SetSessionResponse> call, Throwable t) {
                Log.i("CALL", "onFailure: " + t.getLocalizedMessage());
                appVersionApiCall();
            }
        });
    }

    private void appVersionApiCall() {
        apiInterface.APP_VERSION_CALL(params()).enqueue(new Callback<AppVersion>() {
            @Override
            public void onResponse(Call<AppVersion> call, Response<AppVersion> response) {
                AppVersion resource = response.body();
                if (response.isSuccessful() && resource != null && "true".equals(resource.status) && resource.data != null) {
                    try {
                        // The server's code is trimmed and parsed, and only a higher number than
                        // this build's shows the dialog and returns, leaving goOn to the dialog;
                        // for example, "12 " against build 11 shows it, while 11 or lower goes on.
                        if (Integer.parseInt(resource.data.currentVersionCode.trim()) > BuildConfig.VERSION_CODE) {
                            showUpdateDialog(resource.data.appLink);
                            return;
                        }
                    } catch (NumberFormatException | NullPointerException e) {
                        // A code that is not a number, or a missing field, is logged and treated
                        // as no update.
                        Log.e("Log Exception", "Version code", e);
                    }
                }
                goOn();
            }

            @Override
            public void onFailure(Call<AppVersion> call, Throwable t) {
                Log.i("CALL", "onFailure: " + t.getLocalizedMessage());
                goOn();
            }
        });
    }

    private void showUpdateDialog(final String appLink) {
        // Not cancelable, so the user must pick one of the two buttons.
        new AlertDialog.Builder(this)
                .setTitle("Update available")
                .setMessage("A new version of this app is available.")
                .setCancelable(false)
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Update opens the server's link and closes the splash without starting
                        // the next screen.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appLink)));
                        finish();
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goOn();
                    }
                })
                .show();
    }

    private void goOn() {
        // Finishing after the start takes the splash off the back stack.
        if (appPref.getIntroView()) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            startActivity(new Intent(this, Guide_Demo1_union.class));
        }
        finish();
    }
}
