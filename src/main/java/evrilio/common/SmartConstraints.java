package evrilio.common;

import java.awt.GridBagConstraints;

/**
 * {@link GridBagConstraints} built in one call from the cell position and extent, the other
 * fields keeping their defaults, or copied from other constraints.<br>
 */
@SuppressWarnings("serial")
public class SmartConstraints extends GridBagConstraints {

	/**
	 * Constructs constraints for the given cells, the other fields keeping their defaults.<br>
	 *
	 * @param gridx
	 *            the column of the first cell
	 * @param gridy
	 *            the row of the first cell
	 * @param gridwidth
	 *            the number of columns
	 * @param gridheight
	 *            the number of rows
	 */
	public SmartConstraints(final int gridx, final int gridy, final int gridwidth, final int gridheight) {
		super();
		// Only the grid fields are set after super(). The others keep GridBagConstraints'
		// defaults: anchor CENTER, fill NONE, zero weights, insets and padding.
		this.gridx = gridx;
		this.gridy = gridy;
		this.gridwidth = gridwidth;
		this.gridheight = gridheight;
	}

	/**
	 * Constructs a copy of the given constraints: later changes to either do not reach the
	 * other.<br>
	 *
	 * @param constraints
	 *            the constraints to copy
	 */
	public SmartConstraints(final GridBagConstraints constraints) {
		// The insets are cloned so that the copy owns its own. All the other fields are
		// primitives, copied by value.
		super(constraints.gridx, constraints.gridy, constraints.gridwidth, constraints.gridheight, constraints.weightx,
				constraints.weighty, constraints.anchor, constraints.fill, (java.awt.Insets) constraints.insets.clone(),
				constraints.ipadx, constraints.ipady);
	}
}
