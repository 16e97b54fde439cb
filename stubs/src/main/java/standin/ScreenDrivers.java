// Stand-in for the host program's screenshot tool and screen drivers, written for this project:
// they act on the launcher's window as a user would, finding components by the names the views
// give them and tree nodes by the texts ScrewdrivingNames gives.
package standin;

import com.ur.polyscope.application.driver.program.CreateProgramDriver;
import com.ur.polyscope.driver.api.installation.InstallationScreenDriver;
import com.ur.polyscope.driver.api.installation.InstallationSectionName;
import com.ur.polyscope.driver.api.program.ProgramScreenDriver;
import com.ur.polyscope.screenshot.ScreenshotPersistence;
import com.ur.polyscope.screwdriving.handlers.ScrewdrivingHandlersNodeView;
import com.ur.polyscope.screwdriving.installation.ScrewdrivingInstallationNodeView;
import com.ur.polyscope.screwdriving.program.ScrewdrivingProgramNodeView;
import com.ur.polyscope.screwdriving.swing.driver.ScrewdrivingHandlerDriver;
import com.ur.polyscope.screwdriving.swing.driver.ScrewdrivingInstallationDriver;
import com.ur.polyscope.screwdriving.swing.driver.ScrewdrivingNames;
import com.ur.polyscope.screwdriving.swing.driver.ScrewdrivingProgramDriver;
import com.ur.urcap.api.domain.io.IO;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.inject.Inject;
import javax.swing.AbstractButton;
import javax.swing.JMenuItem;

final class ScreenDrivers {

    private ScreenDrivers() {
    }

    /** Finds a node of the program by its title and selects it. */
    static void selectNode(Launcher launcher, String title) {
        Node node = Host.subtree(launcher.host.root).stream().filter(n -> n.title().equals(title)).findFirst()
                .orElseThrow(() -> new IllegalStateException("No node " + title));
        launcher.window.select(node);
    }

    static void click(Launcher launcher, String name) {
        ((AbstractButton) launcher.window.find(name)).doClick();
        launcher.window.refresh();
    }

    static class InstallationScreen implements InstallationScreenDriver {
        private final Launcher launcher;

        InstallationScreen(Launcher launcher) {
            this.launcher = launcher;
        }

        @Override
        public void select() {
            launcher.window.tabs.setSelectedIndex(0);
        }

        /** General is the one section of the installation screen. */
        @Override
        public void selectSection(InstallationSectionName sectionName) {
        }
    }

    static class ProgramScreen implements ProgramScreenDriver, CreateProgramDriver {
        private final Launcher launcher;

        ProgramScreen(Launcher launcher) {
            this.launcher = launcher;
        }

        @Override
        public void select() {
            launcher.window.tabs.setSelectedIndex(1);
        }

        @Override
        public void createNewAndDiscard() {
            launcher.window.select(null);
            launcher.host.newProgram();
            launcher.window.refresh();
        }
    }

    /** Saves a picture of the window into the launcher's screenshot folder. */
    static class Persistence implements ScreenshotPersistence {
        private final Launcher launcher;

        Persistence(Launcher launcher) {
            this.launcher = launcher;
        }

        @Override
        public void save(String name) {
            try {
                ImageIO.write(launcher.window.snapshot(), "png", launcher.screenshotFolder.resolve(name + ".png").toFile());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    static class Installation implements ScrewdrivingInstallationDriver {
        private static final String VIEW = ScrewdrivingInstallationNodeView.class.getSimpleName();
        private final Launcher launcher;
        @Inject
        private ScrewdrivingNames names;

        Installation(Launcher launcher) {
            this.launcher = launcher;
        }

        @Override
        public void selectScrewdrivingNode() {
            for (int i = 0; i < launcher.window.installationNodes.size(); i++) {
                if (launcher.window.installationNodes.get(i).title.equals(names.getProgramNodeTitle())) {
                    launcher.window.openInstallation(launcher.window.installationNodes.get(i));
                }
            }
        }

        private void setSignal(String comboName, String signal) {
            if (!launcher.window.choose(VIEW + comboName, io -> ((IO) io).getDefaultName().equals(signal))) {
                throw new IllegalStateException(signal + " is not offered");
            }
        }

        @Override
        public void setOKSignal(String signal) {
            setSignal(".selectOK", signal);
        }

        @Override
        public void setNOKSignal(String signal) {
            setSignal(".selectNOK", signal);
        }

        @Override
        public void setStartSignal(String signal) {
            setSignal(".selectStart", signal);
        }
    }

    static class Program implements ScrewdrivingProgramDriver {
        private static final String VIEW = ScrewdrivingProgramNodeView.class.getSimpleName();
        private final Launcher launcher;
        @Inject
        private ScrewdrivingNames names;

        Program(Launcher launcher) {
            this.launcher = launcher;
        }

        @Override
        public void addScrewdrivingNode() {
            for (int i = 0; i < launcher.window.templates.getComponentCount(); i++) {
                JMenuItem item = (JMenuItem) launcher.window.templates.getComponent(i);
                if (item.getText().equals(names.getProgramNodeTitle())) {
                    item.doClick();
                }
            }
        }

        @Override
        public void selectScrewdrivingNode() {
            selectNode(launcher, names.getProgramNodeTitle());
        }

        @Override
        public void toggleFollowScrew() {
            click(launcher, VIEW + ".followScrew");
        }

        @Override
        public void addHandler() {
            click(launcher, VIEW + ".addHandler");
        }
    }

    static class Handler implements ScrewdrivingHandlerDriver {
        private static final String VIEW = ScrewdrivingHandlersNodeView.class.getSimpleName();
        private static final String[] BUTTONS = {".okButton", ".timeButton", ".distanceButton", ".expressionButton",
                ".notOkButton", ".timeoutButton", ".errorDistanceButton"};
        private final Launcher launcher;
        @Inject
        private ScrewdrivingNames names;

        Handler(Launcher launcher) {
            this.launcher = launcher;
        }

        @Override
        public void navigateToFirstUndefinedHandler() {
            selectNode(launcher, names.getUndefinedUntilName());
        }

        @Override
        public void selectHandlerFromUndefined(HandlerType handlerType) {
            click(launcher, VIEW + BUTTONS[handlerType.ordinal()]);
        }

        @Override
        public void selectHandlerFromDropDown(HandlerType handlerType) {
            if (!launcher.window.choose(VIEW + ".handlerDropdown", item -> item.toString().equals(names.getHandlerDropDownName(handlerType)))) {
                throw new IllegalStateException(handlerType + " is not offered");
            }
            launcher.window.refresh();
        }
    }
}
