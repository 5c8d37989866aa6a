/*
 * Checked exception that signals HTTP 401, used to trigger re-authentication.
 */
package com.gartefen.main.util.server;

public class UnauthorizedException extends Exception {
  public UnauthorizedException(String detailMessage) {
    super(detailMessage);
  }
}
