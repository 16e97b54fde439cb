/*
 * Holds screwdriver programs in insertion order and checks each one before storing it. A program
 * is rejected if it is null, if its display name is null or blank after trimming, or if its ID
 * equals the ID of a different stored program. Readers get copies, so the stored list can only
 * grow through add and addAll.
 */
package com.ur.polyscope.screwdriving.simpsons.installation;

import com.ur.lang.StringUtils;
import com.ur.urcap.api.contribution.driver.screwdriver.capability.screwdriverprogram.DuplicateScrewdriverProgramID;
import com.ur.urcap.api.contribution.driver.screwdriver.capability.screwdriverprogram.NameOfScrewdriverProgramCannotBeNullOrEmpty;
import com.ur.urcap.api.contribution.driver.screwdriver.capability.screwdriverprogram.ScrewdriverProgram;

import java.util.ArrayList;
import java.util.List;

public final class ProgramListImpl implements ProgramList {

  private List<ScrewdriverProgram> programs = new ArrayList<>();

  public void add(ScrewdriverProgram screwdriverProgram) {
    assertProgramOK(screwdriverProgram);
    programs.add(screwdriverProgram);
  }

  @Override
  public void addAll(List<ScrewdriverProgram> screwdriverProgramList) {
    assertProgramListOK(screwdriverProgramList);
    // Checks and adds one element at a time, so a failure partway through leaves the earlier
    // elements stored. For example, adding [A id 1, B id 1] stores A and then throws
    // DuplicateScrewdriverProgramID for B.
    screwdriverProgramList.forEach(screwdriverProgram -> {
      assertProgramOK(screwdriverProgram);
      programs.add(screwdriverProgram);
    });
  }

  private void assertProgramOK(ScrewdriverProgram screwdriverProgram) {
    if(screwdriverProgram == null) {
      throw new IllegalArgumentException("Program cannot be null");
    }
    // Trimming means a name made only of spaces, such as "  ", is rejected too.
    if(screwdriverProgram.getDisplayName() == null || StringUtils.isNullOrEmpty(screwdriverProgram.getDisplayName().trim())) {
      throw new NameOfScrewdriverProgramCannotBeNullOrEmpty("Program display name cannot be null or empty");
    }
    // The identity test skips the stored entry that is this very instance, so only different
    // objects that share an ID count as a clash.
    if(programs.stream().anyMatch(program -> screwdriverProgram != program && screwdriverProgram.getId().equals(program.getId()))) {
      throw new DuplicateScrewdriverProgramID("Program ID must be unique");
    }
  }

  private void assertProgramListOK(List<ScrewdriverProgram> screwdriverProgramList) {
    if(screwdriverProgramList == null) {
      throw new IllegalArgumentException("Program list cannot be null");
    }
  }

  /**
   * Returns all the screwdriver programs.
   *
   * @return A copy of the list of all the screwdriver programs
   */
  @Override
  public List<ScrewdriverProgram> getPrograms() {
    // Returns a copy, so changes the caller makes do not reach the stored list.
    return new ArrayList<>(programs);
  }

}
