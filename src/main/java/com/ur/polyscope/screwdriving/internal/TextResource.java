package com.ur.polyscope.screwdriving.internal;

import com.ur.lang.resources.Key;
import com.ur.polyscope.screwdriving.handlers.HandlerType;
import com.ur.polyscope.screwdriving.model.IOFilter;
import com.ur.swing.i18n.LocalizationResource;

import org.osgi.annotation.versioning.ProviderType;

@ProviderType
public interface TextResource extends LocalizationResource {

    /**UI text*/
    @Key("program")
    String program();

    /**Title for Handlers dropdown*/
    @Key("handlers")
    String handlers();

    /**Name for Handler */
    @Key("HANDLER_UNTIL_DISTANCE")
    String handlerUntilDistance();

    /**Title*/
    @Key("input")
    String input();

    /**UI Text*/
    @Key("force")
    String force();

    /**Message displayed when selecting a program for a node*/
    @Key("program_selection_text")
    String programSelectionText();

    /**UI text*/
    @Key("ready")
    String ready();

    /**UI text*/
    @Key("handler_comment")
    String handlerComment();

    /**UI Text*/
    @Key("tool_speed")
    String toolSpeed();

    /**UI text*/
    @Key("acceleration")
    String acceleration();

    /**UI text*/
    @Key("speed_limit")
    String speedLimit();

    /**Missing URCap*/
    @Key("missing_urcap")
    String missingUrcap();

    /**Message displayed on screen*/
    @Key("start_io_tcp_warning")
    String startIoTcpWarning();

    /**UI text for program selection delay*/
    @Key("program_selection_delay")
    String programSelectionDelay();

    /**UI text*/
    @Key("direction")
    String direction();

    /**UI header*/
    @Key("screwdriving_setup")
    String screwdrivingSetup();

    /**UI text if Simpsons not available*/
    @Key("missing_simpsons_warning")
    String missingSimpsonsWarning();

    /**UI text*/
    @Key("enableMachineErrorHandler")
    String enableMachineErrorHandler();

    /**Part 1 of "Condition until"-message*/
    @Key("until")
    String until();

    /**Node type, see {@link com.ur.polyscope.screwdriving.handlers.HandlerType}*/
    @Key("handlerType")
    String handlerType(Enum<HandlerType> handlerType);

    /**UI text*/
    @Key("io_signals")
    String ioSignals();

    /**UI text*/
    @Key("REGISTERS")
    String REGISTERS();

    /**HandlerType: Error state TIME*/
    @Key("HANDLER_ERROR_TIMEOUT")
    String handlerErrorTimeout();

    /**Error message for user*/
    @Key("value_must_be_less_than")
    String valueMustBeLessThan(String value, String max);

    /**Filter for Input/Output pins*/
    @Key("all")
    String all();

    /**UI text*/
    @Key("select_program")
    String selectProgram();

    /**UI text*/
    @Key("distance")
    String distance();

    /**UI text*/
    @Key("tighten")
    String tighten();

    /**Title for handler condition*/
    @Key("expression")
    String expression();

    /**UI text*/
    @Key("loosen")
    String loosen();

    /**Warning in UI*/
    @Key("select_screwdriver")
    String selectScrewdriver();

    /**UI text*/
    @Key("start")
    String start();

    /**UI text*/
    @Key("output")
    String output();

    /**Title*/
    @Key("error")
    String error();

    /**UI text*/
    @Key("machine_error_handler_description")
    String machineErrorHandlerDescription();

    /**UI text*/
    @Key("tcp_configuration_description")
    String tcpConfigurationDescription();

    /**UI text*/
    @Key("user_defined_screwdriver")
    String userDefinedScrewdriver();

    /**Message to user*/
    @Key("program_selection")
    String programSelection(Integer value);

    /**Filter for Input/Output pins*/
    @Key("ioFilter")
    String ioFilter(Enum<IOFilter> ioKey);

    /**Information to user*/
    @Key("handler_general_description")
    String handlerGeneralDescription();

    /**Filter for Input/Output pins*/
    @Key("DIGITAL")
    String DIGITAL();

    /**UI - status message*/
    @Key("ok")
    String ok();

    /**UI text*/
    @Key("follow_screw")
    String followScrew();

    /**UI - status message*/
    @Key("not_ok")
    String notOk();

    /**Tooltip message*/
    @Key("max_two_decimals")
    String maxTwoDecimals();

    /**UI header*/
    @Key("selected_screwdriver")
    String selectedScrewdriver();

    /**Title*/
    @Key("interf")
    String interf();

    /**UI text*/
    @Key("add_until")
    String addUntil();

    /**HandlerType: Error state NOT OK*/
    @Key("HANDLER_ERROR_NOT_OK")
    String handlerErrorNotOk();

    /**UI warning, if machine error handler not installed*/
    @Key("machine_error_handler_warning")
    String machineErrorHandlerWarning();

    /**Title*/
    @Key("MODBUS")
    String MODBUS();

    /**Title*/
    @Key("success")
    String success();

    /**UI text*/
    @Key("speed")
    String speed();

    /**Name for Handler */
    @Key("HANDLER_UNTIL_TIME")
    String handlerUntilTime();

    /**UI text*/
    @Key("select")
    String select();

    /**UI warning*/
    @Key("missing_selected_urcap")
    String missingSelectedUrcap();

    /**UI text*/
    @Key("time")
    String time();

    /**UI text*/
    @Key("timeout")
    String timeout();

    /**Title for Screwdriving node*/
    @Key("screwdriving")
    String screwdriving();

    /**Name for Handler */
    @Key("HANDLER_UNTIL_OK")
    String handlerUntilOk();

    /**UI header*/
    @Key("handlers_process")
    String handlersProcess();

    /**UI text*/
    @Key("program_selection_not_supported")
    String programSelectionNotSupported();

    /**Error message for user*/
    @Key("value_must_be_larger_than_zero")
    String valueMustBeLargerThanZero();

    /**Name for Handler */
    @Key("HANDLER_UNTIL_EXPRESSION")
    String handlerUntilExpression();

    /**UI text*/
    @Key("machineErrorHandler")
    String machineErrorHandler();

    /**Name for Handler */
    @Key("HANDLER_ERROR_DISTANCE")
    String handlerErrorDistance();

    /**UI checkbox*/
    @Key("enableStartingPoint")
    String enableStartingPoint();

    /**
     * Look-up by raw key, for keys that have no typed method.
     */
    String get(String s);

    boolean contains(String s);

    Iterable<String> getKeys();
}
