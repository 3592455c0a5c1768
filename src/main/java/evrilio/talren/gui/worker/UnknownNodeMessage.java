/*
 * Builds an import message about a node index that could not be matched, filling the localized
 * text with the two stored indices.
 */
package evrilio.talren.gui.worker;

import evrilio.common.Resource;

public class UnknownNodeMessage
implements ImportMessage
{

    /**
     * The index read from the imported data.
     */
    private final int foundIndex;
    /**
     * The node index reported alongside it in the message.
     */
    private final int nodeIndex;

    public UnknownNodeMessage(int foundIndex, int nodeIndex)
    {
        this.foundIndex = foundIndex;
        this.nodeIndex = nodeIndex;
    }

    @Override
    public String getMessage()
    {
        // Each index is turned into a string by concatenation and passed as the replacement for
        // its token, e.g. foundIndex 7 and nodeIndex 3 give "%i" → "7" and "%n" → "3".
        return Resource.getLabel(
                "indice_noeud_incorrect",
                "%i", "" + foundIndex,
                "%n", "" + nodeIndex);
    }

}
