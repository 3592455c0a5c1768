/*
 * Holds the editable parameters of one soil layer in a project: display colour and pattern,
 * weight, friction angle, cohesion, an intrinsic curve, anisotropy values, nail and partial-factor
 * settings, and permeability. Each setter stores its value only after reporting a real change to
 * the owning project through setAsModified, and setters for object fields reject null. The two
 * value lists are owned by the layer, and their entries are built with a reference back to it.
 * exportToXML and the nested importer write and read the full state as XML. storeToXML and the
 * nested restorator record and resolve only the layer's position in the project's soil layer list,
 * which is how variability data points back at it.
 */
package evrilio.talren.business;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import evrilio.common.Common;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SerialGenerator;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.xml.AutomaticXMLImporter;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.SoilLayerEmptyNameError;
import evrilio.talren.business.control.SoilLayerInvalidFrictionAngleError;
import evrilio.talren.business.control.SoilLayerNegativeSigmaError;
import evrilio.talren.business.control.SoilLayerNullFrictionAngleAndCohesionError;
import evrilio.talren.business.control.SoilLayerNullFrictionAngleWarning;
import evrilio.talren.business.control.SoilLayerNullGammaCError;
import evrilio.talren.business.control.SoilLayerNullGammaGammaError;
import evrilio.talren.business.control.SoilLayerNullGammaTanPhiError;
import evrilio.talren.business.control.SoilLayerNullHorizontalModulusWarning;
import evrilio.talren.business.control.SoilLayerNullLimitPressureWarning;
import evrilio.talren.business.control.SoilLayerNullQsWarning;
import evrilio.talren.business.control.SoilLayerNullVolumicWeightWarning;
import evrilio.talren.business.control.SoilLayerPositiveFirstSigmaError;
import evrilio.talren.business.modification.Modification;
import evrilio.talren.business.modification.ModificationSource;
import evrilio.talren.business.variability.AvailableParameter;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.business.variability.VariabilityProvider;
import evrilio.talren.business.variability.VariabilityProviderRestorator;
import evrilio.talren.gui.painter.PatternPaint;

/**
 * Exported through its own StandardSoilLayerImporter and restored as a variability provider
 * through StandardSoilLayerRestorator, so both nested classes must follow any change to the fields
 * or to how the layer is located.
 */
public class StandardSoilLayer implements SoilLayer, XMLExportable<StandardSoilLayer, StandardSoilLayer.StandardSoilLayerImporter>, VariabilityProvider<StandardSoilLayer, StandardSoilLayer.StandardSoilLayerRestorator> {

	/**
	 * Owner that receives every change notification; getThumbnailIcon is the only method that
	 * copes with it being null, by falling back to ProjectUtils.getProject().
	 */
	private final Project project;
	/**
	 * Set once at construction: freshly generated by the two-argument constructor and by
	 * cloneSoilLayer, and taken from XML by the importer.
	 */
	private final String serial;
	private String name;
	private Color color;
	private Pattern pattern;
	private double volumicWeight;
	private boolean favorableAction;
	private double frictionAngle;
	private IntrinsicCurveType intrinsicCurveType;
	/**
	 * The list reference is final, so cloning and import clear and refill it in place; callers
	 * change it only through the add, switch and remove methods, which notify the project.
	 */
	private final List2<IntrinsicCurveValue> intrinsicCurveValues;
	private double cohesion;
	private double cohesionVariation;
	private CohesionType cohesionType;
	private boolean anisotropy;
	/**
	 * Always created with eight entries, and this class has no method that adds or removes one;
	 * only cloning and import replace the contents.
	 */
	private final List2<AnisotropyValue> anisotropyValues;
	private double qs;
	private double limitPressure;
	private double horizontalModulus;
	private boolean specificWeights;
	private double gammaGamma;
	private double gammaC;
	private double gammaTanPhi;
	private boolean nailParametersForced;
	private boolean permeabilityDefined;
	private double xPermeability;
	private double yPermeability;

	/**
	 * Builds a new layer with a fresh serial, a random colour, a blank pattern, zeroed physical
	 * values, two default curve points and eight default anisotropy values; a null name throws
	 * IllegalArgumentException, but only after the serial has been generated.
	 */
	public StandardSoilLayer(Project project, String name) {
		this.project = project;

		this.serial = SerialGenerator.generateSerial();
		if (name == null) {
			throw new IllegalArgumentException("Name must be not null");
		}
		this.name = name;
		this.color = Tools.getRandomizedColor();
		this.pattern = Pattern.BLANK_PATTERN;
		this.volumicWeight = 0;
		this.favorableAction = false;
		this.frictionAngle = 0;
		this.intrinsicCurveType = IntrinsicCurveType.LINEAR;
		// Two starting points built with arguments (-80, 0) and (1, 0); clone and import discard
		// them before refilling the list.
		this.intrinsicCurveValues = new SmartList<IntrinsicCurveValue>(new IntrinsicCurveValue[] {
				new StandardIntrinsicCurveValue(this, -80, 0),
				new StandardIntrinsicCurveValue(this, 1, 0)
		});
		this.cohesion = 0;
		this.cohesionVariation = 0;
		this.cohesionType = CohesionType.EFFECTIVE;
		this.anisotropy = false;
		// Eight starting entries whose first arguments run from -90 to 90 in steps of about 25 or
		// 26, each built with 0 as its second argument.
		this.anisotropyValues = new SmartList<AnisotropyValue>(new AnisotropyValue[] {
				new StandardAnisotropyValue(this, -90, 0),
				new StandardAnisotropyValue(this, -65, 0),
				new StandardAnisotropyValue(this, -39, 0),
				new StandardAnisotropyValue(this, -13, 0),
				new StandardAnisotropyValue(this, 12, 0),
				new StandardAnisotropyValue(this, 38, 0),
				new StandardAnisotropyValue(this, 64, 0),
				new StandardAnisotropyValue(this, 90, 0)
		});

		this.qs = 0.0;
		this.limitPressure = 0.0;
		this.horizontalModulus = 0.0;
		this.specificWeights = false;
		// The three gamma factors start at 1.0, while the other numeric fields start at 0.
		this.gammaGamma = 1.0;
		this.gammaC = 1.0;
		this.gammaTanPhi = 1.0;
		this.nailParametersForced = false;

		this.permeabilityDefined = false;
		this.xPermeability = 0;
		this.yPermeability = 0;
	}

	/**
	 * Same defaults as the first constructor, but keeps a caller-supplied serial; the importer
	 * uses it so a reloaded layer keeps the serial it was saved with. The serial is not checked
	 * for null.
	 */
	public StandardSoilLayer(Project project, String serial, String name) {
		this.project = project;

		this.serial = serial;
		if (name == null) {
			throw new IllegalArgumentException("Name must be not null");
		}
		this.name = name;
		this.color = Tools.getRandomizedColor();
		this.pattern = Pattern.BLANK_PATTERN;
		this.volumicWeight = 0;
		this.favorableAction = false;
		this.frictionAngle = 0;
		this.intrinsicCurveType = IntrinsicCurveType.LINEAR;
		this.intrinsicCurveValues = new SmartList<IntrinsicCurveValue>(new IntrinsicCurveValue[] {
				new StandardIntrinsicCurveValue(this, -80, 0),
				new StandardIntrinsicCurveValue(this, 1, 0)
		});
		this.cohesion = 0;
		this.cohesionVariation = 0;
		this.cohesionType = CohesionType.EFFECTIVE;
		this.anisotropy = false;
		this.anisotropyValues = new SmartList<AnisotropyValue>(new AnisotropyValue[] {
				new StandardAnisotropyValue(this, -90, 0),
				new StandardAnisotropyValue(this, -65, 0),
				new StandardAnisotropyValue(this, -39, 0),
				new StandardAnisotropyValue(this, -13, 0),
				new StandardAnisotropyValue(this, 12, 0),
				new StandardAnisotropyValue(this, 38, 0),
				new StandardAnisotropyValue(this, 64, 0),
				new StandardAnisotropyValue(this, 90, 0)
		});

		this.qs = 0.0;
		this.limitPressure = 0.0;
		this.horizontalModulus = 0.0;
		this.specificWeights = false;
		this.gammaGamma = 1.0;
		this.gammaC = 1.0;
		this.gammaTanPhi = 1.0;
		this.nailParametersForced = false;

		this.permeabilityDefined = false;
		this.xPermeability = 0;
		this.yPermeability = 0;
	}

	@Override
	public Project getProject() {
		return this.project;
	}

	@Override
	public String getSerial() {
		return this.serial;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public void setName(String name) {
		if (name == null) {
			throw new IllegalArgumentException("Name must be not null");
		}
		if (!this.name.equals(name)) {
			this.project.setAsModified(this, null);
		}
		this.name = name;
	}

	@Override
	public Color getColor() {
		return this.color;
	}

	@Override
	public void setColor(Color color) {
		if (color == null) {
			throw new IllegalArgumentException("Color must be not null");
		}
		// Colours are compared with equals, so a new Color object with the same components is not
		// treated as a change.
		if (!this.color.equals(color)) {
			this.project.setAsModified(this, null);
		}
		this.color = color;
	}

	@Override
	public Pattern getPattern() {
		return this.pattern;
	}

	@Override
	public void setPattern(Pattern pattern) {
		if (pattern == null) {
			throw new IllegalArgumentException("Pattern must be not null");
		}
		// Patterns are compared by identity rather than equals.
		if (this.pattern != pattern) {
			this.project.setAsModified(this, null);
		}
		this.pattern = pattern;
	}

	@Override
	public double getVolumicWeight() {
		return this.volumicWeight;
	}

	@Override
	public void setVolumicWeight(double volumicWeight) {
		// Compared with !=, so setting NaN counts as a change on every call, because NaN != NaN is
		// true, while 0.0 and -0.0 compare equal and send no notification.
		if (this.volumicWeight != volumicWeight) {
			this.project.setAsModified(this, null);
		}
		this.volumicWeight = volumicWeight;
	}

	@Override
	public boolean isFavorableAction() {
		return this.favorableAction;
	}

	@Override
	public void setFavorableAction(boolean favorableAction) {
		if (this.favorableAction != favorableAction) {
			this.project.setAsModified(this, null);
		}
		this.favorableAction = favorableAction;
	}

	@Override
	public double getFrictionAngle() {
		return this.frictionAngle;
	}

	@Override
	public void setFrictionAngle(double frictionAngle) {
		if (this.frictionAngle != frictionAngle) {
			this.project.setAsModified(this, null);
		}
		this.frictionAngle = frictionAngle;
	}

	@Override
	public IntrinsicCurveType getIntrinsicCurveType() {
		return this.intrinsicCurveType;
	}

	@Override
	public void setIntrinsicCurveType(IntrinsicCurveType intrinsicCurveType) {
		if (intrinsicCurveType == null) {
			throw new IllegalArgumentException("Intrinsic curve type must be not null");
		}
		if (this.intrinsicCurveType != intrinsicCurveType) {
			this.project.setAsModified(this, null);
		}
		this.intrinsicCurveType = intrinsicCurveType;
	}

	@Override
	public Sequence<IntrinsicCurveValue> getIntrinsicCurveValues() {
		// Returns cloneSequence() of the internal list rather than the list, which keeps edits
		// going through the methods that notify the project.
		return this.intrinsicCurveValues.cloneSequence();
	}

	@Override
	public IntrinsicCurveValue getIntrinsicCurveValue(int index) {
		return this.intrinsicCurveValues.get(index);
	}

	@Override
	public int getIntrinsicCurveValueCount() {
		return this.intrinsicCurveValues.size();
	}

	@Override
	public void addIntrinsicCurveValue() {
		// Appends a new value built with this layer as its owner; the project hears of it only
		// when the list's add reports success.
		if (this.intrinsicCurveValues.add(new StandardIntrinsicCurveValue(this))) {
			this.project.setAsModified(this, null);
		}
	}

	@Override
	public void addIntrinsicCurveValue(IntrinsicCurveValue intrinsicCurveValue) {
		if (intrinsicCurveValue == null) {
			throw new IllegalArgumentException("Intrinsic curve value must be not null");
		}
		// The project is notified only if add returns true; if add returns false, nothing is
		// notified.
		if (this.intrinsicCurveValues.add(intrinsicCurveValue)) {
			this.project.setAsModified(this, null);
		}
	}

	@Override
	public void switchIntrinsicCurveValues(IntrinsicCurveValue intrinsicCurveValue1, IntrinsicCurveValue intrinsicCurveValue2) {
		if (intrinsicCurveValue1 == null) {
			throw new IllegalArgumentException("Intrinsic curve value 1 must be not null");
		}
		if (intrinsicCurveValue2 == null) {
			throw new IllegalArgumentException("Intrinsic curve value 2 must be not null");
		}
		if (!this.intrinsicCurveValues.contains(intrinsicCurveValue1)) {
			throw new IllegalArgumentException("Intrinsic curve value 1 is not contained by this soil layer");
		}
		if (!this.intrinsicCurveValues.contains(intrinsicCurveValue2)) {
			throw new IllegalArgumentException("Intrinsic curve value 2 is not contained by this soil layer");
		}
		int intrinsicCurveValue1Index = this.intrinsicCurveValues.indexOf(intrinsicCurveValue1);
		int intrinsicCurveValue2Index = this.intrinsicCurveValues.indexOf(intrinsicCurveValue2);
		// Passing the same value twice gives equal indexes, which fails both tests and throws.
		// Indexes 2 and 3 pass, in either order.
		if (intrinsicCurveValue1Index + 1 != intrinsicCurveValue2Index && intrinsicCurveValue1Index != intrinsicCurveValue2Index + 1) {
			throw new IllegalArgumentException("Intrinsic curve value 1 and intrinsic curve value 2 are not contiguous");
		}
		// Trace with value1 at 2 and value2 at 3: remove(3) takes out value2, and add(2, …) puts
		// it at 2, which pushes value1 to 3. With value1 at 3 and value2 at 2: remove(2) takes out
		// value2, value1 shifts down to 2, and add(3, …) puts value2 after it. Either way the two
		// values trade places.
		this.intrinsicCurveValues.add(intrinsicCurveValue1Index, this.intrinsicCurveValues.remove(intrinsicCurveValue2Index));
		this.project.setAsModified(this, null);
	}

	@Override
	public void removeIntrinsicCurveValue(int index) {
		// Index bounds are not checked here, and the project is notified after every removal that
		// returns normally.
		this.intrinsicCurveValues.remove(index);
		this.project.setAsModified(this, null);
	}

	@Override
	public double getCohesion() {
		return this.cohesion;
	}

	@Override
	public void setCohesion(double cohesion) {
		if (this.cohesion != cohesion) {
			this.project.setAsModified(this, null);
		}
		this.cohesion = cohesion;
	}

	@Override
	public double getCohesionVariation() {
		return this.cohesionVariation;
	}

	@Override
	public void setCohesionVariation(double cohesionVariation) {
		if (this.cohesionVariation != cohesionVariation) {
			this.project.setAsModified(this, null);
		}
		this.cohesionVariation = cohesionVariation;
	}

	@Override
	public CohesionType getCohesionType() {
		return this.cohesionType;
	}

	@Override
	public void setCohesionType(CohesionType cohesionType) {
		if (cohesionType == null) {
			throw new IllegalArgumentException("Cohesion type must be not null");
		}
		if (this.cohesionType != cohesionType) {
			this.project.setAsModified(this, null);
		}
		this.cohesionType = cohesionType;
	}

	@Override
	public boolean isAnisotropy() {
		return this.anisotropy;
	}

	@Override
	public void setAnisotropy(boolean anisotropy) {
		if (this.anisotropy != anisotropy) {
			this.project.setAsModified(this, null);
		}
		this.anisotropy = anisotropy;
	}

	@Override
	public Sequence<AnisotropyValue> getAnisotropyValues() {
		return this.anisotropyValues.cloneSequence();
	}

	@Override
	public AnisotropyValue getAnisotropyValue(int index) {
		return this.anisotropyValues.get(index);
	}

	@Override
	public int getAnisotropyValueCount() {
		return this.anisotropyValues.size();
	}

	@Override
	public double getQs() {
		return this.qs;
	}

	@Override
	public void setQs(double qs) {
		if (this.qs != qs) {
			this.project.setAsModified(this, null);
		}
		this.qs = qs;
	}

	@Override
	public double getLimitPressure() {
		return this.limitPressure;
	}

	@Override
	public void setLimitPressure(double limitPressure) {
		if (this.limitPressure != limitPressure) {
			this.project.setAsModified(this, null);
		}
		this.limitPressure = limitPressure;
	}

	@Override
	public double getHorizontalModulus() {
		return this.horizontalModulus;
	}

	@Override
	public void setHorizontalModulus(double horizontalModulus) {
		if (this.horizontalModulus != horizontalModulus) {
			this.project.setAsModified(this, null);
		}
		this.horizontalModulus = horizontalModulus;
	}

	@Override
	public boolean isSpecificWeights() {
		return this.specificWeights;
	}

	@Override
	public void setSpecificWeights(boolean specificWeights) {
		if (this.specificWeights != specificWeights) {
			this.project.setAsModified(this, null);
		}
		this.specificWeights = specificWeights;
	}

	@Override
	public double getGammaGamma() {
		return this.gammaGamma;
	}

	@Override
	public void setGammaGamma(double gammaGamma) {
		if (this.gammaGamma != gammaGamma) {
			this.project.setAsModified(this, null);
		}
		this.gammaGamma = gammaGamma;
	}

	@Override
	public double getGammaC() {
		return this.gammaC;
	}

	@Override
	public void setGammaC(double gammaC) {
		if (this.gammaC != gammaC) {
			this.project.setAsModified(this, null);
		}
		this.gammaC = gammaC;
	}

	@Override
	public double getGammaTanPhi() {
		return this.gammaTanPhi;
	}

	@Override
	public void setGammaTanPhi(double gammaTanPhi) {
		if (this.gammaTanPhi != gammaTanPhi) {
			this.project.setAsModified(this, null);
		}
		this.gammaTanPhi = gammaTanPhi;
	}

	@Override
	public boolean isNailParametersForced() {
		return this.nailParametersForced;
	}

	@Override
	public void setNailParametersForced(boolean nailParametersForced) {
		if (this.nailParametersForced != nailParametersForced) {
			// Unlike the other setters, this one reports the change with a null source instead of
			// this layer.
			this.project.setAsModified(null, null);
		}
		this.nailParametersForced = nailParametersForced;
	}

	@Override
	public boolean isPermeabilityDefined() {
		return this.permeabilityDefined;
	}

	@Override
	public void setPermeabilityDefined(boolean permeabilityDefined) {
		if (this.permeabilityDefined != permeabilityDefined) {
			this.project.setAsModified(this, null);
		}
		this.permeabilityDefined = permeabilityDefined;
	}

	@Override
	public double getXPermeability() {
		return this.xPermeability;
	}

	@Override
	public void setXPermeability(double xPermeability) {
		if (this.xPermeability != xPermeability) {
			this.project.setAsModified(this, null);
		}
		this.xPermeability = xPermeability;
	}

	@Override
	public double getYPermeability() {
		return this.yPermeability;
	}

	@Override
	public void setYPermeability(double yPermeability) {
		if (this.yPermeability != yPermeability) {
			this.project.setAsModified(this, null);
		}
		this.yPermeability = yPermeability;
	}

	@Override
	public SoilLayer cloneSoilLayer() {
		// Copies into the same project; the copy gets a new serial from the two-argument
		// constructor.
		return cloneSoilLayer(this.project);
	}

	@Override
	public SoilLayer cloneSoilLayer(Project newProject) {
		// Starts from a fresh layer with a new serial and random colour, then overwrites every
		// field directly, so no notification reaches newProject.
		StandardSoilLayer soilLayer = new StandardSoilLayer(newProject, this.name);
		soilLayer.color = this.color;
		soilLayer.pattern = this.pattern;
		soilLayer.volumicWeight = this.volumicWeight;
		soilLayer.favorableAction = this.favorableAction;
		soilLayer.frictionAngle = this.frictionAngle;
		soilLayer.intrinsicCurveType = this.intrinsicCurveType;
		soilLayer.intrinsicCurveValues.clear();
		// Curve values are cloned with the new layer as owner, so the copy's entries refer to the
		// copy and not to this layer. The anisotropy values below are cloned the same way.
		soilLayer.intrinsicCurveValues.addAll(this.intrinsicCurveValues, intrinsicCurveValue -> intrinsicCurveValue.cloneIntrinsicCurveValue(soilLayer));
		soilLayer.cohesion = this.cohesion;
		soilLayer.cohesionVariation = this.cohesionVariation;
		soilLayer.cohesionType = this.cohesionType;
		soilLayer.anisotropy = this.anisotropy;
		soilLayer.anisotropyValues.clear();
		soilLayer.anisotropyValues.addAll(this.anisotropyValues, anisotropyValue -> anisotropyValue.cloneAnisotropyValue(soilLayer));
		soilLayer.qs = this.qs;
		soilLayer.limitPressure = this.limitPressure;
		soilLayer.horizontalModulus = this.horizontalModulus;
		soilLayer.specificWeights = this.specificWeights;
		soilLayer.gammaGamma = this.gammaGamma;
		soilLayer.gammaC = this.gammaC;
		soilLayer.gammaTanPhi = this.gammaTanPhi;
		soilLayer.nailParametersForced = this.nailParametersForced;
		soilLayer.permeabilityDefined = this.permeabilityDefined;
		soilLayer.xPermeability = this.xPermeability;
		soilLayer.yPermeability = this.yPermeability;
		return soilLayer;
	}

	@Override
	public ControlSet getControls(ControlSet controlSet) {
		controlSet.addControl(new SoilLayerEmptyNameError(this));
		controlSet.addControl(new SoilLayerNullVolumicWeightWarning(this));
		controlSet.addControl(new SoilLayerNullFrictionAngleWarning(this));
		controlSet.addControl(new SoilLayerInvalidFrictionAngleError(this));
		controlSet.addControl(new SoilLayerNullFrictionAngleAndCohesionError(this));
		controlSet.addControl(new SoilLayerNullQsWarning(this));
		controlSet.addControl(new SoilLayerNullLimitPressureWarning(this));
		controlSet.addControl(new SoilLayerNullHorizontalModulusWarning(this));
		controlSet.addControl(new SoilLayerPositiveFirstSigmaError(this));
		controlSet.addControl(new SoilLayerNegativeSigmaError(this));
		for (IntrinsicCurveValue intrinsicCurveValue : this.intrinsicCurveValues) {
			intrinsicCurveValue.getControls(controlSet);
		}
		for (AnisotropyValue anisotropyValue : this.anisotropyValues) {
			anisotropyValue.getControls(controlSet);
		}
		controlSet.addControl(new SoilLayerNullGammaGammaError(this));
		controlSet.addControl(new SoilLayerNullGammaCError(this));
		controlSet.addControl(new SoilLayerNullGammaTanPhiError(this));
		return controlSet;
	}

	@Override
	public Sequence<AvailableParameter> getAvailableParameters() {
		// Offers seven parameters for variability; the curve values, anisotropy values, gamma
		// factors and permeabilities are not among them.
		return new SmartList<AvailableParameter>()
				.add2(new AvailableParameter(this, ParameterDescriptor.SOIL_LAYER_VOLUMIC_WEIGHT))
				.add2(new AvailableParameter(this, ParameterDescriptor.SOIL_LAYER_COHESION))
				.add2(new AvailableParameter(this, ParameterDescriptor.SOIL_LAYER_COHESION_VARIATION))
				.add2(new AvailableParameter(this, ParameterDescriptor.SOIL_LAYER_FRICTION_ANGLE))
				.add2(new AvailableParameter(this, ParameterDescriptor.SOIL_LAYER_UNIT_SKIN_FRICTION))
				.add2(new AvailableParameter(this, ParameterDescriptor.SOIL_LAYER_LIMIT_PRESSURE))
				.add2(new AvailableParameter(this, ParameterDescriptor.SOIL_LAYER_HORIZONTAL_MODULE));
	}

	@Override
	public void storeToXML(SmartElement element) {
		element.setAttribute2("providerType", this.getClass().getSimpleName());
		int index = -1;
		for (int i = 0; i < this.project.getSoilLayerCount(); i++) {
			if (this.project.getSoilLayer(i) == this) {
				index = i;
				break;
			}
		}
		element.setAttribute2("providerIndex", index);
	}

	@Override
	public Image getThumbnailIcon() {
		// Draws a 16×16 icon whose border lines stop one pixel short of each end, so the four
		// corner pixels stay transparent and the 14×14 interior starting at (1, 1) is filled next.
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = image.createGraphics();

		g2d.setColor(Color.DARK_GRAY);
		g2d.drawLine(1, 0, 14, 0);
		g2d.drawLine(15, 1, 15, 14);
		g2d.drawLine(14, 15, 1, 15);
		g2d.drawLine(0, 14, 0, 1);

		Project theProject = this.project;
		if (theProject == null) {
			theProject = ProjectUtils.getProject();
		}
		// In COLORS mode the interior is filled with the layer colour at alpha 180. In PATTERNS
		// mode it is filled with the pattern image scaled to 16×16. In any other paint mode the
		// interior stays transparent.
		if (theProject.getPaintMode() == PaintMode.COLORS) {
			g2d.setColor(Tools.getAlphaizedColor(this.color, 180));
			g2d.fillRect(1, 1, 14, 14);
		} else if (theProject.getPaintMode() == PaintMode.PATTERNS) {
			g2d.setPaint(new PatternPaint(this.pattern.getImage().getScaledInstance(16, 16, Image.SCALE_AREA_AVERAGING)));
			g2d.fillRect(1, 1, 14, 14);
		}

		g2d.dispose();
		return image;
	}

	@Override
	public String getClassName() {
		return Resource.getLabel("couche_sol");
	}

	@Override
	public boolean shouldResultFilesBeRemovedFor(Situation situation, Modification modification) {
		return true;
	}

	@Override
	public boolean shouldShearValuesBeClearedIn(NailShearProfile nailShearProfile, Modification modification) {
		return true;
	}

	@Override
	public boolean shouldCalculatedInterstitialPressureMeshBeClearedIn(Stage stage, Modification modification) {
		return true;
	}

	@Override
	public boolean shouldCombinationsBeClearedIn(Situation situation, Modification modification) {
		return true;
	}

	@Override
	public boolean shouldWallEarthPressureDiagramsBeClearedIn(Situation situation, Modification modification) {
		return true;
	}

	@Override
	public void setAsModified(ModificationSource source, Modification modification) {
		this.project.setAsModified(source, modification);
	}

	@Override
	public SmartElement exportToXML(String elementName) {
		// Scalars and enums become attributes under the names the importer reads. The colour and
		// each list entry become child elements, with entries written in list order so import
		// rebuilds the lists in the same order. The "type" attribute holds the class's simple
		// name.
		SmartElement element = new DefaultSmartElement(elementName);
		element.setAttribute2("type", this.getClass().getSimpleName());
		element.setAttribute2("name", this.name);
		element.addContent2(XMLUtils.exportToXML(this.color, "color"));
		element.setAttribute2("pattern", this.pattern);
		element.setAttribute2("volumicWeight", this.volumicWeight);
		element.setAttribute2("favorableAction", this.favorableAction);
		element.setAttribute2("frictionAngle", this.frictionAngle);
		element.setAttribute2("intrinsicCurveType", this.intrinsicCurveType);
		for (IntrinsicCurveValue intrinsicCurveValue : this.intrinsicCurveValues) {
			element.addContent2(intrinsicCurveValue, "intrinsicCurveValue");
		}
		element.setAttribute2("cohesion", this.cohesion);
		element.setAttribute2("cohesionVariation", this.cohesionVariation);
		element.setAttribute2("cohesionType", this.cohesionType);
		element.setAttribute2("anisotropy", this.anisotropy);
		for (AnisotropyValue anisotropyValue : this.anisotropyValues) {
			element.addContent2(anisotropyValue, "anisotropyValue");
		}
		element.setAttribute2("qs", this.qs);
		element.setAttribute2("limitPressure", this.limitPressure);
		element.setAttribute2("horizontalModulus", this.horizontalModulus);
		element.setAttribute2("specificWeights", this.specificWeights);
		element.setAttribute2("gammaGamma", this.gammaGamma);
		element.setAttribute2("gammaC", this.gammaC);
		element.setAttribute2("gammaTanPhi", this.gammaTanPhi);
		element.setAttribute2("nailParametersForced", this.nailParametersForced);
		element.setAttribute2("permeabilityDefined", this.permeabilityDefined);
		element.setAttribute2("xPermeability", this.xPermeability);
		element.setAttribute2("yPermeability", this.yPermeability);
		element.setAttribute2("serial", this.serial);
		return element;
	}

	@Override
	public String toString() {
		return getName();
	}

	public static class StandardSoilLayerImporter implements XMLImporter<StandardSoilLayer> {

		@Override
		public StandardSoilLayer importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
			// A missing serial attribute gets a freshly generated one. The project comes from the
			// container under "project", and the name attribute must be non-null, or the
			// constructor throws.
			String serial = element.getAttributeValue2("serial", SerialGenerator.generateSerial());
			StandardSoilLayer soilLayer = new StandardSoilLayer(referenceContainer.getReference("project"), serial, element.getAttributeValue2("name"));
			soilLayer.color = XMLUtils.importColorFromXML(element.getChild2("color"));
			// A missing or unreadable pattern falls back to the blank pattern instead of staying
			// null, because setPattern and the thumbnail need a non-null pattern.
			soilLayer.pattern = element.getAttributeValue2(Pattern.class, "pattern");
			if (soilLayer.pattern == null) {
				soilLayer.pattern = Pattern.BLANK_PATTERN;
			}
			soilLayer.volumicWeight = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "volumicWeight");
			soilLayer.favorableAction = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "favorableAction");
			soilLayer.frictionAngle = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "frictionAngle");
			soilLayer.intrinsicCurveType = element.getAttributeValue2(IntrinsicCurveType.class, "intrinsicCurveType");
			// The layer is registered under "soilLayer" before the child loops run, and each child
			// importer receives the same container.
			referenceContainer.addReference("soilLayer", soilLayer);
			// Clears the two default curve points so the list holds only what the XML lists. If
			// the element has no intrinsicCurveValue children, the list ends up empty.
			soilLayer.intrinsicCurveValues.clear();
			for (SmartElement intrinsicCurveValueElement : element.getChildren2("intrinsicCurveValue")) {
				String type;
				// Entries without a type attribute are read as StandardIntrinsicCurveValue. An
				// entry whose type the automatic importer cannot resolve is skipped with a
				// warning, so the list can come back shorter than what was saved.
				if (intrinsicCurveValueElement.attributeExists2("type")) {
					type = intrinsicCurveValueElement.getAttributeValue2("type");
				} else {
					type = StandardIntrinsicCurveValue.class.getSimpleName();
				}
				IntrinsicCurveValue intrinsicCurveValue = AutomaticXMLImporter.instance(IntrinsicCurveValue.class).importFromXML(type, intrinsicCurveValueElement, referenceContainer);
				if (intrinsicCurveValue != null) {
					soilLayer.intrinsicCurveValues.add(intrinsicCurveValue);
				} else {
					Common.getLogger().warn("Unknown type of intrinsic curve value found (" + type + ")");
				}
			}
			soilLayer.cohesion = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "cohesion");
			soilLayer.cohesionVariation = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "cohesionVariation");
			soilLayer.cohesionType = element.getAttributeValue2(CohesionType.class, "cohesionType");
			soilLayer.anisotropy = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "anisotropy");
			// Same scheme as the curve values: the eight defaults are dropped, missing types
			// default to StandardAnisotropyValue, and unknown types are logged and skipped, so the
			// layer may end up with fewer than eight entries.
			soilLayer.anisotropyValues.clear();
			for (SmartElement anisotropyValueElement : element.getChildren2("anisotropyValue")) {
				String type;
				if (anisotropyValueElement.attributeExists2("type")) {
					type = anisotropyValueElement.getAttributeValue2("type");
				} else {
					type = StandardAnisotropyValue.class.getSimpleName();
				}
				AnisotropyValue anisotropyValue = AutomaticXMLImporter.instance(AnisotropyValue.class).importFromXML(type, anisotropyValueElement, referenceContainer);
				if (anisotropyValue != null) {
					soilLayer.anisotropyValues.add(anisotropyValue);
				} else {
					Common.getLogger().warn("Unknown type of anisotropy value found (" + type + ")");
				}
			}
			soilLayer.qs = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "qs");
			soilLayer.limitPressure = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "limitPressure");
			// Falls back to the former attribute name "horizontalModule"
			soilLayer.horizontalModulus = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "horizontalModulus",
					element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "horizontalModule"));
			soilLayer.specificWeights = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "specificWeights");
			soilLayer.gammaGamma = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "gammaGamma");
			soilLayer.gammaC = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "gammaC");
			soilLayer.gammaTanPhi = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "gammaTanPhi");
			// These four attributes are read with explicit defaults, false or 0.0, so an element
			// that lacks them still loads. The attributes read above are read without a default
			// value.
			soilLayer.nailParametersForced = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "nailParametersForced", false);
			soilLayer.permeabilityDefined = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "permeabilityDefined", false);
			soilLayer.xPermeability = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "xPermeability", 0.0);
			soilLayer.yPermeability = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "yPermeability", 0.0);
			return soilLayer;
		}
	}

	public static class StandardSoilLayerRestorator implements VariabilityProviderRestorator<StandardSoilLayer> {
		@Override
		public StandardSoilLayer restoreFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
			// Returns the project's soil layer at the saved providerIndex and casts it to
			// StandardSoilLayer; the layer at that position in the current list is the one
			// returned.
			return (StandardSoilLayer) referenceContainer.<Project>getReference("project").getSoilLayer(element.getAttributeValue2(XMLExportablePrototype.INTEGER, "providerIndex"));
		}
	}
}
