// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.urcap.api.domain.value.simple;

public interface Length {

    enum Unit {
        MM,
        IN,
        M
    }

    double getAs(Unit unit);
}
