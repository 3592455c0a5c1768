package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Each constant shows a localised label through toString.
 */
public enum SubsoilBehaviorType implements XMLExportableEnum<SubsoilBehaviorType> {
	RUBBING { // Frottant
		@Override
		public String toString() {
			return Resource.getLabel("comportement_frottant");
		}
	},
	
	CONSISTENT { // Cohérent
		@Override
		public String toString() {
			return Resource.getLabel("comportement_coherent");
		}
	},
	
	INTERMEDIATE { // Intermédiaire
		@Override
		public String toString() {
			return Resource.getLabel("comportement_intermediaire");
		}
	};
	
	/**
	 * Calculates the default value of the kind of behavior of the selected wall soil layer of a
	 * given situation.
	 * @param situation The situation for which the behavior is to be determined.
	 * @return The default wall subsoil behavior type.
	 */
	public static SubsoilBehaviorType getShearDefaultSubsoilBehaviorType(ReadOnlySituation situation) {
		// Instrumentation methods keep the behaviour stored in the situation instead of deriving
		// one.
		if (situation.getWallSubsoilDimensioningMethod().isFromInstrumentation())
			return situation.getWallSubsoilBehaviorType();
		
		if (situation.getWallSubsoilDimensioningMethod() == SubsoilDimensioningMethod.FROM_UNDRAINED_SHEAR_PROPERTIES)
			return CONSISTENT;
			
		if (situation.getWallSelectedShearSoilLayer() == null) {
			return INTERMEDIATE;
		
		} else if (situation.getWallBaseSoilLayerDefinitionForSoilLayer(situation.getWallSelectedShearSoilLayer()).getCohesion() == 0) {
			return RUBBING;
		
		} else if (situation.getWallBaseSoilLayerDefinitionForSoilLayer(situation.getWallSelectedShearSoilLayer()).getFrictionAngle() == 0) {
			return CONSISTENT;
		
		} else {
			return INTERMEDIATE;
		}
	}
}
