package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.WindowConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

import org.jdom.input.SAXBuilder;

import evrilio.common.Common;
import evrilio.common.List2;
import evrilio.common.LoggedDialog;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.task.EndMode;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;
import evrilio.talren.business.result.AbstractResultManager;
import evrilio.talren.gui.FileChooser;
import evrilio.talren.gui.FileChooserType;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TalrenFileFilter;
import evrilio.talren.gui.task.InterstitialPressureMeshImportingTask;
import evrilio.talren.gui.task.TaskDialog;

/**
 * Dialog importing the mesh and the pore pressures of a PLAXIS project into a stage: a PLAXIS
 * project (.p2dx) is chosen, its calculation phases are listed, and the mesh of the chosen
 * calculated phase is read into the stage. The dialog is modal and shows itself.
 */
public class PlaxisDialog extends LoggedDialog {

    private final Stage stage;
    private File plaxisFile;
    private final JTextField fileField;
    private final DefaultMutableTreeNode rootNode;
    private final JTree phaseTree;
    private final JButton importButton;

    /**
     * @param stage the stage receiving the mesh
     */
    public PlaxisDialog(Stage stage) {
        super(MainFrame.getMainFrame(), Resource.getLabel("importer_maillage"), true);
        this.stage = stage;

        JPanel mainPanel = new JPanel(new BorderLayout(5, 5));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        setContentPane(mainPanel);

        // Choice of the PLAXIS project
        fileField = new JTextField();
        fileField.setEditable(false);
        JButton browseButton = new JButton("...");
        browseButton.addActionListener(e -> chooseFile());
        JPanel filePanel = new JPanel(new BorderLayout(5, 5));
        filePanel.add(new JLabel(Resource.getLabel("projets_plaxis_ae")), BorderLayout.WEST);
        filePanel.add(fileField, BorderLayout.CENTER);
        filePanel.add(browseButton, BorderLayout.EAST);
        mainPanel.add(filePanel, BorderLayout.NORTH);

        // Phases of the project; only a calculated phase has pore pressures to import
        rootNode = new DefaultMutableTreeNode(Resource.getLabel("phase"));
        phaseTree = new JTree(new DefaultTreeModel(rootNode));
        phaseTree.setRootVisible(false);
        phaseTree.setShowsRootHandles(false);
        phaseTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        JScrollPane treeScrollPane = new JScrollPane(phaseTree);
        treeScrollPane.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("phase")));
        mainPanel.add(treeScrollPane, BorderLayout.CENTER);

        // Buttons
        importButton = new JButton(Resource.getLabel("importer"));
        importButton.setEnabled(false);
        importButton.addActionListener(e -> importMesh());
        // Import is enabled only when a calculated phase node is selected. The hidden root or an
        // uncalculated phase keeps it off.
        phaseTree.addTreeSelectionListener(e -> importButton.setEnabled(getSelectedPhase() != null && getSelectedPhase().isCalculated()));
        JButton cancelButton = new JButton(Resource.getLabel("annuler"));
        cancelButton.addActionListener(e -> dispose());
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(importButton);
        buttonPanel.add(Box.createHorizontalStrut(20));
        buttonPanel.add(cancelButton);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setSize(new Dimension(500, 400));
        setLocationRelativeTo(MainFrame.getMainFrame());
        // The dialog is modal, so this call, and the constructor with it, returns only when the
        // dialog closes. Everything above must be ready before it.
        setVisible(true);
    }

    /**
     * @return the phase selected in the tree, or null
     */
    private PlaxisStageNode getSelectedPhase() {
        Object selected = phaseTree.getLastSelectedPathComponent();
        // Anything but a phase node, including no selection, yields null.
        return (selected instanceof PlaxisStageNode) ? (PlaxisStageNode) selected : null;
    }

    /**
     * Lets the user choose a PLAXIS project, starting from the folder of the Talren project, and
     * lists its phases.
     */
    private void chooseFile() {
        File projectFile = ProjectUtils.getProject().getFile();
        // No start folder is passed while the project has no file yet.
        File selectedFile = new FileChooser(this, Resource.getLabel("ouvrir_fichier"), FileChooserType.OPEN_DIALOG,
                projectFile == null ? null : projectFile.getParentFile(),
                new TalrenFileFilter[] { TalrenFileFilter.PLAXIS_AE_FILE_FILTER }, TalrenFileFilter.PLAXIS_AE_FILE_FILTER).getSelectedFile();
        // Cancelling keeps the previous file and phase list.
        if (selectedFile == null) {
            return;
        }
        plaxisFile = selectedFile;
        fileField.setText(selectedFile.getAbsolutePath());
        rootNode.removeAllChildren();
        // A failed read leaves plaxisFile set, with an empty or partial phase list.
        try {
            for (SmartElement phaseElement : readPhases(selectedFile)) {
                rootNode.add(new PlaxisStageNode(phaseElement));
            }
        } catch (Exception e) {
            // The error is logged and shown but not rethrown, so the dialog stays open for another
            // choice.
            Common.getLogger().warn(e.toString());
            JOptionPane.showMessageDialog(this, e.toString(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
        }
        ((DefaultTreeModel) phaseTree.getModel()).reload();
        // The reload drops the selection, so import waits for a new pick.
        importButton.setEnabled(false);
    }

    /**
     * Reads the phases of a PLAXIS project: its data file (data.plxml of the folder &lt;name&gt;.p2dxdat)
     * is converted to XML by the PLAXIS converter, as when a PLAXIS project is opened, and every
     * element holding a last step is a phase.
     */
    private static Iterable<SmartElement> readPhases(File file) throws Exception {
        // "site.p2dx" gives "site". A name without a dot gives -1, substring throws, and
        // chooseFile reports the error.
        String projectFileName = file.getName().substring(0, file.getName().lastIndexOf('.'));
        // For "site.p2dx" the data folder is "site.p2dxdat" in the same directory.
        File folderFile = new File(file.getParent() + File.separator + projectFileName.concat(".p2dxdat"));
        File projectTmpFile = new File(AbstractResultManager.TMP_DIRECTORY_PATH + File.separator + "project.plxml");
        // The data file is copied under a fixed name into the temporary directory, so the
        // converter's output lands there and not in the project folder.
        Tools.copyFile(new File(folderFile.getAbsolutePath() + File.separator + "data.plxml"), projectTmpFile);
        // The converter is started by name, so it has to be found on the system path. waitFor
        // blocks the event thread until it exits.
        Process process = new ProcessBuilder("cbin_2022", "/chs=xml", projectTmpFile.getAbsolutePath()).start();
        process.waitFor();
        // The converter writes project.xml beside its input.
        File xmlFile = new File(projectTmpFile.getAbsolutePath().substring(0, projectTmpFile.getAbsolutePath().length() - 5) + "xml");
        SmartElement rootElement;
        try (InputStream is = new FileInputStream(xmlFile)) {
            SAXBuilder saxBuilder = new SAXBuilder();
            // External entities are switched off, so parsing reads only this file and fetches
            // nothing else.
            saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            rootElement = XMLUtils.convertXMLTree(saxBuilder.build(is).getRootElement());
        }
        List2<SmartElement> phases = new SmartList<>();
        collectPhases(rootElement, phases);
        return phases;
    }

    private static void collectPhases(SmartElement element, List2<SmartElement> phases) {
        // A phase is an element with both a laststep and a number child. The search stops at a
        // phase, so nothing nested inside one is collected, and phases come in document order.
        if (element.getChild2("laststep") != null && element.getChild2("number") != null) {
            phases.add(element);
            return;
        }
        for (SmartElement child : element.getChildren2()) {
            collectPhases(child, phases);
        }
    }

    /**
     * Reads the mesh and the pore pressures of the selected phase into the stage.
     */
    private void importMesh() {
        PlaxisStageNode phase = getSelectedPhase();
        if (plaxisFile == null || phase == null) {
            return;
        }
        // This dialog closes before the task starts. The task gets the file and the phase held
        // here.
        dispose();
        // The task dialog stays open only if the task ends in error.
        new TaskDialog(EndMode.CLOSE_IF_NOT_IN_ERROR, new InterstitialPressureMeshImportingTask(stage, plaxisFile, phase));
        MainFrame.getMainFrame().updateAll();
    }
}
