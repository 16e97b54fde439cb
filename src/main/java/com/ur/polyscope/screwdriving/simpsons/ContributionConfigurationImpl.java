package com.ur.polyscope.screwdriving.simpsons;

import com.ur.urcap.api.contribution.driver.general.DriverContributionConfiguration;

import javax.swing.ImageIcon;

/**
 * Handed to a screwdriver contribution's configureContribution; keeps the logo it gives.
 */
public class ContributionConfigurationImpl implements DriverContributionConfiguration {

    /**
     * Null until the contribution calls setLogo; a later call replaces the earlier logo.
     */
    private ImageIcon logo;

    @Override
    public void setLogo(ImageIcon logo) {
        this.logo = logo;
    }

    public ImageIcon getLogo() {
        return logo;
    }
}
