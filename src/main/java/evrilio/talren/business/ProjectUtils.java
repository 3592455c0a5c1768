package evrilio.talren.business;

import java.io.File;
import java.util.Comparator;
import java.util.Locale;

import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.PrecisionModel;

import evrilio.common.Sequence;
import evrilio.common.result.UnavailableResultContainerException;

/**
 * Utilities class providing static methods and constants of general use at the project level.
 */
public final class ProjectUtils {
	// The current project of the application.
	private static Project project;
	
	// Names of the user-specific elements in project serialization.
	public static final String USER_XML_CONTENT_NAME = "userXMLContent";
	/**
	 * Element names written into project serialization, so renaming one breaks reading of existing
	 * files.
	 */
	public static final String HISTORY_NAME = "history";
	public static final String HISTORY_EVENT_NAME = "event";
	
	// Maximal numbers of rows in a table for portrait and landscape pages.
	public static final int MAX_ROWS_COUNT_IN_TABLE_PORTRAIT = 58;
	/**
	 * Landscape pages are shorter, so they hold fewer rows than the 58 of portrait pages.
	 */
	public static final int MAX_ROWS_COUNT_IN_TABLE_LANDSCAPE = 40;
	
	// Global factory creating JTS geometric objects with a floating precision.
	public static final GeometryFactory GEOMETRY_FACTORY =
		new GeometryFactory(new PrecisionModel(PrecisionModel.FLOATING));
	// Geometry factories with a millimeter and a meter precision.
	public static final GeometryFactory MILLIMETER_GEOMETRY_FACTORY = new GeometryFactory(new PrecisionModel(1000.));
	/**
	 * A scale of 1 rounds coordinates to whole units, while the scale of 1000 above keeps three
	 * decimals, matching GLOBAL_GEOMETRY_PRECISION.
	 */
	public static final GeometryFactory METER_GEOMETRY_FACTORY = new GeometryFactory(new PrecisionModel(1.));
	// Global precision of geometries.
	public static final double GLOBAL_GEOMETRY_PRECISION = .001;
	
	// Order between paths computed from the area between each path and the horizontal axis Y = 0.
	public static final Comparator<Sequence<Segment>> PATH_ORDINATE_COMPARATOR = new Comparator<Sequence<Segment>>() {
		@Override
		public int compare(Sequence<Segment> o1, Sequence<Segment> o2) {
			// Each segment adds the trapezoid under it: rectangle up to the lower end plus the
			// triangle above. For (0,2)-(4,6): 2*4 + 4*4/2 = 16.
			double area1 = 0;
			for (Segment segment : o1) {
				double xLength = Math.abs(segment.getPoint1().getX() - segment.getPoint2().getX());
				// The X extent is taken absolute, so segment direction does not change the sign;
				// ordinates below zero give negative area.
				area1 += Math.min(segment.getPoint1().getY(), segment.getPoint2().getY()) * xLength;
				area1 += Math.abs(segment.getPoint1().getY() - segment.getPoint2().getY()) * xLength / 2;
			}
			// Same computation as for the first path; both blocks must stay identical or the order
			// stops being consistent.
			double area2 = 0;
			for (Segment segment : o2) {
				double xLength = Math.abs(segment.getPoint1().getX() - segment.getPoint2().getX());
				area2 += Math.min(segment.getPoint1().getY(), segment.getPoint2().getY()) * xLength;
				area2 += Math.abs(segment.getPoint1().getY() - segment.getPoint2().getY()) * xLength / 2;
			}
			// An empty path has area 0 and so compares equal to any path whose areas cancel out.
			if (area1 > area2) return 1;
			else if (area1 < area2) return -1;
			else return 0;
		}
	};
	
	// Null project, used when no project is set.
	public static final Project NULL_PROJECT;
	static {
		// A local is needed because a final static field cannot be assigned in both the try and
		// the catch branch.
		Project nullProject;
		try {
			// Anonymous subclass whose only difference is reporting itself as the null project.
			nullProject = new StandardProject() {
				
				@Override
				public boolean isNull() {
					return true;
				}
				
			};
		} catch (UnavailableResultContainerException e) {
			// If construction fails, NULL_PROJECT is null and so is the initial current project.
			nullProject = null;
		}
		NULL_PROJECT = nullProject;
		// Must run after NULL_PROJECT is set so the current project never starts as an unset
		// reference.
		ProjectUtils.project = NULL_PROJECT;
	}
	
	// Private constructor preventing instantiation.
	private ProjectUtils() {
		// Nothing to do.
	}
	
	/**
	 * Return the project in the current context of the application.
	 * 
	 * @return the current project.
	 */
	public static Project getProject() {
		return project;
	}
	
	/**
	 * Set the current project of the application, the null project being used for <code>null</code>.
	 * 
	 * @param project new current project.
	 */
	public static void setProject(Project project) {
		// Null is replaced so callers of getProject never have to test for null, as long as
		// NULL_PROJECT was built.
		if (project == null) ProjectUtils.project = NULL_PROJECT;
		else ProjectUtils.project = project;
	}
	
	/**
	 * Return the historical working directory associated with a given Talren project file <code>projectFile</code>,
	 * that is the directory named after the upper-cased file name without its 4-character extension, in the parent
	 * directory of the file. An empty directory is returned if the project file is <code>null</code> or if its name
	 * is shorter than the extension.
	 * 
	 * @param projectFile Talren project file selected.
	 * @return the history directory associated with a given Talren project file.
	 */
	public static File getHistoricalWorkingDirectory(File projectFile) {
		if (projectFile == null) {
			return new File("");
		} else {
			try {
				// Locale.ROOT keeps the upper-casing independent of the user's locale.
				String fileName = projectFile.getName().toUpperCase(Locale.ROOT);
				// Only the length of ".t6p" matters: any 4 trailing characters are removed
				// whatever they are. "site.t6p" gives "SITE".
				fileName = fileName.substring(0, fileName.length() - ".t6p".length());
				// A file with no parent makes getParentFile return null, which this catch does not
				// cover.
				return new File(projectFile.getParentFile().getAbsolutePath() + File.separator + fileName);
			} catch (IndexOutOfBoundsException e) {
				return new File("");
			}
		}
	}
	
	// Bring an angle in degrees into the range ]-180, 180].
	public static double restrainAngle(double angle) {
		// Loops rather than a single step, so any finite angle is reduced; 540 becomes 180 and
		// -180 becomes 180.
		while (angle > 180) {
			angle -= 360;
		}
		// The bound -180 is excluded, so -180 maps to 180 and the result stays in ]-180, 180].
		while (angle <= -180) {
			angle += 360;
		}
		return angle;
	}
	
}
