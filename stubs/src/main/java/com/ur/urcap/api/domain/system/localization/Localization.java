// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.urcap.api.domain.system.localization;

import java.util.Locale;

public interface Localization {

    Locale getLocale();

    UnitType getUnitType();
}
