// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.urcap.api.domain.value.simple;

public interface SimpleValueFactory {

    Force createForce(double value, Force.Unit unit);

    Speed createSpeed(double value, Speed.Unit unit);

    Acceleration createAcceleration(double value, Acceleration.Unit unit);

    Length createLength(double value, Length.Unit unit);
}
