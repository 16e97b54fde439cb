// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.urcap.api.contribution.driver.general;

import javax.swing.ImageIcon;

/**
 * What a driver sets up about itself before it is used: its logo.
 */
public interface DriverContributionConfiguration {
    void setLogo(ImageIcon logo);
}
