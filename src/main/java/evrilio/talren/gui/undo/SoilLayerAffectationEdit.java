package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SoilLayer;

/**
 * Cette classe représente l'action effectuée par l'utilisateur lorsqu'il affecte une {@link SoilLayer} à un {@link Polygon} ayant au
 * préalable une autre {@link SoilLayer} affectée.
 * @see #SoilLayerAffectationEdit(Polygon, SoilLayer)
 * @see #undo()
 * @see #redo()
 */
public class SoilLayerAffectationEdit extends IndependantTalrenEdit
{
  /**
   * Polygon affecté.
   */
  private final Polygon polygon;

  /**
   * Nom du polygon affecté.
   */
  private final String polygonName;

  /**
   * Couche de sol auparavant affectée au {@link #polygon}.
   */
  private final SoilLayer oldSoilLayer;

  /**
   * Nom de l'ancienne {@link SoilLayer}, s'il y en a une ; correspond au libellé "Substratum" sinon.
   */
  private final String oldSoilLayerName;

  /**
   * Nouvelle couche de sol affectée au {@link #polygon}.
   */
  private final SoilLayer newSoilLayer;

  /**
   * Nom de la nouvelle {@link SoilLayer}, s'il y en a une ; correspond au libellé "Substratum" sinon.
   */
  private final String newSoilLayerName;

  /**
   * Crée un nouvel objet {@link SoilLayerAffectationEdit} avec le {@link Polygon} dont la modification d'affectation a été notifiée.
   * Note : l'ancienne comme la nouvelle {@link SoilLayer} peuvent être <code>null</code>, ce qui correspond au substratum.
   * @param polygon -> polygon affecté
   * @param newSoilLayer -> nouvelle SoilLayer affectée au polygon
   */
  public SoilLayerAffectationEdit(Polygon polygon, SoilLayer newSoilLayer)
  {
    // récupérer les éventuelles informations sur le polygon avant modification
    this.polygon = polygon;
    this.polygonName = polygon.getName();
    // null here means the polygon was assigned the substratum.
    this.oldSoilLayer = ProjectUtils.getProject().getAffectedSoilLayerForPolygon(polygon);
    if (oldSoilLayer != null)
    {
      this.oldSoilLayerName = oldSoilLayer.getName();
    }
    else
    {
      // Without a layer, the substratum label stands in as the name.
      this.oldSoilLayerName = Resource.getLabel("substratum");
    }
    // récupérer les informations d'affectation à utiliser pour retrouver l'état d'affectation une fois l'action redo
    this.newSoilLayer = newSoilLayer;
    if (newSoilLayer != null)
    {
      this.newSoilLayerName = newSoilLayer.getName();
    }
    else
    {
      // A null new layer also means the substratum, so it gets the same label.
      this.newSoilLayerName = Resource.getLabel("substratum");
    }
  }

  @Override
  public void undo() throws CannotUndoException
  {
    if (!canUndo())
    {
      throw new CannotUndoException();
    }
    done = false;
    ProjectUtils.getProject().setAffectedSoilLayerForPolygon(polygon, oldSoilLayer);
    // The geometry is refreshed after reassignment so the display reflects the polygon's layer.
    ProjectUtils.getProject().refreshGeometry();
  }

  @Override
  public void redo() throws CannotRedoException
  {
    if (!canRedo())
    {
      throw new CannotRedoException();
    }
    ProjectUtils.getProject().setAffectedSoilLayerForPolygon(polygon, newSoilLayer);
    ProjectUtils.getProject().refreshGeometry();
    done = true;
  }

  @Override
  public String getPresentationName()
  {
    // %s is the new layer (or substratum) and %p the polygon.
    return Resource.getLabel("affecter_couche_sol", new String[] { "%s", newSoilLayerName, "%p", polygonName });
  }

  @Override
  public String getDoneMessage()
  {
    return Resource.getLabel("couche_affectee");
  }
}
