/*
 * Shows a print preview dialog in which the user picks print items by scope, pages through their
 * rendered pages on a scaled Sheet, adds or edits comment blocks, and saves every page to a PDF.
 * Each change runs four calls in a fixed order: updateTree rebuilds the checkable item panels for
 * the chosen PrintConfiguration, updatePages collects pages from the checked panels and goes back
 * to the first page, resizeAndRefresh fits the sheet to the current page, and updatePrintWizard
 * sets the button states and repaints. The page list, current index, page count and scale are
 * exposed through public getters, and Sheet and ItemPanel receive this dialog when they are built.
 * PDF export renders the pages on a single background thread and checks a CancelDialog between
 * steps.
 */
package evrilio.talren.gui.print;

import de.rototor.pdfbox.graphics2d.PdfBoxGraphics2D;
import de.rototor.pdfbox.graphics2d.PdfBoxGraphics2DFontTextDrawer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.io.FileNotFoundException;
import java.text.DecimalFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.util.Matrix;

import evrilio.common.Common;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.LoggedDialog;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.model.LabelModel;
import evrilio.common.model.ReadOnlyLabelModel;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.business.VersionType;
import evrilio.talren.file.Config;
import evrilio.talren.gui.FileChooser;
import evrilio.talren.gui.FileChooserType;
import evrilio.talren.gui.Launcher;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TalrenFileFilter;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.print.block.ModifiableTextBlock;
import evrilio.talren.gui.print.block.TextBlockModificationWizard;
import evrilio.talren.gui.print.page.ModifiablePage;
import evrilio.talren.gui.print.page.Page;
import evrilio.talren.gui.print.pdf.PDFDocument;
import evrilio.talren.gui.print.printitem.DataPrintItem;
import evrilio.talren.gui.print.printitem.EarthPressureResultsPrintItem;
import evrilio.talren.gui.print.printitem.FailureSurfaceResultsPrintItem;
import evrilio.talren.gui.print.printitem.GraphicsPrintItem;
import evrilio.talren.gui.print.printitem.PrintItem;
import evrilio.talren.gui.print.printitem.ReinforcementResultsPrintItem;
import evrilio.talren.gui.print.printitem.SliceResultsPrintItem;
import evrilio.talren.gui.print.printitem.StagingMapPrintItem;
import evrilio.talren.gui.print.printitem.VariabilityResultsPrintItem;
import evrilio.talren.gui.print.printitem.WallResultsPrintItem;

/**
 * Dialog holding the preview state: the ordered page list, the zero-based current page and the
 * preview scale, which are changed only through the update methods and setScale.
 */
public class PrintWizard extends LoggedDialog
{
	/**
	 * Horizontal margin in pixels taken off the right panel width before resizeAndRefresh computes
	 * the fit scale; COEFFICIENT_Y does the same vertically.
	 */
	private static final double COEFFICIENT_X = 20;
	private static final double COEFFICIENT_Y = 20;
	/**
	 * One worker thread shared by every wizard instance, so PDF exports queue up and run one at a
	 * time in the order they were submitted, while the Swing event thread stays free to show the
	 * cancel dialog.
	 */
	private static final ExecutorService EXECUTOR_SERVICE = Executors.newSingleThreadExecutor();
	
	/**
	 * Zero-based index into pages; it points at a real page only while totalPageCount is above
	 * zero, and updatePages resets it to 0.
	 */
	private int currentPageIndex = 0;
	/**
	 * Copy of pages.size() taken at the end of updatePages; the navigation checks and the page
	 * label read this count rather than the list.
	 */
	private int totalPageCount = 0;
	private final JLabel pageNumberLabel, pageNumberLabel2;
	/**
	 * Pages of every checked print item, data items first and then results items, rebuilt from
	 * scratch by updatePages.
	 */
	private final List2<Page> pages = new SmartList<>();
	/**
	 * Preview scale in screen pixels per page unit; 0.72 only sizes the sheet until the first
	 * resizeAndRefresh, which sets both this field and scaleLimit to the fitted value.
	 */
	private double scale = 0.72;
	private double scaleLimit = 0.72;
	private final GUIFactory.PJComboBox<PrintConfiguration> printConfigurationComboBox;
	private final PrintItem<?>[] dataPrintItems;
	private final PrintItem<?>[] resultsPrintItems;
	private final JLabel dataLabel, resultsLabel, noResultsLabel;
	private final Sheet sheet;
	private final JPanel itemListPanel;
	private final JScrollPane itemListPanelScrollPane;
	private final JButton previousButton;
	private final JButton nextButton;
	private final JButton printButton;
	private final JButton addCommentButton;
	private final JButton modifyCommentButton;
	private final JPanel rightPanel;
	private final JLabel scaleLabel;
	
	
	/**
	 * data and results are stored as given, without copying, and updateTree and updatePages read
	 * them again on every refresh; the dialog is shown at the end of construction.
	 */
	public PrintWizard(PrintItem<?>[] data, PrintItem<?>[] results)
	{
		super(MainFrame.getMainFrame(), Resource.getLabel("assistant_impression"), true);
		
		
		// données de la liste de données d'impression
		dataPrintItems = data;
		resultsPrintItems = results;
		
		dataLabel = new JLabel(" " + Resource.getLabel("donnees") + " :");
		dataLabel.setHorizontalTextPosition(JLabel.LEFT);
		resultsLabel = new JLabel(" " + Resource.getLabel("resultats") + " :");
		resultsLabel.setHorizontalTextPosition(JLabel.LEFT);
		
		noResultsLabel = new JLabel("    " + Resource.getLabel("aucun_resultat"));
		

		// arbre des éléments d'impression
		
		//	- panneau de la liste d'éléments
		itemListPanel = new JPanel(null);
		
		//	- ajout d'une scroll bar à itemListPanel
		itemListPanelScrollPane = GUIFactory.createWheelFastScrollPane(itemListPanel);
		itemListPanelScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
		itemListPanelScrollPane.getVerticalScrollBar()  .setPreferredSize(new Dimension(15, 15));
		itemListPanelScrollPane.setBorder(null);
		
		//	- ajoout de la scrollbar, du titre et d'un ComboBox au panel de l'arbre
		final JPanel treePanel = new JPanel(new BorderLayout(2, 1));
		treePanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("choix_impression")));
		treePanel.setMinimumSize(new Dimension(330, 350));
		treePanel.setMaximumSize(new Dimension(330, 350));
		treePanel.add(itemListPanelScrollPane, BorderLayout.CENTER);

		//	- ajout du comboBox
		final JPanel comboBoxBorderLayoutPanel = new JPanel(new BorderLayout());
		final GUIFactory.PJLabel label = GUIFactory.createLabel2(Resource.getLabel("imprimer"), null);
		
		final JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		labelPanel.add(label);
		
		comboBoxBorderLayoutPanel.add(labelPanel, BorderLayout.WEST);
		
		final PrintConfiguration[] printConfigurations;
		
		// Chooses which scopes the combo offers. With no stage, or with no current stage, only
		// ALL_STAGES is offered. With a single stage, the situation and stage scopes are offered
		// only when the current stage has more than one situation and one of them is current;
		// otherwise only ALL_STAGES. With several stages and a current stage, the stage scope and
		// ALL_STAGES are offered, and the situation scope is added first under the same situation
		// condition.
		if(ProjectUtils.getProject().getStageCount() == 0)
		{
			printConfigurations = new PrintConfiguration[]{ PrintConfiguration.ALL_STAGES };
		}
		else if(ProjectUtils.getProject().getStageCount() == 1)
		{
			if(ProjectUtils.getProject().getCurrentStage() == null)
			{
				printConfigurations = new PrintConfiguration[]{ PrintConfiguration.ALL_STAGES };
			}
			else if(ProjectUtils.getProject().getCurrentStage().getSituationCount() <= 1)
			{
				printConfigurations = new PrintConfiguration[]{ PrintConfiguration.ALL_STAGES };
			}
			else if(ProjectUtils.getProject().getCurrentStage().getCurrentSituation() == null)
			{
				printConfigurations = new PrintConfiguration[]{ PrintConfiguration.ALL_STAGES };
			}
			else
			{
				printConfigurations = new PrintConfiguration[]{ PrintConfiguration.CURRENT_SITUATION_ONLY, PrintConfiguration.CURRENT_STAGE_ONLY };
			}
		}
		else
		{
			if(ProjectUtils.getProject().getCurrentStage() == null)
			{
				printConfigurations = new PrintConfiguration[]{ PrintConfiguration.ALL_STAGES };
			}
			else if(ProjectUtils.getProject().getCurrentStage().getSituationCount() <= 1)
			{
				printConfigurations = new PrintConfiguration[]{ PrintConfiguration.CURRENT_STAGE_ONLY, PrintConfiguration.ALL_STAGES };
			}
			else if(ProjectUtils.getProject().getCurrentStage().getCurrentSituation() == null)
			{
				printConfigurations = new PrintConfiguration[]{ PrintConfiguration.CURRENT_STAGE_ONLY, PrintConfiguration.ALL_STAGES };
			}
			else
			{
				printConfigurations = new PrintConfiguration[]{ PrintConfiguration.CURRENT_SITUATION_ONLY, PrintConfiguration.CURRENT_STAGE_ONLY, PrintConfiguration.ALL_STAGES };
			}
		}
		
		printConfigurationComboBox = GUIFactory.createComboBox(printConfigurations);
		// Index 0 selects the narrowest scope in the array, for example CURRENT_SITUATION_ONLY
		// when three scopes are offered.
		printConfigurationComboBox.setSelectedIndex(0);
		
		final JPanel comboBoxPanel = new JPanel(new BorderLayout(0, 0));
		comboBoxPanel.add(printConfigurationComboBox, BorderLayout.CENTER);
		comboBoxPanel.setBorder(new EmptyBorder(2, 1, 2, 1));
		comboBoxBorderLayoutPanel.add(comboBoxPanel, BorderLayout.CENTER);
		
		treePanel.add(comboBoxBorderLayoutPanel, BorderLayout.NORTH);
		
		// When there is only one option the combo stays disabled, and the tooltip tells the user
		// why no other scope can be chosen.
		printConfigurationComboBox.setEnabled(printConfigurations.length > 1);
		
		if(!printConfigurationComboBox.isEnabled())
		{
			printConfigurationComboBox.setToolTipText(Resource.getLabel("veuillez_selectionner_une_phase_ou_situation_pour_plus_options_impressions"));
		}
		
		printConfigurationComboBox.addItemListener(new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				// updatePages finds the panels that updateTree just created, and resizeAndRefresh
				// reads the page at the index that updatePages reset to 0, so this order must be
				// kept. JComboBox reports both the deselected and the selected item, so this
				// sequence can run twice for one change.
				updateTree();
				updatePages();
				resizeAndRefresh();
				updatePrintWizard();
			}
		});
		
		
		
		// liste d'options
		final JPanel optionsPanel = new JPanel();
		optionsPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("options")));
		optionsPanel.setMaximumSize(new Dimension(330, 200));
		optionsPanel.setMinimumSize(new Dimension(330, 200));
		
		
		printButton = GUIFactory.createButton(Resource.getLabel("enregistrement_pdf"), Image.getIcon("print_icon.png"), Resource.getLabel("enregistrement_pdf"));
		// PDF export is refused for evaluation versions and when no version type is known;
		// updatePrintWizard applies this test again and also requires at least one page.
		printButton.setEnabled(Launcher.getLastGoodVersionType() != VersionType.EVALUATION && Launcher.getLastGoodVersionType() != null);
		
		addCommentButton = GUIFactory.createButton(Resource.getLabel("ajouter_commentaire"));
		modifyCommentButton = GUIFactory.createButton(Resource.getLabel("modifier_commentaire"));
		// Hidden until a comment block is selected; each handler in this class that clears the
		// selection hides it again.
		modifyCommentButton.setVisible(false);
		
		optionsPanel.add(addCommentButton);
		optionsPanel.add(modifyCommentButton);
		
		
		
		// zone d'impression
		final JPanel printPanel = new JPanel();
		printPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("enregistrement")));
		printPanel.setMaximumSize(new Dimension(330, 80));
		printPanel.setMinimumSize(new Dimension(330, 80));
		
		printPanel.add(printButton);
		
		

		// panneaude droite (aperçu des pages, navigation dans les pages)
		rightPanel = new JPanel(null);
		rightPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		rightPanel.setBackground(Color.DARK_GRAY);
		rightPanel.setPreferredSize(new Dimension(700, 500));
		
		// boutons de navigation dans les pages
		previousButton = GUIFactory.createButton(Image.getIcon("previous_page_icon.png"), Resource.getLabel("page_precedente"));
		nextButton = GUIFactory.createButton(Image.getIcon("next_page_icon.png"), Resource.getLabel("page_suivante"));
		// These absolute bounds do not last, because both buttons are added to navigationPanel,
		// whose FlowLayout sets their positions itself.
		previousButton.setBounds(640, 20, 35, 35);
		nextButton.setBounds(640, 450, 35, 35);
		
		final JPanel navigationPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 40, 10));
		navigationPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("navigation")));
		navigationPanel.add(previousButton);
		navigationPanel.add(nextButton);
		navigationPanel.setMinimumSize(new Dimension(330, 120));
		navigationPanel.setMaximumSize(new Dimension(330, 120));
		
		
		

		// Ajout des panneaux de gauche et de droite
		final JPanel leftPanel = new JPanel();
		leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.PAGE_AXIS));
		leftPanel.add(navigationPanel);
		leftPanel.add(treePanel);
		leftPanel.add(optionsPanel);
		leftPanel.add(printPanel);
		leftPanel.setPreferredSize(new Dimension(325, 600));


		
		final LabelModel pageNumberLabelModel = new ReadOnlyLabelModel()
		{
			@Override
			public String getText()
			{
				// Both page labels share this model, and the text is computed on every read: index
				// 2 with 5 pages gives "- <page label> 3/5 -", and no pages gives 0/0.
				return "- " + Resource.getLabel("page") + " " + (totalPageCount <= 0 ? "0" : ""+(currentPageIndex+1)) + "/" + totalPageCount + " -";
			}
		};
		
		
		// label en haut indiquant le numéro de la page en cours
		pageNumberLabel = GUIFactory.createLabel2("", Resource.getLabel("numero_de_page_actuelle"), pageNumberLabelModel);
		pageNumberLabel.setBounds(340, 6, 100, 12);
		rightPanel.add(pageNumberLabel);
		
		
		// label en bas indiquant le numéro de la page en cours
		pageNumberLabel2 = GUIFactory.createLabel2("", Resource.getLabel("numero_de_page_actuelle"), pageNumberLabelModel);
		pageNumberLabel2.setHorizontalAlignment(SwingConstants.CENTER);
		pageNumberLabel2.setPreferredSize(new Dimension(280, 30));
		navigationPanel.add(pageNumberLabel2);
		
		
		// label indiquant l'échelle de la feuille en haut à gauche
		scaleLabel = GUIFactory.createLabel2(""+getScalePourcent(), Resource.getLabel("echelle_feuille"));
		scaleLabel.setBounds(20, 6, 100, 12);
		rightPanel.add(scaleLabel);
		
		
		// feuille contenant la page en cours
		sheet = new Sheet(this);
		sheet.setOpaque(false);
		// Initial size comes from the landscape page at scale 0.72; resizeAndRefresh replaces the
		// size and bounds once the panel is laid out.
		sheet.setPreferredSize(new Dimension((int)(Page.TOTAL_WIDTH_LANDSCAPE*scale), (int)(Page.TOTAL_HEIGHT_LANDSCAPE*scale)));
		sheet.setMinimumSize(new Dimension(297, 210));
		sheet.setBounds(15, 40, (int)(Page.TOTAL_WIDTH_LANDSCAPE*scale), (int)(Page.TOTAL_HEIGHT_LANDSCAPE*scale));
		sheet.setBackground(Color.WHITE);
		
		
		
		
		
		
		
		
		rightPanel.add(sheet);
		
		
		
		// ajout des deux panneaux (droite et gauche) au panneau principal
		final JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.LINE_AXIS));
		mainPanel.add(leftPanel);
		mainPanel.add(rightPanel);
		
		getContentPane().add(mainPanel);
		

		// mise à jour du panneau de l'arbre
		updateTree();
		updatePages();
		resizeAndRefresh();
		updatePrintWizard();
		
		
		// boutons de navigation dans les pages
		nextButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// There is no bounds check here: the index stays within pages only because
				// updatePrintWizard disables this button on the last page.
				currentPageIndex++;
				
				// Deselects the block on the page being left so the selection does not carry over,
				// and hides the modify button that depends on it.
				if(sheet.getCurrentBlock() != null)
				{
					sheet.getCurrentBlock().setSelected(false);
				}

				sheet.setCurrentBlock(null);
				modifyCommentButton.setVisible(false);
				
				// The sheet is fitted before the buttons are updated because the next page may
				// have the other orientation and so a different sheet size.
				resizeAndRefresh();
				updatePrintWizard();
			}
		});
		
		previousButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Stays in range because updatePrintWizard disables this button while the index is
				// below 1.
				currentPageIndex--;

				if(sheet.getCurrentBlock() != null)
				{
					sheet.getCurrentBlock().setSelected(false);
				}

				sheet.setCurrentBlock(null);
				modifyCommentButton.setVisible(false);

				resizeAndRefresh();
				updatePrintWizard();
			}
		});
		
		printButton.addActionListener(event -> printButtonAction());
		
		addCommentButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The sheet adds the comment to the current page; updatePrintWizard then repaints
				// so the new block appears.
				sheet.addComment();
				updatePrintWizard();
			}
		});
		
		modifyCommentButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The cast assumes the selected block is a ModifiableTextBlock; any other block
				// type throws ClassCastException here.
				final ModifiableTextBlock textBlock = (ModifiableTextBlock)sheet.getCurrentBlock();
				new TextBlockModificationWizard(PrintWizard.this, textBlock);

				// The text is read as soon as the wizard's constructor returns; if it is blank
				// after trimming, for example only spaces, the comment is removed from the sheet.
				if(textBlock.getText().trim().isEmpty())
				{
					sheet.removeComment(textBlock);
				}
				
				// Whether the block was kept or removed, it is deselected and the modify button
				// hidden, so the next edit starts from a new selection.
				if(sheet.getCurrentBlock() != null)
				{
					sheet.getCurrentBlock().setSelected(false);
				}
				
				sheet.setCurrentBlock(null);
				modifyCommentButton.setVisible(false);
				
				updatePrintWizard();
			}
		});
		
		rightPanel.addComponentListener(new ComponentAdapter()
		{
			@Override
			public void componentResized(ComponentEvent e)
			{
				// Every resize of the preview area fits the sheet again; otherwise the sheet would
				// keep the size from the last navigation or scope change.
				resizeAndRefresh();
			}
		});
		
		
		// réglages de la fenêtre
		pack();
		// pack sets the preferred sizes first; the size is then set 100 pixels smaller than the
		// main frame in each direction, and Window enlarges it to at least the 800 by 600 minimum.
		setMinimumSize(new Dimension(800, 600));
		setSize(new Dimension(MainFrame.getMainFrame().getWidth() - 100, MainFrame.getMainFrame().getHeight() - 100));
		setLocationRelativeTo(MainFrame.getMainFrame());
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setVisible(true);
	}
	
	/**
	 * Asks for a target PDF path, then renders every page of pages into a new document on the
	 * export thread while a CancelDialog shows progress; returns at once when the file chooser is
	 * cancelled.
	 */
	public void printButtonAction()
	{
		String path = "";
		
		boolean ok = false;
		// Loops until the user picks a file that does not exist, confirms overwriting an existing
		// one, or cancels the chooser; answering No to the overwrite prompt opens the chooser
		// again.
		while(!ok)
		{
			final String lastDirectoryUsedName = Config.getConfig().getLastDirectoryUsed();
			final File lastDirectoryUsed = lastDirectoryUsedName == null ? null : new File(lastDirectoryUsedName);
			// The chooser starts in the folder of the last export, or in its default folder when
			// none is stored.
			final File selectedFile = new FileChooser(this, Resource.getLabel("menu_enregistrer_sous"), FileChooserType.SAVE_DIALOG, lastDirectoryUsed, new TalrenFileFilter[]{ TalrenFileFilter.PDF_FILE_FILTER }, TalrenFileFilter.PDF_FILE_FILTER).getSelectedFile();
			
			if(selectedFile != null)
			{
				path = selectedFile.getAbsolutePath();
				
				try
				{
					String absolutePath = path;
					// Stores the folder of the chosen file by cutting at the last separator. A
					// path with no separator makes substring throw, and the empty catch then
					// leaves the last used folder unchanged.
					Config.getConfig().setLastDirectoryUsed(absolutePath.substring(0, absolutePath.lastIndexOf(File.separator)));
				}
				catch(Exception exception){}
				
				// The extension test ignores case: "plan.PDF" is kept as it is and "plan" becomes
				// "plan.pdf"; the existence check below uses the completed name.
				if(!path.toLowerCase().endsWith(".pdf".toLowerCase()))
				{
					path += ".pdf";
				}
				
				if(new File(path).exists())
				{
					final int overwrite = JOptionPane.showConfirmDialog(this, Resource.getLabel("fichier_existe_deja_voulez_vous_ecraser"), Resource.getLabel("menu_enregistrer_sous"), JOptionPane.YES_NO_OPTION);
					
					if(overwrite == JOptionPane.YES_OPTION)
					{
						ok = true;
					}
				}
				else
				{
					ok = true;
				}
			}
			else
			{
				// Chooser cancelled: the empty path makes the method return before any export
				// starts.
				ok = true;
				path = "";
			}
		}
		
		if(path.isEmpty())
		{
			return;
		}
		
		sheet.getBlockAt(0, 0);
		
		final String filePath = path;
		
		// Created with the page count, but shown only after the task is submitted, so the task may
		// already be running when the dialog appears.
		final CancelDialog cancelDialog = new CancelDialog(this, pages.size());
		
		// The task checks cancelDialog.isCancelled() between steps and returns early once it is
		// set; a cancellation seen inside the loop means the target file is neither deleted nor
		// written.
		final Future<?> task = EXECUTOR_SERVICE.submit(() ->
		{
			try
			{
				// création d'un nouveau document PDF
				final PDFDocument document = new PDFDocument();
				
				if(cancelDialog.isCancelled())
				{
					return;
				}
				
				
				for (int i = 0; i < pages.size(); i++)
				{
					final Page printPage = pages.get(i);
					
					// création d'une nouvelle page
					final PDPage page = new PDPage(PDRectangle.A4);
					
					// Orientation 0 is the landscape case, as in resizeAndRefresh; only these
					// pages get a 90 degree display rotation, and every page keeps the portrait A4
					// media box.
					if(printPage.getOrientation() == 0)
					{
						page.setRotation(90);
					}
					
					// ajout de la page au document
					document.addPage(page);
					
					// création d'un objet Graphics2D utilisable par les drawable
					final PdfBoxGraphics2D g2d = new PdfBoxGraphics2D(document, page.getMediaBox().getHeight(), page.getMediaBox().getWidth());

					if(cancelDialog.isCancelled())
					{
						return;
					}
					
					// registering des polices à utiliser
					final PdfBoxGraphics2DFontTextDrawer fontTextDrawer = new PdfBoxGraphics2DFontTextDrawer();

					if(cancelDialog.isCancelled())
					{
						return;
					}
					
					// The French "Gras" names and the English "Bold" names map to the same bold
					// fonts, so a bold request resolves under either name.
					fontTextDrawer.registerFont("Segoe UI", document.getSegoeUI());
					fontTextDrawer.registerFont("Segoe UI Gras", document.getBoldSegoeUI());
					fontTextDrawer.registerFont("Segoe UI Bold", document.getBoldSegoeUI());
					fontTextDrawer.registerFont("Arial", document.getArial());
					fontTextDrawer.registerFont("Arial Gras", document.getBoldArial());
					fontTextDrawer.registerFont("Arial Bold", document.getBoldArial());
					
					g2d.setFontTextDrawer(fontTextDrawer);
					
					
					// impression des blocs de la page
					printPage.drawContent(g2d, i, pages.size(), false, Config.getConfig().isPrintNativeFont() ? StringDrawingMethod.NATIVE_FONT : StringDrawingMethod.GLYPH_DRAWING);
					

					if(cancelDialog.isCancelled())
					{
						return;
					}
					
					
					// fermeture du flux d'écriture des données vers le nouveau document PDF
					g2d.dispose();
					
					final PDFormXObject xform = g2d.getXFormObject();
					
					final AffineTransform affineTransform =
							AffineTransform.getRotateInstance(Math.PI/2);
					
					// The translation applies before the rotation: a form point (x, y) goes to (x,
					// y - 595.28) and then to (595.28 - y, x), so the landscape canvas fills the
					// portrait media box; for example the form corner (841.89, 0) lands at
					// (595.28, 841.89).
					affineTransform.concatenate(AffineTransform.getTranslateInstance(0, -page.getMediaBox().getWidth()));
					final Matrix matrix = new Matrix(affineTransform);
					
					// rotation du contenu dessiné sur la page
					final PDPageContentStream contentStream = new PDPageContentStream(document, page);
					
					if(cancelDialog.isCancelled())
					{
						return;
					}
					
					contentStream.transform(matrix);
					
					if(cancelDialog.isCancelled())
					{
						return;
					}
					
					contentStream.drawForm(xform);
					
					
					if(cancelDialog.isCancelled())
					{
						return;
					}
					
					contentStream.close();
					
					// fermeture des autres flux d'écritures et indexation des fontes
					fontTextDrawer.close();
					
					if(cancelDialog.isCancelled())
					{
						return;
					}
					
					// actualisation du message
					final int pageIndex = i;
					// The progress text is updated on the event thread; pageIndex is a final copy
					// because the loop variable i changes and cannot be captured by the lambda.
					SwingUtilities.invokeLater(() -> cancelDialog.setMessage(Resource.getLabel("enregistrement_pdf") + " - " + Resource.getLabel("page") + " " + (pageIndex+1) + "/" + pages.size()));
				}
				
				final File file = new File(filePath);
				// Any existing file is deleted first; the overwrite was already confirmed in the
				// chooser loop.
				file.delete();
				
				// sauvegarde du fichier PDF
				document.save(file);
				
				if(cancelDialog.isCancelled())
				{
					return;
				}
				
				// fermeture du document
				document.close();
				// On success the task closes the cancel dialog itself and queues the completion
				// message on the event thread.
				cancelDialog.dispose();
				SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(this, Resource.getLabel("enregistrement_termine") + "."));
			}
			catch(FileNotFoundException e)
			{
				// A target that cannot be opened for writing shows a warning instead of a logged
				// error; both handlers stay silent once the user has cancelled.
				if(!cancelDialog.isCancelled())
				{
					SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(this, Resource.getLabel("ecriture_fichier_impossible"), Resource.getLabel("avertissement"), JOptionPane.WARNING_MESSAGE));
				}
			}
			catch(Exception ex)
			{
				if(!cancelDialog.isCancelled())
				{
					SwingUtilities.invokeLater(() -> Common.getLogger().error(ex, PrintWizard.this));
				}
			}
		});
		
		cancelDialog.setVisible(true);
		
		// When setVisible returns and the dialog reports a cancellation, the task is cancelled
		// with interruption; if it is still running, its own checks make it return.
		if(cancelDialog.isCancelled())
		{
			task.cancel(true);
		}
	}
	
	/**
	 * Rebuilds the check panels in a fixed order: data heading, project data, project graphics,
	 * stage data, situation data, situation graphics, staging map, results heading, then one panel
	 * per results type. Each group is filtered by the selected scope and skipped when empty, so
	 * only items in scope get a panel, and updatePages takes pages only from items that have one.
	 */
	private void updateTree()
	{
		final Stage currentStage = ProjectUtils.getProject().getCurrentStage();
		final Situation currentSituation = currentStage == null ? null : currentStage.getCurrentSituation(); 
		
		List2<JComponent> components = new SmartList<>();
		
		
		components.add(dataLabel);
		
		
		PrintItem<?> printItem = null;
		
		// Only the first data item that prints the Project gets a panel here; any later such item
		// gets none and so never contributes pages.
		for(PrintItem<?> item : dataPrintItems)
		{
			if(item instanceof DataPrintItem && item.getPrintable() instanceof Project)
			{
				printItem = item;
				break;
			}
		}
		
		if(printItem != null)
		{
			components.add(new ItemPanel(this, printItem));
		}

		
		// The project graphics items share one panel, and printItems is cleared and reused for
		// each following group.
		List2<PrintItem<?>> printItems = new SmartList<>();
		
		for(PrintItem<?> item : dataPrintItems)
		{
			if(item instanceof GraphicsPrintItem && item.getPrintable() instanceof Project)
			{
				printItems.add(item);
			}
		}

		if(!printItems.isEmpty())
		{
			components.add(new ItemPanel(this, printItems.toArray(new PrintItem<?>[printItems.size()])));
		}
		
		printItems.clear();
		

		for(PrintItem<?> item : dataPrintItems)
		{
			if(item instanceof DataPrintItem && item.getPrintable() instanceof Stage)
			{
				// && binds tighter than ||, so each scope is paired with its own test: ALL_STAGES
				// keeps every stage, CURRENT_STAGE_ONLY keeps the current stage, and
				// CURRENT_SITUATION_ONLY keeps the stage that contains the current situation,
				// compared by identity.
				if(
						printConfigurationComboBox.getSelectedItem2() == PrintConfiguration.ALL_STAGES ||
						printConfigurationComboBox.getSelectedItem2() == PrintConfiguration.CURRENT_STAGE_ONLY && item.getPrintable() == currentStage ||
						printConfigurationComboBox.getSelectedItem2() == PrintConfiguration.CURRENT_SITUATION_ONLY && isSituationOfStage(currentSituation, (Stage)item.getPrintable()))
				{
					printItems.add(item);
				}
			}
		}

		if(!printItems.isEmpty())
		{	
			components.add(new ItemPanel(this, printItems.toArray(new PrintItem<?>[printItems.size()]), (printConfigurationComboBox.getSelectedItem2() == PrintConfiguration.ALL_STAGES ? Resource.getLabel("donnee_de_toutes_phases") : Resource.getLabel("donnee_de_la_phase_correspondante"))));
		}

		printItems.clear();
		
		for(PrintItem<?> item : dataPrintItems)
		{
			if(item instanceof DataPrintItem && item.getPrintable() instanceof Situation)
			{
				// Situation items use the same scope filter, comparing their owning stage for the
				// stage scope and the situation itself for the situation scope.
				if(
						printConfigurationComboBox.getSelectedItem2() == PrintConfiguration.ALL_STAGES ||
						printConfigurationComboBox.getSelectedItem2() == PrintConfiguration.CURRENT_STAGE_ONLY && ((Situation)item.getPrintable()).getStage() == currentStage ||
						printConfigurationComboBox.getSelectedItem2() == PrintConfiguration.CURRENT_SITUATION_ONLY && item.getPrintable() == currentSituation)
				{
					printItems.add(item);
				}
			}
		}

		if(!printItems.isEmpty())
		{
			components.add(new ItemPanel(this, printItems.toArray(new PrintItem<?>[printItems.size()]), (printConfigurationComboBox.getSelectedItem2() == PrintConfiguration.CURRENT_SITUATION_ONLY ? Resource.getLabel("donnees_situation") : Resource.getLabel("donnee_de_toutes_situations"))));
		}

		printItems.clear();
		
		for(PrintItem<?> item : dataPrintItems)
		{
			if(item instanceof GraphicsPrintItem && item.getPrintable() instanceof Situation)
			{
				if(
						printConfigurationComboBox.getSelectedItem2() == PrintConfiguration.ALL_STAGES ||
						printConfigurationComboBox.getSelectedItem2() == PrintConfiguration.CURRENT_STAGE_ONLY && ((Situation)item.getPrintable()).getStage() == currentStage ||
						printConfigurationComboBox.getSelectedItem2() == PrintConfiguration.CURRENT_SITUATION_ONLY && item.getPrintable() == currentSituation)
				{
					printItems.add(item);
				}
			}
		}

		if(!printItems.isEmpty())
		{
			components.add(new ItemPanel(this, printItems.toArray(new PrintItem<?>[printItems.size()]), (printConfigurationComboBox.getSelectedItem2() == PrintConfiguration.CURRENT_SITUATION_ONLY ? Resource.getLabel("graphique_situation") : Resource.getLabel("graphiques_de_toutes_situations"))));
		}
		
		printItem = null;
		
		for(PrintItem<?> item : dataPrintItems)
		{
			if(item instanceof StagingMapPrintItem && item.getPrintable() instanceof Project)
			{
				printItem = item;
				break;
			}
		}		
		
		if(printItem != null)
		{
			components.add(new ItemPanel(this, printItem));
		}
		
		
		
		
		
		
		components.add(resultsLabel);
		
		
		// A null or empty results array shows the no-results label instead of panels.
		if(resultsPrintItems == null || resultsPrintItems.length == 0)
		{
			components.add(noResultsLabel);
		}
		else
		{
			printItems.clear();
			
			// Each results type gets its own panel in this order, with the same scope filter as
			// the situation data.
			for(PrintItem<?> item : resultsPrintItems)
			{
				if(item instanceof FailureSurfaceResultsPrintItem && item.getPrintable() instanceof Situation)
				{
					if(
							printConfigurationComboBox.getSelectedItem2() == PrintConfiguration.ALL_STAGES ||
							printConfigurationComboBox.getSelectedItem2() == PrintConfiguration.CURRENT_STAGE_ONLY && ((Situation)item.getPrintable()).getStage() == currentStage ||
							printConfigurationComboBox.getSelectedItem2() == PrintConfiguration.CURRENT_SITUATION_ONLY && item.getPrintable() == currentSituation)
					{
						printItems.add(item);
					}
				}
			}

			if(!printItems.isEmpty())
			{
				components.add(new ItemPanel(this, printItems.toArray(new PrintItem<?>[printItems.size()])));
			}
			
			printItems.clear();

			for(PrintItem<?> item : resultsPrintItems)
			{
				if(item instanceof ReinforcementResultsPrintItem && item.getPrintable() instanceof Situation)
				{
					if(
							printConfigurationComboBox.getSelectedItem2() == PrintConfiguration.ALL_STAGES ||
							printConfigurationComboBox.getSelectedItem2() == PrintConfiguration.CURRENT_STAGE_ONLY && ((Situation)item.getPrintable()).getStage() == currentStage ||
							printConfigurationComboBox.getSelectedItem2() == PrintConfiguration.CURRENT_SITUATION_ONLY && item.getPrintable() == currentSituation)
					{
						printItems.add(item);
					}
				}
			}

			if(!printItems.isEmpty())
			{
				components.add(new ItemPanel(this, printItems.toArray(new PrintItem<?>[printItems.size()])));
			}
			
			printItems.clear();

			for(PrintItem<?> item : resultsPrintItems)
			{
				if(item instanceof SliceResultsPrintItem && item.getPrintable() instanceof Situation)
				{
					if(
							printConfigurationComboBox.getSelectedItem2() == PrintConfiguration.ALL_STAGES ||
							printConfigurationComboBox.getSelectedItem2() == PrintConfiguration.CURRENT_STAGE_ONLY && ((Situation)item.getPrintable()).getStage() == currentStage ||
							printConfigurationComboBox.getSelectedItem2() == PrintConfiguration.CURRENT_SITUATION_ONLY && item.getPrintable() == currentSituation)
					{
						printItems.add(item);
					}
				}
			}

			if(!printItems.isEmpty())
			{
				components.add(new ItemPanel(this, printItems.toArray(new PrintItem<?>[printItems.size()])));
			}
			
			printItems.clear();

			for(PrintItem<?> item : resultsPrintItems)
			{
				if(item instanceof EarthPressureResultsPrintItem && item.getPrintable() instanceof Situation)
				{
					if(
							printConfigurationComboBox.getSelectedItem2() == PrintConfiguration.ALL_STAGES ||
							printConfigurationComboBox.getSelectedItem2() == PrintConfiguration.CURRENT_STAGE_ONLY && ((Situation)item.getPrintable()).getStage() == currentStage ||
							printConfigurationComboBox.getSelectedItem2() == PrintConfiguration.CURRENT_SITUATION_ONLY && item.getPrintable() == currentSituation)
					{
						printItems.add(item);
					}
				}
			}

			if(!printItems.isEmpty())
			{
				components.add(new ItemPanel(this, printItems.toArray(new PrintItem<?>[printItems.size()])));
			}
			
			printItems.clear();

			for(PrintItem<?> item : resultsPrintItems)
			{
				if(item instanceof WallResultsPrintItem && item.getPrintable() instanceof Situation)
				{
					if(
							printConfigurationComboBox.getSelectedItem2() == PrintConfiguration.ALL_STAGES ||
							printConfigurationComboBox.getSelectedItem2() == PrintConfiguration.CURRENT_STAGE_ONLY && ((Situation)item.getPrintable()).getStage() == currentStage ||
							printConfigurationComboBox.getSelectedItem2() == PrintConfiguration.CURRENT_SITUATION_ONLY && item.getPrintable() == currentSituation)
					{
						printItems.add(item);
					}
				}
			}

			if(!printItems.isEmpty())
			{
				components.add(new ItemPanel(this, printItems.toArray(new PrintItem<?>[printItems.size()])));
			}
			
			printItems.clear();

			for(PrintItem<?> item : resultsPrintItems)
			{
				if(item instanceof VariabilityResultsPrintItem && item.getPrintable() instanceof Situation)
				{
					if(
							printConfigurationComboBox.getSelectedItem2() == PrintConfiguration.ALL_STAGES ||
							printConfigurationComboBox.getSelectedItem2() == PrintConfiguration.CURRENT_STAGE_ONLY && ((Situation)item.getPrintable()).getStage() == currentStage ||
							printConfigurationComboBox.getSelectedItem2() == PrintConfiguration.CURRENT_SITUATION_ONLY && item.getPrintable() == currentSituation)
					{
						printItems.add(item);
					}
				}
			}

			if(!printItems.isEmpty())
			{
				components.add(new ItemPanel(this, printItems.toArray(new PrintItem<?>[printItems.size()])));
			}
		}
		
		
		// The old components are removed before the new ones are added; a single-column GridLayout
		// with one row per component gives every row the same height.
		itemListPanel.removeAll();
			
		for(JComponent component : components)
		{
			itemListPanel.add(component);
		}
		
		itemListPanel.setLayout(new GridLayout(components.size(), 1));
		itemListPanel.revalidate();
		itemListPanelScrollPane.revalidate();
	}
	
	/**
	 * Searches the stage's situations by identity; a null situation matches only if the stage
	 * holds a null entry.
	 */
	private static boolean isSituationOfStage(Situation situation, Stage stage)
	{
		for(Situation s : stage.getSituations())
		{
			if(s == situation)
			{
				return true;
			}
		}
		return false;
	}
	
	public String getScalePourcent()
	{
		// DecimalFormat drops trailing zeros: 0.72 gives "72%" and 0.7234 gives "72.34%"; the
		// decimal separator follows the default locale.
		return new DecimalFormat("###.##").format(scale*100D) + "%";
	}
	
	/**
	 * Fits the current page into the right panel. With a 700 by 500 panel and a landscape page,
	 * scaleX = 680 / TOTAL_WIDTH_LANDSCAPE and scaleY = 450 / TOTAL_HEIGHT_LANDSCAPE, and the
	 * smaller one wins so the whole page stays visible. Any scale set through setScale is replaced
	 * here.
	 */
	public synchronized void resizeAndRefresh()
	{
		// Reads pages at currentPageIndex, so updatePages must have run and the index must be in
		// range; with no pages the landscape size is used.
		final int orientation = totalPageCount > 0 ? pages.get(currentPageIndex).getOrientation() : 0;
		final double scaleX = (rightPanel.getWidth() - COEFFICIENT_X) / (orientation == 0 ? Page.TOTAL_WIDTH_LANDSCAPE : Page.TOTAL_WIDTH_PORTRAIT);
		final double scaleY = (rightPanel.getHeight() - COEFFICIENT_Y - 30) / (orientation == 0 ? Page.TOTAL_HEIGHT_LANDSCAPE : Page.TOTAL_HEIGHT_PORTRAIT);
		
		scaleLimit = Math.min(scaleX, scaleY);
		scale = scaleLimit;
		
		scaleLabel.setText(getScalePourcent());
		
		sheet.setPreferredSize(new Dimension((int)((orientation == 0 ? Page.TOTAL_WIDTH_LANDSCAPE : Page.TOTAL_WIDTH_PORTRAIT)*scale), (int)((orientation == 0 ? Page.TOTAL_HEIGHT_LANDSCAPE : Page.TOTAL_HEIGHT_PORTRAIT)*scale)));
		// Both size and bounds use the fitted page size; the bounds matter because rightPanel has
		// no layout manager.
		sheet.setBounds(10, 40, (int)((orientation == 0 ? Page.TOTAL_WIDTH_LANDSCAPE : Page.TOTAL_WIDTH_PORTRAIT)*scale), (int)((orientation == 0 ? Page.TOTAL_HEIGHT_LANDSCAPE : Page.TOTAL_HEIGHT_PORTRAIT)*scale));
		sheet.setScale(scale);
		// Keeps the top page label near the horizontal middle of the panel, 10 pixels left of
		// center.
		pageNumberLabel.setBounds(rightPanel.getWidth() / 2 - 10, 6, 100, 12);
	}
	
	public double getScale()
	{
		return scale;
	}

	/**
	 * Only stores the value: neither the sheet nor scaleLabel is updated here, and the next
	 * resizeAndRefresh replaces it with the fitted scale.
	 */
	public void setScale(double scale)
	{
		this.scale = scale;
	}

	/**
	 * Fitted scale from the last resizeAndRefresh.
	 */
	public double getScaleLimit()
	{
		return scaleLimit;
	}

	/**
	 * Returns the list itself rather than a copy, so its contents change whenever updatePages
	 * runs.
	 */
	public Sequence<Page> getPages()
	{
		return pages;
	}

	public int getCurrentPageIndex()
	{
		return currentPageIndex;
	}

	public int getTotalPageCount()
	{
		return totalPageCount;
	}

	public JButton getModifyCommentButton()
	{
		return modifyCommentButton;
	}

	public JLabel getScaleLabel()
	{
		return scaleLabel;
	}

	/**
	 * Collects pages in the order of the dataPrintItems array and then resultsPrintItems, not in
	 * panel order, and takes only items whose panel is checked. Items with no panel, for example
	 * those outside the scope, are skipped. The selection is cleared first because the page
	 * holding the selected block may no longer be shown.
	 */
	public synchronized void updatePages()
	{
		if(sheet.getCurrentBlock() != null)
		{
			sheet.getCurrentBlock().setSelected(false);
		}
		
		sheet.setCurrentBlock(null);
		modifyCommentButton.setVisible(false);
		
		
		pages.clear();
		
		for(PrintItem<?> dataPrintItem : dataPrintItems)
		{
			final ItemPanel itemPanelForPrintItem = getItemPanelForPrintItem(dataPrintItem);
			
			if(itemPanelForPrintItem != null && itemPanelForPrintItem.isChecked())
			{
				// All pages of the item are appended; a panel covering several items adds the
				// pages of each of them when it is checked.
				for(Page page : dataPrintItem.getPages())
				{
					pages.add(page);
				}
			}
		}
		
		
		for(PrintItem<?> resultsPrintItem : resultsPrintItems)
		{
			final ItemPanel itemPanelForPrintItem = getItemPanelForPrintItem(resultsPrintItem);
			
			if(itemPanelForPrintItem != null && itemPanelForPrintItem.isChecked())
			{
				for(Page page : resultsPrintItem.getPages())
				{
					pages.add(page);
				}
			}
		}
		
		totalPageCount = pages.size();
		// Going back to the first page keeps the index valid after the list shrinks; for example,
		// index 7 with only 3 pages left would fail in resizeAndRefresh.
		currentPageIndex = 0;
	}
	
	/**
	 * Scans the panels one by one and matches items by identity; the headings and the no-results
	 * label are skipped by the instanceof test. Returns null when no panel holds the item.
	 */
	private ItemPanel getItemPanelForPrintItem(PrintItem<?> printItem)
	{
		for(int i=0 ; i<itemListPanel.getComponentCount() ; i++)
		{
			if(itemListPanel.getComponent(i) instanceof ItemPanel)
			{
				final ItemPanel itemPanel = (ItemPanel)itemListPanel.getComponent(i);
				
				for(PrintItem<?> item : itemPanel.getPrintItems())
				{
					if(item == printItem)
					{
						return itemPanel;
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Sets navigation from the index and the count: with 5 pages, index 0 disables previous and
	 * index 4 disables next, and a single page disables both. Also checks export rights again,
	 * allows comments only on a ModifiablePage, and repaints the dialog.
	 */
	public synchronized void updatePrintWizard()
	{
		boolean prev0k = true, suiv0k = true;
		
		if(currentPageIndex == totalPageCount-1 || totalPageCount <= 0)
		{
			suiv0k = false;
		}
		if(currentPageIndex < 1 || totalPageCount <= 0)
		{
			prev0k = false;
		}
		printButton.setEnabled(totalPageCount > 0 && Launcher.getLastGoodVersionType() != VersionType.EVALUATION && Launcher.getLastGoodVersionType() != null);
		// pages.isEmpty() is tested first, so get(currentPageIndex) is never reached with an empty
		// list.
		addCommentButton.setEnabled(!pages.isEmpty() && pages.get(currentPageIndex) instanceof ModifiablePage);
		
		previousButton.setEnabled(prev0k);
		nextButton.setEnabled(suiv0k);
		repaint();
	}

	

//-----------------------------------------------------------------------------
// Méthodes statiques.
//-----------------------------------------------------------------------------

	/**
	 * Sert à retrouver l'assistant d'impression s'il est déjà affiché.
	 * 
	 * @return l'instance de PrintWizard qui est actuellement affichée. Si
	 * 		aucune n'est affichée, retourne la fenêtre principale de Talren (ce
	 * 		qui est un solution de repli).
	 */
	public static Window getPrintWizard()
	{
		// Window.getWindows lists every window of the application, including hidden ones, so
		// isVisible keeps only a wizard that is on screen; the first visible match is returned.
		for(final Window window : Window.getWindows())
		{
			if(window instanceof PrintWizard && window.isVisible())
			{
				return (PrintWizard)window;
			}
		}
		
		return MainFrame.getMainFrame();
	}
}
