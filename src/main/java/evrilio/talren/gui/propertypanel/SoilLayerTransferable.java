/*
 * Carries one soil layer, plus the panel state at drag time, through AWT data transfer under two
 * JVM-local flavors. The flavors are built once as static constants, and each instance advertises
 * both. getTransferData returns the layer or the state depending on which flavor the receiver asks
 * for, and rejects any other flavor.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import evrilio.common.Common;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.gui.MainFrame;

/**
 * A Transferable object that transfers the necessary soil layer data from
 * the source to the target, along with the current state of the application.
 * 
 */
public class SoilLayerTransferable implements Transferable
{
	private final SoilLayer soilLayer;
	private final DataFlavor[] flavors;
	private final SoilLayerPropertyPanelState currentState;
	
	/**
	 * The local-objectref MIME type hands the receiver the same object reference inside one JVM
	 * rather than a serialized copy.
	 */
	public static final DataFlavor SOIL_LAYER_FLAVOR = createConstant("application/x-java-jvm-local-objectref;class=" + SoilLayer.class.getName());
	/**
	 * This differs from the layer flavor only by its class parameter; under it getTransferData
	 * returns the state value.
	 */
	public static final DataFlavor STATE_FLAVOR = createConstant("application/x-java-jvm-local-objectref;class=" + SoilLayerPropertyPanel.class.getName());
	
	public SoilLayerTransferable(SoilLayer soilLayer, SoilLayerPropertyPanelState currentState)
	{
		this.soilLayer = soilLayer;
		this.flavors = new DataFlavor[] { SOIL_LAYER_FLAVOR, STATE_FLAVOR };
		this.currentState = currentState;
	}
	
	public SoilLayer getSoilLayer()
	{
		return this.soilLayer;
	}
	
	public SoilLayerPropertyPanelState getCurrentState()
	{
		return this.currentState;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors()
	{
		return this.flavors;
	}
	
	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		// This is a linear scan over the two advertised flavors, and DataFlavor.equals compares
		// MIME type and representation class.
		for (int i = 0; i < this.flavors.length; i++)
		{
			if (flavor.equals(flavors[i]))
				return true;
		}

		return false;
	}
	
	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
	{
		if (flavor.equals(SOIL_LAYER_FLAVOR))
			return this.soilLayer;
		else if (flavor.equals(STATE_FLAVOR))
			return this.currentState;
		else
			throw new UnsupportedFlavorException(flavor);
	}
	
	/**
	 * On ClassNotFoundException the error is logged against the main frame and null is returned,
	 * which leaves that constant null.
	 */
	private static DataFlavor createConstant(String mimeType)
	{
		try
		{
			return new DataFlavor(mimeType);
		}
		catch (ClassNotFoundException ex)
		{
			Common.getLogger().error(ex, MainFrame.getMainFrame());
			
			return null;
		}
	}
}
