/*
 * Two subsoil interface kinds, each displaying a localized label through toString.
 */
package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

public enum SubsoilInterfaceType implements XMLExportableEnum<SubsoilInterfaceType> {
	RUBBING {
		@Override
		public String toString() {
			return Resource.getLabel("interface_frottante");
		}
	},
	STICKING {
		@Override
		public String toString() {
			return Resource.getLabel("interface_adherente");
		}
	}
}
