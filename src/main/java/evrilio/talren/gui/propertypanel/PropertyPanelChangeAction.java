package evrilio.talren.gui.propertypanel;

/**
 * Action managing a request to change the current property panel.
 */
public interface PropertyPanelChangeAction
{
    /**
     * Checks whether the property panel can be changed or not.
     * 
     * @param oldPropertyPanel the property panel to be replaced
     * @return true if the property panel change can be done, and
     * false otherwise
     */
    public boolean shouldChangePropertyPanel(PropertyPanel oldPropertyPanel);
    
    /**
     * Returns the panel to set on the GUI.
     * 
     * @return the property panel to set on the GUI
     */
    public PropertyPanel getNewPropertyPanelToSet();
    
    /**
     * Performs the requested action on the current property panel.
     * 
     * @param currentPropertyPanel the current property panel
     */
    public void doActionOnCurrentPropertyPanel(PropertyPanel currentPropertyPanel);
}
