/*
 * Builds an enum combo box with the undoable selection behaviour of UndoableEnumComboBox plus an
 * EnumOperatorPlugin made from the given operator and this box. The two constructors differ only
 * in whether a Selector goes to the superclass, and both install the plugin after super returns.
 */
package evrilio.talren.gui.undo.component;

import evrilio.common.Selector;
import evrilio.common.xml.XMLExportableEnum;
import evrilio.talren.business.family.EnumOperator;

public class FamilyComboBox< E extends Enum< E > & XMLExportableEnum< E > >
                        extends UndoableEnumComboBox< E > implements FamilyComponent{

    public FamilyComboBox( EnumSource< E > source,
               Class< E > clazz, String presentationString, EnumOperator< E > operator ) {
        super( source, clazz, presentationString );
        installPlugin( new EnumOperatorPlugin<>( operator, this ) );
    }

    public FamilyComboBox( EnumSource< E > source, Class< E > clazz, Selector< E > selector,
                                    String presentationString, EnumOperator< E > operator ) {
        super( source, clazz, selector, presentationString );
        installPlugin( new EnumOperatorPlugin<>( operator, this ) );
    }

}
