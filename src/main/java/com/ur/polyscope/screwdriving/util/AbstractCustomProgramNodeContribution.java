/*
 * Base class that links each program node contribution to its parent. When a contribution finishes
 * loading or is inserted, it asks an overridable hook for its children, sets itself as their
 * parent, and recurses so that the whole subtree below it gets parent links. Subclasses supply
 * children by overriding the hook. The default hook yields no children, so a leaf node does
 * nothing.
 */
package com.ur.polyscope.screwdriving.util;

import com.google.common.collect.Lists;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.lifecycle.ContributionInsertedContext;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.lifecycle.ContributionInsertedListener;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.lifecycle.ContributionLoadCompleteContext;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.lifecycle.ContributionLoadCompletedListener;
import com.ur.urcap.api.contribution.ProgramNodeContribution;

import java.util.List;

public abstract class AbstractCustomProgramNodeContribution implements ProgramNodeContribution,
        ContributionLoadCompletedListener, ContributionInsertedListener {

    /**
     * Stays null until an ancestor's load-complete or insert handling reaches this node, or until
     * the public setter is called directly.
     */
    private AbstractCustomProgramNodeContribution parentContribution;

    public void setParentContribution(final AbstractCustomProgramNodeContribution parentContribution) {
        this.parentContribution = parentContribution;
    }

    /**
     * The cast is unchecked, so a caller expecting the wrong type fails with ClassCastException at
     * its own call site, not here; before linking this returns null.
     */
    @SuppressWarnings("unchecked")
    protected <T> T getParentContribution() {
        return (T) parentContribution;
    }

    /**
     * Subclass hook; the default returns a fresh empty list, so a node without an override has
     * nothing to link.
     */
    protected List<AbstractCustomProgramNodeContribution> getProgramNodeContributionChildren() {
        return Lists.newArrayList();
    }

    @Override
    public void loadComplete(final ContributionLoadCompleteContext contributionLoadCompleteContext) {
        setParentContributionOnChildren();
    }

    @Override
    public void onInserted(final ContributionInsertedContext contributionInsertedContext) {
        setParentContributionOnChildren();
    }

    private void setParentContributionOnChildren() {
        final List<AbstractCustomProgramNodeContribution> children = getProgramNodeContributionChildren();
        children.forEach(child -> {
            child.setParentContribution(this);
            // Recursing makes each child link its own children too, so one load or insert on the
            // top node sets parents on every level; recursion stops wherever the hook returns an
            // empty list.
            child.setParentContributionOnChildren();
        });
    }
}
