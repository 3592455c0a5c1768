/*
 * Selects which mesh node quantity, hydraulic potential or pressure, is read for isovalues, each
 * with a localized label and a lower bound on valid values.
 */
package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

public enum InterstitialPressureMeshIsovalueType implements XMLExportableEnum<InterstitialPressureMeshIsovalueType> {
	POTENTIAL {
		@Override
		public double getValue(MeshNode meshNode) {
			return meshNode.getPotential();
		}

		@Override
		public double getMinValue() {
			// The most negative finite double, so potential has no practical lower bound, unlike
			// pressure, whose bound is 0.
			return -Double.MAX_VALUE;
		}

		@Override
		public String toString() {
			return Resource.getLabel("potentiel_hydraulique");
		}
	},
	PRESSURE {
		@Override
		public double getValue(MeshNode meshNode) {
			return meshNode.getPressure();
		}

		@Override
		public double getMinValue() {
			return 0.;
		}

		@Override
		public String toString() {
			return Resource.getLabel("pression_interstitielle");
		}
	};

	public abstract double getValue(MeshNode meshNode);
	public abstract double getMinValue();
}
