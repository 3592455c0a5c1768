/*
 * Records deleting all groundwater points of a stage. The constructor keeps the stage's current
 * points. Redo deselects any of them that is selected and then removes all points, while undo adds
 * each kept point back in sequence order.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.talren.business.GroundwaterPoint;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;

public class GroundwaterPointsDeletionEdit extends IndependantTalrenEdit {

    private final Sequence<GroundwaterPoint> groundwaterPoints;
	private final Stage stage;

	public GroundwaterPointsDeletionEdit(final Stage stage) {
		groundwaterPoints = stage.getGroundwaterPoints();
		this.stage = stage;
	}


	public void undo() throws CannotUndoException {
		if (!canUndo())
			throw new CannotUndoException();
		done = false;

		// Points are appended without clearing, so undo expects the stage to hold no groundwater
		// points at that moment.
		for (GroundwaterPoint groundwaterPoint : groundwaterPoints)
			stage.addGroundwaterPoint(groundwaterPoint);
	}

	public void redo() throws CannotRedoException {
		if (!canRedo())
			throw new CannotRedoException();

        // Done before removal so the graphical panel is not left with a deleted point selected.
        if (groundwaterPoints.contains2(MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable()))
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);

		stage.removeGroundwaterPoints();
		done = true;
	}

    @Override
    public String getPresentationName() {
        return Resource.getLabel("supprimer_points_nappe");
    }

    @Override
    public String getDoneMessage() {
        return Resource.getLabel("points_nappe_supprimes");
    }

}
