package com.elvovik.miot;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stands for the app's handlers and listeners: records each callback that a wrapper makes, as the
 * method's name followed by its arguments.
 */
final class Calls implements InvocationHandler {
    final List<List<Object>> log = new ArrayList<>();

    <T> T of(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        List<Object> call = new ArrayList<>();
        call.add(method.getName());
        if (args != null) {
            call.addAll(Arrays.asList(args));
        }
        log.add(call);
        return null;
    }

    static List<Object> call(Object... parts) {
        return Arrays.asList(parts);
    }
}
