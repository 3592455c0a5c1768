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
 * Cette classe représente l'action effectuée par l'utilisateur lorsqu'il supprime un segment.
 */
public class SegmentDeletionEdit extends IndependantTalrenEdit
{
  /** Segment supprimé. */
  private final Segment segment;

  /** Nom du segment supprimé. */
  private final String segmentName;

  /** Index auquel est ajouté le segment supprimé lorsqu'on veut annuler l'action de suppression (afin que le segment soit ajouté
   *  au même endroit dans la liste). */
  private final int segmentIndex;

  /** Mémento lié aux polygones du projet. */
  private final MemoryEdit.PolygonMemory polygonMemory;

  /**
   * Crée un nouvel objet {@link SegmentDeletionEdit} avec l'{@link Segment} supprimé.
   * @param segment -> le segment supprimé.
   */
  public SegmentDeletionEdit(Segment segment)
  {
    // The segment reference is kept so that undo re-inserts this same object rather than a copy.
    this.segment = segment;
    // The name is captured now so the presentation label stays stable even if the segment is
    // renamed later.
    this.segmentName = segment.getName();
    // The index is read before removal; after removal the segment is no longer in the list and its
    // position cannot be recovered.
    this.segmentIndex = ProjectUtils.getProject().getSegments().indexOf2(segment);
    this.polygonMemory = new MemoryEdit.PolygonMemory();
  }

  @Override
  public void undo() throws CannotUndoException
  {
    if (!canUndo())
    {
      throw new CannotUndoException();
    }
    // done is cleared before the project is touched, mirroring redo which sets it only after the
    // deletion has run.
    done = false;
    // on ajoute le segment au projet
    ProjectUtils.getProject().addSegment(segment, segmentIndex);
    // on doit repolygoniser
    new ProjectPolygonizer(ProjectUtils.getProject(), PolygonizationMode.NORMAL).run();
    ProjectUtils.getProject().refreshGeometry();
    // Restore comes after repolygonization so the stored polygon state overrides whatever the
    // polygonizer just rebuilt.
    polygonMemory.restore();
  }

  @Override
  public void redo() throws CannotRedoException
  {
    if (!canRedo())
    {
      throw new CannotRedoException();
    }
    // The polygon state is stored before deletion, because removing the segment and repolygonizing
    // changes the polygons.
    polygonMemory.store();
    // Clearing the selection first keeps the graphical panel from holding a segment that is no
    // longer in the project.
    if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == segment)
    {
      MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
    }
    // on supprime le segment du projet
    ProjectUtils.getProject().removeSegment(segment);
    // on doit repolygoniser
    new ProjectPolygonizer(ProjectUtils.getProject(), PolygonizationMode.NORMAL).run();
    ProjectUtils.getProject().refreshGeometry();
    done = true;
  }

  @Override
  public String getPresentationName()
  {
    return Resource.getLabel("supprimer_segment", new String[] { "%s", segmentName });
  }

  @Override
  public String getDoneMessage()
  {
    return Resource.getLabel("segment_supprime");
  }
}
