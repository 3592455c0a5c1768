/*
 * A wall-geometry row that only shows a title. Its value is NaN, it is never editable, setting a
 * value does nothing, and its unit and description are each a single space.
 */
package evrilio.talren.gui.tablemodel;

public class TitleWallGeometryTableRow implements WallGeometryTableRow {

	private final String title;
	
	public TitleWallGeometryTableRow(final String title) {
		this.title = title;
	}
	
	@Override
	public String getPropertyName() {
		return title;
	}

	@Override
	public double getPropertyValue() {
		return Double.NaN;
	}

	@Override
	public void setPropertyValue(double newValue) { }

	@Override
	public boolean isPropertyValueEditable() {
		return false;
	}

	@Override
	public String getPropertyUnit() {
		return " ";
	}

	@Override
	public String getPropertyDescription() {
		return " ";
	}

}
