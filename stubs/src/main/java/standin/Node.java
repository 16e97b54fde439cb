// Stand-in for the host program's runtime, written for this project: a node of the program tree
// and the host's built-in node kinds (program root, MoveL, waypoint, comment, URCap node).
package standin;

import com.ur.monitor.model.JointPositionVector;
import com.ur.polyscope.program.nodes.move.PositionNodeType;
import com.ur.polyscope.program.nodes.move.Positional;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.IconContribution;
import com.ur.polyscope.urcaps.programnodes.ProgramNodeProxy;
import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.program.nodes.ProgramNode;
import com.ur.urcap.api.domain.program.nodes.builtin.CommentNode;
import com.ur.urcap.api.domain.program.nodes.builtin.MoveNode;
import com.ur.urcap.api.domain.program.nodes.builtin.WaypointNode;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode.MoveLMoveNodeConfig;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode.MoveNodeConfig;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode.MoveNodeConfigBuilders;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode.TCPSelection;
import com.ur.urcap.api.domain.program.nodes.contributable.URCapProgramNode;
import com.ur.urcap.api.domain.program.structure.ProgramNodeVisitor;
import com.ur.urcap.api.domain.program.structure.TreeNode;
import com.ur.urcap.api.domain.program.structure.TreeStructureException;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

/**
 * A node is its own TreeNode and ProgramNode. Children added through the API are inserted as the
 * host inserts them, with their lifecycle calls.
 */
abstract class Node implements TreeNode, ProgramNode, ProgramNodeProxy {
    final Host host;
    final List<Node> children = new ArrayList<>();
    Node parent;
    boolean childrenAllowed;
    boolean childSequenceLocked;

    Node(Host host, boolean childrenAllowed) {
        this.host = host;
        this.childrenAllowed = childrenAllowed;
    }

    abstract String title();

    boolean defined() {
        return true;
    }

    Icon icon() {
        return null;
    }

    abstract void write(Script script);

    void accept(ProgramNodeVisitor visitor, int index, int depth) {
    }

    @Override
    public Object getRealProgramNode() {
        return this;
    }

    @Override
    public ProgramNode getProgramNode() {
        return this;
    }

    @Override
    public List<TreeNode> getChildren() {
        return new ArrayList<>(children);
    }

    @Override
    public TreeNode addChild(ProgramNode programNode) throws TreeStructureException {
        return insert(children.size(), programNode);
    }

    @Override
    public TreeNode insertChildBefore(TreeNode existingNode, ProgramNode programNode) throws TreeStructureException {
        return insert(indexOf(existingNode), programNode);
    }

    @Override
    public TreeNode insertChildAfter(TreeNode existingNode, ProgramNode programNode) throws TreeStructureException {
        return insert(indexOf(existingNode) + 1, programNode);
    }

    private int indexOf(TreeNode existingNode) throws TreeStructureException {
        int index = children.indexOf(existingNode);
        if (index < 0) {
            throw new TreeStructureException("Not a child of " + title());
        }
        return index;
    }

    private TreeNode insert(int index, ProgramNode programNode) throws TreeStructureException {
        Node child = (Node) programNode;
        attach(index, child);
        host.inserted(child, false);
        return child;
    }

    void attach(int index, Node child) throws TreeStructureException {
        if (!childrenAllowed) {
            throw new TreeStructureException(title() + " takes no children");
        }
        if (child.parent != null) {
            throw new TreeStructureException(child.title() + " is already in the program");
        }
        children.add(index, child);
        child.parent = this;
        host.changed();
    }

    @Override
    public void removeChild(TreeNode child) throws TreeStructureException {
        if (!children.remove(child)) {
            throw new TreeStructureException("Not a child of " + title());
        }
        ((Node) child).parent = null;
        host.changed();
        host.removed((Node) child);
    }

    @Override
    public void setChildSequenceLocked(boolean locked) {
        childSequenceLocked = locked;
    }

    @Override
    public void traverse(ProgramNodeVisitor visitor) {
        walk(visitor, 0, 0);
    }

    private void walk(ProgramNodeVisitor visitor, int index, int depth) {
        accept(visitor, index, depth);
        for (int i = 0; i < children.size(); i++) {
            children.get(i).walk(visitor, i, depth + 1);
        }
    }

    @Override
    public String toString() {
        return title();
    }

    static class Root extends Node {
        Root(Host host) {
            super(host, true);
        }

        @Override
        String title() {
            return "Robot Program";
        }

        @Override
        void write(Script script) {
            script.writeChildren();
        }
    }

    static class Comment extends Node implements CommentNode {
        String comment = "";

        Comment(Host host) {
            super(host, false);
        }

        @Override
        public void setComment(String comment) {
            this.comment = comment;
            host.changed();
        }

        @Override
        String title() {
            return "Comment: " + comment;
        }

        @Override
        void write(Script script) {
            script.appendLine("# " + comment);
        }
    }

    /** A MoveL with the active TCP; created with one waypoint under it. */
    static class Move extends Node implements MoveNode, MoveLMoveNodeConfig, MoveNodeConfigBuilders {
        Move(Host host) {
            super(host, true);
        }

        @Override
        public MoveNodeConfig getConfig() {
            return this;
        }

        /**
         * The given configuration is ignored in this stub, so the node keeps its MoveL settings
         * with the active TCP, whereas the URCap API's MoveNode applies the configuration passed
         * to setConfig.
         */
        @Override
        public void setConfig(MoveNodeConfig config) {
        }

        @Override
        public MoveNodeConfigBuilders getConfigBuilders() {
            return this;
        }

        /**
         * The builder from this stub builds nothing new: its result is this node itself, unlike
         * the URCap API's builder, which produces a configuration from the values set on it.
         */
        @Override
        public com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode.MoveLConfigBuilder createMoveLConfigBuilder() {
            return () -> this;
        }

        @Override
        public ConfigType getConfigType() {
            return ConfigType.MOVE_L;
        }

        @Override
        public TCPSelection getTCPSelection() {
            return () -> TCPSelection.SelectionType.USE_ACTIVE_TCP;
        }

        @Override
        String title() {
            return "MoveL";
        }

        @Override
        void write(Script script) {
            script.appendLine("# MoveL");
            script.writeChildren();
        }

        @Override
        void accept(ProgramNodeVisitor visitor, int index, int depth) {
            visitor.visit((MoveNode) this, index, depth);
        }
    }

    /** A fixed waypoint; undefined until taught at the robot's current joints. */
    static class Waypoint extends Node implements WaypointNode, Positional {
        JointPositionVector joints;

        Waypoint(Host host) {
            super(host, false);
        }

        @Override
        public boolean isUndefined() {
            return joints == null;
        }

        @Override
        public JointPositionVector getActualJointPositionVector() {
            return joints;
        }

        @Override
        public PositionNodeType getPositionNodeType() {
            return PositionNodeType.FIXED;
        }

        @Override
        String title() {
            return "Waypoint";
        }

        @Override
        boolean defined() {
            return joints != null;
        }

        @Override
        void write(Script script) {
            script.appendLine("movel(" + joints + ", a=1.2, v=0.25)");
        }

        @Override
        void accept(ProgramNodeVisitor visitor, int index, int depth) {
            visitor.visit((WaypointNode) this, index, depth);
        }
    }

    /** A node contributed by a plug-in's program node service. */
    static class URCap extends Node implements URCapProgramNode {
        final SwingProgramNodeService service;
        final Values.Model model;
        ProgramNodeContribution contribution;

        URCap(Host host, SwingProgramNodeService service, Values.Model model, boolean childrenAllowed) {
            super(host, childrenAllowed);
            this.service = service;
            this.model = model;
        }

        @Override
        public boolean canGetAs(Class<?> type) {
            return type.isInstance(contribution);
        }

        @Override
        public <T> T getAs(Class<T> type) {
            return type.cast(contribution);
        }

        @Override
        public Object getRealProgramNode() {
            return contribution;
        }

        @Override
        String title() {
            return contribution.getTitle();
        }

        @Override
        boolean defined() {
            return contribution.isDefined();
        }

        @Override
        Icon icon() {
            return contribution instanceof IconContribution ? ((IconContribution) contribution).getIcon(!defined()) : null;
        }

        @Override
        void write(Script script) {
            contribution.generateScript(script);
        }

        @Override
        void accept(ProgramNodeVisitor visitor, int index, int depth) {
            visitor.visit((URCapProgramNode) this, index, depth);
        }
    }
}
