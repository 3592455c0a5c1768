/*
 * Swing panel for editing one print shot: its x/y plotting window, its scale settings, and a
 * preview of its rendered image. Spinner edits and the scale dialog only enable the validate and
 * cancel buttons, and nothing is written to the shot's bounds until validation. Validation writes
 * the spinner values into the shot, records them in the previous* snapshot fields and re-renders
 * the image, while cancellation puts the snapshot back. Rendering and duplication temporarily
 * switch the project's current stage and situation to match the printable, then restore them. The
 * panel can also delete, duplicate, propagate to every other shot, or reset the bounds to the
 * printable's extent.
 */
package evrilio.talren.gui.print.printshot;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.border.DropShadowBorder;

import evrilio.common.GUIFactory;
import evrilio.common.GraphicalBounds;
import evrilio.common.MeshLayout;
import evrilio.common.MeshLayout.MeshZone;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.Tools;
import evrilio.talren.business.KutchScale;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ScaleChoiceType;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.ScaleParameterDialog;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.task.PrintingPreparationTask;

public class PrintShotConfigurationPanel
extends JPanel
{

    


    /**
     * The owning tab, which supplies the shot list, the printable, and the parent dialog used for
     * confirmations and scale editing.
     */
    private final PrintItemTab          printItemTab;
    private final GraphicsPrintShot     printShot;
    private final JButton               validationButton;
    private final JButton               cancellationButton;
    private final JButton               propagateButton;
    private final GUIFactory.PJSpinner  xMinSpinner;
    private final GUIFactory.PJSpinner  xMaxSpinner;
    private final GUIFactory.PJSpinner  yMinSpinner;
    private final GUIFactory.PJSpinner  yMaxSpinner;
    private final JComponent            previewComponent;
    private final JLabel                scaleLabel;
    /**
     * Last validated bounds: validation overwrites them and cancellation copies them back into the
     * spinners.
     */
    private double                      previousXMin;
    private double                      previousXMax;
    private double                      previousYMin;
    private double                      previousYMax;
    /**
     * Last validated scale settings; the scale dialog edits the shot directly, so cancellation
     * writes these back onto the shot, not onto a widget.
     */
    private ScaleChoiceType             previousScaleChoiceType;
    private Sequence<KutchScale>        previousSelectedKutchScales;
    private double                      previousManualScale;


    
    


    public PrintShotConfigurationPanel(final PrintItemTab printItemTab,
                                       final GraphicsPrintShot printShot)
    {
        // A 1x1 grid lets the single child, either the editing panel or the prompt label, fill the
        // whole panel.
        super(new GridLayout(1, 1));
        this.printItemTab = printItemTab;
        this.printShot = printShot;
        // Without a shot the snapshot starts at bounds 0..1, and the scale settings are taken from
        // the current project.
        if (printShot != null)
        {
            this.previousXMin = printShot.getXMinBound();
            this.previousXMax = printShot.getXMaxBound();
            this.previousYMin = printShot.getYMinBound();
            this.previousYMax = printShot.getYMaxBound();
            this.previousScaleChoiceType = printShot.getScaleChoiceType();
            this.previousSelectedKutchScales = printShot.getSelectedKutchScales();
            this.previousManualScale = printShot.getManualScale();
        }
        else
        {
            this.previousXMin = 0.0;
            this.previousXMax = 1.0;
            this.previousYMin = 0.0;
            this.previousYMax = 1.0;
            this.previousScaleChoiceType = ProjectUtils.getProject().getScaleChoiceType();
            this.previousSelectedKutchScales = ProjectUtils.getProject().getSelectedKutchScales();
            this.previousManualScale = ProjectUtils.getProject().getManualScale();
        }


        final JPanel mainPanel = new JPanel(new MeshLayout(20, 15));
        // Only a real shot gets the editing panel and the shadow border; otherwise a centered
        // italic prompt is shown, though every widget is still built so the final fields are
        // assigned.
        if (printShot != null)
        {
            add(mainPanel);
            setBorder(BorderFactory.createCompoundBorder(
                    new DropShadowBorder(Color.BLACK, 5, 0.5f, 5, true, true, true, true),
                    BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        }
        else
        {
            final JLabel label = new JLabel(Resource.getLabel("veuillez_selectionner_cliche"));
            label.setFont(label.getFont().deriveFont(Font.ITALIC));
            label.setHorizontalAlignment(SwingConstants.CENTER);
            label.setVerticalAlignment(SwingConstants.CENTER);
            add(label);
        }


        // Bouton validation des parametres :
        this.validationButton = new JButton(Resource.getLabel("valider_changements"),
                Image.getIcon("activation_icon.png"));
        this.validationButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent e)
            {
                // The wait cursor stays on through the bound writes and the re-rendering and is
                // switched off as the last step.
                MainFrame.getMainFrame().getCursorManager().setWaitMode(true);
                double xMin = (Double)xMinSpinner.getValue();
                double xMax = (Double)xMaxSpinner.getValue();
                final double yMin = (Double)yMinSpinner.getValue();
                double yMax = (Double)yMaxSpinner.getValue();
                // Forces a strictly increasing range: with xMin 5 and xMax 3, xMax becomes 6 and
                // the spinner is updated to show it; the y range is handled the same way.
                if (xMax <= xMin)
                {
                    xMax = xMin + 1;
                    xMaxSpinner.setValue(xMax);
                }
                if (yMax <= yMin)
                {
                    yMax = yMin + 1;
                    yMaxSpinner.setValue(yMax);
                }
                // Each bound is written to the shot and copied into the snapshot right away, so a
                // later cancellation returns to these values.
                printShot.setXMinBound(xMin);
                previousXMin = xMin;
                printShot.setXMaxBound(xMax);
                previousXMax = xMax;
                printShot.setYMinBound(yMin);
                previousYMin = yMin;
                printShot.setYMaxBound(yMax);
                previousYMax = yMax;

                // The scale settings were already applied to the shot by the scale dialog, so they
                // are only copied into the snapshot here.
                previousScaleChoiceType = printShot.getScaleChoiceType();
                previousSelectedKutchScales = printShot.getSelectedKutchScales();
                previousManualScale = printShot.getManualScale();

                updateFullSizeImage(printItemTab, printShot);
                // The label reads the applied scale only after re-rendering and shows it as a
                // ratio, e.g. "1:250".
                scaleLabel.setText(Resource.getLabel("echelle_retenue") + " : 1:"
                        + Tools.formatValue(printShot.getAppliedScale(), GUIFactory.INTEGER_FORMATTER));
                // Disabling happens after the spinner updates above, because setValue fires the
                // change listeners, which would enable both buttons again.
                validationButton.setEnabled(false);
                cancellationButton.setEnabled(false);
                // Revalidating the scroll pane and repainting the list and preview make the new
                // rendering visible in every view.
                printItemTab.getPrintShotListScrollPane().revalidate();
                printItemTab.getPrintShotList().repaint();
                previewComponent.repaint();
                MainFrame.getMainFrame().getCursorManager().setWaitMode(false);
            }
        });
        this.validationButton.setEnabled(false);
        this.validationButton.setToolTipText(Resource.getLabel("validation_tip"));
        mainPanel.add(GUIFactory.createPanel(validationButton),
                new MeshZone(14, 4, 6, 1));


        // Bouton ramener aux valeurs en cours :
        this.cancellationButton = new JButton(Resource.getLabel("annuler_changements"),
                Image.getIcon("delete_cross_icon.png"));
        this.cancellationButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent e)
            {
                // These setValue calls fire the spinner listeners and enable both buttons, so both
                // are disabled again at the end.
                xMinSpinner.setValue(previousXMin);
                xMaxSpinner.setValue(previousXMax);
                yMinSpinner.setValue(previousYMin);
                yMaxSpinner.setValue(previousYMax);

                printShot.setScaleChoiceType(previousScaleChoiceType);
                printShot.setSelectedKutchScales(previousSelectedKutchScales);
                printShot.setManualScale(previousManualScale);

                validationButton.setEnabled(false);
                cancellationButton.setEnabled(false);
            }
        });
        this.cancellationButton.setEnabled(false);
        this.cancellationButton.setToolTipText(Resource.getLabel("annulation_tip"));
        mainPanel.add(GUIFactory.createPanel(cancellationButton),
                new MeshZone(14, 3, 6, 1));


        // Bouton propager les parametres a tous les autres clichés :
        this.propagateButton = new JButton(Resource.getLabel("propager_parametres"),
                Image.getIcon("move_icon.png"));
        this.propagateButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent e)
            {
                // The dialog is attached to the configuration dialog; any answer other than Yes,
                // including closing it, cancels propagation.
                int result = JOptionPane.showConfirmDialog(printItemTab.getGraphicsConfigurationDialog(),
                        Resource.getLabel("confirmation_propagation"),
                        Resource.getLabel("confirmation"),
                        JOptionPane.YES_NO_OPTION);
                if (result != JOptionPane.YES_OPTION)
                    return;
                // Pending edits are validated first so that the values copied are those on screen;
                // doClick runs the listener synchronously.
                if (validationButton.isEnabled())
                    validationButton.doClick();
                // Every shot in every tab except this one, matched by identity, gets the same
                // bounds and scale settings and is re-rendered in its own tab's context, and each
                // tab is then refreshed.
                for (final PrintItemTab aPrintItemTab : printItemTab.getGraphicsConfigurationDialog().getPrintItemTabs())
                {
                    for (final GraphicsPrintShot aPrintShot : aPrintItemTab.getPrintShots())
                    {
                        if (aPrintShot != printShot)
                        {
                            aPrintShot.setXMinBound(printShot.getXMinBound());
                            aPrintShot.setXMaxBound(printShot.getXMaxBound());
                            aPrintShot.setYMinBound(printShot.getYMinBound());
                            aPrintShot.setYMaxBound(printShot.getYMaxBound());
                            aPrintShot.setScaleChoiceType(printShot.getScaleChoiceType());
                            aPrintShot.setSelectedKutchScales(printShot.getSelectedKutchScales());
                            aPrintShot.setManualScale(printShot.getManualScale());
                            updateFullSizeImage(aPrintItemTab, aPrintShot);
                        }
                    }
                    aPrintItemTab.update();
                }
            }
        });
        this.propagateButton.setToolTipText(Resource.getLabel("propager_tip"));
        mainPanel.add(GUIFactory.createPanel(propagateButton),
                new MeshZone(14, 2, 6, 1));


        // Spinner : borne x min :
        this.xMinSpinner = GUIFactory.createSpinnerNum(printShot != null
                        ? printShot.getXMinBound() : 0.0,
                -1.0e100, 1.0e100, ProjectUtils.getProject().getGridSize(), 30,
                GUIFactory.DECIMAL_FORMATTER_000);
        this.xMinSpinner.setMinimumSize(new Dimension(80, 24));
        this.xMinSpinner.setPreferredSize(new Dimension(80, 24));
        // A change only marks edits as pending; the shot itself is unchanged until validation.
        this.xMinSpinner.addChangeListener(new ChangeListener()
        {
            public void stateChanged(final ChangeEvent e)
            {
                validationButton.setEnabled(true);
                cancellationButton.setEnabled(true);
            }
        });
        this.xMinSpinner.setToolTipText(Resource.getLabel("borne_x_min"));
        mainPanel.add(GUIFactory.createPanel(xMinSpinner),
                new MeshZone(1, 2, 4, 1));


        // Spinner : borne x max :
        this.xMaxSpinner = GUIFactory.createSpinnerNum(printShot != null
                        ? printShot.getXMaxBound() : 10.0,
                -1.0e100, 1.0e100, ProjectUtils.getProject().getGridSize(), 30,
                GUIFactory.DECIMAL_FORMATTER_000);
        this.xMaxSpinner.setMinimumSize(new Dimension(80, 24));
        this.xMaxSpinner.setPreferredSize(new Dimension(80, 24));
        this.xMaxSpinner.addChangeListener(new ChangeListener()
        {
            public void stateChanged(final ChangeEvent e)
            {
                validationButton.setEnabled(true);
                cancellationButton.setEnabled(true);
            }
        });
        this.xMaxSpinner.setToolTipText(Resource.getLabel("borne_x_max"));
        mainPanel.add(GUIFactory.createPanel(xMaxSpinner),
                new MeshZone(5, 2, 4, 1));


        // Spinner : borne y min :
        this.yMinSpinner = GUIFactory.createSpinnerNum(printShot != null
                        ? printShot.getYMinBound() : 0.0,
                -1.0e100, 1.0e100, ProjectUtils.getProject().getGridSize(), 30,
                GUIFactory.DECIMAL_FORMATTER_000);
        this.yMinSpinner.setMinimumSize(new Dimension(80, 24));
        this.yMinSpinner.setPreferredSize(new Dimension(80, 24));
        this.yMinSpinner.addChangeListener(new ChangeListener()
        {
            public void stateChanged(final ChangeEvent e)
            {
                validationButton.setEnabled(true);
                cancellationButton.setEnabled(true);
            }
        });
        this.yMinSpinner.setToolTipText(Resource.getLabel("borne_y_min"));
        mainPanel.add(GUIFactory.createPanel(yMinSpinner),
                new MeshZone(3, 3, 4, 1));


        // Spinner : borne y max :
        this.yMaxSpinner = GUIFactory.createSpinnerNum(printShot != null
                        ? printShot.getYMaxBound() : 10.0,
                -1.0e100, 1.0e100, ProjectUtils.getProject().getGridSize(), 30,
                GUIFactory.DECIMAL_FORMATTER_000);
        this.yMaxSpinner.setMinimumSize(new Dimension(80, 24));
        this.yMaxSpinner.setPreferredSize(new Dimension(80, 24));
        // As for the other spinners, any change enables validation and cancellation.
        this.yMaxSpinner.addChangeListener(new ChangeListener()
        {
            public void stateChanged(final ChangeEvent e)
            {
                validationButton.setEnabled(true);
                cancellationButton.setEnabled(true);

            }
        });
        this.yMaxSpinner.setToolTipText(Resource.getLabel("borne_y_max"));
        mainPanel.add(GUIFactory.createPanel(yMaxSpinner),
                new MeshZone(3, 1, 4, 1));


        // apercu du cliche :
        this.previewComponent = new JComponent()
        {
            // The rendered image is scaled into the component, inset 10 px on each side, 15 px at
            // the top and 7 px at the bottom, e.g. a 400x300 component draws a 380x278 image at
            // (10, 15).
            protected void paintComponent(final Graphics g)
            {
                super.paintComponent(g);
                final Graphics2D g2d = (Graphics2D)g;
                g2d.drawImage(printShot.getFullSizeImage(), 10, 15,
                        getWidth() - 20, getHeight() - 22, this);
            }
        };
        // The titled border occupies the margins left around the image.
        this.previewComponent.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("apercu")));
        mainPanel.add(this.previewComponent,
                new MeshZone(0, 5, 20, 10));


        // Bouton supprimer :
        final JButton deleteButton = new JButton(Resource.getLabel("bouton_supprimer"), Image.getIcon("delete_trash_icon.png"));
        deleteButton.setToolTipText(Resource.getLabel("supprimer_tip"));
        deleteButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent e)
            {
                // The selected index is taken before removal so the same position can be selected
                // again once the list is rebuilt.
                final int index = printItemTab.getPrintShotList().getSelectedIndex();
                MainFrame.getMainFrame().getPrintShotManager().remove(printShot);
                printItemTab.getPrintShotList().clearSelection();
                // The list is rebuilt from the printable's current shots, which no longer include
                // the removed one.
                printItemTab.getPrintShotList().setListData(
                        PrintingPreparationTask.getGraphicsPrintShotsForPrintable(printItemTab.getPrintItem().getPrintable()));
                printItemTab.getPrintShotListScrollPane().revalidate();
                printItemTab.getPrintShotList().repaint();
                // Selection is clamped to the last entry, e.g. removing index 2 of three shots
                // leaves two and selects index 1; nothing is selected when the list is empty or
                // nothing was selected before.
                if (printItemTab.getPrintShotList().getModel().getSize() > 0 && index > -1)
                    printItemTab.getPrintShotList().setSelectedIndex(Math.min(index, printItemTab.getPrintShotList().getModel().getSize()-1));
            }
        });
        // Deletion is offered only when the list held more than one shot when this panel was
        // built.
        deleteButton.setEnabled(printItemTab.getPrintShotList().getModel().getSize() > 1);
        mainPanel.add(GUIFactory.createPanel(deleteButton),
                new MeshZone(16, 1, 4, 1));


        // bouton dupliquer le cliché :
        final JButton duplicateButton = new JButton(Resource.getLabel("dupliquer"), Image.getIcon("duplicate_icon.png"));
        duplicateButton.setToolTipText(Resource.getLabel("dupliquer_tip"));
        duplicateButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent e)
            {
                // Pending edits are resolved first, validated or discarded by the user's choice,
                // so the copy starts from a settled state.
                ensureValidationIsMade();
                // The copy is built in the same context used for rendering: no current stage for a
                // project, or the situation's stage and the situation itself made current, with
                // the previous values restored afterwards.
                if (printItemTab.getPrintItem().getPrintable() instanceof Project)
                {
                    // cas du projet : aucun etage courant pendant la copie du cliche
                    final Project project = (Project)printItemTab.getPrintItem().getPrintable();
                    final Stage tempCurrentStage = project.getCurrentStage();
                    project.setCurrentStage(null);
                    MainFrame.getMainFrame().getPrintShotManager().add(
                            new GraphicsPrintShot(printShot));
                    project.setCurrentStage(tempCurrentStage);
                }
                else
                {
                    // cas d'une situation : etage et situation courants temporairement remplaces
                    final Situation situation = (Situation)printItemTab.getPrintItem().getPrintable();
                    final Stage tempCurrentStage
                            = ProjectUtils.getProject().getCurrentStage();
                    ProjectUtils.getProject().setCurrentStage(situation.getStage());
                    final Situation tempCurrentSituation = situation.getStage().getCurrentSituation();
                    situation.getStage().setCurrentSituation(situation);
    
                    MainFrame.getMainFrame().getPrintShotManager().add(
                            new GraphicsPrintShot(printShot));
    
                    situation.getStage().setCurrentSituation(tempCurrentSituation);
                    ProjectUtils.getProject().setCurrentStage(tempCurrentStage);
                }
                printItemTab.getPrintShotList().clearSelection();
                // After the rebuild the last entry of the list is selected.
                printItemTab.getPrintShotList().setListData(PrintingPreparationTask.getGraphicsPrintShotsForPrintable(
                        printItemTab.getPrintItem().getPrintable()));
                printItemTab.getPrintShotListScrollPane().revalidate();
                printItemTab.getPrintShotList().repaint();
                printItemTab.getPrintShotList().setSelectedIndex(
                        printItemTab.getPrintShotList().getModel().getSize() - 1);
            }
        });
        mainPanel.add(GUIFactory.createPanel(duplicateButton),
                new MeshZone(16, 0, 4, 1));
        

        // bouton modifier parametres echelle :
        final JButton scaleParameterButton = new JButton(Resource.getLabel("modifier_parametres_echelle"));
        scaleParameterButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent e)
            {
                // The dialog receives the shot and edits its scale settings directly, which is why
                // the snapshot fields are needed to undo them.
                new ScaleParameterDialog(printItemTab.getGraphicsConfigurationDialog(),
                        Resource.getLabel("parametres_echelle_cliche"),
                        printShot);
                // Both buttons are enabled once the dialog call returns, whether or not anything
                // was changed.
                validationButton.setEnabled(true);
                cancellationButton.setEnabled(true);
            }
        });
        mainPanel.add(GUIFactory.createPanel(scaleParameterButton),
                new MeshZone(0, 4, 6, 1));


        // label : echelle retenue :
        this.scaleLabel = GUIFactory.createLabel2(Resource.getLabel("echelle_retenue") + " : 1:"
                        + (printShot != null ? Tools.formatValue(printShot.getAppliedScale(), GUIFactory.INTEGER_FORMATTER)
                        : "1"),
                null);
        this.scaleLabel.setPreferredSize(new Dimension(140, 24));
        mainPanel.add(GUIFactory.createPanel(scaleLabel),
                new MeshZone(6, 4, 5, 1));

        // label : dimensions :
        final JLabel label = GUIFactory.createLabel2(Resource.getLabel("dimensions_scene") + " :", null);
        label.setPreferredSize(new Dimension(320, 24));
        mainPanel.add(GUIFactory.createPanel(label),
                new MeshZone(0, 0, 10, 1));



        // Bouton : reinitialiser les bornes :
        final JButton resetViewButton = new JButton(Resource.getLabel("reinitialiser"), Image.getIcon("zoom_init_icon.png"));
        resetViewButton.setToolTipText(Resource.getLabel("reinitialiser_tip"));
        resetViewButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent e)
            {
                // The printable's full graphical extent, queried with a null argument, replaces
                // the spinner values only; the shot keeps its bounds until validation.
                final GraphicalBounds graphicalBounds
                        = printItemTab.getPrintItem().getPrintable()
                            .getGraphicalBounds(null);
                xMinSpinner.setValue(graphicalBounds.getXMin());
                xMaxSpinner.setValue(graphicalBounds.getXMax());
                yMinSpinner.setValue(graphicalBounds.getYMin());
                yMaxSpinner.setValue(graphicalBounds.getYMax());
                validationButton.setEnabled(true);
                cancellationButton.setEnabled(true);
            }
        });
        mainPanel.add(GUIFactory.createPanel(resetViewButton),
            new MeshZone(9, 2, 4, 1));
    }


    /**
     * Renders the shot of a tab again.
     */
    private static void updateFullSizeImage(final PrintItemTab aPrintItemTab, final GraphicsPrintShot aPrintShot)
    {
        // Static so that propagation can re-render shots belonging to other tabs. A project is
        // rendered with its current stage cleared, which is restored afterwards.
        if (aPrintItemTab.getPrintItem().getPrintable() instanceof Project)
        {
            // cas du projet : aucun etage courant pendant la generation de l'image
            final Project project = (Project)aPrintItemTab.getPrintItem().getPrintable();
            final Stage tempCurrentStage = project.getCurrentStage();
            project.setCurrentStage(null);
            aPrintShot.updateFullSizeImage();
            project.setCurrentStage(tempCurrentStage);
        }
        else
        {
            // cas d'une situation : etage et situation courants temporairement remplaces
            final Situation situation = (Situation) aPrintItemTab.getPrintItem().getPrintable();
            final Stage tempCurrentStage
                    = ProjectUtils.getProject().getCurrentStage();
            ProjectUtils.getProject().setCurrentStage(situation.getStage());
            final Situation tempCurrentSituation = situation.getStage().getCurrentSituation();
            situation.getStage().setCurrentSituation(situation);
    
            aPrintShot.updateFullSizeImage();
    
            situation.getStage().setCurrentSituation(tempCurrentSituation);
            ProjectUtils.getProject().setCurrentStage(tempCurrentStage);
        }
    }

    /**
     * Asks the user to settle pending edits: it does nothing when the validate button is disabled,
     * since there is nothing pending.
     */
    public void ensureValidationIsMade()
    {
        if (!validationButton.isEnabled())
            return;
        final String s;
        // The message names either the project or the situation, with the situation's name shown
        // in quotes.
        if (printItemTab.getPrintItem().getPrintable() instanceof Project)
            s = Resource.getLabel("le_projet");
        else
            s = Resource.getLabel("la_situation") + " \""
                    + printItemTab.getPrintItem().getPrintable().getName() + "\"";
        // The label lookup gets the pair %p and the name text; Yes validates, and any other
        // answer, including closing the dialog, cancels the changes.
        if (JOptionPane.showConfirmDialog(printItemTab.getGraphicsConfigurationDialog(),
                    Resource.getLabel("confirmation_fermer_sans_valider", new String[]{"%p", s}),
                    Resource.getLabel("confirmation"), JOptionPane.YES_NO_OPTION)
                == JOptionPane.YES_OPTION)
        {
            validationButton.doClick();
        }
        else
            cancellationButton.doClick();
    }


}
