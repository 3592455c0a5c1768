/*
 * Blankable double field with a DoubleOperatorPlugin installed on it, built either from a
 * parameter descriptor or from explicit bounds, step, formatter and presentation name.
 */
package evrilio.talren.gui.undo.component;

import evrilio.common.Formatter;
import evrilio.talren.business.family.DoubleOperator;
import evrilio.talren.business.variability.ParameterDescriptor;

public class FamilyBlankableDoubleField extends BlankableDoubleField implements FamilyComponent {

  public FamilyBlankableDoubleField(BlankableDoubleField.BlankableDoubleSource source,
                                    ParameterDescriptor<?> parameterDescriptor,
                                    DoubleOperator operator) {
    super(source, parameterDescriptor);
    // The plugin is built after the superclass has set up the text and wheel handling, and it
    // receives both the operator and this field.
    installPlugin(new DoubleOperatorPlugin(operator, this));
  }
    
  public FamilyBlankableDoubleField(BlankableDoubleSource source,
                                    double min,
                                    double max,
                                    double step,
                                    Formatter formatter,
                                    String editPresentationName,
                                    DoubleOperator operator) {
    super(source, min, max, step, formatter, editPresentationName);
    installPlugin(new DoubleOperatorPlugin(operator, this));
  }

}
