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
import evrilio.talren.business.result.ReinforcementStress;
import evrilio.talren.business.result.StabilityResultFileExtension;
import evrilio.talren.business.result.StabilityResultManager;

/**
 * Décodeur de fichier REN. Capable de décoder le fichier dans sa totalité.
 * 
 */
public class GeneralRENDecoder {

	/** Le gestionnaire de résultats associé au fichier. */
	private final StabilityResultManager stabilityResultManager;

	/** Un témoin spécifiant si le décodeur est arrêté. */
	private boolean stopped;

	/** Le pourcentage courant du processus de décodage. */
	private double percentage;

	/**
	 * La liste des listes des efforts de renforcement. Chaque liste correspond
	 * à une surface de rupture.
	 */
	private final List2<List2<ReinforcementStress<?>>> reinforcementStresses;

	/**
	 * Crée un décodeur.
	 * 
	 * @param stabilityResultManager
	 *            Le gestionnaire de résultats associé au fichier REN.
	 */
	public GeneralRENDecoder(StabilityResultManager stabilityResultManager) {
		this.stabilityResultManager = stabilityResultManager;
		// One list per failure surface, indexed from 0 while surface numbers in the file start at
		// 1.
		this.reinforcementStresses = new SmartList(stabilityResultManager.getFailureSurfaceCount());
		for (int i = 0; i < stabilityResultManager.getFailureSurfaceCount(); i++)
			reinforcementStresses.add(new SmartList());
		stopped = false;
		percentage = 0;
	}

	/**
	 * Retourne le pourcentage du décodage.
	 * 
	 * @return Le pourcentage du décodage.
	 */
	public double getPercentage() {
		return percentage;
	}

	/**
	 * Arrête le décodage.
	 */
	public void stop() {
		stopped = true;
	}

	/**
	 * Décode le fichier REN.
	 * 
	 * @throws DecoderException
	 *             S'il y a un problème de décodage.
	 */
	public void decode() throws DecoderException {
		// Decoding is skipped if stop() was called before it started.
		if (stabilityResultManager == null)
			return;
		if (stopped)
			return;
		InputStream inputStream = stabilityResultManager
				.getResultFileInputStream(StabilityResultFileExtension.REN);
		if (inputStream != null) {
			try {
				SAXParserFactory parserFactory = SAXParserFactory.newInstance();
				// pas de résolution d'entités externes
				parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				SAXParser parser = parserFactory.newSAXParser();
				parser.parse(inputStream, new GeneralRENHandler());
			} catch (StopParseException e) {
			} catch (Exception e) {
				throw new DecoderException(e);
			} finally {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
			percentage = 100;
		} else
			Common.getLogger().warn(
					"Une lecture des stress de renforcements a été entreprise sur un fichier introuvable ("
							+ "situation " + stabilityResultManager.getSituation().getSerial()
							+ " / " + StabilityResultFileExtension.REN.getStringExtension() + ")");
	}

	/**
	 * <p/> Handler du parseur de fichier REN (utilise l'API SAX). Capable de
	 * décoder le fichier REN dans sa totalité.
	 */
	private class GeneralRENHandler extends AbstractRENHandler {

		/** Le numéro de la surface de rupture courante. */
		private int currentSurfaceNumber;

		private GeneralRENHandler() {
			super(GeneralRENDecoder.this.stabilityResultManager);
			currentSurfaceNumber = 0;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
				throws SAXException {
			if (stopped)
				throw new StopParseException();
			if (qName.equals("SUR"))
				currentSurfaceNumber = Integer.parseInt(attributes.getValue(0).trim());
			if (qName.equals("R")) {
				// Surface number 0 (an R before any SUR) or one above the surface count makes this
				// get fail.
				reinforcementStresses.get(currentSurfaceNumber - 1).add(
						readReinforcementStress(attributes));
				if (stopped)
					throw new StopParseException();
				// Progress counts finished surfaces only: with 4 surfaces, R elements of surface 3
				// give 50%.
				percentage = (double) (currentSurfaceNumber - 1)
						/ (double) stabilityResultManager.getFailureSurfaceCount() * 100;
			}
		}
	}

	/**
	 * Retourne une séquence des efforts de renforcement associés au numéro de
	 * surface de rupture spécifié.
	 * 
	 * @param surfaceNumber
	 *            Le numéro de la surface de rupture.
	 * @return La séquence des efforts de renforcement.
	 */
	public Sequence<ReinforcementStress<?>> getReinforcementStresses(int surfaceNumber) {
		// surfaceNumber is 1-based; the returned sequence is a clone of the internal list.
		return reinforcementStresses.get(surfaceNumber - 1).cloneSequence();
	}
}
