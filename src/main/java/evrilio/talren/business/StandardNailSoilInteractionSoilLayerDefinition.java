/*
 * Stores, for one stage and one soil layer, the parameters of the nail/soil interaction law: a law
 * type, a soil type and eight numeric values that all start at zero. Each setter marks the stage
 * as modified only when the value differs, and then always asks the stage to resynchronise shear,
 * even when nothing changed. Cloning to another stage and XML import both assign fields directly,
 * so they bypass those modification and synchronisation calls. Export writes the soil layer as its
 * index in the project's list plus every parameter as an attribute, and the nested importer reads
 * them back.
 */
package evrilio.talren.business;

import evrilio.common.Common;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.modification.Modification;
import evrilio.talren.business.modification.NailShearRelatedPolicy;
import evrilio.talren.business.modification.ResultConservationPolicy;

public class StandardNailSoilInteractionSoilLayerDefinition implements NailSoilInteractionSoilLayerDefinition,
		XMLExportable<StandardNailSoilInteractionSoilLayerDefinition, StandardNailSoilInteractionSoilLayerDefinition.StandardNailSoilInteractionSoilLayerDefinitionImporter> {
	private final Stage stage;
	private final SoilLayer soilLayer;
	private NailSoilInteractionLawType lawType;
	private double em;
	private double pf;
	private double alpha;
	private double qc;
	private NailSoilInteractionSoilType soilType;
	private double g;
	private double nu;
	/**
	 * Kept apart from the layer's own horizontal modulus, which the constructor only reads to
	 * choose the initial law type.
	 */
	private double horizontalModulus;
	private double maximalPressure;
	
	public StandardNailSoilInteractionSoilLayerDefinition(Stage stage, SoilLayer soilLayer) {
		this.stage = stage;
		this.soilLayer = soilLayer;
		// A layer with both a nonzero limit pressure and a nonzero horizontal modulus starts with
		// CUSTOMIZED. A null layer, or one where either value is zero, starts with PMT; for
		// example, limit pressure 1.2 with horizontal modulus 0 gives PMT.
		this.lawType = soilLayer != null && soilLayer.getLimitPressure() != 0 && soilLayer.getHorizontalModulus() != 0 ?
				NailSoilInteractionLawType.CUSTOMIZED : NailSoilInteractionLawType.PMT;
		this.em = 0;
		this.pf = 0;
		this.alpha = 0;
		this.qc = 0;
		this.soilType = NailSoilInteractionSoilType.SANDY_SOILS;
		this.g = 0;
		this.nu = 0;
		this.horizontalModulus = 0;
		this.maximalPressure = 0;
	}
	
	@Override
	public Stage getStage() {
		return stage;
	}
	
	@Override
	public SoilLayer getSoilLayer() {
		return soilLayer;
	}
	
	@Override
	public NailSoilInteractionLawType getLawType() {
		return lawType;
	}
	
	@Override
	public void setLawType(NailSoilInteractionLawType lawType) {
		// setAsModified runs before the new value is stored, so anything it triggers still sees
		// the old value. Setting the same enum constant skips it, but synchronizeShear below still
		// runs.
		if(this.lawType != lawType)
			stage.setAsModified(this, null);
		this.lawType = lawType;
		stage.synchronizeShear();
	}
	
	@Override
	public double getEm() {
		return em;
	}
	
	@Override
	public void setEm(double em) {
		// Exact double comparison: any difference, however small, counts as a change. NaN never
		// equals itself, so setting NaN over NaN is still reported as a modification.
		if(this.em != em)
			stage.setAsModified(this, null);
		this.em = em;
		stage.synchronizeShear();
	}
	
	@Override
	public double getPf() {
		return pf;
	}
	
	@Override
	public void setPf(double pf) {
		if(this.pf != pf)
			stage.setAsModified(this, null);
		this.pf = pf;
		stage.synchronizeShear();
	}
	
	@Override
	public double getAlpha() {
		return alpha;
	}
	
	@Override
	public void setAlpha(double alpha) {
		if(this.alpha != alpha)
			stage.setAsModified(this, null);
		this.alpha = alpha;
		stage.synchronizeShear();
	}
	
	@Override
	public double getQc() {
		return qc;
	}
	
	@Override
	public void setQc(double qc) {
		if(this.qc != qc)
			stage.setAsModified(this, null);
		this.qc = qc;
		stage.synchronizeShear();
	}
	
	@Override
	public NailSoilInteractionSoilType getSoilType() {
		return soilType;
	}
	
	@Override
	public void setSoilType(NailSoilInteractionSoilType soilType) {
		if(this.soilType != soilType)
			stage.setAsModified(this, null);
		this.soilType = soilType;
		stage.synchronizeShear();
	}
	
	@Override
	public double getG() {
		return g;
	}
	
	@Override
	public void setG(double g) {
		// Same order as the other setters: report the modification on a difference, store the
		// value, then resynchronise shear.
		if(this.g != g)
			stage.setAsModified(this, null);
		this.g = g;
		stage.synchronizeShear();
	}
	
	@Override
	public double getNu() {
		return nu;
	}
	
	@Override
	public void setNu(double nu) {
		if(this.nu != nu)
			stage.setAsModified(this, null);
		this.nu = nu;
		stage.synchronizeShear();
	}
	
	@Override
	public double getHorizontalModulus() {
		return horizontalModulus;
	}
	
	@Override
	public void setHorizontalModulus(double horizontalModulus) {
		// Same pattern as the other setters; this value is independent of the layer's own
		// horizontal modulus used in the constructor.
		if(this.horizontalModulus != horizontalModulus)
			stage.setAsModified(this, null);
		this.horizontalModulus = horizontalModulus;
		stage.synchronizeShear();
	}
	
	@Override
	public double getMaximalPressure() {
		return maximalPressure;
	}
	
	@Override
	public void setMaximalPressure(double maximalPressure) {
		if(this.maximalPressure != maximalPressure)
			stage.setAsModified(this, null);
		this.maximalPressure = maximalPressure;
		stage.synchronizeShear();
	}
	
	@Override
	public NailSoilInteractionSoilLayerDefinition cloneNailSoilInteractionSoilLayerDefinition(Stage newStage) {
		StandardNailSoilInteractionSoilLayerDefinition newNailSoilInteractionSoilLayerDefinition =
			new StandardNailSoilInteractionSoilLayerDefinition(newStage, soilLayer);
		// The constructor's derived law type is overwritten at once by the copied one. All fields
		// are copied directly, so the new stage is neither marked modified nor resynchronised, and
		// the copy keeps the same SoilLayer instance.
		newNailSoilInteractionSoilLayerDefinition.lawType = lawType;
		newNailSoilInteractionSoilLayerDefinition.em = em;
		newNailSoilInteractionSoilLayerDefinition.pf = pf;
		newNailSoilInteractionSoilLayerDefinition.alpha = alpha;
		newNailSoilInteractionSoilLayerDefinition.qc = qc;
		newNailSoilInteractionSoilLayerDefinition.soilType = soilType;
		newNailSoilInteractionSoilLayerDefinition.g = g;
		newNailSoilInteractionSoilLayerDefinition.nu = nu;
		newNailSoilInteractionSoilLayerDefinition.horizontalModulus = horizontalModulus;
		newNailSoilInteractionSoilLayerDefinition.maximalPressure = maximalPressure;
		return newNailSoilInteractionSoilLayerDefinition;
	}
	
	@Override
	public ControlSet getControls(ControlSet controlSet) {
		return controlSet;
	}
	
	@Override
	public ReadOnlyProject getProject() {
		return stage.getProject();
	}
	
	@Override
	public String getName() {
		return null;
	}
	
	@Override
	public String getClassName() {
		return null;
	}
	
	@Override
	public SmartElement exportToXML(String elementName) {
		SmartElement element = new DefaultSmartElement(elementName);
		element.setAttribute2("type", getClass().getSimpleName());
		element.setAttribute2("soilLayer", stage.getProject().getSoilLayers().indexOf2(soilLayer));
		element.setAttribute2("lawType", lawType);
		element.setAttribute2("em", em);
		element.setAttribute2("pf", pf);
		element.setAttribute2("alpha", alpha);
		element.setAttribute2("qc", qc);
		element.setAttribute2("soilType", soilType);
		element.setAttribute2("g", g);
		element.setAttribute2("nu", nu);
		element.setAttribute2("horizontalModulus", horizontalModulus);
		element.setAttribute2("maximalPressure", maximalPressure);
		return element;
	}
	
	@Override
	public boolean shouldResultFilesBeRemovedFor(Situation situation, Modification modification) {
		// Changes here reach the whole stage: result files of every situation in it and shear
		// values of every nail profile in it.
		return situation.getStage() == stage;
	}
	
	@Override
	public boolean shouldShearValuesBeClearedIn(NailShearProfile nailShearProfile, Modification modification) {
		return nailShearProfile.getStage() == stage;
	}
	
	@Override
	public boolean shouldCalculatedInterstitialPressureMeshBeClearedIn(Stage stage, Modification modification) {
		return false;
	}
	
	@Override
	public boolean shouldCombinationsBeClearedIn(Situation situation, Modification modification) {
		return false;
	}
	
	@Override
	public boolean shouldWallEarthPressureDiagramsBeClearedIn(Situation situation, Modification modification) {
		return false;
	}
	
	@Override
	public ResultConservationPolicy getResultConservationPolicy() {
		// The policy receives getStage as a method reference rather than the stage value itself.
		return new NailShearRelatedPolicy(this::getStage);
	}
	
	public static class StandardNailSoilInteractionSoilLayerDefinitionImporter
			implements XMLImporter<StandardNailSoilInteractionSoilLayerDefinition> {
		@Override
		public StandardNailSoilInteractionSoilLayerDefinition importFromXML(SmartElement element,
				ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
			// The stage must already be registered under "stage" in the reference container before
			// this importer runs.
			Stage stage = (Stage) referenceContainer.getReference("stage");
			int index = element.getAttributeValue2(XMLExportablePrototype.INTEGER, "soilLayer");
			SoilLayer soilLayer = null;
			// An index of -1 is logged and leaves a null layer, so the constructor picks PMT; the
			// stored law type read below replaces that choice anyway.
			if(index == -1)
				Common.getLogger().warn("Wrong soil layer index found in soil layer definition");
			else
				soilLayer = stage.getProject().getSoilLayer(index);
			StandardNailSoilInteractionSoilLayerDefinition nailSoilInteractionSoilLayerDefinition =
				new StandardNailSoilInteractionSoilLayerDefinition(stage, soilLayer);
			// Imported values are assigned to fields directly, so loading neither marks the stage
			// modified nor triggers shear synchronisation.
			nailSoilInteractionSoilLayerDefinition.lawType =
				element.getAttributeValue2(NailSoilInteractionLawType.class, "lawType");
			nailSoilInteractionSoilLayerDefinition.em =
				element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "em");
			nailSoilInteractionSoilLayerDefinition.pf =
				element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "pf");
			nailSoilInteractionSoilLayerDefinition.alpha =
				element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "alpha");
			nailSoilInteractionSoilLayerDefinition.qc =
				element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "qc");
			nailSoilInteractionSoilLayerDefinition.soilType =
				element.getAttributeValue2(NailSoilInteractionSoilType.class, "soilType");
			nailSoilInteractionSoilLayerDefinition.g =
				element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "g");
			nailSoilInteractionSoilLayerDefinition.nu =
				element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "nu");
			// older files stored this value under "horizontalModule"
			nailSoilInteractionSoilLayerDefinition.horizontalModulus =
				element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "horizontalModulus",
						element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "horizontalModule"));
			// Read like the other doubles, with no fallback name, unlike the horizontal modulus
			// just above.
			nailSoilInteractionSoilLayerDefinition.maximalPressure =
				element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "maximalPressure");
			return nailSoilInteractionSoilLayerDefinition;
		}
	}
}
