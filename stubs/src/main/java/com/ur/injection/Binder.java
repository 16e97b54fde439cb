// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.injection;

public interface Binder {

    <T> void bindClass(Class<T> type, Class<? extends T> implementation);

    <T> void bindToExtensionPoint(Class<T> extensionPoint, Class<? extends T> implementation);

    void requestStaticBinding(Class<?> type);
}
