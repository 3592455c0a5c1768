/*
 * Imports the x coordinate of a Point. NumberFieldWorker turns the text into a double with
 * METER_FORMATTER and calls setValueOnObject here, which moves the point along x and keeps its
 * current y. Metre is the only unit offered, so sourceUnit is never converted.
 */
package evrilio.talren.gui.worker;

import java.util.function.Function;

import evrilio.common.Formatter;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.Point;
import evrilio.talren.business.Unit;
import evrilio.talren.business.Units;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.wizard.ImportReport;

/**
 * A field worker to deal with the x coordinate of a point.
 */
public class PointXFieldWorker extends NumberFieldWorker<Point> {

	/**
	 * Create a new PointXFieldWorker.
	 */
	public          PointXFieldWorker() {
		//NOP
	}

	@Override protected Formatter   getFormatter    (Unit sourceUnit)             { return PropertyPanel.METER_FORMATTER; }

	@Override protected Point  setValueOnObject    (double value, Unit sourceUnit, Point object, ImportReport  importReport) {
		// setLocation needs both coordinates, so the y already on the point is read back; for
		// example, a point at (0, 3) given x = 5 ends at (5, 3).
		object.setLocation(value, object.getY());
		return  object;
	}

	@Override public String getName             () { return Resource.getLabel("x"); }

	@Override public Sequence<Unit        > getAvailableSourceUnits() { return new SmartList<Unit>().add2(Units.METER); }

	@Override public Unit                   getDefaultSourceUnit     () { return Units.METER; }

	@Override public Function<Unit,String > getSourceUnitPresenter   () { return Unit:: getRawUnit; }
}
