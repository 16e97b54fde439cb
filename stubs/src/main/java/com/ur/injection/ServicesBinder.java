// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.injection;

public interface ServicesBinder {

    void bind(Binder binder);

    void load(Builder builder);
}
