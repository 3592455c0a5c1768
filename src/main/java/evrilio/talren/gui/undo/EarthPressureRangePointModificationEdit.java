package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.EarthPressureRangePoint;

/**
 * Edit object indicating a change in the coordinates of a earth pressure ranges point.
 */
public class EarthPressureRangePointModificationEdit extends IndependantTalrenEdit {

	/**
	 * Modified Earth pressure range point.
	 */
	private final EarthPressureRangePoint earthPressureRangePoint;

	/**
	 * Coordinates of the edited earth pressure range point before modification.
	 */	
	private final Point2D oldCoordinates;
	
	/**
	 * Coordinates of the edited earth pressure range point after modification.
	 */	
	private final Point2D newCoordinates;

	/**
	 * Indicates the modification of the earth pressure range point in parameter.
	 * 
	 * @param earthPressureRangePoint Modified earth pressure range point.
	 * @param newCoordinates New coordinates of the earth pressure range point.
	 */
	public EarthPressureRangePointModificationEdit(
		EarthPressureRangePoint earthPressureRangePoint, Point2D newCoordinates) {
		this.earthPressureRangePoint = earthPressureRangePoint;
		// A copy of the current coordinates is kept so later moves of the point do not change what
		// undo restores.
		this.oldCoordinates = new Point2D.Double(earthPressureRangePoint.getX(),
			earthPressureRangePoint.getY());
		this.newCoordinates = newCoordinates;
	}

	@Override
	public void undo() throws CannotUndoException {
		if (!canUndo()) {
			throw new CannotUndoException();
		}
		done = false;
		earthPressureRangePoint.setLocation(oldCoordinates);
	}

	@Override
	public void redo() throws CannotRedoException {
		if (!canRedo()) {
			throw new CannotRedoException();
		}
		// The point is set to the coordinates given by the caller; a later change to that object
		// would change what redo applies.
		earthPressureRangePoint.setLocation(newCoordinates);
		done = true;
	}

	@Override
	public String getPresentationName() {
		return Resource.getLabel("deplacer_point_recherche");
	}

	@Override
	public String getDoneMessage() {
		return Resource.getLabel("point_recherche_deplace");
	}

}
