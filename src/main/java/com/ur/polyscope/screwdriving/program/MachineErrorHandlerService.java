/*
 * Adds, finds and removes a machine-error handler node among the top-level children of the program
 * tree that holds the screwdriving node. It keeps a boolean flag in that node's data model in step
 * with the tree. Add and remove each wrap the flag change and the tree edit in one undo/redo
 * recording, so a single undo reverts both. They then refresh the program view. The handler is
 * recognised by whether it can be viewed as MachineErrorHandlerType, not by its position.
 */
package com.ur.polyscope.screwdriving.program;

import com.ur.polyscope.java.logger.LogFactory;
import com.ur.polyscope.java.logger.Logger;
import com.ur.polyscope.screwdriving.handlers.MachineErrorHandlerType;
import com.ur.polyscope.screwdriving.handlers.MachineErrorProgramNodeService;
import com.ur.polyscope.screwdriving.util.AbstractCustomProgramNodeContribution;
import com.ur.urcap.api.domain.program.nodes.ProgramNode;
import com.ur.urcap.api.domain.program.nodes.ProgramNodeFactory;
import com.ur.urcap.api.domain.program.nodes.contributable.URCapProgramNode;
import com.ur.urcap.api.domain.program.structure.TreeNode;
import com.ur.urcap.api.domain.program.structure.TreeStructureException;

import java.util.List;
import java.util.Optional;

public class MachineErrorHandlerService {
    private static final Logger LOG = LogFactory.createLogger(MachineErrorHandlerService.class);

    private final ScrewdrivingProgramNodeContribution screwdrivingProgramNodeContribution;
    private final ProgramViewService programViewService;

    public MachineErrorHandlerService(ScrewdrivingProgramNodeContribution screwdrivingProgramNodeContribution,
                                      ProgramViewService programViewService) {
        this.screwdrivingProgramNodeContribution = screwdrivingProgramNodeContribution;
        this.programViewService = programViewService;
    }

    public void addMachineErrorHandlerNode() {
        ProgramNodeFactory programNodeFactory = screwdrivingProgramNodeContribution.getProgramAPI().getProgramModel().getProgramNodeFactory();
        TreeNode rootTreeNode = screwdrivingProgramNodeContribution.getProgramAPI().getProgramModel().getRootTreeNode(screwdrivingProgramNodeContribution);

        screwdrivingProgramNodeContribution.getUndoRedoManager().recordChanges(() -> {
            // The flag is set before the insert, and a TreeStructureException below is only
            // logged, so the flag stays true even if the node was not added.
            screwdrivingProgramNodeContribution.getDataModel().set(ScrewdrivingProgramNodeContribution.getKeyMachineErrorNodeSelected(), true);
            URCapProgramNode machineErrorHandlerNode = programNodeFactory.createURCapProgramNode(MachineErrorProgramNodeService.class);

            List<TreeNode> children = rootTreeNode.getChildren();
            TreeNode firstChild = null;
            // An empty root gets the node through addChild. Otherwise the node is inserted before
            // the first child, so children [A, B] become [handler, A, B].
            if (!children.isEmpty()) {
                firstChild = children.get(0);
            }

            try {
                if (firstChild == null) {
                    rootTreeNode.addChild(machineErrorHandlerNode);
                } else {
                    rootTreeNode.insertChildBefore(firstChild, machineErrorHandlerNode);
                }

                // This links the new handler's contribution back to this screwdriving node. The
                // cast throws ClassCastException, which is not caught here, if the object is not
                // an AbstractCustomProgramNodeContribution.
                MachineErrorHandlerType machineErrorHandlerType = machineErrorHandlerNode.getAs(MachineErrorHandlerType.class);
                ((AbstractCustomProgramNodeContribution) machineErrorHandlerType).setParentContribution(screwdrivingProgramNodeContribution);
            } catch (TreeStructureException e) {
                LOG.error("Unable to insert Machine Handler node", e);
            }
        });

        // The view refresh runs after the recording has finished, outside the undoable changes.
        programViewService.updateView();
    }

    public void removeMachineErrorHandlerNode() {
        screwdrivingProgramNodeContribution.getUndoRedoManager().recordChanges(() -> {
            // The flag is cleared even when no handler node is found.
            screwdrivingProgramNodeContribution.getDataModel().set(ScrewdrivingProgramNodeContribution.getKeyMachineErrorNodeSelected(), false);

            Optional<TreeNode> machineErrorHandlerNode = getMachineErrorHandlerNode();
            // Only the first matching top-level child is removed.
            if (machineErrorHandlerNode.isPresent()) {
                try {
                    TreeNode rootNode = screwdrivingProgramNodeContribution.getProgramAPI().getProgramModel().getRootTreeNode(screwdrivingProgramNodeContribution);
                    rootNode.removeChild(machineErrorHandlerNode.get());
                } catch (TreeStructureException e) {
                    LOG.error("Unable to remove MachineErrorHandlerNode", e);
                }
            }
        });

        programViewService.updateView();
    }

    public Optional<TreeNode> getMachineErrorHandlerNode() {
        TreeNode rootNode = screwdrivingProgramNodeContribution.getProgramAPI().getProgramModel().getRootTreeNode(screwdrivingProgramNodeContribution);

        // Only the root's direct children are searched, in order. The first match is returned, and
        // the result is empty when none match.
        for (TreeNode treeNode : rootNode.getChildren()) {
            ProgramNode programNode = treeNode.getProgramNode();

            // The instanceof test guards the cast, because not every child's program node is a
            // URCap node.
            if (programNode instanceof URCapProgramNode && ((URCapProgramNode) programNode).canGetAs(MachineErrorHandlerType.class)) {
                return Optional.of(treeNode);
            }
        }

        return Optional.empty();
    }
}
