/*
 * Selects mesh nodes of the current stage and also pans and zooms the graphical panel. Clicks,
 * candidate lookup, cursor choice and hover painting all use the same hit test: every mesh node
 * whose selection bounds, for the current paint info, contain the pointer's real point. A single
 * hit on click becomes the panel's selection and is passed through processSelection to the mesh
 * node property panel, if that panel is showing. Dragging pans the view using lastDragPoint, which
 * carries over between drag events and is cleared on drop. While the pointer rests on exactly one
 * node, paint draws a boxed label with that node's values.
 */
package evrilio.talren.gui.tool;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import evrilio.common.Dimension2D;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.MeshNode;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.Renderer;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.paint.AdaptiveFontShape;
import evrilio.talren.gui.paint.AnchorLocation;
import evrilio.talren.gui.propertypanel.MeshNodeAndMeshTrianglePropertyPanel;

/**
 * Outil de sélection des noeuds du maillage. 
 */
@SelectionTool
public class MeshSelectionTool implements Tool<MeshNode> {

    /**
     * Component-space point of the previous drag event, null when no drag is running;
     * getCursorImage shows the move cursor while it is set.
     */
    private Point lastDragPoint = null;

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public void processMouseClicked(ToolContext<MeshNode> toolContext) {
    	// Clicks do nothing while the context already holds a selected paintable.
    	if (toolContext.getSelectedPaintable() == null) {
	        List2<MeshNode> meshNodes = new SmartList();
	        for (MeshNode meshNode : ProjectUtils.getProject().getCurrentStage().getMeshNodes()) {
	            if (meshNode.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
	                meshNodes.add(meshNode);
	            }
	        }
    		//...sélection immédiate, avant l'appel suivant à processSelection():
    		MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(meshNodes.size() == 1 ? meshNodes.getFirst() : null);
	        // With zero hits, or several overlapping nodes, the selection was just cleared above
	        // and the property panel is left untouched.
	        if (meshNodes.size() == 1) {
	            processSelection(ToolContextBuilder
	                    .builder(toolContext)
	                    .setSelectionSource(SelectionSource.MOUSE_CLICKED)
	                    .setSelectedPaintable(meshNodes.getFirst())
	                    .buildForProcessSelection()
	                    );
	        }
	        // Refreshes the frame whether or not a node was picked.
	        MainFrame.getMainFrame().updateAll();
    	}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void processMouseDoubleClicked(ToolContext<MeshNode> toolContext) {
		// A double click doubles the scale around the clicked component point.
		MainFrame.getMainFrame().getGraphicalPanel().scale(2.0, toolContext.getPoint().getComponentPoint());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void processMouseRightClicked(ToolContext<MeshNode> toolContext) {
    	//...rien à faire
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void processMouseDragged(ToolContext<MeshNode> toolContext) {
        //déplacement (translation)... 
        if (lastDragPoint == null) {
            // The first drag event starts from the press point, so the first translation covers
            // all movement since the press.
            lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
        }
        // The pixel delta is divided by the zoom factor to give a distance in panel units: a 30
        // pixel move at zoom 2 translates by 15.
        MainFrame.getMainFrame().getGraphicalPanel().translate(
                (-lastDragPoint.getX() + toolContext.getCurrentPoint().getComponentPoint().getX()) / toolContext.getPaintInfo().getZoomFactor(),
                (-lastDragPoint.getY() + toolContext.getCurrentPoint().getComponentPoint().getY()) / toolContext.getPaintInfo().getZoomFactor());
        // Storing the current point makes each later event translate only by the new movement;
        // without it the offsets would add up and the view would run away.
        lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void processMouseDropped(ToolContext<MeshNode> toolContext) {
        // Cleared so the next drag starts again from its own press point and the cursor stops
        // showing the move image.
        lastDragPoint = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void processMouseWheelMoved(ToolContext<MeshNode> toolContext) {
		// A negative rotation zooms in around the pointer by 1.1 per notch, e.g. -2 gives 1.21; a
		// positive one zooms out around the paint zone centre, e.g. 3 gives 1/1.331, about 0.751.
		if (toolContext.getWheelRotation() < 0) {
			MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -toolContext.getWheelRotation()), toolContext.getPoint().getComponentPoint());
		}
		else {
			Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();
			MainFrame.getMainFrame().getGraphicalPanel().scale(1.0 / Math.pow(1.1, toolContext.getWheelRotation()), new Point(panelDimension.width / 2, panelDimension.height / 2));
		}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean processKeyEvent(ToolContext<MeshNode> toolContext) {
        // Key events are never consumed by this tool.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void processSelection(ToolContext<MeshNode> toolContext) {
        // When another property panel is showing, the selection is simply not forwarded.
        if (!(MainFrame.getMainFrame().getPropertyPanel() instanceof MeshNodeAndMeshTrianglePropertyPanel)) {
            return;
        }
        ((MeshNodeAndMeshTrianglePropertyPanel) MainFrame.getMainFrame().getPropertyPanel()).setSelectedMeshNode(toolContext.getSelectedPaintable());
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public MeshNode[] getSelectablePaintables(ToolContext<MeshNode> toolContext) {
    	// A previously selected node still under the pointer is returned alone, so it keeps
    	// priority over nodes overlapping it.
    	if ((toolContext.getPreviouslySelectedPaintable() != null) && toolContext.getPreviouslySelectedPaintable().getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
    		//noeud auparavant sélectionné...:
    		return new MeshNode[] {toolContext.getPreviouslySelectedPaintable()};
    	}
        List2<MeshNode> meshNodes = new SmartList();
        for (MeshNode meshNode : ProjectUtils.getProject().getCurrentStage().getMeshNodes()) {
            if (meshNode.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
                meshNodes.add(meshNode);
            }
        }
        // Otherwise every node hit is returned; the array is empty when none is hit.
        return meshNodes.toArray(new MeshNode[meshNodes.size()]);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean shouldRemainSelected(Paintable paintable) {
    	//...un noeud de maillage reste sélectionné
        return paintable instanceof MeshNode;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean shouldUpdateSelectionWhenStartingDrag() {
        // Starting a drag leaves the selection as it is, since dragging here only pans.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public void paint(ToolContext<MeshNode> toolContext) {
		double zoomFactor = toolContext.getPaintInfo().getZoomFactor();
        Point mousePosition = toolContext.getPaintInfo().getMousePosition();
		Dimension panelDimensions = toolContext.getPaintInfo().getPaintZoneDimensions();
		// Nothing is drawn when the pointer is outside the paint zone and no position is known.
		if (mousePosition != null) {
			// Converts the pointer's pixel position to real coordinates through the current
			// transform, for the same hit test as clicks.
			Point2D realCoordinates = Renderer.getRealCoordinates(mousePosition, toolContext.getPaintInfo().getCurrentAffineTransform(), panelDimensions.width, panelDimensions.height);
			List2<MeshNode> meshNodes = new SmartList();
			for (MeshNode meshNode : ProjectUtils.getProject().getCurrentStage().getMeshNodes()) {
				if (meshNode.getSelectionBounds(toolContext.getPaintInfo()).contains(realCoordinates)) {
					meshNodes.add(meshNode);
				}
			}
			if (meshNodes.size() != 1) {
				//...aucun noeud, ou au moins deux noeuds graphiquement confondus...!
				return;
			}
			MeshNode nearMeshNode = meshNodes.getFirst();
			// The font is saved so it can be restored at the end; the early return above comes
			// before any change to it.
			Font tempFont = toolContext.getGraphics2D().getFont();
			toolContext.getGraphics2D().setFont(tempFont.deriveFont(Font.ITALIC));
			// Shows the node's potential, pressure and Y, each formatted with
			// GUIFactory.DECIMAL_FORMATTER_000.
			String info
				= "H="
				+ Tools.formatValue(nearMeshNode.getPotential(), GUIFactory.DECIMAL_FORMATTER_000)
				+ " m, U="
				+ Tools.formatValue(nearMeshNode.getPressure(), GUIFactory.DECIMAL_FORMATTER_000)
				+ " kPa, Y="
				+ Tools.formatValue(nearMeshNode.getY(), GUIFactory.DECIMAL_FORMATTER_000)
				+ " m"
			;
			// Offsets are divided by the zoom factor so the label always sits about 20 pixels
			// right of and below the pointer; the real Y is negated for the drawing space these
			// shapes use.
			AdaptiveFontShape fontShape = new AdaptiveFontShape(info, realCoordinates.getX() + 20.0 / zoomFactor, - realCoordinates.getY() + 20.0 / zoomFactor, 8.0, AnchorLocation.TOP_LEFT_CENTERED, toolContext.getGraphics2D(), toolContext.getPaintInfo());
			Dimension2D dimensions = fontShape.getDimensions();
			// The box starts a little before the text (15 and 14 pixels) and its size is the
			// text's, less 10 pixels wide and plus 10 high, all scaled by the zoom; at zoom 2 the
			// 15 pixel offset becomes 7.5 units.
			Rectangle2D rectangle = new Rectangle2D.Double(realCoordinates.getX() + 15.0 / zoomFactor, - realCoordinates.getY() + 14.0 / zoomFactor, dimensions.getWidth() / zoomFactor - 10.0 / zoomFactor, dimensions.getHeight() / zoomFactor + 10.0 / zoomFactor);
			toolContext.getGraphics2D().setColor(Color.WHITE);
			toolContext.getGraphics2D().fill(rectangle);
			toolContext.getGraphics2D().setColor(Color.BLACK);
			toolContext.getGraphics2D().draw(rectangle);
			// Background first, then border and text in black, so the text stays on top of the
			// white fill.
			toolContext.getGraphics2D().fill(fontShape);
			toolContext.getGraphics2D().setFont(tempFont);
		}
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public BufferedImage getCursorImage(ToolContext<MeshNode> toolContext) {
    	// Dragging, or holding Ctrl once the main frame exists, shows the move and zoom cursor;
    	// isMainFrameInitialized is checked before getMainFrame is called.
    	if ((lastDragPoint != null) || (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown())){
    		return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
    	}
        List2<MeshNode> meshNodes = new SmartList();
        // Any exception during the hit test falls through to the plain selection cursor below.
        try {
	        for (MeshNode meshNode : ProjectUtils.getProject().getCurrentStage().getMeshNodes()) {
	            if (meshNode.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
	                meshNodes.add(meshNode);
	            }
	        }
	        // One node under the pointer gets the single-node cursor; two or more overlapping
	        // nodes get the multiple-node cursor.
	        if (meshNodes.size() == 1) {
	        	return Image.getImage("select_cursor.png", "mesh_node_layered_cursor.png");
	        }
	        if (meshNodes.size() >= 2) {
	        	return Image.getImage("select_cursor.png", "mesh_nodes_layered_cursor.png");
	        }
        }
        catch (Exception e) {
        	//...curseur de sélection par défaut
        }
		return Image.getImage("select_cursor.png");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ImageIcon getIcon() {
        return Image.getIcon("select_mesh_node_icon.png");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTooltip() {
        return Resource.getLabel("outil_selection_noeuds_maillage_tip");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getHelpString() {
        // No help text is given for this tool.
        return "";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Tool<?> anotherTool) {
        // Any MeshSelectionTool counts as equal to any other, whatever its drag state.
        return anotherTool instanceof MeshSelectionTool;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void load() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void unload() {
    }
}
