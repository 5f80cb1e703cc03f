/*
 * Carries one geocoding error as two strings, content and message, each null until its setter is
 * called; no value is checked or trimmed.
 */
package com.galrerio.MapsService.geocode.GeocodeResponse;

public class ErrorMessage {

    private String content;

    private String message;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
