/*
 * Connects OSGi screwdriver services to the installation screen. On construction, it first hands
 * one shared CompositeContributionConfiguration to each registered native installation node
 * service that matches the Activator property. It then wraps each registered
 * ScrewdriverContribution in a ProxyScrewdriverInstallationNodeService, registers that as a
 * SwingInstallationNodeService and adds it to the composite. Two service listeners repeat this
 * handling for services registered later. Every native gets the same composite object, so proxies
 * added after a native was configured are still visible through its getServices.
 */
package com.ur.polyscope.screwdriving.simpsons;

import com.google.common.collect.ImmutableList;
import com.ur.polyscope.installation.urcap.proxy.DriverNodeFactory;
import com.ur.polyscope.java.logger.LogFactory;
import com.ur.polyscope.java.logger.Logger;
import com.ur.polyscope.screwdriving.internal.Activator;
import com.ur.polyscope.screwdriving.simpsons.installation.ProxyScrewdriverInstallationNodeService;
import com.ur.polyscope.urcaps.exception.ProxiedException;
import com.ur.urcap.api.contribution.driver.screwdriver.ScrewdriverContribution;
import com.ur.urcap.api.contribution.installation.ContributionConfiguration;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceReference;

public class ProxyScrewdriver {
    private static final Logger LOG = LogFactory.createLogger(ProxyScrewdriver.class);

    /**
     * One instance, shared by all natives and grown by every proxy registration for the life of
     * this object.
     */
    private CompositeContributionConfiguration compositeContributionConfiguration = new CompositeContributionConfiguration();

    public ProxyScrewdriver(BundleContext bundleContext) {
        try {
            registerAlreadyAddedScrewdriver(bundleContext);
            addScrewdriverListener(bundleContext);
        } catch (InvalidSyntaxException e) {
            LOG.error("ScrewdrivingContribution filter has wrong syntax", e);
        }
    }

    /**
     * Builds an OSGi filter string on the Activator's property key and value, used by both the
     * initial scan and the first listener.
     */
    private String getCompositeScrewdriverFilter() {
        return "( | (" + Activator.PROP_KEY + " =" + Activator.PROP_VALUE + "))";
    }

    private void registerAlreadyAddedScrewdriver(BundleContext context) throws InvalidSyntaxException {
        Collection<ServiceReference<SwingInstallationNodeService>> compositeReferences = context.getServiceReferences(SwingInstallationNodeService.class, getCompositeScrewdriverFilter());
        for (ServiceReference<SwingInstallationNodeService> serviceReference : compositeReferences) {
            handleNativeSD(context, serviceReference);
        }

        // A null filter selects every ScrewdriverContribution currently registered, and each one
        // gets its own proxy.
        Collection<ServiceReference<ScrewdriverContribution>> contributionReferences = context.getServiceReferences(ScrewdriverContribution.class, null);
        for (ServiceReference<ScrewdriverContribution> serviceReference : contributionReferences) {
            setupProxy(context, serviceReference);
        }
    }

    private void addScrewdriverListener(BundleContext context) throws InvalidSyntaxException {
        // Both listeners act only on REGISTERED events and ignore every other event type.
        context.addServiceListener(event -> {
            if (event.getType() == ServiceEvent.REGISTERED) {
                ServiceReference<SwingInstallationNodeService> serviceReference = (ServiceReference<SwingInstallationNodeService>) event.getServiceReference();
                handleNativeSD(context, serviceReference);
            }
        }, getCompositeScrewdriverFilter());

        context.addServiceListener(event -> {
            if (event.getType() == ServiceEvent.REGISTERED) {
                ServiceReference<ScrewdriverContribution> serviceReference = (ServiceReference<ScrewdriverContribution>) event.getServiceReference();
                setupProxy(context, serviceReference);
            }
        }, "( | (objectClass=" + ScrewdriverContribution.class.getName() + "))");
    }


    /**
     * The native service receives the composite object itself, not a copy of its current contents.
     */
    private void handleNativeSD(BundleContext context, ServiceReference<SwingInstallationNodeService> swingInstallationNodeServiceServiceReference) {
        SwingInstallationNodeService service = context.getService(swingInstallationNodeServiceServiceReference);
        service.configureContribution(compositeContributionConfiguration);
    }

    /**
     * A failure in configureContribution does not stop registration. It is wrapped in a
     * ProxiedException naming the contribution class and handed to the proxy service, which is
     * still created and registered.
     */
    private void setupProxy(BundleContext context, ServiceReference<ScrewdriverContribution> screwdriverContributionReference) {
        ScrewdriverContribution screwdriverContribution = context.getService(screwdriverContributionReference);
        ContributionConfigurationImpl contributionConfiguration = new ContributionConfigurationImpl();
        RuntimeException exception = null;
        try {
            screwdriverContribution.configureContribution(contributionConfiguration);
        } catch (RuntimeException e) {
            exception = new ProxiedException(e, screwdriverContribution.getClass(),
                    ProxyScrewdriver.class.getName(),
                    "setupProxy");
        }

        registerServices(context, screwdriverContribution, contributionConfiguration, exception);
    }

    private void registerServices(BundleContext context, ScrewdriverContribution screwdriverContribution, ContributionConfigurationImpl contributionConfiguration, RuntimeException exception) {
        ProxyScrewdriverInstallationNodeService service = new ProxyScrewdriverInstallationNodeService(
                screwdriverContribution,
                contributionConfiguration,
                exception,
                DriverNodeFactory.createBuilder());
        // Added to the composite before being registered with OSGi, so the proxy is already listed
        // by the time the service becomes visible.
        compositeContributionConfiguration.addService(service);
        context.registerService(SwingInstallationNodeService.class, service, null);
    }


    /**
     * Proxies are added through the private addService. getServices returns an immutable Guava
     * copy, so a list already handed out does not change when more proxies arrive.
     */
    public static class CompositeContributionConfiguration implements ContributionConfiguration {
        List<ProxyScrewdriverInstallationNodeService> list = new ArrayList<>();

        private void addService(ProxyScrewdriverInstallationNodeService service) {
            list.add(service);
        }

        public List<ProxyScrewdriverInstallationNodeService> getServices() {
            return ImmutableList.copyOf(list);
        }
    }


}
