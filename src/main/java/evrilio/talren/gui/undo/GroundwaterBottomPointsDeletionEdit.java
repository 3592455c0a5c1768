/*
 * Records deleting all groundwater bottom points of a stage. The constructor keeps the stage's
 * current points. Redo drops the selection if it is one of them and then removes all points, while
 * undo adds each kept point back in sequence order.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.talren.business.GroundwaterBottomPoint;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;

public class GroundwaterBottomPointsDeletionEdit extends IndependantTalrenEdit {

    private final Sequence<GroundwaterBottomPoint> groundwaterBottomPoints;
	private final Stage stage;

	public GroundwaterBottomPointsDeletionEdit(final Stage stage) {
		groundwaterBottomPoints = stage.getGroundwaterBottomPoints();
		this.stage = stage;
	}


	public void undo() throws CannotUndoException {
		if (!canUndo())
			throw new CannotUndoException();
		done = false;

		// Points are added without clearing first, so undo expects the stage to have no bottom
		// points at that moment.
		for (GroundwaterBottomPoint groundwaterBottomPoint : groundwaterBottomPoints)
			stage.addGroundwaterBottomPoint(groundwaterBottomPoint);
	}

	public void redo() throws CannotRedoException {
		if (!canRedo())
			throw new CannotRedoException();

        // Clearing the selection first keeps the graphical panel from holding a point that is no
        // longer on the stage.
        if (groundwaterBottomPoints.contains2(MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable()))
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);

		stage.removeGroundwaterBottomPoints();
		done = true;
	}

    @Override
    public String getPresentationName() {
        return Resource.getLabel("supprimer_points_fond_nappe");
    }

    @Override
    public String getDoneMessage() {
        return Resource.getLabel("points_fond_nappe_supprimes");
    }

}
