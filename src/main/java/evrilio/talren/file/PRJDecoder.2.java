package evrilio.talren.file;
import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.Project;
import evrilio.talren.business.Segment;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.gui.GraphicalPanel;
import evrilio.talren.gui.OpeningMessage;

public class PRJDecoder {

	private final Project project;
	private final List2<OpeningMessage> openingMessages;
	
	/**
	 * The literal "null" decodes to an empty string. Only the first POUND and DQUOTE are replaced,
	 * but every " VIRGULES" and " EQUALS" is.
	 */
	private static String decodeStringValueTalren4(String aString) {
		if (aString.equals("null"))
			return "";
		
		aString = aString.replace(" VIRGULES", ",");
		aString = aString.replace(" EQUALS", "=");
		aString = aString.replaceFirst("POUND", "#");
		aString = aString.replaceFirst("DQUOTE", "\"");
		
		return aString;
	}

	/**
	 * A name like "Couche 3" maps to layer index 2. If any non-empty piece after splitting on
	 * "Couche " is not an integer, or the index is out of range, the layer is looked up by its
	 * full name.
	 */
	private SoilLayer getSoilLayerByNameTalren4(String soilLayerNameTalren4) {
		if (soilLayerNameTalren4.equals("null"))
			return null;
		int index = 0;
		for (String s : soilLayerNameTalren4.split("Couche ")) {
			if (!s.isEmpty()) {
				try {
					index = GraphicalPanel.smartParseInteger(s) - 1;
				}
				catch (NumberFormatException exception) {
					return getSoilLayerByName(soilLayerNameTalren4);
				}
			}
		}
		if (index <= project.getSoilLayerCount() - 1 && index >= 0)
			return project.getSoilLayer(index);
		return getSoilLayerByName(soilLayerNameTalren4);
	}

	/**
	 * Falls back to optionalIndexRUELT as a zero-based index when the name gives no layer; pass -1
	 * to skip this fallback.
	 */
	private SoilLayer getSoilLayerByNameTalren4(String soilLayerNameTalren4, int optionalIndexRUELT) {
		if (soilLayerNameTalren4.equals("null"))
			return null;
		SoilLayer soilLayer = getSoilLayerByNameTalren4(soilLayerNameTalren4);
		if (soilLayer != null)
			return soilLayer;
		if (optionalIndexRUELT > -1 && optionalIndexRUELT < project.getSoilLayerCount())
			return project.getSoilLayer(optionalIndexRUELT);
		return null;
	}

	public SoilLayer getSoilLayerByName(String soilLayerName) {
		if (soilLayerName.equals("null"))
			return null;
		for (SoilLayer soilLayer : project.getSoilLayers()) {
			if (soilLayer.getName().equals(soilLayerName))
				return soilLayer;
		}
		return null;
	}

	public Polygon getWrappingPolygon(Sequence<String> points) {
		return getWrappingPolygon(points, project);
	}

	/**
	 * Matches a polygon by point names only: returns the first project polygon whose point set
	 * contains every name in points, or null if none does.
	 */
	public static Polygon getWrappingPolygon(Sequence<String> points, Project project) {
		List2<String> newList = new SmartList(points);
		// null points are replaced by "-1" first, then by "0"
		for (int i = 0; i < newList.size(); i++) {
			String aPoint = newList.get(i);
			if (aPoint == null)
				if (newList.contains("-1"))
					newList.set(i, "0");
				else
					newList.set(i, "-1");
		}
		for (Polygon poly : project.getPolygons()) {
			// xMax and xMin points of the polygon are named "-1" and "0" in the same way
			Sequence<String> pointsOfPolygon = getPointsOfPolygon(poly);
			if (new SmartList(pointsOfPolygon).containsAll(newList))
				return poly;
		}
		return null;
	}
	
	/**
	 * Collects the distinct point names of p in segment order, giving the first xMax/xMin point
	 * met the name "-1" and later ones "0", so border points compare equal to the null entries in
	 * getWrappingPolygon.
	 */
	private static Sequence<String> getPointsOfPolygon(Polygon p) {
		List2<String> points = new SmartList();
		for (Segment segment : p.getSegments()) {
			String p1 = segment.getPoint1().getName();
			if (p1.equals("xMax") || p1.equals("xMin")) {
				if (!points.contains("-1"))
					p1 = "-1";
				else
					p1 = "0";
			}
			if (!points.contains(p1))
				points.add(p1);
			String p2 = segment.getPoint2().getName();
			if (p2.equals("xMax") || p2.equals("xMin")) {
				if (!points.contains("-1"))
					p2 = "-1";
				else
					p2 = "0";
			}
			if (!points.contains(p2))
				points.add(p2);
		}
		return points.cloneSequence();
	}
	
	public Project getProject() {
		return project;
	}
	
	/**
	 * Returns a copy, so callers cannot change the decoder's message list.
	 */
	public Sequence<OpeningMessage> getOpeningMessages() {
		return openingMessages.cloneSequence();
	}

}
