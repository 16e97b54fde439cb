/*
 * Receives capability registrations from a screwdriver contribution and records them in a shared
 * CapabilitiesDefinition. Each register method first asks the ScrewdriverContext whether
 * registration is allowed. It then wraps the generator in a Capability tagged with the creator
 * proxy and locale, so the script output carries that proxy's labels. Registering a type twice
 * fails in addCapability with CapabilityAlreadyRegistered. No method here registers
 * START_DRIVE_SCREW or STOP_DRIVE_SCREW.
 */
package com.ur.polyscope.screwdriving.simpsons;

import com.ur.polyscope.screwdriving.simpsons.installation.ProxyScrewdriverInstallationNodeService;
import com.ur.urcap.api.contribution.driver.general.script.ScriptCodeGenerator;
import com.ur.urcap.api.contribution.driver.screwdriver.CalledOutsideScrewdriverConfigurationPhase;
import com.ur.urcap.api.contribution.driver.screwdriver.capability.screwdriverprogram.ScrewdriverProgramListProvider;

import java.util.Locale;

public class CapabilityServiceImpl implements AllCapabilities {
    private final CapabilitiesDefinition capabilitiesDefinition;
    private final ProxyScrewdriverInstallationNodeService creator;
    private final Locale locale;
    private final ScrewdriverContext context;

    public CapabilityServiceImpl(CapabilitiesDefinition capabilitiesDefinition, ProxyScrewdriverInstallationNodeService creator, Locale locale, ScrewdriverContext context) {
        this.capabilitiesDefinition = capabilitiesDefinition;
        this.creator = creator;
        this.locale = locale;
        this.context = context;
    }


    @Override
    public void registerPrepareToStartScrewdriverCapability(ScriptCodeGenerator scriptCodeGenerator) {
        // The check comes first, so a call outside the configuration phase leaves the definition
        // unchanged.
        this.checkIfRegistrationAllowed();
        this.capabilitiesDefinition.addCapability(
                new Capability(Capability.CapabilityType.PREPARE, scriptCodeGenerator, creator, locale));
    }

    @Override
    public void registerProgramSelectionCapability(ScrewdriverProgramListProvider programListProvider, ScriptCodeGenerator scriptCodeGenerator) {
        this.checkIfRegistrationAllowed();
        // Program selection sets both the program list and a PROGRAM_SELECTION capability, and the
        // provider fills that list during this call.
        capabilitiesDefinition.setProgramListProvider(programListProvider);
        this.capabilitiesDefinition.addCapability(
                new Capability(Capability.CapabilityType.PROGRAM_SELECTION, scriptCodeGenerator, creator, locale));
    }

    @Override
    public void registerOperationTypeCapability() {
        this.checkIfRegistrationAllowed();
        capabilitiesDefinition.setSupportOperationType(true);
    }


    @Override
    public void registerFeedScrewCapability(ScriptCodeGenerator scriptCodeGenerator) {
        this.checkIfRegistrationAllowed();
        this.capabilitiesDefinition.addCapability(
                new Capability(Capability.CapabilityType.FEED_SCREW, scriptCodeGenerator, creator, locale));
    }

    @Override
    public void registerDriveScrewOKCapability(ScriptCodeGenerator scriptCodeGenerator) {
        this.checkIfRegistrationAllowed();
        this.capabilitiesDefinition.addCapability(
                new Capability(Capability.CapabilityType.OK, scriptCodeGenerator, creator, locale));
    }

    @Override
    public void registerDriveScrewNotOKCapability(ScriptCodeGenerator scriptCodeGenerator) {
        this.checkIfRegistrationAllowed();
        this.capabilitiesDefinition.addCapability(
                new Capability(Capability.CapabilityType.NOTOK, scriptCodeGenerator, creator, locale));
    }

    @Override
    public void registerScrewdriverReadyCapability(ScriptCodeGenerator scriptCodeGenerator) {
        this.checkIfRegistrationAllowed();
        this.capabilitiesDefinition.addCapability(
                new Capability(Capability.CapabilityType.MACHINE_READY, scriptCodeGenerator, creator, locale));
    }


    /**
     * Throws CalledOutsideScrewdriverConfigurationPhase whenever the context reports that
     * registration is not allowed. Every register method here calls it first.
     */
    private void checkIfRegistrationAllowed() {
        if (!this.context.isCapabilityRegistrationAllowed()) {
            throw new CalledOutsideScrewdriverConfigurationPhase("Cannot register capability outside the scope of ScrewdriverContribution.configureScrewdriver()");
        }
    }
}
