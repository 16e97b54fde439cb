/*
 * Configures the injection framework for this bundle. It binds TextResource, ScrewdrivingNames and
 * ExpressionKeyboard to concrete classes, and adds the screenshot contribution to the
 * ScreenshotBuilderContribution extension point. It also requests static binding for six classes.
 * Activator registers an instance of this class as the ServicesBinder service, and load adds
 * nothing.
 */
package com.ur.polyscope.screwdriving.internal;

import com.ur.injection.Binder;
import com.ur.injection.Builder;
import com.ur.injection.ServicesBinder;
import com.ur.polyscope.screenshot.ScreenshotBuilderContribution;
import com.ur.polyscope.screwdriving.handlers.ScrewdrivingHandlersNodeContribution;
import com.ur.polyscope.screwdriving.installation.ScrewdrivingInstallationNodeView;
import com.ur.polyscope.screwdriving.internal.impl.TextResourceImpl;
import com.ur.polyscope.screwdriving.program.PositionalFinder;
import com.ur.polyscope.screwdriving.program.ScrewdrivingProgramNodeContribution;
import com.ur.polyscope.screwdriving.simpsons.ScrewdriverContext;
import com.ur.polyscope.screwdriving.simpsons.installation.ProxyScrewdriverInstallationNodeService;
import com.ur.polyscope.screwdriving.swing.driver.ScrewdrivingNames;
import com.ur.polyscope.screwdriving.util.ExpressionKeyboard;
import com.ur.polyscope.screwdriving.util.ExpressionKeyboardService;

public class ServiceBinderImpl implements ServicesBinder {

    @Override
    public void bind(Binder binder) {
        binder.bindClass(TextResource.class, TextResourceImpl.class);
        binder.bindToExtensionPoint(ScreenshotBuilderContribution.class, ScrewDrivingScreenshotContribution.class);
        // ScrewDrivingNamesImpl's @Inject constructor takes a TextResource, which is bound on the
        // first line.
        binder.bindClass(ScrewdrivingNames.class, ScrewDrivingNamesImpl.class);
        binder.bindClass(ExpressionKeyboard.class, ExpressionKeyboardService.class);
        // Static binding is requested for each of the next six classes.
        binder.requestStaticBinding(ScrewdriverContext.class);
        binder.requestStaticBinding(PositionalFinder.class);
        binder.requestStaticBinding(ScrewdrivingInstallationNodeView.class);
        binder.requestStaticBinding(ProxyScrewdriverInstallationNodeService.class);
        binder.requestStaticBinding(ScrewdrivingHandlersNodeContribution.class);
        binder.requestStaticBinding(ScrewdrivingProgramNodeContribution.class);
    }

    @Override
    public void load(Builder builder) {

    }
}
