package evrilio.talren.gui.wizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.write.Blank;
import jxl.write.Label;
import jxl.write.NumberFormat;
import jxl.write.WritableCell;
import jxl.write.WritableCellFeatures;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import evrilio.common.Common;
import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.LoggedDialog;
import evrilio.common.ProgressMonitor;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.model.PassiveDirectTableModel;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.file.Config;
import evrilio.talren.gui.FileChooser;
import evrilio.talren.gui.FileChooserType;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TalrenFileFilter;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tablemodel.SummaryTableModel;

/**
 * Fenêtre de résumé affichant des tableaux dans des onglets.
 */
public class SummaryWizard extends LoggedDialog {

	/**
	 * Barre d'onglet.
	 */
	private final GUIFactory.PJTabbedPane tabbedPane;

	/**
	 * Filtre pour les fichiers excel.
	 */
	private final static TalrenFileFilter EXCEL_FILE_FILTER = new TalrenFileFilter() {
		@Override
		public boolean accept(File f) {
			if (f.isDirectory())
				return true;
			if (f.getPath().toLowerCase(Locale.ROOT).endsWith(".lnk")) {
				File linkedFile = FileChooser.getLinkedFile(f);
				if (linkedFile != null && linkedFile.isDirectory())
					return true;
				if (linkedFile != null && linkedFile.getName().toLowerCase(Locale.ROOT).endsWith(getExtension().toLowerCase(Locale.ROOT)))
					return true;
				return false;
			}
			if (f.getName().toLowerCase(Locale.ROOT).endsWith(".xls"))
				return true;
			return false;
		}

		@Override
		public String getDescription() {
			return Resource.getLabel("fichiers_excel");
		}

		@Override
		public String getExtension() {
			return ".xls";
		}
		
		public boolean isExclusive() {
			return true;
		}
	};

	/**
	 * Crée une fenêtre de résumé. Ajouter les tableaux avec
	 * {@link #addTab(String, Icon, PassiveDirectTableModel)}.
	 * 
	 * @param title
	 *            titre
	 * @param initialSize
	 *            taille initiale de la fenêtre
	 */
	public SummaryWizard(String title, Dimension initialSize) {
		super(MainFrame.getMainFrame(), title, true);
		JPanel mainPanel = new JPanel(new BorderLayout());
		setContentPane(mainPanel);

		// panneau des boutons
		JPanel buttonPanel = new JPanel();

		// bouton « Copier »
		JButton copyButton = new JButton(Resource.getLabel("copier"), Image.getIcon("export_clipboard_icon.png"));
		copyButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The selected tab is always a SummaryTab because addTab only inserts those.
				exportToClipboard(((SummaryTab) tabbedPane.getComponentAt(tabbedPane.getSelectedIndex())).getTableModel(), SummaryWizard.this, null);
			}
		});
		buttonPanel.add(copyButton);

		// bouton « Exporter »
		JButton exportButton = new JButton(Resource.getLabel("exporter"), Image.getIcon("export_excel_icon.png"));
		exportButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					exportToExcel(((SummaryTab) tabbedPane.getComponentAt(tabbedPane.getSelectedIndex())).getTableModel(), SummaryWizard.this, null);
				}
				catch (IOException ex) {
					Common.getLogger().error(ex, SummaryWizard.this);
				}
			}
		});
		buttonPanel.add(exportButton);

		// bouton « Fermer »
		JButton closeButton = new JButton(Resource.getLabel("fermer"));
		closeButton.setPreferredSize(new Dimension(80, 26));
		closeButton.setFont(closeButton.getFont().deriveFont(Font.BOLD));
		closeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		buttonPanel.add(closeButton);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);

		// barre des onglets
		tabbedPane = new GUIFactory.PJTabbedPane();
		mainPanel.add(tabbedPane, BorderLayout.CENTER);

		// redimensionnement
		setSize(initialSize);
		setLocationRelativeTo(MainFrame.getMainFrame());
		setResizable(true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		// undo/redo
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher() {
			@Override
			public synchronized boolean dispatchKeyEvent(KeyEvent e) {
				KeyboardFocusManager currentKeyboardFocusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
				// Undo and redo go to the main frame only while this dialog is active, so key
				// presses in other windows are left alone.
				if (currentKeyboardFocusManager.getActiveWindow() == SummaryWizard.this) {
					if (e.getID() == KeyEvent.KEY_PRESSED) {
						if (e.isControlDown()) {
							if (e.getKeyCode() == KeyEvent.VK_Z) {
								MainFrame.getMainFrame().getMenuPanel().undoAction();
								revalidate();
								repaint();
								// Returning true consumes the key event so it is not processed a
								// second time.
								return true;
							}
							if (e.getKeyCode() == KeyEvent.VK_Y) {
								MainFrame.getMainFrame().getMenuPanel().redoAction();
								revalidate();
								repaint();
								return true;
							}
						}
					}
				}
				return false;
			}
		});
	}

	/**
	 * Ajouter un onglet.
	 * 
	 * @param title
	 *            titre
	 * @param icon
	 *            icône
	 * @param tableModel
	 *            modèle des données
	 * @return l'onglet
	 */
	public SummaryTab addTab(String title, Icon icon, PassiveDirectTableModel tableModel) {
		SummaryTab tab = new SummaryTab(tableModel);
		tabbedPane.addTab(title, icon, tab);
		return tab;
	}

	/**
	 * Ajouter un onglet.
	 * 
	 * @param title
	 *            titre
	 * @param icon
	 *            icône
	 * @param tableModel
	 *            modèle des données
	 * @return l'onglet
	 */
	public SummaryTab addTab(String title, Icon icon, SummaryTableModel tableModel) {
		SummaryTab tab = new SummaryTab(tableModel);
		tabbedPane.addTab(title, icon, tab);
		return tab;
	}

	/**
	 * Exporte un modèle dans le presse papiers.
	 * 
	 * @param tableModel
	 *            modèle de tableau
	 * @param parent
	 *            fenêtre parente pour les boites de dialogues
	 * @param progressMonitor
	 *            indicateur de progression (null si aucun)
	 */
	public static void exportToClipboard(PassiveDirectTableModel tableModel, Window parent, ProgressMonitor progressMonitor) {
		exportToClipboard(tableModel, parent, progressMonitor, true);
	}

	/**
	 * Exporte un modèle dans le presse papiers.
	 * 
	 * @param tableModel
	 *            modèle de tableau
	 * @param parent
	 *            fenêtre parente pour les boites de dialogues
	 * @param progressMonitor
	 *            indicateur de progression (null si aucun)
	 * @param showConfirmation
	 *            affiche un message de confirmation à l'utilisateur si true
	 */
	public static void exportToClipboard(PassiveDirectTableModel tableModel, Window parent, ProgressMonitor progressMonitor, boolean showConfirmation) {
		// création de l'indicateur de progression si null
		if (progressMonitor == null)
			progressMonitor = new ProgressMonitor();
		progressMonitor.setPercentage(0.0);
		try {
			StringBuilder stringBuilder = new StringBuilder();
			for (int i = 0; i < tableModel.getRowCount(); i++) {
				// Progress runs from 0 up to just under 100 over the rows; 100 is set only after
				// the clipboard is written.
				progressMonitor.setPercentage(100.0 * i / tableModel.getRowCount());
				Object[] row = tableModel.getRow(i);
				for (int j = 0; j < row.length; j++) {
					stringBuilder.append(valueOf(row[j]));
					// Cells are tab-separated and rows newline-separated with no trailing
					// separator, so spreadsheets paste them into a grid.
					if (j < row.length - 1)
						stringBuilder.append("\t");
					// Stopping returns with nothing copied, and no confirmation is shown.
					if (progressMonitor.isStopped())
						return;
				}
				if (i < tableModel.getRowCount() - 1)
					stringBuilder.append("\n");
			}
			StringSelection ss = new StringSelection(stringBuilder.toString());
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, null);
			progressMonitor.setPercentage(100.0);
			if (showConfirmation)
				JOptionPane.showMessageDialog(parent, Resource.getLabel("donnees_copiees_avec_succes") + " !");
		}
		catch (Exception ex) {
			Common.getLogger().error(ex, parent);
		}
	}

	/**
	 * Valeur d'un objet.
	 * 
	 * @param o
	 *            objet
	 * @return la valeur
	 */
	private static String valueOf(Object o) {
		if (o instanceof Double)
			return ((Double) o).toString();
		if (o instanceof Integer)
			return ((Integer) o).toString();
		if (o instanceof Color)
			return "R=" + ((Color) o).getRed() + ",G=" + ((Color) o).getGreen() + ",B=" + ((Color) o).getBlue();
		// These icon file names are replaced by OK and NOK, so the icons are exported as text.
		if (o instanceof String && ((String) o).equals("activation_icon.png"))
			o = "OK";
		else if (o instanceof String && ((String) o).equals("delete_cross_icon.png"))
			o = "NOK";
		// Null values become the text "null" before conversion.
		return Tools.convertToPretty(String.valueOf(o));
	}

	/**
	 * Exporte un modèle dans un fichier excel.
	 * 
	 * @param tableModel
	 *            modèle de tableau
	 * @param parent
	 *            fenêtre parente pour les boites de dialogues
	 * @param progressMonitor
	 *            indicateur de progression (null si aucun)
	 * @throws IOException
	 *             exception d'entrée/sortie
	 */
	public static void exportToExcel(PassiveDirectTableModel tableModel, Window parent, ProgressMonitor progressMonitor) throws IOException {
		exportToExcel(tableModel, parent, progressMonitor, true);
	}

	/**
	 * Exporte un modèle dans un fichier excel.
	 * 
	 * @param tableModel
	 *            modèle de tableau
	 * @param parent
	 *            fenêtre parente pour les boites de dialogues
	 * @param progressMonitor
	 *            indicateur de progression (null si aucun)
	 * @param showConfirmation
	 *            affiche les messages de confirmation et d'erreur si true
	 * @throws IOException
	 *             exception d'entrée/sortie
	 */
	public static void exportToExcel(PassiveDirectTableModel tableModel, Window parent, ProgressMonitor progressMonitor, boolean showConfirmation)
			throws IOException {
		// création de l'indicateur de progression si null
		if (progressMonitor == null)
			progressMonitor = new ProgressMonitor();

		// choix du fichier
		File selectedFile = null;
		try {
			String lastDirectoryUsedName = Config.getConfig().getLastDirectoryUsed();
			File lastDirectoryUsed = (lastDirectoryUsedName == null) ? null : new File(lastDirectoryUsedName);
			// The chooser needs a Frame or Dialog owner; any other Window type fails the cast
			// here.
			if (parent instanceof Frame)
				selectedFile = new FileChooser(
						(Frame) parent,
						Resource.getLabel("enregistrer_sous_excel"),
						FileChooserType.SAVE_DIALOG,
						lastDirectoryUsed,
						new TalrenFileFilter[] {EXCEL_FILE_FILTER},
						EXCEL_FILE_FILTER)
						.getSelectedFile();
			else
				selectedFile = new FileChooser(
						(Dialog) parent,
						Resource.getLabel("enregistrer_sous_excel"),
						FileChooserType.SAVE_DIALOG,
						lastDirectoryUsed,
						new TalrenFileFilter[] {EXCEL_FILE_FILTER},
						EXCEL_FILE_FILTER)
						.getSelectedFile();

			// si annulation
			if (selectedFile == null)
				return;

			// rajout d'extension si nécessaire.
			if (!selectedFile.getAbsolutePath().toLowerCase(Locale.ROOT).endsWith(".xls"))
				selectedFile = new File(selectedFile.getAbsolutePath() + ".xls");

			// écrasement du fichier si nécessaire
			if (selectedFile.exists()) {
				int res = JOptionPane.showConfirmDialog(parent, Resource.getLabel("etes_vous_sur_ecraser"), Resource.getLabel("question"), JOptionPane.YES_NO_OPTION);
				// Only an explicit Yes overwrites the file.
				if (res != JOptionPane.YES_OPTION)
					return;
			}

			// création du tableur
			WritableWorkbook workbook = Workbook.createWorkbook(selectedFile);
			WritableSheet sheet = workbook.createSheet(Resource.getLabel("excel_feuille_1"), 0);

			// ajout des infos
			List2<WritableCellFormat> valueCellFormats = new SmartList<WritableCellFormat>();
			int columnIndex = 0;

			// formatage des en-têtes
			WritableCellFormat columnNameFormat = new WritableCellFormat(new WritableFont(WritableFont.TAHOMA, 10, WritableFont.BOLD));
			columnNameFormat.setAlignment(Alignment.CENTRE);
			columnNameFormat.setBackground(Colour.LIGHT_TURQUOISE);
			columnNameFormat.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.GRAY_50);
			columnNameFormat.setWrap(true);

			// formatage des cellules
			WritableCellFormat defaultValueCellFormat = new WritableCellFormat(new WritableFont(WritableFont.TAHOMA, 10));
			defaultValueCellFormat.setBackground(Colour.LIGHT_GREEN);
			defaultValueCellFormat.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.GRAY_50);

			// colorie les cellules pour l'encadrement
			for (int i = 0; i < 50; i++) // nombre de colonnes impossible à connaitre a priori
				for (int j = 0; j <= 6; j++) // 7 lignes
					sheet.addCell(new Blank(i, j, defaultValueCellFormat));

			// informations
			sheet.addCell(
					new Label(
							0,
							0,
							Resource.getLabel("date_exportation")
									+ " : "
									+ DateFormat.getDateTimeInstance(
											DateFormat.MEDIUM,
											DateFormat.MEDIUM,
											Config.getConfig().getLanguage().getLocale())
											.format(new Date()),
							defaultValueCellFormat));

			// infos du projet
			Project project = ProjectUtils.getProject();
			File file = project.getFile();
			if (file != null)
				sheet.addCell(
						new Label(
								0,
								1,
								Resource.getLabel("chemin_projet") + " : " + file.getAbsolutePath(),
								defaultValueCellFormat));
			sheet.addCell(
					new Label(
							0,
							2,
							Resource.getLabel("titre_projet") + " : " + project.getCalculationTitle(),
							defaultValueCellFormat));
			sheet.addCell(
					new Label(
							0,
							3,
							Resource.getLabel("affaire_projet") + " : " + project.getBusinessNumber(),
							defaultValueCellFormat));

			// remplissage du tableau
			for (int i = 0; i < tableModel.getColumnCount(); i++) {
				progressMonitor.setPercentage(100.0 * i / tableModel.getColumnCount());
				String columnName = Tools.convertToPretty(tableModel.getColumnName(i));
				if (columnName == null)
					columnName = "";
				Label columnNameLabel = new Label(
						columnIndex + i,
						8,
						columnName.replace(" ", "\n"),
						columnNameFormat);
				WritableCellFeatures columnNameWritableCellFeatures = new WritableCellFeatures();
				// Tooltips must have at least as many entries as there are columns, since they are
				// read by column index.
				columnNameWritableCellFeatures.setComment(Tools.convertToPretty(tableModel.getTooltips()[i]));
				columnNameLabel.setCellFeatures(columnNameWritableCellFeatures);
				sheet.addCell(columnNameLabel);
				for (int j = 0; j < tableModel.getRowCount(); j++) {
					// A stop request leaves the workbook unwritten and unclosed.
					if (progressMonitor.isStopped())
						return;

					// traitement des valeurs
					Object value = tableModel.getValueAt(j, i);
					if (value instanceof String) {
						try {
							value = Tools.convertToPretty((String) value);
							if (((String) value).equals("activation_icon.png"))
								value = "OK";
							else if (((String) value).equals("delete_cross_icon.png"))
								value = "NOK";
						}
						catch (Exception ex) {
							// laisse la valeur originelle.
						}
					}

					// converti les « String » en « Nombre » autant que possible
					if (value instanceof String && !((String) value).isEmpty()) {
						try {
							value = new Integer((String) value);
						}
						catch (NumberFormatException ex) {
							try {
								value = new Double((String) value);
							}
							catch (NumberFormatException exc) {
								try {
									value = new Double(((String) value).replace(",", "."));
								}
								catch (NumberFormatException e) {
									// va s'écrire en tant que String
								}
							}
						}
					}

					Object o;
					if (value instanceof Double) { // si réel
						Formatter formatter = tableModel.getFormatterFor(tableModel.getColumnName(i));
						// Only a DecimalFormat pattern carries over to the cell; any other
						// formatter falls back to the default cell format.
						if (formatter != null && formatter.getFormat() instanceof DecimalFormat) {
							DecimalFormat decimalFormat = (DecimalFormat) formatter.getFormat();
							WritableCellFormat valueCellFormat = new WritableCellFormat(
									new WritableFont(WritableFont.TAHOMA, 10),
									new NumberFormat(decimalFormat.toPattern()));
							valueCellFormat.setBackground(Colour.LIGHT_GREEN);
							valueCellFormat.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.GRAY_50);
							// Identical number formats are reused rather than duplicated, so each
							// distinct pattern is kept only once.
							int found = -1;
							for (int k = 0; k < valueCellFormats.size(); k++)
								if (valueCellFormats.get(k).equals(valueCellFormat))
									found = k;
							if (found > -1)
								valueCellFormat = valueCellFormats.get(found);
							else
								valueCellFormats.add(valueCellFormat);
							o = new jxl.write.Number(
									columnIndex + i,
									j + 9,
									(Double) value,
									valueCellFormat);
						}
						else
							o = new jxl.write.Number(
									columnIndex + i,
									j + 9,
									(Double) value,
									defaultValueCellFormat);
					}
					else if (value instanceof Integer) // si entier
						o = new jxl.write.Number(
								columnIndex + i,
								j + 9,
								((Integer) value).doubleValue(),
								defaultValueCellFormat);
					else if (value instanceof Color) { // si couleur
						String s = "R=" + ((Color) value).getRed() + ",G=" + ((Color) value).getGreen() + ",B=" + ((Color) value).getBlue();
						o = new Label(
								columnIndex + i,
								j + 9,
								s,
								defaultValueCellFormat);
					}
					else if (value == null) // valeur nulle
						o = new Label(
								columnIndex + i,
								j + 9,
								"",
								defaultValueCellFormat);
					else
						// si String ou autre : écrit une chaine de caractère.
						o = new Label(
								columnIndex + i,
								j + 9,
								value.toString(),
								defaultValueCellFormat);
					sheet.addCell((WritableCell) o);
				}

				// redimensionne la colonne
				sheet.setColumnView(columnIndex + i, 15);
			}
			// A narrow width 5 column follows the table, and columnIndex moves past it.
			sheet.setColumnView(columnIndex + tableModel.getColumnCount(), 5);
			columnIndex += (tableModel.getColumnCount() + 1);

			// redimensionne la ligne de titre
			sheet.setRowView(8, 1000);

			// écriture du classeur et fermeture
			workbook.write();
			workbook.close();
			if (showConfirmation)
				JOptionPane.showMessageDialog(parent, Resource.getLabel("donnees_exportees_avec_succes") + "\n"
						+ selectedFile.getAbsolutePath());
		}
		catch (RowsExceededException ex) {
			Common.getLogger().error(ex, parent);
		}
		catch (WriteException ex) {
			Common.getLogger().error(ex, parent);
		}
		catch (FileNotFoundException ex) {
			// Without confirmation, a locked or unreachable file is passed to the caller instead
			// of being reported to the user.
			if (!showConfirmation)
				throw ex;
			JOptionPane.showMessageDialog(
					parent,
					Resource.getLabel("erreur_fichier_bloque") + "\n"
							+ ((selectedFile == null) ? "null" : selectedFile.getAbsolutePath()),
					Resource.getLabel("erreur"),
					JOptionPane.ERROR_MESSAGE);
		}
		catch (IOException ex) {
			// This check never matches, because FileNotFoundException is caught by the clause
			// above.
			if (ex instanceof FileNotFoundException)
				throw ex;
			if (!showConfirmation)
				throw ex;
			JOptionPane.showMessageDialog(
					parent,
					Resource.getLabel("erreur_fichier_inconnue") + "\n"
							+ ((selectedFile == null) ? "null" : selectedFile.getAbsolutePath()),
					Resource.getLabel("erreur"),
					JOptionPane.ERROR_MESSAGE);
		}
		catch (Exception ex) {
			Common.getLogger().error(ex, parent);
		}
	}

}
