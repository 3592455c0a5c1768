/*
 * Holds the application's persisted settings in one shared instance that is built once when the
 * class initialises. The constructor sets defaults. load overlays values from the local XML config
 * file, then loadNet overlays read-only endpoints and product id lists from a second XML file.
 * Each setter updates its field and then calls save, which rewrites the whole local file from the
 * current state. load, loadNet and save all lock on that instance, and each one logs and swallows
 * any Throwable, so fields not yet reached keep their earlier values.
 */
package evrilio.talren.file;

import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import evrilio.common.Common;
import evrilio.common.List2;
import evrilio.common.NonBlockingBoundedQueue;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.Root;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.KutchScale;
import evrilio.talren.business.Language;
import evrilio.talren.business.ScaleChoiceType;
import evrilio.talren.business.ScaleParameterable;

/**
 * The ScaleParameterable getters and setters here hold the default scale settings, which are
 * persisted like every other user setting.
 */
public class Config implements ScaleParameterable
{
	private Language language = Language.FRENCH;
	public Language getLanguage() { return language; }
	public void setLanguage(final Language language)
	{
		Config.this.language = language;
		save();
	}

	private boolean mainFrameMaximized = true;
	public boolean isMainFrameMaximized() { return mainFrameMaximized; }
	public void setMainFrameMaximized(final boolean mainFrameMaximized)
	{
		this.mainFrameMaximized = mainFrameMaximized;
		save();
	}
	/**
	 * Final and private; the setter copies coordinates in with setBounds and the getter hands out
	 * a new Rectangle, so callers never share the stored instance.
	 */
	private final Rectangle mainFrameBounds;
	public Rectangle getMainFrameBounds() { return new Rectangle(mainFrameBounds); }
	public void setMainFrameBounds(final Rectangle mainFrameBounds)
	{
		Config.this.mainFrameBounds.setBounds(mainFrameBounds);
		save();
	}
	/**
	 * The constructor creates this queue with capacity 30. The most recently added file sits at
	 * the end, and save marks that entry with a top attribute.
	 */
	private final NonBlockingBoundedQueue<File> recentProjectFiles;
	public File getRecentProjectFile(final int index) { return recentProjectFiles.get(index); }
	public int getRecentProjectFileCount() { return recentProjectFiles.size(); }
	/**
	 * Removing an equal entry before adding moves the file to the end instead of listing it twice;
	 * with [a, b, c], adding a gives [b, c, a].
	 */
	public void addRecentProjectFile(final File recentProjectFile)
	{
		if (recentProjectFiles.contains(recentProjectFile)) { recentProjectFiles.remove(recentProjectFile); }
		recentProjectFiles.add(recentProjectFile);
		save();
	}
	/**
	 * After clearing, the save call writes no recentProjectFile elements, so the history stays
	 * empty on the next start.
	 */
	public void deleteHistory()
	{
		recentProjectFiles.clear();
		save();
	}
	private String userEmailAddress;
	public String getUserEmailAddress() { return userEmailAddress; }
	public void setUserEmailAddress(final String userEmailAddress)
	{
		Config.this.userEmailAddress = userEmailAddress;
		save();
	}
	private String lastDirectoryUsed;
	public String getLastDirectoryUsed() { return lastDirectoryUsed; }
	public void setLastDirectoryUsed(final String lastDirectoryUsed)
	{
		Config.this.lastDirectoryUsed = lastDirectoryUsed;
		save();
	}
	private boolean forceAFifth;
	public boolean isForceAFifth() { return forceAFifth; }
	public void setForceAFifth(final boolean forceAFifth)
	{
		this.forceAFifth = forceAFifth;
		save();
	}
	private boolean showScrollBars;
	public boolean isShowScrollBars() { return showScrollBars; }
	public void setShowScrollBars(final boolean showScrollBars)
	{
		this.showScrollBars = showScrollBars;
		save();
	}
	private ScaleChoiceType defaultScaleChoiceType;
	@Override
	public ScaleChoiceType getScaleChoiceType() { return defaultScaleChoiceType; }
	@Override
	public void setScaleChoiceType(final ScaleChoiceType scaleChoiceType)
	{
		Config.this.defaultScaleChoiceType = scaleChoiceType;
		save();
	}
	/**
	 * Stored as given by the setter; the getter returns cloneSequence() of it rather than the
	 * field itself.
	 */
	private Sequence<KutchScale> defaultSelectedKutchScales;
	@Override
	public Sequence<KutchScale> getSelectedKutchScales() { return defaultSelectedKutchScales.cloneSequence(); }
	@Override
	public void setSelectedKutchScales(final Sequence<KutchScale> selectedKutchScales)
	{
		Config.this.defaultSelectedKutchScales = selectedKutchScales;
		save();
	}
	private double defaultManualScale;
	@Override
	public double getManualScale() { return defaultManualScale; }
	@Override
	public void setManualScale(final double manualScale)
	{
		Config.this.defaultManualScale = manualScale;
		save();
	}
	private boolean defaultLtChoice;
	public boolean getDefaultLtChoice() { return defaultLtChoice; }
	public void setDefaultLtChoice(final boolean defaultLtChoice)
	{
		this.defaultLtChoice = defaultLtChoice;
		save();
	}
	private int defaultServerPort;
	public int getDefaultServerPort() { return defaultServerPort; }
	public void setDefaultServerPort(final int defaultServerPort)
	{
		this.defaultServerPort = defaultServerPort;
		save();
	}
	private long lastValidKeyId;
	public long getLastValidKeyId() { return lastValidKeyId; }
	public void setLastValidKeyId(final long lastValidKeyId)
	{
		this.lastValidKeyId = lastValidKeyId;
		save();
	}
	private int lastValidProductId;
	public int getLastValidProductId() { return lastValidProductId; }
	public void setLastValidProductId(final int lastValidProductId)
	{
		this.lastValidProductId = lastValidProductId;
		save();
	}
	/**
	 * These fields have no setters and save never writes them, so their values come only from
	 * loadNet and its fallbacks; if the network file is missing they keep the empty strings set by
	 * the constructor.
	 */
	private String websiteURL;
	public String getWebsiteURL() { return websiteURL; }
	private String evaluationFormURL;
	public String getEvaluationFormURL() { return evaluationFormURL; }
	private String quoteFormURL;
	public String getQuoteFormURL() { return quoteFormURL; }
	private String java64WarningURL;
	public String getJava64WarningURL() { return java64WarningURL; }
	private String adminControlCenterURL;
	public String getAdminControlCenterURL() { return adminControlCenterURL; }
	private String supportScriptURL;
	public String getSupportScriptURL() { return supportScriptURL; }
	private String supportScriptAgentScript;
	public String getSupportScriptAgentScript() { return supportScriptAgentScript; }
	private String supportMailtoURI;
	public String getSupportMailtoURI() { return supportMailtoURI; }
	private String softwareMailtoURI;
	public String getSoftwareMailtoURI() { return softwareMailtoURI; }
	private String frenchFAQURL;
	public String getFrenchFAQURL() { return frenchFAQURL; }
	private String englishFAQURL;
	public String getEnglishFAQURL() { return englishFAQURL; }
	/**
	 * Product lists stay as raw comma-separated text and are parsed again on each get call, so
	 * every call builds a new array.
	 */
	private String completeMonopostProducts;
	public int[] getCompleteMonopostProducts() { return splitProducts(completeMonopostProducts); }
	private String ltMonopostProducts;
	public int[] getLtMonopostProducts() { return splitProducts(ltMonopostProducts); }
	private String completeWithWallMonopostProducts;
	public int[] getCompleteWithWallMonopostProducts() { return splitProducts(completeWithWallMonopostProducts); }
	private String completeNetworkProducts;
	public int[] getCompleteNetworkProducts() { return splitProducts(completeNetworkProducts); }
	private String ltNetworkProducts;
	public int[] getLtNetworkProducts() { return splitProducts(ltNetworkProducts); }
	private String completeWithWallNetworkProducts;
	public int[] getCompleteWithWallNetworkProducts() { return splitProducts(completeWithWallNetworkProducts); }
	private String evaluationProducts;
	public int[] getEvaluationProducts() { return splitProducts(evaluationProducts); }
	/**
	 * Splits on commas and parses each piece, leaving 0 where parsing fails. For example, "67,75"
	 * gives [67, 75], "67,x" gives [67, 0], and an empty string gives [0], because splitting ""
	 * yields one empty piece.
	 */
	private static int[] splitProducts(final String products)
	{
		final String[] strings = products.split(",");
		final int[] array = new int[strings.length];
		for (int i = 0; i < array.length; i++) {
			try { array[i] = Integer.parseInt(strings[i]); }
			catch (final NumberFormatException e) { }
		}
		return array;
	}
	private boolean showHistory;
	public boolean isShowHistory() { return showHistory; }
	public void setShowHistory(final boolean showHistory)
	{
		this.showHistory = showHistory;
		save();
	}
	private boolean printNativeFont;
	public boolean isPrintNativeFont() { return printNativeFont; }
	public void setPrintNativeFont(final boolean printNativeFont)
	{
		this.printNativeFont = printNativeFont;
		save();
	}
	/**
	 * Both are relative paths, so java.io.File resolves them against the process working
	 * directory.
	 */
	private static final File CONFIG_FILE = new File("talren.conf");
	private static final File NET_CONFIG_FILE = new File("net_talren.conf");
	private static final Config CONFIG;
	public static final KutchScale[] DEFAULT_DEFAULT_SELECTED_KUTCH_SCALES = {
		KutchScale._20, KutchScale._25, KutchScale._50, KutchScale._75,
		KutchScale._100, KutchScale._125, KutchScale._200, KutchScale._250,
		KutchScale._300, KutchScale._400, KutchScale._500, KutchScale._1000,
		KutchScale._1250, KutchScale._1500, KutchScale._2000, KutchScale._2500,
		KutchScale._5000 };
	// The instance is built after the default scales above are initialised
	static {
		CONFIG = new Config();
		CONFIG.load();
		CONFIG.loadNet();
	}
	private Config()
	{
		Dimension screenSize;
		// With no display, a zero-size Dimension is used, so the default bounds become an empty
		// rectangle at the origin.
		try { screenSize = Toolkit.getDefaultToolkit().getScreenSize(); }
		catch (final HeadlessException e) {
			screenSize = new Dimension();
			Common.getLogger().warn("A headlessException was thrown in Config");
		}
		mainFrameBounds = new Rectangle(new Point(), screenSize);
		recentProjectFiles = new NonBlockingBoundedQueue<>(30);
		userEmailAddress = "";
		lastDirectoryUsed = null;
		forceAFifth = false;
		showScrollBars = false;
		defaultScaleChoiceType = ScaleChoiceType.OPTIMIZED_SCALE;
		// The selection starts from the static array, which the class's textual order has already
		// initialised before the static block calls this constructor.
		defaultSelectedKutchScales = new SmartList<>(DEFAULT_DEFAULT_SELECTED_KUTCH_SCALES);
		defaultManualScale = KutchScale._100.getScale();
		defaultLtChoice = false;
		// This default matches the fallback load uses when the attribute is absent.
		defaultServerPort = 52479;
		lastValidKeyId = 0;
		lastValidProductId = 0;
		websiteURL = "";
		evaluationFormURL = "";
		quoteFormURL = "";
		java64WarningURL = "";
		adminControlCenterURL = "";
		supportScriptURL = "";
		supportScriptAgentScript = "";
		supportMailtoURI = "";
		softwareMailtoURI = "";
		frenchFAQURL = "";
		englishFAQURL = "";
		completeMonopostProducts = "";
		ltMonopostProducts = "";
		completeWithWallMonopostProducts = "";
		completeNetworkProducts = "";
		ltNetworkProducts = "";
		completeWithWallNetworkProducts = "";
		evaluationProducts = "";
		showHistory = true;
		printNativeFont = true;
	}
	/**
	 * Called only from the static block, after CONFIG is assigned, so the lock object is never
	 * null here.
	 */
	private void load()
	{
		synchronized (CONFIG) {
			FileInputStream fileInputStream = null;
			try {
				// Returning early keeps the constructor defaults; the first later setter call
				// creates the file through save.
				if (!CONFIG_FILE.exists()) {
					Common.getLogger().info("Config file didn't exist, it will be created.");
					return;
				}
				fileInputStream = new FileInputStream(CONFIG_FILE);
				final SAXBuilder builder = new SAXBuilder();
				// External entities are turned off so that parsing reads only the file itself and
				// does not fetch other resources.
				builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				final SmartElement configElement = XMLUtils.convertXMLTree(builder.build(fileInputStream).getRootElement());
				// An early close; the finally block closes again, which FileInputStream allows
				// without error.
				fileInputStream.close();
				language = configElement.getAttributeValue2(Language.class, "language");
				mainFrameMaximized = configElement.<Boolean>getAttributeValue2(XMLExportablePrototype.BOOLEAN, "mainFrameMaximized");
				mainFrameBounds.setBounds(XMLUtils.importRectangularShapeFromXML(configElement.getChild2("mainFrameBounds")).getBounds());
				// Entries are appended in file order, and save wrote the most recent entry last,
				// so the same file ends up most recent again after a restart.
				for (final SmartElement recentProjectFileElement: configElement.<SmartElement>getChildren2("recentProjectFile")) {
					recentProjectFiles.add(new File(recentProjectFileElement.getAttributeValue2("absolutePath")));
				}
				userEmailAddress = configElement.getAttributeValue2("userEmailAddress");
				// An absent attribute gives null, which matches save leaving the attribute out
				// when the value is null.
				lastDirectoryUsed = configElement.<String>getAttributeValue2("lastDirectoryUsed", (String)null);
				forceAFifth = configElement.<Boolean>getAttributeValue2(XMLExportablePrototype.BOOLEAN, "forceAFifth", false);
				showScrollBars = configElement.<Boolean>getAttributeValue2(XMLExportablePrototype.BOOLEAN, "showScrollBars", false);
				defaultScaleChoiceType = configElement.getAttributeValue2(ScaleChoiceType.class, "defaultScaleChoiceType", ScaleChoiceType.OPTIMIZED_SCALE);
				// Scales given as a comma-separated attribute
				if (configElement.attributeExists2("kutches")) {
					// Each token gets a leading underscore to form an enum constant name, so "100"
					// becomes _100. Tokens that match no constant throw IllegalArgumentException
					// and are skipped.
					final StringTokenizer tokenizer = new StringTokenizer(configElement.getAttributeValue2("kutches", "20,25,50,75,100,125,200,250,300,400,500,1000,1250,1500,2000,2500,5000"), ",");
					final List2<KutchScale> list = new SmartList<>();
					while (tokenizer.hasMoreTokens()) {
						KutchScale kutchScale = null;
						try { kutchScale = KutchScale.valueOf('_' + tokenizer.nextToken()); }
						catch (final IllegalArgumentException e) { }
						if (kutchScale != null) list.add(kutchScale);
					}
					defaultSelectedKutchScales = list.cloneSequence();
				}
				// Scales given as child elements, under either spelling
				else {
					// Elements under both spellings are merged. If neither spelling is present the
					// selection becomes empty rather than falling back to the default scales.
					List2<SmartElement> kutchElements = new SmartList<>(configElement.<SmartElement>getChildren2("defaultSelectedKutchScale"));
					kutchElements.addAll(configElement.<SmartElement>getChildren2("defaultSelectedKutschScale"));
					List2<KutchScale> list = new SmartList<>();
					for (final SmartElement kutchElement: kutchElements) {
						KutchScale kutchScale = null;
						try { kutchScale = KutchScale.valueOf('_' + kutchElement.getText()); }
						catch (final IllegalArgumentException e) { }
						if (kutchScale != null) list.add(kutchScale);
					}
					defaultSelectedKutchScales = list.cloneSequence();
				}
				defaultManualScale = configElement.<Double>getAttributeValue2(XMLExportablePrototype.DOUBLE, "defaultManualScale", KutchScale._100.getScale());
				defaultLtChoice = configElement.<Boolean>getAttributeValue2(XMLExportablePrototype.BOOLEAN, "defaultLtChoice", false);
				defaultServerPort = configElement.<Integer>getAttributeValue2(XMLExportablePrototype.INTEGER, "defaultServerPort", 52479);
				lastValidKeyId = configElement.<Long>getAttributeValue2(XMLExportablePrototype.LONG, "lastValidKeyId", 0L);
	    		lastValidProductId = configElement.<Integer>getAttributeValue2(XMLExportablePrototype.INTEGER, "lastValidProductId", 0);
				showHistory = configElement.<Boolean>getAttributeValue2(XMLExportablePrototype.BOOLEAN, "showHistory", true);
				printNativeFont = configElement.<Boolean>getAttributeValue2(XMLExportablePrototype.BOOLEAN, "printNativeFont", true);
			}
			catch (final Throwable t) {
				// A failure part way through leaves the fields read so far with loaded values and
				// the rest at their defaults; nothing is rethrown.
				Common.getLogger().error(t);
			}
			finally {
				if (fileInputStream != null) {
					try { fileInputStream.close(); }
					catch (final IOException e) { }
				}
			}
		}
	}
	/**
	 * Reads only the network-side settings; no code shown here writes this file.
	 */
	private void loadNet()
	{
		synchronized (CONFIG) {
			FileInputStream fileInputStream = null;
			try {
				if (!NET_CONFIG_FILE.exists()) {
					// invokeAndWait blocks class initialisation until the error dialog is closed.
					// The return then leaves every network field at the empty string set by the
					// constructor.
					SwingUtilities.invokeAndWait(() -> {
						JOptionPane.showMessageDialog(
								null,
								Resource.getLabel("fichier_configuration_reseau_absent"),
								Resource.getLabel("erreur"),
								JOptionPane.ERROR_MESSAGE);
					});
					return;
				}
				fileInputStream = new FileInputStream(NET_CONFIG_FILE);
				final SAXBuilder builder = new SAXBuilder();
				builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				final SmartElement configElement = XMLUtils.convertXMLTree(builder.build(fileInputStream).getRootElement());
				fileInputStream.close();
				// Every attribute here has a fallback, so a present but partial file still fills
				// each field.
				websiteURL = configElement.getAttributeValue2("websiteURL", "http://www.vendor.example");
				evaluationFormURL = configElement.getAttributeValue2("evaluationFormURL", "http://www.vendor.example/fr/eval_form.html");
				quoteFormURL = configElement.getAttributeValue2("quoteFormURL", "https://www.vendor.example/logiciels/devis");
				java64WarningURL = configElement.getAttributeValue2("java64WarningURL", "http://www.vendor.example/fr/questions-reponses/5");
				adminControlCenterURL = configElement.getAttributeValue2("adminControlCenterURL", "http://localhost:1947/_int_/devices.html");
				supportScriptURL = configElement.getAttributeValue2("supportScriptURL", "http://www.vendor.example/Softwares/support/support.php");
				supportScriptAgentScript = configElement.getAttributeValue2("supportScriptAgentScript", "Vendor-Support-Report-Module");
				supportMailtoURI = configElement.getAttributeValue2("supportMailtoURI", "mailto:support@vendor.example");
				softwareMailtoURI = configElement.getAttributeValue2("softwareMailtoURI", "mailto:software@vendor.example?subject=Licence%20p%C3%A9rim%C3%A9e%20n%C2%B0%20");
				frenchFAQURL = configElement.getAttributeValue2("frenchFAQURL", "https://www.vendor.example/fr/logiciels/faqs/home/licenses");
				englishFAQURL = configElement.getAttributeValue2("englishFAQURL", "https://www.vendor.example/en/logiciels/faqs/home/licenses");
				completeMonopostProducts = configElement.getAttributeValue2("completeMonopostProducts", "65");
				ltMonopostProducts = configElement.getAttributeValue2("ltMonopostProducts", "66");
				completeWithWallMonopostProducts = configElement.getAttributeValue2("completeWithWallMonopostProducts", "85");
				completeNetworkProducts = configElement.getAttributeValue2("completeNetworkProducts", "67,75");
				ltNetworkProducts = configElement.getAttributeValue2("ltNetworkProducts", "68");
				completeWithWallNetworkProducts = configElement.getAttributeValue2("completeWithWallNetworkProducts", "86");
				evaluationProducts = configElement.getAttributeValue2("evaluationProducts", "69");
			}
			catch (final Throwable t) {
				Common.getLogger().error(t);
			}
			finally {
				if (fileInputStream != null) {
					try { fileInputStream.close(); }
					catch (final IOException e) { }
				}
			}
		}
	}
	/**
	 * Builds the full document in memory first and opens the file only at the end, so a failure
	 * while building leaves the previous file as it was.
	 */
	private void save()
	{
		synchronized (CONFIG) {
			// Any failure is only logged as a warning; the field the calling setter already
			// changed keeps its new value in memory.
			try {
				final SmartElement configElement = new DefaultSmartElement("config");
				configElement.setAttribute2("language", language);
				configElement.setAttribute2("mainFrameMaximized", mainFrameMaximized);
				configElement.addContent2(XMLUtils.exportToXML(mainFrameBounds, "mainFrameBounds"));
				for (final File recentProjectFile: recentProjectFiles) {
					final SmartElement recentProjectFileElement = new DefaultSmartElement("recentProjectFile");
        			// Compares against the queue's last element by reference, so only the most
        			// recent entry gets top=true.
        			if (recentProjectFile == recentProjectFiles.get(recentProjectFiles.size() - 1))
        				recentProjectFileElement.setAttribute2("top", true);
        			recentProjectFileElement.setAttribute2("absolutePath", recentProjectFile.getAbsolutePath());
					configElement.addContent2(recentProjectFileElement);
				}
				configElement.setAttribute2("userEmailAddress", userEmailAddress);
				if (lastDirectoryUsed != null) configElement.setAttribute2("lastDirectoryUsed", lastDirectoryUsed);
				configElement.setAttribute2("forceAFifth", forceAFifth);
				configElement.setAttribute2("showScrollBars", showScrollBars);
				configElement.setAttribute2("defaultScaleChoiceType", defaultScaleChoiceType);
				// Writes only the defaultSelectedKutchScale spelling as child elements, so the
				// next load takes the element branch and not the kutches attribute branch.
				for (final KutchScale kutchScale: defaultSelectedKutchScales) {
					SmartElement kutchElement = new DefaultSmartElement("defaultSelectedKutchScale");
					kutchElement.setText(kutchScale.getStringScale());
					configElement.addContent2(kutchElement);
				}
				configElement.setAttribute2("defaultManualScale", defaultManualScale);
				configElement.setAttribute2("defaultLtChoice", defaultLtChoice);
				configElement.setAttribute2("defaultServerPort", defaultServerPort);
				configElement.setAttribute2("lastValidKeyId", lastValidKeyId);
				configElement.setAttribute2("lastValidProductId", lastValidProductId);
				configElement.setAttribute2("showHistory", showHistory);
				configElement.setAttribute2("printNativeFont", printNativeFont);
				// FileOutputStream truncates the file, and try-with-resources closes it even when
				// output throws.
				try (final FileOutputStream fileOutputStream = new FileOutputStream(CONFIG_FILE)) {
					new XMLOutputter(Format.getPrettyFormat().setIndent("    ")).output(Root.plant(configElement), fileOutputStream);
				}
			}
			catch (final Throwable t) { Common.getLogger().warn(t.toString()); }
		}
	}
	/**
	 * The first use of the class runs the static block, so that first access also performs both
	 * file reads and may show the missing-file dialog.
	 */
	public static Config getConfig() { return CONFIG; }
}
