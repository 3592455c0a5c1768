/*
 * Holds the print shots in one list that is re-sorted on every add, and reports their memory use
 * as history lines in the main frame's cartouche panel. Callers add shots through add, which sorts
 * the list again and logs the new total. They remove shots through remove or either clear, each of
 * which disposes a shot before dropping it and logs the megabytes freed. Every loop walks the
 * array copy returned by getPrintShots, so removing entries inside a loop never changes the
 * sequence being iterated.
 */
package evrilio.talren.gui.print.printshot;

import java.util.Collections;

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.talren.gui.MainFrame;

public class PrintShotManager{
    private final List2<PrintShot> printShots;
    
    public PrintShotManager(){
        printShots = new SmartList<>();
    }

    public PrintShot[] getPrintShots(){
        return printShots.toArray(new PrintShot[printShots.size()]);
    }

    /**
     * Hands out the live list itself, so changes made through it skip the sorting, disposing and
     * logging done here.
     */
    public List2<PrintShot> getPrintShotsList(){
        return printShots;
    }

    /**
     * The total is read before any shot is disposed; the method returns false, with no history
     * line, when that total was zero, which includes an empty list.
     */
    public boolean clear(){
        long memoryAmount = getMemoryAmount();
        boolean hasCleaned = true;
        if(memoryAmount > 0){
            // Bytes become megabytes by dividing by 1024 twice, so 3145728 bytes gives 3.0 before
            // formatting.
            MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("memoire_liberee_par_cliches") + " : " + GUIFactory.DECIMAL_FORMATTER_00.format(memoryAmount / (1024d*1024d)) + " Mo");
        }
        else{
            hasCleaned = false;
        }
        for(PrintShot printShot : getPrintShots()){
            printShot.dispose();
            printShots.remove(printShot);
        }
        return hasCleaned;
    }

    /**
     * Matches by isInstance, so shots of any subclass of printShotClass are cleared too, while the
     * other shots stay in the list.
     */
    public void clear(Class<? extends PrintShot> printShotClass){
        long memoryAmount = 0;
        for(PrintShot printShot : getPrintShots()){
            if(printShotClass.isInstance(printShot)){
                printShot.dispose();
                printShots.remove(printShot);
                memoryAmount += printShot.getMemoryAmount();
            }
        }
        if(memoryAmount > 0){
            MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("memoire_liberee_par_cliches") + " : " + GUIFactory.DECIMAL_FORMATTER_00.format(memoryAmount / (1024d*1024d)) + " Mo");
        }
    }

    public boolean isEmpty(){
        return printShots.isEmpty();
    }

    public void add(PrintShot printShot){
        printShots.add(printShot);
        // Re-sorting after every add keeps the list in PrintShot's natural ordering.
        Collections.sort(printShots);
        addMemoryAmountHistoryLine();
    }

    /**
     * Does nothing when the shot is not held; the size is read before dispose and is logged even
     * when it is zero.
     */
    public void remove(PrintShot printShot){
        if(printShots.contains(printShot)){
            long memoryAmount = printShot.getMemoryAmount();
            printShot.dispose();
            printShots.remove(printShot);
            MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("memoire_liberee_par_cliches") + " : " + GUIFactory.DECIMAL_FORMATTER_00.format(memoryAmount / (1024d*1024d)) + " Mo");
        }
    }

    public void addMemoryAmountHistoryLine(){
        MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("memoire_utilisee_par_cliches") + " : " + GUIFactory.DECIMAL_FORMATTER_00.format(getMemoryAmount() / (1024d*1024d)) + " Mo");
    }

    /**
     * Sums over a snapshot of the list and returns 0 when the list is empty.
     */
    public long getMemoryAmount(){
        long memoryAmount = 0;
        for(PrintShot printShot : getPrintShots()){
            memoryAmount += printShot.getMemoryAmount();
        }
        return memoryAmount;
    }
}
