/*
 * Describes a screwdriver option: title, proxied id, view, logo and whether its configuration
 * succeeded.
 */
package com.ur.polyscope.screwdriving.simpsons.installation;

import java.util.Locale;

import javax.swing.ImageIcon;

public interface SelectableScrewdriver {

  String getTitle(Locale locale);

  String getProxiedId();

  BasicScrewdriverInstallationNodeView getView();

  void updateWrappedView();

  ImageIcon getLogo();

  boolean isConfiguredCorrectly();

}
