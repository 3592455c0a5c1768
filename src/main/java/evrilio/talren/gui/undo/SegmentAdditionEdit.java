/*
 * Adds a segment to the project and removes it on undo, each time rerunning a polygonization of
 * the whole project in NORMAL mode and then refreshing its geometry. Redo stores the polygon
 * memory before adding the segment; undo restores it after removal, polygonization and refresh.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.PolygonizationMode;
import evrilio.talren.business.ProjectPolygonizer;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.gui.MainFrame;

/**
 * Un <i>edit</i> permettant d'ajouter un segment à un projet.
 */

public class SegmentAdditionEdit extends IndependantTalrenEdit
{
 // Attributs d'instance
 
 private final Segment segment;
 private final String segmentName;
 private final MemoryEdit.PolygonMemory polygonMemory;

 // Constructeur
 
 /**
  * Construit un <i>edit</i> permettant d'ajouter un segment.
  * @param segment Le segment.
  */

 public SegmentAdditionEdit(Segment segment)
 {
  this.segment = segment;
  this.segmentName = segment.getName();
  // Created empty here; its first store happens in redo.
  this.polygonMemory = new MemoryEdit.PolygonMemory();
 }

 /** {@inheritDoc} */

 public void undo
 () throws
 CannotUndoException
 {
  if (canUndo() == false) throw new CannotUndoException();
  done = false;
  // The selection is cleared before the segment leaves the project if it is that segment.
  if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == this.segment)
   MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
  // Polygonization and geometry refresh run on the project as it stands after the removal, the
  // same pair of calls that follows addSegment in redo.
  ProjectUtils.getProject().removeSegment(this.segment);
  (new ProjectPolygonizer(ProjectUtils.getProject(), PolygonizationMode.NORMAL)).run();
  ProjectUtils.getProject().refreshGeometry();
  // Restored last, after the geometry has been rebuilt.
  this.polygonMemory.restore();
 }

 /** {@inheritDoc} */

 public void redo
 () throws
 CannotRedoException
 {
  if (canRedo() == false) throw new CannotRedoException();
  // Stored before the segment is added, so undo returns to the polygons as they were before the
  // addition.
  this.polygonMemory.store();
  ProjectUtils.getProject().addSegment(this.segment);
  (new ProjectPolygonizer(ProjectUtils.getProject(), PolygonizationMode.NORMAL)).run();
  ProjectUtils.getProject().refreshGeometry();
  done = true;
 }

 /** {@inheritDoc} */

 public String getPresentationName
 ()
 {
  return Resource.getLabel("ajouter_segment", new String[] {"%s", this.segmentName});
 }

 /** {@inheritDoc} */

 public String getDoneMessage
 ()
 {
  return Resource.getLabel("segment_cree");
 }
}
