/*
 * Base of a Swing TreeNode for a stage's activation tree, where each node keeps its activable, its
 * parent and a list of child nodes, and answers the TreeNode queries from them. Subclasses supply
 * isLeaf, which gates addChild and getAllowsChildren, and supply getState and iterateState, which
 * parent nodes combine over their children. The generic parameters link the levels: a node's
 * children carry C as their activable, and its parent must list A as its child type.
 */
package evrilio.talren.gui.propertypanel;

import java.util.Collections;
import java.util.Enumeration;

import javax.swing.tree.TreeNode;

import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.talren.business.ActivablePrototype;
import evrilio.talren.business.Stage;

/**
 * Correspond à un noeud de l'arbre d'activation d'une phase. Chaque noeud connaît son activable, son parent et ses
 * enfants.
 */
public abstract class AbstractActivationNode<A extends ActivablePrototype, C extends ActivablePrototype>
		implements TreeNode {

	private final A activable;
	private final AbstractActivationNode<?, A> parent;
	private final Stage stage;
	/**
	 * Filled only through addChild, so it stays empty on any node whose isLeaf is true.
	 */
	private final List2<AbstractActivationNode<C, ?>> children;

	public AbstractActivationNode(A activable, AbstractActivationNode<?, A> parent, Stage stage) {
		this.activable = activable;
		this.parent = parent;
		this.stage = stage;
		this.children = new SmartList();
	}

	public A getActivable() {
		return this.activable;
	}

	@Override
	public TreeNode getChildAt(int childIndex) {
		return getChildAt2(childIndex);
	}

	@SuppressWarnings("unchecked")
	protected AbstractActivationNode<C, ?> getChildAt2(int childIndex) {
		return (AbstractActivationNode<C, ?>)this.children.get(childIndex);
	}

	@Override
	public int getChildCount() {
		return this.children.size();
	}

	protected void addChild(AbstractActivationNode<C, ?> child) {
		if (isLeaf()) throw new IllegalStateException("A leaf can't have children");
		this.children.add(child);
	}

	@Override
	public TreeNode getParent() {
		return getParent2();
	}

	protected AbstractActivationNode<?, A> getParent2() {
		return this.parent;
	}

	@Override
	public int getIndex(TreeNode node) {
		// The cast checks only the raw class, so a TreeNode of any other class throws
		// ClassCastException here.
		return getIndex((AbstractActivationNode<C, ?>)node);
	}

	protected int getIndex(AbstractActivationNode<C, ?> node) {
		return this.children.indexOf(node);
	}

	@Override
	public boolean getAllowsChildren() {
		return !isLeaf();
	}

	@Override
	public Enumeration children() {
		return Collections.enumeration(this.children);
	}

	public Stage getStage() {
		return this.stage;
	}

	@Override
	public String toString() {
		String name = this.activable.getActivableName();
		if (name == null) return "#";
		// Names of 100 characters or more are cut: a 150-character name shows its first 100
		// characters followed by "...", while a 99-character name shows whole.
		if (name.length() < 100)
			return name;
		else
			return name.substring(0, 100) + "...";
	}

	protected abstract TristateState getState();

	protected abstract void iterateState();

}
