package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.talren.business.Language;
import evrilio.talren.business.Project;
import evrilio.talren.business.SafetyFactorSet;
import evrilio.talren.business.StandardSafetyFactorSet;
import evrilio.talren.business.control.ControlGravity;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.file.Config;
import evrilio.talren.file.SafetyFactorSetDatabase;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.SafetyFactorSetAdditionEdit;

/**
 * Panel that shows a simplified interface for the selection or creation of a
 * set of safety factors in the definition of a new project or situation.
 */
public class SafetyFactorSetModernPanel extends JPanel {
	
	/**
	 * The top-level panel in which this panel is placed.
	 */
	private final SafetyFactorSetPropertyPanel safetyFactorSetPropertyPanel;
	
	/**
	 * Variable that contain the panel that shows the safety factors sets list
	 * (one row per set, see <code>SafetyFactorSetCheckBoxLine</code>).
	 */
	private final JPanel listPanel;
	
	/**
	 * Scroll panel on shows the list.
	 */
	private final JScrollPane listPanelScrollPane;
	
	/**
	 * List of the rows in the part show the list of safety factors sets.
	 */
	private final List2<SafetyFactorSetCheckBoxLine> lineList;
	
	/**
	 * Creates a panel that shows a simplified interface for the selection or
	 * creation of a set of safety factors in the definition of a new project or
	 * situation.
	 * 
	 * @param safetyFactorSetPropertyPanel the top-level panel in which this panel
	 *    is placed.
	 */
	public SafetyFactorSetModernPanel(SafetyFactorSetPropertyPanel safetyFactorSetPropertyPanel) {
		super(new BorderLayout());
		
		this.safetyFactorSetPropertyPanel = safetyFactorSetPropertyPanel;
		
		JPanel northPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		northPanel.setPreferredSize(new Dimension(200, 30));
		add(northPanel ,BorderLayout.NORTH);
		
		JLabel titleLabel = new JLabel(Resource.getLabel("assistant_choix_information"));
		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.ITALIC));
		northPanel.add(titleLabel);
		
		JPanel centerPanel = new JPanel(new BorderLayout());
		add(centerPanel, BorderLayout.CENTER);
		
		// The previous panel is taken to be a SituationPropertyPanel whenever it is not a
		// ProjectPropertyPanel, so any other kind of panel fails with a ClassCastException.
		Project project =
			safetyFactorSetPropertyPanel.getLastPropertyPanel() instanceof ProjectPropertyPanel ?
			((ProjectPropertyPanel)(safetyFactorSetPropertyPanel.getLastPropertyPanel())).getProject() :
			((SituationPropertyPanel)(safetyFactorSetPropertyPanel.getLastPropertyPanel())).getSituation().
				getStage().getProject();
		
		List2<SafetyFactorSet> safetyFactorSets = new SmartList<>();
		
		// Add the standard sets of safety factors according to the current language
		safetyFactorSets.addAll(Config.getConfig().getLanguage() == Language.FRENCH ?
			SafetyFactorSetDatabase.getDatabase().getFrenchStandardSafetyFactorSets() :
			SafetyFactorSetDatabase.getDatabase().getEnglishStandardSafetyFactorSets());
		
		// Add the user safety factors sets.
		safetyFactorSets.addAll(SafetyFactorSetDatabase.getDatabase().getUserSafetyFactorSets());
		
		// Add the project safety factors sets which are not already in one of the lists above.
		safetyFactorSets.addAll(
			project.getSafetyFactorSets().filter(safetyFactorSet ->
				!safetyFactorSets.stream().anyMatch(anotherSafetyFactorSet ->
					anotherSafetyFactorSet.getName().equals(
					safetyFactorSet.getName()))));
		
		// The grid gets one row per set known at construction time; update() rebuilds the layout
		// from the component count once lines have been added or removed.
		listPanel = new JPanel(new GridLayout(safetyFactorSets.size(), 1));
		// The scroll pane is created before updateLines() fills listPanel, so the lines appear
		// inside it as soon as they are added.
		listPanelScrollPane = GUIFactory.createWheelFastScrollPane(listPanel, 20, 31);
		listPanelScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
		centerPanel.add(listPanelScrollPane, BorderLayout.CENTER);
		
		JPanel southPanel = new JPanel(new FlowLayout());
		JButton addButton = new JButton(Resource.getLabel("add_new_safety_factors_set_tip"));
		addButton.addActionListener(e -> {
			// Numbering starts at the project's set count plus one and moves up until no project
			// set has the generated name. For example, with two sets and an existing third name
			// taken, the new set gets number 4.
			int nameNumber = project.getSafetyFactorSets().size() + 1;
			String name = Resource.getLabel("nouvelle_ponderation", "%n", "" + nameNumber);
			while (projectSafetyFactorSetAlreadyExists(name)) {
				nameNumber++;
				name = Resource.getLabel("nouvelle_ponderation", "%n", "" + nameNumber);
			}
			StandardSafetyFactorSet safetyFactorSet =
				new StandardSafetyFactorSet(project, name);
			// doo() applies the addition before the edit is registered, so undo reverses an
			// addition that has already happened.
			MainFrame.getMainFrame().getUndoManager().addEdit(
				new SafetyFactorSetAdditionEdit(safetyFactorSet).doo());
			MainFrame.getMainFrame().updateAll();
			// After the set is added, the view switches to the detailed display with the new set
			// selected.
			this.safetyFactorSetPropertyPanel.showHistoricalDisplayAndSelectSafetyFactorSet(
				safetyFactorSet);
		});
		southPanel.add(addButton);
		southPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
		add(southPanel, BorderLayout.SOUTH);
		
		// lineList must exist before updateLines(), which compares against it and appends to it.
		lineList = new SmartList<>();
		updateLines();
	}
	
	/**
	 * Returns true if a project safety factors set with the given name is already
	 * present in the project and false otherwise. 
	 * 
	 * @param name The name to test for the existence.
	 */
	private boolean projectSafetyFactorSetAlreadyExists(String name) {
		// This repeats the lookup from the constructor so the project is found again on every call
		// instead of being stored.
		Project project =
			safetyFactorSetPropertyPanel.getLastPropertyPanel() instanceof ProjectPropertyPanel ?
			((ProjectPropertyPanel)(safetyFactorSetPropertyPanel.getLastPropertyPanel())).getProject() :
			((SituationPropertyPanel)(safetyFactorSetPropertyPanel.getLastPropertyPanel())).getSituation().
				getStage().getProject();
		
		for (SafetyFactorSet safetyFactorSet : project.getSafetyFactorSets()) {
			if (safetyFactorSet.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Updates this panel value.
	 */
	public void update() {
		updateLines();
		// The grid row count is reset to the current number of lines, since updateLines() may have
		// changed it.
		listPanel.setLayout(new GridLayout(listPanel.getComponentCount(),1));
		listPanel.revalidate();
		listPanelScrollPane.revalidate();
		repaint();
	}
	
	/**
	 * Updates the lines of the list panel.
	 */
	private synchronized void updateLines() {
		Project project =
			safetyFactorSetPropertyPanel.getLastPropertyPanel() instanceof ProjectPropertyPanel ?
			((ProjectPropertyPanel)(safetyFactorSetPropertyPanel.getLastPropertyPanel())).getProject() :
			((SituationPropertyPanel)(safetyFactorSetPropertyPanel.getLastPropertyPanel())).getSituation().
				getStage().getProject();
		
		List2<SafetyFactorSet> safetyFactorSets = new SmartList<>();
		
		// Add the standard sets of safety factors according to the current language
		safetyFactorSets.addAll(Config.getConfig().getLanguage() == Language.FRENCH ?
			SafetyFactorSetDatabase.getDatabase().getFrenchStandardSafetyFactorSets() :
			SafetyFactorSetDatabase.getDatabase().getEnglishStandardSafetyFactorSets());
		
		// Add the user safety factors sets.
		safetyFactorSets.addAll(SafetyFactorSetDatabase.getDatabase().getUserSafetyFactorSets());
		
		// Add the project safety factors sets which are not already in one of the lists above.
		safetyFactorSets.addAll(
			project.getSafetyFactorSets().filter(safetyFactorSet ->
				!safetyFactorSets.stream().anyMatch(anotherSafetyFactorSet ->
					anotherSafetyFactorSet.getName().equals(
					safetyFactorSet.getName()))));
		
		// Update the lines
		for (int i = 0; i < safetyFactorSets.size(); i++) {
			SafetyFactorSet currentSafetyFactorSet = safetyFactorSets.get(i);
			// Once the existing lines run out, each remaining set gets a new line appended at the
			// end.
			if (i >= lineList.size()) {
				// If this line doesn't exist, create it
				SafetyFactorSetCheckBoxLine line =
					new SafetyFactorSetCheckBoxLine(safetyFactorSetPropertyPanel, currentSafetyFactorSet);
				lineList.add(line); // can't use i because that is false when existing lines are deleted.
				listPanel.add(line);
			} else {
				// If this line exists but is not corresponding, either delete it (if it has been
				// deleted) or add it as a new line (if a line that should exist later in the list
				// has been added).
				SafetyFactorSetCheckBoxLine currentLine = lineList.get(i);
				// Lines are matched to sets by name only, so two sets with the same name are
				// treated as one line.
				if (!currentLine.getSafetyFactorSet().getName().equals(currentSafetyFactorSet.getName())) {
					// If the line's set still appears later in the list, a set was inserted before
					// it; the line is kept and a new line goes in at i. If it does not appear
					// later, the line's set is gone and the line is removed.
					if (safetyFactorSets.subList(i + 1, safetyFactorSets.size()).stream().anyMatch(
						aSafetyFactorSet ->
							aSafetyFactorSet.getName().equals(
								currentLine.getSafetyFactorSet().getName()))) {
						// Keep that line and add the new one.
						SafetyFactorSetCheckBoxLine line =
							new SafetyFactorSetCheckBoxLine(safetyFactorSetPropertyPanel, currentSafetyFactorSet);
						lineList.add(i, line);
						listPanel.add(line, i);
					} else {
						// This line has been deleted.
						lineList.remove(i);
						listPanel.remove(i);
						// Compare the same set again with the line that moved to this position.
						i--;
					}
				} else {
					// The line corresponds to the set: refresh its state and appearance.
					currentLine.updateSafetyFactorSet();
					// A line is checked when the project holds a set with the same name, whether
					// that set came from the standard list, the user database or the project.
					boolean selected = project.getSafetyFactorSets().stream().anyMatch(
						aSafetyFactorSet ->
							aSafetyFactorSet.getName().equals(currentSafetyFactorSet.getName()));
					// The check box is changed only when its state differs, which avoids setting
					// it again when it already matches.
					if (selected && !currentLine.isCheckBoxSelected()) {
						currentLine.setCheckBoxSelected(true);
					} else if (!selected && currentLine.isCheckBoxSelected()) {
						currentLine.setCheckBoxSelected(false);
					}
					currentLine.setCheckBoxText(currentLine.getSafetyFactorSet().getName());
					// Sets that belong to a project are shown grey and italic. Sets with no
					// project are bold unless their name is in the user database, in which case
					// they are plain and black.
					if (currentLine.getSafetyFactorSet().getProject() != null) {
						// deriveFont is applied to the current font each time, so only the style
						// changes and the size and family are kept.
						currentLine.setCheckBoxFont(currentLine.getCheckBoxFont().deriveFont(Font.ITALIC));
						currentLine.setCheckBoxForeground(Color.GRAY);
					} else {
						if (!SafetyFactorSetDatabase.getDatabase().getUserSafetyFactorSets().stream().anyMatch(
							aSafetyFactorSet ->
								aSafetyFactorSet.getName().equals(currentLine.getSafetyFactorSet().getName()))) {
							currentLine.setCheckBoxFont(currentLine.getCheckBoxFont().deriveFont(Font.BOLD));
						} else {
							currentLine.setCheckBoxFont(currentLine.getCheckBoxFont().deriveFont(Font.PLAIN));
						}
						currentLine.setCheckBoxForeground(Color.BLACK);
					}
					
					// Control icons and the tooltip come only from the project's own copy of the
					// set; sets the project does not hold get no icon, no tooltip and a hidden
					// button.
					SafetyFactorSet projectSafetyFactorSet = project.getSafetyFactorSets().stream().filter(
						aSafetyFactorSet ->
							aSafetyFactorSet.getName().equals(currentSafetyFactorSet.getName())).findFirst().
						orElse(null);
					ControlSet controlSet =
						projectSafetyFactorSet != null ?
						projectSafetyFactorSet.getControls(new DefaultControlSet()) : null;
					ControlGravity controlGravity = controlSet != null ? controlSet.getWorstGravity() : null;
					// The checks run from the most severe gravity down. When there is no gravity,
					// a one-pixel image is used so the label never has a null icon.
					currentLine.setLabelIcon(
						controlGravity != null && controlGravity == ControlGravity.ERROR ?
						Image.getIcon("error_message_layered_icon.png") :
						controlGravity == ControlGravity.TEMPORARY_ERROR ?
						Image.getIcon("temporary_error_message_layered_icon.png") :
						controlGravity == ControlGravity.WARNING ?
						Image.getIcon("warning_message_layered_icon.png") :
						controlGravity == ControlGravity.INFORMATION ?
						Image.getIcon("info_message_layered_icon.png") :
						// If nothing is displayed, ensure the label won't be null.
						new ImageIcon(Image.MONOPIXEL_NULL_IMAGE));
					currentLine.setLabelToolTipText(
						controlSet != null ?
						controlSet.compileControlsToString() : null);
					currentLine.setButtonVisible(projectSafetyFactorSet != null);
				}
			}
		}
		
		// Delete unused lines.
		for (int i = lineList.size() - 1; i >= safetyFactorSets.size(); i--) {
			lineList.remove(i);
			listPanel.remove(i);
		}
	}
	
}
