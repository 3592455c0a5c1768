/*
 * Supplies the strut-specific parts that AbstractReinforcementTabPanel needs to manage struts kept
 * in two stores: the current project from ProjectUtils.getProject(), and the ReinforcementDatabase
 * singleton. Each override reads or edits one of these stores, builds a new strut or strut family
 * placed at the smart point from PropertyPanelUtils, or builds field panels and labels for
 * display. update() rebuilds the list from the project, keeps the selection in range, refreshes
 * each StrutFieldPanel, and rewrites the tab, button and label titles with counts. The label array
 * from createLabels() is read by position, so its order matters.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.Color;
import java.awt.Component;

import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.talren.business.CompiledStrut;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealStrut;
import evrilio.talren.business.Strut;
import evrilio.talren.business.StrutFamily;
import evrilio.talren.business.StrutUtils;
import evrilio.talren.file.ReinforcementDatabase;
import evrilio.talren.gui.tool.CompleteSelectionTool;
import evrilio.talren.gui.tool.StrutModificationTool;
import evrilio.talren.gui.tool.Tool;
import evrilio.talren.gui.worker.ImportWorker;
import evrilio.talren.gui.worker.StrutImportWorker;

public class StrutTabPanel extends AbstractReinforcementTabPanel<Strut, RealStrut> {

	public StrutTabPanel(
		ReinforcementPropertyPanel reinforcementPropertyPanel) {
		super(reinforcementPropertyPanel);
	}

	@Override
	protected ImportWorker<Strut> getImportWorker() {
		return new StrutImportWorker();
	}

	@Override
	protected Sequence<Strut> getReinforcementsFromProject() {
		return ProjectUtils.getProject().getReinforcements(Strut.class);
	}

	@Override
	protected Class<Strut> getReinforcementClass() {
		return Strut.class;
	}

	@Override
	protected int getCompiledReinforcementCountFromProject() {
		return ProjectUtils.getProject().getCompiledReinforcementCount(
			CompiledStrut.class);
	}

	@Override
	protected RealStrut[] getReinforcementsFromDatabase() {
		return ReinforcementDatabase.getDatabase().getStruts();
	}

	/**
	 * Scans the database struts for an exact, case-sensitive name match and returns false when the
	 * database holds none.
	 */
	@Override
	protected boolean databaseReinforcementAlreadyExists(String name) {
		for (RealStrut strut : ReinforcementDatabase.getDatabase().getStruts()) {
			if (strut.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected boolean projectReinforcementAlreadyExists(String name) {
		// Same exact-name check as for the database, but over the project's struts, which are
		// fetched again on each call.
		for (Strut strut : getReinforcementsFromProject()) {
			if (strut.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected int getDatabaseReinforcementCount() {
		return ReinforcementDatabase.getDatabase().getStrutCount();
	}

	@Override
	protected RealStrut getNewReinforcementInstance() {
		// Builds a single strut tied to the current project and named by StrutUtils, then places
		// it at the smart point used for new objects.
		RealStrut strut =
			new RealStrut(ProjectUtils.getProject(),
				StrutUtils.generateNextStrutName());

		strut.setPoint(PropertyPanelUtils.getSmartPointForNewObjects());

		return strut;
	}

	@Override
	protected StrutFamily getNewReinforcementFamilyInstance() {
		StrutFamily strutFamily =
			new StrutFamily(ProjectUtils.getProject());
		// The name schema is the generated family name, then a space, then the literal %n token.
		strutFamily.getNameOperator().setSchema(
			StrutUtils.generateNextStrutFamilyName() + " " + "%n");
		strutFamily.getPointOperator().setInitialPoint(
			PropertyPanelUtils.getSmartPointForNewObjects());
		return strutFamily;
	}

	/**
	 * Two removal overloads exist, one by list position and one by instance, so the caller can use
	 * either one.
	 */
	@Override
	protected void removeDatabaseReinforcement(int index) {
		ReinforcementDatabase.getDatabase().removeStrut(index);
	}

	@Override
	protected void removeDatabaseReinforcement(RealStrut reinforcement) {
		ReinforcementDatabase.getDatabase().removeStrut(reinforcement);
	}

	@Override
	protected void addDatabaseReinforcement(RealStrut reinforcement) {
		ReinforcementDatabase.getDatabase().addStrut(reinforcement);
	}

	@Override
	protected RealStrut cloneReinforcement(RealStrut reinforcement,
		boolean keepComments) {
		// Clones inside the current project; the overload below clones into newProject instead.
		return reinforcement.cloneStrut(keepComments);
	}

	@Override
	protected RealStrut cloneReinforcement(RealStrut reinforcement,
		Project newProject, boolean keepComments) {
		return reinforcement.cloneStrut(newProject, keepComments);
	}

	@Override
	protected AbstractReinforcementFieldPanel<Strut> createReinforcementFieldPanel(
		Strut reinforcement, boolean editable, Color background) {
		return new StrutFieldPanel(this, reinforcement, editable, background);
	}

	@Override
	protected String[] createLabels() {
		// Entries are resource label keys. update() reads indices 8 and 10 for the project and
		// database titles, so reordering them changes which text appears.
		String[] tab = new String[23];
		tab[0] = "add_new_strut";
		tab[1] = "add_new_strut_tip";
		tab[2] = "delete_project_strut";
		tab[3] = "delete_project_strut_tip";
		tab[4] = "export_2_project_strut";
		tab[5] = "export_2_project_strut_tip";
		tab[6] = "import_2_database_strut";
		tab[7] = "import_2_database_strut_tip";
		tab[8] = "buton_de_projet";
		tab[9] = "buton_de_projet_tip";
		tab[10] = "buton_de_base_donnee";
		tab[11] = "buton_de_base_donnee_tip";
		tab[12] = "delete_database_strut";
		tab[13] = "delete_database_strut_tip";
		tab[14] = "nouveau_buton";
		tab[15] = "dupliquer_buton";
		tab[16] = "supprimer_tous_butons";
		tab[17] = "ajouter_buton_seul";
		tab[18] = "ajouter_famille_butons";
		tab[19] = "importer_butons_depuis";
		tab[20] = "importer_butons_depuis_presse_papiers";
		tab[21] = "importer_butons_depuis_txt";
		tab[22] = "liste_des_butons_du_projet";
		return tab;
	}

	@Override
	protected void update() {
		Sequence<Strut> struts =
			ProjectUtils.getProject().getReinforcements(Strut.class);
		// Clamps the old selection to the new last index. With selection 5 and 3 struts it becomes
		// 2. With no selection (-1) or an empty project it stays negative.
		int newSelectedIndex =
			Math.min(getReinforcementList().getSelectedIndex(),
				struts.size() - 1);
		// JList.setModel clears the selection, which is why the clamped index is computed before
		// the model is replaced.
		getReinforcementList().setModel(
			new ReinforcementListModel<>(this,
				getReinforcementClass()));
		getReinforcementList().revalidate();
		getReinforcementListScrollPane().revalidate();

		// A negative index while struts exist means nothing was selected before, so the first
		// strut is selected.
		if (newSelectedIndex >= 0) {
			getReinforcementList().setSelectedIndex(newSelectedIndex);
		} else if (struts.isEmpty()) {
			getReinforcementList().clearSelection();
		} else {
			getReinforcementList().setSelectedIndex(0);
		}

		// Only StrutFieldPanel cards are refreshed; the placeholder panels created below have
		// empty update methods.
		for (Component component : getCardLayoutPanel()
			.getComponents()) {
			if (component instanceof StrutFieldPanel) {
				((StrutFieldPanel) component).update();
			}
		}
		getCardLayoutPanel().revalidate();

		// count1 is the number of project struts and count2 the number of compiled struts. For 4
		// and 6 the suffix is " (4 &rArr; 6)", for 4 and 4 it is " (4)", and for 0 there is no
		// suffix.
		int count1 =
			ProjectUtils.getProject().getReinforcementCount(Strut.class);
		int count2 =
			ProjectUtils.getProject()
				.getCompiledReinforcementCount(CompiledStrut.class);
		// Sets the title of tab 3 in the parent tabbed pane. It is wrapped in html so the arrow
		// entity renders; the button and label below repeat the same suffix.
		reinforcementPropertyPanel.getTabbedPane().setTitleAt(
			3,
			"<html>"
				+ Resource.getLabel("butons")
				+ (count1 > 0 ? (count1 != count2 ? (" (" + count1
					+ " &rArr; " + count2 + ")") : (" (" + count1 + ")"))
					: "") + "</html>");
		getProjectReinforcementButton()
			.setText(
				"<html>"
					+ Resource.getLabel(getLabels()[8])
					+ (count1 > 0 ? (count1 != count2 ? (" (" + count1
						+ " &rArr; " + count2 + ")") : (" (" + count1 + ")"))
						: "") + "</html>");
		getProjectReinforcementLabel().setText(
			"<html>"
				+ Resource.getLabel(getLabels()[8])
				+ (count1 > 0 ? (count1 != count2 ? (" (" + count1
					+ " &rArr; " + count2 + ")") : (" (" + count1 + ")")) : "")
				+ "</html>");

		// Database struts have no compiled form, so only a plain count is shown, and these texts
		// are not html-wrapped.
		int count = getReinforcementsFromDatabase().length;
		getDatabaseReinforcementButton().setText(
			Resource.getLabel(getLabels()[10])
				+ (count > 0 ? (" (" + count + ")") : ""));
		getDatabaseReinforcementLabel().setText(
			Resource.getLabel(getLabels()[10])
				+ (count > 0 ? (" (" + count + ")") : ""));

	}

	@Override
	protected AbstractReinforcementFieldPanel<Strut> createEmptyProjectReinforcementFieldPanel() {
		// Placeholder card in the project colour with no strut and an empty update; its text comes
		// from the un_buton label.
		return new AbstractReinforcementFieldPanel<Strut>(null, true,
			REINFORCEMENT_PROJECT_COLOR) {
			@Override
			protected void update() {
			}

			@Override
			public String getReinforcementString() {
				return Resource.getLabel("un_buton");
			}
		};
	}

	@Override
	protected AbstractReinforcementFieldPanel<Strut> createEmptyDatabaseReinforcementFieldPanel() {
		// Same placeholder as for the project, but in the database colour.
		return new AbstractReinforcementFieldPanel<Strut>(null, true,
			REINFORCEMENT_DATABASE_COLOR) {
			@Override
			protected void update() {
			}

			@Override
			public String getReinforcementString() {
				return Resource.getLabel("un_buton");
			}
		};
	}

	@Override
	protected Class<? extends Tool<? super RealStrut>> getReinforcementModificationToolClass(
		Strut reinforcement) {
		// A RealStrut opens the strut modification tool; any other Strut falls back to the
		// complete selection tool.
		if (reinforcement instanceof RealStrut) {
			return StrutModificationTool.class;
		}
		return CompleteSelectionTool.class;
	}
}
