/*
 * Validates positive decimal inputs against an upper bound chosen by the program node's unit
 * system: max for metric, maxImperial for anything else. getMessage explains a rejected value by
 * checking the failure causes in a fixed order.
 */
package com.ur.polyscope.screwdriving.program;

import com.ur.polyscope.screwdriving.handlers.ValidatorHelper;
import com.ur.urcap.api.domain.system.localization.UnitType;
import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidator;

public class DoubleValidator implements InputValidator<Double> {

    private final String unit;
    private final double max;
    private final double maxImperial;
    private final ScrewdrivingProgramNodeContribution screwdrivingProgramNodeContribution;

    DoubleValidator(String unit, double max, double maxImperial, ScrewdrivingProgramNodeContribution screwdrivingProgramNodeContribution) {
        this.unit = unit;
        this.max = max;
        this.maxImperial = maxImperial;
        this.screwdrivingProgramNodeContribution = screwdrivingProgramNodeContribution;
    }

    @Override
    public boolean isValid(Double aDouble) {
        return ValidatorHelper.isValid(aDouble, getMaxValue());
    }

    @Override
    public String getMessage(Double aDouble) {
        String result = null;
        // The checks run in this order: zero or negative gives the larger-than-zero text, and
        // above the bound gives the less-than text. Any other rejected value is reported as too
        // many decimals. Example: with max 10 and value 12, the message is built from "10.0" and
        // the unit.
        if (aDouble > 0) {
            if (aDouble > getMaxValue()) {
                result = screwdrivingProgramNodeContribution.getTextResource().valueMustBeLessThan(getMaxValue() + "", unit);
            } else {
                result = screwdrivingProgramNodeContribution.getTextResource().maxTwoDecimals();
            }
        } else {
            result = screwdrivingProgramNodeContribution.getTextResource().valueMustBeLargerThanZero();
        }
        return result;
    }

    private double getMaxValue() {
        // The unit type is read on every call, so a change of unit system takes effect without
        // building a new validator.
        return screwdrivingProgramNodeContribution.getLocalization().getUnitType() == UnitType.METRIC ? max : maxImperial;
    }
}
