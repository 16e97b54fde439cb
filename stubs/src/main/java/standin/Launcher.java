// Stand-in for the host program, written for this project: it does the host's part for this bundle
// and no more. It starts an embedded OSGi framework, starts the bundle's Activator in it, registers
// the stand-in screwdriver driver(s), runs the registered ServicesBinders through the host's
// injector (Guice), then hosts the registered node services in its window.
//
// Options: --locale TAG, --imperial, --feature NAME (a feature toggle), --no-driver (no third-party
// driver installed), --failing-driver (also a driver whose configureScrewdriver throws),
// --open FILE, --play (with --open: play it without a window), --script FILE (where Play writes the
// script, default program.script), --screenshots DIR (write the documentation screenshots, then exit).
package standin;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.Multibinder;
import com.ur.injection.Binder;
import com.ur.injection.Builder;
import com.ur.injection.ServicesBinder;
import com.ur.lang.resources.LocaleProvider;
import com.ur.polyscope.application.driver.program.CreateProgramDriver;
import com.ur.polyscope.controllerinterface.synchroneous.HMCInterface;
import com.ur.polyscope.driver.api.installation.InstallationScreenDriver;
import com.ur.polyscope.driver.api.program.ProgramScreenDriver;
import com.ur.polyscope.screenshot.ScreenshotBuilderContribution;
import com.ur.polyscope.screenshot.ScreenshotPersistence;
import com.ur.polyscope.screwdriving.internal.Activator;
import com.ur.polyscope.screwdriving.swing.driver.ScrewdrivingHandlerDriver;
import com.ur.polyscope.screwdriving.swing.driver.ScrewdrivingInstallationDriver;
import com.ur.polyscope.screwdriving.swing.driver.ScrewdrivingProgramDriver;
import com.ur.polyscope.tcp.urcap.TcpConfigurationFactory;
import com.ur.polyscope.urcaps.URCapErrorHandler;
import com.ur.polyscope.urcaps.userinteraction.keyboard.ExpressionInput;
import com.ur.polyscope.urcaps.userinteraction.keyboard.KeyboardExpressionInput;
import com.ur.swing.ViewContext;
import com.ur.swing.units.Units;
import com.ur.urcap.api.contribution.driver.general.tcp.TCPConfiguration;
import com.ur.urcap.api.contribution.driver.screwdriver.ScrewdriverContribution;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeService;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.system.localization.UnitType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;

/**
 * Builds a runnable host around the bundle. The constructor first sets the feature-toggle system
 * properties, then starts a Felix OSGi framework in a fresh temporary storage folder, starts the
 * Activator and optionally registers screwdriver contributions. Next it creates a Guice injector
 * that binds host-side services and lets each registered ServicesBinder add its own bindings,
 * taking the binders in service-ID order. It then collects the registered Swing program and
 * installation node services into the Host, creates an empty installation and builds the Window.
 * main either makes screenshots or plays an opened program without showing the window, exiting
 * with status 1 when play throws IllegalStateException, or else builds and shows the window on the
 * Swing event thread; stop stops the Activator before the framework.
 */
public final class Launcher {
    public final Framework framework;
    public final Host host;
    public final Window window;
    public final Injector injector;
    private final Activator activator = new Activator();
    Path screenshotFolder;

    private Launcher(List<String> options) throws Exception {
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).equals("--feature")) {
                System.setProperty("featuretoggle." + options.get(i + 1), "true");
            }
        }
        framework = new FrameworkFactory().newFramework(Map.of(
                Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString(),
                Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT));
        framework.start();
        BundleContext context = framework.getBundleContext();
        activator.start(context);
        if (!options.contains("--no-driver")) {
            context.registerService(ScrewdriverContribution.class, new StandinScrewdriver(), null);
        }
        if (options.contains("--failing-driver")) {
            context.registerService(ScrewdriverContribution.class, new StandinScrewdriver.Failing(), null);
        }
        Locale locale = Locale.forLanguageTag(option(options, "--locale", "en"));
        StandinController controller = new StandinController(Path.of(option(options, "--script", "program.script")));
        UnitType unitType = options.contains("--imperial") ? UnitType.IMPERIAL : UnitType.METRIC;
        Units.setUnitType(unitType);
        host = new Host(locale, unitType, controller);
        List<ServicesBinder> binders = services(context, ServicesBinder.class);
        injector = Guice.createInjector(new AbstractModule() {
            @Override
            protected void configure() {
                bind(LocaleProvider.class).toInstance(host);
                bind(ViewContext.class).toInstance(new ViewContext() {
                });
                bind(URCapErrorHandler.class).toInstance(host);
                bind(TcpConfigurationFactory.class).toInstance((contributionClass, name) -> new TCPConfiguration() {
                });
                bind(HMCInterface.class).toInstance(controller);
                bind(KeyboardExpressionInput.class).to(Keypads.ExpressionKeypad.class);
                bind(ExpressionInput.class).to(Keypads.ExpressionParser.class);
                ScreenDrivers.ProgramScreen programScreen = new ScreenDrivers.ProgramScreen(Launcher.this);
                bind(ProgramScreenDriver.class).toInstance(programScreen);
                bind(CreateProgramDriver.class).toInstance(programScreen);
                bind(InstallationScreenDriver.class).toInstance(new ScreenDrivers.InstallationScreen(Launcher.this));
                bind(ScreenshotPersistence.class).toInstance(new ScreenDrivers.Persistence(Launcher.this));
                bind(ScrewdrivingInstallationDriver.class).toInstance(new ScreenDrivers.Installation(Launcher.this));
                bind(ScrewdrivingProgramDriver.class).toInstance(new ScreenDrivers.Program(Launcher.this));
                bind(ScrewdrivingHandlerDriver.class).toInstance(new ScreenDrivers.Handler(Launcher.this));
                Binder binder = new Binder() {
                    @Override
                    public <T> void bindClass(Class<T> type, Class<? extends T> implementation) {
                        bind(type).to(implementation);
                    }

                    @Override
                    public <T> void bindToExtensionPoint(Class<T> extensionPoint, Class<? extends T> implementation) {
                        Multibinder.newSetBinder(binder(), extensionPoint).addBinding().to(implementation);
                    }

                    @Override
                    public void requestStaticBinding(Class<?> type) {
                        requestStaticInjection(type);
                    }
                };
                for (ServicesBinder servicesBinder : binders) {
                    servicesBinder.bind(binder);
                    servicesBinder.load(new Builder() {
                    });
                }
            }
        });
        services(context, SwingProgramNodeService.class).forEach(host::addProgramService);
        host.installationServices.addAll(services(context, SwingInstallationNodeService.class));
        host.createInstallation(Map.of());
        window = new Window(host);
    }

    private static String option(List<String> options, String name, String otherwise) {
        int index = options.indexOf(name);
        return index < 0 ? otherwise : options.get(index + 1);
    }

    /** The services registered under the type, in the order they were registered. */
    private static <T> List<T> services(BundleContext context, Class<T> type) throws Exception {
        List<ServiceReference<T>> references = new ArrayList<>(context.getServiceReferences(type, null));
        references.sort(Comparator.comparing(r -> (Long) r.getProperty(Constants.SERVICE_ID)));
        List<T> result = new ArrayList<>();
        references.forEach(reference -> result.add(context.getService(reference)));
        return result;
    }

    public static Launcher start(String... options) throws Exception {
        return new Launcher(List.of(options));
    }

    /** Runs every bound screenshot contribution, saving its pictures into the folder. */
    public void makeScreenshots(Path folder) throws Exception {
        screenshotFolder = Files.createDirectories(folder);
        for (ScreenshotBuilderContribution contribution : injector.getInstance(Key.get(new TypeLiteral<Set<ScreenshotBuilderContribution>>() {
        }))) {
            contribution.initEnvironment();
            contribution.makeScreenshots();
        }
    }

    public void stop() throws Exception {
        activator.stop(framework.getBundleContext());
        framework.stop();
        framework.waitForStop(10000);
    }

    public static void main(String[] args) throws Exception {
        List<String> options = List.of(args);
        if (options.contains("--screenshots") || options.contains("--play")) {
            Launcher launcher = start(args);
            int status = 0;
            if (options.contains("--screenshots")) {
                launcher.makeScreenshots(Path.of(option(options, "--screenshots", "screenshots")));
            } else {
                launcher.window.open(Files.readString(Path.of(option(options, "--open", "program.sd"))));
                try {
                    launcher.host.play();
                } catch (IllegalStateException e) {
                    System.err.println(e.getMessage());
                    status = 1;
                }
            }
            launcher.stop();
            System.exit(status);
        }
        SwingUtilities.invokeAndWait(() -> {
            try {
                Launcher launcher = start(args);
                if (options.contains("--open")) {
                    launcher.window.open(Files.readString(Path.of(option(options, "--open", ""))));
                }
                launcher.window.show(() -> {
                    try {
                        launcher.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    System.exit(0);
                });
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
