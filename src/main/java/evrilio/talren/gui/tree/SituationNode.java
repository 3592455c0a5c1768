/*
 * Represents one situation as a leaf in the staging tree, under the StageNode that owns it. It
 * builds the node's HTML label, its layered icon and some extra painting from the situation's
 * loaded results and its worst control gravity. Selecting the node opens the situation's property
 * panel or its results. The context menu calculates, reorders, deletes, duplicates or inserts
 * situations through undoable edits, and the tool set chooses the drawing tools for whichever
 * property panel is shown. customizePaint re-parses the string built by getText, so the bold-tag
 * layout of that label is a contract between the two methods.
 */
package evrilio.talren.gui.tree;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.geom.Line2D;
import java.util.Enumeration;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.tree.TreeNode;

import evrilio.common.EmptyEnumeration;
import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.CircularSearchType;
import evrilio.talren.business.EarthPressureType;
import evrilio.talren.business.IntervalType;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.Situation;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.WallBaseDeterminationType;
import evrilio.talren.business.WallStabilityCalculationType;
import evrilio.talren.business.control.ControlGravity;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.MenuPanel;
import evrilio.talren.gui.UpdateType;
import evrilio.talren.gui.WhatIsWrongDialog;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.propertypanel.AbstractIntervalSurfacePropertyPanel;
import evrilio.talren.gui.propertypanel.AutomaticCircularSurfacePropertyPanel;
import evrilio.talren.gui.propertypanel.EarthPressurePropertyPanel;
import evrilio.talren.gui.propertypanel.ManualCircularSurfacePropertyPanel;
import evrilio.talren.gui.propertypanel.PolygonalSurfacePropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;
import evrilio.talren.gui.propertypanel.SituationPropertyPanel;
import evrilio.talren.gui.propertypanel.StabilityResultPropertyPanel;
import evrilio.talren.gui.propertypanel.UnconditionalPropertyPanelChangeAction;
import evrilio.talren.gui.tool.EarthPressureRangeDrawingTool;
import evrilio.talren.gui.tool.ImposedPassagePointModificationTool;
import evrilio.talren.gui.tool.InertSelectionTool;
import evrilio.talren.gui.tool.LeftInputIntervalPointModificationTool;
import evrilio.talren.gui.tool.LeftOutputIntervalPointModificationTool;
import evrilio.talren.gui.tool.LimitEmergenceAbscissaModificationTool;
import evrilio.talren.gui.tool.ManualSearchAreaModificationTool;
import evrilio.talren.gui.tool.PolygonalSurfaceDrawingTool;
import evrilio.talren.gui.tool.ResultSelectionTool;
import evrilio.talren.gui.tool.RightInputIntervalPointModificationTool;
import evrilio.talren.gui.tool.RightOutputIntervalPointModificationTool;
import evrilio.talren.gui.tool.Tool;
import evrilio.talren.gui.tool.ToolSet;
import evrilio.talren.gui.tool.WallBasePoint1ModificationTool;
import evrilio.talren.gui.tool.WallBasePoint2ModificationTool;
import evrilio.talren.gui.undo.SituationAdditionEdit;
import evrilio.talren.gui.undo.SituationDeletionEdit;
import evrilio.talren.gui.undo.SituationDuplicationEdit;
import evrilio.talren.gui.undo.SituationsSwitchEdit;
import evrilio.talren.gui.wizard.AdditionMode;
import evrilio.talren.gui.wizard.SituationAdditionWizard;

public class SituationNode extends AbstractControllableNode {
    /**
     * Parent node returned by getParent; the situation itself is also passed to the superclass,
     * which exposes it as the controllable used for all control checks here.
     */
    private final StageNode stageNode;
    private final Situation situation;

    /**
     * Solid underline for the title when the situation's result files exist and are loaded.
     */
    private static final BasicStroke LINE_STROKE = new BasicStroke(1.2f);
    /**
     * Dashed underline, 3 pixels drawn and 2 skipped, used when result files exist but are not
     * loaded.
     */
    private static final BasicStroke DASHED_LINE_STROKE = new BasicStroke(1.2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1, new float[]{3, 2}, 0);

    public SituationNode(StageNode stageNode, Situation situation) {
        // The situation is the controllable whose controls drive the icon overlay, the label
        // padding and the menu's diagnostic entry.
        super(situation);
        this.stageNode = stageNode;
        this.situation = situation;
    }

    public StageNode getStageNode() {
        return stageNode;
    }

    public Situation getSituation() {
        return situation;
    }

    /**
     * A situation node has no children, so every child query returns an empty answer. getIndex
     * returns -1 for any node, isLeaf returns true and children is an empty enumeration.
     */
    public TreeNode getChildAt(int childIndex) {
        return null;
    }

    public int getChildCount() {
        return 0;
    }

    public TreeNode getParent() {
        return stageNode;
    }

    public int getIndex(TreeNode node) {
        return -1;
    }

    public boolean getAllowsChildren() {
        return false;
    }

    public boolean isLeaf() {
        return true;
    }

    public Enumeration children() {
        return new EmptyEnumeration();
    }

    public String getText(boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren) {
        // The first bold block always holds the situation name. customizePaint underlines exactly
        // this block, so it must stay the first <b>...</b> pair.
        String string = "<b>" + Resource.getLabel("situation") + " \"" + situation.getName() + "\"</b>";
        // Any exception while reading results is swallowed, so the label then falls back to the
        // name alone, plus error padding if a control fails.
        try {
            // Coefficients are shown only when result files exist, are loaded, a critical failure
            // surface is present and that surface has no F error.
            if (situation.resultFilesExist() && situation.areResultFilesLoaded()) {
                FailureSurface criticalFailureSurface = situation.getStabilityResultManager().getCriticalFailureSurface();
                if (criticalFailureSurface != null && criticalFailureSurface.getFError() == null) {
                    double f = criticalFailureSurface.getTotalF();
                    // Yield design shows gammaRd | F and optionally Xf, all in black, with no
                    // comparison against a minimum.
                    if (situation.getCalculationMethod().isYieldDesign()) {
                        string += "&nbsp;&nbsp;<b>[&nbsp;";
                        // Display gammaRd (in black)
                        double gammaRd = situation.getGammaRdDeterminationType().getEffectiveGammaRd(situation);
                        string += "<font color='#000000'>" + PropertyPanelUtils.formatSafetyCoefficient(gammaRd) + "</font>";
                        string += "&nbsp;|&nbsp;";
                        // Display gammaSD (in black)
                        string +=
                                "<font color='#000000'>" + PropertyPanelUtils.formatSafetyCoefficient(f) + "</font>";
                        // && binds tighter than ||. Xf is shown when the search type is manual, or
                        // when it is automatic and the search status is non-null and followed by
                        // an Xf value.
                        boolean xfShown = situation.getXFSearchType().isAutomatic() && situation.getStabilityResultManager().getXFSearchStatus() != null && situation.getStabilityResultManager().getXFSearchStatus().isFollowedByXFValue() || !situation.getXFSearchType().isAutomatic();
                        if (xfShown) {
                            // X_F is shown when it is set manually or when the automatic search produced a value
                            string += "&nbsp;|&nbsp;";
                            // Display Xf (in black)
                            double xf = situation.getXF();
                            string += "<font color='#000000'>" + PropertyPanelUtils.formatSafetyCoefficient(xf) + "</font>";
                        }
                        // This closes the second bold block. customizePaint measures its width to
                        // place the gravity icon.
                        string += "&nbsp;]</b>";
                    } else {
                        // We have ordinary safety coefficients here
                        string += "&nbsp;&nbsp;<b>[&nbsp;";
                        // Display gammaRd (in black)
                        double gammaRd = situation.getGammaRdDeterminationType().getEffectiveGammaRd(situation);
                        string += "<font color='#000000'>" + PropertyPanelUtils.formatSafetyCoefficient(gammaRd) + "</font>";
                        string += "&nbsp;|&nbsp;";
                        // Display gammaSD (in red if too low, in green otherwise)
                        double gammaMin = situation.getSafetyFactorSet().getGammaMin();
                        // Example: with gammaMin 1.5, an F of 1.3 is shown in red and an F of 1.5
                        // or more in green, since the test is a strict less-than.
                        if (f < gammaMin) {
                            // Gamma is too low (in red)
                            string +=
                                    "<font color='#FF0000'>" + PropertyPanelUtils.formatSafetyCoefficient(f) + "</font>";
                        } else {
                            // Gamma is ok (in green)
                            string +=
                                    "<font color='#009F00'>" + PropertyPanelUtils.formatSafetyCoefficient(f) + "</font>";
                        }
                        string += "&nbsp;]</b>";
                    }
                }
            }
        } catch (Exception e) {
        }
        // Eight non-breaking spaces reserve room at the end of the label for the gravity icon that
        // customizePaint draws past the measured text. A null worst gravity means no icon and no
        // padding.
        if (controllable.getControls(new DefaultControlSet()).getWorstGravity() != null) {
            //Allocate place for error icons
            string += "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
        }
        return string;
    }

    /**
     * Builds the icon by passing a base situation icon name followed by overlay names. Slots that
     * match no case keep "empty_icon.png".
     */
    public Icon getIcon(boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren) {
        String parametricalAnalysisOrWallLayeredIcon = "empty_icon.png";
        String calculationMethodLayeredIcon = "empty_icon.png";
        // Wall overlays are possible only when the project-level stability type is
        // WALL_CALCULATION. Otherwise the situation's own wall setting is ignored.
        boolean wallPossible = situation.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION;
        boolean wallCalculation = wallPossible && situation.getWallStabilityCalculationType().isWallCalculation();
        // In wall calculations the calculation-method slot stays empty and the second slot shows
        // external or internal wall mode. Any wall type other than LOCAL_EXTERNAL_CALCULATION gets
        // the internal icon.
        if (wallCalculation) {
            parametricalAnalysisOrWallLayeredIcon = situation.getWallStabilityCalculationType() == WallStabilityCalculationType.LOCAL_EXTERNAL_CALCULATION ?
                    "wall_external_layered_icon.png" : "wall_internal_layered_icon.png";
        } else {
            if (situation.getCalculationMethod() == CalculationMethod.BISHOP) {
                calculationMethodLayeredIcon = "bishop_layered_icon.png";
            } else if (situation.getCalculationMethod() == CalculationMethod.FELLENIUS) {
                calculationMethodLayeredIcon = "fellenius_layered_icon.png";
            } else if (situation.getCalculationMethod() == CalculationMethod.PERTURBATIONS) {
                calculationMethodLayeredIcon = "perturbations_layered_icon.png";
            } else if (situation.getCalculationMethod() == CalculationMethod.YIELD_DESIGN) {
                calculationMethodLayeredIcon = "yield_design_layered_icon.png";
            }
            if (situation.getParametricalAnalysis() == ParametricalAnalysis.VARIABILITY) {
                parametricalAnalysisOrWallLayeredIcon = "variability_layered_icon.png";
            } else if (situation.getParametricalAnalysis() == ParametricalAnalysis.NAIL_HEAD_STRESS) {
                parametricalAnalysisOrWallLayeredIcon = "xt_layered_icon.png";
            } else if (situation.getParametricalAnalysis() == ParametricalAnalysis.XQ) {
                parametricalAnalysisOrWallLayeredIcon = "xq_layered_icon.png";
            } else if (situation.getParametricalAnalysis() == ParametricalAnalysis.EARTH_PRESSURE) {
                // For earth-pressure analysis, only ACTIVE_EARTH_PRESSURE gives the pa icon. Every
                // other earth pressure type gives the pb icon.
                parametricalAnalysisOrWallLayeredIcon = situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE ? "pa_layered_icon.png" : "pb_layered_icon.png";
            }
        }
        // The worst control gravity adds a fourth overlay. When no control reports a gravity, only
        // the three base layers are used.
        ControlGravity controlGravity = controllable.getControls(new DefaultControlSet()).getWorstGravity();
        if (controlGravity == ControlGravity.ERROR) {
            return Image.getIcon("situation_icon.png", calculationMethodLayeredIcon, parametricalAnalysisOrWallLayeredIcon, "error_message_layered_icon.png");
        } else if (controlGravity == ControlGravity.TEMPORARY_ERROR) {
            return Image.getIcon("situation_icon.png", calculationMethodLayeredIcon, parametricalAnalysisOrWallLayeredIcon, "temporary_error_message_layered_icon.png");
        } else if (controlGravity == ControlGravity.WARNING) {
            return Image.getIcon("situation_icon.png", calculationMethodLayeredIcon, parametricalAnalysisOrWallLayeredIcon, "warning_message_layered_icon.png");
        } else if (controlGravity == ControlGravity.INFORMATION) {
            return Image.getIcon("situation_icon.png", calculationMethodLayeredIcon, parametricalAnalysisOrWallLayeredIcon, "info_message_layered_icon.png");
        } else {
            return Image.getIcon("situation_icon.png", calculationMethodLayeredIcon, parametricalAnalysisOrWallLayeredIcon);
        }
    }

    /**
     * Paints on top of the default rendering. It re-splits the getText HTML into up to two bold
     * and two plain segments, measures each in the current font, underlines the name and draws the
     * gravity icon after the text.
     */
    public void customizePaint(Graphics2D g2d, boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus,
                               int indexInChildren) {
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Example: for "<b>Situation "A"</b>&nbsp;&nbsp;<b>[&nbsp;1.2&nbsp;]</b>", startB1 is 0
        // and text_B1 is the name. text_1 is the two spaces, text_B2 is the bracket and text_2 is
        // empty.
        String rawText = getText(mouseOnNode, selected, expanded, hasFocus, indexInChildren);
        int startB1 = rawText.indexOf("<b>");
        int endB1 = rawText.indexOf("</b>");
        // The search for the second pair starts just after the first "</b>" (4 characters). When
        // there is no result bracket, startB2 is -1 and all trailing text, such as error padding,
        // goes into text_1.
        int startB2 = rawText.indexOf("<b>", endB1 + 4);
        int endB2 = rawText.indexOf("</b>", endB1 + 4);
        String text_B1 = rawText.substring(startB1 + 3, endB1);
        String text_1 = startB2 > -1 ? rawText.substring(endB1 + 4, startB2) : rawText.substring(endB1 + 4);
        text_B1 = Tools.convertToPretty(text_B1);
        text_1 = Tools.convertToPretty(text_1);
        String text_B2 = "";
        String text_2 = "";
        if (startB2 > -1 && endB2 > -1) {
            text_B2 += rawText.substring(startB2 + 3, endB2);
            text_2 += rawText.substring(endB2 + 4);
            text_B2 = Tools.convertToPretty(text_B2);
            text_2 = Tools.convertToPretty(text_2);
        }
        // Bold parts are measured with a bold derivation of the current font, so the summed widths
        // follow the bold/plain rendering of the HTML label.
        double sizeB1 = g2d.getFont().deriveFont(Font.BOLD).getStringBounds(text_B1, g2d.getFontRenderContext()).getWidth();
        double size1 = g2d.getFont().getStringBounds(text_1, g2d.getFontRenderContext()).getWidth();
        double sizeB2 = g2d.getFont().deriveFont(Font.BOLD).getStringBounds(text_B2, g2d.getFontRenderContext()).getWidth();
        double size2 = g2d.getFont().getStringBounds(text_2, g2d.getFontRenderContext()).getWidth();
        if (situation.resultFilesExist()) {
            if (situation.areResultFilesLoaded())
                g2d.setStroke(LINE_STROKE);
            else
                g2d.setStroke(DASHED_LINE_STROKE);
            // The underline runs at y = 17 from x = 24 to 21 + sizeB1, so it spans roughly the
            // bold name. Its solid or dashed stroke shows whether the results are loaded.
            g2d.draw(new Line2D.Double(24, 17, 21 + sizeB1, 17));
        }
        ControlGravity controlGravity = controllable.getControls(new DefaultControlSet()).getWorstGravity();
        int offset = 7;
        if (controlGravity == ControlGravity.ERROR) {
            // The icon x position is the total measured width of all four segments plus 7. The
            // trailing spaces added in getText keep this area clear of text.
            g2d.drawImage(Image.getImage("error_message_layered_icon.png"), (int) (sizeB1 + size1 + sizeB2 + size2) + offset, -1, null);
        } else if (controlGravity == ControlGravity.TEMPORARY_ERROR) {
            g2d.drawImage(Image.getImage("temporary_error_message_layered_icon.png"), (int) (sizeB1 + size1 + sizeB2 + size2) + offset, -1, null);
        } else if (controlGravity == ControlGravity.WARNING) {
            g2d.drawImage(Image.getImage("warning_message_layered_icon.png"), (int) (sizeB1 + size1 + sizeB2 + size2) + offset, -1, null);
        } else if (controlGravity == ControlGravity.INFORMATION) {
            g2d.drawImage(Image.getImage("info_message_layered_icon.png"), (int) (sizeB1 + size1 + sizeB2 + size2) + offset, -1, null);
        }
    }

    /**
     * Wait mode is switched on for the whole selection and turned off at the end.
     */
    public void doSelectionAction() {
        MainFrame.getMainFrame().getCursorManager().setWaitMode(true);
        // Results are shown directly only if result files exist and the situation still passes the
        // calculation check. Stale results are deleted and the property panel is shown instead.
        if (situation.resultFilesExist())
            //if the previous calculation is not valid anymore
            if (!situation.isValidForCalculation(false)) {
                // We delete all the results as they might not be compatible with the current data
                situation.removeResultFiles();
                // We show the property panel
                MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new SituationPropertyPanel(getSituation())));
            } else
                // In the other case we directly show the results
                MenuPanel.goToResultsAction(situation);
        else
            // We show the property panel
            MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new SituationPropertyPanel(getSituation())));
        // The project's current stage and the stage's current situation are set only after the
        // panel choice. The final updateAll then refreshes everything except the tree with the new
        // current situation.
        situation.getStage().getProject().setCurrentStage(situation.getStage());
        situation.getStage().setCurrentSituation(situation);
        MainFrame.getMainFrame().updateAll(UpdateType.ALL_WITHOUT_TREE);
        MainFrame.getMainFrame().getCursorManager().setWaitMode(false);
    }

    @Override
    public JComponent[] getContextualMenuContent(int indexInChildren) {
        // Menu entries are built fresh on each call, so their enabled states reflect the
        // situation's state at the moment the menu opens.
        return new JComponent[]
                {new ContextualTitleLabel(Resource.getLabel("situation") + " \"" + situation.getName() + "\""),
                        new JPopupMenu.Separator(),
                        new ContextualMenuItem(Resource.getLabel("qu_est_ce_qui_ne_va_pas"),
                                Image.getIcon("what_is_wrong_icon.png"), !controllable.getControls(new DefaultControlSet()).isPassed(),
                                new ActionListener() {
                                    public void actionPerformed(ActionEvent e) {
                                        WhatIsWrongDialog.showWhatIsWrongDialog(situation);
                                    }
                                }),
                        new ContextualMenuItem(Resource.getLabel("calculer_situation"),
                                Image.getIcon("calculate_icon.png"), situation.isValidForCalculation(false),
                                new ActionListener() {
                                    public void actionPerformed(ActionEvent e) {
                                        MenuPanel.calculateAction(situation);
                                    }
                                }),
                        new ContextualMenuItem(Resource.getLabel("acceder_resultats"),
                                Image.getIcon("results_icon.png"), situation.resultFilesExist() || situation.areResultFilesLoaded(),
                                new ActionListener() {
                                    public void actionPerformed(ActionEvent e) {
                                        MenuPanel.goToResultsAction(situation);
                                    }
                                }),
                        new JPopupMenu.Separator(),
                        new ContextualMenuItem(Resource.getLabel("monter_situation"), Image.getIcon("push_up_icon.png"),
                                indexInChildren > 0, new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                pushUpAction();
                            }
                        }).setAccelerator2(KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.CTRL_DOWN_MASK)),
                        new ContextualMenuItem(Resource.getLabel("descendre_situation"), Image.getIcon("push_down_icon.png"),
                                indexInChildren < situation.getStage().getSituationCount() - 1, new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                pushDownAction();
                            }
                        }).setAccelerator2(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.CTRL_DOWN_MASK)),
                        new ContextualMenuItem(Resource.getLabel("supprimer_situation"),
                                Image.getIcon("situation_icon.png", "delete_cross_icon.png"), new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                // The deletion edit is run through doo() and the result is
                                // registered with the undo manager before the whole frame
                                // refreshes, so it can be undone.
                                MainFrame.getMainFrame().getUndoManager().addEdit(new SituationDeletionEdit(situation, situation.getStage()).doo());
                                MainFrame.getMainFrame().updateAll();
                            }
                        }),
                        new JPopupMenu.Separator(),
                        new ContextualMenuItem(Resource.getLabel("dupliquer_situation"),
                                Image.getIcon("duplicate_icon.png"), new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                // The silent duplicate mode is passed the stage and this
                                // situation. The new situation is used only if the wizard reports
                                // it was validated.
                                SituationAdditionWizard wizard = new SituationAdditionWizard(AdditionMode.SILENTLY_DUPLICATE, situation.getStage(), situation);
                                if (wizard.isValidated()) {
                                    // This local variable shadows the field.
                                    // SituationNode.this.situation is therefore needed below to
                                    // reach the node's own situation and its stage.
                                    Situation situation = wizard.getSituation();
                                    MainFrame.getMainFrame().getUndoManager().addEdit(new SituationDuplicationEdit(situation, wizard.getFutureIndex(), SituationNode.this.situation.getStage(), wizard.getDuplicatedSituation()).doo());
                                    MainFrame.getMainFrame().updateAll();
                                    // Selecting the new situation happens after updateAll, so the
                                    // staging panel already contains it.
                                    MainFrame.getMainFrame().getStagingPanel().selectSituation(situation);
                                }
                            }
                        }),
                        new ContextualMenuItem(Resource.getLabel("inserer_situation_avant"),
                                Image.getIcon("push_up_icon.png", "create_layered_icon.png"), new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                // Same flow as duplication, but with an addition edit. The
                                // wizard's future index decides where in the stage the new
                                // situation lands.
                                SituationAdditionWizard wizard = new SituationAdditionWizard(AdditionMode.SILENTLY_INSERT_BEFORE, situation.getStage(), situation);
                                if (wizard.isValidated()) {
                                    Situation situation = wizard.getSituation();
                                    MainFrame.getMainFrame().getUndoManager().addEdit(new SituationAdditionEdit(situation, wizard.getFutureIndex(), SituationNode.this.situation.getStage()).doo());
                                    MainFrame.getMainFrame().updateAll();
                                    MainFrame.getMainFrame().getStagingPanel().selectSituation(situation);
                                }
                            }
                        }),
                        new ContextualMenuItem(Resource.getLabel("inserer_situation_apres"),
                                Image.getIcon("push_down_icon.png", "create_layered_icon.png"), new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                SituationAdditionWizard wizard = new SituationAdditionWizard(AdditionMode.SILENTLY_INSERT_AFTER, situation.getStage(), situation);
                                if (wizard.isValidated()) {
                                    Situation situation = wizard.getSituation();
                                    MainFrame.getMainFrame().getUndoManager().addEdit(new SituationAdditionEdit(situation, wizard.getFutureIndex(), SituationNode.this.situation.getStage()).doo());
                                    MainFrame.getMainFrame().updateAll();
                                    MainFrame.getMainFrame().getStagingPanel().selectSituation(situation);
                                }
                            }
                        }),
                        new ContextualMenuItem(Resource.getLabel("dupliquer_inserer_phase_avec_assistant") + "...",
                                Image.getIcon("duplicate_icon.png", "create_layered_icon.png", "wizard_layered_icon.png"), new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                // The wizard mode lets the user pick duplication or insertion. The
                                // branch then records the matching edit type, with a duplication
                                // edit also receiving the source situation.
                                SituationAdditionWizard wizard = new SituationAdditionWizard(AdditionMode.DUPLICATE_OR_INSERT, situation.getStage(), situation);
                                if (wizard.isValidated()) {
                                    if (wizard.isDuplication()) {
                                        Situation situation = wizard.getSituation();
                                        MainFrame.getMainFrame().getUndoManager().addEdit(new SituationDuplicationEdit(situation, wizard.getFutureIndex(), SituationNode.this.situation.getStage(), wizard.getDuplicatedSituation()).doo());
                                        MainFrame.getMainFrame().updateAll();
                                        MainFrame.getMainFrame().getStagingPanel().selectSituation(situation);
                                    } else {
                                        Situation situation = wizard.getSituation();
                                        MainFrame.getMainFrame().getUndoManager().addEdit(new SituationAdditionEdit(situation, wizard.getFutureIndex(), SituationNode.this.situation.getStage()).doo());
                                        MainFrame.getMainFrame().updateAll();
                                        MainFrame.getMainFrame().getStagingPanel().selectSituation(situation);
                                    }
                                }
                            }
                        })};
    }

    /**
     * Swaps the situation with its predecessor in the stage through an undoable switch edit.
     * Example: at index 2 it swaps with the situation at index 1. At index 0 nothing changes and
     * false is returned.
     */
    public boolean pushUpAction() {
        int indexInChildren = situation.getStage().getSituations().indexOf2(situation);
        if (indexInChildren > 0) {
            MainFrame.getMainFrame().getUndoManager().addEdit(new SituationsSwitchEdit(situation, situation.getStage().getSituation(indexInChildren - 1), SituationNode.this.situation.getStage()).doo());
            MainFrame.getMainFrame().updateAll();
            return true;
        } else
            return false;
    }

    /**
     * Mirror of pushUpAction. It swaps with the situation at index + 1 only while the situation is
     * not last, so with 4 situations it returns false at index 3.
     */
    public boolean pushDownAction() {
        int indexInChildren = situation.getStage().getSituations().indexOf2(situation);
        if (indexInChildren < situation.getStage().getSituationCount() - 1) {
            MainFrame.getMainFrame().getUndoManager().addEdit(new SituationsSwitchEdit(situation, situation.getStage().getSituation(indexInChildren + 1), SituationNode.this.situation.getStage()).doo());
            MainFrame.getMainFrame().updateAll();
            return true;
        } else
            return false;
    }

    /**
     * The returned ToolSet reads this node's situation each time it is queried, so tool lists
     * follow the current search and interval settings. In every branch, the default tool class
     * equals the class of the first tool in getTools for the same panel.
     */
    @Override
    public ToolSet getToolSet() {
        return new ToolSet() {

            @SuppressWarnings("unchecked")
            public Tool<?>[] getTools(PropertyPanel propertyPanel) {
                // The wall panel takes precedence over every other panel type. A manual wall base
                // gets the two base-point tools, and any other base determination gets only the
                // inert selection tool.
                if (propertyPanel.mustShowWallPanel()) {
                    if (propertyPanel.getSituationForWallPanel().getWallInfoForWall(propertyPanel.getSituationForWallPanel().getSelectedWall()).getBaseDeterminationType() == WallBaseDeterminationType.MANUAL_BASE)
                        return new Tool[]{new WallBasePoint1ModificationTool(), new WallBasePoint2ModificationTool()};
                    else
                        return new Tool[]{new InertSelectionTool()};
                } else {
                    if (propertyPanel instanceof AutomaticCircularSurfacePropertyPanel) {
                        // An imposed passage point adds its own tool after the limit emergence
                        // tool. Other circular search types get only the emergence tool.
                        if (situation.getCircularSearchType() == CircularSearchType.IMPOSED_PASSAGE_POINT)
                            return new Tool[]{new LimitEmergenceAbscissaModificationTool(),
                                    new ImposedPassagePointModificationTool()};
                        else
                            return new Tool[]{new LimitEmergenceAbscissaModificationTool()};
                    } else if (propertyPanel instanceof ManualCircularSurfacePropertyPanel) {
                        if (situation.getCircularSearchType() == CircularSearchType.IMPOSED_PASSAGE_POINT)
                            return new Tool[]{new ManualSearchAreaModificationTool(),
                                    new LimitEmergenceAbscissaModificationTool(),
                                    new ImposedPassagePointModificationTool()};
                        else
                            return new Tool[]{new ManualSearchAreaModificationTool(),
                                    new LimitEmergenceAbscissaModificationTool()};
                    } else if (propertyPanel instanceof PolygonalSurfacePropertyPanel) {
                        return new Tool[]{new PolygonalSurfaceDrawingTool()};
                    } else if (propertyPanel instanceof AbstractIntervalSurfacePropertyPanel) {
                        // The right input tool is offered only for a HISTORICAL input interval,
                        // and the right output tool only for a HISTORICAL output interval. Left
                        // input and left output tools are always present, which gives 2 to 4
                        // tools.
                        if (situation.getInputIntervalType() == IntervalType.HISTORICAL)
                            if (situation.getOutputIntervalType() == IntervalType.HISTORICAL)
                                return new Tool[]{new LeftInputIntervalPointModificationTool(),
                                        new RightInputIntervalPointModificationTool(),
                                        new LeftOutputIntervalPointModificationTool(),
                                        new RightOutputIntervalPointModificationTool()};
                            else
                                return new Tool[]{new LeftInputIntervalPointModificationTool(),
                                        new RightInputIntervalPointModificationTool(),
                                        new LeftOutputIntervalPointModificationTool()};
                        else {
                            if (situation.getOutputIntervalType() == IntervalType.HISTORICAL)
                                return new Tool[]{new LeftInputIntervalPointModificationTool(),
                                        new LeftOutputIntervalPointModificationTool(),
                                        new RightOutputIntervalPointModificationTool()};
                            else
                                return new Tool[]{new LeftInputIntervalPointModificationTool(),
                                        new LeftOutputIntervalPointModificationTool()};
                        }
                    } else if (propertyPanel instanceof EarthPressurePropertyPanel) {
                        return new Tool[]{new EarthPressureRangeDrawingTool()};
                    } else if (propertyPanel instanceof StabilityResultPropertyPanel ||
                            (situation.resultFilesExist() && situation.areResultFilesLoaded()))
                        return new Tool[]{new ResultSelectionTool()};
                    else
                        return new Tool[]{new InertSelectionTool()};
                }
            }

            // Separator positions split input-interval tools from output-interval tools. Example:
            // with a HISTORICAL input, the tools are left input, right input, then output tools,
            // so the split is at 2. Otherwise only left input precedes it, so the split is at 1.
            public int[] getSeparatorIndices(PropertyPanel propertyPanel) {
                if (!propertyPanel.mustShowWallPanel())
                    if (propertyPanel instanceof AbstractIntervalSurfacePropertyPanel) {
                        if (situation.getInputIntervalType() == IntervalType.HISTORICAL)
                            return new int[]{2};
                        else
                            return new int[]{1};
                    } else
                        return new int[]{};
                else
                    return new int[]{};
            }

            @SuppressWarnings("unchecked")
            public Class<? extends Tool<?>> getDefaultToolClass(PropertyPanel propertyPanel) {
                // Uses the same branch order and conditions as getTools, so the default always
                // names a tool present in that list, the first one.
                if (propertyPanel.mustShowWallPanel()) {
                    if (propertyPanel.getSituationForWallPanel().getWallInfoForWall(propertyPanel.getSituationForWallPanel().getSelectedWall()).getBaseDeterminationType() == WallBaseDeterminationType.MANUAL_BASE)
                        return WallBasePoint1ModificationTool.class;
                    else
                        return InertSelectionTool.class;
                } else {
                    if (propertyPanel instanceof AutomaticCircularSurfacePropertyPanel)
                        return LimitEmergenceAbscissaModificationTool.class;
                    else if (propertyPanel instanceof ManualCircularSurfacePropertyPanel)
                        return ManualSearchAreaModificationTool.class;
                    else if (propertyPanel instanceof PolygonalSurfacePropertyPanel)
                        return PolygonalSurfaceDrawingTool.class;
                    else if (propertyPanel instanceof AbstractIntervalSurfacePropertyPanel)
                        return LeftInputIntervalPointModificationTool.class;
                    else if (propertyPanel instanceof EarthPressurePropertyPanel) {
                        return EarthPressureRangeDrawingTool.class;
                    } else if (propertyPanel instanceof StabilityResultPropertyPanel ||
                            (situation.resultFilesExist() && situation.areResultFilesLoaded()))
                        return ResultSelectionTool.class;
                    else
                        return InertSelectionTool.class;
                }
            }
        };
    }
}
