// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.urcap.api.contribution.program;

public interface ContributionConfiguration {

    void setChildrenAllowed(boolean childrenAllowed);

    void setUserInsertable(boolean userInsertable);
}
