package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Enumeration of the three coefficients <code>&#x3A8;0</code>, <code>&#x3A8;1</code> and <code>&#x3A8;2</code>,
 * with the method extracting the adequate coefficient of an action.
 */
public enum PsiType implements XMLExportableEnum<PsiType> {

	/**
	 * Each constant reads its own coefficient of the action, so callers select one by type instead
	 * of branching.
	 */
	PSI_0 {

		@Override
		public double getValue(WallAction wallAction) {
			return wallAction.getPsi0();
		}

		// The label is read from resources, so the displayed name follows the language of the
		// application.
		@Override
		public String toString() {
			return Resource.getLabel("psi_0");
		}

	},

	/**
	 * Same pattern as PSI_0 with the second coefficient.
	 */
	PSI_1 {

		@Override
		public double getValue(WallAction wallAction) {
			return wallAction.getPsi1();
		}

		@Override
		public String toString() {
			return Resource.getLabel("psi_1");
		}

	},

	/**
	 * Same pattern as PSI_0 with the third coefficient.
	 */
	PSI_2 {

		@Override
		public double getValue(WallAction wallAction) {
			return wallAction.getPsi2();
		}

		@Override
		public String toString() {
			return Resource.getLabel("psi_2");
		}

	};

	/**
	 * Extract the target <code>&#x3A8;</code> coefficient from a wall action <code>wallAction</code>.
	 *
	 * @param wallAction target action where to extract the target <code>&#x3A8;</code> coefficient.
	 * @return the extracted <code>&#x3A8;</code> coefficient.
	 */
	public abstract double getValue(WallAction wallAction);

}
