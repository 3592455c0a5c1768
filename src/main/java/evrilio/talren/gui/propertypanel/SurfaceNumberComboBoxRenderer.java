/*
 * Renders each failure surface in a combo box as one line of text built from its type-specific
 * geometry. It reuses a wrapped renderer for look and selection colours and highlights the row at
 * the critical surface index.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.talren.business.result.FailureCircle;
import evrilio.talren.business.result.FailurePolyline;
import evrilio.talren.business.result.FailureSpiral;
import evrilio.talren.business.result.FailureSurface;

/**
 * Classe de Label utilisee pour personnaliser l'affichage des
 * item de la combo box de numero de surface critique.
 */
public class SurfaceNumberComboBoxRenderer implements ListCellRenderer {
	/**
	 * Supplies the base JLabel. It must return a JLabel, otherwise the cast below fails.
	 */
	private final ListCellRenderer listCellRenderer;
	/**
	 * Row index whose background is replaced by the critical highlight colour.
	 */
	private final int criticalSurfaceIndex;

	public SurfaceNumberComboBoxRenderer(ListCellRenderer renderer,
		int criticalSurfaceIndex) {
		listCellRenderer = renderer;
		this.criticalSurfaceIndex = criticalSurfaceIndex;
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value,
		int index, boolean isSelected, boolean cellHasFocus) {
		// The wrapped renderer runs first, so its selection and focus styling is in place before
		// the text and background are overridden.
		JLabel label =
			(JLabel) listCellRenderer.getListCellRendererComponent(list, value,
				index, isSelected, cellHasFocus);

		String toDisplay = "";

		// value is cast to FailureSurface, so any other item type throws. The same text is also
		// set as the tooltip, so a cut-off entry can still be read in full.
		toDisplay = getDisplayItemForFailureSurface((FailureSurface) value);

		label.setText(toDisplay);
		label.setToolTipText(toDisplay);

		// Only the background changes; on the critical row this overrides the selection background
		// set by the delegate.
		if (index == criticalSurfaceIndex) {
			label.setBackground(SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);
		}

		return label;
	}

	/**
	 * Circles show number, centre and radius, polylines show number and centre, and spirals show
	 * number and pole, all through DECIMAL_FORMATTER_00. Any other type, or null, yields an empty
	 * string.
	 */
	public static String getDisplayItemForFailureSurface(FailureSurface value) {
		String toDisplay = "";

		if (value instanceof FailureCircle) {
			FailureCircle failureCircle = (FailureCircle) value;

			toDisplay =
				Resource.getLabel("numcercle") + "= "
					+ failureCircle.getSurfaceNumber()
					+ "; X0= "
					+ Tools.formatValue(failureCircle.getCenter().getX(),
						GUIFactory.DECIMAL_FORMATTER_00)
					+ "; Y0= "
					+ Tools.formatValue(failureCircle.getCenter().getY(),
						GUIFactory.DECIMAL_FORMATTER_00)
					+ "; R= "
					+ Tools.formatValue(failureCircle.getRadius(),
						GUIFactory.DECIMAL_FORMATTER_00);

		} else if (value instanceof FailurePolyline) {
			FailurePolyline failurePolygon = (FailurePolyline) value;

			toDisplay =
				Resource.getLabel("numsurf") + "= "
					+ failurePolygon.getSurfaceNumber()
					+ "; X= "
					+ Tools.formatValue(failurePolygon.getCenter().getX(),
						GUIFactory.DECIMAL_FORMATTER_00)
					+ "; Y= "
					+ Tools.formatValue(failurePolygon.getCenter().getY(),
						GUIFactory.DECIMAL_FORMATTER_00);

		} else if (value instanceof FailureSpiral) {
			FailureSpiral logarithmicFailureSpiral = (FailureSpiral) value;

			// Unlike the other branches, the spiral's separators come from resource labels instead
			// of literal text.
			toDisplay =
				Resource.getLabel("numsurf") + "= "
					+ logarithmicFailureSpiral.getSurfaceNumber()
					+ Resource.getLabel("xpole_combo_box_renderer")
					+ Tools.formatValue(logarithmicFailureSpiral.getPole()
						.getX(), GUIFactory.DECIMAL_FORMATTER_00)
					+ Resource.getLabel("ypole_combo_box_renderer")
					+ Tools.formatValue(logarithmicFailureSpiral.getPole()
						.getY(), GUIFactory.DECIMAL_FORMATTER_00);
		}

		return toDisplay;
	}
}
