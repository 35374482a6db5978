/*
 * Gson model for a status and msg reply; Guide_Demo3_union compares status with the string "true".
 */
package video.ToMp3.converter.jsonHelper;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StatusMessageResponse {

    @SerializedName("status")
    @Expose
    public String status;

    @SerializedName("msg")
    @Expose
    public String msg;
}
