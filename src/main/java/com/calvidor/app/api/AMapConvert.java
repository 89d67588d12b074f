package com.calvidor.app.api;

import com.calvidor.app.AppConfig;
import com.calvidor.app.model.AMapConvertResult;
import com.squareup.okhttp.OkHttpClient;

import retrofit.Endpoint;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * 高德地图转换
 */
public class AMapConvert {
    public interface AMapConvertImpl {
        @GET("/v3/assistant/coordinate/convert")
        public AMapConvertResult convert(
                @Query("key") String key,
                @Query("locations") String locations,
                @Query("coordsys") String coordsys,
                @Query("output") String output
        );
    }

    /**
     * One shared proxy, built once in the static block and used by both convert methods.
     */
    private static AMapConvertImpl aMapConvert;

    static {
        RestAdapter.Builder restAdapter = new RestAdapter.Builder()
                .setEndpoint(new Endpoint() {
                    public String getUrl() {
                        return AppConfig.getAMapBaseUrl();
                    }

                    public String getName() {
                        return "amap";
                    }
                })
                .setClient(new OkClient(new OkHttpClient()));
        aMapConvert = restAdapter.build().create(AMapConvertImpl.class);
    }

    /**
     * 坐标转换
     * @param longitude 百度地图经度坐标
     * @param latitude 百度地图纬度坐标
     */
    public static AMapConvertResult convert(double longitude, double latitude) {
        // Blocks until the response arrives. Sends the pair as "lng,lat", so 116.4 and 39.9 give
        // "116.4,39.9".
        return aMapConvert.convert("YOUR_AMAP_KEY", longitude + "," + latitude, "baidu", "json");
    }

    /**
     * 坐标转换
     * @param longitude 百度地图经度坐标
     * @param latitude 百度地图纬度坐标
     */
    public static AMapConvertResult convert(double[] longitude, double[] latitude) {
        String locations = "";
        // latitude must be at least as long as longitude. Pairs are joined with '|', as AMap's
        // service reads them, and no trailing one, so [1.0,2.0] and [3.0,4.0] give
        // "1.0,3.0|2.0,4.0". Empty arrays send an empty string.
        for (int i = 0; i < longitude.length; i++) {
            double lng = longitude[i];
            double lat = latitude[i];
            locations = locations + lng + "," + lat;
            if (i < longitude.length - 1) {
                locations = locations + "|";
            }
        }
        return aMapConvert.convert("YOUR_AMAP_KEY", locations, "baidu", "json");
    }

}
