package evrilio.talren.gui.print;

import evrilio.common.Resource;

/**
 * What part of the project the print wizard prints: every phase, only the current phase, or only
 * the current situation. The label shown in the wizard's combo box is the constant's toString().
 */
public enum PrintConfiguration
{
	ALL_STAGES("toutes_les_phases"),
	CURRENT_STAGE_ONLY("phase_courante_uniquement"),
	CURRENT_SITUATION_ONLY("situation_courante_uniquement");
	
	/**
	 * The key of the label shown for this configuration.
	 */
	private final String labelKey;
	
	private PrintConfiguration(final String labelKey)
	{
		this.labelKey = labelKey;
	}
	
	@Override
	public String toString()
	{
		// The label is looked up on each call and never stored.
		return Resource.getLabel(labelKey);
	}
}
