/*
 * Builds and refreshes a Swing property panel for the subsoil check of the selected wall in the
 * current Situation, which it fetches from the supplied provider on every read and every write.
 * The constructor creates undoable combo boxes, double fields and a soil-layer table. Each of
 * these holds a small source object that reads from and writes to that Situation, and all of them
 * are placed in a mesh-layout panel inside a scroll pane. Calling update() fills the panel: it
 * rebuilds the table model, reloads each widget from its source, fills the shear-layer choices,
 * chooses between the angle row and the cohesion row, rebuilds unit-dependent labels and
 * formatters, and sets enabled and visible states. A null Situation makes the sources return
 * defaults, and update() then strips the interface rows.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Arrays;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import evrilio.common.DynamicXTable;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.MeshLayout;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.XTable;
import evrilio.talren.business.ReadOnlySoilLayer;
import evrilio.talren.business.ReadOnlyWallInfo;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.SubsoilBehaviorType;
import evrilio.talren.business.SubsoilCategory;
import evrilio.talren.business.SubsoilDimensioningMethod;
import evrilio.talren.business.SubsoilInterfaceType;
import evrilio.talren.business.UnitSystem;
import evrilio.talren.business.Wall;
import evrilio.talren.business.WallBaseDeterminationType;
import evrilio.talren.business.WallBaseSoilLayerData;
import evrilio.talren.business.WallBaseSoilLayerDataCalculator;
import evrilio.talren.business.WallBaseSoilLayerLocation;
import evrilio.talren.gui.tablemodel.WallBaseSoilLayerTableModel;
import evrilio.talren.gui.undo.component.BlankableDoubleField;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.UndoableComboBox;
import evrilio.talren.gui.undo.component.UndoableEnumComboBox;
import evrilio.talren.gui.undo.component.UndoableEnumComponent;

/**
 * Panneau des propriétés relatives à la vérification du voile vis-à-vis du sous-sol
 */
public class SubsoilPanel extends JPanel {
	/** Fournisseur de la situation courante */
	private final Supplier<Situation> situationProvider;
	/** Zone rectangulaires des champs saisissables */
	private final JPanel meshPanel;
	/** Combo box de la méthode de dimensionnement */
	private final UndoableEnumComboBox<SubsoilDimensioningMethod> dimensioningMethodComboBox;
	/** Label "Couche servant au calcul" */
	private final JLabel selectedShearSoilLayerLabel;
	/** Panel contenant le label "Couche servant au calcul" */
	private final JPanel selectedShearSoilLayerLabelPanel;
	/** Panel contenant le label et le combo box de choix de la couche servant au calcul */
	private final JPanel selectedShearSoilLayerPanel;
	/** Combo box du choix de la couche servant au calcul */
	private final UndoableComboBox<SoilLayer> selectedShearSoilLayerComboBox;
	/** Panel contenant le combo box du choix de la couche servant au calcul */
	private final JPanel selectedShearSoilLayerComboBoxPanel;
	/** Combo box de la catégorie de sol */
	private final UndoableEnumComboBox<SubsoilCategory> soilCategoryComboBox;
	/** Combo box du type de comportement */
	private final UndoableEnumComboBox<SubsoilBehaviorType> behaviorTypeComboBox;
	/** Combo box du type d'interface */
	private final UndoableEnumComboBox<SubsoilInterfaceType> interfaceTypeComboBox;
	/** Label de l'angle d'interface */
	private final JLabel interfaceAngleLabel;
	/** Panel contenant le label de l'angle d'interface */
	private final JPanel interfaceAngleLabelPanel;
	/** Field de l'angle d'interface */
	private final DoubleField interfaceAngleField;
	/** Panel contenant le champ de l'angle d'interface */
	private final JPanel interfaceAngleFieldPanel;
	/** Label de cohésion d'interface */
	private final JLabel interfaceCohesionLabel;
	/** Panel contenant le label de cohésion d'interface */
	private final JPanel interfaceCohesionLabelPanel;
	/** Field de cohésion d'interface */
	private final DoubleField interfaceCohesionField;
	/** Panel contenant le field de cohésion d'interface */
	private final JPanel interfaceCohesionFieldPanel;
	/** Label de pente du talus */
	private final JLabel downstreamSlopeLabel;
	/** Panel contenant le label de pente du talus */
	private final JPanel downstreamSlopeLabelPanel;
	/** Field de la pente du talus */
	private final DoubleField downstreamSlopeField;
	/** Panel contenant le field de la pente du talus */
	private final JPanel downstreamSlopeFieldPanel;
	/** Label de distance du talus */
	private final JLabel downstreamDistanceLabel;
	/** Panel contenant le label de distance du talus */
	private final JPanel downstreamDistanceLabelPanel;
	/** Field de la distance du talus */
	private final DoubleField downstreamDistanceField;
	/** Panel contenant le champ de la distance du talus */
	private final JPanel downstreamDistanceFieldPanel;
	/** Label de poids de terre à la base du mur */
	private final JLabel soilWeightLabel;
	/** Panel contenant le label de poids de terre à la base du mur */
	private final JPanel soilWeightLabelPanel;
	/** Field de poids de terre à la base du mur */
	private final DoubleField soilWeightField;
	/** Panel contenant le field de poids de terre à la base du mur */
	private final JPanel soilWeightFieldPanel;
	/** Label de contrainte effective à la base du mur */
	private final JLabel effectiveConstraintLabel;
	/** Panel contenant le label de contrainte effective à la base du mur */
	private final JPanel effectiveConstraintLabelPanel;
	/** Field de contrainte effective à la base du mur */
	private final DoubleField effectiveConstraintField;
	/** Panel contenant le field de contrainte effective à la base du mur */
	private final JPanel effectiveConstraintFieldPanel;
	/** Label relatif au type de détermination de la base */
	private final JLabel baseDeterminationTypeLabel;
	/** Combo box du type de détermination de la base */
	private final UndoableEnumComboBox<WallBaseDeterminationType> baseDeterminationTypeComboBox;
	/** Panel contenant le label X du premier point de la base */
	private final JPanel basePoint1XLabelPanel;
	/** Label X du premier point de la base */
	private final JLabel basePoint1XLabel;
	/** Panel contenant le label Y du premier point de la base */
	private final JPanel basePoint1YLabelPanel;
	/** Label Y du premier point de la base */
	private final JLabel basePoint1YLabel;
	/** Field X du premier point de la base */
	private final BlankableDoubleField basePoint1XField;
	/** Field Y du premier point de la base */
	private final BlankableDoubleField basePoint1YField;
	/** Panel contenant le champ X du premier point de la base */
	private final JPanel basePoint1XFieldPanel;
	/** Panel contenant le champ Y du premier point de la base */
	private final JPanel basePoint1YFieldPanel;
	/** Panel contenant le label X du deuxième point de la base */
	private final JPanel basePoint2XLabelPanel;
	/** Label X du deuxième point de la base */
	private final JLabel basePoint2XLabel;
	/** Panel contenant le label Y du deuxième point de la base */
	private final JPanel basePoint2YLabelPanel;
	/** Label Y du deuxième point de la base */
	private final JLabel basePoint2YLabel;
	/** Field X du deuxième point de la base */
	private final BlankableDoubleField basePoint2XField;
	/** Field Y du deuxième point de la base */
	private final BlankableDoubleField basePoint2YField;
	/** Panel contenant le champ X du deuxième point de la base */
	private final JPanel basePoint2XFieldPanel;
	/** Panel contenant le champ Y du deuxième point de la base */
	private final JPanel basePoint2YFieldPanel;
	/** Tableau des couches de sols sous la base du mur */
	private final DynamicXTable soilTable;
	/** ScrollPane de tableau des couches de sols sous la base du mur */
	private final JScrollPane soilTableScrollPane;
	/** Panel contenant le tableau des couches de sols sous la base du mur */
	private final JPanel soilTablePanel;

	/**
	 * Construction du panneau des propriétés relatives à la vérification
	 * du voile vis-à-vis du sous-sol
	 */
	@SuppressWarnings("serial")
	public SubsoilPanel(Supplier<Situation> situationProvider) {
		// The root uses BorderLayout; at the end of this constructor, the box panel holding the
		// whole form is added to its CENTER.
		super(new BorderLayout());
		// Only the provider is stored, never a Situation. Every source below calls get() at the
		// moment it reads or writes, so it sees whichever situation is current at that time.
		this.situationProvider = situationProvider;

		// Définition des champs
		this.meshPanel = new JPanel(new MeshLayout(8, 12));
		this.meshPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));

		// The label sits in a left-aligned FlowLayout panel, so it keeps its natural width inside
		// its mesh zone instead of stretching across it.
		JPanel dimensioningMethodLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		dimensioningMethodLabelPanel.add(GUIFactory.createLabel2(
				Resource.getLabel("methode_dimensionnement"),
				Resource.getLabel("methode_dimensionnement_tip")));
		// When no situation exists, getValue falls back to PRESSIOMETRICAL, so the combo still has
		// a value to show. setValue, however, uses the provider result directly and needs a
		// situation to be present when the user makes a choice.
		this.dimensioningMethodComboBox = new UndoableEnumComboBox<SubsoilDimensioningMethod>(
				new UndoableEnumComponent.EnumSource<SubsoilDimensioningMethod>() {
					@Override
		            public SubsoilDimensioningMethod getValue() {
						Situation situation = situationProvider.get();
		                return (situation == null) ? SubsoilDimensioningMethod.PRESSIOMETRICAL : situation.getWallSubsoilDimensioningMethod();
		            }
					@Override
		            public void setValue(SubsoilDimensioningMethod value) {
		                // The situation is written first and the tooltip is set afterwards. A null
		                // value is still passed to the situation, but the previous tooltip stays
		                // in place.
		                situationProvider.get().setWallSubsoilDimensioningMethod(value);
		                if (value != null) {
		                    SubsoilPanel.this.dimensioningMethodComboBox.setToolTipText(value.toString());
		                }
		            }
		        },
		        SubsoilDimensioningMethod.class,
		        Resource.getLabel("modification_methode_dimensionnement")
		);
		// The combo's existing renderer is passed into a ComboBoxToolTipRenderer, and the result
		// becomes the new renderer. The same wrapping is applied to every enum combo in this
		// panel.
		this.dimensioningMethodComboBox.setRenderer(new ComboBoxToolTipRenderer<SubsoilDimensioningMethod>(this.dimensioningMethodComboBox.getRenderer()));
		// The tooltip stays empty until update() sets it from the dimensioning method currently
		// stored in the situation.
		this.dimensioningMethodComboBox.setToolTipText("");
		
		JPanel dimensioningMethodComboBoxPanel = new JPanel(new BorderLayout());
		// getHeight() is read before this panel has been laid out, so the preferred height given
		// here is zero. Combo panels use a preferred width of 40, and the field panels further
		// down use 5.
		dimensioningMethodComboBoxPanel.setPreferredSize(new Dimension(40, getHeight()));
		// A line border in the panel's background colour gives a one-pixel gap around the combo
		// that blends into the background. Every field and combo holder in this panel uses the
		// same border.
		dimensioningMethodComboBoxPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		dimensioningMethodComboBoxPanel.add(this.dimensioningMethodComboBox, BorderLayout.CENTER);

		// Each row pairs a label zone with a field zone whose first coordinate is two greater.
		// Here the second coordinate is 0. It is 1 for soil category, 2 for behaviour type and 3
		// for interface type.
		this.meshPanel.add(dimensioningMethodLabelPanel, new MeshLayout.MeshZone(0, 0, 2, 1));
		this.meshPanel.add(dimensioningMethodComboBoxPanel, new MeshLayout.MeshZone(2, 0, 2, 1));

		
		// This label, its panel and the combo below are kept as fields because update() attaches
		// the whole label-and-combo panel to the soil table panel, or detaches it, depending on
		// the dimensioning method.
		this.selectedShearSoilLayerLabel = GUIFactory.createLabel2(
				Resource.getLabel("couche_servant_calcul"),
				Resource.getLabel("couche_servant_calcul_tip")
		);

		this.selectedShearSoilLayerLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		this.selectedShearSoilLayerLabelPanel.add(this.selectedShearSoilLayerLabel);

		// The combo starts with an empty item array; update() supplies the selectable layers. With
		// no situation, getValue returns null, so nothing is selected.
		this.selectedShearSoilLayerComboBox = new UndoableComboBox<SoilLayer>(
				new UndoableComboBox.ObjectSource<SoilLayer>() {
					@Override
		            public SoilLayer getValue() {
						Situation situation = situationProvider.get();
		                return (situation == null) ? null : situation.getWallSelectedShearSoilLayer();
		            }
					@Override
		            public void setValue(SoilLayer value) {
		                // Unlike the enum combos, this setValue updates the tooltip before it
		                // writes to the situation, and it clears the tooltip when the value is
		                // null.
		                if (value == null) {
		                    SubsoilPanel.this.selectedShearSoilLayerComboBox.setToolTipText(null);
		                } else {
		                    SubsoilPanel.this.selectedShearSoilLayerComboBox.setToolTipText(value.getName());
		                }
		                
		                situationProvider.get().setWallSelectedShearSoilLayer(value);
		            }
		        },
		        new SoilLayer[0],
		        Resource.getLabel("modification_couche_servant_calcul")
		);
		// SoilLayerListRenderer is given the combo's current renderer and replaces it, the same
		// way the enum combos are wrapped.
		this.selectedShearSoilLayerComboBox.setRenderer(new SoilLayerListRenderer(this.selectedShearSoilLayerComboBox.getRenderer()));
		
		this.selectedShearSoilLayerComboBoxPanel = new JPanel(new BorderLayout());
		this.selectedShearSoilLayerComboBoxPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		this.selectedShearSoilLayerComboBoxPanel.add(selectedShearSoilLayerComboBox, BorderLayout.CENTER);
		// This holder gets the preferred width of 5 used by the field panels, not the 40 used by
		// the enum combo panels.
		this.selectedShearSoilLayerComboBoxPanel.setPreferredSize(new Dimension(5, getHeight()));

		// The label and the combo share one row in two equal grid cells. This panel is not added
		// to the mesh. When the method works from shear properties, update() attaches it to the
		// NORTH of the soil table panel.
		this.selectedShearSoilLayerPanel = new JPanel(new GridLayout(1, 2));
		this.selectedShearSoilLayerPanel.add(this.selectedShearSoilLayerLabelPanel);
		this.selectedShearSoilLayerPanel.add(this.selectedShearSoilLayerComboBoxPanel);

		
		JPanel soilCategoryLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		soilCategoryLabelPanel.add(GUIFactory.createLabel2(
				Resource.getLabel("categorie_sol"),
				Resource.getLabel("categorie_sol_tip")));
		// With no situation the combo shows CLAYS_AND_SILTS. setValue writes the category first
		// and then updates the tooltip only for a non-null value.
		this.soilCategoryComboBox = new UndoableEnumComboBox<SubsoilCategory>(
				new UndoableEnumComponent.EnumSource<SubsoilCategory>() {
					@Override
		            public SubsoilCategory getValue() {
		                Situation situation = situationProvider.get();
		                return (situation == null) ? SubsoilCategory.CLAYS_AND_SILTS : situation.getWallSubsoilCategory();
		            }
		            public void setValue(SubsoilCategory value) {
		            	situationProvider.get().setWallSubsoilCategory(value);
		                if (value != null) {
		                    SubsoilPanel.this.soilCategoryComboBox.setToolTipText(value.toString());
		                }
		            }
		        },
		        SubsoilCategory.class,
		        Resource.getLabel("modification_categorie_sol")
		);
		this.soilCategoryComboBox.setRenderer(new ComboBoxToolTipRenderer<SubsoilCategory>(this.soilCategoryComboBox.getRenderer()));
		this.soilCategoryComboBox.setToolTipText("");
		
		JPanel soilCategoryComboBoxPanel = new JPanel(new BorderLayout());
		soilCategoryComboBoxPanel.setPreferredSize(new Dimension(40, getHeight()));
		soilCategoryComboBoxPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		soilCategoryComboBoxPanel.add(this.soilCategoryComboBox, BorderLayout.CENTER);
		
		this.meshPanel.add(soilCategoryLabelPanel, new MeshLayout.MeshZone(0, 1, 2, 1));
		this.meshPanel.add(soilCategoryComboBoxPanel, new MeshLayout.MeshZone(2, 1, 2, 1));
		
		
		JPanel behaviorTypeLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		behaviorTypeLabelPanel.add(GUIFactory.createLabel2(
				Resource.getLabel("type_comportement"),
				Resource.getLabel("type_comportement_tip")));
		
		// With no situation the combo shows RUBBING. When the dimensioning method works from shear
		// properties, the value shown is not the stored behaviour type but a default that
		// SubsoilBehaviorType derives from the situation. The stored type is shown only for other
		// methods.
		this.behaviorTypeComboBox = new UndoableEnumComboBox<SubsoilBehaviorType>(
				new UndoableEnumComponent.EnumSource<SubsoilBehaviorType>() {
					@Override
		            public SubsoilBehaviorType getValue() {
		                Situation situation = situationProvider.get();
		                return (situation == null) ? SubsoilBehaviorType.RUBBING
		                        : situation.getWallSubsoilDimensioningMethod().isFromShearProperties()
								? SubsoilBehaviorType.getShearDefaultSubsoilBehaviorType(situation)
		                        : situation.getWallSubsoilBehaviorType();
		            }
					@Override
		            public void setValue(SubsoilBehaviorType value) {
		            	// The stored behaviour type is written whatever the method. update()
		            	// enables this combo only when the method is from instrumentation, so in
		            	// the shear-property case the user sees the derived value and cannot edit
		            	// it.
		            	situationProvider.get().setWallSubsoilBehaviorType(value);
		                if (value != null) {
		                    SubsoilPanel.this.behaviorTypeComboBox.setToolTipText(value.toString());
		                }
		            }
		        },
                SubsoilBehaviorType.class,
                Resource.getLabel("modification_type_comportement")
		);
		this.behaviorTypeComboBox.setRenderer(new ComboBoxToolTipRenderer<SubsoilBehaviorType>(this.behaviorTypeComboBox.getRenderer()));
		this.behaviorTypeComboBox.setToolTipText("");
		
		JPanel behaviorTypeComboBoxPanel = new JPanel(new BorderLayout());
		behaviorTypeComboBoxPanel.setPreferredSize(new Dimension(40, getHeight()));
		behaviorTypeComboBoxPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		behaviorTypeComboBoxPanel.add(this.behaviorTypeComboBox, BorderLayout.CENTER);
		
		this.meshPanel.add(behaviorTypeLabelPanel, new MeshLayout.MeshZone(0, 2, 2, 1));
		this.meshPanel.add(behaviorTypeComboBoxPanel, new MeshLayout.MeshZone(2, 2, 2, 1));
		
		
		JPanel interfaceTypeLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		interfaceTypeLabelPanel.add(GUIFactory.createLabel2(
				Resource.getLabel("type_interface"),
				Resource.getLabel("type_interface_tip")));
		
		// With no situation the combo shows RUBBING. The stored interface type decides in update()
		// whether the angle row or the cohesion row occupies the free interface zone of the mesh.
		this.interfaceTypeComboBox = new UndoableEnumComboBox<SubsoilInterfaceType>(
				new UndoableEnumComponent.EnumSource<SubsoilInterfaceType>() {
					@Override
		            public SubsoilInterfaceType getValue() {
		                Situation situation = situationProvider.get();
		                return (situation == null) ? SubsoilInterfaceType.RUBBING : situation.getWallSubsoilInterfaceType();
		            }
					@Override
		            public void setValue(SubsoilInterfaceType value) {
		            	situationProvider.get().setWallSubsoilInterfaceType(value);
		                if (value != null) {
		                    SubsoilPanel.this.interfaceTypeComboBox.setToolTipText(value.toString());
		                }
		            }
		        },
                SubsoilInterfaceType.class,
                Resource.getLabel("modification_type_interface")
		);
		this.interfaceTypeComboBox.setRenderer(new ComboBoxToolTipRenderer<SubsoilInterfaceType>(this.interfaceTypeComboBox.getRenderer()));
		this.interfaceTypeComboBox.setToolTipText("");
		
		JPanel interfaceTypeComboBoxPanel = new JPanel(new BorderLayout());
		interfaceTypeComboBoxPanel.setPreferredSize(new Dimension(40, getHeight()));
		interfaceTypeComboBoxPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		interfaceTypeComboBoxPanel.add(this.interfaceTypeComboBox, BorderLayout.CENTER);
		
		this.meshPanel.add(interfaceTypeLabelPanel, new MeshLayout.MeshZone(0, 3, 2, 1));
		this.meshPanel.add(interfaceTypeComboBoxPanel, new MeshLayout.MeshZone(2, 3, 2, 1));

		
		// The angle pair and the cohesion pair are only built here, not placed. update() adds one
		// of the two pairs at zone (0, 4) and removes the other.
		this.interfaceAngleLabel = GUIFactory.createLabel2(
				Resource.getLabel("angle_interface"),
				Resource.getLabel("angle_interface_tip")
		);
		this.interfaceAngleLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		this.interfaceAngleLabelPanel.add(this.interfaceAngleLabel);
		
		// One local variable holds each DoubleSource in turn. Each field was given the instance
		// current at its construction, so reassigning the variable for the next field leaves
		// earlier fields bound to their own sources.
		DoubleField.DoubleSource doubleSource = new DoubleField.DoubleSource() {
			
		    public double getValue() {
                Situation situation = situationProvider.get();
                // A missing situation reads as an angle of 0, so the field always has a number to
                // display.
                return (situation == null) ? 0 : situation.getWallSubsoilInterfaceAngle();
		    }

		    // The write fetches the situation again at edit time and has no null check. It assumes
		    // a situation exists whenever the field is editable.
		    public void setValue(double value) {
                Situation situation = situationProvider.get();
                situation.setWallSubsoilInterfaceAngle(value);
		    }
		};
		// The angle field uses the shared angle formatter. The label string is passed along with
		// the field and describes this modification.
		this.interfaceAngleField = new DoubleField(doubleSource, 0, 90, 0.5, PropertyPanel.ANGLE_FORMATTER,
				Resource.getLabel("modification_angle_interface"));
		
		this.interfaceAngleFieldPanel = new JPanel(new BorderLayout());
		this.interfaceAngleFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		this.interfaceAngleFieldPanel.add(this.interfaceAngleField, BorderLayout.CENTER);
		this.interfaceAngleFieldPanel.setPreferredSize(new Dimension(5, getHeight()));
		
		// The label text is built by replacing %u in the resource string with the kN pressure
		// unit. update() rebuilds it with the project's own unit system, and takes it from
		// "cohesion_interface_non_drainee" when the method is FROM_UNDRAINED_SHEAR_PROPERTIES.
		this.interfaceCohesionLabel = GUIFactory.createLabel2(
				Resource.getLabel2("cohesion_interface").withString("%u").replacedBy(UnitSystem.KN.getPressureUnitString()).compiled(),
				Resource.getLabel("cohesion_interface_tip")
		);
		this.interfaceCohesionLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		this.interfaceCohesionLabelPanel.add(this.interfaceCohesionLabel);
		
		doubleSource = new DoubleField.DoubleSource() {
            public double getValue() {
                Situation situation = situationProvider.get();
                return (situation == null) ? 0.0 : situation.getWallSubsoilInterfaceCohesion();
            }
            public void setValue(double value) {
                Situation situation = situationProvider.get();
                situation.setWallSubsoilInterfaceCohesion(value);
            }
        };
		// DECIMAL_FORMATTER_0 is only the initial formatter. update() replaces it with the
		// formatter that PropertyPanelUtils derives from the project.
		this.interfaceCohesionField = new DoubleField(doubleSource, 0, 1e10, 0.5, GUIFactory.DECIMAL_FORMATTER_0,
				Resource.getLabel("modification_cohesion_interface"));
		this.interfaceCohesionFieldPanel = new JPanel(new BorderLayout());
		this.interfaceCohesionFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		this.interfaceCohesionFieldPanel.add(this.interfaceCohesionField, BorderLayout.CENTER);
		this.interfaceCohesionFieldPanel.setPreferredSize(new Dimension(5, getHeight()));
		
		
		this.downstreamSlopeLabel = GUIFactory.createLabel2(
				Resource.getLabel("pente_talus"),
				Resource.getLabel("pente_talus_tip"));
		
		this.downstreamSlopeLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		this.downstreamSlopeLabelPanel.add(this.downstreamSlopeLabel);
		// A 20-pixel left inset is given to every label panel whose zone starts at first
		// coordinate 4, and to the two Y-coordinate label panels at 6.
		this.downstreamSlopeLabelPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
		
		doubleSource = new DoubleField.DoubleSource() {
            public double getValue() {
                Situation situation = situationProvider.get();
                return (situation == null) ? 0 : situation.getWallDownstreamSlope();
		    }

		    public void setValue(double value) {
                Situation situation = situationProvider.get();
                situation.setWallDownstreamSlope(value);
		    }
		};
		// The slope is shown with the angle formatter, like the interface angle, and is read and
		// written through its own source.
		this.downstreamSlopeField = new DoubleField(doubleSource, 0, 90, 0.5, PropertyPanel.ANGLE_FORMATTER,
				Resource.getLabel("modification_pente_talus"));
		this.downstreamSlopeFieldPanel = new JPanel(new BorderLayout());
		this.downstreamSlopeFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		this.downstreamSlopeFieldPanel.add(this.downstreamSlopeField, BorderLayout.CENTER);
		this.downstreamSlopeFieldPanel.setPreferredSize(new Dimension(5, getHeight()));
		
		// The slope row takes second coordinate 3 on the right-hand side, level with the interface
		// type row on the left.
		this.meshPanel.add(this.downstreamSlopeLabelPanel, new MeshLayout.MeshZone(4, 3, 2, 1));
		this.meshPanel.add(this.downstreamSlopeFieldPanel, new MeshLayout.MeshZone(6, 3, 2, 1));

		
		this.downstreamDistanceLabel = GUIFactory.createLabel2(
				Resource.getLabel("distance_talus"),
				Resource.getLabel("distance_talus_tip")
		);
		this.downstreamDistanceLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		this.downstreamDistanceLabelPanel.add(this.downstreamDistanceLabel);
		this.downstreamDistanceLabelPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
		
		doubleSource = new DoubleField.DoubleSource() {
            public double getValue() {
                Situation situation = situationProvider.get();
                return (situation == null) ? 0 : situation.getWallDownstreamDistance();
		    }

		    public void setValue(double value) {
                Situation situation = situationProvider.get();
                situation.setWallDownstreamDistance(value);
		    }
		};
		// The distance is displayed with the metre formatter, and this formatter is not changed by
		// update().
		this.downstreamDistanceField = new DoubleField(doubleSource, 0, 1e10, 0.5, PropertyPanel.METER_FORMATTER,
				Resource.getLabel("modification_distance_talus"));
		this.downstreamDistanceFieldPanel = new JPanel(new BorderLayout());
		this.downstreamDistanceFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		this.downstreamDistanceFieldPanel.add(this.downstreamDistanceField, BorderLayout.CENTER);
		this.downstreamDistanceFieldPanel.setPreferredSize(new Dimension(5, getHeight()));

		this.meshPanel.add(this.downstreamDistanceLabelPanel, new MeshLayout.MeshZone(4, 4, 2, 1));
		this.meshPanel.add(this.downstreamDistanceFieldPanel, new MeshLayout.MeshZone(6, 4, 2, 1));
	
		
		// The label's %u is replaced with the kN force-per-square-length unit. update() redoes the
		// replacement with the project's unit system, and it hides this row for cellular walls.
		this.soilWeightLabel = GUIFactory.createLabel2(
				Resource.getLabel2("poids_terres_base_mur")
            			.withString("%u")
                        .replacedBy(UnitSystem.KN.getForcePerSquareLengthUnitString())
                        .compiled(),
                Resource.getLabel("poids_terres_base_mur_tip"));
		
		this.soilWeightLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		this.soilWeightLabelPanel.add(this.soilWeightLabel);
		this.soilWeightLabelPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
		
		doubleSource = new DoubleField.DoubleSource() {
            public double getValue() {
                Situation situation = situationProvider.get();
                return (situation == null) ? 0.0 : situation.getWallBaseSoilWeight();
            }
            public void setValue(double value) {
                Situation situation = situationProvider.get();
                situation.setWallBaseSoilWeight(value);
            }
        };
		// This field starts with DECIMAL_FORMATTER_0, as the cohesion field does. update() swaps
		// in the project-dependent formatter.
		this.soilWeightField = new DoubleField(doubleSource, 0, 1e10, 0.5, GUIFactory.DECIMAL_FORMATTER_0,
				Resource.getLabel("modification_poids_terres_base_mur"));
		this.soilWeightFieldPanel = new JPanel(new BorderLayout());
		this.soilWeightFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		this.soilWeightFieldPanel.add(this.soilWeightField, BorderLayout.CENTER);
		this.soilWeightFieldPanel.setPreferredSize(new Dimension(5, getHeight()));
		
		this.meshPanel.add(this.soilWeightLabelPanel, new MeshLayout.MeshZone(4, 5, 2, 1));
		this.meshPanel.add(this.soilWeightFieldPanel, new MeshLayout.MeshZone(6, 5, 2, 1));
		
		
		// This row follows the same unit-label scheme as the soil weight row. update() shows it
		// only for a non-cellular wall when the method is FROM_DRAINED_SHEAR_PROPERTIES.
		this.effectiveConstraintLabel = GUIFactory.createLabel2(
				Resource.getLabel2("contrainte_effective_base_mur")
            			.withString("%u")
                        .replacedBy(UnitSystem.KN.getForcePerSquareLengthUnitString())
                        .compiled(),
                Resource.getLabel("contrainte_effective_base_mur_tip"));
		
		this.effectiveConstraintLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		this.effectiveConstraintLabelPanel.add(this.effectiveConstraintLabel);
		this.effectiveConstraintLabelPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
		
		doubleSource = new DoubleField.DoubleSource() {
            public double getValue() {
                Situation situation = situationProvider.get();
                return (situation == null) ? 0.0 : situation.getWallBaseEffectiveConstraint();
            }
            public void setValue(double value) {
                Situation situation = situationProvider.get();
                situation.setWallBaseEffectiveConstraint(value);
            }
        };
		this.effectiveConstraintField = new DoubleField(doubleSource, 0, 1e10, 0.5, GUIFactory.DECIMAL_FORMATTER_0,
				Resource.getLabel("modification_contrainte_effective_base_mur"));
		this.effectiveConstraintFieldPanel = new JPanel(new BorderLayout());
		this.effectiveConstraintFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		this.effectiveConstraintFieldPanel.add(this.effectiveConstraintField, BorderLayout.CENTER);
		this.effectiveConstraintFieldPanel.setPreferredSize(new Dimension(5, getHeight()));
		
		this.meshPanel.add(this.effectiveConstraintLabelPanel, new MeshLayout.MeshZone(4, 6, 2, 1));
		this.meshPanel.add(this.effectiveConstraintFieldPanel, new MeshLayout.MeshZone(6, 6, 2, 1));
		
		
		JPanel baseDeterminationTypeLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		this.baseDeterminationTypeLabel = GUIFactory.createLabel2(
				Resource.getLabel("determination_base"),
				Resource.getLabel("determination_base_tip")
		);
		baseDeterminationTypeLabelPanel.add(this.baseDeterminationTypeLabel);
		baseDeterminationTypeLabelPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
		// The type is read from the wall info of the situation's selected wall. The AUTOMATIC_BASE
		// default is used only when there is no situation at all. update() disables this combo and
		// its label for cellular walls.
		this.baseDeterminationTypeComboBox = new UndoableEnumComboBox<WallBaseDeterminationType>(
				new UndoableEnumComponent.EnumSource<WallBaseDeterminationType>() {
		            public WallBaseDeterminationType getValue() {
		                Situation situation = situationProvider.get();
		                return (situation == null) ? WallBaseDeterminationType.AUTOMATIC_BASE : situation.getWallInfoForWall(situation.getSelectedWall()).getBaseDeterminationType();
		            }
		            public void setValue(WallBaseDeterminationType value) {
		            	// The provider is called twice, once for the wall-info lookup and once for
		            	// the selected wall. The type is stored on that wall's info, not on the
		            	// situation itself.
		            	situationProvider.get().getWallInfoForWall(situationProvider.get().getSelectedWall()).setBaseDeterminationType(value);
		                if (value != null) {
		                    SubsoilPanel.this.baseDeterminationTypeComboBox.setToolTipText(value.toString());
		                }
		            }
		        },
		        WallBaseDeterminationType.class,
		        Resource.getLabel("modification_determination_base")
		);
		this.baseDeterminationTypeComboBox.setRenderer(new ComboBoxToolTipRenderer<WallBaseDeterminationType>(this.baseDeterminationTypeComboBox.getRenderer()));
		this.baseDeterminationTypeComboBox.setToolTipText("");
		JPanel baseDeterminationTypeComboBoxPanel = new JPanel(new BorderLayout());
		baseDeterminationTypeComboBoxPanel.setPreferredSize(new Dimension(40, getHeight()));
		baseDeterminationTypeComboBoxPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		baseDeterminationTypeComboBoxPanel.add(this.baseDeterminationTypeComboBox, BorderLayout.CENTER);
		// The base-determination row sits at second coordinate 0 on the right-hand side. The two
		// base-point rows follow it at 1 and 2.
		this.meshPanel.add(baseDeterminationTypeLabelPanel, new MeshLayout.MeshZone(4, 0, 2, 1));
		this.meshPanel.add(baseDeterminationTypeComboBoxPanel, new MeshLayout.MeshZone(6, 0, 2, 1));
		
		
		// The coordinate labels start with empty text. update() sets their text from a resource,
		// with %m replaced by the project's length unit.
		this.basePoint1XLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		this.basePoint1XLabel = GUIFactory.createLabel2("", Resource.getLabel("point_base_1_x_tip"));
		this.basePoint1XLabelPanel.add(this.basePoint1XLabel);
		this.basePoint1XLabelPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
		// This X source always returns X1 of the base line that the wall type determines
		// automatically, whatever the determination type. setValue and setEntered do nothing, and
		// update() keeps the field disabled, so it only displays that value.
		BlankableDoubleField.BlankableDoubleSource blankableDoubleSource = new BlankableDoubleField.BlankableDoubleSource() {
            public double getValue() {
                Situation situation = situationProvider.get();
                if (situation == null) {
                    return 0.0;
                } else {
                    Wall wall = situation.getSelectedWall();
                    return wall.getWallType().getAutomaticallyDeterminedBaseLine(wall).getX1();
                }
            }
            public void setValue(double value) {
            }
            // The value counts as entered whenever a situation exists, so the field is blank only
            // when there is none.
            public boolean isEntered() {
                Situation situation = situationProvider.get();
                if (situation == null) {
                    return false;
                } else {
                	return true;
                }
            }
            public void setEntered(boolean flag) {
            }
        };
		// All four base-point fields use the same -1e100 and 1e100 arguments and the metre
		// formatter.
		this.basePoint1XField = new BlankableDoubleField(blankableDoubleSource,
				-1e100, 1e100, 1, PropertyPanel.METER_FORMATTER,
				Resource.getLabel("modification_point_base_1_x"));
		this.basePoint1XFieldPanel = new JPanel(new BorderLayout());
		this.basePoint1XFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		this.basePoint1XFieldPanel.add(this.basePoint1XField, BorderLayout.CENTER);
		this.basePoint1XFieldPanel.setPreferredSize(new Dimension(5, getHeight()));
		// The X pairs take single-width zones at 4 and 5, and the Y pairs take zones at 6 and 7.
		// Both use second coordinate 1 for point 1 and 2 for point 2.
		this.meshPanel.add(this.basePoint1XLabelPanel, new MeshLayout.MeshZone(4, 1, 1, 1));
		this.meshPanel.add(this.basePoint1XFieldPanel, new MeshLayout.MeshZone(5, 1, 1, 1));
		
		this.basePoint1YLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		this.basePoint1YLabel = GUIFactory.createLabel2("", Resource.getLabel("point_base_1_y_tip"));
		this.basePoint1YLabelPanel.add(this.basePoint1YLabel);
		this.basePoint1YLabelPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
		// In automatic mode this Y source shows Y1 of the computed base line. Otherwise it shows
		// the stored BasePoint1Y. For example, after switching to manual, the field shows the
		// stored value, even if the computed line was shown before.
		blankableDoubleSource = new BlankableDoubleField.BlankableDoubleSource() {
            public double getValue() {
                Situation situation = situationProvider.get();
                if (situation == null) {
                    return 0.0;
                } else {
                    Wall wall = situation.getSelectedWall();
                    ReadOnlyWallInfo wallInfo = situation.getWallInfoForWall(wall);
                    if (wallInfo.getBaseDeterminationType() == WallBaseDeterminationType.AUTOMATIC_BASE) {
                        return wall.getWallType().getAutomaticallyDeterminedBaseLine(wall).getY1();
                    } else {
                        return wallInfo.getBasePoint1Y();
                    }
                }
            }
            // The stored Y is written whatever the determination type. update() enables the field
            // only for MANUAL_BASE, so edits come only in that mode.
            public void setValue(double value) {
                Situation situation = situationProvider.get();
                situation.getWallInfoForWall(situation.getSelectedWall()).setBasePoint1Y(value);
            }
            // In automatic mode the value always counts as entered. In any other mode, the stored
            // entered flag decides, so a manual base with no Y entered shows a blank field.
            public boolean isEntered() {
                Situation situation = situationProvider.get();
                if (situation == null) {
                    return false;
                } else {
                	Wall wall = situation.getSelectedWall();
                	ReadOnlyWallInfo wallInfo = situation.getWallInfoForWall(wall);
                	if (wallInfo.getBaseDeterminationType() == WallBaseDeterminationType.AUTOMATIC_BASE) {
                		return true;
                	}
                	return wallInfo.isBasePoint1YEntered();
                }
            }
            // The entered flag is stored on the selected wall's info, beside the Y value written
            // by setValue.
            public void setEntered(boolean flag) {
            	Situation situation = situationProvider.get();
            	situation.getWallInfoForWall(situation.getSelectedWall()).setBasePoint1YEntered(flag);
            }
        };
		this.basePoint1YField = new BlankableDoubleField(blankableDoubleSource,
				-1e100, 1e100, 1, PropertyPanel.METER_FORMATTER,
				Resource.getLabel("modification_point_base_1_y"));
		this.basePoint1YFieldPanel = new JPanel(new BorderLayout());
		this.basePoint1YFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		this.basePoint1YFieldPanel.add(this.basePoint1YField, BorderLayout.CENTER);
		this.basePoint1YFieldPanel.setPreferredSize(new Dimension(5, getHeight()));
		this.meshPanel.add(this.basePoint1YLabelPanel, new MeshLayout.MeshZone(6, 1, 1, 1));
		this.meshPanel.add(this.basePoint1YFieldPanel, new MeshLayout.MeshZone(7, 1, 1, 1));
		
		this.basePoint2XLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		this.basePoint2XLabel = GUIFactory.createLabel2("", Resource.getLabel("point_base_2_x_tip"));
		this.basePoint2XLabelPanel.add(this.basePoint2XLabel);
		this.basePoint2XLabelPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
		// Point 2's X works like point 1's, reading X2 of the automatically determined base line,
		// ignoring writes, and counting as entered whenever a situation exists.
		blankableDoubleSource = new BlankableDoubleField.BlankableDoubleSource() {
            public double getValue() {
                Situation situation = situationProvider.get();
                if (situation == null) {
                    return 0.0;
                } else {
                    Wall wall = situation.getSelectedWall();
                    return wall.getWallType().getAutomaticallyDeterminedBaseLine(wall).getX2();
                }
            }
            public void setValue(double value) {
            }
            public boolean isEntered() {
                Situation situation = situationProvider.get();
                if (situation == null) {
                    return false;
                } else {
                	return true;
                }
            }
            public void setEntered(boolean flag) {
            }
        };
		this.basePoint2XField = new BlankableDoubleField(blankableDoubleSource,
				-1e100, 1e100, 1, PropertyPanel.METER_FORMATTER,
				Resource.getLabel("modification_point_base_2_x"));
		this.basePoint2XFieldPanel = new JPanel(new BorderLayout());
		this.basePoint2XFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		this.basePoint2XFieldPanel.add(this.basePoint2XField, BorderLayout.CENTER);
		this.basePoint2XFieldPanel.setPreferredSize(new Dimension(5, getHeight()));
		this.meshPanel.add(this.basePoint2XLabelPanel, new MeshLayout.MeshZone(4, 2, 1, 1));
		this.meshPanel.add(this.basePoint2XFieldPanel, new MeshLayout.MeshZone(5, 2, 1, 1));
		
		this.basePoint2YLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		this.basePoint2YLabel = GUIFactory.createLabel2("", Resource.getLabel("point_base_2_y_tip"));
		this.basePoint2YLabelPanel.add(this.basePoint2YLabel);
		this.basePoint2YLabelPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
		// Point 2's Y mirrors point 1's Y. It shows the computed Y2 in automatic mode and
		// otherwise the stored BasePoint2Y, with its own entered flag.
		blankableDoubleSource = new BlankableDoubleField.BlankableDoubleSource() {
            public double getValue() {
                Situation situation = situationProvider.get();
                if (situation == null) {
                    return 0.0;
                } else {
                    Wall wall = situation.getSelectedWall();
                    ReadOnlyWallInfo wallInfo = situation.getWallInfoForWall(wall);
                    if (wallInfo.getBaseDeterminationType() == WallBaseDeterminationType.AUTOMATIC_BASE) {
                        return wall.getWallType().getAutomaticallyDeterminedBaseLine(wall).getY2();
                    } else {
                        return wallInfo.getBasePoint2Y();
                    }
                }
            }
            public void setValue(double value) {
                Situation situation = situationProvider.get();
                situation.getWallInfoForWall(situation.getSelectedWall()).setBasePoint2Y(value);
            }
            public boolean isEntered() {
                Situation situation = situationProvider.get();
                if (situation == null) {
                    return false;
                } else {
                	Wall wall = situation.getSelectedWall();
                	ReadOnlyWallInfo wallInfo = situation.getWallInfoForWall(wall);
                	if (wallInfo.getBaseDeterminationType() == WallBaseDeterminationType.AUTOMATIC_BASE) {
                		return true;
                	}
                	return wallInfo.isBasePoint2YEntered();
                }
            }
            public void setEntered(boolean flag) {
            	Situation situation = situationProvider.get();
            	situation.getWallInfoForWall(situation.getSelectedWall()).setBasePoint2YEntered(flag);
            }
        };
		this.basePoint2YField = new BlankableDoubleField(blankableDoubleSource,
				-1e100, 1e100, 1, PropertyPanel.METER_FORMATTER,
				Resource.getLabel("modification_point_base_2_y"));
		this.basePoint2YFieldPanel = new JPanel(new BorderLayout());
		this.basePoint2YFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		this.basePoint2YFieldPanel.add(this.basePoint2YField, BorderLayout.CENTER);
		this.basePoint2YFieldPanel.setPreferredSize(new Dimension(5, getHeight()));
		this.meshPanel.add(this.basePoint2YLabelPanel, new MeshLayout.MeshZone(6, 2, 1, 1));
		this.meshPanel.add(this.basePoint2YFieldPanel, new MeshLayout.MeshZone(7, 2, 1, 1));
		
		
		// The table model reads from the same provider. update() replaces the model with a new
		// instance on every call.
		WallBaseSoilLayerTableModel wallBaseSoilLayerTableModel = new WallBaseSoilLayerTableModel(situationProvider);
		this.soilTable = new DynamicXTable(wallBaseSoilLayerTableModel);
		// Two EditableCellFocusAction objects are created, one for ENTER and one for shift+ENTER.
		// Their references are not kept; they are built with the table and the keystroke.
		new EditableCellFocusAction(this.soilTable, KeyStroke.getKeyStroke("ENTER"));
		new EditableCellFocusAction(this.soilTable, KeyStroke.getKeyStroke("shift ENTER"));
		// Cells of type Double are drawn by a ColumnedFormattedRenderer, which is given the table
		// model, and are edited with a SmartCellEditor.
		this.soilTable.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(wallBaseSoilLayerTableModel));
		this.soilTable.setDefaultEditor(Double.class, new SmartCellEditor());
		this.soilTableScrollPane = new JScrollPane(this.soilTable);
		// The scroll bars are 15 pixels thick, the same as on the outer scroll pane below.
		this.soilTableScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
		this.soilTableScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));

		// The preferred viewport size is 50 by 70. setFillsViewportHeight stretches the table to
		// the viewport's full height even when it has few rows.
		this.soilTable.setPreferredScrollableViewportSize(new Dimension(50, 70));
		this.soilTable.setFillsViewportHeight(true);
		// Column reordering is turned off, column resizing by the user is allowed, and rows are 20
		// pixels high.
		this.soilTable.getTableHeader().setReorderingAllowed(false);
		this.soilTable.getTableHeader().setResizingAllowed(true);
		this.soilTable.setRowHeight(20);        
		
		// Only column 0 gets this centred DefaultTableCellRenderer; the other columns keep their
		// default or Double renderers.
		DefaultTableCellRenderer soilTableCellRenderer = new DefaultTableCellRenderer();
		soilTableCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		this.soilTable.getColumnModel().getColumn(0).setCellRenderer(soilTableCellRenderer);

		// When the table gains focus with nothing selected and at least one row, the cell at row
		// 0, column 1 is selected. With toggle true and extend false, changeSelection toggles that
		// one cell, which selects it because the selection is empty. Any exception raised here is
		// ignored.
		this.soilTable.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				try {
					if (SubsoilPanel.this.soilTable.getSelectionModel().isSelectionEmpty() && 
							SubsoilPanel.this.soilTable.getModel().getRowCount() > 0) {
						SubsoilPanel.this.soilTable.changeSelection(0, 1, true, false);
					}
				} catch (Exception e1) {
				}
			}
		});
		
		// Columns are sized once, here, to the table built from the first model.
		initColumnWidth(this.soilTable);

		this.soilTablePanel = new JPanel(new BorderLayout());
		this.soilTablePanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("definition_sols_sous_base_mur")));
		this.soilTablePanel.add(this.soilTableScrollPane, BorderLayout.CENTER);
		// The table zone starts at first coordinate 0 and second coordinate 5, below the interface
		// zone at 4. It spans 4 and 7 in the other two arguments.
		this.meshPanel.add(this.soilTablePanel, new MeshLayout.MeshZone(0, 5, 4, 7));
		
		// GUIFactory wraps the mesh in a scroll pane that also takes the values 20 and 30, and the
		// scroll bars are then given the 15-pixel thickness used for the table.
		JScrollPane meshPanelScrollPane = GUIFactory.createWheelFastScrollPane(this.meshPanel,
                20, 30);
		meshPanelScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
		meshPanelScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
		
        // The panel is created with a null layout because BoxLayout needs its target container in
        // its constructor, so the layout is set on the next line.
        JPanel boxPanel = new JPanel(null);
        boxPanel.setLayout(new BoxLayout(boxPanel, BoxLayout.Y_AXIS));
        boxPanel.add(meshPanelScrollPane);
        // Vertical glue is added under the scroll pane in the Y-axis box.
        boxPanel.add(Box.createVerticalGlue());
		
		add(boxPanel, BorderLayout.CENTER);
	}

	/**
	 * (Re-)Lecture du contenu
	 */
	public void update() {
		// A new model is built on every call, so the table reads the current situation through the
		// provider rather than keeping rows from an earlier one.
		this.soilTable.setModel(new WallBaseSoilLayerTableModel(situationProvider));
		Situation situation = situationProvider.get();

        // Every refresh below needs a situation. With none, only the interface rows are removed,
        // and the other widgets are not reloaded.
        if (situation != null) {
        	// The tooltip is set here from the situation because the source sets it only inside
        	// setValue. Without this line, the tooltip would not reflect a value loaded from the
        	// model.
        	this.dimensioningMethodComboBox.updateValueFromSource();
        	this.dimensioningMethodComboBox.setToolTipText(situation.getWallSubsoilDimensioningMethod().toString());
        	
        	// Two separate calculators compute the layer data downstream of the wall and under it.
        	// The results are appended and reduced to distinct layers, which become the base
        	// choices of the shear-layer combo.
        	Sequence<ReadOnlySoilLayer> distinctSoilLayers =  WallBaseSoilLayerData.append(
        			new WallBaseSoilLayerDataCalculator(situation).compute(WallBaseSoilLayerLocation.DOWNSTREAM),
        			new WallBaseSoilLayerDataCalculator(situation).compute(WallBaseSoilLayerLocation.UNDER_THE_WALL)
        	).getDistinctSoilLayers();
            // The list of choices always contains the selected layer. If there is no selection, or
            // the selection is already a distinct layer, the distinct layers are used as they are.
            // Otherwise the selected layer is put first: with distinct layers [A, B] and selection
            // C, the list is [C, A, B].
            List2<ReadOnlySoilLayer> selectableSoilLayers = new SmartList<ReadOnlySoilLayer>();
            if (situation.getWallSelectedShearSoilLayer() == null) {
                selectableSoilLayers.addAll(distinctSoilLayers);
            } else {
                if (distinctSoilLayers.contains2(situation.getWallSelectedShearSoilLayer())) {
                    selectableSoilLayers.addAll(distinctSoilLayers);
                } else {
                    selectableSoilLayers.add(situation.getWallSelectedShearSoilLayer());
                    selectableSoilLayers.addAll(distinctSoilLayers);
                }
            }
            // The choices are copied into a SoilLayer array. The combo takes them as its items and
            // then reselects the value from its source.
            selectedShearSoilLayerComboBox.updateContentAndValueFromSource(selectableSoilLayers.stream().toArray(SoilLayer[]::new));
            if (situation.getWallSelectedShearSoilLayer() == null) {
                this.selectedShearSoilLayerComboBox.setToolTipText(null);
            } else {
                this.selectedShearSoilLayerComboBox.setToolTipText(situation.getWallSelectedShearSoilLayer().getName());
            }
        	
        	// The contains checks stop repeated calls from adding the panel twice, or removing it
        	// when it is absent. A method that reports neither shear properties nor
        	// instrumentation leaves the panel as it was.
        	if (situation.getWallSubsoilDimensioningMethod().isFromShearProperties()) {
        		if (! soilTablePanelContains(this.selectedShearSoilLayerPanel)) {
        			soilTablePanel.add(this.selectedShearSoilLayerPanel, BorderLayout.NORTH);
        		}
        	}
        	if (situation.getWallSubsoilDimensioningMethod().isFromInstrumentation()) {
        		if (soilTablePanelContains(this.selectedShearSoilLayerPanel)) {
        			soilTablePanel.remove(this.selectedShearSoilLayerPanel);
        		}
        	}
        	
        	// The category is reloaded and its tooltip is set directly from the situation, as for
        	// the dimensioning method.
        	this.soilCategoryComboBox.updateValueFromSource();
        	this.soilCategoryComboBox.setToolTipText(situation.getWallSubsoilCategory().toString());
        	
        	// The behaviour combo is editable only when the method is from instrumentation. Its
        	// tooltip comes from the combo's selected item, not the situation, because with shear
        	// properties the displayed value is the derived default.
        	this.behaviorTypeComboBox.setEnabled(situation.getWallSubsoilDimensioningMethod().isFromInstrumentation());
        	this.behaviorTypeComboBox.updateValueFromSource();
        	this.behaviorTypeComboBox.setToolTipText(this.behaviorTypeComboBox.getSelectedItem2().toString());
        	
        	this.interfaceTypeComboBox.updateValueFromSource();
        	this.interfaceTypeComboBox.setToolTipText(situation.getWallSubsoilInterfaceType().toString());

        	// Both interface values are reloaded even though only one of the two rows is in the
        	// mesh after the swap below.
        	this.interfaceAngleField.updateValueFromSource();
        	this.interfaceCohesionField.updateValueFromSource();
        	// The cohesion formatter is derived from the situation's project, so it follows that
        	// project's unit system.
        	this.interfaceCohesionField.setFormatter(PropertyPanelUtils.getSystemUnitDependantFormatter(situation.getStage().getProject()));
        	// The resource key depends on the method. FROM_UNDRAINED_SHEAR_PROPERTIES uses
        	// "cohesion_interface_non_drainee", and every other method uses "cohesion_interface".
        	// In both cases %u becomes the project's pressure unit.
        	this.interfaceCohesionLabel.setText(
                    Resource.getLabel2(situation.getWallSubsoilDimensioningMethod() == SubsoilDimensioningMethod.FROM_UNDRAINED_SHEAR_PROPERTIES
                                            ? "cohesion_interface_non_drainee"
                                            : "cohesion_interface")
                            .withString("%u")
                            .replacedBy(situation.getStage().getProject().getUnitSystem().getPressureUnitString())
                            .compiled());

        	// For a RUBBING interface, the cohesion pair is removed and the angle pair is placed
        	// at zone (0, 4). Any other type does the reverse. Only the label panel is checked
        	// because each label and its field are always added or removed together.
        	if (situation.getWallSubsoilInterfaceType() == SubsoilInterfaceType.RUBBING) {
        		if (meshPanelContains(this.interfaceCohesionLabelPanel)) {
        			meshPanel.remove(this.interfaceCohesionLabelPanel);
        			meshPanel.remove(this.interfaceCohesionFieldPanel);
        		}
            	if (! meshPanelContains(this.interfaceAngleLabelPanel)) {
            		meshPanel.add(this.interfaceAngleLabelPanel, new MeshLayout.MeshZone(0, 4, 2, 1));
            		meshPanel.add(this.interfaceAngleFieldPanel, new MeshLayout.MeshZone(2, 4, 2, 1));
            	}
        	} else {
        		if (meshPanelContains(this.interfaceAngleLabelPanel)) {
        			meshPanel.remove(this.interfaceAngleLabelPanel);
        			meshPanel.remove(this.interfaceAngleFieldPanel);
        		}
            	if (! meshPanelContains(this.interfaceCohesionLabelPanel)) {
            		meshPanel.add(this.interfaceCohesionLabelPanel, new MeshLayout.MeshZone(0, 4, 2, 1));
            		meshPanel.add(this.interfaceCohesionFieldPanel, new MeshLayout.MeshZone(2, 4, 2, 1));
            	}
        	}

        	// Slope and distance are reloaded with no label or formatter change, since their units
        	// do not vary here.
        	this.downstreamSlopeField.updateValueFromSource();
        	this.downstreamDistanceField.updateValueFromSource();
        	
        	// The soil-weight label is rebuilt with the project's force-per-square-length unit,
        	// replacing the kN unit set at construction.
        	this.soilWeightLabel.setText(Resource.getLabel2("poids_terres_base_mur")
        			.withString("%u")
                    .replacedBy(situation.getStage().getProject().getUnitSystem().getForcePerSquareLengthUnitString())
                    .compiled());
        	this.soilWeightField.updateValueFromSource();
        	this.soilWeightField.setFormatter(PropertyPanelUtils.getSystemUnitDependantFormatter(situation.getStage().getProject()));
        	
        	this.effectiveConstraintLabel.setText(Resource.getLabel2("contrainte_effective_base_mur")
        			.withString("%u")
                    .replacedBy(situation.getStage().getProject().getUnitSystem().getForcePerSquareLengthUnitString())
                    .compiled());
        	// The effective-constraint value is reloaded, and its formatter is switched to the
        	// project-dependent one even when the row is about to be hidden.
        	this.effectiveConstraintField.updateValueFromSource();
        	this.effectiveConstraintField.setFormatter(PropertyPanelUtils.getSystemUnitDependantFormatter(situation.getStage().getProject()));
        	
        	// This is false when no wall is selected. Only a selected wall whose type reports
        	// isCellular makes it true.
        	boolean cellularWall = (situation.getSelectedWall() != null) && situation.getSelectedWall().getWallType().isCellular();
        	
            // For cellular walls, the base determination label and combo are shown but disabled.
            // The combo's value is still reloaded.
            this.baseDeterminationTypeLabel.setEnabled(!cellularWall);
            this.baseDeterminationTypeComboBox.updateValueFromSource();
            this.baseDeterminationTypeComboBox.setEnabled(!cellularWall);
            
            // Each coordinate label gets its text here. The string array pairs the %m placeholder
            // with the project's length unit string.
            this.basePoint1XLabel.setText(Resource.getLabel("point_base_1_x_m",
            		new String[]{"%m", situation.getStage().getProject().getUnitSystem().getLengthUnitString()}));
            this.basePoint1XField.updateValueFromSource();
            this.basePoint1YLabel.setText(Resource.getLabel("point_base_1_y_m",
            		new String[]{"%m", situation.getStage().getProject().getUnitSystem().getLengthUnitString()}));
            this.basePoint1YField.updateValueFromSource();
            this.basePoint2XLabel.setText(Resource.getLabel("point_base_2_x_m",
            		new String[]{"%m", situation.getStage().getProject().getUnitSystem().getLengthUnitString()}));
            this.basePoint2XField.updateValueFromSource();
            this.basePoint2YLabel.setText(Resource.getLabel("point_base_2_y_m",
            		new String[]{"%m", situation.getStage().getProject().getUnitSystem().getLengthUnitString()}));
            this.basePoint2YField.updateValueFromSource();
            // Only MANUAL_BASE enables the Y labels and fields. AUTOMATIC_BASE, or any other type,
            // leaves them disabled. Both X pairs are disabled in every case.
            boolean manual = situation.getWallInfoForWall(situation.getSelectedWall()).getBaseDeterminationType() == WallBaseDeterminationType.MANUAL_BASE;
    		this.basePoint1XLabel.setEnabled(false);
    		this.basePoint1XField.setEnabled(false);
    		this.basePoint1YLabel.setEnabled(manual);
    		this.basePoint1YField.setEnabled(manual);
    		this.basePoint2XLabel.setEnabled(false);
    		this.basePoint2XField.setEnabled(false);
    		this.basePoint2YLabel.setEnabled(manual);
    		this.basePoint2YField.setEnabled(manual);
            
            // The soil-weight row is hidden for cellular walls and shown otherwise.
            this.soilWeightLabelPanel.setVisible(!cellularWall);
            this.soilWeightFieldPanel.setVisible(!cellularWall);
            // The effective-constraint row is shown only for a non-cellular wall with
            // FROM_DRAINED_SHEAR_PROPERTIES. For example, a non-cellular wall using undrained
            // properties hides it, and a cellular wall hides it whatever the method.
            this.effectiveConstraintLabelPanel.setVisible(!cellularWall && (situation.getWallSubsoilDimensioningMethod() == SubsoilDimensioningMethod.FROM_DRAINED_SHEAR_PROPERTIES));
            this.effectiveConstraintFieldPanel.setVisible(!cellularWall && (situation.getWallSubsoilDimensioningMethod() == SubsoilDimensioningMethod.FROM_DRAINED_SHEAR_PROPERTIES));
        } else {
        	// Container.remove does nothing for a component that is not a child, so all four
        	// panels can be removed without first checking whether they are present.
        	meshPanel.remove(this.interfaceAngleLabelPanel);
        	meshPanel.remove(this.interfaceAngleFieldPanel);
        	meshPanel.remove(this.interfaceCohesionLabelPanel);
        	meshPanel.remove(this.interfaceCohesionFieldPanel);
        }

        // Components may have been added or removed above, so each affected container is
        // revalidated and repainted, ending with this panel itself.
        this.soilTablePanel.revalidate();
        this.soilTableScrollPane.revalidate();
        this.soilTableScrollPane.repaint();
        this.meshPanel.revalidate();
        this.meshPanel.repaint();
        revalidate();
        repaint();
    }

	/**
	 * Savoir si le panel des propriétés principales contient le composant
	 * @param component Composant
	 * @return True si le panel des propriétés principales contient le composant, false sinon
	 */
	private boolean meshPanelContains(Component component) {
		// This is an identity comparison over the direct children only. A component nested inside
		// a child panel is not found.
		return Arrays.stream(this.meshPanel.getComponents()).anyMatch(aComponent -> (aComponent == component));
	}

	/**
	 * Savoir si le panel du tableau des couches de sols sous la base contient le composant
	 * @param component Composant
	 * @return True si le panel du tableau des couches de sols sous la base contient le composant, false sinon
	 */
	private boolean soilTablePanelContains(Component component) {
		// This is the same identity check over the soil table panel's direct children. It is used
		// to decide whether the shear-layer panel is currently attached at NORTH.
		return Arrays.stream(this.soilTablePanel.getComponents()).anyMatch(aComponent -> (aComponent == component));
	}

	/**
	 * Ajustement des colonnes du tableau
	 * @param table Table
	 */
	private void initColumnWidth(XTable table) {
        TableColumn column = null;
        // Each column is resized with TableColumn.sizeWidthToFit, which sets it to the width of
        // its header cell. A table with no columns is left unchanged.
        for (int i = 0; i < table.getColumnCount(); i++) {
        	column = table.getColumnModel().getColumn(i);
        	column.sizeWidthToFit();
        }
    }
    
}
