/*
 * Two languages exportable to XML as enum constants, each giving the matching Java Locale through
 * getLocale.
 */
package evrilio.talren.business;

import java.util.Locale;

import evrilio.common.xml.XMLExportableEnum;

public enum Language implements XMLExportableEnum<Language> {
	FRENCH {
		@Override
		public Locale getLocale() {
			return Locale.FRENCH;
		}
	},
	ENGLISH {
		@Override
		public Locale getLocale() {
			return Locale.ENGLISH;
		}
	};

	public abstract Locale getLocale();

}
