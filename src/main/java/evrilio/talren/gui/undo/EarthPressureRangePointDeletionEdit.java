package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.EarthPressureRangePoint;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.MainFrame;

/**
 * Edit object indicating the deletion of a earth pressure range point from the model.
 */
public class EarthPressureRangePointDeletionEdit extends IndependantTalrenEdit {

	/**
	 * Edited earth pressure range point.
	 */
	private final EarthPressureRangePoint earthPressureRangePoint;

	/**
	 * Situation object from which earth pressure range point has been deleted.
	 */
	private final Situation situation;

	/**
	 * Index of the edited earth pressure range point in the situation's list.
	 */
	private final int index;

	/**
	 * Indicates the deletion of {@code earthPressureRangePoint} from {@code situation}.
	 * 
	 * @param earthPressureRangePoint Edited earth pressure range point.
	 * @param situation Situation object from which earth pressure range point has been
	 * deleted.
	 */
	public EarthPressureRangePointDeletionEdit(
		EarthPressureRangePoint earthPressureRangePoint, Situation situation) {
		this.earthPressureRangePoint = earthPressureRangePoint;
		this.situation = situation;
		// The index is captured before removal, so undo can reinsert the point at its former
		// position.
		this.index = situation.getEarthPressureRangePoints().indexOf2(
			earthPressureRangePoint);
	}

	@Override
	public void undo() throws CannotUndoException {
		if (!canUndo()) {
			throw new CannotUndoException();
		}
		done = false;
		// Reinsertion at the stored index assumes the list has returned to the state it had right
		// after the deletion.
		situation.addEarthPressureRangePoint(earthPressureRangePoint, index);
	}

	@Override
	public void redo() throws CannotRedoException {
		if (!canRedo()) {
			throw new CannotRedoException();
		}
		// The point is deselected first so the graphical panel keeps no selection on a removed
		// point.
		if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() ==
				earthPressureRangePoint) {
			MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
		}
		situation.removeEarthPressureRangePoint(earthPressureRangePoint);
		done = true;
	}

	@Override
	public String getPresentationName() {
		return Resource.getLabel("supprimer_point_recherche");
	}

	@Override
	public String getDoneMessage() {
		return Resource.getLabel("point_recherche_supprime");
	}

}
