/*
 * Builds a Project from a line-oriented .prj text file whose stages and situations are XML blocks,
 * either embedded in the file or stored as PHA-n.pha and STU-n.stu files in a sibling "-DIR"
 * folder. The constructor reads the file twice: first to list each stage number and its situation
 * numbers, then to read fixed-order sections (texts, background, settings, safety factor sets,
 * soil layers, polygons, points, segments, grid, loads, reinforcements) followed by each stage and
 * its situations. Polygons are known only by point names until the polygonizer builds them, so
 * soil layers and activations are attached by matching those names. Results are read through
 * getProject and getOpeningMessages.
 */
package evrilio.talren.file;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Attribute;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

import evrilio.common.Common;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.AnchorCalculationRule;
import evrilio.talren.business.Background;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.CalculationMode;
import evrilio.talren.business.CircularSearchType;
import evrilio.talren.business.CohesionType;
import evrilio.talren.business.Comment;
import evrilio.talren.business.CompiledLoad;
import evrilio.talren.business.CompiledReinforcement;
import evrilio.talren.business.ConcavityDirection;
import evrilio.talren.business.Envelope;
import evrilio.talren.business.EnvelopeGenerator;
import evrilio.talren.business.ExternalGroundwaterPoint;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.GroundwaterBottomPoint;
import evrilio.talren.business.GroundwaterPoint;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.IntrinsicCurveType;
import evrilio.talren.business.NailCalculationRule;
import evrilio.talren.business.PaintMode;
import evrilio.talren.business.Point;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.PolygonalSurfacePoint;
import evrilio.talren.business.PolygonizationMode;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectPolygonizer;
import evrilio.talren.business.QsOrigin;
import evrilio.talren.business.RealAnchor;
import evrilio.talren.business.RealDistributedLoad;
import evrilio.talren.business.RealLinearLoad;
import evrilio.talren.business.RealMoment;
import evrilio.talren.business.RealNail;
import evrilio.talren.business.RealStrip;
import evrilio.talren.business.RealStrut;
import evrilio.talren.business.SafetyFactorSet;
import evrilio.talren.business.ScanType;
import evrilio.talren.business.Segment;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.SoilLayerCondition;
import evrilio.talren.business.SoilLayerConditionRelation;
import evrilio.talren.business.SoilLayerConditionType;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardBackground;
import evrilio.talren.business.StandardComment;
import evrilio.talren.business.StandardExternalGroundwaterPoint;
import evrilio.talren.business.StandardGroundwaterBottomPoint;
import evrilio.talren.business.StandardGroundwaterPoint;
import evrilio.talren.business.StandardIntrinsicCurveValue;
import evrilio.talren.business.StandardMeshNode;
import evrilio.talren.business.StandardMeshTriangle;
import evrilio.talren.business.StandardPoint;
import evrilio.talren.business.StandardPolygonalSurfacePoint;
import evrilio.talren.business.StandardProject;
import evrilio.talren.business.StandardSafetyFactorSet;
import evrilio.talren.business.StandardSegment;
import evrilio.talren.business.StandardSituation;
import evrilio.talren.business.StandardSoilLayer;
import evrilio.talren.business.StandardSoilLayerCondition;
import evrilio.talren.business.StandardStage;
import evrilio.talren.business.TgAlphaExponent;
import evrilio.talren.business.UnitSystem;
import evrilio.talren.business.VariableShearValue;
import evrilio.talren.business.WeightingType;
import evrilio.talren.gui.GraphicalPanel;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.OpeningMessage;

/**
 * Does all of its decoding inside the constructor, so a caller gets either an instance holding a
 * finished Project or a DecoderException; project, stagesToReview and openingMessages are filled
 * there and only read afterwards. The helper methods below resolve soil layer references from the
 * file and match lists of point names against the polygons the project has built.
 */
public class PRJDecoder {
  /**
   * Project that is generated from the decoded file
   */
  private final Project project;
  /**
   * Phases which are incorrectly transferred and need to be reviewed.
   */
  private final List2<Stage> stagesToReview;
  /**
   * Messages to be displayed on opening project.
   */
  private final List2<OpeningMessage> openingMessages;
  
  /** Reading from a file. If the given File contains errors, an Exception is thrown.
    * @param prjFile The project file
    * @throws DecoderException if the file can't be read or decoded
    */
  public PRJDecoder(File prjFile) throws DecoderException  {
    // Everything below runs inside one try, so I/O failures, the DecoderException raised for
    // superposed segments and the IllegalStateException that Matcher.group throws after a failed
    // match all leave the constructor as a DecoderException. The project file name swaps the last
    // four characters of the path for ".t6p", so "/data/slope.prj" becomes "/data/slope.t6p"; the
    // path is expected to end in a four-character suffix such as ".prj".
    try  {
      // Get the name of the .prj file to open the corresponding .t6p
      File projectFile = new File(prjFile.getAbsolutePath().substring(0, prjFile.getAbsolutePath().length() - 4) + ".t6p");
      
      // Creation of a project and setting of the new File in it
      try  {
        // The project exists before any section is read because every business object created
        // below takes it in its constructor; an IOException from setFile is wrapped at once.
        project = new StandardProject();
        project.setFile(projectFile);
      }  catch (IOException e)  {
        throw new DecoderException(e);
      }
      // stagesToReview receives stages whose polygons could not be matched to the rebuilt
      // geometry, and openingMessages collects the notices later returned by getOpeningMessages.
      stagesToReview = new SmartList();
      openingMessages = new SmartList();
      String line;
      // One matcher variable serves every section. Where a section is found by a while loop that
      // scans lines, reaching the end of the file leaves the matcher on the last line read, which
      // did not match, so the following group(1) throws IllegalStateException and the outer
      // handler reports a project file that is too old.
      Matcher matcher = null;
      // Besides the uses named in the trailing comments, these values as read from XMIN and XMAX
      // clamp every situation's limit emergence abscissa further down.
      double xMin; // for using it in backgrounds later. Absolute value
      double xMax; // for using it in backgrounds later. Absolute value
      // ImportedPolygons stored in the project
      ImportedPolygon[] importedPolygonsOfProject;
      // Imported ruValues from SoilLayers
      Map<SoilLayer, Double> ruValues = new HashMap<SoilLayer, Double>();
      // Stages and situations found in the file
      List2<PRJStage> stagesAndSituationsList = new SmartList();
      
      // First pass: only the PHASE: and SITU: markers matter here, because the stage loop later
      // iterates over the list built from them and reads one situation block per number listed.
      BufferedReader bufferedReader = new BufferedReader(new FileReader(prjFile));
      
      Pattern stagePattern = Pattern.compile("^PHASE:.*");
      Pattern situationPattern = Pattern.compile("^SITU:.*");
      Pattern pattern = Pattern.compile("^<--- fin --->$");
      // Each "PHASE:" line is followed by a "PHA-n.pha" line that opens a PRJStage numbered n;
      // each "SITU:" line is followed by "STU-m.stu" whose m is appended to the latest stage. For
      // "PHASE:", "PHA-0.pha", "SITU:", "STU-4.stu", "SITU:", "STU-5.stu" the list holds one stage
      // 0 with situations [4, 5]. The scan stops at "<--- fin --->" or at the end of the file.
      while ((line = bufferedReader.readLine()) != null)  {
        // Break at the end
        matcher = pattern.matcher(line);
        if (matcher.matches())  {
          break;
        }
        matcher = stagePattern.matcher(line);
        if (matcher.matches())  {
          // If it's a stage line
          line = bufferedReader.readLine();
          Pattern stageDoublePattern = Pattern.compile("^PHA-(\\d+).pha$");
          matcher = stageDoublePattern.matcher(line);
          // A PHASE: line whose next line is not of the PHA form adds no stage, so the situations
          // that follow attach to the previous stage.
          if (matcher.matches())  {
            // If it contains a phase number
            stagesAndSituationsList.add(new PRJStage(GraphicalPanel.smartParseInteger(matcher.group(1))));
          }
        }  else  {
          matcher = situationPattern.matcher(line);
          if (matcher.matches())  {
            // If it's a situation line
            line = bufferedReader.readLine();
            // read the number of the situation
            Pattern situPattern = Pattern.compile("^STU-(\\d+).stu$");
            matcher = situPattern.matcher(line);
            if (matcher.matches())  {
              int numberSTU = GraphicalPanel.smartParseInteger(matcher.group(1));
              (stagesAndSituationsList.getLast()).add(numberSTU);
            }
          }
        }
      }
      // Reopen the file to read it from the beginning
      bufferedReader = new BufferedReader(new FileReader(prjFile));
      // Read a lot of values for the Project
      // -------------------------------------------------------------
      // Project
      // Business number (NO)
      pattern = Pattern.compile("^NAF=((\"(.*)\")|null).*"); // For the Business number
      // Second pass over the same file. From here the reader only moves forward: some sections are
      // located by scanning until their key line matches, others are expected at an exact offset
      // after one or more skipped lines, so adding or removing a line in the file shifts every
      // fixed-offset read that follows it.
      while ((line = bufferedReader.readLine()) != null)  {
        matcher = pattern.matcher(line);
        if (matcher.matches()) break ;
      }
      // The value is either quoted text or the bare word null: group(1) tells them apart and
      // group(3) holds the text between the quotes. NAF="North VIRGULES bank" gives group(3)
      // "North VIRGULES bank", decoded to "North, bank"; NAF=null gives an empty business number,
      // and group(3), which would be null then, is never decoded.
      String businessNumber = matcher.group(1);
      project.setBusinessNumber(businessNumber.equals("null") ? "" : decodeStringValueTalren4(matcher.group(3)));
      // Calculation title (IO)
      line = bufferedReader.readLine(); // comment line
      // TITRE, LIEU and COM follow the same quoted-or-null rule and each sits right after a single
      // skipped line; matches() is called only so that group() can be used, and a line of another
      // shape makes group(1) throw.
      line = bufferedReader.readLine();
      pattern = Pattern.compile("^TITRE=((\"(.*)\")|null).*"); // For the Calculation title
      matcher = pattern.matcher(line);
      matcher.matches();
      String calculationTitle = matcher.group(1);
      project.setCalculationTitle(calculationTitle.equals("null") ? "" : decodeStringValueTalren4(matcher.group(3)));
      // Location (N1)
      line = bufferedReader.readLine(); // comment line
      line = bufferedReader.readLine();
      pattern = Pattern.compile("^LIEU=((\"(.*)\")|null).*"); // For the Location
      matcher = pattern.matcher(line);
      matcher.matches();
      String location = matcher.group(1);
      project.setLocation(location.equals("null") ? "" : decodeStringValueTalren4(matcher.group(3)));
      // User's commentary (N2)
      line = bufferedReader.readLine(); // comment line
      line = bufferedReader.readLine();
      pattern = Pattern.compile("^COM=((\"(.*)\")|null).*"); // For the User's commentary
      matcher = pattern.matcher(line);
      matcher.matches();
      String commentary = matcher.group(1);
      project.setUserComments(commentary.equals("null") ? "" : decodeStringValueTalren4(matcher.group(3)));
      // -------------------------------------------------------------
      // Background
      Background background = null;
      // Two lines are read here; the second may be an IMAGE_FOND line with five
      // semicolon-separated fields inside quotes, of which only the first, an absolute image path,
      // is used. When that line has another shape no background is created and the line is simply
      // consumed.
      line = bufferedReader.readLine();
      line = bufferedReader.readLine();
      pattern = Pattern.compile("^IMAGE_FOND=\"(.*);(.*);(.*);(.*);(.*)\".*");
      matcher = pattern.matcher(line);
      if (matcher.matches())  {
        String absolutePath = matcher.group(1);
        background = new StandardBackground(project, new File(absolutePath));
        project.setBackground(background);
        // Both branches queue an opening message under the same title; isNullImage chooses between
        // two label texts depending on whether the image could be loaded. The background's origin
        // and scale are set only after polygonization, since they depend on the slope envelope.
        if (background.isNullImage())  {
          openingMessages.add(new OpeningMessage(
              Resource.getLabel("message_fond_plan_introuvable"),
              Resource.getLabel("titre_message_prj_fond_plan"),
              1
              )
          );
        }  else  {
          openingMessages.add(new OpeningMessage(
              Resource.getLabel("message_prj_fond_plan"),
              Resource.getLabel("titre_message_prj_fond_plan"),
              1
              )
          );
        }
      }
      // -------------------------------------------------------------
      line = bufferedReader.readLine(); // comment line
      line = bufferedReader.readLine();
      pattern = Pattern.compile("^FILL_TYPE=((\\d)|null)");
      matcher = pattern.matcher(line);
      matcher.matches();
      String bf = matcher.group(1);
      // FILL_TYPE must be a single digit or null on a line of its own, as the pattern has no
      // trailing wildcard; null counts as 0. 0 selects COLORS, 1 NOTHING, 2 PATTERNS, and any
      // other digit leaves the COLORS default.
      int fillType = GraphicalPanel.smartParseInteger(bf.equals("null") ? "0" : matcher.group(1));
      PaintMode paintMode = PaintMode.COLORS; // default value
      switch (fillType)  {
        case 0  : paintMode = PaintMode.COLORS; break;
        case 1  : paintMode = PaintMode.NOTHING; break;
        case 2  : paintMode = PaintMode.PATTERNS; break;
      }
      project.setPaintMode(paintMode);
      
      // Get a minimum abscissa for Project's frame size
      // -------------------------------------------------------------
      line = bufferedReader.readLine(); // comment line
      pattern = Pattern.compile("^XMIN=((.*)|null)");
      line = bufferedReader.readLine();
      matcher = pattern.matcher(line);
      matcher.matches();
      bf = matcher.group(1);
      // The first alternative (.*) also matches the word null, so group(1) is always the whole
      // rest of the line and the equals test supplies the default: XMIN=null gives 0, XMIN=-12.5
      // gives -12.5. XMAX below uses 50 as its default.
      xMin = GraphicalPanel.smartParseDouble(bf.equals("null") ? "0" : matcher.group(1));
      project.setXMin(xMin);
      // Get a maximum abscissa for Project's frame size
      // -------------------------------------------------------------
      line = bufferedReader.readLine(); // comment line
      line = bufferedReader.readLine();
      pattern = Pattern.compile("^XMAX=((.*)|null)");
      matcher = pattern.matcher(line);
      matcher.matches();
      bf = matcher.group(1);
      xMax = GraphicalPanel.smartParseDouble(bf.equals("null") ? "50" : matcher.group(1));
      project.setXMax(xMax);
      // Get unit system
      // -------------------------------------------------------------
      line = bufferedReader.readLine(); // comment line
      pattern = Pattern.compile("^SYSUNIT=((\\d)|null)");
      // SYSUNIT is searched for rather than expected at a fixed offset, so any lines between it
      // and XMAX are skipped; null maps to unit code 0 before getUnitSystemFromPRJ converts the
      // code.
      while ((line = bufferedReader.readLine()) != null)  {
        matcher = pattern.matcher(line);
        if (matcher.matches()) break ;
      }
      bf = matcher.group(1);
      int unit = GraphicalPanel.smartParseInteger(bf.equals("null") ? "0" : matcher.group(1));
      UnitSystem unitSystem = UnitSystem.getUnitSystemFromPRJ(unit);
      project.setUnitSystem(unitSystem);
      // Get volumic weight value for water
      // -------------------------------------------------------------
      pattern = Pattern.compile("^HPV=((.*)|null)"); // Unit weight for water
      while ((line = bufferedReader.readLine()) != null)  {
        matcher = pattern.matcher(line);
        if (matcher.matches()) break ;
      }
      bf = matcher.group(1);
      // HPV is also searched for; null gives 10 and a negative weight is stored as 0, so HPV=-9.81
      // yields 0.
      double weight = GraphicalPanel.smartParseDouble(bf.equals("null") ? "10" : matcher.group(1));
      project.setWaterVolumicWeight((weight < 0) ? 0 : weight);
      // Get default Calculation method
      // -------------------------------------------------------------
      line = bufferedReader.readLine(); // comment line
      line = bufferedReader.readLine();
      // the last digit of the IIDFS line is the calculation method
      pattern = Pattern.compile("IIDFS=.*(\\d)$");
      // matches() needs the line to start with IIDFS=, and the greedy .* leaves only the last
      // character to the group, so "IIDFS= x 12" yields method code 2. When the line does not
      // match, the project keeps whatever default method it already had.
      matcher = pattern.matcher(line);
      if (matcher.matches())  {
        bf = matcher.group(1);
        project.setDefaultCalculationMethod(CalculationMethod.getCalculationMethodFromPRJ(
            GraphicalPanel.smartParseInteger(bf)));
      }
      // Get how calculation of Tg(alpha) function is made
      // -------------------------------------------------------------
      line = bufferedReader.readLine(); // comment line
      line = bufferedReader.readLine();
      pattern = Pattern.compile("IDEXPP=.*(\\d)$");
      matcher = pattern.matcher(line);
      TgAlphaExponent defaultTgAlphaExponent = TgAlphaExponent.EXPONENT_1;
      if (matcher.matches())  {
        bf = matcher.group(1);
        // Same last-digit rule for IDEXPP: 1 selects EXPONENT_1, any other digit EXPONENT_2, and a
        // non-matching line keeps the EXPONENT_1 default set above.
        defaultTgAlphaExponent = (GraphicalPanel.smartParseInteger(bf) == 1
            ? TgAlphaExponent.EXPONENT_1 : TgAlphaExponent.EXPONENT_2);
      }
      project.setDefaultTgAlphaExponent(defaultTgAlphaExponent);
      
      // Map of gammaS3 values for each resistance coefficients set
      Map<SafetyFactorSet, Double> gammaS3Map = new HashMap<SafetyFactorSet, Double>();
      
      // Count of resistance coefficient sets
      // -------------------------------------------------------------
      line = bufferedReader.readLine(); // comment line
      // JEUXCOEFF gives how many safety factor sets follow. gammaS3 is not stored on a set: each
      // set's value goes into gammaS3Map, and every situation later takes it as gammaRd through
      // the set it uses.
      pattern = Pattern.compile("JEUXCOEFF=\\s*size\\s+([^\\s]+).*");
      line = bufferedReader.readLine();
      matcher = pattern.matcher(line);
      matcher.matches();
      bf = matcher.group(1);
      int coefficientCount = GraphicalPanel.smartParseInteger(bf);
      // Reads each resistance coeff set
      for (int i = 0; i < coefficientCount; i++)  {
        // Each set begins at its NOM line, found by scanning; the seven mandatory values min, sl,
        // slp, phi, cp, cu and q must occupy the next seven lines in that order. Values end with a
        // comma, so "  phi=1.25," gives 1.25, and "  phi=null ," gives "null " which trims to null
        // and is replaced by 1.
        pattern = Pattern.compile(".*NOM=\"(.*)\".*");
        while ((line = bufferedReader.readLine()) != null)  {
          matcher = pattern.matcher(line);
          if (matcher.matches()) break ;
        }
        String name = decodeStringValueTalren4(matcher.group(1));
        // gammaMin
        pattern = Pattern.compile(".*min=((.*)|null\\s+),$");
        line = bufferedReader.readLine();
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double gammaMin = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "1" : matcher.group(1));
        // Gamma S1
        pattern = Pattern.compile(".*sl=((.*)|null\\s+),$");
        line = bufferedReader.readLine();
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double gammaS1 = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "1" : matcher.group(1));
        // Gamma prime S1
        pattern = Pattern.compile(".*slp=((.*)|null\\s+),$");
        line = bufferedReader.readLine();
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double gammaPrimeS1 = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "1" : matcher.group(1));
        // Gamma phi
        pattern = Pattern.compile(".*phi=((.*)|null\\s+),$");
        line = bufferedReader.readLine();
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double gammaPhi = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "1" : matcher.group(1));
        // Gamma c prime
        pattern = Pattern.compile(".*cp=((.*)|null\\s+),$");
        line = bufferedReader.readLine();
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double gammaCPrime = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "1" : matcher.group(1));
        // Gamma c u
        pattern = Pattern.compile(".*cu=((.*)|null\\s+),$");
        line = bufferedReader.readLine();
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double gammaCu = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "1" : matcher.group(1));
        // Gamma q
        pattern = Pattern.compile(".*q=((.*)|null\\s+),$");
        line = bufferedReader.readLine();
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double gammaQ = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "1" : matcher.group(1));
        // Gamma Qscl ab
        pattern = Pattern.compile(".*qscl_ab=((.*)|null\\s+),$");
        line = bufferedReader.readLine();
        matcher = pattern.matcher(line);
        // From qscl_ab to s3 each value is optional: one line is always consumed and, if it does
        // not match, the factor stays at 1. Because the reads are positional, a line absent from
        // the file makes the following reads look at the wrong lines and fall back to 1 as well.
        // s3 is the last field and its pattern has no trailing comma.
        double gammaQsclAb = 1.;
        if (matcher.matches())  {
          bf = matcher.group(1);
          gammaQsclAb = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "1" : matcher.group(1));
        }
        // Gamma Qscl es
        pattern = Pattern.compile(".*qscl_es=((.*)|null\\s+),$");
        line = bufferedReader.readLine();
        matcher = pattern.matcher(line);
        double gammaQsclEs = 1.;
        if (matcher.matches())  {
          bf = matcher.group(1);
          gammaQsclEs = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "1" : matcher.group(1));
        }
        // Gamma Qsti ab
        pattern = Pattern.compile(".*qsti_ab=((.*)|null\\s+),$");
        line = bufferedReader.readLine();
        matcher = pattern.matcher(line);
        double gammaQstiAb = 1.;
        if (matcher.matches())  {
          bf = matcher.group(1);
          gammaQstiAb = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "1" : matcher.group(1));
        }
        // Gamma Qsti es
        pattern = Pattern.compile(".*qsti_es=((.*)|null\\s+),$");
        line = bufferedReader.readLine();
        matcher = pattern.matcher(line);
        double gammaQstiEs = 1.;
        if (matcher.matches())  {
          bf = matcher.group(1);
          gammaQstiEs = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "1" : matcher.group(1));
        }
        // Gamma qsba
        pattern = Pattern.compile(".*qsba=((.*)|null\\s+),$");
        line = bufferedReader.readLine();
        matcher = pattern.matcher(line);
        double gammaQsba = 1.;
        if (matcher.matches())  {
          bf = matcher.group(1);
          gammaQsba = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "1" : matcher.group(1));
        }
        // Gamma Pl
        pattern = Pattern.compile(".*pl=((.*)|null\\s+),$");
        line = bufferedReader.readLine();
        matcher = pattern.matcher(line);
        double gammaPl = 1.;
        if (matcher.matches())  {
          bf = matcher.group(1);
          gammaPl = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "1" : matcher.group(1));
        }
        // Gamma aclo
        pattern = Pattern.compile(".*aclo=((.*)|null\\s+),$");
        line = bufferedReader.readLine();
        matcher = pattern.matcher(line);
        double gammaAclo = 1.;
        if (matcher.matches())  {
          bf = matcher.group(1);
          gammaAclo = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "1" : matcher.group(1));
        }
        // Gamma atir
        pattern = Pattern.compile(".*atir=((.*)|null\\s+),$");
        line = bufferedReader.readLine();
        matcher = pattern.matcher(line);
        double gammaAtir = 1.;
        if (matcher.matches())  {
          bf = matcher.group(1);
          gammaAtir = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "1" : matcher.group(1));
        }
        // Gamma aban
        pattern = Pattern.compile(".*aban=((.*)|null\\s+),$");
        line = bufferedReader.readLine();
        matcher = pattern.matcher(line);
        double gammaAban = 1.;
        if (matcher.matches())  {
          bf = matcher.group(1);
          gammaAban = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "1" : matcher.group(1));
        }
        // Gamma bu
        pattern = Pattern.compile(".*bu=((.*)|null\\s+),$");
        line = bufferedReader.readLine();
        matcher = pattern.matcher(line);
        double gammaBu = 1.;
        if (matcher.matches())  {
          bf = matcher.group(1);
          gammaBu = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "1" : matcher.group(1));
        }
        // Gamma S3
        pattern = Pattern.compile(".*s3=((.*)|null\\s+)");
        line = bufferedReader.readLine();
        matcher = pattern.matcher(line);
        double gammaS3 = 1.;
        if (matcher.matches())  {
          bf = matcher.group(1);
          gammaS3 = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "1" : matcher.group(1));
        }
        // Every factor is clamped at 0 and flagged as entered, whatever was read or defaulted; a
        // factor of -0.5 is stored as 0.
        SafetyFactorSet safetyFactorSet = new StandardSafetyFactorSet(project, name);
        safetyFactorSet.setGammaMin(gammaMin < 0 ? 0 : gammaMin);
        safetyFactorSet.setGammaMinEntered(true);
        safetyFactorSet.setGammaS1(gammaS1 < 0 ? 0 : gammaS1);
        safetyFactorSet.setGammaS1Entered(true);
        safetyFactorSet.setGammaPrimeS1(gammaPrimeS1 < 0 ? 0 : gammaPrimeS1);
        safetyFactorSet.setGammaPrimeS1Entered(true);
        safetyFactorSet.setGammaPhi(gammaPhi < 0 ? 0 : gammaPhi);
        safetyFactorSet.setGammaPhiEntered(true);
        safetyFactorSet.setGammaCPrime(gammaCPrime < 0 ? 0 : gammaCPrime);
        safetyFactorSet.setGammaCPrimeEntered(true);
        safetyFactorSet.setGammaCu(gammaCu < 0 ? 0 : gammaCu);
        safetyFactorSet.setGammaCuEntered(true);
        safetyFactorSet.setGammaQ(gammaQ < 0 ? 0 : gammaQ);
        safetyFactorSet.setGammaQEntered(true);
        safetyFactorSet.setGammaQsclAb(gammaQsclAb < 0 ? 0 : gammaQsclAb);
        safetyFactorSet.setGammaQsclAbEntered(true);
        safetyFactorSet.setGammaQsclEs(gammaQsclEs < 0 ? 0 : gammaQsclEs);
        safetyFactorSet.setGammaQsclEsEntered(true);
        safetyFactorSet.setGammaQstiAb(gammaQstiAb < 0 ? 0 : gammaQstiAb);
        safetyFactorSet.setGammaQstiAbEntered(true);
        safetyFactorSet.setGammaQstiEs(gammaQstiEs < 0 ? 0 : gammaQstiEs);
        safetyFactorSet.setGammaQstiEsEntered(true);
        safetyFactorSet.setGammaQsba(gammaQsba < 0 ? 0 : gammaQsba);
        safetyFactorSet.setGammaQsbaEntered(true);
        safetyFactorSet.setGammaPl(gammaPl < 0 ? 0 : gammaPl);
        safetyFactorSet.setGammaPlEntered(true);
        safetyFactorSet.setGammaAclo(gammaAclo < 0 ? 0 : gammaAclo);
        safetyFactorSet.setGammaAcloEntered(true);
        safetyFactorSet.setGammaAtir(gammaAtir < 0 ? 0 : gammaAtir);
        safetyFactorSet.setGammaAtirEntered(true);
        safetyFactorSet.setGammaAban(gammaAban < 0 ? 0 : gammaAban);
        safetyFactorSet.setGammaAbanEntered(true);
        safetyFactorSet.setGammaBu(gammaBu < 0 ? 0 : gammaBu);
        safetyFactorSet.setGammaBuEntered(true);
        // gammaS3 goes into the map keyed by this set object, with the same clamp at 0, rather
        // than onto the set.
        gammaS3Map.put(safetyFactorSet, gammaS3 < 0 ? 0 : gammaS3);
        project.addSafetyFactorSet(safetyFactorSet);
      }
      
      // Default Resistance coefficient
      int defaultSafetyFactorsSet = -1;
      // JCOEFF is searched for only when sets were declared; its value, as read, is compared with
      // each set's name and the first equal one becomes the default. No match, or no sets at all,
      // leaves the default set null, which situations then inherit unless JCOEFF2 names a set.
      if (coefficientCount != 0)  {
        pattern = Pattern.compile(".*JCOEFF=(.*)");
        while ((line = bufferedReader.readLine()) != null)  {
          matcher = pattern.matcher(line);
          if (matcher.matches()) break ;
        }
        String defaultCoeff=matcher.group(1);
        for (int i = 0; i < project.getSafetyFactorSetCount(); i++)  {
          if (project.getSafetyFactorSet(i).getName().equals(defaultCoeff))  {
            defaultSafetyFactorsSet = i;
            break ;
          }
        }
      }
      if (defaultSafetyFactorsSet < 0)
        project.setDefaultSafetyFactorSet(null);  // -1 if no default coefficient set
      else project.setDefaultSafetyFactorSet(project.getSafetyFactorSet(defaultSafetyFactorsSet));
      
      // Soil layers
      // -------------------------------------------------------------
      pattern = Pattern.compile("CARAC_SOLS= size\\s+([^\\s]+).*");
      // CARAC_SOLS is searched for and gives the layer count. Each layer block has a fixed layout:
      // a skipped line, NOM, POIDSVOL, ACTION, ANISO, COURIN, PHI, TYPECOHESION, CO, DC, QS, three
      // skipped lines, PL, KSB, RU, APPLIPOND, PPV, PCO, PTANPHI, PPL, PQSC, PQST, COUL, MOTIF, a
      // skipped line, the optional curve and anisotropy lists and a closing line.
      while ((line = bufferedReader.readLine()) != null)  {
        matcher = pattern.matcher(line);
        if (matcher.matches()) break ;
      }
      bf = matcher.group(1);
      int soilLayerCount = GraphicalPanel.smartParseInteger(bf);
      int pts;
      for (int i = 0; i < soilLayerCount; i++)  {
        line = bufferedReader.readLine(); // comment line
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*NOM=\"(.*)\".*");
        matcher = pattern.matcher(line);
        matcher.matches();
        String name = decodeStringValueTalren4(matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*POIDSVOL=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double volumicWeight = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*ACTION=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1).trim();
        // Flags use the same rule throughout this method unless stated: anything but false or null
        // counts as true, so both "true" and "1" set favorableAction.
        boolean favorableAction = !(bf.equals("false") || bf.equals("null"));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*ANISO=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1).trim();
        boolean anisotropy = !(bf.equals("false") || bf.equals("null"));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*COURIN= com.talren.data.enums.Linearite ([^\\s]+)\\s+,$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        // COURIN and TYPECOHESION carry an enum-qualified value whose last token is a number: for
        // COURIN 1 means LINEAR and anything else NONLINEAR; for TYPECOHESION below, 1 means
        // EFFECTIVE and anything else UNDRAINED.
        int courIn = GraphicalPanel.smartParseInteger(bf);
        IntrinsicCurveType intrinsicCurveType = (courIn == 1
            ? IntrinsicCurveType.LINEAR
            : IntrinsicCurveType.NONLINEAR
            );
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*PHI=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double frictionAngle = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*TYPECOHESION= com.talren.data.enums.Cohesion ([^\\s]+)\\s+,$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        int typCo = GraphicalPanel.smartParseInteger(bf);
        CohesionType cohesionType = (typCo == 1
            ? CohesionType.EFFECTIVE
            : CohesionType.UNDRAINED
            );
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*CO=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double cohesion = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*DC=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double cohesionVariation = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*QS=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double qs = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
        line = bufferedReader.readLine(); // comment line
        line = bufferedReader.readLine(); // comment line
        line = bufferedReader.readLine(); // comment line
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*PL=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double limitPressure = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*KSB=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double horizontalModulus = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*RU=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double ru = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*APPLIPOND=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1).trim();
        boolean specificWeights = !(bf.equals("false") || bf.equals("null"));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*PPV=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double gammaGamma = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "1" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*PCO=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double gammaC = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "1" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*PTANPHI=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double gammaTanPhi = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "1" : matcher.group(1));
        // PPL, PQSC and PQST values are read and ignored
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*PPL=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "1" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*PQSC=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "1" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*PQST=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "1" : matcher.group(1));
        line = bufferedReader.readLine();
        // COUL has four tokens before the closing comma: the first is skipped and the next three
        // are red, green and blue, so "COUL=c 200 150 90 ," paints the layer with (200, 150, 90).
        // java.awt.Color rejects components outside 0 to 255 with IllegalArgumentException, which
        // neither handler of this constructor catches.
        pattern = Pattern.compile(".*COUL=([^\\s]+) ([^\\s]+) ([^\\s]+) ([^\\s]+)\\s+,$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(2);
        int r = GraphicalPanel.smartParseInteger(bf);
        bf = matcher.group(3);
        int g = GraphicalPanel.smartParseInteger(bf);
        bf = matcher.group(4);
        int b = GraphicalPanel.smartParseInteger(bf);
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*MOTIF= [^\\s]+ ([^\\s]+)\\s+,$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        int soilLayerPattern = GraphicalPanel.smartParseInteger(bf);
        
        SoilLayer soilLayer = new StandardSoilLayer(project, name);
        // ru is not set on the layer; it is kept in ruValues and copied to each stage that
        // declares no RUELT_ entries of its own.
        ruValues.put(soilLayer, ru);
        // The MOTIF number is an ordinal into the business Pattern enum, written with its package
        // because the short name Pattern belongs to java.util.regex here; a number at or beyond
        // the enum's size throws ArrayIndexOutOfBoundsException.
        soilLayer.setPattern(evrilio.talren.business.Pattern.values()[soilLayerPattern]);
        // Most physical values are clamped at 0, but cohesionVariation is stored as read, so
        // DC=-2.0 stays -2.0.
        soilLayer.setVolumicWeight((volumicWeight < 0) ? 0 : volumicWeight);
        soilLayer.setFavorableAction(favorableAction);
        soilLayer.setFrictionAngle((frictionAngle < 0) ? 0 : frictionAngle);
        soilLayer.setIntrinsicCurveType(intrinsicCurveType);
        soilLayer.setCohesion((cohesion < 0) ? 0 : cohesion);
        soilLayer.setCohesionVariation(cohesionVariation);
        soilLayer.setCohesionType(cohesionType);
        soilLayer.setAnisotropy(anisotropy);
        soilLayer.setQs((qs < 0) ? 0 : qs);
        soilLayer.setLimitPressure((limitPressure < 0) ? 0 : limitPressure);
        soilLayer.setHorizontalModulus((horizontalModulus < 0) ? 0 : horizontalModulus);
        soilLayer.setSpecificWeights(specificWeights);
        soilLayer.setGammaGamma((gammaGamma < 0) ? 0 : gammaGamma);
        soilLayer.setGammaC((gammaC < 0) ? 0 : gammaC);
        soilLayer.setGammaTanPhi((gammaTanPhi < 0) ? 0 : gammaTanPhi);
        soilLayer.setColor(new Color(r, g, b));
        project.addSoilLayer(soilLayer);
        
        line = bufferedReader.readLine(); // last comment
        line = bufferedReader.readLine();
        // The PTS header is optional: when the line does not match it is still consumed and the
        // layer gets no curve points from the file. Each point takes four lines: a skipped line,
        // S0, T0 (without trailing comma) and a skipped line.
        pattern = Pattern.compile("\\s+PTS= size\\s+([^\\s]+).*");
        matcher = pattern.matcher(line);
        pts = 0;
        if (matcher.matches()) {
          bf = matcher.group(1);
          pts = GraphicalPanel.smartParseInteger(bf);
        }
        for (int j = 0; j < pts; j++)  {
          line = bufferedReader.readLine(); // comment line
          line = bufferedReader.readLine();
          pattern = Pattern.compile("\\s+S0=((.*)|null\\s+),$");
          matcher = pattern.matcher(line);
          matcher.matches();
          bf = matcher.group(1);
          double sigma = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
          line = bufferedReader.readLine();
          pattern = Pattern.compile("\\s+T0=((.*)|null\\s+)");
          matcher = pattern.matcher(line);
          matcher.matches();
          bf = matcher.group(1);
          double tau = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
          line = bufferedReader.readLine(); // last comment
          // The first two points overwrite the values a new layer already holds at indices 0 and
          // 1, and later ones are appended: with PTS size 3, points 0 and 1 replace the existing
          // pair and point 2 becomes a third value.
          if (j < 2)  {
            soilLayer.getIntrinsicCurveValue(j).setSigma(sigma);
            soilLayer.getIntrinsicCurveValue(j).setTau(tau);
          }  else  {
            soilLayer.addIntrinsicCurveValue(new StandardIntrinsicCurveValue(soilLayer, sigma, tau));
          }
        }
        line = bufferedReader.readLine();
        // Anisotropy points follow the same optional header and four-line layout, but each one
        // overwrites the existing value at its index, so the code relies on a new layer already
        // holding a value at every listed index.
        pattern = Pattern.compile("\\s+PTSANISO= size\\s+([^\\s]+).*");
        matcher = pattern.matcher(line);
        pts = 0;
        if (matcher.matches()) {
          bf = matcher.group(1);
          pts = GraphicalPanel.smartParseInteger(bf);
        }
        for (int j = 0; j < pts; j++)  {
          line = bufferedReader.readLine(); // comment line
          line = bufferedReader.readLine();
          pattern = Pattern.compile("\\s+ANGLE=((.*)|null\\s+),$");
          matcher = pattern.matcher(line);
          matcher.matches();
          bf = matcher.group(1);
          double angle = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
          line = bufferedReader.readLine();
          pattern = Pattern.compile("\\s+COHESION=((.*)|null\\s+)");
          matcher = pattern.matcher(line);
          matcher.matches();
          bf = matcher.group(1);
          double cohesion_anisotropy = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
          line = bufferedReader.readLine(); // comment line
          soilLayer.getAnisotropyValue(j).setAngle(angle);
          soilLayer.getAnisotropyValue(j).setCohesion(cohesion_anisotropy);
        }
        line = bufferedReader.readLine(); // last comment line for each Soil Layer
      }
      pattern = Pattern.compile("POLYS= size\\s*([^\\s]+).*");
      while ((line = bufferedReader.readLine()) != null)  {
        matcher = pattern.matcher(line);
        if (matcher.matches()) break ;
      }
      // POLYS is searched for; each polygon block is a header whose number after '@' gives its
      // 1-based slot, a POLY=[...] list of point numbers, an NS soil layer reference and a closing
      // line. Only names are kept here, because the real polygons do not exist until the
      // polygonizer runs after the points and segments are read.
      int polygonCount = GraphicalPanel.smartParseInteger(matcher.group(1));
      importedPolygonsOfProject = new ImportedPolygon[polygonCount];
      for (int i = 0; i < polygonCount; i++)  {
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*SURF (\\d+)@(\\d+)\\s.*");
        matcher = pattern.matcher(line);
        matcher.matches();
        String index = matcher.group(2);
        int indexNumber = GraphicalPanel.smartParseInteger(index) - 1;
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*POLY=\\[(.*)\\].*");
        matcher = pattern.matcher(line);
        matcher.matches();
        String points = matcher.group(1);
        ImportedPolygon anImportedPolygon = new ImportedPolygon(project);
        // Numbers of 0 or below become null entries, so POLY=[3,5,0,-1] is stored as "3", "5",
        // null, null; getWrappingPolygon later lines such nulls up with the points named xMin and
        // xMax.
        for (String aPoint : points.split(","))  {
          // all values <= 0 in the polygons are treated as 'null' values
          anImportedPolygon.getPointNames().add(GraphicalPanel.smartParseInteger(aPoint) <= 0 ? null : aPoint);
        }
        pattern = Pattern.compile(".*NS=(.*)");
        line = bufferedReader.readLine();
        matcher = pattern.matcher(line);
        matcher.matches();
        String soilLayer = matcher.group(1);
        anImportedPolygon.setAffectedSoilLayer(soilLayer);
        // Slots follow the header number, not the reading order, so a later header with the same
        // number replaces the earlier polygon.
        importedPolygonsOfProject[indexNumber] = anImportedPolygon;
        line = bufferedReader.readLine(); // last comment line for each polygon
      }
      // -------------------------------------------------------------
      // Points
      pattern = Pattern.compile("XY= size\\s*([^\\s]+).*");
      while ((line = bufferedReader.readLine()) != null)  {
        matcher = pattern.matcher(line);
        if (matcher.matches()) break ;
      }
      // Each point takes four lines: a header whose token before '@' is the point's name, X=, Y=
      // and a closing line. The coordinate patterns require a decimal point, so "X=-3.25" gives
      // -3.25 while "X=3" fails to match and ends the decoding. Coordinates are truncated through
      // GUIFactory.DECIMAL_FORMATTER_000 and points are added in file order, which is the 1-based
      // order segments refer to.
      int count = GraphicalPanel.smartParseInteger(matcher.group(1));
      for (int i = 0; i < count; i++)  {
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*Point ([^\\s]+)@[^\\s]+.*");
        matcher = pattern.matcher(line);
        matcher.matches();
        String name = matcher.group(1);
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*X=(-?[^\\s]+\\.[^\\s]+).*");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double x = GraphicalPanel.smartParseDouble(bf);
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*Y=(-?[^\\s]+\\.[^\\s]+).*");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double y = GraphicalPanel.smartParseDouble(bf);
        line = bufferedReader.readLine(); // comment line
        
        // Add decoded point into this project
        project.addPoint(
            new StandardPoint(project, name,
            Tools.truncateValue(x, GUIFactory.DECIMAL_FORMATTER_000),
            Tools.truncateValue(y, GUIFactory.DECIMAL_FORMATTER_000)
            )
            );
      }
      // -------------------------------------------------------------
      // Segments
      line = bufferedReader.readLine(); // comment line
      // After one skipped line SEGS gives the segment count; each segment takes four lines: a
      // header with its name, NOP1 and NOP2 as 1-based point positions, and a closing line.
      line = bufferedReader.readLine();
      pattern = Pattern.compile("SEGS= size\\s*([^\\s]+).*");
      matcher = pattern.matcher(line);
      matcher.matches();
      bf = matcher.group(1);
      count = GraphicalPanel.smartParseInteger(bf);
      List2<Segment> superposedSegments = new SmartList();
      for (int i = 0; i < count; i++)  {
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*SEG ([^\\s]+)@[^\\s]+.*");
        matcher = pattern.matcher(line);
        matcher.matches();
        String name = matcher.group(1);
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*NOP1=([^\\s]+).*");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        int p1 = GraphicalPanel.smartParseInteger(bf) - 1;
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*NOP2=([^\\s]+).*");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        int p2 = GraphicalPanel.smartParseInteger(bf) - 1;
        line = bufferedReader.readLine(); // last comment line for each segment
        // Endpoints are looked up by position in the project's point list, so NOP1=1 is the first
        // point read above.
        Segment segment = new StandardSegment(project, name, project.getPoint(p1), project.getPoint(p2));
        project.addSegment(segment);
        Sequence<Segment> segments = project.getSegments();
        // Each new segment is compared with every earlier one through Segment.equals; for each
        // equal pair the earlier segment is listed once and the new one appended, so the second
        // and fifth segments being equal give [second, fifth].
        for (int j = 0; j < i; j++)  {
          if (segments.get(j).equals(segment))  {
            if (!superposedSegments.contains(segments.get(j)))  {
              superposedSegments.add(segments.get(j));
            }
            superposedSegments.add(segment);
          }
        }
      }
      // Any superposed segment stops the decoding: an HTML list naming each one and its two points
      // becomes the message of a DecoderException, which the outer IOException handler rethrows
      // unchanged.
      if (!superposedSegments.isEmpty())  {
        StringBuilder builder = new StringBuilder("<html>");
        builder.append(Resource.getLabel("il_existe_segments_superposes"));
        builder.append("<ul>");
        for (Segment segment : superposedSegments)  {
          builder.append("<li>");
          builder.append(Resource.getLabel("segment"));
          builder.append(": ");
          builder.append(segment.getName());
          builder.append(" (");
          builder.append(Resource.getLabel("point"));
          builder.append(" ");
          builder.append(segment.getPoint1().getName());
          builder.append(" - ");
          builder.append(Resource.getLabel("point"));
          builder.append(" ");
          builder.append(segment.getPoint2().getName());
          builder.append(")");
          builder.append("</li>");
        }
        builder.append("</ul>");
        
        throw new DecoderException(builder.toString());
      }
      // We can now manage polygons
      new ProjectPolygonizer(project, PolygonizationMode.BLIND).run();
      // Together with the BLIND pass just above, this needs every point and segment in place and
      // must finish before identifyPolygon is called for the imported polygons and the stage data.
      new ProjectPolygonizer(project, PolygonizationMode.NORMAL).run();
      
      // -------------------------------------------------------------
      // Affect the imported soil layers to the identified polygons
      for (ImportedPolygon importedPolygon : importedPolygonsOfProject)  {
        // Each imported polygon is turned into points and matched to a built polygon; one with no
        // match is skipped without any message, and its soil layer is then not applied.
        Polygon polygon = project.identifyPolygon(new SmartList(importedPolygon.convertPointNamesToPoints()));
        if (polygon != null)
          project.setAffectedSoilLayerForPolygon(polygon, importedPolygon.convertSoilLayerNameTalren4ToSoilLayer());
      }
      
      // Configure the background accordingly to what has been read
      if (background != null)  {
        // Placed after polygonization because the vertical origin comes from the first inputting
        // vertex of the slope envelope, or 0 when there is none. The X scale spreads the frame
        // width over the image width and Y reuses it: a frame from -10 to 40 and an image width of
        // 1000 give 50 / 1000 = 0.05; a frame of zero or negative width falls back to 10 / 1000 =
        // 0.01.
        background.setOriginX(project.getXMin());
        Envelope<Point, Segment> envelope = new EnvelopeGenerator(project).getSlopeEnvelope();
        double y = (envelope == null ? 0 : envelope.getInputtingVertexForEdgeAt(0).getY());
        background.setOriginY(y);
        double width = project.getXMax() - project.getXMin();
        if (width <= 0) width = 10.; // default width when the frame has no extent
        background.setXScale(width / background.getImageWidth());
        background.setYScale(background.getXScale()); // same scale for both X and Y...
      }
      
      line = bufferedReader.readLine(); // comment line
      line = bufferedReader.readLine();
      pattern = Pattern.compile(".*TAUTO=((.*)|null)");
      matcher = pattern.matcher(line);
      matcher.matches();
      bf = matcher.group(1).trim();
      boolean autoEnveloppe = !(bf.equals("false") || bf.equals("null"));
      // When set to true, the envelope line is automatically defined as the slope terrain envelope.
      line = bufferedReader.readLine(); // comment line
      line = bufferedReader.readLine();
      // TAUTO, a skipped line and the SEGTS list are read here, keeping the reader aligned before
      // the grid section; each SEGTS entry takes three lines: a header, NOS and a closing line.
      pattern = Pattern.compile("SEGTS= size\\s*([^\\s]+).*");
      matcher = pattern.matcher(line);
      matcher.matches();
      bf = matcher.group(1);
      count = GraphicalPanel.smartParseInteger(bf);
      List2<Segment> envelopeSegments = new SmartList();
      for (int i = 0; i < count; i++)  {
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*SEG ([^\\s]+)@[^\\s]+.*");
        matcher = pattern.matcher(line);
        matcher.matches();
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*NOS=([^\\s]+).*");
        matcher = pattern.matcher(line);
        if (matcher.matches()) {
          // NOS is a 1-based segment position; an entry without it adds nothing, but its three
          // lines are still consumed.
          int s = GraphicalPanel.smartParseInteger(matcher.group(1)) - 1;
          envelopeSegments.add(project.getSegment(s));
        }
        line = bufferedReader.readLine(); // comment line
        // now envelopeSegments contains the segments which compose the envelope
      }
      // If the read envelope is the terrain envelope, set autoEnveloppe to true
      if (!autoEnveloppe)  {
        Envelope<Point, Segment> slopeEnvelope = new EnvelopeGenerator(project).getSlopeEnvelope();
        if (slopeEnvelope != null && slopeEnvelope.getEnvelopeEdges().size() == envelopeSegments.size())  {
          boolean identical = true;
          for (int i = 0; i < envelopeSegments.size(); i++)  {
            if (envelopeSegments.get(i) != slopeEnvelope.getEnvelopeEdges().get(i))  {
              identical = false;
              break ;
            }
          }
          if (identical)  {
            autoEnveloppe = true;
          }
        }
      }
      // Grid
      // -------------------------------------------------------------
      pattern = Pattern.compile("^GrilleAffichee=((.*)|null)");
      // GrilleAffichee is searched for; GrilleActive and GrillePas then follow at fixed offsets,
      // each after one skipped line. A null grid step gives 0.5, and GrillePas=2 gives 2.
      while ((line = bufferedReader.readLine()) != null)  {
        matcher = pattern.matcher(line);
        if (matcher.matches()) break ;
      }
      bf = matcher.group(1).trim();
      boolean displayGrid = !(bf.trim().equals("false") || bf.equals("null"));
      project.setGridEnabled(displayGrid);
      line = bufferedReader.readLine(); // comment line
      line = bufferedReader.readLine();
      pattern = Pattern.compile(".*GrilleActive=((.*)|null)");
      matcher = pattern.matcher(line);
      matcher.matches();
      bf = matcher.group(1).trim();
      boolean snapToGrid = !(bf.equals("false") || bf.equals("null"));
      project.setSnapToGrid(snapToGrid);
      line = bufferedReader.readLine(); // comment line
      line = bufferedReader.readLine();
      pattern = Pattern.compile(".*GrillePas=((.*)|null)");
      matcher = pattern.matcher(line);
      matcher.matches();
      bf = matcher.group(1);
      double gridSize = GraphicalPanel.smartParseDouble(bf.equals("null") ? "0.5" : matcher.group(1));
      project.setGridSize(gridSize);
      
      // Distributed loads
      // -------------------------------------------------------------
      line = bufferedReader.readLine(); // comment line
      line = bufferedReader.readLine();
      // After one skipped line SURCHREP gives the count. Each distributed load takes thirteen
      // lines: a skipped line, NOM, Xg, Yg, Qg, Xd, Yd, Qd, Angvert and four skipped lines. The g
      // values define the first point and intensity, the d values the second; intensities and the
      // angle are stored as read, without clamping.
      pattern = Pattern.compile(".*SURCHREP= size\\s+([^\\s]+).*");
      matcher = pattern.matcher(line);
      matcher.matches();
      bf = matcher.group(1);
      int distributedLoadCount = GraphicalPanel.smartParseInteger(bf);
      for (int i = 0; i < distributedLoadCount; i++)  {
        line = bufferedReader.readLine(); // comment line
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*NOM=\"(.*)\".*");
        matcher = pattern.matcher(line);
        matcher.matches();
        String distributedLoadName = decodeStringValueTalren4(matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*Xg=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double xg = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*Yg=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double yg = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*Qg=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double qg = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*Xd=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double xd = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*Yd=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double yd = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*Qd=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double qd = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*Angvert=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double vertAngle = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
        
        line = bufferedReader.readLine(); // comment line
        line = bufferedReader.readLine(); // comment line
        line = bufferedReader.readLine(); // comment line
        line = bufferedReader.readLine(); // last comment line for each distributed load
        
        // Both end points are flagged as entered even when a coordinate was null and replaced by
        // 0. Loads of this kind are added in file order, which is the order SURCHREP activation
        // entries count in.
        RealDistributedLoad distributedLoad = new RealDistributedLoad(project, distributedLoadName);
        distributedLoad.setPoint1(xg, yg);
        distributedLoad.setPoint1XEntered(true);
        distributedLoad.setPoint1YEntered(true);
        distributedLoad.setQ1(qg);
        distributedLoad.setPoint2(xd, yd);
        distributedLoad.setPoint2XEntered(true);
        distributedLoad.setPoint2YEntered(true);
        distributedLoad.setQ2(qd);
        distributedLoad.setAngle(vertAngle);
        project.addLoad(distributedLoad);
      }
      // Linear loads
      // -------------------------------------------------------------
      pattern = Pattern.compile("^SURCHLINETMOM= size[\\s]+([^\\s]+).*");
      // SURCHLINETMOM is searched for. Each linear load takes ten lines: a skipped line, NOM, X,
      // Y, Q, Angvert, LB, ADB, M (the last value, without trailing comma) and a closing line. A
      // null angle defaults to 90, unlike the distributed loads above whose default is 0.
      while ((line = bufferedReader.readLine()) != null)  {
        matcher = pattern.matcher(line);
        if (matcher.matches()) break ;
      }
      // Before reading any linear load, create a collection which will receive the read linear loads and their
      // corresponding moment
      Map<RealLinearLoad, RealMoment> loadMap = new HashMap<RealLinearLoad, RealMoment>();
      int linearLoadCount = GraphicalPanel.smartParseInteger(matcher.group(1));
      for (int j = 0; j < linearLoadCount; j++)  {
        line = bufferedReader.readLine(); // comment line
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*NOM=\"(.*)\".*");
        matcher = pattern.matcher(line);
        matcher.matches();
        String linearLoadName = decodeStringValueTalren4(matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*X=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double x = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*Y=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double y = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*Q=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double q = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*Angvert=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double vertAngle = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "90" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*LB=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double spreadWidth = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*ADB=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double spreadAngle = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*M=((.*)|null\\s+)");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double momentValue = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
        line = bufferedReader.readLine(); // last comment line for each linear load
        
        RealLinearLoad linearLoad = new RealLinearLoad(project, linearLoadName);
        linearLoad.setPoint(x, y);
        linearLoad.setPointXEntered(true);
        linearLoad.setPointYEntered(true);
        linearLoad.setQ(q);
        linearLoad.setAngle(vertAngle);
        // Spread width and spread angle are clamped at 0, while q and the angle keep their sign.
        linearLoad.setSpreadBaseWidth(spreadWidth < 0 ? 0 : spreadWidth);
        linearLoad.setSpreadAngle(spreadAngle < 0 ? 0 : spreadAngle);
        
        project.addLoad(linearLoad);
        // A non-zero M becomes a separate RealMoment with the load's name and point, kept in
        // loadMap instead of being added now; the first stage decoded adds every stored moment to
        // the project, and each stage enables a moment exactly when it enables its linear load.
        // With no stage at all, the moments are never added.
        if (momentValue != 0.)  {
          RealMoment moment = new RealMoment(project, linearLoadName);
          moment.setPoint(x, y);
          moment.setPointXEntered(true);
          moment.setPointYEntered(true);
          moment.setM(momentValue);
          loadMap.put(linearLoad, moment);
        }
      }
      
      // Nails
      // -------------------------------------------------------------
      pattern = Pattern.compile("^CLOUS= size[\\s]+([^\\s]+).*");
      while ((line = bufferedReader.readLine()) != null)  {
        matcher = pattern.matcher(line);
        if (matcher.matches()) break ;
      }
      
      // CLOUS gives the nail count. Each nail is read at fixed offsets: a skipped line, NOM,
      // TRIMP, TR, ESP, XC, YC, LL, ANG, LB, ALB, RSC, RE, IND, RCIS, a skipped line, MMAX, EI,
      // ANGC, MOCATRA, MOCACIS, CLOUMOD, RQS, DIA, LE, CISVA, the TCIS list and a closing line.
      // Null spacing and spread width default to 1, a null spread angle to 10, other nulls to 0.
      int nailCount = GraphicalPanel.smartParseInteger(matcher.group(1));
      for (int i = 0; i < nailCount; i++)  {
        line = bufferedReader.readLine(); // comment line
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*NOM=\"(.*)\".*");
        matcher = pattern.matcher(line);
        matcher.matches();
        String name = decodeStringValueTalren4(matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*TRIMP=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1).trim();
        boolean trPrecalculated = !(bf.equals("false") || bf.equals("null"));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*TR=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double tr = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*ESP=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double horizontalSpacing = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "1" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*XC=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double x = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*YC=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double y = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*LL=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double length = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*ANG=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double angle = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*LB=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double spreadBaseWidth = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "1" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*ALB=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double spreadAngle = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "10" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*RSC=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double rsc = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*RE=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double equivalentRadius = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*IND= com.talren.data.enums.RegleCalcul ([^\\s]+)\\s+,$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        int rule = GraphicalPanel.smartParseInteger(bf);
        // IND carries an enum-qualified code whose last token getNailCalculationRuleFromPRJ
        // converts; anchors read INDT the same way through getAnchorCalculationRuleFromPRJ.
        NailCalculationRule calculationRule = NailCalculationRule.getNailCalculationRuleFromPRJ(rule);
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*RCIS=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double imposedShear = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
        line = bufferedReader.readLine(); // comment line
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*MMAX=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double plasticizationMoment = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*EI=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double ei = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*ANGC=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double criticalAngle = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*MOCATRA= com.talren.data.enums.ModeCalculTraction ([^\\s]+)\\s+,$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        int mode = GraphicalPanel.smartParseInteger(bf);
        // The two mode codes map in opposite directions: for MOCATRA 0 means EXTERNAL, while for
        // MOCACIS 0 means INTERNAL_AND_EXTERNAL; any other code gives the other value.
        CalculationMode tensileCalculationMode = (mode == 0
            ? CalculationMode.EXTERNAL
            : CalculationMode.INTERNAL_AND_EXTERNAL
            );
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*MOCACIS= com.talren.data.enums.ModeCalculCisaillement ([^\\s]+)\\s+,$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        int mode2 = GraphicalPanel.smartParseInteger(bf);
        CalculationMode shearCalculationMode = (mode2 == 0
            ? CalculationMode.INTERNAL_AND_EXTERNAL
            : CalculationMode.EXTERNAL
            );
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*CLOUMOD= com.talren.data.enums.Frottement ([^\\s]+)\\s+,$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        int qs = GraphicalPanel.smartParseInteger(bf);
        // This per-nail origin is overwritten for every nail once MODCLOUS is read after the
        // struts.
        QsOrigin qsOrigin = (qs == 1
            ? QsOrigin.CURVES
            : QsOrigin.TESTS
            );
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*RQS=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        // Unlike the other flags, only the words true and null count as true here, so RQS=1 gives
        // false while TRIMP=1 above gives true.
        String rqs = matcher.group(1).trim();
        // a 'null' value is read as true
        boolean rscCalculatedWithQs = (rqs.equals("true") || rqs.equals("null"));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*DIA=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double barDiameter = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*LE=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double elasticalLimit = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*CISVA=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1).trim();
        boolean variableShear = !(bf.equals("false") || bf.equals("null"));
        
        RealNail nail = new RealNail(project, name);
        // Variable shear values
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*TCIS= size[\\s]+([^\\s]+).*");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        // The TCIS header is mandatory; each entry takes four lines (a skipped line, QCIS, CIS
        // without trailing comma, a skipped line) and overwrites the nail's existing variable
        // shear value at that index, so a new nail is relied on to hold a value at every listed
        // index.
        int variableShearValueCount = GraphicalPanel.smartParseInteger(bf);
        for (int j = 0; j < variableShearValueCount; j++)  {
          line = bufferedReader.readLine(); // comment line
          line = bufferedReader.readLine();
          pattern = Pattern.compile(".*QCIS=((.*)|null\\s+),$");
          matcher = pattern.matcher(line);
          matcher.matches();
          bf = matcher.group(1);
          double point = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
          line = bufferedReader.readLine();
          pattern = Pattern.compile(".*CIS=((.*)|null\\s+)");
          matcher = pattern.matcher(line);
          matcher.matches();
          bf = matcher.group(1);
          double shear = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
          line = bufferedReader.readLine(); // last comment line for each variable point
          
          VariableShearValue variableShearValue = nail.getVariableShearValue(j);
          variableShearValue.setPoint(point);
          variableShearValue.setShear(shear);
        }
        line = bufferedReader.readLine(); // last comment line for each nail
        
        // Values are applied only after the whole block is read; tr, angle and criticalAngle keep
        // their sign, while lengths, spacings, radii and strengths are clamped at 0.
        nail.setTrPrecalculated(trPrecalculated);
        nail.setTr(tr);
        nail.setHorizontalSpacing((horizontalSpacing < 0) ? 0 : horizontalSpacing);
        nail.setPoint(x, y);
        nail.setPointXEntered(true);
        nail.setPointYEntered(true);
        nail.setLength((length < 0) ? 0 : length);
        nail.setAngle(angle);
        nail.setSpreadBaseWidth((spreadBaseWidth < 0) ? 0 : spreadBaseWidth);
        nail.setSpreadAngle((spreadAngle < 0) ? 0 : spreadAngle);
        nail.setRsc((rsc < 0) ? 0 : rsc);
        nail.setEquivalentRadius((equivalentRadius < 0) ? 0 : equivalentRadius);
        nail.setCalculationRule(calculationRule);
        nail.setImposedShear((imposedShear < 0) ? 0 : imposedShear);
        nail.setPlasticizationMoment((plasticizationMoment < 0) ? 0 : plasticizationMoment);
        nail.setEi((ei < 0) ? 0 : ei);
        nail.setCriticalAngle(criticalAngle);
        nail.setTensileCalculationMode(tensileCalculationMode);
        nail.setShearCalculationMode(shearCalculationMode);
        nail.setQsOrigin(qsOrigin);
        nail.setRscCalculatedWithQs(rscCalculatedWithQs);
        nail.setBarDiameter((barDiameter < 0) ? 0 : barDiameter);
        nail.setElasticalLimit((elasticalLimit < 0) ? 0 : elasticalLimit);
        nail.setVariableShear(variableShear);
        
        // Reinforcements of each kind are added in file order; stage activation entries such as
        // "CLOUS 2" later refer to them by that 1-based order within the kind.
        project.addReinforcement(nail);
      }
      
      // Real anchors
      // -------------------------------------------------------------
      pattern = Pattern.compile("^TIRANTS= size[\\s]+([^\\s]+).*");
      while ((line = bufferedReader.readLine()) != null)  {
        matcher = pattern.matcher(line);
        if (matcher.matches()) break ;
      }
      
      // TIRANTS gives the anchor count; each anchor reads a skipped line, NOM, XT, YT, LLT, LAT,
      // ESP, TIRANMOD, RESSCET, ANG, LB, ALB, INDT, a skipped line, RSCT, TRT (last, without
      // trailing comma) and a closing line. As for nails, null spacing and spread width give 1 and
      // a null spread angle 10.
      int anchorCount = GraphicalPanel.smartParseInteger(matcher.group(1));
      for (int i = 0; i < anchorCount; i++)  {
        line = bufferedReader.readLine(); // comment line
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*NOM=\"(.*)\".*");
        matcher = pattern.matcher(line);
        matcher.matches();
        String name = decodeStringValueTalren4(matcher.group(1));
        RealAnchor anchor = new RealAnchor(project, name);
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*XT=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double x = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*YT=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double y = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*LLT=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double ungroutedLength = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*LAT=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double groutedLength = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*ESP=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double horizontalSpacing = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "1" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*TIRANMOD= com.talren.data.enums.Frottement ([^\\s]+)\\s+,$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        int qs = GraphicalPanel.smartParseInteger(bf);
        // Overwritten for every anchor once MODTIRANTS is read.
        QsOrigin qsOrigin = (qs == 1
            ? QsOrigin.CURVES
            : QsOrigin.TESTS
            );
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*RESSCET=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1).trim();
        // RESSCET follows the usual flag rule, so null means false here, unlike RQS for nails.
        boolean rqsCalculatedFromQsAndAlpha = !(bf.equals("false") || bf.equals("null"));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*ANG=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double angle = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*LB=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double spreadBaseWidth = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "1" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*ALB=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double spreadAngle = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "10" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*INDT= com.talren.data.enums.RegleCalculTraction ([^\\s]+)\\s+,$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        int rule = GraphicalPanel.smartParseInteger(bf);
        AnchorCalculationRule calculationRule = AnchorCalculationRule.getAnchorCalculationRuleFromPRJ(rule);
        line = bufferedReader.readLine(); // comment line
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*RSCT=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double rqs = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*TRT=((.*)|null\\s*)");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double tr = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
        line = bufferedReader.readLine(); // last comment line for each anchor
        
        anchor.setPoint(x, y);
        anchor.setPointXEntered(true);
        anchor.setPointYEntered(true);
        anchor.setUngroutedLength((ungroutedLength < 0) ? 0 : ungroutedLength);
        anchor.setGroutedLength((groutedLength < 0) ? 0 : groutedLength);
        anchor.setHorizontalSpacing((horizontalSpacing < 0) ? 0 : horizontalSpacing);
        anchor.setQsOrigin(qsOrigin);
        anchor.setRqsCalculatedFromQsAndAlpha(rqsCalculatedFromQsAndAlpha);
        // Unlike nails, struts and strips, an anchor's angle is clamped at 0, so ANG=-15 is stored
        // as 0.
        anchor.setAngle((angle < 0) ? 0 : angle);
        anchor.setSpreadBaseWidth((spreadBaseWidth < 0) ? 0 : spreadBaseWidth);
        anchor.setSpreadAngle((spreadAngle < 0) ? 0 : spreadAngle);
        anchor.setCalculationRule(calculationRule);
        anchor.setRqs((rqs < 0) ? 0 : rqs);
        anchor.setTr((tr < 0) ? 0 : tr);
        
        project.addReinforcement(anchor);
      }
      
      // Real strips
      // -------------------------------------------------------------
      pattern = Pattern.compile("^BANDES= size[\\s]+([^\\s]+).*");
      while ((line = bufferedReader.readLine()) != null)  {
        matcher = pattern.matcher(line);
        if (matcher.matches()) break ;
      }
      
      // BANDES gives the strip count; each strip reads a skipped line, NOM, XB, YB, LL, ESP, ANG,
      // REB, LB, ALB, TRB, FS, FP, GAM, T, MOCATRA (last, without trailing comma) and a closing
      // line.
      int stripCount = GraphicalPanel.smartParseInteger(matcher.group(1));
      for (int i = 0; i < stripCount; i++)  {
        line = bufferedReader.readLine(); // comment line
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*NOM=\"(.*)\".*");
        matcher = pattern.matcher(line);
        matcher.matches();
        String name = decodeStringValueTalren4(matcher.group(1));
        RealStrip strip = new RealStrip(project, name);
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*XB=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double x = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*YB=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double y = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*LL=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double length = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*ESP=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double horizontalSpacing = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "1" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*ANG=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double angle = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*REB=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double width = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*LB=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double spreadBaseWidth = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "1" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*ALB=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double spreadAngle = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "10" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*TRB=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double tr = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*FS=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double mu0 = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*FP=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double mu1 = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*GAM=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double backfillVolumicWeight = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*T= com.talren.data.enums.TypePonderations ([^\\s]+)\\s+,$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        int type = GraphicalPanel.smartParseInteger(bf);
        // T code 1 means MAJORATING and any other MINORATING; MOCATRA below maps 0 to EXTERNAL and
        // anything else to INTERNAL_AND_EXTERNAL, as for nails.
        WeightingType weightingType = (type == 1
            ? WeightingType.MAJORATING
            : WeightingType.MINORATING
            );
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*MOCATRA= com.talren.data.enums.ModeCalculTraction ([^\\s]+)");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        int mode = GraphicalPanel.smartParseInteger(bf);
        CalculationMode calculationMode = (mode == 0
            ? CalculationMode.EXTERNAL
            : CalculationMode.INTERNAL_AND_EXTERNAL
            );
        line = bufferedReader.readLine(); // last comment line for each strip
        
        strip.setPoint(x, y);
        strip.setPointXEntered(true);
        strip.setPointYEntered(true);
        strip.setLength((length < 0) ? 0 : length);
        strip.setHorizontalSpacing((horizontalSpacing < 0) ? 0 : horizontalSpacing);
        strip.setAngle(angle);
        strip.setWidth((width < 0) ? 0 : width);
        strip.setSpreadBaseWidth((spreadBaseWidth < 0) ? 0 : spreadBaseWidth);
        strip.setSpreadAngle((spreadAngle < 0) ? 0 : spreadAngle);
        strip.setTr((tr < 0) ? 0 : tr);
        // FS and FP become mu0 and mu1; both are clamped at 0 like every other strip quantity
        // except the angle.
        strip.setMu0((mu0 < 0) ? 0 : mu0);
        strip.setMu1((mu1 < 0) ? 0 : mu1);
        strip.setBackfillVolumicWeight((backfillVolumicWeight < 0) ? 0 : backfillVolumicWeight);
        strip.setWeightingType(weightingType);
        strip.setCalculationMode(calculationMode);
        
        project.addReinforcement(strip);
      }
      
      // Real struts
      // -------------------------------------------------------------
      pattern = Pattern.compile("^BUTONS= size[\\s]+([^\\s]+).*");
      while ((line = bufferedReader.readLine()) != null)  {
        matcher = pattern.matcher(line);
        if (matcher.matches()) break ;
      }
      
      // BUTONS gives the strut count; each strut reads a skipped line, NOM, XBT, YBT, ESP, ANG,
      // LB, ALB, TRBT (last, without trailing comma) and a closing line. The angle keeps its sign;
      // the other values are clamped at 0.
      int strutCount = GraphicalPanel.smartParseInteger(matcher.group(1));
      for (int i = 0; i < strutCount; i++)  {
        line = bufferedReader.readLine(); // comment line
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*NOM=\"(.*)\".*");
        matcher = pattern.matcher(line);
        matcher.matches();
        String name = decodeStringValueTalren4(matcher.group(1));
        RealStrut strut = new RealStrut(project, name);
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*XBT=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double x = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*YBT=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double y = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*ESP=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double horizontalSpacing = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "1" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*ANG=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double angle = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*LB=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double spreadBaseWidth = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "1" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*ALB=((.*)|null\\s+),$");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double spreadAngle = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "10" : matcher.group(1));
        line = bufferedReader.readLine();
        pattern = Pattern.compile(".*TRBT=((.*)|null\\s*)");
        matcher = pattern.matcher(line);
        matcher.matches();
        bf = matcher.group(1);
        double tr = GraphicalPanel.smartParseDouble(bf.trim().equals("null") ? "0" : matcher.group(1));
        line = bufferedReader.readLine(); // last comment line for each strut
        
        strut.setPoint(x, y);
        strut.setPointXEntered(true);
        strut.setPointYEntered(true);
        strut.setHorizontalSpacing((horizontalSpacing < 0) ? 0 : horizontalSpacing);
        strut.setAngle(angle);
        strut.setSpreadBaseWidth((spreadBaseWidth < 0) ? 0 : spreadBaseWidth);
        strut.setSpreadAngle((spreadAngle < 0) ? 0 : spreadAngle);
        strut.setTr((tr < 0) ? 0 : tr);
        
        project.addReinforcement(strut);
      }
      
      // 'Effective pressures' section: values are read and ignored
      pattern = Pattern.compile("^PQSCVAL=(.*)");
      while ((line = bufferedReader.readLine()) != null)  {
        matcher = pattern.matcher(line);
        if (matcher.matches()) break ;
      }
      // PQSCVAL is searched for; it, PQSTVAL and PPLVAL at fixed offsets after it are parsed only
      // to move the reader past them.
      bf = matcher.group(1);
      GraphicalPanel.smartParseDouble(bf);
      line = bufferedReader.readLine(); // comment line
      line = bufferedReader.readLine();
      pattern = Pattern.compile("^PQSTVAL=(.*)");
      matcher = pattern.matcher(line);
      matcher.matches();
      bf = matcher.group(1);
      GraphicalPanel.smartParseDouble(bf);
      line = bufferedReader.readLine(); // comment line
      line = bufferedReader.readLine();
      pattern = Pattern.compile("^PPLVAL=(.*)");
      matcher = pattern.matcher(line);
      matcher.matches();
      bf = matcher.group(1);
      GraphicalPanel.smartParseDouble(bf);
      line = bufferedReader.readLine(); // comment line
      // End 'Effective pressures' section
      
      // Default calculation Mode for nails
      line = bufferedReader.readLine();
      pattern = Pattern.compile("^MODCLOUS= com.talren.data.enums.Frottement (.*)");
      matcher = pattern.matcher(line);
      matcher.matches();
      bf = matcher.group(1);
      // MODCLOUS applies one origin to every nail read above, replacing each nail's CLOUMOD value:
      // code 1 gives CURVES and anything else TESTS. MODTIRANTS below does the same for every
      // anchor.
      int qsN = GraphicalPanel.smartParseInteger(bf);
      QsOrigin qsOriginN = (qsN == 1
          ? QsOrigin.CURVES
          : QsOrigin.TESTS
          );
      for (RealNail nail : project.getReinforcements(RealNail.class))  {
        nail.setQsOrigin(qsOriginN);
      }
      line = bufferedReader.readLine(); // comment line
      // Default calculation Mode for anchors
      line = bufferedReader.readLine();
      pattern = Pattern.compile("^MODTIRANTS= com.talren.data.enums.Frottement (.*)");
      matcher = pattern.matcher(line);
      matcher.matches();
      bf = matcher.group(1);
      int qsA = GraphicalPanel.smartParseInteger(bf);
      QsOrigin qsOriginA = (qsA == 1
          ? QsOrigin.CURVES
          : QsOrigin.TESTS
          );
      for (RealAnchor anchor : project.getReinforcements(RealAnchor.class))  {
        anchor.setQsOrigin(qsOriginA);
      }
      
      Map<Integer, Stage> indexer = new HashMap<Integer, Stage>();
      // Whether the moments read with the linear loads have already been added to the project
      boolean momentsAdded = false;
      
      // XML parser used for stages and situations; external entities and DTDs are not loaded
      SAXBuilder saxBuilder = new SAXBuilder();
      // External general and parameter entities and external DTD loading are switched off before
      // any stage or situation XML is built, so the parser does not read files referenced from a
      // DOCTYPE.
      saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      
      // Stages section
      for (int stageNumber = 0; stageNumber < stagesAndSituationsList.size(); stageNumber++)  {
        // One iteration per stage found in the first pass: the reader scans to the next PHASE
        // marker, which also skips any situation blocks a failed earlier stage left unread, then
        // collects every line up to the "<--- --->" marker as that stage's XML.
        pattern = Pattern.compile("^<--- PHASE --->$");
        while ((line = bufferedReader.readLine()) != null)  {
          matcher = pattern.matcher(line);
          if (matcher.matches()) break ;
        }
        
        // --------------------------------------------------------------
        pattern = Pattern.compile("^<--- --->$");
        String aXmlFile = "";
        while ((line = bufferedReader.readLine()) != null)  {
          matcher = pattern.matcher(line);
          if (matcher.matches()) break ;
          // Each collected line gets its newline back, so the text handed to the parser keeps the
          // original line breaks.
          aXmlFile = aXmlFile.concat(line + "\n");
        }
        
        // An external file takes precedence over the inline XML: for "/data/slope.prj" and the
        // first stage it is "/data/slope-DIR/PHA-0.pha". The number is the loop position, not the
        // number read in the first pass, which is why a gap in those numbers triggers a warning at
        // the end.
        File pha = new File(prjFile.getAbsolutePath().substring(0, prjFile.getAbsolutePath().length() - 4) +
            "-DIR" + File.separator + "PHA-" + stageNumber + ".pha");
        FileInputStream fileInputStream1 = null;
        FileInputStream fileInputStream2 = null;
        SmartElement dataElement;
        // A JDOMException or IOException inside this block is logged and decoding goes on with the
        // next stage; a stage already added to the project stays there, possibly without all of
        // its situations.
        try  {
          if (pha.exists())  {
            fileInputStream1 = new FileInputStream(pha);
            dataElement = XMLUtils.convertXMLTree(saxBuilder.build(fileInputStream1).getRootElement());
            fileInputStream1.close();
          }  else  {
            StringReader stringReader = new StringReader(aXmlFile);
            dataElement = XMLUtils.convertXMLTree(saxBuilder.build(stringReader).getRootElement());
            stringReader.close();
          }
          
          // The stage name comes from the value attribute of NOM and is decoded like the other
          // names read from the file.
          Stage stage = new StandardStage(project, decodeStringValueTalren4(dataElement.getChild2("NOM").getAttributeValue2("value")));
          // Handle the comments
          int i = 1;
          String genPhasCom = "GENPHASCOM_";
          // Comments are numbered from 1 and read until the first missing number, so GENPHASCOM_1,
          // _2 and _4 give two comments. A null coordinate becomes 0, and the comment text is used
          // as read.
          while (dataElement.childExists2(genPhasCom + i))  {
            SmartElement currentChild = dataElement.getChild2(genPhasCom + i);
            Comment comment = new StandardComment(stage, currentChild.getAttributeValue2("COM"));
            comment.setRelativePoint(
                currentChild.getAttributeValue2("X").equals("null")
                ? 0
                : GraphicalPanel.smartParseDouble(currentChild.getAttributeValue2("X")),
                    currentChild.getAttributeValue2("Y").equals("null")
                    ? 0
                    : GraphicalPanel.smartParseDouble(currentChild.getAttributeValue2("Y"))
            );
            stage.addComment(comment);
            i++;
          }
          // Handle polygons, and soil layers attributed to them
          i = 1;
          String surf = "SURF_";
          // Stage outlines that carry their own POLY list are kept here in reading order;
          // POLYACTIFS positions index this list when it is not empty and its size differs from
          // the project's list.
          List2<ImportedPolygon> importedPolygonsOfStage = new SmartList();
          boolean polygonRedefined = false; // indicates whether a polygon defined in the current stage is not
          // recognized as a good original one anymore
          while (dataElement.childExists2(surf + i))  {
            // For each SURF_i the NS soil layer is always recorded. If the element lists its own
            // points in POLY, the text "[4,7,9,-1]" splits into an empty first piece, which is
            // skipped, then 4, 7, 9 and a null standing for -1.
            SmartElement currentChild = dataElement.getChild2(surf + i);
            ImportedPolygon anImportedPolygon = new ImportedPolygon(project);
            if (currentChild.attributeExists2("POLY"))  {
              String listPointNames = currentChild.getAttributeValue2("POLY");
              for (String aPointName : listPointNames.split("\\[|,|\\]"))  {
                if (!aPointName.isEmpty())
                  // all values <= 0 in the polygons are treated as 'null' values
                  anImportedPolygon.getPointNames().add(GraphicalPanel.smartParseInteger(aPointName) <= 0 ? null : aPointName);
              }
              importedPolygonsOfStage.add(anImportedPolygon);
            }
            anImportedPolygon.setAffectedSoilLayer(currentChild.getAttributeValue2("NS"));
            Sequence<Point> points = anImportedPolygon.convertPointNamesToPoints();
            // With more than two points from convertPointNamesToPoints the stage gives its own
            // outline: it is matched to a built polygon, else to the first polygon containing all
            // its points, and when neither exists the stage is marked for review. Otherwise the
            // project's imported polygon at the same position i supplies the outline.
            if (points.size() > 2) // the stage defines its own polygon
            {
              Polygon p = project.identifyPolygon(new SmartList(points));
              if (p != null)
                stage.setAffectedSoilLayerForPolygon(p, anImportedPolygon.convertSoilLayerNameTalren4ToSoilLayer());
              else {
                // No corresponding polygon: replace imported point list by a wrapping polygon if possible
                Polygon wrappingPolygon = getWrappingPolygon(anImportedPolygon.getPointNames().cloneSequence());
                if (wrappingPolygon != null)
                  stage.setAffectedSoilLayerForPolygon(wrappingPolygon, anImportedPolygon.convertSoilLayerNameTalren4ToSoilLayer());
                else polygonRedefined = true;
              }
            }  else  {
              Polygon polygon = project.identifyPolygon(new SmartList(importedPolygonsOfProject[i - 1].convertPointNamesToPoints()));
              stage.setAffectedSoilLayerForPolygon(
                  polygon,
                  anImportedPolygon.convertSoilLayerNameTalren4ToSoilLayer()
              );
            }
            i++;
          }
          // A stage is listed for review when at least one of its outlines had no match at all;
          // the list feeds an opening message built after all stages.
          if (polygonRedefined) stagesToReview.add(stage);
          
          // Handle hydraulic loads
          String hydraulicCondition = dataElement.getChild2("IIH").getAttributeValue2("value");
          // The value holds an enum-qualified name followed by the code; splitting on that prefix
          // leaves an empty piece and the code, so a value ending in 2 selects
          // GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE. A code outside 0 to 3 leaves the stage's
          // own default.
          for (String num : hydraulicCondition.split("com.talren.data.enums.TypeCondHydro\\s"))  {
            if (!num.isEmpty())
              switch (GraphicalPanel.smartParseInteger(num))  {
                case 0  : stage.setHydraulicConditionType(HydraulicConditionType.NOTHING); break;
                case 1  : stage.setHydraulicConditionType(HydraulicConditionType.GROUNDWATER); break;
                case 2  : stage.setHydraulicConditionType(HydraulicConditionType.GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE); break;
                case 3  : stage.setHydraulicConditionType(HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH); break;
              }
          }
          
          // Groundwater bottom & External groundwater
          boolean groundWaterBottomDefined = dataElement.getChild2("ISNAPPE").getAttributeValue2(Boolean.class, "value");
          stage.setGroundwaterBottomDefined(groundWaterBottomDefined);
          boolean externalGroundwaterManuallyDefined = dataElement.getChild2("NAPEXT").getAttributeValue2(Boolean.class, "value");
          stage.setExternalGroundwaterManuallyDefined(externalGroundwaterManuallyDefined);
          i = 1;
          String groundWaterPattern = "NAPPETOITPT_";
          // Groundwater points, groundwater bottom points and external groundwater points are each
          // read from children numbered from 1 until the first gap; null coordinates and angles
          // become 0, and points are added in that numbering order.
          while (dataElement.childExists2(groundWaterPattern + i))  {
            SmartElement currentChild = dataElement.getChild2(groundWaterPattern + i);
            double x = (
                currentChild.getAttributeValue2("X").equals("null")
                ? 0
                : GraphicalPanel.smartParseDouble(currentChild.getAttributeValue2("X"))
                );
            double y = (
                currentChild.getAttributeValue2("Y").equals("null")
                ? 0
                : GraphicalPanel.smartParseDouble(currentChild.getAttributeValue2("Y"))
                );
            double angle = (
                currentChild.getAttributeValue2("ANGLE").equals("null")
                ? 0
                : GraphicalPanel.smartParseDouble(currentChild.getAttributeValue2("ANGLE"))
                );
            GroundwaterPoint groundwaterPoint = new StandardGroundwaterPoint(stage, x, y, angle);
            stage.addGroundwaterPoint(groundwaterPoint);
            i++;
          }
          i = 1;
          String groundWaterBottomPattern = "PTSFONDNAPPE_";
          while (dataElement.childExists2(groundWaterBottomPattern + i))  {
            SmartElement currentChild = dataElement.getChild2(groundWaterBottomPattern + i);
            double x = (
                currentChild.getAttributeValue2("X").equals("null")
                ? 0
                : GraphicalPanel.smartParseDouble(currentChild.getAttributeValue2("X"))
                );
            double y = (
                currentChild.getAttributeValue2("Y").equals("null")
                ? 0
                : GraphicalPanel.smartParseDouble(currentChild.getAttributeValue2("Y"))
                );
            GroundwaterBottomPoint groundwaterBottomPoint = new StandardGroundwaterBottomPoint(stage, x, y);
            stage.addGroundwaterBottomPoint(groundwaterBottomPoint);
            i++;
          }
          i = 1;
          String externalGroundwaterPattern = "NAPPESEXT_";
          while (dataElement.childExists2(externalGroundwaterPattern + i))  {
            SmartElement currentChild = dataElement.getChild2(externalGroundwaterPattern + i);
            double x = (
                currentChild.getAttributeValue2("X").equals("null")
                ? 0
                : GraphicalPanel.smartParseDouble(currentChild.getAttributeValue2("X"))
                );
            double y = (
                currentChild.getAttributeValue2("Y").equals("null")
                ? 0
                : GraphicalPanel.smartParseDouble(currentChild.getAttributeValue2("Y"))
                );
            ExternalGroundwaterPoint externalGroundwaterPoint = new StandardExternalGroundwaterPoint(stage, x, y);
            stage.addExternalGroundwaterPoint(externalGroundwaterPoint);
            i++;
          }
          // Ru values given by the stage, or else the ones read with the soil layers
          i = 1;
          String ruPattern = "RUELT_";
          // When the stage has RUELT_ entries they alone set its ru values: each names a layer,
          // resolved by getSoilLayerByNameTalren4 with the entry's position as fallback, and
          // entries whose layer cannot be found are ignored. Only when RUELT_1 is absent does
          // every layer get the RU value read with the soil layers.
          if (dataElement.childExists2(ruPattern + i))  {
            while (dataElement.childExists2(ruPattern + i))  {
              SmartElement currentChild = dataElement.getChild2(ruPattern + i);
              String soilLayerName = currentChild.getAttributeValue2("COUCHENOM");
              soilLayerName = decodeStringValueTalren4(soilLayerName);
              double ru = (
                  currentChild.getAttributeValue2("RU").equals("null")
                  ? 0
                  : GraphicalPanel.smartParseDouble(currentChild.getAttributeValue2("RU"))
                  );
              // With three layers, RUELT_2 naming "Couche 5" misses by position and, if no layer
              // has that name, by name too, so the second layer (index 1) receives the value.
              SoilLayer soilLayer = getSoilLayerByNameTalren4(soilLayerName, i - 1);
              if (soilLayer != null)
                stage.setRuValueForLayer(soilLayer, ru);
              i++;
            }
          }  else  {
            // Initialize ruValues of all layers to the one set for the *.prj
            for (SoilLayer soilLayer : project.getSoilLayers())  {
              stage.setRuValueForLayer(soilLayer, ruValues.get(soilLayer));
            }
          }
          
          // Mesh nodes and triangles
          Sequence<SmartElement> elements = dataElement.getChildren2();
          // Mesh children are taken in document order. Nodes are appended as met, and a triangle's
          // NOP1 to NOP3 are 1-based positions in that list, so every node must appear before the
          // triangles that use it; the number in NODE_n itself is not used.
          for (SmartElement element : elements)  {
            String currentElement = element.getName();
            // Handle the nodes
            if (currentElement.matches("NODE_\\d+"))  {
              double x = GraphicalPanel.smartParseDouble(element.getAttributeValue2("X"));
              double y = GraphicalPanel.smartParseDouble(element.getAttributeValue2("Y"));
              double pressure = GraphicalPanel.smartParseDouble(element.getAttributeValue2("U"));
              stage.addMeshNode(new StandardMeshNode(stage, x, y, pressure, 0));
            }  else if (currentElement.matches("TRIANGLE_\\d+"))  {
              int indice1 = GraphicalPanel.smartParseInteger(element.getAttributeValue2("NOP1"));
              int indice2 = GraphicalPanel.smartParseInteger(element.getAttributeValue2("NOP2"));
              int indice3 = GraphicalPanel.smartParseInteger(element.getAttributeValue2("NOP3"));
              stage.addMeshTriangle(
                  new StandardMeshTriangle(stage,
                      stage.getMeshNode(indice1 - 1),
                      stage.getMeshNode(indice2 - 1),
                      stage.getMeshNode(indice3 - 1)
                  )
              );
            }
          }
          // ISRU is required; IDZN is optional, and a null IDZN value gives 5 subdivisions.
          boolean isRU = dataElement.getChild2("ISRU").getAttributeValue2(Boolean.class, "value");
          stage.setRuValueByLayer(isRU);
          if (dataElement.childExists2("IDZN"))  {
            int calculationSubdivisionCount = dataElement.getChild2("IDZN").getAttributeValue2("value").equals("null")
                ? 5
                : GraphicalPanel.smartParseInteger(dataElement.getChild2("IDZN").getAttributeValue2("value"));
            stage.setCalculationSubdivisionCount(calculationSubdivisionCount);
          }
          // Activation of elements for calculation
          // Map of loads activated for this stage (by default, nothing is active)
          Map<CompiledLoad, Boolean> enabledMap = new HashMap<CompiledLoad, Boolean>();
          // Every load and reinforcement starts disabled for the stage, and enabledMap records the
          // same state so that the moments below can follow their linear loads.
          for (CompiledLoad compiledLoad : project.getCompiledLoads())  {
            stage.setLoadEnabled(compiledLoad.getSignature(), false);
            // Update result map for this load
            enabledMap.put(compiledLoad, Boolean.FALSE);
          }
          for (CompiledReinforcement compiledReinforcement : project.getCompiledReinforcements())  {
            stage.setReinforcementEnabled(compiledReinforcement.getSignature(), false);
          }
          if (dataElement.childExists2("OBJACTIF"))  {
            Sequence<Attribute> attributes = dataElement.getChild2("OBJACTIF").getAttributes2();
            // Each OBJACTIF attribute value is a kind followed by a 1-based position within that
            // kind, split at whitespace. "CLOUS 2" enables the second nail read and "SURCHREP 1"
            // the first distributed load; a position beyond the list and an unknown kind are
            // ignored. Only the two load kinds update enabledMap.
            for (Attribute attribute : attributes)  {
              String loadName = attribute.getValue();
              String[] splitName = new String[2];
              for (int j = 0; j < splitName.length; j++)  {
                splitName[j] = loadName.split("\\s")[j];
              }
              // Indices beyond the read elements are ignored
              if (splitName[0].equals("CLOUS"))  {
                if (GraphicalPanel.smartParseInteger(splitName[1]) - 1 < project.getReinforcements(RealNail.class).size())
                  stage.setReinforcementEnabled(
                      project.getReinforcements(RealNail.class).get(GraphicalPanel.smartParseInteger(splitName[1]) - 1)
                      .getSignature(), true
                  );
              }  else if (splitName[0].equals("TIRANTS"))  {
                if (GraphicalPanel.smartParseInteger(splitName[1]) - 1 < project.getReinforcements(RealAnchor.class).size())
                  stage.setReinforcementEnabled(
                      project.getReinforcements(RealAnchor.class).get(GraphicalPanel.smartParseInteger(splitName[1]) - 1)
                      .getSignature(), true
                  );
              }  else if (splitName[0].equals("BUTONS"))  {
                if (GraphicalPanel.smartParseInteger(splitName[1]) - 1 < project.getReinforcements(RealStrut.class).size())
                  stage.setReinforcementEnabled(
                      project.getReinforcements(RealStrut.class).get(GraphicalPanel.smartParseInteger(splitName[1]) - 1)
                      .getSignature(), true
                  );
              }  else if (splitName[0].equals("BANDES"))  {
                if (GraphicalPanel.smartParseInteger(splitName[1]) - 1 < project.getReinforcements(RealStrip.class).size())  {
                  stage.setReinforcementEnabled(
                      project.getReinforcements(RealStrip.class).get(GraphicalPanel.smartParseInteger(splitName[1]) - 1)
                      .getSignature(), true
                  );
                }
              }  else if (splitName[0].equals("SURCHREP"))  {
                if (GraphicalPanel.smartParseInteger(splitName[1]) - 1 < project.getLoads(RealDistributedLoad.class).size())  {
                  stage.setLoadEnabled(
                      project.getLoads(RealDistributedLoad.class).get(GraphicalPanel.smartParseInteger(splitName[1]) - 1)
                      .getSignature(), true
                  );
                  // Update result map for this load
                  enabledMap.put(
                      project.getLoads(RealDistributedLoad.class).get(GraphicalPanel.smartParseInteger(splitName[1]) - 1),
                      Boolean.TRUE
                  );
                }
              }  else if (splitName[0].equals("SURCHLINETMOM"))  {
                if (GraphicalPanel.smartParseInteger(splitName[1]) - 1 < project.getLoads(RealLinearLoad.class).size())  {
                  stage.setLoadEnabled(
                      project.getLoads(RealLinearLoad.class).get(GraphicalPanel.smartParseInteger(splitName[1]) - 1)
                      .getSignature(), true
                  );
                  // Update result map for this load
                  enabledMap.put(
                      project.getLoads(RealLinearLoad.class).get(GraphicalPanel.smartParseInteger(splitName[1]) - 1),
                      Boolean.TRUE
                  );
                }
              }
            }
          }
          // Moments read with the linear loads are added as separate loads
          for (Map.Entry<RealLinearLoad, RealMoment> entry : loadMap.entrySet())  {
            // first add the moment to the project
            if (!momentsAdded) project.addLoad(entry.getValue());
            // Just add a simple signature for that moment in the stage
            stage.setLoadEnabled(entry.getValue().getSignature(), Boolean.TRUE.equals(enabledMap.get(entry.getKey())));
          }
          // The loop just above adds each moment to the project only while momentsAdded is still
          // false, so each joins once; in every stage a moment is enabled only when enabledMap
          // holds TRUE for its linear load, and a linear load never mentioned counts as disabled.
          momentsAdded = true;
          // Handle polygons activated for calculation in the stage
          if (dataElement.childExists2("POLYACTIFS"))  {
            // by default, no polygon is set as active
            for (Polygon polygon : project.getPolygons())  {
              // Only when POLYACTIFS is present does the stage reset every polygon to disabled
              // before enabling the listed ones.
              stage.setPolygonEnabled(polygon, false);
            }
            // The list is written either as a 'value' attribute or as a set of attributes
            if (dataElement.getChild2("POLYACTIFS").attributeExists2("value"))  {
              // With a value attribute, "[1,3]" lists 1-based polygon positions. They index the
              // project's imported polygons when the stage defined none or as many as the project,
              // and the stage's own list otherwise; each is enabled through a direct match or,
              // failing that, a wrapping polygon, and stays disabled when neither exists.
              String polygonsList = dataElement.getChild2("POLYACTIFS").getAttributeValue2("value");
              for (String polygonIndex : polygonsList.split("\\[|\\]|,"))  {
                if (!polygonIndex.isEmpty())  {
                  ImportedPolygon importedPolygon;
                  // if no imported polygon of stage, get the corresponding one from importedPolygonsOfProject
                  if (importedPolygonsOfStage.isEmpty() || importedPolygonsOfStage.size() == importedPolygonsOfProject.length)
                    importedPolygon = importedPolygonsOfProject[GraphicalPanel.smartParseInteger(polygonIndex) - 1];
                  else importedPolygon = importedPolygonsOfStage.get(GraphicalPanel.smartParseInteger(polygonIndex) - 1);
                  
                  Polygon polygon = project.identifyPolygon(new SmartList(importedPolygon.convertPointNamesToPoints()));
                  if (polygon != null)
                    stage.setPolygonEnabled(polygon, true);
                  else {
                    List2<String> importedPolygonPoints = importedPolygon.getPointNames();
                    Polygon wrappingPolygon = getWrappingPolygon(importedPolygonPoints.cloneSequence());
                    if (wrappingPolygon != null)
                      stage.setPolygonEnabled(wrappingPolygon, true);
                  }
                }
              }
            }  else  {
              String listPoints = "";
              Sequence<Attribute> attributes = dataElement.getChild2("POLYACTIFS").getAttributes2();
              for (Attribute attribute : attributes)  {
                listPoints = attribute.getValue();
                ImportedPolygon anImportedPolygon = new ImportedPolygon(project);
                // The bracketed form needs at least two numbers and a non-negative last one, so
                // "[2,5,-1,7]" is a point list while "[2,5,7,-1]" fits neither form and is
                // ignored. The soil layer comes from the first stage outline whose point names are
                // equal in the same order, nulls included.
                if (listPoints.matches("\\[(?:-*\\d+,)+\\d+\\]"))  {
                  for (String aPoint : listPoints.split("\\[|,|\\]"))  {
                    if (!aPoint.isEmpty())
                      // all values <= 0 in the polygons are treated as 'null' values
                      anImportedPolygon.getPointNames().add(GraphicalPanel.smartParseInteger(aPoint) <= 0 ? null : aPoint);
                  }
                  
                  // Take the soil layer of the first stage polygon with the same points
                  List2<String> anImportedPolygonPoints = anImportedPolygon.getPointNames();
                  for (ImportedPolygon importedPolygon : importedPolygonsOfStage)  {
                    List2<String> importedPolygonPoints = importedPolygon.getPointNames();
                    if (Arrays.equals(
                        importedPolygonPoints.toArray(new String[importedPolygonPoints.size()]),
                        anImportedPolygonPoints.toArray(new String[anImportedPolygonPoints.size()])))  {
                      anImportedPolygon.setAffectedSoilLayer(importedPolygon.getAffectedSoilLayer());
                      break;
                    }
                  }
                  
                  Sequence<Point> points = anImportedPolygon.convertPointNamesToPoints();
                  // An empty point list enables nothing; a matched or wrapping polygon both
                  // receives the soil layer and is enabled.
                  if (!points.isEmpty())  {
                    Polygon polygon = project.identifyPolygon(new SmartList(points));
                    if (polygon != null)  {
                      stage.setAffectedSoilLayerForPolygon(polygon, anImportedPolygon.convertSoilLayerNameTalren4ToSoilLayer());
                      stage.setPolygonEnabled(polygon, true);
                    }  else  {
                      Polygon wrappingPolygon = getWrappingPolygon(anImportedPolygon.getPointNames().cloneSequence());
                      if (wrappingPolygon != null)  {
                        stage.setAffectedSoilLayerForPolygon(wrappingPolygon, anImportedPolygon.convertSoilLayerNameTalren4ToSoilLayer());
                        stage.setPolygonEnabled(wrappingPolygon, true);
                      }
                    }
                  }
                  // The continue skips the POLYS test for an attribute already handled as a point
                  // list.
                  continue;
                }
                if (listPoints.matches("POLYS.*"))  {
                  // "POLYS 3" splits into an empty piece and 3, which picks an imported polygon by
                  // the same rule as the value form; here only a direct match is enabled, with no
                  // wrapping fallback.
                  for (String indice : listPoints.split("POLYS "))  {
                    if (!indice.isEmpty())  {
                      ImportedPolygon importedPolygon;
                      if (importedPolygonsOfStage.isEmpty() || importedPolygonsOfStage.size() == importedPolygonsOfProject.length)
                        importedPolygon = importedPolygonsOfProject[GraphicalPanel.smartParseInteger(indice) - 1];
                      else importedPolygon = importedPolygonsOfStage.get(GraphicalPanel.smartParseInteger(indice) - 1);
                      
                      Polygon polygon = project.identifyPolygon(new SmartList(importedPolygon.convertPointNamesToPoints()));
                      if (polygon != null)  {
                        stage.setPolygonEnabled(polygon, true);
                      }
                    }
                  }
                }
              }
            }
            
            // A stage marked for review ends with every polygon enabled, whatever the lists above
            // selected; this happens only inside the POLYACTIFS branch.
            if (polygonRedefined) for (Polygon polygon : getProject().getPolygons())
              if (!stage.isPolygonEnabled(polygon)) stage.setPolygonEnabled(polygon, true);
          }
          
          // The stage is appended to the project before its situations are read, so a failure in a
          // situation still leaves the stage in place.
          project.addStage(stage, project.getStageCount());
          indexer.put(stageNumber, stage);
          
          // Handle situations of the stages
          List2<Integer> situationsList = stagesAndSituationsList.get(stageNumber);
          // Situations are read in the order the first pass listed them; each is found by scanning
          // to the next SITU marker and its XML is collected up to "<--- --->", as for stages.
          for (int stuNumber: situationsList) {
            
            pattern = Pattern.compile("^<--- SITU --->$");
            while ((line = bufferedReader.readLine()) != null)  {
              matcher = pattern.matcher(line);
              if (matcher.matches()) break ;
            }
            
            // For each stage, read and set up in the application the situation too
            pattern = Pattern.compile("^<--- --->$");
            aXmlFile = "";
            while ((line = bufferedReader.readLine()) != null)  {
              matcher = pattern.matcher(line);
              if (matcher.matches()) break ;
              aXmlFile = aXmlFile.concat(line + "\n");
            }
            
            // Here the external file uses the number read from the STU line, not a loop position:
            // situation 4 of "/data/slope.prj" is looked for in "/data/slope-DIR/STU-4.stu".
            File stu = new File(prjFile.getAbsolutePath().substring(0, prjFile.getAbsolutePath().length() - 4) +
                "-DIR" + File.separator + "STU-" + stuNumber + ".stu");
            if (stu.exists())  {
              fileInputStream2 = new FileInputStream(stu);
              dataElement = XMLUtils.convertXMLTree(saxBuilder.build(fileInputStream2).getRootElement());
              fileInputStream2.close();
            }  else  {
              StringReader stringReader = new StringReader(aXmlFile);
              dataElement = XMLUtils.convertXMLTree(saxBuilder.build(stringReader).getRootElement());
              stringReader.close();
            }
            
            // Calculation method of the situation
            String calMethod = dataElement.getChild2("IIDFS2").getAttributeValue2("value");
            // As with the other enum-qualified values, the last non-empty piece after the prefix
            // is the code; a value with no code leaves 0.
            int calMethodInt = 0;
            for (String s : calMethod.split("com.talren.data.enums.MethodeCalcul "))  {
              if (!s.isEmpty())
                calMethodInt = GraphicalPanel.smartParseInteger(s);
            }
            // The situation is built on its stage, named from NOM after decoding, and numbered
            // with the project's next serial before any of its settings are read.
            Situation situation = new StandardSituation(stage, decodeStringValueTalren4(dataElement.getChild2("NOM").getAttributeValue2("value")), project.generateNextSerial());
            
            situation.setCalculationMethod(CalculationMethod.getCalculationMethodFromPRJ(calMethodInt));
            // Tg Alpha Exponent option of the situation
            String situationExponent = dataElement.getChild2("IDEXPP2").getAttributeValue2("value");
            int tgAlphaExp = 0;
            for (String s : situationExponent.split("com.talren.data.Projet\\$OneOrTwo "))  {
              if (!s.isEmpty())
                tgAlphaExp = GraphicalPanel.smartParseInteger(s);
            }
            // A missing code leaves 0, which maps to EXPONENT_2 here, whereas the project default
            // above falls back to EXPONENT_1.
            situation.setTgAlphaExponent(tgAlphaExp == 1 ? TgAlphaExponent.EXPONENT_1 : TgAlphaExponent.EXPONENT_2);
            // Safety factors set of the situation
            // (by default, the one already set for the project)
            situation.setSafetyFactorSet(project.getDefaultSafetyFactorSet());
            // The project default applies unless JCOEFF2 equals, as read, the name of one of the
            // sets; the first such set wins and its stored gammaS3 becomes the situation's
            // gammaRd.
            String coefficient = dataElement.getChild2("JCOEFF2").getAttributeValue2("value");
            for (SafetyFactorSet safetyFactorSet : project.getSafetyFactorSets())  {
              if (safetyFactorSet.getName().equals(coefficient))  {
                // set the corresponding one found in the file
                situation.setSafetyFactorSet(safetyFactorSet);
                break;
              }
            }
            
            // XF defaults to 1 when the element is missing or its value is null.
            double xf = 1;
            if (dataElement.childExists2("XF"))
              xf = (dataElement.getChild2("XF").getAttributeValue2("value").equals("null")
                  ? 1
                  : GraphicalPanel.smartParseDouble(dataElement.getChild2("XF").getAttributeValue2("value"))
                  );
            
            // XF
            situation.setXF(xf);
            
            // gammaRd from the safety factor set
            situation.setGammaRd(gammaS3Map.get(situation.getSafetyFactorSet()));
            
            // Read the comment lines for the situation
            StringBuilder builder = new StringBuilder("GENSITUCOM_");
            // The loop condition appends the number to a fresh "GENSITUCOM_" builder, so the
            // condition and the body both see GENSITUCOM_n; reading stops at the first missing
            // number.
            int number = 1;
            while (dataElement.childExists2(
                builder.append(Integer.toString(number)).toString()))  {
              String name = dataElement.getChild2(builder.toString()).getAttributeValue2("COM");
              String xString = dataElement.getChild2(builder.toString()).getAttributeValue2("X");
              String yString = dataElement.getChild2(builder.toString()).getAttributeValue2("Y");
              Comment comment = new StandardComment(situation, name);
              double x = GraphicalPanel.smartParseDouble(xString);
              double y = GraphicalPanel.smartParseDouble(yString);
              comment.setRelativePoint(x, y);
              situation.addComment(comment);
              number++;
              builder = new StringBuilder("GENSITUCOM_");
            }
            
            // seismicCharacteristicsDefined for the situation
            boolean seismicCharacteristicsDefined = dataElement.getChild2("ISIS").getAttributeValue2(Boolean.class, "value");
            // ISIS is required; the horizontal and vertical acceleration coefficients below use 0
            // when null.
            situation.setSeismicCharacteristicsDefined(seismicCharacteristicsDefined);
            
            // Horizontal acceleration
            double ahgCoefficient = dataElement.getChild2("CHG").getAttributeValue2("value").equals("null")
                ? 0
                : GraphicalPanel.smartParseDouble(dataElement.getChild2("CHG").getAttributeValue2("value"));
            situation.setAhgCoefficient(ahgCoefficient);
            
            // Vertical acceleration
            double avgCoefficient = dataElement.getChild2("CVG").getAttributeValue2("value").equals("null")
                ? 0
                : GraphicalPanel.smartParseDouble(dataElement.getChild2("CVG").getAttributeValue2("value"));
            situation.setAvgCoefficient(avgCoefficient);
            
            // Failure surface type
            String failureSurfaceType = dataElement.getChild2("IIDSR").getAttributeValue2("value");
            int failureSurfaceTypeValue = 1;
            for (String s : failureSurfaceType.split("com.talren.data.enums.TypeSurfaceRupture "))  {
              if (!s.isEmpty())
                failureSurfaceTypeValue = GraphicalPanel.smartParseInteger(s);
            }
            String failureSurfaceTypeSearchMode = dataElement.getChild2("TYPEREC").getAttributeValue2("value");
            int failureSurfaceTypeSearchModeValue = 1;
            for (String s : failureSurfaceTypeSearchMode.split("com.talren.data.enums.TypeRechercheSurfaceRupture "))  {
              if (!s.isEmpty())
                failureSurfaceTypeSearchModeValue = GraphicalPanel.smartParseInteger(s);
            }
            // IIDSR and TYPEREC both keep 1 when no code is found. Type 1 gives a circular
            // surface, automatic for search mode 1 and manual for any other, so type 1 with mode 2
            // gives MANUAL_CIRCULAR_SURFACE; type 2 gives POLYGONAL_SURFACE, and any other type
            // leaves the situation's default.
            switch (failureSurfaceTypeValue)  {
              case 1  :
                switch (failureSurfaceTypeSearchModeValue)  {
                  case 1  : situation.setFailureSurfaceType(FailureSurfaceType.AUTOMATIC_CIRCULAR_SURFACE); break;
                  default : situation.setFailureSurfaceType(FailureSurfaceType.MANUAL_CIRCULAR_SURFACE); break;
                }
                break;
              case 2  : situation.setFailureSurfaceType(FailureSurfaceType.POLYGONAL_SURFACE); break;
            }
            // Number of slices
            int sliceCount = dataElement.getChild2("IPNP").getAttributeValue2("value").equals("null")
                ? 150
                : GraphicalPanel.smartParseInteger(dataElement.getChild2("IPNP").getAttributeValue2("value"));
            // A null IPNP gives 150 slices.
            situation.setSliceCount(sliceCount);
            // Discretisation of the project (each situation overwrites it)
            int discretisation = 100;
            // Discretization is project-wide yet written by every situation, so the last situation
            // decoded decides it; one without DISCRET, or with a null value, resets it to 100.
            if (dataElement.childExists2("DISCRET"))  {
              discretisation = (dataElement.getChild2("DISCRET").getAttributeValue2("value").equals("null")
              ? 100
              : GraphicalPanel.smartParseInteger(dataElement.getChild2("DISCRET").getAttributeValue2("value"))
              );
            }
            project.setDiscretization(discretisation);
            // Handle conditions imposed to the failure surface
            boolean cp = dataElement.getChild2("CP").getAttributeValue2(Boolean.class, "value");
            // With CP true, two conditions are built from CARAC_SOLS2/TYPCO2 and
            // CARAC_SOLS3/TYPCO3. Layers are found by exact name, null giving no layer; type code
            // 1 means IMPOSED_PASSAGE and any other REFUSED_PASSAGE. The second condition is added
            // only when it differs from the first, and COCOPA 1 joins them with AND, any other
            // code with OR.
            if (cp)  {
              // First condition
              String soilLayerName = dataElement.getChild2("CARAC_SOLS2").getAttributeValue2("value");
              SoilLayer soilLayer = getSoilLayerByName(soilLayerName);
              String condition = dataElement.getChild2("TYPCO2").getAttributeValue2("value");
              SoilLayerConditionType typeCondition = SoilLayerConditionType.IMPOSED_PASSAGE; // by default
              for (String s : condition.split("com.talren.data.enums.TypeCondition "))  {
                if (!s.isEmpty())
                  typeCondition = (GraphicalPanel.smartParseInteger(s) == 1
                  ? SoilLayerConditionType.IMPOSED_PASSAGE
                  : SoilLayerConditionType.REFUSED_PASSAGE
                  );
              }
              SoilLayerCondition soilLayerCondition1 = new StandardSoilLayerCondition(situation, soilLayer, typeCondition);
              // Second condition
              soilLayerName = dataElement.getChild2("CARAC_SOLS3").getAttributeValue2("value");
              soilLayer = getSoilLayerByName(soilLayerName);
              condition = dataElement.getChild2("TYPCO3").getAttributeValue2("value");
              typeCondition = SoilLayerConditionType.IMPOSED_PASSAGE; // by default
              for (String s : condition.split("com.talren.data.enums.TypeCondition "))  {
                if (!s.isEmpty())
                  typeCondition = (GraphicalPanel.smartParseInteger(s) == 1
                  ? SoilLayerConditionType.IMPOSED_PASSAGE
                  : SoilLayerConditionType.REFUSED_PASSAGE
                  );
              }
              SoilLayerCondition soilLayerCondition2 = new StandardSoilLayerCondition(situation, soilLayer, typeCondition);
              // Add both conditions to the situation
              situation.addSoilLayerCondition(soilLayerCondition1);
              // Don't duplicate 2 conditions that are the same
              if (!soilLayerCondition1.equals(soilLayerCondition2))
                situation.addSoilLayerCondition(soilLayerCondition2);
              // Condition relation
              String relation = dataElement.getChild2("COCOPA").getAttributeValue2("value");
              SoilLayerConditionRelation conditionRelation = SoilLayerConditionRelation.AND; // by default
              for (String s : relation.split("com.talren.data.enums.CoordinationConditionPassage "))  {
                if (!s.isEmpty())
                  conditionRelation = (GraphicalPanel.smartParseInteger(s) == 1
                  ? SoilLayerConditionRelation.AND
                  : SoilLayerConditionRelation.OR
                  );
              }
              situation.setSoilLayerConditionRelation(conditionRelation);
            }
            
            // Read the stored points of polygonal surfaces
            i = 1;
            String polygonalSurfacePointPattern = "SURUQUELCONQUE_";
            // Polygonal surface points come from SURUQUELCONQUE_1 onward until the first gap; null
            // X, Y or US become 0.
            while (dataElement.childExists2(polygonalSurfacePointPattern + i))  {
              SmartElement currentChild = dataElement.getChild2(polygonalSurfacePointPattern + i);
              double x = (
                  currentChild.getAttributeValue2("X").equals("null")
                  ? 0
                  : GraphicalPanel.smartParseDouble(currentChild.getAttributeValue2("X"))
                  );
              double y = (
                  currentChild.getAttributeValue2("Y").equals("null")
                  ? 0
                  : GraphicalPanel.smartParseDouble(currentChild.getAttributeValue2("Y"))
                  );
              double pressure = (
                  currentChild.getAttributeValue2("US").equals("null")
                  ? 0
                  : GraphicalPanel.smartParseDouble(currentChild.getAttributeValue2("US"))
                  );
              PolygonalSurfacePoint polygonalSurfacePoint = new StandardPolygonalSurfacePoint(
                  situation, x, y, pressure);
              situation.addPolygonalSurfacePoint(polygonalSurfacePoint);
              i++;
            }
            // For each of XC, YC, DX, DY, NX and NY, a present, non-null attribute is parsed and
            // flagged as entered; otherwise the value is 0 and the flag false. AX and AY are
            // always read, null giving 0, and negative centre counts are stored as 0.
            SmartElement sucirema = dataElement.getChild2("SUCIREMA");
            
            double startPointX;
            if (sucirema.attributeExists2("XC")
            && !sucirema.getAttributeValue2("XC").equals("null"))  {
              startPointX = GraphicalPanel.smartParseDouble(sucirema.getAttributeValue2("XC"));
              situation.setStartPointXEntered(true);
            }  else  {
              startPointX = 0;
              situation.setStartPointXEntered(false);
            }
            double startPointY;
            if (sucirema.attributeExists2("YC")
            && !sucirema.getAttributeValue2("YC").equals("null"))  {
              startPointY = GraphicalPanel.smartParseDouble(sucirema.getAttributeValue2("YC"));
              situation.setStartPointYEntered(true);
            }  else  {
              startPointY = 0;
              situation.setStartPointYEntered(false);
            }
            double xIncrement;
            if (sucirema.attributeExists2("DX")
            && !sucirema.getAttributeValue2("DX").equals("null"))  {
              xIncrement = GraphicalPanel.smartParseDouble(sucirema.getAttributeValue2("DX"));
              situation.setXIncrementEntered(true);
            }  else  {
              xIncrement = 0;
              situation.setXIncrementEntered(false);
            }
            double yIncrement;
            if (sucirema.attributeExists2("DY")
            && !sucirema.getAttributeValue2("DY").equals("null"))  {
              yIncrement = GraphicalPanel.smartParseDouble(sucirema.getAttributeValue2("DY"));
              situation.setYIncrementEntered(true);
            }  else  {
              yIncrement = 0;
              situation.setYIncrementEntered(false);
            }
            double angleAlongX = sucirema.getAttributeValue2("AX").equals("null") ? 0
                : GraphicalPanel.smartParseDouble(sucirema.getAttributeValue2("AX"));
            double angleAlongY = sucirema.getAttributeValue2("AY").equals("null") ? 0
                : GraphicalPanel.smartParseDouble(sucirema.getAttributeValue2("AY"));
            int xCenterCount;
            if (sucirema.attributeExists2("NX")
            && !sucirema.getAttributeValue2("NX").equals("null"))  {
              xCenterCount = GraphicalPanel.smartParseInteger(sucirema.getAttributeValue2("NX"));
              situation.setXCenterCountEntered(true);
            }  else  {
              xCenterCount = 0;
              situation.setXCenterCountEntered(false);
            }
            int yCenterCount;
            if (sucirema.attributeExists2("NY")
            && !sucirema.getAttributeValue2("NY").equals("null"))  {
              yCenterCount = GraphicalPanel.smartParseInteger(sucirema.getAttributeValue2("NY"));
              situation.setYCenterCountEntered(true);
            }  else  {
              yCenterCount = 0;
              situation.setYCenterCountEntered(false);
            }
            // Values not entered are still stored as 0, so the entered flags set above are what
            // tell a real 0 from an absent value.
            situation.setStartPoint(startPointX, startPointY);
            situation.setXIncrement(xIncrement);
            situation.setYIncrement(yIncrement);
            situation.setAngleAlongX(angleAlongX);
            situation.setAngleAlongY(angleAlongY);
            situation.setXCenterCount(xCenterCount < 0 ? 0 : xCenterCount);
            situation.setYCenterCount(yCenterCount < 0 ? 0 : yCenterCount);
            
            // The search type follows the enum-qualified rule and is converted by
            // getCircularSearchTypeFromPRJ; a value with no code keeps IMPOSED_PASSAGE_POINT.
            String searchType = dataElement.getChild2("IIC").getAttributeValue2("value");
            CircularSearchType circularSearchType = CircularSearchType.IMPOSED_PASSAGE_POINT; // By default
            for (String s : searchType.split("com.talren.data.enums.TypeRechercheSuRuptCirc "))  {
              if (!s.isEmpty())
                circularSearchType = CircularSearchType.getCircularSearchTypeFromPRJ(GraphicalPanel.smartParseInteger(s));
            }
            situation.setCircularSearchType(circularSearchType);
            SmartElement element;
            double imposedPassagePointX;
            element = dataElement.getChild2("XP");
            // getChild2 may return null here; a missing element, a missing value attribute or a
            // null value all give 0 with the entered flag false. NC, DR and XL below follow the
            // same rule.
            if (element != null
            && element.attributeExists2("value")
            && !element.getAttributeValue2("value").equals("null"))  {
              imposedPassagePointX = GraphicalPanel.smartParseDouble(dataElement.getChild2("XP").getAttributeValue2("value"));
              situation.setImposedPassagePointXEntered(true);
            }  else  {
              imposedPassagePointX = 0;
              situation.setImposedPassagePointXEntered(false);
            }
            double imposedPassagePointY;
            element = dataElement.getChild2("YP");
            if (element != null
            && element.attributeExists2("value")
            && !element.getAttributeValue2("value").equals("null"))  {
              imposedPassagePointY = GraphicalPanel.smartParseDouble(dataElement.getChild2("YP").getAttributeValue2("value"));
              situation.setImposedPassagePointYEntered(true);
            }  else  {
              imposedPassagePointY = 0;
              situation.setImposedPassagePointYEntered(false);
            }
            situation.setImposedPassagePointX(imposedPassagePointX);
            situation.setImposedPassagePointY(imposedPassagePointY);
            
            int radiusIncrementCount;
            element = dataElement.getChild2("NC");
            if (element != null
            && element.attributeExists2("value")
            && !element.getAttributeValue2("value").equals("null"))  {
              radiusIncrementCount = GraphicalPanel.smartParseInteger(dataElement.getChild2("NC").getAttributeValue2("value"));
              situation.setIncrementOnRadiusCountEntered(true);
            }  else  {
              radiusIncrementCount = 0;
              situation.setIncrementOnRadiusCountEntered(false);
            }
            situation.setIncrementOnRadiusCount(radiusIncrementCount);
            double incrementOnRadius;
            element = dataElement.getChild2("DR");
            if (element != null
            && element.attributeExists2("value")
            && !element.getAttributeValue2("value").equals("null"))  {
              incrementOnRadius = GraphicalPanel.smartParseDouble(dataElement.getChild2("DR").getAttributeValue2("value"));
              situation.setIncrementOnRadiusEntered(true);
            }  else  {
              incrementOnRadius = 0;
              situation.setIncrementOnRadiusEntered(false);
            }
            situation.setIncrementOnRadius(incrementOnRadius);
            double limitEmergenceAbscissa;
            element = dataElement.getChild2("XL");
            if (element != null
            && element.attributeExists2("value")
            && !element.getAttributeValue2("value").equals("null"))  {
              limitEmergenceAbscissa = GraphicalPanel.smartParseDouble(dataElement.getChild2("XL").getAttributeValue2("value"));
              situation.setLimitEmergenceAbscissaEntered(true);
            }  else  {
              limitEmergenceAbscissa = 0;
              situation.setLimitEmergenceAbscissaEntered(false);
            }
            // Keep the limit emergence abscissa within xMin and xMax
            if (limitEmergenceAbscissa < xMin)
              limitEmergenceAbscissa = xMin;
            // The clamp uses the XMIN and XMAX values as read: with 0 and 50, XL=60 becomes 50,
            // and an absent XL becomes the larger of 0 and xMin, then at most xMax. If xMin
            // exceeds xMax the second test wins and xMax is used. Clamping does not change the
            // entered flag.
            if (limitEmergenceAbscissa > xMax)
              limitEmergenceAbscissa = xMax;
            situation.setLimitEmergenceAbscissa(limitEmergenceAbscissa);
            
            String affectedSoilLayer = dataElement.getChild2("NS").getAttributeValue2("value");
            // NS is resolved by getSoilLayerByNameTalren4 without positional fallback; finding no
            // layer, including for the value null, marks the substratum as assigned instead.
            SoilLayer soilLayer = getSoilLayerByNameTalren4(affectedSoilLayer);
            if (soilLayer == null)
              situation.setSubstratumAssigned(true);
            else  {
              situation.setSubstratumAssigned(false);
              situation.setAssignedSoilLayer(soilLayer);
            }
            
            // Interval count
            int intervalCount = dataElement.getChild2("SUCIREAU").getAttributeValue2("NDECAUT").equals("null")
            ? 10
            : GraphicalPanel.smartParseInteger(dataElement.getChild2("SUCIREAU").getAttributeValue2("NDECAUT"));
            // A null NDECAUT on SUCIREAU gives 10 intervals.
            situation.setIntervalCount(intervalCount);
            
            // Left input interval extremity
            
            SmartElement sucispilog = dataElement.getChild2("SUCISPILOG");
            double leftInputIntervalPointX;
            // For each SUCISPILOG extremity and division count, a present, non-null attribute is
            // parsed and flagged as entered, otherwise it is 0 and not entered; the points are
            // stored only after all eight coordinates and both counts are read.
            if (!sucispilog.getAttributeValue2("SPENTX1").equals("null")
            && sucispilog.attributeExists2("SPENTX1"))  {
              leftInputIntervalPointX = GraphicalPanel.smartParseDouble(sucispilog.getAttributeValue2("SPENTX1"));
              situation.setLeftInputIntervalPointXEntered(true);
            }  else  {
              leftInputIntervalPointX = 0;
              situation.setLeftInputIntervalPointXEntered(false);
            }
            
            double leftInputIntervalPointY;
            if (!sucispilog.getAttributeValue2("SPENTY1").equals("null")
            && sucispilog.attributeExists2("SPENTY1"))  {
              leftInputIntervalPointY = GraphicalPanel.smartParseDouble(sucispilog.getAttributeValue2("SPENTY1"));
              situation.setLeftInputIntervalPointYEntered(true);
            }  else  {
              leftInputIntervalPointY = 0;
              situation.setLeftInputIntervalPointYEntered(false);
            }
            
            // Right input interval extremity
            double rightInputIntervalPointX;
            if (!sucispilog.getAttributeValue2("SPENTX2").equals("null")
            && sucispilog.attributeExists2("SPENTX2"))  {
              rightInputIntervalPointX = GraphicalPanel.smartParseDouble(sucispilog.getAttributeValue2("SPENTX2"));
              situation.setRightInputIntervalPointXEntered(true);
            }  else  {
              rightInputIntervalPointX = 0;
              situation.setRightInputIntervalPointXEntered(false);
            }
            
            double rightInputIntervalPointY;
            if (!sucispilog.getAttributeValue2("SPENTY2").equals("null")
            && sucispilog.attributeExists2("SPENTY2"))  {
              rightInputIntervalPointY = GraphicalPanel.smartParseDouble(sucispilog.getAttributeValue2("SPENTY2"));
              situation.setRightInputIntervalPointYEntered(true);
            }  else  {
              rightInputIntervalPointY = 0;
              situation.setRightInputIntervalPointYEntered(false);
            }
            
            // left output interval extremity
            double leftOutputIntervalPointX;
            if (!sucispilog.getAttributeValue2("SPSORX1").equals("null")
            && sucispilog.attributeExists2("SPSORX1"))  {
              leftOutputIntervalPointX = GraphicalPanel.smartParseDouble(sucispilog.getAttributeValue2("SPSORX1"));
              situation.setLeftOutputIntervalPointXEntered(true);
            }  else  {
              leftOutputIntervalPointX = 0;
              situation.setLeftOutputIntervalPointXEntered(false);
            }
            
            double leftOutputIntervalPointY;
            if (!sucispilog.getAttributeValue2("SPSORY1").equals("null")
            && sucispilog.attributeExists2("SPSORY1"))  {
              leftOutputIntervalPointY = GraphicalPanel.smartParseDouble(sucispilog.getAttributeValue2("SPSORY1"));
              situation.setLeftOutputIntervalPointYEntered(true);
            }  else  {
              leftOutputIntervalPointY = 0;
              situation.setLeftOutputIntervalPointYEntered(false);
            }
            
            // Right output interval extremity
            double rightOutputIntervalPointX;
            if (!sucispilog.getAttributeValue2("SPSORX2").equals("null")
            && sucispilog.attributeExists2("SPSORX2"))  {
              rightOutputIntervalPointX = GraphicalPanel.smartParseDouble(sucispilog.getAttributeValue2("SPSORX2"));
              situation.setRightOutputIntervalPointXEntered(true);
            }  else  {
              rightOutputIntervalPointX = 0;
              situation.setRightOutputIntervalPointXEntered(false);
            }
            
            double rightOutputIntervalPointY;
            if (!sucispilog.getAttributeValue2("SPSORY2").equals("null")
            && sucispilog.attributeExists2("SPSORY2"))  {
              rightOutputIntervalPointY = GraphicalPanel.smartParseDouble(sucispilog.getAttributeValue2("SPSORY2"));
              situation.setRightOutputIntervalPointYEntered(true);
            }  else  {
              rightOutputIntervalPointY = 0;
              situation.setRightOutputIntervalPointYEntered(false);
            }
            
            // ---------------------------------------------------------------------
            
            int inputIntervalDivisionCount;
            if (!sucispilog.getAttributeValue2("SPENTPAS").equals("null")
            && sucispilog.attributeExists2("SPENTPAS"))  {
              inputIntervalDivisionCount = GraphicalPanel.smartParseInteger(sucispilog.getAttributeValue2("SPENTPAS"));
              situation.setInputIntervalDivisionCountEntered(true);
            }  else  {
              inputIntervalDivisionCount = 0;
              situation.setInputIntervalDivisionCountEntered(false);
            }
            
            int outputIntervalDivisionCount;
            if (!sucispilog.getAttributeValue2("SPSORPAS").equals("null")
            && sucispilog.attributeExists2("SPSORPAS"))  {
              outputIntervalDivisionCount = GraphicalPanel.smartParseInteger(sucispilog.getAttributeValue2("SPSORPAS"));
              situation.setOutputIntervalDivisionCountEntered(true);
            }  else  {
              outputIntervalDivisionCount = 0;
              situation.setOutputIntervalDivisionCountEntered(false);
            }
            
            // -------------------------------------------------------------
            
            situation.setLeftInputIntervalPoint(leftInputIntervalPointX, leftInputIntervalPointY);
            situation.setRightInputIntervalPoint(rightInputIntervalPointX, rightInputIntervalPointY);
            situation.setLeftOutputIntervalPoint(leftOutputIntervalPointX, leftOutputIntervalPointY);
            situation.setRightOutputIntervalPoint(rightOutputIntervalPointX, rightOutputIntervalPointY);
            situation.setInputIntervalDivisionCount(inputIntervalDivisionCount);
            situation.setOutputIntervalDivisionCount(outputIntervalDivisionCount);
            
            // Concavity direction
            String concavity = sucispilog.getAttributeValue2("SPRECH");
            // SPRECH code 1 means CONCAVITY_UPWARD and any other CONCAVITY_DOWNWARD, while null
            // keeps UPWARD. A null SPPRECIS below gives an accuracy of 0.01.
            ConcavityDirection concavityDirection = ConcavityDirection.CONCAVITY_UPWARD; // default
            if (!concavity.equals("null"))  {
              for (String s : concavity.split("com.talren.data.Projet\\$SPIRAL_SPRECH "))  {
                if (!s.isEmpty())
                  concavityDirection = (GraphicalPanel.smartParseInteger(s) == 1
                  ? ConcavityDirection.CONCAVITY_UPWARD
                  : ConcavityDirection.CONCAVITY_DOWNWARD
                  );
              }
            }
            situation.setConcavityDirection(concavityDirection);
            
            double accuracyOnRadius = sucispilog.getAttributeValue2("SPPRECIS").equals("null") ? 0.01
                : GraphicalPanel.smartParseDouble(sucispilog.getAttributeValue2("SPPRECIS"));
            situation.setAccuracyOnRadius(accuracyOnRadius);
            
            String scan = sucispilog.getAttributeValue2("SPDET");
            // A numeric SPDET value is the center angle of a single spiral
            double angle = GraphicalPanel.smartParseDouble(scan);
            // When smartParseDouble gives SPDET a value other than NaN, the situation scans a
            // single spiral with that centre angle, flagged as entered. Otherwise SPDET is an
            // enum-qualified code: 1 to 4 select steps of 10, 7.5, 5 and 2.5 degrees, 5 a single
            // spiral, and anything else or null keeps steps of 10; the centre angle then comes
            // from SPDET_VAL.
            if (!Double.isNaN(angle)) {
              situation.setScanType(ScanType.SINGLE_SPIRAL);
              situation.setCenterAngle(angle);
              situation.setCenterAngleEntered(true);
            } else {
                ScanType scanType = ScanType.BY_STEPS_OF_10_DEGREES; // by default
                if (!scan.equals("null"))  {
                  for (String s : scan.split("com.talren.data.Projet\\$SPIRAL_SPDET ")) {
                    if (!s.isEmpty())  {
                      switch (GraphicalPanel.smartParseInteger(s))
                      {
                        case 1 : scanType = ScanType.BY_STEPS_OF_10_DEGREES; break;
                        case 2 : scanType = ScanType.BY_STEPS_OF_7_5_DEGREES; break;
                        case 3 : scanType = ScanType.BY_STEPS_OF_5_DEGREES; break;
                        case 4 : scanType = ScanType.BY_STEPS_OF_2_5_DEGREES; break;
                        case 5 : scanType = ScanType.SINGLE_SPIRAL; break;
                      }
                    }
                  }
                }
                situation.setScanType(scanType);
                double centerAngle = 0;
                // SPDET_VAL absent leaves the centre angle 0 without touching the entered flag;
                // present but null sets 0 and clears the flag.
                if (sucispilog.attributeExists2("SPDET_VAL"))
                {
                  if (sucispilog.getAttributeValue2("SPDET_VAL").equals("null"))
                  {
                    centerAngle = 0;
                    situation.setCenterAngleEntered(false);
                  }
                  else
                  {
                    centerAngle = GraphicalPanel.smartParseDouble(sucispilog.getAttributeValue2("SPDET_VAL"));
                    situation.setCenterAngleEntered(true);
                  }
                }
                situation.setCenterAngle(centerAngle);
                
                // SPIMPR
                if (sucispilog.attributeExists2("SPIMPR"))
                {
                  // SPIMPR, NCMAX and NEXTER are project-wide and set only on this non-numeric
                  // SPDET path, so the last such situation decides them; absent or null values
                  // give 2, 10 and 1.
                  if (sucispilog.getAttributeValue2("SPIMPR").equals("null"))
                    project.setSpimpr(2);
                  else project.setSpimpr(GraphicalPanel.smartParseInteger(sucispilog.getAttributeValue2("SPIMPR")));
                }
                else project.setSpimpr(2);
                // NCMAX
                if (sucispilog.attributeExists2("NCMAX"))
                {
                  if (sucispilog.getAttributeValue2("NCMAX").equals("null"))
                    project.setNcmax(10);
                  else project.setNcmax(GraphicalPanel.smartParseInteger(sucispilog.getAttributeValue2("NCMAX")));
                }
                else project.setNcmax(10);
                // NEXTER
                if (sucispilog.attributeExists2("NEXTER"))
                {
                  if (sucispilog.getAttributeValue2("NEXTER").equals("null"))
                    project.setNexter(1);
                  else project.setNexter(GraphicalPanel.smartParseInteger(sucispilog.getAttributeValue2("NEXTER")));
                }
                else project.setNexter(1);
              }
              
              // Situations are appended in file order to a stage that is already part of the
              // project.
              stage.addSituation(situation, stage.getSituationCount());
            }
          } catch (JDOMException | IOException ex) {
            // The stage loop continues after logging; the finally block closes the last PHA and
            // STU streams opened, ignoring failures to close them.
            Common.getLogger().error(ex, MainFrame.getMainFrame());
          } finally {
            try  {
              if (fileInputStream1 != null) fileInputStream1.close();
            }  catch (IOException e)  {
            }
            try  {
              if (fileInputStream2 != null) fileInputStream2.close();
            }  catch (IOException e)  {
            }
          }
        }
      // Nothing after the last stage's situations is read.
      bufferedReader.close(); // We don't read further in the file than this
      
      // Transfer error management
      // -------------------------------------------------------------
      
      boolean invalid = false;
      int number = 0;
      // First-pass stage numbers are expected to be 0, 1, 2 and so on, because PHA files were
      // looked up by position: numbers 0, 1, 3 fail at the third stage and a warning is queued.
      for (PRJStage s : stagesAndSituationsList) {
        if (s.getNumber() != number++) {
          invalid = true; break;
        }
      }
      // The warning does not undo anything; the stages stay in the project as decoded.
      if (invalid) {
        openingMessages.add(new OpeningMessage(
            Resource.getLabel("phases_incorrectes"),
            Resource.getLabel("titre_phases_mal_importees"),
            1
            )
        );
      }
      
      if (!stagesToReview.isEmpty()) {
        StringBuilder text = new StringBuilder("<html>");
        text.append(Resource.getLabel("phases_mals_importees_a_verifier"));
        text.append("<ul>");
        // Each listed stage is shown with its 1-based position among the project's stages and its
        // name.
        for (int i = 0; i < stagesToReview.size(); i++) {
          text.append("<li>");
          text.append(Resource.getLabel("phase"));
          text.append(" ");
          text.append(project.getStages().indexOf2(stagesToReview.get(i)) + 1);
          text.append(" : ");
          text.append(stagesToReview.get(i).getName());
          text.append("</li>");
        }
        text.append("</ul>");
        text.append("</html>");
        openingMessages.add(new OpeningMessage(
            text.toString(),
            Resource.getLabel("titre_phases_mal_importees"),
            1
            )
        );
      }
    }  catch (IOException e)  {
      // DecoderException is a kind of IOException, as this check and cast require, so the segment
      // error thrown above passes through unchanged; any other I/O failure is logged and rewrapped
      // with its message only.
      if (e instanceof DecoderException) throw (DecoderException)e;
      Common.getLogger().warn(e.toString());
      throw new DecoderException(e.getMessage());
    }  catch (java.lang.IllegalStateException e)  {
      // IllegalStateException comes from Matcher.group after a failed match, meaning a line was
      // not where or what this reader expects; it is reported with the too-old-file label.
      Common.getLogger().warn(e.toString());
      throw new DecoderException(Resource.getLabel("ouverture_du_fichier_projet_trop_ancien"));
    }
  }
  

	/**
	 * Turns the file's escaped text back into plain text: null becomes empty, every " VIRGULES" a
	 * comma and every " EQUALS" an equals sign, each losing the space before it, while only the
	 * first POUND and the first DQUOTE are replaced. "A VIRGULES B EQUALS C" gives "A, B= C".
	 */
	private static String decodeStringValueTalren4(String aString) {
		if (aString.equals("null"))
			return "";
		
		aString = aString.replace(" VIRGULES", ",");
		aString = aString.replace(" EQUALS", "=");
		aString = aString.replaceFirst("POUND", "#");
		aString = aString.replaceFirst("DQUOTE", "\"");
		
		return aString;
	}

	/**
	 * Resolves a soil layer reference: the text is split on "Couche " and the last non-empty piece
	 * is read as a 1-based position, so "Couche 2" gives the second layer. A position outside the
	 * list, or a piece on which smartParseInteger throws NumberFormatException, falls back to an
	 * exact name search; "null" gives null.
	 */
	private SoilLayer getSoilLayerByNameTalren4(String soilLayerNameTalren4) {
		if (soilLayerNameTalren4.equals("null"))
			return null;
		int index = 0;
		for (String s : soilLayerNameTalren4.split("Couche ")) {
			if (!s.isEmpty()) {
				try {
					index = GraphicalPanel.smartParseInteger(s) - 1;
				}
				catch (NumberFormatException exception) {
					return getSoilLayerByName(soilLayerNameTalren4);
				}
			}
		}
		if (index <= project.getSoilLayerCount() - 1 && index >= 0)
			return project.getSoilLayer(index);
		return getSoilLayerByName(soilLayerNameTalren4);
	}

	/**
	 * Same lookup, but when neither position nor name finds a layer, the optional 0-based index is
	 * tried, so an unmatched RUELT_ entry still maps to the layer at its own position. A negative
	 * index disables this fallback.
	 */
	private SoilLayer getSoilLayerByNameTalren4(String soilLayerNameTalren4, int optionalIndexRUELT) {
		if (soilLayerNameTalren4.equals("null"))
			return null;
		SoilLayer soilLayer = getSoilLayerByNameTalren4(soilLayerNameTalren4);
		if (soilLayer != null)
			return soilLayer;
		if (optionalIndexRUELT > -1 && optionalIndexRUELT < project.getSoilLayerCount())
			return project.getSoilLayer(optionalIndexRUELT);
		return null;
	}

	/**
	 * Returns the first layer whose name equals the text exactly, or null when none does, also for
	 * the text "null".
	 */
	public SoilLayer getSoilLayerByName(String soilLayerName) {
		if (soilLayerName.equals("null"))
			return null;
		for (SoilLayer soilLayer : project.getSoilLayers()) {
			if (soilLayer.getName().equals(soilLayerName))
				return soilLayer;
		}
		return null;
	}

	/**
	 * Instance form of the lookup below, searching this decoder's project.
	 */
	public Polygon getWrappingPolygon(Sequence<String> points) {
		return getWrappingPolygon(points, project);
	}

	/**
	 * Finds the first project polygon whose points include every listed point, so it may cover
	 * more than the list. Null entries are renamed the way getPointsOfPolygon renames points
	 * called xMin and xMax: the first null becomes "-1" and any later one "0". For ["4", null,
	 * "7", null] the list becomes 4, -1, 7, 0, met by a polygon with points 4, 7, xMin and xMax.
	 * Returns null when no polygon qualifies.
	 */
	public static Polygon getWrappingPolygon(Sequence<String> points, Project project) {
		List2<String> newList = new SmartList(points);
		// null points are replaced by "-1" first, then by "0"
		for (int i = 0; i < newList.size(); i++) {
			String aPoint = newList.get(i);
			if (aPoint == null)
				if (newList.contains("-1"))
					newList.set(i, "0");
				else
					newList.set(i, "-1");
		}
		for (Polygon poly : project.getPolygons()) {
			// xMax and xMin points of the polygon are named "-1" and "0" in the same way
			Sequence<String> pointsOfPolygon = getPointsOfPolygon(poly);
			if (new SmartList(pointsOfPolygon).containsAll((Sequence<String>) newList))
				return poly;
		}
		return null;
	}
	
	/**
	 * Lists a polygon's point names once each, in the order its segments meet them; a point named
	 * xMax or xMin becomes "-1" when "-1" is not yet listed and "0" otherwise, matching the
	 * renaming of null entries in getWrappingPolygon.
	 */
	private static Sequence<String> getPointsOfPolygon(Polygon p) {
		List2<String> points = new SmartList();
		for (Segment segment : p.getSegments()) {
			String p1 = segment.getPoint1().getName();
			if (p1.equals("xMax") || p1.equals("xMin")) {
				if (!points.contains("-1"))
					p1 = "-1";
				else
					p1 = "0";
			}
			if (!points.contains(p1))
				points.add(p1);
			String p2 = segment.getPoint2().getName();
			if (p2.equals("xMax") || p2.equals("xMin")) {
				if (!points.contains("-1"))
					p2 = "-1";
				else
					p2 = "0";
			}
			if (!points.contains(p2))
				points.add(p2);
		}
		return points.cloneSequence();
	}
	
	/**
	 * The decoded project, complete once the constructor has returned.
	 */
	public Project getProject() {
		return project;
	}
	
	/**
	 * Notices gathered during decoding, returned through cloneSequence: the background import
	 * message, the unexpected stage numbering warning and the list of stages to review.
	 */
	public Sequence<OpeningMessage> getOpeningMessages() {
		return openingMessages.cloneSequence();
	}

}
