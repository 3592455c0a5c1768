package evrilio.talren.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import evrilio.common.Common;
import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.common.xml.DefaultReferenceContainer;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.Root;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.RealAnchor;
import evrilio.talren.business.RealNail;
import evrilio.talren.business.RealReinforcement;
import evrilio.talren.business.RealStrip;
import evrilio.talren.business.RealStrut;

/**
 * Database for reinforcements.
 */
public class ReinforcementDatabase {
	
	/** The anchors. */
	private final List2<RealAnchor>	anchors	= new SmartList<RealAnchor>();
	
	/** The nails. */
	private final List2<RealNail>	nails	= new SmartList<RealNail>();
	
	/** The strips. */
	private final List2<RealStrip>	strips	= new SmartList<RealStrip>();
	
	/** The struts. */
	private final List2<RealStrut>	struts	= new SmartList<RealStrut>();
	
	/** Whether the existing file could not be read; if so it is never overwritten. */
	private boolean					loadFailed;
	
	/** The xml database file. */
	private static final File				DATABASE_FILE	= new File(
																	"database3.xml"); //$NON-NLS-1$
	
	/** The DATABASE. */
	private static final ReinforcementDatabase	DATABASE		= new ReinforcementDatabase();
	
	/**
	 * Instantiates a new reinforcement database.
	 */
	private ReinforcementDatabase() {
	}
	
	static {
		// Loads once when the class is initialized, after DATABASE has been created just above;
		// moving this block above that field would load into null.
		ReinforcementDatabase.DATABASE.load();
	}
	
	/**
	 * Gets the reinforcements.
	 * 
	 * @return the reinforcements
	 */
	public RealReinforcement[] getReinforcements() {
		// Merged in a fixed order: anchors, nails, strips, struts.
		List2<RealReinforcement> reinforcements = new SmartList<RealReinforcement>();
		reinforcements.addAll(anchors);
		reinforcements.addAll(nails);
		reinforcements.addAll(strips);
		reinforcements.addAll(struts);
		// A new array each call; changing it does not change the database.
		return reinforcements.toArray(new RealReinforcement[reinforcements.size()]);
	}
	
	/**
	 * Gets the anchors.
	 * 
	 * @return the anchors
	 */
	public RealAnchor[] getAnchors() {
		return anchors.toArray(new RealAnchor[anchors.size()]);
	}
	
	/**
	 * Gets the anchor.
	 * 
	 * @param index
	 *            the index
	 * @return the anchor
	 */
	public RealAnchor getAnchor(int index) {
		return anchors.get(index);
	}
	
	/**
	 * Gets the anchor count.
	 * 
	 * @return the anchor count
	 */
	public int getAnchorCount() {
		return anchors.size();
	}
	
	/**
	 * Adds the anchor.
	 * 
	 * @param anchor
	 *            the anchor
	 */
	public void addAnchor(RealAnchor anchor) {
		anchors.add(anchor);
		// Every change rewrites the whole file immediately, so bulk edits cost one save per call.
		save();
	}
	
	/**
	 * Removes the anchor.
	 * 
	 * @param index
	 *            the index
	 */
	public void removeAnchor(int index) {
		anchors.remove(index);
		save();
	}
	
	/**
	 * Removes the anchor.
	 * 
	 * @param anchor
	 *            the anchor
	 */
	public void removeAnchor(RealAnchor anchor) {
		anchors.remove(anchor);
		save();
	}
	
	/**
	 * Removes the anchors.
	 */
	public void removeAnchors() {
		anchors.clear();
		save();
	}
	
	/**
	 * Gets the nails.
	 * 
	 * @return the nails
	 */
	public RealNail[] getNails() {
		return nails.toArray(new RealNail[nails.size()]);
	}
	
	/**
	 * Gets the nail.
	 * 
	 * @param index
	 *            the index
	 * @return the nail
	 */
	public RealNail getNail(int index) {
		return nails.get(index);
	}
	
	/**
	 * Gets the nail count.
	 * 
	 * @return the nail count
	 */
	public int getNailCount() {
		return nails.size();
	}
	
	/**
	 * Adds the nail.
	 * 
	 * @param nail
	 *            the nail
	 */
	public void addNail(RealNail nail) {
		nails.add(nail);
		save();
	}
	
	/**
	 * Removes the nail.
	 * 
	 * @param index
	 *            the index
	 */
	public void removeNail(int index) {
		nails.remove(index);
		save();
	}
	
	/**
	 * Removes the nail.
	 * 
	 * @param nail
	 *            the nail
	 */
	public void removeNail(RealNail nail) {
		nails.remove(nail);
		save();
	}
	
	/**
	 * Removes the nails.
	 */
	public void removeNails() {
		nails.clear();
		save();
	}
	
	/**
	 * Gets the strips.
	 * 
	 * @return the strips
	 */
	public RealStrip[] getStrips() {
		return strips.toArray(new RealStrip[strips.size()]);
	}
	
	/**
	 * Gets the strip.
	 * 
	 * @param index
	 *            the index
	 * @return the strip
	 */
	public RealStrip getStrip(int index) {
		return strips.get(index);
	}
	
	/**
	 * Gets the strip count.
	 * 
	 * @return the strip count
	 */
	public int getStripCount() {
		return strips.size();
	}
	
	/**
	 * Adds the strip.
	 * 
	 * @param strip
	 *            the strip
	 */
	public void addStrip(RealStrip strip) {
		strips.add(strip);
		save();
	}
	
	/**
	 * Removes the strip.
	 * 
	 * @param index
	 *            the index
	 */
	public void removeStrip(int index) {
		strips.remove(index);
		save();
	}
	
	/**
	 * Removes the strip.
	 * 
	 * @param strip
	 *            the strip
	 */
	public void removeStrip(RealStrip strip) {
		strips.remove(strip);
		save();
	}
	
	/**
	 * Removes the strips.
	 */
	public void removeStrips() {
		strips.clear();
		save();
	}
	
	/**
	 * Gets the struts.
	 * 
	 * @return the struts
	 */
	public RealStrut[] getStruts() {
		return struts.toArray(new RealStrut[struts.size()]);
	}
	
	/**
	 * Gets the strut.
	 * 
	 * @param index
	 *            the index
	 * @return the strut
	 */
	public RealStrut getStrut(int index) {
		return struts.get(index);
	}
	
	/**
	 * Gets the strut count.
	 * 
	 * @return the strut count
	 */
	public int getStrutCount() {
		return struts.size();
	}
	
	/**
	 * Adds the strut.
	 * 
	 * @param strut
	 *            the strut
	 */
	public void addStrut(RealStrut strut) {
		struts.add(strut);
		save();
	}
	
	/**
	 * Removes the strut.
	 * 
	 * @param index
	 *            the index
	 */
	public void removeStrut(int index) {
		struts.remove(index);
		save();
	}
	
	/**
	 * Removes the strut.
	 * 
	 * @param strut
	 *            the strut
	 */
	public void removeStrut(RealStrut strut) {
		struts.remove(strut);
		save();
	}
	
	/**
	 * Removes the struts.
	 */
	public void removeStruts() {
		struts.clear();
		save();
	}
	
	/**
	 * Load.
	 */
	private void load() {
		// Locks on the single instance so a load and a save never run at once.
		synchronized (ReinforcementDatabase.DATABASE) {
			// With no file the lists stay empty and nothing is written until the first change.
			if (ReinforcementDatabase.DATABASE_FILE.exists()) {
				FileInputStream inputStream = null;
				try {
					inputStream = new FileInputStream(
											ReinforcementDatabase.DATABASE_FILE);
					SAXBuilder saxBuilder = new SAXBuilder();
					// external entities and DTDs are never resolved
					saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
					saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
					saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
					SmartElement databaseElement = XMLUtils
							.convertXMLTree(saxBuilder
									.build(inputStream).getRootElement());
					inputStream.close();
					ReferenceContainer referenceContainer = new DefaultReferenceContainer();
					// Gives imports a "project" reference set to null, as these records are read
					// without a project.
					referenceContainer.addReference("project", null); //$NON-NLS-1$
					// Each list is cleared only just before its own elements are read. If one
					// entry fails to import, earlier lists keep the new data and later ones keep
					// the old; the error is logged and later saves leave the file untouched.
					anchors.clear();
					for (SmartElement anchorElement : databaseElement
							.getChildren2("anchor")) { //$NON-NLS-1$
						anchors.add(XMLUtils.importFromXML(RealAnchor.class,
								anchorElement, referenceContainer));
					}
					nails.clear();
					for (SmartElement nailElement : databaseElement
							.getChildren2("nail")) { //$NON-NLS-1$
						nails.add(XMLUtils.importFromXML(RealNail.class,
								nailElement, referenceContainer));
					}
					strips.clear();
					for (SmartElement stripElement : databaseElement
							.getChildren2("strip")) { //$NON-NLS-1$
						strips.add(XMLUtils.importFromXML(RealStrip.class,
								stripElement, referenceContainer));
					}
					struts.clear();
					for (SmartElement strutElement : databaseElement
							.getChildren2("strut")) { //$NON-NLS-1$
						struts.add(XMLUtils.importFromXML(RealStrut.class,
								strutElement, referenceContainer));
					}
				} catch (Throwable t) {
					// Errors are logged and swallowed, so callers cannot tell a failed load from
					// an empty database.
					loadFailed = true;
					Common.getLogger().error(t);
				} finally {
					try {
						if (inputStream != null) {
							inputStream.close();
						}
					} catch (IOException e) {
						// Do nothing
					}
				}
			}
		}
	}
	
	/**
	 * Save.
	 */
	private void save() {
		synchronized (ReinforcementDatabase.DATABASE) {
			if (loadFailed) {
				Common.getLogger().warn("Database file could not be read; changes are not saved to it."); //$NON-NLS-1$
				return;
			}
			try {
				SmartElement databaseElement = new DefaultSmartElement(
						"database"); //$NON-NLS-1$
				for (RealAnchor anchor : anchors) {
					databaseElement.addContent2(anchor, "anchor"); //$NON-NLS-1$
				}
				for (RealNail nail : nails) {
					databaseElement.addContent2(nail, "nail"); //$NON-NLS-1$
				}
				for (RealStrip strip : strips) {
					databaseElement.addContent2(strip, "strip"); //$NON-NLS-1$
				}
				for (RealStrut strut : struts) {
					databaseElement.addContent2(strut, "strut"); //$NON-NLS-1$
				}
				// The new content is written to a temporary file first and replaces the old
				// file only once it is complete.
				File tempFile = File.createTempFile("database", ".tmp", //$NON-NLS-1$ //$NON-NLS-2$
						ReinforcementDatabase.DATABASE_FILE.getAbsoluteFile().getParentFile());
				FileOutputStream outputStream = new FileOutputStream(tempFile);
				try {
					// Element order matches the reading order in load.
					new XMLOutputter(
							Format.getPrettyFormat().setIndent("    ")) //$NON-NLS-1$
					.output(Root.plant(databaseElement), outputStream);
				} finally {
					outputStream.close();
				}
				if (ReinforcementDatabase.DATABASE_FILE.exists()) {
					ReinforcementDatabase.DATABASE_FILE.delete();
				}
				if (!tempFile.renameTo(ReinforcementDatabase.DATABASE_FILE)) {
					throw new IOException("Could not replace " + ReinforcementDatabase.DATABASE_FILE); //$NON-NLS-1$
				}
			} catch (Throwable t) {
				// Save errors are only logged; the in-memory lists keep the change even when the
				// file does not.
				Common.getLogger().error(t);
			}
		}
	}
	
	/**
	 * Gets the database.
	 * 
	 * @return the database
	 */
	public static ReinforcementDatabase getDatabase() {
		return DATABASE;
	}
	
}
