/*
 * Builds an import message that appends the unmatched point name in parentheses to a localized
 * label.
 */
package evrilio.talren.gui.worker;

import evrilio.common.Resource;

public class UnknownPointMessage
implements ImportMessage
{

    private final String pointName;

    public UnknownPointMessage(String pointName)
    {
        this.pointName = pointName;
    }

    @Override
    public String getMessage()
    {
        // A name "P4" yields the label followed by " (P4)"; a null name prints as "(null)" through
        // string concatenation.
        return Resource.getLabel("raison_1") + " (" + pointName + ")";
    }

}
