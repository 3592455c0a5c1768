/*
 * Imports a reinforcement's spread base width. NumberFieldWorker parses the text with
 * METER_FORMATTER and passes the double here, where RealReinforcement.setSpreadBaseWidth stores it
 * unchanged. Metre is the only unit and the default unit, so no conversion is applied.
 */
package evrilio.talren.gui.worker;

import java.util.function.Function;

import evrilio.common.Formatter;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.RealReinforcement;
import evrilio.talren.business.Reinforcement;
import evrilio.talren.business.Unit;
import evrilio.talren.business.Units;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.wizard.ImportReport;

public  class        ReinforcementSpreadBaseWidthFieldWorker extends NumberFieldWorker<Reinforcement>
     {

	@Override public String getName() { return Resource.getLabel("larg_base_diff");}

	@Override protected Formatter getFormatter(Unit sourceUnit) {
		return PropertyPanel.METER_FORMATTER;
	}

	/**
	 * The cast requires the object to be a RealReinforcement, and this method runs only after the
	 * text parsed successfully.
	 */
	@Override protected Reinforcement setValueOnObject(double value, Unit sourceUnit, Reinforcement object, ImportReport  importReport) {
		((RealReinforcement)object).setSpreadBaseWidth(value);
		return object;
	}

	@Override public Sequence<Unit        > getAvailableSourceUnits() { return new SmartList<Unit>().add2(Units.METER); }

	@Override public Unit                   getDefaultSourceUnit     () { return Units.METER; }

	@Override public Function<Unit,String > getSourceUnitPresenter   () { return Unit::getRawUnit; }
}
