/*
 * Stands in for a screwdriver whose id and title are stored but match no available service;
 * ScrewdriverSelectionImpl.get builds it in that case. It offers only the stored id and title, has
 * no view or logo, does nothing on view updates and always reports itself as not configured
 * correctly.
 */
package com.ur.polyscope.screwdriving.installation;

import com.ur.polyscope.screwdriving.simpsons.installation.BasicScrewdriverInstallationNodeView;
import com.ur.polyscope.screwdriving.simpsons.installation.SelectableScrewdriver;

import java.util.Locale;

import javax.swing.ImageIcon;

class MissingScrewDriver implements SelectableScrewdriver {

    private final String id;
    private final String screwdriverTitle;

    public MissingScrewDriver(final String id, final String screwdriverTitle) {
        this.id = id;
        this.screwdriverTitle = screwdriverTitle;
    }

    @Override
    public String getTitle(final Locale locale) {
        // The locale is ignored, and the title is the one stored in the data model when the driver
        // was selected.
        return screwdriverTitle;
    }

    @Override
    public String getProxiedId() {
        return id;
    }

    @Override
    public BasicScrewdriverInstallationNodeView getView() {
        return null;
    }

    @Override
    public void updateWrappedView() {
        // Nothing
    }

    @Override
    public ImageIcon getLogo() {
        return null;
    }

    @Override
    public boolean isConfiguredCorrectly() {
        return false;
    }
}
