/*
 * Shows the undo manager's edits as a list and moves the project to whichever edit the user
 * selects. Entry 0 holds an item with a null edit, and entries 1..n hold the manager's edits in
 * index order. The list starts on the last done edit, or on entry 0 when no edit is done. From
 * then on, each final selection is passed to undoOrRedoTo. An emptied selection is put back to the
 * current edit.
 */
package evrilio.talren.gui.wizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;

import evrilio.common.LoggedDialog;
import evrilio.common.Resource;
import evrilio.common.event.ListSelectionListenerWithArguments;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.TalrenEdit;

/**
 * Shows the history of the undoable actions.
 *
 * @see EditItem
 */
public class HistoryWizard extends LoggedDialog {
    /**
     * Creates a new HistoryWizard.
     */
    public HistoryWizard() {
        super(MainFrame.getMainFrame(), Resource.getLabel("historique"), true);

        setResizable(true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(600, 600);
        setLocationRelativeTo(MainFrame.getMainFrame());

        // Main panel
        JPanel mainPanel = new JPanel(new BorderLayout());
        setContentPane(mainPanel);

        // Components
        EditItem[] editItems = new EditItem[MainFrame.getMainFrame().getUndoManager().getEditCount() + 1];
        editItems[0] = new EditItem(null);
        for (int i = 0; i < MainFrame.getMainFrame().getUndoManager().getEditCount(); i++) {
            editItems[i + 1] = new EditItem(MainFrame.getMainFrame().getUndoManager().getEdit(i));
        }
        final JList list = new JList<>(editItems);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // With at least one edit and a last done edit, that edit is found by identity among slots
        // 1..n and selected. If it is not found, nothing is selected.
        if (editItems.length > 1) {
            TalrenEdit lastDoneEdit = MainFrame.getMainFrame().getUndoManager().getLastDoneEdit();
            if (lastDoneEdit != null) {
                for (int i = 1; i < editItems.length; i++) {
                    if (editItems[i].getTalrenEdit() == lastDoneEdit) {
                        list.setSelectedValue(editItems[i], true);
                        break;
                    }
                }
            } else {
                list.setSelectedIndex(0);
            }
        } else {
            list.setSelectedIndex(0);
        }
        // The listener is added only after the initial selection, so setting that selection calls
        // no undo or redo. The list and the item array reach the listener as arguments 0 and 1.
        list.addListSelectionListener(new ListSelectionListenerWithArguments(new Object[]{list, editItems}) {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Intermediate events during a drag or keyboard move are skipped, so undoOrRedoTo
                // runs once per settled selection.
                if (e.getValueIsAdjusting()) {
                    return;
                }
                JList list = (JList) getArgument(0);
                EditItem[] editItems = (EditItem[]) getArgument(1);
                // An empty selection is restored to the last done edit's item, or to item 0.
                // Setting it fires this listener again, which then takes the non-empty branch.
                if (list.isSelectionEmpty()) {
                    TalrenEdit lastDoneEdit = MainFrame.getMainFrame().getUndoManager().getLastDoneEdit();
                    if (lastDoneEdit != null) {
                        for (int i = 1; i < editItems.length; i++) {
                            if (editItems[i].getTalrenEdit() == lastDoneEdit) {
                                list.setSelectedValue(editItems[i], true);
                                return;
                            }
                        }
                    } else {
                        list.setSelectedIndex(0);
                    }
                } else {
                    // Item 0 passes a null edit to undoOrRedoTo.
                    MainFrame.getMainFrame().getUndoManager().undoOrRedoTo(((EditItem) list.getSelectedValue()).getTalrenEdit());
                }
            }
        });
        JScrollPane listScrollPane = new JScrollPane(list);
        listScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
        listScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
        // Scrolls the viewport to the initially selected entry.
        list.ensureIndexIsVisible(list.getSelectedIndex());
        listScrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10),
                BorderFactory.createLineBorder(Color.BLACK)));
        mainPanel.add(listScrollPane, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel();
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);

        JButton closeButton = new JButton(Resource.getLabel("fermer"));
        closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                HistoryWizard.this.dispose();
            }
        });
        buttonPanel.add(closeButton);

        JLabel label = new JLabel(Resource.getLabel("selection_provoque_retour_etat"));
        label.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
        mainPanel.add(label, BorderLayout.NORTH);

        // Shown only after the list, label and close button are all added.
        setVisible(true);
    }
}
