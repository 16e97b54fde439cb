/*
 * Supplies localized text for handler types shown in a list and flags types marked illegal as
 * errors. The owner clears and refills the illegal list through the package-private methods.
 */
package com.ur.polyscope.screwdriving.handlers;

import com.ur.polyscope.screwdriving.internal.TextResource;
import com.ur.swing.RenderingStrategy;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

/**
 * Renders the driver handler types
 */
public class HandlerTypeRenderer implements RenderingStrategy {

    private TextResource textResource;
    private List<HandlerType> illegalTypes;

    HandlerTypeRenderer(TextResource textResource) {
        this.textResource = textResource;
        illegalTypes = new ArrayList<>();
    }

    @Override
    public String getText(Object object) {
        if (object != null) {
            // Any non-null value is cast to Enum, so only enum constants may be rendered.
            return textResource.handlerType((Enum) object);
        }
        return null;
    }

    @Override
    public Icon getIcon(Object object) {
        return null;
    }

    @Override
    public boolean hasError(Object object) {
        // An item counts as an error when it was added through addIllegalType since the last
        // clearIllegalTypes.
        return object != null && illegalTypes.contains(object);
    }

    void clearIllegalTypes() {
        illegalTypes.clear();
    }

    void addIllegalType(HandlerType illegalType) {
        illegalTypes.add(illegalType);
    }
}
