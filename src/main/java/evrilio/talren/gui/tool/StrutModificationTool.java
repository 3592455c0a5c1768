package evrilio.talren.gui.tool;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Selector;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealStrut;
import evrilio.talren.business.Segment;
import evrilio.talren.business.SegmentUtils;
import evrilio.talren.business.StrutSelectionType;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.Renderer;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.paint.AdaptiveFontShape;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.paint.AnchorLocation;
import evrilio.talren.gui.propertypanel.ReinforcementPropertyPanel;
import evrilio.talren.gui.propertypanel.UnconditionalPropertyPanelChangeAction;
import evrilio.talren.gui.undo.StrutDeletionEdit;
import evrilio.talren.gui.undo.StrutModificationEdit;
import evrilio.talren.gui.undo.StrutTailModificationEdit;

public class StrutModificationTool implements Tool<RealStrut> {

	// Point de départ del drag
	private Point2D startDragPoint;
	
	// Point d'arrivée del drag
	private Point2D endDragPoint = null;
	
	// Type du drag
	private StrutDragType dragType;
	
	// Point enregistré pendant le dernier mouseDragged
	private Point lastDragPoint;
	
	// <--------------------------------- Constructor --------------------------------->
	
	public StrutModificationTool() {
		
		// Initialiser les attributes
		this.startDragPoint = null;
		this.lastDragPoint = null;
	}
	
	// <---------------------------------- Overridden ---------------------------------->
	
	@Override
	public void processMouseClicked(ToolContext<RealStrut> toolContext) {
		// Faire rien ...
	}
	
	@Override
	public void processMouseDoubleClicked(ToolContext<RealStrut> toolContext) {
		// Faire rien ...
	}
	
	@Override
	public void processMouseRightClicked(ToolContext<RealStrut> toolContext) {
		// Faire rien ...
	}
	
	@Override
	public synchronized void processMouseDragged(ToolContext<RealStrut> toolContext) {
		
		/*
		 * Si aucun objet n'est sélectionné ou si la touche "CTRL" est enfoncée,
		 * et qu'on n'a pas encore précisé l'opération de drag.
		 * 		=> Déplacer le dessin.
		 */
		if((toolContext.getSelectedPaintable() == null || MainFrame.getMainFrame().isCtrlDown()) && this.startDragPoint == null) {
			
			// Si le drag vient juste de commencer
			if(this.lastDragPoint == null) {
				
				// Pour que le dessin ne bouge pas juste après le "mousePressed"
				this.lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
			}
			
			// Tous déplacer
			MainFrame.getMainFrame().getGraphicalPanel().translate((-this.lastDragPoint.getX() + toolContext.getCurrentPoint().getComponentPoint().getX()) / toolContext.getPaintInfo().getZoomFactor(),
					(-this.lastDragPoint.getY() + toolContext.getCurrentPoint().getComponentPoint().getY()) / toolContext.getPaintInfo().getZoomFactor());
			
			// Rememorize drag point
			this.lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();
			
			// Terminer
			return;
		}
		
		// Si le drag vient juste de commencer
		if(this.startDragPoint == null) {
			
			// Actualiser le point de départ du drag (real)
			if(toolContext.getSelectedPaintable().getSelectionBounds(toolContext.getPaintInfo(), StrutSelectionType.JUST_THE_TAIL).contains(toolContext.getInitialPoint().getRealPoint())) {
				
				// Modifier l'extrémité de la bielle
				this.startDragPoint = toolContext.getSelectedPaintable().getTailPoint();
				this.dragType = StrutDragType.MODIFY_TAIL;
				
			} else if(toolContext.getSelectedPaintable().getSelectionBounds(toolContext.getPaintInfo(), StrutSelectionType.ALL_THE_STRUT_WITHOUT_TAIL_LINE).contains(toolContext.getInitialPoint().getRealPoint())) {
				
				// On définit comme startDragPoint la projection de la position de la sourie sur la ligne qui passe par le centre du pion d'ancrage et de celui du pion du sol
				this.startDragPoint = SegmentUtils.getNearestPointOnSegment(toolContext.getSelectedPaintable().getPoint(), toolContext.getSelectedPaintable().getTailPoint(), toolContext.getInitialPoint().getRealPoint());
				
				// Tout déplacer
				this.dragType = StrutDragType.MOVE_ALL;
				
			} else {
				
				/*
				 * Si le drag vient juste de commencer
				 */
				if(this.lastDragPoint == null) {
					
					// Pour que le dessin ne bouge pas juste après le "mousePressed"
					this.lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
				}
				
				// Tous déplacer
				MainFrame.getMainFrame().getGraphicalPanel().translate((-this.lastDragPoint.getX() + toolContext.getCurrentPoint().getComponentPoint().getX()) / toolContext.getPaintInfo().getZoomFactor(),
						(-this.lastDragPoint.getY() + toolContext.getCurrentPoint().getComponentPoint().getY()) / toolContext.getPaintInfo().getZoomFactor());
				
				// Rememorize drag point
				this.lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();
				
				// Terminer
				return;
			}
		}
		
		// Si le déplacement concerne tout la bielle
		if(this.dragType == StrutDragType.MOVE_ALL) {
			
			// Prendre en compte la position actuelle de la sourie
			Point2D currentLocationOfHead = new Point2D.Double(toolContext.getSelectedPaintable().getPointX() - this.startDragPoint.getX() + toolContext.getCurrentPoint().getRealPoint().getX(), toolContext.getSelectedPaintable().getPointY() - this.startDragPoint.getY() + toolContext.getCurrentPoint().getRealPoint().getY());
			
			// Récuperer les segments qui contiennent le point actuelle de la tete de la bielle
			List2<Segment> segments = new SmartList<Segment>();
			for(Segment segment : ProjectUtils.getProject().getSegments()){
				if(segment.getSelectionBounds(toolContext.getPaintInfo()).contains(currentLocationOfHead)){
					segments.add(segment);
				}
			}
			
			// Projection onto a segment only happens when exactly one segment contains the head.
			// With zero or several segments, only grid snapping applies, and the head keeps its
			// free position.
			if(segments.size() == 1){	
				
				/**
				 * Check if the currentLocationOfHead is near of a segment's end or beginning
				 * 	which is a line alive or dead and both can move in X and Y,
				 *  otherwise the currentLocationOfHead is on segment between his
				 *  projection on this latest
				 */
				if(ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
					currentLocationOfHead = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(), 
							currentLocationOfHead, segments.getFirst(), toolContext.getPaintInfo().getZoomFactor());
				}
				
				// Snapping runs first, then the result is projected back onto the segment, so a
				// snapped point that falls off the segment is pulled onto it.
				currentLocationOfHead = segments.getFirst().getNearestPointOf(currentLocationOfHead);
			}
			/**
			 * If the currentLocationOfHead doesn't coincide with only one Segment
			 * maybe it's on the point of intersection of two segments
			 * we don't project the point Of currentLocationOfHead on any segments
			 * but we check if he's a snappable point 
			 */
			else{
				if(ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
					currentLocationOfHead = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), currentLocationOfHead, toolContext.getPaintInfo().getZoomFactor());
				}
			}
			
			// endDragPoint is stored as a grab-point position rather than a head position, so that
			// paint can rebuild the head as strut point - startDragPoint + endDragPoint. Example:
			// strut at (5,0), grabbed at (6,0), snapped head (8,0) gives endDragPoint (9,0).
			this.endDragPoint = new Point2D.Double(currentLocationOfHead.getX() - toolContext.getSelectedPaintable().getPointX() + this.startDragPoint.getX(), currentLocationOfHead.getY() - toolContext.getSelectedPaintable().getPointY() + this.startDragPoint.getY());
		}
		else {
			
			// Modifier la position de l'extrémité de la bielle
			this.endDragPoint = toolContext.getCurrentPoint().getRealPoint();
		}
	}
	
	@Override
	public void processMouseDropped(ToolContext<RealStrut> toolContext) {
		
		// Sauvegarder le point de départ de la drag
		Point2D tempStartDragPoint = this.startDragPoint;
		
		// Reset les points
		this.endDragPoint = null;
		this.startDragPoint = null;
		
		// Sauvegarder le type de la drag
		StrutDragType tempDragType = this.dragType;
		
		// Reset le type de la drag
		this.dragType = null;
		
		// Si un object est sélectionné et qu'on n'est pas en train de déplacer
		// l'interface
		if(!(toolContext.getSelectedPaintable() == null || this.lastDragPoint != null)) {
			
			// Remise à zéro la dernière position souris enregistré
			this.lastDragPoint = null;
			
			if(tempDragType == StrutDragType.MOVE_ALL) {
				
				// Prendre en compte le point de départ du drag de la tete de la bielle
				Point2D finalLocationOfHead = new Point2D.Double(toolContext.getSelectedPaintable().getPointX() - tempStartDragPoint.getX() + toolContext.getFinalPoint().getRealPoint().getX(), toolContext.getSelectedPaintable().getPointY() - tempStartDragPoint.getY() + toolContext.getFinalPoint().getRealPoint().getY());
				
				// Récuperer les segments qui contiennent le point actuelle de la tete de la bielle
				List2<Segment> segments = new SmartList<Segment>();
				for(Segment segment : ProjectUtils.getProject().getSegments()){
					if(segment.getSelectionBounds(toolContext.getPaintInfo()).contains(finalLocationOfHead)){
						segments.add(segment);
						}
				}
				
				if(segments.size() == 1){	
					
					/**
					 * Check if the currentLocationOfHead is near of a segment's end or beginning
					 * 	 which is a line alive or dead and both can move in X and Y,
					 *  otherwise the currentLocationOfHead is on segment between his
					 *  projection on this latest
					 */
					if(ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
						finalLocationOfHead = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(), finalLocationOfHead, segments.getFirst(), toolContext.getPaintInfo().getZoomFactor());
					}
					
					finalLocationOfHead = segments.getFirst().getNearestPointOf(finalLocationOfHead);
				}
				/**
				 * If the currentLocationOfHead doesn't coincide with only one Segment
				 * maybe it's on the point of intersection of two segments
				 * we don't project the point Of currentLocationOfHead on any segments
				 * but we check if he's a snappable point 
				 */
				else{
					if(ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
						finalLocationOfHead = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), finalLocationOfHead, toolContext.getPaintInfo().getZoomFactor());
					}
				}
				
				// Ajouter à l'historien des modifications un
				// "Déplacement de la bielle"
				MainFrame.getMainFrame().getUndoManager().addEdit(new StrutModificationEdit(toolContext.getSelectedPaintable(), ToolUtils.getFormattedPoint(finalLocationOfHead)).doo());
				
			}
			else {
				
				// Ajouter à l'historien des modifications un
				// "modification de l'extrimité de la bielle"
				MainFrame.getMainFrame().getUndoManager().addEdit(new StrutTailModificationEdit(toolContext.getSelectedPaintable(), 180 * Tools.getAbsoluteAngle(toolContext.getSelectedPaintable().getPoint(), toolContext.getFinalPoint().getRealPoint()) / Math.PI).doo());
			}
			
			// Mettre le projet à jour
			MainFrame.getMainFrame().updateAll();
		}
		else {
			// Remise à zéro la dernière position souris enregistré
			this.lastDragPoint = null;
		}
	}
	
	@Override
	public void processMouseWheelMoved(ToolContext<RealStrut> toolContext) {
		
		/*
		 * Si le taux de rotation est < 0 (défilement up)
		 * 		=>	elargire le dessin
		 */
		if(toolContext.getWheelRotation() < 0) {
			// Zooming in scales by 1.1 per notch around the pointer. Zooming out scales around the
			// panel centre. For example, a rotation of -2 gives 1.21, and +2 gives 1/1.21.
			MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -toolContext.getWheelRotation()), toolContext.getPoint().getComponentPoint());
		}
		
		/*
		 * Si le taux de rotation est > 0 (défilement down)
		 * 		=>	rétrécire le dessin
		 */
		else {
			Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();
			MainFrame.getMainFrame().getGraphicalPanel().scale(1 / Math.pow(1.1, toolContext.getWheelRotation()), new Point(panelDimension.width / 2, panelDimension.height / 2));
		}
		
		// Actualiser le point d'arrivé du drag
		if(this.startDragPoint != null) {
			
			// Si le déplacement concerne tout la bielle
			if(this.dragType == StrutDragType.MOVE_ALL) {
				
				// Prendre en compte la position actuelle de la sourie
				Point2D locationOfHead = new Point2D.Double(toolContext.getSelectedPaintable().getPointX() - this.startDragPoint.getX() + toolContext.getPoint().getRealPoint().getX(), toolContext.getSelectedPaintable().getPointY() - this.startDragPoint.getY() + toolContext.getPoint().getRealPoint().getY());
				
				// Récuperer les segments qui contiennent le point actuelle de la tete de la bielle
				List2<Segment> segments = new SmartList<Segment>();
				for(Segment segment : ProjectUtils.getProject().getSegments()){
					if(segment.getSelectionBounds(toolContext.getPaintInfo()).contains(locationOfHead)){
						segments.add(segment);
						}
				}
				
				if(segments.size() == 1){	
					
					/**
					 * Check if the currentLocationOfHead is near of a segment's end or beginning
					 * 	 which is a line alive or dead and both can move in X and Y,
					 *  otherwise the currentLocationOfHead is on segment between his
					 *  projection on this latest
					 */
					if(ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
						locationOfHead = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(), locationOfHead, segments.getFirst(), toolContext.getPaintInfo().getZoomFactor());
					}
					
					locationOfHead = segments.getFirst().getNearestPointOf(locationOfHead);
				}
				/**
				 * If the currentLocationOfHead doesn't coincide with only one Segment
				 * maybe it's on the point of intersection of two segments
				 * we don't project the point Of currentLocationOfHead on any segments
				 * but we check if he's a snappable point 
				 */
				else{
					if(ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
						locationOfHead = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), locationOfHead, toolContext.getPaintInfo().getZoomFactor());
					}
				}
				
				this.endDragPoint = new Point2D.Double(locationOfHead.getX() - toolContext.getSelectedPaintable().getPointX() + this.startDragPoint.getX(), locationOfHead.getY() - toolContext.getSelectedPaintable().getPointY() + this.startDragPoint.getY());
			}
			else {
				// Modifier la position de l'extrémité de la bielle
				this.endDragPoint = toolContext.getPoint().getRealPoint();
			}
		}
	}
	
	@Override
	public boolean processKeyEvent(ToolContext<RealStrut> toolContext) {
		
		// Si MainFrame pas encore initialisée
		if(!MainFrame.isMainFrameInitialized()) {
			return false;
		}
		
		// Si l'événement n'est pas un "KeyPressed delete/backspace"
		// sans modifieurs ou si aucune bielle n'est sélectionnée
		if((toolContext.getKeyEvent().getKeyCode() != KeyEvent.VK_DELETE && toolContext.getKeyEvent().getKeyCode() != KeyEvent.VK_BACK_SPACE)
				|| toolContext.getKeyEvent().getID() != KeyEvent.KEY_PRESSED
				|| toolContext.getKeyEvent().getModifiers() != 0
				|| toolContext.getSelectedPaintable() == null) {
			return false;
		}
		
		// Ajouter à l'historique des modifications une
		// "Suppression d'une bielle"
		MainFrame.getMainFrame().getUndoManager().addEdit(new StrutDeletionEdit(toolContext.getSelectedPaintable()).doo());
		// The edit is applied via doo() before being recorded, and then the view is refreshed.
		MainFrame.getMainFrame().updateAll();
		
		// Consommer l'événement
		toolContext.getKeyEvent().consume();
		return true;
	}
	
	@Override
	public void processSelection(ToolContext<RealStrut> toolContext) {
		
		// Sélectionner le noeud de paramètre de la bielle dans le
		// "StagingPanel" et afficher son "PropertyPanel"
		MainFrame.getMainFrame().getStagingPanel().selectReinforcementNode(true);
		MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new ReinforcementPropertyPanel(toolContext.getSelectedPaintable())));
	}
	
	@Override
	public RealStrut[] getSelectablePaintables(ToolContext<RealStrut> toolContext) {
		
		// Si une bielle qui est déjà sélectionnée contient le point cliqué
		if(toolContext.getPreviouslySelectedPaintable() != null && toolContext.getPreviouslySelectedPaintable().getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
			return new RealStrut[] {toolContext.getPreviouslySelectedPaintable()};
		}
		
		// Sinon
		else {
			
			// Creéer une liste des bielles qui contiennent le point cliqué
			List2<RealStrut> struts = new SmartList<RealStrut>();
			
			// Pour chaque bielle
			for(RealStrut strut : ProjectUtils.getProject().getReinforcements(RealStrut.class)) {
				
				// Si la bielle contient le point cliqué
				if(strut.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
					struts.add(strut);
				}
			}
			
			// The result is empty when no strut contains the point, and it holds several entries
			// when struts overlap.
			return struts.toArray(new RealStrut[struts.size()]);
		}
	}
	
	@Override
	public boolean shouldRemainSelected(Paintable paintable) {
		return paintable instanceof RealStrut;
	}
	
	@Override
	public boolean shouldUpdateSelectionWhenStartingDrag() {
		// Holding CTRL keeps the current selection at drag start, because a CTRL drag pans the
		// view.
		if(!MainFrame.isMainFrameInitialized() || !MainFrame.getMainFrame().isCtrlDown()) {
			return true;
		}
		
		return false;
	}
	
	@Override
	public void paint(ToolContext<RealStrut> toolContext) {
		
		/*
		 * Get the location of the mouse pointer from the paint zone
		 */
		Point mousePosition = toolContext.getPaintInfo().getMousePosition();
		Dimension panelDimensions = toolContext.getPaintInfo().getPaintZoneDimensions();
		Point2D realCoordinates;
		
		if(mousePosition != null) {
			
			// Transform this point to the real position on the "GraphicalPanel"
			realCoordinates = Renderer.getRealCoordinates(mousePosition, toolContext.getPaintInfo().getCurrentAffineTransform(), panelDimensions.width, panelDimensions.height);
			
			/*
			 * If the zoom factor is big enough, delimitate with a transparent
			 * red circle the pointer position
			 */
			if(0.001 * toolContext.getPaintInfo().getZoomFactor() > 2) {
				toolContext.getGraphics2D().setColor(Tools.getAlphaizedColor(Color.RED, 20));
				// Centred on the pointer: the offset 0.00119 is half the side 0.00238, so the
				// circle has a fixed real-world size and shows only once the zoom factor exceeds
				// 2000 (0.001 * zoom > 2).
				toolContext.getGraphics2D().fill(new Ellipse2D.Double(realCoordinates.getX() - 0.0011899999999999999, -realCoordinates.getY() - 0.0011899999999999999, 0.0023799999999999997, 0.0023799999999999997));
			}
		}
		
		else {
			realCoordinates = null;
		}
		
		// Si l'opération de drag n'est pas déterminé
		if(this.startDragPoint == null) {
			return;
		}
		toolContext.getGraphics2D().setStroke(new AdaptiveStroke(0.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10.0f, new float[] {6, 6}, 0, true, toolContext.getPaintInfo()));
		toolContext.getGraphics2D().setColor(Color.GRAY);
		// The strut is cast from the paint info's selection; a strut is expected to be selected
		// whenever startDragPoint is set.
		RealStrut selectedStrut = (RealStrut) toolContext.getPaintInfo().getSelectedPaintable();
		
		// Calculer le ray de la zone de la bielle
		double radius = 0.2 * 17.5 / toolContext.getPaintInfo().getZoomFactor();
		
		// Si le déplacement concerne tout la bielle
		if(this.dragType == StrutDragType.MOVE_ALL) {
			
			// Déterminer la position future de la tete de la bielle
			Point2D newHead = new Point2D.Double(selectedStrut.getPointX() - this.startDragPoint.getX() + this.endDragPoint.getX(), -selectedStrut.getPointY() + this.startDragPoint.getY() - this.endDragPoint.getY());
			// The preview tail has a fixed length of 2 (0.2 * 10) along the current angle in
			// degrees, which is converted to radians. Y is subtracted because the drawing flips
			// the real Y axis.
			Point2D newTail = new Point2D.Double(newHead.getX() + 0.2 * 10 * Math.cos((selectedStrut.getAngle() / 180) * Math.PI), newHead.getY() - 0.2 * 10 * Math.sin((selectedStrut.getAngle() / 180) * Math.PI));
			
			// Afficher la réprésentation de la bielle
			toolContext.getGraphics2D().draw(new Line2D.Double(newHead, newTail));
			toolContext.getGraphics2D().setStroke(new AdaptiveStroke(0.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, toolContext.getPaintInfo()));
			
			// Afficher la représentation de la riveure de la tete de la bielle 
			toolContext.getGraphics2D().draw(new Ellipse2D.Double(newHead.getX() - radius, newHead.getY() - radius, 2 * radius, 2 * radius));
		}
		else {
			
			// Calculer la nouvelle extrémité de la bielle selon l'angle visé
			double absoluteAngle = Tools.getAbsoluteAngle(selectedStrut.getPoint(), this.endDragPoint);
			// The head stays fixed while the tail is being modified; only the angle toward
			// endDragPoint changes. Y is negated for drawing as above.
			Point2D head = new Point2D.Double(selectedStrut.getPointX(), -selectedStrut.getPointY());
			Point2D newTail = new Point2D.Double(head.getX() + 0.2 * 10 * Math.cos(absoluteAngle), head.getY() - 0.2 * 10 * Math.sin(absoluteAngle));
			
			// Afficher la réprésentation de la bielle
			toolContext.getGraphics2D().draw(new Line2D.Double(head, newTail));
		}
		
		// Si le pointeur est sur la panneau
		if(realCoordinates != null && this.dragType == StrutDragType.MODIFY_TAIL) {
			
			// Sauvegarder la "Font" dans une variable temp
			Font tempFont = toolContext.getGraphics2D().getFont();
			
			// Remplacer la "Font" par une qui accepte "Italic"
			toolContext.getGraphics2D().setFont(tempFont.deriveFont(Font.ITALIC));
			
			/*
			 * Initiate the angle string
			 */
			String info = "A=" + GUIFactory.DECIMAL_FORMATTER_0.format(Tools.getAbsoluteAngle(selectedStrut.getPoint(), this.endDragPoint) * 180 / Math.PI) + ProjectUtils.getProject().getUnitSystem().getAngleUnitString();
			
			// Draw an "InfoPopup" which indicates the angle of the strut
			toolContext.getGraphics2D().fill(new AdaptiveFontShape(info, realCoordinates.getX() + 20 / toolContext.getPaintInfo().getZoomFactor(), -realCoordinates.getY() + 20 / toolContext.getPaintInfo().getZoomFactor(), 8, AnchorLocation.TOP_LEFT_CENTERED, toolContext.getGraphics2D(), toolContext.getPaintInfo()));
			
			// Restaurer les anciennes "Font"
			toolContext.getGraphics2D().setFont(tempFont);
		}
	}
	
	@Override
	public BufferedImage getCursorImage(ToolContext<RealStrut> toolContext) {
		
		// Si on n'est pas en train de déplacer l'interface
		if(this.lastDragPoint == null && (!MainFrame.isMainFrameInitialized() || !MainFrame.getMainFrame().isCtrlDown()) || this.startDragPoint != null) {
			
			// Si on n'est pas en train de faire un drag
			if(this.startDragPoint == null) {
				
				// Récuperer la bielle sélectionnée (s'il y'en a une)
				RealStrut[] selectablePaintables = getSelectablePaintables(ToolContextBuilder.builder(toolContext, true).buildForGetSelectablePaintables());
				
				// Si une seule seule bielle est sélectionnée
				if(selectablePaintables.length == 1) {
					
					// Si le point au dessus duquel se trouve le curseur de la sourie contient
					// le fin de la bielle
					if(selectablePaintables[0].getSelectionBounds(toolContext.getPaintInfo(), StrutSelectionType.JUST_THE_TAIL).contains(toolContext.getPoint().getRealPoint())) {
						return Image.getImage("move_cursor.png", "strut_tail_move_layered_cursor.png");
					}
					else if(selectablePaintables[0].getSelectionBounds(toolContext.getPaintInfo(), StrutSelectionType.ALL_THE_STRUT_WITHOUT_TAIL_LINE).contains(toolContext.getPoint().getRealPoint())) {
						return Image.getImage("move_cursor.png", "strut_move_layered_cursor.png");
					}
					else {
						return Image.getImage("move_cursor.png");
					}
				}
				else if(selectablePaintables.length >= 2) {
					return Image.getImage("move_cursor.png", "struts_layered_cursor.png");
				}
				else {
					return Image.getImage("move_cursor.png");
				}
			}
			
			else {
				// Si le déplacement concerne tout la bielle
				if(this.dragType == StrutDragType.MOVE_ALL) {
					
					// Prendre en compte la position actuelle de la sourie
					Point2D locationOfHead = new Point2D.Double(
							toolContext.getSelectedPaintable().getPointX() - this.startDragPoint.getX()
							+ toolContext.getPoint().getRealPoint().getX(), 
							toolContext.getSelectedPaintable().getPointY() - this.startDragPoint.getY() 
							+ toolContext.getPoint().getRealPoint().getY());
					
					// Récuperer les segments qui contiennent le point actuelle de la tete de la bielle
					List2<Segment> segments = new SmartList<Segment>();
					for(Segment segment : ProjectUtils.getProject().getSegments()){
						if(segment.getSelectionBounds(toolContext.getPaintInfo()).contains(locationOfHead)){
							segments.add(segment);
						}
					}
					
					if(segments.size() == 1){
						
						Segment segment = segments.getFirst();
						if(ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
							double gridSize = ProjectUtils.getProject().getGridSize();
							// Snapping is tested on a horizontal segment lying on a grid line; the
							// modulo test accepts remainders near 0 or near gridSize to absorb
							// floating-point error.
							if(Tools.areApproximatelyEqual(segment.getPoint1().getY(), segment.getPoint2().getY(), 0.001) && (Math.abs(segment.getPoint1().getY() % gridSize) < 0.001 || Math.abs(segment.getPoint1().getY() % gridSize) > gridSize - 0.001)) {
								SnappablePoint[] snappablePoints = Tools.arrayAmong(ToolUtils.getAllSnappablePoints(segment), new Selector<SnappablePoint>() {
									@Override
									public boolean shouldSelect(SnappablePoint t) {
										return t.isOnVerticalGrid();
									}
								});
								for(SnappablePoint snappablePoint : snappablePoints) {
									if(snappablePoint.isNear(locationOfHead, toolContext.getPaintInfo().getZoomFactor())) {
										return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
									}
								}
								return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
							}
							else if(Tools.areApproximatelyEqual(segment.getPoint1().getX(), segment.getPoint2().getX(), 0.001) && (Math.abs(segment.getPoint1().getX() % gridSize) < 0.001 || Math.abs(segment.getPoint1().getX() % gridSize) > gridSize - 0.001)) {
								SnappablePoint[] snappablePoints = Tools.arrayAmong(ToolUtils.getAllSnappablePoints(segment), new Selector<SnappablePoint>() {
									@Override
									public boolean shouldSelect(SnappablePoint t) {
										return t.isOnHorizontalGrid();
									}
								});
								for(SnappablePoint snappablePoint : snappablePoints) {
									if(snappablePoint.isNear(locationOfHead, toolContext.getPaintInfo().getZoomFactor())) {
										return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
									}
								}
								return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
							}
							else {
								SnappablePoint[] snappablePoints = ToolUtils.getAllSnappablePoints(segment);
								List2<SnappablePoint> nearSnappablePoints = new SmartList<SnappablePoint>();
								for(SnappablePoint snappablePoint : snappablePoints) {
									if(snappablePoint.isNear(locationOfHead, toolContext.getPaintInfo().getZoomFactor())) {
										nearSnappablePoints.add(snappablePoint);
									}
								}
								
								if(nearSnappablePoints.isEmpty()) {
									return Image.getImage("move_cursor.png", "segment_layered_cursor.png");
								}
								else if(nearSnappablePoints.size() == 1) {
									if(nearSnappablePoints.getFirst().isOnHorizontalGrid()) {
										if(nearSnappablePoints.getFirst().isOnVerticalGrid()) {
											return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
										} else {
											return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
										}
									} else if(nearSnappablePoints.getFirst().isOnVerticalGrid()) {
										return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
									} else {
										return Image.getImage("move_cursor.png", "segment_layered_cursor.png");
									}
								}
								else {
									// When several snap points are near, the closest one decides
									// the cursor; ties keep the earliest in the list.
									double distance = nearSnappablePoints.getFirst().distance(locationOfHead);
									SnappablePoint nearestSnappablePoint = nearSnappablePoints.getFirst();
									for(int i = 1 ; i < nearSnappablePoints.size() ; i++) {
										SnappablePoint currentSnappablePoint = nearSnappablePoints.get(i);
										double currentDistance = currentSnappablePoint.distance(locationOfHead);
										if(currentDistance < distance) {
											distance = currentDistance;
											nearestSnappablePoint = currentSnappablePoint;
										}
									}
									if(nearestSnappablePoint.isOnHorizontalGrid()) {
										if(nearestSnappablePoint.isOnVerticalGrid()) {
											return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
										} else {
											return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
										}
									} else if(nearestSnappablePoint.isOnVerticalGrid()) {
										return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
									} else {
										return Image.getImage("move_cursor.png", "segment_layered_cursor.png");
									}
								}
							}
						}
						else {
							return Image.getImage("move_cursor.png", "segment_layered_cursor.png");
						}
					}
					else if(segments.size() >= 2){
						return Image.getImage("move_cursor.png", "segments_layered_cursor.png");
					}
					
					else{
						// Might get null exception if not in a graphic environment
						if(ProjectUtils.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized() && !MainFrame.getMainFrame().isAltDown()) {
							// In the returned array, element 0 means near a horizontal grid line
							// and element 1 means near a vertical one; both together give the full
							// grid cursor.
							boolean[] pointNearTheGrid = ToolUtils.isPointNearTheGrid(ProjectUtils.getProject(), locationOfHead, toolContext.getPaintInfo().getZoomFactor());
							if(pointNearTheGrid[0]) {
								if(pointNearTheGrid[1]) {
									return Image.getImage("move_cursor.png", "grid_layered_cursor.png");
								} else {
									return Image.getImage("move_cursor.png", "horizontal_grid_layered_cursor.png");
								}
							} else if(pointNearTheGrid[1]) {
								return Image.getImage("move_cursor.png", "vertical_grid_layered_cursor.png");
							} else {
								return Image.getImage("move_cursor.png");
							}
						}
						else {
							return Image.getImage("move_cursor.png");
						}
					}
					
				}
				else {
					return Image.getImage("move_cursor.png");
				}
			}
		}
		
		else {
			return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
		}
	}
	
	@Override
	public ImageIcon getIcon() {
		return Image.getIcon("move_strut_icon.png");
	}
	
	@Override
	public String getTooltip() {
		return Resource.getLabel("outil_modification_buton_tip");
	}
	
	/**
	 * Any two StrutModificationTool instances are equal, because the tool keeps no configuration,
	 * only transient drag state.
	 */
	@Override
	public boolean equals(Tool<?> anotherTool) {
		return anotherTool instanceof StrutModificationTool;
	}
	
	@Override
	public void load() {
		// Nothing to do
	}
	
	@Override
	public void unload() {
		// Nothing to do
	}
	
	@Override
	public String getHelpString() {
		return "";
	}
	
	// <------------------------------------------------------------------------------->
}
