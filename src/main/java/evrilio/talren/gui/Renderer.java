/*
 * Draws one frame of the project view into a caller-supplied Graphics2D. Chained setters collect
 * the graphics, pixel size, view transform, project, selection, tool and mouse position, and
 * render checks them before calling renderImpl. renderImpl paints in layers: a white background,
 * then the project and the active tool in world space (view transform plus a centring
 * translation). It then returns to pixel space for the overlays: origin axes, status labels,
 * isovalue legend, grid, mouse crosshair, rulers, coordinate readout, hover list and selection
 * name. Static helpers map pixels back to world coordinates, format ruler labels and choose which
 * hundredth-unit graduations to keep. Nothing resets the fields after a render, so an instance
 * keeps every value for the next call, including a finalScale that was filled in by default.
 */
package evrilio.talren.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import evrilio.common.Common;
import evrilio.common.GUIFactory;
import evrilio.common.GradientManager;
import evrilio.common.RainbowManager;
import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.common.mesh.IsovalueContainer;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.InterstitialPressureMeshIsovalueType;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.StandardStage;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.paintinfo.PaintInfoBuilder;
import evrilio.talren.gui.paint.AnchorLocation;
import evrilio.talren.gui.paint.FontShape;
import evrilio.talren.gui.painter.ProjectPainter;
import evrilio.talren.gui.task.InterstitialPressureMeshIsovalueCompilationTask;
import evrilio.talren.gui.tool.ComboPoint;
import evrilio.talren.gui.tool.Tool;
import evrilio.talren.gui.tool.ToolContextBuilder;
import evrilio.talren.kernel.KernelManager;

/**
 * Every setter stores one input and returns this, so a caller can chain them and finish with
 * render.
 */
public final class Renderer
{
	private Graphics2D g2d = null;
	/**
	 * -1 means "not given" and is the only value render rejects, so zero or other negative sizes
	 * pass its check.
	 */
	private int width = -1;
	private int height = -1;
	private AffineTransform affineTransform = null;
	/**
	 * NaN means "not given"; render then copies the transform's x scale here, and that value stays
	 * for later renders.
	 */
	private double finalScale = Double.NaN;
	private Project project = null;
	private Paintable selectedPaintable = null;
	private Tool currentTool = null;
	/**
	 * Pixel position inside the component; null turns off the crosshair, the coordinate readout
	 * and the hover list.
	 */
	private Point mousePosition = null;
	/**
	 * When true, the rulers and the dev label are skipped, and the grid is laid out as if there
	 * were no rulers.
	 */
	private boolean thumbnailDrawing = false;
	private boolean printDrawing = false;

	public Renderer setGraphics2D(Graphics2D g2d)
	{
		this.g2d = g2d;
		return this;
	}

	public Renderer setWidth(int width)
	{
		this.width = width;
		return this;
	}

	public Renderer setHeight(int height)
	{
		this.height = height;
		return this;
	}

	public Renderer setWidthAndHeight(int width, int height)
	{
		this.width = width;
		this.height = height;
		return this;
	}

	/**
	 * Reads dimensions directly, so a null argument throws NullPointerException.
	 */
	public Renderer setWidthAndHeight(Dimension dimensions)
	{
		this.width = dimensions.width;
		this.height = dimensions.height;
		return this;
	}

	public Renderer setAffineTransform(AffineTransform affineTransform)
	{
		this.affineTransform = affineTransform;
		return this;
	}

	public Renderer setFinalScale(double finalScale)
	{
		this.finalScale = finalScale;
		return this;
	}

	public Renderer setProject(Project project)
	{
		this.project = project;
		return this;
	}

	public Renderer setSelectedPaintable(Paintable selectedPaintable)
	{
		this.selectedPaintable = selectedPaintable;
		return this;
	}

	public Renderer setCurrentTool(Tool currentTool)
	{
		this.currentTool = currentTool;
		return this;
	}

	public Renderer setMousePosition(Point mousePosition)
	{
		this.mousePosition = mousePosition;
		return this;
	}

	public Renderer setThumbnailDrawing(boolean thumbnailDrawing)
	{
		this.thumbnailDrawing = thumbnailDrawing;
		return this;
	}

	public Renderer setPrintDrawing(boolean printDrawing)
	{
		this.printDrawing = printDrawing;
		return this;
	}

	/**
	 * Returns false if painting fails after the checks (the error is already logged), and throws
	 * IllegalArgumentException for a missing graphics, size, transform or project. finalScale is
	 * filled in before the project check, so a call that then fails on a null project has still
	 * changed finalScale.
	 */
	public boolean render()
	{
		if (this.g2d == null)
			throw new IllegalArgumentException("Graphics2D must be not null");

		if (this.width == -1 || this.height == -1)
			throw new IllegalArgumentException("width and height must be specified");

		if (this.affineTransform == null)
			throw new IllegalArgumentException("Affine transform must be not null");

		if (Double.isNaN(this.finalScale))
			this.finalScale = this.affineTransform.getScaleX();

		if (this.project == null)
			throw new IllegalArgumentException("Project must be not null");

		return renderImpl();
	}

	/**
	 * Any exception is caught, logged against the main frame and turned into false. Whatever was
	 * drawn before the failure stays on the Graphics2D. If the failure happens before the inverse
	 * transform is applied, the view transform also stays on it.
	 */
	private boolean renderImpl()
	{
		try
		{
			// These hints are set on the caller's Graphics2D and are still in force after return.
			this.g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			this.g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
			this.g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			this.g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			this.g2d.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
			this.g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);

			this.g2d.setColor(Color.WHITE);
			this.g2d.setStroke(SIMPLE_STROKE);
			// Filled before any transform so that it covers exactly the width × height pixel area.
			this.g2d.fillRect(0, 0, this.width, this.height);

			this.g2d.transform(this.affineTransform);
			// The Graphics2D applies this translation before the view transform, so the 6.75/scale
			// part becomes 6.75 pixels on screen at any zoom. Example: width 800 and scale 2 give
			// a shift of 400 + 3.375 in world units. getRealCoordinates subtracts the same 6.75
			// pixels, so the two must change together.
			this.g2d.translate(this.width / 2d + 6.75d / this.affineTransform.getScaleX(), this.height / 2d + 6.75d / this.affineTransform.getScaleY());

			// On définit les informations nécessaires à la peinture
			Dimension dimensions = new Dimension(this.width, this.height);
			// The same PaintInfo is given to the project painter, to the tool's paint and to the
			// hover query below, so all three see one scale and one set of bounds.
			PaintInfo paintInfo = PaintInfoBuilder.builder(this.finalScale)
					.setCurrentAffineTransform(this.affineTransform)
					.setPaintZoneDimensions(dimensions)
					.setRealBoundsFrom(this.affineTransform, dimensions)
					.setSelectedPaintable(this.selectedPaintable)
					.setMousePosition(this.mousePosition)
					.setThumbnailDrawing(this.thumbnailDrawing)
					.setPrintDrawing(this.printDrawing)
					.build();

			// Peinture du projet
			new ProjectPainter(this.project).paint(this.g2d, paintInfo);

			// A failing tool is only logged as a warning, so the rest of the frame is still drawn.
			if (this.currentTool != null)
			{
				try
				{
					this.currentTool.paint(ToolContextBuilder.builder().setGraphics2D(this.g2d).setSelectedPaintable(this.selectedPaintable).setPaintInfo(paintInfo).buildForPaint());
				}
				catch (final Exception e)
				{
					Common.getLogger().warn("Exception when drawing tool " + this.currentTool.getClass().getSimpleName() + ": " + e.toString());
				}
			}

			// Undoes the two steps in reverse order (translation, then the transform). This puts
			// the overlays back in the pixel space where drawing started. createInverse may throw
			// NoninvertibleTransformException, which the handler at the end catches.
			this.g2d.translate(-(double)this.width / 2d - 6.75d / this.affineTransform.getScaleX(), -(double)this.height / 2d - 6.75d / this.affineTransform.getScaleY());

			this.g2d.transform(this.affineTransform.createInverse());

			// Applies the same translation and transform to the point (0,0), which gives the pixel
			// position of the world origin.
			final Point2D centerTOrigin = new Point2D.Double(this.width / 2d + 6.75d / this.affineTransform.getScaleX(), this.height / 2d + 6.75d / this.affineTransform.getScaleY());
			this.affineTransform.transform(centerTOrigin, centerTOrigin);

			// The axes extend AXIS_LENGTH pixels to the right and upward. So the origin may sit up
			// to 70 px left of the view or 70 px below it while part of an axis is still visible;
			// outside those limits nothing is drawn.
			if (centerTOrigin.getX() < -AXIS_LENGTH || centerTOrigin.getX() > this.width || centerTOrigin.getY() < 0d || centerTOrigin.getY() > this.height + AXIS_LENGTH)
			{}
			else
			{
				this.g2d.setColor(TRANSLUCENT_BLACK);
				this.g2d.setStroke(DOUBLE_STROKE);

				// ABSCISSE
				this.g2d.draw(new Line2D.Double(centerTOrigin.getX(), centerTOrigin.getY(), centerTOrigin.getX() + AXIS_LENGTH - 15d, centerTOrigin.getY()));
				// ORDONNEE
				this.g2d.draw(new Line2D.Double(centerTOrigin.getX(), centerTOrigin.getY(), centerTOrigin.getX(), centerTOrigin.getY() - AXIS_LENGTH + 15d));

				// ABSCISSE
				final Path2D flecheX = new Path2D.Double();
				// Arrowhead: a triangle 15 px long and 12 px wide whose tip is at the full axis
				// length.
				flecheX.moveTo(centerTOrigin.getX() + AXIS_LENGTH, centerTOrigin.getY());
				flecheX.lineTo(centerTOrigin.getX() + AXIS_LENGTH - 15d, centerTOrigin.getY() + 6d);
				flecheX.lineTo(centerTOrigin.getX() + AXIS_LENGTH - 15d, centerTOrigin.getY() - 6d);
				flecheX.closePath();
				this.g2d.fill(flecheX);

				// ORDONNEE
				final Path2D flecheY = new Path2D.Double();
				flecheY.moveTo(centerTOrigin.getX(), centerTOrigin.getY() - AXIS_LENGTH);
				flecheY.lineTo(centerTOrigin.getX() + 6d, centerTOrigin.getY() - AXIS_LENGTH + 15d);
				flecheY.lineTo(centerTOrigin.getX() - 6d, centerTOrigin.getY() - AXIS_LENGTH + 15d);
				flecheY.closePath();
				this.g2d.fill(flecheY);

				this.g2d.setFont(FONT_14);
				this.g2d.drawString("0", (int)centerTOrigin.getX() - 10, (int)centerTOrigin.getY() + 10);
				this.g2d.drawString("x", (int)(centerTOrigin.getX() + AXIS_LENGTH) - 23, (int)centerTOrigin.getY() + 12);
				this.g2d.drawString("y", (int)centerTOrigin.getX() - 10, (int)(centerTOrigin.getY() - AXIS_LENGTH) + 25);
			}

			this.g2d.setFont(FONT_14);
			this.g2d.setStroke(SIMPLE_STROKE);
			this.g2d.setColor(Color.BLACK);
			// isNull is checked first so that the example-file flag is only read for a real
			// project.
			if (!this.project.isNull() && this.project.isExampleFile())
				this.g2d.drawString(Resource.getLabel("fichier_exemple"), 30, 35);

			this.g2d.setFont(FONT_26);
			this.g2d.setStroke(SIMPLE_STROKE);
			this.g2d.setColor(Color.BLACK);
			// Shown only in dev builds and never in thumbnails; the label depends on which kernel
			// shouldUseNewKernel picks for this project.
			if (!this.project.isNull() && KernelManager.DEV && !this.thumbnailDrawing)
				if (KernelManager.shouldUseNewKernel(this.project, null))
					this.g2d.drawString("Moteur v6", 30, 55);
				else
					this.g2d.drawString("Moteur v5", 30, 55);

			// The legend needs all of these: a current stage of one of the two
			// interstitial-pressure mesh types, with isovalues visible, that is a StandardStage;
			// no isovalue compilation running; non-empty mesh and isovalue triangle lists; and a
			// zone map that is not "empty but calculated".
			if (!this.project.isNull() && this.project.getCurrentStage() != null && (this.project.getCurrentStage().getHydraulicConditionType() == HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH
					|| this.project.getCurrentStage().getHydraulicConditionType() == HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH)
					&& this.project.getCurrentStage().isIsovalueVisible() && this.project.getCurrentStage() instanceof StandardStage
					&& !InterstitialPressureMeshIsovalueCompilationTask.isAlreadyCompiling() && !this.project.getCurrentStage().getMeshTrianglesAsOriginalList().isEmpty()
					&& !this.project.getCurrentStage().getIsovalueTrianglesAsOriginalList().isEmpty() && !this.project.getCurrentStage().getIsovalueZoneMap().isEmptyButCalculated())
			{
				// The font is saved here and restored at the end of the legend, so later text
				// keeps its font.
				final Font tempFont = this.g2d.getFont();
				this.g2d.setFont(FONT_12);

				// Layout: a white panel 130 px wide starting 140 px from the right edge, and a
				// colour bar from x = width-50 to width-20. The bar's bottom is capped at 400 or
				// height-20. Example: height 300 gives yMax 280 and a bar 200 px tall. If
				// height-20 is below 80, the row loop draws nothing.
				final int leftMargin = this.width - 140;
				final int yMin = 80;
				final int yMax = Math.min(this.height - 20, 400);

				this.g2d.setColor(Color.WHITE);
				this.g2d.fillRect(leftMargin, yMin - 30, 130, yMax - yMin + 40);
				this.g2d.setColor(Color.GRAY);
				this.g2d.drawRect(leftMargin, yMin - 30, 130, yMax - yMin + 40);

				this.g2d.drawRect(this.width - 50, yMin, 30, yMax - yMin);

				this.g2d.setColor(Color.BLACK);
				this.g2d.drawString(this.project.getCurrentStage().getInterstitialPressureMeshIsovalueType().toString(), this.width - 135, yMin - 15);

				for (int y = yMin; y <= yMax; y++)
				{
					// Maps row y linearly from isovalueMax at the top to isovalueMin at the
					// bottom. Example: rows 80..280 and range 0..10 give y = 180 → (1 − 0.5) × 10
					// + 0 = 5.
					final double y_ = (1 - (double)(y - yMin) / (yMax - yMin)) * (this.project.getCurrentStage().getIsovalueMax() - this.project.getCurrentStage().getIsovalueMin()) + this.project.getCurrentStage().getIsovalueMin();
					Color color;
					if (this.project.getCurrentStage().isGradientMode())
					{
						GradientManager gradientManager;
						try
						{
							// A manager is built for every row. It uses the reversed colour list
							// over min .. min + (max−min)/1.001, which ends just below max (0..10
							// gives 0..9.99). If the constructor throws, a fixed range −2..−1 is
							// used so that a colour is still produced.
							gradientManager = new GradientManager(Tools.reverseArray(IsovalueContainer.GRADIENT_COLORS2), this.project.getCurrentStage().getIsovalueMin(), this.project.getCurrentStage().getIsovalueMin()
									+ (this.project.getCurrentStage().getIsovalueMax() - this.project.getCurrentStage().getIsovalueMin()) / 1.001d);
						}
						catch (final Exception e)
						{
							gradientManager = new GradientManager(Tools.reverseArray(IsovalueContainer.GRADIENT_COLORS2), -2d, -1d);
						}
						color = gradientManager.getColorForValue(y_, true);
					}
					else
					{
						RainbowManager rainbowManager;
						try
						{
							rainbowManager = new RainbowManager(Tools.reverseArray(IsovalueContainer.RAINBOW_COLORS2), this.project.getCurrentStage().getIsovalueMin(), this.project.getCurrentStage().getIsovalueMin()
									+ (this.project.getCurrentStage().getIsovalueMax() - this.project.getCurrentStage().getIsovalueMin()) / 1.001d);
						}
						catch (final Exception e)
						{
							rainbowManager = new RainbowManager(Tools.reverseArray(IsovalueContainer.RAINBOW_COLORS2), -2d, -1d);
						}
						color = rainbowManager.getColorForValue(y_);
					}

					// Alpha is scaled by 255/200 and capped: alpha 100 becomes 127, and any alpha
					// from 200 up becomes 255.
					this.g2d.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), Math.min(255, (int)(color.getAlpha() * 255d / 200d))));
					this.g2d.drawLine(this.width - 50, y, this.width - 20, y);
				}

				final int stepCount = 9;
				this.g2d.setColor(Color.BLACK);
				for (int i = 0; i < stepCount; i++)
				{
					// Nine evenly spaced ticks including both ends. Example: rows 80..280 put them
					// at 80, 105, 130 … 280. Each tick's label is found with the same row-to-value
					// mapping as the bar.
					final int y = (int)((double)i / (stepCount - 1) * (yMax - yMin) + yMin);

					this.g2d.drawLine(this.width - 60, y, this.width - 50, y);

					final double y_ = (1 - (double)(y - yMin) / (yMax - yMin)) * (this.project.getCurrentStage().getIsovalueMax() - this.project.getCurrentStage().getIsovalueMin()) + this.project.getCurrentStage().getIsovalueMin();
					// The unit is the project's pressure unit for the PRESSURE isovalue type and
					// "m" for every other type.
					final String string = GUIFactory.DECIMAL_FORMATTER_00.format(y_) + " "
							+ (this.project.getCurrentStage().getInterstitialPressureMeshIsovalueType() == InterstitialPressureMeshIsovalueType.PRESSURE ? this.project.getUnitSystem().getPressureUnitString() : "m");
					final double stringWidth = Tools.getStringWidth(string, this.g2d.getFont(), this.g2d.getFontRenderContext());
					// Right-aligned so that the rounded-up text width ends 65 px from the right
					// edge, just left of the tick.
					this.g2d.drawString(string, this.width - 65 - (int)Math.ceil(stringWidth), y + 3);
				}

				this.g2d.setFont(tempFont);
			}

			if (this.project.isGridEnabled())
			{
				this.g2d.setColor(MESH_COLOR);

				Point2D upperLeftPoint;
				// When rulers are shown, the visible area starts RULE_THICKNESS pixels in from the
				// top-left corner. inverseTransform can throw NoninvertibleTransformException,
				// which the handler at the end catches.
				if (this.project.isRulesEnabled() && !this.thumbnailDrawing)
				{
					upperLeftPoint = this.affineTransform.inverseTransform(new Point2D.Double(RULE_THICKNESS, RULE_THICKNESS), null);
				}
				else
				{
					upperLeftPoint = this.affineTransform.inverseTransform(new Point2D.Double(), null);
				}
				// Removes the half-size centring and negates y, so this corner is in world units
				// with y increasing upward.
				upperLeftPoint.setLocation(upperLeftPoint.getX() - this.width / 2d, -(upperLeftPoint.getY() - this.height / 2d));

				Point2D lowerRightPoint = this.affineTransform.inverseTransform(new Point2D.Double(this.width, this.height), null);
				lowerRightPoint.setLocation(lowerRightPoint.getX() - this.width / 2d, -(lowerRightPoint.getY() - this.height / 2d));

				if (this.project.isGridAutoSize())
				{
					// Grid indices count hundredths of a world unit. Example: ulX = 1.234 at scale
					// 100 gives ceil((1.234 − 0.0675) × 100) = 117. The y indices use negated
					// world y, so they increase down the screen.
					final int firstX = (int)Math.ceil((upperLeftPoint.getX() - 6.75d / this.affineTransform.getScaleX()) * 100d);
					final int lastX = (int)Math.floor(lowerRightPoint.getX() * 100d);
					final int firstY = (int)Math.ceil((-upperLeftPoint.getY() - 6.75d / this.affineTransform.getScaleY()) * 100d);
					final int lastY = (int)Math.floor(-lowerRightPoint.getY() * 100d);

					// Number of hundredth steps per 45 pixels; isDecimated rounds it up to the
					// next POSSIBLE_DECIMATIONS entry, so drawn lines end up at least about 45 px
					// apart. Example: 2000 steps across 900 px gives 100, so one line per whole
					// unit.
					int decimation = (int)(45d * (lastX - firstX) / this.width);
					if (decimation < 1)
						decimation = 1;

					// TRANSVERSALES
					for (int x = firstX; x <= lastX; x++)
					{
						if (!isDecimated(x, decimation, POSSIBLE_DECIMATIONS))
						{
							// Linear map from the world span [ulX, lrX] onto the pixels from
							// RULE_THICKNESS to width, plus the 6.75 px offset used when painting.
							final double realX = (x / 100d - upperLeftPoint.getX()) / (lowerRightPoint.getX() - upperLeftPoint.getX()) * (this.width - RULE_THICKNESS) + RULE_THICKNESS + 6.75d;
							// Lines start one pixel below the ruler band.
							this.g2d.draw(new Line2D.Double(realX, RULE_THICKNESS + 1d, realX, this.height));
						}
					}

					// LONGITUDINALES
					for (int y = firstY; y <= lastY; y++)
					{
						if (!isDecimated(y, decimation, POSSIBLE_DECIMATIONS))
						{
							// y is negated world y, so y/100 + ulY is the distance below the top
							// edge in world units. That distance is mapped onto the height below
							// the ruler.
							final double realY = (y / 100d + upperLeftPoint.getY()) / (-lowerRightPoint.getY() + upperLeftPoint.getY()) * (this.height - RULE_THICKNESS) + RULE_THICKNESS + 6.75d;
							this.g2d.draw(new Line2D.Double(RULE_THICKNESS + 1d, realY, this.width, realY));
						}
					}
				}
				else
				{
					// TRANSVERSALES
					double gridSize = this.project.getGridSize();
					// Lines are drawn only if there would be fewer than width/4 of them, about one
					// per 4 px (fewer than 200 at width 800). A grid size of 0 gives an infinite
					// or NaN count, so nothing is drawn.
					if ((lowerRightPoint.getX() - upperLeftPoint.getX()) / gridSize < this.width / 4d)
						if (this.project.isRulesEnabled() && !this.thumbnailDrawing)
							for (double x = upperLeftPoint.getX() - upperLeftPoint.getX() % gridSize - gridSize * 2d; x < lowerRightPoint.getX(); x += gridSize)
							{
								final double realX = (x - upperLeftPoint.getX()) / (lowerRightPoint.getX() - upperLeftPoint.getX()) * (this.width - RULE_THICKNESS) + RULE_THICKNESS + 6.75d;
								this.g2d.draw(new Line2D.Double(realX, RULE_THICKNESS + 1d, realX, this.height));
							}
						else
							for (double x = upperLeftPoint.getX() - upperLeftPoint.getX() % gridSize - gridSize * 2d; x < lowerRightPoint.getX(); x += gridSize)
							{
								// With no rulers the whole width is used and lines run from the
								// top edge.
								final double realX = (x - upperLeftPoint.getX()) / (lowerRightPoint.getX() - upperLeftPoint.getX()) * this.width + 6.75d;
								this.g2d.draw(new Line2D.Double(realX, 0d, realX, this.height));
							}

					// LONGITUDINALES
					if ((upperLeftPoint.getY() - lowerRightPoint.getY()) / gridSize < this.height / 4d)
						if (this.project.isRulesEnabled() && !this.thumbnailDrawing)
							for (double y = -upperLeftPoint.getY() + upperLeftPoint.getY() % gridSize - gridSize * 2d; y < -lowerRightPoint.getY(); y += gridSize)
							{
								final double realY = (y + upperLeftPoint.getY()) / (-lowerRightPoint.getY() + upperLeftPoint.getY()) * (this.height - RULE_THICKNESS) + RULE_THICKNESS + 6.75d;
								this.g2d.draw(new Line2D.Double(RULE_THICKNESS + 1d, realY, this.width, realY));
							}
						else
							for (double y = -upperLeftPoint.getY() + upperLeftPoint.getY() % gridSize - gridSize * 2d; y < -lowerRightPoint.getY(); y += gridSize)
							{
								final double realY = (y + upperLeftPoint.getY()) / (-lowerRightPoint.getY() + upperLeftPoint.getY()) * this.height + 6.75d;
								this.g2d.draw(new Line2D.Double(0d, realY, this.width, realY));
							}
				}
			}

			if (this.mousePosition != null)
			{
				this.g2d.setColor(MOUSE_LINE_COLOR);
				// The +0.5 centres the one-pixel line on the mouse pixel.
				this.g2d.draw(new Line2D.Double(this.mousePosition.getX() + 0.5d, 0d, this.mousePosition.getX() + 0.5d, this.height));
				this.g2d.draw(new Line2D.Double(0d, this.mousePosition.getY() + 0.5d, this.width, this.mousePosition.getY() + 0.5d));
			}

			this.g2d.setColor(LATERAL_RULE_BACKGROUND_COLOR);
			// The rulers are painted after the grid and the crosshair, so their bands cover both.
			if (this.project.isRulesEnabled() && !this.thumbnailDrawing)
			{
				this.g2d.fill(new Rectangle2D.Double(0d, 0d, this.width, RULE_THICKNESS + 1d));
				this.g2d.fill(new Rectangle2D.Double(0d, 0d, RULE_THICKNESS, this.height + 1d));

				this.g2d.setColor(Color.DARK_GRAY);
				this.g2d.draw(new Line2D.Double(RULE_THICKNESS, RULE_THICKNESS, this.width, RULE_THICKNESS));
				this.g2d.draw(new Line2D.Double(RULE_THICKNESS, RULE_THICKNESS, RULE_THICKNESS, this.height));

				Point2D upperLeftPoint = this.affineTransform.inverseTransform(new Point2D.Double(RULE_THICKNESS, RULE_THICKNESS), null);
				upperLeftPoint.setLocation(upperLeftPoint.getX() - this.width / 2d, -(upperLeftPoint.getY() - this.height / 2d));

				final Point2D lowerRightPoint = this.affineTransform.inverseTransform(new Point2D.Double(this.width, this.height), null);
				lowerRightPoint.setLocation(lowerRightPoint.getX() - this.width / 2d, -(lowerRightPoint.getY() - this.height / 2d));

				final int firstX = (int)Math.ceil((upperLeftPoint.getX() - 6.75d / this.affineTransform.getScaleX()) * 100d);
				final int lastX = (int)Math.floor(lowerRightPoint.getX() * 100d);
				final int firstY = (int)Math.ceil((-upperLeftPoint.getY() - 6.75d / this.affineTransform.getScaleY()) * 100d);
				final int lastY = (int)Math.floor(-lowerRightPoint.getY() * 100d);

				// Same formula as the automatic grid, so ruler ticks line up with automatic grid
				// lines.
				int decimation = (int)(45d * (lastX - firstX) / this.width);
				if (decimation < 1)
					decimation = 1;

				// TRANSVERSALES
				final int ladderHeight = 12;
				for (int x = firstX; x <= lastX; x++)
				{
					// Whole units (multiples of 100) are always visited, so they still get a short
					// tick when decimated.
					if (x % 100 == 0 || !isDecimated(x, decimation, POSSIBLE_DECIMATIONS))
					{
						final double realX = (x / 100d - upperLeftPoint.getX()) / (lowerRightPoint.getX() - upperLeftPoint.getX()) * (this.width - RULE_THICKNESS) + RULE_THICKNESS + 6.75d;

						final String string = getSpecialStringFor(x);
						final double stringWidth = Tools.getStringWidth(string, this.g2d.getFont(), this.g2d.getFontRenderContext());

						float grayFactor = 0;
						if (realX < RULE_THICKNESS + FADING_EFFECT_LENGTH)
						{
							// Fades ticks near either end over 20 px toward gray 0.9 (about
							// 230/255), which blends into the ruler background. Example: realX =
							// RULE_THICKNESS + 5 gives (1 − 5/20) × 0.9 = 0.675.
							grayFactor = (1 - (float)((realX - RULE_THICKNESS) / FADING_EFFECT_LENGTH)) * LATERAL_RULE_BACKGROUND_GRAY_FACTOR;
						}
						if (realX > this.width - FADING_EFFECT_LENGTH)
						{
							grayFactor = (float)((realX - this.width + FADING_EFFECT_LENGTH) / FADING_EFFECT_LENGTH) * LATERAL_RULE_BACKGROUND_GRAY_FACTOR;
						}

						grayFactor = Tools.restrict(grayFactor, 0f, 1f);
						this.g2d.setColor(new Color(grayFactor, grayFactor, grayFactor));

						boolean decimated = isDecimated(x, decimation, POSSIBLE_DECIMATIONS);
						// Kept graduations get a full 3.5 px tick; decimated whole units get a
						// tick one third as long.
						if (!decimated)
							this.g2d.draw(new Line2D.Double(realX, RULE_THICKNESS - 1d, realX, RULE_THICKNESS - GRADUATION_LENGTH));
						else if (x % 100 == 0)
							this.g2d.draw(new Line2D.Double(realX, RULE_THICKNESS - 1d, realX, RULE_THICKNESS - GRADUATION_LENGTH / 3));

						// The fade is worked out again from the label's edges rather than its
						// centre, because the text is wider than the tick.
						if (realX - stringWidth / 2d < RULE_THICKNESS + FADING_EFFECT_LENGTH)
						{
							grayFactor = (1 - (float)((realX - stringWidth / 2d - RULE_THICKNESS) / FADING_EFFECT_LENGTH)) * LATERAL_RULE_BACKGROUND_GRAY_FACTOR;
						}
						if (realX + stringWidth / 2d > this.width - FADING_EFFECT_LENGTH)
						{
							grayFactor = (float)((realX + stringWidth / 2d - this.width + FADING_EFFECT_LENGTH) / FADING_EFFECT_LENGTH) * LATERAL_RULE_BACKGROUND_GRAY_FACTOR;
						}

						grayFactor = Tools.restrict(grayFactor, 0f, 1f);
						this.g2d.setColor(new Color(grayFactor, grayFactor, grayFactor));

						// A label is drawn only if it fits completely between the ruler corner and
						// the far edge, and only for kept graduations.
						if (realX - stringWidth / 2d > RULE_THICKNESS && realX + stringWidth / 2d < this.width && !decimated)
						{
							this.g2d.fill(new FontShape(string, realX, RULE_THICKNESS - 8, ladderHeight - 2.5, AnchorLocation.BOTH_AXES_CENTERED, this.g2d));
						}
					}
				}

				// LONGITUDINALES
				for (int y = firstY; y <= lastY; y++)
				{
					if (y % 100 == 0 || !isDecimated(y, decimation, POSSIBLE_DECIMATIONS))
					{
						final double realY = (y / 100d + upperLeftPoint.getY()) / (-lowerRightPoint.getY() + upperLeftPoint.getY()) * (this.height - RULE_THICKNESS) + RULE_THICKNESS + 6.75d;

						// y counts downward, so it is negated to label the real world y.
						final String string = getSpecialStringFor(-y);
						final double stringWidth = Tools.getStringWidth(string, this.g2d.getFont(), this.g2d.getFontRenderContext());

						float grayFactor = 0;
						if (realY < RULE_THICKNESS + FADING_EFFECT_LENGTH)
						{
							grayFactor = (1 - (float)((realY - RULE_THICKNESS) / FADING_EFFECT_LENGTH)) * LATERAL_RULE_BACKGROUND_GRAY_FACTOR;
						}

						if (realY > this.height - FADING_EFFECT_LENGTH)
						{
							grayFactor = (float)((realY - this.height + FADING_EFFECT_LENGTH) / FADING_EFFECT_LENGTH) * LATERAL_RULE_BACKGROUND_GRAY_FACTOR;
						}

						grayFactor = Tools.restrict(grayFactor, 0f, 1f);
						this.g2d.setColor(new Color(grayFactor, grayFactor, grayFactor));

						boolean decimated = isDecimated(y, decimation, POSSIBLE_DECIMATIONS);
						if (!decimated)
							this.g2d.draw(new Line2D.Double(RULE_THICKNESS - GRADUATION_LENGTH, realY, RULE_THICKNESS - 1d, realY));
						else if (y % 100 == 0)
							this.g2d.draw(new Line2D.Double(RULE_THICKNESS - GRADUATION_LENGTH / 3, realY, RULE_THICKNESS - 1d, realY));

						if (realY - stringWidth / 2d < RULE_THICKNESS + FADING_EFFECT_LENGTH)
						{
							grayFactor = (1 - (float)((realY - stringWidth / 2d - RULE_THICKNESS) / FADING_EFFECT_LENGTH)) * LATERAL_RULE_BACKGROUND_GRAY_FACTOR;
						}

						if (realY + stringWidth / 2d > this.height - FADING_EFFECT_LENGTH)
						{
							grayFactor = (float)((realY + stringWidth / 2d - this.height + FADING_EFFECT_LENGTH) / FADING_EFFECT_LENGTH) * LATERAL_RULE_BACKGROUND_GRAY_FACTOR;
						}

						grayFactor = Tools.restrict(grayFactor, 0f, 1f);
						this.g2d.setColor(new Color(grayFactor, grayFactor, grayFactor));

						if (realY - stringWidth / 2d > RULE_THICKNESS && realY + stringWidth / 2d < this.height && !decimated)
						{
							// Texte vertical : rotation d'un quart de tour dans le sens inverse des aiguilles d'une montre
							this.g2d.rotate(-Math.PI / 2d, 0d, realY - stringWidth / 2d);
							this.g2d.fill(new FontShape(string, -stringWidth / 2d, realY - stringWidth / 2d + RULE_THICKNESS - 8, ladderHeight - 2.5, AnchorLocation.BOTH_AXES_CENTERED, this.g2d));
							this.g2d.rotate(Math.PI / 2d, 0d, realY - stringWidth / 2d);
						}
					}
				}
			}

			final Font tempFont = this.g2d.getFont();
			// Italic applies to the readout, hover list and selection text; the font is restored
			// before returning.
			this.g2d.setFont(tempFont.deriveFont(Font.ITALIC));
			if (this.mousePosition != null)
			{
				// This reads the project from ProjectUtils.getProject(), not from the project
				// field.
				if (ProjectUtils.getProject().isRulesEnabled())
				{
					this.g2d.setColor(Color.RED);
					this.g2d.draw(new Line2D.Double(this.mousePosition.getX() + 0.5d, 0d, this.mousePosition.getX() + 0.5d, RULE_THICKNESS));
					this.g2d.draw(new Line2D.Double(0d, this.mousePosition.getY() + 0.5d, RULE_THICKNESS, this.mousePosition.getY() + 0.5d));
				}

				final Point2D realMouseCoordinates = getRealCoordinates(this.mousePosition, this.affineTransform, this.width, this.height);
				String text = "x=" + Tools.formatValue(realMouseCoordinates.getX(), GUIFactory.DECIMAL_FORMATTER_000);
				text += " y=" + Tools.formatValue(realMouseCoordinates.getY(), GUIFactory.DECIMAL_FORMATTER_000);
				// The text is stroked with a thick translucent white outline and then filled in
				// black, so it stays readable over the drawing.
				final FontShape fontShape = new FontShape(text, this.width - 2, this.height - 5, 10, AnchorLocation.BOTTOM_RIGHT_CENTERED, this.g2d);
				this.g2d.setColor(ALPHAIZED_WHITE);
				this.g2d.setStroke(TRIPLE_STROKE);
				this.g2d.draw(fontShape);
				this.g2d.setColor(Color.BLACK);
				this.g2d.fill(fontShape);

				Paintable[] paintables;
				// Without a tool, the hover list is empty.
				if (this.currentTool != null)
					paintables = this.currentTool.getSelectablePaintables(
							ToolContextBuilder.builder()
									.setPoint(new ComboPoint(this.mousePosition, realMouseCoordinates))
									.setPreviouslySelectedPaintable(this.selectedPaintable)
									.setPaintInfo(paintInfo)
									.buildForGetSelectablePaintables());
				else
					paintables = new Paintable[]
					{};

				String[] strings;
				// A header line comes first, followed by one name per hovered paintable, spaced 15
				// px apart from y = 20 at the right edge.
				if (paintables.length > 0)
				{
					strings = new String[paintables.length + 1];
					strings[0] = Resource.getLabel("vous_survolez") + " :";
					for (int i = 0; i < paintables.length; i++)
					{
						strings[i + 1] = paintables[i].getPaintName();
					}
				}
				else
					strings = new String[]
					{};
				for (int i = 0; i < strings.length; i++)
				{
					this.g2d.fill(new FontShape(strings[i], this.width - 2, 20d + 15 * i, 10, AnchorLocation.TOP_RIGHT_CENTERED, this.g2d));
				}
			}

			if (this.selectedPaintable != null)
			{
				this.g2d.setColor(Color.DARK_GRAY);
				// The selection header and name go just inside the ruler corner, one line apart.
				this.g2d.fill(new FontShape(Resource.getLabel("selection") + " :", RULE_THICKNESS + 4, RULE_THICKNESS + 6.5, 10, AnchorLocation.TOP_LEFT_CENTERED, this.g2d));
				this.g2d.fill(new FontShape(this.selectedPaintable.getPaintName(), RULE_THICKNESS + 4, RULE_THICKNESS + 21.5, 10, AnchorLocation.TOP_LEFT_CENTERED, this.g2d));
			}

			this.g2d.setFont(tempFont);

			// Reached only when every layer above was drawn without an exception.
			return true;
		}
		catch (final NoninvertibleTransformException e)
		{
			Common.getLogger().error(e, MainFrame.getMainFrame());
		}
		catch (final Exception e)
		{
			Common.getLogger().error(e, MainFrame.getMainFrame());
		}
		return false;
	}

	/**
	 * Turns a hundredth index into a label: sign, integer part, and then the shortest matching
	 * decimal. The tenths loop is tried before the hundredths loop. Because v is built by repeated
	 * addition, it can fall just below the true step. The factor 1.01 keeps the (int) cast from
	 * truncating a digit. Example, if the tolerance is below 0.01: 250 → "2.5" and −1207 →
	 * "-12.07". "#" means no step matched.
	 */
	private static String getSpecialStringFor(int value)
	{
		final boolean minus = value < 0;
		if (minus)
			value = -value;
		final double d = value / 100d;
		final double intPart = (int)d;
		final double decimalPart = d - intPart;
		String s = (minus ? "-" : "") + (int)intPart;

		// A zero fraction returns the integer part alone: 300 → "3".
		if (Tools.areApproximatelyEqual(decimalPart, 0))
			return s;
		for (double v = 0.1; v < 0.99; v += 0.1)
			if (Tools.areApproximatelyEqual(decimalPart, v))
			{
				s += "." + (int)(v * 10d * 1.01d);
				return s;
			}
		for (double v = 0.01; v < 0.999; v += 0.01)
			if (Tools.areApproximatelyEqual(decimalPart, v))
			{
				final int temp = (int)(v * 100d * 1.01d);
				// Single-digit hundredths get a leading zero: 7 → ".07".
				return s + (temp < 10 ? ".0" + temp : "." + temp);
			}

		return "#";
	}

	/**
	 * Scans from the largest entry down and stops at the first one below decimation. It then tests
	 * the index against the next entry up, which is the smallest entry ≥ decimation. Example: 37
	 * gives 50, 100 gives 100 and 1 gives 1.
	 */
	private static boolean isDecimated(int index, int decimation, int[] possibleDecimations)
	{
		int i;
		for (i = possibleDecimations.length - 1; i >= 0; i--)
		{
			if (decimation <= possibleDecimations[i])
				continue;
			break;
		}
		return isDecimated(index, possibleDecimations[i + 1]);
	}

	private static boolean isDecimated(int index, int decimation)
	{
		// Uses the absolute value, so negative indices are kept or dropped like positive ones:
		// −150 with 50 is kept (false).
		return Math.abs(index) % decimation != 0;
	}

	/**
	 * Reverses the paint mapping: remove the 6.75 px offset, invert the view transform, remove the
	 * half-size centring and flip y upward. Example: identity transform at 800×600 sends (406.75,
	 * 306.75) to (0, 0). A non-invertible transform returns (0, 0).
	 */
	public static Point2D getRealCoordinates(Point2D componentPoint, AffineTransform affineTransform, int width, int height)
	{
		Point2D point;
		try
		{
			point = new Point2D.Double(componentPoint.getX() - 6.75d, componentPoint.getY() - 6.75d);
			affineTransform.inverseTransform(point, point);
			point.setLocation(point.getX() - (width) / 2d, -(point.getY() - (height) / 2d));
		}
		catch (final NoninvertibleTransformException e)
		{
			point = new Point2D.Double();
		}
		return point;
	}

	/**
	 * Width in pixels of the ruler bands; the grid, the label positions and the upper-left bound
	 * all depend on it.
	 */
	public static final double RULE_THICKNESS = 13.5d;

	private static final Color MOUSE_LINE_COLOR = new Color(255, 0, 0, 40);

	private static final double FADING_EFFECT_LENGTH = 20d;
	private static final double GRADUATION_LENGTH = 3.5d;
	/**
	 * 0.9 × 255 ≈ 229.5, which matches the 230 of the ruler background, so fully faded ticks
	 * disappear into it.
	 */
	private static final float LATERAL_RULE_BACKGROUND_GRAY_FACTOR = 0.9f;
	private static final Color LATERAL_RULE_BACKGROUND_COLOR = new Color(230, 230, 230);
	private static final Color MESH_COLOR = new Color(0, 0, 0, 15);
	private static final Color ALPHAIZED_WHITE = Tools.getAlphaizedColor(Color.WHITE, 160);
	/**
	 * Must be in ascending order for the scan in isDecimated. Each entry either divides 100 or is
	 * a multiple of 100, so when the chosen step is 100 or less every whole unit is kept.
	 */
	private static final int[] POSSIBLE_DECIMATIONS =
	{ 1, 2, 5, 10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000, 50000, 100000, 200000, 500000, 1000000
	};

	private static final Color TRANSLUCENT_BLACK = new Color(0, 0, 0, 70);

	private static final Stroke SIMPLE_STROKE = new BasicStroke();
	private static final Stroke DOUBLE_STROKE = new BasicStroke(2f);
	private static final Stroke TRIPLE_STROKE = new BasicStroke(3f);

	private static final Font FONT_14 = new Font("Segoe UI", Font.PLAIN, 14);
	private static final Font FONT_26 = new Font("Segoe UI", Font.PLAIN, 26);
	private static final Font FONT_12 = new Font("Segoe UI", Font.PLAIN, 12);

	/**
	 * Length in pixels of each origin axis, arrowhead included; it also sets the off-screen limits
	 * for drawing the axes.
	 */
	private static final double AXIS_LENGTH = 70d;
}
