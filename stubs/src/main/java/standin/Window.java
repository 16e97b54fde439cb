// Stand-in for the host program's runtime, written for this project: the host's window, with an
// Installation screen (the installation nodes under their menu section) and a Program screen (the
// tree with titles, icons and undefined marking; Templates, delete, copy/paste, save, open, play;
// the selected node's view and position).
package standin;

import com.ur.monitor.model.JointPositionVector;
import com.ur.polyscope.program.nodes.move.Positional;
import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.domain.program.structure.TreeNode;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Builds a two-tab Swing window over a Host: Installation lists the listed installation nodes
 * beside their panels, and Program shows the tree, a toolbar, the selected node's card and its
 * position. User actions run through act, which shows a thrown exception's message and then calls
 * refresh. refresh rebuilds the tree only when host.version differs from the version last drawn,
 * reselecting the same node object or clearing the selection once that node has left the tree.
 * openInstallation and select close the views recorded as open before opening another. Without a
 * frame, messages go to standard output and snapshot lays the content out at 1400×950.
 */
public class Window {
    static final String INSTALLATION = "Installation";
    static final String PROGRAM = "Program";

    final Host host;
    final JPanel content = new JPanel(new BorderLayout());
    final JTabbedPane tabs = new JTabbedPane();
    final DefaultListModel<Host.Installed> installationNodes = new DefaultListModel<>();
    final JList<Host.Installed> installationList = new JList<>(installationNodes);
    final JPanel installationCards = new JPanel(new CardLayout());
    final JTree tree = new JTree(new DefaultTreeModel(null));
    final JPanel programCards = new JPanel(new CardLayout());
    final JLabel waypointJoints = new JLabel();
    final JLabel position = new JLabel(" ");
    final JPopupMenu templates = new JPopupMenu();
    Host.Installed openInstallation;
    Node selected;
    private ProgramNodeContribution openContribution;
    private String copied;
    private int shownVersion = -1;
    private JFrame frame;

    public Window(Host host) {
        this.host = host;
        installationList.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
                Host.Installed node = (Host.Installed) value;
                return super.getListCellRendererComponent(list, "General: " + node.title, index, selected, focus);
            }
        });
        installationList.addListSelectionListener(e -> {
            if (installationList.getSelectedValue() != null && installationList.getSelectedValue() != openInstallation) {
                openInstallation(installationList.getSelectedValue());
            }
        });
        JPanel installationScreen = new JPanel(new BorderLayout());
        installationScreen.add(new JScrollPane(installationList), BorderLayout.WEST);
        installationScreen.add(installationCards, BorderLayout.CENTER);

        for (Host.Service service : host.programServices) {
            programCards.add(service.panel, service.service.getClass().getName());
            if (service.userInsertable) {
                JMenuItem item = new JMenuItem(service.service.getTitle(host.locale));
                item.addActionListener(e -> act(() -> select(host.insert(service, selected))));
                templates.add(item);
            }
        }
        JPanel waypointView = new JPanel();
        JButton teach = new JButton("Set waypoint here");
        teach.setName("Window.teach");
        teach.addActionListener(e -> act(() -> {
            host.teach((Node.Waypoint) selected);
            select(selected);
        }));
        waypointView.add(teach);
        waypointView.add(waypointJoints);
        programCards.add(waypointView, "waypoint");
        programCards.add(new JPanel(), "none");
        tree.setCellRenderer(new DefaultTreeCellRenderer() {
            @Override
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean focus) {
                Object node = ((DefaultMutableTreeNode) value).getUserObject();
                super.getTreeCellRendererComponent(tree, node instanceof Node ? label((Node) node) : value, selected, expanded, leaf, row, focus);
                if (node instanceof Node && ((Node) node).icon() != null) {
                    setIcon(((Node) node).icon());
                }
                if (node instanceof Node && !defined((Node) node)) {
                    setForeground(Color.RED);
                }
                return this;
            }
        });
        tree.addTreeSelectionListener(e -> {
            Object node = e.getPath().getLastPathComponent();
            Object picked = ((DefaultMutableTreeNode) node).getUserObject();
            if (tree.getSelectionPath() != null && picked instanceof Node && picked != selected) {
                select((Node) picked);
            }
        });
        JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JButton templatesButton = button(toolbar, "Templates", () -> {
        });
        templatesButton.addActionListener(e -> templates.show(templatesButton, 0, templatesButton.getHeight()));
        button(toolbar, "Delete", () -> host.delete(selected));
        button(toolbar, "Copy", () -> copied = selected == null ? null : host.save(selected));
        button(toolbar, "Paste", () -> {
            if (copied != null) {
                host.paste(copied, selected);
            }
        });
        button(toolbar, "Save", () -> {
            JFileChooser chooser = new JFileChooser();
            if (chooser.showSaveDialog(frame) == JFileChooser.APPROVE_OPTION) {
                Files.writeString(chooser.getSelectedFile().toPath(), host.save());
            }
        });
        button(toolbar, "Open", () -> {
            JFileChooser chooser = new JFileChooser();
            if (chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
                open(Files.readString(chooser.getSelectedFile().toPath()));
            }
        });
        button(toolbar, "Play", () -> {
            host.play();
            message("The program was sent to the controller.");
        });
        JPanel programScreen = new JPanel(new BorderLayout());
        programScreen.add(toolbar, BorderLayout.NORTH);
        programScreen.add(new JScrollPane(tree), BorderLayout.WEST);
        programScreen.add(programCards, BorderLayout.CENTER);
        programScreen.add(position, BorderLayout.SOUTH);
        tabs.addTab(INSTALLATION, installationScreen);
        tabs.addTab(PROGRAM, programScreen);
        tabs.addChangeListener(e -> screenChanged());
        content.add(tabs, BorderLayout.CENTER);
        showInstallation();
        refresh();
    }

    interface Action {
        void run() throws Exception;
    }

    private JButton button(JPanel toolbar, String text, Action action) {
        JButton button = new JButton(text);
        button.setName("Window." + text);
        button.addActionListener(e -> act(action));
        toolbar.add(button);
        return button;
    }

    /** Runs a user's action; what the host refuses is shown as a message. */
    void act(Action action) {
        try {
            action.run();
        } catch (Exception e) {
            message(e.getMessage());
        }
        refresh();
    }

    void message(String text) {
        if (frame != null) {
            JOptionPane.showMessageDialog(frame, text);
        } else {
            System.out.println(text);
        }
    }

    private static String label(Node node) {
        try {
            return node.title();
        } catch (RuntimeException e) {
            return node.getClass().getSimpleName() + " (" + e + ")";
        }
    }

    private static boolean defined(Node node) {
        try {
            return node.defined();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Lists the installation nodes anew, after the installation was created. */
    void showInstallation() {
        openInstallation = null;
        installationNodes.clear();
        installationCards.removeAll();
        for (Host.Installed node : host.installation) {
            if (node.listed()) {
                installationNodes.addElement(node);
                installationCards.add(node.panel, node.key);
            }
        }
        if (!installationNodes.isEmpty() && tabs.getSelectedIndex() <= 0) {
            installationList.setSelectedIndex(0);
        }
    }

    void openInstallation(Host.Installed node) {
        closeViews();
        openInstallation = node;
        installationList.setSelectedValue(node, true);
        ((CardLayout) installationCards.getLayout()).show(installationCards, node.key);
        node.contribution.openView();
    }

    private void closeViews() {
        if (openInstallation != null) {
            openInstallation.contribution.closeView();
            openInstallation = null;
        }
        if (openContribution != null) {
            openContribution.closeView();
            openContribution = null;
        }
    }

    private void screenChanged() {
        if (tabs.getSelectedIndex() == 0) {
            if (installationList.getSelectedValue() != null) {
                openInstallation(installationList.getSelectedValue());
            }
        } else {
            select(selected);
        }
    }

    /** Selects a node of the program and opens its view. */
    public void select(TreeNode treeNode) {
        Node node = (Node) treeNode;
        closeViews();
        selected = node;
        String card = "none";
        if (node instanceof Node.URCap) {
            Host.Service service = host.service(((Node.URCap) node).service.getClass());
            service.current = ((Node.URCap) node).contribution;
            openContribution = service.current;
            card = service.service.getClass().getName();
            openContribution.openView();
        } else if (node instanceof Node.Waypoint) {
            card = "waypoint";
            JointPositionVector joints = ((Node.Waypoint) node).joints;
            waypointJoints.setText(joints == null ? "Not set" : joints.toString());
        }
        ((CardLayout) programCards.getLayout()).show(programCards, card);
        Object real = node == null ? null : node.getRealProgramNode();
        if (real instanceof Positional && ((Positional) real).getActualJointPositionVector() != null) {
            position.setText("Position: " + ((Positional) real).getPositionNodeType() + " " + ((Positional) real).getActualJointPositionVector());
        } else {
            position.setText("Position: none");
        }
        refresh();
    }

    public void open(String text) throws Exception {
        closeViews();
        host.open(text);
        selected = null;
        showInstallation();
        refresh();
    }

    /** Rebuilds the tree after the program changed, keeping the selection; repaints it always. */
    void refresh() {
        if (shownVersion != host.version) {
            shownVersion = host.version;
            DefaultMutableTreeNode top = build(host.root);
            tree.setModel(new DefaultTreeModel(top));
            for (int row = 0; row < tree.getRowCount(); row++) {
                tree.expandRow(row);
            }
            if (selected != null && Host.subtree(host.root).contains(selected)) {
                List<DefaultMutableTreeNode> found = java.util.Collections.list(top.depthFirstEnumeration()).stream()
                        .map(n -> (DefaultMutableTreeNode) n).filter(n -> n.getUserObject() == selected).toList();
                tree.setSelectionPath(new TreePath(found.get(0).getPath()));
            } else if (selected != null) {
                select(null);
            }
        }
        tree.repaint();
    }

    private static DefaultMutableTreeNode build(Node node) {
        DefaultMutableTreeNode result = new DefaultMutableTreeNode(node);
        node.children.forEach(child -> result.add(build(child)));
        return result;
    }

    /** The window as it looks now, drawn at its size (laid out first when it is not on screen). */
    BufferedImage snapshot() {
        if (frame == null) {
            content.setSize(1400, 950);
            layout(content);
        }
        BufferedImage image = new BufferedImage(content.getWidth(), content.getHeight(), BufferedImage.TYPE_INT_RGB);
        content.printAll(image.getGraphics());
        return image;
    }

    private static void layout(Component component) {
        if (component instanceof Container) {
            ((Container) component).doLayout();
            for (Component child : ((Container) component).getComponents()) {
                layout(child);
            }
        }
    }

    /** The component with this name, searched in the window. */
    public Component find(String name) {
        return find(content, name);
    }

    /** Picks the first item of the named combo box that matches; false when none is offered. */
    public boolean choose(String comboBoxName, Predicate<Object> item) {
        JComboBox<?> comboBox = (JComboBox<?>) find(comboBoxName);
        for (int i = 0; i < comboBox.getItemCount(); i++) {
            if (comboBox.getItemAt(i) != null && item.test(comboBox.getItemAt(i))) {
                comboBox.setSelectedIndex(i);
                return true;
            }
        }
        return false;
    }

    private static Component find(Component component, String name) {
        if (name.equals(component.getName())) {
            return component;
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                Component found = find(child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    void show(Runnable onClose) {
        if (GraphicsEnvironment.isHeadless()) {
            throw new IllegalStateException("No display: start it under xvfb-run -a, or use --open FILE --play");
        }
        frame = new JFrame("Host stand-in: Screwdriving plug-in");
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosed(java.awt.event.WindowEvent e) {
                onClose.run();
            }
        });
        frame.setContentPane(content);
        frame.setSize(1400, 950);
        frame.setVisible(true);
        new Timer(300, e -> refresh()).start();
    }
}
