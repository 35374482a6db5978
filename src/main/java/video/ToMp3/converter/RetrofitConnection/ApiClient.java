/*
 * Each getClient call builds a new OkHttpClient and Retrofit. Callers that want a single shared
 * instance must keep the result themselves.
 */
package video.ToMp3.converter.RetrofitConnection;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import okhttp3.Dns;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import video.ToMp3.converter.function.Constant;

/**
 * Retrofit for the app server's calls in ApiInterface, JSON through Gson, names resolved by the
 * platform's lookup (Dns.SYSTEM); callbacks run on the main thread, as Retrofit does on a device.
 */
public class ApiClient {

    public static Retrofit getClient() {
        OkHttpClient client = new OkHttpClient.Builder().dns(Dns.SYSTEM).build();
        return new Retrofit.Builder()
                .baseUrl(Constant.getBaseUrl())
                .client(client)
                .callbackExecutor(new Executor() {
                    // Created once per executor. Each callback is posted to the main looper's
                    // queue, so it runs after the current UI work rather than inline.
                    final Handler handler = new Handler(Looper.getMainLooper());

                    @Override
                    public void execute(Runnable command) {
                        handler.post(command);
                    }
                })
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
