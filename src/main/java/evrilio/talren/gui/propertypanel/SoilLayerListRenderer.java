package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

import evrilio.talren.business.SoilLayer;
import evrilio.talren.gui.TalrenSubstanceSkin;

/**
 * The list renderer not only displays the layer name, along with its thumbnail
 * icon but also synchronizes the selection colors between the two lists (i.e.,
 * the project layer list and the database layer list).
 */
public class SoilLayerListRenderer extends JPanel implements ListCellRenderer<SoilLayer>{
	
	/**
	 * The default renderer builds the label; this class only wraps it in a coloured panel.
	 */
	private final ListCellRenderer<? super SoilLayer> renderer;
	private final JPanel colorPanel;
	private final SoilLayerTabPanel tabPanel;
	
	private static final Color ORANGE = new Color(0xEE, 0xD5, 0x77);
	private static final Color VIOLET = new Color(0xEE, 0x75, 0xF3);
	
	/** 
	 * Creates the list renderer.
	 * 
	 * @param renderer the default list cell renderer
	 */
	public SoilLayerListRenderer(ListCellRenderer<? super SoilLayer> renderer){
		
		// With no tab panel, selected cells always use the project colour (orange).
		this.renderer=renderer;this.tabPanel=null;
		this.colorPanel=new JPanel(new BorderLayout());
		
		this.setOpaque(true);
		this.setLayout(new BorderLayout());
	}
	
	public SoilLayerListRenderer(ListCellRenderer<? super SoilLayer> renderer, SoilLayerTabPanel tabPanel){
		
		this.renderer=renderer;this.tabPanel=tabPanel;
		this.colorPanel=new JPanel(new BorderLayout());
		
		this.setOpaque(true);
		this.setLayout(new BorderLayout());
	}
	
	/**
	 * The list renderer is responsible for displaying the layer's name.
	 * It accesses the current state of the program (available thanks to the 
	 * SoilLayerTabPanel tabPanel) in order to synchronize the selection colors
	 * if layers are selected from both the project layer list and the database 
	 * layer list. 
	 */
	@Override
	public Component getListCellRendererComponent(JList<? extends SoilLayer> list,
													SoilLayer value, int index,
													boolean isSelected, boolean cellHasFocus) {
		
		// The label comes from the delegate renderer and is reused across cells, so text and icon
		// must be reset on every call.
		JLabel label=(JLabel)renderer.getListCellRendererComponent(list,value,index,isSelected,cellHasFocus);
		
		//If the list is not empty (eg. during the deletion of all properties): 
		if(value!=null){
			
			label.setText(value.getName());	//The label displays the layer name
			this.setToolTipText(value.getName());
			
			//The icon displays the layer soil thumbnail
			label.setIcon(new ImageIcon(value.getThumbnailIcon()));
		
			//Border of the color panel
			colorPanel.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
			// Opaque with a fixed 20x20 preferred size, so the colour panel shows its background
			// at a constant size.
			colorPanel.setOpaque(true);
			colorPanel.setPreferredSize(new Dimension(20,20));
			
			//The layer name is displayed in the label
			this.add(label,BorderLayout.CENTER);
			
			//Determination of the selected color depending on the current state
			
			Color color;

			//If the list cell corresponds to the current drop location, the "drop cell" is highlighted in blue.
			if((list.getDropLocation()!=null)&&(!list.getDropLocation().isInsert())&&(list.getDropLocation().getIndex()==index))
				color=Color.BLUE;
			//Otherwise, 
			else if(isSelected){
				//If the current state is "list of layers from project"
				if((tabPanel==null)||(tabPanel.getCurrentState()==SoilLayerPropertyPanelState.SOIL_LAYER_PROJECT_SELECTED))
					color=ORANGE;	//The selected cell is highlighted in ORANGE
				//Otherwise, the current state is "database of layers available outside the project"
				else
					color=VIOLET;	//The selected cell is highlighted in VIOLET
			}
			else	//If the cell is neither selected nor being dragged, the background remains white.
				color=TalrenSubstanceSkin.PSEUDO_WHITE;
			
			//Implements the new background color
			this.setBackground(color);
			
			// The same panel instance is returned for every non-null cell; only its background and
			// tooltip change per call.
			return this;
		}
		//If the list is empty
		else{
			//the label returned by the renderer is returned
			return label;
		}
	}
}
