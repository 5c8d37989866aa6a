package com.gartefen.main.activity;

/**
 * Loading-state contract: showProgress starts the loading display and hideProgress ends it.
 */
public interface ProgressActions {
    void showProgress();
    void hideProgress();
}
