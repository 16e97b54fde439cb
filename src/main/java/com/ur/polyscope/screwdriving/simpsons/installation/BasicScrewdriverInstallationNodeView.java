/*
 * Wraps a view produced by the driver node builder and forwards UI building to it. It also keeps
 * the panel it was built into so that other code can reach it.
 */
package com.ur.polyscope.screwdriving.simpsons.installation;

import com.ur.urcap.api.contribution.InstallationNodeContribution;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeView;

import javax.swing.JPanel;

public class BasicScrewdriverInstallationNodeView implements SwingInstallationNodeView<InstallationNodeContribution> {

  /**
   * Null until buildUI has run.
   */
  private JPanel panel;
  private SwingInstallationNodeView wrapped;

  BasicScrewdriverInstallationNodeView(SwingInstallationNodeView wrapped) {
    this.wrapped = wrapped;
  }

  @Override
  public void buildUI(JPanel jPanel, InstallationNodeContribution proxyInstallationNodeContribution) {
    // Saved before delegating, so the panel stays recorded even if the wrapped view throws.
    this.panel = jPanel;
    wrapped.buildUI(jPanel, proxyInstallationNodeContribution);
  }

  public JPanel getPanel() {
    return panel;
  }

  SwingInstallationNodeView getWrappedView() {
    return wrapped;
  }

}
