/*
 * Opens a fixed-size window that shows a one-time render of the project and animates white
 * particle trails that follow the flow interpolated over the stage's mesh triangles. The
 * constructor renders the background, scales speed from the largest flow component, builds a shape
 * per triangle plus their union, seeds up to 500 particles, then starts a thread that advances the
 * particles about every 20 ms and repaints. The thread and the painting component share the
 * particle list and both lock it. A particle dies of age, negative pressure, leaving the mesh,
 * crossing a waterproof screen or finding no triangle; each death queues one replacement, and dead
 * trails fade until removed.
 */
package evrilio.talren.gui.flow;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.apache.commons.math3.geometry.euclidean.twod.Line;
import org.apache.commons.math3.geometry.euclidean.twod.Vector2D;

import evrilio.common.Common;
import evrilio.common.List2;
import evrilio.common.LoggedFrame;
import evrilio.common.LoggedThread;
import evrilio.common.Resource;
import evrilio.common.SecureArea;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.MeshTriangle;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SegmentUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SituationUtils;
import evrilio.talren.business.Stage;
import evrilio.talren.business.WaterproofScreen;
import evrilio.talren.business.paintinfo.PaintInfoBuilder;
import evrilio.talren.gui.GraphicalPanel;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.Renderer;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.paint.AdaptiveStroke;

/**
 * Water particle animator.
 */
public class WaterParticleAnimator extends LoggedFrame {

	/**
	 * Source of the mesh triangles, node pressures, flows and waterproof screens; its current
	 * situation is swapped only while the background is rendered.
	 */
	private final Stage stage;

	/**
	 * Maps project coordinates to base-image pixels; its X scale also turns the 12-pixel speed
	 * budget into model units.
	 */
	private final AffineTransform affineTransform;

	/**
	 * Background rendered once in the constructor and drawn first on every paint.
	 */
	private final BufferedImage baseImage;

	/**
	 * Paints the base image, then every particle trail under the project transform.
	 */
	private final JComponent mainComponent;

	/**
	 * List of current water particles.
	 */
	private final List2<WaterParticle> waterParticles;

	/**
	 * Map from mesh triangle to shapes.
	 */
	private final Map<MeshTriangle, Shape> triangleMap;

	/**
	 * Total shape.
	 */
	private final Shape totalShape;

	/**
	 * Total bounds.
	 */
	private final Rectangle2D totalBounds;

	/**
	 * The amplifying factor.
	 */
	private final double amplifyingFactor;

	/**
	 * Number of particles at each time.
	 */
	private static final int NOMINAL_PARTICLE_COUNT = 500;

	/**
	 * The TWO_PI factor.
	 */
	private static final double TWO_PI = 2 * Math.PI;

	/**
	 * Allows to show negative pressure.
	 */
	private static final boolean NEGATIVE_PRESSURE_VISIBLE = false;

	/**
	 * The shared random object.
	 */
	public static final Random RANDOM = new Random();



	/**
	 * Constructs.
	 */
	public WaterParticleAnimator(Stage stage) {
		// Start time for the initialization duration logged once the window is shown.
		long startTime = System.currentTimeMillis();
		this.stage = stage;

		// Initializes base image.
		this.baseImage = new BufferedImage(
				MainFrame.getMainFrame().getWidth() - 120,
				MainFrame.getMainFrame().getHeight() - 170,
				BufferedImage.TYPE_3BYTE_BGR);
		Graphics2D g2d = this.baseImage.createGraphics();
		// The transform fits the project's graphical bounds into the base image, which is sized
		// from the main frame at construction.
		this.affineTransform = GraphicalPanel.calculateAffineTransform(this.baseImage
				.getWidth(), this.baseImage.getHeight(), ProjectUtils.getProject()
				.getGraphicalBounds(null), true);
		final Situation currentSituation = stage.getCurrentSituation();
		// The background is rendered while the stage holds the null situation, and the saved
		// situation is put back right after, so the stage leaves the constructor in the state it
		// entered.
		stage.setCurrentSituation(SituationUtils.NULL_SITUATION);
		new Renderer().setGraphics2D(g2d).setWidth(
				this.baseImage.getWidth()).setHeight(this.baseImage.getHeight())
				.setAffineTransform(this.affineTransform).setProject(
						ProjectUtils.getProject()).render();
		stage.setCurrentSituation(currentSituation);
		g2d.dispose();

		// Find the maximum water speed.
		double greatestValue = 0d;
		// Finds the largest absolute X or Y flow component over nodes with positive pressure. For
		// example, a largest component of 0.5 and an X scale of 4 pixels per unit give a factor of
		// 12 / 0.5 / 4 = 6, so a particle at that flow moves 0.5 × 6 = 3 units, which is 12
		// pixels, per step.
		for (MeshTriangle triangle : stage.getMeshTriangles()) {
			if (triangle.getNode1().getPressure() > 0d) {
				if (Math.abs(triangle.getNode1FlowX()) > greatestValue) {
					greatestValue = Math.abs(triangle.getNode1FlowX());
				}
				if (Math.abs(triangle.getNode1FlowY()) > greatestValue) {
					greatestValue = Math.abs(triangle.getNode1FlowY());
				}
			}
			if (triangle.getNode2().getPressure() > 0d) {
				if (Math.abs(triangle.getNode2FlowX()) > greatestValue) {
					greatestValue = Math.abs(triangle.getNode2FlowX());
				}
				if (Math.abs(triangle.getNode2FlowY()) > greatestValue) {
					greatestValue = Math.abs(triangle.getNode2FlowY());
				}
			}
			if (triangle.getNode3().getPressure() > 0d) {
				if (Math.abs(triangle.getNode3FlowX()) > greatestValue) {
					greatestValue = Math.abs(triangle.getNode3FlowX());
				}
				if (Math.abs(triangle.getNode3FlowY()) > greatestValue) {
					greatestValue = Math.abs(triangle.getNode3FlowY());
				}
			}
		}
		// The water particle move every 20 ms. Calculate the amplifying factor.
		// 12 pixels default max speed.
		this.amplifyingFactor = 12d / greatestValue / this.affineTransform.getScaleX();

		// Initializes main component.
		this.mainComponent = new JComponent() {
			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				Graphics2D g2d = (Graphics2D) g;
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);
				g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
						RenderingHints.VALUE_STROKE_PURE);
				g2d.setRenderingHint(RenderingHints.KEY_RENDERING,
						RenderingHints.VALUE_RENDER_QUALITY);
				g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
						RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				g2d.setRenderingHint(RenderingHints.KEY_DITHERING,
						RenderingHints.VALUE_DITHER_ENABLE);

				// Paints base image.
				g2d.drawImage(WaterParticleAnimator.this.baseImage, 0, 0,
						null);

				// Trails are stored in model units, so they are drawn under the same transform as
				// the background, plus the fixed centering offset below.
				g2d.transform(WaterParticleAnimator.this.affineTransform);
				// Fixes center.
				g2d.translate(
						WaterParticleAnimator.this.baseImage.getWidth() / 2d +
								6.75d / affineTransform.getScaleX(),
						WaterParticleAnimator.this.baseImage.getHeight() / 2d +
								6.75d / affineTransform.getScaleY());
				// Water particles.
				g2d
						.setStroke(new AdaptiveStroke(PaintInfoBuilder
								.builder(
										WaterParticleAnimator.this.affineTransform
												.getScaleX()).build()));
				// The animation thread changes this list under the same lock, so trails are never
				// drawn while a pass is moving or removing particles.
				synchronized (WaterParticleAnimator.this.waterParticles) {
					for (WaterParticle waterParticle : WaterParticleAnimator.this.waterParticles) {
						waterParticle.draw(g2d);
					}
				}
				// Switches back.
				g2d
						.translate(
								-(double) WaterParticleAnimator.this.baseImage
										.getWidth() / 2d -
										6.75d / affineTransform.getScaleX(),
								-(double) WaterParticleAnimator.this.baseImage
										.getHeight() / 2d -
										6.75d / affineTransform.getScaleY());
				// Undoes the translation and transform so the Graphics is left as it came in; a
				// non-invertible transform leaves it applied.
				try {
					g2d.transform(WaterParticleAnimator.this.affineTransform
							.createInverse());
				} catch (NoninvertibleTransformException e) {
					// Ignored.
				}
			}
		};

		// Initializes dialog.
		final JPanel mainPanel = new JPanel(new BorderLayout());
		this.setContentPane(mainPanel);
		mainPanel.add(this.mainComponent, BorderLayout.CENTER);
		// The frame is 20 px wider and 70 px taller than the base image, both taken from the main
		// frame size; resizing is off so the fixed-size background keeps fitting.
		this.setSize(MainFrame.getMainFrame().getWidth() - 100,
				MainFrame.getMainFrame().getHeight() - 100);
		this.setLocationRelativeTo(MainFrame.getMainFrame());
		this.setResizable(false);
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// Disposing on close makes isVisible false, which ends the animation thread's loop.
		this.setTitle(Resource.getLabel("ecoulement_anime"));

		// Initializes internal lists.
		this.waterParticles = new SmartList<WaterParticle>();
		// Each triangle becomes an area in model coordinates for membership tests; their union
		// tests the whole domain, and its bounds are the box in which new particles are sampled.
		this.triangleMap = new HashMap<MeshTriangle, Shape>();
		SecureArea totalArea = new SecureArea();
		for (MeshTriangle triangle : stage.getMeshTriangles()) {
			Path2D path = new Path2D.Double();
			path.moveTo(triangle.getNode1().getX(), triangle.getNode1().getY());
			path.lineTo(triangle.getNode2().getX(), triangle.getNode2().getY());
			path.lineTo(triangle.getNode3().getX(), triangle.getNode3().getY());
			path.closePath();
			SecureArea area = new SecureArea(path);
			totalArea.add(area);
			this.triangleMap.put(triangle, area);
		}
		this.totalShape = totalArea;
		this.totalBounds = this.totalShape.getBounds2D();

		// Fills initially with particles.
		final boolean canGenerate = this.canGenerateWaterParticle();
		// canGenerate is evaluated once; if false, the window opens with no particles instead of
		// retrying forever. Otherwise random points are tried, and null results discarded, until
		// 500 particles exist.
		while (canGenerate &&
				this.waterParticles.size() < NOMINAL_PARTICLE_COUNT) {
			WaterParticle waterParticle = this.generateWaterParticle();
			if (waterParticle != null) {
				this.waterParticles.add(waterParticle);
			}
		}

		// Icon and visibility.
		this.setIconImage(Toolkit.getDefaultToolkit().createImage(
				Image.class.getResource("talren_icon.png")));
		// The window is shown before the thread starts, since the thread runs only while it is
		// visible.
		this.setVisible(true);
		Common.getLogger().info(
				"WaterParticleAnimator initialization made in " +
						(System.currentTimeMillis() - startTime) + " ms");

		// Repaints periodically.
		new LoggedThread(this, "waterParticleAnimatorThread") {
			@Override
			public void run2() {
				try {
					// One pass per iteration: move particles, request a repaint, then sleep out
					// the rest of a 20 ms period.
					while (WaterParticleAnimator.this.isVisible()) {
						long startTime = System.currentTimeMillis();
						this.loop();
						WaterParticleAnimator.this.repaint();
						long stopTime = System.currentTimeMillis();
						long loopTime = stopTime - startTime;
						// The title shows particle count and passes per second: an 8 ms pass shows
						// 125 and sleeps 12 ms; a 0 ms pass gives infinity, which the int cast
						// turns into Integer.MAX_VALUE.
						WaterParticleAnimator.this
								.setTitle(Resource.getLabel("ecoulement_anime") +
										" [" +
										WaterParticleAnimator.this.waterParticles
												.size() +
										"/" +
										(int) (1000d / loopTime) +
										"]");
						this.sleep(Math.max(20 - loopTime, 0));
					}
				} catch (InterruptedException e) {
					// Ignored.
				} catch (Exception e) {
					// Any other exception is logged and ends the animation thread.
					Common.getLogger().warn(e.toString());
				}
			}

			/**
			 * Manages loop.
			 */
			private void loop() throws Exception {

				// Same lock as the painting component, so a repaint sees either the state before
				// or after a whole pass.
				synchronized (WaterParticleAnimator.this.waterParticles) {

					// Move particles.
					List2<WaterParticle> molderredWaterParticles = new SmartList<WaterParticle>();
					// Counts deaths in this pass; die always returns 1, and each death is replaced
					// after the loop.
					int createCount = 0;
					WATER_PARTICLE_LOOP:
					for (WaterParticle waterParticle : WaterParticleAnimator.this.waterParticles) {

						// Immobile particle.
						if (!waterParticle.isAlive()) {
							// Dead particles only fade; once molder reports the last point fully
							// transparent they are collected and removed after the iteration
							// rather than during it.
							if (!waterParticle.isMolderred()) {
								if (waterParticle.molder()) {
									molderredWaterParticles.add(waterParticle);
								}
							}
							continue WATER_PARTICLE_LOOP;
						}

						// Kills old particles.
						if (waterParticle.mustDie()) {
							// Age limit: more moves than the particle's random death age, which
							// ranges from 40 to 439.
							createCount += waterParticle.die();
							continue WATER_PARTICLE_LOOP;
						}

						// May kill particle if it has negative pressure.
						MeshTriangle currentTriangle = waterParticle
								.getCurrentTriangle();
						Point2D point1 = new Point2D.Double(currentTriangle
								.getNode1().getX(), currentTriangle.getNode1()
								.getY());
						Point2D point2 = new Point2D.Double(currentTriangle
								.getNode2().getX(), currentTriangle.getNode2()
								.getY());
						Point2D point3 = new Point2D.Double(currentTriangle
								.getNode3().getX(), currentTriangle.getNode3()
								.getY());
						Point2D pointM = new Point2D.Double(waterParticle
								.getCurrentX(), waterParticle.getCurrentY());
						// Pressure interpolated at the particle's position from the triangle's
						// three nodes; below zero the particle dies.
						double uM = computeArbitraryValue(pointM, point1,
								point2, point3, currentTriangle.getNode1()
										.getPressure(), currentTriangle
										.getNode2().getPressure(),
								currentTriangle.getNode3().getPressure());
						if (!NEGATIVE_PRESSURE_VISIBLE && uM < 0d) {
							createCount += waterParticle.die();
							continue WATER_PARTICLE_LOOP;
						}

						// Fetches flow.
						double flowXM = computeArbitraryValue(pointM, point1,
								point2, point3, currentTriangle
										.getNode1FlowX(), currentTriangle
										.getNode2FlowX(), currentTriangle
										.getNode3FlowX());
						double flowYM = computeArbitraryValue(pointM, point1,
								point2, point3, currentTriangle
										.getNode1FlowY(), currentTriangle
										.getNode2FlowY(), currentTriangle
										.getNode3FlowY());
						// Displacement is the interpolated flow times the amplifying factor, in
						// model units.
						double dx = flowXM * amplifyingFactor;
						double dy = flowYM * amplifyingFactor;
						double newX = waterParticle.getCurrentX() + dx;
						double newY = waterParticle.getCurrentY() + dy;

						// Out of domain.
						if (!totalShape.contains(newX, newY)) {
							createCount += waterParticle.die();
							continue WATER_PARTICLE_LOOP;
						}

						// Move crosses any water-proof screen.
						for (WaterproofScreen waterproofScreen : stage
								.getWaterproofScreens()) {
							// The particle dies if its start and target fall on different sides of
							// the screen's line and the move segment actually meets the screen
							// segment, so a move past the screen's extension does not count.
							if (Line2D.relativeCCW(waterproofScreen
									.getPoint1X(), waterproofScreen
									.getPoint1Y(), waterproofScreen
									.getPoint2X(), waterproofScreen
									.getPoint2Y(), waterParticle.getCurrentX(),
									waterParticle.getCurrentY()) != Line2D
									.relativeCCW(waterproofScreen
											.getPoint1X(), waterproofScreen
											.getPoint1Y(), waterproofScreen
											.getPoint2X(), waterproofScreen
											.getPoint2Y(), newX, newY) &&
									SegmentUtils
											.getIntersectionPoint(
													waterproofScreen
															.getPoint1X(),
													waterproofScreen
															.getPoint1Y(),
													waterproofScreen
															.getPoint2X(),
													waterproofScreen
															.getPoint2Y(),
													waterParticle
															.getCurrentX(),
													waterParticle
															.getCurrentY(),
													newX,
													newY) != null) {
								createCount += waterParticle.die();
								continue WATER_PARTICLE_LOOP;
							}
						}

						// Change triangle.
						if (!triangleMap.get(currentTriangle).contains(newX,
								newY)) {
							// The target left the current triangle: the first containing triangle
							// is searched in mesh order, and a point found in none kills the
							// particle.
							currentTriangle = null;
							for (MeshTriangle triangle : stage
									.getMeshTriangles()) {
								if (triangleMap.get(triangle).contains(newX,
										newY)) {
									currentTriangle = triangle;
									break;
								}
							}
							if (currentTriangle == null) {
								createCount += waterParticle.die();
								continue WATER_PARTICLE_LOOP;
							}
							waterParticle.setCurrentTriangle(currentTriangle);
						}

						// Moves particle.
						waterParticle.move(dx, dy);
					}

					// Cleans up water particles.
					WaterParticleAnimator.this.waterParticles
							.removeAll(molderredWaterParticles);

					// Creates new particules.
					while (createCount > 0) {
						// Repeats until one particle has been added per death;
						// generateWaterParticle can return null, so this may take several tries.
						WaterParticle newWaterParticle = WaterParticleAnimator.this
								.generateWaterParticle();
						if (newWaterParticle != null) {
							createCount -=
									WaterParticleAnimator.this.waterParticles
											.add(newWaterParticle) ?
											1 :
											0;
						}
					}
				}
			}
		}.start();
	}



	/**
	 * Generates water particle if entry point found.
	 */
	private WaterParticle generateWaterParticle() {
		// Uniform random point in the union's bounds; it is rejected with null if it lies outside
		// the union, in no triangle, or at negative interpolated pressure.
		double x = RANDOM.nextDouble() * totalBounds.getWidth() +
				totalBounds.getX();
		double y = RANDOM.nextDouble() * totalBounds.getHeight() +
				totalBounds.getY();
		if (!totalShape.contains(x, y)) {
			return null;
		}
		MeshTriangle foundTriangle = null;
		for (MeshTriangle triangle : this.stage.getMeshTriangles()) {
			if (this.triangleMap.get(triangle).contains(x, y)) {
				foundTriangle = triangle;
				break;
			}
		}
		if (foundTriangle == null) {
			return null;
		}
		Point2D point1 = new Point2D.Double(foundTriangle.getNode1().getX(),
				foundTriangle.getNode1().getY());
		Point2D point2 = new Point2D.Double(foundTriangle.getNode2().getX(),
				foundTriangle.getNode2().getY());
		Point2D point3 = new Point2D.Double(foundTriangle.getNode3().getX(),
				foundTriangle.getNode3().getY());
		Point2D pointM = new Point2D.Double(x, y);
		double uM = computeArbitraryValue(pointM, point1, point2, point3,
				foundTriangle.getNode1().getPressure(), foundTriangle.getNode2()
						.getPressure(), foundTriangle.getNode3().getPressure());
		if (!NEGATIVE_PRESSURE_VISIBLE && uM < 0d) {
			return null;
		}
		return new WaterParticle(x, y, foundTriangle);
	}

	/**
	 * Tells whether some triangle may yield a water particle: one node has a positive pressure,
	 * or all three are zero, where every point is at a non-negative pressure.
	 */
	private boolean canGenerateWaterParticle() {
		for (MeshTriangle triangle : this.stage.getMeshTriangles()) {
			// With negative pressure shown, any triangle qualifies.
			if (NEGATIVE_PRESSURE_VISIBLE ||
					triangle.getNode1().getPressure() > 0d ||
					triangle.getNode2().getPressure() > 0d ||
					triangle.getNode3().getPressure() > 0d ||
					(triangle.getNode1().getPressure() == 0d &&
							triangle.getNode2().getPressure() == 0d &&
							triangle.getNode3().getPressure() == 0d)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Computes arbitrary value.
	 */
	private static double computeArbitraryValue(Point2D pointM,
			Point2D point1, Point2D point2, Point2D point3,
			double value1, double value2, double value3) {
		double absoluteAngle12 = Tools.getAbsoluteAngle(point1, point2);
		double ratio1 = //
		((Tools.getAbsoluteAngle(point1, pointM) - absoluteAngle12 + TWO_PI) %
				TWO_PI) //
				/ //
				((Tools.getAbsoluteAngle(point1, point3) - absoluteAngle12 + TWO_PI) %
						TWO_PI);
		Line line1M = new Line(new Vector2D(point1.getX(), point1.getY()),
				new Vector2D(pointM.getX(), pointM.getY()), 1E-10);
		Line line23 = new Line(new Vector2D(point2.getX(), point2.getY()),
				new Vector2D(point3.getX(), point3.getY()), 1E-10);
		Vector2D intersection = line1M.intersection(line23);
		// Parallel lines have no intersection; the value then falls back to 0.
		if (intersection == null) {
			System.out.println("null intersection");
			return 0d;
		}
		double ratio2 = point1.distance(pointM) /
				point1.distance(intersection.getX(), intersection.getY());
		return (value1 * (1d - ratio2) +
				(value2 * (1d - ratio1) + value3 * ratio1) * ratio2);
	}

}
