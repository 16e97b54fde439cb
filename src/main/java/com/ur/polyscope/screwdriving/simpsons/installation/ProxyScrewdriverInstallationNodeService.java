/*
 * Stands in PolyScope's installation tree for a third-party ScrewdriverContribution. It builds the
 * view through the DriverNodeBuilder and then, in createInstallationNode, runs the contribution's
 * configuration steps in order: title, screwdriver capabilities, installation setup and mandatory
 * start/stop capabilities. Failures from these steps are not thrown right away: they are stored in
 * exceptionThrownDuringCreate and thrown at the end, and configureContribution throws one that was
 * passed in at construction. configuredCorrectly records the outcome and feeds isDefined.
 * createView must run before createInstallationNode, and the static TcpConfigurationFactory must
 * already be injected.
 */
package com.ur.polyscope.screwdriving.simpsons.installation;

import com.ur.polyscope.installation.urcap.proxy.DataModelResetable;
import com.ur.polyscope.installation.urcap.proxy.Defined;
import com.ur.polyscope.installation.urcap.proxy.DriverNodeBuilder;
import com.ur.polyscope.screwdriving.simpsons.AbstractProxiedService;
import com.ur.polyscope.screwdriving.simpsons.Capability;
import com.ur.polyscope.screwdriving.simpsons.CapabilityServiceImpl;
import com.ur.polyscope.screwdriving.simpsons.ContributionConfigurationImpl;
import com.ur.polyscope.screwdriving.simpsons.ScrewdriverConfigurationImpl;
import com.ur.polyscope.screwdriving.simpsons.ScrewdriverContext;
import com.ur.polyscope.screwdriving.simpsons.SystemConfigurationImpl;
import com.ur.polyscope.tcp.urcap.TcpConfigurationFactory;
import com.ur.polyscope.urcaps.exception.ProxiedException;
import com.ur.urcap.api.contribution.InstallationNodeContribution;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.driver.general.script.ScriptCodeGenerator;
import com.ur.urcap.api.contribution.driver.general.tcp.TCPConfiguration;
import com.ur.urcap.api.contribution.driver.general.userinput.CustomUserInputConfiguration;
import com.ur.urcap.api.contribution.driver.screwdriver.ScrewdriverAPIProvider;
import com.ur.urcap.api.contribution.driver.screwdriver.ScrewdriverContribution;
import com.ur.urcap.api.contribution.driver.screwdriver.ScrewdriverParameters;
import com.ur.urcap.api.contribution.installation.ContributionConfiguration;
import com.ur.urcap.api.contribution.installation.CreationContext;
import com.ur.urcap.api.contribution.installation.InstallationAPIProvider;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeService;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeView;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.value.PoseFactory;
import com.ur.urcap.api.domain.value.ValueFactoryProvider;

import java.util.Locale;

import javax.inject.Inject;
import javax.swing.ImageIcon;

public class ProxyScrewdriverInstallationNodeService extends AbstractProxiedService
  implements SwingInstallationNodeService<InstallationNodeContribution, BasicScrewdriverInstallationNodeView>,
  SelectableScrewdriver, DataModelResetable {

  /**
   * Identifies this service class in every ProxiedException it wraps.
   */
  private static final String INSTALLATION_NODE_SERVICE = "com.ur.polyscope.screwdriving.simpsons.installation.ProxyScrewdriverInstallationNodeService";
  /**
   * Static and injected, so it is shared by every instance and null until
   * setTcpConfigurationFactory runs.
   */
  private static TcpConfigurationFactory tcpConfigurationFactory;

  private final ScrewdriverContribution service;
  private final ContributionConfigurationImpl contributionConfiguration;
  private ScrewdriverContext screwdriverContext;
  /**
   * Holds the last failure from creation. A later step overwrites an earlier one, so the failure
   * that is finally thrown is the most recent.
   */
  private RuntimeException exceptionThrownDuringCreate;
  private String title;
  private BasicScrewdriverInstallationNodeView view;
  private DriverNodeBuilder driverNodeBuilder;
  private InstallationNodeContribution wrappedContribution;
  private CustomUserInputConfiguration customConfiguration;
  private Locale locale;
  private boolean configuredCorrectly;

  public ProxyScrewdriverInstallationNodeService(ScrewdriverContribution service,
      ContributionConfigurationImpl contributionConfiguration,
      RuntimeException exceptionThrownDuringCreate, DriverNodeBuilder driverNodeBuilder) {
    super(service.getClass());
    this.service = service;
    this.contributionConfiguration = contributionConfiguration;
    this.driverNodeBuilder = driverNodeBuilder;
    this.exceptionThrownDuringCreate = exceptionThrownDuringCreate;
  }

  @Inject
  public static void setTcpConfigurationFactory(TcpConfigurationFactory tcpConfigurationFactory) {
    ProxyScrewdriverInstallationNodeService.tcpConfigurationFactory = tcpConfigurationFactory;
  }

  /**
   * Throws a failure that was passed to the constructor. The configuration argument is not read.
   */
  public void configureContribution(ContributionConfiguration configuration) {
    if (exceptionThrownDuringCreate != null) {
      throw exceptionThrownDuringCreate;
    }
  }

  @Override
  public String getTitle(Locale locale) {
    // The first title obtained is cached, so a later call with another locale still returns it.
    if (title == null) {
      try {
        title = service.getTitle(locale);
      } catch (RuntimeException t) {
        throw new ProxiedException(t, service.getClass(),
            INSTALLATION_NODE_SERVICE, "getTitle");
      }
    }
    return title;
  }

  public BasicScrewdriverInstallationNodeView createView(ViewAPIProvider apiProvider) {
    // The contribution's logo is passed to the builder for the wrapped view.
    SwingInstallationNodeView<? extends InstallationNodeContribution> wrappedView = driverNodeBuilder.
      createView(apiProvider, contributionConfiguration.getLogo());
    view = new BasicScrewdriverInstallationNodeView(wrappedView);
    return view;
  }

  public InstallationNodeContribution createInstallationNode(InstallationAPIProvider apiProvider, BasicScrewdriverInstallationNodeView view,
                                                             DataModel model, CreationContext context) {
    // This locale is also given to the capability service and to the mandatory capabilities.
    locale = apiProvider.getSystemAPI().getSystemSettings().getLocalization().getLocale();
    try {
      // getTitle already wraps the contribution's failure in a ProxiedException, so it is stored
      // here as it is.
      getTitle(locale);
    } catch (RuntimeException e) {
      exceptionThrownDuringCreate = e;
    }

    // A fresh context on each call, so capabilities from an earlier creation are not carried over.
    screwdriverContext = new ScrewdriverContext();
    customConfiguration = driverNodeBuilder.createCustomConfiguration(model);
    ValueFactoryProvider valueFactoryProvider = apiProvider.getInstallationAPI().getValueFactoryProvider();
    PoseFactory poseFactory = valueFactoryProvider.getPoseFactory();
    ScrewdriverAPIProvider screwdriverAPIProvider = new ScrewdriverAPIProviderImpl(poseFactory, apiProvider.getSystemAPI(), apiProvider.getInstallationAPI().getIOModel());

    // Registration is open only for the configureScrewdriver call below; the finally block closes
    // it even when that call throws.
    screwdriverContext.setCapabilityRegistrationAllowed(true);

    try {
      service.configureScrewdriver(new ScrewdriverConfigurationImpl(new CapabilityServiceImpl(
          screwdriverContext.getCapabilitiesDefinition(), this, locale, screwdriverContext)),
          screwdriverAPIProvider);
    } catch (RuntimeException t) {
      exceptionThrownDuringCreate = new ProxiedException(t,
          service.getClass(), INSTALLATION_NODE_SERVICE, "createInstallationNode");
    } finally {
      screwdriverContext.setCapabilityRegistrationAllowed(false);
    }

    // An empty string is passed as the second argument to the TCP configuration factory.
    TCPConfiguration tcpConfiguration = tcpConfigurationFactory.createTCPConfiguration(service.getClass(), "");

    // The installation is still configured after a failure in configureScrewdriver; only its own
    // failure replaces the stored one.
    try {
      service.configureInstallation(customConfiguration, new SystemConfigurationImpl(apiProvider),
          tcpConfiguration, screwdriverAPIProvider);
      // Runs only when configureInstallation returns normally, after the registration flag has
      // been turned off again.
      addMandatoryCapabilities(service, screwdriverContext);
    } catch (RuntimeException t) {
      exceptionThrownDuringCreate = new ProxiedException(t,
          service.getClass(), INSTALLATION_NODE_SERVICE, "createInstallationNode");
    }

    // Uses the view passed as a parameter, which shadows the field. The script callback writes
    // nothing.
    wrappedContribution = driverNodeBuilder.createNodeContribution(scriptWriter -> {
    },view.getWrappedView());

    // configuredCorrectly is set on the success path and cleared on failure, where the stored
    // exception is thrown instead of returning.
    if (exceptionThrownDuringCreate == null) {
      configuredCorrectly = true;
      return wrappedContribution;
    } else {
      configuredCorrectly = false;
      throw exceptionThrownDuringCreate;
    }
  }

  /**
   * Registers START_DRIVE_SCREW and STOP_DRIVE_SCREW directly in the capability definition,
   * outside the registration window.
   */
  private void addMandatoryCapabilities(ScrewdriverContribution screwdriverContribution,
                                        ScrewdriverContext screwdriverContext) {

    screwdriverContext.getCapabilitiesDefinition().addCapability(new Capability<>(
        Capability.CapabilityType.START_DRIVE_SCREW, getGenerateStartScrewdriverScript(screwdriverContribution), this, locale));

    screwdriverContext.getCapabilitiesDefinition().addCapability(new Capability<>(
        Capability.CapabilityType.STOP_DRIVE_SCREW, getGenerateStopScrewdriverScript(screwdriverContribution), this, locale));
  }

  private ScriptCodeGenerator<ScrewdriverParameters> getGenerateStartScrewdriverScript(
      ScrewdriverContribution screwdriverContribution) {
    try {
      // A method reference, so the contribution's script method runs only when the capability asks
      // for start code, not here.
      return screwdriverContribution::generateStartScrewdriverScript;
    } catch (RuntimeException t) {
      throw new ProxiedException(t, screwdriverContribution.getClass(), INSTALLATION_NODE_SERVICE,
          "getGenerateStartScrewdriverScript");
    }
  }

  private ScriptCodeGenerator<ScrewdriverParameters> getGenerateStopScrewdriverScript(
      ScrewdriverContribution screwdriverContribution) {
    try {
      return screwdriverContribution::generateStopScrewdriverScript;
    } catch (RuntimeException t) {
      throw new ProxiedException(t, screwdriverContribution.getClass(), INSTALLATION_NODE_SERVICE,
          "getGenerateStopScrewdriverScript");
    }
  }

  @Override
  public String toString() {
    return service.getClass().getName();
  }

  @Override
  public BasicScrewdriverInstallationNodeView getView() {
    return view;
  }

  @Override
  public void updateWrappedView() {
    // Null until createInstallationNode reaches the builder call, so before that this does
    // nothing.
    if (wrappedContribution != null) {
      wrappedContribution.openView();
    }
  }

  @Override
  public ImageIcon getLogo() {
    return contributionConfiguration.getLogo();
  }

  public ScrewdriverContext getScrewdriverContext() {
    return screwdriverContext;
  }

  /**
   * A node counts as defined only after a successful creation, and then only if its custom
   * configuration also reports itself defined when it implements Defined.
   */
  public boolean isDefined() {
    if(!configuredCorrectly) {
      return false;
    }
    if(customConfiguration instanceof Defined) {
      return ((Defined)customConfiguration).isDefined();
    }
    return true;
  }

  @Override
  public boolean isConfiguredCorrectly() {
    return configuredCorrectly;
  }

  public ScrewdriverContribution getScrewdriverContribution() {
    return service;
  }

  @Override
  public void finalizeDataModelReset() {
    // Forwards only when the custom configuration supports resets; otherwise nothing happens.
    if(customConfiguration instanceof DataModelResetable) {
      ((DataModelResetable)customConfiguration).finalizeDataModelReset();
    }
  }

  @Override
  public boolean isFinalizeRequired() {
    // Returns false when there is no custom configuration or it does not support resets.
    if(customConfiguration instanceof DataModelResetable) {
      return ((DataModelResetable)customConfiguration).isFinalizeRequired();
    }
    return false;
  }

  /**
   * Non-null after any failed creation step, even if it was not thrown yet.
   */
  public RuntimeException getExceptionThrownDuringCreate() {
    return exceptionThrownDuringCreate;
  }

}
