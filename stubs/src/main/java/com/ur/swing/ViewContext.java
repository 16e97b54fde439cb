// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.swing;

/**
 * The host's context for views of third-party nodes.
 */
public interface ViewContext {
}
