/*
 * Keeps the app's settings as static accessors over the inherited preference store: each String
 * getter calls getString with a fixed key and a default, and each setter calls putString with the
 * same key. getPackageInfo looks up this app's package through the inherited context, and
 * isFirstStart builds a per-version key from its versionCode. The base-URL getters let a stored
 * setting replace a built-in address.
 */
package com.calvidor.app;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.blankapp.util.PreferenceUtils;

import com.calvidor.app.api.URLs;

public class AppConfig extends PreferenceUtils {

    public static final boolean PINGXX_LIVE = true;
    /**
     * Mirrors BuildConfig.DEBUG, which is false in this release build.
     */
    public final static boolean D = BuildConfig.DEBUG;

    public static PackageInfo getPackageInfo() {
        PackageInfo pi = null;

        try {
            PackageManager pm = getContext().getPackageManager();
            pi = pm.getPackageInfo(getContext().getPackageName(), 0);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }

        // If the lookup failed, a blank PackageInfo is returned instead of null, so callers can
        // read versionCode without a null check; that versionCode is then 0.
        if (pi == null) {
            pi = new PackageInfo();
        }

        return pi;
    }

    public static String getUsername() {
        return getString("username", "");
    }

    public static void setUsername(String username) {
        putString("username", username);
    }

    public static String getPassword() {
        return getString("password", "");
    }

    public static void setPassword(String password) {
        putString("password", password);

    }

    public static void setLongitude(String longitude) {
        // The key is spelled "longitute" here and in getLongitude; both must change together or
        // stored values stop being found.
        putString("longitute", longitude);
    }

    public static String getLongitude() {
        return getString("longitute", "0");
    }

    public static String getLatitude() {
        return getString("latitude", "0");
    }

    public static void setLatitude(String latitude) {
        putString("latitude", latitude);
    }

    public static void setCityPart(String city_part) {
        putString("city_part", city_part);
    }

    public static String getCityPart() {
        return getString("city_part", "");
    }

    public static void setProductCity(String productCity) {
        putString("product_city", productCity);
    }

    public static String getProductCity() {
        return getString("product_city", "");
    }

    public static final boolean UM_ANALYTICS = true;

    /**
     * The backend's base URL; the setting "api_base_url" points the app at another server.
     */
    public static String getApiBaseUrl() {
        return getString("api_base_url", BuildConfig.API_BASE_URL);
    }

    /**
     * The web site whose pages the app opens; the setting "site_base_url" points it elsewhere.
     */
    public static String getSiteBaseUrl() {
        return getString("site_base_url", URLs.CALVIDOR_SITE);
    }

    /**
     * The host of AMap's web services; the setting "amap_base_url" points it elsewhere.
     */
    public static String getAMapBaseUrl() {
        return getString("amap_base_url", "http://restapi.amap.com");
    }

    /**
     * The host that uploads go to; empty for the upload SDK's own hosts.
     */
    public static String getUploadBaseUrl() {
        return getString("upload_base_url", "");
    }

    public static boolean isFirstStart() {
        // A versionCode of 62 gives the key "first_start_ver_62", so every new versionCode starts
        // with no stored flag.
        String key = String.format("first_start_ver_%d", getPackageInfo().versionCode);
        boolean isFirstStart = getBoolean(key, true);
        // Reading consumes the flag: the first call for a version returns the stored or default
        // value, and every later call returns false.
        putBoolean(key, false);
        return isFirstStart;
    }
}
