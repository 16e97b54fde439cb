// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.urcap.api.domain.value;

import com.ur.urcap.api.domain.value.simple.Length;

public interface Position {

    double getX(Length.Unit unit);

    double getY(Length.Unit unit);

    double getZ(Length.Unit unit);
}
