package evrilio.talren.file;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.Point;
import evrilio.talren.business.Project;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.gui.GraphicalPanel;

/**
 * Un polygone d'un fichier importé de Talren 4
 * 
 */
public class ImportedPolygon {

	/** Le projet associé au polygone importé. */
	private final Project project;

	/** La liste des noms du polygone importé de Talren 4. */
	private final List2<String> pointNames;

	/**
	 * Le nom de la couche de sol affectée au polygone, de la façon qu'elle
	 * apparaît dans le fichier importé de Talren 4 (ex : Couche 2, Couche 1)
	 */
	private String affectedSoilLayer;

	/**
	 * Crée un polygone.
	 * 
	 * @param project
	 *            Le projet associé au polygone importé.
	 */
	public ImportedPolygon(Project project) {
		this.project = project;
		this.pointNames = new SmartList();
		this.affectedSoilLayer = "";
	}

	/**
	 * Crée un polygone.
	 * 
	 * @param project
	 *            Le projet associé au polygone.
	 * @param pointNames
	 *            La liste des noms du polygone importé de Talren 4.
	 */
	public ImportedPolygon(Project project, List2<String> pointNames) {
		this.project = project;
		this.pointNames = pointNames;
		this.affectedSoilLayer = "";
	}

	/**
	 * Crée un polygone.
	 * 
	 * @param project
	 *            Le projet associé au polygone.
	 * @param pointNames
	 *            La liste des noms du polygone importé de Talren 4.
	 * @param affectedSoilLayer
	 *            Le nom de la couche de sol affectée à la couche de sol
	 */
	public ImportedPolygon(Project project, List2<String> pointNames,
			String affectedSoilLayer) {
		this.project = project;
		this.pointNames = pointNames;
		this.affectedSoilLayer = affectedSoilLayer;
	}

	/**
	 * Retourne la liste des noms du polygone importé de Talren 4.
	 * 
	 * @return La liste des noms du polygone importé de Talren 4.
	 */
	public List2<String> getPointNames() {
		return pointNames;
	}

	/**
	 * Retourne le nom de la couche de sol affectée au polygone, de la façon
	 * qu'elle apparaît dans le fichier importé de Talren 4 (ex : Couche 2,
	 * Couche 1)
	 * 
	 * @return Le nom de la couche de sol affectée au polygone, de la façon
	 *         qu'elle apparaît dans le fichier importé de Talren 4 (ex : Couche
	 *         2, Couche 1)
	 */
	public String getAffectedSoilLayer() {
		return affectedSoilLayer;
	}

	/**
	 * Assigne le nom de la couche de sol affectée au polygone, de la façon
	 * qu'elle apparaît dans le fichier importé de Talren 4 (ex : Couche 2,
	 * Couche 1)
	 * 
	 * @param affectedSoilLayer
	 *            Le nom de la couche de sol affectée au polygone, de la façon
	 *            qu'elle apparaît dans le fichier importé de Talren 4 (ex :
	 *            Couche 2, Couche 1)
	 */
	public void setAffectedSoilLayer(String affectedSoilLayer) {
		this.affectedSoilLayer = affectedSoilLayer;
	}

	/**
	 * Retourne le nombre de points importés pour ce polygone.
	 * 
	 * @return Le nombre de points importés pour ce polygone.
	 */
	public int getPointCount() {
		return pointNames.size();
	}

	/**
	 * Convertit la liste des noms du polygone importé de Talren 4 en une liste
	 * de points de notre modèle.
	 * 
	 * @return La liste des noms du polygone importé de Talren 4 de le format de
	 *         notre modele.
	 */
	public Sequence<Point> convertPointNamesToPoints() {
		List2<Point> list = new SmartList();
		for (int i = 0; i < pointNames.size(); i++) {
			String ptName = pointNames.get(i);
			// Names null, "0" and "-1" keep their slot as null, so the result stays aligned with
			// pointNames.
			if (ptName == null || ptName.equals("0") || ptName.equals("-1")) {
				list.add(null);
				continue;
			}
			// A name with no matching point adds nothing, so the result is then shorter than
			// pointNames and later entries shift.
			Loop: for (Point point : project.getPoints())
				if (pointNames.get(i).equals(point.getName())) {
					list.add(point);
					break Loop;
				}
		}
		return list.cloneSequence();
	}

	/**
	 * Converti le nom d'une couche du sol de Talren 4 à une couche de notre modèle.
	 * 
	 * @return La couche convertie.
	 */
	public SoilLayer convertSoilLayerNameTalren4ToSoilLayer() {
		// The literal text "null" is how a missing layer appears in the imported file.
		if (affectedSoilLayer.equals("null"))
			return null;
		int index = 0;
		// "Couche 2" splits into "" and "2", giving index 1; without the prefix the whole name is
		// parsed as the number.
		for (String s : affectedSoilLayer.split("Couche "))
			if (!s.isEmpty())
				index = GraphicalPanel.smartParseInteger(s) - 1;
		// Out-of-range numbers, including "Couche 0", give null rather than an exception.
		if (index <= project.getSoilLayerCount() - 1 && index >= 0)
			return project.getSoilLayer(index);
		return null;
	}
}
