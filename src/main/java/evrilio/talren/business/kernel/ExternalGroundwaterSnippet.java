/*
 * Holds one run of groundwater vertices found outside the terrain; isValid treats it as level when
 * Tools.areApproximatelyEqual accepts every consecutive pair of heights with tolerance 0.001.
 */
package evrilio.talren.business.kernel;

import evrilio.common.Sequence;
import evrilio.common.Tools;
import evrilio.talren.business.Vertex;

public class ExternalGroundwaterSnippet {
	private final Sequence<Vertex> points;
	
	public ExternalGroundwaterSnippet( final Sequence<Vertex> points ) {
		this.points = points;
	}
	
	public Sequence<Vertex> getPoints() {
		return points.cloneSequence();
	}
	
	public boolean isValid() {
		for( int i = 1; i < points.size(); i++ ) {
			if( !Tools.areApproximatelyEqual( points.get(i).getY(), points.get( i - 1 ).getY(), 0.001d ) ) {
				return false;
			}
		}
		
		return true;
	}
}
