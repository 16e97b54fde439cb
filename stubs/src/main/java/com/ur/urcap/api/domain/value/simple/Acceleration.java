// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.urcap.api.domain.value.simple;

public interface Acceleration {

    enum Unit {
        MM_S2,
        IN_S2,
        M_S2
    }

    double getAs(Unit unit);
}
