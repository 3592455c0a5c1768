/*
 * Holds the shared list of standard soil layers stored in database2.xml. The single instance is
 * created and loaded when the class initializes. Each mutator changes the list and at once
 * rewrites the whole file. If the file existed but could not be read, saves are refused from then
 * on, so the file on disk is kept while in-memory changes are lost when the program ends.
 */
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
import evrilio.talren.business.StandardSoilLayer;

public class SoilLayerDatabase {
    private final List2<StandardSoilLayer> soilLayers;
    /** Whether the existing file could not be read; if so it is never saved over. */
    private boolean loadFailed;
    private static final File DATABASE_FILE;
    private static final SoilLayerDatabase DATABASE;
    
    static {
        // A relative path, so the file resolves against the process working directory.
        DATABASE_FILE = new File("database2.xml");
        
        // Must be assigned before load runs, since load and save both lock on DATABASE.
        DATABASE = new SoilLayerDatabase();
        DATABASE.load();
    }
    
    private SoilLayerDatabase() {
        this.soilLayers = new SmartList<>();
    }
    
    /**
     * The array's length equals getSoilLayerCount at the moment of the call.
     */
    public StandardSoilLayer[] getSoilLayers() {
        return this.soilLayers.toArray(new StandardSoilLayer[this.soilLayers.size()]);
    }
    
    public StandardSoilLayer getSoilLayer(int index) {
        return this.soilLayers.get(index);
    }
    
    public int getSoilLayerCount() {
        return this.soilLayers.size();
    }
    
    /**
     * Every mutator saves at once. A refused or failed save gives the caller no error, and the
     * change stays in memory.
     */
    public void addSoilLayer(StandardSoilLayer soilLayer) {
        this.soilLayers.add(soilLayer);
        this.save();
    }
    
    public void removeSoilLayer(int index) {
        this.soilLayers.remove(index);
        this.save();
    }
    
    public void removeSoilLayer(StandardSoilLayer soilLayer) {
        this.soilLayers.remove(soilLayer);
        this.save();
    }
    
    public void removeSoilLayers() {
        this.soilLayers.clear();
        this.save();
    }
    
    /**
     * A missing file leaves the list empty. A parse error is logged, and layers read before it
     * stay loaded; the file is then not saved over.
     */
    private void load() {
        synchronized(DATABASE) {
            FileInputStream is = null;
            try {
                // A missing file is not a load failure, so loadFailed stays false and the first
                // mutation creates the file.
                if(!DATABASE_FILE.exists()) {
                    return;
                }
                is = new FileInputStream(DATABASE_FILE);
                SmartElement databaseElement = XMLUtils.convertXMLTree(
                        new SAXBuilder().build(is)
                        .getRootElement());
                // When parsing throws first, the finally block closes the stream instead.
                is.close();
                
                ReferenceContainer referenceContainer =
                        new DefaultReferenceContainer();
                referenceContainer.addReference("project", null);
                
                // Cleared only once the whole file has parsed, so a malformed file leaves the list
                // untouched.
                this.soilLayers.clear();
                for(SmartElement soilLayerElement :
                        databaseElement.getChildren2("soilLayer")) {
                    this.soilLayers.add(XMLUtils.importFromXML(
                            StandardSoilLayer.class,
                            soilLayerElement, referenceContainer));
                }
            } catch(Throwable t) {
                loadFailed = true;
                Common.getLogger().error(t);
            } finally {
                try {
                    if(is != null) {
                        is.close();
                    }
                } catch(IOException e) {}
            }
        }
    }
    
    /**
     * Rewrites the whole file from the current list, unless it could not be read; a failure is
     * logged as a warning only.
     */
    private void save() {
        synchronized(DATABASE) {
            // Set only by load, so once the file could not be read, no later save in this run
            // writes it.
            if(loadFailed) {
                Common.getLogger().warn("Database file could not be read; changes are not saved to it.");
                return;
            }
            try {
                SmartElement databaseElement = new DefaultSmartElement(
                        "database");
                for(StandardSoilLayer soilLayer : this.soilLayers) {
                    databaseElement.addContent2(soilLayer, "soilLayer");
                }

                if(!DATABASE_FILE.exists()) {
                    DATABASE_FILE.createNewFile();
                } else {
                    DATABASE_FILE.delete();
                }
                try(FileOutputStream os = new FileOutputStream(DATABASE_FILE)) {
                    new XMLOutputter(Format.getPrettyFormat().setIndent("    ")).
                            output(Root.plant(databaseElement), os);
                }
            } catch(Throwable t) {
                Common.getLogger().warn(t.toString());
            }
        }
    }
    
    public static SoilLayerDatabase getDatabase() {
        return DATABASE;
    }
}
