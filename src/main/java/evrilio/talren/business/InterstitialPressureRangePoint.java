/*
 * A mutable range point: a vertex whose location can be set from coordinates, a Point2D or another
 * vertex, and which is copied into a given owning profile.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.modification.ModificationSource;

public interface InterstitialPressureRangePoint extends Vertex, ReadOnlyInterstitialPressureRangePoint, XMLExportablePrototype, ModificationSource {

	void setLocation(double x, double y);

	void setLocation(Point2D point);

	void setLocation(Vertex vertex);

	@Override
	InterstitialPressureProfile getInterstitialPressureProfile();

	InterstitialPressureRangePoint cloneInterstitialPressureRangePoint(InterstitialPressureProfile interstitialPressureProfile);

}
