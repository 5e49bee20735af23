/*
 * Stand-in for the MIoT SDK, not the real one: only the members that this library calls.
 */
package com.miot.common.exception;

public class MiotException extends Exception {
    public MiotException(String message) {
        super(message);
    }
}
