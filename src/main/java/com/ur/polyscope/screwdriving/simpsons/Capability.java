/*
 * Pairs one CapabilityType with the generator that writes its URScript, plus an optional proxy and
 * a locale used to label the output. When a proxy exists, generateScript wraps the generator's
 * lines in begin/end comments naming the type, the proxy's source and its title. For proxied
 * capabilities it also turns generator failures into a ProxiedException.
 */
package com.ur.polyscope.screwdriving.simpsons;

import com.ur.polyscope.screwdriving.simpsons.installation.ProxyScrewdriverInstallationNodeService;
import com.ur.polyscope.urcaps.exception.ProxiedException;
import com.ur.urcap.api.contribution.driver.general.script.ScriptCodeGenerator;
import com.ur.urcap.api.domain.script.ScriptWriter;

import java.util.Locale;
import java.util.Objects;

public class Capability<P> {

    private final CapabilityType capabilityType;
    private final ScriptCodeGenerator<P> scriptCodeGenerator;
    private final ProxyScrewdriverInstallationNodeService proxy;
    private final Locale locale;


    public enum CapabilityType {
        MACHINE_READY,
        PROGRAM_SELECTION,
        FEED_SCREW,
        PREPARE,
        OK,
        NOTOK,
        START_DRIVE_SCREW,
        STOP_DRIVE_SCREW
    }


    public Capability(CapabilityType capability, ScriptCodeGenerator<P> scriptCodeGenerator, ProxyScrewdriverInstallationNodeService proxy, Locale locale) {
        this.capabilityType = capability;
        this.scriptCodeGenerator = scriptCodeGenerator;
        this.proxy = proxy;
        this.locale = locale;
    }


    /**
     * If the generator throws, the end comment is never written. For type OK with a proxy, the
     * output starts with "# begin: Capability OK".
     */
    public void generateScript(ScriptWriter scriptWriter, P parameters) {
        addURCapInformation(scriptWriter);
        try {
            scriptCodeGenerator.generateScript(scriptWriter, parameters);
        } catch (RuntimeException e) {
            // The user-defined screwdriver's own capabilities have no proxy: their failure is rethrown.
            if (proxy == null) {
                throw e;
            }
            throw new ProxiedException(e, proxy.getScrewdriverContribution().getClass(),
                    Capability.class.getName(),
                    "generateScript");
        }
        endURCapInformation(scriptWriter);
    }

    public CapabilityType getCapabilityType() {
        return capabilityType;
    }

    /**
     * Only the type is compared, so two capabilities of one type with different generators are
     * equal and a HashSet keeps just one. Subclasses never equal a plain Capability.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Capability<?> that = (Capability<?>) o;
        return capabilityType == that.capabilityType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(capabilityType);
    }

    private void addURCapInformation(ScriptWriter scriptWriter) {
        if (proxy != null) {
            scriptWriter.appendLine("# begin: Capability " + capabilityType.name());
            scriptWriter.appendLine("#  Source: " + proxy.getSymbolicName());
            scriptWriter.appendLine("#  Type: " + proxy.getTitle(locale));
        }
    }

    private void endURCapInformation(ScriptWriter scriptWriter) {
        if (proxy != null) {
            scriptWriter.appendLine("# end: Capability " + capabilityType.name());
        }
    }
}
