/*
 * Extracts the reinforcement stresses of one failure surface from a stability result's REN XML
 * file, with progress reporting and an early stop. decode opens the file through the result
 * manager and runs a SAX parse with the inner handler. The handler reads R elements only inside
 * the SUR element whose first attribute equals the surface number. It writes into the decoder's
 * stress list and percentage and checks the shared stopped flag, ending the parse with
 * StopParseException.
 */
package evrilio.talren.file;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import evrilio.common.Common;
import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.CompiledReinforcement;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.ReinforcementStress;
import evrilio.talren.business.result.StabilityResultFileExtension;
import evrilio.talren.business.result.StabilityResultManager;

public class RENDecoder {

	private final StabilityResultManager stabilityResultManager;
	private final int failureSurfaceNumber;
	/**
	 * Set by stop(); checked before parsing, by the handler at each element start and after each
	 * stress is read.
	 */
	private boolean stopped;
	private double percentage;
	private final List2<ReinforcementStress<?>> reinforcementStresses;
	
	/**
	 * @param stabilityResultManager may be null, in which case decode() does nothing.
	 * @param failureSurfaceNumber  must be a valid failure surface number (from 1 to number of computed failure surfaces).
	 */
	public RENDecoder(StabilityResultManager stabilityResultManager, int failureSurfaceNumber) {
		this.stabilityResultManager = stabilityResultManager;
		this.failureSurfaceNumber = failureSurfaceNumber;
		this.reinforcementStresses = new SmartList<ReinforcementStress<?>>();
		this.stopped = false;
		this.percentage = 0;
	}
	
	/**
	 * @return a real between 0 and 100.
	 */
	public double getPercentage() {
		return percentage;
	}
	
	public void stop() {
		this.stopped = true;
	}

	public void decode() throws DecoderException {
		if(stabilityResultManager == null)
			return;
		if(stopped) // if the user wants to stop the decoding.
			return;
		InputStream inputStream = stabilityResultManager.getResultFileInputStream(StabilityResultFileExtension.REN);
		if(inputStream != null) {
				try {
					SAXParserFactory spf = SAXParserFactory.newInstance();
					// Turning off external entities keeps the parser from loading entity content
					// from outside the file.
					spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					SAXParser saxParser = spf.newSAXParser();
					// A StopParseException from the handler ends parsing early and is swallowed
					// below; any other failure is wrapped in DecoderException.
					saxParser.parse(inputStream, new RENHandler());
					inputStream.close();
				} catch(StopParseException e) {
				} catch (Exception e) {
					throw new DecoderException(e);
				} finally {
					try {
						inputStream.close();
					} catch(IOException e) {
					}
				}
				// Reached after a full parse or an early stop, so progress reports 100 in both
				// cases.
				percentage = 100;
			} else {
				// With no REN file, a warning naming the situation serial and the extension is
				// logged and percentage stays unchanged.
				Common.getLogger().warn("Une lecture des stress de renforcements a été entreprise sur un fichier introuvable (situation "+stabilityResultManager.getSituation().getSerial()+" / "+StabilityResultFileExtension.REN.getStringExtension()+")");
			}
	}
	
	private class RENHandler extends AbstractRENHandler {
		
		/**
		 * True while inside the requested surface's SUR element.
		 */
		private boolean mustRead;
		
		private RENHandler() {
			super(stabilityResultManager);
			this.mustRead = false;
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if(stopped)
				throw new StopParseException();
			if(qName.equals("SUR")) {
				// Each SUR opening resets mustRead by comparing its trimmed first attribute with
				// the surface number; meeting the next surface number stops the parse.
				mustRead = attributes.getValue(0).trim().equals(""+failureSurfaceNumber);
				if(!mustRead && attributes.getValue(0).trim().equals(""+(failureSurfaceNumber + 1)))
					throw new StopParseException();  // this prevents reading other failure surface stresses of this reinforcement
			}
			if(mustRead && qName.equals("R")){
				reinforcementStresses.add(readReinforcementStress(attributes));
				if(stopped)
					throw new StopParseException();
				// Progress is the number of stresses read minus one over the enabled reinforcement
				// count: the 3rd stress of 4 gives 2/4*100 = 50.
				percentage = ((double)(reinforcementStresses.size() - 1)) / ((double)enabledReinforcements.size()) * 100;
			}
		}
		
	}

	/**
	 * Meant to be called after decode; stresses appear in document order.
	 */
	public Sequence<ReinforcementStress<?>> getReinforcementStresses() {
		return reinforcementStresses.cloneSequence();
	}

	/**
	 * Filters the compiled reinforcements of the project from ProjectUtils by the given
	 * situation's stage.
	 */
	public static Sequence<CompiledReinforcement> getEnabledReinforcementsOfSituation(Situation situation) {
		List2<CompiledReinforcement> list = new SmartList<CompiledReinforcement>();
		// Keeps only reinforcements that the situation's stage marks as enabled (those of a group
		// under the group's signature).
		for(CompiledReinforcement compiledReinforcement : ProjectUtils.getProject().getCompiledReinforcements()) {
			if(situation.getStage().isReinforcementEnabled(compiledReinforcement.getGroup() == null ? compiledReinforcement.getSignature() : compiledReinforcement.getGroup().getSignature()))
				list.add(compiledReinforcement);
		}
		return list.cloneSequence();
	}

}
