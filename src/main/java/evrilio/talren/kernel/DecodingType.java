package evrilio.talren.kernel;

/**
 * Specifies what to decode from the kernel results:
 * <ol>
 *   <li>All slip surfaces informations plus only the slices of the critical surface and their details, and write a slice file;</li>
 *   <li>All slip surfaces informations plus only the slices of the critical surface and their details;</li>
 *   <li>Only the critical surface and its slices.</li>
 * </ol>
 *
*/
public enum DecodingType {
  ALL_SURFACES_BUT_ONLY_CRITICAL_SURFACE_SLICES_AND_WRITE_SLICE_FILE,
  ALL_SURFACES_BUT_ONLY_CRITICAL_SURFACE_SLICES,
  ONLY_CRITICAL_SURFACE_AND_ITS_SLICES;

  /**
   * Both values except ONLY_CRITICAL_SURFACE_AND_ITS_SLICES count as all surfaces.
   */
  public boolean isAllSurfaces() {
    return !isOnlyCriticalSurface();
  }

  public boolean isOnlyCriticalSurface() {
    return this == ONLY_CRITICAL_SURFACE_AND_ITS_SLICES;
  }

  /**
   * Only the first value requests the slice file, so the two all-surfaces values differ in this
   * alone.
   */
  public boolean mustWriteSliceFile() {
    return this == ALL_SURFACES_BUT_ONLY_CRITICAL_SURFACE_SLICES_AND_WRITE_SLICE_FILE;
  }
}
