/*
 * An ordered list of strings walked one at a time: getFirst gives the start, and getNextAfter
 * steps from a given string to the following one.
 */
package evrilio.talren.gui.chart;

import evrilio.common.List2;
import evrilio.common.SmartList;

public class DefaultMultiString implements MultiString {
    
    private final List2<String> strings;
    
    public DefaultMultiString(String... strings) {
        this.strings = new SmartList<String>(strings);
    }
    
    public DefaultMultiString addString(String string) {
        strings.add(string);
        return this;
    }
    
    @Override
    public String getFirst() {
        return strings.getFirst();
    }

    /**
     * Finds the position of the given string and returns the entry after it. Returns null when the
     * string is not in the list or is the last entry, which ends the walk.
     */
    @Override
    public String getNextAfter(String string) {
        int index = strings.indexOf2(string);
        if (index < 0) return null;
        if (index == strings.size() - 1) return null;
        else return strings.get(index + 1);
    }

}
