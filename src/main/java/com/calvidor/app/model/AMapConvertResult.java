package com.calvidor.app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The reply of AMap's coordinate conversion: status "1" on success and the converted points as
 * "lng,lat;lng,lat".
 */
public class AMapConvertResult {

    private String status;
    private String locations;

    public String getStatus() {
        return status;
    }

    /**
     * The points of locations, in order.
     */
    public List<LngLat> getLngLats() {
        List<LngLat> lngLats = new ArrayList<LngLat>();
        if (locations == null || locations.isEmpty()) {
            return lngLats;
        }
        for (String pair : locations.split(";")) {
            String[] parts = pair.split(",");
            lngLats.add(new LngLat(Double.parseDouble(parts[0]), Double.parseDouble(parts[1])));
        }
        return lngLats;
    }
}
