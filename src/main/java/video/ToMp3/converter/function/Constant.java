/*
 * Holds the server address and the asset page prefix; getBaseUrl reads the system property on
 * every call, so setting or clearing it changes later results.
 */
package video.ToMp3.converter.function;

public class Constant {
    /**
     * The app server's address for ApiClient, ending in "/". The system property "app.server.url"
     * replaces the default.
     */
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8089/";

    /**
     * The drawer's pages (privacy policy, terms, about) ship as assets; WabViewActivity appends
     * the page's file name.
     */
    public static final String PAGE_URL = "file:///android_asset/";

    public static String getBaseUrl() {
        return System.getProperty("app.server.url", DEFAULT_BASE_URL);
    }
}
