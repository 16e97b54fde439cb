package com.ur.polyscope.screwdriving.simpsons.installation;

import com.ur.urcap.api.contribution.driver.screwdriver.capability.screwdriverprogram.ScrewdriverProgram;
import com.ur.urcap.api.contribution.driver.screwdriver.capability.screwdriverprogram.ScrewdriverProgramList;

import java.util.List;

/**
 * Adds read access to the API list type, which only accepts additions.
 */
public interface ProgramList extends ScrewdriverProgramList {

  /**
   * Returns all the screwdriver programs.
   *
   * @return A copy of the list of all the screwdriver programs
   */
  List<ScrewdriverProgram> getPrograms();
}
