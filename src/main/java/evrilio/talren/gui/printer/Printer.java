/*
 * Contract for turning one enum value into a PrintItem for a printable of type P.
 */
package evrilio.talren.gui.printer;

import evrilio.talren.gui.print.Printable;
import evrilio.talren.gui.print.printitem.PrintItem;

public interface Printer<P extends Printable<T>, T extends Enum<T>>{
    public abstract PrintItem getPrintItem(T argument);
}
