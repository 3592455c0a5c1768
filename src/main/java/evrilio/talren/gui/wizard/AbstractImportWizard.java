/*
 * Shows a dialog that previews whitespace-separated text as a grid and turns each chosen row into
 * a new object through an ImportWorker. The content is parsed once into a padded string grid. Each
 * column gets a pair of combo boxes: one picks the FieldWorker that writes that column into the
 * object, the other picks the source unit. The table reads those selections on every repaint to
 * format cells and grey out skipped ones. On import, each row in the first-to-last range becomes
 * one created object, which every column's FieldWorker updates in turn before it is added, and the
 * import is then finalized.
 */
package evrilio.talren.gui.wizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableCellRenderer;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.LoggedDialog;
import evrilio.common.Nameable;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.common.model.ReadOnlyLabelModel;
import evrilio.talren.business.Unit;
import evrilio.talren.business.Units;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.worker.FieldWorker;
import evrilio.talren.gui.worker.ImportMessage;
import evrilio.talren.gui.worker.ImportWorker;

/**
 * Subclasses supply the ImportWorker, the raw text and the title; the constructor builds, sizes
 * and shows the whole dialog, so no further setup call is needed.
 */
public abstract class AbstractImportWizard<N extends Nameable> extends LoggedDialog {

    /**
     * Creates, fills, adds and removes the imported objects, and supplies the FieldWorker choices
     * offered for every column.
     */
    private final ImportWorker<N> importWorker;

    /**
     * Enabled only while at least one column maps to a FieldWorker other than the leading
     * no-import entry; it stays disabled when there is no data.
     */
    private final JButton importButton;
    private final JButton cancelButton;

    private final JTable table;
    private final JPanel tablePanel;

    /**
     * One per grid column, index-aligned with the table columns and with unitComboBoxes; index 0
     * of each always holds noImportFieldWorker. Both arrays are empty when the content held no
     * data.
     */
    private final GUIFactory.PJComboBox<FieldWorker<N>>[] fieldWorkerComboBoxes;
    private final GUIFactory.PJComboBox<Unit>[] unitComboBoxes;

    /**
     * Item indices equal table row indices, and the listeners keep the first index no greater than
     * the last.
     */
    private final GUIFactory.PJComboBox<String> firstLineComboBox;
    private final GUIFactory.PJComboBox<String> lastLineComboBox;
    private final JCheckBox deleteBeforeImportCheckBox;

    /**
     * Its text is computed from the two line combo boxes each time it is repainted, so the line
     * listeners repaint it rather than set a value.
     */
    private final GUIFactory.PJLabel creationCountLabel;

    /**
     * Default choice for a column that must be skipped: the cell text passes through unchanged,
     * the object is returned untouched, and NO_UNIT is the only unit offered.
     */
    private final FieldWorker<N> noImportFieldWorker =
            new FieldWorker<>() {
        @Override
        public String getName() {
            return Resource.getLabel("pas_import");
        }
        @Override
        public String formatValue(String s, Unit u) {
            return s;
        }
        @Override
        public N setValueOnObject(String value, Unit sourceUnit, N object, ImportReport importReport) {
            return object;
        }
        @Override
        public Sequence<Unit> getAvailableSourceUnits() {
            return new SmartList<Unit>().add2(Units.NO_UNIT);
        }
        @Override
        public Unit getDefaultSourceUnit() {
            return Units.NO_UNIT;
        }
        @Override
        public Function<Unit, String> getSourceUnitPresenter() {
            return Unit::getRawUnit;
        }
    };

    /**
     * The generic combo-box arrays can only be created raw and then cast, hence the suppressed
     * warning.
     */
    @SuppressWarnings("unchecked")
    protected AbstractImportWizard(ImportWorker<N> importWorker, String content, String title) {
        super(MainFrame.getMainFrame(), title, true);
        this.importWorker = importWorker;
        tablePanel = new JPanel(new BorderLayout());

        // A local is used because the final table field may only be assigned once, after the
        // try/catch has settled whether the content held any data.
        JTable tempTable;
        try {
            // Throws IllegalArgumentException when every line is blank, which lands in the catch
            // below.
            ContentTableModel tableModel = new ContentTableModel(content);
            tempTable = new JTable(tableModel);
            tempTable.setDefaultRenderer(String.class, new ContentRenderer());
            // The listener reads the table field instead of tempTable; this works because mouse
            // events only arrive after that field is assigned.
            tempTable.addMouseListener(
                    new MouseAdapter() {
                        @Override
                        public void mousePressed(MouseEvent e) {
                            // rowAtPoint gives -1 for a click below the last row, which clears the
                            // selection.
                            int row = table.rowAtPoint(e.getPoint());
                            if (row < 0) {
                                table.clearSelection();
                            }
                        }
                    });
            tempTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            tempTable.getTableHeader().setResizingAllowed(false);
            tempTable.getTableHeader().setReorderingAllowed(false);
            JScrollPane tableScrollPane = new JScrollPane(tempTable);
            tableScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
            tableScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
            tableScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            tableScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
            tablePanel.add(tableScrollPane, BorderLayout.CENTER);
            tablePanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("contenu_presse_papiers")));
        }
        catch (IllegalArgumentException ex) {
            tablePanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("pas_donnees_a_importer")));
            tempTable = null;
        }
        table = tempTable;

        if (table != null) {
            int columnCount = table.getModel().getColumnCount();

            // Column count comes from the padded grid, so every row has the same width and each
            // column gets exactly one pair of combo boxes.
            fieldWorkerComboBoxes = (GUIFactory.PJComboBox<FieldWorker<N>>[]) new GUIFactory.PJComboBox[columnCount];
            unitComboBoxes = (GUIFactory.PJComboBox<Unit>[]) new GUIFactory.PJComboBox[columnCount];

            JPanel comboBoxPanel = new JPanel(new GridLayout(1, columnCount));
            Sequence<FieldWorker<? super N>> rawFieldWorkers = importWorker.getFieldWorkers();
            for (int i = 0; i < columnCount; i++) {
                // Each column gets its own list, with the no-import entry first and the worker's
                // FieldWorkers after it, so index 0 always means skip the column.
                List2<FieldWorker<? super N>> fieldWorkers = new SmartList(rawFieldWorkers.size());
                fieldWorkers.add(noImportFieldWorker);
                fieldWorkers.addAll(rawFieldWorkers);
                // Default choices are set before the listener is attached below, so setting them
                // fires no listener.
                fieldWorkerComboBoxes[i] = GUIFactory.createComboBox(fieldWorkers.stream().toArray(FieldWorker[]::new));
                // Each column defaults to the field following the one chosen for the previous column
                if (i == 0) {
                    if (fieldWorkerComboBoxes[i].getItemCount() == 1) {
                        fieldWorkerComboBoxes[i].setSelectedIndex(0);
                    }
                    else {
                        fieldWorkerComboBoxes[i].setSelectedIndex(1);
                    }
                }
                else {
                    int selectedIndexOfPreviousComboBox = fieldWorkerComboBoxes[i - 1].getSelectedIndex();
                    if (selectedIndexOfPreviousComboBox == fieldWorkerComboBoxes[i].getItemCount() - 1) {
                        fieldWorkerComboBoxes[i].setSelectedIndex(0);
                    }
                    else if (selectedIndexOfPreviousComboBox == 0) {
                        fieldWorkerComboBoxes[i].setSelectedIndex(0);
                    }
                    else {
                        fieldWorkerComboBoxes[i].setSelectedIndex(selectedIndexOfPreviousComboBox + 1);
                    }
                }

                final int column = i;
                fieldWorkerComboBoxes[i].addItemListener(new ItemListener() {
                    @Override
                    public void itemStateChanged(ItemEvent e) {
                        // Changing the selection fires DESELECTED for the old item and SELECTED
                        // for the new one; only the second is handled, so the work runs once.
                        if (e.getStateChange() == ItemEvent.DESELECTED) {
                            return;
                        }
                        // The unit list is rebuilt from the new FieldWorker and reset to its
                        // default unit; the repaint then reformats the column and updates its
                        // black or grey state.
                        unitComboBoxes[column].setNewValues(fieldWorkerComboBoxes[column].getSelectedItem2().getAvailableSourceUnits().stream().toArray(Unit[]::new));
                        unitComboBoxes[column].setSelectedItem2(fieldWorkerComboBoxes[column].getSelectedItem2().getDefaultSourceUnit());
                        table.repaint();

                        // Same rule as the initial enablement further down: at least one column
                        // must import something.
                        boolean enabled = false;
                        for (JComboBox comboBox : fieldWorkerComboBoxes) {
                            if (comboBox.getSelectedIndex() > 0) {
                                enabled = true;
                                break;
                            }
                        }
                        importButton.setEnabled(enabled);
                    }
                });
                fieldWorkerComboBoxes[i].setRenderer(new ListCellRenderer<FieldWorker<N>>() {
                    private final DefaultListCellRenderer defaultRenderer = new DefaultListCellRenderer();
                    @Override
                    public Component getListCellRendererComponent(JList<? extends FieldWorker<N>> list, FieldWorker<N> value, int index, boolean isSelected, boolean cellHasFocus) {
                        JLabel label = (JLabel) defaultRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                        // Shows the FieldWorker's name rather than its toString text.
                        label.setText(value.getName());
                        return label;
                    }
                });
                // Initial units come from the default FieldWorker chosen above, matching what the
                // item listener would set.
                unitComboBoxes[i] = GUIFactory.createComboBox(fieldWorkerComboBoxes[i].getSelectedItem2().getAvailableSourceUnits().stream().toArray(Unit[]::new));
                unitComboBoxes[i].setSelectedItem2(fieldWorkerComboBoxes[i].getSelectedItem2().getDefaultSourceUnit());
                unitComboBoxes[i].addItemListener(new ItemListener() {
                    @Override
                    public void itemStateChanged(ItemEvent e) {
                        table.repaint();
                    }
                });
                unitComboBoxes[i].setRenderer(new ListCellRenderer<Unit>() {
                    private final DefaultListCellRenderer defaultRenderer = new DefaultListCellRenderer();
                    @Override
                    public Component getListCellRendererComponent(JList<? extends Unit> list, Unit value, int index, boolean isSelected, boolean cellHasFocus) {
                        JLabel label = (JLabel) defaultRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                        // Unit labels use the presenter of the column's current FieldWorker, so
                        // the same Unit can be shown differently depending on the chosen field.
                        label.setText(fieldWorkerComboBoxes[column].getSelectedItem2().getSourceUnitPresenter().apply(value));
                        return label;
                    }
                });
                JPanel panel = new JPanel(new GridLayout(2, 1));
                panel.add(fieldWorkerComboBoxes[i]);
                panel.add(unitComboBoxes[i]);
                comboBoxPanel.add(panel);
            }

            tablePanel.add(comboBoxPanel, BorderLayout.SOUTH);
        }
        else {
            // Empty arrays keep the import loop, the enablement loop and the renderer working when
            // there is no data.
            fieldWorkerComboBoxes = new GUIFactory.PJComboBox[0];
            unitComboBoxes = new GUIFactory.PJComboBox[0];
        }

        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(tablePanel, BorderLayout.CENTER);

        JPanel bottomPanel = new JPanel(new BorderLayout());
        JPanel optionPanel = new JPanel(new GridLayout(3, 1));
        optionPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("options")));
        // The fixed height gives the three option rows their room in the bottom panel.
        optionPanel.setPreferredSize(new Dimension(1000, 110));
        JPanel buttonPanel = new JPanel();
        bottomPanel.add(buttonPanel, BorderLayout.SOUTH);
        bottomPanel.add(optionPanel, BorderLayout.CENTER);

        importButton = new JButton(Resource.getLabel("importer"));
        boolean enabled = false;
        if (table != null) {
            for (JComboBox comboBox : fieldWorkerComboBoxes) {
                if (comboBox.getSelectedIndex() > 0) {
                    enabled = true;
                    break;
                }
            }
        }
        importButton.setEnabled(enabled);
        importButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // One report collects messages from removal, creation, every field update, adding
                // and finalizing.
                ImportReport importReport = new ImportReport();
                if (deleteBeforeImportCheckBox.isSelected()) {
                    // Existing objects are removed before any row is created, so the new rows are
                    // not removed with them.
                    importWorker.removeObjects(importReport);
                }

                // getValueAt on this model returns the value after the column's formatValue, so
                // setValueOnObject receives formatted text rather than the raw cell.
                ContentTableModel sourceTableModel = (ContentTableModel)table.getModel();

                // Both bounds are inclusive: with first index 2 and last index 5, rows 2 to 5 give
                // four objects.
                for (int i = firstLineComboBox.getSelectedIndex() ; i <= lastLineComboBox.getSelectedIndex() ; i++ ) {
                    N object = importWorker.createObject(importReport);
                    for (int j = 0 ; j < fieldWorkerComboBoxes.length ; j++ ) {
                        // setValueOnObject may return a different object; the returned one is
                        // passed to the next column and finally added.
                        object = fieldWorkerComboBoxes[j].getSelectedItem2().setValueOnObject((String)sourceTableModel.getValueAt(i, j), unitComboBoxes[j].getSelectedItem2(), object, importReport);
                    }
                    importWorker.addObject(object, importReport);
                }
                // Called once after all rows, even when the range yielded objects whose fields all
                // came from skipped columns.
                importWorker.finalizeImport(importReport);

                if (importReport.hasImportMessages()) {
                    StringBuilder stringBuilder = new StringBuilder(Resource.getLabel("importation_ok_mais_attention") + "\r\n\r\n");
                    ImportMessage[] importMessages = importReport.getImportMessages();
                    // Only the first 12 messages are shown
                    for (int i = 0 ; i < importMessages.length ; i++ ) {
                        // With 15 messages, messages 0 to 11 are shown, then the note about hidden
                        // messages; with exactly 12, the loop ends before index 12 and no note is
                        // shown.
                        if (i == 12) {
                            stringBuilder.append(Resource.getLabel("autres_messages_non_affiches") + "\r\n\r\n");
                            break;
                        }
                        stringBuilder.append(importMessages[i].getMessage() + "\r\n\r\n");
                    }
                    JOptionPane.showMessageDialog(AbstractImportWizard.this, stringBuilder.toString());
                }

                // The dialog closes after an import whether or not messages were shown.
                dispose();
            }
        });
        cancelButton = new JButton(Resource.getLabel("annuler"));
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });

        buttonPanel.add(importButton);
        buttonPanel.add(Box.createHorizontalStrut(20));
        buttonPanel.add(cancelButton);

        JPanel tempPanel = new JPanel();
        tempPanel.add(new JLabel(Resource.getLabel("cases_noires_seront_importees")));
        deleteBeforeImportCheckBox = new JCheckBox(Resource.getLabel("supprimer_elements_existants_avant_importation"));
        // Removal is offered only when the worker reports existing objects.
        deleteBeforeImportCheckBox.setEnabled(importWorker.objectsExist());
        tempPanel.add(Box.createHorizontalStrut(20));
        tempPanel.add(deleteBeforeImportCheckBox);
        optionPanel.add(tempPanel);

        if (table != null) {
            // Built only now, but the renderer reads these combo boxes; painting happens after
            // setVisible, by which time they exist.
            firstLineComboBox = GUIFactory.createComboBox(createInSelectionRows(table.getRowCount()));
            firstLineComboBox.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    // Pushing the last line forward keeps the range non-empty; with last at index
                    // 3, choosing first index 5 moves last to 5 as well.
                    if (firstLineComboBox.getSelectedIndex() > lastLineComboBox.getSelectedIndex()) {
                        lastLineComboBox.setSelectedIndex(firstLineComboBox.getSelectedIndex());
                    }
                    table.repaint();
                    // creationCountLabel is assigned further down; this runs only on later user
                    // changes, after that assignment.
                    creationCountLabel.repaint();
                }
            });
            lastLineComboBox = GUIFactory.createComboBox(createInSelectionRows(table.getRowCount()));
            // Selects the final row so the whole grid is imported by default; this runs before its
            // listener is attached, so it does not reach creationCountLabel while that is still
            // unassigned.
            lastLineComboBox.setSelectedIndex(table.getRowCount() - 1);
            lastLineComboBox.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    // Mirrors the first-line rule: moving last above first drags first down to it.
                    if (lastLineComboBox.getSelectedIndex() < firstLineComboBox.getSelectedIndex()) {
                        firstLineComboBox.setSelectedIndex(lastLineComboBox.getSelectedIndex());
                    }
                    table.repaint();
                    creationCountLabel.repaint();
                }
            });
        }
        else {
            // Single blank placeholders, disabled, so the line row still lays out and reads index
            // 0 when there is no data.
            firstLineComboBox = GUIFactory.createComboBox(new String[]{" "});
            firstLineComboBox.setEnabled(false);
            lastLineComboBox = GUIFactory.createComboBox(new String[]{" "});
            lastLineComboBox.setEnabled(false);
        }
        tempPanel = new JPanel();

        tempPanel.add(new JLabel(Resource.getLabel("premiere_ligne_a_importer")));
        tempPanel.add(firstLineComboBox);
        tempPanel.add(Box.createHorizontalStrut(50));
        tempPanel.add(new JLabel(Resource.getLabel("derniere_ligne_a_importer")));
        tempPanel.add(lastLineComboBox);
        optionPanel.add(tempPanel);

        tempPanel = new JPanel();
        creationCountLabel = new GUIFactory.PJLabel(new ReadOnlyLabelModel() {
            @Override
            public String getText() {
                if (table == null) {
                    return Resource.getLabel("nombre_elements_a_creer") + " : " + 0;
                }
                // Inclusive count: first index 0 and last index 9 give 10 elements.
                return Resource.getLabel("nombre_elements_a_creer") + " : " + (lastLineComboBox.getSelectedIndex() - firstLineComboBox.getSelectedIndex() + 1);
            }
        });
        creationCountLabel.setPreferredSize(new Dimension(250, 20));
        tempPanel.add(creationCountLabel);
        optionPanel.add(tempPanel);

        mainPanel.add(bottomPanel, BorderLayout.SOUTH);
        setContentPane(mainPanel);
        // Width is 90 pixels per column, at least 590 and at most the screen width: 4 columns give
        // 590, 10 give 900. With no data it is 590.
        setSize(table != null ? Math.min(Math.max(90 * table.getColumnCount(), 590), Toolkit.getDefaultToolkit().getScreenSize().width) : 590, 500);
        setLocationRelativeTo(MainFrame.getMainFrame());
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setVisible(true);
    }

    /**
     * Labels are one-based for display, so item i reads as row i + 1 while its index still matches
     * table row i.
     */
    private static String[] createInSelectionRows(int rowsCount) {
        String[] inSelectionRows = new String[rowsCount];
        for (int i = 0 ; i < inSelectionRows.length ; i++) {
            inSelectionRows[i] = Resource.getLabel("ligne2") + " " + (i + 1);
        }
        return inSelectionRows;
    }

    /**
     * Holds the parsed text; returned values depend on the outer class's combo boxes, so the
     * display changes with the current column choices.
     */
    private class ContentTableModel extends ReadOnlyDirectTableModel {
        private final String[][] content;

        private ContentTableModel(String importContent) {
            List2<String[]> list = new SmartList<>();
            // Any \r left by Windows line endings is removed by the trim below.
            String[] lines = importContent.split("\n");
            int maxWidth = 0;
            for (String line : lines) {
                // Blank lines are dropped, so row indices count only the lines that have content.
                if (!line.trim().isEmpty()) {
                    // Splitting on single whitespace characters keeps empty cells: two tabs
                    // between values give an empty middle cell, so columns stay aligned.
                    String[] cells = line.trim().split("\\s");
                    if (cells.length > maxWidth) {
                        maxWidth = cells.length;
                    }
                    list.add(cells);
                }
            }
            // Thrown so that a grid with no rows never exists; the constructor catches it and
            // shows the no-data border.
            if (list.isEmpty()) {
                throw new IllegalArgumentException("invalid content");
            }
            // Pad every line to the widest one with empty cells
            content = new String[list.size()][];
            for (int i = 0 ; i < content.length ; i++ ) {
                String[] lineStrings = list.get(i);
                String[] line = new String[maxWidth];
                for (int j = 0 ; j < lineStrings.length ; j++) {
                    if ((lineStrings[j] != null) && !lineStrings[j].isEmpty()) {
                        line[j] = lineStrings[j];
                    }
                    else {
                        line[j] = "";
                    }
                }
                for (int j = lineStrings.length ; j < line.length ; j++) {
                    line[j] = "";
                }
                content[i] = line;
            }
        }

        @Override
        public Formatter getFormatterFor(String columnName) {
            return GUIFactory.DECIMAL_FORMATTER_0;
        }

        @Override
        public String getStringForRow(int rowIndex) {
            return "";
        }

        @Override
        public String[] getTooltips() {
            String[] tooltips = new String[getColumnCount()];
            for (int i = 0 ; i < tooltips.length ; i++) {
                tooltips[i] = null;
            }
            return tooltips;
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            return String.class;
        }

        /**
         * The zero guard only matters for an empty grid, which the constructor rejects; otherwise
         * the width of row 0 is the padded width shared by every row.
         */
        @Override
        public int getColumnCount() {
            if (getRowCount() == 0) {
                return 0;
            }
            return content[0].length;
        }

        @Override
        public String getColumnName(int columnIndex) {
            return Resource.getLabel("colonne") + " " + (columnIndex + 1);
        }

        @Override
        public int getRowCount() {
            return content.length;
        }

        /**
         * Formats through the column's FieldWorker and unit. Any failure, including a
         * NullPointerException if this is called before the combo box arrays are filled, falls
         * back to the raw cell, and an out-of-range index gives the empty string.
         */
        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            try {
                return fieldWorkerComboBoxes[columnIndex].getSelectedItem2().formatValue(content[rowIndex][columnIndex], unitComboBoxes[columnIndex].getSelectedItem2());
            }
            catch (Exception e) {
                try {
                    return content[rowIndex][columnIndex];
                }
                catch (ArrayIndexOutOfBoundsException e2) {
                    return "";
                }
            }
        }
    }

    /**
     * Marks in black the cells that will be imported: rows inside the chosen line range in columns
     * whose FieldWorker is not the no-import entry. All other cells are grey.
     */
    private class ContentRenderer extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            JLabel label = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if ((row >= firstLineComboBox.getSelectedIndex()) && (row <= lastLineComboBox.getSelectedIndex()) &&
                    ((fieldWorkerComboBoxes == null) || (fieldWorkerComboBoxes[column] == null) || (fieldWorkerComboBoxes[column].getSelectedIndex() != 0))) {
                label.setForeground(Color.BLACK);
            }
            else {
                label.setForeground(Color.GRAY);
            }
            return label;
        }
    }
}
