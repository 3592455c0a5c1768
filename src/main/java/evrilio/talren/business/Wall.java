/*
 * Mutable view of a retaining wall. It extends the read-only wall with setters for its type,
 * colour, pattern, reference point, base and spade dimensions, batters and interface strengths. It
 * also adds editing of the wall's block list, cloning and a thumbnail image. It can be exported as
 * an XML prototype and takes part in modification tracking through Modifiable.
 */
package evrilio.talren.business;

import java.awt.Color;
import java.awt.Image;
import java.awt.geom.Point2D;

import evrilio.common.Sequence;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.modification.Modifiable;

public interface Wall
   extends ReadOnlyWall, XMLExportablePrototype, Modifiable {

   /**
    * Narrows the read-only return type so that callers holding a Wall get the mutable Project.
    */
   @Override
   Project getProject();

   //**************** Property *************************

   void setName(String name);

   //************************ Management **************************

   void setWallType(WallType value);

   void setColor(Color color);

   void setPattern(Pattern value);
 
   void setProperWeight(double value);

   /**
    * The reference point can be set as a Point2D, as separate x and y values, or one coordinate at
    * a time.
    */
   void setReferencePoint(Point2D value);

   void setReferencePoint(double x, double y);

   void setReferencePointX(double x);

   void setReferencePointY(double y);

   /**
    * Whether each coordinate was entered is kept as its own flag, apart from the coordinate
    * values.
    */
   void setReferencePointXEntered(boolean value);

   void setReferencePointYEntered(boolean value);
  
   void setTotalBaseWidth(double value);

   void setHeelWidth(double value);

   void setSkateWidth(double value);

   void setLowerSpadeWidth(double value);

   void setUpperSpadeWidth(double value);

   void setSpadeHorizontalOffset(double value);

   void setCoverHeight(double value);

   void setVeilHeight(double value);

   void setFooterHeight(double value);

   void setSpadeHeight(double value);

   void setUpstreamVeilBatter(double value);

   void setDownstreamVeilBatter(double value);

   void setInterfaceCohesion(double value);

   void setInterfaceFrictionAngle(double value);

   void setInternalStrength(double value);

   void setFrictionCoefficient(double value);

   void setLockElementPresent(boolean value);

   void setShearResistance(double value);

   /**
    * Narrowed to return the mutable Block rather than the read-only type.
    */
   @Override
   Block getBlock(int index);

   @Override
   Sequence<Block> getBlocks();

   void addBlock(Block block);

   /**
    * This overload places the block at a given position rather than using the one-argument form.
    */
   void addBlock(Block block, int index);

   /**
    * Blocks can be removed by position or by instance; removeBlocks clears them all.
    */
   void removeBlock(int index);

   void removeBlock(Block block);

   void removeBlocks();

   //********************* Compiler Memory *****************************

   void setBaseSlope(double baseSlope);

   //************************ Clonable ***********************

   Wall cloneWall();

   //***************************** Misc. ******************************

   Image getThumbnailIcon();
}
