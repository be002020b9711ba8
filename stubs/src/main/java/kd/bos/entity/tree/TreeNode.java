/*
 * Stand-in for the host platform: a node of a tree, with its children.
 */
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {
    private final String id;
    private final List<TreeNode> children = new ArrayList<>();

    public TreeNode(String id) {
        this.id = id;
    }

    public void addChild(TreeNode child) {
        children.add(child);
    }

    /**
     * This node or a descendant at most maxLevel levels below it with that id, null if none.
     */
    public TreeNode getTreeNode(String id, int maxLevel) {
        if (this.id.equals(id)) {
            return this;
        }
        for (TreeNode child : maxLevel > 0 ? children : new ArrayList<TreeNode>()) {
            TreeNode found = child.getTreeNode(id, maxLevel - 1);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
