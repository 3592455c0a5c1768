package evrilio.talren.business;

import evrilio.common.CodedEnum;
import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Les deux modes de calcul possible pour la traction ou le cisaillement.
 */
public enum CalculationMode implements XMLExportableEnum<CalculationMode>, CodedEnum {

	EXTERNAL {
		@Override
		public String toString() {
			return Resource.getLabel("external");
		}
		@Override
		public String getShearComboBoxTooltip(Nail nail) {
			return toString();
		}
	},

	INTERNAL_AND_EXTERNAL {
		@Override
		public String toString() {
			return Resource.getLabel("internal_external");
		}
		@Override
		public String getShearComboBoxTooltip(Nail nail) {
			// The extra note is added only when shear is calculated with the wizard.
			if (nail.getCalculationRule().isShearCalculatedWithWizard()) {
				return toString() + " " + Resource.getLabel("uniquement_si_approche_effort"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return toString();
		}
	};

	@Override
	public int getCode() {
		// The code is the ordinal, so reordering or inserting values changes the stored codes.
		return ordinal();
	}

	/**
	 * Pour la combobox Cisaillement.
	 * @param nail le clou auquel on s'intéresse.
	 * @return le tooltip de la combo.
	 */
	public abstract String getShearComboBoxTooltip(Nail nail);

}
