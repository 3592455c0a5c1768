/*
 * Supplies the nail-specific hooks of the generic reinforcement tab panel: each override ties one
 * base-class operation to the Nail objects of the current project or to the RealNail entries of
 * the reinforcement database. The project is fetched through ProjectUtils.getProject() and the
 * database through ReinforcementDatabase.getDatabase() on every call, so nothing is cached here.
 * update() rebuilds the list model and restores a selection. It also refreshes the tab, button and
 * label texts with the project, compiled and database counts. createLabels returns resource keys
 * that are read back by position, such as indices 8 and 10 in update().
 */
package evrilio.talren.gui.propertypanel;

import java.awt.Color;
import java.awt.Component;

import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.Nail;
import evrilio.talren.business.NailFamily;
import evrilio.talren.business.NailUtils;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealNail;
import evrilio.talren.file.ReinforcementDatabase;
import evrilio.talren.gui.tool.CompleteSelectionTool;
import evrilio.talren.gui.tool.NailModificationTool;
import evrilio.talren.gui.tool.Tool;
import evrilio.talren.gui.worker.ImportWorker;
import evrilio.talren.gui.worker.NailImportWorker;

/**
 * <p>
 * Nail tab panel for the {@link ReinforcementPropertyPanel} panel
 * </p>
 */
public class NailTabPanel extends AbstractReinforcementTabPanel<Nail, RealNail>
{
    /**
     * Constructor of a new nail tab panel for the given reinforcement property panel
     * 
     * @param reinforcementPropertyPanel the reinforcement property panel
     */
    public NailTabPanel(ReinforcementPropertyPanel reinforcementPropertyPanel)
    {
        // All widget construction happens in the base class, which calls the hooks below.
        super(reinforcementPropertyPanel);
    }

    @Override
    protected ImportWorker<Nail> getImportWorker()
    {
        // A new worker is returned on each call.
        return new NailImportWorker();
    }

    @Override
    protected Sequence<Nail> getReinforcementsFromProject()
    {
        return ProjectUtils.getProject().getReinforcements(Nail.class);
    }

    @Override
    protected Class<Nail> getReinforcementClass()
    {
        return Nail.class;
    }

    @Override
    protected int getCompiledReinforcementCountFromProject()
    {
        // This compiled count can differ from the plain nail count; update() shows the two counts
        // side by side when they differ.
        return ProjectUtils.getProject().getCompiledReinforcementCount(CompiledNail.class);
    }

    @Override
    protected RealNail[] getReinforcementsFromDatabase()
    {
        return ReinforcementDatabase.getDatabase().getNails();
    }

    @Override
    protected boolean databaseReinforcementAlreadyExists(String name)
    {
        // This is a linear scan with exact, case-sensitive name matching, and it returns on the
        // first match.
        for (RealNail nail : ReinforcementDatabase.getDatabase().getNails())
        {
            if (nail.getName().equals(name))
            {
                return true;
            }
        }

        return false;
    }

    @Override
    protected boolean projectReinforcementAlreadyExists(String name)
    {
        // The same exact-name scan as above, over the nails of the current project.
        for (Nail nail : ProjectUtils.getProject().getReinforcements(Nail.class))
        {
            if (nail.getName().equals(name))
            {
                return true;
            }
        }

        return false;
    }

    @Override
    protected int getDatabaseReinforcementCount()
    {
        return ReinforcementDatabase.getDatabase().getNailCount();
    }

    @Override
    protected RealNail getNewReinforcementInstance()
    {
        // The new nail gets the next generated name and a starting point from PropertyPanelUtils,
        // and it is not added to the project here.
        RealNail nail = new RealNail(
            ProjectUtils.getProject(),
            NailUtils.generateNextNailName());
        nail.setPoint(PropertyPanelUtils.getSmartPointForNewObjects());
        return nail;
    }

    @Override
    protected NailFamily getNewReinforcementFamilyInstance()
    {
        // Default name schema: next family name followed by the element number token
        NailFamily nailFamily = new NailFamily(ProjectUtils.getProject());
        // The space keeps the generated family name apart from the element token in each member's
        // name.
        nailFamily.getNameOperator().setSchema(
            NailUtils.generateNextNailFamilyName() + " " + "%n");
        nailFamily.getPointOperator().setInitialPoint(
            PropertyPanelUtils.getSmartPointForNewObjects());
        return nailFamily;
    }

    @Override
    protected void removeDatabaseReinforcement(int index)
    {
        // Removal is offered both by position and by instance so that the base class can use
        // whichever it holds.
        ReinforcementDatabase.getDatabase().removeNail(index);
    }

    @Override
    protected void removeDatabaseReinforcement(RealNail reinforcement)
    {
        ReinforcementDatabase.getDatabase().removeNail(reinforcement);
    }

    @Override
    protected void addDatabaseReinforcement(RealNail reinforcement)
    {
        ReinforcementDatabase.getDatabase().addNail(reinforcement);
    }

    @Override
    protected RealNail cloneReinforcement(RealNail reinforcement, boolean keepComments)
    {
        // Without a project argument the clone is made by cloneNail(keepComments); the overload
        // below passes the target project for moves between projects.
        return reinforcement.cloneNail(keepComments);
    }

    @Override
    protected RealNail cloneReinforcement(RealNail reinforcement, Project newProject, boolean keepComments)
    {
        return reinforcement.cloneNail(newProject, keepComments);
    }

    @Override
    protected AbstractReinforcementFieldPanel<Nail> createReinforcementFieldPanel(
        Nail reinforcement, boolean editable, Color backgroundColor)
    {
        // The field panel receives this tab so that it can call back into it.
        return new NailFieldPanel(this, reinforcement, editable, backgroundColor);
    }

    @Override
    protected String[] createLabels()
    {
        String[] labels;
        int i = 0;
        // The array holds exactly 23 keys, and their order is part of the contract: index 8 is the
        // project nail label and index 10 the database nail label used in update().
        labels = new String[23];

        labels[i++] = "add_new_nail";
        labels[i++] = "add_new_nail_tip";
        labels[i++] = "delete_project_nail";
        labels[i++] = "delete_project_nail_tip";
        labels[i++] = "export_2_project_nail";
        labels[i++] = "export_2_project_nail_tip";
        labels[i++] = "import_2_database_nail";
        labels[i++] = "import_2_database_nail_tip";
        labels[i++] = "clou_de_projet";
        labels[i++] = "clou_de_projet_tip";
        labels[i++] = "clou_de_base_donnee";
        labels[i++] = "clou_de_base_donnee_tip";
        labels[i++] = "delete_database_nail";
        labels[i++] = "delete_database_nail_tip";
        labels[i++] = "nouveau_clou";
        labels[i++] = "dupliquer_clou";
        labels[i++] = "supprimer_tous_clous";
        labels[i++] = "ajouter_clou_seul";
        labels[i++] = "ajouter_famille_clous";
        labels[i++] = "importer_clous_depuis";
        labels[i++] = "importer_clous_depuis_presse_papiers";
        labels[i++] = "importer_clous_depuis_txt";
        labels[i++] = "liste_des_clous_du_projet";
        return labels;
    }

    @Override
    protected void update()
    {
        Sequence<Nail> nails = ProjectUtils.getProject().getReinforcements(Nail.class);

        // We will try to keep the previous selection when only one nail has been removed.
        int newSelectedIndex = Math.min(getReinforcementList().getSelectedIndex(), nails.size() - 1);
        // JList.setModel clears the selection, so the index is computed before this line and
        // applied after it.
        getReinforcementList().setModel(new ReinforcementListModel<>(this, getReinforcementClass()));
        getReinforcementList().revalidate();
        getReinforcementListScrollPane().revalidate();

        // For example, with the fourth of four nails selected (index 3) and one nail removed,
        // min(3, 2) = 2 selects the new last nail. With nothing selected the index is -1: an empty
        // list is cleared, and otherwise the first nail is selected.
        if (newSelectedIndex >= 0)
        {
            // After the revalidate of the list model, we can set the selection again
            getReinforcementList().setSelectedIndex(newSelectedIndex);
        }
        else if (nails.isEmpty())
        {
            getReinforcementList().clearSelection();
        }
        else
        {
            getReinforcementList().setSelectedIndex(0);
        }

        // Only NailFieldPanel cards are refreshed, and the placeholder panels created below are
        // skipped.
        for (Component component : getCardLayoutPanel().getComponents())
        {
            if (component instanceof NailFieldPanel)
            {
                ((NailFieldPanel)component).update();
            }
        }

        getCardLayoutPanel().revalidate();

        // Updates the button labels
        int count1 = ProjectUtils.getProject().getReinforcementCount(Nail.class);
        int count2 = ProjectUtils.getProject().getCompiledReinforcementCount(CompiledNail.class);

        // Tab 0 shows "<label> (3 &rArr; 5)" for 3 nails compiling to 5, "<label> (3)" when the
        // counts match, and the bare label with no nails; the html wrapper makes the &rArr; entity
        // render as an arrow.
        reinforcementPropertyPanel.getTabbedPane().setTitleAt(0, "<html>"
                + Resource.getLabel("clous")
                + (count1 > 0 ?
                        count1 != count2 ? " (" + count1 + " &rArr; " + count2 + ")" : " (" + count1 + ")" : "")
                + "</html>");

        getProjectReinforcementButton().setText("<html>"
                + Resource.getLabel(getLabels()[8]) // Project nail
                + (count1 > 0 ? count1 != count2 ? " (" + count1 + " &rArr; " + count2 + ")" : " (" + count1 + ")" : "")
                + "</html>");

        getProjectReinforcementLabel().setText("<html>"
                + Resource.getLabel(getLabels()[8]) // Project nail
                + (count1 > 0 ? count1 != count2 ? " (" + count1 + " &rArr; " + count2 + ")" : " (" + count1 + ")" : "")
                + "</html>");

        // Database nails have no compiled form, so their count is a single number in plain text.
        int count = getReinforcementsFromDatabase().length;
        getDatabaseReinforcementButton().setText(Resource.getLabel(getLabels()[10])
                + (count > 0 ? " (" + count + ")" : ""));

        getDatabaseReinforcementLabel().setText(Resource.getLabel(getLabels()[10])
                + (count > 0 ? " (" + count + ")" : ""));
    }

    @Override
    protected AbstractReinforcementFieldPanel<Nail> createEmptyProjectReinforcementFieldPanel()
    {
        // This placeholder panel has no nail and its update does nothing; it only provides the
        // "un_clou" text.
        return new AbstractReinforcementFieldPanel<Nail>(null, true, REINFORCEMENT_PROJECT_COLOR)
        {
            protected void update()
            {}

            public String getReinforcementString()
            {
                return Resource.getLabel("un_clou");
            }
        };
    }

    @Override
    protected AbstractReinforcementFieldPanel<Nail> createEmptyDatabaseReinforcementFieldPanel()
    {
        return new AbstractReinforcementFieldPanel<Nail>(null, true, REINFORCEMENT_DATABASE_COLOR)
        {
            protected void update()
            {}

            public String getReinforcementString()
            {
                return Resource.getLabel("un_clou");
            }
        };
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected Class<? extends Tool<? super RealNail>> getReinforcementModificationToolClass(Nail reinforcement)
    {
        // The tool is chosen from the runtime type of the nail.
        if(reinforcement instanceof RealNail)
        {
            return NailModificationTool.class;
        }
        else
        {
            // This is not RealNail => we can only select the target point, not modify it.
            return CompleteSelectionTool.class;
        }
    }
}
