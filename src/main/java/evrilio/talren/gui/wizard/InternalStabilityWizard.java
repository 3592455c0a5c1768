/*
 * Shows a dialog that finds, for each selected nail, the largest Tr force over the selected
 * situations, counting only failure surfaces whose total safety factor lies within an interval
 * stored on the project. From that force it derives a mean facing pressure and two bending
 * moments, using spacings, anchor plate width and a Poisson coefficient that live only in this
 * dialog. Changes to the selection or to the interval bounds call updateEnvelopes, which rebuilds
 * maximalForces and then refreshes the table. Edits to the parameter fields only refresh borders
 * and the table. ResultTableModel keeps no rows of its own and reads the live selection, the map
 * and the parameters each time a cell is drawn.
 */
package evrilio.talren.gui.wizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.LoggedDialog;
import evrilio.common.Nameable;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.XTable;
import evrilio.common.model.DirectTableModel;
import evrilio.common.model.PassiveDirectTableModel;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.CompiledReinforcement;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.business.result.ReinforcementStress;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TalrenSubstanceSkin;
import evrilio.talren.gui.propertypanel.AbstractPropertyPanel;
import evrilio.talren.gui.propertypanel.EditableCellFocusAction;
import evrilio.talren.gui.propertypanel.SmartCellEditor;
import evrilio.talren.gui.undo.component.DoubleField;

/**
 * Assistant de calcul de la stabilité interne.
 */
public class InternalStabilityWizard extends LoggedDialog
{
    /**
     * Holds the envelope force for each selected nail. updateEnvelopes rebuilds it in full, and
     * column 1 edits overwrite an entry until the next rebuild; a nail with no stress on any
     * in-range surface maps to 0.
     */
    private final Map<CompiledNail, Double> maximalForces = new HashMap<CompiledNail, Double>();
    
    /**
     * Both spacings start at 0, so their fields open with the error border until the user enters a
     * value or copies the spacing from a nail.
     */
    private double verticalDistance = 0;
    private double horizontalDistance = 0;
    /**
     * Anchor plate width and Poisson coefficient default to 0.2. Like the spacings, their
     * DoubleSources write only to these fields and never to the project.
     */
    private double anchorWidth = .2;
    private double poissonCoefficient = .2;
    
    /**
     * Unlike the parameter fields below, the two bound fields read from and write to the project,
     * and any change to them re-runs updateEnvelopes.
     */
    private final DoubleField internalStabilitySecurityCoefficientLowerBoundField;
    private final DoubleField internalStabilitySecurityCoefficientUpperBoundField;
    private final JList<CompiledNail> nailList;
    private final JButton selectAllNailsButton;
    private final JButton unselectAllNailsButton;
    private final JList<Situation> situationList;
    private final JButton selectAllSituationsButton;
    private final JButton unselectAllSituationsButton;
    
    /**
     * Captured from verticalDistanceField before updateBorders can swap in the error border, so a
     * corrected field can get its normal look back.
     */
    private final Border defaultFieldBorder;
    
    private final DoubleField verticalDistanceField;
    private final DoubleField horizontalDistanceField;
    private final JButton horizontalDistanceResetButton;
    private final DoubleField anchorWidthField;
    private final DoubleField poissonCoefficientField;
    
    private final JScrollPane resultTableScrollPane;
    
    public InternalStabilityWizard()
    {
        // The main frame is the owner, so the dialog is centred on it at the end of the
        // constructor.
        super(MainFrame.getMainFrame(), Resource.getLabel("assistant_stabilite_interne_complet"), true);
        
        JPanel mainPanel = new JPanel(new BorderLayout());
        
        //Intervalle de facteur de sécurité
        JPanel boundPanel = new JPanel(new GridLayout(2,1));
        boundPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("intervalle_fmin")));
        mainPanel.add(boundPanel,"North");
        //Limite supérieure du facteur de sécurité
        JPanel upperBoundPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        boundPanel.add(upperBoundPanel);
        //Limite inférieure du facteur de sécurité
        JPanel lowerBoundPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        boundPanel.add(lowerBoundPanel);
        //Label limite inférieure du facteur de sécurité
        JLabel internalStabilitySecurityCoefficientLowerBoundLabel = new JLabel(Resource.getLabel("borne_inferieure_coefficient_securite"));
        internalStabilitySecurityCoefficientLowerBoundLabel.setPreferredSize(new Dimension(300, 24));
        lowerBoundPanel.add(internalStabilitySecurityCoefficientLowerBoundLabel);
        //Limite inférieure du facteur de sécurité
        internalStabilitySecurityCoefficientLowerBoundField = new DoubleField(new DoubleField.DoubleSource()
        {
            @Override
            public double getValue() {
                // Reads the bound straight from the project each time, so the field shows whatever
                // value the project holds; accepted range is 0 to 1e10 with a step of 0.1.
                return ProjectUtils.getProject().getInternalStabilitySecurityCoefficientLowerBound();}

            @Override
            public void setValue(double value) {
                ProjectUtils.getProject().setInternalStabilitySecurityCoefficientLowerBound(value);}
        }, 0, 1.e10, 0.1, GUIFactory.DECIMAL_FORMATTER_0000, Resource.getLabel("modification_borne_inferieure_coefficient_securite"));
        // The lower bound filters the failure surfaces in updateEnvelopes, so the envelope must be
        // rebuilt whenever it changes.
        internalStabilitySecurityCoefficientLowerBoundField.addFieldChangeListener(e -> updateEnvelopes());
        internalStabilitySecurityCoefficientLowerBoundField.setPreferredSize(new Dimension(100,30));
        lowerBoundPanel.add(internalStabilitySecurityCoefficientLowerBoundField);
        //Label limite supérieure du facteur de sécurité
        JLabel internalStabilitySecurityCoefficientUpperBoundLabel = new JLabel(Resource.getLabel("borne_superieure_coefficient_securite"));
        internalStabilitySecurityCoefficientUpperBoundLabel.setPreferredSize(new Dimension(300,24));
        upperBoundPanel.add(internalStabilitySecurityCoefficientUpperBoundLabel);
        //Limite supérieure du facteur de sécurité
        internalStabilitySecurityCoefficientUpperBoundField = new DoubleField(new DoubleField.DoubleSource()
        {
            @Override
            public double getValue() {
                return ProjectUtils.getProject().getInternalStabilitySecurityCoefficientUpperBound();}

            @Override
            public void setValue(double value) {
                ProjectUtils.getProject().setInternalStabilitySecurityCoefficientUpperBound(value);}
        }, 0, 1.e10, 0.1, GUIFactory.DECIMAL_FORMATTER_0000, Resource.getLabel("modification_borne_superieure_coefficient_securite"));
        // Same as for the lower bound: a new upper bound changes which surfaces count.
        internalStabilitySecurityCoefficientUpperBoundField.addFieldChangeListener(e -> updateEnvelopes());
        internalStabilitySecurityCoefficientUpperBoundField.setPreferredSize(new Dimension(100,30));
        upperBoundPanel.add(internalStabilitySecurityCoefficientUpperBoundField);
        
        //Panneau principal
        JPanel gridPanel = new JPanel(new GridLayout(3,1));
        mainPanel.add(gridPanel,"Center");
        //Panneau de sélection des clous
        JPanel nailPanel = new JPanel(new BorderLayout());
        nailPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("selection_clous_stabilite_interne")));
        gridPanel.add(nailPanel);
        //Liste des clous
        nailList = new JList<>(ProjectUtils.getProject().getCompiledReinforcements(CompiledNail.class)
                .stream().filter(n -> ProjectUtils.getProject().getStages().stream().anyMatch(s -> s.isReinforcementEnabled(n.getGroup() == null ? n.getSignature() : n.getGroup().getSignature()))).toArray(CompiledNail[]::new));
        nailList.setCellRenderer(new ModernListCellRenderer<>(Nameable::getName));
        nailList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Every nail starts selected, which is why the select-all button is created disabled
        // below.
        nailList.setSelectionInterval(0, nailList.getModel().getSize() - 1);
        // The listener is added only after the initial selection. updateEnvelopes reads
        // situationList and this listener touches buttons that are still unassigned here, so
        // firing it now would reach null fields.
        nailList.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent e)
            {
                updateEnvelopes();
                // Copying a spacing needs a selected nail to copy it from.
                horizontalDistanceResetButton.setEnabled(!nailList.isSelectionEmpty());
                // Select-all is useful only while some nail is unselected, and unselect-all only
                // while at least one nail is selected.
                selectAllNailsButton.setEnabled(nailList.getSelectedValuesList().size() < nailList.getModel().getSize());
                unselectAllNailsButton.setEnabled(nailList.getSelectedValuesList().size() > 0);
            }
        });
        JScrollPane nailListScrollPane = new JScrollPane(nailList);
        nailListScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15,15));
        nailListScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15,15));
        nailListScrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10,10,10,10), BorderFactory.createLineBorder(Color.LIGHT_GRAY)));
        nailPanel.add(nailListScrollPane,BorderLayout.CENTER);
        //Panneau boutons clous
        JPanel nailButtonPanel = new JPanel(null);
        nailButtonPanel.setLayout(new BoxLayout(nailButtonPanel, BoxLayout.Y_AXIS));
        nailButtonPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        nailPanel.add(nailButtonPanel,BorderLayout.EAST);
        // Glue above and below the buttons centres them vertically; the blank label between them
        // acts as a spacer.
        nailButtonPanel.add(Box.createVerticalGlue());
        //Sélectionner tout
        selectAllNailsButton = new JButton(Resource.getLabel("tout_selectionner"));
        selectAllNailsButton.addActionListener(e -> nailList.setSelectionInterval(0, nailList.getModel().getSize() - 1));
        selectAllNailsButton.setAlignmentX(JButton.CENTER_ALIGNMENT);
        selectAllNailsButton.setEnabled(false);
        nailButtonPanel.add(selectAllNailsButton);
        nailButtonPanel.add(new JLabel(" "));
        //Désélectionner tout
        unselectAllNailsButton = new JButton(Resource.getLabel("tout_deselectionner"));
        unselectAllNailsButton.addActionListener(e -> nailList.clearSelection());
        unselectAllNailsButton.setAlignmentX(JButton.CENTER_ALIGNMENT);
        // Matches the initial state where every nail is selected: unselect-all is usable only if
        // the list has items.
        unselectAllNailsButton.setEnabled(nailList.getModel().getSize() > 0);
        nailButtonPanel.add(unselectAllNailsButton);
        nailButtonPanel.add(Box.createVerticalGlue());
        
        //Panneau de sélection des situations
        JPanel situationPanel = new JPanel(new BorderLayout());
        situationPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("selection_situations_stabilite_interne")));
        gridPanel.add(situationPanel);
        //Liste des situations
        List2<Situation> situations = new SmartList<>();
        // Only situations whose result files exist and are loaded are offered, since
        // updateEnvelopes reads their failure surfaces through the stability result manager.
        for(Stage stage : ProjectUtils.getProject().getStages())
            for(Situation situation : stage.getSituations())
                if(situation.resultFilesExist() && situation.areResultFilesLoaded())
                    situations.add(situation);
        situationList = new JList<>(situations.stream().toArray(Situation[]::new));
        // Shows each situation as "stage / situation", which tells apart same-named situations in
        // different stages.
        situationList.setCellRenderer(new ModernListCellRenderer<>(s -> s.getStage().getName() + " / " + s.getName()));
        situationList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // All situations start selected, again before the listener is attached.
        situationList.setSelectionInterval(0, situationList.getModel().getSize() - 1);
        // Unlike the nail listener, this one leaves the spacing reset button alone, because the
        // spacing comes from the nails and not from situations.
        situationList.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent e)
            {
                updateEnvelopes();
                selectAllSituationsButton.setEnabled(situationList.getSelectedValuesList().size() < situationList.getModel().getSize());
                unselectAllSituationsButton.setEnabled(situationList.getSelectedValuesList().size() > 0);
            }
        });
        JScrollPane situationListScrollPane = new JScrollPane(situationList);
        situationListScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15,15));
        situationListScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15,15));
        situationListScrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10,10,10,10), BorderFactory.createLineBorder(Color.LIGHT_GRAY)));
        situationPanel.add(situationListScrollPane, BorderLayout.CENTER);
        //Panneau boutons situations
        JPanel situationButtonPanel = new JPanel(null);
        situationButtonPanel.setLayout(new BoxLayout(situationButtonPanel, BoxLayout.Y_AXIS));
        situationButtonPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        situationPanel.add(situationButtonPanel,BorderLayout.EAST);
        situationButtonPanel.add(Box.createVerticalGlue());
        //Sélectionner tout
        selectAllSituationsButton = new JButton(Resource.getLabel("tout_selectionner"));
        selectAllSituationsButton.addActionListener(e -> situationList.setSelectionInterval(0, situationList.getModel().getSize() - 1));
        selectAllSituationsButton.setAlignmentX(JButton.CENTER_ALIGNMENT);
        selectAllSituationsButton.setEnabled(false);
        situationButtonPanel.add(selectAllSituationsButton);
        situationButtonPanel.add(new JLabel(" "));
        //Désélectionner tout
        unselectAllSituationsButton = new JButton(Resource.getLabel("tout_deselectionner"));
        unselectAllSituationsButton.addActionListener(e -> situationList.clearSelection());
        unselectAllSituationsButton.setAlignmentX(JButton.CENTER_ALIGNMENT);
        unselectAllSituationsButton.setEnabled(situationList.getModel().getSize() > 0);
        situationButtonPanel.add(unselectAllSituationsButton);
        situationButtonPanel.add(Box.createVerticalGlue());
        
        //Panneau des résultats 
        JPanel resultPanel = new JPanel(new GridLayout(1, 2));
        resultPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("verification_stabilite_interne")));
        gridPanel.add(resultPanel);
        //Panneau paramètres
        JPanel resultFieldPanel = new JPanel(null);
        resultFieldPanel.setLayout(new BoxLayout(resultFieldPanel, BoxLayout.Y_AXIS));
        resultFieldPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        resultPanel.add(resultFieldPanel);
        //Entraxe vertical
        JLabel verticalDistanceLabel = new JLabel(Resource.getLabel("entraxe_vertical_m"));
        verticalDistanceLabel.setPreferredSize(new Dimension(200,30));
        // Bound to the local verticalDistance field with range 0 to 1e10 and step 0.5; where the
        // project-bound fields pass a label as the last argument, this one passes null.
        verticalDistanceField = new DoubleField(new DoubleField.DoubleSource()
        {
            @Override
            public double getValue() {return verticalDistance;}

            @Override
            public void setValue(double value) {verticalDistance = value;}
        }, 0, 1.e10, 0.5, GUIFactory.DECIMAL_FORMATTER_000, null);
        // Read here, before any border change, to serve as the shared default border for all four
        // parameter fields.
        defaultFieldBorder = verticalDistanceField.getBorder();
        verticalDistanceField.setPreferredSize(new Dimension(80, 30));
        // The border check runs first, then the table is redrawn with the new value.
        verticalDistanceField.addFieldChangeListener(e -> updateBorders());
        verticalDistanceField.addFieldChangeListener(e -> updateResultTable());
        resultFieldPanel.add(createRowPanel(verticalDistanceLabel, verticalDistanceField));
        //Entraxe horizontal
        JLabel horizontalDistanceLabel = new JLabel(Resource.getLabel("entraxe_horizontal_m"));
        horizontalDistanceLabel.setPreferredSize(new Dimension(200,30));
        horizontalDistanceField = new DoubleField(new DoubleField.DoubleSource()
        {
            @Override
            public double getValue() {return horizontalDistance;}

            @Override
            public void setValue(double value) {horizontalDistance = value;}
        }, 0, 1.e10, 0.5, GUIFactory.DECIMAL_FORMATTER_000, null);
        // Chains this field to the horizontal one; the chain continues through anchor width to the
        // Poisson coefficient.
        verticalDistanceField.setNextComponent(horizontalDistanceField);
        horizontalDistanceField.setPreferredSize(new Dimension(80, 30));
        horizontalDistanceField.addFieldChangeListener(e -> updateBorders());
        horizontalDistanceField.addFieldChangeListener(e -> updateResultTable());
        //Bouton reprendre entraxe horizontal
        horizontalDistanceResetButton = new JButton(Resource.getLabel("reprendre_entraxe"));
        horizontalDistanceResetButton.setToolTipText(Resource.getLabel("reprendre_entraxe_tip"));
        horizontalDistanceResetButton.setPreferredSize(new Dimension(100,26));
        // Replaces the horizontal spacing with the spacing of the first selected nail.
        horizontalDistanceResetButton.addActionListener(e -> resetDistances());
        resultFieldPanel.add(createRowPanel(horizontalDistanceLabel, horizontalDistanceField, horizontalDistanceResetButton));
        //Largeur de la plaque en ancrage
        JLabel anchorWidthLabel = new JLabel(Resource.getLabel("largeur_plaque_ancrage_m"));
        anchorWidthLabel.setPreferredSize(new Dimension(200,30));
        anchorWidthField = new DoubleField(new DoubleField.DoubleSource()
        {
            @Override
            public double getValue() {return anchorWidth;}

            @Override
            public void setValue(double value) {anchorWidth = value;}
        }, 0, 1.e10, 0.1, GUIFactory.DECIMAL_FORMATTER_000, null);
        horizontalDistanceField.setNextComponent(anchorWidthField);
        anchorWidthField.setPreferredSize(new Dimension(80, 30));
        anchorWidthField.addFieldChangeListener(e -> updateBorders());
        anchorWidthField.addFieldChangeListener(e -> updateResultTable());
        resultFieldPanel.add(createRowPanel(anchorWidthLabel, anchorWidthField));
        //Coefficient de Poisson
        JLabel poissonCoefficientLabel = new JLabel(Resource.getLabel("coefficient_poisson_sans_unite"));
        poissonCoefficientLabel.setPreferredSize(new Dimension(200,30));
        // The Poisson coefficient is limited to the range 0 to 1.
        poissonCoefficientField = new DoubleField(new DoubleField.DoubleSource()
        {
            @Override
            public double getValue() {return poissonCoefficient;}

            @Override
            public void setValue(double value) {poissonCoefficient = value;}
        }, 0, 1., 0.1, GUIFactory.DECIMAL_FORMATTER_000, null);
        anchorWidthField.setNextComponent(poissonCoefficientField);
        poissonCoefficientField.setPreferredSize(new Dimension(80, 30));
        poissonCoefficientField.addFieldChangeListener(e -> updateBorders());
        poissonCoefficientField.addFieldChangeListener(e -> updateResultTable());
        resultFieldPanel.add(createRowPanel(poissonCoefficientLabel, poissonCoefficientField));
        
        //Panneau table des résultats
        ResultTableModel resultTableModel = new ResultTableModel();
        XTable resultTable = new XTable(resultTableModel);
        // The same focus action is registered for Tab, Shift+Tab, Enter and Shift+Enter.
        new EditableCellFocusAction(resultTable, KeyStroke.getKeyStroke("TAB"));
        new EditableCellFocusAction(resultTable, KeyStroke.getKeyStroke("shift TAB"));
        new EditableCellFocusAction(resultTable, KeyStroke.getKeyStroke("ENTER"));
        new EditableCellFocusAction(resultTable, KeyStroke.getKeyStroke("shift ENTER"));
        resultTable.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(resultTableModel, new Color[]{TalrenSubstanceSkin.TRANSPARENT_WHITE}, true, true));
        // Only column 1 is editable, so this editor serves the Tr column, whose class is Double.
        resultTable.setDefaultEditor(Double.class, new SmartCellEditor());
        DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
        defaultTableCellRenderer.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
        // Column 0 holds the nail name as a String, so it gets a plain centred renderer instead of
        // the formatted Double one.
        resultTable.getColumnModel().getColumn(0).setCellRenderer(defaultTableCellRenderer);
        resultTable.getColumnModel().getColumn(0).setPreferredWidth(200);
        resultTable.setFillsViewportHeight(true);
        resultTable.setRowHeight(20);
        resultTableScrollPane = new JScrollPane(resultTable);
        resultTableScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15,15));
        resultTableScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15,15));
        resultTableScrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10,10,10,10), BorderFactory.createLineBorder(Color.LIGHT_GRAY)));
        resultPanel.add(resultTableScrollPane);
        
        // Runs now because both lists and the result table exist at this point; updateBorders then
        // flags the two spacings that start at 0.
        updateEnvelopes();
        updateBorders();
        
        //Bouton Fermer
        JButton closeButton = new JButton(Resource.getLabel("fermer"));
        closeButton.addActionListener(e -> dispose());
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(closeButton);
        mainPanel.add(buttonPanel,BorderLayout.SOUTH);
        
        setContentPane(mainPanel);
        // Size is fixed, and the preferred size set here is applied by pack before the dialog is
        // centred and shown.
        setResizable(false);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setPreferredSize(new Dimension(1020,730));
        pack();
        setLocationRelativeTo(MainFrame.getMainFrame());
        setVisible(true);
    }
    
    /**
     * Fills maximalForces from the current selections. For each selected nail it scans each
     * selected situation's failure surfaces, keeps surfaces whose total F lies within both bounds
     * inclusive, and takes the largest Tr of that nail; the nail's value is then the largest of
     * these over all situations. Example with bounds 1.0 and 1.5 and surfaces F=1.2, Tr=40; F=1.4,
     * Tr=55; F=1.7, Tr=80: the result is 55.
     */
    private void updateEnvelopes()
    {
        // Clearing drops deselected nails and also discards any value typed into column 1.
        maximalForces.clear();
        for(CompiledNail nail : nailList.getSelectedValuesList())
        {
            // Starting at 0 means a nail with no matching stress, or with only negative Tr, ends
            // at 0.
            double maximalForce = 0;
            for(Situation situation : situationList.getSelectedValuesList())
            {
                double value = 0;
                Sequence<FailureSurface> failureSurfaces = situation.getStabilityResultManager().getFailureSurfaces();
                for(FailureSurface failureSurface : failureSurfaces)
                {
                    if(failureSurface.getTotalF() >= ProjectUtils.getProject().getInternalStabilitySecurityCoefficientLowerBound() &&
                            failureSurface.getTotalF() <= ProjectUtils.getProject().getInternalStabilitySecurityCoefficientUpperBound())
                    {
                        // Matches by object identity with the nail, and takes only the first
                        // stress found for it on each surface.
                        ReinforcementStress<? extends CompiledReinforcement> stress = failureSurface.getReinforcementStresses().stream().filter(s -> s.getReinforcement() == nail).findFirst().orElse(null);
                        if(stress != null && stress.getTr() > value)
                            value = stress.getTr();
                    }
                }
                if(value > maximalForce)
                    maximalForce = value;
            }
            maximalForces.put(nail, maximalForce);
        }
        // Refreshes the table so its rows follow the rebuilt map.
        updateResultTable();
    }
    
    /**
     * Copies the horizontal spacing of the first selected nail, in list order, into
     * horizontalDistance, or 0 when no nail is selected. The vertical spacing is left as it is.
     */
    private void resetDistances()
    {
        List<CompiledNail> selectedNails = nailList.getSelectedValuesList();
        double distance = 0;
        if(!selectedNails.isEmpty())
            distance = selectedNails.get(0).getHorizontalSpacing();
        horizontalDistance = distance;
        // The field is written directly, bypassing its own edit path, so the field must reload its
        // display from the source and the border and table updates are called by hand.
        horizontalDistanceField.updateValueFromSource();
        updateBorders();
        updateResultTable();
    }
    
    /**
     * Flags a parameter with the error border when it is exactly 0, because the table formulas
     * divide by the spacings and the anchor width. Any non-zero value restores the default border.
     */
    private void updateBorders()
    {
        verticalDistanceField.setBorder(verticalDistance == 0. ? AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER : defaultFieldBorder);
        horizontalDistanceField.setBorder(horizontalDistance == 0. ? AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER : defaultFieldBorder);
        anchorWidthField.setBorder(anchorWidth == 0. ? AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER : defaultFieldBorder);
        poissonCoefficientField.setBorder(poissonCoefficient == 0. ? AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER : defaultFieldBorder);
    }
    
    /**
     * The model computes every cell on request, so this only revalidates and repaints the scroll
     * pane instead of firing a table-model event.
     */
    private void updateResultTable()
    {
        resultTableScrollPane.revalidate();
        resultTableScrollPane.repaint();
    }
    
    /**
     * Exposes one row per selected nail, in selection order. It reads its values from the
     * enclosing dialog's map, lists and parameters each time.
     */
    private class ResultTableModel extends PassiveDirectTableModel
    {
        /**
         * Column order here fixes the column indices used in getValueAt; TOOLTIPS must stay
         * parallel to it.
         */
        private final String[] HEADERS = new String[]
        {
            Resource.getLabel("clou"),
            Resource.getLabel("trmax"),
            Resource.getLabel("angle2"),
            Resource.getLabel("contrainte_moyenne_parement"),
            Resource.getLabel("moment_flechissant_interieur"),
            Resource.getLabel("moment_flechissant_exterieur")
        };
        private final String[] TOOLTIPS = new String[]
        {
            Resource.getLabel("nom_clou"),
            Resource.getLabel("trmax_tip"),
            Resource.getLabel("angle_tip"),
            Resource.getLabel("contrainte_moyenne_parement_tip"),
            Resource.getLabel("moment_flechissant_interieur_tip"),
            Resource.getLabel("moment_flechissant_exterieur_tip")
        };
        
        @Override
        public String[] getTooltips() {return TOOLTIPS;}

        @Override
        public Formatter getFormatterFor(String columnName)
        {
            // Matches by header text: the angle column shows one decimal and every other column
            // shows three.
            if(columnName.equals(HEADERS[2]))
                return GUIFactory.DECIMAL_FORMATTER_0;
            return GUIFactory.DECIMAL_FORMATTER_000;
        }

        @Override
        public String getStringForRow(int rowIndex) {return "";}

        @Override
        public DirectTableModel.Sorter<?>[] getAvailableSorters() {return new DirectTableModel.Sorter<?>[0];}

        /**
         * Tracks the nail selection, so deselecting a nail removes its row.
         */
        @Override
        public int getRowCount() {return nailList.getSelectedIndices().length;}
        
        @Override
        public int getColumnCount() {return HEADERS.length;}

        @Override
        public String getColumnName(int columnIndex) {return HEADERS[columnIndex];}

        @Override
        public Class<?> getColumnClass(int columnIndex)
        {
            if(columnIndex == 0)
                return String.class;
            return Double.class;
        }

        /**
         * Only the Tr column can be edited; setValueAt stores the value in maximalForces, and
         * columns 3 to 5 use it.
         */
        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {return columnIndex == 1;}

        @Override
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            // The row index maps into the current list of selected nails.
            CompiledNail nail = nailList.getSelectedValuesList().get(rowIndex);
            if(columnIndex == 0)
                return nail.getName();
            if(columnIndex == 1)
                return maximalForces.get(nail);
            if(columnIndex == 2)
                return nail.getAngle();
            
            // Columns 3 to 5 all build on the nail's envelope force.
            double maximalForce = maximalForces.get(nail);
            if(columnIndex == 3)
            {
                // Mean facing pressure: a factor 0.4 + 0.2·max(sv, sh), clamped between 0.6 and 1,
                // times Tmax over the tributary area sv·sh, projected by the cosine of the nail
                // angle in degrees. Example: sv=1.5, sh=2 gives factor 0.8, so 0.8·60/3 = 16, and
                // at 10° that is about 15.76. A zero spacing yields an infinite or NaN value,
                // which is shown as 0.
                double value = Math.min(1, Math.max(0.6, 0.4 + 0.2 * Math.max(verticalDistance, horizontalDistance))) * maximalForce / (verticalDistance * horizontalDistance);
                return Double.isFinite(value) ? value * Math.cos(nail.getAngle() / 180 * Math.PI) : 0;
            }
            
            
            // rm is the radius of a circle with the tributary area sv·sh, and r0 the radius of a
            // circle with the area of the square plate anchorWidth².
            double rm = Math.sqrt(verticalDistance * horizontalDistance / Math.PI);
            double r0 = anchorWidth / Math.sqrt(Math.PI);
            // p1 is the facing pressure of column 3 without the cosine. p2 is opposite in sign and
            // scaled so that p2·anchorWidth² = -p1·sv·sh; for example sv·sh = 3 and width 0.2 give
            // p2 = -75·p1.
            double p1 = Math.min(1, Math.max(0.6, 0.4 + 0.2 * Math.max(verticalDistance, horizontalDistance))) * maximalForce / (verticalDistance * horizontalDistance);
            double p2 = -p1 * verticalDistance * horizontalDistance / (anchorWidth * anchorWidth);
            
            if(columnIndex == 4)
            {
                // Inner bending moment: the p1 term (1+ν)·p1·rm²/16, plus the p2 term
                // p2·r0²·(1+ν)/16·(r0²/rm² − 4·ln(r0/rm)).
                double x1 = (1 + poissonCoefficient) * p1 / 16 * rm * rm;
                double x2 = p2 / 16 * r0 * r0 * (1 + poissonCoefficient) * (r0 * r0 / (rm * rm) - 4 * Math.log(r0 / rm));
                double value = x1 + x2;
                // A zero anchor width makes r0 zero and p2 infinite, and a zero spacing makes rm
                // zero; any such non-finite result is shown as 0.
                return Double.isFinite(value) ? value : 0;
            }
            if(columnIndex == 5)
            {
                // Outer bending moment: −p1·rm²/8 plus −p2·r0²·(2 − r0²/rm²)/8, again showing 0
                // when the result is not finite.
                double x3 = - p1 / 8 * rm * rm;
                double x4 = - p2 / 8 * r0 * r0 * (2 - (r0 * r0) / (rm * rm));
                double value = x3 + x4;
                return Double.isFinite(value) ? value : 0;
            }
            
            // Fallback for indices past the six declared columns.
            return 0.;
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex)
        {
            // Like getValueAt, the row maps into the current selection. The typed force is kept
            // only until updateEnvelopes next clears the map.
            CompiledNail nail = nailList.getSelectedValuesList().get(rowIndex);
            if(columnIndex == 1)
                maximalForces.put(nail, (Double)aValue);
        }
    }
    
    /**
     * Lays the given components out left to right, left-aligned, in argument order, giving one
     * labelled row of the parameter panel.
     */
    private static JPanel createRowPanel(Component...comp)
    {
        JPanel rowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        for(Component c : comp)
            rowPanel.add(c);
        return rowPanel;
    }
}
