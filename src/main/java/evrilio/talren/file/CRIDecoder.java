/*
 * Reads the critical failure surface number and its safety value from a situation's CRI result
 * file, first rewriting that file in some cases. When the situation uses a slice method with
 * polygonal surfaces and more than one potential failure surface, the constructor recomputes the
 * minimum and maximum total safety factor across the manager's failure surfaces and replaces the
 * CRIMIN and CRIMAX lines with them. It then parses the CRI content as XML and keeps the CRIMIN
 * index and value, which the getters return; they stay -1 and NaN when no stream is available or
 * parsing fails.
 */
package evrilio.talren.file;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

import evrilio.common.Common;
import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.result.AbstractResultManager;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.business.result.StabilityResultFileExtension;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.gui.GraphicalPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;
import evrilio.talren.gui.task.TaskDialog;

/** Decoder of a CRI file */
public class CRIDecoder {

	/** Critical surface number */
	private int criticalSurfaceNumber = -1;
	/** Value of the critical surface */
	private double valueMin = Double.NaN;
	
	/** Constructor of a <tt>CRIDecoder</tt>
	@param potentiallyCorrectCRIFile not used
	@param stabilityResultManager the specified stability result manager */
	public CRIDecoder(boolean potentiallyCorrectCRIFile, StabilityResultManager stabilityResultManager) {
		
		/* Using the calculation results, the CRI file is rewritten with the extrema recomputed
		 * from the failure surfaces. */		
		if (stabilityResultManager.getSituation().getCalculationMethod().isSliceMethod()
			&& stabilityResultManager.getSituation().getFailureSurfaceType().isPolygonal()
			&& stabilityResultManager.getPotentialFailureSurfaceCount() > 1) {
			// Any failure while rewriting is swallowed and the parse below still runs on whatever
			// the file then holds.
			try {
				
				File criFile = new File(AbstractResultManager.TMP_DIRECTORY_PATH + File.separator+stabilityResultManager.getSituation().getSerial() + StabilityResultFileExtension.CRI.getStringExtension());
				
				// Every line is buffered before the writer opens, because FileWriter truncates the
				// file on creation and the old lines would otherwise be lost.
				List2<String> lines = new SmartList<String>();
				BufferedReader reader = new BufferedReader(new FileReader(criFile));
				String line;
				while ((line = reader.readLine()) != null) {
					lines.add(line);
				}
				reader.close();
				
				BufferedWriter writer = new BufferedWriter(new FileWriter(criFile));
				for (String criLine : lines) {
					
					// Critical min
					if (criLine.indexOf("<CRIMIN index") > -1) {
						
						// Extrema determination
						FailureSurface minFailureSurface = null;
						for (FailureSurface failureSurface : stabilityResultManager.getFailureSurfaces()) {
							// Strict comparison keeps the first surface among equal factors, so
							// the reported index is the earliest such surface in the list.
							if (minFailureSurface == null || failureSurface.getTotalF() < minFailureSurface.getTotalF())
								minFailureSurface = failureSurface;
						}
						
						writer.write("<CRIMIN index='");
						if (minFailureSurface == null)
							writer.write("    0");
						else {
							// The position is made 1-based and right-aligned to width 5: the third
							// surface gives 3, written as four spaces then 3. A number wider than
							// 5 is written unpadded, since the repeat count is then negative and
							// yields an empty string.
							String s = ""+(stabilityResultManager.getFailureSurfaces().indexOf2(minFailureSurface)+1);
							writer.write(getXTimesAString(" ", 5-s.length())+s);
						}
						writer.write("' val='");
						if (minFailureSurface == null)
							writer.write("    0.0000");
						else {
							String s = PropertyPanelUtils.formatSafetyCoefficient(minFailureSurface.getTotalF());
							// The formatted safety factor is right-aligned to width 10 in the same
							// way, matching the width of the zero placeholder written when no
							// surface exists.
							writer.write(getXTimesAString(" ", 10-s.length())+s);
						}
						writer.write("' />");
					}
					
					// Critical max
					else if (criLine.indexOf("<CRIMAX index") > -1) {
						
						// Extrema determination
						FailureSurface maxFailureSurface = null;
						for (FailureSurface failureSurface : stabilityResultManager.getFailureSurfaces()) {
							if (maxFailureSurface == null || failureSurface.getTotalF() > maxFailureSurface.getTotalF())
								maxFailureSurface = failureSurface;
						}
						
						writer.write("<CRIMAX index='");
						if (maxFailureSurface == null)
							writer.write("    0");
						else {
							String s = ""+(stabilityResultManager.getFailureSurfaces().indexOf2(maxFailureSurface)+1);
							writer.write(getXTimesAString(" ", 5-s.length())+s);
						}
						writer.write("' val='");
						if (maxFailureSurface == null)
							writer.write("    0.0000");
						else {
							String s = PropertyPanelUtils.formatSafetyCoefficient(maxFailureSurface.getTotalF());
							writer.write(getXTimesAString(" ", 10-s.length())+s);
						}
						writer.write("' />");
					}
					else 
						writer.write(criLine);
					
					// Lines other than CRIMIN and CRIMAX are copied unchanged, each ending with
					// the platform line separator.
					writer.newLine();
				}
				writer.close();
				Common.getLogger().info("CRI file successfully updated");
			} catch(Exception exception) {
				// do nothing
			}
		}
		
		InputStream inputStream = stabilityResultManager.getResultFileInputStream(StabilityResultFileExtension.CRI);
		// Might be null
		if (inputStream != null) {
			try {
				SAXBuilder saxB = new SAXBuilder();
				// External entities are never resolved
				saxB.setFeature("http://xml.org/sax/features/external-general-entities", false);
				saxB.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				Document dom = saxB.build(inputStream);
				SmartElement dataElement = XMLUtils.convertXMLTree(dom.getRootElement());
				inputStream.close();

				SmartElement crimin = dataElement.getChild2("CRIMIN");
				// Only the CRIMIN element is read; the maximum written above stays in the file but
				// is not exposed by this class.
				this.criticalSurfaceNumber = GraphicalPanel.smartParseInteger(crimin.getAttributeValue2("index"));
				this.valueMin = GraphicalPanel.smartParseDouble(crimin.getAttributeValue2("val"));
			} catch (JDOMException ex) {
				Common.getLogger().error(ex, TaskDialog.getTaskDialog());
			} catch (IOException ex) {
				Common.getLogger().error(ex, TaskDialog.getTaskDialog());
			} finally {
				try { inputStream.close(); } catch (IOException ex) { /* do nothing */ }
			}
		}
	}
	
	/** Return the critical surface number */
	public int getCriticalSurfaceNumber() {
		return this.criticalSurfaceNumber;
	}
	
	/** Return the value of the critical surface */
	public double getValue() {
		return this.valueMin;
	}
	
	/* Return the specified String repeated times times */
	private static String getXTimesAString(String s, int times) {
		// Returns an empty string when times is zero or negative.
		String string = "";
		for (int i=0; i<times; i++)
			string += s;
		return string;
	}
}
