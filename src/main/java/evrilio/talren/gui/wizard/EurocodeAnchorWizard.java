/*
 * Runs a dialog that helps the user set Eurocode anchor parameters and pushes one derived value
 * into a target field. The user picks an anchor type and steel properties, initialised from the
 * project. A single listener recomputes gammaRD, gammaAtir and TR and shows or hides inputs after
 * every change. The mode comes from whether the model is a SafetyFactorSet. In primary mode, Send
 * writes gammaAtir into a BlankableDoubleField; otherwise it writes TR into a DoubleField. In both
 * modes, Send first stores all six inputs back into the project through undoable edits, then
 * closes the dialog.
 */
package evrilio.talren.gui.wizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import evrilio.common.GUIFactory;
import evrilio.common.LoggedDialog;
import evrilio.common.MeshLayout;
import evrilio.common.Resource;
import evrilio.talren.business.AnchorType;
import evrilio.talren.business.AnchorWizardable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SafetyFactorSet;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.BlankableDoubleFieldEdit;
import evrilio.talren.gui.undo.DoubleFieldEdit;
import evrilio.talren.gui.undo.component.AbstractDoubleField;
import evrilio.talren.gui.undo.component.BlankableDoubleField;
import evrilio.talren.gui.undo.component.DoubleField;

/**
 * Wizard d'aide à la saisie des paramètres pour les tirants selon l'Eurocode.
 */
public class EurocodeAnchorWizard extends LoggedDialog {

    /**
     * Mode de fonctionnement de l'assistant.
     */
    private final boolean primaryMode;

    /**
     * Champ dans lequel doit être inscrit le résultat.
     */
    private final AbstractDoubleField doubleField;

    /**
     * ComboBox pour le choix du type de tirant.
     */
    private final GUIFactory.PJComboBox<AnchorType> anchorTypeComboBox;

    /**
     * The labels are kept as fields, next to their spinners, so that update() can hide or show
     * each label together with its input.
     */
    private final JLabel fyLabel;
    /**
     * Limite d'élasticité conventionnelle garantie de calcul (acier de construction / acier d'armature).
     */
    private final JSpinner fySpinner;

    private final JLabel fuLabel;
    /**
     * Résistance en traction (acier de construction).
     */
    private final JSpinner fuSpinner;
    
    private final JLabel fpLabel;
    /**
     * Résistance à la traction garantie des aciers de précontrainte.
     */
    private final JSpinner fpSpinner;

    private final JLabel agLabel;
    /**
     * Section brute de l'acier (acier de construction).
     */
    private final GUIFactory.PJSpinner agSpinner;
    
    private final JLabel asLabel;
    /**
     * Section de l'acier
     */
    private final GUIFactory.PJSpinner asSpinner;

    /**
     * These three value labels are created once in the constructor; update() later rewrites only
     * their text.
     */
    private final JLabel gammaRDValueLabel;
    private final JLabel gammaAtirValueLabel;
    private final JLabel trValueLabel;
    
    /**
     * Precondition: doubleField must be a BlankableDoubleField when model is a SafetyFactorSet,
     * and a DoubleField otherwise, because Send casts it to that type. Only the type of model is
     * tested; nothing else is read from it. The dialog is fully built, and listeners are attached,
     * before setVisible(true) is called at the end.
     */
    public EurocodeAnchorWizard(AnchorWizardable model, AbstractDoubleField doubleField) {
        super(
                MainFrame.getMainFrame(),
                Resource.getLabel(((model instanceof SafetyFactorSet) ? "assistant_ponderation_tirant" : "assistant_effort_limite_tirant")),
                true);

        // This decides which result is sent and highlighted, and which inputs stay visible. It is
        // fixed for the life of the dialog.
        this.primaryMode = (model instanceof SafetyFactorSet);
        this.doubleField = doubleField;

        JPanel mainPanel = new JPanel(new BorderLayout());
        setContentPane(mainPanel);

        JPanel buttonPanel = new JPanel();
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);

        JButton cancelButton = new JButton(Resource.getLabel("annuler"));
        cancelButton.setPreferredSize(new Dimension(71, 26));
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Cancel closes the dialog without touching the project or the target field.
                dispose();
            }
        });
        buttonPanel.add(cancelButton);

        JButton sendButton = new JButton(Resource.getLabel("envoyer"), Image.getIcon("go_icon.png"));
        sendButton.setHorizontalTextPosition(SwingConstants.LEFT);
        sendButton.setFont(sendButton.getFont().deriveFont(Font.BOLD));
        sendButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // All six inputs are saved, including hidden ones, so that the next opening of the
                // wizard restores every spinner as the user left it.
                ProjectUtils.getProject().setEurocodeAnchorType(anchorTypeComboBox.getSelectedItem2());
                ProjectUtils.getProject().setEurocodeAnchorFY((Integer) fySpinner.getValue());
                ProjectUtils.getProject().setEurocodeAnchorFU((Integer) fuSpinner.getValue());
                ProjectUtils.getProject().setEurocodeAnchorFP((Integer) fpSpinner.getValue());
                ProjectUtils.getProject().setEurocodeAnchorAG((Double) agSpinner.getValue());
                ProjectUtils.getProject().setEurocodeAnchorAS((Double) asSpinner.getValue());
                // The source's current value and gammaAtir are passed as the two values of the
                // edit. What doo() returns is what gets registered with the main frame's undo
                // manager.
                if (primaryMode) {
                    MainFrame.getMainFrame().getUndoManager().addEdit(new BlankableDoubleFieldEdit(
                            ((BlankableDoubleField) EurocodeAnchorWizard.this.doubleField).getSource().getValue(),
                            getGammaAtir(),
                            ((BlankableDoubleField) EurocodeAnchorWizard.this.doubleField).getSource(),
                            EurocodeAnchorWizard.this.doubleField.getEditPresentationName(),
                            EurocodeAnchorWizard.this.doubleField.getFormatter()).doo());
                } else {
                    // Same path as the primary branch, but with TR as the new value. The field is
                    // cast to DoubleField rather than BlankableDoubleField.
                    MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleFieldEdit(
                            ((DoubleField) EurocodeAnchorWizard.this.doubleField).getSource().getValue(),
                            getTR(),
                            ((DoubleField) EurocodeAnchorWizard.this.doubleField).getSource(),
                            EurocodeAnchorWizard.this.doubleField.getEditPresentationName(),
                            EurocodeAnchorWizard.this.doubleField.getFormatter()).doo());
                }
                // The whole main frame is refreshed only after the edit is registered, so it shows
                // the new field value; then the dialog closes.
                MainFrame.getMainFrame().updateAll();
                dispose();
            }
        });
        buttonPanel.add(sendButton);

        // Judging by the zones used, one column is split into sixteen rows: the input block takes
        // rows 0 to 9 and the result block takes rows 10 to 15.
        JPanel contentPanel = new JPanel(new MeshLayout(1, 16));
        mainPanel.add(contentPanel, BorderLayout.CENTER);

        // -----------------------------------------------------------------------------------------
        // Panel de données utilisateur.
        // -----------------------------------------------------------------------------------------

        // Zone de saisie des données utilisateur
        JPanel inputPanel = new JPanel(new GridLayout(1, 1));
        inputPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("parametres_utilisateur")));
        // A grid of four columns by six rows. Each parameter label spans three columns and its
        // spinner takes the fourth. The anchor type row is the exception, with a one-column label
        // and a three-column combo box.
        JPanel subPanel = new JPanel(new MeshLayout(4, 6));
        inputPanel.add(subPanel);
        contentPanel.add(inputPanel, new MeshLayout.MeshZone(0, 0, 1, 10));

        // Choix du type de tirant
        JLabel anchorTypeLabel = new JLabel(Resource.getLabel("type_tirant"));
        subPanel.add(createPanel(anchorTypeLabel), new MeshLayout.MeshZone(0, 0, 1, 1));
        anchorTypeComboBox = GUIFactory.<AnchorType>createComboBox(AnchorType.class);
        // With no stored type, the combo box keeps whatever default selection createComboBox gives
        // it.
        if (ProjectUtils.getProject().getEurocodeAnchorType() != null) {
            anchorTypeComboBox.setSelectedItem2(ProjectUtils.getProject().getEurocodeAnchorType());
        }
        subPanel.add(createPanel(anchorTypeComboBox), new MeshLayout.MeshZone(1, 0, 3, 1));

        // FY (limite d'élasticité conventionnelle garantie de calcul)
        fyLabel = new JLabel(Resource.getLabel("fy_tirant"));
        subPanel.add(createPanel(fyLabel), new MeshLayout.MeshZone(0, 1, 3, 1));
        // The value getters cast this spinner's value to Integer, so it must hold Integer values:
        // a minimum of 0, no useful maximum, and a step of 1. The same holds for FU and FP.
        fySpinner = GUIFactory.createSpinnerNum(ProjectUtils.getProject().getEurocodeAnchorFY(), 0, Integer.MAX_VALUE, 1, 50);
        subPanel.add(createPanel(fySpinner), new MeshLayout.MeshZone(3, 1, 1, 1));

        // FU (résistance en traction)
        fuLabel = new JLabel(Resource.getLabel("fu_tirant"));
        subPanel.add(createPanel(fuLabel), new MeshLayout.MeshZone(0, 2, 3, 1));
        fuSpinner = GUIFactory.createSpinnerNum(ProjectUtils.getProject().getEurocodeAnchorFU(), 0, Integer.MAX_VALUE, 1, 50);
        subPanel.add(createPanel(fuSpinner), new MeshLayout.MeshZone(3, 2, 1, 1));

        // FP (Résistance à la traction garantie)
        fpLabel = new JLabel(Resource.getLabel("fp_tirant"));
        subPanel.add(createPanel(fpLabel), new MeshLayout.MeshZone(0, 3, 3, 1));
        fpSpinner = GUIFactory.createSpinnerNum(ProjectUtils.getProject().getEurocodeAnchorFP(), 0, Integer.MAX_VALUE, 1, 50);
        subPanel.add(createPanel(fpSpinner), new MeshLayout.MeshZone(3, 3, 1, 1));

        // AG (section brute de l'acier)
        agLabel = new JLabel(Resource.getLabel("ag_tirant"));
        subPanel.add(createPanel(agLabel), new MeshLayout.MeshZone(0, 4, 3, 1));
        // AG and AS hold Double values with a step of 0.001; the 1E100 bound means there is in
        // practice no upper limit.
        agSpinner = GUIFactory.createSpinnerNum(ProjectUtils.getProject().getEurocodeAnchorAG(), 0., 1E100, 1e-3, 50, GUIFactory.DECIMAL_FORMATTER_00000);
        subPanel.add(createPanel(agSpinner), new MeshLayout.MeshZone(3, 4, 1, 1));
        
        // AS (section de l'acier)
        asLabel = new JLabel(Resource.getLabel((anchorTypeComboBox.getSelectedItem2() == AnchorType.ANCHOR_MADE_OF_STRUCTURAL_STEEL) ? "as_tirant" : "as_tirant2"));
        subPanel.add(createPanel(asLabel), new MeshLayout.MeshZone(0, 5, 3, 1));
        asSpinner = GUIFactory.createSpinnerNum(ProjectUtils.getProject().getEurocodeAnchorAS(), 0., 1E100, 1e-3, 50, GUIFactory.DECIMAL_FORMATTER_00000);
        subPanel.add(createPanel(asSpinner), new MeshLayout.MeshZone(3, 5, 1, 1));

        // In primary mode only structural steel needs inputs, since gammaAtir for every other type
        // is a constant multiple of gammaRD; FP is never shown. Otherwise each input is shown only
        // if the TR formula for the type reads it: FY for structural or reinforced-concrete steel,
        // FU and AG for structural steel, FP for either prestressing type, and AS always. This
        // block is repeated in update(), and both copies must change together.
        if (primaryMode) {
            boolean visible = (anchorTypeComboBox.getSelectedItem2() == AnchorType.ANCHOR_MADE_OF_STRUCTURAL_STEEL);
            fyLabel.setVisible(visible);
            fySpinner.setVisible(visible);
            fuLabel.setVisible(visible);
            fuSpinner.setVisible(visible);
            fpLabel.setVisible(false);
            fpSpinner.setVisible(false);
            agLabel.setVisible(visible);
            agSpinner.setVisible(visible);
            asLabel.setVisible(visible);
            asSpinner.setVisible(visible);
        } else {
            fyLabel.setVisible((anchorTypeComboBox.getSelectedItem2() == AnchorType.ANCHOR_MADE_OF_STRUCTURAL_STEEL)
                    || (anchorTypeComboBox.getSelectedItem2() == AnchorType.ANCHOR_MADE_OF_REINFORCED_CONCRETE_STEEL));
            fySpinner.setVisible((anchorTypeComboBox.getSelectedItem2() == AnchorType.ANCHOR_MADE_OF_STRUCTURAL_STEEL)
                    || (anchorTypeComboBox.getSelectedItem2() == AnchorType.ANCHOR_MADE_OF_REINFORCED_CONCRETE_STEEL));
            fuLabel.setVisible(anchorTypeComboBox.getSelectedItem2() == AnchorType.ANCHOR_MADE_OF_STRUCTURAL_STEEL);
            fuSpinner.setVisible(anchorTypeComboBox.getSelectedItem2() == AnchorType.ANCHOR_MADE_OF_STRUCTURAL_STEEL);
            fpLabel.setVisible((anchorTypeComboBox.getSelectedItem2() == AnchorType.PERMANENT_ANCHOR_MADE_OF_PRESTRESSING_STEEL)
                    || (anchorTypeComboBox.getSelectedItem2() == AnchorType.PROVISIONAL_ANCHOR_MADE_OF_PRESTRESSING_STEEL));
            fpSpinner.setVisible((anchorTypeComboBox.getSelectedItem2() == AnchorType.PERMANENT_ANCHOR_MADE_OF_PRESTRESSING_STEEL)
                    || (anchorTypeComboBox.getSelectedItem2() == AnchorType.PROVISIONAL_ANCHOR_MADE_OF_PRESTRESSING_STEEL));
            agLabel.setVisible(anchorTypeComboBox.getSelectedItem2() == AnchorType.ANCHOR_MADE_OF_STRUCTURAL_STEEL);
            agSpinner.setVisible(anchorTypeComboBox.getSelectedItem2() == AnchorType.ANCHOR_MADE_OF_STRUCTURAL_STEEL);
            asLabel.setVisible(true);
            asSpinner.setVisible(true);
        }

        // -----------------------------------------------------------------------------------------
        // Panel de résultats.
        // -----------------------------------------------------------------------------------------

        JPanel resultPanel = new JPanel(new GridLayout(1, 1));
        resultPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("resultats")));
        subPanel = new JPanel(new MeshLayout(4, 3));
        resultPanel.add(subPanel);
        // The result block sits below the inputs, in rows 10 to 15 of the outer layout.
        contentPanel.add(resultPanel, new MeshLayout.MeshZone(0, 10, 1, 6));

        JLabel gammaRDLabel = new JLabel(Resource.getLabel("gamma_rd_complet"));
        gammaRDLabel.setForeground(Color.GRAY);
        subPanel.add(createPanel(gammaRDLabel), new MeshLayout.MeshZone(0, 0, 3, 1));
        // Results are wrapped in html tags, and a NaN result is shown as "-" instead of a number.
        // gammaRD and gammaAtir are shown with three decimals.
        double gammaRD = getGammaRD();
        String value;
        if (Double.isNaN(gammaRD)) {
            value = "-";
        } else {
            value = GUIFactory.DECIMAL_FORMATTER_000.format(gammaRD);
        }
        gammaRDValueLabel = new JLabel("<html>" + value + "</html>");
        gammaRDValueLabel.setForeground(Color.GRAY);
        subPanel.add(createPanel(gammaRDValueLabel), new MeshLayout.MeshZone(3, 0, 1, 1));

        JLabel gammaAtirLabel = new JLabel(Resource.getLabel("atir_complet"));
        // The value that Send will write is shown in bold and the others in gray: gammaAtir in
        // primary mode, TR otherwise.
        if (primaryMode) {
            gammaAtirLabel.setFont(gammaAtirLabel.getFont().deriveFont(Font.BOLD));
        } else {
            gammaAtirLabel.setForeground(Color.GRAY);
        }
        subPanel.add(createPanel(gammaAtirLabel), new MeshLayout.MeshZone(0, 1, 3, 1));
        double gammaAtir = getGammaAtir();
        if (Double.isNaN(gammaAtir)) {
            value = "-";
        } else {
            value = GUIFactory.DECIMAL_FORMATTER_000.format(gammaAtir);
        }
        gammaAtirValueLabel = new JLabel("<html>" + value + "</html>");
        if (primaryMode) {
            gammaAtirValueLabel.setFont(gammaAtirValueLabel.getFont().deriveFont(Font.BOLD));
        } else {
            gammaAtirValueLabel.setForeground(Color.GRAY);
        }
        subPanel.add(createPanel(gammaAtirValueLabel), new MeshLayout.MeshZone(3, 1, 1, 1));

        JLabel trLabel = new JLabel(Resource.getLabel("tr_label_kn_complet"));
        if (primaryMode) {
            trLabel.setForeground(Color.GRAY);
        } else {
            trLabel.setFont(trLabel.getFont().deriveFont(Font.BOLD));
        }
        subPanel.add(createPanel(trLabel), new MeshLayout.MeshZone(0, 2, 3, 1));
        // A TR of exactly zero is also shown as "-". This happens, for example, with the default
        // area of 0, where as * fy gives 0.
        double d = getTR();
        if ((d == 0.) || Double.isNaN(d)) {
            value = "-";
        } else {
            value = GUIFactory.DECIMAL_FORMATTER_00.format(d);
        }
        trValueLabel = new JLabel("<html>" + value + "</html>");
        if (primaryMode) {
            trValueLabel.setForeground(Color.GRAY);
        } else {
            trValueLabel.setFont(trValueLabel.getFont().deriveFont(Font.BOLD));
        }
        subPanel.add(createPanel(trValueLabel), new MeshLayout.MeshZone(3, 2, 1, 1));

        // One listener serves every input. Item, change and focus events all trigger the same full
        // recomputation, so duplicate events only repeat the same harmless work.
        SpinnerListener spinnerListener = new SpinnerListener();
        anchorTypeComboBox.addItemListener(spinnerListener);
        anchorTypeComboBox.addFocusListener(spinnerListener);
        fySpinner.addChangeListener(spinnerListener);
        fySpinner.addFocusListener(spinnerListener);
        fuSpinner.addChangeListener(spinnerListener);
        fuSpinner.addFocusListener(spinnerListener);
        fpSpinner.addChangeListener(spinnerListener);
        fpSpinner.addFocusListener(spinnerListener);
        agSpinner.addChangeListener(spinnerListener);
        agSpinner.addFocusListener(spinnerListener);
        asSpinner.addChangeListener(spinnerListener);
        asSpinner.addFocusListener(spinnerListener);

        // The fixed 570 by 410 size is sized for the sixteen-row layout. Resizing is disabled, so
        // hiding inputs leaves blank rows instead of reflowing.
        setSize(570, 410);
        setResizable(false);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setLocationRelativeTo(MainFrame.getMainFrame());
        setVisible(true);
    }

    /**
     * Each callback ignores its event and calls update(), which reads every input again. The
     * result therefore never depends on which component fired.
     */
    private class SpinnerListener implements ChangeListener, FocusListener, ItemListener {

        public void stateChanged(ChangeEvent e) {
            update();
        }

        public void focusGained(FocusEvent e) {
            update();
        }

        public void focusLost(FocusEvent e) {
            update();
        }

        public void itemStateChanged(ItemEvent e) {
            update();
        }
    }

    /**
     * Mise à jour du dialogue.
     */
    private void update() {
        // Repeats the constructor's formatting rules so the labels stay consistent: NaN becomes
        // "-", and TR of zero also becomes "-".
        double gammaRD = getGammaRD();
        String value;
        if (Double.isNaN(gammaRD)) {
            value = "-";
        } else {
            value = GUIFactory.DECIMAL_FORMATTER_000.format(gammaRD);
        }
        gammaRDValueLabel.setText("<html>" + value + "</html>");
        double gammaAtir = getGammaAtir();
        if (Double.isNaN(gammaAtir)) {
            value = "-";
        } else {
            value = GUIFactory.DECIMAL_FORMATTER_000.format(gammaAtir);
        }
        gammaAtirValueLabel.setText("<html>" + value + "</html>");
        double d = getTR();
        if ((d == 0.) || Double.isNaN(d)) {
            value = "-";
        } else {
            value = GUIFactory.DECIMAL_FORMATTER_00.format(d);
        }
        trValueLabel.setText("<html>" + value + "</html>");

        if (primaryMode) {
            boolean visible = (anchorTypeComboBox.getSelectedItem2() == AnchorType.ANCHOR_MADE_OF_STRUCTURAL_STEEL);
            fyLabel.setVisible(visible);
            fySpinner.setVisible(visible);
            fuLabel.setVisible(visible);
            fuSpinner.setVisible(visible);
            fpLabel.setVisible(false);
            fpSpinner.setVisible(false);
            agLabel.setVisible(visible);
            agSpinner.setVisible(visible);
            asLabel.setVisible(visible);
            asSpinner.setVisible(visible);
        } else {
            fyLabel.setVisible((anchorTypeComboBox.getSelectedItem2() == AnchorType.ANCHOR_MADE_OF_STRUCTURAL_STEEL)
                    || (anchorTypeComboBox.getSelectedItem2() == AnchorType.ANCHOR_MADE_OF_REINFORCED_CONCRETE_STEEL));
            fySpinner.setVisible((anchorTypeComboBox.getSelectedItem2() == AnchorType.ANCHOR_MADE_OF_STRUCTURAL_STEEL)
                    || (anchorTypeComboBox.getSelectedItem2() == AnchorType.ANCHOR_MADE_OF_REINFORCED_CONCRETE_STEEL));
            fuLabel.setVisible(anchorTypeComboBox.getSelectedItem2() == AnchorType.ANCHOR_MADE_OF_STRUCTURAL_STEEL);
            fuSpinner.setVisible(anchorTypeComboBox.getSelectedItem2() == AnchorType.ANCHOR_MADE_OF_STRUCTURAL_STEEL);
            fpLabel.setVisible((anchorTypeComboBox.getSelectedItem2() == AnchorType.PERMANENT_ANCHOR_MADE_OF_PRESTRESSING_STEEL)
                    || (anchorTypeComboBox.getSelectedItem2() == AnchorType.PROVISIONAL_ANCHOR_MADE_OF_PRESTRESSING_STEEL));
            fpSpinner.setVisible((anchorTypeComboBox.getSelectedItem2() == AnchorType.PERMANENT_ANCHOR_MADE_OF_PRESTRESSING_STEEL)
                    || (anchorTypeComboBox.getSelectedItem2() == AnchorType.PROVISIONAL_ANCHOR_MADE_OF_PRESTRESSING_STEEL));
            agLabel.setVisible(anchorTypeComboBox.getSelectedItem2() == AnchorType.ANCHOR_MADE_OF_STRUCTURAL_STEEL);
            agSpinner.setVisible(anchorTypeComboBox.getSelectedItem2() == AnchorType.ANCHOR_MADE_OF_STRUCTURAL_STEEL);
            asLabel.setVisible(true);
            asSpinner.setVisible(true);
        }

        // Set on every update, not only on type changes, so the label always matches the current
        // selection.
        asLabel.setText(Resource.getLabel((anchorTypeComboBox.getSelectedItem2() == AnchorType.ANCHOR_MADE_OF_STRUCTURAL_STEEL) ? "as_tirant" : "as_tirant2"));
    }

    /**
     * Calcule le coefficient en fonction du type de tirant, de FY, de FU, de AG et de AS.
     * @return gammaAtir
     */
    private double getGammaAtir() {
        // Reads the current spinner values. FP is not among the arguments because gammaAtir never
        // depends on it.
        return getGammaAtir(
                anchorTypeComboBox.getSelectedItem2(),
                ((Integer) fySpinner.getValue()),
                ((Integer) fuSpinner.getValue()),
                ((Double) agSpinner.getValue()),
                ((Double) asSpinner.getValue()));
    }

    /**
     * Calcule le coefficient en fonction du type de tirant, de FY, de FU, de AG et de AS.
     * @return gammaAtir
     */
    private static double getGammaAtir(AnchorType anchorType, int fy, int fu, double ag, double as) {
        // Structural steel example: fu=360 and as=10 give R1 = 0.9*10*360/1.25 = 2592; fy=235 and
        // ag=12 give R2 = 2820. Since R1 < R2, the result is 1.25 * 1 = 1.25. If R1 >= R2, ties
        // included, the result is 1.0. Other types give 1.15 * gammaRD: 1.15 for
        // reinforced-concrete steel, 1.2075 for permanent prestressing steel, and 0.9775 for any
        // other value.
        if (anchorType == AnchorType.ANCHOR_MADE_OF_STRUCTURAL_STEEL) {
            if (getR1(fu, as) < getR2(fy, ag)) {
                return 1.25 * getGammaRD(anchorType);
            }
            return 1.0 * getGammaRD(anchorType);
        } else {
            return 1.15 * getGammaRD(anchorType);
        }
    }

    /**
     * Calcule le coefficient gammaRD en fonction du type de tirant.
     * @return gammaRD
     */
    private double getGammaRD() {
        return getGammaRD(anchorTypeComboBox.getSelectedItem2());
    }

    /**
     * Calcule le coefficient gammaRD en fonction du type de tirant.
     * @return gammaRD
     */
    private static double getGammaRD(AnchorType anchorType) {
        // Every type not matched here falls through to 0.85. That covers provisional prestressing
        // steel, any other type, and a null selection.
        if ((anchorType == AnchorType.ANCHOR_MADE_OF_STRUCTURAL_STEEL)
                || (anchorType == AnchorType.ANCHOR_MADE_OF_REINFORCED_CONCRETE_STEEL)) {
            return 1.;
        } else if (anchorType == AnchorType.PERMANENT_ANCHOR_MADE_OF_PRESTRESSING_STEEL) {
            return 1.05;
        }
        return 0.85;
    }

    /**
     * Calcule l'effort de traction ultime selon le type de tirant, FY, FU, FP, AG et AS.
     * Pour l'acier de construction, la méthode choisit entre la ruine par rupture de l'acier
     * ou la ruine par dépassement de la limite plastique selon que R1 est inférieur ou non à R2.
     * @return TR
     */
    private double getTR() {
        return getTR(
                anchorTypeComboBox.getSelectedItem2(),
                ((Integer) fySpinner.getValue()),
                ((Integer) fuSpinner.getValue()),
                ((Integer) fpSpinner.getValue()),
                ((Double) agSpinner.getValue()),
                ((Double) asSpinner.getValue()));
    }

    /**
     * Calcule l'effort de traction ultime selon le type de tirant, FY, FU, FP, AG et AS.
     * Pour l'acier de construction, la méthode choisit entre la ruine par rupture de l'acier
     * ou la ruine par dépassement de la limite plastique selon que R1 est inférieur ou non à R2.
     * @return TR
     */
    private static double getTR(AnchorType anchorType, int fy, int fu, int fp, double ag, double as) {
        // With the same numbers as in getGammaAtir, R1 < R2 selects 0.9*10*360 = 3240; if R1 were
        // not smaller, the result would be ag*fy = 2820. Reinforced-concrete steel gives as*fy.
        // Every other type, a null selection included, falls through to as*fp.
        if (anchorType == AnchorType.ANCHOR_MADE_OF_STRUCTURAL_STEEL) {
            if (getR1(fu, as) < getR2(fy, ag)) {
                return 0.9 * as * fu;
            }
            return 1.0 * ag * fy;
        } else if (anchorType == AnchorType.ANCHOR_MADE_OF_REINFORCED_CONCRETE_STEEL) {
            return as * fy;
        }
        return as * fp;
    }

    /**
     * Calcule le R1 pour la ruine par rupture de l'acier selon FU et AS.
     * @return R1
     */
    private double getR1() {
        // Reads FU and AS directly from the spinners, whatever type is selected.
        return getR1((Integer) fuSpinner.getValue(), (Double) asSpinner.getValue());
    }

    /**
     * Calcule le R1 pour la ruine par rupture de l'acier selon FU et AS.
     * @return R1
     */
    private static double getR1(int fu, double as) {
        // This is the steel-rupture resistance of getTR divided by 1.25, the same factor
        // getGammaAtir applies when this branch governs.
        return 0.9 * as * fu / 1.25;
    }

    /**
     * Calcule le R2 pour la ruine par dépassement de la limite plastique selon FY et AG.
     * @return R2
     */
    private double getR2() {
        // Reads FY and AG directly from the spinners, whatever type is selected.
        return getR2((Integer) fySpinner.getValue(), (Double) agSpinner.getValue());
    }

    /**
     * Calcule le R2 pour la ruine par dépassement de la limite plastique selon FY et AG.
     * @return R2
     */
    private static double getR2(int fy, double ag) {
        // This is the plastic resistance of getTR divided by 1.0. The structural steel branch that
        // is chosen is the one with the smaller reduced value.
        return 1. * ag * fy / 1.0;
    }

    /**
     * Retourne un panel contenant le composant, entouré d'une marge de 3 pixels.
     */
    private static JPanel createPanel(Component component) {
        // The one-cell GridLayout stretches the component to fill the panel inside the border, so
        // labels and fields line up with their mesh zones.
        JPanel panel = new JPanel(new GridLayout(1, 1));
        panel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        panel.add(component);
        return panel;
    }
}
