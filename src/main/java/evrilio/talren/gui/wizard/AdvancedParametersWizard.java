/*
 * Builds and shows a tabbed settings dialog. The first tab holds settings stored on the current
 * project and is added only when ProjectUtils.getProject() is not a null project; the second tab
 * holds application-wide settings stored in Config. Each project setting uses an undo-aware
 * control (UndoableCheckBox, DoubleField, IntegerField or UndoableComboBox) built on an anonymous
 * source whose getValue and setValue look up ProjectUtils.getProject() on each call and forward to
 * one getter/setter pair. General settings use plain JCheckBox instances whose listeners write
 * straight to Config.getConfig() and, for some boxes, refresh parts of MainFrame. All of this
 * happens in the constructor, which ends by making the dialog visible, so constructing the object
 * is the only call a caller makes.
 */
package evrilio.talren.gui.wizard;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import evrilio.common.GUIFactory;
import evrilio.common.GUIFactory.PJTabbedPane;
import evrilio.common.LoggedDialog;
import evrilio.common.MeshLayout;
import evrilio.common.MeshLayout.MeshZone;
import evrilio.common.Resource;
import evrilio.talren.business.PaintMode;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.QsCalculationMethod;
import evrilio.talren.file.Config;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.ScaleParameterDialog;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.DoubleField.DoubleSource;
import evrilio.talren.gui.undo.component.IntegerField;
import evrilio.talren.gui.undo.component.IntegerField.IntegerSource;
import evrilio.talren.gui.undo.component.UndoableCheckBox;
import evrilio.talren.gui.undo.component.UndoableCheckBox.BooleanSource;
import evrilio.talren.gui.undo.component.UndoableComboBox;

/**
 * Fields keep each control reachable as a member; they are final, so the constructor assigns every
 * one exactly once, and the project-tab fields hold null when the dialog was built with no project
 * open.
 */
public class AdvancedParametersWizard extends LoggedDialog
{
    // Project tab
    //************
    private final UndoableCheckBox          gridEnabledCheckBox;
    private final DoubleField               gridSizeField;
    private final UndoableCheckBox          rulesEnabledCheckBox;
    private final UndoableCheckBox          snapToGridCheckBox;
    private final UndoableCheckBox          snapToGeometryCheckBox;
    private final IntegerField              snapToGridStepField;
    private final IntegerField              snapToGeometryStepField;
    private final UndoableCheckBox          showPointNamesCheckBox;
    private final UndoableCheckBox          showSegmentNamesCheckBox;
    private final UndoableCheckBox          showPolygonNamesCheckBox;
    private final UndoableCheckBox          showLoadNamesCheckBox;
    private final UndoableCheckBox          showReinforcementNamesCheckBox;
    private final UndoableComboBox<PaintMode> paintModeComboBox;
    private final IntegerField              distributedLoadPixelLengthField;
    private final IntegerField              linearLoadPixelLengthField;
    private final JButton                   projectDefaultScaleParameterButton;
    private final UndoableComboBox<QsCalculationMethod> qsCalculationMethodComboBox;
    private final IntegerField              ncmaxField;
    private final DoubleField               nailSubdivisionStepField;
    private final DoubleField               stripSubdivisionStepField;
    private final IntegerField              talydMaximalIterationCountField;
    private final DoubleField               securityCoefficientToleranceField;
    private final IntegerField              discretizationField;
    private final UndoableCheckBox          loadSeismicAccelerationCheckBox;
    private final UndoableCheckBox          earthPressureCohesionCheckBox;
    private final UndoableCheckBox          verticalSlopeInclinatedCheckBox;

    // General tab
    //************
    private final JCheckBox                 forceAFifthCheckBox;
    private final JCheckBox                 showScrollBarsCheckBox;
    private final JButton                   generalDefaultScaleParameterButton;
    private final JCheckBox                 showHistoryCheckBox;
    private final JCheckBox                 printNativeFontCheckBox;

    /** Constructor.
     */
    public AdvancedParametersWizard()
    {
        // Passes the main frame as owner, the localized title and true to LoggedDialog; the
        // remaining setup runs before anything is added, so layout works against the fixed size
        // set next.
        super(MainFrame.getMainFrame(), Resource.getLabel("parametres_avances"), true);
        // With resizing off, the 760 by 620 size is the space that the mesh layouts and the fixed
        // preferred sizes below must fit into.
        setResizable(false);
        setSize(760, 620);
        // Called after setSize because setLocationRelativeTo centres using the dialog's current
        // size; called earlier, it would centre a zero-sized window.
        setLocationRelativeTo(MainFrame.getMainFrame());
        // Closing through the window decoration disposes the dialog, the same result as the close
        // button below.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        // Frame dispositions
        JPanel mainPanel = new JPanel(new BorderLayout());
        // The content pane uses BorderLayout: the close button row sits in SOUTH and the tabbed
        // pane takes CENTER, so the tabs get all remaining height.
        setContentPane(mainPanel);
        JPanel buttonPanel = new JPanel();
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        JButton closeButton = new JButton(Resource.getLabel("fermer"));
        closeButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // No apply step happens here; the General tab listeners write to Config as soon as
                // a box changes, and this handler only disposes the dialog.
                dispose();
            }
        });
        buttonPanel.add(closeButton);
        PJTabbedPane tabbedPane = new PJTabbedPane();
        mainPanel.add(tabbedPane, BorderLayout.CENTER);

        // A null project (isNull returns true) gets no Project tab; the else branch then assigns
        // null to every project-control field so that each final field is still definitely
        // assigned.
        if (!ProjectUtils.getProject().isNull())
        {
            // Project panel
            //**************
            JPanel projectPanel = new JPanel(new MeshLayout(19, 17));
            // Added before the General tab, so when a project is open the Project tab comes first
            // in the tab order.
            tabbedPane.add(Resource.getLabel("parametres_projet_courant"), projectPanel);

            // Separator
            projectPanel.add
                (new JSeparator(JSeparator.VERTICAL),
                 new MeshZone(9, 0, 1, 17));
            // Display panel
            JPanel projectPanel1 = new JPanel(new BorderLayout());
            // Each section follows the same pattern: an outer BorderLayout panel carries the
            // titled border, and an inner MeshLayout panel in its CENTER holds the rows, so the
            // border frames the whole mesh.
            projectPanel1.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("affichage2")));
            projectPanel.add
                (projectPanel1,
                 new MeshZone(0, 0, 9, 13));
            // An 8 by 12 mesh: rows 0–11 are filled below, one per setting, with grid display and
            // grid size sharing row 0 and the snap settings sharing rows 2 and 3.
            JPanel projectPanel1_ = new JPanel(new MeshLayout(8, 12));
            projectPanel1.add(projectPanel1_, BorderLayout.CENTER);
            // Print panel
            JPanel projectPanel2 = new JPanel(new BorderLayout());
            projectPanel2.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("impression")));
            projectPanel.add
                (projectPanel2,
                 new MeshZone(0, 13, 9, 2));
            // Single-row 8-column mesh holding only the project default scale label and button.
            JPanel projectPanel2_ = new JPanel(new MeshLayout(8, 1));
            projectPanel2.add(projectPanel2_, BorderLayout.CENTER);
            // QsClou panel
            JPanel projectPanel3 = new JPanel(new BorderLayout());
            projectPanel3.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("qsclou")));
            projectPanel.add
                (projectPanel3,
                 new MeshZone(0, 15, 9, 2));
            // Single-row mesh for the Qs calculation method label and combo box.
            JPanel projectPanel3_ = new JPanel(new MeshLayout(8, 1));
            projectPanel3.add(projectPanel3_, BorderLayout.CENTER);
            // Talyd Panel
            JPanel projectPanel4 = new JPanel(new BorderLayout());
            projectPanel4.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("talyd")));
            projectPanel.add
                (projectPanel4,
                 new MeshZone(10, 0, 9, 2));
            // Single-row mesh holding the Talyd iteration count label and field.
            JPanel projectPanel4_ = new JPanel(new MeshLayout(8, 1));
            projectPanel4.add(projectPanel4_, BorderLayout.CENTER);
            // General calculation panel
            JPanel projectPanel6 = new JPanel(new BorderLayout());
            // Placed at x 10, y 2 spanning 9 by 9, directly under the Talyd section that occupies
            // rows 0–1 of the right half.
            projectPanel6.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("calcul_general")));
            projectPanel.add
                (projectPanel6,
                 new MeshZone(10, 2, 9, 9));
            // An 8 by 8 mesh whose rows 0–7 hold, in order, ncmax, nail step, strip step,
            // tolerance, discretization and the three calculation check boxes.
            JPanel projectPanel6_ = new JPanel(new MeshLayout(8, 8));
            projectPanel6.add(projectPanel6_, BorderLayout.CENTER);

            // Content
            gridEnabledCheckBox = new UndoableCheckBox(new BooleanSource()
            {
                @Override
                public boolean getValue()
                {
                    // Looks the project up on every call instead of capturing it once, so reads
                    // and writes reach whatever project ProjectUtils returns at that moment; every
                    // source below follows this pattern.
                    return ProjectUtils.getProject().isGridEnabled();
                }
                @Override
                public void setValue(final boolean value)
                {
                    // The last Resource label passed to each undoable control uses a modification_
                    // key, a second string distinct from the visible caption; the pair is handed
                    // to the control along with the source.
                    ProjectUtils.getProject().setGridEnabled(value);
                }
            }, Resource.getLabel("affichage_grille"), Resource.getLabel("modification_affichage_grille"));
            // A LEFT FlowLayout wrapper keeps the check box at its preferred size and left-aligned
            // inside its mesh zone instead of letting the mesh stretch it.
            JPanel tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            tempPanel.add(gridEnabledCheckBox);
            // Grid display takes columns 0–2 of row 0, leaving columns 3–7 (width 5) for the grid
            // size label and field, which together fill the 8 columns.
            projectPanel1_.add(tempPanel, new MeshZone(0, 0, 3, 1));
            // DoubleField receives the numbers .001, 1000 and .5 plus the three-decimal formatter;
            // the nail and strip subdivision fields below receive the same four arguments.
            gridSizeField = new DoubleField(new DoubleSource()
            {
                @Override
                public double getValue()
                {
                    return ProjectUtils.getProject().getGridSize();
                }
                @Override
                public void setValue(final double value)
                {
                    ProjectUtils.getProject().setGridSize(value);
                }
            }, .001, 1000, .5, GUIFactory.DECIMAL_FORMATTER_000, Resource.getLabel("modification_taille_grille"));
            // Decimal fields are given a preferred width of 60 and integer fields 40, so a
            // three-decimal value fits without the mesh widening the zone.
            gridSizeField.setPreferredSize(new Dimension(60      , 24));
            // A RIGHT FlowLayout pushes the label and field together against the right edge of
            // zone columns 3–7.
            tempPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            tempPanel.add(new JLabel(Resource.getLabel("taille_grille")));
            tempPanel.add(gridSizeField);
            projectPanel1_.add(tempPanel, new MeshZone(3, 0, 5, 1));
            rulesEnabledCheckBox = new UndoableCheckBox(new BooleanSource()
            {
                @Override
                public boolean getValue()
                {
                    return ProjectUtils.getProject().isRulesEnabled();
                }
                @Override
                public void setValue(final boolean value)
                {
                    ProjectUtils.getProject().setRulesEnabled(value);
                }
            }, Resource.getLabel("affichage_regles"), Resource.getLabel("modification_affichage_regles"));
            tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            tempPanel.add(rulesEnabledCheckBox);
            // The rules check box spans all 8 columns of row 1 on its own.
            projectPanel1_.add(tempPanel, new MeshZone(0, 1, 8, 1));
            snapToGridCheckBox = new UndoableCheckBox(new BooleanSource()
            {
                @Override
                public boolean getValue()
                {
                    return ProjectUtils.getProject().isSnapToGrid();
                }
                @Override
                public void setValue(final boolean value)
                {
                    ProjectUtils.getProject().setSnapToGrid(value);
                }
            }, Resource.getLabel("magnetise_sur_grille"), Resource.getLabel("modification_magnetisation_grille"));
            tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            tempPanel.add(snapToGridCheckBox);
            // Row 2 is split evenly: the snap check box takes columns 0–3 and the step label and
            // field take columns 4–7.
            projectPanel1_.add(tempPanel, new MeshZone(0, 2, 4, 1));
            // Receives 0 and 1000 as its numeric arguments; the geometry step field and ncmax use
            // the same pair.
            snapToGridStepField = new IntegerField(new IntegerSource()
            {
                @Override
                public int getValue()
                {
                    return ProjectUtils.getProject().getSnapToGridStep();
                }
                @Override
                public void setValue(final int value)
                {
                    ProjectUtils.getProject().setSnapToGridStep(value);
                }
            }, 0, 1000, Resource.getLabel("modification_distance_magnetisation_grille"));
            // The snap step fields are sized to match, which keeps the two right-aligned step
            // fields in rows 2 and 3 lined up.
            snapToGridStepField.setPreferredSize(new Dimension(40      , 24));
            tempPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            tempPanel.add(new JLabel(Resource.getLabel("pas_magnetisation_grille")));
            tempPanel.add(snapToGridStepField);
            projectPanel1_.add(tempPanel, new MeshZone(4, 2, 4, 1));
            snapToGeometryCheckBox = new UndoableCheckBox(new BooleanSource()
            {
                @Override
                public boolean getValue()
                {
                    return ProjectUtils.getProject().isSnapToGeometry();
                }
                @Override
                public void setValue(final boolean value)
                {
                    ProjectUtils.getProject().setSnapToGeometry(value);
                }
            }, Resource.getLabel("magnetise_sur_geometrie"), Resource.getLabel("modification_magnetisation_geometrie"));
            snapToGeometryCheckBox.setEnabled(false);
            tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            tempPanel.add(snapToGeometryCheckBox);
            projectPanel1_.add(tempPanel, new MeshZone(0, 3, 4, 1));
            // Mirrors the grid snap row, with the same 0 and 1000 arguments, and sits in row 3 so
            // the geometry pair lines up under the grid pair.
            snapToGeometryStepField = new IntegerField(new IntegerSource()
            {
                @Override
                public int getValue()
                {
                    return ProjectUtils.getProject().getSnapToGeometryStep();
                }
                @Override
                public void setValue(final int value)
                {
                    ProjectUtils.getProject().setSnapToGeometryStep(value);
                }
            }, 0, 1000, Resource.getLabel("modification_distance_magnetisation_geometrie"));
            snapToGeometryStepField.setPreferredSize(new Dimension(40      , 24));
            tempPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            tempPanel.add(new JLabel(Resource.getLabel("pas_magnetisation_geometrie")));
            tempPanel.add(snapToGeometryStepField);
            projectPanel1_.add(tempPanel, new MeshZone(4, 3, 4, 1));
            showPointNamesCheckBox = new UndoableCheckBox(new BooleanSource()
            {
                @Override
                public boolean getValue()
                {
                    // The five name-display boxes that follow each take a full-width row, 4
                    // through 8, in the order point, segment, polygon, load and reinforcement.
                    return ProjectUtils.getProject().getShowPointNames();
                }
                @Override
                public void setValue(final boolean value)
                {
                    ProjectUtils.getProject().setShowPointNames(value);
                }
            }, Resource.getLabel("affichage_noms_points"), Resource.getLabel("modification_noms_points"));
            tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            tempPanel.add(showPointNamesCheckBox);
            projectPanel1_.add(tempPanel, new MeshZone(0, 4, 8, 1));
            showSegmentNamesCheckBox = new UndoableCheckBox(new BooleanSource()
            {
                @Override
                public boolean getValue()
                {
                    return ProjectUtils.getProject().getShowSegmentNames();
                }
                @Override
                public void setValue(final boolean value)
                {
                    ProjectUtils.getProject().setShowSegmentNames(value);
                }
            }, Resource.getLabel("affichage_noms_segments"), Resource.getLabel("modification_noms_segments"));
            tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            tempPanel.add(showSegmentNamesCheckBox);
            projectPanel1_.add(tempPanel, new MeshZone(0, 5, 8, 1));
            showPolygonNamesCheckBox = new UndoableCheckBox(new BooleanSource()
            {
                @Override
                public boolean getValue()
                {
                    return ProjectUtils.getProject().getShowPolygonNames();
                }
                @Override
                public void setValue(final boolean value)
                {
                    ProjectUtils.getProject().setShowPolygonNames(value);
                }
            }, Resource.getLabel("affichage_noms_polygones"), Resource.getLabel("modification_noms_polygones"));
            tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            tempPanel.add(showPolygonNamesCheckBox);
            projectPanel1_.add(tempPanel, new MeshZone(0, 6, 8, 1));
            showLoadNamesCheckBox = new UndoableCheckBox(new BooleanSource()
            {
                @Override
                public boolean getValue()
                {
                    return ProjectUtils.getProject().getShowLoadNames();
                }
                @Override
                public void setValue(final boolean value)
                {
                    ProjectUtils.getProject().setShowLoadNames(value);
                }
            }, Resource.getLabel("affichage_noms_charges"), Resource.getLabel("modification_noms_charges"));
            tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            tempPanel.add(showLoadNamesCheckBox);
            projectPanel1_.add(tempPanel, new MeshZone(0, 7, 8, 1));
            showReinforcementNamesCheckBox = new UndoableCheckBox(new BooleanSource()
            {
                @Override
                public boolean getValue()
                {
                    return ProjectUtils.getProject().getShowReinforcementNames();
                }
                @Override
                public void setValue(final boolean value)
                {
                    ProjectUtils.getProject().setShowReinforcementNames(value);
                }
            }, Resource.getLabel("affichage_noms_renforcements"), Resource.getLabel("modification_noms_renforcements"));
            tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            tempPanel.add(showReinforcementNamesCheckBox);
            projectPanel1_.add(tempPanel, new MeshZone(0, 8, 8, 1));
            // The combo box is offered PaintMode.values(), so every constant appears, in
            // declaration order; adding a constant to the enum adds it here with no change to this
            // code.
            paintModeComboBox = new UndoableComboBox<PaintMode>(new UndoableComboBox.ObjectSource<PaintMode>()
            {
                @Override
                public PaintMode getValue()
                {
                    return ProjectUtils.getProject().getPaintMode();
                }
                @Override
                public void setValue(final PaintMode value)
                {
                    ProjectUtils.getProject().setPaintMode(value);
                }
            }, PaintMode.values(), Resource.getLabel("modification_mode_remplissage"));
            // A 160-pixel width is shared with the Qs method combo box so both right-hand combos
            // in the tab have the same size.
            paintModeComboBox.setPreferredSize(new Dimension(160, 24));
            tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            // The label gets a fixed 140-pixel width and its own zone (columns 0–3 of row 9),
            // while the combo takes columns 4–7, so label and combo align like the other split
            // rows.
            JLabel tempLabel = new JLabel(Resource.getLabel("mode_remplissage"));
            tempLabel.setPreferredSize(new Dimension(140, 24));
            tempPanel.add(tempLabel);
            projectPanel1_.add(tempPanel, new MeshZone(0, 9, 4, 1));
            tempPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            tempPanel.add(paintModeComboBox);
            projectPanel1_.add(tempPanel, new MeshZone(4, 9, 4, 1));
            // Receives 1 as its lower argument where the snap fields receive 0, and 10000 rather
            // than 1000 as its upper one; the linear load field uses the same pair.
            distributedLoadPixelLengthField = new IntegerField(new IntegerSource()
            {
                @Override
                public int getValue()
                {
                    return ProjectUtils.getProject().getDistributedLoadPixelLength();
                }
                @Override
                public void setValue(final int value)
                {
                    ProjectUtils.getProject().setDistributedLoadPixelLength(value);
                }
            }, 1, 10000, Resource.getLabel("modification_hauteur_surcharges_reparties"));
            distributedLoadPixelLengthField.setPreferredSize(new Dimension(40, 24));
            // The field sits in its own RIGHT FlowLayout panel so it keeps its 40 by 24 preferred
            // size inside the horizontal box built next.
            JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            panel.add(distributedLoadPixelLengthField);
            // The panel is created with a null layout because BoxLayout needs the target container
            // in its constructor, so the container must exist before the layout can be set.
            tempPanel = new JPanel(null);
            tempPanel.setLayout(new BoxLayout(tempPanel, BoxLayout.X_AXIS));
            // Row layout: a 5-pixel strut, the label, horizontal glue that absorbs spare width,
            // then the field panel, so the label stays at the left and the field at the right edge
            // of the full 8-column zone.
            tempPanel.add(Box.createHorizontalStrut(5));
            tempPanel.add(new JLabel(Resource.getLabel("hauteur_surcharges_reparties")));
            tempPanel.add(Box.createHorizontalGlue());
            tempPanel.add(panel);
            projectPanel1_.add(tempPanel, new MeshZone(0, 10, 8, 1));
            // Same bounds (1 and 10000) and the same strut, label, glue and field layout as the
            // distributed load row, placed in row 11.
            linearLoadPixelLengthField = new IntegerField(new IntegerSource()
            {
                @Override
                public int getValue()
                {
                    return ProjectUtils.getProject().getLinearLoadPixelLength();
                }
                @Override
                public void setValue(final int value)
                {
                    ProjectUtils.getProject().setLinearLoadPixelLength(value);
                }
            }, 1, 10000, Resource.getLabel("modification_hauteur_surcharges_lineaires"));
            linearLoadPixelLengthField.setPreferredSize(new Dimension(40, 24));
            panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            panel.add(linearLoadPixelLengthField);
            tempPanel = new JPanel(null);
            tempPanel.setLayout(new BoxLayout(tempPanel, BoxLayout.X_AXIS));
            tempPanel.add(Box.createHorizontalStrut(5));
            tempPanel.add(new JLabel(Resource.getLabel("hauteur_surcharges_lineaires")));
            tempPanel.add(Box.createHorizontalGlue());
            tempPanel.add(panel);
            projectPanel1_.add(tempPanel, new MeshZone(0, 11, 8, 1));
            projectDefaultScaleParameterButton = new JButton(Resource.getLabel("definir"));
            projectDefaultScaleParameterButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(final ActionEvent e)
                {
                    // Opens ScaleParameterDialog owned by this dialog and targeting the current
                    // project; MainFrame.updateAll() runs once the ScaleParameterDialog
                    // constructor has returned.
                    new ScaleParameterDialog(AdvancedParametersWizard.this,
                        Resource.getLabel("parametres_defaut_echelle_projet"),
                        ProjectUtils.getProject());
                    MainFrame.getMainFrame().updateAll();
                }
            });
            // Maximum and preferred size are both set to 68 by 25, so the button keeps that size
            // whatever its label text is.
            projectDefaultScaleParameterButton.setMaximumSize(new Dimension(68, 25));
            projectDefaultScaleParameterButton.setPreferredSize(new Dimension(68, 25));
            tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            // The label is fixed at 260 pixels and placed in columns 0–5, leaving columns 6–7 for
            // the button.
            tempLabel = new JLabel(Resource.getLabel("definir_parametres_defaut_impressions_projet"));
            tempLabel.setPreferredSize(new Dimension(260, 24));
            tempPanel.add(tempLabel);
            projectPanel2_.add(tempPanel, new MeshZone(0, 0, 6, 1));
            tempPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            // The 2-pixel top inset lowers the button slightly within its zone relative to the
            // label beside it; the General tab button uses the same inset.
            tempPanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
            tempPanel.add(projectDefaultScaleParameterButton);
            projectPanel2_.add(tempPanel, new MeshZone(6, 0, 2, 1));
            // Offered every QsCalculationMethod constant through values(), in declaration order,
            // like the paint mode combo box.
            qsCalculationMethodComboBox = new UndoableComboBox<QsCalculationMethod>(new UndoableComboBox.ObjectSource<QsCalculationMethod>()
            {
                @Override
                public QsCalculationMethod getValue()
                {
                    return ProjectUtils.getProject().getQsCalculationMethod();
                }
                @Override
                public void setValue(final QsCalculationMethod value)
                {
                    ProjectUtils.getProject().setQsCalculationMethod(value);
                }
            }, QsCalculationMethod.values(), Resource.getLabel("modification_methode_calcul_qs"));
            qsCalculationMethodComboBox.setPreferredSize(new Dimension(160, 24));
            qsCalculationMethodComboBox.setEnabled(false);
            tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            tempLabel = new JLabel(Resource.getLabel("methode_calcul_qs"));
            tempLabel.setPreferredSize(new Dimension(140, 24));
            tempPanel.add(tempLabel);
            projectPanel3_.add(tempPanel, new MeshZone(0, 0, 4, 1));
            tempPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            tempPanel.add(qsCalculationMethodComboBox);
            projectPanel3_.add(tempPanel, new MeshZone(4, 0, 4, 1));
            // The ncmax row fills row 0 of the General calculation mesh, with the label in columns
            // 0–5 and the field in columns 6–7, the split used by every field row in that section.
            ncmaxField = new IntegerField(new IntegerSource()
            {
                @Override
                public int getValue()
                {
                    return ProjectUtils.getProject().getNcmax();
                }
                @Override
                public void setValue(final int value)
                {
                    ProjectUtils.getProject().setNcmax(value);
                }
            }, 0, 1000, Resource.getLabel("modification_ncmax"));
            ncmaxField.setPreferredSize(new Dimension(40, 24));
            // The same tooltip key is set on both the field and its label, so hovering either one
            // shows the same text.
            ncmaxField.setToolTipText(Resource.getLabel("parenthese_calcul_rupture"));
            tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            tempLabel = new JLabel(Resource.getLabel("ncmax"));
            tempLabel.setToolTipText(Resource.getLabel("parenthese_calcul_rupture"));
            tempLabel.setPreferredSize(new Dimension(260, 24));
            tempPanel.add(tempLabel);
            projectPanel6_.add(tempPanel, new MeshZone(0, 0, 6, 1));
            tempPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            tempPanel.add(ncmaxField);
            projectPanel6_.add(tempPanel, new MeshZone(6, 0, 2, 1));
            // Uses the same .001, 1000, .5 and formatter arguments as the grid size field and is
            // placed in row 1 of the calculation section.
            nailSubdivisionStepField = new DoubleField(new DoubleField.DoubleSource()
            {
                @Override
                public double getValue()
                {
                    return ProjectUtils.getProject().getNailSubdivisionStep();
                }
                @Override
                public void setValue(final double value)
                {
                    ProjectUtils.getProject().setNailSubdivisionStep(value);
                }
            }, .001, 1000, .5, GUIFactory.DECIMAL_FORMATTER_000, Resource.getLabel("modification_pas_decoupage_clous"));
            nailSubdivisionStepField.setPreferredSize(new Dimension(60, 24));
            tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            tempLabel = new JLabel(Resource.getLabel("pas_decoupage_clous"));
            tempLabel.setPreferredSize(new Dimension(220, 24));
            tempPanel.add(tempLabel);
            projectPanel6_.add(tempPanel, new MeshZone(0, 1, 6, 1));
            tempPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            tempPanel.add(nailSubdivisionStepField);
            projectPanel6_.add(tempPanel, new MeshZone(6, 1, 2, 1));
            // Strip subdivision step: identical arguments to the nail step field, placed in row 2
            // directly below it.
            stripSubdivisionStepField = new DoubleField(new DoubleField.DoubleSource()
            {
                @Override
                public double getValue()
                {
                    return ProjectUtils.getProject().getStripSubdivisionStep();
                }
                @Override
                public void setValue(final double value)
                {
                    ProjectUtils.getProject().setStripSubdivisionStep(value);
                }
            }, .001, 1000, .5, GUIFactory.DECIMAL_FORMATTER_000, Resource.getLabel("modification_pas_decoupage_bandes"));
            stripSubdivisionStepField.setPreferredSize(new Dimension(60, 24));
            tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            tempLabel = new JLabel(Resource.getLabel("pas_decoupage_bandes"));
            tempLabel.setPreferredSize(new Dimension(220, 24));
            tempPanel.add(tempLabel);
            projectPanel6_.add(tempPanel, new MeshZone(0, 2, 6, 1));
            tempPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            tempPanel.add(stripSubdivisionStepField);
            projectPanel6_.add(tempPanel, new MeshZone(6, 2, 2, 1));
            // Receives 1 rather than 0 as its lower argument, and is placed in the Talyd section
            // rather than in the General calculation mesh.
            talydMaximalIterationCountField = new IntegerField(new IntegerSource()
            {
                @Override
                public int getValue()
                {
                    return ProjectUtils.getProject().getTalydMaximalIterationCount();
                }
                @Override
                public void setValue(final int value)
                {
                    ProjectUtils.getProject().setTalydMaximalIterationCount(value);
                }
            }, 1, 1000, Resource.getLabel("modification_nombre_iterations_talyd"));
            talydMaximalIterationCountField.setPreferredSize(new Dimension(40, 24));
            tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            tempLabel = new JLabel(Resource.getLabel("nombre_iterations_talyd"));
            tempLabel.setPreferredSize(new Dimension(220, 24));
            tempPanel.add(tempLabel);
            projectPanel4_.add(tempPanel, new MeshZone(0, 0, 6, 1));
            tempPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            tempPanel.add(talydMaximalIterationCountField);
            projectPanel4_.add(tempPanel, new MeshZone(6, 0, 2, 1));
            // Receives 1.E-10, 100 and .01 instead of the .001, 1000 and .5 passed to the other
            // decimal fields, with the same three-decimal formatter.
            securityCoefficientToleranceField = new DoubleField(new DoubleField.DoubleSource()
            {
                @Override
                public double getValue()
                {
                    return ProjectUtils.getProject().getSecurityCoefficientTolerance();
                }
                @Override
                public void setValue(final double value)
                {
                    ProjectUtils.getProject().setSecurityCoefficientTolerance(value);
                }
            }, 1.E-10, 100, .01, GUIFactory.DECIMAL_FORMATTER_000, Resource.getLabel("modification_tolerance_facteur_securite"));
            securityCoefficientToleranceField.setPreferredSize(new Dimension(60, 24));
            tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            tempLabel = new JLabel(Resource.getLabel("tolerance_facteur_securite"));
            tempLabel.setPreferredSize(new Dimension(240, 24));
            tempPanel.add(tempLabel);
            projectPanel6_.add(tempPanel, new MeshZone(0, 3, 6, 1));
            tempPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            tempPanel.add(securityCoefficientToleranceField);
            projectPanel6_.add(tempPanel, new MeshZone(6, 3, 2, 1));
            // The only integer field whose upper argument is Integer.MAX_VALUE rather than 1000 or
            // 10000.
            discretizationField = new IntegerField(new IntegerSource()
            {
                @Override
                public int getValue()
                {
                    return ProjectUtils.getProject().getDiscretization();
                }
                @Override
                public void setValue(final int value)
                {
                    ProjectUtils.getProject().setDiscretization(value);
                }
            }, 0, Integer.MAX_VALUE, Resource.getLabel("modification_discretisation"));
            discretizationField.setPreferredSize(new Dimension(40, 24));
            tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            tempLabel = new JLabel(Resource.getLabel("discretisation"));
            tempLabel.setPreferredSize(new Dimension(220, 24));
            tempPanel.add(tempLabel);
            projectPanel6_.add(tempPanel, new MeshZone(0, 4, 6, 1));
            tempPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            tempPanel.add(discretizationField);
            projectPanel6_.add(tempPanel, new MeshZone(6, 4, 2, 1));
            // Each of the last three calculation check boxes takes a full-width row (5, 6 and 7)
            // and carries its own tooltip key, separate from its caption and modification_ label.
            loadSeismicAccelerationCheckBox = new UndoableCheckBox(new BooleanSource()
            {
                @Override
                public boolean getValue()
                {
                    return ProjectUtils.getProject().isLoadSeismicAcceleration();
                }
                @Override
                public void setValue(final boolean value)
                {
                    ProjectUtils.getProject().setLoadSeismicAcceleration(value);
                }
            }, Resource.getLabel("acceleration_sismique_surcharges_non_verticales"),
               Resource.getLabel("modification_acceleration_sismique_surcharges_non_verticales"));
            loadSeismicAccelerationCheckBox.setToolTipText(Resource.getLabel("acceleration_sismique_surcharges_non_verticales_tip"));
            tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            tempPanel.add(loadSeismicAccelerationCheckBox);
            projectPanel6_.add(tempPanel, new MeshZone(0, 5, 8, 1));
            // Same pattern as the previous box, tied to the project's earth pressure cohesion
            // flag, in row 6.
            earthPressureCohesionCheckBox = new UndoableCheckBox(new BooleanSource()
            {
                @Override
                public boolean getValue()
                {
                    return ProjectUtils.getProject().isEarthPressureCohesion();
                }
                @Override
                public void setValue(final boolean value)
                {
                    ProjectUtils.getProject().setEarthPressureCohesion(value);
                }
            }, Resource.getLabel("prise_en_compte_cohesion_pa_pb"),
               Resource.getLabel("modification_prise_en_compte_cohesion_pa_pb"));
            earthPressureCohesionCheckBox.setToolTipText(Resource.getLabel("prise_en_compte_cohesion_pa_pb_tip"));
            tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            tempPanel.add(earthPressureCohesionCheckBox);
            projectPanel6_.add(tempPanel, new MeshZone(0, 6, 8, 1));
            // Same pattern again, tied to the project's vertical slope inclination flag, in the
            // last row (7) of the 8-row mesh.
            verticalSlopeInclinatedCheckBox = new UndoableCheckBox(new BooleanSource()
            {
                @Override
                public boolean getValue()
                {
                    return ProjectUtils.getProject().isVerticalSlopeInclinated();
                }
                @Override
                public void setValue(final boolean value)
                {
                    ProjectUtils.getProject().setVerticalSlopeInclinated(value);
                }
            }, Resource.getLabel("incliner_parois_verticales_amont"),
                Resource.getLabel("modification_incliner_parois_verticales_amont"));
            verticalSlopeInclinatedCheckBox.setToolTipText(Resource.getLabel("incliner_parois_verticales_amont_tip"));
            tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            tempPanel.add(verticalSlopeInclinatedCheckBox);
            projectPanel6_.add(tempPanel, new MeshZone(0, 7, 8, 1));
        }
        else
        {
            // Java's definite-assignment rule for final fields requires these nulls on the
            // no-project path; any code added later that reads the project-control fields must
            // handle null when the dialog opened without a project.
            gridEnabledCheckBox = null;
            gridSizeField = null;
            rulesEnabledCheckBox = null;
            snapToGridCheckBox = null;
            snapToGeometryCheckBox = null;
            snapToGridStepField = null;
            snapToGeometryStepField = null;
            showPointNamesCheckBox = null;
            showSegmentNamesCheckBox = null;
            showPolygonNamesCheckBox = null;
            showLoadNamesCheckBox = null;
            showReinforcementNamesCheckBox = null;
            paintModeComboBox = null;
            distributedLoadPixelLengthField = null;
            linearLoadPixelLengthField = null;
            projectDefaultScaleParameterButton = null;
            qsCalculationMethodComboBox = null;
            ncmaxField = null;
            nailSubdivisionStepField = null;
            stripSubdivisionStepField = null;
            talydMaximalIterationCountField = null;
            securityCoefficientToleranceField = null;
            discretizationField = null;
            loadSeismicAccelerationCheckBox = null;
            earthPressureCohesionCheckBox = null;
            verticalSlopeInclinatedCheckBox = null;
        }

        // General panel
        //**************
        JPanel generalPanel = new JPanel(new MeshLayout(17, 12));
        // The General tab is added in both cases, so with no project it is the only tab. Its 17 by
        // 12 mesh has a separator at x 8 spanning all 12 rows, and every setting row below is
        // placed in columns 0–7.
        tabbedPane.add(Resource.getLabel("parametres_generaux"), generalPanel);

        // Separator
        generalPanel.add
            (new JSeparator(JSeparator.VERTICAL),
             new MeshZone(8, 0, 1, 12));

        // Content
        forceAFifthCheckBox = new JCheckBox(Resource.getLabel("forcer_cinquieme"), Config.getConfig().isForceAFifth());
        // The box's initial state is read from Config once, at construction; later changes made to
        // Config elsewhere are not reflected while the dialog is open.
        forceAFifthCheckBox.setToolTipText(Resource.getLabel("forcer_cinquieme_tip"));
        forceAFifthCheckBox.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(final ItemEvent e)
            {
                // itemStateChanged fires on both selection and deselection, including programmatic
                // setSelected calls, and the handler reads isSelected so the stored value matches
                // the box's current state either way.
                Config.getConfig().setForceAFifth(forceAFifthCheckBox.isSelected());
            }
        });
        JPanel tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        tempPanel.add(forceAFifthCheckBox);
        generalPanel.add(tempPanel, new MeshZone(0, 0, 8, 1));
        // Starts from the stored scroll-bar setting; unlike the other General boxes, toggling it
        // also refreshes the graphical panel.
        showScrollBarsCheckBox = new JCheckBox(Resource.getLabel("afficher_barres_defilement"), Config.getConfig().isShowScrollBars());
        showScrollBarsCheckBox.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(final ItemEvent e)
            {
                // Config is written first, so that update(true) and ensurePaintableIsVisible,
                // which run next, see the new scroll-bar setting when the panel is refreshed and
                // scrolled to the project.
                Config.getConfig().setShowScrollBars(showScrollBarsCheckBox.isSelected());
                MainFrame.getMainFrame().getGraphicalPanel().update(true);
                MainFrame.getMainFrame().getGraphicalPanel().ensurePaintableIsVisible(ProjectUtils.getProject());
            }
        });
        // A button's ChangeListener is notified on every ButtonModel change, such as rollover, arm
        // and press, not only on selection, so this refresh also runs while the mouse hovers over
        // or presses the box.
        showScrollBarsCheckBox.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(final ChangeEvent e)
            {
                MainFrame.getMainFrame().getGraphicalPanel().update(true);
                MainFrame.getMainFrame().getGraphicalPanel().ensurePaintableIsVisible(ProjectUtils.getProject());
            }
        });
        tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        tempPanel.add(showScrollBarsCheckBox);
        generalPanel.add(tempPanel, new MeshZone(0, 1, 8, 1));
        // Same dialog as the project button but targeting Config.getConfig(), so it edits the
        // application-wide default scale; this handler calls no updateAll afterwards.
        generalDefaultScaleParameterButton = new JButton(Resource.getLabel("definir"));
        generalDefaultScaleParameterButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                new ScaleParameterDialog(AdvancedParametersWizard.this,
                    Resource.getLabel("parametres_defaut_echelle_global"),
                    Config.getConfig());
            }
        });
        // The same fixed 68 by 25 size as the project scale button, so the two buttons match
        // across tabs.
        generalDefaultScaleParameterButton.setMaximumSize(new Dimension(68, 25));
        generalDefaultScaleParameterButton.setPreferredSize(new Dimension(68, 25));
        tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel tempLabel = new JLabel(Resource.getLabel("definir_parametres_defaut_impressions_general"));
        tempPanel.add(tempLabel);
        // The label takes columns 0–5 of row 2 and the button columns 6–7, the split used on the
        // Project tab.
        generalPanel.add(tempPanel, new MeshZone(0, 2, 6, 1));
        tempPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        tempPanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
        tempPanel.add(generalDefaultScaleParameterButton);
        generalPanel.add(tempPanel, new MeshZone(6, 2, 2, 1));
        // The initial state comes from Config; the listener stores the new value and then asks the
        // project investigator to refresh its bullets.
        showHistoryCheckBox = new JCheckBox(Resource.getLabel("afficher_historique"), Config.getConfig().isShowHistory());
        showHistoryCheckBox.setToolTipText(Resource.getLabel("afficher_historique_tip"));
        showHistoryCheckBox.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(final ItemEvent e)
            {
                Config.getConfig().setShowHistory(showHistoryCheckBox.isSelected());
                // Runs after the Config write so the refresh reads the updated history setting.
                MainFrame.getMainFrame().getProjectInvestigator().updateBulletsLater();
            }
        });
        tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        tempPanel.add(showHistoryCheckBox);
        generalPanel.add(tempPanel, new MeshZone(0, 3, 8, 1));
        // Row 4 is the last General row; this box starts from the stored native-font setting.
        printNativeFontCheckBox = new JCheckBox(Resource.getLabel("imprimer_nativement_fontes"), Config.getConfig().isPrintNativeFont());
        printNativeFontCheckBox.setToolTipText(Resource.getLabel("imprimer_nativement_fontes_tip"));
        printNativeFontCheckBox.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(final ItemEvent e)
            {
                // Only stores the flag; no part of the main frame is refreshed here, unlike the
                // scroll-bar and history boxes.
                Config.getConfig().setPrintNativeFont(printNativeFontCheckBox.isSelected());
            }
        });
        tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        tempPanel.add(printNativeFontCheckBox);
        generalPanel.add(tempPanel, new MeshZone(0, 4, 8, 1));

        // Shown as the last constructor step, after both tabs and every final field are set up, so
        // the dialog is complete when it appears.
        setVisible(true);
    }
}
