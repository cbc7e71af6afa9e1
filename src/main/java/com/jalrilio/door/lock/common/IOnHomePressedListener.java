package com.jalrilio.door.lock.common;

/**
 * The callbacks `HomeWatcher` makes for the home key and the recent-apps key.
 */
public interface IOnHomePressedListener {

    void onHomePressed();

    void onHomeLongPressed();
}
