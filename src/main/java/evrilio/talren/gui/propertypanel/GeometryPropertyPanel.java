/*
 * Shows the project geometry in a titled panel with two tabs: points at index 0 and segments at
 * index 1. Each tab title carries the element count in parentheses when it is above zero. The
 * constructor builds both tabs first and then selects the element it was given, because the
 * selection code looks the tables up by those fixed tab indices. update refreshes both tab panels,
 * calling the segment tab's updatePoints before its update, and then recomputes the titles so the
 * counts follow additions and deletions.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.table.TableColumn;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.XTable;
import evrilio.talren.business.ElementaryPaintable;
import evrilio.talren.business.Point;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;

public class GeometryPropertyPanel extends AbstractPropertyPanel {

	private final GUIFactory.PJTabbedPane tabbedPane;

	/**
	 * Panneau des segments.
	 */
	private final SegmentTabPanel segmentTabPanel = new SegmentTabPanel (this);

	/**
	 * Panneau des points.
	 */
	private final PointTabPanel pointTabPanel = new PointTabPanel (this);

	/**
	 * Passing null means no tab or row is preselected, because setSelectedElementaryPaintable
	 * ignores null.
	 */
	public GeometryPropertyPanel () {

		this (null);
	}

	@Override
	public boolean isCorrect() {

		// The panel holds no reference to a stage or element that could vanish, so it always
		// reports itself as valid; the groundwater-bottom panel instead checks that its stage is
		// still in the project.
		return true;
	}

	/**
	 * Constructeur. Instancie un panneau de propriétés avec deux onglets
	 * (points, segments) et sélectionne l'élément élémentaire donné, s'il existe.
	 */
	public GeometryPropertyPanel (ElementaryPaintable elementaryPaintable) {

		tabbedPane = new GUIFactory.PJTabbedPane ();

		final JPanel geometryPropPanel = new BackButtonAndTitlePanel (GUIFactory.createLabel ("geometrie_titre", "geometrie"));

		// Onglet 'Points'
		tabbedPane.addTab (
			Resource.getLabel ("points")
				+ (ProjectUtils.getProject ().getPointCount () > 0 ? " (" + ProjectUtils.getProject ().getPointCount () + ")" : ""),
			null,
			pointTabPanel,
			Resource.getLabel ("points"));

		// Onglet 'Segments'
		tabbedPane.addTab (
			Resource.getLabel ("segments")
				+ (ProjectUtils.getProject ().getSegmentCount () > 0 ? " (" + ProjectUtils.getProject ().getSegmentCount () + ")" : ""),
			null,
			segmentTabPanel,
			Resource.getLabel ("segments"));

		geometryPropPanel.add (tabbedPane, BorderLayout.CENTER);
		setBorder (BorderFactory.createTitledBorder (
			BorderFactory.createLineBorder (Color.GRAY),
			Resource.getLabel ("propriete_projet")));
		add (geometryPropPanel);

		// Runs last, after both tabs exist, because the selection casts the components at tab
		// indices 0 and 1.
		setSelectedElementaryPaintable (elementaryPaintable);
	}

	public void setSelectedElementaryPaintable (ElementaryPaintable elementaryPaintable) {

		if (elementaryPaintable != null) {

			if (elementaryPaintable instanceof Point) {

				final Point point = (Point) elementaryPaintable;

				tabbedPane.setSelectedIndex (0);
				// The row index is the point's position in the project's point list, so the table
				// rows must follow that same list order.
				final int rowIndex = ProjectUtils.getProject ().getPoints ().indexOf2 (point);
				// Column 1 is targeted because column 0 is the narrow leading column that
				// initColumnWidth shrinks to width 1.
				PropertyPanelUtils.moveToAndEditCell (((PointTabPanel) tabbedPane.getComponentAt (0)).getTable (), rowIndex, 1, false);

			} else if (elementaryPaintable instanceof Segment) {

				final Segment segment = (Segment) elementaryPaintable;

				tabbedPane.setSelectedIndex (1);
				// Same lookup as for points, but on the segment list and the table in tab 1.
				final int rowIndex = ProjectUtils.getProject ().getSegments ().indexOf2 (segment);
				PropertyPanelUtils.moveToAndEditCell (((SegmentTabPanel) tabbedPane.getComponentAt (1)).getTable (), rowIndex, 1, false);
			}
		}
	}

	/**
	 * Initialise la largeur de chaque colonne.
	 */
	public static void initColumnWidth (XTable table) {

		TableColumn column = null;

		// Column 0 gets a preferred width of 1 so it takes minimal space, and every other column
		// is sized to fit its header cell.
		for (int i = 0; i < table.getColumnCount (); i++) {

			column = table.getColumnModel ().getColumn (i);

			if (i == 0) {

				column.setPreferredWidth (1);

			} else {

				column.sizeWidthToFit ();
			}
		}
	}

	@Override
	public void update () {

		pointTabPanel.update ();
		// The segment tab's updatePoints is called before its update, and both run after the point
		// tab has refreshed.
		segmentTabPanel.updatePoints ();
		segmentTabPanel.update ();
		// Same title formula as in the constructor. For example, with 3 points the first tab reads
		// the points label followed by " (3)", and with 0 points the label alone.
		tabbedPane.setTitleAt (
			0,
			Resource.getLabel ("points")
				+ (ProjectUtils.getProject ().getPointCount () > 0 ? " (" + ProjectUtils.getProject ().getPointCount () + ")" : ""));

		tabbedPane.setTitleAt (
			1,
			Resource.getLabel ("segments")
				+ (ProjectUtils.getProject ().getSegmentCount () > 0 ? " (" + ProjectUtils.getProject ().getSegmentCount () + ")" : ""));

		repaint ();
	}

	public Project getProject () {

		// Returns the project field declared in the base panel class.
		return project;
	}
}
