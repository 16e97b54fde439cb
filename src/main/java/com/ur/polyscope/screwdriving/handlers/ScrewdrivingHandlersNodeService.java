/*
 * Registers the handler program node: the user cannot insert it directly, but it may hold
 * children. Its factories build the view and the contribution with text resources in the system
 * locale, and hand the contribution the undo manager, program API, localization and keypad factory
 * taken from the API provider.
 */
package com.ur.polyscope.screwdriving.handlers;

import com.ur.polyscope.screwdriving.internal.impl.TextResourceImpl;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.ContributionConfiguration;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.ProgramAPI;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.system.localization.Localization;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputFactory;

import java.util.Locale;

public class ScrewdrivingHandlersNodeService implements SwingProgramNodeService<ScrewdrivingHandlersNodeContribution, ScrewdrivingHandlersNodeView> {

    @Override
    public String getId() {
        // Stable identifier for this node type; changing it would stop programs already saved with
        // this node from finding their service.
        return "ScrewdrivingHandlersNode";
    }

    @Override
    public void configureContribution(ContributionConfiguration configuration) {
        // Children are allowed so the comment added on insertion has a place, while user insertion
        // is turned off, leaving the node to be created through its parent.
        configuration.setChildrenAllowed(true);
        configuration.setUserInsertable(false);
    }

    @Override
    public String getTitle(Locale locale) {
        // The title for the node type is the "until" text in the requested locale.
        return new TextResourceImpl(locale).until();
    }

    @Override
    public ScrewdrivingHandlersNodeView createView(ViewAPIProvider apiProvider) {
        Locale locale = apiProvider.getSystemAPI().getSystemSettings().getLocalization().getLocale();
        return new ScrewdrivingHandlersNodeView(new TextResourceImpl(locale));
    }

    @Override
    public ScrewdrivingHandlersNodeContribution createNode(ProgramAPIProvider apiProvider, ScrewdrivingHandlersNodeView view, DataModel model, CreationContext context) {
        Localization localization = apiProvider.getSystemAPI().getSystemSettings().getLocalization();
        Locale locale = localization.getLocale();
        TextResourceImpl textResource = new TextResourceImpl(locale);
        UndoRedoManager undoRedoManager = apiProvider.getProgramAPI().getUndoRedoManager();
        ProgramAPI programAPI = apiProvider.getProgramAPI();
        KeyboardInputFactory keyboardFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory();
        return new ScrewdrivingHandlersNodeContribution(model, view, textResource, undoRedoManager, programAPI, localization, keyboardFactory);
    }
}
