/*
 * Lets the user choose a new stage's content, either blank or a copy of an existing stage, and its
 * position in the project's stage list. The stage itself is built only when getStage is called.
 * The constructor fills both combo boxes from the current project stages and preselects them from
 * the AdditionMode and base stage. Modes whose name begins with SILENTLY skip showing the dialog
 * and count as accepted. getStage, getFutureIndex and isDuplication then rely on validated and on
 * the selections made here.
 */
package evrilio.talren.gui.wizard;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.LoggedDialog;
import evrilio.common.MeshLayout;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StageUtils;
import evrilio.talren.business.StandardStage;
import evrilio.talren.gui.MainFrame;

/**
 * "Add new stage" wizard.
 */
public class StageAdditionWizard extends LoggedDialog {

	/**
	 * Decides the preselection in the constructor. For SILENTLY modes it also decides how getStage
	 * builds the stage, whatever the combo boxes hold.
	 */
	private final AdditionMode mode;
	private final Stage baseStage;
	
	/**
	 * Set only by the OK button or by a SILENTLY mode. Cancelling or closing the window leaves it
	 * false, so getStage then returns null.
	 */
	private boolean validated;
	
	/**
	 * Entry 0 stands for a blank stage and entry i+1 for project stage i, so selected indexes are
	 * one higher than stage-list indexes.
	 */
	private final GUIFactory.PJComboBox<StageSource> sourceComboBox;
	/**
	 * Entry k is the slot just before stage k, and the last entry is the slot after every stage.
	 * The selected index is what getFutureIndex reports.
	 */
	private final GUIFactory.PJComboBox<StageFutureIndex> futureIndexComboBox;

	public StageAdditionWizard(AdditionMode mode) {
		this(mode, null);
	}
	
	public StageAdditionWizard(AdditionMode mode, Stage baseStage) {
		super(MainFrame.getMainFrame(), Resource.getLabel("ajouter_nouvelle_phase"), true);

		this.mode = mode;
		this.baseStage = baseStage;
		
		setResizable(false);
		setSize(600, 180);
		setLocationRelativeTo(MainFrame.getMainFrame());
		
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		JPanel mainPanel = new JPanel(new MeshLayout(1, 3));
		setContentPane(mainPanel);
		
		JPanel tempPanel = new JPanel();
		tempPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(3, 3, 3, 3), BorderFactory.createTitledBorder("")));
		mainPanel.add(tempPanel, new MeshLayout.MeshZone(0, 0, 1, 1));
		
		JLabel sourceLabel = new JLabel(Resource.getLabel("contenu_phase") + " :");
		sourceLabel.setPreferredSize(new Dimension(140, 20));
		tempPanel.add(sourceLabel);
		
		List2<StageSource> sourceObjects = new SmartList<>();
		sourceObjects.add(new StageSource(null));
		for(Stage stage : ProjectUtils.getProject().getStages()) {
			sourceObjects.add(new StageSource(stage));
		}
		
		sourceComboBox = GUIFactory.createComboBox(sourceObjects.toArray(new StageSource[sourceObjects.size()]));
		
		sourceComboBox.setPreferredSize(new Dimension(420, 20));
		
		// New-stage modes preselect the blank entry. Every other mode preselects the base stage,
		// offset by one to skip the blank entry.
		if(mode == AdditionMode.ADD_NEW || mode == AdditionMode.SILENTLY_ADD_NEW)
			sourceComboBox.setSelectedIndex(0);
		else
			sourceComboBox.setSelectedIndex(ProjectUtils.getProject().getStages().indexOf2(baseStage) + 1);
		
		tempPanel.add(sourceComboBox);
		
		tempPanel = new JPanel();
		tempPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(3, 3, 3, 3), BorderFactory.createTitledBorder("")));
		mainPanel.add(tempPanel, new MeshLayout.MeshZone(0, 1, 1, 1));
		
		JLabel futureIndexLabel = new JLabel(Resource.getLabel("creer_ou") + " :");
		futureIndexLabel.setPreferredSize(new Dimension(140, 20));
		tempPanel.add(futureIndexLabel);

		List2<StageFutureIndex> futureIndexObjects = new SmartList<>();
		// An empty project gets a single slot with no neighbours. With n stages there are n + 1
		// slots; for example, 3 stages give before stage 0, between 0 and 1, between 1 and 2, and
		// at the end.
		if(ProjectUtils.getProject().getStageCount() == 0)
			futureIndexObjects.add(new StageFutureIndex(null, null));
		else {
			futureIndexObjects.add(new StageFutureIndex(null, ProjectUtils.getProject().getStage(0)));
			for(int i = 1; i < ProjectUtils.getProject().getStageCount(); i++)
				futureIndexObjects.add(new StageFutureIndex(ProjectUtils.getProject().getStage(i-1), ProjectUtils.getProject().getStage(i)));
			futureIndexObjects.add(new StageFutureIndex(ProjectUtils.getProject().getStage(ProjectUtils.getProject().getStageCount()-1), null));
		}
		
		futureIndexComboBox = GUIFactory.createComboBox(futureIndexObjects.toArray(new StageFutureIndex[futureIndexObjects.size()]));
		
		futureIndexComboBox.setPreferredSize(new Dimension(420, 20));
		
		// Adding new goes to the last slot. Duplicate and insert-after modes take the slot just
		// after the base stage (its index + 1), and the remaining modes take the slot just before
		// it (its index).
		if(mode == AdditionMode.SILENTLY_ADD_NEW || mode == AdditionMode.ADD_NEW)
			futureIndexComboBox.setSelectedIndex(futureIndexComboBox.getItemCount() - 1);
		else if(mode == AdditionMode.SILENTLY_DUPLICATE || mode == AdditionMode.SILENTLY_INSERT_AFTER
				|| mode == AdditionMode.DUPLICATE_OR_INSERT)
			futureIndexComboBox.setSelectedIndex(ProjectUtils.getProject().getStages().indexOf2(baseStage) + 1);
		else
			futureIndexComboBox.setSelectedIndex(ProjectUtils.getProject().getStages().indexOf2(baseStage));
		
		tempPanel.add(futureIndexComboBox);
		
		tempPanel = new JPanel();
		tempPanel.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
		mainPanel.add(tempPanel, new MeshLayout.MeshZone(0, 2, 1, 1));
		
		JButton okButton = new JButton(Resource.getLabel("ok"));
		okButton.setVerticalAlignment(SwingConstants.CENTER);
		okButton.setFont(okButton.getFont().deriveFont(Font.BOLD));
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				validated = true;
				dispose();
			}
		});
		tempPanel.add(okButton);
		
		JButton cancelButton = new JButton(Resource.getLabel("annuler"));
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		tempPanel.add(cancelButton);
		
		// SILENTLY modes are accepted without the dialog ever being shown. Other modes display it,
		// and OK or Cancel decides validated.
		if(mode.name().startsWith("SILENTLY"))
			validated = true;
		else
			setVisible(true);
	}

	/**
	 * Each call builds a fresh stage object, by construction or by cloneStage, so callers should
	 * keep the first result. SILENTLY modes ignore the combo boxes.
	 */
	public Stage getStage() {
		if(!validated)
			return null;
		
		if(mode == AdditionMode.SILENTLY_ADD_NEW) {
			if(ProjectUtils.getProject().getStageCount() == 0)
				return new StandardStage(ProjectUtils.getProject(), StageUtils.getNextValidName(ProjectUtils.getProject()));
			else
				return new StandardStage(ProjectUtils.getProject(), StageUtils.getNextValidName(ProjectUtils.getProject()), ProjectUtils.getProject().getStage(ProjectUtils.getProject().getStageCount()-1));
		}
		
		if(mode == AdditionMode.SILENTLY_DUPLICATE)
			return baseStage.cloneStage();
		
		if(mode == AdditionMode.SILENTLY_INSERT_BEFORE || mode == AdditionMode.SILENTLY_INSERT_AFTER)
			return new StandardStage(ProjectUtils.getProject(), StageUtils.getNextValidName(ProjectUtils.getProject()), ProjectUtils.getProject().getStage(ProjectUtils.getProject().getStages().indexOf2(baseStage)));
		
		// Source index 0 means a blank stage. A chosen slot with no after stage (the first slot,
		// or the only slot of an empty project) uses the two-argument constructor; otherwise the
		// stage to be followed is passed as well.
		if(sourceComboBox.getSelectedIndex() == 0)
			if(futureIndexComboBox.getSelectedItem2().getAfterStage() == null)
				return new StandardStage(ProjectUtils.getProject(), StageUtils.getNextValidName(ProjectUtils.getProject()));
			else
				return new StandardStage(ProjectUtils.getProject(), StageUtils.getNextValidName(ProjectUtils.getProject()), futureIndexComboBox.getSelectedItem2().getAfterStage());
		else
			return sourceComboBox.getSelectedItem2().getStage().cloneStage();
	}
	
	/**
	 * Insertion position in the stage list, from 0 up to the stage count inclusive.
	 */
	public int getFutureIndex() {
		return futureIndexComboBox.getSelectedIndex();
	}
	
	/**
	 * True whenever any entry other than the blank one is chosen. getDuplicatedStage returns the
	 * chosen stage.
	 */
	public boolean isDuplication() {
		return sourceComboBox.getSelectedIndex() > 0;
	}
	
	public Stage getDuplicatedStage() {
		return sourceComboBox.getSelectedItem2().getStage();
	}
	
	public boolean isValidated() {
		return validated;
	}
}
