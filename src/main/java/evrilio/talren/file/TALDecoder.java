package evrilio.talren.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.AnchorCalculationRule;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.CalculationMode;
import evrilio.talren.business.CircularSearchType;
import evrilio.talren.business.Comment;
import evrilio.talren.business.CompiledLoad;
import evrilio.talren.business.CompiledReinforcement;
import evrilio.talren.business.ExternalGroundwaterPoint;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.IntrinsicCurveType;
import evrilio.talren.business.NailCalculationRule;
import evrilio.talren.business.PolygonizationMode;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectPolygonizer;
import evrilio.talren.business.ReadOnlyPolygon;
import evrilio.talren.business.RealAnchor;
import evrilio.talren.business.RealDistributedLoad;
import evrilio.talren.business.RealLinearLoad;
import evrilio.talren.business.RealMoment;
import evrilio.talren.business.RealNail;
import evrilio.talren.business.RealStrip;
import evrilio.talren.business.RealStrut;
import evrilio.talren.business.SafetyFactorSet;
import evrilio.talren.business.Segment;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.SoilLayerCondition;
import evrilio.talren.business.SoilLayerConditionRelation;
import evrilio.talren.business.SoilLayerConditionType;
import evrilio.talren.business.Stage;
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
import evrilio.talren.gui.GraphicalPanel;
import evrilio.talren.gui.OpeningMessage;

/**
 * Builds a one-stage, one-situation Project from a legacy .prj text file. The file is read
 * strictly line by line in a fixed order, so every readLine call, including the ones whose value
 * is discarded, keeps the reader aligned with the next block. Soil layer references met early in
 * the file are stored in fields and resolved only once all soil layers exist.
 */
public class TALDecoder {
	private final Project project;
	private final Stage stage;
	private final Situation situation;
	private boolean mustReadAssignedSoilLayer = false;
	private int ns;
	private int ns1, ns2;
	private boolean mustReadSoilLayerCondition = false;
	private final List2<VirtualPolygonalSurfacePoint> polygonalSurfacePoints = new SmartList();
	private final List2<List2<Integer>> polygonalSurfaces = new SmartList();
	private final Map<Integer,Integer> segmentsAndSoilLayers = new HashMap();
	private final SafetyFactorSet safetyFactorSet;
	private final BufferedReader bufferedReader;
	private final List2<OpeningMessage> openingMessages = new SmartList();

	////////////////////////////////////////////////////////////////
	public TALDecoder(File prjFile)
					throws DecoderException {

		try {
			// The project file sits next to the input with its last four characters, normally the
			// extension, replaced. For example "C:\data\wall.prj" becomes "C:\data\wall.t6p". The
			// input is still read from prjFile itself.
			File projectFile = new File(prjFile.getAbsolutePath().substring(0, prjFile.getAbsolutePath().length()-4) + ".t6p");

			try {
				project = new StandardProject();
				project.setFile(projectFile);
			}
			catch(IOException e) {
				throw new DecoderException(e);
			}

			// Every imported project gets exactly one stage, one situation using Bishop, and one
			// safety factor set that is the default and is attached to the situation. Later blocks
			// overwrite the factors in that set, so the 1.0 values only survive when the file
			// never sets them.
			stage = new StandardStage(project, Resource.getLabel("phase"));
			project.addStage(stage);
			situation = new StandardSituation(stage, Resource.getLabel("situation"), project.generateNextSerial());
			stage.addSituation(situation);
			situation.setCalculationMethod(CalculationMethod.BISHOP);

			safetyFactorSet = new StandardSafetyFactorSet(project, Resource.getLabel("coefficient_tal"));
			project.addSafetyFactorSet(safetyFactorSet);
			project.setDefaultSafetyFactorSet(safetyFactorSet);
			situation.setSafetyFactorSet(safetyFactorSet);
			safetyFactorSet.setGammaMin(1.0);
			safetyFactorSet.setGammaMinEntered(true);
			safetyFactorSet.setGammaPrimeS1(1.0);
			safetyFactorSet.setGammaPrimeS1Entered(true);
			safetyFactorSet.setGammaQ(1.0);
			safetyFactorSet.setGammaQEntered(true);

			// The reader is only closed at the end of a successful parse.
			bufferedReader = new BufferedReader(new FileReader(prjFile));

/*
<NCI>
	<NC>
		<NC1> int <NC1>
	</NC>
</NCI>
*/
			String line = bufferedReader.readLine();
			project.setBusinessNumber(line);

/*
	<ADMC>
		<ADMC1> alphanum <ADMC1>
*/
			line = bufferedReader.readLine();
			project.setLocation(line);

/*
		<ADMC2> alphanum <ADMC2>
*/
			line = bufferedReader.readLine();
			project.setCalculationTitle(line);

/*
		<ADMC3> int <ADMC3>
		<ADMC4> alphanum <ADMC4>
	</ADMC>
*/
			line = bufferedReader.readLine();
			int numberOfComments = GraphicalPanel.smartParseInteger(line);
			StringBuilder userComments = new StringBuilder();

			// Comment lines are trimmed and joined with a newline between them but none after the
			// last. A count of zero gives an empty string.
			for(int i=0; i<numberOfComments; i++) {
				line = bufferedReader.readLine();
				userComments.append(line.trim());

				if(i != numberOfComments-1) {
					userComments.append("\n");
				}
			}

			project.setUserComments(userComments.toString());

/*
	<MOCAL iCao='' iBe='' amqt='' lmt=''>
		iCao : <CAO> int </CAO>
		iBe: <BE> int </BE>
		amqt: <AMQT> double </AMQT>
		lmt : <LMT> int </LMT> 	
	</MOCAL>
*/
			line = bufferedReader.readLine();
			String[] splittedLine = line.trim().split("\\s+");

			// Only the first token (calculation method, by absolute value) and the third (tan
			// alpha exponent) are used. Any tan alpha value other than 1 maps to exponent 2.
			for(int i=0; i<splittedLine.length; i++) {
				if(i == 0) {
					CalculationMethod calculationMethod = CalculationMethod.getCalculationMethodFromPRJ(Math.abs(GraphicalPanel.smartParseInteger(splittedLine[i])));
					project.setDefaultCalculationMethod(calculationMethod);
				}
				else if(i == 2) {
					int tangAlpha = GraphicalPanel.smartParseInteger(splittedLine[i]);

					if(tangAlpha == 1) {
						project.setDefaultTgAlphaExponent(TgAlphaExponent.EXPONENT_1);
					}
					else {
						project.setDefaultTgAlphaExponent(TgAlphaExponent.EXPONENT_2);
					}
				}
			}

/*
	<MOPAL idpa='' assa=''>
		idpa: <IDPA> int </IDPA>
		assa: <ASSA> double </ASSA>
	</MOPAL>
*/
			line = bufferedReader.readLine();
			splittedLine = line.trim().split("\\s+");
			int calculationDivisionCount = GraphicalPanel.smartParseInteger(splittedLine[0]);
			stage.setCalculationSubdivisionCount(calculationDivisionCount);

/*
	<NPM np='' iast=''>
		np : <NP> int </NP>
		iast : <IAST> int </IAST>
	</NPM>
*/
			line = bufferedReader.readLine();

/*
	<RSMC>
		rsmc : <RSMC> double </RSMC>
	</RSMC>
*/
			line = bufferedReader.readLine();

/*
	<NTRA>
		ntra : <NTRA> int </NTRA>
*/
			line = bufferedReader.readLine();
			splittedLine = line.trim().split("\\s+");
			int sliceCount = GraphicalPanel.smartParseInteger(splittedLine[0]);
			situation.setSliceCount(sliceCount);

/*
	</NTRA>
	<DSRC>
		iidsr : <IIDSR> int </IIDSR>
*/
			line = bufferedReader.readLine();
			splittedLine = line.trim().split("\\s+");
			int iidsr = GraphicalPanel.smartParseInteger(splittedLine[0]);

/*
		<MDSRC>
			<SRC>
				xc='xc' yc='yc' dx='dx' dy='dy' ax='ax' ay='ay' nx='nx' ny='ny'
				xc : <XC> double </XC>
				yc : <YC> double </YC>
				dx : <DX> double </DX>
				dy : <DY> double </DY>
				ax : <AX> double </AX>
				ay : <AY> double </AY>
				nx : <NX> int </NX>
				ny : <DY> int </NY>
			</SRC>
*/
			if(iidsr == 1) {
				situation.setFailureSurfaceType(FailureSurfaceType.MANUAL_CIRCULAR_SURFACE);

				line = bufferedReader.readLine();
				splittedLine = line.trim().split("\\s+");
				double xc = GraphicalPanel.smartParseDouble(splittedLine[0]);
				double yc = GraphicalPanel.smartParseDouble(splittedLine[1]);
				double dx = GraphicalPanel.smartParseDouble(splittedLine[2]);
				double dy = GraphicalPanel.smartParseDouble(splittedLine[3]);
				double ax = GraphicalPanel.smartParseDouble(splittedLine[4]);
				double ay = GraphicalPanel.smartParseDouble(splittedLine[5]);
				int nx = GraphicalPanel.smartParseInteger(splittedLine[6]);
				int ny = GraphicalPanel.smartParseInteger(splittedLine[7]);
				situation.setStartPointXEntered(true);
				situation.setStartPointYEntered(true);
				situation.setStartPoint(xc, yc);
				situation.setXIncrementEntered(true);
				situation.setYIncrementEntered(true);
				situation.setXIncrement(dx);
				situation.setYIncrement(dy);
				situation.setAngleAlongX(ax);
				situation.setAngleAlongY(ay);
				situation.setXCenterCountEntered(true);
				situation.setYCenterCountEntered(true);
				situation.setXCenterCount(nx);
				situation.setYCenterCount(ny);

/*
		</MDSRC>
		<CERC>
			<RC ric='ric' brc='br' nbrc='nbr'>
				ric : <RIC> int </RIC>
				brc : <BRC> double </BRC>
				nbrc : <NBRC> int </NBRC>
			</RC>
			[
			<PPC>
				xpp='xpp' ypp='ypp'
				xpp : <XPP> double </XPP>
				ypp : <YPP> double </YPP>
			</PPC>
			]
			[
			<IS>
				iis='is1' ns1='ns1' ns2='ns2'
				iis : <IIS> int </IIS>
				ns1 : <NS1> int </NS1>
				ns2 : <NS2> int </NS2>
			</IS>
			]
			<LEC>
				xl=xl
				xl : <XL> double </XL>
			</LEC>
		</CERC>
*/
				line = bufferedReader.readLine();
				splittedLine = line.trim().split("\\s+");
				int iic = GraphicalPanel.smartParseInteger(splittedLine[0]);
				// The search type is looked up by the absolute value of iic. The sign of iic
				// separately says whether a soil layer condition line follows.
				situation.setCircularSearchType(CircularSearchType.getCircularSearchTypeFromPRJ(Math.abs(iic)));
				double dr = GraphicalPanel.smartParseDouble(splittedLine[1]);
				situation.setIncrementOnRadiusEntered(true);
				situation.setIncrementOnRadius(dr);
				int nc = GraphicalPanel.smartParseInteger(splittedLine[2]);
				situation.setIncrementOnRadiusCountEntered(true);
				situation.setIncrementOnRadiusCount(nc);

				// The optional lines after the RC line come in a fixed order: passage point for
				// ±1, assigned soil layer for ±3, then condition line for any negative iic, then
				// the LEC line. Reordering these reads misaligns every later block.
				if(iic == 1 || iic == -1) {
					line = bufferedReader.readLine();
					splittedLine = line.trim().split("\\s+");
					double xp = GraphicalPanel.smartParseDouble(splittedLine[0]);
					double yp = GraphicalPanel.smartParseDouble(splittedLine[1]);
					situation.setImposedPassagePointXEntered(true);
					situation.setImposedPassagePointYEntered(true);
					situation.setImposedPassagePoint(xp, yp);
				}

				if(iic == 3 || iic == -3) {
					line = bufferedReader.readLine();
					splittedLine = line.trim().split("\\s+");
					// Stored zero-based. A file value of 0 gives -1, which is later taken as the
					// substratum. The layer cannot be looked up yet because soil layers are read
					// further down, so it is resolved after parsing.
					ns = GraphicalPanel.smartParseInteger(splittedLine[0])-1;
					mustReadAssignedSoilLayer = true;
				}

				if(iic < 0) {
					line = bufferedReader.readLine();
					splittedLine = line.trim().split("\\s+");

					int ii = GraphicalPanel.smartParseInteger(splittedLine[0]);
					// ns1 and ns2 are kept one-based and signed. A negative sign means refused
					// passage, which is resolved once soil layers exist. For example -2 means
					// refusing passage through the second layer.
					ns1 = GraphicalPanel.smartParseInteger(splittedLine[1]);
					ns2 = GraphicalPanel.smartParseInteger(splittedLine[2]);
					mustReadSoilLayerCondition = true;

					// Only 1 gives AND; every other value gives OR.
					if(ii == 1) {
						situation.setSoilLayerConditionRelation(SoilLayerConditionRelation.AND);
					}
					else {
						situation.setSoilLayerConditionRelation(SoilLayerConditionRelation.OR);
					}
				}

				line = bufferedReader.readLine();
				splittedLine = line.trim().split("\\s+");
				double xl = GraphicalPanel.smartParseDouble(splittedLine[0]);
				situation.setLimitEmergenceAbscissa(xl);
				situation.setLimitEmergenceAbscissaEntered(true);
			}
			else {
				situation.setFailureSurfaceType(FailureSurfaceType.POLYGONAL_SURFACE);

/*
		</DSRC>
		<MLSRC>
			<NPL npl='npl'>
				npl : <NPL> int </NPL>
*/
				line = bufferedReader.readLine();
				splittedLine = line.trim().split("\\s+");
				int np = GraphicalPanel.smartParseInteger(splittedLine[0]);

/*
			<XYU>
				*** if npl > 0 ***
				ipl : <IPL> int </IPL>
				xpl : <XPL> double </XPL>
				ypl : <YPL> double </YPL>
				upl : <UPL> double </UPL>
*/
				for(int i=0; i<np; i++) {
					line = bufferedReader.readLine();
					splittedLine = line.trim().split("\\s+");
					// Token 0, the point number, is ignored. Points are addressed by their order
					// of appearance.
					double x = GraphicalPanel.smartParseDouble(splittedLine[1]);
					double y = GraphicalPanel.smartParseDouble(splittedLine[2]);
					double u = GraphicalPanel.smartParseDouble(splittedLine[3]);
					polygonalSurfacePoints.add(new VirtualPolygonalSurfacePoint(x, y, u));
				}

/*
			</XYU>
			<NPFS nfs='nfs'>
				nfs : <NFS> int </NFS>
*/
				line = bufferedReader.readLine();
				splittedLine = line.trim().split("\\s+");
				int nfs = GraphicalPanel.smartParseInteger(splittedLine[0]);

/*
			<PFS>
				*** if nfs > 0 ***
				npp : <NPP> int </NPP>
				<NP>
					np1 ... np(npp)
					[<NP>
					np1 ... np(npp)
					</NP>]
					...
				</NP>
*/
				for(int i=0; i<nfs; i++) {
					line = bufferedReader.readLine();
					splittedLine = line.trim().split("\\s+");
					// Token 1 holds the point count. The point numbers for the surface are on the
					// following line.
					int npp = GraphicalPanel.smartParseInteger(splittedLine[1]);
					line = bufferedReader.readLine();
					splittedLine = line.trim().split("\\s+");
					List2<Integer> aListe = new SmartList();

					for(int j=0; j<npp; j++) {
						// One-based point numbers become zero-based indexes into
						// polygonalSurfacePoints. For example "1 3 4" becomes 0, 2, 3.
						aListe.add(Integer.valueOf(GraphicalPanel.smartParseInteger(splittedLine[j])-1));
					}

					polygonalSurfaces.add(aListe);
				}

/*
			</PFS>
		</MLSRC>
*/
			}

/*
	</DSRC>
	<MDGT>
		<DGT gt=''>
			iigt : <IIGT> int </IIGT>
*/
			boolean manualEnvelope = false;
			// Stays empty unless the envelope block is present.
			List2<Segment> envelopeSegments = new SmartList();
			line = bufferedReader.readLine();
			splittedLine = line.trim().split("\\s+");
			int iigtd = GraphicalPanel.smartParseInteger(splittedLine[0]);

			if(iigtd == 1) {

/*
			<MGT>
				<NPGT npgt='npgt'>
					npgt : <NPGT> int </NPGT>
*/
				double xmin = 0.0, xmax = 0.0;
				line = bufferedReader.readLine();
				splittedLine = line.trim().split("\\s+");
				int np = GraphicalPanel.smartParseInteger(splittedLine[0]);

/*
				<XYGT>
					*** if npgt > 0 ***
					ipgt : <IPGT> int </IPGT>
					xgt : <XGT> double </XGT>
					ygt : <YGT> double </YGT>
*/
				for(int i=0; i<np; i++) {
					line = bufferedReader.readLine();
					splittedLine = line.trim().split("\\s+");
					double x = GraphicalPanel.smartParseDouble(splittedLine[1]);
					double y = GraphicalPanel.smartParseDouble(splittedLine[2]);

					if(x < xmin) {
						xmin = x;
					}

					if(x > xmax) {
						xmax = x;
					}

					// The point keeps its file label (token 0), and its coordinates are truncated
					// to three decimals.
					project.addPoint(new StandardPoint(project, splittedLine[0], Tools.truncateValue(x, GUIFactory.DECIMAL_FORMATTER_000), Tools.truncateValue(y, GUIFactory.DECIMAL_FORMATTER_000)));
				}

				project.setXMin(xmin);
				project.setXMax(xmax);

/*
				</XYGT>
				<SMGT>
					<NSMGT nsmgt='nsmgt'>
						nsmgt : <NSMGT> int </NSMGT>
*/
				line = bufferedReader.readLine();
				splittedLine = line.trim().split("\\s+");
				int numberOfSegments = GraphicalPanel.smartParseInteger(splittedLine[0]);
				
/*
					<XYSGT>
						*** if nsmgt > 0 ***
						isgt : <ISGT> int </ISGT>
						html : <IHTM> int </IHTM>
						hihtm : <IHTI> int </IHTI>
						ns : <IST> int </IST>
*/
				for(int i=0; i<numberOfSegments; i++) {
					line = bufferedReader.readLine();
					splittedLine = line.trim().split("\\s+");
					int p1 = GraphicalPanel.smartParseInteger(splittedLine[1]);
					int p2 = GraphicalPanel.smartParseInteger(splittedLine[2]);
					int n_soil = GraphicalPanel.smartParseInteger(splittedLine[3]);
					// Segment ends are one-based point numbers in the file, converted to
					// zero-based indexes here. Points must therefore all be read before segments.
					project.addSegment(new StandardSegment(project, splittedLine[0], project.getPoint(p1-1), project.getPoint(p2-1)));
					// Maps the zero-based segment index to a zero-based soil layer. A file value
					// of 0 becomes -1, meaning no soil layer. This is applied after
					// polygonization.
					segmentsAndSoilLayers.put(Integer.valueOf(i), Integer.valueOf(n_soil-1));
				}

/*
					</XYSGT>
				</SMGT>
			</MGT>
*/
				line = bufferedReader.readLine();
				splittedLine = line.trim().split("\\s+");
				int nst = GraphicalPanel.smartParseInteger(splittedLine[0]);

/*
			<MST>
				<NST nst='int'>
				[
				<IST> int </IST>
				[
				<IST> int </IST>
				</IST>
				]
				...
				</NST>
			</MST>
*/
				for(int i=0; i<nst; i++) {
					line = bufferedReader.readLine();
					// Envelope lines hold one-based segment numbers.
					envelopeSegments.add(project.getSegment(GraphicalPanel.smartParseInteger(line.trim())-1));
				}

				manualEnvelope = true;
			}

/*
		</DGT>
*/
			line = bufferedReader.readLine();
/*
		<CSOL>
			<NSOL nsol='nsol' i3dm='i3dm' icu='icu'>
				nsol : <NSOL> int </NSOL>
				i3dm : <I3DM> int </I3DM>
				icu : <ICU> int </ICU>
*/
			splittedLine = line.trim().split("\\s+");
			int nsoil = GraphicalPanel.smartParseInteger(splittedLine[0]);
			int units = GraphicalPanel.smartParseInteger(splittedLine[2]);
			// The unit system is taken from the third token by absolute value. The second token is
			// not used.
			project.setUnitSystem(UnitSystem.getUnitSystemFromPRJ(Math.abs(units)));
			List2<Integer> indexesOfSoilLayersWithAnisotropy = new SmartList();
/*
			[
			<PSOL>
				kd : <KD> int </KD>
				pv : <PV> double </PV>
				co : <CO> double </CO>
				dc : <DC> double </DC>
				phi : <PHI> double </PHI>
				ind : <IND> int </IND>
				gammas1 : <GAMMAS1> double </GAMMAS1>
				gammac : <GAMMAC> double </GAMMAC>
				gammatan : <GAMMATAN> double </GAMMATAN>
				ru : <RU> double </RU>
			</PSOL>
			]
*/
			for(int i=0; i<nsoil; i++) {
				line = bufferedReader.readLine();
				splittedLine = line.trim().split("\\s+");

				// Volumic Weight
				double pv = GraphicalPanel.smartParseDouble(splittedLine[1]);
				SoilLayer soilLayer = new StandardSoilLayer(project, Resource.getLabel("nouvelle_couche", new String[]{"%n", Integer.toString(i+1)}));
				soilLayer.setVolumicWeight(pv);

				// Cohesion
				double co = GraphicalPanel.smartParseDouble(splittedLine[2]);
				
				// A negative cohesion is the flag for anisotropy. The magnitude is stored, and the
				// layer index is kept so the shared anisotropy table read after all layers can be
				// applied to it.
				if(co < 0.0) {
					soilLayer.setAnisotropy(true);
					co = -co;
					indexesOfSoilLayersWithAnisotropy.add(Integer.valueOf(i));
				}
				else {
					soilLayer.setAnisotropy(false);
				}

				soilLayer.setCohesion(co);
				
				// Cohesion Variation
				double dc = GraphicalPanel.smartParseDouble(splittedLine[3]);
				soilLayer.setCohesionVariation(dc);
		
				/*
					<MAC nama=''>
						*** if ind > 0 ***
						tqs : <TQs> double </TQs>
						pl : <PL> double </PL>
						kb : <Kb> double </Kb>
					</MAC>
				*/

				// Intrinsic Curve				
				double phi = GraphicalPanel.smartParseDouble(splittedLine[4]);

				// A negative phi means a nonlinear intrinsic curve. Its absolute value is the
				// number of sigma/tau pairs on the next line, and no friction angle is set.
				if(phi < 0.0) {
					soilLayer.setIntrinsicCurveType(IntrinsicCurveType.NONLINEAR);
				}
				else {
					soilLayer.setIntrinsicCurveType(IntrinsicCurveType.LINEAR);
					soilLayer.setFrictionAngle(phi);
				}
				
				// Retaining Structure
				int ind = GraphicalPanel.smartParseInteger(splittedLine[5]);
				
				// Safety Factors
				double gammaS1 = GraphicalPanel.smartParseDouble(splittedLine[6]);
				double gammaC = GraphicalPanel.smartParseDouble(splittedLine[7]);
				double gammaPhi = GraphicalPanel.smartParseDouble(splittedLine[8]);
				// The same gamma values are also copied into the shared safety factor set for
				// every layer, so the last layer read decides the set's values.
				soilLayer.setGammaGamma(gammaS1);
				soilLayer.setGammaC(gammaC);
				soilLayer.setGammaTanPhi(gammaPhi);
				soilLayer.setSpecificWeights(true);
				safetyFactorSet.setGammaS1(gammaS1);
				safetyFactorSet.setGammaS1Entered(true);
				safetyFactorSet.setGammaCPrime(gammaC);
				safetyFactorSet.setGammaCPrimeEntered(true);
				safetyFactorSet.setGammaCu(gammaC);
				safetyFactorSet.setGammaCuEntered(true);
				safetyFactorSet.setGammaPhi(gammaPhi);
				safetyFactorSet.setGammaPhiEntered(true);
				
				// Ru Value
				double ru = GraphicalPanel.smartParseDouble(splittedLine[9]);

				// Ru by layer is switched on as soon as one layer has a nonzero value and is never
				// switched back off. Every layer's value is recorded either way.
				if(ru != 0.0 && !stage.isRuValueByLayer()) {
					stage.setRuValueByLayer(true);
				}

				stage.setRuValueForLayer(soilLayer, ru);

/*
				[
				<FI>
					si : <SI> double </SI>
					ti : <TI> double </TI>
				</FI>
				]
				...
*/
				if(phi < 0.0) {
					line = bufferedReader.readLine();
					splittedLine = line.trim().split("\\s+");
					int increment = 0;

					// Reads |phi| pairs. For example, phi = -3 reads tokens 0 to 5 as three
					// sigma/tau pairs.
					for(int j=0; j<Math.abs(phi)*2; j+=2) {
						double sigma = GraphicalPanel.smartParseDouble(splittedLine[j]);
						double tau = GraphicalPanel.smartParseDouble(splittedLine[j+1]);

						// The first two pairs overwrite the curve values the layer already holds,
						// and any further pairs are appended.
						if(increment < 2) {
							soilLayer.getIntrinsicCurveValue(increment).setSigma(sigma);
							soilLayer.getIntrinsicCurveValue(increment).setTau(tau);
						}
						else {
							soilLayer.addIntrinsicCurveValue(new StandardIntrinsicCurveValue(soilLayer, sigma, tau));
						}

						increment++;
					}
				}

/*
				<MAC>
				<QS>
					qs : <QS> double </QS>
				</QS>
				<PL>
					pl : <PL> double </PL>
				</PL>
				<COULON>
					ksb : <KSB> double </KSB>
				</COULON>
				</MAC>
			</PSOL>
*/
				if(ind == 1) {
					line = bufferedReader.readLine();
					splittedLine = line.trim().split("\\s+");
					double qs = GraphicalPanel.smartParseDouble(splittedLine[0]);
					double pl = GraphicalPanel.smartParseDouble(splittedLine[1]);
					double ksb = GraphicalPanel.smartParseDouble(splittedLine[2]);

					soilLayer.setQs(qs);
					soilLayer.setLimitPressure(pl);
					soilLayer.setHorizontalModulus(ksb);
				}

				soilLayer.setSpecificWeights(true);
				project.addSoilLayer(soilLayer);
			}
/*
			]

			[
			<MALC>
			<ALC al=''>
				alsol : <alSOL> double </alSOL>
				clsol : <clSOL> double </clSOL>
			</ALC>
			...
			</ALC>
			</MALC>
			]
		</CSOL>
*/
			if(!indexesOfSoilLayersWithAnisotropy.isEmpty()) {
			
				List2<VirtualAnisotropyValue> anisotropyValues = new SmartList();

				// The anisotropy table is always exactly eight angle/cohesion lines. It appears
				// once and is shared by every anisotropic layer.
				for(int i=0; i<8; i++) {
					line = bufferedReader.readLine();
					splittedLine = line.trim().split("\\s+");
					double angle = GraphicalPanel.smartParseDouble(splittedLine[0]);
					double cohesion = GraphicalPanel.smartParseDouble(splittedLine[1]);
					anisotropyValues.add(new VirtualAnisotropyValue(angle, cohesion));
				}

				for(int soilLayerIndex :  indexesOfSoilLayersWithAnisotropy) {
					SoilLayer sl = project.getSoilLayer(soilLayerIndex);
					for(int i=0; i<anisotropyValues.size(); i++) {
						sl.getAnisotropyValue(i).setAngle(anisotropyValues.get(i).getAngle());
						sl.getAnisotropyValue(i).setCohesion(anisotropyValues.get(i).getCohesion());
					}
				}
			}

/*
		<CHY>
			<NHY iih=''>
				*** if iih == 0 ***
				Nothing

				*** if iih == 1 ***
				hpv : <HPV> double </HPV>
				<NHP>
					nhl : <NHL> int </NHL>
					nhf : <NHF> int </NHF>
				</NHP>
				<XYNHL>
					*** if nhl > 0 ***
					inhl : <INHL> int </INHL>
					xnhl : <XNHL> double </XNHL>
					ynhl : <YNHL> double </YNHL>
					ahnl : <AHNL> double </AHNL>
				</XYNHL>
				<XYHF>
					*** if nhf > 0 ***
					ihf : <IHF> int </IHF>
					xhf : <XHF> double </XHF>
					yhf : <YHF> double </YHF>
				</XYHF>

				*** if iih == 2 ***
				hpv : <HPV> double </HPV>

				*** if iih == 3 ***
				hpv : <HPV> double </HPV>
				<NKIN>
					nn : <NN> int </NN>
				</NNIN>
				<KIN>
					*** if nn > 0 ***
					in : <IN> int </IN>
					xn : <XN> double </XN>
					yn : <YN> double </YN>
					un : <UN> double </UN>
				</KIN>
				<NTIN>
					nt : <NT> double </NT>
				</NTIN>
				<TRN>
					*** if nt > 0 ***
					itn : <ITN> int </ITN>
					n1 : <N1> int </N1>
					n2 : <N2> int </N2>
					n3 : <N3> int </N3>
				</TRN>
*/
			line = bufferedReader.readLine();
			splittedLine = line.trim().split("\\s+");
			int iih = GraphicalPanel.smartParseInteger(splittedLine[0]);

			// Each hydraulic case reads its own number of lines. An unlisted iih reads nothing
			// more here.
			switch(iih) {
				case 0 :
					stage.setHydraulicConditionType(HydraulicConditionType.NOTHING);
					break;
				case 1 :
					stage.setHydraulicConditionType(HydraulicConditionType.GROUNDWATER);
					line = bufferedReader.readLine();
					splittedLine = line.trim().split("\\s+");
					double hpv = GraphicalPanel.smartParseDouble(splittedLine[0]);
					project.setWaterVolumicWeight(hpv);
					line = bufferedReader.readLine();
					splittedLine = line.trim().split("\\s+");
					int nhl = GraphicalPanel.smartParseInteger(splittedLine[0]);
					int nhf = GraphicalPanel.smartParseInteger(splittedLine[1]);

					// Token 0 of each point line is a point number and is ignored.
					for(int i=0; i<nhl; i++) {
						line = bufferedReader.readLine();
						splittedLine = line.trim().split("\\s+");
						double x = GraphicalPanel.smartParseDouble(splittedLine[1]);
						double y = GraphicalPanel.smartParseDouble(splittedLine[2]);
						double angle = GraphicalPanel.smartParseDouble(splittedLine[3]);
						stage.addGroundwaterPoint(new StandardGroundwaterPoint(stage, x, y, angle));
					}

					for(int i=0; i<nhf; i++) {
						line = bufferedReader.readLine();
						splittedLine = line.trim().split("\\s+");
						double x = GraphicalPanel.smartParseDouble(splittedLine[1]);
						double y = GraphicalPanel.smartParseDouble(splittedLine[2]);
						stage.addGroundwaterBottomPoint(new StandardGroundwaterBottomPoint(stage, x, y));
					}

					break;
				case 2 :
					stage.setHydraulicConditionType(HydraulicConditionType.GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE);
					line = bufferedReader.readLine();
					splittedLine = line.trim().split("\\s+");
					hpv = GraphicalPanel.smartParseDouble(splittedLine[0]);
					project.setWaterVolumicWeight(hpv);
					break;
				case 3 :
					stage.setHydraulicConditionType(HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH);
					line = bufferedReader.readLine();
					splittedLine = line.trim().split("\\s+");
					hpv = GraphicalPanel.smartParseDouble(splittedLine[0]);
					project.setWaterVolumicWeight(hpv);
					line = bufferedReader.readLine();
					splittedLine = line.trim().split("\\s+");
					int nn = GraphicalPanel.smartParseInteger(splittedLine[0]);

					for(int i=0; i<nn; i++) {
						line = bufferedReader.readLine();
						splittedLine = line.trim().split("\\s+");
						double x = GraphicalPanel.smartParseDouble(splittedLine[1]);
						double y = GraphicalPanel.smartParseDouble(splittedLine[2]);
						double u = GraphicalPanel.smartParseDouble(splittedLine[3]);
						// Mesh nodes get a fourth value of 0.0.
						stage.addMeshNode(new StandardMeshNode(stage, x, y, u, 0.0));
					}

					line = bufferedReader.readLine();
					splittedLine = line.trim().split("\\s+");
					int nt = GraphicalPanel.smartParseInteger(splittedLine[0]);

					for(int i=0; i<nt; i++) {
						line = bufferedReader.readLine();
						splittedLine = line.trim().split("\\s+");
						int n1 = GraphicalPanel.smartParseInteger(splittedLine[1]);
						int n2 = GraphicalPanel.smartParseInteger(splittedLine[2]);
						int n3 = GraphicalPanel.smartParseInteger(splittedLine[3]);
						// Triangle corners are one-based node numbers, so all nodes must be read
						// before triangles.
						stage.addMeshTriangle(new StandardMeshTriangle(stage, stage.getMeshNode(n1-1), stage.getMeshNode(n2-1), stage.getMeshNode(n3-1)));
					}

					break;
			}

			// The external groundwater count line exists only when a hydraulic condition was set.
			if(stage.getHydraulicConditionType() != HydraulicConditionType.NOTHING) {

/*
				</TRN>
			</NHY>
			<XPEXT>
				*** if iih > 0 ***
				nhe : <NHE> int </NHE>
				*** if nhe > 0 ***
				for i = 0 to nhe
				<X i=''> double </X>
				<Y i=''> double </Y>
*/
				line = bufferedReader.readLine();
				int nhe = GraphicalPanel.smartParseInteger(line.trim());
				
				// All external coordinates are on a single line, and the loop creates nhe + 1
				// points from it. The first point uses tokens 0 and 1; point i uses token 2i as x
				// and token 2i+1 as y.
				if(nhe > 0) {
					stage.setExternalGroundwaterManuallyDefined(true);
					line = bufferedReader.readLine();
					splittedLine = line.trim().split("\\s+");

					for(int i=0; i<=nhe; i++) {
						ExternalGroundwaterPoint point;

						if(i == 0) {
							point = new StandardExternalGroundwaterPoint(stage, GraphicalPanel.smartParseDouble(splittedLine[0]), GraphicalPanel.smartParseDouble(splittedLine[1]));
						}
						else {
							point = new StandardExternalGroundwaterPoint(stage, GraphicalPanel.smartParseDouble(splittedLine[2*i]), GraphicalPanel.smartParseDouble(splittedLine[(2*i)+1]));
						}

						stage.addExternalGroundwaterPoint(point);
					}
				}
			}

/*
			</XYHF>
		</XPEXT>
	</CHY>
	<CEEM>
		<NEEM isis=''>
			*** if isis != 0 ***
			chg : <CHG> double </CHG>
			cvg : <CVG> double </CVG>
		</NEEM>
	</CEEM>
	<CS>
		<NSN nss='nss' nsl='nsl' nm='nm'>
			nss : <NSS> int </NSS>
			nsl : <NSL> int </NSL>
			nm : <NM> int </NM>
*/
			line = bufferedReader.readLine();
			splittedLine = line.trim().split("\\s+");
			int isis = GraphicalPanel.smartParseInteger(splittedLine[0]);

			// The coefficient line is present only when isis is nonzero.
			if(isis != 0) {
				situation.setSeismicCharacteristicsDefined(true);
				line = bufferedReader.readLine();
				splittedLine = line.trim().split("\\s+");
				double chg = GraphicalPanel.smartParseDouble(splittedLine[0]);
				double cvg = GraphicalPanel.smartParseDouble(splittedLine[1]);
				situation.setAhgCoefficient(chg);
				situation.setAvgCoefficient(cvg);
			}
			else {
				situation.setSeismicCharacteristicsDefined(false);
			}
/*
			[
			<SURC>
				iti : <ITI> int </ITI>
				pss : <PSS> double </PSS>
				sh : <SH> double </SH>
				sv : <SV> double </SV>
				gammaq1 : <GAMMAQ1> double </GAMMAQ1>
			</SURC>
*/
			line = bufferedReader.readLine();
			splittedLine = line.trim().split("\\s+");
			int nss = GraphicalPanel.smartParseInteger(splittedLine[0]);
			int nsl = GraphicalPanel.smartParseInteger(splittedLine[1]);
			int nm = GraphicalPanel.smartParseInteger(splittedLine[2]);

			// Token 0 is not used. iseg is the one-based segment the load lies on, so segments
			// must exist at this point.
			for(int i=0; i<nss; i++) {
				line = bufferedReader.readLine();
				splittedLine = line.trim().split("\\s+");
				int iseg = GraphicalPanel.smartParseInteger(splittedLine[1]);
				double den = GraphicalPanel.smartParseDouble(splittedLine[2]);
				double h1 = GraphicalPanel.smartParseDouble(splittedLine[3]);
				double h2 = GraphicalPanel.smartParseDouble(splittedLine[4]);
				double gammaQ = GraphicalPanel.smartParseDouble(splittedLine[5]);
				RealDistributedLoad distributedLoad = new RealDistributedLoad(project, Resource.getLabel("nouvelle_surcharge_repartie", new String[]{"%n", Integer.toString(i+1)}));
				Segment segment = project.getSegment(iseg-1);
				distributedLoad.setPoint1(segment.getPoint1().getPoint2D());
				distributedLoad.setPoint1XEntered(true);
				distributedLoad.setPoint1YEntered(true);
				// Intensities are den times height. For example, den 20 with h1 = 2 and h2 = 3
				// gives q1 = 40 and q2 = 60.
				distributedLoad.setQ1(den*h1);
				distributedLoad.setPoint2(segment.getPoint2().getPoint2D());
				distributedLoad.setPoint2XEntered(true);
				distributedLoad.setPoint2YEntered(true);
				distributedLoad.setQ2(den*h2);
				// Each load overwrites the set's gammaQ, so the last load read wins. This also
				// holds for the linear and moment loops below.
				safetyFactorSet.setGammaQ(gammaQ);
				safetyFactorSet.setGammaQEntered(true);
				project.addLoad(distributedLoad);
			}

/*
			]
			[ for i = 1 to nsl
				iti : <ITI> int </ITI>
				qi : <QI> double </QI>
				pxsi : <PXSI> double </PXSI>
				pysi : <PYSI> double </PYSI>
				angi : <ANGI> double </ANGI>
				lbi : <LBI> double </LBI>
				abdi : <ABDI> double </ABDI>
				gammaqslcl : <GAMMAQSLCL> double </GAMMAQSLCL>
			]
*/
			for(int i=0; i<nsl; i++) {
				line = bufferedReader.readLine();
				splittedLine = line.trim().split("\\s+");
				double q = GraphicalPanel.smartParseDouble(splittedLine[1]);
				double x = GraphicalPanel.smartParseDouble(splittedLine[2]);
				double y = GraphicalPanel.smartParseDouble(splittedLine[3]);
				double ang = GraphicalPanel.smartParseDouble(splittedLine[4]);
				double lb = GraphicalPanel.smartParseDouble(splittedLine[5]);
				double abd = GraphicalPanel.smartParseDouble(splittedLine[6]);
				double gammaQ = GraphicalPanel.smartParseDouble(splittedLine[7]);
				RealLinearLoad linearLoad = new RealLinearLoad(project, Resource.getLabel("nouvelle_surcharge_lineaire", new String[]{"%n", Integer.toString(i+1)}));
				linearLoad.setPoint(x, y);
				linearLoad.setPointXEntered(true);
				linearLoad.setPointYEntered(true);
				linearLoad.setQ(q);
				linearLoad.setAngle(ang);
				linearLoad.setSpreadBaseWidth(lb);
				linearLoad.setSpreadAngle(abd);
				safetyFactorSet.setGammaQ(gammaQ);
				safetyFactorSet.setGammaQEntered(true);
				project.addLoad(linearLoad);
			}

/*
			[
			<LC>
				iti : <ITI> int </ITI>
				mi : <MI> double </MI>
				pxi : <PXI> double </PXI>
				pyi : <PYI> double </PYI>
				gammaqm : <GAMMAQM> double </GAMMAQM>
			</LC>
			]
			*repeat nm times
*/
			for(int i=0; i<nm; i++) {
				// These entries are numbered after the nsl linear loads. A linear load is always
				// created for the entry, and a moment is added at the same point only when m is
				// nonzero.
				RealLinearLoad linearLoad = new RealLinearLoad(project, Resource.getLabel("nouvelle_surcharge_lineaire", new String[]{"%n", Integer.toString(nsl+i+1)}));
				line = bufferedReader.readLine();
				splittedLine = line.trim().split("\\s+");
				double m = GraphicalPanel.smartParseDouble(splittedLine[1]);
				double x = GraphicalPanel.smartParseDouble(splittedLine[2]);
				double y = GraphicalPanel.smartParseDouble(splittedLine[3]);
				double gammaQ = GraphicalPanel.smartParseDouble(splittedLine[4]);
				linearLoad.setPoint(x, y);
				linearLoad.setPointXEntered(true);
				linearLoad.setPointYEntered(true);
				safetyFactorSet.setGammaQ(gammaQ);
				safetyFactorSet.setGammaQEntered(true);
				project.addLoad(linearLoad);

				if(m != 0.0) {
					RealMoment moment = new RealMoment(project, Resource.getLabel("nouveau_moment", new String[]{"%n", Integer.toString(nsl+i+1)}));
					moment.setM(m);
					moment.setPoint(x, y);
					moment.setPointXEntered(true);
					moment.setPointYEntered(true);
					project.addLoad(moment);
				}
			}

/*
		</NSN>
	</CS>
	<PRAPO>
		<NNA nr='nr'>
			nr : <NR> int </NR>
			[
			<APO>
				iti : <ITI> int </ITI>
				tr : <TR> double </TR>
				esp : <ESP> double </ESP>
				pxai : <PXAI> double </PXAI>
				pyai : <PYAI> double </PYAI>
				lai : <LAI> double </LAI>
				angi : <ANGI> double </ANGI>
				lbi : <LBI> double </LBI>
				abi : <ABI> double </ABI>
				lli : <LLI> double </LLI>
			</APO>
			
			<COAP nap=''>
				rqs : <RQS> double </RQS>
				rqe : <RQE> double </RQE>
				iapo : <IAPO> int </IAPO>
				rcis : <RCIS> double </RCIS>
				nbf : <NBF> int </NBF>
				mmax : <MMAX> double </MMAX>
				e : <E> double </E>
				anc : <ANC> double </ANC>
				iec : <IEC> int </IEC>
			</COAP>
			]
*/
			line = bufferedReader.readLine();
			splittedLine = line.trim().split("\\s+");
			int nr = GraphicalPanel.smartParseInteger(splittedLine[0]);
			// Set only when a strip is created. It gates reading the single strip parameter line
			// after all reinforcements.
			boolean oneStripCreated = false;

			for(int i=0; i<nr; i++) {
				line = bufferedReader.readLine();
				splittedLine = line.trim().split("\\s+");
				int iren = GraphicalPanel.smartParseInteger(splittedLine[1]);
				double tr = GraphicalPanel.smartParseDouble(splittedLine[2]);
				double esp = GraphicalPanel.smartParseDouble(splittedLine[3]);
				double x =  GraphicalPanel.smartParseDouble(splittedLine[4]);
				double y =  GraphicalPanel.smartParseDouble(splittedLine[5]);
				double ll = GraphicalPanel.smartParseDouble(splittedLine[6]);
				double ang = GraphicalPanel.smartParseDouble(splittedLine[7]);
				double lb = GraphicalPanel.smartParseDouble(splittedLine[8]);
				double alb = GraphicalPanel.smartParseDouble(splittedLine[9]);
				double la = GraphicalPanel.smartParseDouble(splittedLine[10]);
				// Every reinforcement has a second line, whatever its type. Token 4 of that line
				// is not used.
				line = bufferedReader.readLine();
				splittedLine = line.trim().split("\\s+");
				double rsc = GraphicalPanel.smartParseDouble(splittedLine[0]);
				double re = GraphicalPanel.smartParseDouble(splittedLine[1]);
				int ind = GraphicalPanel.smartParseInteger(splittedLine[2]);
				double rcis = GraphicalPanel.smartParseDouble(splittedLine[3]);
				double mmax = GraphicalPanel.smartParseDouble(splittedLine[5]);
				double ei = GraphicalPanel.smartParseDouble(splittedLine[6]);
				double angc = GraphicalPanel.smartParseDouble(splittedLine[7]);
				int ienc = GraphicalPanel.smartParseInteger(splittedLine[8]);

				switch(iren) {
					case 1 :
						// Each reinforcement type is numbered by how many of that type the project
						// already has.
						RealNail nail = new RealNail(project, Resource.getLabel("nouveau_clou", new String[]{"%n", Integer.toString(project.getReinforcementCount(RealNail.class)+1)}));
						nail.setTrPrecalculated(true);
						nail.setTr(tr);
						nail.setHorizontalSpacing(esp);
						nail.setPointX(x);
						nail.setPointXEntered(true);
						nail.setPointY(y);
						nail.setPointYEntered(true);
						nail.setLength(ll);
						nail.setAngle(ang);
						nail.setSpreadBaseWidth(lb);
						nail.setSpreadAngle(alb);
						nail.setRscCalculatedWithQs(true);
						nail.setRsc(rsc);
						nail.setEquivalentRadius(re);
						nail.setCalculationRule(NailCalculationRule.getNailCalculationRuleFromPRJ(Math.abs(ind)));

						// rcis = -1 marks variable shear. In that case a line of eleven shear
						// values follows once the rest of the nail is set.
						if(rcis == -1.0) {
							nail.setVariableShear(true);
						}
						else {
							nail.setVariableShear(false);
						}

						nail.setImposedShear(rcis);
						nail.setPlasticizationMoment(mmax);
						nail.setEi(ei);
						nail.setCriticalAngle(angc);

						// ienc selects the calculation modes: 0 external/both, 1
						// external/external, 2 both/both, 3 both/external. Any other value leaves
						// the nail's defaults.
						switch(ienc) {
							case 0 :
								nail.setTensileCalculationMode(CalculationMode.EXTERNAL);
								nail.setShearCalculationMode(CalculationMode.INTERNAL_AND_EXTERNAL);
								break;
							case 1 :
								nail.setTensileCalculationMode(CalculationMode.EXTERNAL);
								nail.setShearCalculationMode(CalculationMode.EXTERNAL);
								break;
							case 2 :
								nail.setTensileCalculationMode(CalculationMode.INTERNAL_AND_EXTERNAL);
								nail.setShearCalculationMode(CalculationMode.INTERNAL_AND_EXTERNAL);
								break;
							case 3 :
								nail.setTensileCalculationMode(CalculationMode.INTERNAL_AND_EXTERNAL);
								nail.setShearCalculationMode(CalculationMode.EXTERNAL);
								break;
						}

						if(rcis == -1.0) {
/*
			[
			<VRC>
				rci : <RCI> double </RCI>
			</VRC>
			...
			]
			*repeat 11 times
*/
							line = bufferedReader.readLine();
							splittedLine = line.trim().split("\\s+");

							// Exactly eleven values are read, indexes 0 to 10.
							for(int j=0; j<11; j++) {
								double shear = GraphicalPanel.smartParseDouble(splittedLine[j]);
								nail.getVariableShearValue(j).setShear(shear);
							}
						}

						project.addReinforcement(nail);
						break;
					case 2:
						RealAnchor anchor = new RealAnchor(project, Resource.getLabel("nouveau_tirant", new String[]{"%n", Integer.toString(project.getReinforcementCount(RealAnchor.class)+1)}));
						anchor.setTr(tr);
						anchor.setHorizontalSpacing(esp);
						anchor.setPointX(x);
						anchor.setPointXEntered(true);
						anchor.setPointY(y);
						anchor.setPointYEntered(true);
						// The ungrouted length is the total length minus half the grouted length.
						// For example, ll = 12 and la = 6 give 9.
						anchor.setUngroutedLength(ll-(la/2.0));
						anchor.setAngle(ang);
						anchor.setSpreadBaseWidth(lb);
						anchor.setSpreadAngle(alb);
						anchor.setGroutedLength(la);
						anchor.setRqs(rsc);
						anchor.setCalculationRule(AnchorCalculationRule.getAnchorCalculationRuleFromPRJ(Math.abs(ind)));
						project.addReinforcement(anchor);
						break;
					case 3 :
						oneStripCreated = true;
						RealStrip strip = new RealStrip(project, Resource.getLabel("nouvelle_bande", new String[]{"%n", Integer.toString(project.getReinforcementCount(RealStrip.class)+1)}));
						strip.setTr(tr);
						strip.setHorizontalSpacing(esp);
						strip.setPointX(x);
						strip.setPointXEntered(true);
						strip.setPointY(y);
						strip.setPointYEntered(true);
						strip.setLength(ll);
						strip.setAngle(ang);
						strip.setSpreadBaseWidth(lb);
						strip.setSpreadAngle(alb);
						// For strips, the value read as the equivalent radius is used as the
						// width.
						strip.setWidth(re);
						// Only ienc == 0 gives the external mode. Any other value gives internal
						// and external.
						strip.setCalculationMode(ienc == 0 ? CalculationMode.EXTERNAL : CalculationMode.INTERNAL_AND_EXTERNAL);
						project.addReinforcement(strip);
						break;
					case 4 :
						RealStrut strut = new RealStrut(project, Resource.getLabel("nouveau_buton", new String[]{"%n", Integer.toString(project.getReinforcementCount(RealStrut.class)+1)}));
						strut.setTr(tr);
						strut.setHorizontalSpacing(esp);
						strut.setPointX(x);
						strut.setPointXEntered(true);
						strut.setPointY(y);
						strut.setPointYEntered(true);
						strut.setAngle(ang);
						strut.setSpreadBaseWidth(lb);
						strut.setSpreadAngle(alb);
						project.addReinforcement(strut);
						break;
				}
			}

			if(oneStripCreated) {
				line = bufferedReader.readLine();
				splittedLine = line.trim().split("\\s+");

				// The one parameter line applies to every strip in the project, not only the last
				// one read.
				for(RealStrip strip : project.getReinforcements(RealStrip.class)) {
					strip.setMu0(GraphicalPanel.smartParseDouble(splittedLine[0]));
					strip.setMu1(GraphicalPanel.smartParseDouble(splittedLine[1]));
					strip.setBackfillVolumicWeight(GraphicalPanel.smartParseDouble(splittedLine[2]));
				}

				// The fourth token replaces the gammaPrimeS1 of 1.0 set at construction.
				safetyFactorSet.setGammaPrimeS1(GraphicalPanel.smartParseDouble(splittedLine[3]));
				safetyFactorSet.setGammaPrimeS1Entered(true);
			}

/*
			]
*/
			if(nr != 0) {
				line = bufferedReader.readLine();
				splittedLine = line.trim().split("\\s+");
				int irds = GraphicalPanel.smartParseInteger(splittedLine[0]);

				if(irds == 0) {
					for(int i=0; i<sliceCount; i++) {
/*
				pid : <PID> double </PID>
*/

						line = bufferedReader.readLine();
					}
				}
			}

/*
	</PRAPO>
	<TCO>
		<NTC ntc=''>
			ntc : <NTC> int </NTC>
		</NTC>
		[
		<TCS>
			isc : <ISC> int </ISC>
			coef : <COEF> double </COEF>
			coefang : <COEFANG> double </COEFANG>
		</TCS>
		<TCAP>
			icap : <ICAP> int </ICAP>
			coefc : <COEFC> double </COEFC>
			coefadh : <COEFADH> double </COEFADH>
			cauch : <CAUCH> double </CAUCH>
		</TCAP>
		...
		]
	</TCO>
*/
			line = bufferedReader.readLine();
			splittedLine = line.trim().split("\\s+");
			int nc = GraphicalPanel.smartParseInteger(splittedLine[0]);

			// The TCO lines are skipped, one per count.
			for(int i=0; i<nc; i++) {
				line = bufferedReader.readLine();
			}

/*
	<MCOF>
		<COF gammaqscl=''>
			gammaqscl : <GAMMAQSCL> double </GAMMAQSCL>
			gammaqsti : <GAMMAQSTI> double </GAMMAQSTI>
			gammaqsba : <GAMMAQSBA> double </GAMMAQSBA>
			gammapl : <GAMMAPL> double </GAMMAPL>
			gammaaclo : <GAMMAACLO> double </GAMMAACLO>
			gammaatir : <GAMMAATIR> double </GAMMAATIR>
			gammaaban : <GAMMAABAN> double </GAMMAABAN>
			gammabu : <GAMMABU> double </GAMMABU>
		</COF>
	</MCOF>
*/
			line = bufferedReader.readLine();
			splittedLine = line.trim().split("\\s+");
			double gammaQscl = GraphicalPanel.smartParseDouble(splittedLine[0]);
			double gammaQsti = GraphicalPanel.smartParseDouble(splittedLine[1]);
			// gammaPl is token 3. Token 2 is used directly for gammaQsba, so token order and
			// variable order differ here.
			double gammaPl = GraphicalPanel.smartParseDouble(splittedLine[3]);
			safetyFactorSet.setGammaQsclAb(gammaQscl);
			safetyFactorSet.setGammaQsclAbEntered(true);
			safetyFactorSet.setGammaQsclEs(gammaQscl);
			safetyFactorSet.setGammaQsclEsEntered(true);
			safetyFactorSet.setGammaQstiAb(gammaQsti);
			safetyFactorSet.setGammaQstiAbEntered(true);
			safetyFactorSet.setGammaQstiEs(gammaQsti);
			safetyFactorSet.setGammaQstiEsEntered(true);
			safetyFactorSet.setGammaQsba(GraphicalPanel.smartParseDouble(splittedLine[2]));
			safetyFactorSet.setGammaQsbaEntered(true);
			safetyFactorSet.setGammaPl(gammaPl);
			safetyFactorSet.setGammaPlEntered(true);
			safetyFactorSet.setGammaAclo(GraphicalPanel.smartParseDouble(splittedLine[4]));
			safetyFactorSet.setGammaAcloEntered(true);
			safetyFactorSet.setGammaAtir(GraphicalPanel.smartParseDouble(splittedLine[5]));
			safetyFactorSet.setGammaAtirEntered(true);
			safetyFactorSet.setGammaAban(GraphicalPanel.smartParseDouble(splittedLine[6]));
			safetyFactorSet.setGammaAbanEntered(true);
			safetyFactorSet.setGammaBu(GraphicalPanel.smartParseDouble(splittedLine[7]));
			safetyFactorSet.setGammaBuEntered(true);
			double gammaS3 = GraphicalPanel.smartParseDouble(splittedLine[8]);
			situation.setGammaRd(gammaS3);

/*
	<COMMEN>
		[
		<COMMEN1>
			xCM1 : <xCM1> double </xCM1>
		</COMMEN1>
		<COMMEN1>
			yCM1 : <yCM1> double </yCM1>
		</COMMEN1>
		<COMMEN1>
			COMMENTAIRE : <COMMENTAIRE> string (255 char.) </COMMENTAIRE>
		</COMMEN1>
		...
		]
	</COMMEN>
*/
			while((line = bufferedReader.readLine()) != null) {
				double xPos = GraphicalPanel.smartParseDouble(line.trim());

				if((line = bufferedReader.readLine()) != null) {
					if(Double.isNaN(xPos)) {
						continue;
					}

					double yPos = GraphicalPanel.smartParseDouble(line.trim());

					if((line = bufferedReader.readLine()) != null) {
						if(Double.isNaN(yPos)) {
							continue;
						}

						String commentString = line.trim();

						if(commentString.isEmpty()) {
							continue;
						}

						Comment comment = new StandardComment(project,commentString);
						comment.setRelativePoint(xPos, yPos);
						project.addComment(comment);
					}
					else {
						break;
					}
				}
				else {
					break;
				}
			}

			// Polygons must exist before segment polygons are looked up below, so polygonizing has
			// to come after all points and segments and before soil assignment.
			new ProjectPolygonizer(project, PolygonizationMode.BLIND).run();
			new ProjectPolygonizer(project, PolygonizationMode.NORMAL).run();

			project.synchronizeSoilLayers();
			project.synchronizeWalls();
			project.synchronizeLoads();
			project.synchronizeReinforcements();

			// Each segment's stored layer goes to the polygon under it. Segments with no polygon
			// are left alone.
			for(int i=0; i<project.getSegmentCount(); i++) {
				Segment segment = project.getSegment(i);
				ReadOnlyPolygon polygon = segment.getUnderPolygon(null, project);

				if(polygon != null) {
					// A negative index came from a 0 in the file and means the polygon gets no
					// soil layer.
					if(segmentsAndSoilLayers.get(Integer.valueOf(i)).intValue() < 0) {		// No soil layer
						project.setAffectedSoilLayerForPolygon(polygon, null);
						stage.setAffectedSoilLayerForPolygon(polygon, null);
					}
					else {
						project.setAffectedSoilLayerForPolygon(polygon, project.getSoilLayer(segmentsAndSoilLayers.get(Integer.valueOf(i)).intValue()));
						stage.setAffectedSoilLayerForPolygon(polygon, project.getSoilLayer(segmentsAndSoilLayers.get(Integer.valueOf(i)).intValue()));
					}
				}
			}

			// Deferred until now because soil layers did not exist when the RC line was read. A
			// negative index assigns the substratum.
			if(mustReadAssignedSoilLayer) {
				if(ns < 0) {
					situation.setAssignedSoilLayer(null);
					situation.setSubstratumAssigned(true);
				}
				else {
					situation.setAssignedSoilLayer(project.getSoilLayer(ns));
					situation.setSubstratumAssigned(false);
				}
			}

			if(mustReadSoilLayerCondition) {
				SoilLayerConditionType soilLayerConditionType;

				if(ns1 < 0) {
					soilLayerConditionType = SoilLayerConditionType.REFUSED_PASSAGE;
					ns1 = -ns1;
				}
				else {
					soilLayerConditionType = SoilLayerConditionType.IMPOSED_PASSAGE;
				}

				// ns1 has been made positive here and is one-based, hence the -1.
				SoilLayerCondition soilLayerCondition1 = new StandardSoilLayerCondition(situation, project.getSoilLayer(ns1-1), soilLayerConditionType);

				if(ns2 < 0) {
					soilLayerConditionType = SoilLayerConditionType.REFUSED_PASSAGE;
					ns2 = -ns2;
				}
				else {
					soilLayerConditionType = SoilLayerConditionType.IMPOSED_PASSAGE;
				}

				SoilLayerCondition soilLayerCondition2 = new StandardSoilLayerCondition(situation, project.getSoilLayer(ns2-1), soilLayerConditionType);
				situation.addSoilLayerCondition(soilLayerCondition1);

				// When both entries name the same layer with the same type, the condition is added
				// only once.
				if(!soilLayerCondition2.equals(soilLayerCondition1)) {
					situation.addSoilLayerCondition(soilLayerCondition2);
				}
			}

			// There is one situation per polygonal surface. The first surface uses the existing
			// situation. Later ones get clones with their points cleared, appended at the end so
			// that index i lines up with surface i.
			if(!polygonalSurfaces.isEmpty()) {
				for(int i=0; i<polygonalSurfaces.size(); i++) {
					if(i != 0) {
						Situation anotherSituation = situation.cloneSituation(stage);
						anotherSituation.removePolygonalSurfacePoints();
						stage.addSituation(anotherSituation, stage.getSituationCount());
					}

					List2<Integer> points = polygonalSurfaces.get(i);
					Situation currentSituation = stage.getSituation(i);

					for(int p : points) {
						// p indexes the shared point list, so several surfaces can reuse the same
						// file point.
						VirtualPolygonalSurfacePoint virtualPolygonalSurfacePoint = polygonalSurfacePoints.get(p);
						currentSituation.addPolygonalSurfacePoint(new StandardPolygonalSurfacePoint(currentSituation, virtualPolygonalSurfacePoint.getX(), virtualPolygonalSurfacePoint.getY(), virtualPolygonalSurfacePoint.getU()));
					}
				}
			}

			// Every load and reinforcement read from the file is enabled in the single stage.
			for(CompiledLoad compiledLoad : project.getCompiledLoads()) {
				stage.setLoadEnabled(compiledLoad.getSignature(), true);
			}

			for(CompiledReinforcement compiledReinforcement : project.getCompiledReinforcements()) {
				stage.setReinforcementEnabled(compiledReinforcement.getSignature(), true);
			}

			bufferedReader.close();
		}
	////////////////////////////////////////////////////////////////
		catch(IOException e) {
			
			// A DecoderException is rethrown as is, so it is not wrapped a second time. Any other
			// I/O error keeps only its message.
			if(e instanceof DecoderException) {
				throw (DecoderException)e;
			}
			else {
				throw new DecoderException(e.getMessage());
			}
		}
	}

	////////////////////////////////////////////////////////////////
	public Project getProject() {
		return project;
	}

	////////////////////////////////////////////////////////////////
	public OpeningMessage[] getOpeningMessages() {
		// Returns a new array on each call. Nothing in this class adds to the list.
		return openingMessages.toArray(new OpeningMessage[openingMessages.size()]);
	}
}
