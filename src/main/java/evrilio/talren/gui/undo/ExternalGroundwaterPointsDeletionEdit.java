package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.talren.business.ExternalGroundwaterPoint;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;

/**
 * Édition de suppression des points de nappe extérieure d'un stage.
 */
public class ExternalGroundwaterPointsDeletionEdit extends IndependantTalrenEdit {

    /**
     * Séquence des points de nappe extérieure du stage.
     */
    private final Sequence<ExternalGroundwaterPoint> externalGroundwaterPoints;

    /**
     * Stage de la séquence de points de nappe extérieure.
     */
    private final Stage stage;


    /**
     * Constructeur de la classe ExternalGroundwaterPointsDeletionEdit.
     *
     * @param stage  la stage de la séquence de points de nappe extérieure
     */
    public ExternalGroundwaterPointsDeletionEdit(Stage stage) {
        // The sequence is captured before deletion so that undo can re-add the same points. It has
        // to remain unchanged after the stage is cleared.
        this.externalGroundwaterPoints = stage.getExternalGroundwaterPoints();
        this.stage = stage;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }

        done = false;

        // No clearing happens first. The stage is assumed to have no external groundwater points
        // when undo runs, which the matching redo leaves true.
        for (ExternalGroundwaterPoint externalGroundwaterPoint : externalGroundwaterPoints) {
            stage.addExternalGroundwaterPoint(externalGroundwaterPoint);
        }

    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }

        // The selection is dropped if it is any of the removed points, so the panel never keeps a
        // selection that has left the stage.
        if (externalGroundwaterPoints.contains2(MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable())) {
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
        }
        stage.removeExternalGroundwaterPoints();

        done = true;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getPresentationName() {
        return Resource.getLabel("supprimer_points_nappe_exterieure");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDoneMessage() {
        return Resource.getLabel("points_nappe_exterieure_supprimes");
    }
}
