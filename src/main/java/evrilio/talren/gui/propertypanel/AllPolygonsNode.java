package evrilio.talren.gui.propertypanel;

import java.util.Collections;
import java.util.Comparator;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;

/**
 * Le noeud representant l'ensemble des Polygons
 * du projet ayant une incidence sur une etape donnee.
 *
 */
public class AllPolygonsNode extends AbstractParentActivationNode<Polygon> {
	/**
	 * Constructeur.
	 * @param parent le noeud parent
	 * @param stage l'etape a laquelle se rapporte l'incidence.
	 * Le noeud reflete ses enfants par rapport a cette etape.
	 */
	public AllPolygonsNode(final RootNode parent, final Stage stage) {
		super(ActivableSet.ALL_POLYGONS, parent, stage);
		// The project's polygons are copied so that sorting never reorders the project's own list.
		final List2<Polygon> list = new SmartList<>(ProjectUtils.getProject().getPolygons());
		Collections.sort(list, new Comparator<Polygon>() {
			@Override
			public int compare(final Polygon o1, final Polygon o2) {
				// Names are expected to start with the localised label and a space, then a number
				// before the first comma; that number sets the order.
				final int startIndex = (Resource.getLabel("polygone_entre_points") + " ").length();
				String s = o1.getActivableName();
				s = s.substring(startIndex, s.indexOf(",", startIndex));
				int i1;
				try {
					// A text that is not a number sorts last as Integer.MAX_VALUE; a name with no
					// comma after the prefix makes substring throw.
					i1 = Integer.parseInt(s);
				} catch (NumberFormatException e) {
					i1 = Integer.MAX_VALUE;
				}
				s = o2.getActivableName();
				s = s.substring(startIndex, s.indexOf(",", startIndex));
				int i2;
				try {
					i2 = Integer.parseInt(s);
				} catch (NumberFormatException e) {
					i2 = Integer.MAX_VALUE;
				}
				return Integer.compare(i1, i2);
			}
		} );
		for (final Polygon polygon: list) {
			addChild(new PolygonNode(polygon, this, stage));
		}
	}
}
