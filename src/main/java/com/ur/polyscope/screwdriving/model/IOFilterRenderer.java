/*
 * Turns IOFilter values into translated display text for a drop-down. A null item stands for the
 * unfiltered choice and shows the "all" text, and no icon or error state is ever reported.
 */
package com.ur.polyscope.screwdriving.model;

import com.ur.polyscope.screwdriving.internal.TextResource;
import com.ur.swing.RenderingStrategy;

import javax.swing.Icon;

public class IOFilterRenderer implements RenderingStrategy {

    private TextResource textResource;

    public IOFilterRenderer(TextResource textResource) {
        this.textResource = textResource;
    }

    @Override
    public String getText(Object item) {
        // Any non-null item must be an IOFilter, otherwise the cast throws ClassCastException.
        if (item != null) {
            IOFilter filter = (IOFilter) item;
            //Get translated name of the filter
            return textResource.ioFilter(filter);
        } else {
            return textResource.all();
        }
    }

    @Override
    public Icon getIcon(Object item) {
        return null;
    }

    @Override
    public boolean hasError(Object item) {
        return false;
    }
}
