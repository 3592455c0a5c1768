/*
 * Enumerates five soil classes, A to E, each overriding toString with the label Resource.getLabel
 * returns for its key and returning fixed constants from four abstract getters. Callers pick a
 * class and read its values, and XMLExportableEnum lets the choice be exported.
 */
package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

public enum SoilClass implements XMLExportableEnum<SoilClass> {
	CLASS_A {
		@Override
		public String toString() {
			// The displayed text comes from the label key, so each key must be present in the
			// resources.
			return Resource.getLabel("sol_classe_a");
		}

		@Override
		public double getS14() {
			return 1.0;
		}

		@Override
		public double getS5() {
			return 1.0;
		}

		@Override
		public double getTCTD14() {
			return 0.5;
		}

		@Override
		public double getTCTD5() {
			return 0.8;
		}
	},
	CLASS_B {
		@Override
		public String toString() {
			return Resource.getLabel("sol_classe_b");
		}

		@Override
		public double getS14() {
			return 1.35;
		}

		@Override
		public double getS5() {
			return 1.2;
		}

		@Override
		public double getTCTD14() {
			return 0.63;
		}

		@Override
		public double getTCTD5() {
			return 1.0;
		}
	},
	CLASS_C {
		@Override
		public String toString() {
			return Resource.getLabel("sol_classe_c");
		}

		@Override
		public double getS14() {
			return 1.5;
		}

		@Override
		public double getS5() {
			return 1.15;
		}

		@Override
		public double getTCTD14() {
			return 0.8;
		}

		@Override
		public double getTCTD5() {
			return 1.2;
		}
	},
	CLASS_D {
		@Override
		public String toString() {
			return Resource.getLabel("sol_classe_d");
		}

		@Override
		public double getS14() {
			return 1.6;
		}

		@Override
		public double getS5() {
			return 1.35;
		}

		@Override
		public double getTCTD14() {
			return 0.9;
		}

		@Override
		public double getTCTD5() {
			return 1.6;
		}
	},
	CLASS_E {
		@Override
		public String toString() {
			return Resource.getLabel("sol_classe_e");
		}

		@Override
		public double getS14() {
			return 1.8;
		}

		@Override
		public double getS5() {
			return 1.4;
		}

		// CLASS_E returns less here than CLASS_C and CLASS_D, so these values do not grow with
		// class order and must not be compared by ordinal.
		@Override
		public double getTCTD14() {
			return 0.56;
		}

		@Override
		public double getTCTD5() {
			return 1.0;
		}
	};

	/**
	 * These getters are abstract, so a new constant that does not override all four will not
	 * compile.
	 */
	public abstract double getS14();

	public abstract double getS5();

	public abstract double getTCTD14();

	public abstract double getTCTD5();
}
