package evrilio.talren.business;

import evrilio.common.Sequence;
import evrilio.common.xml.XMLExportablePrototype;

/**
 * Top level interface for loads in Talren
 *
 */
public interface Load extends ReadOnlyLoad, XMLExportablePrototype, Commentable {
	
	@Override
	public abstract Sequence<LoadGroup> getGroups();

}
