/*
 * Provides the AND and OR relations, each labelled through Resource.getLabel and exportable to
 * XML.
 */
package evrilio.talren.business;

import evrilio.common.CodedEnum;
import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Describes the relation between soil layer conditions.
 */
public enum SoilLayerConditionRelation implements XMLExportableEnum<SoilLayerConditionRelation>,
		CodedEnum {
	AND {
		@Override
		public String toString() {
			return Resource.getLabel("et");
		}
	},
	OR {
		@Override
		public String toString() {
			return Resource.getLabel("ou");
		}
	};

	/**
	 * The code is the ordinal, so AND is 0 and OR is 1; reordering the constants changes every
	 * code.
	 */
	@Override
	public int getCode() {
		return ordinal();
	}
}
