/*
 * Builds and refreshes a Swing panel for editing the wall coefficients held by whichever Situation
 * the supplied provider returns. The constructor lays out a mesh of rows. Each row pairs a label,
 * a DoubleField whose DoubleSource reads and writes one Situation coefficient, and two buttons
 * that commit either a standard value or 1 into that field. The coefficient source chosen in the
 * combo box decides what every getValue returns: an NFP94281 value or a literal for FROM_STANDARD,
 * 1 for UNIT, and the stored Situation value otherwise. update() must be called after the
 * Situation changes; it re-reads every control, enables editing only for USER_DEFINED, and swaps
 * rows in and out of the mesh by wall type, calculation type and situation nature. The Situation
 * is fetched again from the provider on every read, write and click, and no reference to it is
 * kept in a field.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.Arrays;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import evrilio.common.GUIFactory;
import evrilio.common.MeshLayout;
import evrilio.common.MeshLayout.MeshZone;
import evrilio.common.Resource;
import evrilio.talren.business.CoefficientSource;
import evrilio.talren.business.NFP94281;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SituationNature;
import evrilio.talren.business.WallStabilityCalculationType;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.UndoableCheckBox;
import evrilio.talren.gui.undo.component.UndoableEnumComboBox;
import evrilio.talren.gui.undo.component.UndoableEnumComponent;

/**
 * Keeps every row as three separate panels (label, field, buttons) held in final fields, so update
 * can find, remove and re-add the same component instances by identity instead of rebuilding them.
 * The outer panel holds a single box panel in its BorderLayout centre.
 */
public class SecurityPanel extends JPanel {
    
    /**
     * Queried anew on each access and allowed to return null. Every getValue and update fall back
     * to defaults on null, while every setValue and reset button dereference the result directly,
     * so they rely on a situation being present whenever they run.
     */
    private final Supplier<Situation> situationProvider;
    /**
     * Direct parent of all row panels. Its children are the only record of which rows are shown,
     * and meshPanelContains inspects them to decide whether update must add or remove a row.
     */
    private final JPanel meshPanel;
    /**
     * Its value is the wall coefficient source that picks the branch taken by every
     * DoubleSource.getValue and the editable flag computed in update.
     */
    private final UndoableEnumComboBox<CoefficientSource> coefficientSourceComboBox;
    private final UndoableCheckBox sensibleWallCheckBox;
    /**
     * Holds the checkbox in the WEST slot of a BorderLayout, so the box keeps its preferred width
     * instead of stretching across the wide zone the panel is placed in.
     */
    private final JPanel sensibleWallCheckBoxPanel;
    /**
     * Each coefficient uses the same seven fields: the label, its left-aligned panel, the
     * DoubleField, its panel, two buttons and the panel holding them. The three panels are the
     * units that update adds to or removes from the mesh, always as one group.
     */
    private final JLabel gammaRdvLabel;
    private final JPanel gammaRdvLabelPanel;
    private final DoubleField gammaRdvField;
    private final JPanel gammaRdvFieldPanel;
    private final JButton gammaRdvButton1;
    private final JButton gammaRdvButton2;
    private final JPanel gammaRdvButtonPanel;
    private final JLabel gammaRvEluFondLabel;
    private final JPanel gammaRvEluFondLabelPanel;
    private final DoubleField gammaRvEluFondField;
    private final JPanel gammaRvEluFondFieldPanel;
    private final JButton gammaRvEluFondButton1;
    private final JButton gammaRvEluFondButton2;
    private final JPanel gammaRvEluFondButtonPanel;
    private final JLabel gammaRvEluAccLabel;
    private final JPanel gammaRvEluAccLabelPanel;
    private final DoubleField gammaRvEluAccField;
    private final JPanel gammaRvEluAccFieldPanel;
    private final JButton gammaRvEluAccButton1;
    private final JButton gammaRvEluAccButton2;
    private final JPanel gammaRvEluAccButtonPanel;
    private final JLabel gammaRvEluSismLabel;
    private final JPanel gammaRvEluSismLabelPanel;
    private final DoubleField gammaRvEluSismField;
    private final JPanel gammaRvEluSismFieldPanel;
    private final JButton gammaRvEluSismButton1;
    private final JButton gammaRvEluSismButton2;
    private final JPanel gammaRvEluSismButtonPanel;
    private final JLabel gammaRvElsQpLabel;
    private final JPanel gammaRvElsQpLabelPanel;
    private final DoubleField gammaRvElsQpField;
    private final JPanel gammaRvElsQpFieldPanel;
    private final JButton gammaRvElsQpButton1;
    private final JButton gammaRvElsQpButton2;
    private final JPanel gammaRvElsQpButtonPanel;
    private final JLabel gammaRvElsCaracLabel;
    private final JPanel gammaRvElsCaracLabelPanel;
    private final DoubleField gammaRvElsCaracField;
    private final JPanel gammaRvElsCaracFieldPanel;
    private final JButton gammaRvElsCaracButton1;
    private final JButton gammaRvElsCaracButton2;
    private final JPanel gammaRvElsCaracButtonPanel;
    private final JLabel gammaRvElsFreqLabel;
    private final JPanel gammaRvElsFreqLabelPanel;
    private final DoubleField gammaRvElsFreqField;
    private final JPanel gammaRvElsFreqFieldPanel;
    private final JButton gammaRvElsFreqButton1;
    private final JButton gammaRvElsFreqButton2;
    private final JPanel gammaRvElsFreqButtonPanel;
    private final JLabel gammaRhLabel;
    private final JPanel gammaRhLabelPanel;
    private final DoubleField gammaRhField;
    private final JPanel gammaRhFieldPanel;
    private final JButton gammaRhButton1;
    private final JButton gammaRhButton2;
    private final JPanel gammaRhButtonPanel;
    private final JLabel gammaRdhLabel;
    private final JPanel gammaRdhLabelPanel;
    private final DoubleField gammaRdhField;
    private final JPanel gammaRdhFieldPanel;
    private final JButton gammaRdhButton1;
    private final JButton gammaRdhButton2;
    private final JPanel gammaRdhButtonPanel;
    private final JLabel gammaRpLabel;
    private final JPanel gammaRpLabelPanel;
    private final DoubleField gammaRpField;
    private final JPanel gammaRpFieldPanel;
    private final JButton gammaRpButton1;
    private final JButton gammaRpButton2;
    private final JPanel gammaRpButtonPanel;
    /**
     * Heading shown above the gammaRhs and gammaRds rows only during internal calculation of a
     * cellular wall. It is a plain JLabel placed straight into the mesh with no wrapping panel.
     */
    private final JLabel internalCalculationTitleLabel1;
    private final JLabel gammaRhsLabel;
    private final JPanel gammaRhsLabelPanel;
    private final DoubleField gammaRhsField;
    private final JPanel gammaRhsFieldPanel;
    private final JButton gammaRhsButton1;
    private final JButton gammaRhsButton2;
    private final JPanel gammaRhsButtonPanel;
    private final JLabel gammaRdsLabel;
    private final JPanel gammaRdsLabelPanel;
    private final DoubleField gammaRdsField;
    private final JPanel gammaRdsFieldPanel;
    private final JButton gammaRdsButton1;
    private final JButton gammaRdsButton2;
    private final JPanel gammaRdsButtonPanel;
    /**
     * Second heading for that mode, shown above the gammaSdr and gammaRdr rows. Like the first
     * one, the constructor never places it; only update does.
     */
    private final JLabel internalCalculationTitleLabel2;
    private final JLabel gammaSdrLabel;
    private final JPanel gammaSdrLabelPanel;
    private final DoubleField gammaSdrField;
    private final JPanel gammaSdrFieldPanel;
    private final JButton gammaSdrButton1;
    private final JButton gammaSdrButton2;
    private final JPanel gammaSdrButtonPanel;
    private final JLabel gammaRdrLabel;
    private final JPanel gammaRdrLabelPanel;
    private final DoubleField gammaRdrField;
    private final JPanel gammaRdrFieldPanel;
    private final JButton gammaRdrButton1;
    private final JButton gammaRdrButton2;
    private final JPanel gammaRdrButtonPanel;
    
    /**
     * Creates every control once, but places only the coefficient source row, the sensible wall
     * row and the ordinary coefficient rows, in mesh slots 0 to 10. The gammaRhs, gammaRds,
     * gammaSdr and gammaRdr rows and both headings stay detached until update needs them. Until
     * update first runs, the three gammaRvElu rows and the three gammaRvEls rows are therefore all
     * shown at once, whatever the situation nature.
     */
    public SecurityPanel(final Supplier<Situation> situationProvider) {
        
        // The BorderLayout lets the box panel added at the end of the constructor take the whole
        // panel area.
        super(new BorderLayout());

        this.situationProvider = situationProvider;

        /*
         * Main panel.
         */
        this.meshPanel = new JPanel(new MeshLayout(12, 11));
        // Leaves ten pixels of empty space along the right edge of the mesh, inside the scroll
        // pane that later wraps it.
        this.meshPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));

        /*
         * Coefficient source.
         */
        final JPanel coefficientSourceLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // The label comes from GUIFactory.createLabel2 with two resource keys, built the same way
        // as every coefficient label below.
        coefficientSourceLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("source_coefficients"), Resource.getLabel("source_coefficients_tip")));
        // The 20-pixel left inset is repeated on every label panel in this class, so all row
        // labels start at the same indent.
        coefficientSourceLabelPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
        // Binds the combo to the situation's wall coefficient source through an EnumSource, along
        // with the enum class and the resource key of the undo label.
        this.coefficientSourceComboBox = new UndoableEnumComboBox<>(new UndoableEnumComponent.EnumSource<CoefficientSource>() {
            
            @Override
            public CoefficientSource getValue() {

                final Situation situation = situationProvider.get();
                // With no situation the combo reports FROM_STANDARD so it still shows a value. The
                // DoubleSource getters return 0 in the same case, so the fields do not show
                // FROM_STANDARD values then.
                return situation == null ? CoefficientSource.FROM_STANDARD : situation.getWallCoefficientSource();
            }

            @Override
            public void setValue(final CoefficientSource value) {
                
                // Writes through the situation without a null check, so a selection is only
                // expected while a situation exists.
                situationProvider.get().setWallCoefficientSource(value);
                
                // The tooltip follows the chosen value's text. A null value leaves the previous
                // tooltip in place rather than calling toString on null.
                if (value != null) {
                    // The combo field is read when setValue runs, which is after the constructor
                    // has assigned it, so the anonymous class can refer to it here.
                    coefficientSourceComboBox.setToolTipText(value.toString());
                }
            }
            
        }, CoefficientSource.class, Resource.getLabel("modification_source_coefficients"));
        // Replaces the combo's renderer with a ComboBoxToolTipRenderer and hands the existing
        // renderer to it as an argument.
        this.coefficientSourceComboBox.setRenderer(new ComboBoxToolTipRenderer<CoefficientSource>(this.coefficientSourceComboBox.getRenderer()));
        // Starts with an empty tooltip. A text appears once setValue runs for a non-null value.
        this.coefficientSourceComboBox.setToolTipText("");
        final JPanel coefficientSourceComboBoxPanel = new JPanel(new BorderLayout());
        // The constructor runs before any layout, so getHeight() is still 0 here and the preferred
        // size is 40 by 0. Every later preferred size built from getHeight() in the constructor is
        // likewise 5 by 0.
        coefficientSourceComboBoxPanel.setPreferredSize(new Dimension(40, this.getHeight()));
        // A one-pixel line border in the panel's own background colour draws as a blank margin
        // round the combo. The field panels use the same border.
        coefficientSourceComboBoxPanel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
        coefficientSourceComboBoxPanel.add(this.coefficientSourceComboBox, BorderLayout.CENTER);
        // The label zone starts at 0 with width 2 and the combo zone at 2 with width 4, so
        // together they cover columns 0 to 5. That is the same span as a coefficient row's label
        // (0, width 2), field (2, width 1) and buttons (3, width 3).
        this.meshPanel.add(coefficientSourceLabelPanel, new MeshZone(0, 0, 2, 1));
        this.meshPanel.add(coefficientSourceComboBoxPanel, new MeshZone(2, 0, 4, 1));

        /*
         * Sensible wall.
         */
        this.sensibleWallCheckBoxPanel = new JPanel(new BorderLayout());
        // Binds the checkbox to the situation's sensible wall flag. With no situation the box
        // shows unchecked.
        this.sensibleWallCheckBox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource() {
            
            @Override
            public boolean getValue() {

                final Situation situation = situationProvider.get();
                return situation == null ? false : situation.isSensibleWall();
            }

            @Override
            public void setValue(final boolean value) {
                
                final Situation situation = situationProvider.get();
                // Like the other setters in this class, it writes through the situation without a
                // null check.
                situation.setSensibleWall(value);
            }
            
        }, Resource.getLabel("mur_porteur_sensible"), Resource.getLabel("modification_mur_porteur_sensible"));
        this.sensibleWallCheckBox.setToolTipText(Resource.getLabel("mur_porteur_sensible_tip"));
        this.sensibleWallCheckBox.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
        // WEST keeps the checkbox at its preferred width at the left of its panel.
        this.sensibleWallCheckBoxPanel.add(this.sensibleWallCheckBox, BorderLayout.WEST);
        // Takes the whole width of slot 1. No code in update ever places anything else at this
        // slot.
        this.meshPanel.add(this.sensibleWallCheckBoxPanel, new MeshZone(0, 1, 6, 1));

        /*
         * Partial factors and model coefficients.
         */
        this.gammaRdvLabel = GUIFactory.createLabel2(Resource.getLabel("gamma_rdv"), Resource.getLabel("coefficient_modele"));
        // Each label panel uses a left-aligned FlowLayout so the label keeps its preferred size
        // inside its zone.
        this.gammaRdvLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        this.gammaRdvLabelPanel.add(this.gammaRdvLabel);
        this.gammaRdvLabelPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
        // One local variable is reassigned to a fresh anonymous DoubleSource before each row. Each
        // DoubleField is handed the instance current when it is constructed, so later
        // reassignments of the local do not change what an earlier field was given.
        DoubleField.DoubleSource doubleSource = new DoubleField.DoubleSource() {

            @Override
            public double getValue() {

                final Situation situation = situationProvider.get();
                
                // No situation gives 0, the value every coefficient field shows before any
                // situation exists.
                if (situation == null) {
                    return 0;
                }
                
                // The standard gammaRdv is computed by NFP94281 from the subsoil dimensioning
                // method and the sensible wall flag. Changing either in the situation changes the
                // displayed value at the next update.
                if (situation.getWallCoefficientSource() == CoefficientSource.FROM_STANDARD) {
                    return NFP94281.getStandardGammaRdv(situation.getWallSubsoilDimensioningMethod(), situation.isSensibleWall());
                }
                else if (situation.getWallCoefficientSource() == CoefficientSource.UNIT) {
                    // UNIT mode shows 1 for every coefficient in this panel, whatever value is
                    // stored.
                    return 1;
                }
                else {
                    // Any other source, which update treats as USER_DEFINED, shows the stored
                    // value. The two branches above never read or write it, so a value typed in
                    // USER_DEFINED mode stays in the situation while another source is chosen and
                    // reappears when USER_DEFINED is selected again.
                    return situation.getWallGammaRdv();
                }
            }

            @Override
            public void setValue(final double value) {
                
                final Situation situation = situationProvider.get();
                // Stores the committed value as the situation's own gammaRdv, which is what the
                // last branch of getValue returns.
                situation.setWallGammaRdv(value);
            }
        };
        // Every coefficient field is built with the same numeric arguments 0, 100 and 0.1 and the
        // DECIMAL_FORMATTER_00 formatter. Only the source and the undo label key differ from row
        // to row.
        this.gammaRdvField = new DoubleField(doubleSource, 0, 100, 0.1, GUIFactory.DECIMAL_FORMATTER_00, Resource.getLabel("modification_coefficient_modele"));
        this.gammaRdvFieldPanel = new JPanel(new BorderLayout());
        // Same background-coloured one-pixel border as the combo panel, giving each field a blank
        // margin.
        this.gammaRdvFieldPanel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
        this.gammaRdvFieldPanel.add(this.gammaRdvField, BorderLayout.CENTER);
        // Preferred width 5 and height 0, since getHeight() is 0 during construction.
        this.gammaRdvFieldPanel.setPreferredSize(new Dimension(5, this.getHeight()));
        // The first button of each row commits that row's standard value. update sets whether it
        // is enabled.
        this.gammaRdvButton1 = new JButton(Resource.getLabel("reinitialiser_norme"));
        this.gammaRdvButton1.setToolTipText(Resource.getLabel("reinitialiser_norme_tip"));
        this.gammaRdvButton1.addActionListener(event -> {
            
            // Recomputes the standard gammaRdv from the situation at click time, asking the
            // provider twice. The value is passed as text to the field's setTextAndCommit instead
            // of calling the situation's setter directly. The button is enabled only when update
            // found a situation in USER_DEFINED mode.
            this.gammaRdvField.setTextAndCommit(String.valueOf(NFP94281.getStandardGammaRdv(situationProvider.get().getWallSubsoilDimensioningMethod(), situationProvider.get().isSensibleWall())));
        });
        this.gammaRdvButton2 = new JButton(Resource.getLabel("reinitialiser_unitaire"));
        this.gammaRdvButton2.setToolTipText(Resource.getLabel("reinitialiser_unitaire_tip"));
        this.gammaRdvButton2.addActionListener(event -> {
            
            // String.valueOf(1.) yields the text "1.0", the unit value that the second button of
            // every row commits.
            this.gammaRdvField.setTextAndCommit(String.valueOf(1.));
        });
        // One row and two columns with a 10-pixel horizontal gap, so both buttons get the same
        // width.
        this.gammaRdvButtonPanel = new JPanel(new GridLayout(1, 2, 10, 0));
        // Five pixels of empty border on every side keep the buttons off the edges of their zone.
        this.gammaRdvButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.gammaRdvButtonPanel.add(this.gammaRdvButton1);
        this.gammaRdvButtonPanel.add(this.gammaRdvButton2);
        this.gammaRdvButtonPanel.setPreferredSize(new Dimension(5, this.getHeight()));
        // gammaRdv occupies slot 2. In internal calculation mode update removes this row and puts
        // the first heading in the same slot.
        this.meshPanel.add(this.gammaRdvLabelPanel, new MeshZone(0, 2, 2, 1));
        this.meshPanel.add(this.gammaRdvFieldPanel, new MeshZone(2, 2, 1, 1));
        this.meshPanel.add(this.gammaRdvButtonPanel, new MeshZone(3, 2, 3, 1));
        
        this.gammaRvEluFondLabel = GUIFactory.createLabel2(Resource.getLabel("gamma_rv_elu_fond"), Resource.getLabel("facteur_partiel_portance_elu_fond"));
        this.gammaRvEluFondLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        this.gammaRvEluFondLabelPanel.add(this.gammaRvEluFondLabel);
        this.gammaRvEluFondLabelPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
        // Same three-way choice as the gammaRdv source; for FROM_STANDARD the standard comes from
        // NFP94281.getStandardGammaRvElu.
        doubleSource = new DoubleField.DoubleSource() {

            @Override
            public double getValue() {
                
                final Situation situation = situationProvider.get();
                
                if (situation == null) {
                    return 0;
                }
                
                if (situation.getWallCoefficientSource() == CoefficientSource.FROM_STANDARD) {
                    // The nature is fixed to LONG_OR_SHORT_TERM here instead of being read from
                    // the situation. update shows this row only when the situation has that
                    // nature, so the two agree whenever the row is visible.
                    return NFP94281.getStandardGammaRvElu(SituationNature.LONG_OR_SHORT_TERM, situation.isSensibleWall());
                }
                else if (situation.getWallCoefficientSource() == CoefficientSource.UNIT) {
                    return 1;
                }
                else {
                    return situation.getWallGammaRvEluFond();
                }
            }

            @Override
            public void setValue(final double value) {
                
                final Situation situation = situationProvider.get();
                // Writes the separate gammaRvEluFond value, which is independent of the accidental
                // and seismic values below.
                situation.setWallGammaRvEluFond(value);
            }
        };
        this.gammaRvEluFondField = new DoubleField(doubleSource, 0, 100, 0.1, GUIFactory.DECIMAL_FORMATTER_00, Resource.getLabel("modification_facteur_partiel_portance_elu_fond"));
        this.gammaRvEluFondFieldPanel = new JPanel(new BorderLayout());
        this.gammaRvEluFondFieldPanel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
        this.gammaRvEluFondFieldPanel.add(this.gammaRvEluFondField, BorderLayout.CENTER);
        this.gammaRvEluFondFieldPanel.setPreferredSize(new Dimension(5, this.getHeight()));
        this.gammaRvEluFondButton1 = new JButton(Resource.getLabel("reinitialiser_norme"));
        this.gammaRvEluFondButton1.setToolTipText(Resource.getLabel("reinitialiser_norme_tip"));
        this.gammaRvEluFondButton1.addActionListener(event -> {
            
            // Uses the same fixed nature and the current sensible flag as getValue, so the
            // committed text equals what FROM_STANDARD mode would display.
            this.gammaRvEluFondField.setTextAndCommit(String.valueOf(NFP94281.getStandardGammaRvElu(SituationNature.LONG_OR_SHORT_TERM, situationProvider.get().isSensibleWall())));
        });
        this.gammaRvEluFondButton2 = new JButton(Resource.getLabel("reinitialiser_unitaire"));
        this.gammaRvEluFondButton2.setToolTipText(Resource.getLabel("reinitialiser_unitaire_tip"));
        this.gammaRvEluFondButton2.addActionListener(event -> {
            
            this.gammaRvEluFondField.setTextAndCommit(String.valueOf(1.));
        });
        this.gammaRvEluFondButtonPanel = new JPanel(new GridLayout(1, 2, 10, 0));
        this.gammaRvEluFondButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.gammaRvEluFondButtonPanel.add(this.gammaRvEluFondButton1);
        this.gammaRvEluFondButtonPanel.add(this.gammaRvEluFondButton2);
        this.gammaRvEluFondButtonPanel.setPreferredSize(new Dimension(5, this.getHeight()));
        // Slot 3 is shared over time with the gammaRhs row of internal calculation mode. update
        // removes one row before adding the other.
        this.meshPanel.add(this.gammaRvEluFondLabelPanel, new MeshZone(0, 3, 2, 1));
        this.meshPanel.add(this.gammaRvEluFondFieldPanel, new MeshZone(2, 3, 1, 1));
        this.meshPanel.add(this.gammaRvEluFondButtonPanel, new MeshZone(3, 3, 3, 1));
        
        this.gammaRvEluAccLabel = GUIFactory.createLabel2(Resource.getLabel("gamma_rv_elu_acc"), Resource.getLabel("facteur_partiel_portance_elu_acc"));
        this.gammaRvEluAccLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        this.gammaRvEluAccLabelPanel.add(this.gammaRvEluAccLabel);
        this.gammaRvEluAccLabelPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
        // Source for the accidental variant, following the same null, FROM_STANDARD, UNIT and
        // stored-value branches.
        doubleSource = new DoubleField.DoubleSource() {

            @Override
            public double getValue() {
                
                final Situation situation = situationProvider.get();
                
                if (situation == null) {
                    return 0;
                }
                
                if (situation.getWallCoefficientSource() == CoefficientSource.FROM_STANDARD) {
                    // Same NFP94281 call as the Fond row but with ACCIDENTAL fixed, so only the
                    // sensible flag varies the result.
                    return NFP94281.getStandardGammaRvElu(SituationNature.ACCIDENTAL, situation.isSensibleWall());
                }
                else if (situation.getWallCoefficientSource() == CoefficientSource.UNIT) {
                    return 1;
                }
                else {
                    return situation.getWallGammaRvEluAcc();
                }
            }

            @Override
            public void setValue(final double value) {
                
                final Situation situation = situationProvider.get();
                situation.setWallGammaRvEluAcc(value);
            }
        };
        this.gammaRvEluAccField = new DoubleField(doubleSource, 0, 100, 0.1, GUIFactory.DECIMAL_FORMATTER_00, Resource.getLabel("modification_facteur_partiel_portance_elu_acc"));
        this.gammaRvEluAccFieldPanel = new JPanel(new BorderLayout());
        this.gammaRvEluAccFieldPanel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
        this.gammaRvEluAccFieldPanel.add(this.gammaRvEluAccField, BorderLayout.CENTER);
        this.gammaRvEluAccFieldPanel.setPreferredSize(new Dimension(5, this.getHeight()));
        this.gammaRvEluAccButton1 = new JButton(Resource.getLabel("reinitialiser_norme"));
        this.gammaRvEluAccButton1.setToolTipText(Resource.getLabel("reinitialiser_norme_tip"));
        this.gammaRvEluAccButton1.addActionListener(event -> {
            
            // Matches the getValue computation for the ACCIDENTAL nature, read again when the
            // button is clicked.
            this.gammaRvEluAccField.setTextAndCommit(String.valueOf(NFP94281.getStandardGammaRvElu(SituationNature.ACCIDENTAL, situationProvider.get().isSensibleWall())));
        });
        this.gammaRvEluAccButton2 = new JButton(Resource.getLabel("reinitialiser_unitaire"));
        this.gammaRvEluAccButton2.setToolTipText(Resource.getLabel("reinitialiser_unitaire_tip"));
        this.gammaRvEluAccButton2.addActionListener(event -> {
            
            this.gammaRvEluAccField.setTextAndCommit(String.valueOf(1.));
        });
        this.gammaRvEluAccButtonPanel = new JPanel(new GridLayout(1, 2, 10, 0));
        this.gammaRvEluAccButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.gammaRvEluAccButtonPanel.add(this.gammaRvEluAccButton1);
        this.gammaRvEluAccButtonPanel.add(this.gammaRvEluAccButton2);
        this.gammaRvEluAccButtonPanel.setPreferredSize(new Dimension(5, this.getHeight()));
        // Slot 4 is later shared with the gammaRds row in internal calculation mode.
        this.meshPanel.add(this.gammaRvEluAccLabelPanel, new MeshZone(0, 4, 2, 1));
        this.meshPanel.add(this.gammaRvEluAccFieldPanel, new MeshZone(2, 4, 1, 1));
        this.meshPanel.add(this.gammaRvEluAccButtonPanel, new MeshZone(3, 4, 3, 1));
        
        this.gammaRvEluSismLabel = GUIFactory.createLabel2(Resource.getLabel("gamma_rv_elu_sism"), Resource.getLabel("facteur_partiel_portance_elu_sism"));
        this.gammaRvEluSismLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        this.gammaRvEluSismLabelPanel.add(this.gammaRvEluSismLabel);
        this.gammaRvEluSismLabelPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
        doubleSource = new DoubleField.DoubleSource() {

            @Override
            public double getValue() {
                
                final Situation situation = situationProvider.get();
                
                if (situation == null) {
                    return 0;
                }
                
                if (situation.getWallCoefficientSource() == CoefficientSource.FROM_STANDARD) {
                    // SEISMIC is fixed here. update shows this row only when the situation nature
                    // is SEISMIC.
                    return NFP94281.getStandardGammaRvElu(SituationNature.SEISMIC, situation.isSensibleWall());
                }
                else if (situation.getWallCoefficientSource() == CoefficientSource.UNIT) {
                    return 1;
                }
                else {
                    return situation.getWallGammaRvEluSism();
                }
            }

            @Override
            public void setValue(final double value) {
                
                final Situation situation = situationProvider.get();
                situation.setWallGammaRvEluSism(value);
            }
        };
        this.gammaRvEluSismField = new DoubleField(doubleSource, 0, 100, 0.1, GUIFactory.DECIMAL_FORMATTER_00, Resource.getLabel("modification_facteur_partiel_portance_elu_sism"));
        this.gammaRvEluSismFieldPanel = new JPanel(new BorderLayout());
        this.gammaRvEluSismFieldPanel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
        this.gammaRvEluSismFieldPanel.add(this.gammaRvEluSismField, BorderLayout.CENTER);
        this.gammaRvEluSismFieldPanel.setPreferredSize(new Dimension(5, this.getHeight()));
        this.gammaRvEluSismButton1 = new JButton(Resource.getLabel("reinitialiser_norme"));
        this.gammaRvEluSismButton1.setToolTipText(Resource.getLabel("reinitialiser_norme_tip"));
        this.gammaRvEluSismButton1.addActionListener(event -> {
            
            // The seismic standard is recomputed at click time, so toggling the sensible wall flag
            // before clicking changes the committed value.
            this.gammaRvEluSismField.setTextAndCommit(String.valueOf(NFP94281.getStandardGammaRvElu(SituationNature.SEISMIC, situationProvider.get().isSensibleWall())));
        });
        this.gammaRvEluSismButton2 = new JButton(Resource.getLabel("reinitialiser_unitaire"));
        this.gammaRvEluSismButton2.setToolTipText(Resource.getLabel("reinitialiser_unitaire_tip"));
        this.gammaRvEluSismButton2.addActionListener(event -> {
            
            this.gammaRvEluSismField.setTextAndCommit(String.valueOf(1.));
        });
        this.gammaRvEluSismButtonPanel = new JPanel(new GridLayout(1, 2, 10, 0));
        this.gammaRvEluSismButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.gammaRvEluSismButtonPanel.add(this.gammaRvEluSismButton1);
        this.gammaRvEluSismButtonPanel.add(this.gammaRvEluSismButton2);
        this.gammaRvEluSismButtonPanel.setPreferredSize(new Dimension(5, this.getHeight()));
        // Slot 5 is taken by the second heading in internal calculation mode.
        this.meshPanel.add(this.gammaRvEluSismLabelPanel, new MeshZone(0, 5, 2, 1));
        this.meshPanel.add(this.gammaRvEluSismFieldPanel, new MeshZone(2, 5, 1, 1));
        this.meshPanel.add(this.gammaRvEluSismButtonPanel, new MeshZone(3, 5, 3, 1));
        
        this.gammaRvElsQpLabel = GUIFactory.createLabel2(Resource.getLabel("gamma_rv_els_qp"), Resource.getLabel("facteur_partiel_portance_els_qp"));
        this.gammaRvElsQpLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        this.gammaRvElsQpLabelPanel.add(this.gammaRvElsQpLabel);
        this.gammaRvElsQpLabelPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
        doubleSource = new DoubleField.DoubleSource() {

            @Override
            public double getValue() {
                
                final Situation situation = situationProvider.get();
                
                if (situation == null) {
                    return 0;
                }
                
                if (situation.getWallCoefficientSource() == CoefficientSource.FROM_STANDARD) {
                    // The standard for this row is the literal 2.3 rather than an NFP94281 call.
                    // The reset button and the enable check in update repeat the same literal, so
                    // all three must change together.
                    return 2.3;
                }
                else if (situation.getWallCoefficientSource() == CoefficientSource.UNIT) {
                    return 1;
                }
                else {
                    return situation.getWallGammaRvElsQp();
                }
            }

            @Override
            public void setValue(final double value) {
                
                final Situation situation = situationProvider.get();
                situation.setWallGammaRvElsQp(value);
            }
        };
        this.gammaRvElsQpField = new DoubleField(doubleSource, 0, 100, 0.1, GUIFactory.DECIMAL_FORMATTER_00, Resource.getLabel("modification_facteur_partiel_portance_els_qp"));
        this.gammaRvElsQpFieldPanel = new JPanel(new BorderLayout());
        this.gammaRvElsQpFieldPanel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
        this.gammaRvElsQpFieldPanel.add(this.gammaRvElsQpField, BorderLayout.CENTER);
        this.gammaRvElsQpFieldPanel.setPreferredSize(new Dimension(5, this.getHeight()));
        this.gammaRvElsQpButton1 = new JButton(Resource.getLabel("reinitialiser_norme"));
        this.gammaRvElsQpButton1.setToolTipText(Resource.getLabel("reinitialiser_norme_tip"));
        this.gammaRvElsQpButton1.addActionListener(event -> {
            
            // Commits the text "2.3", the same literal getValue returns in FROM_STANDARD mode.
            this.gammaRvElsQpField.setTextAndCommit(String.valueOf(2.3));
        });
        this.gammaRvElsQpButton2 = new JButton(Resource.getLabel("reinitialiser_unitaire"));
        this.gammaRvElsQpButton2.setToolTipText(Resource.getLabel("reinitialiser_unitaire_tip"));
        this.gammaRvElsQpButton2.addActionListener(event -> {
            
            this.gammaRvElsQpField.setTextAndCommit(String.valueOf(1.));
        });
        this.gammaRvElsQpButtonPanel = new JPanel(new GridLayout(1, 2, 10, 0));
        this.gammaRvElsQpButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.gammaRvElsQpButtonPanel.add(this.gammaRvElsQpButton1);
        this.gammaRvElsQpButtonPanel.add(this.gammaRvElsQpButton2);
        this.gammaRvElsQpButtonPanel.setPreferredSize(new Dimension(5, this.getHeight()));
        // Slot 6 is shared with the gammaSdr row in internal calculation mode. The three
        // gammaRvEls rows at slots 6 to 8 are shown together only for LONG_OR_SHORT_TERM.
        this.meshPanel.add(this.gammaRvElsQpLabelPanel, new MeshZone(0, 6, 2, 1));
        this.meshPanel.add(this.gammaRvElsQpFieldPanel, new MeshZone(2, 6, 1, 1));
        this.meshPanel.add(this.gammaRvElsQpButtonPanel, new MeshZone(3, 6, 3, 1));
        
        this.gammaRvElsCaracLabel = GUIFactory.createLabel2(Resource.getLabel("gamma_rv_els_carac"), Resource.getLabel("facteur_partiel_portance_els_carac"));
        this.gammaRvElsCaracLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        this.gammaRvElsCaracLabelPanel.add(this.gammaRvElsCaracLabel);
        this.gammaRvElsCaracLabelPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
        doubleSource = new DoubleField.DoubleSource() {

            @Override
            public double getValue() {
                
                final Situation situation = situationProvider.get();
                
                if (situation == null) {
                    return 0;
                }
                
                if (situation.getWallCoefficientSource() == CoefficientSource.FROM_STANDARD) {
                    // Also a fixed 2.3, independent of the sensible flag and the dimensioning
                    // method.
                    return 2.3;
                }
                else if (situation.getWallCoefficientSource() == CoefficientSource.UNIT) {
                    return 1;
                }
                else {
                    return situation.getWallGammaRvElsCarac();
                }
            }

            @Override
            public void setValue(final double value) {
                
                final Situation situation = situationProvider.get();
                situation.setWallGammaRvElsCarac(value);
            }
        };
        this.gammaRvElsCaracField = new DoubleField(doubleSource, 0, 100, 0.1, GUIFactory.DECIMAL_FORMATTER_00, Resource.getLabel("modification_facteur_partiel_portance_els_carac"));
        this.gammaRvElsCaracFieldPanel = new JPanel(new BorderLayout());
        this.gammaRvElsCaracFieldPanel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
        this.gammaRvElsCaracFieldPanel.add(this.gammaRvElsCaracField, BorderLayout.CENTER);
        this.gammaRvElsCaracFieldPanel.setPreferredSize(new Dimension(5, this.getHeight()));
        this.gammaRvElsCaracButton1 = new JButton(Resource.getLabel("reinitialiser_norme"));
        this.gammaRvElsCaracButton1.setToolTipText(Resource.getLabel("reinitialiser_norme_tip"));
        this.gammaRvElsCaracButton1.addActionListener(event -> {
            
            // Same literal as the source above and as the enable check in update.
            this.gammaRvElsCaracField.setTextAndCommit(String.valueOf(2.3));
        });
        this.gammaRvElsCaracButton2 = new JButton(Resource.getLabel("reinitialiser_unitaire"));
        this.gammaRvElsCaracButton2.setToolTipText(Resource.getLabel("reinitialiser_unitaire_tip"));
        this.gammaRvElsCaracButton2.addActionListener(event -> {
            
            this.gammaRvElsCaracField.setTextAndCommit(String.valueOf(1.));
        });
        this.gammaRvElsCaracButtonPanel = new JPanel(new GridLayout(1, 2, 10, 0));
        this.gammaRvElsCaracButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.gammaRvElsCaracButtonPanel.add(this.gammaRvElsCaracButton1);
        this.gammaRvElsCaracButtonPanel.add(this.gammaRvElsCaracButton2);
        this.gammaRvElsCaracButtonPanel.setPreferredSize(new Dimension(5, this.getHeight()));
        // Slot 7 is shared with the gammaRdr row in internal calculation mode.
        this.meshPanel.add(this.gammaRvElsCaracLabelPanel, new MeshZone(0, 7, 2, 1));
        this.meshPanel.add(this.gammaRvElsCaracFieldPanel, new MeshZone(2, 7, 1, 1));
        this.meshPanel.add(this.gammaRvElsCaracButtonPanel, new MeshZone(3, 7, 3, 1));
        
        this.gammaRvElsFreqLabel = GUIFactory.createLabel2(Resource.getLabel("gamma_rv_els_freq"), Resource.getLabel("facteur_partiel_portance_els_freq"));
        this.gammaRvElsFreqLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        this.gammaRvElsFreqLabelPanel.add(this.gammaRvElsFreqLabel);
        this.gammaRvElsFreqLabelPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
        doubleSource = new DoubleField.DoubleSource() {

            @Override
            public double getValue() {

                final Situation situation = situationProvider.get();

                if (situation == null) {
                    return 0;
                }

                if (situation.getWallCoefficientSource() == CoefficientSource.FROM_STANDARD) {
                    // Fixed 2.3 like the other two gammaRvEls rows. For example, with
                    // FROM_STANDARD chosen this field shows 2.3 even if the situation stores 1.8
                    // from an earlier user-defined edit.
                    return 2.3;
                }
                else if (situation.getWallCoefficientSource() == CoefficientSource.UNIT) {
                    return 1;
                }
                else {
                    return situation.getWallGammaRvElsFreq();
                }
            }

            @Override
            public void setValue(final double value) {

                final Situation situation = situationProvider.get();
                situation.setWallGammaRvElsFreq(value);
            }
        };
        this.gammaRvElsFreqField = new DoubleField(doubleSource, 0, 100, 0.1, GUIFactory.DECIMAL_FORMATTER_00, Resource.getLabel("modification_facteur_partiel_portance_els_freq"));
        this.gammaRvElsFreqFieldPanel = new JPanel(new BorderLayout());
        this.gammaRvElsFreqFieldPanel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
        this.gammaRvElsFreqFieldPanel.add(this.gammaRvElsFreqField, BorderLayout.CENTER);
        this.gammaRvElsFreqFieldPanel.setPreferredSize(new Dimension(5, this.getHeight()));
        this.gammaRvElsFreqButton1 = new JButton(Resource.getLabel("reinitialiser_norme"));
        this.gammaRvElsFreqButton1.setToolTipText(Resource.getLabel("reinitialiser_norme_tip"));
        this.gammaRvElsFreqButton1.addActionListener(event -> {

            this.gammaRvElsFreqField.setTextAndCommit(String.valueOf(2.3));
        });
        this.gammaRvElsFreqButton2 = new JButton(Resource.getLabel("reinitialiser_unitaire"));
        this.gammaRvElsFreqButton2.setToolTipText(Resource.getLabel("reinitialiser_unitaire_tip"));
        this.gammaRvElsFreqButton2.addActionListener(event -> {

            this.gammaRvElsFreqField.setTextAndCommit(String.valueOf(1.));
        });
        this.gammaRvElsFreqButtonPanel = new JPanel(new GridLayout(1, 2, 10, 0));
        this.gammaRvElsFreqButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.gammaRvElsFreqButtonPanel.add(this.gammaRvElsFreqButton1);
        this.gammaRvElsFreqButtonPanel.add(this.gammaRvElsFreqButton2);
        this.gammaRvElsFreqButtonPanel.setPreferredSize(new Dimension(5, this.getHeight()));
        // Slot 8 has no counterpart in internal calculation mode, so it is simply left empty
        // there.
        this.meshPanel.add(this.gammaRvElsFreqLabelPanel, new MeshZone(0, 8, 2, 1));
        this.meshPanel.add(this.gammaRvElsFreqFieldPanel, new MeshZone(2, 8, 1, 1));
        this.meshPanel.add(this.gammaRvElsFreqButtonPanel, new MeshZone(3, 8, 3, 1));

        this.gammaRhLabel = GUIFactory.createLabel2(Resource.getLabel("gamma_rh"), Resource.getLabel("facteur_partiel_resistance_glissement"));
        this.gammaRhLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        this.gammaRhLabelPanel.add(this.gammaRhLabel);
        this.gammaRhLabelPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
        doubleSource = new DoubleField.DoubleSource() {

            @Override
            public double getValue() {

                final Situation situation = situationProvider.get();

                if (situation == null) {
                    return 0;
                }

                if (situation.getWallCoefficientSource() == CoefficientSource.FROM_STANDARD) {
                    // Unlike the gammaRvElu rows, the nature is read from the situation. This
                    // single row serves every nature, and its standard value changes when the
                    // nature does.
                    return NFP94281.getStandardGammaRh(situation.getSituationNature(), situation.isSensibleWall());
                }
                else if (situation.getWallCoefficientSource() == CoefficientSource.UNIT) {
                    return 1;
                }
                else {
                    return situation.getWallGammaRh();
                }
            }

            @Override
            public void setValue(final double value) {

                final Situation situation = situationProvider.get();
                situation.setWallGammaRh(value);
            }
        };
        this.gammaRhField = new DoubleField(doubleSource, 0, 100, 0.1, GUIFactory.DECIMAL_FORMATTER_00, Resource.getLabel("modification_facteur_partiel_resistance_glissement"));
        this.gammaRhFieldPanel = new JPanel(new BorderLayout());
        this.gammaRhFieldPanel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
        this.gammaRhFieldPanel.add(this.gammaRhField, BorderLayout.CENTER);
        this.gammaRhFieldPanel.setPreferredSize(new Dimension(5, this.getHeight()));
        this.gammaRhButton1 = new JButton(Resource.getLabel("reinitialiser_norme"));
        this.gammaRhButton1.setToolTipText(Resource.getLabel("reinitialiser_norme_tip"));
        this.gammaRhButton1.addActionListener(event -> {

            // Reads the nature and the sensible flag again at click time, matching getValue and
            // the enable check in update.
            this.gammaRhField.setTextAndCommit(String.valueOf(NFP94281.getStandardGammaRh(situationProvider.get().getSituationNature(), situationProvider.get().isSensibleWall())));
        });
        this.gammaRhButton2 = new JButton(Resource.getLabel("reinitialiser_unitaire"));
        this.gammaRhButton2.setToolTipText(Resource.getLabel("reinitialiser_unitaire_tip"));
        this.gammaRhButton2.addActionListener(event -> {

            this.gammaRhField.setTextAndCommit(String.valueOf(1.));
        });
        this.gammaRhButtonPanel = new JPanel(new GridLayout(1, 2, 10, 0));
        this.gammaRhButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.gammaRhButtonPanel.add(this.gammaRhButton1);
        this.gammaRhButtonPanel.add(this.gammaRhButton2);
        this.gammaRhButtonPanel.setPreferredSize(new Dimension(5, this.getHeight()));
        // Slot 9 holds gammaRh only outside internal calculation mode.
        this.meshPanel.add(this.gammaRhLabelPanel, new MeshZone(0, 9, 2, 1));
        this.meshPanel.add(this.gammaRhFieldPanel, new MeshZone(2, 9, 1, 1));
        this.meshPanel.add(this.gammaRhButtonPanel, new MeshZone(3, 9, 3, 1));

        this.gammaRdhLabel = GUIFactory.createLabel2(Resource.getLabel("gamma_rdh"), Resource.getLabel("coefficient_modele_estimation_resistance"));
        this.gammaRdhLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        this.gammaRdhLabelPanel.add(this.gammaRdhLabel);
        this.gammaRdhLabelPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
        doubleSource = new DoubleField.DoubleSource() {

            @Override
            public double getValue() {

                final Situation situation = situationProvider.get();

                if (situation == null) {
                    return 0;
                }

                if (situation.getWallCoefficientSource() == CoefficientSource.FROM_STANDARD) {
                    // Depends only on the sensible wall flag, not on the nature or the
                    // dimensioning method.
                    return NFP94281.getStandardGammaRdh(situation.isSensibleWall());
                }
                else if (situation.getWallCoefficientSource() == CoefficientSource.UNIT) {
                    return 1;
                }
                else {
                    return situation.getWallGammaRdh();
                }
            }

            @Override
            public void setValue(final double value) {

                final Situation situation = situationProvider.get();
                situation.setWallGammaRdh(value);
            }
        };
        this.gammaRdhField = new DoubleField(doubleSource, 0, 100, 0.1, GUIFactory.DECIMAL_FORMATTER_00, Resource.getLabel("modification_coefficient_modele_estimation_resistance"));
        this.gammaRdhFieldPanel = new JPanel(new BorderLayout());
        this.gammaRdhFieldPanel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
        this.gammaRdhFieldPanel.add(this.gammaRdhField, BorderLayout.CENTER);
        this.gammaRdhFieldPanel.setPreferredSize(new Dimension(5, this.getHeight()));
        this.gammaRdhButton1 = new JButton(Resource.getLabel("reinitialiser_norme"));
        this.gammaRdhButton1.setToolTipText(Resource.getLabel("reinitialiser_norme_tip"));
        this.gammaRdhButton1.addActionListener(event -> {

            // Uses the same single-argument NFP94281 call as getValue.
            this.gammaRdhField.setTextAndCommit(String.valueOf(NFP94281.getStandardGammaRdh(situationProvider.get().isSensibleWall())));
        });
        this.gammaRdhButton2 = new JButton(Resource.getLabel("reinitialiser_unitaire"));
        this.gammaRdhButton2.setToolTipText(Resource.getLabel("reinitialiser_unitaire_tip"));
        this.gammaRdhButton2.addActionListener(event -> {

            this.gammaRdhField.setTextAndCommit(String.valueOf(1.));
        });
        this.gammaRdhButtonPanel = new JPanel(new GridLayout(1, 2, 10, 0));
        this.gammaRdhButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.gammaRdhButtonPanel.add(this.gammaRdhButton1);
        this.gammaRdhButtonPanel.add(this.gammaRdhButton2);
        this.gammaRdhButtonPanel.setPreferredSize(new Dimension(5, this.getHeight()));
        // Slot 10 is the highest slot given to any row in this class.
        this.meshPanel.add(this.gammaRdhLabelPanel, new MeshZone(0, 10, 2, 1));
        this.meshPanel.add(this.gammaRdhFieldPanel, new MeshZone(2, 10, 1, 1));
        this.meshPanel.add(this.gammaRdhButtonPanel, new MeshZone(3, 10, 3, 1));

        this.gammaRpLabel = GUIFactory.createLabel2(Resource.getLabel("gamma_rp"), Resource.getLabel("facteur_partiel_reaction_frontale"));
        this.gammaRpLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        this.gammaRpLabelPanel.add(this.gammaRpLabel);
        this.gammaRpLabelPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
        doubleSource = new DoubleField.DoubleSource() {

            @Override
            public double getValue() {

                final Situation situation = situationProvider.get();

                if (situation == null) {
                    return 0;
                }

                if (situation.getWallCoefficientSource() == CoefficientSource.FROM_STANDARD) {
                    // In FROM_STANDARD mode gammaRp shows 1, the same value as UNIT mode, so both
                    // branches give the same number.
                    return 1;
                }
                else if (situation.getWallCoefficientSource() == CoefficientSource.UNIT) {
                    return 1;
                }
                else {
                    return situation.getWallGammaRp();
                }
            }

            @Override
            public void setValue(final double value) {

                final Situation situation = situationProvider.get();
                situation.setWallGammaRp(value);
            }
        };
        this.gammaRpField = new DoubleField(doubleSource, 0, 100, 0.1, GUIFactory.DECIMAL_FORMATTER_00, Resource.getLabel("modification_facteur_partiel_reaction_frontale"));
        this.gammaRpFieldPanel = new JPanel(new BorderLayout());
        this.gammaRpFieldPanel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
        this.gammaRpFieldPanel.add(this.gammaRpField, BorderLayout.CENTER);
        this.gammaRpFieldPanel.setPreferredSize(new Dimension(5, this.getHeight()));
        this.gammaRpButton1 = new JButton(Resource.getLabel("reinitialiser_norme"));
        this.gammaRpButton1.setToolTipText(Resource.getLabel("reinitialiser_norme_tip"));
        this.gammaRpButton1.addActionListener(event -> {

            // Both buttons of this row commit 1, matching the FROM_STANDARD value above.
            this.gammaRpField.setTextAndCommit(String.valueOf(1.));
        });
        this.gammaRpButton2 = new JButton(Resource.getLabel("reinitialiser_unitaire"));
        this.gammaRpButton2.setToolTipText(Resource.getLabel("reinitialiser_unitaire_tip"));
        this.gammaRpButton2.addActionListener(event -> {

            this.gammaRpField.setTextAndCommit(String.valueOf(1.));
        });
        this.gammaRpButtonPanel = new JPanel(new GridLayout(1, 2, 10, 0));
        this.gammaRpButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.gammaRpButtonPanel.add(this.gammaRpButton1);
        this.gammaRpButtonPanel.add(this.gammaRpButton2);
        this.gammaRpButtonPanel.setPreferredSize(new Dimension(5, this.getHeight()));

        // Built as a plain JLabel from a single resource key, rather than through
        // GUIFactory.createLabel2 like the row labels.
        this.internalCalculationTitleLabel1 = new JLabel(Resource.getLabel("glissement_cisaillement"));

        // The gammaRhs label panel has the same layout as the other rows, but only update places
        // it.
        this.gammaRhsLabel = GUIFactory.createLabel2(Resource.getLabel("gamma_rhs"), Resource.getLabel("facteur_partiel_resistance_glissement2"));
        this.gammaRhsLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        this.gammaRhsLabelPanel.add(this.gammaRhsLabel);
        this.gammaRhsLabelPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
        doubleSource = new DoubleField.DoubleSource() {

            @Override
            public double getValue() {

                final Situation situation = situationProvider.get();

                if (situation == null) {
                    return 0;
                }

                if (situation.getWallCoefficientSource() == CoefficientSource.FROM_STANDARD) {
                    // FROM_STANDARD gives the literal 1.1, not an NFP94281 value, and does not
                    // read the sensible wall flag. The checkbox that update hides in this mode
                    // therefore has no effect on this row.
                    return 1.1;
                }
                else if (situation.getWallCoefficientSource() == CoefficientSource.UNIT) {
                    return 1;
                }
                else {
                    return situation.getWallGammaRhs();
                }
            }

            @Override
            public void setValue(final double value) {

                final Situation situation = situationProvider.get();
                situation.setWallGammaRhs(value);
            }
        };
        this.gammaRhsField = new DoubleField(doubleSource, 0, 100, 0.1, GUIFactory.DECIMAL_FORMATTER_00, Resource.getLabel("modification_facteur_partiel_resistance_glissement2"));
        this.gammaRhsFieldPanel = new JPanel(new BorderLayout());
        this.gammaRhsFieldPanel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
        this.gammaRhsFieldPanel.add(this.gammaRhsField, BorderLayout.CENTER);
        this.gammaRhsFieldPanel.setPreferredSize(new Dimension(5, this.getHeight()));
        this.gammaRhsButton1 = new JButton(Resource.getLabel("reinitialiser_norme"));
        this.gammaRhsButton1.setToolTipText(Resource.getLabel("reinitialiser_norme_tip"));
        this.gammaRhsButton1.addActionListener(event -> {

            // Commits "1.1", the same literal used by getValue and by the enable check in update.
            this.gammaRhsField.setTextAndCommit(String.valueOf(1.1));
        });
        this.gammaRhsButton2 = new JButton(Resource.getLabel("reinitialiser_unitaire"));
        this.gammaRhsButton2.setToolTipText(Resource.getLabel("reinitialiser_unitaire_tip"));
        this.gammaRhsButton2.addActionListener(event -> {

            this.gammaRhsField.setTextAndCommit(String.valueOf(1.));
        });
        this.gammaRhsButtonPanel = new JPanel(new GridLayout(1, 2, 10, 0));
        this.gammaRhsButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.gammaRhsButtonPanel.add(this.gammaRhsButton1);
        this.gammaRhsButtonPanel.add(this.gammaRhsButton2);
        this.gammaRhsButtonPanel.setPreferredSize(new Dimension(5, this.getHeight()));
        // gammaRds shares its second label key with gammaRdh, so the two rows carry the same
        // descriptive text beside different first keys.
        this.gammaRdsLabel = GUIFactory.createLabel2(Resource.getLabel("gamma_rds"), Resource.getLabel("coefficient_modele_estimation_resistance"));
        this.gammaRdsLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        this.gammaRdsLabelPanel.add(this.gammaRdsLabel);
        this.gammaRdsLabelPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
        doubleSource = new DoubleField.DoubleSource() {

            @Override
            public double getValue() {

                final Situation situation = situationProvider.get();

                if (situation == null) {
                    return 0;
                }

                if (situation.getWallCoefficientSource() == CoefficientSource.FROM_STANDARD) {
                    // The standard is the literal 0.9; like the other internal rows it depends on
                    // no situation property.
                    return 0.9;
                }
                else if (situation.getWallCoefficientSource() == CoefficientSource.UNIT) {
                    return 1;
                }
                else {
                    return situation.getWallGammaRds();
                }
            }

            @Override
            public void setValue(final double value) {

                final Situation situation = situationProvider.get();
                situation.setWallGammaRds(value);
            }
        };
        this.gammaRdsField = new DoubleField(doubleSource, 0, 100, 0.1, GUIFactory.DECIMAL_FORMATTER_00, Resource.getLabel("modification_coefficient_modele_estimation_resistance"));
        this.gammaRdsFieldPanel = new JPanel(new BorderLayout());
        this.gammaRdsFieldPanel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
        this.gammaRdsFieldPanel.add(this.gammaRdsField, BorderLayout.CENTER);
        this.gammaRdsFieldPanel.setPreferredSize(new Dimension(5, this.getHeight()));
        this.gammaRdsButton1 = new JButton(Resource.getLabel("reinitialiser_norme"));
        this.gammaRdsButton1.setToolTipText(Resource.getLabel("reinitialiser_norme_tip"));
        this.gammaRdsButton1.addActionListener(event -> {

            // Commits "0.9", kept equal to the FROM_STANDARD literal above.
            this.gammaRdsField.setTextAndCommit(String.valueOf(0.9));
        });
        this.gammaRdsButton2 = new JButton(Resource.getLabel("reinitialiser_unitaire"));
        this.gammaRdsButton2.setToolTipText(Resource.getLabel("reinitialiser_unitaire_tip"));
        this.gammaRdsButton2.addActionListener(event -> {

            this.gammaRdsField.setTextAndCommit(String.valueOf(1.));
        });
        this.gammaRdsButtonPanel = new JPanel(new GridLayout(1, 2, 10, 0));
        this.gammaRdsButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.gammaRdsButtonPanel.add(this.gammaRdsButton1);
        this.gammaRdsButtonPanel.add(this.gammaRdsButton2);
        this.gammaRdsButtonPanel.setPreferredSize(new Dimension(5, this.getHeight()));

        // Second heading, also a plain JLabel that update places directly in the mesh.
        this.internalCalculationTitleLabel2 = new JLabel(Resource.getLabel("renversement"));
        
        this.gammaSdrLabel = GUIFactory.createLabel2(Resource.getLabel("gamma_sdr"), Resource.getLabel("coefficient_partiel_relatif_actions"));
        this.gammaSdrLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        this.gammaSdrLabelPanel.add(this.gammaSdrLabel);
        this.gammaSdrLabelPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
        doubleSource = new DoubleField.DoubleSource() {

            @Override
            public double getValue() {

                final Situation situation = situationProvider.get();

                if (situation == null) {
                    return 0;
                }

                if (situation.getWallCoefficientSource() == CoefficientSource.FROM_STANDARD) {
                    // The standard is the literal 1.35, repeated by this row's reset button and by
                    // update.
                    return 1.35;
                }
                else if (situation.getWallCoefficientSource() == CoefficientSource.UNIT) {
                    return 1;
                }
                else {
                    return situation.getWallGammaSdr();
                }
            }

            @Override
            public void setValue(final double value) {

                final Situation situation = situationProvider.get();
                situation.setWallGammaSdr(value);
            }
        };
        this.gammaSdrField = new DoubleField(doubleSource, 0, 100, 0.1, GUIFactory.DECIMAL_FORMATTER_00, Resource.getLabel("modification_coefficient_partiel_relatif_actions"));
        this.gammaSdrFieldPanel = new JPanel(new BorderLayout());
        this.gammaSdrFieldPanel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
        this.gammaSdrFieldPanel.add(this.gammaSdrField, BorderLayout.CENTER);
        this.gammaSdrFieldPanel.setPreferredSize(new Dimension(5, this.getHeight()));
        this.gammaSdrButton1 = new JButton(Resource.getLabel("reinitialiser_norme"));
        this.gammaSdrButton1.setToolTipText(Resource.getLabel("reinitialiser_norme_tip"));
        this.gammaSdrButton1.addActionListener(event -> {

            this.gammaSdrField.setTextAndCommit(String.valueOf(1.35));
        });
        this.gammaSdrButton2 = new JButton(Resource.getLabel("reinitialiser_unitaire"));
        this.gammaSdrButton2.setToolTipText(Resource.getLabel("reinitialiser_unitaire_tip"));
        this.gammaSdrButton2.addActionListener(event -> {

            this.gammaSdrField.setTextAndCommit(String.valueOf(1.));
        });
        this.gammaSdrButtonPanel = new JPanel(new GridLayout(1, 2, 10, 0));
        this.gammaSdrButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.gammaSdrButtonPanel.add(this.gammaSdrButton1);
        this.gammaSdrButtonPanel.add(this.gammaSdrButton2);
        this.gammaSdrButtonPanel.setPreferredSize(new Dimension(5, this.getHeight()));
        
        this.gammaRdrLabel = GUIFactory.createLabel2(Resource.getLabel("gamma_rdr"), Resource.getLabel("coefficient_partiel_relatif_resistances"));
        this.gammaRdrLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        this.gammaRdrLabelPanel.add(this.gammaRdrLabel);
        this.gammaRdrLabelPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
        doubleSource = new DoubleField.DoubleSource() {

            @Override
            public double getValue() {

                final Situation situation = situationProvider.get();

                if (situation == null) {
                    return 0;
                }

                if (situation.getWallCoefficientSource() == CoefficientSource.FROM_STANDARD) {
                    // Literal 1.1, the same standard as gammaRhs. It is read and stored through
                    // separate situation accessors, so the two can be set independently in
                    // user-defined mode.
                    return 1.1;
                }
                else if (situation.getWallCoefficientSource() == CoefficientSource.UNIT) {
                    return 1;
                }
                else {
                    return situation.getWallGammaRdr();
                }
            }

            @Override
            public void setValue(final double value) {

                final Situation situation = situationProvider.get();
                situation.setWallGammaRdr(value);
            }
        };
        this.gammaRdrField = new DoubleField(doubleSource, 0, 100, 0.1, GUIFactory.DECIMAL_FORMATTER_00, Resource.getLabel("modification_coefficient_partiel_relatif_resistances"));
        this.gammaRdrFieldPanel = new JPanel(new BorderLayout());
        this.gammaRdrFieldPanel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
        this.gammaRdrFieldPanel.add(this.gammaRdrField, BorderLayout.CENTER);
        this.gammaRdrFieldPanel.setPreferredSize(new Dimension(5, this.getHeight()));
        this.gammaRdrButton1 = new JButton(Resource.getLabel("reinitialiser_norme"));
        this.gammaRdrButton1.setToolTipText(Resource.getLabel("reinitialiser_norme_tip"));
        this.gammaRdrButton1.addActionListener(event -> {

            this.gammaRdrField.setTextAndCommit(String.valueOf(1.1));
        });
        this.gammaRdrButton2 = new JButton(Resource.getLabel("reinitialiser_unitaire"));
        this.gammaRdrButton2.setToolTipText(Resource.getLabel("reinitialiser_unitaire_tip"));
        this.gammaRdrButton2.addActionListener(event -> {

            this.gammaRdrField.setTextAndCommit(String.valueOf(1.));
        });
        this.gammaRdrButtonPanel = new JPanel(new GridLayout(1, 2, 10, 0));
        this.gammaRdrButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.gammaRdrButtonPanel.add(this.gammaRdrButton1);
        this.gammaRdrButtonPanel.add(this.gammaRdrButton2);
        this.gammaRdrButtonPanel.setPreferredSize(new Dimension(5, this.getHeight()));
        
        // The mesh is wrapped in a scroll pane made by GUIFactory, so rows beyond the visible area
        // can be scrolled into view.
        final JScrollPane meshPanelScrollPane = GUIFactory.createWheelFastScrollPane(this.meshPanel, 20, 30);
        // Both scroll bars get a preferred size of 15 by 15. For the horizontal bar the height
        // sets its thickness, and for the vertical bar the width does.
        meshPanelScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
        meshPanelScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
        final JPanel boxPanel = new JPanel(null);
        // BoxLayout needs a reference to the container it lays out, so the panel is created first
        // with a null layout and given its BoxLayout afterwards.
        boxPanel.setLayout(new BoxLayout(boxPanel, BoxLayout.Y_AXIS));
        boxPanel.add(meshPanelScrollPane);
        // Vertical glue below the scroll pane takes any spare height in the Y-axis box.
        boxPanel.add(Box.createVerticalGlue());
        this.add(boxPanel, BorderLayout.CENTER);
    }

    /**
     * Updates the panel.
     */
    public void update() {
        
        // The situation is read once here and used for all checks below. The fields'
        // updateValueFromSource calls reach the provider again through their own sources.
        final Situation situation = this.situationProvider.get();
        
        // With no situation nothing is re-read, enabled or moved. The controls keep the values and
        // rows of the previous call, and only the revalidate and repaint at the end run.
        if (situation != null) {

            // True only when a wall is selected, its type is cellular and the stability
            // calculation is INTERNAL_CALCULATION. For example, a cellular wall with any other
            // calculation type, or no selected wall at all, takes the else branch and shows the
            // ordinary rows.
            final boolean cellularWallInternalCalculation = situation.getSelectedWall() != null && situation.getSelectedWall().getWallType().isCellular()
                    && situation.getWallStabilityCalculationType() == WallStabilityCalculationType.INTERNAL_CALCULATION;

            // Coefficient source.
            this.coefficientSourceComboBox.updateValueFromSource();
            this.coefficientSourceComboBox.setToolTipText(situation.getWallSubsoilDimensioningMethod().toString());
            
            // Sensible wall.
            this.sensibleWallCheckBox.updateValueFromSource();
            // In UNIT mode every coefficient shows 1 whatever the flag, so the checkbox is
            // disabled. In FROM_STANDARD mode the flag changes the NFP94281 values of the
            // gammaRdv, gammaRvElu, gammaRh and gammaRdh rows. In USER_DEFINED mode it changes
            // what their first buttons commit.
            this.sensibleWallCheckBox.setEnabled(situation.getWallCoefficientSource() != CoefficientSource.UNIT);
            // Hidden during internal calculation of a cellular wall, whose rows read no sensible
            // flag. Only the checkbox is hidden; its panel stays in slot 1.
            this.sensibleWallCheckBox.setVisible(!cellularWallInternalCalculation);

            // Coefficients.
            final boolean editable = situation.getWallCoefficientSource() == CoefficientSource.USER_DEFINED;

            // Gamma Rd,v.
            this.gammaRdvField.updateValueFromSource();
            // Fields accept edits only in USER_DEFINED mode. In FROM_STANDARD and UNIT modes they
            // display computed values, and every button is disabled as well.
            this.gammaRdvField.setEnabled(editable);
            // The first button is enabled when editing is allowed and the stored value differs
            // exactly (double !=) from the current standard. For example, a stored gammaRdv of
            // 1.25 that differs from the NFP94281 result enables it. After it commits the
            // standard, the stored value equals it, and the next update disables the button.
            this.gammaRdvButton1.setEnabled(editable && situation.getWallGammaRdv() != NFP94281.getStandardGammaRdv(situation.getWallSubsoilDimensioningMethod(), situation.isSensibleWall()));
            // The second button is enabled unless the stored value is already exactly 1.0. For any
            // row whose standard differs from 1, at most one of the two buttons is disabled at a
            // time.
            this.gammaRdvButton2.setEnabled(editable && situation.getWallGammaRdv() != 1.);

            // Gamma Rv,elu fond.
            this.gammaRvEluFondField.updateValueFromSource();
            this.gammaRvEluFondField.setEnabled(editable);
            // Compared with the standard for LONG_OR_SHORT_TERM, the fixed nature that this row's
            // getValue and reset button use.
            this.gammaRvEluFondButton1.setEnabled(editable && situation.getWallGammaRvEluFond() != NFP94281.getStandardGammaRvElu(SituationNature.LONG_OR_SHORT_TERM, situation.isSensibleWall()));
            this.gammaRvEluFondButton2.setEnabled(editable && situation.getWallGammaRvEluFond() != 1.);

            // Gamma Rv,elu acc.
            this.gammaRvEluAccField.updateValueFromSource();
            this.gammaRvEluAccField.setEnabled(editable);
            // The ACCIDENTAL standard, computed as in the row's source and reset button.
            this.gammaRvEluAccButton1.setEnabled(editable && situation.getWallGammaRvEluAcc() != NFP94281.getStandardGammaRvElu(SituationNature.ACCIDENTAL, situation.isSensibleWall()));
            this.gammaRvEluAccButton2.setEnabled(editable && situation.getWallGammaRvEluAcc() != 1.);

            // Gamma Rv,elu sism.
            this.gammaRvEluSismField.updateValueFromSource();
            this.gammaRvEluSismField.setEnabled(editable);
            // The SEISMIC standard, recomputed with the current sensible flag as in the row's
            // source.
            this.gammaRvEluSismButton1.setEnabled(editable && situation.getWallGammaRvEluSism() != NFP94281.getStandardGammaRvElu(SituationNature.SEISMIC, situation.isSensibleWall()));
            this.gammaRvEluSismButton2.setEnabled(editable && situation.getWallGammaRvEluSism() != 1.);

            // Gamma Rv,els qp.
            this.gammaRvElsQpField.updateValueFromSource();
            this.gammaRvElsQpField.setEnabled(editable);
            // Same 2.3 literal as the row's getValue and reset button. The Carac and Freq rows
            // below repeat it.
            this.gammaRvElsQpButton1.setEnabled(editable && situation.getWallGammaRvElsQp() != 2.3);
            this.gammaRvElsQpButton2.setEnabled(editable && situation.getWallGammaRvElsQp() != 1.);

            // Gamma Rv,els carac.
            this.gammaRvElsCaracField.updateValueFromSource();
            this.gammaRvElsCaracField.setEnabled(editable);
            this.gammaRvElsCaracButton1.setEnabled(editable && situation.getWallGammaRvElsCarac() != 2.3);
            this.gammaRvElsCaracButton2.setEnabled(editable && situation.getWallGammaRvElsCarac() != 1.);

            // Gamma Rv,els freq.
            this.gammaRvElsFreqField.updateValueFromSource();
            this.gammaRvElsFreqField.setEnabled(editable);
            this.gammaRvElsFreqButton1.setEnabled(editable && situation.getWallGammaRvElsFreq() != 2.3);
            this.gammaRvElsFreqButton2.setEnabled(editable && situation.getWallGammaRvElsFreq() != 1.);

            // Gamma Rh.
            this.gammaRhField.updateValueFromSource();
            this.gammaRhField.setEnabled(editable);
            // The gammaRh standard depends on the situation nature. Switching nature can therefore
            // enable or disable this button without any change to the stored gammaRh.
            this.gammaRhButton1.setEnabled(editable && situation.getWallGammaRh() != NFP94281.getStandardGammaRh(situation.getSituationNature(), situation.isSensibleWall()));
            this.gammaRhButton2.setEnabled(editable && situation.getWallGammaRh() != 1.);

            // Gamma Rdh.
            this.gammaRdhField.updateValueFromSource();
            this.gammaRdhField.setEnabled(editable);
            // The gammaRdh standard follows only the sensible flag, as in its source.
            this.gammaRdhButton1.setEnabled(editable && situation.getWallGammaRdh() != NFP94281.getStandardGammaRdh(situation.isSensibleWall()));
            this.gammaRdhButton2.setEnabled(editable && situation.getWallGammaRdh() != 1.);

            // Gamma Rp.
            this.gammaRpField.updateValueFromSource();
            this.gammaRpField.setEnabled(editable);
            // Both conditions are identical because both buttons commit 1 for this row, so they
            // are enabled or disabled together.
            this.gammaRpButton1.setEnabled(editable && situation.getWallGammaRp() != 1.);
            this.gammaRpButton2.setEnabled(editable && situation.getWallGammaRp() != 1.);

            // Gamma Rhs.
            this.gammaRhsField.updateValueFromSource();
            this.gammaRhsField.setEnabled(editable);
            // Compared with 1.1, the literal used by the gammaRhs source and reset button.
            this.gammaRhsButton1.setEnabled(editable && situation.getWallGammaRhs() != 1.1);
            this.gammaRhsButton2.setEnabled(editable && situation.getWallGammaRhs() != 1.);

            // Gamma Rds.
            this.gammaRdsField.updateValueFromSource();
            this.gammaRdsField.setEnabled(editable);
            // The 0.9 here must match the gammaRds source and its reset button.
            this.gammaRdsButton1.setEnabled(editable && situation.getWallGammaRds() != 0.9);
            this.gammaRdsButton2.setEnabled(editable && situation.getWallGammaRds() != 1.);

            // Gamma Sdr.
            this.gammaSdrField.updateValueFromSource();
            this.gammaSdrField.setEnabled(editable);
            // The 1.35 here must stay equal to the gammaSdr source and reset button literal.
            this.gammaSdrButton1.setEnabled(editable && situation.getWallGammaSdr() != 1.35);
            this.gammaSdrButton2.setEnabled(editable && situation.getWallGammaSdr() != 1.);

            // Gamma Rdr.
            this.gammaRdrField.updateValueFromSource();
            this.gammaRdrField.setEnabled(editable);
            // The 1.1 here is for gammaRdr, matching its source and reset button.
            this.gammaRdrButton1.setEnabled(editable && situation.getWallGammaRdr() != 1.1);
            this.gammaRdrButton2.setEnabled(editable && situation.getWallGammaRdr() != 1.);

            // Internal calculation of a cellular wall.
            if (cellularWallInternalCalculation) {
                
                // The ordinary rows are removed before the internal rows are added, so the mesh
                // never holds an ordinary row and an internal row at the same slot (2 to 7) at
                // once. Each check tests only the label panel, relying on every add and remove in
                // this class moving the label, field and button panels as one group.
                if (this.meshPanelContains(this.gammaRdvLabelPanel)) {
                    this.meshPanel.remove(this.gammaRdvLabelPanel);
                    this.meshPanel.remove(this.gammaRdvFieldPanel);
                    this.meshPanel.remove(this.gammaRdvButtonPanel);
                }
                if (this.meshPanelContains(this.gammaRvEluFondLabelPanel)) {
                    this.meshPanel.remove(this.gammaRvEluFondLabelPanel);
                    this.meshPanel.remove(this.gammaRvEluFondFieldPanel);
                    this.meshPanel.remove(this.gammaRvEluFondButtonPanel);
                }
                if (this.meshPanelContains(this.gammaRvEluAccLabelPanel)) {
                    this.meshPanel.remove(this.gammaRvEluAccLabelPanel);
                    this.meshPanel.remove(this.gammaRvEluAccFieldPanel);
                    this.meshPanel.remove(this.gammaRvEluAccButtonPanel);
                }
                if (this.meshPanelContains(this.gammaRvEluSismLabelPanel)) {
                    this.meshPanel.remove(this.gammaRvEluSismLabelPanel);
                    this.meshPanel.remove(this.gammaRvEluSismFieldPanel);
                    this.meshPanel.remove(this.gammaRvEluSismButtonPanel);
                }
                if (this.meshPanelContains(this.gammaRvElsQpLabelPanel)) {
                    this.meshPanel.remove(this.gammaRvElsQpLabelPanel);
                    this.meshPanel.remove(this.gammaRvElsQpFieldPanel);
                    this.meshPanel.remove(this.gammaRvElsQpButtonPanel);
                }
                if (this.meshPanelContains(this.gammaRvElsCaracLabelPanel)) {
                    this.meshPanel.remove(this.gammaRvElsCaracLabelPanel);
                    this.meshPanel.remove(this.gammaRvElsCaracFieldPanel);
                    this.meshPanel.remove(this.gammaRvElsCaracButtonPanel);
                }
                if (this.meshPanelContains(this.gammaRvElsFreqLabelPanel)) {
                    this.meshPanel.remove(this.gammaRvElsFreqLabelPanel);
                    this.meshPanel.remove(this.gammaRvElsFreqFieldPanel);
                    this.meshPanel.remove(this.gammaRvElsFreqButtonPanel);
                }
                if (this.meshPanelContains(this.gammaRhLabelPanel)) {
                    this.meshPanel.remove(this.gammaRhLabelPanel);
                    this.meshPanel.remove(this.gammaRhFieldPanel);
                    this.meshPanel.remove(this.gammaRhButtonPanel);
                }
                if (this.meshPanelContains(this.gammaRdhLabelPanel)) {
                    this.meshPanel.remove(this.gammaRdhLabelPanel);
                    this.meshPanel.remove(this.gammaRdhFieldPanel);
                    this.meshPanel.remove(this.gammaRdhButtonPanel);
                }
                
                // The first heading takes the whole width of slot 2, freed by removing gammaRdv
                // above.
                if (!this.meshPanelContains(this.internalCalculationTitleLabel1)) {
                    this.meshPanel.add(this.internalCalculationTitleLabel1, new MeshZone(0, 2, 6, 1));
                }
                // gammaRhs goes to slot 3 and gammaRds to slot 4, under the first heading.
                if (!this.meshPanelContains(this.gammaRhsLabelPanel)) {
                    this.meshPanel.add(this.gammaRhsLabelPanel, new MeshZone(0, 3, 2, 1));
                    this.meshPanel.add(this.gammaRhsFieldPanel, new MeshZone(2, 3, 1, 1));
                    this.meshPanel.add(this.gammaRhsButtonPanel, new MeshZone(3, 3, 3, 1));
                }
                if (!this.meshPanelContains(this.gammaRdsLabelPanel)) {
                    this.meshPanel.add(this.gammaRdsLabelPanel, new MeshZone(0, 4, 2, 1));
                    this.meshPanel.add(this.gammaRdsFieldPanel, new MeshZone(2, 4, 1, 1));
                    this.meshPanel.add(this.gammaRdsButtonPanel, new MeshZone(3, 4, 3, 1));
                }
                // The second heading spans slot 5, then gammaSdr goes to 6 and gammaRdr to 7.
                // Slots 8 to 10 stay empty in this mode.
                if (!this.meshPanelContains(this.internalCalculationTitleLabel2)) {
                    this.meshPanel.add(this.internalCalculationTitleLabel2, new MeshZone(0, 5, 6, 1));
                }
                if (!this.meshPanelContains(this.gammaSdrLabelPanel)) {
                    this.meshPanel.add(this.gammaSdrLabelPanel, new MeshZone(0, 6, 2, 1));
                    this.meshPanel.add(this.gammaSdrFieldPanel, new MeshZone(2, 6, 1, 1));
                    this.meshPanel.add(this.gammaSdrButtonPanel, new MeshZone(3, 6, 3, 1));
                }
                if (!this.meshPanelContains(this.gammaRdrLabelPanel)) {
                    this.meshPanel.add(this.gammaRdrLabelPanel, new MeshZone(0, 7, 2, 1));
                    this.meshPanel.add(this.gammaRdrFieldPanel, new MeshZone(2, 7, 1, 1));
                    this.meshPanel.add(this.gammaRdrButtonPanel, new MeshZone(3, 7, 3, 1));
                }
            }
            
            // Any other wall or calculation type.
            else {
                
                // Mirror of the branch above: the internal rows and headings are removed first, so
                // slots 2 to 7 are free before the ordinary rows go back.
                if (this.meshPanelContains(this.internalCalculationTitleLabel1)) {
                    this.meshPanel.remove(this.internalCalculationTitleLabel1);
                }
                if (this.meshPanelContains(this.gammaRhsLabelPanel)) {
                    this.meshPanel.remove(this.gammaRhsLabelPanel);
                    this.meshPanel.remove(this.gammaRhsFieldPanel);
                    this.meshPanel.remove(this.gammaRhsButtonPanel);
                }
                if (this.meshPanelContains(this.gammaRdsLabelPanel)) {
                    this.meshPanel.remove(this.gammaRdsLabelPanel);
                    this.meshPanel.remove(this.gammaRdsFieldPanel);
                    this.meshPanel.remove(this.gammaRdsButtonPanel);
                }
                if (this.meshPanelContains(this.internalCalculationTitleLabel2)) {
                    this.meshPanel.remove(this.internalCalculationTitleLabel2);
                }
                if (this.meshPanelContains(this.gammaSdrLabelPanel)) {
                    this.meshPanel.remove(this.gammaSdrLabelPanel);
                    this.meshPanel.remove(this.gammaSdrFieldPanel);
                    this.meshPanel.remove(this.gammaSdrButtonPanel);
                }
                if (this.meshPanelContains(this.gammaRdrLabelPanel)) {
                    this.meshPanel.remove(this.gammaRdrLabelPanel);
                    this.meshPanel.remove(this.gammaRdrFieldPanel);
                    this.meshPanel.remove(this.gammaRdrButtonPanel);
                }

                // gammaRdv is shown for every nature outside internal calculation.
                if (!this.meshPanelContains(this.gammaRdvLabelPanel)) {
                    this.meshPanel.add(this.gammaRdvLabelPanel, new MeshZone(0, 2, 2, 1));
                    this.meshPanel.add(this.gammaRdvFieldPanel, new MeshZone(2, 2, 1, 1));
                    this.meshPanel.add(this.gammaRdvButtonPanel, new MeshZone(3, 2, 3, 1));
                }
                
                // Exactly one gammaRvElu row is kept per recognised nature, at its own slot (3, 4
                // or 5), and the three gammaRvEls rows only for LONG_OR_SHORT_TERM. For example,
                // going from LONG_OR_SHORT_TERM to SEISMIC removes Fond (slot 3) and the
                // gammaRvEls rows (6 to 8) and adds Sism at 5, leaving 3, 4 and 6 to 8 empty. A
                // nature matching none of the three branches leaves these rows as the previous
                // call or the constructor left them.
                if (situation.getSituationNature() == SituationNature.LONG_OR_SHORT_TERM) {
                    if (!this.meshPanelContains(this.gammaRvEluFondLabelPanel)) {
                        this.meshPanel.add(this.gammaRvEluFondLabelPanel, new MeshZone(0, 3, 2, 1));
                        this.meshPanel.add(this.gammaRvEluFondFieldPanel, new MeshZone(2, 3, 1, 1));
                        this.meshPanel.add(this.gammaRvEluFondButtonPanel, new MeshZone(3, 3, 3, 1));
                    }
                    if (this.meshPanelContains(this.gammaRvEluAccLabelPanel)) {
                        this.meshPanel.remove(this.gammaRvEluAccLabelPanel);
                        this.meshPanel.remove(this.gammaRvEluAccFieldPanel);
                        this.meshPanel.remove(this.gammaRvEluAccButtonPanel);
                    }
                    if (this.meshPanelContains(this.gammaRvEluSismLabelPanel)) {
                        this.meshPanel.remove(this.gammaRvEluSismLabelPanel);
                        this.meshPanel.remove(this.gammaRvEluSismFieldPanel);
                        this.meshPanel.remove(this.gammaRvEluSismButtonPanel);
                    }
                    // The three gammaRvEls rows are added back at slots 6 to 8, the same zones the
                    // constructor gave them.
                    if (!this.meshPanelContains(this.gammaRvElsQpLabelPanel)) {
                        this.meshPanel.add(this.gammaRvElsQpLabelPanel, new MeshZone(0, 6, 2, 1));
                        this.meshPanel.add(this.gammaRvElsQpFieldPanel, new MeshZone(2, 6, 1, 1));
                        this.meshPanel.add(this.gammaRvElsQpButtonPanel, new MeshZone(3, 6, 3, 1));
                    }
                    if (!this.meshPanelContains(this.gammaRvElsCaracLabelPanel)) {
                        this.meshPanel.add(this.gammaRvElsCaracLabelPanel, new MeshZone(0, 7, 2, 1));
                        this.meshPanel.add(this.gammaRvElsCaracFieldPanel, new MeshZone(2, 7, 1, 1));
                        this.meshPanel.add(this.gammaRvElsCaracButtonPanel, new MeshZone(3, 7, 3, 1));
                    }
                    if (!this.meshPanelContains(this.gammaRvElsFreqLabelPanel)) {
                        this.meshPanel.add(this.gammaRvElsFreqLabelPanel, new MeshZone(0, 8, 2, 1));
                        this.meshPanel.add(this.gammaRvElsFreqFieldPanel, new MeshZone(2, 8, 1, 1));
                        this.meshPanel.add(this.gammaRvElsFreqButtonPanel, new MeshZone(3, 8, 3, 1));
                    }
                }
                else if (situation.getSituationNature() == SituationNature.ACCIDENTAL) {
                    // ACCIDENTAL keeps only the Acc row of this group, at slot 4.
                    if (this.meshPanelContains(this.gammaRvEluFondLabelPanel)) {
                        this.meshPanel.remove(this.gammaRvEluFondLabelPanel);
                        this.meshPanel.remove(this.gammaRvEluFondFieldPanel);
                        this.meshPanel.remove(this.gammaRvEluFondButtonPanel);
                    }
                    if (!this.meshPanelContains(this.gammaRvEluAccLabelPanel)) {
                        this.meshPanel.add(this.gammaRvEluAccLabelPanel, new MeshZone(0, 4, 2, 1));
                        this.meshPanel.add(this.gammaRvEluAccFieldPanel, new MeshZone(2, 4, 1, 1));
                        this.meshPanel.add(this.gammaRvEluAccButtonPanel, new MeshZone(3, 4, 3, 1));
                    }
                    if (this.meshPanelContains(this.gammaRvEluSismLabelPanel)) {
                        this.meshPanel.remove(this.gammaRvEluSismLabelPanel);
                        this.meshPanel.remove(this.gammaRvEluSismFieldPanel);
                        this.meshPanel.remove(this.gammaRvEluSismButtonPanel);
                    }
                    if (this.meshPanelContains(this.gammaRvElsQpLabelPanel)) {
                        this.meshPanel.remove(this.gammaRvElsQpLabelPanel);
                        this.meshPanel.remove(this.gammaRvElsQpFieldPanel);
                        this.meshPanel.remove(this.gammaRvElsQpButtonPanel);
                    }
                    if (this.meshPanelContains(this.gammaRvElsCaracLabelPanel)) {
                        this.meshPanel.remove(this.gammaRvElsCaracLabelPanel);
                        this.meshPanel.remove(this.gammaRvElsCaracFieldPanel);
                        this.meshPanel.remove(this.gammaRvElsCaracButtonPanel);
                    }
                    if (this.meshPanelContains(this.gammaRvElsFreqLabelPanel)) {
                        this.meshPanel.remove(this.gammaRvElsFreqLabelPanel);
                        this.meshPanel.remove(this.gammaRvElsFreqFieldPanel);
                        this.meshPanel.remove(this.gammaRvElsFreqButtonPanel);
                    }
                }
                else if (situation.getSituationNature() == SituationNature.SEISMIC) {
                    // SEISMIC keeps only the Sism row, at slot 5.
                    if (this.meshPanelContains(this.gammaRvEluFondLabelPanel)) {
                        this.meshPanel.remove(this.gammaRvEluFondLabelPanel);
                        this.meshPanel.remove(this.gammaRvEluFondFieldPanel);
                        this.meshPanel.remove(this.gammaRvEluFondButtonPanel);
                    }
                    if (this.meshPanelContains(this.gammaRvEluAccLabelPanel)) {
                        this.meshPanel.remove(this.gammaRvEluAccLabelPanel);
                        this.meshPanel.remove(this.gammaRvEluAccFieldPanel);
                        this.meshPanel.remove(this.gammaRvEluAccButtonPanel);
                    }
                    if (!this.meshPanelContains(this.gammaRvEluSismLabelPanel)) {
                        this.meshPanel.add(this.gammaRvEluSismLabelPanel, new MeshZone(0, 5, 2, 1));
                        this.meshPanel.add(this.gammaRvEluSismFieldPanel, new MeshZone(2, 5, 1, 1));
                        this.meshPanel.add(this.gammaRvEluSismButtonPanel, new MeshZone(3, 5, 3, 1));
                    }
                    if (this.meshPanelContains(this.gammaRvElsQpLabelPanel)) {
                        this.meshPanel.remove(this.gammaRvElsQpLabelPanel);
                        this.meshPanel.remove(this.gammaRvElsQpFieldPanel);
                        this.meshPanel.remove(this.gammaRvElsQpButtonPanel);
                    }
                    if (this.meshPanelContains(this.gammaRvElsCaracLabelPanel)) {
                        this.meshPanel.remove(this.gammaRvElsCaracLabelPanel);
                        this.meshPanel.remove(this.gammaRvElsCaracFieldPanel);
                        this.meshPanel.remove(this.gammaRvElsCaracButtonPanel);
                    }
                    if (this.meshPanelContains(this.gammaRvElsFreqLabelPanel)) {
                        this.meshPanel.remove(this.gammaRvElsFreqLabelPanel);
                        this.meshPanel.remove(this.gammaRvElsFreqFieldPanel);
                        this.meshPanel.remove(this.gammaRvElsFreqButtonPanel);
                    }
                }
                
                // gammaRh and gammaRdh return for every nature at slots 9 and 10. The internal
                // rows, removed earlier in this branch, never use those slots.
                if (!this.meshPanelContains(this.gammaRhLabelPanel)) {
                    this.meshPanel.add(this.gammaRhLabelPanel, new MeshZone(0, 9, 2, 1));
                    this.meshPanel.add(this.gammaRhFieldPanel, new MeshZone(2, 9, 1, 1));
                    this.meshPanel.add(this.gammaRhButtonPanel, new MeshZone(3, 9, 3, 1));
                }
                if (!this.meshPanelContains(this.gammaRdhLabelPanel)) {
                    this.meshPanel.add(this.gammaRdhLabelPanel, new MeshZone(0, 10, 2, 1));
                    this.meshPanel.add(this.gammaRdhFieldPanel, new MeshZone(2, 10, 1, 1));
                    this.meshPanel.add(this.gammaRdhButtonPanel, new MeshZone(3, 10, 3, 1));
                }
            }
        }
        
        // Adding or removing children does not by itself lay out a Swing container again, so the
        // mesh is revalidated and repainted. This runs even when no situation was found.
        this.meshPanel.revalidate();
        this.meshPanel.repaint();
        
        // The outer panel is revalidated too, so the scroll pane and box panel take up the mesh's
        // new set of rows.
        this.revalidate();
        this.repaint();
    }
    
    /**
     * Tests whether the component is currently a direct child of the mesh panel, by reference
     * identity. A component nested inside one of the row panels is not found.
     */
    private boolean meshPanelContains(final Component component) {
        
        // getComponents returns the mesh's direct children as an array, which is scanned until the
        // first identical reference.
        return Arrays.stream(this.meshPanel.getComponents()).anyMatch(aComponent -> aComponent == component);
    }
}
