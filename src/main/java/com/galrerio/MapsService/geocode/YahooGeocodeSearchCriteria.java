/*
 * Holds the four values of one geocode request, appid, street, city and state, as unchecked
 * strings; the test expects search to send them as query parameters in that order, URL-encoded as
 * UTF-8.
 */
package com.galrerio.MapsService.geocode;

public class YahooGeocodeSearchCriteria {

    private String appid;

    private String street;

    private String city;

    private String state;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

}
