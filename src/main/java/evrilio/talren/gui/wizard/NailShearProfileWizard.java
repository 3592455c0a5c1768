/*
 * Builds the resizable modal dialog for nail shear calculation, with one tab for soil and safety
 * definitions and one for the nail calculations. It first selects the compiled nails this dialog
 * handles: those whose calculation rule asks for the wizard and whose reinforcement is enabled in
 * the stage. It then builds the two tabs with a reference to itself, so they can reach the stage,
 * the nail list and each other through its getters. update() passes through to the nail tab's
 * chart refresh.
 */
package evrilio.talren.gui.wizard;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import evrilio.common.GUIFactory;
import evrilio.common.LoggedDialog;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.Stage;

/**
 * The wizard used to calculate the reinforcements shear forces.
 */
public class NailShearProfileWizard extends LoggedDialog {

    private final Stage stage;
    private final Sequence<CompiledNail> nails;
    private final JPanel mainPanel;
    private final GUIFactory.PJTabbedPane tabbedPane;
    private final GeneralTab generalTab;
    private final NailTab nailTab;
    private final JPanel buttonPanel;
    private final JButton closeButton;

    public static final int INPUT_WIDTH = 350;

    public NailShearProfileWizard(Frame parent, Stage stage) {

        super(parent, Resource.getLabel("assistant_cisaillement_clou"), true);

        // window settings relative to the parent
        this.stage = stage;
        // The size follows the parent frame; for example a 1300 × 900 parent gives a 1000 × 750
        // dialog.
        this.setSize(parent.getWidth() - 300, parent.getHeight() - 150);
        this.setLocationRelativeTo(parent);
        this.setResizable(true);
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        // use to display the different nail charts from the different nail families
        this.nails = new SmartList(stage.getProject().getCompiledReinforcements(CompiledNail.class).stream().
                filter(nail -> nail.getCalculationRule().isShearCalculatedWithWizard()).
                filter(nail -> stage.isReinforcementEnabled(nail.getGroup() == null ? nail.getSignature() : nail.getGroup().getSignature())).
                toArray(CompiledNail[]::new));

        // main panel
        mainPanel = new JPanel(new BorderLayout());
        setContentPane(mainPanel);

        // tabbed panel
        tabbedPane = new GUIFactory.PJTabbedPane();
        mainPanel.add(tabbedPane, BorderLayout.CENTER);
        this.generalTab = new GeneralTab(this);
        tabbedPane.addTab(Resource.getLabel("definition_sols_et_securite"), generalTab);
        this.nailTab = new NailTab(this);
        tabbedPane.addTab(Resource.getLabel("calcul_clous"), nailTab);

        // button panel
        this.buttonPanel = new JPanel();
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        // This must follow the creation of nailTab, because update() calls it directly.
        update();
        closeButton = new JButton(Resource.getLabel("fermer"));
        closeButton.addActionListener(event -> dispose());
        buttonPanel.add(closeButton);

        // The dialog is modal, so the constructor returns only after the dialog is closed.
        setVisible(true);
    }

    public Stage getStage() {
        return stage;
    }

    public Sequence<CompiledNail> getNails() {
        return nails;
    }

    public NailTab getNailTab() {
        return nailTab;
    }

    /**
     * The charts are redrawn only on this call, so callers must invoke it after changing data the
     * nail tab displays.
     */
    public void update() {
        nailTab.updateCharts();
    }
}
