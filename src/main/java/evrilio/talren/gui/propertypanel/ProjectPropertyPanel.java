/*
 * Builds a scrollable Swing form that edits the project-wide settings of the project returned by
 * ProjectUtils.getProject(): identification texts, the x range, unit system, water volumic weight,
 * default calculation method, tangent alpha exponent and default safety factor set, plus buttons
 * that open related panels or select tree nodes. Each editor is an undoable component whose
 * anonymous source reads its value from the project and writes edits straight back, and update()
 * pulls every value back from the project after outside changes. updateBordersAndTooltips() turns
 * the project's controls into borders and tooltips; it runs at construction, after water weight
 * edits and in update(). Out-of-range x or weight input is clamped and flagged by a fading red
 * border, and a global key dispatcher wraps TAB focus from the last button back to the first text
 * field while the same project stays current.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.jdesktop.swingx.border.DropShadowBorder;

import evrilio.common.DllLink;
import evrilio.common.GUIFactory;
import evrilio.common.LicenseException;
import evrilio.common.MeshLayout;
import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SafetyFactorSet;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.TgAlphaExponent;
import evrilio.talren.business.UnitSystem;
import evrilio.talren.business.VersionType;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.business.control.ProjectEmptyBusinessNumberWarning;
import evrilio.talren.business.control.ProjectEmptyCalculationTitleWarning;
import evrilio.talren.business.control.ProjectNoSafetyFactorSetDefinedError;
import evrilio.talren.business.control.ProjectNullWaterVolumicWeightWarning;
import evrilio.talren.business.control.SafetyFactorSetEmptyNameError;
import evrilio.talren.business.control.SafetyFactorSetEurocode2020GammaS3Warning;
import evrilio.talren.business.control.SafetyFactorSetEurocodeGammaS3Warning;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaAbanError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaAcloError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaAtirError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaBuError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaCPrimeError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaCuError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaMinError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaPhiError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaPlError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaPrimeS1Error;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaQError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaQsbaError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaQsclAbError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaQsclEsError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaQstiAbError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaQstiEsError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaS1Error;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaS3Error;
import evrilio.talren.business.variability.AvailableParameter;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.gui.Launcher;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.UndoableComboBox;
import evrilio.talren.gui.undo.component.UndoableEnumComboBox;
import evrilio.talren.gui.undo.component.UndoableEnumComponent;
import evrilio.talren.gui.undo.component.UndoableRadioButton;
import evrilio.talren.gui.undo.component.UndoableTextArea;
import evrilio.talren.gui.undo.component.UndoableTextComponent;
import evrilio.talren.gui.undo.component.UndoableTextField;
import evrilio.talren.gui.undo.component.VariabilityDoubleField;
import evrilio.talren.gui.wizard.LicenseInfoWizard;
import evrilio.talren.gui.wizard.LicenseKit;

/**
 * The project properties panel. Its goal is to show the project properties and
 * to allow modifying them.
 *
 */
@SuppressWarnings("serial")
public class ProjectPropertyPanel extends AbstractPropertyPanel {

	/**
	 * Grid that holds every label and editor; labels take columns 0 to 3 and editors columns 4 to
	 * 7, across rows 0 to 25.
	 */
	private final JPanel meshLayoutPanel;
	/**
	 * Kept so setTgAlphaInputDisplay can hide it together with the two exponent radio buttons.
	 */
	private final JLabel tgAlphaExponentLabel;
	/**
	 * Both x fields clamp input against each other's project value, so the stored x minimum always
	 * stays below the stored x maximum after an edit through this panel.
	 */
	private final DoubleField xMinField;
	private final DoubleField xMaxField;
	/**
	 * Its formatter is replaced by the unit system setter, so the displayed number follows the
	 * chosen unit system.
	 */
	private final VariabilityDoubleField waterVolumicWeightField;
	private final UndoableEnumComboBox<UnitSystem> unitSystemComboBox;
	private final UndoableEnumComboBox<CalculationMethod> calculationMethodComboBox;
	/**
	 * Its item list is rebuilt in update() because the safety factor set wizard can add, remove or
	 * rename sets.
	 */
	private final UndoableComboBox<SafetyFactorSetItem> safetyFactorSetComboBox;
	private final UndoableEnumComboBox<StabilityCalculationType> stabilityCalculationTypeComboBox;
	private final UndoableTextField businessNumberTextField, calculationTitleTextField, locationTextField;
	private final UndoableTextArea userCommentsTextArea;
	private final JButton safetyFactorSetWizardButton;
	/**
	 * Kept as a field because the unit system setter rewrites its text with the new volumic weight
	 * unit.
	 */
	private final GUIFactory.PJLabel waterVolumicWeightLabel;
	/**
	 * The two buttons returned by UndoableRadioButton.createRadioButtons, shown only for the
	 * PERTURBATIONS method.
	 */
	private final UndoableRadioButton<TgAlphaExponent> tgAlphaExponent1RadioButton, tgAlphaExponent2RadioButton;
	/**
	 * reinforcementButton is the last focusable item; the key dispatcher sends TAB from it back to
	 * businessNumberTextField.
	 */
	private final JButton geometryButton, loadButton, reinforcementButton, soilLayerButton;
	/**
	 * Wrapper panels whose borders carry the fading error flash or the control-driven warning
	 * border of the editor inside them.
	 */
	private final JPanel xMinFieldPanel, xMaxFieldPanel, waterVolumicWeightFieldPanel,
						 stabilityCalculationTypeComboBoxPanel, businessNumberTextFieldPanel,
						 calculationTitleTextFieldPanel, safetyFactorSetWizardPanel;
	
	
	
	/**
	 * Creates the property panel for project properties.
	 */
	public ProjectPropertyPanel() {

		// link to panel layout
		final BorderLayout layout = new BorderLayout();
		// Outer content panel that is later wrapped in the titled scroll pane.
		final JPanel projectPropertyPanel = new JPanel(layout);

		// Place components in the 2D mesh layout
		final int layout_x_max = 8;
		// 26 rows, numbered 0 to 25, are all used by the zones added below.
		final int layout_y_max = 26;
		// Zones below take column, row, column span and row span in that order, as the full-width
		// separators with span layout_x_max show.
		final MeshLayout meshLayout = new MeshLayout(layout_x_max, layout_y_max);
		this.meshLayoutPanel = new JPanel(meshLayout);
		// In the NORTH slot of a BorderLayout the grid keeps its preferred height instead of
		// stretching to fill the scroll pane.
		projectPropertyPanel.add(this.meshLayoutPanel, BorderLayout.NORTH);

		// Description
		final JPanel stabilityCalculationTypeLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		// The first argument becomes the label text and the second its tooltip.
		final JLabel stabilityCalculationTypeLabel = GUIFactory.createLabel2(Resource.getLabel("type_application"),
				Resource.getLabel("type_application_tip"));
		stabilityCalculationTypeLabelPanel.add(stabilityCalculationTypeLabel);

		final JPanel jPanel_numAffaire = new JPanel(new FlowLayout(FlowLayout.LEFT));
		jPanel_numAffaire.add(GUIFactory.createLabel2(Resource.getLabel("numero_affaire"),
						Resource.getLabel("numero_affaire")));

		final JPanel jPanel_titreCalcul = new JPanel(new FlowLayout(FlowLayout.LEFT));
		jPanel_titreCalcul.add(GUIFactory.createLabel2(Resource.getLabel("titre_calcul"),
						Resource.getLabel("titre_calcul")));

		final JPanel jPanel_lieu = new JPanel(new FlowLayout(FlowLayout.LEFT));
		jPanel_lieu.add(GUIFactory.createLabel2(Resource.getLabel("lieu"),
						Resource.getLabel("lieu")));

		final JPanel jPanel_commentaire = new JPanel(new FlowLayout(FlowLayout.LEFT));
		jPanel_commentaire.add(GUIFactory.createLabel2(Resource.getLabel("commentaire"),
						Resource.getLabel("commentaire")));

		 final JPanel jPanel_x_min =  new JPanel(new FlowLayout(FlowLayout.LEFT));
		 // The length unit string replaces the "%s" placeholder; it is read only here, so this
		 // label keeps the unit system that was current when the panel was built.
		 jPanel_x_min.add(GUIFactory.createLabel2(Resource.getLabel("x_min", "%s",
       			ProjectUtils.getProject().getUnitSystem().getLengthUnitString()), Resource.getLabel("x_min_tip")));

		 final JPanel jPanel_x_max =  new JPanel(new FlowLayout(FlowLayout.LEFT));
		 jPanel_x_max.add(GUIFactory.createLabel2(Resource.getLabel("x_max", "%s",
       			ProjectUtils.getProject().getUnitSystem().getLengthUnitString()), Resource.getLabel("x_max_tip")));

		 final JPanel jPanel_systemeUnite = new JPanel(new FlowLayout(FlowLayout.LEFT));
		 jPanel_systemeUnite.add(GUIFactory.createLabel2(Resource.getLabel("systeme_unite"),
       		Resource.getLabel("systeme_unite")));

       final JPanel volumicWeightPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
       // The "%u" placeholder receives the volumic weight unit; unlike the x labels, this text is
       // refreshed when the unit system changes.
       this.waterVolumicWeightLabel = GUIFactory.createLabel2(
       		Resource.getLabel("poids_volumique_eau", "%u",
       			ProjectUtils.getProject().getUnitSystem().getVolumicWeightUnitString()),
       		Resource.getLabel("poids_volumique_eau_tip"));
       volumicWeightPanel.add(this.waterVolumicWeightLabel);
       // Optimal spacing between the two link text fields.
       volumicWeightPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, -10, 0));

       final JPanel jPanel_methodeCal =  new JPanel(new FlowLayout(FlowLayout.LEFT));
		 jPanel_methodeCal.add(GUIFactory.createLabel2(Resource.getLabel("methode_calcul"),
		       		Resource.getLabel("methode_calcul_tip")));

		 final JPanel jPanel_ponderation =  new JPanel(new FlowLayout(FlowLayout.LEFT));
		 jPanel_ponderation.add(GUIFactory.createLabel2(Resource.getLabel("ponderation_defaut"),
		       		Resource.getLabel("ponderation_defaut_tip")));

		 final JPanel jPanel_etoile_par_defaut = new JPanel(new FlowLayout(FlowLayout.LEFT));
		 final GUIFactory.PJLabel pJLabel =  GUIFactory.createLabel2(Resource.getLabel("etoile_par_defaut"),
		       		Resource.getLabel("etoile_par_defaut_tip"));
		 jPanel_etoile_par_defaut.add(pJLabel);
		 // Grey text sets this note apart from the editable rows.
		 pJLabel.setForeground(Color.GRAY);

		// place text label component with no insets in the first column
			this.meshLayoutPanel.add(stabilityCalculationTypeLabelPanel, new MeshLayout.MeshZone(0, 0, 4, 1));
		this.meshLayoutPanel.add(jPanel_numAffaire, new MeshLayout.MeshZone(0,1,4,1));
		this.meshLayoutPanel.add(jPanel_titreCalcul, new MeshLayout.MeshZone(0,2,4,1));
		this.meshLayoutPanel.add(jPanel_lieu, new MeshLayout.MeshZone(0,3,4,1));
		// The comment label spans three rows while its text area, added later, spans four rows (4
		// to 7), so the separator goes in row 8.
		this.meshLayoutPanel.add(jPanel_commentaire, new MeshLayout.MeshZone(0,4,4,3));
		// Separators span all eight columns to divide the form into sections.
		this.meshLayoutPanel.add(new JSeparator(SwingConstants.HORIZONTAL), new MeshLayout.MeshZone(0, 8, layout_x_max, 1));
		this.meshLayoutPanel.add(jPanel_x_min, new MeshLayout.MeshZone(0, 9, 4, 1));
		this.meshLayoutPanel.add(jPanel_x_max, new MeshLayout.MeshZone(0, 10, 4, 1));
		this.meshLayoutPanel.add(new JSeparator(SwingConstants.HORIZONTAL), new MeshLayout.MeshZone(0, 11, layout_x_max, 1));
		this.meshLayoutPanel.add(jPanel_systemeUnite, new MeshLayout.MeshZone(0,12,4,1));
		this.meshLayoutPanel.add(volumicWeightPanel, new MeshLayout.MeshZone(0,13,4,1));
		this.meshLayoutPanel.add(new JSeparator(SwingConstants.HORIZONTAL), new MeshLayout.MeshZone(0, 14, layout_x_max, 1));
		this.meshLayoutPanel.add(jPanel_methodeCal, new MeshLayout.MeshZone(0,15,4,1));
		// Row 16 between these two rows is filled later by the tangent alpha exponent label and
		// radio buttons.
		this.meshLayoutPanel.add(jPanel_ponderation, new MeshLayout.MeshZone(0,17,4,1));

		// stability calculation type combo box
		this.stabilityCalculationTypeComboBox =
				new UndoableEnumComboBox<StabilityCalculationType>(new UndoableEnumComponent.EnumSource<StabilityCalculationType>() {

					// Reads the current project each time, so the combo box follows a project
					// switch once update() is called.
					@Override
					public StabilityCalculationType
					getValue() {
						return ProjectUtils.getProject().getStabilityCalculationType();
					}

					@Override
					public void
					setValue(final StabilityCalculationType value) {
						// The tooltip and the project are updated before the licence check, so a
						// failed check has to revert the change through undo.
						ProjectPropertyPanel.this.stabilityCalculationTypeComboBox.setToolTipText(value.toString());
						ProjectUtils.getProject().setStabilityCalculationType(value);
						// Choosing wall calculation triggers a licence check; any other type logs
						// out with the same second argument that the login calls pass.
						if (value == StabilityCalculationType.WALL_CALCULATION) {
							// Deferred to the event queue so the check, its dialog and any undo
							// run after the current selection handling has finished.
							SwingUtilities.invokeLater(new Runnable() {
		                        @Override
		                        public void run() {
		                        	// Starts as true, so a last good version type that is neither
		                        	// complete, LT nor null passes without any login attempt.
		                        	boolean ok = true;
		              		      // Only a complete version type attempts a licence login; LT or a
		              		      // missing version type fails at once.
		              		      if (Launcher.getLastGoodVersionType() != null && Launcher.getLastGoodVersionType().isComplete()) {
		                    				try {
		                          			// check if Ldk found
		                    					ok = false;
		                          			// -1 marks that no product is selected; any real key
		                          			// id is zero or more and is used for the login.
		                          			long keyId = -1;
		                          			final LicenseKit licenseKit = LicenseInfoWizard.getLicenseKit();
		                          			if (licenseKit.getSelectedProduct() != null) {
		                          				keyId = licenseKit.getSelectedProduct().getKeyId();
		                          			}
		                          			System.out.println("keyId="+keyId);
		                          			// With a selected product its key id is used;
		                          			// otherwise the login falls back to the professional
		                          			// licence type.
		                          			if (keyId > -1) {
		                          				DllLink.login(keyId, 20);
		                          			} else {
		                          				DllLink.login(DllLink.LicenseType.PROFESSIONAL_LICENSE_WITH_LDK,
		                          						20);

		                          			}
		                    						// Reached only when the login call returned without
		                    						// throwing.
		                    						ok = true;
		                    				} catch (final LicenseException ex) {
		                    					//nothing
		                    				}
		              		      } else if (Launcher.getLastGoodVersionType() == VersionType.LT ||
		              		    		     Launcher.getLastGoodVersionType() == null) {
		              		    	  // LT or null version type never permits wall calculation.
		              		    	  ok = false;
		              		      }
		              		      // On failure the user sees an error, the latest undoable edit is
		              		      // undone, the undo is written to the history and the whole frame
		              		      // is refreshed.
		              		      if (!ok) {
		              		    	  JOptionPane.showMessageDialog(MainFrame.getMainFrame(),
		              		    			  Resource.getLabel("pas_licence_mur_projet2"),
		              		    			  Resource.getLabel("erreur"),
		              		    			  JOptionPane.ERROR_MESSAGE);
		              		    	  // Captured before undo(), because after the undo the manager
		              		    	  // reports the name of the next edit instead of the one being
		              		    	  // reverted.
		              		    	  final String actionString = MainFrame.getMainFrame()
		              		    	   	       	 .getUndoManager()
		              		    	  	   	       .getUndoPresentationName();
		              		    	  MainFrame.getMainFrame().getUndoManager().undo();
		              		    	  MainFrame.getMainFrame().getCartouchePanel()
		              		    	   	  	  .addHistoryLine(Resource.getLabel("action_annulee",
		              		    	  					 			"%a",
		             		    									 	Tools.convertToPretty(actionString)));
		              		    	  // Refreshes every panel so the combo box and other views
		              		    	  // show the project state after the undo.
		              		    	  MainFrame.getMainFrame().updateAll();
		              		      }
		                        }
		                    });
						} else {
							// logout FAST LDK
							DllLink.logout(20);
						}
					}
				}, StabilityCalculationType.class,
				Resource.getLabel("modification_type_application"));
		// The shared focus listener from the parent class is added to every editor and button of
		// this panel.
		this.stabilityCalculationTypeComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		// Wraps the combo box's current renderer rather than replacing it, so the default look is
		// kept.
		this.stabilityCalculationTypeComboBox.setRenderer(
				new ComboBoxToolTipRenderer<StabilityCalculationType>(this.stabilityCalculationTypeComboBox
						.getRenderer()));
		// Set once at construction because setValue only runs when the user changes the selection.
		this.stabilityCalculationTypeComboBox.setToolTipText(ProjectUtils.getProject().getStabilityCalculationType()
				.toString());
		// wrap the combo box in a bordered panel
		this.stabilityCalculationTypeComboBoxPanel = new JPanel(new BorderLayout());
		// Only the height is taken from this panel; the width of 40 is a preferred value that the
		// mesh zone can override.
		this.stabilityCalculationTypeComboBoxPanel.setPreferredSize(new Dimension(40, this.getHeight()));
		// A one-pixel line in the background colour keeps the same frame thickness as the visible
		// borders set later, without showing anything.
		this.stabilityCalculationTypeComboBoxPanel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
		this.stabilityCalculationTypeComboBoxPanel.add(this.stabilityCalculationTypeComboBox, BorderLayout.CENTER);
		this.meshLayoutPanel.add(this.stabilityCalculationTypeComboBoxPanel, new MeshLayout.MeshZone(4, 0, 4, 1));

		// place business number text field for editing
		this.businessNumberTextField = new UndoableTextField(new UndoableTextComponent.TextSource() {

			// Supplies the text shown on update() and construction; edits go through setText
			// below.
			@Override
			public String
			getText() {
				return ProjectUtils.getProject().getBusinessNumber();
			}

			@Override
			public void
			setText(final String text) {
				// Writes straight into the project; this setter does not call
				// updateBordersAndTooltips, so the empty business number border changes on the
				// next update().
				ProjectUtils.getProject().setBusinessNumber(text);
			}
		}, Resource.getLabel("modification_numero_affaire"));
		this.businessNumberTextField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		this.businessNumberTextFieldPanel = new JPanel(new BorderLayout());
		// A freshly created panel has zero width and height, so this preferred size is 0 by 0 and
		// the field's real size comes from the BorderLayout centre and its mesh zone.
		this.businessNumberTextField.setPreferredSize(new Dimension(this.businessNumberTextFieldPanel.getWidth(),
			 this.businessNumberTextFieldPanel.getHeight()));
		this.businessNumberTextFieldPanel.add(this.businessNumberTextField, BorderLayout.CENTER);
		// layout_x_max - 4 gives the four right-hand columns, 4 to 7.
		this.meshLayoutPanel.add(this.businessNumberTextFieldPanel, new MeshLayout.MeshZone(4, 1, layout_x_max - 4, 1));

		// place calculation title text field for editing
		this.calculationTitleTextField = new UndoableTextField(new UndoableTextComponent.TextSource() {

			@Override
			public String
			getText() {
				return ProjectUtils.getProject().getCalculationTitle();
			}

			@Override
			public void
			setText(final String text) {
				ProjectUtils.getProject().setCalculationTitle(text);
			}
		}, Resource.getLabel("modification_titre_calcul"));
		this.calculationTitleTextField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		this.calculationTitleTextFieldPanel = new JPanel(new BorderLayout());
		this.calculationTitleTextField.setPreferredSize(new Dimension(this.calculationTitleTextFieldPanel.getWidth(),
			 this.calculationTitleTextFieldPanel.getHeight()));
		this.calculationTitleTextFieldPanel.add(this.calculationTitleTextField, BorderLayout.CENTER);
		this.meshLayoutPanel.add(this.calculationTitleTextFieldPanel, new MeshLayout.MeshZone(4, 2, layout_x_max - 4, 1));

		// place location text field for editing
		this.locationTextField = new UndoableTextField(new UndoableTextComponent.TextSource() {

			@Override
			public String
			getText() {
				return ProjectUtils.getProject().getLocation();
			}

			@Override
			public void
			setText(final String text) {
				ProjectUtils.getProject().setLocation(text);
			}
		}, Resource.getLabel("modification_lieu"));
		this.locationTextField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		// Optimal spacing between the two link text fields.
		final JPanel jpanel_lieuTextField = new JPanel(new BorderLayout());
		// Background-coloured one-pixel frame, as on the other wrapper panels, so the layout does
		// not shift when borders change colour.
		jpanel_lieuTextField.setBorder(BorderFactory.createLineBorder(this.getBackground()));
		this.locationTextField.setPreferredSize(new Dimension(jpanel_lieuTextField.getWidth(),
				 jpanel_lieuTextField.getHeight()));
		jpanel_lieuTextField.add(this.locationTextField, BorderLayout.CENTER);
		this.meshLayoutPanel.add(jpanel_lieuTextField, new MeshLayout.MeshZone(4, 3, layout_x_max - 4, 1));

		// place comment text area for editing
		this.userCommentsTextArea = new UndoableTextArea(new UndoableTextComponent.TextSource() {

			@Override
			public String
			getText() {
				// Backslashes in the stored comments are shown as line breaks: stored "a\b" is
				// displayed as two lines, "a" and "b".
				String txt = ProjectUtils.getProject().getUserComments();
				// setText stores the text area content as typed, so line breaks entered by the
				// user are saved as newlines, not converted back to backslashes.
				txt = txt.replace("\\","\n");
				return txt;
			}

			@Override
			public void
			setText(final String text) {
				ProjectUtils.getProject().setUserComments(text);
			}
		}, Resource.getLabel("modification_commentaires_projet"));
		this.userCommentsTextArea.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		// Disable the default shift TAB behaviour of the text area
		this.userCommentsTextArea.getInputMap().put(KeyStroke.getKeyStroke("shift TAB"), "shiftTab");
		// The empty action consumes the key stroke at the text area level; focus movement is
		// handled by the TabToBypassTextAreaAction instances below.
		this.userCommentsTextArea.getActionMap().put("shiftTab", new AbstractAction() {

		  public void actionPerformed(final ActionEvent e) {
		    // do nothing
		  }
		});
		// These action will let go by TAB while editing a TextArea
		new TabToBypassTextAreaAction(this.userCommentsTextArea, KeyStroke.getKeyStroke("TAB"));
		// One instance per direction, so both TAB and shift-TAB leave the text area instead of
		// inserting a tab.
		new TabToBypassTextAreaAction(this.userCommentsTextArea, KeyStroke.getKeyStroke("shift TAB"));
		final JScrollPane commentJScrollPane = new JScrollPane(this.userCommentsTextArea);
		// Both scroll bars are narrowed to 15 pixels, as on the outer scroll pane.
		commentJScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
		commentJScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
		// Height 20 is only a preferred value; the four-row mesh zone gives the comment area its
		// actual size.
		commentJScrollPane.setPreferredSize(new Dimension(getWidth(),20));
		// Optimal spacing between the two link text fields.
		final JPanel jpanel_commentJScrollPane = new JPanel(new BorderLayout());
		jpanel_commentJScrollPane.setBorder(BorderFactory.createLineBorder(this.getBackground()));
		jpanel_commentJScrollPane.add(commentJScrollPane, BorderLayout.CENTER);
		// Four rows tall, matching the three-row label plus the empty row before the separator.
		this.meshLayoutPanel.add(jpanel_commentJScrollPane, new MeshLayout.MeshZone(4, 4, layout_x_max - 4, 4));


		// each field source keeps its own error notification timer

		/** x min **/
		this.xMinField =
			new DoubleField(new DoubleField.DoubleSource() {
				// One timer per source, so a new error on this field can stop and replace the fade
				// already running on it.
				private Timer timer;

				@Override
				public double
				getValue() {
					// Reads the project each time, so the field follows changes made elsewhere
					// once update() is called.
					return ProjectUtils.getProject().getXMin();
				}

				@Override
				public void
				setValue(double value) {
					// x minimum must stay below x maximum: with xMax = 50, typing 60 stores 49,
					// and typing exactly 50 also stores 49.
					if (value >= ProjectUtils.getProject().getXMax()) {
						value = ProjectUtils.getProject().getXMax() - 1;
						// Stops a fade still running from a previous error so two timers do not
						// write the same border.
						if (this.timer != null && this.timer.isRunning()) {
							this.timer.stop();
						}
						// Every 200 ms the border is rebuilt as a red drop shadow with a lower
						// opacity, giving a fading flash.
						this.timer = new Timer(200, new ActionListener() {
							private float opacity = 1.0f;
							@Override
							public void actionPerformed(final ActionEvent evt) {
								// Guards against the panel field not yet being assigned when the
								// timer first fires.
								if (xMinFieldPanel != null) {
									final DropShadowBorder errorNotificationBorder =
											new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
									errorNotificationBorder.setShadowOpacity(this.opacity);
									xMinFieldPanel.setBorder(errorNotificationBorder);
								}
								// Opacity drops by 0.1 per tick, from 1.0 down to about zero in
								// roughly ten ticks (about two seconds); then the timer stops and
								// a background-coloured line replaces the red border.
								if (this.opacity > 0.0f) {
									this.opacity -= 0.1f;
								} else {
									timer.stop();
									xMinFieldPanel.setBorder(
											BorderFactory.createLineBorder(ProjectPropertyPanel.this.getBackground()));
								}
							}
						});
						// Shown at once because a Swing Timer first fires only after its 200 ms
						// delay.
						xMinFieldPanel.setBorder(ERROR_NOTIFICATION_BORDER);
						this.timer.start();
					}
					// Stores the clamped value, or the typed value when it was already in range,
					// then asks the graphical panel to update.
					ProjectUtils.getProject().setXMin(value);
					MainFrame.getMainFrame().getGraphicalPanel().update(true);
				}
			}, -1E10, 1E10, 1.0,
	             METER_FORMATTER ,
	  		   Resource.getLabel("modification_xmin"));


		// Same shared focus listener as the other editors.
		this.xMinField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		// Optimal spacing between the two link text fields.
		this.xMinFieldPanel = new JPanel(new BorderLayout());
		this.xMinFieldPanel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
		this.xMinFieldPanel.add(this.xMinField, BorderLayout.CENTER);
		// Two columns wide, half the width of the combo boxes.
		this.meshLayoutPanel.add(this.xMinFieldPanel, new MeshLayout.MeshZone(4, 9,2,1));
		

		/** x max **/
		this.xMaxField =
				new DoubleField(new DoubleField.DoubleSource() {
					private Timer timer;

					@Override
					public double
					getValue() {
						return ProjectUtils.getProject().getXMax();
					}

					@Override
					public void
					setValue(double value) {
						// Mirror of the x minimum rule: with xMin = 10, typing 5 stores 11, and
						// typing exactly 10 also stores 11.
						if (value <= ProjectUtils.getProject().getXMin()) {
							value = ProjectUtils.getProject().getXMin() + 1;
							if (this.timer != null && this.timer.isRunning()) {
								this.timer.stop();
							}
							// Same 200 ms fading red border as the x minimum field, applied to
							// this field's panel.
							this.timer = new Timer(200, new ActionListener() {
								private float opacity = 1.0f;
								@Override
								public void actionPerformed(final ActionEvent evt) {
									if (xMaxFieldPanel != null) {
										final DropShadowBorder errorNotificationBorder =
												new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
										errorNotificationBorder.setShadowOpacity(this.opacity);
										xMaxFieldPanel.setBorder(errorNotificationBorder);
									}
									if (this.opacity > 0.0f) {
										this.opacity -= 0.1f;
									} else {
										// At the end of the fade the border returns to the
										// background-coloured line.
										timer.stop();
										xMaxFieldPanel.setBorder(
												BorderFactory.createLineBorder(ProjectPropertyPanel.this.getBackground()));
									}
								}
							});
							// Immediate red border before the timer's first tick.
							xMaxFieldPanel.setBorder(ERROR_NOTIFICATION_BORDER);
							this.timer.start();
						}
						// Stores the clamped or accepted value, then asks the graphical panel to
						// update.
						ProjectUtils.getProject().setXMax(value);
						MainFrame.getMainFrame().getGraphicalPanel().update(true);
					}
	             }, -1E10, 1E10, 1.0,
				    METER_FORMATTER,
			Resource.getLabel("modification_xmax"));
		// Sets the focus order of the numeric fields: x minimum, then x maximum, then the unit
		// system box.
		this.xMinField.setNextComponent(this.xMaxField);
		this.xMaxField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		// Optimal spacing between the two link text fields.
		this.xMaxFieldPanel = new JPanel(new BorderLayout());
		// Background-coloured frame, replaced by the red shadow during an error flash.
		this.xMaxFieldPanel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
		this.xMaxFieldPanel.add(this.xMaxField, BorderLayout.CENTER);
		this.meshLayoutPanel.add(this.xMaxFieldPanel, new MeshLayout.MeshZone(4, 10,2,1));

		// Unit system
		this.unitSystemComboBox = new UndoableEnumComboBox<UnitSystem>(new UndoableEnumComponent.EnumSource<UnitSystem>() {

			@Override
			public UnitSystem
			getValue() {
				return ProjectUtils.getProject().getUnitSystem();
			}

			@Override
			public void
			setValue(final UnitSystem value) {
				// The project is updated first, so the unit strings read just after already belong
				// to the new system.
				ProjectUtils.getProject().setUnitSystem(value);
				ProjectPropertyPanel.this.waterVolumicWeightLabel.setText(
             		  Resource.getLabel("poids_volumique_eau", "%u",
               			ProjectUtils.getProject().getUnitSystem().getVolumicWeightUnitString()));
          	    // The formatter comes from the project's new unit system, so the weight is
          	    // displayed in the matching unit.
          	    ProjectPropertyPanel.this.waterVolumicWeightField.setFormatter(PropertyPanelUtils.getSystemUnitDependantFormatter(ProjectUtils.getProject()));
			}
		}, UnitSystem.class, Resource.getLabel("modification_systeme_unite"));
		// Continues the focus chain from x maximum to the unit system box.
		this.xMaxField.setNextComponent(this.unitSystemComboBox);
		this.unitSystemComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		// Wraps the existing renderer, as the tooltip renderers do for the other combo boxes.
		this.unitSystemComboBox.setRenderer(new UnitSystemCellRenderer(this.unitSystemComboBox.getRenderer()));
		final JPanel jPanel_unitsComboBox = new JPanel(new BorderLayout());
		jPanel_unitsComboBox.setPreferredSize(new Dimension(40,this.getHeight()));
		jPanel_unitsComboBox.setBorder(BorderFactory.createLineBorder(this.getBackground()));
		jPanel_unitsComboBox.add(this.unitSystemComboBox, BorderLayout.CENTER);
		// Four columns wide, like the other combo boxes.
		this.meshLayoutPanel.add(jPanel_unitsComboBox,new MeshLayout.MeshZone(4, 12, 4, 1));

		// water volumic weight
		this.waterVolumicWeightField = new VariabilityDoubleField(new DoubleField.DoubleSource() {
			private Timer timer;

			@Override
			public double
			getValue() {
				// Read on construction and on update(), not cached in the field.
				return ProjectUtils.getProject().getWaterVolumicWeight();
			}

			@Override
			public void
			setValue(double value) {
				// Negative weights are not accepted: typing -3 stores 0.0 and flashes the border,
				// while 0.0 itself is stored without a flash.
				if (value < 0.0) {
					value = 0.0;
					// Stops the previous fade so only one timer drives this panel's border.
					if (this.timer != null && this.timer.isRunning()) {
						this.timer.stop();
					}
					this.timer = new Timer(200, new ActionListener() {
						private float opacity = 1.0f;
						@Override
						public void actionPerformed(final ActionEvent evt) {
							if (waterVolumicWeightFieldPanel != null) {
								final DropShadowBorder errorNotificationBorder =
										new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
								errorNotificationBorder.setShadowOpacity(this.opacity);
								waterVolumicWeightFieldPanel.setBorder(errorNotificationBorder);
							}
							if (this.opacity > 0.0f) {
								this.opacity -= 0.1f;
							} else {
								// Ends the fade by recomputing the control-driven border rather
								// than a plain line, so any warning border on this field comes
								// back.
								timer.stop();
								updateBordersAndTooltips();

							}
						}
					});
					waterVolumicWeightFieldPanel.setBorder(ERROR_NOTIFICATION_BORDER);
					this.timer.start();
				}
				// Borders and tooltips are recomputed after every write, since the project
				// controls include a check on the water weight.
				ProjectUtils.getProject().setWaterVolumicWeight(value);
				updateBordersAndTooltips();
			}
		}, AvailableParameter.findAvailableParameter(
				ProjectUtils.getProject(), ParameterDescriptor.PROJECT_WATER_VOLUMIC_WEIGHT));
		// This panel gets no background-coloured frame; its border is set by
		// updateBordersAndTooltips and by the error flash.
		this.waterVolumicWeightFieldPanel = new JPanel(new BorderLayout());
		this.waterVolumicWeightFieldPanel.setPreferredSize(new Dimension(40, this.getHeight()));
		this.waterVolumicWeightField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		this.waterVolumicWeightFieldPanel.add(this.waterVolumicWeightField, BorderLayout.CENTER);
		// Two columns wide, like the x fields.
		this.meshLayoutPanel.add(this.waterVolumicWeightFieldPanel,new MeshLayout.MeshZone(4, 13, 2, 1));

		// calculation method combo box
		this.calculationMethodComboBox =
			new UndoableEnumComboBox<CalculationMethod>(new UndoableEnumComponent.EnumSource<CalculationMethod>() {

				@Override
				public CalculationMethod
				getValue() {
					return ProjectUtils.getProject().getDefaultCalculationMethod();
				}

				@Override
				public void
				setValue(final CalculationMethod value) {
					// Visibility is updated before the project write, using the newly chosen
					// method.
					ProjectPropertyPanel.this.setTgAlphaInputDisplay(value);
					// The tooltip follows the selected method name.
					ProjectPropertyPanel.this.calculationMethodComboBox.setToolTipText(value.toString());
					ProjectUtils.getProject().setDefaultCalculationMethod(value);
				}
			}, CalculationMethod.class,
			   Resource.getLabel("modification_methode_calcul_defaut"));
		// Continues the focus chain from the water weight field to the calculation method box.
		this.waterVolumicWeightField.setNextComponent(this.calculationMethodComboBox);
		this.calculationMethodComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		this.calculationMethodComboBox.setRenderer(
				new ComboBoxToolTipRenderer<CalculationMethod>(this.calculationMethodComboBox.getRenderer()));
		// Initial tooltip, since setValue only runs on a user change.
		this.calculationMethodComboBox.setToolTipText(ProjectUtils.getProject().getDefaultCalculationMethod().toString());
		final JPanel jPanel_methodComboBox = new JPanel(new BorderLayout());
		jPanel_methodComboBox.setPreferredSize(new Dimension(40, this.getHeight()));
		jPanel_methodComboBox.setBorder(BorderFactory.createLineBorder(this.getBackground()));
		jPanel_methodComboBox.add(this.calculationMethodComboBox, BorderLayout.CENTER);
		this.meshLayoutPanel.add(jPanel_methodComboBox,new MeshLayout.MeshZone(4, 15, 4 , 1));

		// default safety factor set combo box
		this.safetyFactorSetComboBox = PropertyPanelUtils.createSafetyFactorSetComboBox(null,
				Resource.getLabel("modification_ponderations_defaut"));
		// The combo box itself comes from PropertyPanelUtils, the same call that update() uses to
		// rebuild its item list.
		this.safetyFactorSetComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		final JPanel jPanel = new JPanel(new BorderLayout());
		jPanel.setPreferredSize(new Dimension(40, this.getHeight()));
		jPanel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
		jPanel.add(this.safetyFactorSetComboBox, BorderLayout.CENTER);
		this.meshLayoutPanel.add(jPanel, new MeshLayout.MeshZone(4, 17, 4, 1));

		// default safety factor set wizard button
		this.safetyFactorSetWizardButton = GUIFactory
				.createButton(Resource.getLabel("assistant_coeff"), Image.getIcon("go_icon.png"),
						Resource.getLabel("assistant_coeff_tip"), new Dimension(90, this.getHeight()));

		// Places the text to the left of the icon.
		this.safetyFactorSetWizardButton.setHorizontalTextPosition(SwingConstants.LEFT);
		this.safetyFactorSetWizardPanel = new JPanel(new BorderLayout());
		// In the WEST slot the button keeps its preferred width instead of filling the zone.
		this.safetyFactorSetWizardPanel.add(this.safetyFactorSetWizardButton, BorderLayout.WEST);
		this.safetyFactorSetWizardButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		this.meshLayoutPanel.add(this.safetyFactorSetWizardPanel,new MeshLayout.MeshZone(4, 18, layout_x_max - 4 , 1));

		// tg alpha exponent
		final JPanel tgAlphaLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		// Uses createLabel with the resource keys themselves, unlike the createLabel2 calls above
		// that receive resolved texts.
		this.tgAlphaExponentLabel = GUIFactory.createLabel("exposant_tangeant_alpha",
				"exposant_tangeant_alpha_tip");
		tgAlphaLabelPanel.add(this.tgAlphaExponentLabel);
		// Two equal cells, one per exponent radio button.
		final JPanel jPanel_RadioButtons =  new JPanel(new GridLayout(1,2));

		// The unchecked warning comes from creating an array of a generic type.
		@SuppressWarnings("unchecked")
		final UndoableRadioButton<TgAlphaExponent>[] radioButtons =
				UndoableRadioButton.createRadioButtons(
						new UndoableEnumComponent.EnumSource<TgAlphaExponent>() {

							@Override
							public TgAlphaExponent
							getValue() {
								return ProjectUtils.getProject().getDefaultTgAlphaExponent();
							}

							@Override
							public void
							setValue(final TgAlphaExponent value) {
								ProjectUtils.getProject().setDefaultTgAlphaExponent(value);
							}
						}, TgAlphaExponent.class,
						Resource.getLabel("modification_tg_alpha_defaut"));
		// The first two buttons of the returned array are used in this order.
		this.tgAlphaExponent1RadioButton = radioButtons[0];
		this.tgAlphaExponent2RadioButton = radioButtons[1];
		this.tgAlphaExponent1RadioButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		this.tgAlphaExponent2RadioButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);

		final JPanel tgAlphaExpo1_radioButton_panel = new JPanel(new BorderLayout());
		final JPanel tgAlphaExpo2_radioButton_panel = new JPanel(new BorderLayout());
		tgAlphaExpo1_radioButton_panel.add(this.tgAlphaExponent1RadioButton, BorderLayout.WEST);
		tgAlphaExpo2_radioButton_panel.add(this.tgAlphaExponent2RadioButton, BorderLayout.WEST);
		jPanel_RadioButtons.add(tgAlphaExpo1_radioButton_panel);
		jPanel_RadioButtons.add(tgAlphaExpo2_radioButton_panel);

		this.meshLayoutPanel.add(tgAlphaLabelPanel,new MeshLayout.MeshZone(0, 16, 4, 1));
		this.meshLayoutPanel.add(jPanel_RadioButtons,new MeshLayout.MeshZone(4, 16, 4,1));
		// Initial visibility of the exponent row follows the method selected when the panel is
		// built.
		final CalculationMethod method =
				this.calculationMethodComboBox.getSelectedItem2();
		this.setTgAlphaInputDisplay(method);

		// The grey note sits in row 18, left of the safety factor set wizard button.
		this.meshLayoutPanel.add(jPanel_etoile_par_defaut,new MeshLayout.MeshZone(0, 18 , 4,1));
		this.meshLayoutPanel.add(new JSeparator(SwingConstants.HORIZONTAL), new MeshLayout.MeshZone(0, 19, layout_x_max, 1));

		// This variable is reused below for the button's wrapper panel.
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		final JLabel jLabel_background = new JLabel(Resource.getLabel("fond_plan"));
		panel.add(jLabel_background);
		this.meshLayoutPanel.add(panel, new MeshLayout.MeshZone(0, 20, 4, 1));
		// Kept local: only its action listener below refers to it.
		final JButton backgroundButton = new JButton(Resource.getLabel("definir"),
					                                 Image.getIcon("go_icon.png"));
		backgroundButton.setHorizontalTextPosition(SwingConstants.LEFT);
		// Fixed 90-pixel width for both preferred and maximum size, matching the other navigation
		// buttons.
		final Dimension d = new Dimension(90, this.getHeight());
		backgroundButton.setPreferredSize(d);
		backgroundButton.setMaximumSize(d);
		panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
		panel.add(backgroundButton, BorderLayout.WEST);
		backgroundButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		// Spans the four right-hand columns, though the WEST slot keeps the button at its own
		// width.
		this.meshLayoutPanel.add(panel, new MeshLayout.MeshZone(4, 20, layout_x_max - 4, 1));

		this.meshLayoutPanel.add(new JSeparator(SwingConstants.HORIZONTAL), new MeshLayout.MeshZone(0, 21, layout_x_max, 1));

		// The four rows from 22 to 25 each pair a label with a button that selects a node in the
		// staging panel.
		final JPanel geometryLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		geometryLabelPanel.add( GUIFactory.createLabel2 (Resource.getLabel("geometrie"),
				Resource.getLabel("geometrie_tip")));

		// Each navigation button is created with a resolved label, an icon, a tooltip and a
		// 90-pixel width.
		this.geometryButton = GUIFactory.createButton(Resource.getLabel("geometrie_bouton"), Image.getIcon("go_icon.png"),
				Resource.getLabel("geometrie_bouton_tip"), new Dimension(90, this.getHeight()));
		this.geometryButton.setHorizontalTextPosition(SwingConstants.LEFT);
		this.geometryButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		final JPanel geometryBtPanel= new JPanel(new BorderLayout());
		geometryBtPanel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
		geometryBtPanel.add(this.geometryButton,BorderLayout.WEST);
		this.meshLayoutPanel.add(geometryLabelPanel, new MeshLayout.MeshZone(0, 22, 4, 1));
		this.meshLayoutPanel.add(geometryBtPanel,    new MeshLayout.MeshZone(4, 22, 4, 1));

		final JPanel soilCharactsLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		soilCharactsLabelPanel.add(GUIFactory.createLabel2 ( Resource.getLabel("caracteristiques_sol"),
				Resource.getLabel("caracteristiques_sol_tip")));
		this.soilLayerButton = GUIFactory.createButton(Resource.getLabel("caracteristiques_sol_bouton"), Image.getIcon("go_icon.png"),
				Resource.getLabel("caracteristiques_sol_bouton_tip"), new Dimension(90, this.getHeight()));
		this.soilLayerButton.setHorizontalTextPosition(SwingConstants.LEFT);
		this.soilLayerButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		final JPanel soilCharactsBtPanel= new JPanel(new BorderLayout());
		soilCharactsBtPanel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
		soilCharactsBtPanel.add(this.soilLayerButton,BorderLayout.WEST);

		this.meshLayoutPanel.add(soilCharactsLabelPanel, new MeshLayout.MeshZone(0, 23, 4, 1));
		this.meshLayoutPanel.add(soilCharactsBtPanel,    new MeshLayout.MeshZone(4, 23, 4, 1));


		final JPanel loadsLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		loadsLabelPanel.add(GUIFactory.createLabel2( Resource.getLabel("surcharges"),
				Resource.getLabel("surcharges_tip")));
		this.loadButton = GUIFactory.createButton(Resource.getLabel("surcharges_bouton"), Image.getIcon("go_icon.png"),
				Resource.getLabel("surcharges_bouton_tip"), new Dimension(90, this.getHeight()));
		this.loadButton.setHorizontalTextPosition(SwingConstants.LEFT);
		this.loadButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		final JPanel loadsBtPanel= new JPanel(new BorderLayout());
		loadsBtPanel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
		loadsBtPanel.add(this.loadButton,BorderLayout.WEST);
		this.meshLayoutPanel.add(loadsLabelPanel, new MeshLayout.MeshZone(0, 24, 4, 1));
		this.meshLayoutPanel.add(loadsBtPanel,    new MeshLayout.MeshZone(4, 24, 4, 1));

		final JPanel reinforcementsLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		reinforcementsLabelPanel.add(GUIFactory.createLabel2( Resource.getLabel("renforcements"),
				Resource.getLabel("renforcements_tip")));
		this.reinforcementButton = GUIFactory.createButton(Resource.getLabel("renforcements_bouton"), Image.getIcon("go_icon.png"),
				Resource.getLabel("renforcements_bouton_tip"), new Dimension(90, this.getHeight()));
		this.reinforcementButton.setHorizontalTextPosition(SwingConstants.LEFT);
		this.reinforcementButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		final JPanel reinforcementsBtPanel= new JPanel(new BorderLayout());
		reinforcementsBtPanel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
		reinforcementsBtPanel.add(this.reinforcementButton,BorderLayout.WEST);
		this.meshLayoutPanel.add(reinforcementsLabelPanel, new MeshLayout.MeshZone(0, 25, 4, 1));
		this.meshLayoutPanel.add(reinforcementsBtPanel,    new MeshLayout.MeshZone(4, 25, 4, 1));

		// wrap the whole content in a titled scroll pane
		final JScrollPane jScrollPane = GUIFactory.createWheelFastScrollPane(projectPropertyPanel, 20, 30);
		// Titled grey border around the whole scrollable form.
		jScrollPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY),
				Resource.getLabel("propriete_projet")));
		jScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
		jScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
		// The scroll pane is the only child this panel adds to itself.
		this.add(jScrollPane);

		// set up action when safety factor set wizard button is pressed
		this.safetyFactorSetWizardButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Wait cursor is shown while the safety factor set panel is built and installed.
				MainFrame.getMainFrame().getCursorManager().setWaitMode(true);
				// This panel is handed to the new property panel as its constructor argument.
				MainFrame.getMainFrame().setPropertyPanel(
					new UnconditionalPropertyPanelChangeAction(
						new SafetyFactorSetPropertyPanel(ProjectPropertyPanel.this)));
				MainFrame.getMainFrame().getCursorManager().setWaitMode(false);
			}
		});

		// Set up action when backgroundButton is pressed
		backgroundButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Same pattern as the wizard button, opening the background panel instead.
				MainFrame.getMainFrame().getCursorManager().setWaitMode(true);
				MainFrame.getMainFrame().setPropertyPanel(
					new UnconditionalPropertyPanelChangeAction(
						new BackgroundPropertyPanel(ProjectPropertyPanel.this)));
				MainFrame.getMainFrame().getCursorManager().setWaitMode(false);
			}
		});

		// set up action when geometryButton is pressed
		this.geometryButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Selects the geometry node in the staging panel.
				MainFrame.getMainFrame().getStagingPanel().selectGeometryNode();
			}
		});

		// set up action when loadButton is pressed
		this.loadButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Selects the load node in the staging panel.
				MainFrame.getMainFrame().getStagingPanel().selectLoadNode();
			}
		});

		// set up action when reinforcementButton is pressed
		this.reinforcementButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Selects the reinforcement node in the staging panel.
				MainFrame.getMainFrame().getStagingPanel().selectReinforcementNode();
			}
		});

		// set up action when soilLayerButton is pressed
		this.soilLayerButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Selects the soil layer node in the staging panel.
				MainFrame.getMainFrame().getStagingPanel().selectSoilLayerNode();
			}
		});

		// initial borders and tooltips from the project controls
		this.updateBordersAndTooltips();

		// keyboard actions
		//  - add a custom keyboard event dispatcher to handle custom focus
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher() {

			// Sees every key event in the application; returning true consumes the event,
			// returning false lets normal dispatch continue.
			@Override
			public boolean
			dispatchKeyEvent(final KeyEvent e) {
				// unregister dispatcher if we are not in this project anymore
				if (ProjectPropertyPanel.this.project != ProjectUtils.getProject()) {
					// The dispatcher outlives the panel, so it removes itself on the first key
					// event after the inherited project field stops matching the current project.
					KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
					return false;
				} else if (e.isShiftDown()) { // shift TAB
					// Any event with shift held passes through, so shift-TAB is never wrapped.
					return false;
				} else if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_TAB) { // TAB
					// cycle focus forwards
					final KeyboardFocusManager forwardFocusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
					// Only TAB pressed on the last button is intercepted: focus jumps to the
					// business number field and the event is consumed; TAB elsewhere moves focus
					// normally.
					if (forwardFocusManager.getFocusOwner() == ProjectPropertyPanel.this.reinforcementButton) {
						ProjectPropertyPanel.this.businessNumberTextField.requestFocusInWindow();
						return true;
					}
				} // not one of those catched events
				// Key releases, typed events and other keys fall through to normal dispatch.
				return false;
			}
		});
	}



	/**
	 * Update this property panel.
	 */
	@Override
	public void
	update() {
		// Each editor re-reads its value from the current project through its source.
		this.stabilityCalculationTypeComboBox.updateValueFromSource();
		this.businessNumberTextField.updateTextFromSource();
		this.calculationTitleTextField.updateTextFromSource();
		this.locationTextField.updateTextFromSource();
		this.userCommentsTextArea.updateTextFromSource();
		this.xMinField.updateValueFromSource();
		this.xMaxField.updateValueFromSource();
		this.waterVolumicWeightField.updateValueFromSource();
		this.unitSystemComboBox.updateValueFromSource();
		this.calculationMethodComboBox.updateValueFromSource();
		// Only the first radio button is refreshed.
		this.tgAlphaExponent1RadioButton.updateValueFromSource();
		// we must recreate the list as the wizard can change it
		this.safetyFactorSetComboBox.updateContentAndValueFromSource(
				PropertyPanelUtils.createSafetyFactorSetComboBox(null,
				Resource.getLabel("modification_ponderations_defaut")).getValues(SafetyFactorSetItem.class));
		// The selected item's set can be null; the branches below handle that case.
		final SafetyFactorSet safetyFactorSet =
				this.safetyFactorSetComboBox.getSelectedItem2().getSafetyFactorSet();

		// Tooltip priority: no set, then Eurocode, then Eurocode 2020, then the plain name; a set
		// type reporting both Eurocode kinds gets the first message.
		if (safetyFactorSet == null) {
			this.safetyFactorSetComboBox.setToolTipText(Resource.getLabel("ponderation_item_null"));
		} else if (safetyFactorSet.getSafetyFactorSetType().isEurocode()) {
			this.safetyFactorSetComboBox.setToolTipText(Resource.getLabel("message_eurocode", "%n",
					safetyFactorSet.getName()));
		} else if (safetyFactorSet.getSafetyFactorSetType().isEurocode2020()) {
			this.safetyFactorSetComboBox.setToolTipText(Resource.getLabel("message_eurocode_2020", "%n",
					safetyFactorSet.getName()));
		} else {
			this.safetyFactorSetComboBox.setToolTipText(safetyFactorSet.getName());
		}
		// Visibility and tooltip are taken from the project, not from the combo box.
		this.setTgAlphaInputDisplay(ProjectUtils.getProject().getDefaultCalculationMethod());
		this.calculationMethodComboBox.setToolTipText(ProjectUtils.getProject().getDefaultCalculationMethod().toString());
		// Controls are recomputed after all values are refreshed, then the panel is repainted.
		this.updateBordersAndTooltips();
		this.repaint();
	}



	/**
	 * Set the visibility of tgAlpha Exponent according to
	 * calculation Method
	 */
	private void
	setTgAlphaInputDisplay(final CalculationMethod method) {
		// The method must not be null, because equals is called on it; only PERTURBATIONS shows
		// the exponent inputs.
		if (method.equals(CalculationMethod.PERTURBATIONS)) {
			this.tgAlphaExponentLabel.setVisible(true);
			this.tgAlphaExponent1RadioButton.setVisible(true);
			this.tgAlphaExponent2RadioButton.setVisible(true);
		} else {
			this.tgAlphaExponentLabel.setVisible(false);
			this.tgAlphaExponent1RadioButton.setVisible(false);
			this.tgAlphaExponent2RadioButton.setVisible(false);
		}
	}



	/**
	 * Update the border, the control error notification of this fields.
	 */
	private void
	updateBordersAndTooltips() {
		// A fresh control set is computed from the project on each call, so the borders match the
		// latest values.
		final ControlSet controlSet =
				ProjectUtils.getProject().getControls(new DefaultControlSet());
		// Each text or weight field panel reflects one control class in its border and its field's
		// tooltip, with the background colour used when that control is absent.
		PropertyPanelUtils.updateBorder(this.calculationTitleTextFieldPanel, this.getBackground(),
				controlSet, ProjectEmptyCalculationTitleWarning.class);
		PropertyPanelUtils.updateTooltip(this.calculationTitleTextField,
				controlSet, ProjectEmptyCalculationTitleWarning.class);
		PropertyPanelUtils.updateBorder(this.businessNumberTextFieldPanel, this.getBackground(),
				controlSet, ProjectEmptyBusinessNumberWarning.class);
		PropertyPanelUtils.updateTooltip(this.businessNumberTextField,
				controlSet, ProjectEmptyBusinessNumberWarning.class);
		PropertyPanelUtils.updateBorder(this.waterVolumicWeightFieldPanel, this.getBackground(),
				controlSet, ProjectNullWaterVolumicWeightWarning.class);
		PropertyPanelUtils.updateTooltip(this.waterVolumicWeightField,
				controlSet, ProjectNullWaterVolumicWeightWarning.class);
		// The wizard button's border reflects any of the listed errors and warnings on the safety
		// factor sets, so problems inside the sets show up here.
		PropertyPanelUtils.updateBorder(this.safetyFactorSetWizardButton,
				controlSet, ProjectNoSafetyFactorSetDefinedError.class,
				SafetyFactorSetEmptyNameError.class,
				SafetyFactorSetInvalidGammaMinError.class,
				SafetyFactorSetInvalidGammaS1Error.class,
				SafetyFactorSetInvalidGammaPrimeS1Error.class,
				SafetyFactorSetInvalidGammaPhiError.class,
				SafetyFactorSetInvalidGammaCPrimeError.class,
				SafetyFactorSetInvalidGammaCuError.class,
				SafetyFactorSetInvalidGammaQError.class,
				SafetyFactorSetInvalidGammaQsclAbError.class,
				SafetyFactorSetInvalidGammaQsclEsError.class,
				SafetyFactorSetInvalidGammaQstiAbError.class,
				SafetyFactorSetInvalidGammaQstiEsError.class,
				SafetyFactorSetInvalidGammaQsbaError.class,
				SafetyFactorSetInvalidGammaPlError.class,
				SafetyFactorSetInvalidGammaAcloError.class,
				SafetyFactorSetInvalidGammaAtirError.class,
				SafetyFactorSetInvalidGammaAbanError.class,
				SafetyFactorSetInvalidGammaBuError.class,
				SafetyFactorSetInvalidGammaS3Error.class,
				SafetyFactorSetEurocodeGammaS3Warning.class,
				SafetyFactorSetEurocode2020GammaS3Warning.class);
	}



	/**
	 * Check if the sub panel is corrected. There is no control for this one.
	 */
	@Override
	public boolean
	isCorrect() {
		// Always true: this panel has no control of its own.
		return true;
	}


	/**
	 * Get the Project.
	 *
	 * @return the project
	 */
	public Project
	getProject() {
		// Returns the current project from ProjectUtils, which can differ from the inherited
		// project field that the key dispatcher compares.
		return ProjectUtils.getProject();
	}
}
