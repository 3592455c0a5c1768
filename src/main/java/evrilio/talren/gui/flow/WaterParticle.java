package evrilio.talren.gui.flow;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.MeshTriangle;

/**
 * Describes a water particle.
 */
public class WaterParticle {

	/**
	 * The death age.
	 */
	private final int deathAge = 40 +
			WaterParticleAnimator.RANDOM.nextInt(400);

	/**
	 * Whether this water particle still moves.
	 */
	private boolean alive = true;

	/**
	 * Contains successive points.
	 */
	private final List2<Point2D> points = new SmartList<Point2D>();

	/**
	 * Map of transparencies for each point.
	 */
	private final Map<Point2D, AtomicInteger> transparencies;

	/**
	 * Current triangle.
	 */
	private MeshTriangle currentTriangle;


	/**
	 * Map of color value and corresponding possibly transparent color.
	 */
	private static final Map<Integer, Color> COLOR_MAP = new HashMap<Integer, Color>();



	/**
	 * Constructs water particle.
	 */
	public WaterParticle(double x, double y, MeshTriangle currentTriangle) {
		// Points are stored with y negated so they can be drawn directly in the flipped frame.
		// getCurrentY and move undo the sign.
		this.points.add(new Point2D.Double(x, -y));
		this.transparencies = new HashMap<Point2D, AtomicInteger>();
		this.currentTriangle = currentTriangle;
	}



	/**
	 * Gets current x value.
	 */
	public double getCurrentX() {
		return this.points.getLast().getX();
	}

	/**
	 * Gets current y value.
	 */
	public double getCurrentY() {
		return -this.points.getLast().getY();
	}

	/**
	 * Gets current triangle.
	 */
	public MeshTriangle getCurrentTriangle() {
		return this.currentTriangle;
	}

	/**
	 * Sets current triangle.
	 */
	public void setCurrentTriangle(MeshTriangle currentTriangle) {
		this.currentTriangle = currentTriangle;
	}

	/**
	 * Is the particle alive?
	 */
	public boolean isAlive() {
		return this.alive;
	}

	/**
	 * Must the particle die?
	 */
	public boolean mustDie() {
		// The list includes the start point, so size - 1 is the number of moves made. The particle
		// must die after more than deathAge moves, which is 40 to 439.
		return this.points.size() - 1 > this.deathAge;
	}

	/**
	 * Moves the particle.
	 */
	public void move(double dx, double dy) {
		// Existing points fade before the new point is added, so the newest point keeps its full
		// alpha of 250 for this step.
		this.molder();
		Point2D newPoint = new Point2D.Double(
				this.points.getLast().getX() + dx,
				this.points.getLast().getY() - dy);
		// Each point fades by 5 per molder call, so it disappears after 50 calls. The start point
		// never gets an entry; draw starts from index 1 and never looks it up.
		this.transparencies.put(newPoint, new AtomicInteger(250));
		this.points.add(newPoint);
	}

	/**
	 * Dies the particle.
	 * 
	 * @return 1.
	 */
	public int die() {
		this.alive = false;
		this.molder();
		return 1;
	}

	/**
	 * Is the last point of the particle fully transparent?
	 */
	public boolean isMolderred() {
		try {
			// A particle that has never moved has no entry for its last point, so it is never
			// reported as fully faded.
			return this.transparencies.get(this.points.getLast()).get() == 0;
		} catch (NullPointerException e) {
			return false;
		}
	}

	/**
	 * Molders all points.
	 * 
	 * @return whether the current transparency is 0.
	 */
	public boolean molder() {
		for (AtomicInteger transparency : this.transparencies.values()) {
			if (transparency.get() > 0) {
				// The step is limited to the remaining alpha, so it stops at exactly 0 and never
				// goes below it. For example, 3 goes to 0, not to -2.
				transparency.addAndGet(Math.max(-5, -transparency.get()));
			}
		}
		return this.isMolderred();
	}

	/**
	 * Draws the trail of the particle.
	 */
	public void draw(Graphics2D g2d) {
		if (this.isMolderred()) {
			return;
		}
		Point2D startPoint = this.points.getFirst();
		for (int i = 1; i < this.points.size(); i++) {
			Point2D endPoint = this.points.get(i);
			// Lookup relies on Point2D value equality, so two points with equal coordinates share
			// one transparency entry.
			int transparency = this.transparencies.get(endPoint).get();
			if (transparency > 0) {
				g2d.setColor(computeWhite(transparency));
				g2d.draw(new Line2D.Double(startPoint, endPoint));
			}
			startPoint = endPoint;
		}
	}

	/**
	 * Gets a possibly transparent color from an alpha value.
	 * 
	 * @param alpha
	 *            alpha value between 0 and 255.
	 */
	private static synchronized Color computeWhite(int alpha) {
		// Synchronized because the cache is static and shared. Alphas are steps of 5 down from
		// 250, so it holds about 50 colors.
		Integer key = alpha;
		if (COLOR_MAP.containsKey(key)) {
			return COLOR_MAP.get(key);
		}
		Color color = Tools.getAlphaizedColor(Color.WHITE, alpha);
		COLOR_MAP.put(key, color);
		return color;
	}

}
