package com.ur.polyscope.screwdriving.program;

import com.ur.urcap.api.contribution.driver.screwdriver.capability.screwdriverprogram.ScrewdriverProgram;

/**
 * A screwdriver program known by its id and shown by its display name.
 */
public class ScrewdriverProgramImpl implements ScrewdriverProgram {

    /**
     * Both fields are final and set once in the constructor, so a program's id and display name
     * never change after creation.
     */
    private final String id;
    private final String displayName;

    /**
     * Stores both values as given without any check, so a null id or name is returned as null by
     * the getters.
     */
    public ScrewdriverProgramImpl(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }
}
