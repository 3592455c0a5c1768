/*
 * Imports the x coordinate of a reinforcement's point in metres. The parsed double is stored
 * through RealReinforcement.setPointX, and the point's x is then flagged as entered. Metre is the
 * only unit and the default unit.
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

public  class        ReinforcementXFieldWorker extends NumberFieldWorker<Reinforcement>
     {

	@Override public String getName() { return Resource.getLabel("x");}

	@Override protected Formatter getFormatter(Unit sourceUnit) {
		return PropertyPanel.METER_FORMATTER;
	}

	@Override protected Reinforcement setValueOnObject(double value, Unit sourceUnit, Reinforcement object, ImportReport  importReport) {
		((RealReinforcement)object).setPointX(value);
		// This line is reached only when parsing and setPointX have both succeeded, because a
		// parse failure throws before this method is called, so the flag marks only values
		// actually stored.
		object.setPointXEntered(true);
		return object;
	}

	@Override public Sequence<Unit        > getAvailableSourceUnits() { return new SmartList<Unit>().add2(Units.METER); }

	@Override public Unit                   getDefaultSourceUnit     () { return Units.METER; }

	@Override public Function<Unit,String > getSourceUnitPresenter   () { return Unit::getRawUnit; }
}
