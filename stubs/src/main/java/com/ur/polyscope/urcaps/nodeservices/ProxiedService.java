// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.polyscope.urcaps.nodeservices;

/**
 * A node service that stands for the service it proxies when nodes are stored.
 */
public interface ProxiedService {
}
