/*
 * Provides the anchor-specific answers to the hooks of AbstractReinforcementTabPanel. These
 * include project anchors and compiled anchor counts from the current project, RealAnchor entries
 * in the shared ReinforcementDatabase, AnchorFieldPanel editors, label keys and the modification
 * tool for each anchor. update rebuilds the list model and restores a selection within the new
 * bounds. It then refreshes each AnchorFieldPanel card and rewrites the tab, button and label
 * captions with the project, compiled and database counts.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.Color;
import java.awt.Component;

import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.talren.business.Anchor;
import evrilio.talren.business.AnchorFamily;
import evrilio.talren.business.AnchorUtils;
import evrilio.talren.business.CompiledAnchor;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealAnchor;
import evrilio.talren.file.ReinforcementDatabase;
import evrilio.talren.gui.tool.AnchorModificationTool;
import evrilio.talren.gui.tool.CompleteSelectionTool;
import evrilio.talren.gui.tool.Tool;
import evrilio.talren.gui.worker.AnchorImportWorker;
import evrilio.talren.gui.worker.ImportWorker;

public class AnchorTabPanel extends AbstractReinforcementTabPanel<Anchor, RealAnchor> {

	public AnchorTabPanel(final ReinforcementPropertyPanel reinforcementPropertyPanel) {
		super(reinforcementPropertyPanel);
	}

	@Override
	protected ImportWorker<Anchor> getImportWorker() {
		return new AnchorImportWorker();
	}

	@Override
	protected RealAnchor getNewReinforcementInstance(){
		// A new single anchor gets the next generated anchor name and the point chosen by
		// getSmartPointForNewObjects.
		final RealAnchor anchor = new RealAnchor( ProjectUtils.getProject(), AnchorUtils.generateNextAnchorName() );
		anchor.setPoint(PropertyPanelUtils.getSmartPointForNewObjects());
		return anchor;
	}
	
	@Override
	protected AnchorFamily getNewReinforcementFamilyInstance() {
		final AnchorFamily anchorFamily = new AnchorFamily( ProjectUtils.getProject() );
		// The family's name schema is the next family name, followed by a space and the %n
		// placeholder.
		anchorFamily.getNameOperator().setSchema( AnchorUtils.generateNextAnchorFamilyName() + " " + "%n" );
		anchorFamily.getPointOperator().setInitialPoint(PropertyPanelUtils.getSmartPointForNewObjects());
		return anchorFamily;
	}

	@Override
	protected Sequence<Anchor> getReinforcementsFromProject() {
		return ProjectUtils.getProject().getReinforcements(Anchor.class);
	}
	
	@Override
	protected Class<Anchor> getReinforcementClass() {
		return Anchor.class;
	}

	@Override
	protected int getCompiledReinforcementCountFromProject() {
		// Counts compiled anchors, which can differ from the number of project anchors. update
		// shows both figures when they differ.
		return ProjectUtils.getProject().getCompiledReinforcementCount(CompiledAnchor.class);
	}
	
	@Override
	protected RealAnchor[] getReinforcementsFromDatabase() {
		return ReinforcementDatabase.getDatabase().getAnchors();
	}

	@Override
	protected boolean databaseReinforcementAlreadyExists(String name) {
		// Names are compared with case-sensitive String.equals, and the scan returns true at the
		// first match.
		for (final RealAnchor anchor : ReinforcementDatabase.getDatabase().getAnchors()) {
			if (anchor.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected boolean projectReinforcementAlreadyExists(String name) {
		for (final Anchor anchor : getReinforcementsFromProject()) {
			if (anchor.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected int getDatabaseReinforcementCount() {
		return ReinforcementDatabase.getDatabase().getAnchorCount();
	}

	@Override
	protected void removeDatabaseReinforcement(int index) {
		ReinforcementDatabase.getDatabase().removeAnchor(index);
	}

	@Override
	protected void removeDatabaseReinforcement(RealAnchor reinforcement) {
		ReinforcementDatabase.getDatabase().removeAnchor(reinforcement);
	}

	@Override
	protected void addDatabaseReinforcement(RealAnchor reinforcement) {
		ReinforcementDatabase.getDatabase().addAnchor(reinforcement);
	}

	@Override
	protected RealAnchor cloneReinforcement(RealAnchor reinforcement, boolean keepComments) {
		// keepComments is passed straight to cloneAnchor. The overload below also passes the
		// target project.
		return reinforcement.cloneAnchor(keepComments);
	}
	
	@Override
	protected RealAnchor cloneReinforcement(RealAnchor reinforcement, Project newProject, boolean keepComments) {
		return reinforcement.cloneAnchor(newProject,keepComments);
	}

	@Override
	protected AbstractReinforcementFieldPanel<Anchor> createReinforcementFieldPanel(Anchor reinforcement, boolean editable, Color background) {
		return new AnchorFieldPanel(this, reinforcement, editable, background);
	}

	@Override
	protected String[] createLabels() {
		// The order matters: update reads index 8 (tirant_de_projet) and index 10
		// (tirant_de_base_donnee) through getLabels(), so inserting or reordering keys shifts
		// those captions.
		return new String[] {
				"add_new_anchor",
				"add_new_anchor_tip",
				"delete_project_anchor",
				"delete_project_anchor_tip",
				"export_2_project_anchor",
				"export_2_project_anchor_tip",
				"import_2_database_anchor",
				"import_2_database_anchor_tip",
				"tirant_de_projet",
				"tirant_de_projet_tip",
				"tirant_de_base_donnee",
				"tirant_de_base_donnee_tip",
				"delete_database_anchor",
				"delete_database_anchor_tip",
				"nouveau_tirant",
				"dupliquer_tirant",
				"supprimer_tous_tirants",
				"ajouter_tirant_seul",
				"ajouter_famille_tirants",
				"importer_tirants_depuis",
				"importer_tirants_depuis_presse_papiers",
				"importer_tirants_depuis_txt",
				"liste_des_tirants_du_projet"
		};
	}
	
	@Override
	protected void update() {
		final Sequence<Anchor> anchors = ProjectUtils.getProject().getReinforcements(Anchor.class);
		// Keeps the old selection but clamps it to the last anchor. For example, if index 5 was
		// selected and 3 anchors remain, index 2 is used. With nothing selected, or with no
		// anchors (size 0 gives -1), the result is -1.
		int newSelectedIndex = Math.min(getReinforcementList().getSelectedIndex(), anchors.size() - 1);

		// A fresh list model is installed rather than the old one being mutated. Revalidation then
		// lays out the list and its scroll pane for the new size.
		getReinforcementList().setModel( new ReinforcementListModel<>(this, Anchor.class) );
		getReinforcementList().revalidate();
		getReinforcementListScrollPane().revalidate();
		
		// With -1 and no anchors the selection is cleared. With -1 but some anchors, for example
		// when nothing was selected before, the first anchor is selected.
		if (newSelectedIndex >= 0) {
			getReinforcementList().setSelectedIndex(newSelectedIndex);
		} else if (anchors.isEmpty()) {
			getReinforcementList().clearSelection();
		} else {
			getReinforcementList().setSelectedIndex(0);
		}
		
		
		
		// Only AnchorFieldPanel cards are refreshed. The empty placeholder panels built below are
		// skipped, since their update does nothing.
		for (final Component component : getCardLayoutPanel().getComponents()) {
			if (component instanceof AnchorFieldPanel) {
				((AnchorFieldPanel) component).update();
			}
		}
		getCardLayoutPanel().revalidate();

		final int count1 = ProjectUtils.getProject().getReinforcementCount(Anchor.class);
		final int count2 = ProjectUtils.getProject().getCompiledReinforcementCount(CompiledAnchor.class);
		// Caption rule: nothing is added when there are no project anchors. With 3 anchors that
		// compile to 3 it shows " (3)", and with 3 that compile to 7 it shows " (3 &rArr; 7)",
		// which the HTML wrapper renders as an arrow. The same text goes to the tab at index 1,
		// the project button and the project label.
		reinforcementPropertyPanel.getTabbedPane().setTitleAt(1, "<html>" + Resource.getLabel("tirants") + (count1 > 0?(count1 != count2? " (" + count1 + " &rArr; " + count2 + ")" : " (" + count1 + ")"):"") + "</html>");
		getProjectReinforcementButton().setText("<html>" + Resource.getLabel(getLabels()[8]) + (count1 > 0?(count1 != count2? " (" + count1 + " &rArr; " + count2 + ")" : " (" + count1 + ")"):"") + "</html>");
		getProjectReinforcementLabel().setText("<html>" + Resource.getLabel(getLabels()[8]) + (count1 > 0?(count1 != count2? " (" + count1 + " &rArr; " + count2 + ")" : " (" + count1 + ")"):"") + "</html>");

		// METTRE A JOUR BOUTONS UTILISATION BD
		final int count = getReinforcementsFromDatabase().length;
		// The database count has no HTML, and the count is added in parentheses only when it is
		// above zero.
		getDatabaseReinforcementButton().setText(Resource.getLabel(getLabels()[10]) + (count > 0?" (" + count + ")":""));
		getDatabaseReinforcementLabel().setText(Resource.getLabel(getLabels()[10]) + (count > 0?" (" + count + ")":""));
		
		
	}

	@Override
	protected AbstractReinforcementFieldPanel<Anchor> createEmptyProjectReinforcementFieldPanel() {
		// A placeholder card with no reinforcement, an editable flag and the project colour. Its
		// update is a no-op and its caption is the un_tirant label. The database version below
		// differs only in colour.
		return new AbstractReinforcementFieldPanel<Anchor>(null, true, REINFORCEMENT_PROJECT_COLOR) {

			@Override
			protected void update() {}
			
			@Override
			public String getReinforcementString() {
				return Resource.getLabel("un_tirant");
			}
		};
	}

	@Override
	protected AbstractReinforcementFieldPanel<Anchor> createEmptyDatabaseReinforcementFieldPanel() {
		return new AbstractReinforcementFieldPanel<Anchor>(null, true, REINFORCEMENT_DATABASE_COLOR) {

			@Override
			protected void update() {}
			
			@Override
			public String getReinforcementString() {
				return Resource.getLabel("un_tirant");
			}
		};
	}
	
	@Override
	protected Class<? extends Tool<? super RealAnchor>> getReinforcementModificationToolClass(Anchor reinforcement) {
		// Only a RealAnchor gets AnchorModificationTool. Any other kind of Anchor falls back to
		// CompleteSelectionTool.
		if (reinforcement instanceof RealAnchor) {
			return AnchorModificationTool.class;
		}
		return CompleteSelectionTool.class;
	}

	
}
