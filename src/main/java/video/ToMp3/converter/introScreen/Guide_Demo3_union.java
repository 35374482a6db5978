/*
 * Last intro guide screen, which reports the install to a counter API before letting the user into
 * the app. Tapping the guide3 card first goes through an interstitial ad from AdmobAds, whose
 * next() callback runs downloadCounterApiCall. That method adds a city-state-country string when
 * location permission allows, posts the request with Retrofit behind a wait dialog, and on a
 * "true" status marks the intro as seen in AppPref and opens MainActivity. Back returns to
 * Guide_Demo2_union.
 */
package video.ToMp3.converter.introScreen;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.card.MaterialCardView;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import video.ToMp3.converter.R;
import video.ToMp3.converter.RetrofitConnection.ApiClient;
import video.ToMp3.converter.RetrofitConnection.ApiInterface;
import video.ToMp3.converter.activity.MainActivity;
import video.ToMp3.converter.admobads.AdmobAds;
import video.ToMp3.converter.function.AppPref;
import video.ToMp3.converter.function.PublicMethod;
import video.ToMp3.converter.jsonHelper.StatusMessageResponse;

public class Guide_Demo3_union extends AppCompatActivity {

    public MaterialCardView guideCard;
    public AppPref appPref;
    /**
     * Built with the stored remove-ads flag from AppPref, so appPref must be created before it in
     * onCreate.
     */
    public AdmobAds admobAds;

    @Override
    public void onBackPressed() {
        // Guide_Demo2_union finished when it started this screen, so Back recreates it explicitly.
        startActivity(new Intent(Guide_Demo3_union.this, Guide_Demo2_union.class));
        finish();
    }

    @Override
    public void onCreate(Bundle saveBundle) {
        super.onCreate(saveBundle);
        setContentView(R.layout.activity_guide_demo3_union);

        appPref = new AppPref(this);
        admobAds = new AdmobAds(this, appPref.getRemoveAdsStatus());

        guideCard = findViewById(R.id.guide3);

        guideCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The counter call is not made here; it starts only when AdmobAds invokes next()
                // on the action passed in.
                admobAds.showInterstitialAdsWithNext(Guide_Demo3_union.this, Guide_Demo3_union.this, new AdmobAds.PerformAction() {
                    @Override
                    public void next() {
                        downloadCounterApiCall();
                    }
                });
            }
        });
    }

    private void downloadCounterApiCall() {

        // Stays null unless every location step below succeeds; null means the location parameter
        // is left out of the request.
        String LastLocationName = null;

        // Get Location Name City, State, Country
        if (ContextCompat.checkSelfPermission(Guide_Demo3_union.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(Guide_Demo3_union.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Any failure here, such as no last-known network fix (a null Location) or an empty
            // address list from the Geocoder, is caught and logged, and the request goes out
            // without a location.
            try {
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                Location lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                double LastLat = lastLocation.getLatitude();
                double LastLong = lastLocation.getLongitude();

                Geocoder geocoder = new Geocoder(Guide_Demo3_union.this, Locale.getDefault());
                // Asks for at most one address; only the first entry is read below.
                List<Address> addresses = geocoder.getFromLocation(LastLat, LastLong, 1);

                LastLocationName = addresses.get(0).getLocality() + "-" +          // city name
                        addresses.get(0).getAdminArea() + "-" +    // state name
                        addresses.get(0).getCountryName();  // country name

                Log.e("DEBUG Code", "Location city-state-country : " + LastLocationName);
            } catch (Exception e) {
                Log.e("Log Exception", "Address get Exception", e);
            }
        }

        // The wait dialog opened here is dismissed in both onResponse and onFailure.
        PublicMethod.PleaseWaitShow(Guide_Demo3_union.this);
        Retrofit retrofitClient = ApiClient.getClient();
        ApiInterface apiInterface = retrofitClient.create(ApiInterface.class);

        HashMap<String, String> param = new HashMap<>();

        param.put("acc-key", appPref.getSession());
        param.put("app_id", "3");
        param.put("unique_device_no", PublicMethod.getDeviceName(Guide_Demo3_union.this));
        param.put("device_type", "Android");

        if (LastLocationName != null) {
            param.put("location", LastLocationName);
        }

        Call<StatusMessageResponse> downloadCounterCall = apiInterface.DOWNLOAD_COUNTER_RESPONSE_CALL(param);
        downloadCounterCall.enqueue(new Callback<StatusMessageResponse>() {
            @Override
            public void onResponse(Call<StatusMessageResponse> call, Response<StatusMessageResponse> response) {
                PublicMethod.dismissDialog();
                // An unsuccessful HTTP code, an empty body, or any status other than "true" does
                // nothing beyond closing the dialog, so the user stays on this screen and can tap
                // the card again.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // in response body item with model
                        StatusMessageResponse resource = response.body();
                        if (resource.status.equals("true")) {
                            // Saves the intro as viewed before MainActivity starts; finish() then
                            // drops this screen from the back stack.
                            appPref.setIntroView(true);
                            Intent intent = new Intent(Guide_Demo3_union.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<StatusMessageResponse> call, Throwable t) {
                PublicMethod.dismissDialog();
                Log.i("CALL", "onFailure: " + t.getLocalizedMessage());
                // Network or parse failures only show a toast; no retry is scheduled.
                Toast.makeText(Guide_Demo3_union.this, "Some Api Error, Restart App and Try Again", Toast.LENGTH_LONG).show();
                t.printStackTrace();
            }
        });
    }
}
