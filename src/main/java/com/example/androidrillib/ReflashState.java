/*
 * States of a reflash, reported with progress through RIL's user-message callback.
 */
package com.example.androidrillib;

public enum ReflashState {
    NOT_SET, INITIALIZING, BEGIN, CONNECTING, ERASING, SOFTBOOT, APPLICATION, SHUTTING_DOWN, FINISHED, CANCELLED
}
