/*
 * Imports the x coordinate of a polygonal surface point. NumberFieldWorker parses the text with
 * METER_FORMATTER and passes the double here, where it replaces x and leaves y as it is. Metre is
 * both the only unit and the default unit, so the value is stored without conversion.
 */
package evrilio.talren.gui.worker;

import java.util.function.Function;

import evrilio.common.Formatter;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.PolygonalSurfacePoint;
import evrilio.talren.business.Unit;
import evrilio.talren.business.Units;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.wizard.ImportReport;

/**
 * A field worker to deal with the x coordinate of a polygonal surface point.
 */
public class PolygonalSurfacePointXFieldWorker extends NumberFieldWorker<PolygonalSurfacePoint> {

	/**
	 * Create a new PolygonalSurfacePointXFieldWorker.
	 */
	public          PolygonalSurfacePointXFieldWorker() {
		//NOP
	}

	@Override public String getName             () { return Resource.getLabel("x"); }

	@Override protected Formatter   getFormatter    (Unit sourceUnit)             { return PropertyPanel.METER_FORMATTER; }

	@Override protected PolygonalSurfacePoint  setValueOnObject    (double value, Unit sourceUnit, PolygonalSurfacePoint object, ImportReport  importReport) {
		// Both coordinates go to setLocation, so the current y is read back; for example, (1, 7)
		// given x = 2 becomes (2, 7).
		object.setLocation(value, object.getY());
		return  object;
	}

	@Override public Sequence<Unit        > getAvailableSourceUnits() { return new SmartList<Unit>().add2(Units.METER); }

	@Override public Unit                   getDefaultSourceUnit     () { return Units.METER; }

	/**
	 * Units are presented by their raw unit text.
	 */
	@Override public Function<Unit,String > getSourceUnitPresenter   () { return Unit:: getRawUnit; }
}
