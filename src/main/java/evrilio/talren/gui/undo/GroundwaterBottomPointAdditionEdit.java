package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.GroundwaterBottomPoint;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;

/**
 * Édition d'ajout d'un point de fond de nappe à un stage.
 */
public class GroundwaterBottomPointAdditionEdit extends IndependantTalrenEdit {

    /**
     * Point de fond de nappe ajouté à un stage.
     */
    private final GroundwaterBottomPoint groundwaterBottomPoint;

    /**
     * Stage auquel se rattache le nouveau point de fond de nappe.
     */
    private final Stage stage;

    /**
     * Index dans la liste de points de fond de nappe du stage du nouveau point.
     */
    private final int index;


    /**
     * Constructeur.
     *
     * @param groundwaterBottomPoint point de fond de nappe ajouté à un stage
     * @param stage                  stage auquel se rattache le nouveau point de fond de nappe
     * @param index                  index dans la liste des points de fond de nappe du stage du nouveau point
     */
    public GroundwaterBottomPointAdditionEdit(GroundwaterBottomPoint groundwaterBottomPoint, Stage stage, int index) {
        // The index is given by the caller and is reused by redo to re-insert the point at the
        // same position.
        this.groundwaterBottomPoint = groundwaterBottomPoint;
        this.stage = stage;
        this.index = index;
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
        // Selection is compared by reference. The point is deselected before removal so the
        // graphical panel does not keep a stale selected object.
        if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == groundwaterBottomPoint) {
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
        }
        stage.removeGroundwaterBottomPoint(groundwaterBottomPoint);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        // Re-inserting at the stored index restores the old position, as long as earlier points
        // are unchanged.
        stage.addGroundwaterBottomPoint(groundwaterBottomPoint, index);
        done = true;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getPresentationName() {
        return Resource.getLabel("ajouter_point_fond_nappe");
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getDoneMessage() {
        return Resource.getLabel("point_fond_nappe_cree");
    }
}
