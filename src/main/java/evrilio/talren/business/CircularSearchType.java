package evrilio.talren.business;

import evrilio.common.CodedEnum;
import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Search modes for circular slip surfaces.
 */
public enum CircularSearchType implements XMLExportableEnum<CircularSearchType>, CodedEnum {

	IMPOSED_PASSAGE_POINT {
		@Override
		public String toString() {
			return Resource.getLabel("point_passage_impose");
		}
		@Override
		public int getCode() {
			return 1;
		}
	},

	CIRCLES_TANGENT_TO_THE_TOP_OF_A_SOIL_LAYER {
		@Override
		public String toString() {
			return Resource.getLabel("cercles_tangents_couche");
		}
		@Override
		public int getCode() {
			// The codes do not follow declaration order; this value is 3 while the next one is 2.
			return 3;
		}
	},

	FIRST_CIRCLE_INTERCEPTING_THE_SLOPE {
		@Override
		public String toString() {
			return Resource.getLabel("premier_cercle_talus");
		}
		@Override
		public int getCode() {
			return 2;
		}
	};

	/**
	 * Renvoie la valeur correspondant au code fourni par un PRJ.
	 * @param code le code utilisé dans le PRJ.
	 * @return la valeur correspondante, ou IMPOSED_PASSAGE_POINT si le code est inconnu.
	 */
	public static CircularSearchType getCircularSearchTypeFromPRJ(int code) {
		// An unknown PRJ code falls back to IMPOSED_PASSAGE_POINT and never returns null.
		switch (code) {
			case 1:
				return IMPOSED_PASSAGE_POINT;
			case 2:
				return FIRST_CIRCLE_INTERCEPTING_THE_SLOPE;
			case 3:
				return CIRCLES_TANGENT_TO_THE_TOP_OF_A_SOIL_LAYER;
		}
		return IMPOSED_PASSAGE_POINT;
	}

}
