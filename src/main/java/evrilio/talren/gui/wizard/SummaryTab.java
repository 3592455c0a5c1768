/*
 * Shows a table model in a scrollable XTable, with a checkbox above it that switches editing on or
 * off. A cell can be edited only when the table's own rule allows it and the box is ticked. The
 * box is disabled for read-only models. Colour and pattern columns get their own renderers, and
 * every other column gets a centred formatted renderer that greys out cells that cannot be edited.
 * The SummaryTableModel constructor runs the base constructor first, then installs the model's
 * editor for each column.
 */
package evrilio.talren.gui.wizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;

import evrilio.common.Resource;
import evrilio.common.XTable;
import evrilio.common.model.PassiveDirectTableModel;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.Pattern;
import evrilio.talren.gui.TalrenSubstanceSkin;
import evrilio.talren.gui.tablemodel.ColorRenderer;
import evrilio.talren.gui.tablemodel.PatternRenderer;
import evrilio.talren.gui.tablemodel.SummaryTableModel;

/**
 * Onglet d'un tableau de résumé.
 */
public class SummaryTab extends JPanel {

	/**
	 * Modèle des données.
	 */
	private final PassiveDirectTableModel tableModel;
	/**
	 * Composant tableau.
	 */
	private final XTable table;

	public SummaryTab(PassiveDirectTableModel tableModel) {
		super(new BorderLayout());
		this.tableModel = tableModel;

		// panneau pour le bouton
		JPanel buttonPanel = new JPanel();
		add(buttonPanel, BorderLayout.NORTH);

		// case à cocher pour les cellule éditable
		final JCheckBox editableCheckBox = new JCheckBox(Resource.getLabel("mode_editable"));
		buttonPanel.add(editableCheckBox);
		editableCheckBox.setEnabled(!(tableModel instanceof ReadOnlyDirectTableModel));
		// The table field is assigned further down, but this listener only runs on a click after
		// the constructor has finished. Repainting makes the renderer recolour the cells for the
		// new editable state.
		editableCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				table.repaint();
			}
		});

		// création du tableau
		table = new XTable(tableModel) {
			@Override
			public boolean isEditable() {
				// Both conditions must hold, so unticking the box blocks editing even where the
				// base table would allow it.
				return super.isEditable() && editableCheckBox.isSelected();
			}
		};
		table.setHorizontalScrollEnabled(true);

		// instantiations du rendu formaté
		XTable.ColumnedFormattedRenderer dcfr = new XTable.ColumnedFormattedRenderer(
				tableModel,
				new Color[] {TalrenSubstanceSkin.TRANSPARENT_WHITE},
				true,
				true) {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				label.setHorizontalAlignment(SwingConstants.CENTER);
				// Editable cells are drawn in black and the others in grey.
				label.setForeground(table.isCellEditable(row, column) ? Color.BLACK : Color.GRAY);
				return label;
			}
		};
		ColorRenderer colorRenderer = new ColorRenderer();
		PatternRenderer patternRenderer = new PatternRenderer();

		// on met les bons rendus pour les colonnes
		for (int i = 0; i < table.getColumnCount(); i++) {
			// Double columns and all unmatched classes share the same renderer, so only the Color
			// and Pattern tests change the result.
			if (table.getColumnClass(i).equals(Double.class))
				table.getColumn(i).setCellRenderer(dcfr);
			else if (table.getColumnClass(i).equals(Color.class))
				table.getColumn(i).setCellRenderer(colorRenderer);
			else if (table.getColumnClass(i).equals(Pattern.class))
				table.getColumn(i).setCellRenderer(patternRenderer);
			else
				table.getColumn(i).setCellRenderer(dcfr);
		}

		// ajout panneau de défilement du tableau
		JScrollPane tableScrollPane = new JScrollPane(table);
		// Both scrollbars are given a thickness of 15 pixels.
		tableScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
		tableScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
		add(tableScrollPane, BorderLayout.CENTER);
	}

	public SummaryTab(SummaryTableModel<?> tableModel) {
		// The cast selects the base constructor, so the table exists before the editors are
		// attached. The loop takes its column count from the model, and indexes the table columns
		// by those same numbers.
		this((PassiveDirectTableModel) tableModel);
		for (int i = 0; i < tableModel.getColumnCount(); i++)
			table.getColumn(i).setCellEditor(tableModel.getEditor(i));
	}

	/**
	 * Positionne l'éditeur d'une colonne.
	 * 
	 * @param columnIndex
	 *            index de la colonne
	 * @param editor
	 *            éditeur
	 * @return l'onglet
	 */
	public SummaryTab setEditor(int columnIndex, TableCellEditor editor) {
		table.getColumn(columnIndex).setCellEditor(editor);
		// Returning the tab lets calls be chained, for example addTab(...).setEditor(2, editor).
		return this;
	}

	/**
	 * Accède au modèle du tableau.
	 * 
	 * @return modèle du tableau
	 */
	public PassiveDirectTableModel getTableModel() {
		return tableModel;
	}

}
