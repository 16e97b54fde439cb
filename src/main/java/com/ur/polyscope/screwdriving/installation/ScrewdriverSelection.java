/*
 * Contract for reading, setting and clearing which screwdriver an installation has selected, along
 * with its id and service class.
 */
package com.ur.polyscope.screwdriving.installation;

import com.ur.polyscope.screwdriving.simpsons.installation.SelectableScrewdriver;

public interface ScrewdriverSelection {

    String getId();

    Class<?> getServiceClass();

    SelectableScrewdriver get();

    void set(final SelectableScrewdriver screwdriver);

    boolean isEmpty();
}
