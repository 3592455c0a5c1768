/*
 * Handles the add button of the point table. Once the typed coordinates pass the panel's check, it
 * builds a point with the next free number and records its creation as an undoable edit. If the
 * point lies strictly inside an existing segment, that segment and two new segments joining its
 * ends to the point go into one combined edit instead. Afterwards the drawing, the current tool
 * and the table are brought in line with the new point, and the input fields are emptied.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import evrilio.common.GUIFactory;
import evrilio.common.Tools;
import evrilio.talren.business.Point;
import evrilio.talren.business.PointUtils;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.SegmentUtils;
import evrilio.talren.business.StandardPoint;
import evrilio.talren.business.StandardSegment;
import evrilio.talren.business.paintinfo.PaintInfoBuilder;
import evrilio.talren.gui.GraphicalPanel;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.tool.GeometryCreationTool;
import evrilio.talren.gui.tool.SelectionSource;
import evrilio.talren.gui.tool.ToolContextBuilder;
import evrilio.talren.gui.undo.PointAdditionEdit;
import evrilio.talren.gui.undo.PointOnSegmentAdditionEdit;

/**
 * Listener de la table des points.
 *
 */
public class AddPointActionListener implements ActionListener {
	/** Le PointTabPanel associe. */
	private final PointTabPanel pointTabPanel;

	/**
	 * Constructeur.
	 * @param pointTabPanel le Point Tab Panel associe.
	 */
	public AddPointActionListener(final PointTabPanel pointTabPanel) {
		this.pointTabPanel = pointTabPanel;
	}

	/**
	 * Appele quand le user clique sur le bouton ajouter.
	 * @param e l'evenement
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {
		// Nothing happens when the input check fails, so the fields keep their text for
		// correction.
		if (pointTabPanel.verifyNewPointInputForButton()) {
			switch (pointTabPanel.getCurrentState()) {
				case LIST_EMPTY:
				case LIST_NOT_SELECTED:
				case LIST_SELECTED:
					// Both coordinates are parsed from the fields and truncated with the shared
					// formatter before the point exists, so the stored values match what the table
					// displays.
					final Point newPoint = new StandardPoint(
							ProjectUtils.getProject(),
							PointUtils.getNextValidNumber(0),
							Tools.truncateValue(GraphicalPanel.smartParseDouble(pointTabPanel.getXField().getText()),
									GUIFactory.DECIMAL_FORMATTER_000),
							Tools.truncateValue(GraphicalPanel.smartParseDouble(pointTabPanel.getYField().getText()),
									GUIFactory.DECIMAL_FORMATTER_000));
					// Only the first matching segment is kept, because the loop breaks on it.
					Segment onSegment = null;
					for (Segment segment: ProjectUtils.getProject().getSegments()) {
						// A point equal to either end of the segment is excluded, so adding a
						// point on an existing vertex never splits that segment.
						if (segment.isPointOnSegment(newPoint)
								&& !segment.getPoint1().equals(newPoint)
								&& !segment.getPoint2().equals(newPoint)) {
							onSegment = segment;
							break;
						}
					}
					if (onSegment != null) {
						// The two halves are numbered with offsets 0 and 1 while neither is yet in
						// the project, so they get different numbers.
						final Segment segment1 = new StandardSegment(
								ProjectUtils.getProject(),
								SegmentUtils.getNextValidNumber(0),
								onSegment.getPoint1(),
								newPoint);
						final Segment segment2 = new StandardSegment(
								ProjectUtils.getProject(),
								SegmentUtils.getNextValidNumber(1),
								onSegment.getPoint2(),
								newPoint);
						// doo() applies the edit before it is registered, so undo has a change to
						// revert.
						MainFrame.getMainFrame().getUndoManager().addEdit(
								new PointOnSegmentAdditionEdit(onSegment, newPoint, segment1, segment2).doo());
					} else {
						MainFrame.getMainFrame().getUndoManager().addEdit(new PointAdditionEdit(newPoint).doo());
					}
					MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newPoint);
					// A geometry creation tool receives the point as if it had been clicked, at
					// paint scale 1, so it can use it in the shape being drawn.
					if (MainFrame.getMainFrame().getMenuPanel().getCurrentTool() instanceof GeometryCreationTool) {
						MainFrame.getMainFrame().getMenuPanel().getCurrentTool().processSelection(
								ToolContextBuilder.builder()
									.setSelectionSource(SelectionSource.MOUSE_CLICKED)
									.setSelectedPaintable(newPoint)
									.setPaintInfo(PaintInfoBuilder.builder(1D).build())
									.buildForProcessSelection());
					}
					// The refresh comes first so the table already holds the new row, which is
					// taken to be the last one.
					MainFrame.getMainFrame().updateAll();
					PropertyPanelUtils.moveToAndEditCell(
							pointTabPanel.getTable(), pointTabPanel.getTable().getRowCount() - 1, 1, false);
					PropertyPanelUtils.componentFocusGained(pointTabPanel.getXField());
					pointTabPanel.getXField().requestFocusInWindow();
					pointTabPanel.getXField().setText(null);
					pointTabPanel.getYField().setText(null);
					pointTabPanel.setCurrentState(GeometryPropertyPanelState.LIST_SELECTED);
					break;
				// Any other panel state ignores the button.
				default:
					break;
			}
		}
	}
}
