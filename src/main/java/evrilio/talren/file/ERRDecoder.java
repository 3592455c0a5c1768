package evrilio.talren.file;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.StabilityResultFileExtension;

/**
 * Decodeur de fichier d'erreur (.err).
 * 
 */
public class ERRDecoder {

	private List2<String> lines = new SmartList();

	/**
	 * Cree un décodeur.
	 * 
	 * @param situation
	 *            La situation associée au fichier.
	 */
	public ERRDecoder(Situation situation) {
		// The .err file may be absent; then no lines are read and getLines returns an empty array.
		InputStream inputStream = situation.getStabilityResultManager()
				.getResultFileInputStream(StabilityResultFileExtension.ERR);
		try {
			if (inputStream != null) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
				String line;
				// Blank lines are dropped and the others trimmed; any read error is swallowed,
				// keeping whatever lines were read so far.
				while ((line = reader.readLine()) != null)
					if (!line.trim().isEmpty())
						lines.add(line.trim());
				reader.close();
			}
		} catch (Exception e) {
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Retourne les lignes du fichier ERR.
	 * 
	 * @return Les lignes du fichier ERR.
	 */
	public String[] getLines() {
		return lines.toArray(new String[lines.size()]);
	}
}
