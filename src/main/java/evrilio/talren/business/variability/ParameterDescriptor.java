/*
 * Describes each variable numeric input of the calculation as a constant descriptor that reads and
 * writes one property on a project, soil layer, load or reinforcement object, and gives its label
 * and unit, while holding no value itself. Each constant is an anonymous class that bundles four
 * concerns: the getValue/setValue pair on its provider, a concerns test against a calculation
 * situation, a FieldHelper giving bounds, step, formatter and edit label for an input field, and a
 * GeneticAlgorithmHelper that draws random candidates, validates them and picks a default from a
 * ResultCarousel. Both helpers are built anew on every call. VARIABILITY_ENABLED is computed once,
 * when the interface is initialised, from the launcher's last good version type. Units and most
 * formatters are looked up from the current project each time they are asked for.
 */
package evrilio.talren.business.variability;

import java.util.Random;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealAnchor;
import evrilio.talren.business.RealDistributedLoad;
import evrilio.talren.business.RealLinearLoad;
import evrilio.talren.business.RealMoment;
import evrilio.talren.business.RealNail;
import evrilio.talren.business.RealStrip;
import evrilio.talren.business.RealStrut;
import evrilio.talren.business.Situation;
import evrilio.talren.business.StandardProject;
import evrilio.talren.business.StandardSoilLayer;
import evrilio.talren.business.Strip;
import evrilio.talren.business.VersionType;
import evrilio.talren.gui.Launcher;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;

/**
 * A parameter descriptor provides information to generate a parameter value,
 * but the descriptor itself does not store any value. It can be seen as a
 * template to create parameter value holders.
 * 
 * @param <P> a variability provider prototype class
 */
public interface ParameterDescriptor<P extends VariabilityProviderPrototype> {

  /**
   * Global variable that decides if the variability is enabled or not.
   */
  boolean VARIABILITY_ENABLED
    = (Launcher.getLastGoodVersionType() != null
       && Launcher.getLastGoodVersionType().isComplete())
      || Launcher.getLastGoodVersionType() == VersionType.EVALUATION;

  /**
   * The unique identifier for this parameter.
   * 
   * @return a not <code>null</code> identifier
   */
  String getIdentifier();

  /**
   * The name of this parameter, used to display it.
   * 
   * @param provider a non <code>null</code> provider
   * @return a not <code>null</code>, not blank string
   */
  String getName(P provider);

  /**
   * The parameter unit, will appear next to the parameter value when displayed.
   * It could be an empty string when there's no unit.
   * 
   * @param provider a non <code>null</code> provider
   * @return a not <code>null</code> string
   */
  String getUnit(P provider);

  /**
   * Gets the parameter value.
   * 
   * @param provider a non <code>null</code> provider
   * @return an equivalent value
   */
  double getValue(P provider);

  /**
   * Sets the parameter value in the provider.
   * 
   * @param provider a non <code>null</code> provider
   * @param value a correct value to set in the provider
   */
  void setValue(P provider, double value);

  /**
   * Tells whether the parameter has a potential influence on the given
   * calculation situation.<br>
   * A parameter that concerns the project or a soil layer returns
   * <code>true</code>.
   * 
   * @param provider a non <code>null</code> provider
   * @param situation a non <code>null</code> calculation situation
   * @return <code>true</code> if the parameter affects the given situation
   */
  @Deprecated
  boolean concerns(P provider, Situation situation);

  /**
   * Gets the helper that will be used to edit the parameter in a field.
   * 
   * @return a non <code>null</code> helper
   */
  FieldHelper getFieldHelper();

  /**
   * Gets the helper that will be used to generate parameter values.
   * 
   * @return a non <code>null</code> helper
   */
  GeneticAlgorithmHelper getGeneticAlgorithmHelper();

  /**
   * Parameter descriptor of {@link StandardProject#getWaterVolumicWeight()}.
   */
  final ParameterDescriptor<StandardProject> PROJECT_WATER_VOLUMIC_WEIGHT
    = new ParameterDescriptor<StandardProject>() {

      // The identifier is computed by the shared utility from this descriptor instance, so no
      // identifier string is written in the constant; every descriptor below delegates in the same
      // way, and the identifier is the only thing that tells the constants apart when they are
      // looked up generically.
      @Override
      public String getIdentifier() {
        return ParameterDescriptorUtils.getIdentifier(this);
      }

      // The label comes from the resource bundle under a fixed key, and the provider argument is
      // not consulted, so every project shows the same name in the current language.
      @Override
      public String getName(StandardProject provider) {
        return Resource.getLabel("poids_volumique_eau_tip");
      }

      // Unlike the soil layer descriptors, the unit is taken from the provider's own unit system
      // rather than from the project returned by ProjectUtils, and no exception is caught, so a
      // failing lookup reaches the caller.
      @Override
      public String getUnit(StandardProject provider) {
        return provider.getUnitSystem().getVolumicWeightUnitString();
      }

      @Override
      public double getValue(StandardProject provider) {
        return provider.getWaterVolumicWeight();
      }

      // The value is written straight into the project with no check, so a negative weight reaches
      // the model unless the caller first filters it through isValueCorrect or the field bounds.
      @Override
      public void setValue(StandardProject provider, double value) {
        provider.setWaterVolumicWeight(value);
      }

      // The water weight is a project-wide input, so it is reported as affecting every situation,
      // whatever provider and situation are passed.
      @SuppressWarnings("unused")
      @Override
      public boolean concerns(StandardProject provider, Situation situation) {
        return true;
      }

      @Override
      public FieldHelper getFieldHelper() {
        // A fresh helper is returned on each call; its answers are all constants except the
        // formatter, so two helpers for the same descriptor behave alike.
        return new FieldHelper() {

          @Override
          public boolean isBlankableField() {
            // The edit field must always hold a number; clearing it is not allowed for this
            // parameter, nor for any other descriptor in this interface.
            return false;
          }

          @Override
          public double getFieldMin() {
            return 0;
          }

          @Override
          public double getFieldMax() {
            // The upper bound of 10000000000 is far above the range the genetic helper draws from,
            // so typed values may exceed anything it generates.
            return 10000000000d;
          }

          @Override
          public double getFieldStep() {
            // Each increment or decrement of the field moves the value by 1 in the displayed unit.
            return 1;
          }

          @SuppressWarnings("deprecation")
          @Override
          public Formatter getFieldFormatter() {
            // The formatter is built from whatever project ProjectUtils returns at the time of the
            // call, not from a project stored in the helper, so a helper kept across a project
            // switch formats for the new project.
            return PropertyPanelUtils.getSystemUnitDependantFormatter(ProjectUtils
                .getProject());
          }

          @Override
          public String getFieldEditPresentationName() {
            // This label names the edit action, for instance in an undo entry, and is separate
            // from the display name returned by getName.
            return Resource.getLabel("modification_poids_volumique");
          }
        };
      }

      @Override
      public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
        // The genetic helper has three duties: draw a random candidate, check that a value is
        // acceptable, and choose a starting value from the result carousel.
        return new GeneticAlgorithmHelper() {

          @Override
          public double generateNewValue(Random random) {
            // Random.nextDouble returns a value in [0, 1), so candidates fall in [0, 50); a draw
            // of 0.4 gives 20.
            return random.nextDouble() * 50d;
          }

          @Override
          public boolean isValueCorrect(double value) {
            // Negative weights are rejected; a NaN also fails, because any comparison with NaN is
            // false.
            return value >= 0d;
          }

          @Override
          public double generateDefaultValue(Random random,
              ResultCarousel resultCarousel) {
            // When the carousel is not asking for the most unfavorable value, its next unfavorable
            // value is used as is and the random source is ignored; otherwise the tendency picks
            // one of two fixed extremes.
            if (!resultCarousel.isDemandingMostUnfavorableValue()) {
              return resultCarousel.getNextUnfavorableValue();
            } else if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
              // A favorable tendency maps to the lower extreme of 0, the bottom of the field
              // range.
              return 0d;
            } else {
              // Any tendency other than FAVORABLE falls through to the upper extreme of 1000,
              // which lies well inside the field bound but far beyond the generated range of [0,
              // 50).
              return 1000d;
            }
          }
        };
      }
    };

  /**
   * Parameter descriptor of {@link StandardSoilLayer#getCohesion()}.
   */
  final ParameterDescriptor<StandardSoilLayer> SOIL_LAYER_COHESION
    = new ParameterDescriptor<StandardSoilLayer>() {

      // Delegates to the shared utility, as the water weight descriptor does.
      @Override
      public String getIdentifier() {
        return ParameterDescriptorUtils.getIdentifier(this);
      }

      @Override
      public String getName(StandardSoilLayer provider) {
        // The label key is fixed; the layer passed in does not change the name, so every layer's
        // cohesion shows the same label.
        return Resource.getLabel("cohesion_couche_tip");
      }

      @Override
      public String getUnit(StandardSoilLayer provider) {
        // The unit is looked up through the current project rather than through the layer, and any
        // exception on the way, such as ProjectUtils returning no project, yields an empty unit so
        // the parameter can still be shown.
        try {
          return ProjectUtils.getProject().getUnitSystem().getPressureUnitString();
        } catch (Exception e) {
          return "";
        }
      }

      @Override
      public double getValue(StandardSoilLayer provider) {
        return provider.getCohesion();
      }

      @Override
      public void setValue(StandardSoilLayer provider, double value) {
        // The cohesion is written into this one layer only; other layers keep their own values.
        provider.setCohesion(value);
      }

      @SuppressWarnings("unused")
      @Override
      public boolean concerns(StandardSoilLayer provider, Situation situation) {
        return true;
      }

      @Override
      public FieldHelper getFieldHelper() {
        return new FieldHelper() {

          @Override
          public boolean isBlankableField() {
            return false;
          }

          @Override
          public double getFieldMin() {
            // Cohesion cannot be typed below 0, which matches isValueCorrect below.
            return 0;
          }

          @Override
          public double getFieldMax() {
            // 1E100 acts as an open upper bound; it is large enough that no realistic entry
            // reaches it.
            return 1E100d;
          }

          @Override
          public double getFieldStep() {
            return 1;
          }

          @SuppressWarnings("deprecation")
          @Override
          public Formatter getFieldFormatter() {
            // Same project-based formatter as the water weight: it is rebuilt from the current
            // project on every call.
            return PropertyPanelUtils.getSystemUnitDependantFormatter(ProjectUtils
                .getProject());
          }

          @Override
          public String getFieldEditPresentationName() {
            // Edit label specific to layer cohesion, distinct from the display name key.
            return Resource.getLabel("modification_cohesion_couche");
          }
        };
      }

      @Override
      public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
        return new GeneticAlgorithmHelper() {

          @Override
          public double generateNewValue(Random random) {
            // Candidates lie in [0, 200), four times the weight range; a draw of 0.5 gives 100.
            return random.nextDouble() * 200d;
          }

          @Override
          public boolean isValueCorrect(double value) {
            // Zero is accepted, negatives and NaN are not.
            return value >= 0d;
          }

          @Override
          public double generateDefaultValue(Random random,
              ResultCarousel resultCarousel) {
            // The carousel value is trusted without passing through isValueCorrect, so whatever it
            // supplies is returned even if negative.
            if (!resultCarousel.isDemandingMostUnfavorableValue()) {
              return resultCarousel.getNextUnfavorableValue();
            } else if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
              return 0d;
            } else {
              // Upper extreme of 1000 for a tendency other than FAVORABLE; 0 is the favorable
              // extreme.
              return 1000d;
            }
          }
        };
      }
    };

  /**
   * Parameter descriptor of {@link StandardSoilLayer#getCohesionVariation()}.
   */
  final ParameterDescriptor<StandardSoilLayer> SOIL_LAYER_COHESION_VARIATION
    = new ParameterDescriptor<StandardSoilLayer>() {

      @Override
      public String getIdentifier() {
        return ParameterDescriptorUtils.getIdentifier(this);
      }

      @Override
      public String getName(StandardSoilLayer provider) {
        // Fixed label key for the cohesion variation, independent of the layer.
        return Resource.getLabel("cohesion_variation_tip2");
      }

      @Override
      public String getUnit(StandardSoilLayer provider) {
        // The variation is expressed as pressure per length, and as for the other layer units, any
        // failure while reaching the project's unit system returns an empty string.
        try {
          return ProjectUtils.getProject().getUnitSystem().getPressurePerLengthUnitString();
        } catch (Exception e) {
          return "";
        }
      }

      @Override
      public double getValue(StandardSoilLayer provider) {
        return provider.getCohesionVariation();
      }

      @Override
      public void setValue(StandardSoilLayer provider, double value) {
        // Stored on this layer only; the cohesion itself is left unchanged.
        provider.setCohesionVariation(value);
      }

      @SuppressWarnings("unused")
      @Override
      public boolean concerns(StandardSoilLayer provider, Situation situation) {
        return true;
      }

      @Override
      public FieldHelper getFieldHelper() {
        return new FieldHelper() {

          @Override
          public boolean isBlankableField() {
            return false;
          }

          @Override
          public double getFieldMin() {
            // This is the only soil layer parameter whose field accepts negative values: the range
            // is -1E100 to 1E100, so a decrease with depth can be entered.
            return -1E100d;
          }

          @Override
          public double getFieldMax() {
            return 1E100d;
          }

          @Override
          public double getFieldStep() {
            // Step of 1 in the pressure-per-length unit.
            return 1;
          }

          @SuppressWarnings("deprecation")
          @Override
          public Formatter getFieldFormatter() {
            // Project-based formatter rebuilt on every call, as for the other layer parameters.
            return PropertyPanelUtils.getSystemUnitDependantFormatter(ProjectUtils
                .getProject());
          }

          @Override
          public String getFieldEditPresentationName() {
            return Resource.getLabel("modification_cohesion_variation");
          }
        };
      }

      @Override
      public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
        return new GeneticAlgorithmHelper() {

          @Override
          public double generateNewValue(Random random) {
            // The draw is shifted to be centred on zero: nextDouble in [0, 1) times 100 minus 50
            // gives [-50, 50); a draw of 0.3 gives -20 and 0.75 gives 25.
            return random.nextDouble() * 100d - 50d;
          }

          @Override
          public boolean isValueCorrect(double value) {
            // Every value is accepted, including negatives, infinities and NaN, since no
            // comparison is made.
            return true;
          }

          @Override
          public double generateDefaultValue(Random random,
              ResultCarousel resultCarousel) {
            // Same three-way choice as the other descriptors: carousel value first, then the
            // extreme chosen by tendency.
            if (!resultCarousel.isDemandingMostUnfavorableValue()) {
              return resultCarousel.getNextUnfavorableValue();
            } else if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
              // The favorable extreme of 0 is the middle of the generated range, not its lower
              // end, because this parameter can be negative.
              return 0d;
            } else {
              // The unfavorable extreme of 1000 is far outside the generated range of [-50, 50).
              return 1000d;
            }
          }
        };
      }
    };

  /**
   * Parameter descriptor of {@link StandardSoilLayer#getVolumicWeight()}.
   */
  final ParameterDescriptor<StandardSoilLayer> SOIL_LAYER_VOLUMIC_WEIGHT
    = new ParameterDescriptor<StandardSoilLayer>() {

      @Override
      public String getIdentifier() {
        return ParameterDescriptorUtils.getIdentifier(this);
      }

      @Override
      public String getName(StandardSoilLayer provider) {
        // Fixed label for the layer's volumic weight, shared by all layers.
        return Resource.getLabel("poids_volumique_couche_tip");
      }

      @Override
      public String getUnit(StandardSoilLayer provider) {
        // Volumic weight unit of the current project; any failure while reaching it leaves the
        // unit empty rather than propagating.
        try {
          return ProjectUtils.getProject().getUnitSystem().getVolumicWeightUnitString();
        } catch (Exception e) {
          return "";
        }
      }

      @Override
      public double getValue(StandardSoilLayer provider) {
        return provider.getVolumicWeight();
      }

      @Override
      public void setValue(StandardSoilLayer provider, double value) {
        // Only this layer's weight changes; the project's water weight is a separate descriptor.
        provider.setVolumicWeight(value);
      }

      @SuppressWarnings("unused")
      @Override
      public boolean concerns(StandardSoilLayer provider, Situation situation) {
        return true;
      }

      @Override
      public FieldHelper getFieldHelper() {
        return new FieldHelper() {

          @Override
          public boolean isBlankableField() {
            return false;
          }

          @Override
          public double getFieldMin() {
            // Typed weights cannot go below 0, matching isValueCorrect.
            return 0;
          }

          @Override
          public double getFieldMax() {
            return 1E100d;
          }

          @Override
          public double getFieldStep() {
            // Step of 1 in the volumic weight unit.
            return 1;
          }

          @SuppressWarnings("deprecation")
          @Override
          public Formatter getFieldFormatter() {
            // Formatter rebuilt from the current project each call.
            return PropertyPanelUtils.getSystemUnitDependantFormatter(ProjectUtils
                .getProject());
          }

          @Override
          public String getFieldEditPresentationName() {
            return Resource.getLabel("modification_poids_volumique_couche");
          }
        };
      }

      @Override
      public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
        return new GeneticAlgorithmHelper() {

          @Override
          public double generateNewValue(Random random) {
            // Candidates in [0, 50), the same range as the water weight; a draw of 0.1 gives 5.
            return random.nextDouble() * 50d;
          }

          @Override
          public boolean isValueCorrect(double value) {
            // Rejects negatives and NaN; 0 is allowed.
            return value >= 0d;
          }

          @Override
          public double generateDefaultValue(Random random,
              ResultCarousel resultCarousel) {
            // Carousel value used directly unless the most unfavorable value is requested.
            if (!resultCarousel.isDemandingMostUnfavorableValue()) {
              return resultCarousel.getNextUnfavorableValue();
            } else if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
              return 0d;
            } else {
              // Upper extreme of 1000 when the tendency is not FAVORABLE.
              return 1000d;
            }
          }
        };
      }
    };

  /**
   * Parameter descriptor of {@link StandardSoilLayer#getFrictionAngle()}.
   */
  final ParameterDescriptor<StandardSoilLayer> SOIL_LAYER_FRICTION_ANGLE
    = new ParameterDescriptor<StandardSoilLayer>() {

      @Override
      public String getIdentifier() {
        return ParameterDescriptorUtils.getIdentifier(this);
      }

      @Override
      public String getName(StandardSoilLayer provider) {
        // Fixed label for the friction angle, independent of the layer.
        return Resource.getLabel("angle_frottement_tip");
      }

      @Override
      public String getUnit(StandardSoilLayer provider) {
        // Angle unit from the current project; an exception while reaching it gives an empty unit.
        try {
          return ProjectUtils.getProject().getUnitSystem().getAngleUnitString();
        } catch (Exception e) {
          return "";
        }
      }

      @Override
      public double getValue(StandardSoilLayer provider) {
        return provider.getFrictionAngle();
      }

      @Override
      public void setValue(StandardSoilLayer provider, double value) {
        // Written only to this layer.
        provider.setFrictionAngle(value);
      }

      @SuppressWarnings("unused")
      @Override
      public boolean concerns(StandardSoilLayer provider, Situation situation) {
        return true;
      }

      @Override
      public FieldHelper getFieldHelper() {
        return new FieldHelper() {

          @Override
          public boolean isBlankableField() {
            return false;
          }

          @Override
          public double getFieldMin() {
            // The angle field is bounded on both sides, 0 to 90, unlike the open 1E100 bounds used
            // elsewhere.
            return 0;
          }

          @Override
          public double getFieldMax() {
            // 90 is both the field maximum and the unfavorable default below, so the extreme
            // default can always be typed back into the field.
            return 90;
          }

          @Override
          public double getFieldStep() {
            return 1;
          }

          @Override
          public Formatter getFieldFormatter() {
            // A shared angle formatter constant is used here instead of the project-based
            // formatter, so no project lookup happens when formatting.
            return PropertyPanel.ANGLE_FORMATTER;
          }

          @Override
          public String getFieldEditPresentationName() {
            return Resource.getLabel("modification_angle_frottement");
          }
        };
      }

      @Override
      public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
        return new GeneticAlgorithmHelper() {

          @Override
          public double generateNewValue(Random random) {
            // Candidates in [0, 90), never reaching the field maximum itself; a draw of 0.5 gives
            // 45.
            return random.nextDouble() * 90d;
          }

          @Override
          public boolean isValueCorrect(double value) {
            // Only the lower side is checked: values above 90 still pass, although the field would
            // not accept them.
            return value >= 0d;
          }

          @Override
          public double generateDefaultValue(Random random,
              ResultCarousel resultCarousel) {
            // Carousel value first, then a tendency-based extreme.
            if (!resultCarousel.isDemandingMostUnfavorableValue()) {
              return resultCarousel.getNextUnfavorableValue();
            } else if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
              // Favorable extreme of 0, the field minimum.
              return 0d;
            } else {
              // The unfavorable extreme is 90, the field maximum, instead of the 1000 used by most
              // other parameters.
              return 90d;
            }
          }
        };
      }
    };

  /**
   * Parameter descriptor of {@link StandardSoilLayer#getQs()}.
   */
  final ParameterDescriptor<StandardSoilLayer> SOIL_LAYER_UNIT_SKIN_FRICTION
    = new ParameterDescriptor<StandardSoilLayer>() {

      @Override
      public String getIdentifier() {
        return ParameterDescriptorUtils.getIdentifier(this);
      }

      @Override
      public String getName(StandardSoilLayer provider) {
        // Fixed label key for the unit skin friction of a layer.
        return Resource.getLabel("qs_clou_unite_tip2");
      }

      @Override
      public String getUnit(StandardSoilLayer provider) {
        // Pressure unit of the current project; any exception gives an empty unit.
        try {
          return ProjectUtils.getProject().getUnitSystem().getPressureUnitString();
        } catch (Exception e) {
          return "";
        }
      }

      @Override
      public double getValue(StandardSoilLayer provider) {
        return provider.getQs();
      }

      @Override
      public void setValue(StandardSoilLayer provider, double value) {
        // Written to this layer only.
        provider.setQs(value);
      }

      @SuppressWarnings("unused")
      @Override
      public boolean concerns(StandardSoilLayer provider, Situation situation) {
        return true;
      }

      @Override
      public FieldHelper getFieldHelper() {
        return new FieldHelper() {

          @Override
          public boolean isBlankableField() {
            return false;
          }

          @Override
          public double getFieldMin() {
            // Typed values cannot go below 0.
            return 0;
          }

          @Override
          public double getFieldMax() {
            // Open upper bound of 1E100.
            return 1E100d;
          }

          @Override
          public double getFieldStep() {
            return 1;
          }

          @SuppressWarnings("deprecation")
          @Override
          public Formatter getFieldFormatter() {
            // Project-based formatter, rebuilt on each call.
            return PropertyPanelUtils.getSystemUnitDependantFormatter(ProjectUtils
                .getProject());
          }

          @Override
          public String getFieldEditPresentationName() {
            // Edit label for the skin friction change.
            return Resource.getLabel("modification_qsclous");
          }
        };
      }

      @Override
      public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
        return new GeneticAlgorithmHelper() {

          @Override
          public double generateNewValue(Random random) {
            // Candidates in [0, 50); a draw of 0.8 gives 40.
            return random.nextDouble() * 50d;
          }

          @Override
          public boolean isValueCorrect(double value) {
            // Rejects negatives and NaN.
            return value >= 0d;
          }

          @Override
          public double generateDefaultValue(Random random,
              ResultCarousel resultCarousel) {
            // Carousel value used directly unless the most unfavorable value is demanded.
            if (!resultCarousel.isDemandingMostUnfavorableValue()) {
              return resultCarousel.getNextUnfavorableValue();
            } else if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
              return 0d;
            } else {
              // The unfavorable extreme here is 1E6, a thousand times the 1000 used for most other
              // layer parameters.
              return 1E6d;
            }
          }
        };
      }
    };

  /**
   * Parameter descriptor of {@link StandardSoilLayer#getLimitPressure()}.
   */
  final ParameterDescriptor<StandardSoilLayer> SOIL_LAYER_LIMIT_PRESSURE
    = new ParameterDescriptor<StandardSoilLayer>() {

      @Override
      public String getIdentifier() {
        return ParameterDescriptorUtils.getIdentifier(this);
      }

      @Override
      public String getName(StandardSoilLayer provider) {
        // Fixed label for the limit pressure.
        return Resource.getLabel("pression_limite_tip");
      }

      @Override
      public String getUnit(StandardSoilLayer provider) {
        // Pressure unit of the current project; any exception yields an empty unit.
        try {
          return ProjectUtils.getProject().getUnitSystem().getPressureUnitString();
        } catch (Exception e) {
          return "";
        }
      }

      @Override
      public double getValue(StandardSoilLayer provider) {
        return provider.getLimitPressure();
      }

      @Override
      public void setValue(StandardSoilLayer provider, double value) {
        // Only this layer's limit pressure changes.
        provider.setLimitPressure(value);
      }

      @SuppressWarnings("unused")
      @Override
      public boolean concerns(StandardSoilLayer provider, Situation situation) {
        return true;
      }

      @Override
      public FieldHelper getFieldHelper() {
        return new FieldHelper() {

          @Override
          public boolean isBlankableField() {
            return false;
          }

          @Override
          public double getFieldMin() {
            // Typed values cannot go below 0.
            return 0;
          }

          @Override
          public double getFieldMax() {
            return 1E100d;
          }

          @Override
          public double getFieldStep() {
            return 1;
          }

          @SuppressWarnings("deprecation")
          @Override
          public Formatter getFieldFormatter() {
            // Project-based formatter rebuilt each call.
            return PropertyPanelUtils.getSystemUnitDependantFormatter(ProjectUtils
                .getProject());
          }

          @Override
          public String getFieldEditPresentationName() {
            return Resource.getLabel("modification_pression_limite");
          }
        };
      }

      @Override
      public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
        return new GeneticAlgorithmHelper() {

          @Override
          public double generateNewValue(Random random) {
            // Candidates in [0, 50); a draw of 0.2 gives 10.
            return random.nextDouble() * 50d;
          }

          @Override
          public boolean isValueCorrect(double value) {
            // Rejects negatives and NaN; 0 passes.
            return value >= 0d;
          }

          @Override
          public double generateDefaultValue(Random random,
              ResultCarousel resultCarousel) {
            // Carousel value first, then a fixed extreme.
            if (!resultCarousel.isDemandingMostUnfavorableValue()) {
              return resultCarousel.getNextUnfavorableValue();
            } else if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
              return 0d;
            } else {
              // Upper extreme of 1000 when the tendency is not FAVORABLE.
              return 1000d;
            }
          }
        };
      }
    };

  /**
   * Parameter descriptor of {@link StandardSoilLayer#getHorizontalModulus()}.
   */
  final ParameterDescriptor<StandardSoilLayer> SOIL_LAYER_HORIZONTAL_MODULE
    = new ParameterDescriptor<StandardSoilLayer>() {

      @Override
      public String getIdentifier() {
        return ParameterDescriptorUtils.getIdentifier(this);
      }

      @Override
      public String getName(StandardSoilLayer provider) {
        // Fixed label for the horizontal modulus.
        return Resource.getLabel("module_horizontal_tip");
      }

      @Override
      public String getUnit(StandardSoilLayer provider) {
        // Pressure unit of the current project, with an empty unit on any exception.
        try {
          return ProjectUtils.getProject().getUnitSystem().getPressureUnitString();
        } catch (Exception e) {
          return "";
        }
      }

      @Override
      public double getValue(StandardSoilLayer provider) {
        return provider.getHorizontalModulus();
      }

      @Override
      public void setValue(StandardSoilLayer provider, double value) {
        // Only this layer's modulus changes.
        provider.setHorizontalModulus(value);
      }

      @SuppressWarnings("unused")
      @Override
      public boolean concerns(StandardSoilLayer provider, Situation situation) {
        return true;
      }

      @Override
      public FieldHelper getFieldHelper() {
        return new FieldHelper() {

          @Override
          public boolean isBlankableField() {
            return false;
          }

          @Override
          public double getFieldMin() {
            // Typed values cannot go below 0.
            return 0;
          }

          @Override
          public double getFieldMax() {
            return 1E100d;
          }

          @Override
          public double getFieldStep() {
            return 1;
          }

          @SuppressWarnings("deprecation")
          @Override
          public Formatter getFieldFormatter() {
            // Project-based formatter rebuilt each call.
            return PropertyPanelUtils.getSystemUnitDependantFormatter(ProjectUtils
                .getProject());
          }

          @Override
          public String getFieldEditPresentationName() {
            return Resource.getLabel("modification_module_horizontal");
          }
        };
      }

      @Override
      public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
        return new GeneticAlgorithmHelper() {

          @Override
          public double generateNewValue(Random random) {
            // Candidates in [0, 50); a draw of 0.6 gives 30.
            return random.nextDouble() * 50d;
          }

          @Override
          public boolean isValueCorrect(double value) {
            // Rejects negatives and NaN.
            return value >= 0d;
          }

          @Override
          public double generateDefaultValue(Random random,
              ResultCarousel resultCarousel) {
            // Carousel value first, then a fixed extreme.
            if (!resultCarousel.isDemandingMostUnfavorableValue()) {
              return resultCarousel.getNextUnfavorableValue();
            } else if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
              return 0d;
            } else {
              // Upper extreme of 1000.
              return 1000d;
            }
          }
        };
      }
    };

  /**
   * Parameter descriptor of {@link RealDistributedLoad#getQ1()}.
   */
  final ParameterDescriptor<RealDistributedLoad> DISTRIBUTED_LOAD_Q1
    = new ParameterDescriptor<RealDistributedLoad>() {

      @Override
      public String getIdentifier() {
        return ParameterDescriptorUtils.getIdentifier(this);
      }

      @Override
      public String getName(RealDistributedLoad provider) {
        // Fixed label for the left-hand intensity of a distributed load.
        return Resource.getLabel("q_unite_gauche_tip");
      }

      @Override
      public String getUnit(RealDistributedLoad provider) {
        // Unlike the soil layer descriptors, no exception is caught: if the project or its unit
        // system cannot be reached, the failure propagates to the caller.
        return ProjectUtils.getProject().getUnitSystem().getPressureUnitString();
      }

      @Override
      public double getValue(RealDistributedLoad provider) {
        return provider.getQ1();
      }

      @Override
      public void setValue(RealDistributedLoad provider, double value) {
        // Only the left intensity changes; Q2 has its own descriptor, so each end can vary on its
        // own.
        provider.setQ1(value);
      }

      @Override
      public boolean concerns(RealDistributedLoad provider, Situation situation) {
        // A grouped load is checked through its group's signature, an ungrouped one through its
        // own, so every load in a group is enabled or disabled together with the group in the
        // situation's stage.
        return situation.getStage().isLoadEnabled(provider.getGroup() == null
          ? provider.getSignature() : provider.getGroup().getSignature());
      }

      @Override
      public FieldHelper getFieldHelper() {
        return new FieldHelper() {

          @Override
          public boolean isBlankableField() {
            return false;
          }

          @Override
          public double getFieldMin() {
            // Load intensities may be typed as negative values, so the field is open on both
            // sides.
            return -1E100d;
          }

          @Override
          public double getFieldMax() {
            return 1E100d;
          }

          @Override
          public double getFieldStep() {
            return 1;
          }

          @SuppressWarnings("deprecation")
          @Override
          public Formatter getFieldFormatter() {
            // Project-based formatter rebuilt on each call.
            return PropertyPanelUtils.getSystemUnitDependantFormatter(ProjectUtils
                .getProject());
          }

          @Override
          public String getFieldEditPresentationName() {
            return Resource.getLabel("modification_q_gauche_surcharge_repartie");
          }
        };
      }

      @Override
      public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
        return new GeneticAlgorithmHelper() {

          @Override
          public double generateNewValue(Random random) {
            // Although negative values can be typed, generated candidates are only in [0, 1000); a
            // draw of 0.25 gives 250.
            return random.nextDouble() * 1000d;
          }

          @Override
          public boolean isValueCorrect(double value) {
            // Any value passes, including negatives, infinities and NaN.
            return true;
          }

          @Override
          public double generateDefaultValue(Random random,
              ResultCarousel resultCarousel) {
            // Carousel value used directly unless the most unfavorable value is demanded.
            if (!resultCarousel.isDemandingMostUnfavorableValue()) {
              return resultCarousel.getNextUnfavorableValue();
            } else if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
              return 0d;
            } else {
              // The unfavorable extreme for loads is 10000000000, ten million times the 1000 used
              // for layer parameters.
              return 10000000000d;
            }
          }
        };
      }
    };

  /**
   * Parameter descriptor of {@link RealDistributedLoad#getQ2()}.
   */
  final ParameterDescriptor<RealDistributedLoad> DISTRIBUTED_LOAD_Q2
    = new ParameterDescriptor<RealDistributedLoad>() {

      @Override
      public String getIdentifier() {
        return ParameterDescriptorUtils.getIdentifier(this);
      }

      @Override
      public String getName(RealDistributedLoad provider) {
        // Fixed label for the right-hand intensity.
        return Resource.getLabel("q_unite_droite_tip");
      }

      @Override
      public String getUnit(RealDistributedLoad provider) {
        // Pressure unit of the current project; exceptions are not caught here.
        return ProjectUtils.getProject().getUnitSystem().getPressureUnitString();
      }

      @Override
      public double getValue(RealDistributedLoad provider) {
        return provider.getQ2();
      }

      @Override
      public void setValue(RealDistributedLoad provider, double value) {
        // Only the right intensity changes.
        provider.setQ2(value);
      }

      @Override
      public boolean concerns(RealDistributedLoad provider, Situation situation) {
        // Group signature when the load is grouped, its own signature otherwise; the stage of the
        // situation decides whether that load counts.
        return situation.getStage().isLoadEnabled(provider.getGroup() == null
          ? provider.getSignature() : provider.getGroup().getSignature());
      }

      @Override
      public FieldHelper getFieldHelper() {
        return new FieldHelper() {

          @Override
          public boolean isBlankableField() {
            return false;
          }

          @Override
          public double getFieldMin() {
            // Negative values accepted in the field.
            return -1E100d;
          }

          @Override
          public double getFieldMax() {
            return 1E100d;
          }

          @Override
          public double getFieldStep() {
            return 1;
          }

          @SuppressWarnings("deprecation")
          @Override
          public Formatter getFieldFormatter() {
            // Project-based formatter rebuilt on each call.
            return PropertyPanelUtils.getSystemUnitDependantFormatter(ProjectUtils
                .getProject());
          }

          @Override
          public String getFieldEditPresentationName() {
            return Resource.getLabel("modification_q_droite_surcharge_repartie");
          }
        };
      }

      @Override
      public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
        return new GeneticAlgorithmHelper() {

          @Override
          public double generateNewValue(Random random) {
            // Candidates in [0, 1000); a draw of 0.9 gives 900.
            return random.nextDouble() * 1000d;
          }

          @Override
          public boolean isValueCorrect(double value) {
            // No check: every value is correct.
            return true;
          }

          @Override
          public double generateDefaultValue(Random random,
              ResultCarousel resultCarousel) {
            // Carousel value first, then a tendency extreme.
            if (!resultCarousel.isDemandingMostUnfavorableValue()) {
              return resultCarousel.getNextUnfavorableValue();
            } else if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
              return 0d;
            } else {
              // Unfavorable extreme of 10000000000.
              return 10000000000d;
            }
          }
        };
      }
    };

  /**
   * Parameter descriptor of {@link RealLinearLoad#getQ()}.
   */
  final ParameterDescriptor<RealLinearLoad> LINEAR_LOAD_Q
    = new ParameterDescriptor<RealLinearLoad>() {

      @Override
      public String getIdentifier() {
        return ParameterDescriptorUtils.getIdentifier(this);
      }

      @Override
      public String getName(RealLinearLoad provider) {
        // Fixed label for the linear load intensity.
        return Resource.getLabel("q_unite_tip");
      }

      @Override
      public String getUnit(RealLinearLoad provider) {
        // Force-per-length unit of the current project, with no exception handling.
        return ProjectUtils.getProject().getUnitSystem().getForcePerLengthUnitString();
      }

      @Override
      public double getValue(RealLinearLoad provider) {
        return provider.getQ();
      }

      @Override
      public void setValue(RealLinearLoad provider, double value) {
        // Writes the intensity of this load only.
        provider.setQ(value);
      }

      @Override
      public boolean concerns(RealLinearLoad provider, Situation situation) {
        // Enabled through the group's signature when the load belongs to a group, through its own
        // otherwise.
        return situation.getStage().isLoadEnabled(provider.getGroup() == null
          ? provider.getSignature() : provider.getGroup().getSignature());
      }

      @Override
      public FieldHelper getFieldHelper() {
        return new FieldHelper() {

          @Override
          public boolean isBlankableField() {
            return false;
          }

          @Override
          public double getFieldMin() {
            // Negative intensities can be typed.
            return -1E100d;
          }

          @Override
          public double getFieldMax() {
            return 1E100d;
          }

          @Override
          public double getFieldStep() {
            return 1;
          }

          @SuppressWarnings("deprecation")
          @Override
          public Formatter getFieldFormatter() {
            // Project-based formatter rebuilt on each call.
            return PropertyPanelUtils.getSystemUnitDependantFormatter(ProjectUtils
                .getProject());
          }

          @Override
          public String getFieldEditPresentationName() {
            return Resource.getLabel("modification_q_surcharge_lineaire");
          }
        };
      }

      @Override
      public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
        return new GeneticAlgorithmHelper() {

          @Override
          public double generateNewValue(Random random) {
            // Candidates in [0, 1000); a draw of 0.05 gives 50.
            return random.nextDouble() * 1000d;
          }

          @Override
          public boolean isValueCorrect(double value) {
            // Every value accepted.
            return true;
          }

          @Override
          public double generateDefaultValue(Random random,
              ResultCarousel resultCarousel) {
            // Carousel value first, then the extremes 0 or 10000000000.
            if (!resultCarousel.isDemandingMostUnfavorableValue()) {
              return resultCarousel.getNextUnfavorableValue();
            } else if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
              return 0d;
            } else {
              return 10000000000d;
            }
          }
        };
      }
    };

  /**
   * Parameter descriptor of {@link RealMoment#getM()}.
   */
  final ParameterDescriptor<RealMoment> MOMENT_M
    = new ParameterDescriptor<RealMoment>() {

      @Override
      public String getIdentifier() {
        return ParameterDescriptorUtils.getIdentifier(this);
      }

      @Override
      public String getName(RealMoment provider) {
        // Fixed label for the moment value.
        return Resource.getLabel("m_unite_tip");
      }

      @Override
      public String getUnit(RealMoment provider) {
        // Moment-per-length unit of the current project; exceptions propagate.
        return ProjectUtils.getProject().getUnitSystem().getMomentPerLengthUnitString();
      }

      @Override
      public double getValue(RealMoment provider) {
        return provider.getM();
      }

      @Override
      public void setValue(RealMoment provider, double value) {
        // Writes the moment of this object only.
        provider.setM(value);
      }

      @Override
      public boolean concerns(RealMoment provider, Situation situation) {
        // The same group-or-own signature test as the loads, against the stage's load switches
        // rather than its reinforcement switches.
        return situation.getStage().isLoadEnabled(provider.getGroup() == null
          ? provider.getSignature() : provider.getGroup().getSignature());
      }

      @Override
      public FieldHelper getFieldHelper() {
        return new FieldHelper() {

          @Override
          public boolean isBlankableField() {
            return false;
          }

          @Override
          public double getFieldMin() {
            // Negative moments can be typed.
            return -1E100d;
          }

          @Override
          public double getFieldMax() {
            return 1E100d;
          }

          @Override
          public double getFieldStep() {
            return 1;
          }

          @SuppressWarnings("deprecation")
          @Override
          public Formatter getFieldFormatter() {
            // Project-based formatter rebuilt on each call.
            return PropertyPanelUtils.getSystemUnitDependantFormatter(ProjectUtils
                .getProject());
          }

          @Override
          public String getFieldEditPresentationName() {
            return Resource.getLabel("modification_m_moment");
          }
        };
      }

      @Override
      public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
        return new GeneticAlgorithmHelper() {

          @Override
          public double generateNewValue(Random random) {
            // Candidates in [0, 1000); a draw of 0.33 gives 330.
            return random.nextDouble() * 1000d;
          }

          @Override
          public boolean isValueCorrect(double value) {
            // Every value accepted.
            return true;
          }

          @Override
          public double generateDefaultValue(Random random,
              ResultCarousel resultCarousel) {
            // Carousel value first, then the extremes 0 or 10000000000.
            if (!resultCarousel.isDemandingMostUnfavorableValue()) {
              return resultCarousel.getNextUnfavorableValue();
            } else if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
              return 0d;
            } else {
              return 10000000000d;
            }
          }
        };
      }
    };

  /**
   * Parameter descriptor of {@link RealNail#getLength()}.
   */
  final ParameterDescriptor<RealNail> NAIL_LENGTH
    = new ParameterDescriptor<RealNail>() {

      @Override
      public String getIdentifier() {
        return ParameterDescriptorUtils.getIdentifier(this);
      }

      @Override
      public String getName(RealNail provider) {
        // Fixed label for the nail length.
        return Resource.getLabel("longueur_clou");
      }

      @Override
      public String getUnit(RealNail provider) {
        // Length unit of the current project; exceptions propagate.
        return ProjectUtils.getProject().getUnitSystem().getLengthUnitString();
      }

      @Override
      public double getValue(RealNail provider) {
        return provider.getLength();
      }

      @Override
      public void setValue(RealNail provider, double value) {
        // Only this nail's length changes.
        provider.setLength(value);
      }

      @Override
      public boolean concerns(RealNail provider, Situation situation) {
        // Reinforcement parameters check the stage's reinforcement switches, again using the
        // group's signature when the nail is grouped.
        return situation.getStage().isReinforcementEnabled(provider.getGroup() == null
          ? provider.getSignature() : provider.getGroup().getSignature());
      }

      @Override
      public FieldHelper getFieldHelper() {
        return new FieldHelper() {

          @Override
          public boolean isBlankableField() {
            return false;
          }

          @Override
          public double getFieldMin() {
            // Lengths cannot be typed below 0.
            return 0;
          }

          @Override
          public double getFieldMax() {
            return 1E100d;
          }

          @Override
          public double getFieldStep() {
            // Lengths move by half a unit per step, finer than the step of 1 used for most
            // parameters.
            return 0.5;
          }

          @Override
          public Formatter getFieldFormatter() {
            // A shared meter formatter constant is used, so no project lookup happens when
            // formatting.
            return PropertyPanel.METER_FORMATTER;
          }

          @Override
          public String getFieldEditPresentationName() {
            return Resource.getLabel("modification_longueur_clou");
          }
        };
      }

      @Override
      public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
        return new GeneticAlgorithmHelper() {

          @Override
          public double generateNewValue(Random random) {
            // Candidates in [0, 100); a draw of 0.12 gives 12.
            return random.nextDouble() * 100d;
          }

          @Override
          public boolean isValueCorrect(double value) {
            // Rejects negative lengths and NaN.
            return value >= 0d;
          }

          @Override
          public double generateDefaultValue(Random random,
              ResultCarousel resultCarousel) {
            // Carousel value first, then a tendency extreme.
            if (!resultCarousel.isDemandingMostUnfavorableValue()) {
              return resultCarousel.getNextUnfavorableValue();
            } else if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
              return 0d;
            } else {
              // Upper extreme of 1000.
              return 1000d;
            }
          }
        };
      }
    };

  /**
   * Parameter descriptor of {@link RealNail#getElasticalLimit()}.
   */
  final ParameterDescriptor<RealNail> NAIL_ELASTICAL_LIMIT
    = new ParameterDescriptor<RealNail>() {

      @Override
      public String getIdentifier() {
        return ParameterDescriptorUtils.getIdentifier(this);
      }

      @Override
      public String getName(RealNail provider) {
        // Fixed label for the nail's elastic limit.
        return Resource.getLabel("limite_elastique_tip");
      }

      @Override
      public String getUnit(RealNail provider) {
        // Pressure unit of the current project; exceptions propagate.
        return ProjectUtils.getProject().getUnitSystem().getPressureUnitString();
      }

      @Override
      public double getValue(RealNail provider) {
        return provider.getElasticalLimit();
      }

      @Override
      public void setValue(RealNail provider, double value) {
        // Only this nail's elastic limit changes.
        provider.setElasticalLimit(value);
      }

      @Override
      public boolean concerns(RealNail provider, Situation situation) {
        // Counts only when the nail's Tr is not precalculated; NAIL_MAXIMAL_RESISTANCE requires
        // the opposite, so for an enabled nail exactly one of the two descriptors concerns the
        // situation.
        return situation.getStage().isReinforcementEnabled(provider.getGroup() == null
          ? provider.getSignature() : provider.getGroup().getSignature())
          && !provider.isTrPrecalculated();
      }

      @Override
      public FieldHelper getFieldHelper() {
        return new FieldHelper() {

          @Override
          public boolean isBlankableField() {
            return false;
          }

          @Override
          public double getFieldMin() {
            // Typed values cannot go below 0.
            return 0;
          }

          @Override
          public double getFieldMax() {
            return 1E100d;
          }

          @Override
          public double getFieldStep() {
            return 1;
          }

          @Override
          public Formatter getFieldFormatter() {
            // A scientific-notation formatter suits the wide range of this value and does not
            // depend on the project.
            return GUIFactory.SCIENTIFIC_FORMATTER_00E00;
          }

          @Override
          public String getFieldEditPresentationName() {
            return Resource.getLabel("modification_limite_elastique");
          }
        };
      }

      @Override
      public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
        @SuppressWarnings("synthetic-access")
        GeneticAlgorithmHelper generator = new GeneticAlgorithmHelper() {

          @Override
          public double generateNewValue(Random random) {
            // Candidates in [0, 10000000000), the widest generated range here; a draw of 0.5 gives
            // 5000000000.
            return random.nextDouble() * 10000000000d;
          }

          @Override
          public boolean isValueCorrect(double value) {
            // Rejects negatives and NaN.
            return value >= 0d;
          }

          @Override
          public double generateDefaultValue(Random random,
              ResultCarousel resultCarousel) {
            // Carousel value first, then a tendency extreme.
            if (!resultCarousel.isDemandingMostUnfavorableValue()) {
              return resultCarousel.getNextUnfavorableValue();
            } else if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
              return 0d;
            } else {
              // The unfavorable extreme of 10000000000 is the exclusive top of the generated
              // range.
              return 10000000000d;
            }
          }
        };
        // The helper is held in a local variable before being returned; the behaviour is the same
        // as returning it directly.
        return generator;
      }
    };

  /**
   * Parameter descriptor of {@link RealNail#getTr()}.
   */
  final ParameterDescriptor<RealNail> NAIL_MAXIMAL_RESISTANCE = new ParameterDescriptor<RealNail>() {

    @Override
    public String getIdentifier() {
      return ParameterDescriptorUtils.getIdentifier(this);
    }

    @Override
    public String getName(RealNail provider) {
      // Fixed label for the nail's Tr.
      return Resource.getLabel("tr_clou");
    }

    @Override
    public String getUnit(RealNail provider) {
      // Force unit of the current project; exceptions propagate.
      return ProjectUtils.getProject().getUnitSystem().getForceUnitString();
    }

    @Override
    public double getValue(RealNail provider) {
      return provider.getTr();
    }

    @Override
    public void setValue(RealNail provider, double value) {
      // Only this nail's Tr changes.
      provider.setTr(value);
    }

    @Override
    public boolean concerns(RealNail provider, Situation situation) {
      // Counts only when Tr is precalculated, the complement of the elastic limit test, and only
      // while the nail or its group is enabled in the stage.
      return situation.getStage().isReinforcementEnabled(provider.getGroup() == null
        ? provider.getSignature() : provider.getGroup().getSignature())
        && provider.isTrPrecalculated();
    }

    @Override
    public FieldHelper getFieldHelper() {
      return new FieldHelper() {

        @Override
        public boolean isBlankableField() {
          return false;
        }

        @Override
        public double getFieldMin() {
          // This is the only reinforcement field open to negative values, from -1E100 to 1E100.
          return -1E100d;
        }

        @Override
        public double getFieldMax() {
          return 1E100d;
        }

        @Override
        public double getFieldStep() {
          return 1;
        }

        @Override
        public Formatter getFieldFormatter() {
          // A fixed two-decimal formatter is used, independent of the project.
          return GUIFactory.DECIMAL_FORMATTER_00;
        }

        @Override
        public String getFieldEditPresentationName() {
          return Resource.getLabel("modification_tr_clou");
        }
      };
    }

    @Override
    public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
      return new GeneticAlgorithmHelper() {

        @Override
        public double generateNewValue(Random random) {
          // Candidates in [0, 10000), never negative even though the field allows it; a draw of
          // 0.7 gives 7000.
          return random.nextDouble() * 10000d;
        }

        @Override
        public boolean isValueCorrect(double value) {
          // Every value passes, consistent with the open field range.
          return true;
        }

        @Override
        public double generateDefaultValue(Random random,
            ResultCarousel resultCarousel) {
          // Carousel value first, then the extremes 0 or 10000000000.
          if (!resultCarousel.isDemandingMostUnfavorableValue()) {
            return resultCarousel.getNextUnfavorableValue();
          } else if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
            return 0d;
          } else {
            return 10000000000d;
          }
        }
      };
    }
  };

  /**
   * Parameter descriptor of {@link RealNail#getRsc()}.
   */
  final ParameterDescriptor<RealNail> NAIL_GROUT_RESISTANCE
    = new ParameterDescriptor<RealNail>() {

      @Override
      public String getIdentifier() {
        return ParameterDescriptorUtils.getIdentifier(this);
      }

      @Override
      public String getName(RealNail provider) {
        // Fixed label for the grout resistance.
        return Resource.getLabel("rsc_unite_tip");
      }

      @Override
      public String getUnit(RealNail provider) {
        // Force-per-linear-length unit of the current project; exceptions propagate.
        return ProjectUtils.getProject().getUnitSystem().getForcePerLinearLengthUnitString();
      }

      @Override
      public double getValue(RealNail provider) {
        return provider.getRsc();
      }

      @Override
      public void setValue(RealNail provider, double value) {
        // Only this nail's grout resistance changes.
        provider.setRsc(value);
      }

      @Override
      public boolean concerns(RealNail provider, Situation situation) {
        // Counts only when the nail's resistance is not computed from the soil's skin friction, so
        // an enabled nail whose value is derived that way is left out.
        return situation.getStage().isReinforcementEnabled(provider.getGroup() == null
          ? provider.getSignature() : provider.getGroup().getSignature())
          && !provider.isRscCalculatedWithQs();
      }

      @Override
      public FieldHelper getFieldHelper() {
        return new FieldHelper() {

          @Override
          public boolean isBlankableField() {
            return false;
          }

          @Override
          public double getFieldMin() {
            // Typed values cannot go below 0.
            return 0;
          }

          @Override
          public double getFieldMax() {
            return 1E100d;
          }

          @Override
          public double getFieldStep() {
            return 1;
          }

          @SuppressWarnings("deprecation")
          @Override
          public Formatter getFieldFormatter() {
            // Project-based formatter rebuilt on each call.
            return PropertyPanelUtils.getSystemUnitDependantFormatter(ProjectUtils
                .getProject());
          }

          @Override
          public String getFieldEditPresentationName() {
            return Resource.getLabel("modification_rsc");
          }
        };
      }

      @Override
      public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
        return new GeneticAlgorithmHelper() {

          @Override
          public double generateNewValue(Random random) {
            // Candidates in [0, 10000); a draw of 0.15 gives 1500.
            return random.nextDouble() * 10000d;
          }

          @Override
          public boolean isValueCorrect(double value) {
            // Rejects negatives and NaN.
            return value >= 0d;
          }

          @Override
          public double generateDefaultValue(Random random,
              ResultCarousel resultCarousel) {
            // Carousel value first, then the extremes 0 or 10000000000.
            if (!resultCarousel.isDemandingMostUnfavorableValue()) {
              return resultCarousel.getNextUnfavorableValue();
            } else if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
              return 0d;
            } else {
              return 10000000000d;
            }
          }
        };
      }
    };

  /**
   * Parameter descriptor of {@link RealNail#getImposedShear()}.
   */
  final ParameterDescriptor<RealNail> NAIL_IMPOSED_SHEAR
    = new ParameterDescriptor<RealNail>() {

      @Override
      public String getIdentifier() {
        return ParameterDescriptorUtils.getIdentifier(this);
      }

      @Override
      public String getName(RealNail provider) {
        // Fixed label for the imposed shear.
        return Resource.getLabel("rcis_unite_tip");
      }

      @Override
      public String getUnit(RealNail provider) {
        // Force unit of the current project; exceptions propagate.
        return ProjectUtils.getProject().getUnitSystem().getForceUnitString();
      }

      @Override
      public double getValue(RealNail provider) {
        return provider.getImposedShear();
      }

      @Override
      public void setValue(RealNail provider, double value) {
        // Only this nail's imposed shear changes.
        provider.setImposedShear(value);
      }

      @Override
      public boolean concerns(RealNail provider, Situation situation) {
        // Three conditions must all hold: the nail is enabled in the stage, its calculation rule
        // imposes the shear, and the nail is flagged as having variable shear.
        return situation.getStage().isReinforcementEnabled(provider.getGroup() == null
          ? provider.getSignature() : provider.getGroup().getSignature())
          && provider.getCalculationRule().isShearImposed()
          && provider.isVariableShear();
      }

      @Override
      public FieldHelper getFieldHelper() {
        return new FieldHelper() {

          @Override
          public boolean isBlankableField() {
            return false;
          }

          @Override
          public double getFieldMin() {
            // Typed values cannot go below 0.
            return 0;
          }

          @Override
          public double getFieldMax() {
            return 1E100d;
          }

          @Override
          public double getFieldStep() {
            return 1;
          }

          @SuppressWarnings("deprecation")
          @Override
          public Formatter getFieldFormatter() {
            // Project-based formatter rebuilt on each call.
            return PropertyPanelUtils.getSystemUnitDependantFormatter(ProjectUtils
                .getProject());
          }

          @Override
          public String getFieldEditPresentationName() {
            return Resource.getLabel("modification_rcis");
          }
        };
      }

      @Override
      public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
        return new GeneticAlgorithmHelper() {

          @Override
          public double generateNewValue(Random random) {
            // Candidates in [0, 10000); a draw of 0.02 gives 200.
            return random.nextDouble() * 10000d;
          }

          @Override
          public boolean isValueCorrect(double value) {
            // Rejects negatives and NaN.
            return value >= 0d;
          }

          @Override
          public double generateDefaultValue(Random random,
              ResultCarousel resultCarousel) {
            // Carousel value first, then the extremes 0 or 10000000000.
            if (!resultCarousel.isDemandingMostUnfavorableValue()) {
              return resultCarousel.getNextUnfavorableValue();
            } else if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
              return 0d;
            } else {
              return 10000000000d;
            }
          }
        };
      }
    };

  /**
   * Parameter descriptor of {@link RealNail#getPlasticizationMoment()}.
   */
  final ParameterDescriptor<RealNail> NAIL_PLASTICIZATION_MOMENT
    = new ParameterDescriptor<RealNail>() {

      @Override
      public String getIdentifier() {
        return ParameterDescriptorUtils.getIdentifier(this);
      }

      @Override
      public String getName(RealNail provider) {
        // Fixed label for the plasticization moment.
        return Resource.getLabel("moment_plastification_pas_unite");
      }

      @Override
      public String getUnit(RealNail provider) {
        // Moment unit of the current project; exceptions propagate.
        return ProjectUtils.getProject().getUnitSystem().getMomentUnitString();
      }

      @Override
      public double getValue(RealNail provider) {
        return provider.getPlasticizationMoment();
      }

      @Override
      public void setValue(RealNail provider, double value) {
        // Only this nail's plasticization moment changes.
        provider.setPlasticizationMoment(value);
      }

      @Override
      public boolean concerns(RealNail provider, Situation situation) {
        // Counts when the nail is enabled and its calculation rule computes the shear;
        // NAIL_RIGIDITY uses the same test, so both parameters are considered or skipped together.
        return situation.getStage().isReinforcementEnabled(provider.getGroup() == null
          ? provider.getSignature() : provider.getGroup().getSignature())
          && provider.getCalculationRule().isShearCalculated();
      }

      @Override
      public FieldHelper getFieldHelper() {
        return new FieldHelper() {

          @Override
          public boolean isBlankableField() {
            return false;
          }

          @Override
          public double getFieldMin() {
            // Typed values cannot go below 0.
            return 0;
          }

          @Override
          public double getFieldMax() {
            return 1E100d;
          }

          @Override
          public double getFieldStep() {
            return 1;
          }

          @Override
          public Formatter getFieldFormatter() {
            // Fixed two-decimal formatter, not tied to the project.
            return GUIFactory.DECIMAL_FORMATTER_00;
          }

          @Override
          public String getFieldEditPresentationName() {
            return Resource.getLabel("modification_moment_plastification");
          }
        };
      }

      @Override
      public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
        return new GeneticAlgorithmHelper() {

          @Override
          public double generateNewValue(Random random) {
            // Candidates in [0, 10000); a draw of 0.45 gives 4500.
            return random.nextDouble() * 10000d;
          }

          @Override
          public boolean isValueCorrect(double value) {
            // Rejects negatives and NaN.
            return value >= 0d;
          }

          @Override
          public double generateDefaultValue(Random random,
              ResultCarousel resultCarousel) {
            // Carousel value first, then the extremes 0 or 10000000000.
            if (!resultCarousel.isDemandingMostUnfavorableValue()) {
              return resultCarousel.getNextUnfavorableValue();
            } else if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
              return 0d;
            } else {
              return 10000000000d;
            }
          }
        };
      }
    };

  /**
   * Parameter descriptor of {@link RealNail#getEi()}.
   */
  final ParameterDescriptor<RealNail> NAIL_RIGIDITY
    = new ParameterDescriptor<RealNail>() {

      @Override
      public String getIdentifier() {
        return ParameterDescriptorUtils.getIdentifier(this);
      }

      @Override
      public String getName(RealNail provider) {
        // Fixed label for the nail rigidity.
        return Resource.getLabel("ei_tip");
      }

      @Override
      public String getUnit(RealNail provider) {
        // Stiffness unit of the current project; exceptions propagate.
        return ProjectUtils.getProject().getUnitSystem().getStiffnessUnitString();
      }

      @Override
      public double getValue(RealNail provider) {
        return provider.getEi();
      }

      @Override
      public void setValue(RealNail provider, double value) {
        // Only this nail's rigidity changes.
        provider.setEi(value);
      }

      @Override
      public boolean concerns(RealNail provider, Situation situation) {
        // Same test as the plasticization moment: enabled in the stage and shear calculated by the
        // rule.
        return situation.getStage().isReinforcementEnabled(provider.getGroup() == null
          ? provider.getSignature() : provider.getGroup().getSignature())
          && provider.getCalculationRule().isShearCalculated();
      }

      @Override
      public FieldHelper getFieldHelper() {
        return new FieldHelper() {

          @Override
          public boolean isBlankableField() {
            return false;
          }

          @Override
          public double getFieldMin() {
            // Typed values cannot go below 0.
            return 0;
          }

          @Override
          public double getFieldMax() {
            return 1E100d;
          }

          @Override
          public double getFieldStep() {
            return 1;
          }

          @Override
          public Formatter getFieldFormatter() {
            // Fixed two-decimal formatter.
            return GUIFactory.DECIMAL_FORMATTER_00;
          }

          @Override
          public String getFieldEditPresentationName() {
            return Resource.getLabel("modification_ei");
          }
        };
      }

      @Override
      public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
        return new GeneticAlgorithmHelper() {

          @Override
          public double generateNewValue(Random random) {
            // Candidates in [0, 10000); a draw of 0.6 gives 6000.
            return random.nextDouble() * 10000d;
          }

          @Override
          public boolean isValueCorrect(double value) {
            // Rejects negatives and NaN.
            return value >= 0d;
          }

          @Override
          public double generateDefaultValue(Random random,
              ResultCarousel resultCarousel) {
            // Carousel value first, then the extremes 0 or 10000000000.
            if (!resultCarousel.isDemandingMostUnfavorableValue()) {
              return resultCarousel.getNextUnfavorableValue();
            } else if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
              return 0d;
            } else {
              return 10000000000d;
            }
          }
        };
      }
    };

  /**
   * Parameter descriptor of {@link RealAnchor#getGroutedLength()}.
   */
  final ParameterDescriptor<RealAnchor> ANCHOR_GROUTED_LENGTH
    = new ParameterDescriptor<RealAnchor>() {

      @Override
      public String getIdentifier() {
        return ParameterDescriptorUtils.getIdentifier(this);
      }

      @Override
      public String getName(RealAnchor provider) {
        // Fixed label for the anchor's grouted length.
        return Resource.getLabel("longueur_scellee_m_tip");
      }

      @Override
      public String getUnit(RealAnchor provider) {
        // Length unit of the current project; exceptions propagate.
        return ProjectUtils.getProject().getUnitSystem().getLengthUnitString();
      }

      @Override
      public double getValue(RealAnchor provider) {
        return provider.getGroutedLength();
      }

      @Override
      public void setValue(RealAnchor provider, double value) {
        // Only the grouted part changes; the ungrouted length has its own descriptor.
        provider.setGroutedLength(value);
      }

      @Override
      public boolean concerns(RealAnchor provider, Situation situation) {
        // Anchor parameters have no extra condition: enabled status of the anchor or its group in
        // the stage decides.
        return situation.getStage().isReinforcementEnabled(provider.getGroup() == null
          ? provider.getSignature() : provider.getGroup().getSignature());
      }

      @Override
      public FieldHelper getFieldHelper() {
        return new FieldHelper() {

          @Override
          public boolean isBlankableField() {
            return false;
          }

          @Override
          public double getFieldMin() {
            return 0;
          }

          @Override
          public double getFieldMax() {
            return 1E100d;
          }

          @Override
          public double getFieldStep() {
            // Half-unit steps, as for the other lengths.
            return 0.5;
          }

          @Override
          public Formatter getFieldFormatter() {
            // Shared meter formatter constant, independent of the project.
            return PropertyPanel.METER_FORMATTER;
          }

          @Override
          public String getFieldEditPresentationName() {
            return Resource.getLabel("modification_longueur_scellee");
          }
        };
      }

      @Override
      public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
        return new GeneticAlgorithmHelper() {

          @Override
          public double generateNewValue(Random random) {
            // Candidates in [0, 100); a draw of 0.35 gives 35.
            return random.nextDouble() * 100d;
          }

          @Override
          public boolean isValueCorrect(double value) {
            // Rejects negative lengths and NaN.
            return value >= 0d;
          }

          @Override
          public double generateDefaultValue(Random random,
              ResultCarousel resultCarousel) {
            // Carousel value first, then the extremes 0 or 1000.
            if (!resultCarousel.isDemandingMostUnfavorableValue()) {
              return resultCarousel.getNextUnfavorableValue();
            } else if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
              return 0d;
            } else {
              return 1000d;
            }
          }
        };
      }
    };

  /**
   * Parameter descriptor of {@link RealAnchor#getUngroutedLength()}.
   */
  final ParameterDescriptor<RealAnchor> ANCHOR_UNGROUTED_LENGTH
    = new ParameterDescriptor<RealAnchor>() {

      @Override
      public String getIdentifier() {
        return ParameterDescriptorUtils.getIdentifier(this);
      }

      @Override
      public String getName(RealAnchor provider) {
        // Fixed label for the ungrouted length.
        return Resource.getLabel("longueur_libre_m_tip");
      }

      @Override
      public String getUnit(RealAnchor provider) {
        // Length unit of the current project; exceptions propagate.
        return ProjectUtils.getProject().getUnitSystem().getLengthUnitString();
      }

      @Override
      public double getValue(RealAnchor provider) {
        return provider.getUngroutedLength();
      }

      @Override
      public void setValue(RealAnchor provider, double value) {
        // Only the ungrouted length changes.
        provider.setUngroutedLength(value);
      }

      @Override
      public boolean concerns(RealAnchor provider, Situation situation) {
        // Enabled status of the anchor or its group in the stage decides.
        return situation.getStage().isReinforcementEnabled(provider.getGroup() == null
          ? provider.getSignature() : provider.getGroup().getSignature());
      }

      @Override
      public FieldHelper getFieldHelper() {
        return new FieldHelper() {

          @Override
          public boolean isBlankableField() {
            return false;
          }

          @Override
          public double getFieldMin() {
            return 0;
          }

          @Override
          public double getFieldMax() {
            return 1E100d;
          }

          @Override
          public double getFieldStep() {
            // Half-unit steps.
            return 0.5;
          }

          @Override
          public Formatter getFieldFormatter() {
            return PropertyPanel.METER_FORMATTER;
          }

          @Override
          public String getFieldEditPresentationName() {
            return Resource.getLabel("modification_longueur_libre");
          }
        };
      }

      @Override
      public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
        return new GeneticAlgorithmHelper() {

          @Override
          public double generateNewValue(Random random) {
            // Candidates in [0, 100); a draw of 0.08 gives 8.
            return random.nextDouble() * 100d;
          }

          @Override
          public boolean isValueCorrect(double value) {
            // Rejects negatives and NaN.
            return value >= 0d;
          }

          @Override
          public double generateDefaultValue(Random random,
              ResultCarousel resultCarousel) {
            // Carousel value first, then the extremes 0 or 1000.
            if (!resultCarousel.isDemandingMostUnfavorableValue()) {
              return resultCarousel.getNextUnfavorableValue();
            } else if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
              return 0d;
            } else {
              return 1000d;
            }
          }
        };
      }
    };

  /**
   * Parameter descriptor of {@link RealAnchor#getRqs()}.
   */
  final ParameterDescriptor<RealAnchor> ANCHOR_GROUT_RESISTANCE
    = new ParameterDescriptor<RealAnchor>() {

      @Override
      public String getIdentifier() {
        return ParameterDescriptorUtils.getIdentifier(this);
      }

      @Override
      public String getName(RealAnchor provider) {
        // Fixed label for the anchor's grout resistance.
        return Resource.getLabel("rqs_tirant");
      }

      @Override
      public String getUnit(RealAnchor provider) {
        // Force unit of the current project; exceptions propagate.
        return ProjectUtils.getProject().getUnitSystem().getForceUnitString();
      }

      @Override
      public double getValue(RealAnchor provider) {
        return provider.getRqs();
      }

      @Override
      public void setValue(RealAnchor provider, double value) {
        // Only this anchor's value changes.
        provider.setRqs(value);
      }

      @Override
      public boolean concerns(RealAnchor provider, Situation situation) {
        // Enabled status of the anchor or its group in the stage decides.
        return situation.getStage().isReinforcementEnabled(provider.getGroup() == null
          ? provider.getSignature() : provider.getGroup().getSignature());
      }

      @Override
      public FieldHelper getFieldHelper() {
        return new FieldHelper() {

          @Override
          public boolean isBlankableField() {
            return false;
          }

          @Override
          public double getFieldMin() {
            return 0;
          }

          @Override
          public double getFieldMax() {
            return 1E100d;
          }

          @Override
          public double getFieldStep() {
            return 1;
          }

          @Override
          public Formatter getFieldFormatter() {
            // Three-decimal formatter, one digit more than the other resistance fields.
            return GUIFactory.DECIMAL_FORMATTER_000;
          }

          @Override
          public String getFieldEditPresentationName() {
            return Resource.getLabel("modification_rqs_tirant");
          }
        };
      }

      @Override
      public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
        return new GeneticAlgorithmHelper() {

          @Override
          public double generateNewValue(Random random) {
            // Candidates in [0, 10000); a draw of 0.25 gives 2500.
            return random.nextDouble() * 10000d;
          }

          @Override
          public boolean isValueCorrect(double value) {
            // Rejects negatives and NaN.
            return value >= 0d;
          }

          @Override
          public double generateDefaultValue(Random random,
              ResultCarousel resultCarousel) {
            // Carousel value first, then the extremes 0 or 10000000000.
            if (!resultCarousel.isDemandingMostUnfavorableValue()) {
              return resultCarousel.getNextUnfavorableValue();
            } else if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
              return 0d;
            } else {
              return 10000000000d;
            }
          }
        };
      }
    };

  /**
   * Parameter descriptor of {@link RealAnchor#getTr()}.
   */
  final ParameterDescriptor<RealAnchor> ANCHOR_MAXIMAL_RESISTANCE
    = new ParameterDescriptor<RealAnchor>() {

      @Override
      public String getIdentifier() {
        return ParameterDescriptorUtils.getIdentifier(this);
      }

      @Override
      public String getName(RealAnchor provider) {
        // Fixed label for the anchor's Tr.
        return Resource.getLabel("tr_tirant");
      }

      @Override
      public String getUnit(RealAnchor provider) {
        // Force unit of the current project; exceptions propagate.
        return ProjectUtils.getProject().getUnitSystem().getForceUnitString();
      }

      @Override
      public double getValue(RealAnchor provider) {
        return provider.getTr();
      }

      @Override
      public void setValue(RealAnchor provider, double value) {
        // Only this anchor's Tr changes.
        provider.setTr(value);
      }

      @Override
      public boolean concerns(RealAnchor provider, Situation situation) {
        // Unlike the nail's Tr, there is no precalculation condition: an enabled anchor always
        // counts.
        return situation.getStage().isReinforcementEnabled(provider.getGroup() == null
          ? provider.getSignature() : provider.getGroup().getSignature());
      }

      @Override
      public FieldHelper getFieldHelper() {
        return new FieldHelper() {

          @Override
          public boolean isBlankableField() {
            return false;
          }

          @Override
          public double getFieldMin() {
            // Typed values cannot go below 0, unlike the nail's Tr field.
            return 0;
          }

          @Override
          public double getFieldMax() {
            return 1E100d;
          }

          @Override
          public double getFieldStep() {
            return 1;
          }

          @Override
          public Formatter getFieldFormatter() {
            return GUIFactory.DECIMAL_FORMATTER_00;
          }

          @Override
          public String getFieldEditPresentationName() {
            return Resource.getLabel("modification_tr_tirant");
          }
        };
      }

      @Override
      public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
        return new GeneticAlgorithmHelper() {

          @Override
          public double generateNewValue(Random random) {
            // Candidates in [0, 10000); a draw of 0.5 gives 5000.
            return random.nextDouble() * 10000d;
          }

          @Override
          public boolean isValueCorrect(double value) {
            // Rejects negatives and NaN.
            return value >= 0d;
          }

          @Override
          public double generateDefaultValue(Random random,
              ResultCarousel resultCarousel) {
            // Carousel value first, then the extremes 0 or 10000000000.
            if (!resultCarousel.isDemandingMostUnfavorableValue()) {
              return resultCarousel.getNextUnfavorableValue();
            } else if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
              return 0d;
            } else {
              return 10000000000d;
            }
          }
        };
      }
    };

  /**
   * Parameter descriptor of {@link RealStrip#getLength()}.
   */
  final ParameterDescriptor<RealStrip> STRIP_LENGTH
    = new ParameterDescriptor<RealStrip>() {

      @Override
      public String getIdentifier() {
        return ParameterDescriptorUtils.getIdentifier(this);
      }

      @Override
      public String getName(RealStrip provider) {
        // Fixed label for the strip length.
        return Resource.getLabel("longueur_bande_m_tip");
      }

      @Override
      public String getUnit(RealStrip provider) {
        // Length unit of the current project; exceptions propagate.
        return ProjectUtils.getProject().getUnitSystem().getLengthUnitString();
      }

      @Override
      public double getValue(RealStrip provider) {
        return provider.getLength();
      }

      @Override
      public void setValue(RealStrip provider, double value) {
        // Unlike the backfill and friction coefficients below, the length is written to this strip
        // only.
        provider.setLength(value);
      }

      @Override
      public boolean concerns(RealStrip provider, Situation situation) {
        // Enabled status of the strip or its group in the stage decides.
        return situation.getStage().isReinforcementEnabled(provider.getGroup() == null
          ? provider.getSignature() : provider.getGroup().getSignature());
      }

      @Override
      public FieldHelper getFieldHelper() {
        return new FieldHelper() {

          @Override
          public boolean isBlankableField() {
            return false;
          }

          @Override
          public double getFieldMin() {
            return 0;
          }

          @Override
          public double getFieldMax() {
            return 1E100d;
          }

          @Override
          public double getFieldStep() {
            // Half-unit steps, as for the other lengths.
            return 0.5;
          }

          @Override
          public Formatter getFieldFormatter() {
            return PropertyPanel.METER_FORMATTER;
          }

          @Override
          public String getFieldEditPresentationName() {
            return Resource.getLabel("modification_longueur_bande");
          }
        };
      }

      @Override
      public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
        return new GeneticAlgorithmHelper() {

          @Override
          public double generateNewValue(Random random) {
            // Candidates in [0, 100); a draw of 0.9 gives 90.
            return random.nextDouble() * 100d;
          }

          @Override
          public boolean isValueCorrect(double value) {
            // Rejects negatives and NaN.
            return value >= 0d;
          }

          @Override
          public double generateDefaultValue(Random random,
              ResultCarousel resultCarousel) {
            // Carousel value first, then the extremes 0 or 1000.
            if (!resultCarousel.isDemandingMostUnfavorableValue()) {
              return resultCarousel.getNextUnfavorableValue();
            } else if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
              return 0d;
            } else {
              return 1000d;
            }
          }
        };
      }
    };

  /**
   * Parameter descriptor of {@link RealStrip#getTr()}.
   */
  final ParameterDescriptor<RealStrip> STRIP_MAXIMAL_RESISTANCE
    = new ParameterDescriptor<RealStrip>() {

      @Override
      public String getIdentifier() {
        return ParameterDescriptorUtils.getIdentifier(this);
      }

      @Override
      public String getName(RealStrip provider) {
        // Fixed label for the strip's Tr.
        return Resource.getLabel("tr_bande");
      }

      @Override
      public String getUnit(RealStrip provider) {
        // Force unit of the current project; exceptions propagate.
        return ProjectUtils.getProject().getUnitSystem().getForceUnitString();
      }

      @Override
      public double getValue(RealStrip provider) {
        return provider.getTr();
      }

      @Override
      public void setValue(RealStrip provider, double value) {
        // Written to this strip only.
        provider.setTr(value);
      }

      @Override
      public boolean concerns(RealStrip provider, Situation situation) {
        // Enabled status of the strip or its group in the stage decides.
        return situation.getStage().isReinforcementEnabled(provider.getGroup() == null
          ? provider.getSignature() : provider.getGroup().getSignature());
      }

      @Override
      public FieldHelper getFieldHelper() {
        return new FieldHelper() {

          @Override
          public boolean isBlankableField() {
            return false;
          }

          @Override
          public double getFieldMin() {
            return 0;
          }

          @Override
          public double getFieldMax() {
            return 1E100d;
          }

          @Override
          public double getFieldStep() {
            return 1;
          }

          @Override
          public Formatter getFieldFormatter() {
            // Fixed two-decimal formatter.
            return GUIFactory.DECIMAL_FORMATTER_00;
          }

          @Override
          public String getFieldEditPresentationName() {
            return Resource.getLabel("modification_tr_bande");
          }
        };
      }

      @Override
      public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
        return new GeneticAlgorithmHelper() {

          @Override
          public double generateNewValue(Random random) {
            // Candidates in [0, 10000); a draw of 0.1 gives 1000.
            return random.nextDouble() * 10000d;
          }

          @Override
          public boolean isValueCorrect(double value) {
            // Rejects negatives and NaN.
            return value >= 0d;
          }

          @Override
          public double generateDefaultValue(Random random,
              ResultCarousel resultCarousel) {
            // Carousel value first, then the extremes 0 or 10000000000.
            if (!resultCarousel.isDemandingMostUnfavorableValue()) {
              return resultCarousel.getNextUnfavorableValue();
            } else if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
              return 0d;
            } else {
              return 10000000000d;
            }
          }
        };
      }
    };

  /**
   * Parameter descriptor of {@link Strip#getBackfillVolumicWeight()}, applied
   * to every strip of the project.
   */
  final ParameterDescriptor<RealStrip> STRIP_BACKFILL_VOLUMIC_WEIGHT
    = new ParameterDescriptor<RealStrip>() {

      @Override
      public String getIdentifier() {
        return ParameterDescriptorUtils.getIdentifier(this);
      }

      @Override
      public String getName(RealStrip provider) {
        // Fixed label for the strip backfill weight.
        return Resource.getLabel("poids_volumique_remblai_bande");
      }

      @Override
      public String getUnit(RealStrip provider) {
        // Volumic weight unit of the current project; exceptions propagate.
        return ProjectUtils.getProject().getUnitSystem().getVolumicWeightUnitString();
      }

      @Override
      public double getValue(RealStrip provider) {
        // The value is read from the given strip only, whereas setValue writes every strip, so
        // after a set all strips agree and any one of them gives the shared value.
        return provider.getBackfillVolumicWeight();
      }

      @Override
      public void setValue(RealStrip provider, double value) {
        // The provider is not written directly: the value goes to every Strip the project lists
        // among its reinforcements, so the backfill weight stays the same across strips; with no
        // strips listed, nothing changes.
        for (Strip strip : ProjectUtils.getProject().getReinforcements(Strip.class)) {
          strip.setBackfillVolumicWeight(value);
        }
      }

      @Override
      public boolean concerns(RealStrip provider, Situation situation) {
        // Relevance still depends on the given strip's own enabled status, even though the value
        // it controls is shared by all strips.
        return situation.getStage().isReinforcementEnabled(provider.getGroup() == null
          ? provider.getSignature() : provider.getGroup().getSignature());
      }

      @Override
      public FieldHelper getFieldHelper() {
        return new FieldHelper() {

          @Override
          public boolean isBlankableField() {
            return false;
          }

          @Override
          public double getFieldMin() {
            // Typed values cannot go below 0.
            return 0;
          }

          @Override
          public double getFieldMax() {
            return 1E100d;
          }

          @Override
          public double getFieldStep() {
            return 1;
          }

          @SuppressWarnings("deprecation")
          @Override
          public Formatter getFieldFormatter() {
            // Project-based formatter rebuilt on each call.
            return PropertyPanelUtils.getSystemUnitDependantFormatter(ProjectUtils
                .getProject());
          }

          @Override
          public String getFieldEditPresentationName() {
            return Resource.getLabel("modification_poids_volumique_remblai");
          }
        };
      }

      @Override
      public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
        return new GeneticAlgorithmHelper() {

          @Override
          public double generateNewValue(Random random) {
            // Candidates in [0, 50), the same range as the soil weights; a draw of 0.4 gives 20.
            return random.nextDouble() * 50d;
          }

          @Override
          public boolean isValueCorrect(double value) {
            // Rejects negatives and NaN.
            return value >= 0d;
          }

          @Override
          public double generateDefaultValue(Random random,
              ResultCarousel resultCarousel) {
            // Carousel value first, then the extremes 0 or 1000.
            if (!resultCarousel.isDemandingMostUnfavorableValue()) {
              return resultCarousel.getNextUnfavorableValue();
            } else if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
              return 0d;
            } else {
              return 1000d;
            }
          }
        };
      }
    };

  /**
   * Parameter descriptor of {@link Strip#getMu0()}, applied to every strip of
   * the project.
   */
  final ParameterDescriptor<RealStrip> STRIP_SURFACE_FRICTION_COEFFICIENT
    = new ParameterDescriptor<RealStrip>() {

      @Override
      public String getIdentifier() {
        return ParameterDescriptorUtils.getIdentifier(this);
      }

      @Override
      public String getName(RealStrip provider) {
        // Fixed label for the surface friction coefficient.
        return Resource.getLabel("mu0_bande");
      }

      @Override
      public String getUnit(RealStrip provider) {
        // The coefficient has no unit, so an empty string is returned without consulting the
        // project.
        return "";
      }

      @Override
      public double getValue(RealStrip provider) {
        // Read from this strip; setValue keeps every strip equal, so any strip gives the shared
        // value.
        return provider.getMu0();
      }

      @Override
      public void setValue(RealStrip provider, double value) {
        // Written to every Strip of the project rather than only the provider; an empty
        // reinforcement list leaves everything unchanged.
        for (Strip strip : ProjectUtils.getProject().getReinforcements(Strip.class)) {
          strip.setMu0(value);
        }
      }

      @Override
      public boolean concerns(RealStrip provider, Situation situation) {
        // Enabled status of the given strip or its group decides, although the value applies to
        // all strips.
        return situation.getStage().isReinforcementEnabled(provider.getGroup() == null
          ? provider.getSignature() : provider.getGroup().getSignature());
      }

      @Override
      public FieldHelper getFieldHelper() {
        return new FieldHelper() {

          @Override
          public boolean isBlankableField() {
            return false;
          }

          @Override
          public double getFieldMin() {
            return 0;
          }

          @Override
          public double getFieldMax() {
            return 1E100d;
          }

          @Override
          public double getFieldStep() {
            // A step of 1 is coarse next to the generated range of [0, 2).
            return 1;
          }

          @Override
          public Formatter getFieldFormatter() {
            // Fixed two-decimal formatter, enough for a coefficient such as 1.25.
            return GUIFactory.DECIMAL_FORMATTER_00;
          }

          @Override
          public String getFieldEditPresentationName() {
            return Resource.getLabel("modification_mu0");
          }
        };
      }

      @Override
      public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
        return new GeneticAlgorithmHelper() {

          @Override
          public double generateNewValue(Random random) {
            // Candidates in [0, 2); a draw of 0.6 gives 1.2.
            return random.nextDouble() * 2d;
          }

          @Override
          public boolean isValueCorrect(double value) {
            // Rejects negatives and NaN.
            return value >= 0d;
          }

          @Override
          public double generateDefaultValue(Random random,
              ResultCarousel resultCarousel) {
            // Carousel value first, then a tendency extreme.
            if (!resultCarousel.isDemandingMostUnfavorableValue()) {
              return resultCarousel.getNextUnfavorableValue();
            } else if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
              return 0d;
            } else {
              // The unfavorable extreme is 10, scaled to a coefficient rather than the 1000 used
              // for weights and lengths.
              return 10d;
            }
          }
        };
      }
    };

  /**
   * Parameter descriptor of {@link Strip#getMu1()}, applied to every strip of
   * the project.
   */
  final ParameterDescriptor<RealStrip> STRIP_DEPTH_FRICTION_COEFFICIENT
    = new ParameterDescriptor<RealStrip>() {

      @Override
      public String getIdentifier() {
        return ParameterDescriptorUtils.getIdentifier(this);
      }

      @Override
      public String getName(RealStrip provider) {
        // Fixed label for the depth friction coefficient.
        return Resource.getLabel("mu1_bande");
      }

      @Override
      public String getUnit(RealStrip provider) {
        // Unitless, so the project is not consulted.
        return "";
      }

      @Override
      public double getValue(RealStrip provider) {
        // Read from this strip; the shared write below keeps all strips equal.
        return provider.getMu1();
      }

      @Override
      public void setValue(RealStrip provider, double value) {
        // Written to every Strip of the project, as for the surface coefficient.
        for (Strip strip : ProjectUtils.getProject().getReinforcements(Strip.class)) {
          strip.setMu1(value);
        }
      }

      @Override
      public boolean concerns(RealStrip provider, Situation situation) {
        // Enabled status of the given strip or its group decides.
        return situation.getStage().isReinforcementEnabled(provider.getGroup() == null
          ? provider.getSignature() : provider.getGroup().getSignature());
      }

      @Override
      public FieldHelper getFieldHelper() {
        return new FieldHelper() {

          @Override
          public boolean isBlankableField() {
            return false;
          }

          @Override
          public double getFieldMin() {
            return 0;
          }

          @Override
          public double getFieldMax() {
            return 1E100d;
          }

          @Override
          public double getFieldStep() {
            // A step of 1 for a coefficient generated in [0, 2).
            return 1;
          }

          @Override
          public Formatter getFieldFormatter() {
            return GUIFactory.DECIMAL_FORMATTER_00;
          }

          @Override
          public String getFieldEditPresentationName() {
            return Resource.getLabel("modification_mu1");
          }
        };
      }

      @Override
      public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
        return new GeneticAlgorithmHelper() {

          @Override
          public double generateNewValue(Random random) {
            // Candidates in [0, 2); a draw of 0.25 gives 0.5.
            return random.nextDouble() * 2d;
          }

          @Override
          public boolean isValueCorrect(double value) {
            // Rejects negatives and NaN.
            return value >= 0d;
          }

          @Override
          public double generateDefaultValue(Random random,
              ResultCarousel resultCarousel) {
            // Carousel value first, then the extremes 0 or 10.
            if (!resultCarousel.isDemandingMostUnfavorableValue()) {
              return resultCarousel.getNextUnfavorableValue();
            } else if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
              return 0d;
            } else {
              return 10d;
            }
          }
        };
      }
    };

  /**
   * Parameter descriptor of {@link RealStrut#getTr()}.
   */
  final ParameterDescriptor<RealStrut> STRUT_MAXIMAL_RESISTANCE
    = new ParameterDescriptor<RealStrut>() {

      @Override
      public String getIdentifier() {
        return ParameterDescriptorUtils.getIdentifier(this);
      }

      @Override
      public String getName(RealStrut provider) {
        // Fixed label for the strut's Tr.
        return Resource.getLabel("tr_buton");
      }

      @Override
      public String getUnit(RealStrut provider) {
        // Force unit of the current project; exceptions propagate.
        return ProjectUtils.getProject().getUnitSystem().getForceUnitString();
      }

      @Override
      public double getValue(RealStrut provider) {
        return provider.getTr();
      }

      @Override
      public void setValue(RealStrut provider, double value) {
        // Written to this strut only.
        provider.setTr(value);
      }

      @Override
      public boolean concerns(RealStrut provider, Situation situation) {
        // Enabled status of the strut or its group in the stage decides.
        return situation.getStage().isReinforcementEnabled(provider.getGroup() == null
          ? provider.getSignature() : provider.getGroup().getSignature());
      }

      @Override
      public FieldHelper getFieldHelper() {
        return new FieldHelper() {

          @Override
          public boolean isBlankableField() {
            return false;
          }

          @Override
          public double getFieldMin() {
            // Typed values cannot go below 0.
            return 0;
          }

          @Override
          public double getFieldMax() {
            return 1E100d;
          }

          @Override
          public double getFieldStep() {
            return 1;
          }

          @Override
          public Formatter getFieldFormatter() {
            // Fixed two-decimal formatter.
            return GUIFactory.DECIMAL_FORMATTER_00;
          }

          @Override
          public String getFieldEditPresentationName() {
            return Resource.getLabel("modification_tr_buton");
          }
        };
      }

      @Override
      public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
        return new GeneticAlgorithmHelper() {

          @Override
          public double generateNewValue(Random random) {
            // Candidates in [0, 10000); a draw of 0.05 gives 500.
            return random.nextDouble() * 10000d;
          }

          @Override
          public boolean isValueCorrect(double value) {
            // Rejects negatives and NaN.
            return value >= 0d;
          }

          @Override
          public double generateDefaultValue(Random random,
              ResultCarousel resultCarousel) {
            // Carousel value first, then the extremes 0 or 10000000000.
            if (!resultCarousel.isDemandingMostUnfavorableValue()) {
              return resultCarousel.getNextUnfavorableValue();
            } else if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
              return 0d;
            } else {
              return 10000000000d;
            }
          }
        };
      }
    };

}
