/*
 * Keeps the application-wide safety factor sets: French and English standard sets, both stored in
 * database1.xml, and user sets, stored in database1_user.xml. The single instance is built and
 * loaded when the class initializes. Older per-language files, if present, are then merged into
 * the user sets and removed. Each user mutator changes the in-memory list and then rewrites both
 * files through save. A failed load sets a flag that makes every later save refuse to write, so an
 * unreadable file is kept rather than replaced by partial data.
 */
package evrilio.talren.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import evrilio.common.Common;
import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.xml.AutomaticXMLImporter;
import evrilio.common.xml.DefaultReferenceContainer;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.Root;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.SafetyFactorSet;
import evrilio.talren.business.StandardSafetyFactorSet;

public class SafetyFactorSetDatabase {
    /**
     * Filled only by load. The public methods read the standard lists but never add to them or
     * remove from them.
     */
    private final List2<SafetyFactorSet> frenchStandardSafetyFactorSets;
    private final List2<SafetyFactorSet> englishStandardSafetyFactorSets;
    /**
     * The only list the public mutators change. Each change is followed by a save of both files.
     */
    private final List2<SafetyFactorSet> userSafetyFactorSets;
    /**
     * Set true at the start of every save and cleared only once both files are written. The
     * migration below uses it to tell whether its merge reached disk.
     */
    private boolean saveFailed;
    /** Whether an existing file could not be read; if so neither file is saved over. */
    private boolean loadFailed;
    /**
     * Relative paths, so the files resolve against the process working directory.
     */
    private static final File DATABASE_FILE;
    private static final File USER_DATABASE_FILE;
    private static final SafetyFactorSetDatabase DATABASE;

    /**
     * Sets from the old per-language files whose name equals one of these exactly, with case
     * counted, are not copied into the user sets.
     */
    private static final String[] DELETED_SAFETY_FACTOR_SET_NAMES = new String[]{
            "XP P 94-240 fondamental 1-2a",
            "XP P 94-240 fondamental 2b",
            "XP P 94-240 accidentel 1-2a",
            "XP P 94-240 accidentel 2b",
            "XP P 94-220 fondamental/courant",
            "XP P 94-220 fondamental/sensible",
            "XP P 94-220 accidentel/courant",
            "XP P 94-220 accidentel/sensible"
            ,
            "EC7 Design Approach 1/1",
            "EC7 Design Approach 1/2",
            "XP P 94-240 fundamental 1-2a",
            "XP P 94-240 fundamental 2b",
            "XP P 94-240 accidental 1-2a",
            "XP P 94-240 accidental 2b",
            "XP P 94-220 fundamental/standard",
            "XP P 94-220 fundamental/sensitive",
            "XP P 94-220 accidental/standard",
            "XP P 94-220 accidental/sensitive"
    };

    static {
        DATABASE_FILE = new File("database1.xml");
        USER_DATABASE_FILE = new File("database1_user.xml");

        // The instance must be assigned before load runs, because load and save lock on DATABASE.
        // Loading here means the lists are already filled when any caller first gets the instance.
        DATABASE = new SafetyFactorSetDatabase();
        DATABASE.load();

        // One-time merge of an old French file. Its sets go into the user list, both files are
        // saved, and only then is the old file deleted. Any failure is logged and leaves the old
        // file in place, so the merge is tried again the next time the class loads.
        File frenchDatabaseFile = new File("database1_fr.xml");
        if (frenchDatabaseFile.exists()) {
            try {
                try (FileInputStream is = new FileInputStream(frenchDatabaseFile)) {
                    SmartElement databaseElement = XMLUtils.convertXMLTree(new SAXBuilder().build(is).getRootElement());
                    is.close();

                    ReferenceContainer referenceContainer = new DefaultReferenceContainer();
                    referenceContainer.addReference("project", null);

                    List2<SafetyFactorSet> safetyFactorSets = new SmartList<>();

                    for (SmartElement safetyFactorSetElement : databaseElement.getChildren2("safetyFactorSet")) {
                        String type;
                        // Elements in the old files may lack a type attribute. The importer is
                        // then given the simple name of StandardSafetyFactorSet as the type.
                        if (safetyFactorSetElement.attributeExists2("type")) {
                            type = safetyFactorSetElement.getAttributeValue2("type");
                        } else {
                            type = StandardSafetyFactorSet.class.getSimpleName();
                        }

                        SafetyFactorSet safetyFactorSet = AutomaticXMLImporter.instance(SafetyFactorSet.class).importFromXML(type, safetyFactorSetElement, referenceContainer);
                        // The importer returns null for a type it cannot build. Such an element is
                        // skipped with a warning, and the rest of the merge goes on.
                        if (safetyFactorSet != null) {
                            safetyFactorSets.add(safetyFactorSet);
                        } else {
                            Common.getLogger().warn("Unknown type of safety factor set found (" + type + ")");
                        }
                    }

                    for (SafetyFactorSet safetyFactorSet : safetyFactorSets) {
                        // A set is kept only if no French standard set and no deleted name shares
                        // its name. Names already among the user sets are not compared, so every
                        // set that passes is appended.
                        if (!DATABASE.frenchStandardSafetyFactorSets.stream().anyMatch(aSafetyFactorSet -> aSafetyFactorSet.getName().equals(safetyFactorSet.getName())) &&
                                !Arrays.stream(DELETED_SAFETY_FACTOR_SET_NAMES).anyMatch(name -> name.equals(safetyFactorSet.getName()))) {
                            DATABASE.userSafetyFactorSets.add(safetyFactorSet);
                        }
                    }

                    // save refuses to write after a failed load. Throwing here jumps to the catch
                    // below and skips the delete, so the old file survives for a later attempt.
                    DATABASE.save();
                    if (DATABASE.saveFailed) {
                        throw new IllegalStateException("The safety factor sets could not be saved");
                    }
                }

                // Reached only after a successful save. If the delete fails, the file stays and
                // its sets are merged again on the next start.
                if (frenchDatabaseFile.delete()) {
                    Common.getLogger().info("The old FR database file for safety factor sets has been successfully deleted");
                } else {
                    Common.getLogger().warn("Error when deleting the old FR database file for safety factor sets");
                }
            } catch (Throwable t) {
                Common.getLogger().error(t);
            }
        }

        // Same merge for an old English file, run after the French one and filtered against the
        // English standard names. Its save also rewrites any sets already merged from the French
        // file.
        File englishDatabaseFile = new File("database1_en.xml");
        if (englishDatabaseFile.exists()) {
            try {
                try (FileInputStream is = new FileInputStream(englishDatabaseFile)) {
                    SmartElement databaseElement = XMLUtils.convertXMLTree(new SAXBuilder().build(is).getRootElement());
                    is.close();

                    ReferenceContainer referenceContainer = new DefaultReferenceContainer();
                    referenceContainer.addReference("project", null);

                    List2<SafetyFactorSet> safetyFactorSets = new SmartList<>();

                    for (SmartElement safetyFactorSetElement : databaseElement.getChildren2("safetyFactorSet")) {
                        String type;
                        if (safetyFactorSetElement.attributeExists2("type")) {
                            type = safetyFactorSetElement.getAttributeValue2("type");
                        } else {
                            type = StandardSafetyFactorSet.class.getSimpleName();
                        }

                        SafetyFactorSet safetyFactorSet = AutomaticXMLImporter.instance(SafetyFactorSet.class).importFromXML(type, safetyFactorSetElement, referenceContainer);
                        if (safetyFactorSet != null) {
                            safetyFactorSets.add(safetyFactorSet);
                        } else {
                            Common.getLogger().warn("Unknown type of safety factor set found (" + type + ")");
                        }
                    }

                    for (SafetyFactorSet safetyFactorSet : safetyFactorSets) {
                        if (!DATABASE.englishStandardSafetyFactorSets.stream().anyMatch(aSafetyFactorSet -> aSafetyFactorSet.getName().equals(safetyFactorSet.getName())) &&
                                !Arrays.stream(DELETED_SAFETY_FACTOR_SET_NAMES).anyMatch(name -> name.equals(safetyFactorSet.getName()))) {
                            DATABASE.userSafetyFactorSets.add(safetyFactorSet);
                        }
                    }

                    DATABASE.save();
                    if (DATABASE.saveFailed) {
                        throw new IllegalStateException("The safety factor sets could not be saved");
                    }
                }

                if (englishDatabaseFile.delete()) {
                    Common.getLogger().info("The old EN database file for safety factor sets has been successfully deleted");
                } else {
                    Common.getLogger().warn("Error when deleting the old EN database file for safety factor sets");
                }
            } catch (Throwable t) {
                Common.getLogger().error(t);
            }
        }
    }

    /**
     * Private: the only instance is the one the static block creates.
     */
    private SafetyFactorSetDatabase() {
        this.frenchStandardSafetyFactorSets = new SmartList<>();
        this.englishStandardSafetyFactorSets = new SmartList<>();
        this.userSafetyFactorSets = new SmartList<>();
    }

    public Sequence<SafetyFactorSet> getFrenchStandardSafetyFactorSets() {
        return this.frenchStandardSafetyFactorSets.cloneSequence();
    }

    public SafetyFactorSet getFrenchStandardSafetyFactorSet(int index) {
        return this.frenchStandardSafetyFactorSets.get(index);
    }

    public int getFrenchStandardSafetyFactorSetCount() {
        return this.frenchStandardSafetyFactorSets.size();
    }

    public Sequence<SafetyFactorSet> getEnglishStandardSafetyFactorSets() {
        return this.englishStandardSafetyFactorSets.cloneSequence();
    }

    public SafetyFactorSet getEnglishStandardSafetyFactorSet(int index) {
        return this.englishStandardSafetyFactorSets.get(index);
    }

    public int getEnglishStandardSafetyFactorSetCount() {
        return this.englishStandardSafetyFactorSets.size();
    }

    public Sequence<SafetyFactorSet> getUserSafetyFactorSets() {
        return this.userSafetyFactorSets.cloneSequence();
    }

    public SafetyFactorSet getUserSafetyFactorSet(int index) {
        return this.userSafetyFactorSets.get(index);
    }

    public int getUserSafetyFactorSetCount() {
        return this.userSafetyFactorSets.size();
    }

    /**
     * Every mutator saves at once. If save refuses or fails, the change stays in memory only and
     * no error reaches the caller.
     */
    public void addUserSafetyFactorSet(SafetyFactorSet safetyFactorSet) {
        this.userSafetyFactorSets.add(safetyFactorSet);
        this.save();
    }

    public void addUserSafetyFactorSet(SafetyFactorSet safetyFactorSet, int index) {
        // The index goes straight to the list, so its range rules decide what happens on an
        // out-of-range value.
        this.userSafetyFactorSets.add(index, safetyFactorSet);
        this.save();
    }

    public void removeUserSafetyFactorSet(int index) {
        this.userSafetyFactorSets.remove(index);
        this.save();
    }

    public void removeUserSafetyFactorSet(SafetyFactorSet safetyFactorSet) {
        this.userSafetyFactorSets.remove(safetyFactorSet);
        this.save();
    }

    public void removeUserSafetyFactorSets() {
        this.userSafetyFactorSets.clear();
        this.save();
    }

    /**
     * Loads nothing unless the standard file exists; the user sets are loaded only when the user
     * file exists too.
     */
    private void load() {
        // Locks on the same object as save, so within this class a load and a save never
        // interleave.
        synchronized (DATABASE) {
            try {
                // Any exception is logged. Lists already cleared and partly refilled stay as they
                // are, and the files are then not saved over.
                if (!DATABASE_FILE.exists()) {
                    // The user file is then left unread, so it is not saved over either.
                    this.loadFailed = USER_DATABASE_FILE.exists();
                    return;
                }

                // Parsing finishes before either standard list is cleared. A file that is not
                // well-formed therefore changes no list, and it still sets loadFailed.
                try (FileInputStream is = new FileInputStream(DATABASE_FILE)) {
                    SmartElement databaseElement = XMLUtils.convertXMLTree(new SAXBuilder().build(is).getRootElement());
                    is.close();

                    ReferenceContainer referenceContainer = new DefaultReferenceContainer();
                    referenceContainer.addReference("project", null);

                    this.frenchStandardSafetyFactorSets.clear();
                    for (SmartElement frenchStandardSafetyFactorSetElement : databaseElement.getChildren2("frenchStandardSafetyFactorSet")) {
                        // Unlike the migration, a missing type attribute gets no default here.
                        // Whatever the element returns for it goes straight to the importer.
                        String type = frenchStandardSafetyFactorSetElement.getAttributeValue2("type");

                        SafetyFactorSet frenchStandardSafetyFactorSet = AutomaticXMLImporter.instance(SafetyFactorSet.class).importFromXML(type, frenchStandardSafetyFactorSetElement, referenceContainer);
                        if (frenchStandardSafetyFactorSet != null) {
                            this.frenchStandardSafetyFactorSets.add(frenchStandardSafetyFactorSet);
                        } else {
                            Common.getLogger().warn("Unknown type of safety factor set found (" + type + ")");
                        }
                    }

                    this.englishStandardSafetyFactorSets.clear();
                    for (SmartElement englishStandardSafetyFactorSetElement : databaseElement.getChildren2("englishStandardSafetyFactorSet")) {
                        String type = englishStandardSafetyFactorSetElement.getAttributeValue2("type");

                        SafetyFactorSet englishStandardSafetyFactorSet = AutomaticXMLImporter.instance(SafetyFactorSet.class).importFromXML(type, englishStandardSafetyFactorSetElement, referenceContainer);
                        if (englishStandardSafetyFactorSet != null) {
                            this.englishStandardSafetyFactorSets.add(englishStandardSafetyFactorSet);
                        } else {
                            Common.getLogger().warn("Unknown type of safety factor set found (" + type + ")");
                        }
                    }
                }

                // With no user file, the user list keeps its state and loadFailed stays false, so
                // the next save creates the file.
                if (!USER_DATABASE_FILE.exists()) {
                    return;
                }

                try (FileInputStream is = new FileInputStream(USER_DATABASE_FILE)) {
                    SmartElement databaseElement = XMLUtils.convertXMLTree(new SAXBuilder().build(is).getRootElement());
                    is.close();

                    ReferenceContainer referenceContainer = new DefaultReferenceContainer();
                    referenceContainer.addReference("project", null);

                    // The user list is cleared only after the user file has parsed, so a malformed
                    // user file leaves the list as it was.
                    this.userSafetyFactorSets.clear();
                    for (SmartElement userSafetyFactorSetElement : databaseElement.getChildren2("userSafetyFactorSet")) {
                        String type = userSafetyFactorSetElement.getAttributeValue2("type");

                        SafetyFactorSet userSafetyFactorSet = AutomaticXMLImporter.instance(SafetyFactorSet.class).importFromXML(type, userSafetyFactorSetElement, referenceContainer);
                        if (userSafetyFactorSet != null) {
                            this.userSafetyFactorSets.add(userSafetyFactorSet);
                        } else {
                            Common.getLogger().warn("Unknown type of safety factor set found (" + type + ")");
                        }
                    }
                }
            } catch (Throwable t) {
                this.loadFailed = true;
                Common.getLogger().error(t);
            }
        }
    }

    /**
     * Rewrites both files in full from memory, first the standard sets and then the user sets,
     * unless a file could not be read (the save then counts as failed). A failure is logged as a
     * warning and not rethrown.
     */
    private void save() {
        synchronized (DATABASE) {
            // Set before the checks, so both the early return and any exception count as a failed
            // save.
            this.saveFailed = true;
            if (this.loadFailed) {
                Common.getLogger().warn("Database file could not be read; changes are not saved to it.");
                return;
            }
            try {
                SmartElement databaseElement = new DefaultSmartElement("database");
                // French standard elements come before English ones. load reads each group by its
                // own element name, so this order is not needed to read the file back.
                for (SafetyFactorSet frenchStandardSafetyFactorSet : this.frenchStandardSafetyFactorSets) {
                    databaseElement.addContent2(frenchStandardSafetyFactorSet, "frenchStandardSafetyFactorSet");
                }
                for (SafetyFactorSet englishStandardSafetyFactorSet : this.englishStandardSafetyFactorSets) {
                    databaseElement.addContent2(englishStandardSafetyFactorSet, "englishStandardSafetyFactorSet");
                }

                if (!DATABASE_FILE.exists()) {
                    DATABASE_FILE.createNewFile();
                } else {
                    DATABASE_FILE.delete();
                }

                try (FileOutputStream os = new FileOutputStream(DATABASE_FILE)) {
                    new XMLOutputter(Format.getPrettyFormat().setIndent("    ")).output(Root.plant(databaseElement), os);
                }
                // The standard file is already rewritten at this point. If the user file then
                // fails to write, the standard file keeps its new content and saveFailed stays
                // true.
                databaseElement = new DefaultSmartElement("database");

                // An empty user list still produces a file holding an empty database element.
                for (SafetyFactorSet userSafetyFactorSet : this.userSafetyFactorSets) {
                    databaseElement.addContent2(userSafetyFactorSet, "userSafetyFactorSet");
                }

                if (!USER_DATABASE_FILE.exists()) {
                    USER_DATABASE_FILE.createNewFile();
                } else {
                    USER_DATABASE_FILE.delete();
                }
                try (FileOutputStream os = new FileOutputStream(USER_DATABASE_FILE)) {
                    new XMLOutputter(Format.getPrettyFormat().setIndent("    ")).output(Root.plant(databaseElement), os);
                }
                this.saveFailed = false;
            } catch (Throwable t) {
                // Logged as a warning only. Within this class, only the static block reads
                // saveFailed to learn of it.
                Common.getLogger().warn(t.toString());
            }
        }
    }

    public static SafetyFactorSetDatabase getDatabase() {
        return DATABASE;
    }
}
