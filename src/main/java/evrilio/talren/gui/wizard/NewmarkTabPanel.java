/*
 * Collects an accelerogram of time and acceleration rows, integrates the acceleration beyond a
 * destabilizing threshold into a relative sliding speed and then a relative displacement, and
 * shows the three quantities against time beside a result table. Two lists are shared by every
 * listener: the input rows shown in the editable table, and a calculation list that holds the same
 * rows plus points inserted where sliding starts or stops. Imports, the threshold spinner, the
 * calculation type and leaving manual entry all run computeAccelerogram first and then the chart
 * refresh held in updateCurvesReference. That reference must be filled before any listener fires.
 * The static valueOf turns result cells into clipboard text.
 */
package evrilio.talren.gui.wizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ItemEvent;
import java.io.File;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.table.TableCellEditor;

import evrilio.common.Common;
import evrilio.common.DynamicXTable;
import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.XTable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Unit;
import evrilio.talren.business.Units;
import evrilio.talren.business.XASearchStatus;
import evrilio.talren.file.Config;
import evrilio.talren.gui.FileChooser;
import evrilio.talren.gui.FileChooserType;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TalrenFileFilter;
import evrilio.talren.gui.chart.AxisOrder;
import evrilio.talren.gui.chart.AxisRules;
import evrilio.talren.gui.chart.Chart;
import evrilio.talren.gui.chart.ChartPanel;
import evrilio.talren.gui.chart.Curve;
import evrilio.talren.gui.chart.CurveFragment;
import evrilio.talren.gui.chart.CurveStyle;
import evrilio.talren.gui.chart.DefaultCurve;
import evrilio.talren.gui.chart.DefaultTooltipFeeder;
import evrilio.talren.gui.chart.GeneralNaming;
import evrilio.talren.gui.chart.NumberFormatters;
import evrilio.talren.gui.chart.PointStyle;
import evrilio.talren.gui.chart.Script;
import evrilio.talren.gui.chart.ScriptPair;
import evrilio.talren.gui.chart.TooltipFeeder;
import evrilio.talren.gui.chart.Zone;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.propertypanel.SmartCellEditor;
import evrilio.talren.gui.worker.AccelerogramValueImportWorker;

/**
 * The whole tab is built in its constructor. Every widget and list is a local captured by lambdas,
 * so the class keeps no fields of its own.
 */
@SuppressWarnings("unchecked")
public class NewmarkTabPanel extends JPanel {
	/**
	 * Lays out the input side on the west and a two-tab result pane in the center, wires every
	 * listener, then draws the charts once from the empty lists. globalSeismicityWizard serves
	 * only as the parent of dialogs and as the context for error logging.
	 */
	public NewmarkTabPanel(GlobalSeismicityWizard globalSeismicityWizard) {
		super(new BorderLayout());
		
		JPanel inputPanel = new JPanel(new BorderLayout());
			add(inputPanel, BorderLayout.WEST);
			
			// Rows the user imports or types. The table model edits this list, and the charts read
			// their points from it.
			List2<AccelerogramValue> accelerogramValues = new SmartList<>();
			// Rebuilt by each computation from the input rows plus the inserted start and stop
			// points. The result table and the summary label read it, so it can hold more rows
			// than the input list.
			List2<AccelerogramValue> calculationAccelerogramValues = new SmartList<>();
			
			AccelerogramTableModel accelerogramTableModel = new AccelerogramTableModel(accelerogramValues);
			XTable accelerogramTable = new XTable(accelerogramTableModel);
				accelerogramTable.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(accelerogramTableModel));
				accelerogramTable.setDefaultEditor(Double.class, new SmartCellEditor());
				accelerogramTable.getTableHeader().setReorderingAllowed(false);
				accelerogramTable.getTableHeader().setResizingAllowed(false);
				accelerogramTable.setRowHeight(20);
				// The table starts read-only. Only the manual toggle makes rows editable and
				// reveals the add and delete buttons.
				accelerogramTable.setEditable(false);
				
				JScrollPane accelerogramTableScrollPane = new JScrollPane(accelerogramTable);
				accelerogramTableScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
			inputPanel.add(accelerogramTableScrollPane, BorderLayout.CENTER);
			
			JPanel accelerogramTableButtonPanel = new JPanel(new BorderLayout());
			inputPanel.add(accelerogramTableButtonPanel, BorderLayout.NORTH);
				JPanel accelerogramTableLeftButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				accelerogramTableButtonPanel.add(accelerogramTableLeftButtonPanel, BorderLayout.WEST);
					JPanel accelerogramTableRightButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
					accelerogramTableButtonPanel.add(accelerogramTableRightButtonPanel, BorderLayout.EAST);
						JToggleButton manualButton = new JToggleButton(Resource.getLabel("saisie_manuelle"));
						accelerogramTableRightButtonPanel.add(manualButton);						
				// Hidden until manual mode is entered, like the two delete buttons below.
				JButton addButton = new JButton(Image.getIcon("add_icon.png"));
				accelerogramTableLeftButtonPanel.add(addButton);
					addButton.setVisible(false);
					addButton.setToolTipText(Resource.getLabel("ajouter_ligne"));
				JButton deleteButton = new JButton(Image.getIcon("delete_trash_icon.png"));
				accelerogramTableLeftButtonPanel.add(deleteButton);
					deleteButton.setVisible(false);
					deleteButton.setEnabled(false);
					deleteButton.setToolTipText(Resource.getLabel("supprimer_ligne"));
					// Follows the selection, so the delete button never acts without a selected
					// row.
					accelerogramTable.getSelectionModel().addListSelectionListener(event -> deleteButton.setEnabled(accelerogramTable.getSelectedRow() > -1));
				JButton deleteAllButton = new JButton(Image.getIcon("delete_trashes_icon.png"));
				accelerogramTableLeftButtonPanel.add(deleteAllButton);
					deleteAllButton.setVisible(false);
					deleteAllButton.setEnabled(false);
					deleteAllButton.setToolTipText(Resource.getLabel("supprimer_toutes_lignes"));
					deleteAllButton.addActionListener(event -> {
						// Rows are cleared only after a yes answer. The delete-all button then
						// stays disabled until a row is added or imported.
						int result = JOptionPane.showConfirmDialog(globalSeismicityWizard, Resource.getLabel("supprimer_tous"), Resource.getLabel("supprimer_tous_titre"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
						if (result == JOptionPane.YES_OPTION) {
							accelerogramTable.getDirectTableModel().removeAllRows();
							accelerogramTable.clearSelection();
							deleteAllButton.setEnabled(false);
							accelerogramTableScrollPane.revalidate();
							accelerogramTableScrollPane.repaint();
						}					
					});							
					addButton.addActionListener(event -> {
						accelerogramTable.getDirectTableModel().addDefaultRow();
						// addDefaultRow appends, so the new row has the last index. With 4 rows
						// before the click it becomes index 4, which is selected and opened for
						// editing in column 0.
						int selectedIndex = accelerogramValues.size() - 1;
						accelerogramTable.getSelectionModel().setSelectionInterval(selectedIndex, selectedIndex);
						accelerogramTable.editCellAt(selectedIndex, 0);
						accelerogramTable.grabFocus();
						deleteAllButton.setEnabled(true);
						accelerogramTableScrollPane.revalidate();
						accelerogramTableScrollPane.repaint();											
					});
					deleteButton.addActionListener(event -> {
						// Any open editor is cancelled first, so its pending value is not written
						// into a row that the deletion removes or shifts.
						TableCellEditor cellEditor = accelerogramTable.getCellEditor();
						if (cellEditor != null)
							cellEditor.cancelCellEditing();
						int selectedIndex = accelerogramTable.getSelectedRow();
						accelerogramTable.getDirectTableModel().removeRow(selectedIndex);					
						accelerogramTableScrollPane.revalidate();
						accelerogramTableScrollPane.repaint();
						selectedIndex = Math.min(selectedIndex, accelerogramValues.size() - 1);
						accelerogramTable.getSelectionModel().setSelectionInterval(selectedIndex, selectedIndex);
						deleteButton.setEnabled(accelerogramTable.getSelectedRow() > -1);
						deleteAllButton.setEnabled(! accelerogramValues.isEmpty());
					});
					
					GUIFactory.PJSpinner destabilizingAccelerationSpinner = GUIFactory.createSpinnerNum(0, 0, 1E10, 0.1, 250, GUIFactory.DECIMAL_FORMATTER_000);
					GUIFactory.PJComboBox<AccelerogramCalculationType> accelerogramCalculationTypeComboBox = GUIFactory.createComboBox(AccelerogramCalculationType.class);
						accelerogramCalculationTypeComboBox.setPreferredSize(new Dimension(380, 30));
					
					AtomicReference<Runnable> updateCurvesReference = new AtomicReference<>(); 
					// Any table edit redraws the charts but does not recompute speeds and
					// displacements. Recomputation waits until manual entry is validated.
					accelerogramTableModel.addTableModelListener(event -> updateCurvesReference.get().run());
					
					JButton importFromClipboardButton = new JButton(Image.getIcon("import_from_clipboard_icon.png"));
					accelerogramTableLeftButtonPanel.add(importFromClipboardButton);
						importFromClipboardButton.setToolTipText(Resource.getLabel("importer_accelerogramme_depuis_presse_papiers"));
					JButton importFromTXTButton = new JButton(Image.getIcon("import_from_text_icon.png"));
					accelerogramTableLeftButtonPanel.add(importFromTXTButton);
						importFromTXTButton.setToolTipText(Resource.getLabel("importer_accelerogramme_depuis_txt"));
						
					// Integrates in two passes over the calculation list. The first pass tracks
					// sliding (0 none, +1 positive, -1 negative), turns acceleration beyond the
					// threshold into relative speed, and inserts a point at each start or stop
					// crossing. The second pass integrates speed into displacement. Rows need
					// strictly increasing times, since each step divides by the time gap to the
					// previous row.
					Runnable computeAccelerogram = () -> {
						calculationAccelerogramValues.clear();
						calculationAccelerogramValues.addAll(accelerogramValues);
						// adsb is the threshold taken from the spinner. Only acceleration beyond
						// plus or minus adsb drives sliding.
						double adsb = ((Number)destabilizingAccelerationSpinner.getValue()).doubleValue();
						AccelerogramCalculationType accelerogramCalculationType = accelerogramCalculationTypeComboBox.getSelectedItem2();
						// Each run starts at rest. Only the first branch can switch sliding on, so
						// the second branch never runs at index 0 and get(i-1) is always valid
						// there.
						int sliding = 0;
						for (int i = 0; i < calculationAccelerogramValues.size(); i++) {
							AccelerogramValue accelerogramValue = calculationAccelerogramValues.get(i);
							// Every row is reset before use, so values from an earlier run or an
							// earlier threshold are not carried into this one.
							accelerogramValue.reset();
							double acceleration = accelerogramValue.getAcceleration();
							double a, b, relativeSpeedIncrement, previousRelativeSpeed, relativeSpeed;
							// Sliding starts only from rest, and only in a direction the selected
							// calculation type allows. For example, with adsb 1, an acceleration
							// of -1.5 starts negative sliding only if negative displacements are
							// calculated.
							if (sliding == 0 && ((acceleration > adsb && accelerogramCalculationType.calculatesPositiveDisplacements()) || (acceleration < -adsb && accelerogramCalculationType.calculatesNegativeDisplacements()))) {
								//increasing speed (due to positive or negative acceleration)
								sliding = acceleration > adsb ? +1 : -1;
								double relativeAcceleration = sliding > 0 ? acceleration - adsb : acceleration + adsb;
								if (i > 0) {
									AccelerogramValue previousAccelerogramValue = calculationAccelerogramValues.get(i-1);
									// a and b describe the straight line of acceleration between
									// the previous and current rows, acceleration = a·t + b.
									// Crossings and integrals are then found exactly on that line.
									a = (acceleration - previousAccelerogramValue.getAcceleration()) / (accelerogramValue.getTime() - previousAccelerogramValue.getTime());
									b = acceleration - a * accelerogramValue.getTime();
									// x is the time at which that line reaches the signed
									// threshold. With a previous row at (t 0, acc 0), a current
									// row at (t 1, acc 3) and adsb 1, this gives a 3, b 0 and x
									// 1/3.
									double x = ((sliding > 0 ? adsb : -adsb) - b) / a;
									// A crossing strictly inside the interval gets its own row at
									// the threshold value, inserted before the current row. The
									// i++ then moves the index back onto the current row.
									// Otherwise x is clamped into the interval, so the integral
									// below covers at most one step.
									if (x > previousAccelerogramValue.getTime() && x < accelerogramValue.getTime())
										calculationAccelerogramValues.add(i++, new AccelerogramValue(x, sliding > 0 ? adsb : -adsb));
									else
										x = Math.max(Math.min(x, accelerogramValue.getTime()), previousAccelerogramValue.getTime());
									double tfin = accelerogramValue.getTime();
									// Integral of (a·t + b − threshold) from x to the current
									// time. For the example above it is 3·(0.5 − 1/18) − 1·(2/3) =
									// 2/3.
									relativeSpeed = a * (tfin * tfin / 2 - x * x / 2) + (b - (sliding > 0 ? adsb : -adsb)) * (tfin - x);
									accelerogramValue.setSpeed(relativeSpeed);
								}
							}
							else if (sliding != 0) {
								// The previous row carries the running speed that this step adds
								// to.
								AccelerogramValue previousAccelerogramValue = calculationAccelerogramValues.get(i-1);
								previousRelativeSpeed = previousAccelerogramValue.getSpeed();					
								a = (acceleration - previousAccelerogramValue.getAcceleration()) / (accelerogramValue.getTime() - previousAccelerogramValue.getTime());
								b = acceleration - a * accelerogramValue.getTime();
								double tdeb = previousAccelerogramValue.getTime();
								double tfin = accelerogramValue.getTime();
								relativeSpeedIncrement = a * (tfin * tfin / 2 - tdeb * tdeb / 2) + (b - (sliding > 0 ? adsb : -adsb)) * (tfin - tdeb);
								relativeSpeed = previousRelativeSpeed + relativeSpeedIncrement;
								if (sliding > 0 && relativeSpeed < 0 || sliding < 0 && relativeSpeed > 0) {
									//relative speed changes sign: sliding stops
									a = relativeSpeedIncrement / (accelerogramValue.getTime() - previousAccelerogramValue.getTime());
									b = relativeSpeed - a * accelerogramValue.getTime();
									double x = - b / a;
									sliding = 0;
									// The stop point gets its acceleration by linear interpolation
									// between the two rows; location 0.5 in the example gives
									// their average. It is inserted before the current row, and
									// the index again moves back onto that row. setSpeed is not
									// called for the current row here, so it keeps the speed that
									// reset gave it.
									if (x > previousAccelerogramValue.getTime() && x < accelerogramValue.getTime()) {
										double location = (x - previousAccelerogramValue.getTime()) / (accelerogramValue.getTime() - previousAccelerogramValue.getTime());
										double localAcceleration = (1 - location) * previousAccelerogramValue.getAcceleration() + location * acceleration;
										calculationAccelerogramValues.add(i++, new AccelerogramValue(x, localAcceleration));
									}
								}
								else
									//sliding goes on
									accelerogramValue.setSpeed(relativeSpeed);
							}
						}
						
						// Displacement is the trapezoid area under the speed line between
						// consecutive rows, accumulated onward from the first row. The first row's
						// own displacement is left as reset gave it. Example: speed 0 at t 0 and
						// 2/3 at t 1 adds 1/3.
						for (int i = 0; i < calculationAccelerogramValues.size(); i++) {
							AccelerogramValue accelerogramValue = calculationAccelerogramValues.get(i);
							if (i > 0) {
								AccelerogramValue previousAccelerogramValue = calculationAccelerogramValues.get(i-1);
								double speed = accelerogramValue.getSpeed();
								double previousSpeed = previousAccelerogramValue.getSpeed();
								double a = (speed - previousSpeed) / (accelerogramValue.getTime() - previousAccelerogramValue.getTime());
								double b = speed - a * accelerogramValue.getTime();
								double tdeb = previousAccelerogramValue.getTime();
								double tfin = accelerogramValue.getTime();
								double relativeDisplacementIncrement = a * (tfin * tfin / 2 - tdeb * tdeb / 2) + b * (tfin - tdeb);
								double previousRelativeDisplacement = previousAccelerogramValue.getDisplacement();
								double relativeDisplacement = previousRelativeDisplacement + relativeDisplacementIncrement;
								accelerogramValue.setDisplacement(relativeDisplacement);
							}
						}
					};			
					
					// Handles both import buttons, and the button passed in picks clipboard or
					// text file. The worker feeds each parsed row through accelerogramValueAdder
					// into the input list.
					Consumer<JButton> importListener = button -> {					
					    Consumer<AccelerogramValue> accelerogramValueAdder = accelerogramValue -> {
					        accelerogramValues.add(accelerogramValue);
					    };				    
					    // Run by the worker once the rows are in. It recomputes first and redraws
					    // second, because the charts and the summary read the computed values.
					    Runnable finalizer = () -> {
					    	computeAccelerogram.run();
							accelerogramTableScrollPane.revalidate();
							accelerogramTableScrollPane.repaint();
							updateCurvesReference.get().run();
						};
						
					    if(button == importFromClipboardButton) {
					    	// Clipboard import clears the rows immediately. Text import clears
					    	// them only once a file is chosen, so cancelling the file dialog keeps
					    	// the current rows.
					    	accelerogramValues.clear();
					    	new ClipboardImportWizard<AccelerogramValue>(new AccelerogramValueImportWorker(accelerogramValueAdder, finalizer));
					    }
					    else {
					    	String lastDirectoryUsedName = Config.getConfig().getLastDirectoryUsed();
							// When no directory is stored, null is passed on to the chooser.
							File lastDirectoryUsed = (lastDirectoryUsedName == null ? null : new File(lastDirectoryUsedName));
							File selectedFile = new FileChooser(MainFrame.getMainFrame(), Resource.getLabel("ouvrir_fichier"), FileChooserType.OPEN_DIALOG, lastDirectoryUsed, new TalrenFileFilter[] {TalrenFileFilter.TXT_FILE_FILTER}, TalrenFileFilter.TXT_FILE_FILTER).getSelectedFile();
					    	if(selectedFile != null) {
					    		accelerogramValues.clear();
					    		new TXTImportWizard<AccelerogramValue>(new AccelerogramValueImportWorker(accelerogramValueAdder, finalizer), selectedFile);
					    	}
					    }
					    
					    // Reflects the list as it stands when the wizard constructor returns.
					    deleteAllButton.setEnabled(!accelerogramValues.isEmpty());
					};
					importFromClipboardButton.addActionListener(event -> importListener.accept(importFromClipboardButton));
					importFromTXTButton.addActionListener(event -> importListener.accept(importFromTXTButton));
			
			// Stacks the threshold row and the calculation type row vertically below the table.
			JPanel dataPanel = new JPanel(null);
				dataPanel.setLayout(new BoxLayout(dataPanel, BoxLayout.Y_AXIS));
			inputPanel.add(dataPanel, BorderLayout.SOUTH);
				destabilizingAccelerationSpinner.setPreferredSize(new Dimension(100, 30));
				
				JButton destabilizingAccelerationButton = new JButton(Image.getIcon("revert_icon.png"));
					// The revert button appears only when the current situation has a successful
					// automatic search with a nonzero XA and loaded result files. Short-circuit
					// evaluation calls each getter only after the checks before it have passed.
					destabilizingAccelerationButton.setVisible(!ProjectUtils.getProject().isNull() && ProjectUtils.getProject().getCurrentStage() != null && ProjectUtils.getProject().getCurrentStage().getCurrentSituation() != null && ProjectUtils.getProject().getCurrentStage().getCurrentSituation().isSeismicCharacteristicsDefined() && ProjectUtils.getProject().getCurrentStage().getCurrentSituation().isAutomaticSearchOfDestabilizingAcceleration() && ProjectUtils.getProject().getCurrentStage().getCurrentSituation().resultFilesExist() && ProjectUtils.getProject().getCurrentStage().getCurrentSituation().areResultFilesLoaded() && ProjectUtils.getProject().getCurrentStage().getCurrentSituation().getStabilityResultManager().getXASearchStatus() == XASearchStatus.SUCCESSFUL_SEARCH && ProjectUtils.getProject().getCurrentStage().getCurrentSituation().getStabilityResultManager().getXA() != 0.0);
					destabilizingAccelerationButton.setToolTipText(Resource.getLabel("recupere_valeur_calculee"));
				dataPanel.add(GlobalSeismicityWizard.createRowPanel(GUIFactory.createLabel("acceleration_destabilisante", "acceleration_destabilisante_tip", null, new Dimension(250, 30)), destabilizingAccelerationSpinner, destabilizingAccelerationButton));
				destabilizingAccelerationSpinner.addChangeListener(event -> {
					computeAccelerogram.run();
					updateCurvesReference.get().run();
				});		
				destabilizingAccelerationButton.addActionListener(event -> {
					// Fills the spinner with 9.81 × XA × ahg coefficient; for example, XA 0.1 and
					// coefficient 1.0 give 0.981. It then recomputes and redraws.
					destabilizingAccelerationSpinner.setValue(9.81 * ProjectUtils.getProject().getCurrentStage().getCurrentSituation().getStabilityResultManager().getXA() * ProjectUtils.getProject().getCurrentStage().getCurrentSituation().getAhgCoefficient());					
					computeAccelerogram.run();
					updateCurvesReference.get().run();
					destabilizingAccelerationSpinner.requestFocusInWindow();
				});
					
				dataPanel.add(GlobalSeismicityWizard.createRowPanel(GUIFactory.createLabel("type_calcul_accelerogramme", "type_calcul_accelerogramme", null, new Dimension(80, 30)), accelerogramCalculationTypeComboBox));
				accelerogramCalculationTypeComboBox.addItemListener(event -> {
					// A JComboBox selection change fires a DESELECTED event for the old item and a
					// SELECTED event for the new one. Skipping the first event computes once per
					// change.
					if(event.getStateChange() == ItemEvent.DESELECTED)
						return;
					computeAccelerogram.run();
					updateCurvesReference.get().run();					
				});
			
		// Tab index 1 is the tabular result tab, which manual mode disables and re-enables.
		GUIFactory.PJTabbedPane subTabbedPane = new GUIFactory.PJTabbedPane();
		add(subTabbedPane, BorderLayout.CENTER);
			JPanel graphicalPanel = new JPanel(new BorderLayout());
			subTabbedPane.addTab(Resource.getLabel("resultats_graphiques"), graphicalPanel);
				JPanel curvePanel = new JPanel(new GridLayout(1, 3));
				graphicalPanel.add(curvePanel, BorderLayout.CENTER);
					curvePanel.setPreferredSize(new Dimension(600, 600));
					ChartPanel accelerationChartPanel = new ChartPanel(null);
					// Each chart draws time downward on the vertical axis, with the measured
					// quantity across.
					accelerationChartPanel.setYInverted(true);
					curvePanel.add(accelerationChartPanel);
					ChartPanel speedChartPanel = new ChartPanel(null);
					speedChartPanel.setYInverted(true);
					curvePanel.add(speedChartPanel);
					ChartPanel displacementChartPanel = new ChartPanel(null);
					displacementChartPanel.setYInverted(true);
					curvePanel.add(displacementChartPanel);
				JLabel summaryLabel = new JLabel("");
				summaryLabel.setPreferredSize(new Dimension(100, 30));
				summaryLabel.setHorizontalAlignment(JLabel.CENTER);
				graphicalPanel.add(summaryLabel, BorderLayout.SOUTH);
			JPanel tabularPanel = new JPanel(new BorderLayout());
			subTabbedPane.addTab(Resource.getLabel("resultats_tabulaires"), tabularPanel);
				// The result table shows the calculation list, so the inserted start and stop rows
				// appear here. The charts read the input list and do not show them.
				AccelerogramResultTableModel accelerogramResultTableModel = new AccelerogramResultTableModel(calculationAccelerogramValues);
				
				XTable accelerogramResultTable = new DynamicXTable(accelerogramResultTableModel);
					accelerogramResultTable.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(accelerogramResultTableModel));
					accelerogramResultTable.getTableHeader().setReorderingAllowed(false);
					accelerogramResultTable.getTableHeader().setResizingAllowed(false);
					accelerogramResultTable.setRowHeight(20);
					
					JScrollPane accelerogramResultTableScrollPane = new JScrollPane(accelerogramResultTable);
					accelerogramResultTableScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
				tabularPanel.add(accelerogramResultTableScrollPane, BorderLayout.CENTER);
				
				JPanel accelerogramResultTableButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
				tabularPanel.add(accelerogramResultTableButtonPanel, BorderLayout.SOUTH);
					JButton exportToClipboardButton = new JButton(Image.getIcon("export_clipboard_icon.png"));
					accelerogramResultTableButtonPanel.add(exportToClipboardButton);
						exportToClipboardButton.setToolTipText(Resource.getLabel("exporter_accelerogramme_vers_presse_papiers"));
						// Copies every result row as tab-separated cells, with rows joined by
						// newlines and no trailing newline. For example, two rows of three cells
						// give "a\tb\tc\nd\te\tf". Any failure is logged against the wizard.
						exportToClipboardButton.addActionListener(event -> {
							try {
									StringBuilder stringBuilder = new StringBuilder();
									for (int i = 0; i < accelerogramResultTableModel.getRowCount(); i++) {
										Object[] row = accelerogramResultTableModel.getRow(i);
										for (int j = 0; j < row.length; j++) {
											stringBuilder.append(valueOf(row[j]));
											if(j < row.length - 1)
												stringBuilder.append("\t");
										}
										if (i < accelerogramResultTableModel.getRowCount() - 1)
											stringBuilder.append("\n");
									}
									StringSelection stringSelection = new StringSelection(stringBuilder.toString());
									Toolkit.getDefaultToolkit().getSystemClipboard().setContents(stringSelection, null);
							    	JOptionPane.showMessageDialog(this, Resource.getLabel("donnees_copiees_avec_succes") + " !");
							}catch (Exception ex) {
								Common.getLogger().error(ex, globalSeismicityWizard);
							}
						});
		// Rebuilds all three charts, then the summary and the result table. The curve fragments
		// read the input list through its size and getters rather than from a copy.
		updateCurvesReference.set(() -> {
			accelerationChartPanel.setChart(new Chart()	{
				@Override
				public ScriptPair getTitle() {
					return new ScriptPair(new Script(Resource.getLabel("acceleration")));
				}
				
				@Override
				public Sequence<Curve> getCurves() {
					final List2<Curve> curves = new SmartList<>(2);
					DefaultCurve curve = new DefaultCurve(new GeneralNaming(null, new Script(Resource.getLabel("acceleration"))), Units.METER_PER_SQUARED_SECOND, Color.BLUE, CurveStyle.SOLID, NumberFormatters.SCIENTIFIC_FORMATTER_0000E00, false);
					curve.addFragment(
						new CurveFragment() {
							public int getPointCount() {
								// The point count follows the input list, so inserted crossing
								// rows are not plotted.
								return accelerogramValues.size();
							}

							public double getX(int index) {
								// Acceleration goes on the horizontal axis and time, from getY, on
								// the vertical one, matching the axis names below.
								return accelerogramValues.get(index).getAcceleration();
							}

							public double getMinX(int index) {
								return getX(index);
							}

							public double getMaxX(int index) {
								return getX(index);
							}

							public double getPercentile25(int index) {
								return getX(index);
							}

							public double getPercentile50(int index) {
								return getX(index);
							}

							public double getPercentile75(int index) {
								return getX(index);
							}

							public double getY(int index) {
								return accelerogramValues.get(index).getTime();
							}

							public PointStyle getPointStyle(int index) {
								return PointStyle.NONE;
							}

							public Color getPointColor(int index) {
								return Color.BLUE;
							}

							public CurveStyle getFragmentStyle() {
								return CurveStyle.SOLID;
							}

							public Color getFragmentColor() {
								return Color.BLUE;
							}

							public boolean isEnvelope() {
								return false;
							}
						}
					);
					curves.add(curve);
					return curves;
				}

				public Sequence<Zone> getZones() {
					return new SmartList<>(0);
				}

				public Script getHorizontalAxisName() {
					return new Script(Resource.getLabel("acceleration_ms2_axe"));
				}

				public Unit getHorizontalAxisUnit() {
					return Units.METER_PER_SQUARED_SECOND;
				}

				public Formatter getHorizontalAxisFormatter() {
					return NumberFormatters.DECIMAL_FORMATTER_0000;
				}

				public Script getVerticalAxisName() {
					return new Script(Resource.getLabel("temps_s_axe"));
				}

				public Unit getVerticalAxisUnit() {
					return Units.SECOND;
				}

				public Formatter getVerticalAxisFormatter() {
					return NumberFormatters.DECIMAL_FORMATTER_000;
				}

				public boolean isHorizontalAxisLogarithmic() {
					return false;
				}

				public boolean isVerticalAxisLogarithmic() {
					return false;
				}

				public boolean isVerticalAxisReversed() {
					return true;
				}

				public AxisRules getAxisRules() {
					return null;
				}

				public boolean isEnvelope() {
					return false;
				}

				public TooltipFeeder getTooltipFeeder() {
					return new DefaultTooltipFeeder(AxisOrder.HORIZONTAL_AXIS_VERSUS_VERTICAL_AXIS);
				}
			});
			accelerationChartPanel.repaint();
					
			speedChartPanel.setChart(new Chart()	{
				@Override
				public ScriptPair getTitle() {
					return new ScriptPair(new Script(Resource.getLabel("vitesse")));
				}
				
				@Override
				public Sequence<Curve> getCurves() {
					final List2<Curve> curves = new SmartList<>(2);
					DefaultCurve curve = new DefaultCurve(new GeneralNaming(null, new Script(Resource.getLabel("vitesse"))), Units.METER_PER_SECOND, Color.GREEN, CurveStyle.SOLID, NumberFormatters.SCIENTIFIC_FORMATTER_0000E00, false);
					curve.addFragment(
						new CurveFragment() {
							public int getPointCount() {
								return accelerogramValues.size();
							}

							public double getX(int index) {
								return accelerogramValues.get(index).getSpeed();
							}

							public double getMinX(int index) {
								return getX(index);
							}

							public double getMaxX(int index) {
								return getX(index);
							}

							public double getPercentile25(int index) {
								return getX(index);
							}

							public double getPercentile50(int index) {
								return getX(index);
							}

							public double getPercentile75(int index) {
								return getX(index);
							}

							public double getY(int index) {
								return accelerogramValues.get(index).getTime();
							}

							public PointStyle getPointStyle(int index) {
								return PointStyle.NONE;
							}

							public Color getPointColor(int index) {
								return Color.GREEN;
							}

							public CurveStyle getFragmentStyle() {
								return CurveStyle.SOLID;
							}

							public Color getFragmentColor() {
								return Color.GREEN;
							}

							public boolean isEnvelope() {
								return false;
							}
						}
					);
					curves.add(curve);
					return curves;
				}

				public Sequence<Zone> getZones() {
					return new SmartList<>(0);
				}

				public Script getHorizontalAxisName() {
					return new Script(Resource.getLabel("vitesse_ms_axe"));
				}

				public Unit getHorizontalAxisUnit() {
					return Units.METER_PER_SQUARED_SECOND;
				}

				public Formatter getHorizontalAxisFormatter() {
					return NumberFormatters.DECIMAL_FORMATTER_0000;
				}

				public Script getVerticalAxisName() {
					return new Script(Resource.getLabel("temps_s_axe"));
				}

				public Unit getVerticalAxisUnit() {
					return Units.SECOND;
				}

				public Formatter getVerticalAxisFormatter() {
					return NumberFormatters.DECIMAL_FORMATTER_000;
				}

				public boolean isHorizontalAxisLogarithmic() {
					return false;
				}

				public boolean isVerticalAxisLogarithmic() {
					return false;
				}

				public boolean isVerticalAxisReversed() {
					return true;
				}

				public AxisRules getAxisRules() {
					return null;
				}

				public boolean isEnvelope() {
					return false;
				}

				public TooltipFeeder getTooltipFeeder() {
					return new DefaultTooltipFeeder(AxisOrder.HORIZONTAL_AXIS_VERSUS_VERTICAL_AXIS);
				}
			});
			speedChartPanel.repaint();
			
			displacementChartPanel.setChart(new Chart()	{
				@Override
				public ScriptPair getTitle() {
					return new ScriptPair(new Script(Resource.getLabel("deplacement")));
				}
				
				@Override
				public Sequence<Curve> getCurves() {
					final List2<Curve> curves = new SmartList<>(2);
					DefaultCurve curve = new DefaultCurve(new GeneralNaming(null, new Script(Resource.getLabel("deplacement"))), Units.CENTIMETER, Color.RED, CurveStyle.SOLID, NumberFormatters.SCIENTIFIC_FORMATTER_0000E00, false);
					curve.addFragment(
						new CurveFragment() {
							public int getPointCount() {
								return accelerogramValues.size();
							}

							public double getX(int index) {
								// Multiplied by 100 to match the centimeter curve unit and the
								// centimeter axis label.
								return accelerogramValues.get(index).getDisplacement() * 100;
							}

							public double getMinX(int index) {
								return getX(index);
							}

							public double getMaxX(int index) {
								return getX(index);
							}

							public double getPercentile25(int index) {
								return getX(index);
							}

							public double getPercentile50(int index) {
								return getX(index);
							}

							public double getPercentile75(int index) {
								return getX(index);
							}

							public double getY(int index) {
								return accelerogramValues.get(index).getTime();
							}

							public PointStyle getPointStyle(int index) {
								return PointStyle.NONE;
							}

							public Color getPointColor(int index) {
								return Color.RED;
							}

							public CurveStyle getFragmentStyle() {
								return CurveStyle.SOLID;
							}

							public Color getFragmentColor() {
								return Color.RED;
							}

							public boolean isEnvelope() {
								return false;
							}
						}
					);
					curves.add(curve);
					return curves;
				}

				public Sequence<Zone> getZones() {
					return new SmartList<>(0);
				}

				public Script getHorizontalAxisName() {
					return new Script(Resource.getLabel("deplacement_cm_axe"));
				}

				public Unit getHorizontalAxisUnit() {
					return Units.METER_PER_SQUARED_SECOND;
				}

				public Formatter getHorizontalAxisFormatter() {
					return NumberFormatters.DECIMAL_FORMATTER_0000;
				}

				public Script getVerticalAxisName() {
					return new Script(Resource.getLabel("temps_s_axe"));
				}

				public Unit getVerticalAxisUnit() {
					return Units.SECOND;
				}

				public Formatter getVerticalAxisFormatter() {
					return NumberFormatters.DECIMAL_FORMATTER_000;
				}

				public boolean isHorizontalAxisLogarithmic() {
					return false;
				}

				public boolean isVerticalAxisLogarithmic() {
					return false;
				}

				public boolean isVerticalAxisReversed() {
					return true;
				}

				public AxisRules getAxisRules() {
					return null;
				}

				public boolean isEnvelope() {
					return false;
				}

				public TooltipFeeder getTooltipFeeder() {
					return new DefaultTooltipFeeder(AxisOrder.HORIZONTAL_AXIS_VERSUS_VERTICAL_AXIS);
				}
			});
			displacementChartPanel.repaint();
			
			// An empty calculation list clears the summary. Otherwise the summary shows the last
			// calculation row's displacement × 100, passed with "%n" into the label resource.
			if(calculationAccelerogramValues.isEmpty())
				summaryLabel.setText("");
			else
				summaryLabel.setText(Resource.getLabel("deplacement_calcule_", new String[] {"%n", GUIFactory.DECIMAL_FORMATTER_0.format(calculationAccelerogramValues.get(calculationAccelerogramValues.size()-1).getDisplacement() * 100)}));
			
			graphicalPanel.revalidate();
			summaryLabel.repaint();		
			accelerogramResultTableScrollPane.revalidate();
			accelerogramResultTable.repaint();
		});							
		// Draws the charts once at startup, so every chart panel holds a chart before any event
		// fires.
		updateCurvesReference.get().run();
		manualButton.addActionListener(event -> {
			// The toggle is now off, so manual mode is being left. Times must strictly increase
			// before anything is recomputed.
			if(!manualButton.isSelected()) {
				boolean correct = true;
				// Fails on any row whose time is not greater than the one before. For example,
				// times 0, 0.2, 0.1 fail at index 2.
				for (int i = 1; i < accelerogramValues.size(); i++) {
					if(accelerogramValues.get(i).getTime() <= accelerogramValues.get(i-1).getTime()) {
						correct = false;
						break;
					}
				}
				if(!correct) {
					int result = JOptionPane.showConfirmDialog(globalSeismicityWizard, Resource.getLabel("valeurs_accelerogramme_non_croissantes"), Resource.getLabel("confirmation"), JOptionPane.OK_CANCEL_OPTION);
					// OK sorts the rows by time and continues unless two rows share a time. Cancel
					// sets the toggle back on so the user stays in manual mode.
					if(result == JOptionPane.OK_OPTION) {
						// After sorting, only rows with exactly equal times can still break strict
						// order, and the loop below checks for that.
						accelerogramValues.sort((value1, value2) -> Double.compare(value1.getTime(), value2.getTime()));
						accelerogramTableScrollPane.revalidate();
						accelerogramTableScrollPane.repaint();
						correct = true;
						for (int i = 1; i < accelerogramValues.size(); i++)
							if(accelerogramValues.get(i).getTime() == accelerogramValues.get(i-1).getTime())
								correct = false;
						if(!correct)
							manualButton.setSelected(true);
					}
					else
						manualButton.setSelected(true);
				}
				// On success the widgets return to read-only import mode, the result tab is
				// re-enabled, and the rows are computed and drawn.
				if(correct) {
					importFromClipboardButton.setVisible(true);
					importFromTXTButton.setVisible(true);
					addButton.setVisible(false);
					deleteButton.setVisible(false);
					deleteAllButton.setVisible(false);
					accelerogramTable.setEditable(false);
					destabilizingAccelerationSpinner.setEnabled(true);
					destabilizingAccelerationButton.setEnabled(true);
					accelerogramCalculationTypeComboBox.setEnabled(true);
					manualButton.setText(Resource.getLabel("saisie_manuelle"));
					subTabbedPane.setEnabledAt(1, true);
					computeAccelerogram.run();
					updateCurvesReference.get().run();
				}
			}
			else {
				// Entering manual mode swaps the import buttons for the edit buttons. It also
				// disables the inputs that would trigger a recomputation.
				importFromClipboardButton.setVisible(false);
				importFromTXTButton.setVisible(false);
				addButton.setVisible(true);
				deleteButton.setVisible(true);
				deleteAllButton.setVisible(true);
				accelerogramTable.setEditable(true);
				destabilizingAccelerationSpinner.setEnabled(false);
				destabilizingAccelerationButton.setEnabled(false);
				accelerogramCalculationTypeComboBox.setEnabled(false);
				manualButton.setText(Resource.getLabel("valider_et_calculer"));
				// The result tab is disabled and the graph tab selected while rows are being
				// edited.
				subTabbedPane.setEnabledAt(1, false);
				subTabbedPane.setSelectedIndex(0);
				// Each row gets the same reset the computation applies before integrating, and
				// then the charts are redrawn.
				accelerogramValues.forEach(AccelerogramValue::reset);
				updateCurvesReference.get().run();
			}
			
			accelerogramTableButtonPanel.revalidate();
			accelerogramTableButtonPanel.repaint();
		});
	}
	
	/**
	 * Turns one result cell into clipboard text. Double and Integer use toString, and a Color
	 * lists its channels, so pure red gives "R=255,G=0,B=0". Anything else, null included as
	 * "null", goes through Tools.convertToPretty.
	 */
	private static String valueOf(Object object) {
		if(object instanceof Double)
			return ((Double)object).toString();
		else if(object instanceof Integer)
			return ((Integer)object).toString();
		else if(object instanceof Color)
			return "R=" + ((Color)object).getRed() + ",G=" + ((Color)object).getGreen() + ",B=" + ((Color)object).getBlue();
		return Tools.convertToPretty(String.valueOf(object));
	}
}
