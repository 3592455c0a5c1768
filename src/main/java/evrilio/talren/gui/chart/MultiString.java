/*
 * Ordered strings walked from getFirst through successive getNextAfter calls.
 */
package evrilio.talren.gui.chart;

public interface MultiString {
    
    String getFirst();
    
    String getNextAfter(String string);

}
