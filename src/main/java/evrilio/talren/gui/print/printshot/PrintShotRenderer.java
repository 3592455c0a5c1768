/*
 * Shows each print shot in a Swing list as a bordered, centred HTML label of three lines. The
 * lines say who created the shot, when it was created and, if modified, when it was last changed,
 * and how much memory it takes. Dates use the medium date-time style of the configured language's
 * locale.
 */
package evrilio.talren.gui.print.printshot;

import java.awt.Color;
import java.awt.Component;
import java.text.DateFormat;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import evrilio.common.Resource;
import evrilio.talren.file.Config;
import evrilio.talren.gui.task.StabilityResultCompressingTask;

public class PrintShotRenderer extends DefaultListCellRenderer{

    public PrintShotRenderer(){
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus){
        // The superclass call applies selection colours and focus state first; the border set next
        // replaces the one it chose.
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.DARK_GRAY), BorderFactory.createEmptyBorder(10, 10, 10, 10)));
        // Every list value must be a GraphicsPrintShot, or this cast throws ClassCastException.
        GraphicsPrintShot printShot = (GraphicsPrintShot)value;
        String s = "<html><center>";
        // The first line depends only on whether the shot was created automatically or by the
        // user.
        if(printShot.isDefaultPrintShot()){
            s += Resource.getLabel("cliche_cree_automatiquement");
        }
        else{
            s += Resource.getLabel("cliche_cree_par_utilisateur");
        }
        s += "<br/>";
        s += Resource.getLabel("cree_le") + " " + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Config.getConfig().getLanguage().getLocale()).format(printShot.getCreationDate());
        if(printShot.isModified()){
            s += ", " + Resource.getLabel("modifie_le") + " " + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Config.getConfig().getLanguage().getLocale()).format(printShot.getModificationDate());
        }
        s += "<br/>";
        // Size text comes from StabilityResultCompressingTask.formatByteSize, not from the
        // megabyte formatting used in the manager's history lines.
        s += Resource.getLabel("taille_en_memoire") + " : " + StabilityResultCompressingTask.formatByteSize(printShot.getMemoryAmount());
        s += "</center></html>";
        setText(s);
        return this;
    }
}
