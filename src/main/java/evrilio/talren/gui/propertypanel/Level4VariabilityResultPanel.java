/*
 * Builds a Swing panel that shows one situation's variability result as HTML text, with either a
 * bar chart of relative sensitivities or a failure-probability chart below it. Which chart appears
 * depends on the situation's analysis and study type and on the children of the result element.
 * The constructor builds every widget once. updatePanel then rebuilds the HTML and swaps fresh
 * datasets into the same plots, adding a chart panel to the layout when its conditions first hold.
 * The static helpers make the text, datasets, charts and chart panels and need no panel instance.
 * A button clones a sensitivity study into a response-surface study that keeps the strong
 * parameters, and a combo box edits the reliability class that the second chart's axis label
 * reads.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.DefaultCaret;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.xy.DefaultXYDataset;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.Tools;
import evrilio.common.task.AbstractBoxSelectionActionAssociatedPanel;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.ReliabilityClass;
import evrilio.talren.business.variability.StudyType;
import evrilio.talren.business.variability.VariableParameter;
import evrilio.talren.gui.GraphicalPanel;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.SituationAdditionEdit;
import evrilio.talren.gui.undo.component.UndoableComboBox;

/**
 * Panneau de résultats de l'étude de variabilité. Il comprend un <code>JTextPane</code> un diagramme à barres et un graphe de convergence (si applicables).
 */
public class Level4VariabilityResultPanel extends AbstractBoxSelectionActionAssociatedPanel {
	/**
	 * Source of the variable parameters, study type and result manager on every update, and the
	 * situation the button clones.
	 */
	private final Situation situation;
	/**
	 * Result element, possibly null; every reader checks for null first. updatePanel reads this
	 * final field again rather than asking the result manager, so it always shows the element
	 * given at construction.
	 */
	private final SmartElement content;
	
	/**
	 * Read-only HTML view of the text built by getTextForSituation; setText replaces its whole
	 * content on each update.
	 */
	private final JTextPane textPane;
	private final JScrollPane textPaneScrollPane;
	
	/**
	 * Its CENTER slot takes whichever chart applies, and its SOUTH slot takes the button panel or
	 * the combo box. The public constructors never request both, because their flags need
	 * different study types.
	 */
	private final JPanel southPanel;
	
	/**
	 * Kept so updatePanel can install a new dataset on the same plot instead of rebuilding the
	 * chart.
	 */
	private final CategoryPlot categoryPlot1;
	private final ChartPanel chartPanel1;
	/**
	 * True once chartPanel1 has been put into southPanel, so updatePanel does not add it a second
	 * time.
	 */
	private boolean graphicsAdded1;
	
	/**
	 * Kept for the same reason as categoryPlot1: updatePanel reconfigures this plot with each new
	 * dataset.
	 */
	private final FailureProbabilityPlot failureProbabilityPlot2;
	private final ChartPanel chartPanel2;
	/**
	 * Tracks whether chartPanel2 sits in southPanel, in the same way graphicsAdded1 does for the
	 * bar chart.
	 */
	private boolean graphicsAdded2;
	
	/**
	 * Always built, but only placed in the layout for a variability response-surface study.
	 */
	private final UndoableComboBox<ReliabilityClass> reliabilityClassComboBox;
	
	/**
	 * Crée un nouveau panneau de résultats. Celui-ci s'adapte automatiquement au contenu du résultat de variabilité.
	 * @param situation situation
	 */
	public Level4VariabilityResultPanel(Situation situation) {
		// Uses the result manager's current content. The button is requested only for a
		// variability sensitivity study and the combo box only for a variability response-surface
		// study, so at most one of the two flags is true.
		this(situation, situation.getVariabilityResultManager().getContent(), situation.getParametricalAnalysis() == ParametricalAnalysis.VARIABILITY && situation.getStudyType() == StudyType.SENSIBILITY_STUDY, situation.getParametricalAnalysis() == ParametricalAnalysis.VARIABILITY && situation.getStudyType() == StudyType.RESPONSE_SURFACE_METHODOLOGY_STUDY);
	}
	
	/**
	 * Crée un nouveau panneau de résultats. Celui-ci s'adapte automatiquement au contenu du résultat de variabilité donné en paramètre.
	 * @param situation situation
	 * @param content contenu jdom du résultat.
	 */
	public Level4VariabilityResultPanel(Situation situation, SmartElement content) {
		// Shows the given element instead of the manager's content, with neither the button nor
		// the combo box.
		this(situation, content, false, false);
	}
	
	/**
	 * Builds the text area, both charts and both optional controls. It attaches each chart only
	 * when the situation and content call for it, then fills everything through updatePanel.
	 */
	private Level4VariabilityResultPanel(Situation situation, SmartElement content, boolean withSpecialButton, boolean withReliabilityClassComboBox) {
		this.situation = situation;
		this.content = content;
		
		setLayout(new BorderLayout());
		
		textPane = new JTextPane();
		textPane.setContentType("text/html");
		textPane.setEditable(false);
		textPane.setBackground(Color.WHITE);
		((DefaultCaret) textPane.getCaret()).setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
		textPaneScrollPane = new JScrollPane(textPane);
		// Both scroll bars are set to a 15-pixel thickness.
		textPaneScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
		textPaneScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
		add(textPaneScrollPane, BorderLayout.CENTER);
		
		southPanel = new JPanel(new BorderLayout());
		add(southPanel, BorderLayout.SOUTH);
		
		JButton specialButton = new JButton(Resource.getLabel("creer"));
		specialButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// Reads the panel's situation when the button is clicked, not when the panel was
				// built.
				Situation oldSituation = Level4VariabilityResultPanel.this.situation;
				// The current threshold is offered as the default. A null result means the dialog
				// was cancelled, and then nothing changes.
				String result = (String) JOptionPane.showInputDialog(MainFrame.getMainFrame(), Resource.getLabel("pourcentage_minimum_garder_parametres"), Resource.getLabel("pourcentage_minimum_titre"), JOptionPane.QUESTION_MESSAGE, null, null, oldSituation.getVariabilityResultManager().getThreshold()); //$NON-NLS-1$ //$NON-NLS-2$
				if(result == null)
					return;
				// The threshold is a percentage and is stored on the result manager before
				// filtering, so the next dialog starts from it.
				double value = GraphicalPanel.smartParseDouble(result);
				oldSituation.getVariabilityResultManager().setThreshold(value);
				
				//trouver l'index d'insertion
				int situationIndex = oldSituation.getStage().getSituations().indexOf2(oldSituation);
				
				//nouvelle situation: clonée à l'ancienne
				Situation newSituation = oldSituation.cloneSituation(oldSituation.getStage());
				newSituation.setStudyType(StudyType.RESPONSE_SURFACE_METHODOLOGY_STUDY); //passer en étude RSM
				newSituation.removeVariableParameters();
				// The i-th parameter is paired with the i-th result child. Any exception while
				// reading a child's alpha skips that parameter and does not stop the loop.
				for(int i = 0; i < oldSituation.getVariableParameterCount(); i++) {
					try {
						double alpha = 100.0 * Level4VariabilityResultPanel.this.content.getChildren2("variableParameter").get(i).getAttributeValue2(XMLExportablePrototype.DOUBLE, "alpha"); //$NON-NLS-1$ //$NON-NLS-2$
						// Alpha is a fraction, so it is scaled by 100 to match the threshold.
						// Example: alpha 0.25 gives 25.0, which is kept with a threshold of 20 or
						// 25 and dropped with 30.
						if(alpha >= value)
							newSituation.addVariableParameter(oldSituation.getVariableParameter(i).cloneVariableParameter());
					}
					catch(Exception e) {
						//rien
					}
				}
				
				// The addition goes through an undoable edit at situationIndex + 1, which is
				// registered with the main frame's undo manager.
				MainFrame.getMainFrame().getUndoManager().addEdit(new SituationAdditionEdit(newSituation, situationIndex + 1, newSituation.getStage()).doo());
				// The frame is refreshed before the new situation is selected in the staging
				// panel.
				MainFrame.getMainFrame().updateAll();
				
				//sélectionner la nouvelle situation
				MainFrame.getMainFrame().getStagingPanel().selectSituation(newSituation);
			}
		});
		// Label in the center and button at the east, with 10 pixels of space above.
		JPanel buttonPanel = new JPanel(new BorderLayout());
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5));
		buttonPanel.add(new JLabel(Resource.getLabel("creer_etude_rsm")), BorderLayout.CENTER); //$NON-NLS-1$
		buttonPanel.add(specialButton, BorderLayout.EAST);
		// The button panel is always built, but only shown when requested.
		if(withSpecialButton)
			southPanel.add(buttonPanel, BorderLayout.SOUTH);
		
		// Reads and writes the reliability class on the situation's result manager. Each write
		// also refreshes the whole main frame.
		reliabilityClassComboBox = new UndoableComboBox<ReliabilityClass>(new UndoableComboBox.ObjectSource<ReliabilityClass>() {
			@Override
			public ReliabilityClass getValue() {
				return Level4VariabilityResultPanel.this.situation.getVariabilityResultManager().getReliabilityClass();
			}
			
			@Override
			public void setValue(ReliabilityClass t) {
				Level4VariabilityResultPanel.this.situation.getVariabilityResultManager().setReliabilityClass(t);
				MainFrame.getMainFrame().updateAll();
			}
		}, ReliabilityClass.values(), Resource.getLabel("modification_classe_fiabilite")); //$NON-NLS-1$
		if(withReliabilityClassComboBox)
			southPanel.add(reliabilityClassComboBox, BorderLayout.SOUTH);
		
		// Chart 1 is always built, even when it will not be shown, so updatePanel can later reuse
		// its plot.
		DefaultCategoryDataset dataset1 = generateDataset1(situation, content);
		JFreeChart chart1 = generateChart1(dataset1);
		categoryPlot1 = generateCategoryPlot1(chart1);
		chartPanel1 = generateChartPanel1(chart1);
				
		if(content != null) {
			Sequence<SmartElement> children = content.getChildren2("variableParameter"); //$NON-NLS-1$
			Sequence<VariableParameter> variableParameters = situation.getVariableParameters();
			// The bar chart is attached only for a variability sensitivity study whose result has
			// exactly one variableParameter child per situation parameter, because
			// generateDataset1 pairs them by index.
			if(situation.getParametricalAnalysis() == ParametricalAnalysis.VARIABILITY && situation.getStudyType() == StudyType.SENSIBILITY_STUDY && children.size() == variableParameters.size()) {
				southPanel.add(chartPanel1, BorderLayout.CENTER);
				graphicsAdded1 = true;
			}
			else {
				graphicsAdded1 = false;
			}
		}
		else {
			graphicsAdded1 = false;
		}
		
		// Chart 2 is likewise always built, so its plot can be reconfigured later.
		DefaultXYDataset dataset2 = generateDataset2(situation, content);
		failureProbabilityPlot2 = generateFailureProbabilityPlot2(situation, dataset2);
		JFreeChart chart2 = generateChart2(failureProbabilityPlot2);
		chartPanel2 = generateChartPanel2(chart2);
		
		if(content != null) {
			// The failure-probability chart is attached only for a variability response-surface
			// study whose result has an rsmIteration child.
			if(situation.getParametricalAnalysis() == ParametricalAnalysis.VARIABILITY && situation.getStudyType() == StudyType.RESPONSE_SURFACE_METHODOLOGY_STUDY && content.childExists2("rsmIteration")) { //$NON-NLS-1$
				southPanel.add(chartPanel2, BorderLayout.CENTER);
				graphicsAdded2 = true;
			}
			else {
				graphicsAdded2 = false;
			}
		}
		else {
			graphicsAdded2 = false;
		}
		
		// Fills the text, the datasets and the combo box value for the first time.
		updatePanel();
	}
	
	/**
	 * Met à jour le panneau en lisant dans la situation ainsi que dans le <code>SmartElement</code> du résultat de variabilité.
	 */
	public void updatePanel() {
		// The body comes from getTextForSituation, using the panel's own font and the result date,
		// and is wrapped in html tags here.
		textPane.setText("<html>" + getTextForSituation(situation, content, getFont(), situation.getVariabilityResultManager().getResultDate()) + "</html>"); //$NON-NLS-1$ //$NON-NLS-2$
		textPaneScrollPane.revalidate();
		
		// A new dataset is installed on the existing plot, so the chart panel already in the
		// layout redraws in place.
		DefaultCategoryDataset dataset1 = generateDataset1(situation, content);
		configureCategoryPlot1(categoryPlot1, dataset1);
		
		if(content != null) {
			Sequence<SmartElement> children = content.getChildren2("variableParameter"); //$NON-NLS-1$
			Sequence<VariableParameter> variableParameters = situation.getVariableParameters();
			// Same test as in the constructor. The bar chart can be attached on a later update
			// once the result's children match the parameters, and this method never removes it.
			if(!graphicsAdded1 && situation.getParametricalAnalysis() == ParametricalAnalysis.VARIABILITY && situation.getStudyType() == StudyType.SENSIBILITY_STUDY && children.size() == variableParameters.size()) {
				southPanel.add(chartPanel1, BorderLayout.CENTER);
				graphicsAdded1 = true;
			}
		}
				
		DefaultXYDataset dataset2 = generateDataset2(situation, content);
		// Also relabels the domain axis with the current reliability class, so a combo box change
		// shows on the next update.
		configureFailureProbabilityPlot2(failureProbabilityPlot2, situation, dataset2);
		
		if(content != null) {
			if(!graphicsAdded2 && situation.getParametricalAnalysis() == ParametricalAnalysis.VARIABILITY && situation.getStudyType() == StudyType.RESPONSE_SURFACE_METHODOLOGY_STUDY && content.childExists2("rsmIteration")) { //$NON-NLS-1$
				southPanel.add(chartPanel2, BorderLayout.CENTER);
				graphicsAdded2 = true;
			}
			else {
				graphicsAdded2 = false;
			}
		}
		else {
			graphicsAdded2 = false;
		}
		
		// Brings the combo box in line with the class now stored on the result manager.
		reliabilityClassComboBox.updateValueFromSource();
		
		// Needed because components may have been added to southPanel during this update.
		revalidate();
		repaint();
	}
	
	/**
	 * Retourne une ligne html décrivant la situation donnée. 
	 * @param situation la situation
	 * @param content le contenu jdom du résultat de variabilité
	 * @param font la police utilisée pour la description
	 * @param calculationDate la date du calcul (non utilisée)
	 * @return une chaîne html
	 */
	public static String getTextForSituation(Situation situation, SmartElement content, Font font, Date calculationDate) {
		// A line break, a list dash and a fixed indent made of fifteen non-breaking spaces.
		String br = "<br/>";
		String hyphenSpace = "-&nbsp;";
		String bigTabulation = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
		
		int fontSize = font.getSize();
		// Truncated to an int. Example: size 12 gives 9.0012, so 9; size 13 gives 9.7513, so also
		// 9.
		int reducedFontSize = (int) (fontSize * 0.7501);
		
		StringBuilder buffer = new StringBuilder();
		
		Sequence<VariableParameter> variableParameters = situation.getVariableParameters();
		
		//style des tableaux
		buffer.append("<style type='text/css'>table.sample {font-family:" + font.getName() + ";font-size:" + fontSize + "pt;}"); //$NON-NLS-1$
		buffer.append("table.sample th {border-width: 1px;padding: 3px;border-style: solid;border-color: gray;}");
		buffer.append("table.sample td {border-width: 1px;padding: 3px;border-style: solid;border-color: gray;border-collapse: collapse;}</style>");
		
		buffer.append("<font face='" + font.getName() + "' style='font-size:" + reducedFontSize + "px;'>");
		
		//header
		buffer.append("<b><u>"); //$NON-NLS-1$
		buffer.append(Resource.getLabel("etude") + " :"); //$NON-NLS-1$ //$NON-NLS-2$
		buffer.append("</u></b>"); //$NON-NLS-1$
		
		buffer.append("<p style=\"margin-left:10px;\">"); //$NON-NLS-1$
		
		//1ere lignes (type d'étude
		buffer.append(hyphenSpace);
		buffer.append(Resource.getLabel("type_etude") + " :"); //$NON-NLS-1$ //$NON-NLS-2$
		buffer.append(br);
		buffer.append(bigTabulation);
		// The study type is always listed, whatever the analysis.
		buffer.append(situation.getStudyType().toString());
		buffer.append(br);
		
		//type d'étude de sensibilité (si nécessaire)
		if(situation.getParametricalAnalysis() == ParametricalAnalysis.VARIABILITY && situation.getStudyType() == StudyType.SENSIBILITY_STUDY) {
			buffer.append(hyphenSpace);
			buffer.append(Resource.getLabel("type_etude_sensibilite") + " :"); //$NON-NLS-1$ //$NON-NLS-2$
			buffer.append(br);
			buffer.append(bigTabulation);
			buffer.append(situation.getSensibilityStudyType().toString());
			buffer.append(br);
		}
		
		//variables de l'étude
		buffer.append(hyphenSpace);
		buffer.append(Resource.getLabel("parametres_etudies") + " :"); //$NON-NLS-1$ //$NON-NLS-2$
		buffer.append(br);
		// Each parameter is listed with its 1-based index, its mean and its standard deviation.
		// Both values use the parameter's field formatter, followed by the unit its descriptor
		// gives for its variability provider.
		for(int i = 0; i < variableParameters.size(); i++) {
			buffer.append(bigTabulation);
			buffer.append("&bull;&nbsp;" + variableParameters.get(i).toString()); //$NON-NLS-1$
			buffer.append(" (&mu;<sub>" + (i + 1) + "</sub>="); //$NON-NLS-1$ //$NON-NLS-2$
			buffer.append(Tools.formatValue(variableParameters.get(i).getInitialMean(), variableParameters.get(i).getDescriptor().getFieldHelper().getFieldFormatter()) + "&nbsp;" + variableParameters.get(i).getDescriptor2().getUnit(variableParameters.get(i).getVariabilityProvider())); //$NON-NLS-1$
			buffer.append(", &sigma;<sub>" + (i + 1) + "</sub>="); //$NON-NLS-1$ //$NON-NLS-2$
			buffer.append(Tools.formatValue(variableParameters.get(i).getInitialStandardDeviation(), variableParameters.get(i).getDescriptor().getFieldHelper().getFieldFormatter()) + "&nbsp;" + variableParameters.get(i).getDescriptor2().getUnit(variableParameters.get(i).getVariabilityProvider())); //$NON-NLS-1$
			// For a response-surface study the law type is appended with its first letter
			// lowercased under Locale.ROOT, so a law shown as "Normal" reads "normal".
			if(situation.getParametricalAnalysis() == ParametricalAnalysis.VARIABILITY && situation.getStudyType() == StudyType.RESPONSE_SURFACE_METHODOLOGY_STUDY) {
				String s = variableParameters.get(i).getLawType().toString();
				buffer.append(", " + s.substring(0, 1).toLowerCase(Locale.ROOT) + s.substring(1)); //$NON-NLS-1$
			}
			buffer.append(")"); //$NON-NLS-1$
			buffer.append(br);
		}
		
		buffer.append("</p>"); //$NON-NLS-1$
		
		buffer.append("</font>");
		buffer.append(br);
		
		// Both branches below read the result element, so the text stops here when there is none
		// yet.
		if(content == null)
			return buffer.toString();
		// Sensitivity layout. The else branch is taken for every other case, including
		// non-variability analyses, and reads rsmIteration children.
		if(situation.getParametricalAnalysis() == ParametricalAnalysis.VARIABILITY && situation.getStudyType() == StudyType.SENSIBILITY_STUDY) {
			buffer.append("<font face='" + font.getName() + "' style='font-size:" + reducedFontSize + "px;'>");
			buffer.append("<b><u>"); //$NON-NLS-1$
			buffer.append(Resource.getLabel("resultats") + " :"); //$NON-NLS-1$ //$NON-NLS-2$
			buffer.append("</u></b>"); //$NON-NLS-1$
			buffer.append("<p style=\"margin-left:10px;\">"); //$NON-NLS-1$
			
			// Each iteration child holds one computed fMin. Its position sets its label through
			// getIterationString and getFMinString.
			Sequence<SmartElement> children = content.getChildren2("iteration"); //$NON-NLS-1$
			
			//les fMin calculés
			for(int i = 0; i < children.size(); i++) {
				SmartElement child = children.get(i);
				
				buffer.append(hyphenSpace);
				buffer.append(Resource.getLabel("coefficient_securite_avec") + " " + getIterationString(i, variableParameters.size()) + " :"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				buffer.append(br);
				buffer.append(bigTabulation);
				buffer.append(getFMinString(i, variableParameters.size()) + " = "); //$NON-NLS-1$
				// The fMin attribute is read as a double and formatted as a safety coefficient.
				buffer.append(PropertyPanelUtils.formatSafetyCoefficient((double) child.getAttributeValue2(XMLExportablePrototype.DOUBLE, "fMin"))); //$NON-NLS-1$
				buffer.append(br);
			}
			
			//les sensibilités relatives calculées
			children = content.getChildren2("variableParameter"); //$NON-NLS-1$
			for(int i = 0; i < children.size() && i < variableParameters.size(); i++) {
				SmartElement child = children.get(i);
				
				buffer.append(hyphenSpace);
				// The i-th result child is paired with the i-th variable parameter. Children
				// beyond the parameter count are not shown.
				buffer.append(Resource.getLabel("sensibilite_relative_calculee_pour") + " " + variableParameters.get(i).toString() + " :"); //$NON-NLS-1$ //$NON-NLS-2$
				buffer.append(br);
				buffer.append(bigTabulation);
				// Alpha is stored as a fraction and shown times 100 with a percent sign. For
				// example, 0.42 is shown as 42, formatted with DECIMAL_FORMATTER_00.
				buffer.append("&alpha;<sub>" + (i + 1) + "</sub> = "); //$NON-NLS-1$ //$NON-NLS-2$
				buffer.append(Tools.formatValue(100.0 * (double) child.getAttributeValue2(XMLExportablePrototype.DOUBLE, "alpha"), GUIFactory.DECIMAL_FORMATTER_00) + " %"); //$NON-NLS-1$
				buffer.append(br);
			}
			
			buffer.append("</p>"); //$NON-NLS-1$
			
			buffer.append("</font>");
			buffer.append(br);
		}
		else {
			// Each response-surface iteration gets its own heading, numbered from 1.
			Sequence<SmartElement> rsmIterationElements = content.getChildren2("rsmIteration"); //$NON-NLS-1$
			
			//iteration par iteration
			for(int j = 0; j < rsmIterationElements.size(); j++) {
				buffer.append("<font face='" + font.getName() + "' style='font-size:" + reducedFontSize + "px;'>");
				buffer.append("<b><u>"); //$NON-NLS-1$
				// The %n placeholder of the label is replaced by the 1-based iteration number.
				buffer.append(Resource.getLabel("iteration_numero_n", new String[] {"%n", "" + (j + 1)}) + " :"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				buffer.append("</u></b>"); //$NON-NLS-1$
				buffer.append("<p style=\"margin-left:10px;\">"); //$NON-NLS-1$
				
				//les fMin calculés
				Sequence<SmartElement> children = rsmIterationElements.get(j).getChildren2("iteration"); //$NON-NLS-1$
				for(int i = 0; i < children.size(); i++) {
					SmartElement child = children.get(i);
					
					buffer.append(hyphenSpace);
					buffer.append(Resource.getLabel("coefficient_securite_avec") + " " + getIterationString(i, variableParameters.size()) + " :"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					buffer.append(br);
					buffer.append(bigTabulation);
					buffer.append(getFMinString(i, variableParameters.size()) + " = "); //$NON-NLS-1$
					buffer.append(PropertyPanelUtils.formatSafetyCoefficient((double) child.getAttributeValue2(XMLExportablePrototype.DOUBLE, "fMin"))); //$NON-NLS-1$
					buffer.append(br);
				}
				
				//le polynome
				SmartElement polynomElement = rsmIterationElements.get(j).getChild2("polynom"); //$NON-NLS-1$
				if(polynomElement != null) {
					buffer.append(hyphenSpace);
					buffer.append(Resource.getLabel("polynome_reponse_g") + " :"); //$NON-NLS-1$ //$NON-NLS-2$
					buffer.append(br);
					buffer.append(bigTabulation);
					buffer.append("G("); //$NON-NLS-1$
					for(int i = 0; i < variableParameters.size(); i++) {
						buffer.append("x<sub>" + (i + 1) + "</sub>"); //$NON-NLS-1$ //$NON-NLS-2$
						if(i < variableParameters.size() - 1)
							buffer.append(",");
					}
					buffer.append(")="); //$NON-NLS-1$
					buffer.append(Tools.formatValue((double) polynomElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "a0"), GUIFactory.SCIENTIFIC_FORMATTER_00E00)); //$NON-NLS-1$
					buffer.append("+"); //$NON-NLS-1$
					for(int i = 0; i < variableParameters.size(); i++) {
						buffer.append(Tools.formatValue((double) polynomElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "a" + (i + 1)), GUIFactory.SCIENTIFIC_FORMATTER_00E00)); //$NON-NLS-1$
						buffer.append("&middot;x<sub>" + (i + 1) + "</sub>"); //$NON-NLS-1$ //$NON-NLS-2$
						// This plus after each linear term also joins the last linear term to the
						// first quadratic one.
						buffer.append("+"); //$NON-NLS-1$
					}
					for(int i = 0; i < variableParameters.size(); i++) {
						buffer.append(Tools.formatValue((double) polynomElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "b" + (i + 1)), GUIFactory.SCIENTIFIC_FORMATTER_00E00)); //$NON-NLS-1$
						buffer.append("&middot;x<sub>" + (i + 1) + "</sub><sup>2</sup>"); //$NON-NLS-1$ //$NON-NLS-2$
						if(i < variableParameters.size() - 1)
							buffer.append("+"); //$NON-NLS-1$
					}
					buffer.append(br);
				}
				
				//valeurs des variables de conception
				children = rsmIterationElements.get(j).getChildren2("variableParameter"); //$NON-NLS-1$
				for(int i = 0; i < children.size() && i < variableParameters.size(); i++) {
					SmartElement child = children.get(i);
					
					buffer.append(hyphenSpace);
					buffer.append(Resource.getLabel("valeur_point_conception_pour") + " " + variableParameters.get(i).toString() + " :"); //$NON-NLS-1$ //$NON-NLS-2$
					buffer.append(br);
					buffer.append(bigTabulation);
					buffer.append("x<sub>" + (i + 1) + "</sub> = ");
					buffer.append(Tools.formatValue((double) child.getAttributeValue2(XMLExportablePrototype.DOUBLE, "newValue"), variableParameters.get(i).getDescriptor().getFieldHelper().getFieldFormatter()) + "&nbsp;" + variableParameters.get(i).getDescriptor2().getUnit(variableParameters.get(i).getVariabilityProvider())); //$NON-NLS-1$
					buffer.append(br);
				}
				
				//beta
				buffer.append(hyphenSpace);
				buffer.append(Resource.getLabel("indice_fiabilite") + " :"); //$NON-NLS-1$ //$NON-NLS-2$
				buffer.append(br);
				buffer.append(bigTabulation);
				buffer.append("&beta; = ");
				// Beta is a required attribute of every rsmIteration element here; pf below is
				// read the same way.
				buffer.append(Tools.formatValue((double) rsmIterationElements.get(j).getAttributeValue2(XMLExportablePrototype.DOUBLE, "beta"), GUIFactory.DECIMAL_FORMATTER_0000)); //$NON-NLS-1$
				buffer.append(br);
				
				//pf
				buffer.append(hyphenSpace);
				buffer.append(Resource.getLabel("probabilite_defaillance") + " :"); //$NON-NLS-1$ //$NON-NLS-2$
				buffer.append(br);
				buffer.append(bigTabulation);
				buffer.append("P<sub>f</sub> = ");
				buffer.append(Tools.formatValue((double) rsmIterationElements.get(j).getAttributeValue2(XMLExportablePrototype.DOUBLE, "pf"), GUIFactory.SCIENTIFIC_FORMATTER_0000E00)); //$NON-NLS-1$
				buffer.append(br);
				
				//conclusion
				if(rsmIterationElements.get(j).attributeExists2("converged")) { //$NON-NLS-1$
					buffer.append(hyphenSpace);
					if((boolean) rsmIterationElements.get(j).getAttributeValue2(XMLExportablePrototype.BOOLEAN, "converged")) { //$NON-NLS-1$
						buffer.append(Resource.getLabel("convergence_atteinte_n_iterations", new String[] {"%n", "" + (j + 1)})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
					else {
						buffer.append(Resource.getLabel("convergence_non_atteinte")); //$NON-NLS-1$
					}
					buffer.append(br);
				}
				
				buffer.append("</p>"); //$NON-NLS-1$
				
				buffer.append("</font>");
				buffer.append(br);
			}
		}
		
		return buffer.toString();
	}
	
	/**
	 * Index 0 means every x at its mean. For index i ≥ 1, the parameter at 0-based position
	 * (i-1)/2 is shifted: odd i gives μ−σ and even i gives μ+σ. With two parameters, i=1 gives
	 * x1=μ1−σ1, i=3 gives x2=μ2−σ2 and i=4 gives x2=μ2+σ2.
	 */
	private static String getIterationString(int iterationIndex, int variableParameterCount) {
		if(iterationIndex == 0) {
			String s = ""; //$NON-NLS-1$
			for(int i = 0; i < variableParameterCount; i++) {
				s += "x<sub>" + (i + 1) + "</sub>=&mu;<sub>" + (i + 1) + "</sub>"; //$NON-NLS-1$ //$NON-NLS-2$
				if(i < variableParameterCount - 1) {
					s += ", "; //$NON-NLS-1$
				}
			}
			return s;
		}
		else {
			int concernedParameter = (iterationIndex - 1) / 2;
			boolean minusSigma = iterationIndex % 2 == 1;
			
			String s = ""; //$NON-NLS-1$
			for(int i = 0; i < variableParameterCount; i++) {
				if(i == concernedParameter) {
					if(minusSigma) {
						s += "x<sub>" + (i + 1) + "</sub>=&mu;<sub>" + (i + 1) + "</sub>-&sigma;<sub>" + (i + 1) + "</sub>"; //$NON-NLS-1$ //$NON-NLS-2$
					}
					else {
						s += "x<sub>" + (i + 1) + "</sub>=&mu;<sub>" + (i + 1) + "</sub>+&sigma;<sub>" + (i + 1) + "</sub>"; //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
				else {
					s += "x<sub>" + (i + 1) + "</sub>=&mu;<sub>" + (i + 1) + "</sub>"; //$NON-NLS-1$ //$NON-NLS-2$
				}
				if(i < variableParameterCount - 1) {
					s += ", "; //$NON-NLS-1$
				}
			}
			return s;
		}
	}
	
	/**
	 * Uses the same mapping as getIterationString, but the parameter number is 1-based. For
	 * example, i=3 gives (3-1)/2+1 = 2 with a minus, so F_min,2-. The two methods must stay in
	 * step for the labels to agree.
	 */
	private static String getFMinString(int iterationIndex, int variableParameterCount) {
		if(iterationIndex == 0) {
			return "F<sub>min,0</sub>"; //$NON-NLS-1$
		}
		else {
			int concernedParameter = (iterationIndex - 1) / 2 + 1;
			boolean minusSigma = iterationIndex % 2 == 1;
			
			if(minusSigma) {
				return "F<sub>min," + concernedParameter + "-</sub>"; //$NON-NLS-1$ //$NON-NLS-2$
			}
			else {
				return "F<sub>min," + concernedParameter + "+</sub>"; //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}
	
	/**
	 * Génère le premier dataset.
	 * @param situation la situation
	 * @param content le contenu jdom du résultat
	 * @return le dataset
	 */
	public static DefaultCategoryDataset generateDataset1(Situation situation, SmartElement content) {
		// One series per parameter, keyed by its toString, all in a single empty-named category,
		// with value 100·alpha. Two parameters with the same text share a key, so the later value
		// replaces the earlier one.
		DefaultCategoryDataset dataset1 = new DefaultCategoryDataset();
		
		if(content != null) {
			Sequence<SmartElement> children = content.getChildren2("variableParameter"); //$NON-NLS-1$
			Sequence<VariableParameter> variableParameters = situation.getVariableParameters();
			
			if(situation.getParametricalAnalysis() == ParametricalAnalysis.VARIABILITY && situation.getStudyType() == StudyType.SENSIBILITY_STUDY && children.size() == variableParameters.size()) {
				for(int i = 0; i < variableParameters.size(); i++) {
					dataset1.setValue(100.0 * (double) children.get(i).getAttributeValue2(XMLExportablePrototype.DOUBLE, "alpha"), variableParameters.get(i).toString(), ""); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			else {
				// A single zero entry keeps the chart with a valid dataset when there is nothing
				// to plot.
				dataset1.setValue(0.0, "", "");
			}
		}
		else {
			dataset1.setValue(0.0, "", "");
		}
		
		return dataset1;
	}
	
	/**
	 * Génère un graphe d'après le premier dataset.
	 * @param dataset1 premier dataset
	 * @return un graphe
	 */
	public static JFreeChart generateChart1(DefaultCategoryDataset dataset1) {
		// Bar chart with no title and with axis labels from resources.
		JFreeChart chart1 = ChartFactory.createBarChart(null, Resource.getLabel("parametres"), Resource.getLabel("sensibilite_relative"), dataset1); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		chart1.setBackgroundPaint(Color.WHITE);
		return chart1;
	}
	
	/**
	 * Génère un plot d'après le premier graphe.
	 * @param chart1 le premier graphe
	 * @return un plot
	 */
	public static CategoryPlot generateCategoryPlot1(JFreeChart chart1) {
		CategoryPlot categoryPlot1 = chart1.getCategoryPlot();
		categoryPlot1.setBackgroundPaint(Color.WHITE);
		categoryPlot1.setRangeGridlinePaint(Color.GRAY);
		// The single category has an empty name, so the domain axis is hidden.
		categoryPlot1.getDomainAxis().setVisible(false);
		((BarRenderer) categoryPlot1.getRenderer()).setBarPainter(new StandardBarPainter());
		return categoryPlot1;
	}
	
	/**
	 * Configure le plot du premier graphe d'après le dataset.
	 * @param categoryPlot1 le premier plot
	 * @param dataset1 le premier dataset
	 */
	public static void configureCategoryPlot1(CategoryPlot categoryPlot1, DefaultCategoryDataset dataset1) {
		// Replacing the dataset on the existing plot is how updatePanel refreshes chart 1 without
		// rebuilding it.
		categoryPlot1.setDataset(dataset1);
	}
	
	/**
	 * Génère un <code>ChartPanel</code> à partir du premier graphe.
	 * @param chart1 le premier graphe
	 * @return un <code>ChartPanel</code>
	 */
	public static ChartPanel generateChartPanel1(JFreeChart chart1) {
		ChartPanel chartPanel1 = new ChartPanel(chart1);
		// Preferred size 500×250. Chart 2 uses the same size.
		chartPanel1.setPreferredSize(new Dimension(500, 250));
		return chartPanel1;
	}
	
	/**
	 * Génère le deuxième dataset.
	 * @param situation la situation
	 * @param content le contenu jdom du résultat
	 * @return le dataset
	 */
	public static DefaultXYDataset generateDataset2(Situation situation, SmartElement content) {
		// A null content yields an empty dataset with no series at all.
		DefaultXYDataset dataset2 = new DefaultXYDataset();
		if(content != null) {
			//ajout de l'axe des abcisses au cas où aucune iteration n'aurait encore été faite
			dataset2.addSeries("rien", new double[][] {{1.0e-8, 1.0}, {0.1, 100.0}}); //$NON-NLS-1$
			
			// Iteration lines are only added for a variability response-surface study.
			if(situation.getParametricalAnalysis() == ParametricalAnalysis.VARIABILITY && situation.getStudyType() == StudyType.RESPONSE_SURFACE_METHODOLOGY_STUDY) {
				for(SmartElement rsmIterationElement : content.getChildren2("rsmIteration")) { //$NON-NLS-1$
					// Each iteration that has a pf becomes a vertical segment at x = pf, running
					// from y 0.1 to y 100.
					if(rsmIterationElement.attributeExists2("pf")) { //$NON-NLS-1$
						double pf = (double) rsmIterationElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "pf");
						if(pf < 1e-8) {
							//truc pour ne pas planter le log si pf < 1.0e-8
							pf = 1.0e-8;
						}
						// Series keys come from the iteration's number attribute. Adding a key
						// that already exists replaces that series in DefaultXYDataset, so
						// iterations sharing a number show once.
						dataset2.addSeries("Pf" + rsmIterationElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "number"), new double[][] {{pf, pf}, {0.1, 100.0}}); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
		}
		return dataset2;
	}
	
	//crée le plot de probabilité de défaillance et le configure
	public static FailureProbabilityPlot generateFailureProbabilityPlot2(Situation situation, DefaultXYDataset dataset2) {
		// The plot is created with the dataset and then styled through the same method updatePanel
		// calls.
		FailureProbabilityPlot failureProbabilityPlot2 = new FailureProbabilityPlot(situation, dataset2);
		configureFailureProbabilityPlot2(failureProbabilityPlot2, situation, dataset2);
		return failureProbabilityPlot2;
	}
	
	//la série 0 est invisible, les suivantes sont de plus en plus opaques
	public static void configureFailureProbabilityPlot2(FailureProbabilityPlot failureProbabilityPlot2, Situation situation, DefaultXYDataset dataset2) {
		failureProbabilityPlot2.setDataset(dataset2);
		// The axis label includes the reliability class currently stored on the result manager.
		failureProbabilityPlot2.getDomainAxis().setLabel(Resource.getLabel("probabilite_defaillance") + " (" + Resource.getLabel("classe_fiabilite") + " " + situation.getVariabilityResultManager().getReliabilityClass().toString() + ")"); //$NON-NLS-1$
		
		failureProbabilityPlot2.getRenderer().setSeriesPaint(0, Tools.getAlphaizedColor(Color.WHITE));
		// Series i gets a 2-point stroke and blue with alpha 255, divided by 1.7 once per later
		// series and truncated to int at each step. With four series: i=3 gives 255, i=2 gives 150
		// and i=1 gives 88. The newest iteration is therefore fully opaque.
		for(int i = 1; i < dataset2.getSeriesCount(); i++) {
			failureProbabilityPlot2.getRenderer().setSeriesStroke(i, new BasicStroke(2.0F));
			int alpha = 255;
			for(int j = 0; j < dataset2.getSeriesCount() - i - 1; j++) {
				alpha /= 1.7;
			}
			failureProbabilityPlot2.getRenderer().setSeriesPaint(i, Tools.getAlphaizedColor(Color.BLUE, alpha));
		}
	}
	
	/**
	 * Génère un graphe d'après le plot de probabilité de défaillance.
	 * @param failureProbabilityPlot2 le plot de probabilité de défaillance
	 * @return un graphe
	 */
	public static JFreeChart generateChart2(FailureProbabilityPlot failureProbabilityPlot2) {
		// No title. The legend is removed because the series keys are internal names.
		JFreeChart chart2 = new JFreeChart(null, failureProbabilityPlot2);
		chart2.removeLegend();
		chart2.setBackgroundPaint(Color.WHITE);
		return chart2;
	}
	
	/**
	 * Génère un <code>ChartPanel</code> à partir du deuxième graphe.
	 * @param chart2 le deuxieme graphe
	 * @return un <code>ChartPanel</code>
	 */
	public static ChartPanel generateChartPanel2(JFreeChart chart2) {
		// Overrides the panel's auto-range reset so both axes return to their default auto range
		// instead of a range computed from the data.
		ChartPanel chartPanel2 = new ChartPanel(chart2) {
			@Override
			public void restoreAutoBounds() {
				Plot plot = getChart().getPlot();
				if (plot == null) {
					return;
				}
				// Notification is switched off while both axes change, and the saved flag is
				// restored afterwards.
				boolean savedNotify = plot.isNotify();
				plot.setNotify(false); // avoid a chain reaction...
				
				getChart().getXYPlot().getDomainAxis().setRange(getChart().getXYPlot().getDomainAxis().getDefaultAutoRange());
				getChart().getXYPlot().getRangeAxis().setRange(getChart().getXYPlot().getRangeAxis().getDefaultAutoRange());
				
				plot.setNotify(savedNotify);
			}
		};
		chartPanel2.setPreferredSize(new Dimension(500, 250));
		return chartPanel2;
	}
	
}
