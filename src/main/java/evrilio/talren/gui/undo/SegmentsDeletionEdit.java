package evrilio.talren.gui.undo;

import java.util.Arrays;
import java.util.Comparator;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.talren.business.PolygonizationMode;
import evrilio.talren.business.ProjectPolygonizer;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.gui.MainFrame;

/**
 * Cette classe représente l'action effectuée par l'utilisateur lorsqu'il supprime plusieurs segments.
 */
public class SegmentsDeletionEdit extends IndependantTalrenEdit
{
  /** Séquence des segments supprimés. */
  private final Sequence<Segment> segments;

  /** Index auquel est ajouté le segment supprimé lorsqu'on veut annuler l'action de suppression (afin que le segment soit ajouté au
   *  même endroit dans la liste). */
  private final int[] segmentIndices;

  /** Mémento lié aux polygones du projet. */
  private final MemoryEdit.PolygonMemory polygonMemory;

  /**
   * Crée un nouvel objet {@link SegmentsDeletionEdit} avec la séquence des {@link Segment} supprimés.
   * @param segments -> la séquence des segments supprimés
   */
  public SegmentsDeletionEdit(Sequence<Segment> segments)
  {
    this.segments = segments;
    // One index per segment, in the same order as the sequence, so entry i always belongs to
    // segments.get(i).
    this.segmentIndices = new int[segments.size()];
    for (int i = 0; i < segmentIndices.length; i++)
    {
      // All indices are captured while every segment is still in the project list.
      segmentIndices[i] = ProjectUtils.getProject().getSegments().indexOf2(segments.get(i));
    }
    this.polygonMemory = new MemoryEdit.PolygonMemory();
  }

  @Override
  public void undo() throws CannotUndoException
  {
    if (!canUndo())
    {
      throw new CannotUndoException();
    }
    done = false;
    // on ajoute les segments au projet
    Integer[] order = new Integer[segments.size()];
    for (int k = 0; k < order.length; k++)
    {
      order[k] = k;
    }
    Arrays.sort(order, new Comparator<Integer>()
    {
      @Override
      public int compare(Integer a, Integer b)
      {
        return Integer.compare(segmentIndices[a], segmentIndices[b]);
      }
    });
    for (int k = 0; k < order.length; k++)
    {
      int i = order[k];
      // Segments are re-inserted in ascending order of their recorded indices, so each insertion
      // lands at its original position.
      ProjectUtils.getProject().addSegment(segments.get(i), segmentIndices[i]);
    }
    // lancer la polygonisation
    new ProjectPolygonizer(ProjectUtils.getProject(), PolygonizationMode.NORMAL).run();
    ProjectUtils.getProject().refreshGeometry();
    // Restore follows repolygonization so the remembered polygons replace those the polygonizer
    // just produced.
    polygonMemory.restore();
  }

  @Override
  public void redo() throws CannotRedoException
  {
    if (!canRedo())
    {
      throw new CannotRedoException();
    }
    // The polygons are stored before any segment is removed.
    polygonMemory.store();
    // deselecting segment if it belongs to the segments to delete
    if (segments.contains2(MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable()))
    {
      MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
    }
    // on supprime les segments du projet
    for (Segment segment : segments)
    {
      ProjectUtils.getProject().removeSegment(segment);
    }
    // on doit repolygoniser
    new ProjectPolygonizer(ProjectUtils.getProject(), PolygonizationMode.NORMAL).run();
    ProjectUtils.getProject().refreshGeometry();
    done = true;
  }

  @Override
  public String getPresentationName()
  {
    return Resource.getLabel("supprimer_segments");
  }

  @Override
  public String getDoneMessage()
  {
    return Resource.getLabel("segments_supprimes");
  }
}
