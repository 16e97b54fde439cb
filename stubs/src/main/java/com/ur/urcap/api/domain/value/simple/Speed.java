// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.urcap.api.domain.value.simple;

public interface Speed {

    enum Unit {
        MM_S,
        IN_S
    }

    double getAs(Unit unit);
}
