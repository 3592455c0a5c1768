/*
 * Blankable double field that carries a PointOperatorPlugin built from the operator, a coordinate
 * and this field.
 */
package evrilio.talren.gui.undo.component;

import evrilio.common.Formatter;
import evrilio.talren.business.family.PointOperator;

public class FamilyBlankablePointField extends BlankableDoubleField implements FamilyComponent {

  public FamilyBlankablePointField(BlankableDoubleSource source,
                                   double min,
                                   double max,
                                   double step,
                                   Formatter formatter,
                                   String editPresentationName,
                                   PointOperator operator,
                                   PointOperatorPlugin.Coordinate coordinate) {
    super(source, min, max, step, formatter, editPresentationName);
    // The plugin is installed only after the blankable field is fully set up.
    installPlugin(new PointOperatorPlugin(operator, coordinate, this));
  }
 
}
