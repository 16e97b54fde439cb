/*
 * Installation node service for screwdriving that also reports, through getProxiedId and
 * getProxiedService, the id and service class of whichever screwdriver is selected.
 * configureContribution must have received a CompositeContributionConfiguration before
 * createInstallationNode runs, since node creation reads its service list. Each node creation
 * resets the program contexts and replaces the shared selection, which the proxied getters then
 * read. Before any node exists, those getters report this class itself.
 */
package com.ur.polyscope.screwdriving.installation;

import com.ur.polyscope.screwdriving.internal.ScrewdrivingProgramContext;
import com.ur.polyscope.screwdriving.internal.impl.TextResourceImpl;
import com.ur.polyscope.screwdriving.simpsons.ProxyScrewdriver;
import com.ur.polyscope.urcaps.nodeservices.ProxiedService;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.installation.ContributionConfiguration;
import com.ur.urcap.api.contribution.installation.CreationContext;
import com.ur.urcap.api.contribution.installation.InstallationAPIProvider;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeService;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

public class ScrewdrivingInstallationNodeService
        implements SwingInstallationNodeService<ScrewdrivingInstallationNodeContribution, ScrewdrivingInstallationNodeView>, ProxiedService {

    private final ScrewdrivingProgramContext screwdrivingProgramContext;
    /**
     * Set only by configureContribution, and supplies the screwdriver services offered for
     * selection.
     */
    private ProxyScrewdriver.CompositeContributionConfiguration proxy;
    private ScrewdriverSelection screwdriverSelection;

    public ScrewdrivingInstallationNodeService(final ScrewdrivingProgramContext screwdrivingProgramContext) {
        this.screwdrivingProgramContext = screwdrivingProgramContext;
    }

    @Override
    public void configureContribution(final ContributionConfiguration contributionConfiguration) {
        // Other configuration types are ignored, leaving any earlier proxy in place.
        if (contributionConfiguration instanceof ProxyScrewdriver.CompositeContributionConfiguration) {
            proxy = (ProxyScrewdriver.CompositeContributionConfiguration) contributionConfiguration;
        }
    }

    public String getTitle(final Locale locale) {
        return new TextResourceImpl(locale).screwdriving();
    }

    @Override
    public ScrewdrivingInstallationNodeView createView(final ViewAPIProvider viewAPIProvider) {
        final Locale locale = viewAPIProvider.getSystemAPI().getSystemSettings().getLocalization().getLocale();
        return new ScrewdrivingInstallationNodeView(locale, new TextResourceImpl(locale), viewAPIProvider.getSystemAPI());
    }

    @Override
    public ScrewdrivingInstallationNodeContribution createInstallationNode(final InstallationAPIProvider installationAPIProvider,
            final ScrewdrivingInstallationNodeView screwdrivingInstallationNodeView, final DataModel dataModel,
            final CreationContext creationContext) {

        screwdrivingProgramContext.resetContexts();

        final Locale locale =
                installationAPIProvider.getSystemAPI().getSystemSettings().getLocalization().getLocale();

        // Replaces any earlier selection, and passes this class as the fallback service class for
        // selections that are not proxy services.
        screwdriverSelection = new ScrewdriverSelectionImpl(dataModel, proxy.getServices(), this.getClass(), locale);
        return new ScrewdrivingInstallationNodeContribution(dataModel, installationAPIProvider,
                screwdrivingInstallationNodeView, new TextResourceImpl(locale), proxy.getServices(), screwdriverSelection, screwdrivingProgramContext);
    }

    public String getProxiedId() {
        // Before any node has been created there is no selection, so the class name is returned as
        // the id.
        if (screwdriverSelection != null) return screwdriverSelection.getId();
        return this.getClass().getName();
    }

    public Class<?> getProxiedService() {
        if (screwdriverSelection != null) return screwdriverSelection.getServiceClass();
        return this.getClass();
    }

}
