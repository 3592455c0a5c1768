package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Nature of an {@link Action}
 */
public enum ActionNature implements XMLExportableEnum<ActionNature> {
	/**
	 * Represents an {@link Action} that does not change in time
	 */
	PERMANENT {
		@Override
		public String toString() {
			return Resource.getLabel("permanente");
		}
	},
	/**
	 * Represents an {@link Action} that changes in time
	 */
	VARIABLE {
		@Override
		public String toString() {
			return Resource.getLabel("variable");
		}
	}
}
