/*
 * Registers the machine-error handler node with the URCap framework. It gives the node a fixed id
 * and a localized title, and builds its view and contribution with text resources for the robot's
 * locale.
 */
package com.ur.polyscope.screwdriving.handlers;

import com.ur.polyscope.screwdriving.internal.impl.TextResourceImpl;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.ContributionConfiguration;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.system.localization.Localization;

import java.util.Locale;

public class MachineErrorProgramNodeService implements SwingProgramNodeService<MachineErrorProgramNodeContribution, MachineErrorProgramNodeView> {

  static final String SERVICE_ID = "MachineErrorProgramNode";

  @Override
  public String getId() {
    return SERVICE_ID;
  }

  @Override
  public void configureContribution(ContributionConfiguration contributionConfiguration) {
    // Children are allowed because they form the branch that runs on a machine error. The node is
    // not offered to the user for insertion.
    contributionConfiguration.setChildrenAllowed(true);
    contributionConfiguration.setUserInsertable(false);
  }

  @Override
  public String getTitle(Locale locale) {
    // The title uses the locale passed in, while the view and the node read the locale from the
    // system settings.
    return new TextResourceImpl(locale).machineErrorHandler();
  }

  @Override
  public MachineErrorProgramNodeView createView(ViewAPIProvider viewAPIProvider) {
    Locale locale = viewAPIProvider.getSystemAPI().getSystemSettings().getLocalization().getLocale();
    // The view gets its own text resource, separate from the one given to the contribution in
    // createNode.
    return new MachineErrorProgramNodeView(new TextResourceImpl(locale));
  }

  @Override
  public MachineErrorProgramNodeContribution createNode(ProgramAPIProvider programAPIProvider, MachineErrorProgramNodeView machineErrorProgramNodeView, DataModel dataModel, CreationContext creationContext) {
    Localization localization = programAPIProvider.getSystemAPI().getSystemSettings().getLocalization();
    Locale locale = localization.getLocale();
    return new MachineErrorProgramNodeContribution(new TextResourceImpl(locale), programAPIProvider.getProgramAPI(), machineErrorProgramNodeView);
  }
}
