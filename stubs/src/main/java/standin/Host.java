// Stand-in for the host program's runtime, written for this project: it hosts the plug-in's node
// services as the host does (installation nodes, the program tree with its lifecycle calls,
// script generation, save and open of a program with its installation, play), and answers the
// host API the nodes use.
package standin;

import com.ur.lang.resources.LocaleProvider;
import com.ur.monitor.model.JointPositionVector;
import com.ur.polyscope.urcaps.URCapErrorHandler;
import com.ur.polyscope.urcaps.URCapErrorPanel;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.lifecycle.ContributionInsertedListener;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.lifecycle.ContributionLoadCompletedListener;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.lifecycle.ContributionRemovedListener;
import com.ur.polyscope.urcaps.nodeservices.EmbeddedProxiedService;
import com.ur.urcap.api.contribution.InstallationNodeContribution;
import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.installation.ContributionConfiguration;
import com.ur.urcap.api.contribution.installation.InstallationAPIProvider;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeService;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeView;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeView;
import com.ur.urcap.api.domain.InstallationAPI;
import com.ur.urcap.api.domain.ProgramAPI;
import com.ur.urcap.api.domain.SystemAPI;
import com.ur.urcap.api.domain.UserInterfaceAPI;
import com.ur.urcap.api.domain.io.IO;
import com.ur.urcap.api.domain.io.IOModel;
import com.ur.urcap.api.domain.program.ProgramModel;
import com.ur.urcap.api.domain.program.nodes.ProgramNodeFactory;
import com.ur.urcap.api.domain.program.nodes.builtin.CommentNode;
import com.ur.urcap.api.domain.program.nodes.builtin.MoveNode;
import com.ur.urcap.api.domain.program.nodes.contributable.URCapProgramNode;
import com.ur.urcap.api.domain.program.structure.TreeNode;
import com.ur.urcap.api.domain.program.structure.TreeStructureException;
import com.ur.urcap.api.domain.resource.ControllableResourceModel;
import com.ur.urcap.api.domain.system.SystemSettings;
import com.ur.urcap.api.domain.system.capability.CapabilityManager;
import com.ur.urcap.api.domain.system.localization.Localization;
import com.ur.urcap.api.domain.system.localization.UnitType;
import com.ur.urcap.api.domain.tcp.TCP;
import com.ur.urcap.api.domain.tcp.TCPModel;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;
import com.ur.urcap.api.domain.userinteraction.UserInteraction;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputFactory;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;
import com.ur.urcap.api.domain.util.Filter;
import com.ur.urcap.api.domain.value.PoseFactory;
import com.ur.urcap.api.domain.value.ValueFactoryProvider;
import com.ur.urcap.api.domain.value.expression.ExpressionBuilder;
import com.ur.urcap.api.domain.value.expression.InvalidExpressionException;
import com.ur.urcap.api.domain.value.simple.Acceleration;
import com.ur.urcap.api.domain.value.simple.Force;
import com.ur.urcap.api.domain.value.simple.Length;
import com.ur.urcap.api.domain.value.simple.SimpleValueFactory;
import com.ur.urcap.api.domain.value.simple.Speed;
import com.ur.urcap.api.domain.variable.GlobalVariable;
import com.ur.urcap.api.domain.variable.VariableFactory;
import com.ur.urcap.api.domain.variable.VariableModel;
import com.ur.urcap.api.domain.value.expression.Expression;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class Host implements SystemAPI, SystemSettings, Localization, LocaleProvider, InstallationAPI, InstallationAPIProvider,
        ViewAPIProvider, ValueFactoryProvider, SimpleValueFactory, PoseFactory, VariableModel, VariableFactory, UserInterfaceAPI,
        UserInteraction, KeyboardInputFactory, IOModel, TCPModel, UndoRedoManager, CapabilityManager, ControllableResourceModel,
        URCapErrorHandler {

    /** An installation node: its service, view, contribution and data model. */
    static class Installed {
        final SwingInstallationNodeService service;
        final String key;
        final Values.Model model;
        final JPanel panel = verticalPanel();
        SwingInstallationNodeView view;
        InstallationNodeContribution contribution;
        String title;

        Installed(SwingInstallationNodeService service, Values.Model model) {
            this.service = service;
            this.key = key(service);
            this.model = model;
        }

        boolean listed() {
            return contribution != null && !(service instanceof EmbeddedProxiedService);
        }
    }

    /** A program node service with its one view, built once and shared by its nodes. */
    static class Service {
        final SwingProgramNodeService service;
        boolean childrenAllowed;
        boolean userInsertable = true;
        final JPanel panel = verticalPanel();
        SwingProgramNodeView view;
        ProgramNodeContribution current;

        Service(SwingProgramNodeService service) {
            this.service = service;
        }
    }

    final Locale locale;
    final UnitType unitType;
    final List<Values.Signal> signals = new ArrayList<>();
    final List<Values.Tcp> tcps = List.of(new Values.Tcp("Flange", new Values.PoseValue(0, 0, 0, 0, 0, 0)),
            new Values.Tcp("Screwdriver", new Values.PoseValue(0, 0, 0.15, 0, 0, 0)));
    final List<SwingInstallationNodeService> installationServices = new ArrayList<>();
    final List<Installed> installation = new ArrayList<>();
    final List<Service> programServices = new ArrayList<>();
    final StandinController controller;
    private final Set<String> variableNames = new HashSet<>();
    Node root = new Node.Root(this);
    int version;

    public Host(Locale locale, UnitType unitType, StandinController controller) {
        this.locale = locale;
        this.unitType = unitType;
        this.controller = controller;
        // Builds a fixed signal list rather than reading the robot's I/O: each of the eight pins
        // yields standard and configurable in/out (32), the two tool pins yield 4, the four
        // general-purpose pins yield bool and int in/out (16), and three Modbus signals follow, 55
        // in all.
        for (int i = 0; i < 8; i++) {
            addSignals("digital_", "[" + i + "]", IO.IOType.DIGITAL, IO.InterfaceType.UR_STANDARD);
            addSignals("config_", "[" + i + "]", IO.IOType.DIGITAL, IO.InterfaceType.UR_CONFIGURABLE);
        }
        for (int i = 0; i < 2; i++) {
            addSignals("tool_", "[" + i + "]", IO.IOType.DIGITAL, IO.InterfaceType.UR_TOOL);
        }
        for (int i = 0; i < 4; i++) {
            addSignals("GP_bool_", "[" + i + "]", IO.IOType.BOOLEAN, IO.InterfaceType.UR_GENERAL_PURPOSE);
            addSignals("GP_int_", "[" + i + "]", IO.IOType.INTEGER, IO.InterfaceType.UR_GENERAL_PURPOSE);
        }
        signals.add(new Values.Signal("modbus_in[0]", "MODBUS_1", IO.IOType.DIGITAL, IO.InterfaceType.UR_MODBUS, true));
        signals.add(new Values.Signal("modbus_out[0]", "MODBUS_2", IO.IOType.DIGITAL, IO.InterfaceType.UR_MODBUS, false));
        signals.add(new Values.Signal("modbus_reg_out[0]", "MODBUS_3", IO.IOType.INTEGER, IO.InterfaceType.UR_MODBUS, false));
    }

    private void addSignals(String prefix, String pin, IO.IOType type, IO.InterfaceType interfaceType) {
        signals.add(new Values.Signal(prefix + "in" + pin, prefix + "in" + pin, type, interfaceType, true));
        signals.add(new Values.Signal(prefix + "out" + pin, prefix + "out" + pin, type, interfaceType, false));
    }

    static JPanel verticalPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        return panel;
    }

    static String key(SwingInstallationNodeService service) {
        return service instanceof EmbeddedProxiedService ? ((EmbeddedProxiedService) service).getProxiedId() : service.getClass().getName();
    }

    // ---------------------------------------------------------------- services and installation

    /** Configures each program node service and builds its one view. */
    void addProgramService(SwingProgramNodeService service) {
        Service hosted = new Service(service);
        service.configureContribution(new com.ur.urcap.api.contribution.program.ContributionConfiguration() {
            @Override
            public void setChildrenAllowed(boolean childrenAllowed) {
                hosted.childrenAllowed = childrenAllowed;
            }

            @Override
            public void setUserInsertable(boolean userInsertable) {
                hosted.userInsertable = userInsertable;
            }
        });
        hosted.view = service.createView(this);
        hosted.view.buildUI(hosted.panel, () -> hosted.current);
        programServices.add(hosted);
    }

    /** Creates every installation node anew, the embedded driver nodes first, from the stored data models. */
    void createInstallation(Map<String, Values.Model> stored) {
        installation.clear();
        List<SwingInstallationNodeService> ordered = new ArrayList<>(installationServices);
        ordered.sort((a, b) -> Boolean.compare(!(a instanceof EmbeddedProxiedService), !(b instanceof EmbeddedProxiedService)));
        for (SwingInstallationNodeService service : ordered) {
            Installed node = new Installed(service, stored.getOrDefault(key(service), new Values.Model()));
            installation.add(node);
            try {
                service.configureContribution(new ContributionConfiguration() {
                });
                node.title = service.getTitle(locale);
                node.view = service.createView(this);
                node.contribution = service.createInstallationNode(this, node.view, node.model, new com.ur.urcap.api.contribution.installation.CreationContext() {
                });
                node.view.buildUI(node.panel, node.contribution);
            } catch (RuntimeException e) {
                handle(e);
            }
        }
        changed();
    }

    public InstallationNodeContribution installationNode(Class<? extends InstallationNodeContribution> type) {
        return installation.stream().map(n -> n.contribution).filter(type::isInstance).findFirst().orElse(null);
    }

    // ---------------------------------------------------------------- program tree

    Service service(Class<?> type) {
        return programServices.stream().filter(s -> type.isInstance(s.service)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException(type + " is not registered"));
    }

    Node.URCap createURCap(Service service, Values.Model model) {
        Node.URCap node = new Node.URCap(this, service.service, model, service.childrenAllowed);
        node.contribution = service.service.createNode(new NodeApi(node), service.view, model,
                new com.ur.urcap.api.contribution.program.CreationContext() {
                });
        return node;
    }

    Node.Move createMove() {
        Node.Move move = new Node.Move(this);
        Node.Waypoint waypoint = new Node.Waypoint(this);
        move.children.add(waypoint);
        waypoint.parent = move;
        return move;
    }

    static List<Node> subtree(Node node) {
        List<Node> result = new ArrayList<>();
        result.add(node);
        node.children.forEach(child -> result.addAll(subtree(child)));
        return result;
    }

    private static List<ProgramNodeContribution> contributions(Node node) {
        return subtree(node).stream().filter(n -> n instanceof Node.URCap).map(n -> ((Node.URCap) n).contribution)
                .collect(Collectors.toList());
    }

    void inserted(Node node, boolean cloning) {
        for (ProgramNodeContribution contribution : contributions(node)) {
            if (contribution instanceof ContributionInsertedListener) {
                ((ContributionInsertedListener) contribution).onInserted(() -> cloning);
            }
        }
    }

    void removed(Node node) {
        for (ProgramNodeContribution contribution : contributions(node)) {
            if (contribution instanceof ContributionRemovedListener) {
                ((ContributionRemovedListener) contribution).onRemoved(new com.ur.polyscope.urcaps.extensions.programnodecontribution.lifecycle.ContributionRemovedContext() {
                });
            }
        }
    }

    public TreeNode programRoot() {
        return root;
    }

    void changed() {
        version++;
    }

    /** Inserts a new node of a user-insertable service where the user has selected. */
    Node.URCap insert(Service service, Node selected) throws TreeStructureException {
        if (!service.userInsertable) {
            throw new TreeStructureException("Not insertable by the user");
        }
        Node.URCap node = createURCap(service, new Values.Model());
        insertByUser(node, selected, false);
        return node;
    }

    /** Into the selected node where it takes children the user may order, else after it. */
    private void insertByUser(Node node, Node selected, boolean cloning) throws TreeStructureException {
        Node parent = selected == null ? root : selected;
        int index = parent.children.size();
        if (!parent.childrenAllowed || parent.childSequenceLocked) {
            index = parent.parent == null ? -1 : parent.parent.children.indexOf(parent) + 1;
            parent = parent.parent;
        }
        if (parent == null || parent.childSequenceLocked) {
            throw new TreeStructureException("Nodes cannot be inserted here");
        }
        parent.attach(index, node);
        inserted(node, cloning);
    }

    void delete(Node node) throws TreeStructureException {
        if (node.parent == null || node.parent.childSequenceLocked) {
            throw new TreeStructureException("This node cannot be deleted here");
        }
        node.parent.removeChild(node);
    }

    /** Pastes a copy (made by {@link #save(Node)}) into or after the selected node, as a clone. */
    void paste(String copy, Node selected) throws TreeStructureException {
        Node clone = read(copy).children.get(0);
        clone.parent = null;
        insertByUser(clone, selected, true);
    }

    /** Discards the program; the nodes are removed as when deleted. */
    void newProgram() {
        root.children.forEach(this::removed);
        root = new Node.Root(this);
        variableNames.clear();
        changed();
    }

    void teach(Node.Waypoint waypoint) {
        waypoint.joints = controller.currentJoints();
        changed();
    }

    // ---------------------------------------------------------------- script and play

    public List<String> undefinedNodes() {
        return subtree(root).stream().filter(n -> !n.defined()).map(Node::title).collect(Collectors.toList());
    }

    /** The whole script: the installation's, the program's global variables, then the program. */
    public String script() {
        Script script = new Script();
        script.defineFunction("Program");
        installation.stream().filter(n -> n.contribution != null).forEach(n -> n.contribution.generateScript(script));
        for (Values.Variable variable : variables()) {
            script.appendLine("global " + variable.name + " = " + (variable.initialValue == null ? "0" : variable.initialValue));
        }
        script.write(root);
        script.end();
        return script.toString();
    }

    private Collection<Values.Variable> variables() {
        Map<String, Values.Variable> result = new LinkedHashMap<>();
        for (Node node : subtree(root)) {
            if (node instanceof Node.URCap) {
                ((Node.URCap) node).model.values.values().stream().filter(v -> v instanceof Values.Variable)
                        .forEach(v -> result.putIfAbsent(((Values.Variable) v).name, (Values.Variable) v));
            }
        }
        return result.values();
    }

    /** Play: refused while a node is undefined, else the script goes to the stand-in controller. */
    public String play() {
        List<String> undefined = undefinedNodes();
        if (!undefined.isEmpty()) {
            throw new IllegalStateException("Play refused, undefined nodes: " + String.join(", ", undefined));
        }
        String script = script();
        controller.run(script);
        return script;
    }

    // ---------------------------------------------------------------- save and open

    /** The installation (data models and output actions) and the program, as text. */
    public String save() {
        StringBuilder text = new StringBuilder();
        for (Installed node : installation) {
            text.append("installation ").append(node.key).append('\n');
            values(text, node.model);
        }
        for (Values.Signal signal : signals) {
            if (!signal.input && signal.outputAction != com.ur.polyscope.urcaps.extensions.io.IOextension.OutputAction.NONE) {
                text.append("output ").append(signal.defaultName).append(' ').append(signal.outputAction).append('\n');
            }
        }
        return text.append(save(root)).toString();
    }

    /** A node and its subtree as text, the node at depth 0. */
    String save(Node top) {
        StringBuilder text = new StringBuilder();
        saveNode(text, top, 0);
        return text.toString();
    }

    private void saveNode(StringBuilder text, Node node, int depth) {
        text.append("node ").append(depth).append(' ');
        if (node instanceof Node.URCap) {
            text.append("urcap ").append(((Node.URCap) node).service.getClass().getName()).append('\n');
            values(text, ((Node.URCap) node).model);
        } else if (node instanceof Node.Waypoint) {
            JointPositionVector joints = ((Node.Waypoint) node).joints;
            text.append("waypoint ").append(joints == null ? "-" : joints.toString()).append('\n');
        } else if (node instanceof Node.Comment) {
            text.append("comment ").append(encode(((Node.Comment) node).comment)).append('\n');
        } else {
            text.append(node instanceof Node.Move ? "move" : "root").append('\n');
        }
        node.children.forEach(child -> saveNode(text, child, depth + 1));
    }

    private static void values(StringBuilder text, Values.Model model) {
        model.values.forEach((key, value) -> {
            String encoded = encodeValue(value);
            if (encoded != null) {
                text.append("value ").append(encode(key)).append(' ').append(encoded).append('\n');
            }
        });
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static String encodeValue(Object value) {
        if (value instanceof String) {
            return "s:" + encode((String) value);
        } else if (value instanceof Boolean) {
            return "b:" + value;
        } else if (value instanceof Integer) {
            return "i:" + value;
        } else if (value instanceof Double) {
            return "d:" + value;
        } else if (value instanceof Values.Tcp) {
            return "tcp:" + encode(((Values.Tcp) value).name);
        } else if (value instanceof Values.Variable) {
            Values.Variable variable = (Values.Variable) value;
            return "var:" + encode(variable.name) + (variable.initialValue == null ? "" : ":" + encode(variable.initialValue));
        } else if (value instanceof Values.Quantity) {
            return "q:" + ((Values.Quantity) value).si;
        }
        return null;
    }

    private Object decodeValue(String text) {
        String[] parts = text.split(":", 3);
        switch (parts[0]) {
            case "s":
                return decode(parts[1]);
            case "b":
                return Boolean.valueOf(parts[1]);
            case "i":
                return Integer.valueOf(parts[1]);
            case "d":
                return Double.valueOf(parts[1]);
            case "tcp":
                return tcps.stream().filter(t -> t.name.equals(decode(parts[1]))).findFirst().orElse(null);
            case "var":
                variableNames.add(decode(parts[1]));
                return new Values.Variable(decode(parts[1]), parts.length > 2 ? decode(parts[2]) : null);
            default:
                return new Values.Quantity(Double.parseDouble(parts[1]));
        }
    }

    /** Opens a saved program: the installation is created anew from it, then the program's nodes, then loadComplete. */
    void open(String text) throws TreeStructureException {
        Map<String, Values.Model> stored = new LinkedHashMap<>();
        Values.Model current = null;
        for (String line : text.split("\n")) {
            String[] parts = line.split(" ", 3);
            if (parts[0].equals("installation")) {
                current = new Values.Model();
                stored.put(parts[1], current);
            } else if (parts[0].equals("value") && current != null) {
                current.set(decode(parts[1]), decodeValue(parts[2]));
            } else if (parts[0].equals("output")) {
                signals.stream().filter(s -> s.defaultName.equals(parts[1])).forEach(s ->
                        s.outputAction = com.ur.polyscope.urcaps.extensions.io.IOextension.OutputAction.valueOf(parts[2]));
            } else if (parts[0].equals("node")) {
                break;
            }
        }
        newProgram();
        createInstallation(stored);
        root = read(text.substring(Math.max(text.indexOf("node "), 0)));
        for (ProgramNodeContribution contribution : contributions(root)) {
            if (contribution instanceof ContributionLoadCompletedListener) {
                ((ContributionLoadCompletedListener) contribution).loadComplete(new com.ur.polyscope.urcaps.extensions.programnodecontribution.lifecycle.ContributionLoadCompleteContext() {
                });
            }
        }
        changed();
    }

    /** Builds the nodes of saved text under a new root, with no lifecycle calls. */
    private Node read(String text) throws TreeStructureException {
        Node readRoot = new Node.Root(this);
        List<Node> path = new ArrayList<>(List.of(readRoot));
        List<String> lines = List.of(text.split("\n"));
        // A whole program's root stands at depth 0 and is read as readRoot; a copied node at depth 0 goes under it.
        int depthOffset = text.startsWith("node 0 root") ? 0 : 1;
        for (int i = 0; i < lines.size(); i++) {
            String[] parts = lines.get(i).split(" ", 4);
            if (!parts[0].equals("node")) {
                continue;
            }
            Values.Model model = new Values.Model();
            for (int j = i + 1; j < lines.size() && lines.get(j).startsWith("value "); j++) {
                String[] value = lines.get(j).split(" ", 3);
                model.set(decode(value[1]), decodeValue(value[2]));
            }
            int depth = Integer.parseInt(parts[1]) + depthOffset;
            Node node;
            switch (parts[2]) {
                case "root":
                    continue;
                case "urcap":
                    node = createURCap(service(classNamed(parts[3])), model);
                    break;
                case "move":
                    node = new Node.Move(this);
                    break;
                case "waypoint":
                    Node.Waypoint waypoint = new Node.Waypoint(this);
                    waypoint.joints = parts[3].equals("-") ? null : StandinController.joints(parts[3]);
                    node = waypoint;
                    break;
                default:
                    Node.Comment comment = new Node.Comment(this);
                    comment.comment = decode(parts.length > 3 ? parts[3] : "");
                    node = comment;
            }
            Node parent = path.get(depth - 1);
            boolean childrenAllowed = parent.childrenAllowed;
            parent.childrenAllowed = true;
            parent.attach(parent.children.size(), node);
            parent.childrenAllowed = childrenAllowed;
            path.subList(depth, path.size()).clear();
            path.add(node);
        }
        return readRoot;
    }

    private Class<?> classNamed(String name) {
        return programServices.stream().map(s -> s.service.getClass()).filter(c -> c.getName().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException(name + " is not registered"));
    }

    // ---------------------------------------------------------------- the host API the nodes use

    /** The program API of one node: its program model is rooted at that node. */
    private class NodeApi implements ProgramAPIProvider, ProgramAPI, ProgramModel, ProgramNodeFactory {
        private final Node node;

        NodeApi(Node node) {
            this.node = node;
        }

        @Override
        public ProgramAPI getProgramAPI() {
            return this;
        }

        @Override
        public SystemAPI getSystemAPI() {
            return Host.this;
        }

        @Override
        public UserInterfaceAPI getUserInterfaceAPI() {
            return Host.this;
        }

        @Override
        public UndoRedoManager getUndoRedoManager() {
            return Host.this;
        }

        @Override
        public ProgramModel getProgramModel() {
            return this;
        }

        @Override
        public VariableModel getVariableModel() {
            return Host.this;
        }

        @Override
        public ValueFactoryProvider getValueFactoryProvider() {
            return Host.this;
        }

        @Override
        public InstallationNodeContribution getInstallationNode(Class<? extends InstallationNodeContribution> type) {
            return installationNode(type);
        }

        @Override
        public ProgramNodeFactory getProgramNodeFactory() {
            return this;
        }

        /**
         * The contribution argument is ignored here: this gives the node this API was made for,
         * while the host looks up the program node of the contribution passed.
         */
        @Override
        public TreeNode getRootTreeNode(ProgramNodeContribution contribution) {
            return node;
        }

        @Override
        public URCapProgramNode createURCapProgramNode(Class<? extends SwingProgramNodeService> serviceClass) {
            return createURCap(service(serviceClass), new Values.Model());
        }

        @Override
        public MoveNode createMoveNode() {
            return createMove();
        }

        @Override
        public CommentNode createCommentNode() {
            return new Node.Comment(Host.this);
        }
    }

    @Override
    public SystemSettings getSystemSettings() {
        return this;
    }

    @Override
    public CapabilityManager getCapabilityManager() {
        return this;
    }

    @Override
    public Localization getLocalization() {
        return this;
    }

    @Override
    public Locale getLocale() {
        return locale;
    }

    @Override
    public UnitType getUnitType() {
        return unitType;
    }

    @Override
    public SystemAPI getSystemAPI() {
        return this;
    }

    @Override
    public InstallationAPI getInstallationAPI() {
        return this;
    }

    @Override
    public UserInterfaceAPI getUserInterfaceAPI() {
        return this;
    }

    @Override
    public UserInteraction getUserInteraction() {
        return this;
    }

    @Override
    public KeyboardInputFactory getKeyboardInputFactory() {
        return this;
    }

    @Override
    public KeyboardNumberInput<Double> createPositiveDoubleKeypadInput() {
        return new Keypads.NumberKeypad<>(Double::valueOf);
    }

    @Override
    public KeyboardNumberInput<Integer> createPositiveIntegerKeypadInput() {
        return new Keypads.NumberKeypad<>(Integer::valueOf);
    }

    @Override
    public IOModel getIOModel() {
        return this;
    }

    /**
     * Filters the fixed list built in the constructor, so the same 55 signals are offered whatever
     * the installation holds.
     */
    @Override
    public Collection<IO> getIOs(Filter<IO> filter) {
        return signals.stream().filter(filter::accept).collect(Collectors.toList());
    }

    @Override
    public TCPModel getTCPModel() {
        return this;
    }

    /**
     * Gives a copy of the two fixed TCPs set up in this stub, Flange and Screwdriver with a 0.15
     * offset along z, not the TCPs configured in the host's installation.
     */
    @Override
    public Collection<TCP> getTCPs() {
        return new ArrayList<>(tcps);
    }

    @Override
    public ValueFactoryProvider getValueFactoryProvider() {
        return this;
    }

    @Override
    public ControllableResourceModel getControllableResourceModel() {
        return this;
    }

    @Override
    public PoseFactory getPoseFactory() {
        return this;
    }

    @Override
    public SimpleValueFactory getSimpleValueFactory() {
        return this;
    }

    @Override
    public Force createForce(double value, Force.Unit unit) {
        return new Values.Quantity(Values.toSI(value, unit));
    }

    @Override
    public Speed createSpeed(double value, Speed.Unit unit) {
        return new Values.Quantity(Values.toSI(value, unit));
    }

    @Override
    public Acceleration createAcceleration(double value, Acceleration.Unit unit) {
        return new Values.Quantity(Values.toSI(value, unit));
    }

    @Override
    public Length createLength(double value, Length.Unit unit) {
        return new Values.Quantity(Values.toSI(value, unit));
    }

    @Override
    public ExpressionBuilder createExpressionBuilder() {
        StringBuilder text = new StringBuilder();
        return new ExpressionBuilder() {
            @Override
            public ExpressionBuilder append(String part) {
                text.append(part);
                return this;
            }

            // Only blank text is refused in this stub; the host's builder also refuses text that
            // does not form a valid expression.
            @Override
            public Expression build() throws InvalidExpressionException {
                if (text.toString().isBlank()) {
                    throw new InvalidExpressionException("Empty expression");
                }
                return new Values.ExpressionValue(text.toString());
            }
        };
    }

    @Override
    public VariableFactory getVariableFactory() {
        return this;
    }

    /**
     * Never throws VariableException in this stub: any suggested name is accepted and only made
     * unique against names already handed out or read back, while the host rejects a name that is
     * not a legal variable name.
     */
    @Override
    public GlobalVariable createGlobalVariable(String suggestedName) {
        return new Values.Variable(uniqueName(suggestedName), null);
    }

    @Override
    public GlobalVariable createGlobalVariable(String suggestedName, Expression initialValue) {
        return new Values.Variable(uniqueName(suggestedName), initialValue.toString());
    }

    /** The suggested name, or the first free one counting up its number, e.g. SD_1, SD_2. */
    private String uniqueName(String suggested) {
        String name = suggested;
        Matcher numbered = Pattern.compile("(.*)_(\\d+)").matcher(suggested);
        String base = numbered.matches() ? numbered.group(1) : suggested;
        int number = numbered.matches() ? Integer.parseInt(numbered.group(2)) : 1;
        while (variableNames.contains(name)) {
            name = base + "_" + ++number;
        }
        variableNames.add(name);
        return name;
    }

    /**
     * Runs the changes and counts a new version, but records no undo step in this stub, unlike the
     * host's undo manager, where a single undo reverts everything the runnable changed.
     */
    @Override
    public void recordChanges(Runnable changes) {
        changes.run();
        changed();
    }

    @Override
    public void handle(RuntimeException exception) {
        System.err.println("A plug-in failed: " + exception.getMessage());
    }

    @Override
    public URCapErrorPanel getErrorPanel() {
        return new URCapErrorPanel("This screwdriver driver failed and cannot be used.");
    }
}
