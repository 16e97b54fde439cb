// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.urcap.api.domain.value;

import com.ur.urcap.api.domain.value.simple.Angle;
import com.ur.urcap.api.domain.value.simple.Length;

public interface Pose {

    double[] toArray(Length.Unit lengthUnit, Angle.Unit angleUnit);

    Position getPosition();
}
