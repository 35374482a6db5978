package video.ToMp3.converter.RetrofitConnection;

import net.zalrorix.SystemDns;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import video.ToMp3.converter.function.Constant;

/**
 * Retrofit for the app server's calls in ApiInterface, JSON through Gson, names resolved by the
 * platform's lookup (SystemDns).
 */
public class ApiClient {

    public static Retrofit getClient() {
        OkHttpClient client = new OkHttpClient.Builder().dns(SystemDns.INSTANCE).build();
        return new Retrofit.Builder()
                .baseUrl(Constant.getBaseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
