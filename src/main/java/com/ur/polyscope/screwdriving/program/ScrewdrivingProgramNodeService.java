/*
 * Registers the screwdriving program node with the URCap Swing program API by supplying its id,
 * allowing child nodes, giving a localized title, and building the view and the contribution. The
 * view and each contribution get their own TextResourceImpl for the system locale, and every
 * contribution receives the single ScrewdrivingProgramContext passed to the constructor.
 */
package com.ur.polyscope.screwdriving.program;

import com.ur.lang.featuretoggle.FeatureToggle;
import com.ur.polyscope.screwdriving.internal.ScrewdrivingProgramContext;
import com.ur.polyscope.screwdriving.internal.TextResource;
import com.ur.polyscope.screwdriving.internal.impl.TextResourceImpl;
import com.ur.polyscope.urcaps.nodeservices.ScrewdrivingProgramNode;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.ContributionConfiguration;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

public class ScrewdrivingProgramNodeService implements SwingProgramNodeService<ScrewdrivingProgramNodeContribution, ScrewdrivingProgramNodeView>, ScrewdrivingProgramNode {
    private final ScrewdrivingProgramContext screwdrivingProgramContext;

    public ScrewdrivingProgramNodeService(ScrewdrivingProgramContext screwdrivingProgramContext) {
        this.screwdrivingProgramContext = screwdrivingProgramContext;
    }

    @Override
    public String getId() {
        return "ScrewdrivingProgramNode";
    }

    @Override
    public void configureContribution(ContributionConfiguration contributionConfiguration) {
        // Children are allowed so handler nodes can sit under this node, where the script
        // generation context looks for them.
        contributionConfiguration.setChildrenAllowed(true);
    }

    @Override
    public String getTitle(Locale locale) {
        TextResource textResource = new TextResourceImpl(locale);
        // With the englishProgramming toggle active, the title uses the default locale's text
        // whatever locale is passed in. The cast relies on textResource still being the
        // TextResourceImpl created just above.
        if(FeatureToggle.isActive("englishProgramming")){
            textResource = ((TextResourceImpl)textResource).getDefaultLocale();
        }
        return textResource.screwdriving();
    }

    @Override
    public ScrewdrivingProgramNodeView createView(ViewAPIProvider viewAPIProvider) {
        // View and contribution take the locale from system settings when they are created, not
        // from the locale given to getTitle, so the toggle above does not affect them.
        Locale locale = viewAPIProvider.getSystemAPI().getSystemSettings().getLocalization().getLocale();
        return new ScrewdrivingProgramNodeView(new TextResourceImpl(locale));
    }

    @Override
    public ScrewdrivingProgramNodeContribution createNode(ProgramAPIProvider programAPIProvider, ScrewdrivingProgramNodeView screwdrivingProgramNodeView, DataModel dataModel, CreationContext creationContext) {
        Locale locale = programAPIProvider.getSystemAPI().getSystemSettings().getLocalization().getLocale();
        return new ScrewdrivingProgramNodeContribution(programAPIProvider, screwdrivingProgramNodeView, dataModel, new TextResourceImpl(locale), screwdrivingProgramContext);
    }
}
