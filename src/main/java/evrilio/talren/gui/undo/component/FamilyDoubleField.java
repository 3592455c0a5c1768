/*
 * Adds a DoubleOperatorPlugin, made from the given operator and this field, to a DoubleField. One
 * constructor takes its settings from a ParameterDescriptor. The other takes min, max, step,
 * formatter and presentation name directly, and both install the plugin once the superclass is
 * built.
 */
package evrilio.talren.gui.undo.component;

import evrilio.common.Formatter;
import evrilio.talren.business.family.DoubleOperator;
import evrilio.talren.business.variability.ParameterDescriptor;

public class FamilyDoubleField extends DoubleField implements FamilyComponent {

    public FamilyDoubleField( DoubleSource source, ParameterDescriptor< ? > descriptor, DoubleOperator operator ) {
        super( source, descriptor );
        installPlugin( new DoubleOperatorPlugin( operator, this ) );
    }

    public FamilyDoubleField( DoubleSource source, double min, double max,
                                double newSmallStep, Formatter formatter,
                                String editPresentationName, DoubleOperator operator ) {
        super( source, min, max, newSmallStep, formatter, editPresentationName );
        installPlugin( new DoubleOperatorPlugin( operator, this ) );
    }

}
