package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.XTable;
import evrilio.talren.business.Point;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.SegmentUtils;
import evrilio.talren.business.StandardSegment;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.ErrorAddedException;
import evrilio.talren.business.control.GeometryDuplicatedPointsError;
import evrilio.talren.business.control.OptimizedControlSet;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.paintinfo.PaintInfoBuilder;
import evrilio.talren.file.Config;
import evrilio.talren.gui.FileChooser;
import evrilio.talren.gui.FileChooserType;
import evrilio.talren.gui.GraphicalPanel;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TalrenFileFilter;
import evrilio.talren.gui.TalrenSubstanceSkin;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tool.GeometryCreationTool;
import evrilio.talren.gui.tool.SelectionSource;
import evrilio.talren.gui.tool.TemporaryGeometryCompilator;
import evrilio.talren.gui.tool.ToolContextBuilder;
import evrilio.talren.gui.tool.ToolUtils;
import evrilio.talren.gui.undo.PointDeletionEdit;
import evrilio.talren.gui.undo.PointModificationEdit;
import evrilio.talren.gui.undo.PointToSegmentModificationEdit;
import evrilio.talren.gui.undo.PointsDeletionEdit;
import evrilio.talren.gui.wizard.ClipboardImportWizard;
import evrilio.talren.gui.wizard.TXTImportWizard;
import evrilio.talren.gui.worker.PointImportWorker;

/**
 * Onglet de la fiche de propriété contenant les trois boutons permettant de gerer les points. 
 *         Contient la JTable, le JPanel contenant les 3 boutons et 
 *         le JPanel au dessus contenant la possibilité de saisir X et Y d'un nouveau point.
 */
public class PointTabPanel extends JPanel {
  	/**
  	 * GeometryPropertyPanel
  	 */
	private final GeometryPropertyPanel geometryPropertyPanel;
	
	/**
	 * JTable contenant les points 
	 */
	private final XTable table;

	/**
	 * Model de la JTable
	 */
	private final PointTableModel2 pointsTableModel;
	
	/**
	 * Etat de la liste de points 
	 */
	private GeometryPropertyPanelState currentState;
	
	/**
	 * Bouton d'ajout de nouveau point
	 */
	private final JButton add_bt;
	
	/**
	 * Bouton de suppression de point
	 */
	private final JButton delete_bt;
	
	/**
	 * Bouton de suppression de tous les points 
	 */
	private final JButton deleteAll_bt;
	
	/**
	 * Bouton d'importation depuis le presse-papier 
	 */
	private final JButton importClipboard_bt;
	
	/**
	 * champ x pour saisir les coordonnees x du point a ajouter
	 */
	private final JTextField xField;
	
	/**
	 * champ y pour saisir les coordonnees y du point a ajouter
	 */
	private final JTextField yField;
	
  	/**
  	 * Label contenant le texte informatif en cas de modification dans les champs
  	 */
  	private final JLabel infoLabel;
  	
  	/**
  	 * Jpanel contenant les boutons
  	 */
  	private final JPanel buttonPanel;
  	
  	/**
  	 * Panel contenant le bouton en cas de presence de points hors des bornes
  	 */
  	private final JPanel boundaryWarningPanel;
  	
  	/**
	 * Constructeur
	 * 
	 * @param geometryPropertyPanel geometryPropertyPanel contenant cet onglet
	 */
	public PointTabPanel(final GeometryPropertyPanel geometryPropertyPanel) {
		// appel au constructeur de JPanel
		super(new BorderLayout(5, 10));

		// affectations
		this.geometryPropertyPanel = geometryPropertyPanel;
		
		// initialisation de la JTable et du modele
		pointsTableModel = new PointTableModel2();
		table = new XTable(pointsTableModel) {
			@Override
		    public Component prepareRenderer(final TableCellRenderer renderer, final int row, final int column) {
		        final Component c = super.prepareRenderer(renderer, row, column);
		        
		        if (c instanceof JComponent) {
		        	
		        	final JComponent jc = (JComponent) c;
		            
		          //Test de la presence de points en doublons
		    		List2<String> duplicatedPoints = GeometryDuplicatedPointsError.getDuplicatedPoints(ProjectUtils.getProject());
		    		// Column 0 holds the point name and column 1 its X. The duplicate list is
		    		// recomputed for every rendered cell, so the highlight follows project edits
		    		// without any cached state.
		    		if(duplicatedPoints.contains(table.getValueAt(row, 0).toString())){
		    			
		    			jc.setBackground(SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);
		    			jc.setToolTipText(Resource.getLabel("point_duplique"));
		    			
		    		} else {
		    			
		    			// Test de la boundary box
			    		if(Double.parseDouble(table.getValueAt(row, 1).toString()) > ProjectUtils.getProject().getXMax()){
			    			jc.setBackground(SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);  
			    			jc.setToolTipText(Resource.getLabel("x_superieur_xmax_erreur"));
			    		} else {
			    			
			    			if(Double.parseDouble(table.getValueAt(row, 1).toString()) < ProjectUtils.getProject().getXMin()){
				    			jc.setBackground(SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);
				    			jc.setToolTipText(Resource.getLabel("x_inferieur_xmin_erreur"));
				    		} else {
				    			
				    			// Si aucune erreur on remet la couleur de fond si la colonne est la premiere (pour reinitialiser les erreurs precedentes),
								// et on enleve l'info-bulle
				    			if(column == 0) {
				    				jc.setBackground(getBackground());
				    			}
				    			
				    			jc.setToolTipText(null);
				    		}
			    		}
		    		}
		        }
		        
		        return c;
		    }
		};

		// Affectations des items
		xField = new JTextField();
		xField.setHorizontalAlignment(SwingConstants.RIGHT);

		add_bt = GUIFactory.createButton("", Image.getIcon("add_icon.png"), Resource.getLabel("ajouter_nouveau_point_tip"));
		delete_bt = GUIFactory.createButton("", Image.getIcon("delete_trash_icon.png"), Resource.getLabel("bouton_supprimer_tip"));
		deleteAll_bt = GUIFactory.createButton("", Image.getIcon("delete_trashes_icon.png"), Resource.getLabel("bouton_supprimer_tout_tip"));
		importClipboard_bt = GUIFactory.createButton("", Image.getIcon("general_import_icon.png"), Resource.getLabel("importer_points_depuis"));

		// Renderer
		table.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(pointsTableModel, 
				new Color[] {TalrenSubstanceSkin.TRANSPARENT_WHITE}, true, true));

		// Editeur des valeurs numeriques
		table.setDefaultEditor(Double.class, new SmartCellEditor());

		// Ajout d'un focus listener a la JTable pour selectionner automatiquement un rang
		table.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(final FocusEvent e) {
				try {
					// On first focus with no selection, selects row 0, column 1, so keyboard work
					// starts on the X cell.
					if (table.getSelectionModel().isSelectionEmpty() && table.getModel().getRowCount() > 0) {
						table.changeSelection(0, 1, true, false);
					}
				} catch (Exception abe) {
					// do nothing
				}
			}
		});

		// Ajout d'un focus listener a la JTable pour mettre a jour la geometrie selectionnee
		table.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(final FocusEvent e) {
				try {
					final int index = table.getSelectedRow();

					if (index > -1) {

						try {
							// Selects the point only when it is not already the selected
							// paintable, which avoids sending the creation tool a redundant
							// selection. Table rows follow the project's point order.
							if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() != ProjectUtils.getProject()
									.getPoint(index)) {
								MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(ProjectUtils.getProject().getPoint(index));

								if (MainFrame.getMainFrame().getMenuPanel().getCurrentTool() instanceof GeometryCreationTool) {
									MainFrame.getMainFrame().getMenuPanel().getCurrentTool()
											.processSelection(
													ToolContextBuilder.builder().setSelectionSource(SelectionSource.MOUSE_CLICKED)
															.setSelectedPaintable(ProjectUtils.getProject().getPoint(index))
															.setPaintInfo(PaintInfoBuilder.builder(1).build()).buildForProcessSelection());
								}
							}
						} catch (java.lang.IndexOutOfBoundsException e1) {
							// Do nothing
						}
					}
				} catch (Exception abe) {
					// do nothing
				}
			}
		});
		
		// Ajout d'un mouse listener a la JTable pour zoomer sur un point en double-cliquant
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(final MouseEvent e) {
				// Test du nombre de clics
				if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
					// On zoome sur la selection si double clic
					MainFrame.getMainFrame().getMenuPanel().doZoomToSelectedPaintable();
				}
			}
		});

		// Ajout des listeners TAB, SHIFT+TAB, ENTER et SHIFT+ENTER sur la JTable pour simuler un notion de tableur
		new EditableCellFocusAction(table, KeyStroke.getKeyStroke("TAB"), xField);
		// TAB and shift TAB also take xField, presumably as the next focus target when leaving the
		// table; ENTER variants move between cells only.
		new EditableCellFocusAction(table, KeyStroke.getKeyStroke("shift TAB"), xField);
		new EditableCellFocusAction(table, KeyStroke.getKeyStroke("ENTER"));
		new EditableCellFocusAction(table, KeyStroke.getKeyStroke("shift ENTER"));
		
		// Alignement des index de tables
		final DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
		defaultTableCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		table.getColumnModel().getColumn(0).setCellRenderer(defaultTableCellRenderer);

		// ****************************
		// Construction du JPanel a l'est contenant les boutons
		// ****************************
		buttonPanel = new JPanel(new BorderLayout());

		// Sous panel contenant les 3 boutons
		final JPanel buttonsGridlayout_panel= new JPanel(new GridLayout(3, 1, 0, 5));
		buttonsGridlayout_panel.add(delete_bt);
		buttonsGridlayout_panel.add(deleteAll_bt);
		buttonsGridlayout_panel.add(importClipboard_bt);
		
		// On ajoute le sous panel au nord du panel des boutons
		buttonPanel.add(buttonsGridlayout_panel, BorderLayout.NORTH);
		
		//Bouton rappels des KO
		boundaryWarningPanel = new JPanel(new GridLayout(1, 1, 0, 5));
		// Shown only while points lie outside [XMin, XMax]. Clicking it proposes clamping each
		// such point to the nearest bound.
		final JButton boundaryWarningButton = new JButton(Image.getIcon("boundary_icon.png"));
		
		boundaryWarningButton.setToolTipText(Resource.getLabel("correction_points_hors_frontieres"));
		boundaryWarningButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				
			String summary = Resource.getLabel("points_suivants_seront_modifies") + " : ";
			for (final Point point : ProjectUtils.getProject().getPoints()) {
				if (point.getX() < ProjectUtils.getProject().getXMin() || point.getX() > ProjectUtils.getProject().getXMax()) {
					summary += point.getName() + ", ";
				}
			}
			
			// Drops the trailing ", " of the last name. The button is only shown when points are
			// out of bounds, so at least one name is expected; with none, the cut removes the " :
			// " separator instead.
			summary = summary.substring(0, summary.length() - 2);
			summary += ".";
			
			//confirmation de l'utilisateur
          final Object[] options= {Resource.getLabel("continuer"), Resource.getLabel("annuler")};
          final int res = JOptionPane.showOptionDialog(MainFrame.getMainFrame(), summary, Resource.getLabel("question"),
              JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
          
          if (res != JOptionPane.YES_OPTION) {
            return;
          }
          
          // On passe en mode "attente"
          MainFrame.getMainFrame().getCursorManager().setWaitMode(true);
          
          // Construction du map des points en erreur
          final Map<Point, Point2D> moves = new HashMap<Point, Point2D>();
        		  
          // On parcourt la liste des points et on propose des mouvements
          for (final Point point : ProjectUtils.getProject().getPoints()) {
        	  // A fresh compilator is built from the current project for each point, so every
        	  // candidate move is validated alone and not against the other pending moves.
        	  final TemporaryGeometryCompilator compilator = new TemporaryGeometryCompilator(ProjectUtils.getProject());
        	  double newAbscissa;
        	  
        	  // Distinction si le point est en dessous ou au dessus des bornes
        	  if (point.getX() < ProjectUtils.getProject().getXMin()) {
        		// Le point est en dessous des bornes :
        		  newAbscissa = ProjectUtils.getProject().getXMin();
        	  } else if (point.getX() > ProjectUtils.getProject().getXMax()) {
        		// Le point est au dessus des bornes :
        		  newAbscissa = ProjectUtils.getProject().getXMax();
        	  } else {
        		  continue;
        	  }
        	
        		Point2D newPoint = new Point2D.Double(newAbscissa, point.getY());
        		
        			compilator.movePoint(point, newPoint);

        			if (compilator.isValid()) {
        				moves.put(point, newPoint);
        			} else {
        				// On cherche une ordonnee laterale pour placer le point de telle sorte que ca passe
        				
        				double searchPace = 0.01;
        				// Lateral search: tries y + pace, then y - pace, widening by 0.01 each
        				// round, so an offset of 0.01 is tested on both sides before 0.02. Past a
        				// pace of 10 (about 1000 rounds per side) the point is recorded with a
        				// null target, which marks it as not movable.
        				while (true) {
        					final TemporaryGeometryCompilator temporaryCompilator = new TemporaryGeometryCompilator(ProjectUtils.getProject());
        					newPoint = new Point2D.Double(newAbscissa, (point.getY() + searchPace));
        					
        					temporaryCompilator.movePoint(point, newPoint);
        					
        					if (temporaryCompilator.isValid()) {
        						moves.put(point, newPoint);
        						break;
        					}
   
        					final TemporaryGeometryCompilator temporaryCompilator2 = new TemporaryGeometryCompilator(ProjectUtils.getProject());
        					newPoint = new Point2D.Double(newAbscissa, (point.getY() - searchPace));
        					
        					temporaryCompilator2.movePoint(point, newPoint);
        					
        					if (temporaryCompilator2.isValid()) {
        						moves.put(point, newPoint);
        						break;
        					}
        					
        					searchPace += 0.01;
        					
        					if (searchPace > 10) {
        						// erreur non corrigee
        						moves.put(point, null);
        						break;
        					}
        				}
        			}
        	
        		
        	}
          
          // on annule le mode "attente"
          MainFrame.getMainFrame().getCursorManager().setWaitMode(false);
          
        // 	On applique l'ensemble des mouvements possibles
		for (final Map.Entry<Point, Point2D> move : moves.entrySet()) {
			// A null target means no valid lateral position was found; that point is left
			// untouched here and listed as not movable in the report.
			if (move.getValue() == null) {
				continue;
			}

			Segment moveToSegment = null;

			// Looks for a segment the new position falls on, other than the segments already
			// linked to the moved point. When one is found, the move splits that segment instead
			// of plainly moving the point.
			for (final Segment segment : ProjectUtils.getProject().getSegments()) {
				if (!(move.getKey().getLinkedSegments().contains2(segment)) && segment.isPointOnSegment(move.getValue())) {
					moveToSegment = segment;
					break;
				}
			}

			if (moveToSegment == null) {
				MainFrame.getMainFrame().getUndoManager()
						.addEdit(new PointModificationEdit(move.getKey(), ToolUtils.getFormattedPoint(move.getValue())).doo());
			} else {
				// Cas ou le point est a cheval sur un autre segment
				
				final Segment segment1 = new StandardSegment(ProjectUtils.getProject(), SegmentUtils.getNextValidNumber(0), moveToSegment
						.getPoint1(), move.getKey());
				final Segment segment2 = new StandardSegment(ProjectUtils.getProject(), SegmentUtils.getNextValidNumber(1), moveToSegment
						.getPoint2(), move.getKey());
				
				MainFrame
						.getMainFrame()
						.getUndoManager()
						.addEdit(
								new PointToSegmentModificationEdit(moveToSegment, move.getKey(), ToolUtils.getFormattedPoint(move.getValue()),
										segment1, segment2).doo());
			}
		}
		
		MainFrame.getMainFrame().updateAll();

		// Rapport d'activite
		summary = "<html>" + Resource.getLabel("points_suivants_ont_ete_traites") + " :<br/>";
		
		// Points listed with a null target could not be moved within the search range and are
		// reported as such rather than with coordinates.
		for (final Map.Entry<Point, Point2D> move : moves.entrySet()) {
			if (move.getValue() == null) {
				summary += "<li>" + move.getKey().getName() + " (" + Resource.getLabel("point_non_deplacable") + ")" + "<br/>";
				continue;
			}

			summary += "<li>" + move.getKey().getName() + " " + Resource.getLabel("bouge_en") + " [";
			summary += GUIFactory.DECIMAL_FORMATTER_000.format(move.getValue().getX());
			summary += ";";
			summary += GUIFactory.DECIMAL_FORMATTER_000.format(move.getValue().getY());
			summary += "]<br/>";
		}

		summary += "</html>";

		JOptionPane.showMessageDialog(MainFrame.getMainFrame(), summary, Resource.getLabel("informations"), JOptionPane.INFORMATION_MESSAGE);
		}
		});
		
		// Ajout du bouton dans le sous panel de bouton, et du sous panel dans le panel principal a l'est
		boundaryWarningPanel.add(boundaryWarningButton);
		// The warning panel is attached only when needed; update() removes it and adds it again on
		// every refresh.
		if (isTherePointsOutOfBoundary()) {
			buttonPanel.add(boundaryWarningPanel,BorderLayout.SOUTH);
		}
		// ****************************
		// Construction du JPanel au nord contenant le texte et les boutons pour saisir un nouveau point
		// ****************************
		final JPanel panelAboveTable = new JPanel(new BorderLayout());
		final JPanel newPointCreationPanel = new JPanel(new BorderLayout(5, 0));

		// Construction et affectation du panel contenant les aides textuelles et boutons
		final JLabel newPointLabel = new JLabel(Resource.getLabel("nouveau_point"));

		final JPanel pointDatasFields = new JPanel(new FlowLayout(FlowLayout.CENTER));
		
		// Construction des sous panels
		final JPanel xFieldPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		final JPanel yFieldPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		pointDatasFields.add(newPointLabel);
		pointDatasFields.add(xFieldPanel);
		pointDatasFields.add(yFieldPanel);
		pointDatasFields.add(add_bt);
		final JLabel x = new JLabel("X");
		final JLabel y = new JLabel("Y");

		xField.setPreferredSize(new Dimension(60, 20));
		
		// Listeners sur les champs x et y
		final DocumentListener documentListener = new DocumentListener() {
			// Keeps the add button and the hint in step with both fields: an empty field asks for
			// input, and text that does not parse shows an error in red.
			private void action() {
				add_bt.setEnabled(verifyNewPointInputForButton());

				if (xField.getText().isEmpty() || yField.getText().isEmpty()) {
					infoLabel.setText(Resource.getLabel("veuillez_saisir_coordonnees"));
					infoLabel.setForeground(Color.BLACK);
				} else {
					if (add_bt.isEnabled()) {
						infoLabel.setText(" ");
						infoLabel.setForeground(Color.BLACK);
					} else {
						infoLabel.setText(Resource.getLabel("saisie_incorrecte_faite"));
						infoLabel.setForeground(Color.RED);
					}
				}
			}

			@Override
			public void insertUpdate(final DocumentEvent e) {
				action();
			}

			@Override
			public void removeUpdate(final DocumentEvent e) {
				action();
			}

			// Attribute-only changes do not change the text, so they are ignored.
			@Override
			public void changedUpdate(final DocumentEvent e) {
				// do nothing
			}
		};
		xField.getDocument().addDocumentListener(documentListener);
		// Enter in X moves on to Y; Enter in Y adds the point.
		xField.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				yField.requestFocus();
			}
		});
		
		xFieldPanel.add(x);
		xFieldPanel.add(xField);

		// yField is created after the document listener that reads it. This is fine, because the
		// listener only runs once text changes, after construction.
		yField = new JTextField();
		yField.setHorizontalAlignment(SwingConstants.RIGHT);
		yField.setPreferredSize(new Dimension(60, 20));
		yField.getDocument().addDocumentListener(documentListener);

		yFieldPanel.add(y);
		yFieldPanel.add(yField);

		// affectations
		newPointCreationPanel.add(pointDatasFields, BorderLayout.CENTER);
		panelAboveTable.add(newPointCreationPanel, BorderLayout.CENTER);
		
		// Construction et placement du label situe en dessous des boutons d'ajout d'un point
		infoLabel = new JLabel(Resource.getLabel("veuillez_saisir_coordonnees"));
		infoLabel.setHorizontalAlignment(SwingConstants.CENTER);
		final Font font = infoLabel.getFont();
		final float size = 10;
		infoLabel.setFont(font.deriveFont(Font.ITALIC, size));
		panelAboveTable.add(infoLabel, BorderLayout.SOUTH);
		
		yField.addActionListener(new AddPointActionListener(this));
		
		// **************************
		// Construction de la JTable
		// **************************

		// creation du scrollPane contenant la table
		final JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
		scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
		table.setPreferredScrollableViewportSize(new Dimension(50, 70));
		table.setFillsViewportHeight(true);
		table.getTableHeader().setResizingAllowed(false);
		// Taille des rangees
		table.setRowHeight(20);

		// On ecoute les selection de rangees dans la JTable pour savoir si le bouton de suppression doit etre enabled
		// Ainsi si une ligne est selectionnee, le bouton de suppression est enabled.
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(final ListSelectionEvent e) {
				// Si une ligne est selectionnee
				if (table.getSelectedRow() > -1) {
					setCurrentState(GeometryPropertyPanelState.LIST_SELECTED);
				} else { // Sinon on le desactive
					setCurrentState(GeometryPropertyPanelState.LIST_NOT_SELECTED);
				}
			}
		});

		add(scrollPane, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.EAST);
		add(panelAboveTable, BorderLayout.NORTH);

		GeometryPropertyPanel.initColumnWidth(table);
		
		// The initial state is set directly, without setCurrentState, so building the panel never
		// touches the graphical selection or the current tool.
		if (ProjectUtils.getProject().getPointCount() > 0) {
			currentState = GeometryPropertyPanelState.LIST_NOT_SELECTED;
			
			delete_bt.setEnabled(false);
			deleteAll_bt.setEnabled(true);
		} else {
			currentState = GeometryPropertyPanelState.LIST_EMPTY;
			
			delete_bt.setEnabled(false);
			deleteAll_bt.setEnabled(false);
		}
		
		// *************************
		// Ajout des listeners	
		// *************************	

		// Listener du bouton d'ajout de point
		add_bt.addActionListener(new AddPointActionListener(this));

		// listener du deleteButton, supprime le point dont la ligne est selectionnee
		delete_bt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Deleting needs a selected row; the other states do nothing.
				switch (currentState) {
					case LIST_EMPTY:
						break;
					case LIST_NOT_SELECTED:
						break;
					case LIST_SELECTED:
						final int rowToDelete = table.getSelectedRow();
						
						if (rowToDelete > -1) {
							final Point point = ProjectUtils.getProject().getPoint(rowToDelete);
							MainFrame.getMainFrame().getUndoManager().addEdit(new PointDeletionEdit(point, point.getLinkedSegments()).doo());
							MainFrame.getMainFrame().updateAll();
							if(table.getRowCount()>0){
								setCurrentState(GeometryPropertyPanelState.LIST_NOT_SELECTED);
							} else {
								setCurrentState(GeometryPropertyPanelState.LIST_EMPTY);
							}
						}
						// Runs even when no row was deleted, so selection handling is left to
						// PropertyPanelUtils.
						PropertyPanelUtils.moveToNextRowAfterDelete(table, rowToDelete);
						break;
				}
			}
		});

		// listener du bouton supprimer tout, supprime tous les points
		deleteAll_bt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// All states fall through to the confirmation dialog, so "delete all" is offered
				// even on an empty list.
				switch (currentState) {
					case LIST_EMPTY:
					case LIST_NOT_SELECTED:
					case LIST_SELECTED:
						final int rep = JOptionPane.showConfirmDialog(deleteAll_bt, Resource.getLabel("supprimer_tous"),
								Resource.getLabel("supprimer_tous_titre"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
						if (rep == JOptionPane.YES_OPTION) {
							MainFrame.getMainFrame().getUndoManager()
							.addEdit(new PointsDeletionEdit(ProjectUtils.getProject().getPoints(), ProjectUtils.getProject().getSegments()).doo());
							MainFrame.getMainFrame().updateAll();
							setCurrentState(GeometryPropertyPanelState.LIST_EMPTY);
						}
						break;
				}
			}
		});
		
		// listener du bouton d'importation depuis le presse-papier
		importClipboard_bt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				final JPopupMenu popupMenu = new JPopupMenu();
				JMenuItem menuItem;
				
				menuItem = new JMenuItem(Resource.getLabel("importer_points_depuis_presse_papiers"), Image.getIcon("import_from_clipboard_icon.png"));
				menuItem.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(final ActionEvent e) {
						new ClipboardImportWizard(new PointImportWorker());
					}
				});
				popupMenu.add(menuItem);
				
				menuItem = new JMenuItem(Resource.getLabel("importer_points_depuis_txt"), Image.getIcon("import_from_text_icon.png"));
				menuItem.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(final ActionEvent e) {
						final String lastDirectoryUsedName = Config.getConfig().getLastDirectoryUsed();
						final File lastDirectoryUsed = lastDirectoryUsedName == null ? null : new File(lastDirectoryUsedName);
						final FileChooser fileChooser = new FileChooser(MainFrame.getMainFrame(), Resource.getLabel("ouvrir_fichier"),
								FileChooserType.OPEN_DIALOG, lastDirectoryUsed, new TalrenFileFilter[] {TalrenFileFilter.TXT_FILE_FILTER},
								TalrenFileFilter.TXT_FILE_FILTER);

						final File selectedFile = fileChooser.getSelectedFile();

						if (selectedFile != null) {
							new TXTImportWizard(new PointImportWorker(), selectedFile);
						}
						
					}
				});
				popupMenu.add(menuItem);
					
				popupMenu.show(importClipboard_bt, 0, importClipboard_bt.getHeight());
			}
		});
		
		// Gestion du focus sur les boutons
		final KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		// This dispatcher is global. It removes itself on the first key event after the project
		// changes, so a stale panel stops intercepting keys.
		manager.addKeyEventDispatcher(new KeyEventDispatcher() {
			@Override
			public boolean dispatchKeyEvent(final KeyEvent e) {
				if (geometryPropertyPanel.getProject() != ProjectUtils.getProject()) {
					KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
					return false;
				}
				
				// Shift combinations, including shift TAB, keep the default focus order.
				if (e.isShiftDown()) {
					return false;
				}
				
				if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_TAB) {
					// Tab from Y while the input is invalid skips the disabled add button and goes
					// to delete, or to delete-all when delete is disabled.
					if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == yField && add_bt.isEnabled() == false) {
						if (delete_bt.isEnabled()) {
							delete_bt.requestFocusInWindow();
						} else {	
							deleteAll_bt.requestFocusInWindow();
						}
						
						return true;
					} else if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == add_bt) {
						if (delete_bt.isEnabled()) {
							delete_bt.requestFocusInWindow();
						} else {
							deleteAll_bt.requestFocusInWindow();
						}
						
						return true;
					} else if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == importClipboard_bt) {
						// From the import button Tab enters the table, selecting the X cell of row
						// 0 when rows exist.
						if (table.getRowCount() > 0) {
							table.changeSelection(0, 1, false, false);
						}
						table.requestFocusInWindow();
						return true;
					}
				} else {
					return false;
				}
				
				return false;
			}
		});
	}
	
	/**
	 * Getter de la table.
	 * 
	 * @return table
	 */
	public XTable getTable() {
		return table;
	}
	
	/**
	 * Change l'etat courant de la liste de points.
	 * 
	 * @param newState nouvel etat de la liste de points
	 */
	public void setCurrentState(final GeometryPropertyPanelState newState) {
		// Besides setting button states, this method pushes the selection to the graphical panel
		// and, when a creation tool is active, to that tool.
		currentState = newState;
		final PaintInfo paintInfo = PaintInfoBuilder.builder(1).build();
		
		switch (currentState) {
			case LIST_SELECTED:
				delete_bt.setEnabled(true);
				deleteAll_bt.setEnabled(true);
				try {
					final Point point = ProjectUtils.getProject().getPoint(table.getSelectedRow());
					
					MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(point);
					
					if (MainFrame.getMainFrame().getMenuPanel().getCurrentTool() instanceof GeometryCreationTool) {
						MainFrame.getMainFrame().getMenuPanel().getCurrentTool()
								.processSelection(
										ToolContextBuilder.builder().setSelectionSource(SelectionSource.MOUSE_CLICKED).setSelectedPaintable(point)
												.setPaintInfo(paintInfo).buildForProcessSelection());
					}
				} catch (java.lang.IndexOutOfBoundsException e1) {
					return;
				}
				break;
			case LIST_NOT_SELECTED:
				delete_bt.setEnabled(false);
				deleteAll_bt.setEnabled(true);
				MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
				try {
					if (MainFrame.getMainFrame().getMenuPanel().getCurrentTool() instanceof GeometryCreationTool) {
						MainFrame.getMainFrame().getMenuPanel().getCurrentTool()
								.processSelection(
										ToolContextBuilder.builder().setSelectionSource(SelectionSource.MOUSE_CLICKED).setPaintInfo(paintInfo)
												.buildForProcessSelection());
					}
				} 
				catch (Exception e) 
				{
				// donothing
				}
				break;
			case LIST_EMPTY:
				delete_bt.setEnabled(false);
				deleteAll_bt.setEnabled(false);
				MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
				try {
					if (MainFrame.getMainFrame().getMenuPanel().getCurrentTool() instanceof GeometryCreationTool) {
						MainFrame.getMainFrame()
								.getMenuPanel()
								.getCurrentTool()
								.processSelection(
										ToolContextBuilder.builder().setSelectionSource(SelectionSource.MOUSE_CLICKED).setPaintInfo(paintInfo)
												.buildForProcessSelection());
					}
				}	 
				catch (Exception e) 
				{
				// donothing
				}
			break;
		}
	}
	
	/**
	 * Determine si la table contient des points hors des bornes maximum et minimum
	 */
	public boolean isTherePointsOutOfBoundary() {
		try {
			// Controls signal an error by throwing ErrorAddedException, so the first point out of
			// bounds ends the scan with true.
			final ControlSet controlSet = new OptimizedControlSet(false);
			
			for (final Point point : ProjectUtils.getProject().getPoints()) {
				point.getControls(controlSet);
			}
		} catch (final ErrorAddedException e) {
			return true;
		}
		return false;
	}
	
	/**
	 * Met a jour le panel.
	 */
	public void update() {
		buttonPanel.remove(boundaryWarningPanel);
		if (isTherePointsOutOfBoundary()) {
			buttonPanel.add(boundaryWarningPanel,BorderLayout.SOUTH);
		}
		buttonPanel.revalidate();
		
		add_bt.setEnabled(verifyNewPointInputForButton());
		delete_bt.revalidate();
		deleteAll_bt.revalidate();
		
		table.revalidate();
		
		// When points were removed and the selection now points past the last row, the pending
		// edit is cancelled before the selection is trimmed.
		if (table.getSelectedRow() > ProjectUtils.getProject().getPointCount() - 1) {
			table.getCellEditor(table.getSelectedRow(), table.getSelectedColumn()).cancelCellEditing();

			try {
				table.removeRowSelectionInterval(ProjectUtils.getProject().getPointCount() - 1, table.getSelectedColumn());
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Detecte si les coordonnees X et Y rentree peuvent etre accepte conditionnant l'abilitation du bouton d'ajout
	 * @return true si ok
	 */
	public boolean verifyNewPointInputForButton() {
		// smartParseDouble returns NaN for text it cannot parse. Double.compare treats NaN as
		// equal to NaN, which makes this a valid NaN test, unlike ==.
		return (Double.compare(GraphicalPanel.smartParseDouble(xField.getText()), Double.NaN) != 0 && Double.compare(
				GraphicalPanel.smartParseDouble(yField.getText()), Double.NaN) != 0);
	}
	
	/**
	 * Getter de l'etat du panel.
	 * 
	 * @return etat du panel
	 */
	public GeometryPropertyPanelState getCurrentState() {
		return currentState;
	}
	
	/**
	 * Getter du champ X.
	 * 
	 * @return xField
	 */
	public JTextField getXField() {
		return xField;
	}
	
	/**
	 * Getter du champ Y.
	 * 
	 * @return yField
	 */
	public JTextField getYField() {
		return yField;
	}
}
