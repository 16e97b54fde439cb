/*
 * Collects what a screwdriver declared during configuration: its capabilities, program list and
 * start-active condition, plus flags such as native, TCP requirement and bitwise program
 * selection. Registration code fills it through addCapability and the setters. Script generation
 * reads it back through getCapability and the getters. At most one capability is kept per
 * CapabilityType, so a lookup by type finds a single entry or none.
 */
package com.ur.polyscope.screwdriving.simpsons;

import com.ur.polyscope.screwdriving.simpsons.installation.ProgramList;
import com.ur.polyscope.screwdriving.simpsons.installation.ProgramListImpl;
import com.ur.urcap.api.contribution.driver.screwdriver.capability.CapabilityAlreadyRegistered;
import com.ur.urcap.api.contribution.driver.screwdriver.capability.screwdriverprogram.ScrewdriverProgram;
import com.ur.urcap.api.contribution.driver.screwdriver.capability.screwdriverprogram.ScrewdriverProgramListProvider;
import com.ur.urcap.api.domain.tcp.TCP;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

public class CapabilitiesDefinition {

    private boolean isNative;
    private TCP tcp;

    /**
     * Capability equality compares the type only, which matches the one-per-type rule that
     * addCapability enforces.
     */
    private Set<Capability> capabilitySet = new HashSet<>();
    private boolean supportOperationType;
    private ProgramList programList;
    private String startActiveCondition;
    private boolean requireTCP;
    /**
     * The other flags default to false, but bitwise program selection stays on until it is set
     * otherwise.
     */
    private boolean isBitwiseProgramSelection = true;

    public CapabilitiesDefinition() {
    }


    public void setSupportOperationType(boolean supportOperationType) {
        this.supportOperationType = supportOperationType;
    }

    /**
     * The provider fills a fresh list right away, so a later call replaces the earlier list rather
     * than adding to it.
     */
    public void setProgramListProvider(ScrewdriverProgramListProvider programListProvider) {
        this.programList = new ProgramListImpl();
        programListProvider.populateList(programList);
    }

    public void addCapability(Capability capability) {
        // A second capability of the same type is rejected with CapabilityAlreadyRegistered, and
        // the first one stays in place.
        if (capabilitySet.stream().anyMatch(c -> c.getCapabilityType() == capability.getCapabilityType())) {
            throw new CapabilityAlreadyRegistered("CapabilityType " + capability.getCapabilityType().name() + " was already registered");
        }
        capabilitySet.add(capability);
    }

    public Optional<Capability> getCapability(Capability.CapabilityType capability) {
        return this.capabilitySet.stream().
                filter(cap -> cap.getCapabilityType().equals(capability)).
                findAny();
    }

    public boolean isSupportOperationType() {
        return supportOperationType;
    }

    public ProgramList getProgramList() {
        // Without a provider, each call returns a new empty list whose add methods discard their
        // input, so callers never get null.
        return programList != null ? this.programList : new ProgramList() {
            @Override
            public void add(ScrewdriverProgram screwdriverProgram) {
            }

            @Override
            public void addAll(List<ScrewdriverProgram> screwdriverProgramList) {
            }

            @Override
            public List<ScrewdriverProgram> getPrograms() {
                return new ArrayList<>();
            }
        };
    }

    private static final Predicate<Capability> machineReadyPredicate = c -> c.getCapabilityType().equals(Capability.CapabilityType.MACHINE_READY);
    private static final Predicate<Capability> programSelectionPredicate = c -> c.getCapabilityType().equals(Capability.CapabilityType.PROGRAM_SELECTION);
    private static final Predicate<Capability> feedScrewPredicate = c -> c.getCapabilityType().equals(Capability.CapabilityType.FEED_SCREW);
    private static final Predicate<Capability> preparePredicate = c -> c.getCapabilityType().equals(Capability.CapabilityType.PREPARE);
    /**
     * Matches the same four types whose functions ScriptGenerationService calls when no machine
     * error handler node exists. If any one of them is registered, the check below is true.
     */
    private static final Predicate<Capability> hasMachineErrorHandlerCapabilityPredicate = machineReadyPredicate
        .or(programSelectionPredicate)
        .or(feedScrewPredicate)
        .or(preparePredicate);

    public boolean hasMachineErrorHandlerCapability() {
        return capabilitySet.stream().anyMatch(hasMachineErrorHandlerCapabilityPredicate);
    }

    public boolean isNative() {
        return isNative;
    }

    public void setNative(boolean aNative) {
        isNative = aNative;
    }

    public TCP getTcp() {
        return tcp;
    }

    public void setTcp(TCP tcp) {
        this.tcp = tcp;
    }

    public void registerStartActiveCondition(String condition) {
        this.startActiveCondition = condition;
    }

    public Optional<String> getStartActiveCondition() {
        // A condition that was never registered, or was registered as null, yields an empty
        // Optional, and script generation then skips the restart check.
        return Optional.ofNullable(startActiveCondition);
    }

    public boolean requireTCP() {
        return requireTCP;
    }

    public void setRequireTCP(boolean requireTCP) {
        this.requireTCP = requireTCP;
    }

    public boolean isBitwiseProgramSelection() {
        return isBitwiseProgramSelection;
    }

    public void setBitwiseProgramSelection(boolean bitwiseProgramSelection) {
        this.isBitwiseProgramSelection = bitwiseProgramSelection;
    }
}
