// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.urcap.api.domain.data;

/**
 * A node's stored values. get gives the default when nothing, or a value of another type, is
 * stored under the key; setting null removes the key.
 */
public interface DataModel {

    <T> T get(String key, T defaultValue);

    void set(String key, Object value);

    boolean isSet(String key);

    void remove(String key);
}
