/*
 * Imports a reinforcement's name as plain text. Unlike the numeric workers, it implements
 * FieldWorker directly. formatValue hands the text back untouched, and setValueOnObject stores it
 * through RealReinforcement.setName without parsing, so no NumberParseMessage is produced and an
 * empty string is stored as given. NO_UNIT is the only source unit.
 */
package evrilio.talren.gui.worker;

import java.util.function.Function;

import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.RealReinforcement;
import evrilio.talren.business.Reinforcement;
import evrilio.talren.business.Unit;
import evrilio.talren.business.Units;
import evrilio.talren.gui.wizard.ImportReport;

public  class        ReinforcementNameFieldWorker implements FieldWorker<Reinforcement>
     {

	@Override public String getName() { return Resource.getLabel("nom");}

	@Override public String formatValue(String value, Unit sourceUnit) { return value; }

	/**
	 * The cast requires the object to be a RealReinforcement.
	 */
	@Override public Reinforcement setValueOnObject(String value, Unit sourceUnit, Reinforcement object, ImportReport  importReport) {
		((RealReinforcement)object).setName(value);
		return object;
	}

	@Override public Sequence<Unit        > getAvailableSourceUnits() { return new SmartList<Unit>().add2(Units.NO_UNIT); }

	@Override public Unit                   getDefaultSourceUnit     () { return Units.NO_UNIT; }

	@Override public Function<Unit,String > getSourceUnitPresenter   () { return Unit::getRawUnit; }
}
