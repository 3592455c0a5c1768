/*
 * Base for a family of virtual loads that is itself a load, holding members through
 * AbstractFamily. It keeps a map from each member to its group, a comment list, a name schema
 * operator and a serial, and group and comment changes mark the project modified. setSize resizes
 * the family and then syncs the group map, so current members get an entry (null when ungrouped)
 * and members at or beyond the size are dropped. Bounds, name and iteration are derived from the
 * current members.
 */
package evrilio.talren.business;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import evrilio.common.Common;
import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GraphicalBounds;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SerialGenerator;
import evrilio.common.SmartList;
import evrilio.talren.business.family.AbstractFamily;
import evrilio.talren.business.family.StringOperator;
import evrilio.talren.business.modification.Modifiable;
import evrilio.talren.business.modification.Modification;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.CompoundSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;

public abstract class LoadFamily<F extends LoadFamily<F, L>, L extends VirtualLoad<L, F>> extends AbstractFamily<L> implements Load, CompoundLoad<L> {
	
	protected final Project project;
	protected final String serial;
	protected final StringOperator nameOperator;
	protected final List2<Comment> comments;
	/**
	 * Guarded by synchronizing on the map itself; a null value means the member has no group.
	 */
	protected final Map<L, LoadGroup> groupCache;
	
	protected LoadFamily(Project project, String nameSchema) {
		this.project = project;
		serial = SerialGenerator.generateSerial();

		// Project is assigned before the check, but a null schema still aborts construction.
		if (nameSchema == null) {
			throw new IllegalArgumentException("Name schema must be not null");
		}
		
		nameOperator = new StringOperator(nameSchema, this, Resource.getLabel("nom_surcharge"));
		comments = new SmartList<>();
		groupCache = new HashMap<>();
	}
	
	/**
	 * Same as the other constructor but keeps a given serial instead of generating a new one.
	 */
	protected LoadFamily(Project project, String serial, String nameSchema) {
		this.project = project;
		this.serial = serial;

		if (nameSchema == null) {
			throw new IllegalArgumentException("Name schema must be not null");
		}

		nameOperator = new StringOperator(nameSchema, this, Resource.getLabel("nom_surcharge"));
		comments = new SmartList<>();
		groupCache = new HashMap<>();
	}
	
	@Override
	public void setSize(int size) {
		// The superclass resize runs first so the sync below iterates the new members.
		super.setSize(size);
		
		synchronizeGroupCache();
	}
		
	private void synchronizeGroupCache() {
		synchronized(groupCache) {
			// Two passes: add missing members with a null group, then drop members whose index is
			// at or beyond the size, collected first so the key set is not changed while it is
			// being iterated.
			for (L l : this) {
				if (!groupCache.containsKey(l)) groupCache.put(l, null);
			}
			
			List2<L> removedMappings = new SmartList<>();
			
			for (L l : groupCache.keySet()) {
				if (l.getIndex() >= size) removedMappings.add(l);
			}
			
			for (L l : removedMappings) groupCache.remove(l);
		}
	}
	
	/**
	 * Returns null both for an ungrouped member and for a load that is not in the map.
	 */
	public LoadGroup getGroup(L l) {
		synchronized(groupCache) {
			return groupCache.get(l);
		}
	}
	
	@Override
	public Sequence<LoadGroup> getGroups() {
		synchronized(groupCache) {
			// Returns a new list of the distinct non-null groups, so two members sharing a group
			// yield one entry.
			return new SmartList<>(groupCache.values().stream().filter(group -> group != null).distinct().toArray(LoadGroup[]::new));
		}
	}
	
	public void setGroup(L l, LoadGroup group) {
		synchronized(groupCache) {
			// Matches by identity, not equals; on a match it stores the group and marks the
			// project modified, otherwise it logs a warning and leaves the map unchanged.
			for (L otherLoad : this) {
				if (otherLoad == l) {
					groupCache.put(otherLoad, group);
					project.setAsModified(this, null);
					return;
				}	
			}
		
			Common.getLogger().warn("Load " + l.getName() + " doesn't come from this family (" + getName() + ")");
		}
	}

	@Override
	public Project getProject() {
		return project;
	}
	
	@Override
	public String getSerial() {
		return serial;
	}
	
	public StringOperator getNameOperator() {
		return nameOperator;
	}
	
	@Override
	public Comment getComment(int commentIndex) {
		return comments.get(commentIndex);
	}
	@Override
	public Sequence<Comment> getComments() {
		// Returns a copy, whereas getCommentsAsOriginalList exposes the live list.
		return comments.cloneSequence();
	}
	@Override
	public Sequence<? extends ReadOnlyComment> getCommentsAsOriginalList() {
		return comments;
	}
	@Override
	public int getCommentCount() {
		return comments.size();
	}
	@Override
	public void addComment(Comment comment) {
		addComment(comment, comments.size());
	}
	@Override
	public void addComment(Comment comment, int position) {
		if (comment == null) throw new IllegalArgumentException("Comment must be not null");

		comments.add(position, comment);
		project.setAsModified(this, null);
	}
	@Override
	public void removeComment(int commentIndex) {
		comments.remove(commentIndex);
		project.setAsModified(this, null);
	}
	@Override
	public void removeComment(Comment comment) {
		if (comment == null) throw new IllegalArgumentException("Comment must be not null");
		// Marks the project modified only if the comment was actually present.
		if (comments.remove(comment)) project.setAsModified(this, null);
	}
	@Override
	public void removeComments() {
		// Marks the project modified only when there is something to clear.
		if (!comments.isEmpty()) project.setAsModified(this, null);
		comments.clear();
	}
	
	@Override
	public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
		// Starts from empty bounds and unions each member's bounds in index order.
		GraphicalBounds result = new DefaultGraphicalBounds(true);
		for (int i = 0; i < getSize(); i++) {
			result.setAsUnionWith(((VirtualLoad) getMemberAt(i)).getGraphicalBounds(paintInfo));
		}
		
		return result;
	}
	
	@Override
	public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
		return new CompoundSelectionBounds(this, paintInfo);
	}

	@Override
	public String getPaintName() {
		return getName();
	}

	@Override
	public String getName() {
		// Built from the schema and the member count, e.g. schema "S" with 3 members gives "S
		// [3]".
		return nameOperator.getSchema() + " [" + getSize() + "]";
	}

	@Override
	public boolean shouldCombinationsBeClearedIn(Situation situation, Modification cause) {
		return true;
	}
	
	@Override
	public boolean shouldWallEarthPressureDiagramsBeClearedIn(Situation situation, Modification cause) {
		return true;
	}
	
	@Override
	protected Modifiable getModifiableToNotify() {
		return project;
	}

	@Override
	public int getLoadCount() {
		return getSize();
	}

	@Override
	public L getLoadAt(int index) {
		return getMemberAt(index);
	}

	@Override
	public Iterator<L> iterator() {
		return new Iterator<L>() {

			private int current = 0;

			// hasNext re-reads getLoadCount on every call, so a resize is seen mid-iteration; next
			// has no bounds check of its own and relies on getLoadAt.
			@Override
			public boolean hasNext() {
				return current < getLoadCount();
			}
		
			@Override
			public L next() {
				return getLoadAt(current++);
			}
		
		};
	}

}
