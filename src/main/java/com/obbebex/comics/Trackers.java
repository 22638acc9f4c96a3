package com.obbebex.comics;

/**
 * Analytics trackers handed out by ComicsApp.getTracker.
 */
public enum Trackers {
    APP_TRACKER
}
