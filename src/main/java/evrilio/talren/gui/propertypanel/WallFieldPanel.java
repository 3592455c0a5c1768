/*
 * Builds a Swing property panel that edits one Wall and shows values derived from it. The
 * constructor creates undoable fields whose anonymous source objects read from and write to the
 * wall through getWall(). It also builds an editable geometry table on a WallGeometryTableModel,
 * places everything on a MeshLayout grid, then fills the computed labels and the name field's
 * error border. Nothing here listens to the wall, so callers invoke update() after a change to
 * make each widget re-read its source and to refresh visibility, labels, borders and tooltips.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.geom.Point2D;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import evrilio.common.GUIFactory;
import evrilio.common.MeshLayout;
import evrilio.common.MeshLayout.MeshZone;
import evrilio.common.Resource;
import evrilio.common.XTable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Wall;
import evrilio.talren.business.WallType;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.business.control.WallEmptyNameError;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tablemodel.WallGeometryTableModel;
import evrilio.talren.gui.undo.WallBlockCountEdit;
import evrilio.talren.gui.undo.component.BlankableDoubleField;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.IntegerField;
import evrilio.talren.gui.undo.component.UndoableCheckBox;
import evrilio.talren.gui.undo.component.UndoableEnumComboBox;
import evrilio.talren.gui.undo.component.UndoableEnumComponent;
import evrilio.talren.gui.undo.component.UndoableTextComponent;
import evrilio.talren.gui.undo.component.UndoableTextField;

public class WallFieldPanel extends JPanel {
	
	/**
	 * The single wall this panel edits; every field source and the help button act on this
	 * instance, and it is never replaced.
	 */
	private final Wall wall;
	
	/**
	 * Holds every row; it is added to the NORTH of this BorderLayout panel, so the rows keep their
	 * preferred height instead of stretching to fill the panel.
	 */
	private final JPanel meshPanel;
	
	// Nom
	private final UndoableTextField nameTextField;
	private final JPanel nameTextFieldPanel;
	
	// Type de mur
	private final UndoableEnumComboBox<WallType> wallTypeComboBox;
	private final JPanel wallTypeLabelPanel;
	private final JPanel wallTypeComboBoxPanel;
	
	// Poids propre
	private final DoubleField properWeightField;
	private final JPanel properWeightLabelPanel;
	private final JPanel properWeightFieldPanel;
	
	// Abscisse point de reference
	private final BlankableDoubleField referencePointXField;
	private final JPanel referencePointXLabelPanel;
	private final JPanel referencePointXFieldPanel;
	
	// Ordonnee point de reference
	private final BlankableDoubleField referencePointYField;
	private final JPanel referencePointYLabelPanel;
	private final JPanel referencePointYFieldPanel;
	
	// Nombre de blocs
	private final IntegerField blockCountField;
	private final JPanel blockCountLabelPanel;
	private final JPanel blockCountFieldPanel;

	// Presence d'elements de blocage
	private final UndoableCheckBox lockElementPresentCheckBox;
	private final JPanel lockElementPresentCheckBoxPanel;
	
	// Geometrie
	private final XTable geometryTable;
	private final JScrollPane geometryTableScrollPane;
	private final JPanel geometryPanel;
	
	// Poids total
	private final JLabel weightLabel;
	/**
	 * The weight, section and gravity centre labels are read-only; their text is set only in
	 * updateLabels.
	 */
	private final JPanel weightLabelPanel;	
	
	// Section de maconnerie
	private final JLabel wallSectionLabel;
	private final JPanel wallSectionLabelPanel;
	
	// Position du centre de gravite
	private final JLabel gravityCenterLabel;
	private final JPanel gravityCenterLabelPanel;
	
	
	
	/**
	 * The wall must have a non-null project and wall type, because the unit strings, the first
	 * tooltip and the cellular visibility checks dereference them without checks.
	 */
	public WallFieldPanel(Wall wall) {
		super(new BorderLayout());
		this.wall = wall;
		
		// The zone arguments below fit this mesh: the widest zones span 9, and the last row starts
		// at 21, after the geometry panel's zone, which starts at 9 with height 10.
		this.meshPanel = new JPanel(new MeshLayout(9, 22));
		
		JPanel introductionLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		introductionLabelPanel.setOpaque(false);
		JLabel label = new JLabel(Resource.getLabel("mur"));
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		introductionLabelPanel.add(label);
		
		this.meshPanel.add(introductionLabelPanel, new MeshZone(0, 0, 5, 1));
		
		JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));		
		JLabel nameLabel = GUIFactory.createLabel2(Resource.getLabel("name"), Resource.getLabel("name"));
		namePanel.add(nameLabel);
		// The field reaches the name only through this source, which goes through getWall() rather
		// than the constructor argument.
		this.nameTextField = new UndoableTextField(new UndoableTextComponent.TextSource() {
			
			@Override
			public void setText(String text) {
				getWall().setName(text);
					
			}
			
			@Override
			public String getText() {
				return getWall().getName();
			}
		}, Resource.getLabel("modification_nom_mur"));
		this.nameTextFieldPanel = new JPanel(new BorderLayout());
		this.nameTextField.setPreferredSize(new Dimension(this.nameTextFieldPanel.getWidth(), this.nameTextFieldPanel.getHeight()));
		this.nameTextFieldPanel.add(this.nameTextField, BorderLayout.CENTER);
		this.nameTextField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
		this.nameTextField.addFocusListener(new PaintableSelectorFocusListener(getWall()));
		
		this.wallTypeLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JLabel wallTypeLabel = GUIFactory.createLabel2(Resource.getLabel("type_mur"), Resource.getLabel("type_mur_tip"));
		this.wallTypeLabelPanel.add(wallTypeLabel);		
		// setValue reads the wallTypeComboBox field, which is assigned only after this constructor
		// call returns. A null value keeps the old tooltip. Changing the type here does not show
		// or hide the cellular-only rows; that happens only in update().
		this.wallTypeComboBox = new UndoableEnumComboBox<WallType>(new UndoableEnumComponent.EnumSource<WallType>() {

			@Override
			public WallType getValue() {
				return getWall().getWallType();
			}

			@Override
			public void setValue(WallType value) {
				getWall().setWallType(value);
				if (value != null) {
					wallTypeComboBox.setToolTipText(value.toString());
				}
			}
			
		}, WallType.class, Resource.getLabel("modification_type_mur"));		
		this.wallTypeComboBox.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
		this.wallTypeComboBox.setRenderer(new ComboBoxToolTipRenderer<>(this.wallTypeComboBox.getRenderer()));
		// Unlike setValue, this first tooltip has no null check, so the wall must already have a
		// type.
		this.wallTypeComboBox.setToolTipText(getWall().getWallType().toString());
		this.wallTypeComboBoxPanel = new JPanel(new BorderLayout());
		this.wallTypeComboBoxPanel.setPreferredSize(new Dimension(40, getHeight()));
		this.wallTypeComboBoxPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		this.wallTypeComboBoxPanel.add(this.wallTypeComboBox, BorderLayout.CENTER);
		
		
		this.properWeightLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		// Resource.getLabel takes placeholder and value pairs; here %u becomes the project's
		// volumic weight unit, read once at construction and not refreshed by update().
		JLabel properWeightLabel = GUIFactory.createLabel2(Resource.getLabel("poids_propre", new String[]{"%u", wall.getProject().getUnitSystem().getVolumicWeightUnitString()}), Resource.getLabel("poids_propre_tip"));
		this.properWeightLabelPanel.add(properWeightLabel);		
		this.properWeightField = new DoubleField(new DoubleField.DoubleSource() {

			@Override
			public double getValue() {
				return getWall().getProperWeight();
			}

			@Override
			public void setValue(double value) {
				getWall().setProperWeight(value);				
			}
			
		}, 0., 1e100, 1., PropertyPanelUtils.getSystemUnitDependantFormatter(ProjectUtils.getProject()), Resource.getLabel("modification_poids_propre"));
		this.properWeightField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
		this.properWeightFieldPanel = new JPanel(new BorderLayout());
		this.properWeightFieldPanel.setPreferredSize(new Dimension(5, getHeight()));
		this.properWeightFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		this.properWeightFieldPanel.add(this.properWeightField, BorderLayout.CENTER);
		
		
		this.referencePointXLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JLabel referencePointXLabel = GUIFactory.createLabel2(Resource.getLabel("x_a", new String[]{"%u", wall.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("x_a_tip"));
		this.referencePointXLabelPanel.add(referencePointXLabel);
		// Besides the coordinate, this source maps the field's entered flag to the wall's
		// isReferencePointXEntered and setReferencePointXEntered; the Y field below mirrors it for
		// the Y coordinate.
		this.referencePointXField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {

			@Override
			public double getValue() {
				return getWall().getReferencePointX();
			}

			@Override
			public void setValue(double value) {
				getWall().setReferencePointX(value);				
			}
			
			@Override
			public boolean isEntered() {
				return getWall().isReferencePointXEntered();
			}

			@Override
			public void setEntered(boolean entered) {
				getWall().setReferencePointXEntered(entered);				
			}
			
		}, -1e10, 1e10, 0.5, GUIFactory.DECIMAL_FORMATTER_000, Resource.getLabel("modification_x_a"));
		this.referencePointXField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
		this.referencePointXFieldPanel = new JPanel(new BorderLayout());
		this.referencePointXFieldPanel.setPreferredSize(new Dimension(5, getHeight()));
		this.referencePointXFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		this.referencePointXFieldPanel.add(this.referencePointXField, BorderLayout.CENTER);
		
		this.referencePointYLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JLabel referencePointYLabel = GUIFactory.createLabel2(Resource.getLabel("y_a", new String[]{"%u", wall.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("y_a_tip"));
		this.referencePointYLabelPanel.add(referencePointYLabel);
		this.referencePointYField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {

			@Override
			public double getValue() {
				return getWall().getReferencePointY();
			}

			@Override
			public void setValue(double value) {
				getWall().setReferencePointY(value);				
			}
			
			@Override
			public boolean isEntered() {
				return getWall().isReferencePointYEntered();
			}

			@Override
			public void setEntered(boolean entered) {
				getWall().setReferencePointYEntered(entered);				
			}
			
		}, -1e10, 1e10, 0.5, GUIFactory.DECIMAL_FORMATTER_000, Resource.getLabel("modification_y_a"));
		this.referencePointYField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
		this.referencePointYFieldPanel = new JPanel(new BorderLayout());
		this.referencePointYFieldPanel.setPreferredSize(new Dimension(5, getHeight()));
		this.referencePointYFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		this.referencePointYFieldPanel.add(this.referencePointYField, BorderLayout.CENTER);

		
		// Nombre de blocs
		this.blockCountLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JLabel blockCountLabel = GUIFactory.createLabel2(Resource.getLabel("nombre_blocs"), Resource.getLabel("nombre_blocs_tip"));
		this.blockCountLabelPanel.add(blockCountLabel);
		// The block count row and the lock element checkbox are shown only for cellular wall
		// types; update() applies the same test again.
		this.blockCountLabelPanel.setVisible(wall.getWallType().isCellular());
		// The lambda gets the old and new counts and the edit name, and wraps them with the
		// current wall in a WallBlockCountEdit; getValue still reads the count back from the wall.
		this.blockCountField = new IntegerField(new IntegerField.IntegerSource() {
			@Override
			public int getValue() {
				return getWall().getBlockCount();
			}

			@Override
			public void setValue(int value) {
				// Nothing to do (the edit factory below applies the change)
			}
		}, 0, 1000, Resource.getLabel("modification_nombre_blocs"),
		(oldValue, value, source, editPresentationName) -> new WallBlockCountEdit(oldValue, value, getWall(), editPresentationName));
		this.blockCountField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
		this.blockCountFieldPanel = new JPanel(new BorderLayout());
		this.blockCountFieldPanel.setPreferredSize(new Dimension(5, getHeight()));
		this.blockCountFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		this.blockCountFieldPanel.add(this.blockCountField, BorderLayout.CENTER);
		this.blockCountFieldPanel.setVisible(wall.getWallType().isCellular());

		
		// Presence elements de blocage
		this.lockElementPresentCheckBoxPanel = new JPanel(new BorderLayout());
		this.lockElementPresentCheckBox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource() {

			@Override
			public boolean getValue() {
				return getWall().isLockElementPresent();
			}

			@Override
			public void setValue(boolean value) {
				getWall().setLockElementPresent(value);
			}
		}, Resource.getLabel("presence_elements_blocage"), Resource.getLabel("modification_presence_elements_blocage"));
		this.lockElementPresentCheckBox.setToolTipText(Resource.getLabel("presence_elements_blocage_tip"));
		this.lockElementPresentCheckBox.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
		this.lockElementPresentCheckBoxPanel.add(this.lockElementPresentCheckBox, BorderLayout.WEST);
		this.lockElementPresentCheckBoxPanel.setVisible(wall.getWallType().isCellular());

		
		// Geometry
		WallGeometryTableModel wallGeometryTableModel = new WallGeometryTableModel(wall);
		this.geometryTable = new XTable(wallGeometryTableModel);
		new EditableCellFocusAction(geometryTable, KeyStroke.getKeyStroke("ENTER"));
		new EditableCellFocusAction(geometryTable, KeyStroke.getKeyStroke("shift ENTER"));
		// Extends the model-aware formatted renderer and changes only NaN values, replacing them
		// with a single space so such a cell looks empty while other values keep their formatting.
		this.geometryTable.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(wallGeometryTableModel) {
			
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				if (value instanceof Double && Double.isNaN(((Double) value).doubleValue())) {
					label.setText(" ");
				}
				return label;
			}
			
		});
		this.geometryTable.setDefaultEditor(Double.class, new SmartCellEditor());
		this.geometryTableScrollPane = new JScrollPane(this.geometryTable);
		this.geometryTableScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
		this.geometryTableScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
		this.geometryTable.setPreferredScrollableViewportSize(new Dimension(50,70));
		this.geometryTable.setFillsViewportHeight(true);
		this.geometryTable.getTableHeader().setReorderingAllowed(false);
		this.geometryTable.getTableHeader().setResizingAllowed(false);
		this.geometryTable.setRowHeight(20);
		// Each of the first three columns gets the same preferred, minimum and maximum width (60,
		// 60 and 40 pixels), and header drag resizing and reordering are disabled.
		this.geometryTable.getColumnModel().getColumn(0).setPreferredWidth(60);
		this.geometryTable.getColumnModel().getColumn(0).setMinWidth(60);
		this.geometryTable.getColumnModel().getColumn(0).setMaxWidth(60);
		this.geometryTable.getColumnModel().getColumn(1).setPreferredWidth(60);
		this.geometryTable.getColumnModel().getColumn(1).setMinWidth(60);
		this.geometryTable.getColumnModel().getColumn(1).setMaxWidth(60);
		this.geometryTable.getColumnModel().getColumn(2).setPreferredWidth(40);
		this.geometryTable.getColumnModel().getColumn(2).setMinWidth(40);
		this.geometryTable.getColumnModel().getColumn(2).setMaxWidth(40);
		// This will center data in column 0 :
		DefaultTableCellRenderer geometryTableCellRenderer = new DefaultTableCellRenderer();
		geometryTableCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		this.geometryTable.getColumnModel().getColumn(0).setCellRenderer(geometryTableCellRenderer);	
		this.geometryTable.addFocusListener(new FocusAdapter() {
			
			/**
			 * Change selected cell as soon as the table get the focus.
			 */
			@Override
			public void focusGained(FocusEvent e) {
				try {
					// Acts only when nothing is selected and the model has at least one row, since
					// row 0 would not exist in an empty table. changeSelection with toggle true
					// and extend false toggles cell (0, 1); with an empty selection that selects
					// it. Any exception is swallowed so gaining focus does not propagate it.
					if (geometryTable.getSelectionModel().isSelectionEmpty() && geometryTable.getModel().getRowCount() > 0) {
						geometryTable.changeSelection(0, 1, true, false);
					}
				} catch (Exception e1) {
					// Nothing to do
				}
			}
		});
		initColumnWidth(this.geometryTable);
		
		this.geometryPanel = new JPanel( new BorderLayout(0, 5));
		this.geometryPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("definition_geometrie")));
		this.geometryPanel.add(this.geometryTableScrollPane, BorderLayout.CENTER);
		
		JPanel geometryButtonPanel = new JPanel(new BorderLayout());
		this.geometryPanel.add(geometryButtonPanel, BorderLayout.NORTH);
		
		JButton geometryHelpButton = new JButton(Image.getIcon("help_menu_icon.png"));
		geometryHelpButton.setToolTipText(Resource.getLabel("aide_geometrie_mur"));
		geometryButtonPanel.add(geometryHelpButton, BorderLayout.EAST);
		
		// The wall type is read at click time, so the image follows the current type. Gravity, L,
		// T and concrete cellular walls each open an image dialog, and any other type gets a
		// message box instead.
		geometryHelpButton.addActionListener(
				event -> {
					if (wall.getWallType() == WallType.GRAVITY_WALL) {
						GUIFactory.createImageDialog(MainFrame.getMainFrame(), "aide_geometrie_mur", false, Image.getImage("mur_poids.png"));
					}
					else if (wall.getWallType() == WallType.L_WALL) {
						GUIFactory.createImageDialog(MainFrame.getMainFrame(), "aide_geometrie_mur", false, Image.getImage("mur_l.png"));
					}
					else if (wall.getWallType() == WallType.T_WALL) {
						GUIFactory.createImageDialog(MainFrame.getMainFrame(), "aide_geometrie_mur", false, Image.getImage("mur_t.png"));
					}
					else if (wall.getWallType() == WallType.CONCRETE_CELLULAR_WALL) {
						GUIFactory.createImageDialog(MainFrame.getMainFrame(), "aide_geometrie_mur", false, Image.getImage("mur_cellulaire.png"));
					}
					else {
						JOptionPane.showMessageDialog(MainFrame.getMainFrame(), Resource.getLabel("type_mur_non_encore_gere"));
					}					
				});
		
		this.weightLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		this.weightLabel = new JLabel("");
		this.weightLabelPanel.add(this.weightLabel);
		
		this.wallSectionLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		this.wallSectionLabel = new JLabel("");
		this.wallSectionLabelPanel.add(this.wallSectionLabel);
		
		this.gravityCenterLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		this.gravityCenterLabel = new JLabel("");
		this.gravityCenterLabelPanel.add(this.gravityCenterLabel);
		
		// Fills the derived labels, which start empty, before they are placed on the mesh.
		updateLabels();
		
		// Labels start at column 0 with span 4 and their inputs start at 4. The block count field
		// alone starts at 6 with span 2, while the separator, checkbox, geometry panel and derived
		// labels span all 9.
		this.meshPanel.add(namePanel, new MeshZone(0, 1, 4, 1));
		this.meshPanel.add(this.nameTextFieldPanel, new MeshZone(4, 1, 4, 1));
		this.meshPanel.add(this.wallTypeLabelPanel, new MeshZone(0, 2, 4, 1));
		this.meshPanel.add(this.wallTypeComboBoxPanel, new MeshZone(4, 2, 4, 1));
		this.meshPanel.add(this.properWeightLabelPanel, new MeshZone(0, 3, 4, 1));
		this.meshPanel.add(this.properWeightFieldPanel, new MeshZone(4, 3, 4, 1));
		this.meshPanel.add(new JSeparator(), new MeshZone(0, 4, 9, 1));
		this.meshPanel.add(this.referencePointXLabelPanel, new MeshZone(0, 5, 4, 1));
		this.meshPanel.add(this.referencePointXFieldPanel, new MeshZone(4, 5, 4, 1));
		this.meshPanel.add(this.referencePointYLabelPanel, new MeshZone(0, 6, 4, 1));
		this.meshPanel.add(this.referencePointYFieldPanel, new MeshZone(4, 6, 4, 1));
		this.meshPanel.add(this.blockCountLabelPanel, new MeshZone(0, 7, 4, 1));
		this.meshPanel.add(this.blockCountFieldPanel, new MeshZone(6, 7, 2, 1));
		this.meshPanel.add(this.lockElementPresentCheckBoxPanel, new MeshZone(0, 8, 9, 1));
		this.meshPanel.add(this.geometryPanel, new MeshZone(0, 9, 9, 10));
		this.meshPanel.add(this.weightLabelPanel, new MeshZone(0, 19, 9, 1));
		this.meshPanel.add(this.wallSectionLabelPanel, new MeshZone(0, 20, 9, 1));
		this.meshPanel.add(this.gravityCenterLabelPanel, new MeshZone(0, 21, 9, 1));
		
		add(this.meshPanel, BorderLayout.NORTH);
		
		// Runs last so the name field's border and tooltip reflect the wall's controls from the
		// start.
		updateBordersAndTooltips();

	}
	
	
	public Wall getWall() {
		return wall;
	}
	

	/**
	 * Pulls the current wall values into each field, then reapplies the cellular visibility,
	 * because a type change does not do that by itself. It then refreshes the geometry table and
	 * derived text, and finally revalidates so rows that were shown or hidden are laid out again.
	 * Changes made to the wall outside these fields appear only after this call.
	 */
	public void update() {
		this.nameTextField.updateTextFromSource();
		this.wallTypeComboBox.updateValueFromSource();
		this.properWeightField.updateValueFromSource();
		this.referencePointXField.updateValueFromSource();
		this.referencePointYField.updateValueFromSource();
		this.blockCountField.updateValueFromSource();
		this.blockCountLabelPanel.setVisible(wall.getWallType().isCellular());
		this.blockCountFieldPanel.setVisible(wall.getWallType().isCellular());
		this.lockElementPresentCheckBox.updateValueFromSource();
		this.lockElementPresentCheckBoxPanel.setVisible(wall.getWallType().isCellular());

		// Repainting redraws the cells from the model; revalidating the scroll pane lets a changed
		// row count resize the view.
		this.geometryTable.repaint();
		this.geometryTableScrollPane.revalidate();
		this.geometryTableScrollPane.repaint();

		updateLabels();
		updateBordersAndTooltips();
		
		revalidate();
		repaint();

	}
	
	
	/**
	 * Recomputes the three read-only texts on every call, reading the units from the project's
	 * unit system each time. For example, the weight goes through DECIMAL_FORMATTER_00 into %v
	 * with the force per linear length unit in %u. The section and gravity centre use
	 * DECIMAL_FORMATTER_000.
	 */
	private void updateLabels() {
		this.weightLabel.setText(
				Resource.getLabel(
						"poids_mur"
						, new String[]{
								"%v", GUIFactory.DECIMAL_FORMATTER_00.format(this.wall.getWeight())
								, "%u", wall.getProject().getUnitSystem().getForcePerLinearLengthUnitString()}
						)
				);
		this.wallSectionLabel.setText(
				Resource.getLabel(
						"section_mur"
						, new String[]{"%v", GUIFactory.DECIMAL_FORMATTER_000.format(this.wall.getSection())
								, "%u", wall.getProject().getUnitSystem().getSurfaceUnitString()}
						)
				);
		// The point is dereferenced without a null check, so getGravityCenter must return one; x
		// and y both use the length unit.
		Point2D gravityCenter = this.wall.getGravityCenter();
		this.gravityCenterLabel.setText(
				Resource.getLabel("centre_gravite"
						, new String[]{
								"%x", GUIFactory.DECIMAL_FORMATTER_000.format(gravityCenter.getX())
								, "%ux", wall.getProject().getUnitSystem().getLengthUnitString()
								, "%y", GUIFactory.DECIMAL_FORMATTER_000.format(gravityCenter.getY())
								, "%uy", wall.getProject().getUnitSystem().getLengthUnitString()}
						)
				);
	}


	/**
	 * Runs the wall's controls into a new DefaultControlSet and checks only WallEmptyNameError,
	 * which drives the name field panel's border and the field's tooltip.
	 */
	private void updateBordersAndTooltips() {
		ControlSet controlSet = getWall().getControls(new DefaultControlSet());
		PropertyPanelUtils.updateBorder(this.nameTextFieldPanel, getBackground(), controlSet, WallEmptyNameError.class);
		PropertyPanelUtils.updateTooltip(this.nameTextField, controlSet, WallEmptyNameError.class);
	}
	
	/**
	 * sizeWidthToFit sets each column's minimum, maximum and preferred widths from its header
	 * renderer's component, and does nothing for a column whose header renderer is null.
	 */
	private void initColumnWidth(XTable table) {
		TableColumn column = null;
		for (int i = 0; i < table.getColumnCount(); i++) {
			column = table.getColumnModel().getColumn(i);
			column.sizeWidthToFit();
		}
	}
	
	
}
