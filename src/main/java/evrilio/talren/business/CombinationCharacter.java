/*
 * Lists the characters a combination can take: none, then Gmax, Gmin, Qmax and Qmin; each toString
 * gives a localized label from Resource.
 */
package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Le caractère d'une combinaison.
 */
public enum CombinationCharacter implements XMLExportableEnum<CombinationCharacter> {

	/**
	 * The not-applicable value shows as an empty string rather than as a resource label.
	 */
	N_A {
		@Override
		public String toString() {
			return ""; //$NON-NLS-1$
		}
	},

	GMAX {
		@Override
		public String toString() {
			return Resource.getLabel("gmax");
		}
	},

	GMIN {
		@Override
		public String toString() {
			return Resource.getLabel("gmin");
		}
	},

	QMAX {
		@Override
		public String toString() {
			return Resource.getLabel("qmax");
		}
	},

	QMIN {
		@Override
		public String toString() {
			return Resource.getLabel("qmin");
		}
	};

}
