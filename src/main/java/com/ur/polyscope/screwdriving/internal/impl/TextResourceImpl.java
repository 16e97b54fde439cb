/*
 * Looks up localized UI strings for the screwdriving feature by key in a resource bundle and
 * returns each one through its own accessor. The constructors load the bundles once, and every
 * accessor afterwards reads only the field `resource`, so an instance does not change after
 * construction. Each accessor wraps its lookup in a try; on any exception, such as a missing key,
 * it returns the key between exclamation marks, so untranslated text shows up visibly instead of
 * failing. A few accessors fill named placeholders in the looked-up template. getDefaultLocale
 * returns a second instance backed by the root-locale bundle.
 */
package com.ur.polyscope.screwdriving.internal.impl;

import com.ur.lang.resources.LocaleProvider;
import com.ur.lang.resources.UTF8Control;
import com.ur.polyscope.screwdriving.handlers.HandlerType;
import com.ur.polyscope.screwdriving.internal.TextResource;
import com.ur.polyscope.screwdriving.model.IOFilter;
import com.ur.util.IterableEnumerationWrapper;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.inject.Inject;

public class TextResourceImpl implements TextResource {
   // Bundle base name, relative to the resources folder
   private final String fileName = "i18n/polyscope-screwdriving-impl_translation";
   /**
    * Every accessor reads this bundle. With the public constructors it is the bundle chosen for
    * the requested locale; with the private one it is the root bundle.
    */
   private ResourceBundle resource;
   /**
    * Loaded with Locale.ROOT, so it does not depend on the requested locale; only getDefaultLocale
    * reads it, and no accessor does.
    */
   private ResourceBundle defaultResource;

   @Inject
   public TextResourceImpl(LocaleProvider provider){
       // The locale is read from the provider once, here; a later change in the provider's locale
       // does not reach an existing instance.
       this(provider.getLocale());
   }

   public TextResourceImpl(Locale locale) {
       // If no bundle with this base name can be found, getBundle throws MissingResourceException.
       // Nothing catches it, so construction fails rather than producing an instance with null
       // bundles.
       defaultResource = ResourceBundle.getBundle(fileName, Locale.ROOT, new UTF8Control());
       // getBundle picks the most specific bundle available for the locale and chains its parents.
       // A key that is absent from a regional file is therefore still found in a language or base
       // file when getString runs.
       resource = ResourceBundle.getBundle(fileName, locale, new UTF8Control());
   }

   /**
    * Builds an instance in which both fields hold the given bundle; the same bundle object is
    * reused, not reloaded.
    */
   private TextResourceImpl(ResourceBundle defaultBundle) {
       this.defaultResource = defaultBundle;
       this.resource = defaultBundle;
   }

@Override
   public String program() {
       try{
           // getString throws MissingResourceException when the key is in neither this bundle nor
           // any of its parents, and the catch turns that into the marked fallback.
           return this.resource.getString("program");
       }
       catch(Exception ex){
           // The fallback is the key between exclamation marks, e.g. "!program!", the same shape
           // that get(String) builds for arbitrary keys.
           return "!program!";
       }
   }

@Override
   public String handlers() {
       try{
           return this.resource.getString("handlers");
       }
       catch(Exception ex){
           return "!handlers!";
       }
   }

@Override
   public String handlerUntilDistance() {
       try{
           // Keys are passed exactly as written, so this upper-case key and lower-case keys like
           // "program" are separate bundle entries; the accessor name does not determine the key.
           return this.resource.getString("HANDLER_UNTIL_DISTANCE");
       }
       catch(Exception ex){
           return "!HANDLER_UNTIL_DISTANCE!";
       }
   }

@Override
   public String input() {
       try{
           return this.resource.getString("input");
       }
       catch(Exception ex){
           return "!input!";
       }
   }

@Override
   public String force() {
       try{
           return this.resource.getString("force");
       }
       catch(Exception ex){
           return "!force!";
       }
   }

@Override
   public String programSelectionText() {
       try{
           return this.resource.getString("program_selection_text");
       }
       catch(Exception ex){
           return "!program_selection_text!";
       }
   }

@Override
   public String ready() {
       try{
           return this.resource.getString("ready");
       }
       catch(Exception ex){
           return "!ready!";
       }
   }

@Override
   public String handlerComment() {
       try{
           return this.resource.getString("handler_comment");
       }
       catch(Exception ex){
           return "!handler_comment!";
       }
   }

@Override
   public String toolSpeed() {
       try{
           return this.resource.getString("tool_speed");
       }
       catch(Exception ex){
           return "!tool_speed!";
       }
   }

@Override
   public String acceleration() {
       try{
           return this.resource.getString("acceleration");
       }
       catch(Exception ex){
           return "!acceleration!";
       }
   }

@Override
   public String speedLimit() {
       try{
           return this.resource.getString("speed_limit");
       }
       catch(Exception ex){
           return "!speed_limit!";
       }
   }

@Override
   public String missingUrcap() {
       try{
           return this.resource.getString("missing_urcap");
       }
       catch(Exception ex){
           return "!missing_urcap!";
       }
   }

@Override
   public String startIoTcpWarning() {
       try{
           return this.resource.getString("start_io_tcp_warning");
       }
       catch(Exception ex){
           return "!start_io_tcp_warning!";
       }
   }

@Override
   public String programSelectionDelay() {
       try{
           return this.resource.getString("program_selection_delay");
       }
       catch(Exception ex){
           return "!program_selection_delay!";
       }
   }

@Override
   public String direction() {
       try{
           return this.resource.getString("direction");
       }
       catch(Exception ex){
           return "!direction!";
       }
   }

@Override
   public String screwdrivingSetup() {
       try{
           return this.resource.getString("screwdriving_setup");
       }
       catch(Exception ex){
           return "!screwdriving_setup!";
       }
   }

@Override
   public String missingSimpsonsWarning() {
       try{
           return this.resource.getString("missing_simpsons_warning");
       }
       catch(Exception ex){
           return "!missing_simpsons_warning!";
       }
   }

@Override
   public String enableMachineErrorHandler() {
       try{
           // This key is camelCase while most others are snake_case; getString is case-sensitive,
           // so the text must match the bundle entry character for character.
           return this.resource.getString("enableMachineErrorHandler");
       }
       catch(Exception ex){
           return "!enableMachineErrorHandler!";
       }
   }

@Override
   public String until() {
       try{
           return this.resource.getString("until");
       }
       catch(Exception ex){
           return "!until!";
       }
   }

@Override
   public String handlerType(Enum<HandlerType> profile) {
       try{
           // The template is looked up first; if it is missing, the catch returns the fallback
           // before any substitution happens.
           String tmp = this.resource.getString("handlerType");
           // The placeholder text is escaped as a regex. The enum constant's name is then used as
           // a second key in the same bundle, so a translation must exist for each constant. A
           // null profile or a missing entry for the constant throws, and the whole message falls
           // back to "!handlerType!" rather than a partly filled template.
           tmp = tmp.replaceAll("\\{profile\\:Enum<com.ur.polyscope.screwdriving.handlers.HandlerType>\\}", this.resource.getString(profile.name()));
           return tmp;
       }
       catch(Exception ex){
           return "!handlerType!";
       }
   }

@Override
   public String ioSignals() {
       try{
           return this.resource.getString("io_signals");
       }
       catch(Exception ex){
           return "!io_signals!";
       }
   }

@Override
   public String REGISTERS() {
       try{
           // The key is the same upper-case word as the method name, as with DIGITAL and MODBUS;
           // if the entry is missing, the caller sees "!REGISTERS!".
           return this.resource.getString("REGISTERS");
       }
       catch(Exception ex){
           return "!REGISTERS!";
       }
   }

@Override
   public String handlerErrorTimeout() {
       try{
           return this.resource.getString("HANDLER_ERROR_TIMEOUT");
       }
       catch(Exception ex){
           return "!HANDLER_ERROR_TIMEOUT!";
       }
   }

@Override
   public String valueMustBeLessThan(String value, String unit) {
       try{
           String tmp = this.resource.getString("value_must_be_less_than");
           // replaceAll interprets its replacement string, so a '$' or a backslash inside value is
           // read as a group reference or an escape; an invalid one throws, and the catch returns
           // the fallback. Concatenating with "" turns a null argument into the text "null".
           tmp = tmp.replaceAll("\\{value\\:String\\}", ""+value);
           // This runs on the result of the previous replacement, so if value itself contained the
           // unit placeholder text, that text is replaced as well.
           tmp = tmp.replaceAll("\\{unit\\:String\\}", ""+unit);
           return tmp;
       }
       catch(Exception ex){
           return "!value_must_be_less_than!";
       }
   }

@Override
   public String all() {
       try{
           return this.resource.getString("all");
       }
       catch(Exception ex){
           return "!all!";
       }
   }

@Override
   public String selectProgram() {
       try{
           return this.resource.getString("select_program");
       }
       catch(Exception ex){
           return "!select_program!";
       }
   }

@Override
   public String distance() {
       try{
           return this.resource.getString("distance");
       }
       catch(Exception ex){
           return "!distance!";
       }
   }

@Override
   public String tighten() {
       try{
           return this.resource.getString("tighten");
       }
       catch(Exception ex){
           return "!tighten!";
       }
   }

@Override
   public String expression() {
       try{
           return this.resource.getString("expression");
       }
       catch(Exception ex){
           return "!expression!";
       }
   }

@Override
   public String loosen() {
       try{
           return this.resource.getString("loosen");
       }
       catch(Exception ex){
           return "!loosen!";
       }
   }

@Override
   public String selectScrewdriver() {
       try{
           return this.resource.getString("select_screwdriver");
       }
       catch(Exception ex){
           return "!select_screwdriver!";
       }
   }

@Override
   public String start() {
       try{
           return this.resource.getString("start");
       }
       catch(Exception ex){
           return "!start!";
       }
   }

@Override
   public String output() {
       try{
           return this.resource.getString("output");
       }
       catch(Exception ex){
           return "!output!";
       }
   }

@Override
   public String error() {
       try{
           return this.resource.getString("error");
       }
       catch(Exception ex){
           return "!error!";
       }
   }

@Override
   public String machineErrorHandlerDescription() {
       try{
           return this.resource.getString("machine_error_handler_description");
       }
       catch(Exception ex){
           return "!machine_error_handler_description!";
       }
   }

@Override
   public String tcpConfigurationDescription() {
       try{
           return this.resource.getString("tcp_configuration_description");
       }
       catch(Exception ex){
           return "!tcp_configuration_description!";
       }
   }

@Override
   public String userDefinedScrewdriver() {
       try{
           return this.resource.getString("user_defined_screwdriver");
       }
       catch(Exception ex){
           return "!user_defined_screwdriver!";
       }
   }

@Override
   public String programSelection(Integer index) {
       try{
           String tmp = this.resource.getString("program_selection");
           // For index 3 and a template containing "{index:Integer}", this yields the template
           // with "3" in that place, and every occurrence of the placeholder is replaced. A null
           // index is written as "null".
           tmp = tmp.replaceAll("\\{index\\:Integer\\}", ""+index);
           return tmp;
       }
       catch(Exception ex){
           return "!program_selection!";
       }
   }

@Override
   public String ioFilter(Enum<IOFilter> profile) {
       try{
           String tmp = this.resource.getString("ioFilter");
           // This uses the same two-step lookup as handlerType: the IOFilter constant's name is
           // itself a bundle key, and its translation is inserted for the placeholder.
           tmp = tmp.replaceAll("\\{profile\\:Enum<com.ur.polyscope.screwdriving.model.IOFilter>\\}", this.resource.getString(profile.name()));
           return tmp;
       }
       catch(Exception ex){
           return "!ioFilter!";
       }
   }

@Override
   public String handlerGeneralDescription() {
       try{
           return this.resource.getString("handler_general_description");
       }
       catch(Exception ex){
           return "!handler_general_description!";
       }
   }

@Override
   public String DIGITAL() {
       try{
           return this.resource.getString("DIGITAL");
       }
       catch(Exception ex){
           return "!DIGITAL!";
       }
   }

@Override
   public String ok() {
       try{
           return this.resource.getString("ok");
       }
       catch(Exception ex){
           return "!ok!";
       }
   }

@Override
   public String followScrew() {
       try{
           return this.resource.getString("follow_screw");
       }
       catch(Exception ex){
           return "!follow_screw!";
       }
   }

@Override
   public String notOk() {
       try{
           return this.resource.getString("not_ok");
       }
       catch(Exception ex){
           return "!not_ok!";
       }
   }

@Override
   public String maxTwoDecimals() {
       try{
           return this.resource.getString("max_two_decimals");
       }
       catch(Exception ex){
           return "!max_two_decimals!";
       }
   }

@Override
   public String selectedScrewdriver() {
       try{
           return this.resource.getString("selected_screwdriver");
       }
       catch(Exception ex){
           return "!selected_screwdriver!";
       }
   }

@Override
   public String interf() {
       try{
           return this.resource.getString("interf");
       }
       catch(Exception ex){
           return "!interf!";
       }
   }

@Override
   public String addUntil() {
       try{
           return this.resource.getString("add_until");
       }
       catch(Exception ex){
           return "!add_until!";
       }
   }

@Override
   public String handlerErrorNotOk() {
       try{
           return this.resource.getString("HANDLER_ERROR_NOT_OK");
       }
       catch(Exception ex){
           return "!HANDLER_ERROR_NOT_OK!";
       }
   }

@Override
   public String machineErrorHandlerWarning() {
       try{
           return this.resource.getString("machine_error_handler_warning");
       }
       catch(Exception ex){
           return "!machine_error_handler_warning!";
       }
   }

@Override
   public String MODBUS() {
       try{
           return this.resource.getString("MODBUS");
       }
       catch(Exception ex){
           return "!MODBUS!";
       }
   }

@Override
   public String success() {
       try{
           return this.resource.getString("success");
       }
       catch(Exception ex){
           return "!success!";
       }
   }

@Override
   public String speed() {
       try{
           return this.resource.getString("speed");
       }
       catch(Exception ex){
           return "!speed!";
       }
   }

@Override
   public String handlerUntilTime() {
       try{
           return this.resource.getString("HANDLER_UNTIL_TIME");
       }
       catch(Exception ex){
           return "!HANDLER_UNTIL_TIME!";
       }
   }

@Override
   public String select() {
       try{
           return this.resource.getString("select");
       }
       catch(Exception ex){
           return "!select!";
       }
   }

@Override
   public String missingSelectedUrcap() {
       try{
           return this.resource.getString("missing_selected_urcap");
       }
       catch(Exception ex){
           return "!missing_selected_urcap!";
       }
   }

@Override
   public String time() {
       try{
           return this.resource.getString("time");
       }
       catch(Exception ex){
           return "!time!";
       }
   }

@Override
   public String timeout() {
       try{
           return this.resource.getString("timeout");
       }
       catch(Exception ex){
           return "!timeout!";
       }
   }

@Override
   public String screwdriving() {
       try{
           return this.resource.getString("screwdriving");
       }
       catch(Exception ex){
           return "!screwdriving!";
       }
   }

@Override
   public String handlerUntilOk() {
       try{
           return this.resource.getString("HANDLER_UNTIL_OK");
       }
       catch(Exception ex){
           return "!HANDLER_UNTIL_OK!";
       }
   }

@Override
   public String handlersProcess() {
       try{
           return this.resource.getString("handlers_process");
       }
       catch(Exception ex){
           return "!handlers_process!";
       }
   }

@Override
   public String programSelectionNotSupported() {
       try{
           return this.resource.getString("program_selection_not_supported");
       }
       catch(Exception ex){
           return "!program_selection_not_supported!";
       }
   }

@Override
   public String valueMustBeLargerThanZero() {
       try{
           return this.resource.getString("value_must_be_larger_than_zero");
       }
       catch(Exception ex){
           return "!value_must_be_larger_than_zero!";
       }
   }

@Override
   public String handlerUntilExpression() {
       try{
           return this.resource.getString("HANDLER_UNTIL_EXPRESSION");
       }
       catch(Exception ex){
           return "!HANDLER_UNTIL_EXPRESSION!";
       }
   }

@Override
   public String machineErrorHandler() {
       try{
           return this.resource.getString("machineErrorHandler");
       }
       catch(Exception ex){
           return "!machineErrorHandler!";
       }
   }

@Override
   public String handlerErrorDistance() {
       try{
           return this.resource.getString("HANDLER_ERROR_DISTANCE");
       }
       catch(Exception ex){
           return "!HANDLER_ERROR_DISTANCE!";
       }
   }

@Override
   public String enableStartingPoint() {
       try{
           return this.resource.getString("enableStartingPoint");
       }
       catch(Exception ex){
           return "!enableStartingPoint!";
       }
   }

   @Override
   @Deprecated
   public String get(String key) {
       try {
           return this.resource.getString(key);
       } catch (Exception e) {
           // This works for any key, including ones without a dedicated accessor. A null key makes
           // getString throw NullPointerException, which the catch turns into "!null!".
           return "!" + key + "!";
       }
   }

   @Override
   public boolean contains(String key) {
           // containsKey searches this bundle and its parent chain, so it agrees with whether
           // getString would succeed. It has no try, so a null key throws NullPointerException to
           // the caller.
           return this.resource.containsKey(key);
   }

   @Override
   public Iterable<String> getKeys() {
       // ResourceBundle.getKeys includes keys from parent bundles, so the iteration covers every
       // key that getString can resolve.
       return new IterableEnumerationWrapper<String>(this.resource.getKeys());
   }

   public TextResource getDefaultLocale(){
       // Each call creates a new instance whose accessors read the root bundle; the bundle object
       // is shared, not loaded again.
       return new TextResourceImpl(this.defaultResource);
   }
}
