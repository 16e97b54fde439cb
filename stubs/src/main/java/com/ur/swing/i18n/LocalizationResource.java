// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.swing.i18n;

/**
 * A typed text resource whose methods are keyed with @Key.
 */
public interface LocalizationResource {
}
