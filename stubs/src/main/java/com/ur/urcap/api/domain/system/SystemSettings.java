// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.urcap.api.domain.system;

import com.ur.urcap.api.domain.system.localization.Localization;

public interface SystemSettings {
    Localization getLocalization();
}
