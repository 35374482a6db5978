/*
 * Gson model for an app-version response: a status and msg string plus a Data object holding the
 * app's listing details, version code and name, ad unit identifiers and ad settings, timestamps
 * and extra configuration fields.
 */
package video.ToMp3.converter.jsonHelper;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppVersion {

    @SerializedName("data")
    @Expose
    public Data data;
    @SerializedName("status")
    @Expose
    public String status;
    @SerializedName("msg")
    @Expose
    public String msg;

    /**
     * Nested payload under the data key; each field maps one snake_case JSON key to a camelCase
     * Java name.
     */
    public class Data {

        @SerializedName("app_id")
        @Expose
        public String appId;
        @SerializedName("app_name")
        @Expose
        public String appName;
        @SerializedName("app_link")
        @Expose
        public String appLink;
        @SerializedName("app_package_name")
        @Expose
        public String appPackageName;
        @SerializedName("short_desc")
        @Expose
        public String shortDesc;
        @SerializedName("full_desc")
        @Expose
        public String fullDesc;
        @SerializedName("secondary_link_desc")
        @Expose
        public String secondaryLinkDesc;
        @SerializedName("secondary_link")
        @Expose
        public String secondaryLink;
        @SerializedName("pathimg")
        @Expose
        public String pathimg;
        @SerializedName("open_id")
        @Expose
        public String openId;
        /**
         * Ad unit identifiers for each ad format, kept together with ads_switch, ads_type and
         * load_type further down.
         */
        @SerializedName("interstitial_id")
        @Expose
        public String interstitialId;
        @SerializedName("banner_id")
        @Expose
        public String bannerId;
        @SerializedName("reward_id")
        @Expose
        public String rewardId;
        @SerializedName("native_id")
        @Expose
        public String nativeId;
        /**
         * The version code and name are kept as text, so any comparison with the installed build
         * has to parse them first.
         */
        @SerializedName("current_version_code")
        @Expose
        public String currentVersionCode;
        @SerializedName("current_version_name")
        @Expose
        public String currentVersionName;
        @SerializedName("create_date")
        @Expose
        public String createDate;
        @SerializedName("modify_time")
        @Expose
        public String modifyTime;
        @SerializedName("remote_ip")
        @Expose
        public String remoteIp;
        @SerializedName("ads_switch")
        @Expose
        public String adsSwitch;
        @SerializedName("ads_type")
        @Expose
        public String adsType;
        @SerializedName("load_type")
        @Expose
        public String loadType;
        @SerializedName("design_extra_zip")
        @Expose
        public String designExtraZip;
        @SerializedName("credential_details")
        @Expose
        public String credentialDetails;
    }
}
