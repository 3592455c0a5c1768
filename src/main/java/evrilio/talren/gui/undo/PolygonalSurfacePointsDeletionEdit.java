package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.talren.business.PolygonalSurfacePoint;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.MainFrame;

/**
 * Un <i>edit</i> permettant de supprimer globalement les points de surface quelconque.
 */

public class PolygonalSurfacePointsDeletionEdit extends IndependantTalrenEdit
{
 // Attributs d'instance
 
 private final Sequence<PolygonalSurfacePoint> polygonalSurfacePoints;
 private final Situation situation;

 // Constructeur
 
 /**
  * Construit un <i>edit</i> permettant de supprimer globalement les points de surface quelconque.
  * @param situation La situation à laquelle sont associés les points de surface quelconque.
  */

 public PolygonalSurfacePointsDeletionEdit(Situation situation)
	{
    // The constructor keeps the situation's own sequence reference, with no copy taken here; undo
    // re-adds every element of it, so it must still hold the removed points after redo has run.
    this.polygonalSurfacePoints = situation.getPolygonalSurfacePoints();
    this.situation = situation;
  }

 /** {@inheritDoc} */

 public void undo
 () throws
 CannotUndoException
 {
  if (canUndo() == false) throw new CannotUndoException();
  done = false;
  // Points are re-added one by one in the sequence's iteration order.
  for (PolygonalSurfacePoint polygonalSurfacePoint : polygonalSurfacePoints)
   this.situation.addPolygonalSurfacePoint(polygonalSurfacePoint);
 }

 /** {@inheritDoc} */

 public void redo
 () throws
 CannotRedoException
 {
  if (canRedo() == false) throw new CannotRedoException();
  // A selected point is deselected before removal so the graphical panel never keeps a selection
  // on a point that is no longer in the situation.
  if
  (
   this.polygonalSurfacePoints
   .contains2(MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable())
  ) MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
  this.situation.removePolygonalSurfacePoints();
  done = true;
 }
 
 /** {@inheritDoc} */

 public String getPresentationName
 ()
 {
  return Resource.getLabel("supprimer_points_surface_quelconque");
 }

 /** {@inheritDoc} */

 public String getDoneMessage
 ()
 {
  return Resource.getLabel("points_surface_quelconque_supprimes");
 }
}
