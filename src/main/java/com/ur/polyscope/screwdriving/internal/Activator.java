/*
 * Sets up the bundle when the OSGi framework starts it. It registers an injection binder, one
 * installation node service and three program node services, then builds a ProxyScrewdriver from
 * the bundle context. A single ScrewdrivingProgramContext is given to both the installation
 * service and the screwdriving program service, so the two share per-node state. On stop, the
 * binder registration kept in the field is unregistered.
 */
package com.ur.polyscope.screwdriving.internal;

import com.ur.injection.ServicesBinder;
import com.ur.polyscope.screwdriving.handlers.MachineErrorProgramNodeService;
import com.ur.polyscope.screwdriving.handlers.ScrewdrivingHandlersNodeService;
import com.ur.polyscope.screwdriving.installation.ScrewdrivingInstallationNodeService;
import com.ur.polyscope.screwdriving.program.ScrewdrivingProgramNodeService;
import com.ur.polyscope.screwdriving.simpsons.ProxyScrewdriver;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeService;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;

import java.util.Dictionary;
import java.util.Hashtable;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class Activator implements BundleActivator {

    public static final String PROP_KEY = "COMPOSITE";
    public static final String PROP_VALUE = "SCREWDRIVER";

    private ServiceRegistration registration;

    @Override
    public void start(BundleContext bundleContext) {
        // The handle is kept in the field so that stop can unregister this binder service.
        registration = bundleContext.registerService(ServicesBinder.class, new ServiceBinderImpl(), null);

        // The COMPOSITE=SCREWDRIVER property is attached only to the installation and screwdriving
        // program services. The handler and machine-error services are registered with null
        // properties.
        Dictionary<String, String> dict = new Hashtable<>();
        dict.put(PROP_KEY, PROP_VALUE);
        ScrewdrivingProgramContext screwdrivingProgramContext = new ScrewdrivingProgramContext();

        bundleContext.registerService(SwingInstallationNodeService.class, new ScrewdrivingInstallationNodeService(screwdrivingProgramContext), dict);

        bundleContext.registerService(SwingProgramNodeService.class, new ScrewdrivingProgramNodeService(screwdrivingProgramContext), dict);

        bundleContext.registerService(SwingProgramNodeService.class, new ScrewdrivingHandlersNodeService(), null);

        bundleContext.registerService(SwingProgramNodeService.class, new MachineErrorProgramNodeService(), null);

        new ProxyScrewdriver(bundleContext);
    }

    @Override
    public void stop(BundleContext bundleContext) {
        registration.unregister();
    }
}
