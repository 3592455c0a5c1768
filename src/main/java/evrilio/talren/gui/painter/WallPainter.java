/*
 * Draws one wall, in either wall mode or a calculation situation, with y flipped throughout by
 * REVERSE_Y or by negated coordinates so model y up becomes screen y down. paint first decides
 * from the project's current stage whether the wall is drawn normally, greyed, or not at all. It
 * then fills the wall's shapes with hatching, outlines them, numbers cellular cells and marks the
 * reference point. When the wall is the selected wall of a wall-calculation situation, it draws
 * the base line and dispatches to five private helpers for active and passive earth-pressure
 * hints, chosen by the situation's determination types. Last, a separate painter draws the gravity
 * centre for enabled walls with a non-zero section, unless this is the selected wall of a
 * wall-calculation situation with loaded results.
 */
package evrilio.talren.gui.painter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;

import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;

import evrilio.common.Hatching;
import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.Activable;
import evrilio.talren.business.EarthPressureDeterminationType;
import evrilio.talren.business.PolygonUtils;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.ReadOnlyWall;
import evrilio.talren.business.ReadOnlyWallAction;
import evrilio.talren.business.ReadOnlyWallEarthPressureDiagram;
import evrilio.talren.business.ReadOnlyWallInfo;
import evrilio.talren.business.WallActionStreamFactory;
import evrilio.talren.business.WallBaseDeterminationType;
import evrilio.talren.business.WallSide;
import evrilio.talren.business.WallSoilInfoBuilder;
import evrilio.talren.business.WallStabilityCalculationType;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.result.BalanceType;
import evrilio.talren.business.result.BlockResult;
import evrilio.talren.business.result.FailureSpiral;
import evrilio.talren.gui.TalrenFontPolicy;
import evrilio.talren.gui.TalrenSubstanceSkin;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.paint.NewAdaptiveFontShape;
import evrilio.talren.gui.paint.NewAnchorLocation;
import evrilio.talren.gui.painter.result.FailureSpiralPainter;
import evrilio.talren.gui.painter.result.WallEarthPressureDistributedLoad;

/**
 * Painter for one wall; the optional situation given at construction selects the fill colours and
 * decides whether the reference point or the earth-pressure hints are drawn.
 */
public class WallPainter extends AbstractPainter<ReadOnlyWall> {

	///////////
	// CONTENT
	///////////

	// ====== FIELDS ====== //

	private final ReadOnlySituation situation;

	/**
	 * Mirrors every model shape across the x axis, so a model point at y = 3 lands at y = -3; the
	 * ellipses and lines built by hand below negate y the same way so they line up with the
	 * transformed shapes.
	 */
	private static final AffineTransform REVERSE_Y =
		AffineTransform.getScaleInstance( 1, -1 );

	public static final Color FILL_COLOR = Color.LIGHT_GRAY;

	public static final Color SELECTED_IN_SITUATION_FILL_COLOR = new Color(
		0, 210, 255
	);

	public static final Color HATCHING_COLOR = new Color(
		0, 0, 255, 80
	);

	/**
	 * Derived from FILL_COLOR through Tools.getAlphaizedColor with 100; used as the hatching base
	 * only in wall mode, when no situation is set.
	 */
	private static final Color NON_FILL_COLOR = Tools.getAlphaizedColor(
		FILL_COLOR, 100
	);

	public static final Color BASE_COLOR = Color.MAGENTA;

	public static final Color ACTIVE_EARTH_PRESSURE_COLOR = new Color(
		0, 170, 0
	);

	public static final Color PASSIVE_EARTH_PRESSURE_COLOR = Color.BLUE;

	public static final Color GRAVITY_CENTER_COLOR = new Color(
		127, 0, 0, 127
	);

	/**
	 * Pale halo colour stroked around cell numbers before the black fill, so the digits stay
	 * readable over hatching and outlines.
	 */
	private static final Color GLOW_COLOR = new Color(
		242, 231, 183
	);

	// ====== CONSTRUCTOR ====== //

	public WallPainter(
		ReadOnlyWall wall
	) {
		// A null situation means wall mode: plain fill, reference point marker, no earth-pressure
		// hints.
		this( wall, null );
	}

	public WallPainter(
		ReadOnlyWall wall, ReadOnlySituation situation
	) {
		super( wall );
		this.situation = situation;
	}

	// ====== PUBLIC INTERFACE ====== //

	@Override
	public void paint(
		Graphics2D g2d, PaintInfo paintInfo
	) {

		// In thumbnails the outlines use a 0.5 width instead of 2 and cell numbers are skipped.
		boolean thumbnailDrawing = paintInfo.isThumbnailDrawing();

		double zoomFactor = paintInfo.getZoomFactor();
		// Selection is tested by reference identity, not equals.
		boolean selected = paintInfo.getSelectedPaintable() == paintable;

		boolean enabled;

		// Without a current stage the wall is enabled. With one, a wall the stage enables is drawn
		// normally, and a disabled wall is drawn greyed only if the stage has no current
		// situation. Otherwise paint returns before drawing anything.
		if( paintable.getProject().getCurrentStage() != null ) {

			if( paintable.getProject().getCurrentStage().isWallEnabled( paintable ) ) {
				enabled = true;
			} else if(
				paintable.getProject().getCurrentStage().getCurrentSituation() != null
			) {
				return;
			} else {
				enabled = false;
			}

		} else {
			enabled = true;
		}

		// The same three-part test guards the base and earth-pressure block further down; both
		// must change together.
		boolean selectedInSituation = false;
		if(
			situation != null &&
			situation.getWallStabilityCalculationType().isWallCalculation() &&
			situation.getSelectedWall() == paintable
		) {
			selectedInSituation = true;
		}

		// Shapes are flipped once and reused for fill, outline and numbering; a shape's position
		// in this array is also its cell number.
		Shape[] shapes = paintable.getShapes().stream(
		).map(
			REVERSE_Y::createTransformedShape
		).toArray(
			Shape[]::new
		);

		// >>>> Drawing the base wall shapes.
		if( selectedInSituation ) {  // Selected in situation.
			// Selected wall of a wall-calculation situation: cyan base under the blue hatching.
			g2d.setPaint(
				new Hatching(
					paintInfo.getPaintZoneDimensions(),
					SELECTED_IN_SITUATION_FILL_COLOR, HATCHING_COLOR, false
				)
			);
		} else if(   // In situation but not selected.
			situation != null
		) {
			// Any other wall while a situation is shown, including one whose calculation type is
			// not a wall calculation.
			g2d.setPaint(
				new Hatching(
					paintInfo.getPaintZoneDimensions(),
					FILL_COLOR, HATCHING_COLOR, false
				)
			);
		} else {  // Wall mode.
			// No situation: translucent grey base.
			g2d.setPaint(
				new Hatching(
					paintInfo.getPaintZoneDimensions(),
					NON_FILL_COLOR, HATCHING_COLOR, false
				)
			);
		}
		// Fill comes before the outline pass so the frames stay on top of the hatching.
		for( Shape shape : shapes ) {
			g2d.fill( shape );
		}

		// >>>> Drawing the wall shape frames.
		if( enabled ) {
			// Enabled walls get a red frame when selected, black otherwise; disabled walls use the
			// shared disabled colour whether selected or not.
			if( selected ) {
				g2d.setColor( Color.RED );
			} else {
				g2d.setColor( Color.BLACK );
			}
		} else {
			g2d.setColor( Activable.DISABLED_COLOR );
		}

		if( thumbnailDrawing ) {
			g2d.setStroke( new AdaptiveStroke( 0.5f, paintInfo ) );
		} else {
			g2d.setStroke( new AdaptiveStroke( 2f, paintInfo ) );
		}

		for( Shape shape : shapes ) {
			g2d.draw( shape );
		}

		// >>>> Drawing cell numbers for cellular walls.
		if( enabled && paintable.getWallType().isCellular() ) {

			// Only enabled cellular walls are numbered. Each shape is converted to a JTS polygon,
			// and shapes with no polygon or no positive area get no label.
			for( Shape shape : shapes ) {

				Polygon polygon =
					PolygonUtils.getJTSPolygonFrom( shape );

				if(
					polygon == null ||
					polygon.getArea() <= 0.0 ||
					thumbnailDrawing
				) {
					// Because the thumbnail test sits inside the loop, thumbnails iterate without
					// drawing any label.
					continue;
				}

				// JTS returns an interior point that lies inside the polygon even for concave
				// cells, where a centroid could fall outside.
				Point interiorPoint =
					polygon.getInteriorPoint();

				g2d.setFont(
					TalrenFontPolicy.STANDARD_FONT.deriveFont( 9f )
				);

				// Label is the shape's position in the array plus one, so the third shape reads
				// "3".
				NewAdaptiveFontShape fontShape = new NewAdaptiveFontShape(
					Integer.toString( Tools.indexOf( shapes, shape ) + 1 ),
					interiorPoint.getX(), interiorPoint.getY(),
					NewAnchorLocation.BOTH_AXES_CENTERED,
					g2d.getFont()
				);
				// prepareGraphics2D and restoreGraphics2D bracket the glow and fill draws for this
				// label. The restore must run before the next iteration so each label starts from
				// the same graphics state.
				fontShape.prepareGraphics2D( g2d, zoomFactor );

				// Drawing glow effect.
				g2d.setColor( GLOW_COLOR );
				// Stroking the outline first and filling black second leaves a glow rim around
				// black digits; reversing the order would cover the digits with the glow.
				g2d.setStroke( new BasicStroke( 3f ) );  // Never scaled.
				fontShape.draw( g2d );

				// Drawing foreground.
				g2d.setPaint( Color.BLACK );
				// Setting paint here also replaces the colour, so the glow colour does not leak
				// into the next label.
				fontShape.fill( g2d );

				fontShape.restoreGraphics2D( g2d );
			}

			// The labels left a fixed 3-pixel BasicStroke in place, so the frame stroke is
			// restored for the drawing that follows.
			if( thumbnailDrawing ) {
				g2d.setStroke( new AdaptiveStroke( 0.5f, paintInfo ) );
			} else {
				g2d.setStroke( new AdaptiveStroke( 2f, paintInfo ) );
			}

		}

		// >>>> Drawing the wall reference point (if not in situation).
		if(
			situation == null &&
			enabled
		) {

			// The marker is drawn only in wall mode for an enabled wall, and only once both
			// coordinates have been entered.
			g2d.setColor( Color.RED );
			boolean referencePointOk =
				paintable.isReferencePointXEntered() &&
				paintable.isReferencePointYEntered();

			if( referencePointOk ) {
				// Radius and size are divided by zoomFactor so the circle keeps a constant
				// on-screen size; at zoom 2 the radius is 2 model units, and the y is negated to
				// match the flipped shapes.
				g2d.draw(
					new Ellipse2D.Double(
						paintable.getReferencePointX() - 4d / zoomFactor,
						-paintable.getReferencePointY() - 4d / zoomFactor,
						8d / zoomFactor, 8d / zoomFactor
					)
				);
			}
		}

		// >>>> Drawing other stuff that can appear for walls in situations.

		if(
			situation != null &&
			situation.getWallStabilityCalculationType().isWallCalculation() &&
			situation.getSelectedWall() == paintable
		) {

			// Holds the base determination type and any manually entered base Y values for this
			// wall in this situation.
			ReadOnlyWallInfo wallInfo =
				situation.getWallInfoForWall( paintable );

			// >>>> Drawing the base geometry.
			g2d.setColor( BASE_COLOR );
			// This is the frame stroke set above. It is restored after each highlighted draw and
			// again at the end of the block.
			Stroke previousStroke = g2d.getStroke();
			// Wider stroke shared by the base line and every earth-pressure helper.
			Stroke highlightStroke = new AdaptiveStroke(
				5f, 0, 2, paintInfo
			);

			if(
				wallInfo.getBaseDeterminationType() == WallBaseDeterminationType.AUTOMATIC_BASE
			) {

				// The automatically determined base line is drawn as returned, only flipped.
				Line2D baseLine =
					paintable.getWallType().getAutomaticallyDeterminedBaseLine( paintable );

				g2d.setStroke( highlightStroke );
				g2d.draw(
					REVERSE_Y.createTransformedShape( baseLine )
				);

				// Hint displayed at the baseLine's midpoint.
				double x = (baseLine.getX1() + baseLine.getX2()) / 2;
				// For example, a base line from (0, 1) to (4, 3) gets its hint circle centred at
				// (2, -2) in flipped space, with radius 6 / zoomFactor.
				double y = (baseLine.getY1() + baseLine.getY2()) / 2;
				g2d.setStroke( previousStroke );
				g2d.draw(
					new Ellipse2D.Double(
						x - 6d / zoomFactor, -y - 6d / zoomFactor,
						12d / zoomFactor, 12d / zoomFactor
					)
				);

			} else {  // Manual base.

				// The manual base keeps the X values of the automatic base line and takes only its
				// Y values from the user's entries.
				boolean basePoint1Ok = wallInfo.isBasePoint1YEntered();
				boolean basePoint2Ok = wallInfo.isBasePoint2YEntered();
				Line2D baseLine =
					paintable.getWallType().getAutomaticallyDeterminedBaseLine( paintable );

				// With both Y values entered, a highlighted line and a midpoint circle are drawn.
				// With one, a filled dot marks the entered end. With none, nothing is drawn.
				if( basePoint1Ok && basePoint2Ok ) {
					g2d.setStroke( highlightStroke );
					g2d.draw(
						new Line2D.Double(
							baseLine.getX1(), -wallInfo.getBasePoint1Y(),
							baseLine.getX2(), -wallInfo.getBasePoint2Y()
						)
					);

					// Hint displayed in the midpoint.
					double x = (baseLine.getX1() + baseLine.getX2()) / 2;
					// The midpoint y averages the entered values, so entries of 2 and 4 centre the
					// circle at y = 3, drawn at -3.
					double y = (
						wallInfo.getBasePoint1Y() +
						wallInfo.getBasePoint2Y()
					) / 2;
					g2d.setStroke( previousStroke );
					g2d.draw(
						new Ellipse2D.Double(
							x - 6d / zoomFactor, -y - 6d / zoomFactor,
							12d / zoomFactor, 12d / zoomFactor
						)
					);

				} else if( basePoint1Ok && !basePoint2Ok ) {
					// Only the first point is entered: the dot sits at the base line's first X.
					g2d.fill(
						new Ellipse2D.Double(
							baseLine.getX1() - 4d / zoomFactor,
							-wallInfo.getBasePoint1Y() - 4d / zoomFactor,
							8d / zoomFactor, 8d / zoomFactor
						)
					);

				} else if( !basePoint1Ok && basePoint2Ok ) {
					g2d.fill(
						new Ellipse2D.Double(
							baseLine.getX2() - 4d / zoomFactor,
							-wallInfo.getBasePoint2Y() - 4d / zoomFactor,
							8d / zoomFactor, 8d / zoomFactor
						)
					);
				}

			}

			// >>>> Drawing active earth pressure hints.
			if(
				situation.getWallActiveEarthPressureDeterminationType() ==
					EarthPressureDeterminationType.DIRECT_CALCULATION ||
				situation.getWallActiveEarthPressureDeterminationType() ==
					EarthPressureDeterminationType.GUIDED_MANUAL_ENTRY
			) {
				// Direct calculation and guided entry both show a fictitious plane, which is
				// manually placed in draw1 and automatically found in draw2. Fully manual entry
				// shows only diagrams. Any other type draws no active hint.
				if(
					situation.getWallActiveEarthPressureFictitiousPlaneType().
					isManual()
				) {
					draw1( g2d, paintInfo, highlightStroke );
				} else {
					draw2( g2d, paintInfo, highlightStroke, previousStroke );
				}

			} else if(
				situation.getWallActiveEarthPressureDeterminationType() ==
				EarthPressureDeterminationType.FULLY_MANUAL_ENTRY
			) {
				draw3( g2d, paintInfo, highlightStroke );
			}

			// >>>> Drawing passive earth pressure hints.
			if(
				situation.isWallPassiveEarthPressureEnabled()
			) {

				// Passive hints appear only when the situation enables passive earth pressure,
				// split by the same determination types as the active side, without a
				// fictitious-plane variant choice.
				if(
					situation.getWallPassiveEarthPressureDeterminationType() ==
					EarthPressureDeterminationType.DIRECT_CALCULATION ||
					situation.getWallPassiveEarthPressureDeterminationType() ==
					EarthPressureDeterminationType.GUIDED_MANUAL_ENTRY
				) {
					draw4( g2d, paintInfo, highlightStroke );

				} else if(
					situation.getWallPassiveEarthPressureDeterminationType() ==
					EarthPressureDeterminationType.FULLY_MANUAL_ENTRY
				) {
					draw5( g2d, paintInfo, highlightStroke );
				}

			}

			// Final stroke reset.
			g2d.setStroke( previousStroke );
		}

		// Drawing the gravity center, if necessary.

		if(
			enabled &&
			(
				situation == null ||
				!situation.getWallStabilityCalculationType().isWallCalculation()
				|| paintable != situation.getSelectedWall()
				|| !situation.getStabilityResultManager().areResultsLoaded()
			) &&
			paintable.getSection() != 0
		) {
			(
				new WallGravityCenterLinearLoadPainter(
					new WallGravityCenterLinearLoad( paintable )
				)
			).paint( g2d, paintInfo );
		}

	}

	/**
	 * Draws the upstream manual fictitious plane. Then, while no result combination or action is
	 * selected, it draws the active pressure diagram of the no-action case and of each enabled
	 * upstream action, each leg with its critical failure spiral.
	 */
	private void draw1(
		Graphics2D g2d, PaintInfo paintInfo, Stroke highlightStroke
	) {
		try {

			g2d.setStroke( highlightStroke );
			g2d.setColor( ACTIVE_EARTH_PRESSURE_COLOR );

			g2d.draw(
				REVERSE_Y.createTransformedShape(
					paintable.getWallType().getActiveEarthPressureFictitiousPlane(
						paintable, situation,
						new WallSoilInfoBuilder(
							paintable, paintable.getProject(),
							situation.getStage(), situation,
							WallSide.UPSTREAM
						).build()
					)
				)
			);

			if(
				situation.getStabilityResultManager().getSelectedCombination() == null &&
				situation.getStabilityResultManager().getSelectedAction() == null
			) {

				List2<ReadOnlyWallAction> actions =
					new SmartList<>();
				// Null stands for the case without actions and goes first, so a list of size 1
				// means no enabled upstream action, and its diagrams are drawn fully opaque at 255
				// instead of 127.
				actions.add( null );
				WallActionStreamFactory.streamOfUpstreamEnabled( situation
				).forEach(
					actions::add
				);

				for( ReadOnlyWallAction action : actions ) {

					// The no-action diagram is left out for an internal calculation whose loaded
					// block results include any static-balance result.
					if(
						action == null &&
						situation.getWallStabilityCalculationType() == WallStabilityCalculationType.INTERNAL_CALCULATION &&
						situation.areResultFilesLoaded() &&
						situation.getStabilityResultManager().getBlockResults().stream(
						).map(
							BlockResult::getBalanceType
						).anyMatch(
							( BalanceType balanceType ) ->
							balanceType == BalanceType.STATIC_BALANCE
						)
					) {
						continue;
					}

					ReadOnlyWallEarthPressureDiagram diagram =
						situation.getWallActiveEarthPressureDiagramForAction(
							action
						);

					// One distributed load is drawn per leg of the diagram; a diagram with zero
					// legs draws nothing.
					for( int i = 0; i < diagram.getLegCount(); ++i ) {

						(
							new CompiledDistributedLoadPainter(
								new WallEarthPressureDistributedLoad(
									diagram, i
								)
							)
						).setPaintMode(
							CompiledDistributedLoadPaintMode.ACTIVE_EARTH_PRESSURE_LOAD
						).setOpacity(
							actions.size() == 1 ? 255 : 127
						).paint(
							g2d, paintInfo
						);

						Sequence<FailureSpiral> failureSpirals =
							diagram.getFailureSpirals( i );
						// A spiral is drawn only if the leg has a non-empty spiral list and a
						// critical index inside it; for example, index 2 with 2 spirals is
						// skipped.
						if( failureSpirals != null ) {
							int criticalFailureSpiralIndex =
								diagram.getCriticalFailureSpiralIndex( i );

							if(
								!failureSpirals.isEmpty() &&
								criticalFailureSpiralIndex >= 0 &&
								criticalFailureSpiralIndex < failureSpirals.size()
							) {
								(
									new FailureSpiralPainter(
										failureSpirals.get( criticalFailureSpiralIndex ),
										true
									)
								).paint( g2d, paintInfo );
							}

						}

					}

				}

			}
		} catch( Exception e ) {
		}
	}

	/**
	 * Finds the upstream zone where an automatic fictitious plane lies between vertical and
	 * horizontal. It hatches that zone, outlines it with the thinner frame stroke, and marks the
	 * wall reference point with a filled dot. A null zone draws nothing.
	 */
	private void draw2(
		Graphics2D g2d, PaintInfo paintInfo, Stroke highlightStroke, Stroke previousStroke
	) {
		try {

			double zoomFactor = paintInfo.getZoomFactor();

			Shape activeEarthPressureAutomaticFictitiousPlaneZone =
				paintable.getWallType().getActiveEarthPressureAutomaticFictitiousPlaneZoneBetweenVerticalAndHorizontal(
					paintable, situation,
					new WallSoilInfoBuilder(
						paintable, paintable.getProject(),
						situation.getStage(), situation,
						WallSide.UPSTREAM
					).build()
				);

			if( activeEarthPressureAutomaticFictitiousPlaneZone != null ) {

				// Drawing the active earth pressure automatic fictitious
				// plane zone, if one has been found.

				g2d.setStroke( highlightStroke );
				g2d.setPaint(
					new Hatching(
						paintInfo.getPaintZoneDimensions(),
						TalrenSubstanceSkin.TRANSPARENT_WHITE,
						ACTIVE_EARTH_PRESSURE_COLOR, false
					)
				);
				g2d.fill(
					REVERSE_Y.createTransformedShape( activeEarthPressureAutomaticFictitiousPlaneZone )
				);
				g2d.setStroke( previousStroke );
				g2d.setColor( ACTIVE_EARTH_PRESSURE_COLOR );
				g2d.draw(
					REVERSE_Y.createTransformedShape( activeEarthPressureAutomaticFictitiousPlaneZone )
				);
				// Restores the highlight stroke after the thin outline so the helper ends, like
				// the others, with the highlight stroke current; paint resets it afterwards.
				g2d.setStroke( highlightStroke );

				g2d.fill(
					new Ellipse2D.Double(
						paintable.getReferencePointX() - 6d / zoomFactor,
						-paintable.getReferencePointY() - 6d / zoomFactor,
						12d / zoomFactor, 12d / zoomFactor
					)
				);

			}

		} catch( Exception e ) {
		}
	}

	/**
	 * For fully manual active entry there is no fictitious plane. Each leg's path from top to
	 * bottom point is drawn as a line, followed by its pressure diagram, for the no-action case
	 * and each enabled upstream action.
	 */
	private void draw3(
		Graphics2D g2d, PaintInfo paintInfo, Stroke highlightStroke
	) {
		try {

			if(
				situation.getStabilityResultManager().getSelectedCombination() == null &&
				situation.getStabilityResultManager().getSelectedAction() == null
			) {

				List2<ReadOnlyWallAction> actions =
					new SmartList<>();
				actions.add( null );
				WallActionStreamFactory.streamOfUpstreamEnabled( situation
				).forEach(
					actions::add
				);

				for( ReadOnlyWallAction action : actions ) {

					ReadOnlyWallEarthPressureDiagram diagram =
						situation.getWallActiveEarthPressureDiagramForAction(
							action
						);

					// The no-action diagram always draws its path. Another action's path is drawn
					// only if it differs from the no-action path, so identical lines are not
					// stroked twice. For example, an action whose diagram has the same single leg
					// endpoints gets only its load drawn.
					boolean paintPath = (
						action == null || !areDiagramsOnSamePath(
							diagram,
							situation.getWallActiveEarthPressureDiagramForAction( null )
						)
					);

					for( int i = 0; i < diagram.getLegCount(); ++i ) {

						if( paintPath ) {
							g2d.setStroke( highlightStroke );
							g2d.setColor( ACTIVE_EARTH_PRESSURE_COLOR );
							g2d.draw(
								new Line2D.Double(
									diagram.getTopPoint( i ).getX(),
									-diagram.getTopPoint( i ).getY(),
									diagram.getBottomPoint( i ).getX(),
									-diagram.getBottomPoint( i ).getY()
								)
							);
						}

						(
							new CompiledDistributedLoadPainter(
								new WallEarthPressureDistributedLoad(
									diagram, i
								)
							)
						).setPaintMode(
							CompiledDistributedLoadPaintMode.ACTIVE_EARTH_PRESSURE_LOAD
						).setOpacity(
							actions.size() == 1 ? 255 : 127
						).paint(
							g2d, paintInfo
						);

					}

				}
			}
		} catch( Exception e ) {
		}
	}

	/**
	 * Passive counterpart of draw1 on the downstream side: manual plane, then diagrams and
	 * critical spirals for the no-action case and each enabled downstream action, with no
	 * static-balance exclusion.
	 */
	private void draw4(
		Graphics2D g2d, PaintInfo paintInfo, Stroke highlightStroke
	) {
		try {

			g2d.setStroke( highlightStroke );
			g2d.setColor( PASSIVE_EARTH_PRESSURE_COLOR );

			g2d.draw(
				REVERSE_Y.createTransformedShape(
					paintable.getWallType().getPassiveEarthPressureFictitiousPlane(
						paintable, situation,
						new WallSoilInfoBuilder(
							paintable, paintable.getProject(),
							situation.getStage(), situation,
							WallSide.DOWNSTREAM
						).build()
					)
				)
			);

			if(
				situation.getStabilityResultManager().getSelectedCombination() == null &&
				situation.getStabilityResultManager().getSelectedAction() == null
			) {

				List2<ReadOnlyWallAction> actions =
					new SmartList<>();
				actions.add( null );
				WallActionStreamFactory.streamOfDownstreamEnabled( situation
				).forEach(
					actions::add
				);

				for( ReadOnlyWallAction action : actions ) {

					ReadOnlyWallEarthPressureDiagram diagram =
						situation.getWallPassiveEarthPressureDiagramForAction(
							action
						);

					for( int i = 0; i < diagram.getLegCount(); ++i ) {

						(
							new CompiledDistributedLoadPainter(
								new WallEarthPressureDistributedLoad(
									diagram, i
								)
							)
						).setPaintMode(
							CompiledDistributedLoadPaintMode.PASSIVE_EARTH_PRESSURE_LOAD
						).setOpacity(
							actions.size() == 1 ? 255 : 127
						).paint(
							g2d, paintInfo
						);

						Sequence<FailureSpiral> failureSpirals =
							diagram.getFailureSpirals( i );
						if( failureSpirals != null ) {
							int criticalFailureSpiralIndex =
								diagram.getCriticalFailureSpiralIndex( i );

							if(
								!failureSpirals.isEmpty() &&
								criticalFailureSpiralIndex >= 0 &&
								criticalFailureSpiralIndex < failureSpirals.size()
							) {
								(
									new FailureSpiralPainter(
										failureSpirals.get( criticalFailureSpiralIndex ),
										true
									)
								).paint( g2d, paintInfo );
							}

						}

					}

				}

			}
		} catch( Exception e ) {
		}
	}

	/**
	 * Passive counterpart of draw3, using downstream actions and the passive diagrams and colour.
	 */
	private void draw5(
		Graphics2D g2d, PaintInfo paintInfo, Stroke highlightStroke
	) {
		try {

			if(
				situation.getStabilityResultManager().getSelectedCombination() == null &&
				situation.getStabilityResultManager().getSelectedAction() == null
			) {

				List2<ReadOnlyWallAction> actions =
					new SmartList<>();
				actions.add( null );
				WallActionStreamFactory.streamOfDownstreamEnabled( situation
				).forEach(
					actions::add
				);

				for( ReadOnlyWallAction action : actions ) {

					ReadOnlyWallEarthPressureDiagram diagram =
						situation.getWallPassiveEarthPressureDiagramForAction(
							action
						);

					boolean paintPath = (
						action == null || !areDiagramsOnSamePath(
							diagram,
							situation.getWallPassiveEarthPressureDiagramForAction( null )
						)
					);

					for( int i = 0; i < diagram.getLegCount(); ++i ) {

						if( paintPath ) {
							g2d.setStroke( highlightStroke );
							g2d.setColor( PASSIVE_EARTH_PRESSURE_COLOR );
							g2d.draw(
								new Line2D.Double(
									diagram.getTopPoint( i ).getX(),
									-diagram.getTopPoint( i ).getY(),
									diagram.getBottomPoint( i ).getX(),
									-diagram.getBottomPoint( i ).getY()
								)
							);
						}

						(
							new CompiledDistributedLoadPainter(
								new WallEarthPressureDistributedLoad(
									diagram, i
								)
							)
						).setPaintMode(
							CompiledDistributedLoadPaintMode.PASSIVE_EARTH_PRESSURE_LOAD
						).setOpacity(
							actions.size() == 1 ? 255 : 127
						).paint(
							g2d, paintInfo
						);

					}

				}

			}
		} catch( Exception e ) {
		}
	}

	/**
	 * Compares leg count and then every top and bottom point with exact double equality. For
	 * example, bottom y values of 1.0 and 1.0000001 on one leg make the paths differ, and two
	 * diagrams with zero legs count as the same path.
	 */
	private static boolean areDiagramsOnSamePath(
		ReadOnlyWallEarthPressureDiagram diagram1,
		ReadOnlyWallEarthPressureDiagram diagram2
	) {
		if( diagram1.getLegCount() != diagram2.getLegCount() ) {
			return false;
		}
		for( int i = 0; i < diagram1.getLegCount(); ++i ) {
			if(
				diagram1.getTopPoint( i ).getX() != diagram2.getTopPoint( i ).getX() ||
				diagram1.getTopPoint( i ).getY() != diagram2.getTopPoint( i ).getY()
			) {
				return false;
			}
			if(
				diagram1.getBottomPoint( i ).getX() != diagram2.getBottomPoint( i ).getX() ||
				diagram1.getBottomPoint( i ).getY() != diagram2.getBottomPoint( i ).getY()
			) {
				return false;
			}
		}
		return true;
	}

}
