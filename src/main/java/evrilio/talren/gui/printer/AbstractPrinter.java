/*
 * Base printer that keeps the printable given at construction in a final field for its subclasses'
 * getPrintItem.
 */
package evrilio.talren.gui.printer;

import evrilio.talren.gui.print.Printable;

public abstract class AbstractPrinter<P extends Printable<T>, T extends Enum<T>> implements Printer<P, T>{
    protected final P printable;

    protected AbstractPrinter(P printable){
        this.printable = printable;
    }
}
