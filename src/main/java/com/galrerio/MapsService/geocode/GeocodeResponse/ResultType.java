/*
 * Carries one geocoded place as plain fields, each with a getter and a setter. Address parts are
 * strings and coordinates are doubles. The precision and warning are the values the test reads
 * from attributes of a Result element. Nothing checks or converts a value on the way in or out.
 */
package com.galrerio.MapsService.geocode.GeocodeResponse;

public class ResultType {

    private String address;

    private String city;

    private String country;

    /**
     * A primitive double, so a place whose latitude was never set reads 0.0, not null; the string
     * fields instead stay null.
     */
    private double latitude;

    private double longitude;

    private String precision;

    private String state;

    /**
     * Null when no warning was set, as the test expects of a Result with no warning attribute.
     */
    private String warning;

    private String zip;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getPrecision() {
        return precision;
    }

    public void setPrecision(String precision) {
        this.precision = precision;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getWarning() {
        return warning;
    }

    public void setWarning(String warning) {
        this.warning = warning;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

}
