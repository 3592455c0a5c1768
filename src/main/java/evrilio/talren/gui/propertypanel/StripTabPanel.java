/*
 * Connects the generic reinforcement tab to strips. Each override supplies one strip-specific
 * piece: reading strips from the current project or the shared reinforcement database, creating,
 * cloning, adding or removing them, or choosing label keys, field panels and modification tools.
 * Every read goes to ProjectUtils.getProject() or ReinforcementDatabase.getDatabase() at call
 * time, so nothing is cached in this class. update() is the refresh path: it rebuilds the list
 * model, restores a valid selection, refreshes the strip field panels, and rewrites the tab,
 * button and label titles with the current project and database counts.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.Color;
import java.awt.Component;

import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.talren.business.CompiledStrip;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealStrip;
import evrilio.talren.business.Strip;
import evrilio.talren.business.StripFamily;
import evrilio.talren.business.StripUtils;
import evrilio.talren.file.ReinforcementDatabase;
import evrilio.talren.gui.tool.CompleteSelectionTool;
import evrilio.talren.gui.tool.StripModificationTool;
import evrilio.talren.gui.tool.Tool;
import evrilio.talren.gui.worker.ImportWorker;
import evrilio.talren.gui.worker.StripImportWorker;

public class StripTabPanel extends AbstractReinforcementTabPanel<Strip, RealStrip> {

	/**
	 * Constructor.
	 * @param reinforcementPropertyPanel	Parent panel
	 */
	public StripTabPanel(ReinforcementPropertyPanel reinforcementPropertyPanel) {
		super(reinforcementPropertyPanel);
	}

	@Override
	protected ImportWorker<Strip> getImportWorker() {

		return new StripImportWorker();
	}

	@Override
	protected Sequence<Strip> getReinforcementsFromProject() {

		return ProjectUtils.getProject().getReinforcements(Strip.class);
	}

	@Override
	protected Class<Strip> getReinforcementClass() {

		return Strip.class;
	}

	@Override
	protected int getCompiledReinforcementCountFromProject() {

		return ProjectUtils.getProject().getCompiledReinforcementCount(CompiledStrip.class);
	}

	@Override
	protected RealStrip[] getReinforcementsFromDatabase() {

		return ReinforcementDatabase.getDatabase().getStrips();
	}

	/**
	 * Scans every database strip and compares names with exact, case-sensitive equals. It returns
	 * true at the first match and false when the database holds no strips.
	 */
	@Override
	protected boolean databaseReinforcementAlreadyExists(String name) {

		for (RealStrip reinforcement : ReinforcementDatabase.getDatabase().getStrips()) {
			if (reinforcement.getName().equals(name))
				return true;
		}

		return false;
	}

	/**
	 * Runs the same exact-name scan as the database check, but over the project's strips, which
	 * getReinforcementsFromProject fetches fresh on each call.
	 */
	@Override
	protected boolean projectReinforcementAlreadyExists(String name) {

		for (Strip reinforcement : getReinforcementsFromProject()) {
			if (reinforcement.getName().equals(name))
				return true;
		}

		return false;
	}

	@Override
	protected int getDatabaseReinforcementCount() {

		return ReinforcementDatabase.getDatabase().getStripCount();
	}

	/**
	 * A new strip takes the next generated strip name and starts at the point PropertyPanelUtils
	 * computes for new objects.
	 */
	@Override
	protected RealStrip getNewReinforcementInstance() {

		RealStrip strip = new RealStrip(ProjectUtils.getProject(), StripUtils.generateNextStripName());
		strip.setPoint(PropertyPanelUtils.getSmartPointForNewObjects());

		return strip;
	}

	/**
	 * The family's name schema is the next family name followed by a space and the %n token. Its
	 * point operator starts at the same smart point a single new strip would use.
	 */
	@Override
	protected StripFamily getNewReinforcementFamilyInstance() {

		StripFamily stripFamily = new StripFamily(ProjectUtils.getProject());

		stripFamily.getNameOperator().setSchema(StripUtils.generateNextStripFamilyName() + " %n");
		stripFamily.getPointOperator().setInitialPoint(PropertyPanelUtils.getSmartPointForNewObjects());

		return stripFamily;
	}

	/**
	 * There are two removal overloads: this one removes by position in the database strip list,
	 * and the next removes by instance.
	 */
	@Override
	protected void removeDatabaseReinforcement(int index) {

		ReinforcementDatabase.getDatabase().removeStrip(index);
	}

	@Override
	protected void removeDatabaseReinforcement(RealStrip reinforcement) {

		ReinforcementDatabase.getDatabase().removeStrip(reinforcement);
	}

	@Override
	protected void addDatabaseReinforcement(RealStrip reinforcement) {

		ReinforcementDatabase.getDatabase().addStrip(reinforcement);
	}

	/**
	 * Clones within the strip's own project, while the overload below clones into newProject.
	 * keepComments is passed through unchanged in both.
	 */
	@Override
	protected RealStrip cloneReinforcement(RealStrip reinforcement, boolean keepComments) {

		return reinforcement.cloneStrip(keepComments);
	}

	@Override
	protected RealStrip cloneReinforcement(RealStrip reinforcement, Project newProject, boolean keepComments) {

		return reinforcement.cloneStrip(newProject, keepComments);
	}

	@Override
	protected AbstractReinforcementFieldPanel<Strip> createReinforcementFieldPanel(Strip reinforcement, boolean editableOrigin, Color background) {

		return new StripFieldPanel(this, reinforcement, editableOrigin, background);
	}

	/**
	 * Entry positions matter. The first fourteen entries are key and tooltip pairs, followed by
	 * single context-menu keys. update() reads index 8 (bande_de_projet) and index 10
	 * (bande_de_base_donnee), so inserting or moving entries before them changes those titles.
	 */
	@Override
	protected String[] createLabels() {

		return new String[] {
			"add_new_strip", "add_new_strip_tip", // new project reinforcement
			"delete_project_strip", "delete_project_strip_tip", // delete project reinforcement
			"export_2_project_strip", "export_2_project_strip_tip", // export to project reinforcement
			"import_2_database_strip", "import_2_database_strip_tip", // import to database reinforcement
			"bande_de_projet", "bande_de_projet_tip", // project reinforcement
			"bande_de_base_donnee", "bande_de_base_donnee_tip", // database reinforcement
			"delete_database_strip", "delete_database_strip_tip", // delete database reinforcement
			"nouvelle_bande", // context menu reinforcement
			"dupliquer_bande", // context menu reinforcement
			"supprimer_tous_bandes", // context menu reinforcement
			"ajouter_bande_seule", // context menu reinforcement
			"ajouter_famille_bandes", // context menu reinforcement
			"importer_bandes_depuis", // context menu reinforcement
			"importer_bandes_depuis_presse_papiers", // context menu reinforcement
			"importer_bandes_depuis_txt", // context menu reinforcement
			"liste_des_bandes_du_projet" // project reinforcement list
		};
	}

	@Override
	protected void update() {

		// Backup last reinforcement index
		Sequence<Strip> sequence = ProjectUtils.getProject().getReinforcements(Strip.class);
		// Clamps the old selection to the new strip count before the model is replaced. Example:
		// row 4 selected with 3 strips left gives min(4, 2) = 2. No selection gives -1, which then
		// leads to clearing the selection if the project has no strips, or to selecting row 0
		// otherwise.
		int backupIndex = Math.min(getReinforcementList().getSelectedIndex(), sequence.size()-1);

		// Replace list model
		getReinforcementList().setModel(new ReinforcementListModel<>(this, getReinforcementClass()));
		getReinforcementList().revalidate();
		getReinforcementListScrollPane().revalidate();

		// Compute next selected index
		if(backupIndex >= 0)
			getReinforcementList().setSelectedIndex(backupIndex);
		else if(sequence.isEmpty())
			getReinforcementList().clearSelection();
		else
			getReinforcementList().setSelectedIndex(0);

		// Update components
		for(Component c : getCardLayoutPanel().getComponents()) {
			// Only real strip field panels are refreshed. The placeholder panels built further
			// down are not StripFieldPanel instances and are skipped.
			if(c instanceof StripFieldPanel) {
				((StripFieldPanel)c).update();
			}
		}

		// Revalidate component
		getCardLayoutPanel().revalidate();

		// Update reinforcement tabbed pane title
		int projectReinforcementCount = ProjectUtils.getProject().getReinforcementCount(Strip.class);
		int projectCompiledReinforcementCount = ProjectUtils.getProject().getCompiledReinforcementCount(CompiledStrip.class);
		// Title suffix examples: 5 strips compiling to 8 gives "(5 ⇒ 8)", 5 compiling to 5 gives
		// "(5)", and no strips gives no suffix. The html wrapper is what lets Swing render the
		// &rArr; entity. The tab rewritten is the one at index 2 of the parent tabbed pane.
		reinforcementPropertyPanel.getTabbedPane().setTitleAt(2, "<html>"
				+ Resource.getLabel("bandes")
				+ (projectReinforcementCount > 0 ? (projectReinforcementCount != projectCompiledReinforcementCount ? " (" + projectReinforcementCount + " &rArr; " + projectCompiledReinforcementCount + ")" : " (" + projectReinforcementCount + ")") : "")
				+ "</html>");

		// Update project reinforcements titles
		getProjectReinforcementButton().setText("<html>"
				+ Resource.getLabel(getLabels()[8])
				+ (projectReinforcementCount > 0 ? (projectReinforcementCount != projectCompiledReinforcementCount ? " (" + projectReinforcementCount + " &rArr; " + projectCompiledReinforcementCount + ")" : " (" + projectReinforcementCount + ")") : "")
				+ "</html>");
		// The label gets the same text as the button, so both show the same project and compiled
		// counts.
		getProjectReinforcementLabel().setText("<html>"
				+ Resource.getLabel(getLabels()[8])
				+ (projectReinforcementCount > 0 ? (projectReinforcementCount != projectCompiledReinforcementCount ? " (" + projectReinforcementCount + " &rArr; " + projectCompiledReinforcementCount + ")" : " (" + projectReinforcementCount + ")") : "")
				+ "</html>");

		// Update database reinforcements titles
		int databaseReinforcementCount = getReinforcementsFromDatabase().length;
		// Database titles show only the plain count, with no html wrapper and no compiled figure.
		// An empty database shows the bare label.
		getDatabaseReinforcementButton().setText(Resource.getLabel(getLabels()[10])
				+ (databaseReinforcementCount > 0 ? " (" + databaseReinforcementCount + ")" : ""));
		getDatabaseReinforcementLabel().setText(Resource.getLabel(getLabels()[10])
				+ (databaseReinforcementCount > 0 ? " (" + databaseReinforcementCount + ")" : ""));
	}

	@Override
	protected AbstractReinforcementFieldPanel<Strip> createEmptyProjectReinforcementFieldPanel() {

		// Placeholder panel with a null reinforcement, a no-op update and only the generic strip
		// label. The database variant below differs only in its background colour.
		return new AbstractReinforcementFieldPanel<Strip>(null, true, REINFORCEMENT_PROJECT_COLOR) {

			@Override
			protected void update() {

			}

			@Override
			public String getReinforcementString() {

				return Resource.getLabel("une_bande");
			}

		};
	}

	@Override
	protected AbstractReinforcementFieldPanel<Strip> createEmptyDatabaseReinforcementFieldPanel() {

		return new AbstractReinforcementFieldPanel<Strip>(null, true, REINFORCEMENT_DATABASE_COLOR) {

			@Override
			protected void update() {

			}

			@Override
			public String getReinforcementString() {

				return Resource.getLabel("une_bande");
			}

		};
	}

	/**
	 * A RealStrip gets the strip modification tool. Any other Strip subtype gets the complete
	 * selection tool.
	 */
	@Override
	protected Class<? extends Tool<? super RealStrip>> getReinforcementModificationToolClass(Strip reinforcement) {

		if(reinforcement instanceof RealStrip) {
			return StripModificationTool.class;
		} else {
			return CompleteSelectionTool.class;
		}
	}
}
