package evrilio.talren.business.variability;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.talren.business.Project;
import evrilio.talren.business.RealAnchor;
import evrilio.talren.business.RealDistributedLoad;
import evrilio.talren.business.RealLinearLoad;
import evrilio.talren.business.RealNail;
import evrilio.talren.business.RealStrip;
import evrilio.talren.business.RealStrut;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardProject;
import evrilio.talren.business.StandardSoilLayer;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.SituationVariabilityNullParameterMeanError;
import evrilio.talren.business.control.SituationVariabilityNullParameterVariationCoefficientError;

/**
 * Wraps a parameter subject to variability.<br/>
 *
 */
public class VariableParameter extends AbstractParameter implements XMLExportable<VariableParameter, VariableParameter.VariableParameterImporter> {

	//======================== Attributes ===============================

	/**
	 * Associated study
	 */
	private Study study = null;
	
	/**
	 * For Monte Carlo, contains the current mean of this parameter.
	 */
	private double currentMean = getInitialMean();
	
	/**
	 * Contains the mean variation coefficient of this parameter.
	 */
	private double variationCoefficient;

	/**
	 * Contains the law type of this parameter.
	 */
	private LawType lawType;
	
	
	//======================= Constructors ===============================
	
	public VariableParameter(AvailableParameter availableParameter) {
		super(availableParameter.getVariabilityProvider(), availableParameter.getDescriptor());
		// A new parameter starts with a 10% variation coefficient and a normal law; the private
		// constructor leaves both unset for the caller to copy or import.
		this.variationCoefficient = 0.10;	
		this.lawType = LawType.NORMAL_LAW;	
	}	

	/**
	 * Used by the XML importer and for cloning.
	 * @param variabilityProvider
	 * @param descriptor
	 */
	private VariableParameter(VariabilityProvider variabilityProvider, ParameterDescriptor<? extends VariabilityProvider> descriptor) {
		super(variabilityProvider, descriptor);
	}
	
	//===================== Methods =========================

	/**
	 * Returns the associated study. May be null.
	 */
	public Study getStudy() {
		return this.study;
	}	
	
	/**
	 * Associate a study with this variable parameter.
	 * @param study
	 */
	public void setStudy(Study study) {
		// A null study may always be set, which detaches the parameter; only replacing one
		// non-null study with another is rejected.
		if (study!=null && this.study!=null)
			throw new IllegalStateException("A study cannot overwrite another one.");
		this.study = study;
	}
	
	/**
	 * Returns the initial mean of this parameter.
	 */
	public double getInitialMean() {
		// The initial mean is not stored here but read through the descriptor from the provider,
		// so it follows any change made to the provider's value.
		return getDescriptor2().getValue(this.variabilityProvider);
	}
	
	/**
	 * Initializes the parameter mean with the specified value.
	 * @param initialMean
	 */
	public void setInitialMean(double initialMean) {
		// Writes through to the provider, so the change is visible to everything else reading that
		// provider.
		getDescriptor2().setValue(this.variabilityProvider, initialMean);
	}	
	
	/**
	 * For Monte Carlo calculation only. Returns the current mean of this parameter.
	 */
	public double getCurrentMean() {
		return this.currentMean;
	}
	
	/**
	 * For Monte Carlo calculation only.
	 * @param currentMean
	 */
	public void setCurrentMean(double currentMean) {
		this.currentMean = currentMean;
	}
	
	/**
	 * Returns the mean variation coefficient of this parameter.
	 */
	public double getVariationCoefficient() {
		return this.variationCoefficient;
	}
	
	/**
	 * Sets the parameter mean variation coefficient.
	 * @param variationCoefficient
	 */
	public void setVariationCoefficient(double variationCoefficient) {
		// The project is flagged as modified only on a real change; with no situation using this
		// parameter, null is passed as the situation.
		if (variationCoefficient != this.variationCoefficient)
			variabilityProvider.getProject().setAsModified(getConcernedSituation(this), null);
		
		this.variationCoefficient = variationCoefficient;
	}
	
	/**
	 * Returns the initial standard deviation of this parameter.
	 */
	public double getInitialStandardDeviation() {
		// Standard deviation is the mean times the coefficient, e.g. mean 20 with coefficient 0.10
		// gives 2.0; a negative mean gives a negative result.
		return this.getInitialMean()*this.variationCoefficient;
	}
	
	/**
	 * For Monte Carlo calculation only. Returns the current standard deviation of this parameter.
	 */
	public double getCurrentStandardDeviation() {
		// Same rule as the initial deviation, but applied to the Monte Carlo current mean.
		return this.getCurrentMean()*this.variationCoefficient;
	}
	
	/**
	 * Returns the type of law of this parameter.
	 */
	public LawType getLawType() {
		return this.lawType;
	}
	
	/**
	 * Sets the type of law of this parameter.
	 * @param lawType
	 */
	public void setLawType(LawType lawType) {
		// Setting the same law again leaves the project unmarked.
		if (lawType != this.lawType) 
			
			variabilityProvider.getProject().setAsModified(getConcernedSituation(this), null);
			
		this.lawType=lawType;
	}

	/**
	 * Stores the controls specified for this parameter into the specified container.
	 * @param controlSet
	 * @param concernedSituation
	 */
	public ControlSet getControls(ControlSet controlSet, Situation concernedSituation) {
		// Both controls are always added; whether they report an error is decided by the controls
		// themselves.
		controlSet.addControl(new SituationVariabilityNullParameterMeanError(concernedSituation, this));
		controlSet.addControl(new SituationVariabilityNullParameterVariationCoefficientError(concernedSituation, this));
		return controlSet;
	}
	
	/**
	 * Fast cloning. The associated study is not copied.
	 */
	public VariableParameter cloneVariableParameter() {
		
		// Provider and descriptor are shared with the clone, not copied; the current mean is taken
		// again from the provider by the field initializer.
		VariableParameter variableParameter = new VariableParameter(this.variabilityProvider, this.descriptor);
		variableParameter.variationCoefficient = this.variationCoefficient;
		variableParameter.lawType = this.lawType;
		return variableParameter;
	}

	/**
	 * Exports this object to XML code.
	 */
	@Override
	public SmartElement exportToXML(String elementName) {
		SmartElement element = new DefaultSmartElement(elementName);
		element.setAttribute2("identifier", this.getDescriptor().getIdentifier());
		// The provider writes its own attributes, including the type the importer reads back as
		// "providerType".
		this.variabilityProvider.storeToXML(element);
		element.setAttribute2("variationCoefficient", Double.valueOf(variationCoefficient));
		element.setAttribute2("lawType", this.lawType);
		return element;
	}
	
	/**
	 * Returns the first situation found using this variable parameter.
	 * @param variableParameter parameter to search usage for.
	 */
	private static Situation getConcernedSituation(VariableParameter variableParameter) {
		// Searches stages and situations in order and matches by identity, so an equal but
		// distinct parameter is not found; returns null if no situation uses it.
		for (Stage stage : variableParameter.getVariabilityProvider().getProject().getStages())
			for (Situation situation : stage.getSituations())
				for (VariableParameter parameter : situation.getVariableParameters())
					if (parameter == variableParameter)
						return situation;
		
		return null;
	}
						
	//============================= Specific importer ========================================================
	
	public static class VariableParameterImporter implements XMLImporter<VariableParameter> {

		@Override
		public VariableParameter importFromXML(SmartElement element, ReferenceContainer referenceContainer)
				throws ReferenceNotFoundException, Exception {

			VariableParameter variableParameter = new VariableParameter(
					restoreVariabilityProvider(element, referenceContainer),
					ParameterDescriptorUtils.getVariableParameterDescriptor(element.getAttributeValue2("identifier")));
			
			// Assigned directly, bypassing the setter so the project is not flagged as modified on
			// load.
			variableParameter.variationCoefficient = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "variationCoefficient");
			variableParameter.lawType = element.getAttributeValue2(LawType.class, "lawType");
			return variableParameter;						 
		}
					
		//========================================= Private methods ==============================================
		
		/**
		 * Builds the variability provider whose type is defined in the parameter element passed.
		 */
		private static VariabilityProvider restoreVariabilityProvider(SmartElement element, ReferenceContainer referenceContainer) {

			String[] packages = new String[] {
				Project.class.getPackage().getName(),
			};
			
			// Legacy short type names are mapped to current class names below; any other name is
			// used as given.
			String variabilityProviderClass = element.getAttributeValue2("providerType");

			if (variabilityProviderClass.equals("Project"))
				variabilityProviderClass = StandardProject.class.getSimpleName();
			
			else if (variabilityProviderClass.equals("SoilLayer") || variabilityProviderClass.equals("RealSoilLayer"))
				variabilityProviderClass = StandardSoilLayer.class.getSimpleName();
							
			else if (variabilityProviderClass.equals("Anchor"))
				variabilityProviderClass = RealAnchor.class.getSimpleName();
					
			else if (variabilityProviderClass.equals("Nail"))
				variabilityProviderClass = RealNail.class.getSimpleName();
						
			else if (variabilityProviderClass.equals("Strip"))
				variabilityProviderClass = RealStrip.class.getSimpleName();
							
			else if (variabilityProviderClass.equals("Strut"))
				variabilityProviderClass = RealStrut.class.getSimpleName();
				
			else if (variabilityProviderClass.equals("DistributedLoad"))
				variabilityProviderClass = RealDistributedLoad.class.getSimpleName();
								
			else if (variabilityProviderClass.equals("LinearLoad"))
				variabilityProviderClass = RealLinearLoad.class.getSimpleName();
								
			 Class<?> clazz = null;
			 
			 // Each listed package is tried in turn, stopping at the first that loads the class; a
			 // failure just moves to the next package.
			 for (int i=0; i<packages.length; i++) {
				try {
					clazz = Class.forName(packages[i]+"."+variabilityProviderClass);
					break;
				}
				catch (Exception ex){
					//ignore
				}
			}
			
			if (clazz == null)
				throw new IllegalStateException("Unable to find the VariabilityProvider class");
			
			// find the generic VariabilityProvider interface implemented by the class
			ParameterizedType pt = null;
	        // Only the last matching generic interface is kept if the class declares several.
	        for (Type i : clazz.getGenericInterfaces()) {
	            if ((i instanceof ParameterizedType)
	                    && (((((ParameterizedType) i).getRawType().equals(VariabilityProvider.class)
	                            || ((ParameterizedType) i).getRawType().equals(VariabilityProviderRoot.class))))) {
	                 pt = (ParameterizedType) i;                
	            }
	        }
				
	        if (pt == null)
				throw new IllegalStateException("Unable to find the associated VariabilityProviderRestorator class");

	        try {
	        	// The second type argument of the provider interface must be the restorator class,
	        	// and it needs a public no-argument constructor.
	        	Class<?> restoratorClass = (Class<?>)pt.getActualTypeArguments()[1]; 
	        	VariabilityProviderRestorator restorator = (VariabilityProviderRestorator)restoratorClass.newInstance(); 
	        	return restorator.restoreFromXML(element, referenceContainer);
	        } catch (Exception ex) {
	        	// Any failure building or running the restorator is reported as one state
	        	// exception carrying the cause.
	        	throw new IllegalStateException("Unable to restore the VariabilityProvider object", ex);
	        }
		}
	}			

}
