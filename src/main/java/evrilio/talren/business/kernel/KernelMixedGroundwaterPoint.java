/*
 * Interface for kernel-side mixed groundwater points; it adds no members to
 * GenericMixedGroundwaterPoint.
 */
package evrilio.talren.business.kernel;

import evrilio.talren.business.generic.GenericMixedGroundwaterPoint;

public interface KernelMixedGroundwaterPoint extends GenericMixedGroundwaterPoint {

}
