/*
 * Chooses between a linear and a nonlinear intrinsic curve, each constant showing its localized
 * label through Resource.
 */
package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

public enum IntrinsicCurveType implements XMLExportableEnum<IntrinsicCurveType> {
	LINEAR {
		@Override
		public String toString() {
			return Resource.getLabel("lineaire");
		}
	},
	NONLINEAR {
		@Override
		public String toString() {
			return Resource.getLabel("non_lineaire");
		}
	};
}
