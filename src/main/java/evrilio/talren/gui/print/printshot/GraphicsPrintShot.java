/*
 * Renders one Project or Situation printable into a fixed 2000 by 1280 image over a rectangle of
 * drawing coordinates, under one of the scale policies, and keeps the settings needed to redraw
 * it. There are three constructors: a default shot using the printable's own bounds and the
 * project's scale settings, a manual shot over given bounds, and a copy of another shot. Each
 * constructor renders at once. Setters only mark the shot modified; the image changes only when
 * updateFullSizeImage renders again. Rendering temporarily points the project's current stage and
 * situation at the printable, then restores them.
 */
package evrilio.talren.gui.print.printshot;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.text.DateFormat;

import evrilio.common.Common;
import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GraphicalBounds;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.talren.business.KutchScale;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ScaleChoiceType;
import evrilio.talren.business.ScaleParameterable;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.file.Config;
import evrilio.talren.gui.GraphicalPanel;
import evrilio.talren.gui.Renderer;
import evrilio.talren.gui.print.Printable;

public class GraphicsPrintShot extends AbstractPrintShot implements ScaleParameterable {

	private Image image;
	private double xMinBound;
	private double xMaxBound;
	private double yMinBound;
	private double yMaxBound;
	private ScaleChoiceType scaleChoiceType;
	private Sequence<KutchScale> selectedKutchScales;
	private double manualScale;


	private double appliedScale;


	public static final Dimension FULL_SIZE_IMAGE_DIMENSIONS = new Dimension(2000, 1280);


	public GraphicsPrintShot(final Printable<?> printable) {
		super(printable, true);
		Common.getLogger().info("clich\u00e9 d'impression par d\u00e9faut cr\u00e9\u00e9");
		this.scaleChoiceType = ProjectUtils.getProject().getScaleChoiceType();
		this.selectedKutchScales = ProjectUtils.getProject().getSelectedKutchScales();
		this.manualScale = ProjectUtils.getProject().getManualScale();

		// The four limits are stored as primitives, so this shot keeps them even if the bounds
		// object changes later.
		final GraphicalBounds graphicalBounds = printable.getGraphicalBounds(null);
		this.xMinBound = graphicalBounds.getXMin();
		this.xMaxBound = graphicalBounds.getXMax();
		this.yMinBound = graphicalBounds.getYMin();
		this.yMaxBound = graphicalBounds.getYMax();

		drawImageImpl();
	}
 
	public GraphicsPrintShot(final Printable<?> printable, final GraphicalBounds graphicalBounds) {
		super(printable, false);
		Common.getLogger().info("clich\u00e9 d'impression manuel cr\u00e9\u00e9");
		// Manual shots start on the optimized scale whatever the project's choice, but still take
		// the project's KutchScale list and manual scale.
		this.scaleChoiceType = ScaleChoiceType.OPTIMIZED_SCALE;
		this.selectedKutchScales = ProjectUtils.getProject().getSelectedKutchScales();
		this.manualScale = ProjectUtils.getProject().getManualScale();

		this.xMinBound = graphicalBounds.getXMin();
		this.xMaxBound = graphicalBounds.getXMax();
		this.yMinBound = graphicalBounds.getYMin();
		this.yMaxBound = graphicalBounds.getYMax();
		
		drawImageImpl();
	}

	public GraphicsPrintShot(final GraphicsPrintShot duplicated) {
		// Only the settings are copied; the image is rendered afresh and the creation time is new,
		// so the copy never sorts before the original.
		super(duplicated.getPrintable(), false);
		Common.getLogger().info("clich\u00e9 d'impression clon\u00e9");
		this.scaleChoiceType = duplicated.getScaleChoiceType();
		this.selectedKutchScales = duplicated.getSelectedKutchScales();
		this.manualScale = duplicated.getManualScale();

		this.xMinBound = duplicated.getXMinBound();
		this.xMaxBound = duplicated.getXMaxBound();
		this.yMinBound = duplicated.getYMinBound();
		this.yMaxBound = duplicated.getYMaxBound();
		
		drawImageImpl();
	}

	public Image getFullSizeImage() {
		return image;
	}

	public double getXMinBound() {
		return xMinBound;
	}

	public void setXMinBound(final double xMinBound) {
		// This marks the shot modified but does not redraw; updateFullSizeImage must run for the
		// image to follow the new bound.
		setModified();
		this.xMinBound = xMinBound;
	}

	public double getXMaxBound() {
		return xMaxBound;
	}

	public void setXMaxBound(final double xMaxBound) {
		setModified();
		this.xMaxBound = xMaxBound;
	}

	public double getYMinBound() {
		return yMinBound;
	}

	public void setYMinBound(final double yMinBound) {
		setModified();
		this.yMinBound = yMinBound;
	}

	public double getYMaxBound() {
		return yMaxBound;
	}

	public void setYMaxBound(final double yMaxBound) {
		setModified();
		this.yMaxBound = yMaxBound;
	}


	public ScaleChoiceType getScaleChoiceType() {
		return scaleChoiceType;
	}

	public void setScaleChoiceType(final ScaleChoiceType scaleChoiceType) {
		setModified();
		this.scaleChoiceType = scaleChoiceType;
	}

	public Sequence<KutchScale> getSelectedKutchScales() {
		return selectedKutchScales.cloneSequence();
	}

	public void setSelectedKutchScales(final Sequence<KutchScale> selectedKutchScales) {
		setModified();
		this.selectedKutchScales = selectedKutchScales;
	}

	public double getManualScale() {
		return manualScale;
	}

	public void setManualScale(final double manualScale) {
		setModified();
		this.manualScale = manualScale;
	}


	public double getAppliedScale() {
		return appliedScale;
	}

	public long getMemoryAmount() {
		// Bytes of a full-size image at 3 bytes per pixel plus a fixed 118: 2000 × 1280 × 3 =
		// 7,680,000, giving 7,680,118. The long cast makes the multiplication run in long
		// arithmetic.
		return 118L + (long) FULL_SIZE_IMAGE_DIMENSIONS.width * FULL_SIZE_IMAGE_DIMENSIONS.height * 3L;
	}

	@Override
	public boolean isValid() {
		// Always valid, so the configuration dialog's purge never removes a graphics shot.
		return true;
	}


	@Override
	public String getTitle() {
		return getClass().getSimpleName() + " " + getPrintable().getClass().getSimpleName();
	}


	public void paint(final Graphics2D g2d, final boolean selected, final GraphicsConfigurationDialog configurationDialog) {
		g2d.drawImage(isEnabled() ? getThumbnail() : getGrayscaleImage(getThumbnail()), 110, 4, configurationDialog);

		// Date.equals compares millisecond values, so the time label appears exactly when
		// isModified would be true.
		if (!getCreationDate().equals(getModificationDate())) {
			g2d.drawString(Resource.getLabel("modifie_a") + " " + DateFormat.getTimeInstance(DateFormat.MEDIUM, Config.getConfig().getLanguage().getLocale()).format(getModificationDate()), 10, 20);
		}
	}
	
	
	@Override
	public synchronized void updateFullSizeImage() {
		// Clearing the thumbnail first makes the getThumbnail call at the end of drawImageImpl
		// rebuild it from the new image.
		thumbnail = null;
		drawImageImpl();
	}
	
	
	private void drawImageImpl() {
		BufferedImage bufferedImage = new BufferedImage(FULL_SIZE_IMAGE_DIMENSIONS.width, FULL_SIZE_IMAGE_DIMENSIONS.height, BufferedImage.TYPE_3BYTE_BGR);
		Graphics2D g2d = bufferedImage.createGraphics();
		GraphicalBounds graphicalBounds = new DefaultGraphicalBounds(xMinBound, xMaxBound, yMinBound, yMaxBound);
		// The first transform fits the bounds to the image, and its scale is the reference the
		// policies below compare against.
		AffineTransform affineTransform = GraphicalPanel.calculateAffineTransform(FULL_SIZE_IMAGE_DIMENSIONS.width, FULL_SIZE_IMAGE_DIMENSIONS.height, graphicalBounds);

		if (scaleChoiceType == ScaleChoiceType.MANUAL_SCALE) {
			// The transform is rebuilt with the ratio of requested to fitted scale; for example, a
			// manual 500 over a fitted 250 passes 2.0.
			affineTransform = GraphicalPanel.calculateAffineTransform(FULL_SIZE_IMAGE_DIMENSIONS.width, FULL_SIZE_IMAGE_DIMENSIONS.height, graphicalBounds, manualScale / calculateRealScale(affineTransform));
			appliedScale = manualScale;
		}
		else if (scaleChoiceType == ScaleChoiceType.AUTOMATICALLY_KUTSCHED_SCALE && !selectedKutchScales.isEmpty()) {
			double realScale = calculateRealScale(affineTransform);
			int standardValue = getNearestScaleValue(realScale, selectedKutchScales);
			// For example, a fitted 150 with selected scales 100, 200 and 500 picks 200 and passes
			// 200 / 150 ≈ 1.33.
			affineTransform = GraphicalPanel.calculateAffineTransform(FULL_SIZE_IMAGE_DIMENSIONS.width, FULL_SIZE_IMAGE_DIMENSIONS.height, graphicalBounds, standardValue / realScale);
			appliedScale = standardValue;
		}
		else {
			appliedScale = calculateRealScale(affineTransform);
		}

		final Project project;
		// The printable must be a Project or a Situation, because any other type fails the cast
		// below.
		if (printable instanceof Project) {
			project = (Project) printable;
		}
		else {
			project = ((Situation) printable).getStage().getProject();
		}

		// The current stage and situation are saved so the rendering can be pointed at the
		// printable and the user's selection put back afterwards.
		Stage currentStage = project.getCurrentStage();
		Situation currentSituation = null;
		if (currentStage != null) {
			currentSituation = currentStage.getCurrentSituation();
		}
		if (printable instanceof Project) {
			if (currentStage != null) {
				currentStage.setCurrentSituation(null);
				project.setCurrentStage(null);
			}
		}
		else {
			project.setCurrentStage(((Situation) printable).getStage());
			((Situation) printable).getStage().setCurrentSituation((Situation) printable);
		}

		(new Renderer())
		.setGraphics2D(g2d)
		.setWidthAndHeight(FULL_SIZE_IMAGE_DIMENSIONS)
		.setAffineTransform(affineTransform)
		.setProject(ProjectUtils.getProject())
		.setPrintDrawing(printable instanceof Situation)
		.render();

		// The temporarily selected stage has its current situation cleared before the saved stage
		// and situation are restored, so it does not keep pointing at the printed situation.
		if (project.getCurrentStage() != null) project.getCurrentStage().setCurrentSituation(null);
		project.setCurrentStage(currentStage);
		if (currentStage != null) currentStage.setCurrentSituation(currentSituation);
		g2d.dispose();

		image = bufferedImage;
		// The thumbnail is built now from the new image, so later getThumbnail calls return it
		// without further work.
		getThumbnail();
	}

	/**
	 * Précondition : affineTransform a été calculé par GraphicalPanel.calculateAffineTransform() ; l'échelle est déduite
	 * de la composante horizontale (getScaleX()).
	 */
	private double calculateRealScale(AffineTransform affineTransform) {
		// The result is inversely proportional to the horizontal scale: doubling getScaleX halves
		// it.
		return 3.735525 * FULL_SIZE_IMAGE_DIMENSIONS.width / affineTransform.getScaleX();
	}

	private static int getNearestScaleValue(double value, final Sequence<KutchScale> selectedKutchScales) {
		// Walks the sequence in order and stops at the first scale not below the value; if there
		// is none, the last element is returned. With 100, 200 and 500, a value of 150 gives 200,
		// 100 gives 100, and 600 gives 500. The caller only uses it on a non-empty sequence.
		KutchScale nearestValue = selectedKutchScales.getFirst();
		for (int i = 0; i < selectedKutchScales.size(); i++) {
			nearestValue = selectedKutchScales.get(i);
			if (Double.compare(value, selectedKutchScales.get(i).getIntScale()) <= 0) {
				break;
			}
		}
		return nearestValue.getIntScale();
	}

	

}
