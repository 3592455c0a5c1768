/*
 * Labels one entry of the wizard's position combo box: a null situation means the end, otherwise
 * the entry reads as before that situation, with its name in quotes.
 */
package evrilio.talren.gui.wizard;

import evrilio.common.Resource;
import evrilio.talren.business.Situation;

public class SituationFutureIndex {
	private final Situation beforeSituation;
	
	public SituationFutureIndex(final Situation beforeSituation) {
		this.beforeSituation = beforeSituation;
	}
	
	public String toString() {
		if (beforeSituation == null) {
			return Resource.getLabel("a_la_fin");
		}
		return Resource.getLabel("avant_situation") + " \"" + beforeSituation.getName() + "\"";
	}
}
