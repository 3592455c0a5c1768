/*
 * Gathers wall-action constants: shared NullWallAction instances for the actions computed
 * internally, the colour used to draw each of them, and a comparator that orders actions by
 * identifier. The comparator uses Integer.compare, which avoids the overflow a subtraction could
 * cause.
 */
package evrilio.talren.business;

import java.awt.Color;
import java.util.Comparator;

import evrilio.talren.gui.painter.WallPainter;

/**
 * The comparator is declared after the private constructor, but it is still a static constant that
 * the stream factory uses for sorting.
 */
public class WallActionUtils {

   //************************************************************
   //************************** Constant ************************
   //************************************************************

   //******************** Null wall actions ************************

   public static final WallAction WALL_WEIGHT_ACTION = new NullWallAction(-1);
   /**
    * The sentinel identifiers run from -1 to -13 without repeats, so under IDENTIFIER_COMPARATOR
    * the block soil reaction (-13) sorts first and the wall weight (-1) last.
    */
   public static final WallAction UPSTREAM_EARTH_WEIGHT_ACTION = new NullWallAction(-2);
   public static final WallAction DOWNSTREAM_EARTH_WEIGHT_ACTION = new NullWallAction(-3);
   public static final WallAction UPSTREAM_WATER_PRESSURE_ACTION = new NullWallAction(-4);
   public static final WallAction DOWNSTREAM_WATER_PRESSURE_ACTION = new NullWallAction(-5);
   public static final WallAction UPSTREAM_EARTH_PRESSURE_ACTION = new NullWallAction(-6);
   public static final WallAction DOWNSTREAM_EARTH_PRESSURE_ACTION = new NullWallAction(-7);
   public static final WallAction BASE_WATER_PRESSURE_ACTION = new NullWallAction(-8);
   /**
    * The block actions from here down use identifiers -9 to -13.
    */
   public static final WallAction BLOCK_CUMULATED_TORSOR_ACTION = new NullWallAction(-9);
   public static final WallAction BLOCK_WEIGHT_ACTION = new NullWallAction(-10);
   public static final WallAction BLOCK_UPSTREAM_EARTH_WEIGHT_ACTION = new NullWallAction(-11);
   public static final WallAction BLOCK_UPSTREAM_EARTH_PRESSURE_ACTION = new NullWallAction(-12);
   public static final WallAction BLOCK_SOIL_REACTION_ACTION = new NullWallAction(-13);

   //************** Colors **************************************
   
   public static final Color WALL_WEIGHT_ACTION_COLOR = Color.BLACK;

   /**
    * Earth and water weight actions on both sides are drawn in black.
    */
   public static final Color UPSTREAM_EARTH_WEIGHT_ACTION_COLOR = Color.BLACK;
   public static final Color DOWNSTREAM_EARTH_WEIGHT_ACTION_COLOR = Color.BLACK;
   
   public static final Color UPSTREAM_WATER_PRESSURE_ACTION_COLOR = Color.BLACK;
   public static final Color DOWNSTREAM_WATER_PRESSURE_ACTION_COLOR = Color.BLACK;
   
   /**
    * Upstream earth pressure takes the painter's active colour and downstream takes its passive
    * colour.
    */
   public static final Color UPSTREAM_EARTH_PRESSURE_ACTION_COLOR = WallPainter.ACTIVE_EARTH_PRESSURE_COLOR;
   public static final Color DOWNSTREAM_EARTH_PRESSURE_ACTION_COLOR = WallPainter.PASSIVE_EARTH_PRESSURE_COLOR;

   public static final Color BASE_WATER_PRESSURE_ACTION_COLOR = Color.BLACK;
   public static final Color BLOCK_CUMULATED_TORSOR_ACTION_COLOR = Color.BLACK;

   public static final Color BLOCK_WEIGHT_ACTION_COLOR = Color.BLACK;

   public static final Color BLOCK_UPSTREAM_EARTH_WEIGHT_ACTION_COLOR = Color.BLACK;
   /**
    * Block upstream earth pressure uses the same active-pressure colour as the wall's upstream
    * earth pressure.
    */
   public static final Color BLOCK_UPSTREAM_EARTH_PRESSURE_ACTION_COLOR = WallPainter.ACTIVE_EARTH_PRESSURE_COLOR;

   /**
    * Only the three earth pressure colours differ from black.
    */
   public static final Color BLOCK_SOIL_REACTION_ACTION_COLOR = Color.BLACK;

   //******************** Methods ***************************

   private WallActionUtils() {
   }

   //************************************************************
   //********************* Wall action **************************
   //************************************************************

   public static final Comparator<? super ReadOnlyWallAction> IDENTIFIER_COMPARATOR =
      (action1, action2) -> Integer.compare(
         action1.getIdentifier(), action2.getIdentifier());
}
