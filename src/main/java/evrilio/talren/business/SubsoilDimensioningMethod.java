/*
 * Lists four subsoil dimensioning methods with localized labels. Two methods come from
 * instrumentation (pressiometric and penetrometric) and two from shear properties, which are
 * drained or undrained.
 */
package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

public enum SubsoilDimensioningMethod implements XMLExportableEnum<SubsoilDimensioningMethod> {
	PRESSIOMETRICAL {
		@Override
		public String toString() {
			return Resource.getLabel("methode_pressiometrique");
		}
	},

	PENETROMETRICAL {
		@Override
		public String toString() {
			return Resource.getLabel("methode_penetrometrique");
		}
	},

	FROM_DRAINED_SHEAR_PROPERTIES {
		@Override
		public String toString() {
			return Resource.getLabel("a_partir_donnees_cisaillement_draine");
		}
	},
	
	FROM_UNDRAINED_SHEAR_PROPERTIES {
		@Override
		public String toString() {
			return Resource.getLabel("a_partir_donnees_cisaillement_non_draine");
		}
	};
	
	/**
	 * Checks whether the method is obtained from the instrumentation results.
	 */
	public boolean isFromInstrumentation() {
		return (this == PRESSIOMETRICAL) || (this == PENETROMETRICAL);
	}
	
	/**
	 * Checks whether the method is based on shear properties.
	 */
	public boolean isFromShearProperties() {
		return (this == FROM_DRAINED_SHEAR_PROPERTIES) || (this == FROM_UNDRAINED_SHEAR_PROPERTIES);
	}
	
	/**
	 * Defined as the negation of isUndrained, so it is true for the two instrumentation methods as
	 * well as the drained shear method.
	 */
	public boolean isDrained() {
		return !isUndrained();
	}
	
	public boolean isUndrained() {
		return (this == FROM_UNDRAINED_SHEAR_PROPERTIES);
	}
}
