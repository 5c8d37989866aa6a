/*
 * Reports a network error as a failure with NO_NETWORK and does nothing on cancellation.
 */
package com.gartefen.main.util.server;

import com.gartefen.main.model.response.ErrorResponse;

public abstract class BaseCallback<Type> extends Callback<Type> {

    @Override
    public void onNetworkError() {
        onFailure(ErrorResponse.NO_NETWORK);
    }

    @Override
    public void onCancel() {
    }
}
