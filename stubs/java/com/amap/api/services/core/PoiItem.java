// Stand-in for the AMap search SDK (com.amap.api:search): a place offered as an address; no map or POI service is rebuilt.
package com.amap.api.services.core;

public class PoiItem {
    private final String poiId;
    private final String title;
    private final String cityName;
    private final String adName;
    private final String snippet;

    /**
     * The SDK's constructor takes id, LatLonPoint, title and snippet; there is no point here.
     */
    public PoiItem(String poiId, String title, String cityName, String adName, String snippet) {
        this.poiId = poiId;
        this.title = title;
        this.cityName = cityName;
        this.adName = adName;
        this.snippet = snippet;
    }

    public String getPoiId() {
        return poiId;
    }

    public String getTitle() {
        return title;
    }

    public String getCityName() {
        return cityName;
    }

    public String getAdName() {
        return adName;
    }

    public String getSnippet() {
        return snippet;
    }
}
