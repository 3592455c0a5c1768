/*
 * A Swing tree built on a TalrenTreeModel that allows one selected node at a time and shows expand
 * handles on its root nodes. A will-expand listener vetoes any collapse of a ProjectNode by
 * throwing ExpandVetoException. When the selection is not visible, the listener moves it up to the
 * parent path. The row helpers use -1 for "no selection", so getSelectedRow and setSelectedRow can
 * pass that value back and forth.
 */
package evrilio.talren.gui.tree;

import java.awt.Point;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class TalrenTree extends JTree {
	
	public TalrenTree() {
		
		super(new TalrenTreeModel());
		
		this.addTreeWillExpandListener(new TreeWillExpandListener() {
			public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException { }
			// The veto applies only when the node being collapsed is a ProjectNode. Other nodes
			// collapse normally, with the selection adjusted below.
			public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
				if (event.getPath().getLastPathComponent() instanceof ProjectNode) {
					throw new ExpandVetoException(event);
				}
				if (getSelectionPath() != null && !isVisible(getSelectionPath())) {
					setSelectionPath(getSelectionPath().getParentPath());
				}
			}
		});
		
		this.setShowsRootHandles(true);
		
		this.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		
	}
	
	public TalrenNode getSelectedTalrenNode() {
		TreePath tp = this.getSelectionPath();
		if (tp == null) { return null; }
		return (TalrenNode) tp.getLastPathComponent();
	}
	
	/**
	 * getRowCount is read again on each pass, so rows revealed by expanding an earlier row are
	 * visited too, and the whole tree opens in one loop.
	 */
	public void expandAllTalrenNodes() {
		for (int i=0; i<this.getRowCount(); i++) {
			this.expandRow(i);
		}
	}
	
	/**
	 * Returns the first selected row. The single-selection mode set in the constructor means there
	 * is at most one.
	 */
	public int getSelectedRow() {
		int[] sr = this.getSelectionRows();
		if (sr == null || sr.length == 0) {
			return -1;
		}
		return sr[0];
	}
	
	public void setSelectedRow(int line) {
		if (line == -1) {
			this.clearSelection();
		} else {
			this.setSelectionRow(line);
		}
	}
	
	public int getRowForLocation(Point point) {
		return this.getRowForLocation(point.x, point.y);
	}
	
	public int getClosestRowForLocation(Point point) {
		return this.getClosestRowForLocation(point.x, point.y);
	}
	
}
