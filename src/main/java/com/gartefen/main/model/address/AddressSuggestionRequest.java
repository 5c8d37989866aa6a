/*
 * Builds a request for up to five address suggestions matching a typed query, sent as JSON to the
 * backend's suggestions endpoint.
 */
package com.gartefen.main.model.address;

import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.AddressSuggestionResponse;

public class AddressSuggestionRequest extends Request<AddressSuggestionResponse> {

    public AddressSuggestionRequest(String query) {
        // The base URL comes from the backend.url system property and falls back to the built-in
        // host when that property is unset.
        setUrl(System.getProperty("backend.url", "http://shop.example") + "/dadata/suggestions/address");
        putHeader("Accept", "application/json");
        addProperty("query", query);
        addProperty("count", 5);
    }

}
