// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.swing;

import javax.swing.Icon;

public interface RenderingStrategy {

    String getText(Object item);

    Icon getIcon(Object item);

    boolean hasError(Object item);
}
