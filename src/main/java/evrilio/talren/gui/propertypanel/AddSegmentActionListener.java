/*
 * Handles the add button of the segment table. When the panel reports the segment as addable, it
 * looks up the two points named in the fields and leaves the segment creation to ToolUtils. It
 * then selects the last table row, empties the fields and refreshes the frame. If creation throws
 * IllegalGeometryStateException, a warning names the offending pair of points, and the fields and
 * panel state stay unchanged.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import evrilio.common.Resource;
import evrilio.talren.business.Point;
import evrilio.talren.gui.GraphicalPanel;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.tool.IllegalGeometryStateException;
import evrilio.talren.gui.tool.ToolUtils;

/**
 * Listener de la table des segments.
 *
 */
public class AddSegmentActionListener implements ActionListener {
	/** Le SegmentTabPanel associe. */
	private final SegmentTabPanel segmentTabPanel;

	/**
	 * Constructeur.
	 * @param segmentTabPanel le Segment Tab Panel associe.
	 */
	public AddSegmentActionListener(final SegmentTabPanel segmentTabPanel) {
		this.segmentTabPanel = segmentTabPanel;
	}

	/**
	 * Appele quand l'utilisateur appuie sur le bouton ajouter.
	 * @param e l'evenement
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {
		if (segmentTabPanel.isSegmentAddable().isValid()) {
			switch (segmentTabPanel.getCurrentState()) {
				case LIST_EMPTY:
				case LIST_NOT_SELECTED:
				case LIST_SELECTED:
					final int point1Name = GraphicalPanel.smartParseInteger(segmentTabPanel.getPoint1Field().getText());
					final int point2Name = GraphicalPanel.smartParseInteger(segmentTabPanel.getPoint2Field().getText());
					// Each point name is rebuilt from the parsed integer, so the lookup uses its
					// plain decimal form rather than the raw text.
					final Point point1 = segmentTabPanel.getPointByName(Integer.toString(point1Name));
					final Point point2 = segmentTabPanel.getPointByName(Integer.toString(point2Name));
					try {
						ToolUtils.smartlyCreateSegmentsBetweenPoints(point1, point2);
						// The new segment is taken to be the last row, which is selected as a
						// single-row interval.
						segmentTabPanel.getTable().setRowSelectionInterval(
								segmentTabPanel.getTable().getRowCount() - 1, segmentTabPanel.getTable().getRowCount() - 1);
						segmentTabPanel.getPoint1Field().requestFocusInWindow();
						segmentTabPanel.getPoint1Field().setText(null);
						segmentTabPanel.getPoint2Field().setText(null);
						MainFrame.getMainFrame().updateAll();
						segmentTabPanel.setCurrentState(GeometryPropertyPanelState.LIST_SELECTED);
					} catch (final IllegalGeometryStateException ex) {
						// The message template has its %p1 and %p2 placeholders replaced by the
						// names of the two points returned by the exception.
						JOptionPane.showMessageDialog(MainFrame.getMainFrame(),
								Resource.getLabel("existe_doublon_points",
										new String[] {"%p1", ex.getPair()[0].getName(), "%p2", ex.getPair()[1].getName()}),
								Resource.getLabel("attention"), JOptionPane.WARNING_MESSAGE);
					}
					break;
				// Any other panel state ignores the button.
				default:
					break;
			}
		}
	}
}
