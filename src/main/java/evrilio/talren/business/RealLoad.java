package evrilio.talren.business;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SerialGenerator;
import evrilio.common.SmartList;
import evrilio.common.xml.SmartElement;
import evrilio.talren.business.modification.Modification;
import evrilio.talren.business.modification.ModificationSource;
import evrilio.talren.business.variability.VariabilityProviderPrototype;

/**
 * A real load defined in a <code>Project</code>.
 */
public abstract class RealLoad 
implements CompiledLoad, Load, VariabilityProviderPrototype, LoadSignature {
	
	/** Project the load belongs to. */
	protected final Project project;

	/** Serial of the load (unique in the project it belongs to) */
	protected final String serial;

	/** Name of the load. */
	protected String name;
	
	/** Comments of the load. */
	protected final List2<Comment> comments;
	
	/** Group the load is part of  (<code>null</code> if none). */
	protected LoadGroup group;
	
	/**
	 * Creates a load with a newly generated serial.
	 * @param project the project the load belongs to
	 * @param name the name of the load
	 */
	protected RealLoad(Project project, String name) {
		super();
		this.project = project;
		// Each load created through this constructor gets a new serial. The importer and callers
		// that pass a serial use the other constructor so the identity is preserved.
		this.serial = SerialGenerator.generateSerial();
		this.group = null;
		// The null check comes after the fields are assigned but still aborts construction.
		// Because of it, name is never null afterwards, and setName can call equals on it safely.
		if (name == null) {
			throw new IllegalArgumentException("Name must be not null");
		}
		this.name = name;
		this.comments = new SmartList();
	}
	
	/**
	 * Creates a load.
	 * @param project the project the load belongs to
	 * @param serial the serial of the load (unique in the project it belongs to)
	 * @param name the name of the load
	 */
	protected RealLoad(Project project, String serial, String name) {
		super();
		this.project = project;
		this.serial = serial;
		this.group = null;
		if (name == null) {
			throw new IllegalArgumentException("Name must be not null");
		}
		this.name = name;
		this.comments = new SmartList();
	}

	/**
	 * Returns the project the load belongs to.
	 * @return the project the load belongs to.
	 */	
	@Override
	public Project getProject() {
		return this.project;
	}
	
	/**
	 * Returns the serial of the load (unique in the project it belongs to).
	 * @return the serial of the load (unique in the project it belongs to)
	 */	
	@Override
	public String getSerial() {
		return this.serial;
	}
	
	
	//------- Name information
	
	/**
	 * Returns the name of the load.
	 * @return the name of the load
	 */
	@Override
	public String getName() {
		return this.name;
	}
	
	/**
	 * Sets the name of the load.
	 * @param name the new name of the load (can't be <code>null</code>)
	 */
	public void setName(String name) {
		if (name == null) {
			throw new IllegalArgumentException("Name must be not null");
		}
		// A modification is recorded only when the text differs; setting an equal name does not
		// mark the project as modified.
		if (!this.name.equals(name)) {
			this.project.setAsModified(this, null);
		}
		this.name = name;
	}
	
	/**
	 * Returns the name of the load.
	 * @return the name of the load
	 */
	@Override
	public String getActivableName() {
		return this.getName();
	}
	
	/**
	 * Checks if the <code>LoadSignature</code> is valid for the project.<br>
	 * The load may no loger be a part of the <code>project</code> 
	 * @param project the project to validate the <code>LoadSignature</code> for
	 * @return <code>true</code> if the load is one of the loads of <code>project</code>,
	 * false otherwise 
	 */
	@Override
	public boolean isSignatureValid(ReadOnlyProject project) {
		// TODO find a faster way
		return project.getLoads().contains2(this);
	}

	/**
	 * Associates a <code>LoadSignature</code> with a <code>SmartElement</code>.
	 * @param element the <code>SmartElement</code> to associate the <code>LoadSignature</code> to
	 */
	@Override
	public void identify(SmartElement element) {
		// TODO find a faster way
		element.setAttribute2("load", this.project.getLoads().indexOf2(this));
	}

	
	//------- Comments information
	
	/**
	 * Returns the <code>i</code>th comment of the load.
	 * @param index index of the comment to return
	 * @return the <code>i</code>th comment of the load
	 */
	public Comment getComment(int index) {
		return this.comments.get(index);
	}
	
	/**
	 * Returns all the comments of the load.
	 * @return all the comments of the load
	 */
	public Sequence<Comment> getComments() {
		// A copy is returned so callers cannot change the comments without going through the
		// methods that mark the project as modified.
		return this.comments.cloneSequence();
	}
	
	@Override
	public Sequence<? extends ReadOnlyComment> getCommentsAsOriginalList() {
		// The live list is returned without copying, so callers must treat it as read-only.
		return this.comments;
	}

	@Override
	public int getCommentCount() {
		return this.comments.size();
	}

	/**
	 * Adds a comment to the load.
	 * @param comment the comment to add (can't be <code>null</code>)
	 */
	@Override
	public void addComment(Comment comment) {
		// The default position is the end of the list, after all existing comments.
		addComment ( comment, this.comments.size() );
	}

	/**
	 * Adds a comment to the load.
	 * @param comment the comment to add (can't be <code>null</code>)
	 * @param i the position to add the comment
	 */
	public void addComment(Comment comment, int i) {
		if (comment == null) {
			throw new IllegalArgumentException("Comment must be not null");
		}
		// The insert happens before the modification is signalled, so listeners already see the
		// new comment. An index outside 0 to size throws before the project is marked.
		this.comments.add(i,comment);
		this.project.setAsModified(this, null);
	}

	/**
	 * Removes the <code>index</code>th comment of the load.
	 * @param index index of the comment to remove
	 */
	public void removeComment(int index) {
		// An invalid index throws before the project is marked as modified.
		this.comments.remove(index);
		this.project.setAsModified(this, null);
	}

	/**
	 * Removes a comment to the load.
	 * @param comment the comment to remove (can't be <code>null</code>)
	 */
	public void removeComment(Comment comment) {
		if (comment == null) {
			throw new IllegalArgumentException("Comment must be not null");
		}
		// The project is flagged only when the comment was actually present.
		if (this.comments.remove(comment)) {
			this.project.setAsModified(this, null);
		}
	}
	
	/**
	 * Removes all the comments of the load.
	 */
	public void removeComments() {
		// Clearing an already empty list does not mark the project as modified.
		if (!this.comments.isEmpty()) {
			this.project.setAsModified(this, null);
		}
		this.comments.clear();
	}
	

	
	//---- Method implementing VariabilityProviderAddress
	
	/**
	 * Stores the <code>VariabilityProviderAddress</code> of the <code>RealLoad</code>
	 * to a XML <code>SmartElement</code>.
	 * @param e the XML <code>SmartElement</code> to store the <code>RealLoad</code> address to 
	 */
	@Override
	public void storeToXML(SmartElement e) {
		e.setAttribute2("providerType", this.getClass().getSimpleName());
		// The index stays -1 when this load is no longer in the project. Identity (==) is used, so
		// an equal but distinct load does not match. The restorator reads this index back by
		// position.
		int linearLoadIndex = -1;
		for (int i = 0; i < this.project.getLoadCount(); i++) {
			if (this.project.getLoad(i) == this) {
				linearLoadIndex = i;
				break;
			}
		}
		e.setAttribute2("providerIndex", linearLoadIndex);
	}
	

	//----- Method implementing Load
	
	/**
	 * Returns the <code>this</code>.
	 * @return <code>this</code>
	 */
	@Override
	public LoadSignature getSignature() {
		return this;
	}
	
	/**
	 * Returns the group the load belongs to
	 * @return the group the load belongs to (<code>null</code> if none)
	 */
	@Override
	public LoadGroup getGroup() {
		return this.group;
	}
	
	/**
	 * Returns all the groups the load belongs to ; the list is empty if the load
	 * belongs to no group.
	 * @return all the groups the load belongs to ; the list is empty if the load
	 * belongs to no group
	 */
	@Override
	public Sequence<LoadGroup> getGroups() {
		return (this.group == null ? new SmartList(0) : new SmartList(1).add2(this.group));
	}
	
	/**
	 * Sets the group the load belongs to
	 * @param group the group the load belongs to (<code>null</code> for none)
	 */
	public void setGroup(LoadGroup group) {
		// Groups are compared by reference, not equals; null means no group.
		if (group != this.group) {
			this.project.setAsModified(this, null);
		}
		this.group = group;
	}
	

	//------- Transformations
	
	/**
	 * Transforms the real load to a <code>LoadFamily</code>
	 * (must be implemented in child classes).
	 * @return the load family built from the real load
	 */
	public abstract LoadFamily<?, ?> transformToFamily();


	//------- Dependencies

	/**
	 * Determines whether the <code>Situation</code> <code>result files</code> need 
	 * to be removed because of a modification of <code>RealLoad</code>.<br>
	 * RealLoad implementation says <code>true</code> by default. 
	 * @param situation the situation to consider
	 * @param modification the modification 
	 * @return <code>true</code> if the <code>Situation</code> <code>result files</code> 
	 * need to be removed, <code>false</code> otherwise
	 */
	@Override
	public boolean shouldResultFilesBeRemovedFor(Situation situation, Modification modification) {
		// By default every change to a load invalidates result files and combinations. Subclasses
		// can narrow this.
		return true;
	}

	/**
	 * Determines whether the shear values should be cleared in a
	 * {@link NailShearProfile} because of a {@link Modification}.
	 * RealLoad implementation says <code>false</code> by default.
	 * @param nailShearProfile the nail shear profile to examine
	 * @param modification the modification
	 * @return <code>true</code> if the shear values for a nail 
	 * shear profile need to be cleared, <code>false</code> otherwise
	 */
	@Override
	public boolean shouldShearValuesBeClearedIn(NailShearProfile nailShearProfile,
			Modification modification) {
		return false;
	}
	
	/**
	 * Determines whether the pressure mesh for interstitial water
	 * should be cleared in a stage because of a {@link Modification}.
	 * RealLoad implementation says <code>false</code> by default.
	 * @param stage the stage to examine
	 * @param modification the modification
	 * @return <code>true</code> if the pressure mesh for interstitial 
	 * water need to be cleared, <code>false</code> otherwise
	 */
	@Override
	public boolean shouldCalculatedInterstitialPressureMeshBeClearedIn(
			Stage stage, Modification modification) {
		return false;
	}

	/**
	 * Determines whether the <code>Situation</code> <code>combinations</code> need
	 * to be removed because of a {@link Modification}.
	 * RealLoad implementation says <code>true</code> by default.
	 * @param situation the situation to consider
	 * @param modification the modification
	 * @return <code>true</code> if the <code>Situation</code> <code>combinations</code> 
	 * need to be removed, <code>false</code> otherwise
	 */
	@Override
	public boolean shouldCombinationsBeClearedIn(Situation situation, Modification modification) {
		return true;
	}

	/**
	 * Determines whether the wall earth pressure diagrams should be cleared
	 * in a situation because of a {@link Modification}.
	 * RealLoad implementation says <code>true</code> by default.
	 * @param situation the situation to examine
	 * @param modification the modification
	 * @return <code>true</code> if the wall earth pressure diagrams need to be cleared,
	 * <code>false</code> otherwise
	 */
	@Override
	public boolean shouldWallEarthPressureDiagramsBeClearedIn(
			Situation situation, Modification modification) {
		return true;
	}

	/**
	 * Sets <code>this</code> as modified.
	 * @param source the source of the modification (for delegation)
	 * @param modification the modification associated with the modification
	 */
 	@Override
	public void setAsModified(ModificationSource source,
			Modification modification) {
 		// The call is forwarded with the original source kept, so the project sees the real origin
 		// of the change rather than this load.
 		this.project.setAsModified(source, modification);
	}
	
}
