/*
 * Gson fills status and msg from the JSON; SplashActivity saves msg as the session key only when
 * status is the string "true".
 */
package video.ToMp3.converter.jsonHelper;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Same status/msg shape as StatusMessageResponse; absent fields stay null.
 */
public class SetSessionResponse {

    @SerializedName("status")
    @Expose
    public String status;

    @SerializedName("msg")
    @Expose
    public String msg;
}
