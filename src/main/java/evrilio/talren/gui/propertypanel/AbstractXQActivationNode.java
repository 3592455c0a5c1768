/*
 * Base of a Swing TreeNode for a situation's activation tree, where each node keeps its activable,
 * its parent and a list of child nodes, and answers the TreeNode queries from them. Subclasses
 * supply isLeaf, which decides whether addChild throws and what getAllowsChildren reports, plus
 * getState and iterateState, which parent nodes aggregate over their children. The type parameters
 * chain the levels: children carry C as their activable, and the parent must have A as its child
 * type.
 */
package evrilio.talren.gui.propertypanel;

import java.util.Collections;
import java.util.Enumeration;

import javax.swing.tree.TreeNode;

import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.talren.business.ActivablePrototype;
import evrilio.talren.business.Situation;

/**
 * Correspond à un noeud de l'arbre d'activation d'une situation. Chaque noeud connaît son activable, son parent et
 * ses enfants.
 */
public abstract class AbstractXQActivationNode<A extends ActivablePrototype, C extends ActivablePrototype>
		implements TreeNode {

	private final A activable;
	private final AbstractXQActivationNode<?, A> parent;
	private final Situation situation;
	/**
	 * Filled only through addChild, so it stays empty on any node whose isLeaf is true.
	 */
	private final List2<AbstractXQActivationNode<C, ?>> children;

	public AbstractXQActivationNode(A activable, AbstractXQActivationNode<?, A> parent, Situation situation) {
		this.activable = activable;
		this.parent = parent;
		this.situation = situation;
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
	protected AbstractXQActivationNode<C, ?> getChildAt2(int childIndex) {
		return (AbstractXQActivationNode<C, ?>)this.children.get(childIndex);
	}

	@Override
	public int getChildCount() {
		return this.children.size();
	}

	protected void addChild(AbstractXQActivationNode<C, ?> child) {
		if (isLeaf()) throw new IllegalStateException("A leaf can't have children");
		this.children.add(child);
	}

	@Override
	public TreeNode getParent() {
		return getParent2();
	}

	protected AbstractXQActivationNode<?, A> getParent2() {
		return this.parent;
	}

	@Override
	public int getIndex(TreeNode node) {
		// Only the raw class is checked by this cast, so a TreeNode of any other class throws
		// ClassCastException here.
		return getIndex((AbstractXQActivationNode<C, ?>)node);
	}

	protected int getIndex(AbstractXQActivationNode<C, ?> node) {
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

	public Situation getSituation() {
		return this.situation;
	}

	@Override
	public String toString() {
		String name = this.activable.getActivableName();
		// Sans nom, on affiche "#".
		if (name == null) return "#";
		// Names of 100 characters or more are truncated: a 150-character name shows its first 100
		// characters followed by "...", while a 99-character name is returned unchanged.
		if (name.length() < 100)
			return name;
		else
			return name.substring(0, 100) + "...";
	}

	protected abstract TristateState getState();

	protected abstract void iterateState();

}
