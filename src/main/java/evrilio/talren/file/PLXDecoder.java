/*
 * Builds a Project from an OLE2 compound file read with Apache POI. read walks the directory tree
 * recursively and hands selected document nodes to a PLXReader, and the view's x range is then set
 * from the decoded points. Materials and loads come from the mat and msh files in the sibling .dta
 * folder through MeshDecoder, using the clusters the reader collected, and computeClusterProp runs
 * last.
 */
package evrilio.talren.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DirectoryNode;
import org.apache.poi.poifs.filesystem.DocumentNode;
import org.apache.poi.poifs.filesystem.Entry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.talren.business.Project;
import evrilio.talren.business.StandardProject;
import evrilio.talren.gui.OpeningMessage;

/**
 * Decodes a project, and create a Project by using the decoded data.
 */
public class PLXDecoder {
    /**
     * Holds the short description of the directory entered most recently. read compares it with
     * the reader's nodeDescs before reading any document.
     */
    private String currentNodeDescription = null;
    private final Project project;
    private final List2<OpeningMessage>	openingMessages;

    /**
     * Constructeur.
     * @param file The project file to decode.
     * @throws DecoderException In case of a fatal decoding error.
     */
    public PLXDecoder(File file) throws DecoderException{
    	//Nom du projet
    	File projectFile=new File(file.getAbsolutePath().substring(0, file.getAbsolutePath().length()-4)+".t6p");
    	try {
    		project=new StandardProject();
			project.setFile(projectFile);
		} catch (IOException e) {
			throw new DecoderException(e);
		}
		openingMessages=new SmartList<OpeningMessage>();
        
        POIFSFileSystem fs=null;
		try {
			PLXReader pr=new PLXReader(project);
			fs = new POIFSFileSystem(new FileInputStream(file));
			DirectoryEntry root = fs.getRoot();
			read(0,root,pr);
			
			//On donne la largeur et hauteur de la vue à partir des values min et max du contour
			double xmin=Integer.MAX_VALUE;
		    double xmax=Integer.MIN_VALUE;
		    double zmax=Integer.MIN_VALUE;
			int np=project.getPointCount();
			if (np==0){
				xmin=0;
				xmax=500;
				zmax=500;
			}
			else {
				for (int ip=0;ip<np;ip++){
			    	double x=project.getPoint(ip).getX();
			        xmax=Math.max(xmax,x);
		            xmin=Math.min(xmin,x);
		            project.getPoint(ip).getY();
		        }
		    }
			if (xmin>=xmax){
				xmax=xmin+500;
			}
			project.setXMax(xmax);
			project.setXMin(xmin);
			String name=file.getName();
			int pos = name.lastIndexOf('.');
	    	String fileName=name.substring(0, pos);
	    	// The data folder is the input name without its extension plus .dta, in the same
	    	// directory.
	    	File defaultDirectory=new File(file.getParent()+File.separator+fileName.concat(".dta"));
	    	String matFileName=MeshDecoder.getFileNameInFolder(defaultDirectory,"mat");
	    	File f=new File(defaultDirectory.getAbsolutePath().concat(File.separator).concat(matFileName));
	    	if(f.exists())
	    		MeshDecoder.doMat(f,project);
	    	String mshFileName=MeshDecoder.getFileNameInFolder(defaultDirectory,"msh");
	    	//On lit les surcharges
	    	f=new File(defaultDirectory.getAbsolutePath().concat(File.separator).concat(mshFileName));
	    	// Loads are read only when the msh file exists, and they are attached to the clusters
	    	// PLXReader gathered during the tree walk.
	    	if(f.exists())
	    		MeshDecoder.readSurcharges(f,pr.getClusters(),project);
	    	pr.computeClusterProp();
	        openingMessages.add(new OpeningMessage(Resource.getLabel("confirmation_importer_project_plaxis"),"",1));
		} catch (IOException e) {
			if(e instanceof DecoderException)
    			throw (DecoderException) e;
			throw new DecoderException(e.getMessage());
		}
    }

    /**
     * @return Returns the project.
     */
    public Project getProject() {
        return project;
    }

	public OpeningMessage[] getOpeningMessages(){
		return	openingMessages.toArray(new OpeningMessage[openingMessages.size()]);
	}
    /**
     * A document is read only when both the current directory's description and the document's own
     * description are listed in the reader's sets. An exception from one node is printed, and the
     * walk continues.
     */
    public void read(int idx, DirectoryEntry root,POIReader poir) {
        for (Iterator<Entry> i = root.getEntries(); i.hasNext();) {
            Entry node = i.next();
            if (node instanceof DirectoryNode) {
                DirectoryNode dn = (DirectoryNode) node;
                currentNodeDescription = dn.getShortDescription().trim();
                read(idx + 1, dn, poir);
            } else if (node instanceof DocumentNode) {
                DocumentNode dn = (DocumentNode) node;
                try {
                    if(currentNodeDescription!=null && poir.nodeDescs.contains(currentNodeDescription) && poir.docNodeDescs.contains(dn.getShortDescription())){
                    	poir.readNode(dn);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
