/*
 * Shows the anisotropy curve of the soil layer held by the enclosing AnisotropyPropertyPanel as a
 * table, with Tab and Enter moving between editable cells. The table model receives this panel,
 * which exposes the owning AnisotropyPropertyPanel through its getter. On every render the layer
 * is checked for points whose angle is out of range. Those rows get a highlight colour and a
 * tooltip giving the point number.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.common.XTable;
import evrilio.talren.business.control.AnisotropyValueInvalidAngleError;
import evrilio.talren.gui.TalrenSubstanceSkin;
import evrilio.talren.gui.tablemodel.AnisotropyCurveTableModel;

/**
 * 
 * A Panel of anisotropic curve, shown as a table.
 */
public class AnisotropyCurvePanel extends JPanel {
	private final AnisotropyPropertyPanel anisotropyPropertyPanel;
	private final XTable table;
	private final AnisotropyCurveTableModel anisotropyCurveTableModel;
	private final JScrollPane scrollPane;

	/**
	 * Constructor
	 * @param anisotropyPropertyPanel JPanel : contains this panel
	 */
	public AnisotropyCurvePanel(final AnisotropyPropertyPanel anisotropyPropertyPanel) {
		super(new BorderLayout());
		this.anisotropyPropertyPanel = anisotropyPropertyPanel;

		anisotropyCurveTableModel = new AnisotropyCurveTableModel(this);

		table = new XTable(anisotropyCurveTableModel) {
			@Override
			public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
				final Component c = super.prepareRenderer(renderer, row, column);
				if (c instanceof JComponent) {
					final JComponent jc = (JComponent) c;
					// The out-of-range points are recomputed for each cell painted, so the
					// highlight follows edits without any stored state.
					int[] array = AnisotropyValueInvalidAngleError.pointsWithAngleOutOfRange(anisotropyPropertyPanel.getSoilLayer());
					// The view row is compared directly with the point indexes returned by the
					// check.
					if (Tools.contains(array, row)) {
						jc.setBackground(SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);
						// The tooltip numbers points from 1, so row 0 is reported as point 1.
						jc.setToolTipText(Resource.getLabel("angle_hors_limite_erreur", "%u", "" + (row+1)));
					} else {
						jc.setToolTipText(null);
					}
				}
				return c;
			}
		};
		
		// Each EditableCellFocusAction is created only for its effect on the table and is not kept
		// in a field. The four strokes cover forward and backward moves with Tab and Enter.
		new EditableCellFocusAction(table, KeyStroke.getKeyStroke("TAB"));
		new EditableCellFocusAction(table, KeyStroke.getKeyStroke("shift TAB"));
		new EditableCellFocusAction(table, KeyStroke.getKeyStroke("ENTER"));
		new EditableCellFocusAction(table, KeyStroke.getKeyStroke("shift ENTER"));
		table.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(anisotropyCurveTableModel, new Color[] {TalrenSubstanceSkin.TRANSPARENT_WHITE}, true, true));
		table.setDefaultEditor(Double.class, new SmartCellEditor());
		// Column 0 gets a plain centred renderer, which replaces the Double renderer set above for
		// that column only.
		final DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
		defaultTableCellRenderer.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
		table.getColumnModel().getColumn(0).setCellRenderer(defaultTableCellRenderer);
		final JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		scrollPane = new JScrollPane(table);
		scrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15,15));
		scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15,15));
		table.setPreferredScrollableViewportSize(new Dimension(200, 160));
		table.setFillsViewportHeight(true);
		table.getTableHeader().setResizingAllowed(false);
		table.setRowHeight(20);
		add(topPanel, BorderLayout.NORTH);
		add(scrollPane, BorderLayout.CENTER);
		// The widths are set after the table is built, so all its columns exist in the column
		// model.
		initColumnWidth(table);
	}
	
	/**
	 * Column 0 gets a preferred width of 1 so it takes as little space as the layout allows. Every
	 * other column is sized to fit its header cell.
	 */
	private void initColumnWidth(XTable table) {
		TableColumn column = null;
		for (int i = 0; i < table.getColumnCount(); i++) {
			column = table.getColumnModel().getColumn(i);
			if (i == 0) {
				column.setPreferredWidth(1);
			} else {
				column.sizeWidthToFit();
			}
		}
	}

	/**
	 * 
	 * @return JPanel : contains this panel
	 */
	public AnisotropyPropertyPanel getAnisotropyPropertyPanel() {
		return anisotropyPropertyPanel;
	}	
}
