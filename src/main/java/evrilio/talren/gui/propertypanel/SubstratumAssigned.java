/*
 * Two-state choice whose toString returns a label from Resource, so a list or combo box displays
 * that text directly.
 */
package evrilio.talren.gui.propertypanel;

import evrilio.common.Resource;

public enum SubstratumAssigned {

	YES {
		@Override
		public String toString() {
			return Resource.getLabel("substratum");
		}
	},
	NO {
		@Override
		public String toString() {
			return Resource.getLabel("choisir_couche_sol");
		}
	};
}
