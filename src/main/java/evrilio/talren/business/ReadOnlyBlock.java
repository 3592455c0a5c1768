package evrilio.talren.business;

import evrilio.talren.business.control.Controllable;

/**
 * Unmodifiable block of a wall.
 */
public interface ReadOnlyBlock extends Controllable {
	
	/**
	 * Extract the wall the block belongs to.
	 * 
	 * @return the wall of this block.
	 */
	ReadOnlyWall getWall();
	
	/**
	 * Return the offset of the block from the previous block.
	 * 
	 * @return the offset with the previous block.
	 */
	double getPreviousBlockOffset();
	
	/**
	 * Return the width of the block.
	 * 
	 * @return the width of the block.
	 */
	double getWidth();
	
	/**
	 * Return the height of the block.
	 * 
	 * @return the height of the block.
	 */
	double getHeight();
	
	/**
	 * Return the shear resistance of the block.
	 * 
	 * @return the shear resistance of the block.
	 */
	double getShearResistance();
	
}
