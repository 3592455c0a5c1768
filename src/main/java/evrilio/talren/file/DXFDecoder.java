package evrilio.talren.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JOptionPane;

import evrilio.common.Common;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.Timer;
import evrilio.common.Tools;
import evrilio.talren.business.Point;
import evrilio.talren.business.PointUtils;
import evrilio.talren.business.Project;
import evrilio.talren.business.SegmentUtils;
import evrilio.talren.business.StandardPoint;
import evrilio.talren.business.StandardProject;
import evrilio.talren.business.StandardSegment;
import evrilio.talren.gui.GraphicalPanel;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.OpeningMessage;
import evrilio.talren.gui.propertypanel.PropertyPanel;

/**
 * Lecteur de fichier DXF
 *
 * Seules les entités LINE et LWPOLYLINE sont récupérées
 *
 * Celles-ci sont converties et sont intégrées dans un projet cible
 * lequel a pour fichier le chemin/nom du fichier importé DXF en remplacant l'extension par .t6p
 *
 * Les limitations du modèles sont aussi appliquées. À savoir
 *
 * nombre maximal de point : 150 points pour les lignes, 300 points pour les polylignes
 *
 */
public class DXFDecoder {

	private static final int IMPORTED_POINTS_NUMBER_LIMIT = 300;
	
	/*
	 * Les Codes générique des points
	 */
	/** X Coordinate 1 en AutoCAD (Coordonée de la position d'un point) */
	private static final String POINT_X = "10";

	/** Y Coordinate 1 en AutoCAD (Coordonée de la position d'un point) */
	private static final String POINT_Y = "20";

	/*
	 * Les Codes générique des Lignes
	 */
	/** X Coordinate 1 en AutoCAD (Coordonée de la position finale d'une ligne) */
	private static final String END_POINT_OF_LINE_X = "11";

	/** Y Coordinate 1 en AutoCAD (Coordonée de la position finale d'une ligne) */
	private static final String END_POINT_OF_LINE_Y = "21";

	private final Project project;

	private final BufferedReader bufferedReader;

	private final List2<Double> linesDatas;

	private final List2<Double> lwPolylineDatas;

	private double xmin, xmax;

	private boolean pointsOverCounted;

	private final List2<OpeningMessage> openingMessages;

	/**
	 * Crée un décodeur à partir d'un fichier DXF.
	 *
	 * @param file
	 *            Le fichier DXF à importer.
	 * @throws DecoderException
	 *             Exception de décodeur
	 */
	public DXFDecoder(File file) throws DecoderException {
		this.pointsOverCounted = false;
		this.xmin = Double.NaN;
		this.xmax = Double.NaN;
		this.openingMessages = new SmartList();
		// Drops the last four characters of the path, so "plan.dxf" becomes "plan.t6p"; a file
		// name without a three-letter extension loses part of its name instead.
		final File projectFile = new File(file.getAbsolutePath()
				.substring(0, file.getAbsolutePath().length() - 4)
				+ ".t6p");
		try {
			this.project = new StandardProject();
			this.project.setFile(projectFile);
		} catch (final IOException e) {
			throw new DecoderException(e);
		}

		try {
			this.bufferedReader = new BufferedReader(new FileReader(file));
			this.linesDatas = new SmartList();
			this.lwPolylineDatas = new SmartList();

			Timer.start();
			System.out.println("Lire le fichier dxf...");
			readDXF(this.bufferedReader, "ENTITIES", new SmartList(new String[] {
					POINT_X,
					POINT_Y,
					END_POINT_OF_LINE_X,
					END_POINT_OF_LINE_Y }));

			Timer.stop("Fin lire fichier dxf!");

			this.openingMessages.add(new OpeningMessage(
					Resource.getLabel("importer_autocad_seulement_points_et_polylignes"),
					Resource.getLabel("import_autocad"),
					JOptionPane.INFORMATION_MESSAGE));

			Timer.start();
			System.out.println("Boucle for reconstruire les Segments...");
			// Each LINE contributes four values in order x1, y1, x2, y2; stopping at size - 4
			// ignores a trailing incomplete group.
			for (int i = 0; i <= this.linesDatas.size() - 4; i += 4) {
				final double x1 = this.linesDatas.get(i).doubleValue();
				final double y1 = this.linesDatas.get(i + 1).doubleValue();
				final Point p1 = createUniquePoint(x1, y1, 150);
				if (p1 == null) {
					break;
				}
				// On the first pair xmin/xmax start as NaN, and Math.min with NaN stays NaN, so
				// both are seeded from a real value before comparing.
				if (i == 0) {
					this.xmin = this.linesDatas.getFirst().doubleValue();
					this.xmax = this.linesDatas.getFirst().doubleValue();
				}
				this.xmin = Math.min(this.xmin, x1);
				this.xmax = Math.max(this.xmax, x1);

				final double x2 = this.linesDatas.get(i + 2).doubleValue();
				final double y2 = this.linesDatas.get(i + 3).doubleValue();
				final Point p2 = createUniquePoint(x2, y2, 150);
				if (p2 == null) {
					break;
				}
				this.xmin = Math.min(this.xmin, x2);
				this.xmax = Math.max(this.xmax, x2);

				// createUniquePoint returns the same instance for ends within 0.001, so a
				// zero-length line adds no segment.
				if (p1 != p2) {
					this.project.addSegment(new StandardSegment(
							this.project, SegmentUtils.getNextValidNumber(0, this.project), p1, p2));
				}
				// Stops the whole LINE import once more than 150 points exist; the flag triggers
				// the size warning below.
				if (this.project.getPointCount() > 150) {
					this.pointsOverCounted = true;
					break;
				}
			}
			Timer.stop("Fin construire segments!");
			int i = 0;
			Timer.start();
			System.out.println("Boucle while construire les Polylignes...");
			// Polyline data is a flat run of x, y pairs with a single NaN between polylines, so
			// the cursor moves by 2 inside a polyline and by 3 across a separator.
			while (i < this.lwPolylineDatas.size() - 2) {
				final double x1 = this.lwPolylineDatas.get(i).doubleValue();
				final double y1 = this.lwPolylineDatas.get(i + 1).doubleValue();
				final Point p1 = createUniquePoint(x1, y1, 300);
				if (p1 == null) {
					break;
				}

				// Math.min and Math.max keep NaN, so the bounds are seeded here only if no LINE
				// set them already.
				if (Double.compare(this.xmin, Double.NaN) == 0) {
					this.xmin = this.lwPolylineDatas.getFirst().doubleValue();
					this.xmax = this.lwPolylineDatas.getFirst().doubleValue();
				}
				this.xmin = Math.min(this.xmin, x1);
				this.xmax = Math.max(this.xmax, x1);
				final double x2 = this.lwPolylineDatas.get(i + 2).doubleValue();
				// NaN sépare deux polylignes : on passe à la suivante
				if (Double.compare(x2, Double.NaN) == 0) {
					// Skips x1, y1 and the NaN so the next polyline starts a fresh chain instead
					// of joining its last vertex to the next first one.
					i += 3;
					continue;
				}
				final double y2 = this.lwPolylineDatas.get(i + 3).doubleValue();
				final Point p2 = createUniquePoint(x2, y2, 300);
				if (p2 == null) {
					break;
				}
				this.xmin = Math.min(this.xmin, x2);
				this.xmax = Math.max(this.xmax,x2);

				if (p1 != p2) {
					this.project.addSegment(new StandardSegment(
							this.project, SegmentUtils.getNextValidNumber(0, this.project), p1, p2));
				}
				// Polylines allow up to 300 points in total, counting the points already created
				// from LINE entities.
				if (this.project.getPointCount() > 300) {
					this.pointsOverCounted = true;
					break;
				}
				i += 2;
			}

			Timer.stop("fin constuire les polylignes!");
			if (this.pointsOverCounted) {
				this.openingMessages.add(new OpeningMessage(
						Resource.getLabel(
								"le_projet_autocad_est_trop_grand",
								new String[] { "%s",
										Integer.toString(this.project.getPointCount()) }),
						Resource.getLabel("import_autocad"),
						JOptionPane.WARNING_MESSAGE));
			}
			
			// Bounds are written only when at least one point was read; an empty DXF leaves the
			// project bounds untouched.
			if (Double.compare(this.xmin,Double.NaN) != 0 && Double.compare(this.xmax,Double.NaN) != 0){
				this.project.setXMax(this.xmax);
				this.project.setXMin(this.xmin);
			}

			this.bufferedReader.close();
		} catch (final IOException e) {
			// DecoderException extends IOException, so it is rethrown as is and other I/O errors
			// are wrapped with their message.
			throw (e instanceof DecoderException) ? (DecoderException) e : new DecoderException(e
					.getMessage());
		}
	}

	/**
	 * Retourne le projet résultat.
	 *
	 * @return Le projet résultat
	 */
	public Project getProject() {
		return this.project;
	}

	/**
	 * Retourne les messages relatifs au décodage DXF
	 *
	 * @return Les messages relatifs au décodage DXF
	 */
	public OpeningMessage[] getOpeningMessages() {
		return this.openingMessages
				.toArray(new OpeningMessage[this.openingMessages.size()]);
	}

	/**
	 * Créer un unique point si ces deux points importer ci 0.001 mètres alors
	 * on ne créer pas d'objet new. Note: Ne s'applique pas aux Segment
	 * 
	 * @param x
	 *            Coordonée x
	 * @param y
	 *            Coordonée y
	 * @param maxNumber
	 *            Maximum
	 * @return Point le point unique
	 */
	private Point createUniquePoint(double x, double y, int maxNumber) {
		// Reuses any existing point within 0.001 in both x and y, before the limit check, so
		// duplicates never count against the limit.
		for (final Point p : this.project.getPoints()) {
			if (Tools.areApproximatelyEqual(p.getX(), x, 0.001)
					&& Tools.areApproximatelyEqual(p.getY(), y, 0.001)) {
				return p; // On ne créer pas d'objet point on retourne un point
							// existant (unique)
			}
		}
		// The check uses > rather than >=, so one point beyond maxNumber can still be created.
		if (this.project.getPointCount() > maxNumber) {
			return null;
		}
		final Point newPoint = new StandardPoint(
				this.project, PointUtils.getNextValidNumber(0,
						this.project), Tools.truncateValue(x,
								GUIFactory.DECIMAL_FORMATTER_000), Tools.truncateValue(y,
										GUIFactory.DECIMAL_FORMATTER_000));
		this.project.addPoint(newPoint);

		return newPoint;
	}

	/**
	 * Lis le fichier DXF & caste les données pour définir les polygones et les
	 * paires
	 *
	 * @param br
	 *            Lecteur du fichier DXF.
	 * @param section
	 *            Une section DXF.
	 * @param codeList
	 *            Une liste de codes.
	 */
	private void readDXF(BufferedReader br, String section, List2<String> codeList) {
		try {
			String[] codes = readCodes(br);
			if (codes == null) {
				return;
			}
			// readCodes returns null at end of file, so a file without an EOF marker ends here
			// when the lines run out.
			while (codes != null && !codes[1].equals("EOF")) {
				// si les 2 lignes lu sont '0' et 'SECTION'
				if (codes[0].equals("0") && codes[1].equals("SECTION")) {
					codes = readCodes(br);
					// on vérifie dans quel section on se trouve
					if (codes != null && codes[1].equals(section)) {
						// ici on avance dans les lignes de la section
						// sélectionnée
						codes = readCodes(br);
						String lastObj = ""; // dernier objet conforme lu
						int nombreLine = 0;
						int nombrePLine = 0; 
						// Boucle de lecture du fichier
						while (codes != null && !codes[1].equals("ENDSEC")) {
							// on test la valeur de la paire
							// si la paire vaut '0' alors l'objet que l'on lit
							// est soit une polyligne soit une ligne
							if (codes[0].equals("0")) {
								// L'objet Polyline lu (Entités polylignes
								// (AutoCAD > 12)
								lastObj = codes[1]; // objet lu
								// si il s'agit d'une polyligne, alors on ajoute NaN dans la liste
								if (lastObj.equals("LWPOLYLINE")) {
									// A NaN is added only between polylines, never before the
									// first, matching the separator logic in the constructor.
									if (!this.lwPolylineDatas.isEmpty()){ //Si ce n'est pas la premier
										this.lwPolylineDatas.add(Double.NaN);
									}
								}
							}
							// Test pour voir si l'objet lu est une LINE 
							if (lastObj.equals("LINE")) {
								String tmpCode = codes[0]; // code de la ligne courante
								// Only the codes in codeList (the 10/20/11/21 coordinates) are
								// kept; every other group code of the entity is skipped.
								if (codeList.contains(tmpCode)) {                                                     
									// The value is formatted then parsed again, rounding each
									// coordinate to the precision of METER_FORMATTER.
									String value = PropertyPanel.METER_FORMATTER.format(GraphicalPanel.smartParseDouble(codes[1])); // ajout de la valeur de la ligne que l'on rajoute dans la liste des lignes
									this.linesDatas.add(GraphicalPanel.smartParseDouble(value));
								}
								System.out.println("line " +  nombreLine);
								nombreLine++;
							} else if (lastObj.equals("LWPOLYLINE")) { // Test pour voir si l'objet lu est une LWPOLYLINE 
								String tmpCode = codes[0]; // code de la polyligne courante
								if (codeList.contains(tmpCode)) { // ajout de la valeur de la ligne que l'on ajoute
									String value = PropertyPanel.METER_FORMATTER.format(GraphicalPanel.smartParseDouble(codes[1])); // ajout de la valeur de la ligne que l'on rajoute dans la liste des polylignes
									this.lwPolylineDatas.add(GraphicalPanel.smartParseDouble(value));
								}
								System.out.println("polyline " +  nombrePLine);
								nombrePLine++;
							}
							codes = readCodes(br);
						}
					}
				} else {
					codes = readCodes(br);
				}
			}
		} catch (final IOException ex) {
			Common.getLogger().error(
					ex,
					MainFrame.getMainFrame(),
					new Runnable[0]);
		}
	}

	/**
	 * Lis les ligne du fichier DXF.
	 *
	 * @param br
	 *            Lecteur du fichier DXF.
	 * @return les ligne du fichier DXF
	 * @throws IOException
	 *             Erreur lors de la lecture
	 */
	private String[] readCodes(BufferedReader br) throws IOException {
		// The DXF format is pairs of lines: a group code then its value; the code is trimmed but
		// the value is kept as read.
		if (br == null) {
			return null;
		}
		final String code = br.readLine();
		if (code != null) {
			final String val = br.readLine();
			if (val != null) {
				return new String[] { code.trim(), val };
			}
		} 
		return null;
	}
}
