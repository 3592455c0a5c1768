/*
 * Presents the project's points as table rows, with a read-only name column and editable X and Y
 * columns that are read live from the project on every call. An edit enters through setValueAt,
 * which truncates the value, builds the target location and rejects it if X leaves the project's
 * bounds or if a linked segment would cross another segment. It then applies one of three undoable
 * edits: merging onto an existing point, splitting a segment the point lands on, or a plain move.
 * After the edit it refreshes the main frame.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.geom.Point2D;

import javax.swing.JOptionPane;

import evrilio.common.Formatter;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.Tools;
import evrilio.common.model.DirectTableModel;
import evrilio.common.model.PassiveDirectTableModel;
import evrilio.talren.business.Point;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.SegmentUtils;
import evrilio.talren.business.StandardPoint;
import evrilio.talren.business.StandardSegment;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.tool.ToolUtils;
import evrilio.talren.gui.undo.PointModificationEdit;
import evrilio.talren.gui.undo.PointToPointModificationEdit;
import evrilio.talren.gui.undo.PointToSegmentModificationEdit;

/**
 * Modèle de la table des points.
 */
public class PointTableModel2 extends PassiveDirectTableModel {

	/** Les noms des colonnes de la table. */
	private final String[] columnNames = {
		Resource.getLabel("numero"),
		Resource.getLabel("x_m", new String[] { "%m",
				ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }), //$NON-NLS-1$
		Resource.getLabel("y_m", new String[] { "%m",
				ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }) }; //$NON-NLS-1$

	/** Les tooltips de chaque colonne de la table. */
	private final String[] tooltips = {
		Resource.getLabel("numero_elements_points_tip"), //$NON-NLS-1$
		Resource.getLabel("x_point_tip"), //$NON-NLS-1$
		Resource.getLabel("y_point_tip") }; //$NON-NLS-1$

	@Override
	public String[] getTooltips() {
		return this.tooltips;
	}

	@Override
	public Formatter getFormatterFor(String columnName) {
		// Only the two coordinate columns share the meter formatter, matched by their label text;
		// the name column gets null.
		if (columnName.equals(this.columnNames[1]) || columnName.equals(this.columnNames[2])) {
			return PropertyPanel.METER_FORMATTER;
		}
		return null;
	}

	@Override
	public String getStringForRow(int rowIndex) {
		// Every row gets the same empty string.
		return ""; //$NON-NLS-1$
	}

	@Override
	public DirectTableModel.Sorter<?>[] getAvailableSorters() {
		// No sorters are offered, so setValueAt can pass a table row index straight to the
		// project's getPoint.
		return new DirectTableModel.Sorter[] {};
	}

	@Override
	public int getRowCount() {
		// Counted live, so rows follow points added to or removed from the project.
		return ProjectUtils.getProject().getPointCount();
	}

	@Override
	public int getColumnCount() {
		return this.columnNames.length;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	@Override
	public String getColumnName(int columnIndex) {
		return this.columnNames[columnIndex];
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		// Coordinates are typed Double because setValueAt casts the incoming value to Double.
		return columnIndex == 0 ? String.class : Double.class;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Column 0, the point name, cannot be edited.
		return columnIndex > 0;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Column 0 gives the name, 1 gives X and 2 gives Y; any other index yields 0.0.
		if (columnIndex == 0)
			return ProjectUtils.getProject().getPoint(rowIndex).getName();
		else if (columnIndex == 1)
			return ProjectUtils.getProject().getPoint(rowIndex).getX();
		else if (columnIndex == 2)
			return ProjectUtils.getProject().getPoint(rowIndex).getY();
		else
			return 0.00;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
	 */
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// VERIFICATIONS
		// Vérication des index
		if (rowIndex > ProjectUtils.getProject().getPointCount() - 1)
			return;
		// Vérification et troncage des valeurs
		double value = ((Double) aValue).doubleValue();
		// Truncating to the displayed precision happens before the comparison with the current
		// value, so the check compares the value as it will be stored.
		value = Tools.truncateValue(value, PropertyPanel.METER_FORMATTER);

		// Préparation de l'UndoableEdit
		Point selectedPaintable = ProjectUtils.getProject().getPoint(rowIndex);
		// Starts at the origin and is replaced by the current location with one coordinate
		// swapped; editing X of (3, 5) to 4 gives (4, 5).
		Point2D finalLocation = new Point2D.Double();
		if (columnIndex == 1)
			finalLocation = new Point2D.Double(value,
					ProjectUtils.getProject().getPoint(rowIndex).getY());
		else if (columnIndex == 2)
			finalLocation = new Point2D.Double(ProjectUtils.getProject().getPoint(
					rowIndex).getX(), value);

		// Lancement de l'UndoableEdit s'il y a effectivement modification de la localisation
		if (Double.compare(((Double) getValueAt(rowIndex, columnIndex)).doubleValue(), value) != 0) {
			// Avec vérification préalable de la localisation finale
			if (finalLocation.getX() < ProjectUtils.getProject().getXMin()
					|| finalLocation.getX() > ProjectUtils.getProject().getXMax()) {
				// Messages d'erreur
				String xMin = PropertyPanel.METER_FORMATTER.format(ProjectUtils
						.getProject().getXMin());
				// Only X is checked against the project bounds; the formatted bounds replace the
				// %s and %t markers in the warning.
				String xMax = PropertyPanel.METER_FORMATTER.format(ProjectUtils
						.getProject().getXMax());
				JOptionPane.showMessageDialog(MainFrame.getMainFrame(), Resource
						.getLabel("modification_point_x_hors_zone", //$NON-NLS-1$
								new String[] { "%s", xMin, "%t", xMax }) //$NON-NLS-1$ //$NON-NLS-2$
						+ "\n" + Resource.getLabel("modification_annulee"), //$NON-NLS-1$ //$NON-NLS-2$
						Resource.getLabel("modification_point_refuse_titre"), //$NON-NLS-1$
						JOptionPane.WARNING_MESSAGE);
				// A rejected move records no edit and leaves the point where it was.
				return;
			} else {
				// VERIFICATION PREALABLE DES INTERSECTIONS DES NOUVEAUX
				// SEGMENTS
				// Création d'une collection de nouveaux segments en
				// projetant l'éventuel déplacement du point
				Sequence<Segment> linkedSegments = selectedPaintable.getLinkedSegments();
				// Slot i holds the projection of linked segment i: from its other end to the
				// point's new location.
				Segment[] futurPositions = new Segment[linkedSegments.size()];
				Point futurPoint = new StandardPoint(ProjectUtils.getProject(), "futurPoint", //$NON-NLS-1$
						finalLocation);
				// Each projected segment keeps its original far end, so only the moving endpoint
				// changes.
				for (int i = 0; i < futurPositions.length; i++) {
					futurPositions[i] = new StandardSegment(ProjectUtils.getProject(),
							"futurPosition[" + i + "]", linkedSegments.get(i) //$NON-NLS-1$ //$NON-NLS-2$
									.getOtherPoint(selectedPaintable), futurPoint);
				}
				// Vérification des intersections possibles
				for (int i = 0; i < linkedSegments.size(); i++) {
					Segment linkedSegment = linkedSegments.get(i);
					Point anotherPoint = linkedSegment.getOtherPoint(selectedPaintable);
					for (Segment segment : ProjectUtils.getProject().getSegments()) {
						// Segments linked to the moving point or to the far end share an endpoint
						// with the projection, so they are left out of the test.
						if (!(linkedSegments.contains2(segment)) &&	!(anotherPoint.getLinkedSegments().contains2(segment))){
							// The first strict crossing aborts the whole change with a warning,
							// and no edit is made.
							if (futurPositions[i].strictlyIntersects(segment)) {
								// L'ajout du segment ferait intersecter les
								// polygones. => Echec de l'opération !
								JOptionPane.showMessageDialog(MainFrame.getMainFrame(),
										Resource.getLabel(
												"modification_point_intersection") + "\n" //$NON-NLS-1$  //$NON-NLS-2$
												+ Resource.getLabel("modification_annulee"), //$NON-NLS-1$
										Resource.getLabel(
												"modification_point_refuse_titre"), //$NON-NLS-1$
										JOptionPane.WARNING_MESSAGE);
								return;
							}
						}
					}
				}

				// SEGMENT BUMPING VERIFICATION
				for (Segment segment : ProjectUtils.getProject().getSegments()) {
					// Segments already linked to the point are skipped; landing on one of them is
					// not a bump.
					if (!(linkedSegments.contains2(segment))) {
						boolean isPointOnSegment = segment.isPointOnSegment(finalLocation);

						if ((isPointOnSegment)){
							// Set when the new location equals an existing point, which turns the
							// move into a merge.
							boolean isOnPointTooPointModification = false;
							for (Point point : ProjectUtils.getProject().getPoints()){
								if (point.equals(finalLocation)){
									isOnPointTooPointModification = true;
									break;
								}
							}

							// The point lands inside a segment, so that segment is replaced by two
							// new ones joining its ends to the moved point, numbered from
							// getNextValidNumber.
							if (!isOnPointTooPointModification){

								// Ajout de la nouvelle jointe
								Segment segment1 = new StandardSegment(
										ProjectUtils.getProject(),
										SegmentUtils.getNextValidNumber(0),
										segment.getPoint1(),
										selectedPaintable);
								Segment segment2 = new StandardSegment(
										ProjectUtils.getProject(),
										SegmentUtils.getNextValidNumber(1),
										segment.getPoint2(),
										selectedPaintable);
								MainFrame
										.getMainFrame()
										.getUndoManager()
										.addEdit(new PointToSegmentModificationEdit(
												segment,
												selectedPaintable,
												ToolUtils
														.getFormattedPoint(finalLocation),
												segment1, segment2).doo());
							}
							else {
								// The point lands on an existing point, so a point-to-point edit
								// is used instead.
								MainFrame
										.getMainFrame()
										.getUndoManager()
										.addEdit(new PointToPointModificationEdit(
												selectedPaintable,
												ToolUtils
														.getFormattedPoint(finalLocation))
												.doo());
							}

							// Only the first segment hit is handled; returning here skips the
							// plain move and the table notification below.
							MainFrame.getMainFrame().updateAll();
							return;
						}
					}
				}
			}
		}

		// Plain move: doo() applies it and its result is handed to the undo manager. This path
		// also runs when the value is unchanged.
		MainFrame.getMainFrame().getUndoManager().addEdit(
				new PointModificationEdit(selectedPaintable, ToolUtils
						.getFormattedPoint(finalLocation)).doo());
		MainFrame.getMainFrame().updateAll();

		// Mise à jour de la table
		fireTableModelChanged(new int[] { rowIndex, rowIndex, columnIndex }); 
	}

}
