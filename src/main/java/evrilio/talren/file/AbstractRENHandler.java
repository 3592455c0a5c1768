/*
 * Base SAX handler for REN result files that turns one element's attribute list into a
 * reinforcement stress object. The constructor captures the situation's enabled reinforcements
 * once, and readReinforcementStress later uses that sequence to resolve the reinforcement index
 * stored in the file. Subclasses supply the SAX callbacks and call readReinforcementStress for
 * each stress element they meet.
 */
package evrilio.talren.file;

import org.xml.sax.Attributes;
import org.xml.sax.ext.DefaultHandler2;

import evrilio.common.Sequence;
import evrilio.talren.business.CompiledAnchor;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.CompiledReinforcement;
import evrilio.talren.business.CompiledStrip;
import evrilio.talren.business.CompiledStrut;
import evrilio.talren.business.result.IPShearProperty;
import evrilio.talren.business.result.IPTensileProperty;
import evrilio.talren.business.result.IShearProperty;
import evrilio.talren.business.result.ITensileProperty;
import evrilio.talren.business.result.ReinforcementStress;
import evrilio.talren.business.result.ReinforcementStressBuilder;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.gui.GraphicalPanel;

/** Handler to read the data of a .REN file needed to decode its content */
public abstract class AbstractRENHandler  extends DefaultHandler2 {
	
	/** Enabled reinforcements of the situation */
	protected final Sequence<CompiledReinforcement> enabledReinforcements;
	
	/** Constructor of a <tt>AbstractRENHandler</tt>
	@param stabilityResultManager the specified stability result manager*/
	protected AbstractRENHandler(StabilityResultManager stabilityResultManager) {
		// Fetched once per handler; every later index lookup relies on this sequence matching the
		// order in which the file numbers the reinforcements.
		this.enabledReinforcements = RENDecoder.getEnabledReinforcementsOfSituation(stabilityResultManager.getSituation());
	}
	
	/** Read and return the reinforcement stress data */
	protected ReinforcementStress<?> readReinforcementStress(Attributes attributes) {
		// Attributes are read by position, not by name: index, Lu, Tr, tensile code,
		// IPTensileProperty code, Tc, shear code, IPShearProperty code, in that order.
		ReinforcementStressBuilder builder = ReinforcementStressBuilder.builder();
		
		// Reinforcement
		int reinforcementIndex = GraphicalPanel.smartParseInteger(attributes.getValue(0));
		// The file counts reinforcements from 1 while the sequence counts from 0, so an index of 3
		// selects the enabled reinforcement at position 2.
		builder.setReinforcement(enabledReinforcements.get(reinforcementIndex-1));
		
		// Lu
		double lu = GraphicalPanel.smartParseDouble(attributes.getValue(1));
		// A NaN from smartParseDouble is stored as zero, so the built stress never carries NaN; Tr
		// and Tc follow the same rule.
		if (Double.isNaN(lu))
			lu = 0;
		builder.setLu(lu);
		
		// Tr
		double tr = GraphicalPanel.smartParseDouble(attributes.getValue(2));
		if (Double.isNaN(tr))
			tr = 0;
		builder.setTr(tr);
		
		// ITensileProperty
		int itr = GraphicalPanel.smartParseInteger(attributes.getValue(3));
		if (itr == 0)
			itr = 0;
		builder.setITensileProperty(ITensileProperty.getITensilePropertyFromCode(itr));
		
		// IPTensileProperty
		int iptr = GraphicalPanel.smartParseInteger(attributes.getValue(4));
		if (iptr == 0)
			iptr = 0;
		builder.setIPTensileProperty(IPTensileProperty.getIPTensilePropertyFromCode(iptr));
		
		// Tc
		double cis = GraphicalPanel.smartParseDouble(attributes.getValue(5));
		if (Double.isNaN(cis))
			cis = 0;
		builder.setTc(cis);
		
		// IShearProperty
		int icis = GraphicalPanel.smartParseInteger(attributes.getValue(6));
		if (icis == 0)
			icis = 0;
		builder.setIShearProperty(IShearProperty.getIShearPropertyFromCode(icis));
		
		// IPShearProperty
		int ipci = GraphicalPanel.smartParseInteger(attributes.getValue(7));
		if (ipci == 0)
			ipci = 0;
		builder.setIPShearProperty(IPShearProperty.getIPShearPropertyFromCode(ipci));
		
		// The concrete stress type follows the class of the resolved reinforcement; any other
		// reinforcement kind yields null, which callers must handle.
		if (enabledReinforcements.get(reinforcementIndex-1) instanceof CompiledNail)
			return builder.buildNailStress();
		else if (enabledReinforcements.get(reinforcementIndex-1) instanceof CompiledAnchor)
			return builder.buildAnchorStress();
		else if (enabledReinforcements.get(reinforcementIndex-1) instanceof CompiledStrip)
			return builder.buildStripStress();
		else if (enabledReinforcements.get(reinforcementIndex-1) instanceof CompiledStrut)
			return builder.buildStrutStress();
		else
			return null;
	}
}
