/*
 * Imports a reinforcement's Tr force. The text is parsed with DECIMAL_FORMATTER_00 in whichever
 * source unit was chosen, then converted to kilonewtons before RealReinforcement.setTr stores it.
 * Kilonewton and meganewton are offered, with kilonewton as the default.
 */
package evrilio.talren.gui.worker;

import java.util.function.Function;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.RealReinforcement;
import evrilio.talren.business.Reinforcement;
import evrilio.talren.business.Unit;
import evrilio.talren.business.Units;
import evrilio.talren.gui.wizard.ImportReport;

public  class        ReinforcementTrFieldWorker extends NumberFieldWorker<Reinforcement>
     {

	@Override public String getName() { return Resource.getLabel("tr2");}

	@Override protected Formatter getFormatter(Unit sourceUnit) {
		return GUIFactory.DECIMAL_FORMATTER_00;
	}

	@Override protected Reinforcement setValueOnObject(double value, Unit sourceUnit, Reinforcement object, ImportReport  importReport) {
		// Scaling happens after parsing, so formatting applies to the value in the source unit;
		// for example, 0.25 MN becomes 250 kN, while kN values pass through unchanged.
		if(sourceUnit == Units.MEGANEWTON) value *= 1000;
		((RealReinforcement)object).setTr(value);
		return object;
	}

	@Override public Sequence<Unit        > getAvailableSourceUnits() { return new SmartList<Unit>().add2(Units.KILONEWTON).add2(Units.MEGANEWTON); }

	@Override public Unit                   getDefaultSourceUnit     () { return Units.KILONEWTON; }

	@Override public Function<Unit,String > getSourceUnitPresenter   () { return Unit::getRawUnit; }
}
