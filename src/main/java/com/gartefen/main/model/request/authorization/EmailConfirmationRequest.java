/*
 * Builds a request to /beta/auth/email/confirmation/resend/ that has no properties, sets the JSON
 * flag and expects a plain Response.
 */
package com.gartefen.main.model.request.authorization;

import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.Response;

public class EmailConfirmationRequest extends Request {

    public EmailConfirmationRequest() {
        super("/beta/auth/email/confirmation/resend/", Response.class);
        setJson(true);
    }

}
