/*
 * Models a family of virtual reinforcements that share one set of parameter operators (name
 * schema, point, spacing, angle, spread and tr), and acts both as an editable Reinforcement and as
 * a compound of its members. Each member can be mapped to a group through a cache keyed by member.
 * The cache is brought back in step with the family size after every resize, and each access to it
 * locks on the map. Changes to the entered flags, comments and groups call project.setAsModified
 * when they actually alter state. The name, bounds and iteration are all derived from the current
 * members.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import evrilio.common.Common;
import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GraphicalBounds;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.family.AbstractFamily;
import evrilio.talren.business.family.DoubleOperator;
import evrilio.talren.business.family.PointOperator;
import evrilio.talren.business.family.StringOperator;
import evrilio.talren.business.modification.Modifiable;
import evrilio.talren.business.modification.Modification;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.CompoundSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;

/**
 *Represents a family of {@link VirtualReinforcement reinforcements}.
 */

public abstract class ReinforcementFamily<F extends ReinforcementFamily<F, R>, R extends VirtualReinforcement<R, F>>
		extends AbstractFamily<R>
		implements Reinforcement, CompoundReinforcement<R>
{

	protected final Project project;
	protected final StringOperator nameOperator;
	protected final PointOperator pointOperator;
	protected boolean pointXEntered;
	protected boolean pointYEntered;
	protected final DoubleOperator horizontalSpacingOperator;
	protected final DoubleOperator angleOperator;
	protected final DoubleOperator spreadBaseWidthOperator;
	protected final DoubleOperator spreadAngleOperator;
	protected final DoubleOperator trOperator;
	protected final List2<Comment> comments;
	/**
	 * Holds one entry per current member, where a null value means the member has no group; every
	 * read and write in this class synchronizes on this map.
	 */
	protected final Map<R, ReinforcementGroup> groupCache;

	protected ReinforcementFamily(Project project, String nameSchema)
	{
		this.project = project;

		// The project is already assigned at this point, but the exception is thrown before any
		// operator exists; getName depends on this schema.
		if (nameSchema == null)
			throw new IllegalArgumentException("Name schema must be not null");

		nameOperator = new StringOperator(nameSchema, this, Resource.getLabel("nom_renforcement"));
		pointOperator = new PointOperator(new Point2D.Double(), 0, -1, this, Resource.getLabel("emplacement_renforcement"));
		pointXEntered = false;
		pointYEntered = false;
		horizontalSpacingOperator = new DoubleOperator(1, this, Resource.getLabel("espacement_horizontal_renforcement"));
		angleOperator = new DoubleOperator(0, this, Resource.getLabel("angle_renforcement"));
		spreadBaseWidthOperator = new DoubleOperator(1, this, Resource.getLabel("largeur_base_diffusion_renforcement"));
		spreadAngleOperator = new DoubleOperator(10, this, Resource.getLabel("angle_diffusion_renforcement"));
		trOperator = new DoubleOperator(0, this, Resource.getLabel("tr_renforcement"));
		comments = new SmartList();
		groupCache = new HashMap<>();
	}

	/**
	 *Modifies the size of this family.
	 *@param size The new size of this family
	 *@see #getSize()
	 */
	@Override
	public void setSize(int size)
	{
		// The resize must happen first so that the members iterated and the size compared in
		// synchronizeGroupCache reflect the new size.
		super.setSize(size);
		synchronizeGroupCache();
	}

	private void synchronizeGroupCache()
	{
		synchronized (groupCache)
		{
			// Members missing from the cache get a null group, while members already present keep
			// their assigned group.
			for (R reinforcement : this)
			{
				if (!groupCache.containsKey(reinforcement))
					groupCache.put(reinforcement, null);
			}

			// Keys to drop are collected first, because removing from a HashMap's keySet while
			// iterating it would throw ConcurrentModificationException.
			List2<R> removedMappings = new SmartList();

			for (R reinforcement : groupCache.keySet())
			{
				// Members whose index is at or beyond the size are dropped; for example, shrinking
				// from 5 members to 3 removes the entries for indices 3 and 4.
				if (reinforcement.getIndex() >= size)
					removedMappings.add(reinforcement);
			}

			for (R reinforcement : removedMappings)
				groupCache.remove(reinforcement);
		}
	}

	/**
	 *Returns the group the given <code>reinforcement</code> belongs to
	 *@param reinforcement The reinforcement
	 *@return The group the given <code>reinforcement</code> belongs to or null if it belongs to no group
	 */
	public ReinforcementGroup getGroup(R reinforcement)
	{
		synchronized (groupCache)
		{
			// Returns null both for an ungrouped member and for a reinforcement that is not in the
			// cache.
			return groupCache.get(reinforcement);
		}
	}

	@Override
	public Sequence<ReinforcementGroup> getGroups()
	{
		synchronized (groupCache)
		{
			// Ungrouped (null) entries are filtered out and duplicates are merged, so three
			// members sharing one group yield that group once; the result is a new list rather
			// than a view of the cache.
			return new SmartList(groupCache.values().stream()
				                         .filter(reinforcementGroup -> reinforcementGroup != null)
				                         .distinct()
				                         .toArray(ReinforcementGroup[]::new));
		}
	}

	/**
	 *Sets the group <code>reinforcement</code> belongs to.
	 *Logs a warning if <code>reinforcement</code> doesn't belong to this family.
	 *@param reinforcement The reinforcement
	 *@param group The group it should belong to. It can be null.
	 */
	public void setGroup(R reinforcement, ReinforcementGroup group)
	{
		synchronized (groupCache)
		{
			// Membership is tested by identity against the current members, so an equal but
			// distinct object is not accepted.
			for (R aReinforcement : this)
			{
				if (aReinforcement == reinforcement)
				{
					groupCache.put(aReinforcement, group);
					project.setAsModified(this, null);

					return;
				}
			}

			// An unknown reinforcement only produces this warning; the cache is left unchanged and
			// the project is not marked modified.
			Common.getLogger().warn("Reinforcement " + reinforcement.getName() +
				                        " doesn't come from this family (" +
				                        getName() + ")");
		}
	}

	@Override
	public Project getProject()
	{
		return project;
	}

	/**
	 *Retrieves the name operator of this family.
	 */
	public StringOperator getNameOperator()
	{
		return nameOperator;
	}

	/**
	 *Retrieves the geometry operator of this family.
	 */
	public PointOperator getPointOperator()
	{
		return pointOperator;
	}

	public boolean isPointXEntered()
	{
		return pointXEntered;
	}

	public void setPointXEntered(boolean pointXEntered)
	{
		// The project is marked modified only when the flag really changes, so setting the same
		// value again has no effect.
		if (this.pointXEntered != pointXEntered)
			project.setAsModified(this, null);

		this.pointXEntered = pointXEntered;
	}

	public boolean isPointYEntered()
	{
		return pointYEntered;
	}

	public void setPointYEntered(boolean pointYEntered)
	{
		if (this.pointYEntered != pointYEntered)
			project.setAsModified(this, null);

		this.pointYEntered = pointYEntered;
	}

	/**
	 *Retrieves the horizontal spacing operator.
	 */
	public DoubleOperator getHorizontalSpacingOperator()
	{
		return horizontalSpacingOperator;
	}

	/**
	 *Retrieves the angle operator.
	 */
	public DoubleOperator getAngleOperator()
	{
		return angleOperator;
	}

	/**
	 *Retrieves the spread base width operator.
	 */
	public DoubleOperator getSpreadBaseWidthOperator()
	{
		return spreadBaseWidthOperator;
	}

	/**
	 *Retrieves the spread angle operator.
	 */
	public DoubleOperator getSpreadAngleOperator()
	{
		return spreadAngleOperator;
	}

	/**
	 *Retrieves the Tr operator.
	 */
	public DoubleOperator getTrOperator()
	{
		return trOperator;
	}

	@Override
	public Comment getComment(int index)
	{
		return comments.get(index);
	}

	@Override
	public Sequence<Comment> getComments()
	{
		// Hands out a cloned sequence, whereas getCommentsAsOriginalList below returns the backing
		// list itself.
		return comments.cloneSequence();
	}

	@Override
	public Sequence<? extends ReadOnlyComment> getCommentsAsOriginalList()
	{
		return comments;
	}

	@Override
	public int getCommentCount()
	{
		return comments.size();
	}

	@Override
	public void addComment(Comment comment)
	{
		addComment(comment, comments.size());
	}

	@Override
	public void addComment(Comment comment, int index)
	{
		// A null comment is refused here, while the validity of the index is left to the list's
		// add.
		if (comment == null)
			throw new IllegalArgumentException("Comment must be not null");

		comments.add(index, comment);
		project.setAsModified(this, null);
	}

	@Override
	public void removeComment(int index)
	{
		comments.remove(index);
		project.setAsModified(this, null);
	}

	@Override
	public void removeComment(Comment comment)
	{
		if (comment == null)
			throw new IllegalArgumentException("Comment must be not null");

		// The project is notified only if the comment was actually present and removed.
		if (comments.remove(comment))
			project.setAsModified(this, null);
	}

	@Override
	public void removeComments()
	{
		// Emptiness is checked before clearing, because after clear() it could no longer tell
		// whether anything was removed.
		if (!comments.isEmpty())
			project.setAsModified(this, null);

		comments.clear();
	}

	@Override
	public Point2D getAnchorForComments()
	{
		return pointOperator.getInitialPoint();
	}

	@Override
	public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo)
	{
		// Starts from DefaultGraphicalBounds(true) and unions in each member's bounds; with zero
		// members, those starting bounds are returned unchanged.
		GraphicalBounds bounds = new DefaultGraphicalBounds(true);

		for (int i = 0; i < getSize(); i++)
			bounds.setAsUnionWith(getMemberAt(i).getGraphicalBounds(paintInfo));

		return bounds;
	}

	@Override
	public SelectionBounds getSelectionBounds(PaintInfo paintInfo)
	{
		return new CompoundSelectionBounds(this, paintInfo);
	}

	@Override
	public String getPaintName()
	{
		return getName();
	}

	@Override
	public String getName()
	{
		// For example, schema "Strut" with 3 members gives "Strut [3]", so the name changes
		// whenever the size changes.
		return nameOperator.getSchema() + " [" + String.valueOf(getSize()) + "]";
	}

	@Override
	public boolean shouldCombinationsBeClearedIn(Situation situation, Modification modification)
	{
		// Answers true for every situation and modification, so a change to a family always clears
		// combinations.
		return true;
	}

	@Override
	protected Modifiable getModifiableToNotify()
	{
		// Modifications raised by the family are reported to its project.
		return project;
	}

	@Override
	public int getReinforcementCount()
	{
		return getSize();
	}

	@Override
	public R getReinforcementAt(int index)
	{
		return getMemberAt(index);
	}

	@Override
	public Iterator<R> iterator()
	{
		// The count is read again on each hasNext, so iteration follows the size at the moment of
		// each step.
		return new Iterator<R>()
		{
			private int current = 0;

			@Override
			public boolean hasNext()
			{
				return current < getReinforcementCount();
			}

			@Override
			public R next()
			{
				return getReinforcementAt(current++);
			}
		};
	}
}
