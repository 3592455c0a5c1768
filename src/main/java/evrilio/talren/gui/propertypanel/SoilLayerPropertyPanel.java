package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.UnitSystem;

/**
 * Property panel showing the soil layer tabs, which switch between project layers and database
 * layers.
 */
public class SoilLayerPropertyPanel extends AbstractPropertyPanel {
	
	//Displays the tabpanel of the soil layer properties panel
	private final SoilLayerTabPanel soilLayerTabPanel = new SoilLayerTabPanel(this);
	
	//Constructor of the class. Implements the layout of the soil layer properties panel
	public SoilLayerPropertyPanel(){
		// Null means no layer is preselected and the tab panel keeps its initial state.
		this(null);
	}
	
	public SoilLayerPropertyPanel(SoilLayer soilLayerToSelect){
	
		//Definition of panels for the returning button and the panel title.
		JPanel soilCharactPropPanel = new BackButtonAndTitlePanel(GUIFactory.createLabel("caracteristiques_sol_titre", "caracteristiques_sol"));
		soilCharactPropPanel.add(soilLayerTabPanel, BorderLayout.CENTER);
		
		this.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY), Resource.getLabel("propriete_projet")));
		this.add(soilCharactPropPanel);
		
		setSelectedSoilLayer(soilLayerToSelect);
	}
	
	/**
	 * Does nothing on null. Otherwise it switches to the project list first, so the list model
	 * indexes project layers before the selection is set.
	 */
	public void setSelectedSoilLayer(SoilLayer soilLayer) {
		if(soilLayer != null) {
			soilLayerTabPanel.setCurrentState(SoilLayerPropertyPanelState.SOIL_LAYER_PROJECT_SELECTED);
			// If the layer is not in the project, the index is whatever indexOf2 returns for a
			// missing element and is passed on unchanged.
			int index = ProjectUtils.getProject().getSoilLayers().indexOf2(soilLayer);
			soilLayerTabPanel.getSoilLayerList().setSelectedIndex(index);
			// An empty project list configures the layout with null rather than reading a layer at
			// the index.
			soilLayerTabPanel.configureLayoutForProjectSoilLayer(soilLayerTabPanel.getSoilLayerList().getModel().getSize()==0 ? null : ProjectUtils.getProject().getSoilLayer(index));
		}
		
		
	}
	
	/**
	 * @return the project corresponding to the properties panel.
	 */
	public Project getProject(){
		// Returns the inherited project field, which this class never assigns itself.
		return this.project;
	}
	
	/**
	 * @return True since no properties are required in the Soil layer property panel
	 */
	@Override
	public boolean isCorrect(){return true;}
	
	/**
	 * Get the Qs label depending on the current unit system.
	 */
	public static String getQsLabel(){
		
		//UnitSystem is KN
		if(ProjectUtils.getProject().getUnitSystem()==UnitSystem.KN)
			//--> qs_kpa : distributed load in kPa 
			return "qs_kpa";
		
		//UnitSystem is MN
		if(ProjectUtils.getProject().getUnitSystem()==UnitSystem.MN)
			//--> qs_mpa : distributed load in Mpa
			return "qs_mpa";
		
		//UnitSystem is T
		if(ProjectUtils.getProject().getUnitSystem()==UnitSystem.T)
			//--> qs_tm2 : distributed load in tm^-2
			return "qs_tm2";
		
		// An unrecognised unit system yields an empty label key.
		return "";
	}
	
	public static String getCohesionVariationLabel() {
		//UnitSystem is KN
		if(ProjectUtils.getProject().getUnitSystem()==UnitSystem.KN)
			//--> "cohesion_variation_kpam"
			return "cohesion_variation_kpam";
		
		//UnitSystem is MN
		if(ProjectUtils.getProject().getUnitSystem()==UnitSystem.MN)
			//--> "cohesion_variation_mpam"
			return "cohesion_variation_mpam";
		
		//UnitSystem is T
		if(ProjectUtils.getProject().getUnitSystem()==UnitSystem.T)
			//--> "cohesion_variation_tm2m"
			return "cohesion_variation_tm2m";
		
		// An unrecognised unit system yields an empty label key.
		return "";
	}
	
	/**
	 * Method belonging to the AbstractPropertyPanel interface. Its declaration re-implemented here enables to update values 
	 * of an instance (or only update the instances' representation in the graphical interface).
	 * 
	 *  In SoilLayerPropertyPanel, an update triggers a change in the (double) parameters's panel.
	 *  As a result, some value or format changes may occur (eg. different value once rounded for
	 *  display purpose,  due to a change in the project units).
	 */
	@Override
	public void update(){
		// The tab panel updates first so the repaint shows values already reformatted for the
		// current units.
		soilLayerTabPanel.update();
		this.repaint();
	}
}
