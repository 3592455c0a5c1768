package evrilio.talren.business;

import evrilio.common.CodedEnum;
import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Méthode de résolution.
 */
public enum CalculationMethod implements XMLExportableEnum<CalculationMethod>, CodedEnum {

	FELLENIUS {
		@Override
		public String toString() {
			return Resource.getLabel("fellenius");
		}
		@Override
		public int getCode() {
			return 1;
		}
	},

	BISHOP {
		@Override
		public String toString() {
			return Resource.getLabel("bishop");
		}
		@Override
		public int getCode() {
			return 2;
		}
	},

	PERTURBATIONS {
		@Override
		public String toString() {
			return Resource.getLabel("perturbations");
		}
		@Override
		public int getCode() {
			return 3;
		}
	},

	YIELD_DESIGN {
		@Override
		public String toString() {
			return Resource.getLabel("yield_design");
		}
		@Override
		public int getCode() {
			return 4;
		}
	};

	/**
	 * Every method except yield design works by slices.
	 */
	public boolean isSliceMethod() {
		return !isYieldDesign();
	}

	public boolean isYieldDesign() {
		return this == YIELD_DESIGN;
	}

	/**
	 * Renvoie la valeur correspondant au code fourni par un PRJ.
	 * @param code le code utilisé dans le PRJ.
	 * @return la valeur correspondante, ou BISHOP si le code est inconnu.
	 */
	public static CalculationMethod getCalculationMethodFromPRJ(int code) {
		// These PRJ codes match getCode(), but here an unknown code falls back to BISHOP rather
		// than null.
		switch (code) {
			case 1:
				return FELLENIUS;
			case 2:
				return BISHOP;
			case 3:
				return PERTURBATIONS;
			case 4:
				return YIELD_DESIGN;
		}
		return BISHOP;
	}

	/**
	 * Renvoie la valeur correspondant au code fourni.
	 * @param code le code de la méthode.
	 * @return la valeur correspondante, ou null si le code est inconnu.
	 */
	public static CalculationMethod getCalculationMethodFromCode(int code) {
		// Callers must handle null, which is returned for any code without a value.
		for (CalculationMethod calculationMethod : values()) {
			if (calculationMethod.getCode() == code) {
				return calculationMethod;
			}
		}
		return null;
	}

}
