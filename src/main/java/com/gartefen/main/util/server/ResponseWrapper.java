/*
 * Holds the result of one request: a status, the parsed payload on success, and the server's error
 * body otherwise. The setters return the wrapper so calls can be chained. getErrorResponse maps
 * each non-server status to a fixed ErrorResponse constant.
 */
package com.gartefen.main.util.server;

import android.support.annotation.IntDef;

import com.gartefen.main.model.response.ErrorResponse;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ResponseWrapper<T> {
  /**
   * STATUS_OK is -1, so a new wrapper, whose int field defaults to 0, reads as STATUS_ERROR until
   * a status is set.
   */
  public static final int STATUS_OK = -1;
  public static final int STATUS_ERROR = 0;
  public static final int STATUS_FAILED_TO_CONNECT = 1;
  public static final int STATUS_CANCELED = 2;
  public static final int STATUS_AUTH_ERROR = 3;

  @IntDef({STATUS_OK, STATUS_ERROR, STATUS_FAILED_TO_CONNECT, STATUS_CANCELED, STATUS_AUTH_ERROR})
  @Retention(RetentionPolicy.SOURCE)
  public @interface Status {
  }

  ;

  private
  @Status
  int mStatus; // Indicates the current status of response
  private T mResponse; // Instance of class created from server response JSON string
  private ErrorResponse mErrorResponse;

  public
  @Status
  int getStatus() {
    return mStatus;
  }

  public ResponseWrapper setStatus(@Status int status) {
    mStatus = status;
    return this;
  }

  public T getResponse() {
    return mResponse;
  }

  public boolean isOk() {
    return getStatus() == STATUS_OK;
  }

  /**
   * True for every status except STATUS_OK and STATUS_CANCELED.
   */
  public boolean isError() {
    return getStatus() == STATUS_ERROR
        || getStatus() == STATUS_FAILED_TO_CONNECT
        || getStatus() == STATUS_AUTH_ERROR;
  }

  public boolean isCanceled() {
    return getStatus() == STATUS_CANCELED;
  }

  public ResponseWrapper setResponse(T response) {
    mResponse = response;
    return this;
  }

  public ResponseWrapper setErrorResponse(ErrorResponse errorResponse) {
    mErrorResponse = errorResponse;
    return this;
  }

  /**
   * Example: STATUS_AUTH_ERROR with no parsed body gives UNKNOWN_ERROR. STATUS_FAILED_TO_CONNECT
   * gives NO_NETWORK even when an error body is stored.
   */
  public ErrorResponse getErrorResponse() {
    ErrorResponse errorResponse;
    if (isOk()) {
      errorResponse = ErrorResponse.NONE;
    } else if (isCanceled()) {
      errorResponse = ErrorResponse.CANCELED;
    } else {
      if (getStatus() == STATUS_FAILED_TO_CONNECT) {
        errorResponse = ErrorResponse.NO_NETWORK;
      } else {
        errorResponse = mErrorResponse;
      }
      if (errorResponse == null) {
        errorResponse = ErrorResponse.UNKNOWN_ERROR;
      }
    }
    return errorResponse;
  }
}
