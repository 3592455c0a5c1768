/*
 * Renders each activation tree node as a label with a tristate check box icon: the shared default
 * tree renderer supplies the usual selection and focus styling, and then the text and icon are
 * replaced from the node.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

import evrilio.talren.gui.image.Image;

public class XQActivationRenderer implements TreeCellRenderer {

	private final DefaultTreeCellRenderer defaultTreeCellRenderer;

	public XQActivationRenderer() {
		super();
		this.defaultTreeCellRenderer = new DefaultTreeCellRenderer();
	}

	@Override
	public Component getTreeCellRendererComponent(final JTree tree,
			final Object value, final boolean selected,
			final boolean expanded, final boolean leaf,
			final int row, final boolean hasFocus) {
		// Every value in the tree must be an AbstractXQActivationNode, or this cast throws.
		final AbstractXQActivationNode node =
				(AbstractXQActivationNode) value;
		final JLabel component =
				(JLabel) this.defaultTreeCellRenderer
						.getTreeCellRendererComponent(tree, value,
								selected, expanded, leaf,
								row, hasFocus);
		component.setText(node.toString());
		// Any state other than DESELECTED or SELECTED gets the indeterminate icon.
		component
				.setIcon(node.getState() == TristateState.DESELECTED //
						? Image
								.getIcon("deselected" + "_check_box_icon.png") //
						: node.getState() == TristateState.SELECTED //
								? Image.getIcon("selected"
										+ "_check_box_icon.png") //
								: Image.getIcon("indeterminate"
										+ "_check_box_icon.png"));
		return component;
	}
}
