package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import evrilio.common.GUIFactory;
import evrilio.common.MeshLayout;
import evrilio.common.Resource;
import evrilio.common.model.ReadOnlyLabelModel;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.UndoableCheckBox;

/**
 * The panel that lets the user modify the background properties 
 *
 */
public class BackgroundPanel extends JPanel {

	/** The checkbox that enables or disables the background */
	private final UndoableCheckBox enabledCheckBox;
	
	/** The label that displays the path of the image of the background */
	private final GUIFactory.PJLabel pathLabel;
	
	/** The field containing the x-coordinate of the origin */
	private final DoubleField xField;
	
	/** The field containing the y-coordinate of the origin */
	private final DoubleField yField;
	
	/** The x-scale field */
	private final DoubleField xScaleField;
	
	/** The y-scale field */
	private final DoubleField yScaleField;
	
	/** The field containing the transparency threshold */
	private final DoubleField transparencyThresholdField;
	
	/**
	 * Create a new BackgroundPanel
	 */
	public BackgroundPanel() {
		super(new BorderLayout());

		// Create a main panel
		JPanel mainPanel= new JPanel(new MeshLayout(9, 10));
		add(mainPanel, BorderLayout.NORTH);
		
		// Create the checkbox
		enabledCheckBox= new UndoableCheckBox(new UndoableCheckBox.BooleanSource() {
			public boolean getValue() {
				return ProjectUtils.getProject().getBackground().isEnabled();
			}
			public void setValue(boolean value) {
				ProjectUtils.getProject().getBackground().setEnabled(value);
			}
		}, Resource.getLabel("activer_fond_plan"), Resource.getLabel("modification_activation_fond_plan"));
		// MeshZone takes column, row, width and height; the nine-column grid leaves rows 1, 4 and
		// 7 empty as spacing.
		mainPanel.add(enabledCheckBox, new MeshLayout.MeshZone(0, 0, 9, 1));
		
		// Create the background image path field
		pathLabel= new GUIFactory.PJLabel(new ReadOnlyLabelModel() {
			public String getText() {
				// Paths over 60 characters are shortened to the first 18 characters, an ellipsis
				// and the last segment separated by the system file separator.
				String path= ProjectUtils.getProject().getBackground().getImageFile().getAbsolutePath();
				if (path.length() > 60) {
					path= path.substring(0, 18) + "..." + path.substring(path.lastIndexOf(File.separatorChar));
				}
				return path;
			}
		});
		pathLabel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		mainPanel.add(new JLabel(Resource.getLabel("chemin") + " :"), new MeshLayout.MeshZone(0, 2, 2, 1));
		mainPanel.add(pathLabel, new MeshLayout.MeshZone(0, 3, 9, 1));
		
		// Create the x- and y-coordinates of the origin
		JLabel label= new JLabel(Resource.getLabel("position_coin_superieur_gauche") + " :");
		label.setFont(label.getFont().deriveFont(Font.ITALIC));
		mainPanel.add(label, new MeshLayout.MeshZone(0, 5, 9, 1));
		// Origin coordinates accept any value within plus or minus 1E100, stepping by 0.5.
		xField= new DoubleField(new DoubleField.DoubleSource() {
			public double getValue() {
				return ProjectUtils.getProject().getBackground().getOriginX();
			}
			public void setValue(double value) {
				ProjectUtils.getProject().getBackground().setOriginX(value);
			}			
		}, -1E100, 1E100, 0.5, 
		GUIFactory.DECIMAL_FORMATTER_000, 
		Resource.getLabel("modification_abscisse_coin_fond_plan"));
		xField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
		mainPanel.add(new JLabel(Resource.getLabel("abscisse_origine")), new MeshLayout.MeshZone(0, 6, 2, 1));
		mainPanel.add(xField, new MeshLayout.MeshZone(2, 6, 2, 1));
		yField= new DoubleField(new DoubleField.DoubleSource() {
			public double getValue() {
				return ProjectUtils.getProject().getBackground().getOriginY();
			}
			public void setValue(double value) {
				ProjectUtils.getProject().getBackground().setOriginY(value);
			}			
		}, -1E100, 1E100, 0.5,
		GUIFactory.DECIMAL_FORMATTER_000, 
		Resource.getLabel("modification_ordonnee_coin_fond_plan"));
		yField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
		mainPanel.add(new JLabel(Resource.getLabel("ordonnee_origine")), new MeshLayout.MeshZone(5, 6, 2, 1));
		mainPanel.add(yField, new MeshLayout.MeshZone(7, 6, 2, 1));
		
		// Create the x and y scales
		label= new JLabel(Resource.getLabel("echelle") + " :");
		label.setFont(label.getFont().deriveFont(Font.ITALIC));
		mainPanel.add(label, new MeshLayout.MeshZone(0, 8, 9, 1));
		// Scales are bounded below by zero, since a negative scale would flip the image; six
		// decimals are shown because scales are often tiny.
		xScaleField= new DoubleField(new DoubleField.DoubleSource() {
			public double getValue() {
				return ProjectUtils.getProject().getBackground().getXScale();
			}
			public void setValue(double value) {
				ProjectUtils.getProject().getBackground().setXScale(value);
			}			
		}, 0, 1E100, 0.5, GUIFactory.DECIMAL_FORMATTER_000000, 
		Resource.getLabel("modification_echelle_x_fond_plan"));
		xScaleField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
		mainPanel.add(new JLabel(Resource.getLabel("echelle_x")), new MeshLayout.MeshZone(0, 9, 2, 1));
		mainPanel.add(xScaleField, new MeshLayout.MeshZone(2, 9, 2, 1));
		yScaleField= new DoubleField(new DoubleField.DoubleSource() {
			public double getValue() {
				return ProjectUtils.getProject().getBackground().getYScale();
			}
			public void setValue(double value) {
				ProjectUtils.getProject().getBackground().setYScale(value);
			}			
		}, 0, 1E100, 0.5, GUIFactory.DECIMAL_FORMATTER_000000,
		Resource.getLabel("modification_echelle_y_fond_plan"));
		yScaleField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
		mainPanel.add(new JLabel(Resource.getLabel("echelle_y")), new MeshLayout.MeshZone(5, 9, 2, 1));
		mainPanel.add(yScaleField, new MeshLayout.MeshZone(7, 9, 2, 1));

		// Create the transparency threshold field (not added to the panel)
		transparencyThresholdField= new DoubleField(new DoubleField.DoubleSource() {
			public double getValue() {
				return ProjectUtils.getProject().getBackground().getTransparencyThreshold();
			}
			public void setValue(double value) {
				ProjectUtils.getProject().getBackground().setTransparencyThreshold(value);
			}			
		}, -1E100, 1E100, 0.01, GUIFactory.DECIMAL_FORMATTER_00,
		Resource.getLabel(""));
	}
	
	/**
	 * Update all the fields of this panel
	 */
	public void update() {
		// Every field rereads its value from the project background, so edits done elsewhere, such
		// as undo, show up here.
		enabledCheckBox.updateValueFromSource();
		// The path label has no cached value; a repaint is enough to make its model read the path
		// again.
		pathLabel.repaint();
		xField.updateValueFromSource();
		yField.updateValueFromSource();
		xScaleField.updateValueFromSource();
		yScaleField.updateValueFromSource();
		transparencyThresholdField.updateValueFromSource();
	}
}
