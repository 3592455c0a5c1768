package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.GraphicalBounds;
import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.xml.SmartElement;
import evrilio.talren.business.modification.Modification;
import evrilio.talren.business.modification.ModificationSource;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.variability.VariabilityProviderPrototype;

/**
 * Implementation of {@link Reinforcement}.
 * Should not be used directly. See {@link RealStrip}.
 */
public abstract class RealReinforcement implements CompiledReinforcement, Reinforcement, VariabilityProviderPrototype, ReinforcementSignature
	{
		// ============================
		// =======   ATTRIBUTES   =====
		// ============================

		// --- Attributes ---
		protected final Project project;
		protected String name;
		/**
		 * Final and never handed out by getPoint, which copies it; setters mutate it in place
		 * through setLocation. getAnchorForComments does return this instance, so comment anchors
		 * follow later moves of the point.
		 */
		protected final Point2D point;
		protected boolean pointXEntered;
		protected boolean pointYEntered;
		protected double horizontalSpacing;
		protected double angle;
		protected double spreadBaseWidth;
		protected double spreadAngle;
		protected double tr;

		// --- Composition ---
		protected final List2<Comment> comments;
		/**
		 * At most one group; getGroups wraps it as a sequence of size 0 or 1.
		 */
		protected ReinforcementGroup group;
		
		// ============================
		// =   BACKBONE PUBLIC CODE   =
		// ============================
		
		/**
		 * Default constructor.
		 * Some attributes are set to default values :
		 * <ul>
		 *   <li>The point is set to (0,0) ;</li>
		 *   <li>Point X and Y inputs are set to false;</li>
		 *   <li>The horizontal spacing is set to 1.0 ;</li>
		 *   <li>The angle is set to 0.0 ;</li>
		 *   <li>The width on the base of the spreaded area is set to 1.0 ;</li>
		 *   <li>The spreading angle is set to 10.0 ;</li>
		 *   <li>The mobilized traction is set to 0.0 ;</li>
		 *   <li>The group parent is set to null.</li>
		 * </ul>
		 * @param project this reinforcement is linked to (must not be null)
		 * @param name of this reinforcement (must not be null)
		 */
		protected RealReinforcement(Project project, String name)
			{
				// Backbone stuff
				this.project = project;
				// The project is stored before this check, so a null name fails construction
				// without leaving a partly built object reachable; a null project is not checked
				// here and only fails on the first setter that marks it modified.
				if (name == null)
					throw new IllegalArgumentException("Name must be not null");
				this.name = name;
				this.point = new Point2D.Double();
				this.pointXEntered = false;
				this.pointYEntered = false;
				this.horizontalSpacing = 1d;
				this.angle = 0d;
				this.spreadBaseWidth = 1d;
				this.spreadAngle = 10d;
				this.tr = 0d;
				
				// Composition
				this.comments = new SmartList();
				this.group = null;
			}

		// --- Accessors/mutators ---

		@Override
		public Project getProject()
			{ return this.project; }

		@Override
		public ReinforcementGroup getGroup()
			{ return this.group; }

		/**
		 * A fresh list is built on every call, so callers may change it without touching this
		 * reinforcement.
		 */
		@Override
		public Sequence<ReinforcementGroup> getGroups()
			{ return (this.group == null) ?
				new SmartList(0) :
				new SmartList(1).add2(this.group);
			}

		/**
		 * Sets the group this reinforcement is associated to.
		 * @param group this reinforcement is part of (may be null)
		 */
		public void setGroup(ReinforcementGroup group)
			{
				// Identity comparison: passing an equal but distinct group still marks the project
				// as modified.
				if (group != this.group)
					this.project.setAsModified(this, null);
				this.group = group;
			}

		@Override
		public String getName()
			{ return this.name; }
		/**
		 * Sets the new name of this reinforcement
		 * @param name of this reinforcement (must not be null)
		 */
		public void setName(String name)
			{
				if (name == null)
					throw new IllegalArgumentException("Name must be not null");
				// The project is marked modified only when the text really changes; assigning an
				// equal string is silent.
				if (!(this.name.equals(name)))
					this.project.setAsModified(this, null);
				this.name = name;
			}
		
		@Override
		public String getActivableName()
			{ return this.getName(); }
		
		/**
		 * The signature is this object itself, so it stays valid only while this exact instance is
		 * still in the project's reinforcement list.
		 */
		@Override
		public boolean isSignatureValid(ReadOnlyProject project)
			{ return project.getReinforcements().contains2(this); }
		
		@Override
		public void identify(SmartElement element)
			{ element.setAttribute2("reinforcement", project.getReinforcements().indexOf2(this)); }

		/**
		 * A copy, so callers cannot move the reinforcement without going through the setters and
		 * the modification tracking.
		 */
		@Override
		public Point2D getPoint()
			{ return new Point2D.Double(this.point.getX(), this.point.getY()); }

		@Override
		public double getPointX()
			{ return this.point.getX(); }

		@Override
		public double getPointY()
			{ return this.point.getY(); }

		/**
		 * Sets the new point of this reinforcement.
		 * @param point the new point to set
		 */
		public void setPoint(Point2D point)
			{
				if (point == null)
					throw new IllegalArgumentException("Point must be not null");
				// Exact double comparison: a coordinate differing by any amount counts as a
				// change, while setting the same values marks nothing.
				if ((this.point.getX() != point.getX()) || (this.point.getY() != point.getY()))
					this.project.setAsModified(this, null);
				this.point.setLocation(point);
			}
		/**
		 * Sets the new point of this reinforcement.
		 * @param x the x-coordinate of the new point to set
		 * @param y the y-coordinate of the new point to set
		 */
		public void setPoint(double x,double y)
			{
				if ((this.point.getX() != x) || (this.point.getY() != y))
					this.project.setAsModified(this, null);
				this.point.setLocation(x, y);
			}
		/**
		 * Sets the x-coordinate of the point of this reinforcement.
		 * @param x the x-coordinate of the new point to set
		 */
		public void setPointX(double x)
			{
				if (this.point.getX() != x)
					this.project.setAsModified(this, null);
				this.point.setLocation(x, this.point.getY());
			}
		/**
		 * Sets the y-coordinate of the point of this reinforcement.
		 * @param y the y-coordinate of the new point to set
		 */
		public void setPointY(double y)
			{
				if (this.point.getY() != y)
					this.project.setAsModified(this, null);
				this.point.setLocation(this.point.getX(), y);
			}

		@Override
		public boolean isPointXEntered()
			{ return this.pointXEntered; }
		@Override
		public void setPointXEntered(boolean pointXEntered)
			{
				if (this.pointXEntered != pointXEntered)
					this.project.setAsModified(this, null);
				this.pointXEntered = pointXEntered;
			}

		@Override
		public boolean isPointYEntered()
			{ return this.pointYEntered; }
		@Override
		public void setPointYEntered(boolean pointYEntered)
			{
				if (this.pointYEntered != pointYEntered)
					this.project.setAsModified(this, null);
				this.pointYEntered = pointYEntered;
			}
		
		@Override
		public double getHorizontalSpacing()
			{ return this.horizontalSpacing; }

		/**
		 * Sets the new horizontal spacing of this reinforcement.
		 * @param horizontalSpacing the new horizontal spacing to set
		 */
		public void setHorizontalSpacing(double horizontalSpacing)
			{
				if (this.horizontalSpacing != horizontalSpacing)
					this.project.setAsModified(this, null);
				this.horizontalSpacing = horizontalSpacing;
			}

		@Override
		public double getAngle()
			{ return this.angle; }

		/**
		 * Sets the new angle of this reinforcement.
		 * @param angle the new angle to set
		 */
		public void setAngle(double angle)
			{
				if (this.angle != angle)
					this.project.setAsModified(this, null);
				this.angle = angle;
			}

		@Override
		public double getSpreadBaseWidth()
			{ return this.spreadBaseWidth; }

		/**
		 * Sets the new width of the spreaded area on the base of this reinforcement.
		 * @param spreadBaseWidth the new width to set
		 */
		public void setSpreadBaseWidth(double spreadBaseWidth)
			{
				if (this.spreadBaseWidth != spreadBaseWidth)
					this.project.setAsModified(this, null);
				this.spreadBaseWidth = spreadBaseWidth;
			}

		@Override
		public double getSpreadAngle()
			{ return this.spreadAngle; }

		/**
		 * Sets the new spreading angle of this reinforcement.
		 * @param spreadAngle the new spreading angle to set
		 */
		public void setSpreadAngle(double spreadAngle)
			{
				if (this.spreadAngle != spreadAngle)
					this.project.setAsModified(this, null);
				this.spreadAngle = spreadAngle;
			}

		@Override
		public double getTr()
			{ return this.tr; }

		/**
		 * Sets the mobilized traction of this reinforcement.
		 * @param tr the mobilized traction to set
		 */
		public void setTr(double tr)
			{
				if (this.tr != tr)
					this.project.setAsModified(this, null);
				this.tr = tr;
			}

		@Override
		public Comment getComment(int index)
			{ return this.comments.get(index); }

		/**
		 * A clone for callers to modify freely; getCommentsAsOriginalList returns the live list
		 * for read access without copying.
		 */
		@Override
		public Sequence<Comment> getComments()
			{ return this.comments.cloneSequence(); }
		
		@Override
		public Sequence<? extends ReadOnlyComment> getCommentsAsOriginalList()
			{ return this.comments; }

		@Override
		public int getCommentCount()
			{ return this.comments.size(); }

		@Override
		public void addComment(Comment comment)
			{ this.addComment(comment, this.comments.size() ); }
		/**
		 * Index follows list insertion rules, so it may range from 0 to the current size
		 * inclusive; the project is always marked modified after a successful insert.
		 */
		@Override
		public void addComment(Comment comment, int index)
			{
				if (comment == null)
					throw new IllegalArgumentException("Comment must be not null");
				this.comments.add(index, comment);
				this.project.setAsModified(this, null);
			}

		@Override
		public void removeComment(int index)
			{
				// Marks the project modified unconditionally, unlike removeComment(Comment), which
				// does so only when something was actually removed.
				this.comments.remove(index);
				this.project.setAsModified(this, null);
			}
		@Override
		public void removeComment(Comment comment)
			{
				if (comment == null)
					throw new IllegalArgumentException("Comment must be not null");
				if (this.comments.remove(comment))
					this.project.setAsModified(this, null);
			}
		@Override
		public void removeComments()
			{
				// Checked before clearing, since afterwards the list would always be empty and the
				// change could not be detected.
				if (!(this.comments.isEmpty()))
					this.project.setAsModified(this, null);
				this.comments.clear();
			}
		@Override
		public Point2D getAnchorForComments()
			{ return this.point; }

		// --- Geometry ---

		@Override
		public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo)
			{ return ReinforcementUtils.getGraphicalBounds(this, paintInfo); }
		
		// --- Miscellaneous ---

		@Override
		public void storeToXML(SmartElement element)
			{
				// The index written here is read back by RealStripRestorator through
				// getReinforcement, so both must use the same project ordering.
				element.setAttribute2("providerType", getClass().getSimpleName());
        // Stays -1 when this instance is not in its project; the lookup is by identity, not
        // equality.
        int index = -1;
        for (int i = 0; i < this.project.getReinforcementCount(); i++)
        	if (this.project.getReinforcement(i) == this)
        		{
        			index = i;
        			break;
        		}
        element.setAttribute2("providerIndex", index);
			}

		@Override
		public ReinforcementSignature getSignature()
			{ return this; }
	
		// =========================================
		// =   DEFAULT IMPLEMENTATION GOES HERE    =
		// =    (EVENTUALLY CUSTOM IN CHILDREN)    =
		// =========================================
		
		public abstract ReinforcementFamily<?,?> transformToFamily();

		/**
		 * Default for subclasses: any modification of a reinforcement discards result files, but
		 * leaves shear values, pressure meshes, combinations and earth pressure diagrams in place.
		 */
		@Override
		public boolean shouldResultFilesBeRemovedFor(Situation situation, Modification modification)
			{ return true; }
		
		@Override
		public boolean shouldShearValuesBeClearedIn(NailShearProfile nailShearProfile, Modification modification)
			{ return false; }

		@Override
		public boolean shouldCalculatedInterstitialPressureMeshBeClearedIn(Stage stage, Modification modification)
			{ return false; }

		@Override
		public boolean shouldCombinationsBeClearedIn(Situation situation, Modification modification)
			{ return false; }

		@Override
		public boolean shouldWallEarthPressureDiagramsBeClearedIn(Situation situation, Modification modification)
			{ return false; }
		
		@Override
		public void setAsModified(ModificationSource source, Modification modification)
			{ this.project.setAsModified(source, modification); }
		
	}
