/*
 * Stand-in for the MIoT SDK, not the real one: only the members that this library calls.
 */
package com.miot.api;

public interface CompletionHandler {
    void onSucceed();

    void onFailed(int errorCode, String errorMessage);
}
