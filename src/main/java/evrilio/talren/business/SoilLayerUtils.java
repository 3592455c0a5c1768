/*
 * Builds default soil layer names and tests whether a name is taken, either in a given project or
 * in the one ProjectUtils.getProject returns.
 */
package evrilio.talren.business;

import evrilio.common.Resource;

public final class SoilLayerUtils {

	private SoilLayerUtils() {
	}

	public static String generateNextSoilLayerName() {
		return generateNextSoilLayerName(ProjectUtils.getProject());
	}

	/**
	 * Starts at the layer count plus one and counts up until the name is free; with two layers it
	 * tries 3, and if a layer already bears that label it tries 4.
	 */
	public static String generateNextSoilLayerName(ReadOnlyProject project) {
		int nameNumber = project.getSoilLayers().size() + 1;
		String name = Resource.getLabel("nouvelle_couche", new String[] { "%n", nameNumber + "" });
		while (soilLayerAlreadyExists(name, project)) {
			nameNumber++;
			name = Resource.getLabel("nouvelle_couche", new String[] { "%n", nameNumber + "" });
		}
		return name;
	}

	public static boolean soilLayerAlreadyExists(String soilLayerName) {
		return soilLayerAlreadyExists(soilLayerName, ProjectUtils.getProject());
	}

	public static boolean soilLayerAlreadyExists(String soilLayerName, ReadOnlyProject project) {
		for (ReadOnlySoilLayer soilLayer : project.getSoilLayers()) {
			// Matching uses exact, case-sensitive equals.
			if (soilLayer.getName().equals(soilLayerName)) {
				return true;
			}
		}
		return false;
	}
}
