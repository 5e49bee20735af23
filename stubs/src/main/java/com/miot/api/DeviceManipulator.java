/*
 * Stand-in for the MIoT SDK, not the real one: only the members that this library calls.
 * Requests are answered on the caller's thread before the call returns.
 */
package com.miot.api;

import com.miot.common.device.invocation.ActionInfo;
import com.miot.common.device.invocation.PropertyInfo;

public interface DeviceManipulator {
    interface CompletionHandler {
        void onSucceed();

        void onFailed(int errorCode, String errorMessage);
    }

    interface ReadPropertyCompletionHandler {
        void onSucceed(PropertyInfo propertyInfo);

        void onFailed(int errorCode, String errorMessage);
    }

    interface InvokeCompletionHandler {
        void onSucceed(ActionInfo actionInfo);

        void onFailed(int errorCode, String errorMessage);
    }

    interface PropertyChangedListener {
        void onPropertyChanged(PropertyInfo propertyInfo, String propertyName);
    }

    void readProperty(PropertyInfo propertyInfo, ReadPropertyCompletionHandler handler);

    void invoke(ActionInfo actionInfo, InvokeCompletionHandler handler);

    void addPropertyChangedListener(PropertyInfo propertyInfo, CompletionHandler handler, PropertyChangedListener listener);

    void removePropertyChangedListener(PropertyInfo propertyInfo, CompletionHandler handler);
}
