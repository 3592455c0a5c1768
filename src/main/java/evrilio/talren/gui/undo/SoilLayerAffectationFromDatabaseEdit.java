package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SoilLayer;

/**
 * Cette classe représente l'action effectuée par l'utilisateur lorsqu'il affecte une {@link SoilLayer} issue d'un fichier de
 * database à un {@link Polygon} ayant au préalable une autre {@link SoilLayer} affectée.
 * @see #SoilLayerAffectationFromDatabaseEdit(Polygon, SoilLayer)
 * @see #undo()
 * @see #redo()
 */
public class SoilLayerAffectationFromDatabaseEdit extends IndependantTalrenEdit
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
   * Nom de la nouvelle {@link SoilLayer}.
   */
  private final String newSoilLayerName;

  /**
   * Crée un nouvel objet {@link SoilLayerAffectationFromDatabaseEdit} avec le {@link Polygon} dont la modification d'affectation a
   * été notifiée. Note : ce constructeur peut être appelé si le {@link #polygon} n'avait pas de {@link SoilLayer} au préalable. En
   * revanche, le {@link #newSoilLayer} ne peut être <code>null</code>.
   * @param polygon -> polygon affecté
   * @param databaseSoilLayer -> SoilLayer issue de la database, dont une copie propre au projet est affectée au polygon
   */
  public SoilLayerAffectationFromDatabaseEdit(Polygon polygon, SoilLayer databaseSoilLayer)
  {
    // récupérer les éventuelles informations sur le polygon avant modification
    this.polygon = polygon;
    this.polygonName = polygon.getName();
    // The previous assignment may be null, meaning substratum, and undo puts that value back.
    this.oldSoilLayer = ProjectUtils.getProject().getAffectedSoilLayerForPolygon(polygon);
    if (oldSoilLayer != null)
    {
      this.oldSoilLayerName = oldSoilLayer.getName();
    }
    else
    {
      this.oldSoilLayerName = Resource.getLabel("substratum");
    }

    // récupérer une soilLayer propre au projet à partir de databaseSoilLayer, et récupérer son nom
    newSoilLayer = databaseSoilLayer.cloneSoilLayer(ProjectUtils.getProject());
    // newSoilLayer is never null, so no substratum fallback is needed.
    this.newSoilLayerName = newSoilLayer.getName();
  }

  @Override
  public void undo() throws CannotUndoException
  {
    if (!canUndo())
    {
      throw new CannotUndoException();
    }
    done = false;
    // on réaffecte l'ancienne SoilLayer
    ProjectUtils.getProject().setAffectedSoilLayerForPolygon(polygon, oldSoilLayer);
    // on supprime la SoilLayer ajoutée par l'affectation
    ProjectUtils.getProject().removeSoilLayer(ProjectUtils.getProject().getSoilLayers().indexOf2(newSoilLayer));
    ProjectUtils.getProject().synchronizeSoilLayers();
    // on repeint
    ProjectUtils.getProject().refreshGeometry();
  }

  @Override
  public void redo() throws CannotRedoException
  {
    if (!canRedo())
    {
      throw new CannotRedoException();
    }
    // on rajoute la SoilLayer au projet
    ProjectUtils.getProject().addSoilLayer(newSoilLayer);
    ProjectUtils.getProject().synchronizeSoilLayers();
    // on réaffecte cette nouvelle SoilLayer
    ProjectUtils.getProject().setAffectedSoilLayerForPolygon(polygon, newSoilLayer);
    // on repeint
    ProjectUtils.getProject().refreshGeometry();
    done = true;
  }

  @Override
  public String getPresentationName()
  {
    return Resource.getLabel("affecter_couche_sol", new String[] { "%s", newSoilLayerName, "%p", polygonName });
  }

  /**
   * Renvoie la SoilLayer ajoutée (nouvelle et propre au projet).
   */
  public SoilLayer getNewSoilLayer()
  {
    // This exposes the clone so callers can find the layer that was actually added to the project.
    return newSoilLayer;
  }

  @Override
  public String getDoneMessage()
  {
    return Resource.getLabel("couche_affectee");
  }
}
