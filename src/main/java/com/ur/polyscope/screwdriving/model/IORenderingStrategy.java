/*
 * Renders IO entries for a selection list by name, showing the "select" prompt for null. It flags
 * a selected IO as an error when it is absent from the IOs last passed to updateModel.
 */
package com.ur.polyscope.screwdriving.model;

import com.ur.polyscope.screwdriving.internal.TextResource;
import com.ur.swing.RenderingStrategy;
import com.ur.urcap.api.domain.io.IO;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.Icon;

public class IORenderingStrategy implements RenderingStrategy {
    private Collection<IO> ios;
    private TextResource textResource;

    public IORenderingStrategy(TextResource textResource) {
        this.textResource = textResource;
        ios = new ArrayList<>();
    }

    public void updateModel(Collection<IO> ios) {
        // The list is copied, so later changes to the caller's collection do not change which
        // items are flagged.
        this.ios = new ArrayList<>(ios);
    }

    public String getText(Object item) {
        return item != null ? ((IO) item).getName() : this.textResource.select();
    }

    public Icon getIcon(Object item) {
        return null;
    }

    public boolean hasError(Object item) {
        // Before the first updateModel call the list is empty, so every non-null item counts as an
        // error.
        return item != null && !this.ios.contains(item);
    }
}
