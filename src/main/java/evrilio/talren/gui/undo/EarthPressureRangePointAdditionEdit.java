package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.EarthPressureRangePoint;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.MainFrame;

/**
 * Edit object indicating the addition of a earth pressure range point to the model.
 */
public class EarthPressureRangePointAdditionEdit extends IndependantTalrenEdit {

	/**
	 * Edited earth pressure range point.
	 */
	private final EarthPressureRangePoint earthPressureRangePoint;

	/**
	 * Situation object in which earth pressure range point has been added.
	 */
	private final Situation situation;

	/**
	 * Index of the edited earth pressure range point in the situation's list.
	 */
	private final int index;

	/**
	 * Indicates the creation of {@code earthPressureRangePoint} in {@code situation}.
	 * 
	 * @param earthPressureRangePoint Edited earth pressure range point.
	 * @param situation Situation object in which earth pressure range point has been
	 * added.
	 * @param index Index of the edited earth pressure range point in the situation's
	 * list.
	 */
	public EarthPressureRangePointAdditionEdit(
		EarthPressureRangePoint earthPressureRangePoint, Situation situation, int index) {
		this.earthPressureRangePoint = earthPressureRangePoint;
		this.situation = situation;
		this.index = index;
	}

	@Override
	public void undo() throws CannotUndoException {
		if (!canUndo()) {
			throw new CannotUndoException();
		}
		done = false;
		// The point is deselected before removal so the graphical panel does not keep a selection
		// on a point that is no longer in the situation.
		if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() ==
				earthPressureRangePoint) {
			MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
		}
		situation.removeEarthPressureRangePoint(earthPressureRangePoint);
	}

	@Override
	public void redo() throws CannotRedoException {
		if (!canRedo()) {
			throw new CannotRedoException();
		}
		// The point is reinserted at the index given by the caller, which must be valid for the
		// situation's list at the time of redo.
		situation.addEarthPressureRangePoint(earthPressureRangePoint, index);
		done = true;
	}

	@Override
	public String getPresentationName() {
		return Resource.getLabel("ajouter_point_recherche");
	}

	@Override
	public String getDoneMessage() {
		return Resource.getLabel("point_recherche_cree");
	}

}
