package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.GroundwaterBottomPoint;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;

/**
 * Édition de la suppression d'un point de fond de nappe d'un stage.
 */
public class GroundwaterBottomPointDeletionEdit extends IndependantTalrenEdit {

    /**
     * Point de fond de nappe retiré d'un stage.
     */
    private final GroundwaterBottomPoint groundwaterBottomPoint;

    /**
     * Stage auquel se rattachait le point de fond de nappe.
     */
    private final Stage stage;

    /**
     * Index du point retiré dans la liste des points de fond de nappe du stage.
     */
    private final int index;


    /**
     * Constructeur.
     *
     * @param groundwaterBottomPoint le point de fond de nappe retiré du stage
     * @param stage                  le stage auquel se rattachait le point de fond de nappe
     */
    public GroundwaterBottomPointDeletionEdit(GroundwaterBottomPoint groundwaterBottomPoint, Stage stage) {
        this.groundwaterBottomPoint = groundwaterBottomPoint;
        this.stage = stage;
        // The index is read while the point is still in the stage. It has to be taken before redo
        // removes the point so that undo can put it back in place.
        index = stage.getGroundwaterBottomPoints().indexOf2(groundwaterBottomPoint);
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

        // The same instance is put back, so references to it held elsewhere stay valid.
        stage.addGroundwaterBottomPoint(groundwaterBottomPoint, index);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }

        // Any selection of this point is cleared before removal so that the panel never keeps a
        // selected point that is not in the stage.
        if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == groundwaterBottomPoint) {
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
        }
        stage.removeGroundwaterBottomPoint(groundwaterBottomPoint);

        done = true;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getPresentationName() {
        return Resource.getLabel("supprimer_point_fond_nappe");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDoneMessage() {
        return Resource.getLabel("point_fond_nappe_supprime");
    }
}
