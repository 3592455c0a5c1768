/*
 * Imports a reinforcement's angle. NumberFieldWorker parses the text with ANGLE_FORMATTER and
 * passes the double here, where RealReinforcement.setAngle stores it unchanged. Degree is the only
 * unit and the default unit, so no conversion is applied.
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

public  class        ReinforcementAngleFieldWorker extends NumberFieldWorker<Reinforcement>
     {

	@Override public String getName() { return Resource.getLabel("angle");}

	@Override protected Formatter getFormatter(Unit sourceUnit) {
		return PropertyPanel.ANGLE_FORMATTER;
	}

	/**
	 * The cast requires the object to be a RealReinforcement, and this method runs only after the
	 * text parsed successfully.
	 */
	@Override protected Reinforcement setValueOnObject(double value, Unit sourceUnit, Reinforcement object, ImportReport  importReport) {
		((RealReinforcement)object).setAngle(value);
		return object;
	}

	@Override public Sequence<Unit        > getAvailableSourceUnits() { return new SmartList<Unit>().add2(Units.DEGREE); }

	@Override public Unit                   getDefaultSourceUnit     () { return Units.DEGREE; }

	@Override public Function<Unit,String > getSourceUnitPresenter   () { return Unit::getRawUnit; }
}
