/*
 * Builds a panel with two right-aligned icon buttons that export the reinforcement stresses of one
 * situation, one to the clipboard and one to a spreadsheet. Both buttons call exportAction with a
 * flag and then show a success message. exportAction checks whether every failure surface of the
 * situation has its stresses read. If any has not, it runs a decoding task ahead of the export
 * task in the same task dialog.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import evrilio.common.Resource;
import evrilio.common.task.EndMode;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tablemodel.ReinforcementStressTableModel;
import evrilio.talren.gui.task.AllReinforcementStressDecodingTask;
import evrilio.talren.gui.task.ReinforcementStressExportingTask;
import evrilio.talren.gui.task.TaskDialog;

/**
 * Panel with buttons to export the reinforcement stresses of a situation.
 */
public class ExportTabPanel extends JPanel {
	
	private final Situation situation;
	private final JButton copyButton;
	private final JButton exportButton;

    public ExportTabPanel(Situation situation) {

        super(new BorderLayout());


        this.situation = situation;

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        copyButton = new JButton(Image.getIcon("export_clipboard_icon.png"));
		copyButton.setToolTipText(Resource.getLabel("exporter_presse_papiers_tout"));


        copyButton.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent e) {

                exportAction(false);
                JOptionPane.showMessageDialog(MainFrame.getMainFrame(), Resource.getLabel("donnees_copiees_avec_succes") + " !");

            }
        });

        buttonPanel.add(copyButton);

        exportButton = new JButton(Image.getIcon("export_excel_icon.png"));
		exportButton.setToolTipText(Resource.getLabel("exporter_excel_tout"));


        exportButton.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent e) {

                exportAction(true);
                JOptionPane.showMessageDialog(MainFrame.getMainFrame(), Resource.getLabel("donnees_copiees_avec_succes") + " !");

            }
        });

        // Starts disabled, and nothing in this class enables it again.
        exportButton.setEnabled(false);


        buttonPanel.add(exportButton);

        add(buttonPanel, BorderLayout.NORTH);
    }


   
  /**
   * The flag goes to the export task unchanged: the spreadsheet button passes true and the
   * clipboard button passes false.
   */
  private void exportAction(boolean excel){

        boolean loaded = true;
        // Scans the failure surfaces from last to first and stops at the first one whose stresses
        // are unread. With zero surfaces the loop never runs and loaded stays true.
        for(int i=situation.getStabilityResultManager().getFailureSurfaceCount()-1;i>=0;i--) {
            if(!situation.getStabilityResultManager().getFailureSurface(i).areReinforcementStressesRead()) {
                loaded = false;
                break;
            }
        }

	    // Built once before the branch, so the same export task is used whether or not decoding is
	    // needed.
	    ReinforcementStressExportingTask reinforcementStressExportingTask = new ReinforcementStressExportingTask(new ReinforcementStressTableModel(situation),excel);

	    if(! loaded){
		    // Puts the decoding task ahead of the export task, so the unread stresses are decoded
		    // before they are exported.
		    new TaskDialog(EndMode.CLOSE_IF_NOT_IN_ERROR, new AllReinforcementStressDecodingTask(situation), reinforcementStressExportingTask);

        }else{

		    new TaskDialog(EndMode.CLOSE_IF_NOT_IN_ERROR, reinforcementStressExportingTask);

	    }

    }

}
