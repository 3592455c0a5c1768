/*
 * Builds a property page for one stage. It shows a read-only, formatted table of flow speed
 * vectors under a titled header whose back button returns to that stage's property panel. Two
 * buttons copy the table to the clipboard or export it to Excel. Each press builds a new table
 * model from the stage and wraps it in a bridge model for the export routine. The page counts as
 * valid only while its exact stage object is still in the project. Updating only re-lays out and
 * repaints the main panel.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import evrilio.common.Common;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.XTable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tablemodel.BridgePassiveDirectTableModel;
import evrilio.talren.gui.tablemodel.FlowSpeedVectorTableModel;
import evrilio.talren.gui.wizard.SummaryWizard;

public class FlowSpeedVectorPropertyPanel extends AbstractPropertyPanel {

  private final Stage stage;

  private final JPanel mainPanel;

  private final XTable table;

  private final FlowSpeedVectorTableModel flowSpeedVectorTableModel;

  private final JButton copyButton;

  private final JButton exportButton;

  /**
   * Instantiates a new flow speed vector property panel.
   * @param stage the stage
   */
  public FlowSpeedVectorPropertyPanel(final Stage stage) {
    this.stage = stage;

    // The back target, a StagePropertyPanel, is built now, when this page is constructed, not when
    // the back button is pressed.
    final JPanel flowSpeedVectorPropPanel =
        new BackButtonAndTitlePanel(GUIFactory.createLabel("vecteurs_vitesse_titre",
                                                           "vecteurs_vitesse"),
        		new UnconditionalPropertyPanelChangeAction(new StagePropertyPanel(this.stage)));
    mainPanel = new JPanel(new BorderLayout());
    flowSpeedVectorTableModel = new FlowSpeedVectorTableModel(stage);
    table = new XTable(flowSpeedVectorTableModel);
    // The table is read-only. Double cells are drawn by a renderer that takes its formatting from
    // the table model.
    table.setEditable(false);
    table.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(
        flowSpeedVectorTableModel));

    final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    copyButton = new JButton(Image
        .getIcon("export_clipboard_icon.png"));
    copyButton.setToolTipText(Resource.getLabel("exporter_presse_papiers"));
    copyButton.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        // A new model is built from the stage on each click, rather than reusing the displayed
        // table's model. It is adapted through BridgePassiveDirectTableModel for the export.
        SummaryWizard.exportToClipboard(new BridgePassiveDirectTableModel(
                                            new FlowSpeedVectorTableModel(
                                                stage)), MainFrame
                                            .getMainFrame(), null);
      }
    });
    exportButton = new JButton(Image
        .getIcon("export_excel_icon.png"));
    exportButton.setToolTipText(Resource.getLabel("exporter_excel"));
    exportButton.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        // An IOException from the Excel export is only logged against the main frame. It is not
        // rethrown.
        try {
          SummaryWizard.exportToExcel(new BridgePassiveDirectTableModel(
                                          new FlowSpeedVectorTableModel(stage)),
                                        MainFrame.getMainFrame(), null);
        } catch (IOException ex) {
          Common.getLogger().error(ex, MainFrame.getMainFrame());
        }
      }
    });
    buttonPanel.add(copyButton);
    buttonPanel.add(exportButton);

    final JScrollPane scrollPane = new JScrollPane(table);
    // Both scroll bars are narrowed to 15 pixels.
    scrollPane.getHorizontalScrollBar().setPreferredSize(
        new Dimension(15, 15));
    scrollPane.getVerticalScrollBar().setPreferredSize(
        new Dimension(15, 15));
    // The small preferred viewport, 50 by 70, lets the surrounding layout decide the size.
    // Fill-viewport-height stretches the table over the whole scroll area.
    table.setPreferredScrollableViewportSize(new Dimension(50, 70));
    table.setFillsViewportHeight(true);
    table.getTableHeader().setResizingAllowed(false);
    table.setRowHeight(20);

    mainPanel.add(scrollPane, BorderLayout.CENTER);
    // The export buttons sit above the table, right-aligned by their FlowLayout.
    mainPanel.add(buttonPanel, BorderLayout.NORTH);

    flowSpeedVectorPropPanel.add(mainPanel, BorderLayout.CENTER);

    setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(
        Color.GRAY), Resource.getLabel("propriete_phase")));
    add(flowSpeedVectorPropPanel);
  }

  public XTable getTable() {
    return table;
  }

  /** {@inheritDoc} */
  public boolean isCorrect() {
    // The loop variable shadows the field, hence this.stage. The comparison is by identity, so a
    // removed stage, or an equal but replaced one, makes the page invalid.
    for (Stage stage : ProjectUtils.getProject().getStages()) {
      if (stage == this.stage) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void update() {
    // This only refreshes layout and painting. No model change event is fired here.
    mainPanel.revalidate();
    mainPanel.repaint();
  }

}
