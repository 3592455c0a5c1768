package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Character of an {@link Action}
 */
public enum ActionCharacter implements XMLExportableEnum<ActionCharacter> {
	/**
	 * Represents an {@link Action} with a favorable effect
	 */
	FAVORABLE {
		@Override
		public String toString() {
			return Resource.getLabel("favorable");
		}
	},
	/**
	 * Represents an {@link Action} with an unfavorable effect
	 */
	UNFAVORABLE {
		@Override
		public String toString() {
			return Resource.getLabel("defavorable");
		}
	};
}
