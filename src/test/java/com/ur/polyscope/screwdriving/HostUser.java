/*
 * Starts the host through Launcher with the caller's options plus a new temporary script file,
 * then takes the installation, program and handler drivers from the launcher's injector so tests
 * can work the screens as a user would. The other helpers build on the launcher's window and host:
 * they pick combo box items and press buttons by component name, read node contributions by a
 * child-index path from the program root, and search the visible labels of every tab. Closing
 * stops the launcher, so try-with-resources ends each user's host.
 */
package com.ur.polyscope.screwdriving;

import com.ur.polyscope.screwdriving.installation.ScrewdrivingInstallationNodeContribution;
import com.ur.polyscope.screwdriving.program.ScrewdrivingProgramNodeContribution;
import com.ur.polyscope.screwdriving.swing.driver.ScrewdrivingHandlerDriver;
import com.ur.polyscope.screwdriving.swing.driver.ScrewdrivingInstallationDriver;
import com.ur.polyscope.screwdriving.swing.driver.ScrewdrivingProgramDriver;
import com.ur.urcap.api.domain.program.nodes.contributable.URCapProgramNode;
import com.ur.urcap.api.domain.program.structure.TreeNode;
import com.ur.urcap.api.domain.tcp.TCP;
import standin.Launcher;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * A user of the host stand-in: starts it as the launcher does and works its screens.
 */
public class HostUser implements AutoCloseable {
    public final Launcher launcher;
    public final ScrewdrivingInstallationDriver installationDriver;
    public final ScrewdrivingProgramDriver programDriver;
    public final ScrewdrivingHandlerDriver handlerDriver;

    public HostUser(String... options) throws Exception {
        // The options are copied into an ArrayList because List.of gives an immutable list that
        // addAll could not extend.
        List<String> withScript = new ArrayList<>(List.of(options));
        withScript.addAll(List.of("--script", Files.createTempFile("program", ".script").toString()));
        // The drivers below are fetched only after Launcher.start has returned its injector.
        launcher = Launcher.start(withScript.toArray(new String[0]));
        installationDriver = launcher.injector.getInstance(ScrewdrivingInstallationDriver.class);
        programDriver = launcher.injector.getInstance(ScrewdrivingProgramDriver.class);
        handlerDriver = launcher.injector.getInstance(ScrewdrivingHandlerDriver.class);
    }

    public ScrewdrivingInstallationNodeContribution installation() {
        return (ScrewdrivingInstallationNodeContribution) launcher.host.installationNode(ScrewdrivingInstallationNodeContribution.class);
    }

    /** Picks the first item of the named combo box that matches. */
    public void choose(String comboBoxName, Predicate<Object> item) {
        // The window reports false when no item satisfies the predicate, and that becomes a test
        // failure naming the combo box.
        if (!launcher.window.choose(comboBoxName, item)) {
            throw new AssertionError("Not offered in " + comboBoxName);
        }
    }

    /**
     * A named component that is not an AbstractButton fails here with a ClassCastException.
     */
    public void click(String name) {
        ((AbstractButton) launcher.window.find(name)).doClick();
    }

    /** The user-defined screwdriver: the screwdriver's TCP, OK and NOK inputs and a start output. */
    public void wireScrewdriver() {
        // The installation node is selected first, so its view is the one shown when the TCP combo
        // box is looked up by name.
        installationDriver.selectScrewdrivingNode();
        choose("ScrewdrivingInstallationNodeView.selectTCP", tcp -> ((TCP) tcp).getDisplayName().equals("Screwdriver"));
        installationDriver.setOKSignal("digital_in[0]");
        installationDriver.setNOKSignal("digital_in[1]");
        installationDriver.setStartSignal("digital_out[1]");
    }

    /** Inserts a Screwdriving node from the Templates menu and gives its contribution. */
    public ScrewdrivingProgramNodeContribution addScrewdriving() {
        programDriver.addScrewdrivingNode();
        // The new node is taken as the last child of the program root, so this relies on the
        // insert adding it at the end.
        List<TreeNode> nodes = launcher.host.programRoot().getChildren();
        return contribution(nodes.get(nodes.size() - 1), ScrewdrivingProgramNodeContribution.class);
    }

    public static <T> T contribution(TreeNode node, Class<T> type) {
        // Only works for nodes whose program node is a URCapProgramNode; getAs narrows it to the
        // requested contribution type.
        return ((URCapProgramNode) node.getProgramNode()).getAs(type);
    }

    public TreeNode node(int... path) {
        TreeNode node = launcher.host.programRoot();
        // Each index picks a child of the node reached so far, so node(0, 1) is the second child
        // of the first top-level node and node() is the root itself; an index out of range throws
        // from List.get.
        for (int index : path) {
            node = node.getChildren().get(index);
        }
        return node;
    }

    /** Whether a label shown on the installation or the program screen holds the text. */
    public boolean shows(String text) {
        // The screens are the tabs of the JTabbedPane that holds the Play button, and each tab is
        // searched in turn.
        JTabbedPane screens = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, launcher.window.find("Window.Play"));
        for (int i = 0; i < screens.getTabCount(); i++) {
            if (shows(screens.getComponentAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean shows(Component component, String text) {
        // String.valueOf turns a null label text into "null" instead of throwing, so labels
        // without text are simply compared.
        if (component instanceof JLabel && String.valueOf(((JLabel) component).getText()).contains(text)) {
            return true;
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                // Invisible children and their whole subtrees are skipped, while the tab component
                // passed in is checked whether shown or not.
                if (child.isVisible() && shows(child, text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void close() throws Exception {
        launcher.stop();
    }
}
