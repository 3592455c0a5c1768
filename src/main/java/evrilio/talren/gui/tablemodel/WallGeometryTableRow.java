/*
 * One row of the wall geometry table: a name, unit, description and a double value that can be
 * read and set.
 */
package evrilio.talren.gui.tablemodel;

public interface WallGeometryTableRow {

    public String getPropertyName();

    public double getPropertyValue();

    public void setPropertyValue(double value);

    public boolean isPropertyValueEditable();

    public String getPropertyUnit();

    public String getPropertyDescription();

}
