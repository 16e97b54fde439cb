/*
 * Renders selectable screwdrivers by their title in the fixed locale, with null showing the
 * user-defined screwdriver text. A non-null screwdriver is flagged as an error when it is missing
 * from the collection last given to updateModel, or when it reports itself as not configured
 * correctly.
 */
package com.ur.polyscope.screwdriving.model;

import com.ur.polyscope.screwdriving.internal.TextResource;
import com.ur.polyscope.screwdriving.simpsons.installation.SelectableScrewdriver;
import com.ur.swing.RenderingStrategy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

import javax.swing.Icon;

public class SDRenderingStrategy implements RenderingStrategy {
    private Collection<SelectableScrewdriver> services;
    private final Locale locale;
    private TextResource textResource;

    public SDRenderingStrategy(Locale locale, TextResource textResource) {
        this.locale = locale;
        this.textResource = textResource;
        services = new ArrayList<>();
    }

    public void updateModel(Collection<SelectableScrewdriver> sds) {
        // The collection is copied, so the error check uses this snapshot until the next update.
        services = new ArrayList<>(sds);
    }

    public String getText(Object item) {
        return item != null ? ((SelectableScrewdriver) item).getTitle(locale) : this.textResource.userDefinedScrewdriver();
    }

    public Icon getIcon(Object item) {
        return null;
    }

    public boolean hasError(Object item) {
        SelectableScrewdriver curSD = (SelectableScrewdriver) item;
        // Because of short-circuiting, isConfiguredCorrectly is only asked of listed screwdrivers;
        // a listed but misconfigured one still reports an error.
        return curSD != null && (!services.contains(curSD) || !curSD.isConfiguredCorrectly());
    }
}
