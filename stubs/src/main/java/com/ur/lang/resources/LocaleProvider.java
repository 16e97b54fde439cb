// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.lang.resources;

import java.util.Locale;

public interface LocaleProvider {
    Locale getLocale();
}
