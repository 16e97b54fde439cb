/*
 * Renders TCPs by display name, showing the "select" prompt for null. It flags a TCP as an error
 * only when isResolvable returns false.
 */
package com.ur.polyscope.screwdriving.model;

import com.ur.polyscope.screwdriving.internal.TextResource;
import com.ur.swing.RenderingStrategy;
import com.ur.urcap.api.domain.tcp.TCP;

import javax.swing.Icon;

public class TCPRenderingStrategy implements RenderingStrategy {
    private final String selectText;

    public TCPRenderingStrategy(TextResource textResource) {
        // The prompt is fetched once here rather than on each getText call.
        this.selectText = textResource.select();
    }

    public String getText(Object item) {
        return item != null ? ((TCP) item).getDisplayName() : this.selectText;
    }

    public Icon getIcon(Object item) {
        return null;
    }

    public boolean hasError(Object item) {
        TCP curTCP = (TCP) item;
        if (curTCP == null) {
            return false;
        } else {
            return !curTCP.isResolvable();
        }
    }
}
