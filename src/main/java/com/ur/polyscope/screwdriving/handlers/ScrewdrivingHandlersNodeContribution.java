/*
 * Backs one handler child of a screwdriving program node: the handler stores its kind and one
 * parameter (a time, a length or an expression) in the node's data model, and turns them into the
 * title, the defined check, the view state and the generated script. The parent contribution, cast
 * to Screwdriving, supplies the sibling handlers, the follow-screw setting and the script context.
 * The installation node supplies the capabilities that decide whether OK and NOT OK handlers are
 * allowed. Keyboards start from the stored value, and their callbacks write the new value under
 * undo recording and then refresh the view.
 */
package com.ur.polyscope.screwdriving.handlers;

import com.ur.polyscope.java.logger.LogFactory;
import com.ur.polyscope.java.logger.Logger;
import com.ur.polyscope.screwdriving.installation.ScrewdrivingInstallationNodeContribution;
import com.ur.polyscope.screwdriving.internal.ImageResource;
import com.ur.polyscope.screwdriving.internal.impl.TextResourceImpl;
import com.ur.polyscope.screwdriving.program.Screwdriving;
import com.ur.polyscope.screwdriving.program.ScriptGenerationContext;
import com.ur.polyscope.screwdriving.simpsons.CapabilitiesDefinition;
import com.ur.polyscope.screwdriving.simpsons.Capability;
import com.ur.polyscope.screwdriving.util.AbstractCustomProgramNodeContribution;
import com.ur.polyscope.screwdriving.util.ExpressionKeyboard;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.IconContribution;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.lifecycle.ContributionInsertedContext;
import com.ur.polyscope.urcaps.userinteraction.keyboard.KeyboardExpressionInput;
import com.ur.swing.units.Units;
import com.ur.urcap.api.domain.ProgramAPI;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.program.nodes.builtin.CommentNode;
import com.ur.urcap.api.domain.program.structure.TreeNode;
import com.ur.urcap.api.domain.program.structure.TreeStructureException;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.system.localization.Localization;
import com.ur.urcap.api.domain.system.localization.UnitType;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;
import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidator;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputFactory;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;
import com.ur.urcap.api.domain.value.expression.Expression;
import com.ur.urcap.api.domain.value.simple.Length;
import com.ur.urcap.api.domain.value.simple.SimpleValueFactory;

import java.util.List;
import java.util.Optional;

import javax.inject.Inject;
import javax.swing.Icon;

/**
 * Program node contribution for a single handler; its state lives only in the data model, so a
 * reopened or loaded program rebuilds everything from the keys below.
 */
public class ScrewdrivingHandlersNodeContribution extends AbstractCustomProgramNodeContribution implements HandlerNodeType, IconContribution {
    /**
     * Data model keys; the handler kind is stored as the enum constant name and each parameter
     * under its own key.
     */
    private static final String KEY_PROGRAM_HANDLER_TYPE = "handlerType";
    private static final String KEY_SUCCESS_HANDLER_ONLY = "successHandlerOnly";
    private static final String KEY_UNTIL_TIMEOUT_VALUE = "untilTimeoutValue";
    private static final String KEY_UNTIL_DISTANCE_VALUE = "untilDistanceValue";
    private static final String KEY_UNTIL_EXPRESSION_VALUE = "untilTimeoutValue";
    private static final String KEY_ERROR_DISTANCE_VALUE = "errorDistanceValue";
    private static final String KEY_ERROR_TIMEOUT_VALUE = "errorTimeoutValue";
    private static final String KEY_UNTIL_EXPRESSION_STRING_VALUE = "untilExpressionStringValue";

    /**
     * Upper bound for time input, shown to the user in seconds.
     */
    private static final Double MAX_TIME = 300d;
    /**
     * Upper bounds for distance input, checked against the number typed in the display unit:
     * MAX_DISTANCE_IMPERIAL when the unit type is imperial, MAX_DISTANCE otherwise.
     */
    private static final Double MAX_DISTANCE = 500d;
    private static final Double MAX_DISTANCE_IMPERIAL = 2d;

    private static final Logger LOG = LogFactory.createLogger(ScrewdrivingHandlersNodeContribution.class);
    /**
     * Static and shared by every instance; it must be injected before getUntilExpressionKeyboard
     * or getExpressionCallback is called, or those calls throw a NullPointerException.
     */
    private static ExpressionKeyboard expressionKeyboard;
    private final DataModel model;
    private final ScrewdrivingHandlersNodeView view;
    private final TextResourceImpl textResource;
    private final UndoRedoManager undoRedoManager;
    private final ProgramAPI programAPI;
    private final Localization localization;
    private KeyboardInputFactory keyboardFactory;

    /**
     * Package-private; instances are built by ScrewdrivingHandlersNodeService.createNode with APIs
     * taken from the provider.
     */
    ScrewdrivingHandlersNodeContribution(
            DataModel dataModel,
            ScrewdrivingHandlersNodeView screwdrivingHandlersNodeView,
            TextResourceImpl textResource,
            UndoRedoManager undoRedoManager,
            ProgramAPI programAPI,
            Localization localization,
            KeyboardInputFactory keyboardFactory) {
        this.model = dataModel;
        this.view = screwdrivingHandlersNodeView;
        this.textResource = textResource;
        this.undoRedoManager = undoRedoManager;
        this.programAPI = programAPI;
        this.localization = localization;
        this.keyboardFactory = keyboardFactory;
    }
    /**
     * Static setter injection, so the keyboard helper is set once per class rather than per node.
     */
    @Inject
    public static void setExpressionKeyboard(ExpressionKeyboard expressionKeyboard) {
        ScrewdrivingHandlersNodeContribution.expressionKeyboard = expressionKeyboard;
    }

    /**
     * Inserts a comment child inside one undo recording. A TreeStructureException is logged and
     * the comment is skipped, leaving the node without children.
     */
    private void addCommentNode() {
        programAPI.getUndoRedoManager().recordChanges(() -> {
            CommentNode commentNode = programAPI.getProgramModel().getProgramNodeFactory().createCommentNode();
            commentNode.setComment(textResource.handlerComment());
            try {
                programAPI.getProgramModel().getRootTreeNode(this).addChild(commentNode);
            } catch (TreeStructureException e) {
                LOG.error("Unable to insert comment node", e);
            }
        });
    }

    @Override
    public void onInserted(ContributionInsertedContext contributionInsertedContext) {
        // Base class handling comes first, before this node inspects its own tree node.
        super.onInserted(contributionInsertedContext);
        if (!contributionInsertedContext.isCloning()) { // No comment when the node is being cloned
            TreeNode rootTreeNode = programAPI.getProgramModel().getRootTreeNode(this);
            if (rootTreeNode.getChildren().isEmpty()) { // Only add the comment when the node has no children yet
                addCommentNode();
            }
        }
    }

    /**
     * Refreshes every view control from the model each time the node is shown, so nothing stale
     * from an earlier visit remains.
     */
    public void openView() {
        updateView();
    }

    private void updateView(){
        Screwdriving screwdriving = getScrewdriving();
        // Null is passed as the capabilities when the installation defines none.
        view.updateView(getHandlerType(), screwdriving.hasSuccessHandler(), screwdriving.getDefinedHandlerTypes(), isSuccessHandlerOnly(), getHandlerConfiguration(), screwdriving.allowMoreHandlers(), getDistanceUnit(), screwdriving.isFollowScrewEnabled(), getScrewdrivingCapabilities().orElse(null));
    }

    public void closeView() {
        // intentionally not implemented
    }

    /**
     * Builds the tree title from the kind and its value. For example, HANDLER_UNTIL_TIME holding
     * 2.5 gives the kind text, a space and "2.50 s", and a non-success kind is prefixed with the
     * error text and ": ". A time or length of zero or less adds no value text.
     */
    public String getTitle() {
        HandlerType handlerType = getHandlerType();
        if (handlerType == null) {
            return textResource.until() + "        "; // Title padded with trailing spaces
        }
        String type = textResource.handlerType(handlerType);
        HandlerConfiguration handlerConfiguration = getHandlerConfiguration();

        String additionalText = "";
        if (handlerConfiguration.getValue().isPresent()) {
            switch (handlerType) {
                case HANDLER_UNTIL_TIME:
                case HANDLER_ERROR_TIMEOUT:
                    // The time kinds hold a Double, because getHandlerConfiguration builds them
                    // from getUntilTimeValue or getErrorTimeoutValue.
                    double timeValue = (Double) handlerConfiguration.getValue().get();
                    if (timeValue > 0) {
                        additionalText = String.format("%.2f s", timeValue);
                    }
                    break;
                case HANDLER_UNTIL_DISTANCE:
                case HANDLER_ERROR_DISTANCE:
                    Length length = (Length) handlerConfiguration.getValue().get();
                    // The stored Length is converted to the display unit before formatting; for
                    // example, a metric setup holding 12.5 mm shows "12.50 " followed by the unit
                    // text.
                    double lengthValue = length.getAs(getDistanceUnit());
                    additionalText = lengthValue > 0 ? (String.format("%.2f ", lengthValue) + Units.getText().unitMm()) : "";
                    break;
            }
        }

        return handlerType.isSuccessState() ? type + " " + additionalText : textResource.error() + ": " + type + " " + additionalText;
    }

    /**
     * A node counts as defined only when a kind is chosen, the kind is allowed by the parent and
     * installation, and its parameter passes hasValueSet.
     */
    public boolean isDefined() {
        return getHandlerType() != null && isLegalHandlerType() && hasValueSet();
    }

    /**
     * Writes the script for the stored kind. The values for the time and distance kinds are read
     * with get(), so the configuration must carry a value for them. Distances are always passed in
     * millimetres whatever the display unit, so a stored 1 in becomes 25.4.
     */
    public void generateScript(ScriptWriter scriptWriter) {
        ScriptGenerationContext scriptGenerationContext = getScrewdriving().getScriptGenerationContext();
        HandlerConfiguration handlerConfiguration = getHandlerConfiguration();
        switch (handlerConfiguration.getHandlerType()) {
            case HANDLER_UNTIL_TIME:
                double val = (double) handlerConfiguration.getValue().get();
                HandlerScriptGenerator.generateUntilTime(scriptWriter, val, scriptGenerationContext);
                break;
            case HANDLER_ERROR_TIMEOUT:
                double timeout = (double) handlerConfiguration.getValue().get();
                HandlerScriptGenerator.generateErrorTimeout(scriptWriter, timeout, scriptGenerationContext);
                break;
            case HANDLER_UNTIL_DISTANCE:
                val = ((Length) handlerConfiguration.getValue().get()).getAs(Length.Unit.MM);
                HandlerScriptGenerator.generateUntilDistance(scriptWriter, val, scriptGenerationContext);
                break;
            case HANDLER_ERROR_DISTANCE:
                val = ((Length) handlerConfiguration.getValue().get()).getAs(Length.Unit.MM);
                HandlerScriptGenerator.generateErrorDistance(scriptWriter, val, scriptGenerationContext);
                break;
            case HANDLER_UNTIL_OK:
                HandlerScriptGenerator.generateUntilOK(scriptWriter, scriptGenerationContext, getScrewdriving().getFunctionName(Capability.CapabilityType.OK));
                break;
            case HANDLER_UNTIL_EXPRESSION:
                // The script form of the expression is passed here, not the display string.
                HandlerScriptGenerator.generateUntilExpression(scriptWriter, getUntilExpressionScript(), scriptGenerationContext);
                break;
            case HANDLER_ERROR_NOT_OK:
                HandlerScriptGenerator.generateErrorNOK(scriptWriter, scriptGenerationContext, getScrewdriving().getFunctionName(Capability.CapabilityType.NOTOK));
                break;
        }
    }

    @Override
    public HandlerType getHandlerType() {
        // A stored name that matches no HandlerType constant makes valueOf throw
        // IllegalArgumentException.
        String handlerTypeString = model.get(KEY_PROGRAM_HANDLER_TYPE, (String) null);
        if (handlerTypeString != null) {
            return HandlerType.valueOf(handlerTypeString);
        } else {
            return null;
        }
    }

    /**
     * Stores the new kind and removes every parameter key in the same undo step, so a single undo
     * restores both the old kind and its value. The view refresh runs outside the recording. A
     * null argument throws on name().
     */
    void setHandlerType(HandlerType handlerType){
        undoRedoManager.recordChanges(() -> {
            model.set(KEY_PROGRAM_HANDLER_TYPE, handlerType.name());
            model.remove(KEY_UNTIL_DISTANCE_VALUE);
            model.remove(KEY_UNTIL_TIMEOUT_VALUE);
            model.remove(KEY_UNTIL_EXPRESSION_VALUE);
            model.remove(KEY_UNTIL_EXPRESSION_STRING_VALUE);
            model.remove(KEY_ERROR_TIMEOUT_VALUE);
            model.remove(KEY_ERROR_DISTANCE_VALUE);
        });
        updateView();
    }

    /**
     * Written without undo recording, and nothing here sets the flag back to false.
     */
    @Override
    public void setSuccessHandlerOnly() {
        model.set(KEY_SUCCESS_HANDLER_ONLY, true);
    }

    @Override
    public boolean isSuccessHandlerOnly() {
        return model.get(KEY_SUCCESS_HANDLER_ONLY, false);
    }

    public Icon getIcon(boolean isUndefined) {
        if (!isUndefined) {
            return ImageResource.programUntil();
        } else {
            return ImageResource.programUntilUndefined();
        }
    }

    /**
     * Returns null when no kind is stored. OK and NOT OK carry a null value, an unset time reads
     * as 0, and an unset distance reads as null.
     */
    @Override
    public HandlerConfiguration getHandlerConfiguration() {
        HandlerType handlerType = getHandlerType();
        HandlerConfiguration result = null;
        if (handlerType != null) {
            switch (handlerType) {
                case HANDLER_UNTIL_TIME:
                    result = new HandlerConfiguration<Double>(handlerType, getUntilTimeValue());
                    break;
                case HANDLER_ERROR_TIMEOUT:
                    result = new HandlerConfiguration<Double>(handlerType, getErrorTimeoutValue());
                    break;
                case HANDLER_UNTIL_DISTANCE:
                    result = new HandlerConfiguration<Length>(handlerType, getUntilDistanceValue());
                    break;
                case HANDLER_ERROR_DISTANCE:
                    result = new HandlerConfiguration<Length>(handlerType, getErrorDistanceValue());
                    break;
                case HANDLER_UNTIL_OK:
                    result = new HandlerConfiguration<String>(handlerType, null);
                    break;
                case HANDLER_UNTIL_EXPRESSION:
                    result = new HandlerConfiguration<String>(handlerType, getUntilExpression());
                    break;
                case HANDLER_ERROR_NOT_OK:
                    result = new HandlerConfiguration<String>(handlerType, null);
                    break;
            }
        }
        return result;
    }

    private Length getErrorDistanceValue() {
        return model.get(KEY_ERROR_DISTANCE_VALUE, (Length) null);
    }

    /**
     * Prefers the display string and falls back to the script string when the display string is
     * empty; the result is empty when both are unset.
     */
    private String getUntilExpression() {
        String expression = getUntilExpressionString();
        if (expression.isEmpty()) {
            expression = getUntilExpressionScript();
        }
        return expression;
    }

    private double getUntilTimeValue() {
        return model.get(KEY_UNTIL_TIMEOUT_VALUE, (double) 0);
    }

    private String getUntilExpressionScript() {
        return model.get(KEY_UNTIL_EXPRESSION_VALUE, "");
    }

    private String getUntilExpressionString() {
        return model.get(KEY_UNTIL_EXPRESSION_STRING_VALUE, "");
    }

    /**
     * Throws ClassCastException if the parent contribution is of another type; a null parent
     * passes through as null.
     */
    private Screwdriving getScrewdriving() {
        return (Screwdriving) getParentContribution();
    }

    /**
     * Hands this node's own tree node to the parent, which performs the removal.
     */
    void deleteNode() {
        TreeNode root = programAPI.getProgramModel().getRootTreeNode(this);
        getScrewdriving().removeHandler(root);
    }


    /**
     * The parameter setters share one pattern: they write under undo recording, then refresh the
     * view so the title and controls reflect the new value.
     */
    private void setUntilTimeValue(double value) {
        undoRedoManager.recordChanges(() -> model.set(KEY_UNTIL_TIMEOUT_VALUE, value));
        updateView();
    }

    /**
     * The typed number is read in the current display unit, so 12 on a metric system is stored as
     * 12 mm and 0.5 on any other unit type as 0.5 in.
     */
    private void setUntilDistanceValue(double value) {
        Length.Unit distanceUnit = getDistanceUnit();
        SimpleValueFactory valueFactory = programAPI.getValueFactoryProvider().getSimpleValueFactory();
        undoRedoManager.recordChanges(() -> model.set(KEY_UNTIL_DISTANCE_VALUE, valueFactory.createLength(value, distanceUnit)));
        updateView();
    }

    private void setErrorTimeoutValue(double value) {
        undoRedoManager.recordChanges(() -> model.set(KEY_ERROR_TIMEOUT_VALUE, value));
        updateView();
    }

    private void setErrorDistanceValue(double value) {
        Length.Unit distanceUnit = getDistanceUnit();
        SimpleValueFactory valueFactory = programAPI.getValueFactoryProvider().getSimpleValueFactory();
        undoRedoManager.recordChanges(() -> model.set(KEY_ERROR_DISTANCE_VALUE, valueFactory.createLength(value, distanceUnit)));
        updateView();
    }

    /**
     * The result is false when there is no parent. An ERROR_TIMEOUT handler is refused once the
     * parent lists an UNTIL_TIME handler, and an ERROR_DISTANCE handler is refused once it lists
     * an UNTIL_DISTANCE handler. Both distance kinds also require follow-screw, OK and NOT OK
     * require the matching installation capability, and other kinds are always allowed.
     */
    private boolean isLegalHandlerType() {
        boolean isLegal = true;
        Screwdriving screwdriving = getScrewdriving();
        if (screwdriving != null) {

            HandlerType handlerType = getHandlerType();
            if (handlerType != null) {
                List<HandlerType> existingHandlers = screwdriving.getDefinedHandlerTypes();
                boolean followingScrew = screwdriving.isFollowScrewEnabled();
                switch (handlerType) {
                    case HANDLER_ERROR_TIMEOUT:
                        isLegal = !existingHandlers.contains(HandlerType.HANDLER_UNTIL_TIME);
                        break;
                    case HANDLER_UNTIL_DISTANCE:
                        isLegal = followingScrew;
                        break;
                    case HANDLER_ERROR_DISTANCE:
                        isLegal = !existingHandlers.contains(HandlerType.HANDLER_UNTIL_DISTANCE) && followingScrew;
                        break;
                    case HANDLER_UNTIL_OK:
                        isLegal = hasCapability(Capability.CapabilityType.OK);
                        break;
                    case HANDLER_ERROR_NOT_OK:
                        isLegal = hasCapability(Capability.CapabilityType.NOTOK);
                        break;
                }
            }
        } else {
            isLegal = false;
        }

        return isLegal;
    }

    /**
     * Time kinds need a value above zero. Distance kinds only need a stored Length, so a zero
     * length still passes. The expression kind needs a non-empty expression, and OK and NOT OK
     * need no value, so they return true.
     */
    private boolean hasValueSet() {
        boolean result = true;
        HandlerType handlerType = getHandlerType();
        if (handlerType != null) {
            switch (handlerType) {
                case HANDLER_UNTIL_TIME:
                    result = getUntilTimeValue() > 0;
                    break;
                case HANDLER_ERROR_TIMEOUT:
                    result = getErrorTimeoutValue() > 0;
                    break;
                case HANDLER_UNTIL_DISTANCE:
                    result = getUntilDistanceValue() != null;
                    break;
                case HANDLER_ERROR_DISTANCE:
                    result = getErrorDistanceValue() != null;
                    break;
                case HANDLER_UNTIL_EXPRESSION:
                    result = !getUntilExpression().isEmpty();
                    break;
            }
        }
        return result;
    }
    /**
     * Builds a positive-number keypad for the given kind. A stored value is used as the start
     * value only when it is above zero; a missing distance maps to -1 and a missing time to 0, so
     * the keypad then opens blank.
     */
    KeyboardNumberInput<Double> getDoubleKeyboard(final HandlerType handlerType) {
        KeyboardNumberInput<Double> keyboard = keyboardFactory.createPositiveDoubleKeypadInput();
        double initialValue;
        switch (handlerType) {
            case HANDLER_UNTIL_TIME:
                initialValue = getUntilTimeValue();
                break;
            case HANDLER_ERROR_TIMEOUT:
                initialValue = getErrorTimeoutValue();
                break;
            case HANDLER_UNTIL_DISTANCE:
                Length untilDistanceValue = getUntilDistanceValue();
                initialValue = untilDistanceValue != null ? untilDistanceValue.getAs(getDistanceUnit()) : -1;
                break;
            case HANDLER_ERROR_DISTANCE:
                Length errorDistanceValue = getErrorDistanceValue();
                initialValue = errorDistanceValue != null ? errorDistanceValue.getAs(getDistanceUnit()) : -1;
                break;
            default:
                initialValue = 0;
        }
        if (initialValue > 0) {
            keyboard.setInitialValue(initialValue);
        }
        keyboard.setErrorValidator(createDoubleValidator(handlerType));

        return keyboard;
    }

    /**
     * isValid is delegated to ValidatorHelper with the kind's bound. getMessage picks its text in
     * order: zero or less gives the must-be-larger-than-zero text, above the bound gives the bound
     * text, and any other value gives the two-decimals text.
     */
    InputValidator<Double> createDoubleValidator(final HandlerType handlerType) {
        return new InputValidator<Double>() {
            @Override
            public boolean isValid(Double value) {
                return ValidatorHelper.isValid(value, getMaxValue(handlerType));
            }

            @Override
            public String getMessage(Double value) {
                String result = null;
                if (value > 0) {
                    if (value > getMaxValue(handlerType)) {
                        switch (handlerType) {
                            case HANDLER_UNTIL_TIME:
                            case HANDLER_ERROR_TIMEOUT:
                                // Concatenating the Double bound yields "300.0" in the message.
                                result = textResource.valueMustBeLessThan(MAX_TIME + "", Units.getText().unitSeconds());
                                break;
                            case HANDLER_UNTIL_DISTANCE:
                            case HANDLER_ERROR_DISTANCE:
                                // The distance bound is formatted with two decimals, so a metric
                                // system shows "500.00".
                                result = textResource.valueMustBeLessThan(String.format("%.2f", getMaxValue(handlerType)), Units.getText().unitMm());
                                break;
                        }
                    } else {
                        result = textResource.maxTwoDecimals();
                    }
                } else {
                    result = textResource.valueMustBeLargerThanZero();
                }
                return result;
            }
        };
    }

    /**
     * Kinds without a numeric parameter fall back to Double.MAX_VALUE, which in practice imposes
     * no bound.
     */
    private double getMaxValue(HandlerType handlerType) {
        double result = Double.MAX_VALUE;
        switch (handlerType) {
            case HANDLER_UNTIL_TIME:
            case HANDLER_ERROR_TIMEOUT:
                result = MAX_TIME;
                break;
            case HANDLER_UNTIL_DISTANCE:
            case HANDLER_ERROR_DISTANCE:
                result = (localization.getUnitType() == UnitType.IMPERIAL ? MAX_DISTANCE_IMPERIAL : MAX_DISTANCE);
                break;
        }
        return result;
    }

    /**
     * Any unit type other than metric is treated as inches.
     */
    private Length.Unit getDistanceUnit() {
        UnitType unitType = localization.getUnitType();
        return unitType == UnitType.METRIC ? Length.Unit.MM : Length.Unit.IN;
    }

    private double getErrorTimeoutValue() {
        return model.get(KEY_ERROR_TIMEOUT_VALUE, 0d);
    }

    private Length getUntilDistanceValue() {
        return model.get(KEY_UNTIL_DISTANCE_VALUE, (Length) null);
    }

    /**
     * Routes the keypad result to the setter for the given kind; kinds without a numeric parameter
     * are ignored.
     */
    KeyboardInputCallback<Double> getHandlerDoubleCallback(final HandlerType handlerType) {
        return new KeyboardInputCallback<Double>() {
            @Override
            public void onOk(Double value) {
                switch (handlerType) {
                    case HANDLER_UNTIL_TIME:
                        setUntilTimeValue(value);
                        break;
                    case HANDLER_ERROR_TIMEOUT:
                        setErrorTimeoutValue(value);
                        break;
                    case HANDLER_UNTIL_DISTANCE:
                        setUntilDistanceValue(value);
                        break;
                    case HANDLER_ERROR_DISTANCE:
                        setErrorDistanceValue(value);
                        break;
                }
            }
        };
    }

    /**
     * Opens with the display string, or the script string when no display string is stored.
     */
    KeyboardExpressionInput getUntilExpressionKeyboard() {
        String initialValue = getUntilExpression();
        return expressionKeyboard.getExpressionKeyboard(initialValue);
    }

    /**
     * The shared keyboard helper writes both the script key and the display-string key itself,
     * under the same undo manager.
     */
    KeyboardInputCallback<Expression> getExpressionCallback() {
        return expressionKeyboard.getExpressionCallback(model, KEY_UNTIL_EXPRESSION_VALUE, KEY_UNTIL_EXPRESSION_STRING_VALUE, undoRedoManager);
    }

    /**
     * The parent adds a sibling handler. The view is then refreshed because the set of defined
     * handlers and allowMoreHandlers may have changed.
     */
    void addHandler(){
        getScrewdriving().addHandler();
        updateView();
    }

    /**
     * True only when the installation has a capabilities definition and that definition contains
     * the requested capability.
     */
    private boolean hasCapability(Capability.CapabilityType capabilityType) {
        Optional<CapabilitiesDefinition> capabilities = getScrewdrivingCapabilities();
        return capabilities.isPresent() && capabilities.get().getCapability(capabilityType).isPresent();
    }

    private Optional<CapabilitiesDefinition> getScrewdrivingCapabilities() {
        // The screwdriving installation node is fetched by class and cast, so it must be present
        // for these calls to work.
        ScrewdrivingInstallationNodeContribution installationNode = (ScrewdrivingInstallationNodeContribution) programAPI.getInstallationNode(ScrewdrivingInstallationNodeContribution.class);
        return installationNode.getCapabilitiesDefinition();
    }
}
