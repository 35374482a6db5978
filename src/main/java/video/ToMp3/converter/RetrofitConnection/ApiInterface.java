/*
 * Declares a Retrofit service with three form-encoded POST endpoints; each sends its map entries
 * as URL-encoded fields and returns a Call that nothing sends until the caller executes or
 * enqueues it.
 */
package video.ToMp3.converter.RetrofitConnection;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import video.ToMp3.converter.jsonHelper.AppVersion;
import video.ToMp3.converter.jsonHelper.SetSessionResponse;
import video.ToMp3.converter.jsonHelper.StatusMessageResponse;

public interface ApiInterface
{

    /**
     * Joined to each path at compile time, since annotation values must be constants.
     */
    String PRE_FIX = "process/";
    String OFFLINE_FOLDER = "";


    //Check Version
    @FormUrlEncoded
    @POST(PRE_FIX + "app/selectLine")
    Call<AppVersion> APP_VERSION_CALL (@FieldMap Map<String, String> data);

    //Set Session
    @FormUrlEncoded
    @POST(PRE_FIX + "session/setSession")
    Call<SetSessionResponse> SET_SESSION_CALL(@FieldMap Map<String, String> data);


    //download counter
    @FormUrlEncoded
    @POST(PRE_FIX + "download-count/add")
    Call<StatusMessageResponse> DOWNLOAD_COUNTER_RESPONSE_CALL (@FieldMap Map<String, String> map);



}
