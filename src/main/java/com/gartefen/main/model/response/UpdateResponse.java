package com.gartefen.main.model.response;

/**
 * Fields map by their own names "url" and "version". version is 0 when absent.
 */
public class UpdateResponse {

    private String url;
    private long version;

    public String getUrl() {
        return url;
    }

    public long getVersion() {
        return version;
    }
}
