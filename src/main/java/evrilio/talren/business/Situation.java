package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.Sequence;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.business.result.VariabilityResultManager;
import evrilio.talren.business.variability.SensibilityStudyType;
import evrilio.talren.business.variability.StudyType;
import evrilio.talren.business.variability.VariableParameter;

/**
 * Situation calcul
 * Extends de l'interface de lecture seule ReadOnlySituation et liée à chaque étape (donnée/résultat)
 * 
 */
public interface Situation extends ReadOnlySituation, Commentable, XMLExportablePrototype
{
  /*
   * Modification des données générales
   */

  @Override
  public Stage getStage();

  /**
   * @param name
   */
  public void setName(final String name);

  /**
   * @param wallStabilityCalculationType
   */
  public void setWallStabilityCalculationType(final WallStabilityCalculationType wallStabilityCalculationType);

  /**
   * @param calculationMethod
   */
  public void setCalculationMethod(CalculationMethod calculationMethod);

  /**
   * @param soilConsiderationType
   */
  public void setSoilConsiderationType(final SoilConsiderationType soilConsiderationType);

  /**
   * Retourne le jeu de coefficients de sécurité associé à la situation
   * 
   * @return SafetyFactorSet
   */
  @Override
  public SafetyFactorSet getSafetyFactorSet();

  /**
   * @param safetyFactorSet
   */
  public void setSafetyFactorSet(final SafetyFactorSet safetyFactorSet);

  /*
   * Modification des données sismiques
   */

  /**
   * Initialise la valeur de ahg si les caractéristiques du séisme n'ont pas été définies, réinitialise les valeurs si
   * elles ont été définies
   * 
   * @param seismicCharacteristicsDefined
   */
  public void setSeismicCharacteristicsDefined(final boolean seismicCharacteristicsDefined);

  /**
   * @param ahgCoefficient
   */
  public void setAhgCoefficient(final double ahgCoefficient);

  /**
   * @param avgCoefficient
   */
  public void setAvgCoefficient(final double avgCoefficient);

  // EC8
  /**
   * @param automaticSearchOfMostCriticalSeismicCombination
   */
  public void setAutomaticSearchOfMostCriticalSeismicCombination(
      final boolean automaticSearchOfMostCriticalSeismicCombination);

  /**
   * @param automaticSearchOfDestabilizingAcceleration
   */
  public void setAutomaticSearchOfDestabilizingAcceleration(final boolean automaticSearchOfDestabilizingAcceleration);

  /*
   * Modification des données de surfaces de rupture
   */

  /**
   * Initialise le type de la surface de rupture
   * 
   * @param failureSurfaceType Le type de la surface de rupture
   */
  public void setFailureSurfaceType(final FailureSurfaceType failureSurfaceType);

  /**
   * Initialise le nombre d'intervalles dans lesquels on recherche le centre de la surface de rupture
   * 
   * @param intervalCount Le nombre d'intervalles
   */
  public void setIntervalCount(final int intervalCount);

  /**
   * Initialise l'augmentation minimale du rayon du cercle de rupture quand une couche est traversée
   * 
   * @param incrementOnRadius L'augmentation minimale du rayon du cercle de rupture quand une couche est traversée
   */
  public void setIncrementOnRadius(final double incrementOnRadius);

  /**
   * @param incrementOnRadiusEntered
   */
  public void setIncrementOnRadiusEntered(final boolean incrementOnRadiusEntered);

  /**
   * Initialise la valeur limite de l'abscisse d'émergence sur le talus
   * 
   * @param limitEmergenceAbscissa La valeur limite de l'abscisse d'émergence sur le talus
   */
  public void setLimitEmergenceAbscissa(final double limitEmergenceAbscissa);

  /**
   * @param limitEmergenceAbscissaEntered
   */
  public void setLimitEmergenceAbscissaEntered(boolean limitEmergenceAbscissaEntered);

  /**
   * Initialise la méthode de recherche de surface de rupture circulaire
   * 
   * @param circularSearchType La méthode de recherche de surface de rupture circulaire
   */
  public void setCircularSearchType(final CircularSearchType circularSearchType);

  /**
   * Initialise le point de passage imposé
   * 
   * @param imposedPassagePoint Le point de passage imposé
   */
  public void setImposedPassagePoint(final Point2D imposedPassagePoint);

  /**
   * Initialise le point de passage imposé \u00E0 partir de ses coordonn\u00E9es
   * 
   * @param x L'abscisse du point de passage imposé
   * @param y L'ordonnée du point de passage imposé
   */
  public void setImposedPassagePoint(final double x, final double y);

  /**
   * @param imposedPassagePointX
   */
  public void setImposedPassagePointX(final double imposedPassagePointX);

  /**
   * @param imposedPassagePointY
   */
  public void setImposedPassagePointY(final double imposedPassagePointY);

  /**
   * @param imposedPassagePointXEntered
   */
  public void setImposedPassagePointXEntered(boolean imposedPassagePointXEntered);

  /**
   * @param imposedPassagePointYEntered
   */
  public void setImposedPassagePointYEntered(boolean imposedPassagePointYEntered);

  /**
   * Retourne la couche de sol assignée au sméma \u2013 cermext uniquement
   * 
   * @return assignedSoilLayer
   */
  @Override
  public SoilLayer getAssignedSoilLayer();

  /**
   * Initialise la couche de sol assignée au sméma \u2013 cermext uniquement
   * 
   * @param assignedSoilLayer La couche de sol assignée au sméma
   */
  public void setAssignedSoilLayer(SoilLayer assignedSoilLayer);

  /**
   * @param substratumAssigned
   */
  public void setSubstratumAssigned(boolean substratumAssigned);

  /**
   * Initialise le point de départ de génération de surfaces
   * 
   * @param startPoint Le point de départ de génération de surfaces
   */
  public void setStartPoint(final Point2D startPoint);

  /**
   * Initialise le point de départ de génération de surfaces à partir de ses coordonnées
   * 
   * @param x L'abscisse du point de départ de génération de surfaces
   * @param y L'ordonnée du point de départ de génération de surfaces
   */
  public void setStartPoint(final double x, final double y);

  /**
   * @param startPointX
   */
  public void setStartPointX(final double startPointX);

  /**
   * @param startPointY
   */
  public void setStartPointY(final double startPointY);

  /**
   * @param startPointXEntered
   */
  public void setStartPointXEntered(boolean startPointXEntered);

  /**
   * @param startPointYEntered
   */
  public void setStartPointYEntered(boolean startPointYEntered);

  /**
   * @param xIncrement
   */
  public void setXIncrement(final double xIncrement);

  /**
   * @param xIncrementEntered
   */
  public void setXIncrementEntered(boolean xIncrementEntered);

  /**
   * @param yIncrement
   */
  public void setYIncrement(final double yIncrement);

  /**
   * @param yIncrementEntered
   */
  public void setYIncrementEntered(boolean yIncrementEntered);

  /**
   * @param angleAlongX
   */
  public void setAngleAlongX(final double angleAlongX);

  /**
   * @param angleAlongY
   */
  public void setAngleAlongY(final double angleAlongY);

  /**
   * @param xCenterCount
   */
  public void setXCenterCount(final int xCenterCount);

  /**
   * @param xCenterCountEntered
   */
  public void setXCenterCountEntered(boolean xCenterCountEntered);

  /**
   * @param yCenterCount
   */
  public void setYCenterCount(final int yCenterCount);

  /**
   * @param yCenterCountEntered
   */
  public void setYCenterCountEntered(boolean yCenterCountEntered);

  /**
   * @param incrementOnRadiusCount
   */
  public void setIncrementOnRadiusCount(final int incrementOnRadiusCount);

  /**
   * @param incrementOnRadiusCountEntered
   */
  public void setIncrementOnRadiusCountEntered(boolean incrementOnRadiusCountEntered);

  /**
   * Retourne le point de la surface de rupture d'indice indiqué
   * 
   * @param index L'indice du point à retourner
   * @return Le point de la surface de rupture d'indice indiqué
   */
  @Override
  public PolygonalSurfacePoint getPolygonalSurfacePoint(final int index);

  /**
   * @return Sequence<PolygonalSurfacePoint> polygonalSurfacePoints
   */
  @Override
  public Sequence<PolygonalSurfacePoint> getPolygonalSurfacePoints();

  /**
   * Ajoute le point de surface de rupture polygonale en fin de liste
   * 
   * @param polygonalSurfacePoint Le point de surface de rupture polygonale
   */
  public void addPolygonalSurfacePoint(final PolygonalSurfacePoint polygonalSurfacePoint);

  /**
   * Ajoute le point de surface de rupture polygonale à la position indiquée
   * 
   * @param polygonalSurfacePoint Le point de surface de rupture polygonale
   * @param index                 L'indice auquel placer polygonalSurfacePoint
   */
  public void addPolygonalSurfacePoint(final PolygonalSurfacePoint polygonalSurfacePoint, final int index);

  /**
   * Intervertie les indices de deux polygonalSurfacePoints
   * 
   * @param polygonalSurfacePoint1
   * @param polygonalSurfacePoint2
   */
  public void switchPolygonalSurfacePoints(PolygonalSurfacePoint polygonalSurfacePoint1,
      PolygonalSurfacePoint polygonalSurfacePoint2);

  /**
   * Supprime le point de la surface de rupture polygonale situé à l'indice indiqué
   * 
   * @param index L'indice de suppression du point de surface de rupture polygonale
   */
  public void removePolygonalSurfacePoint(final int index);

  /**
   * Supprime le point indiqué de la surface de rupture polygonale
   * 
   * @param polygonalSurfacePoint
   */
  public void removePolygonalSurfacePoint(final PolygonalSurfacePoint polygonalSurfacePoint);

  /**
   * Supprime tous les points de la surface de rupture polygonale
   */
  public void removePolygonalSurfacePoints();

  /**
   * Initialise le type d'intervalle de la partie prescrite
   * 
   * @param inputIntervalType
   */
  public void setInputIntervalType(final IntervalType inputIntervalType);

  /**
   * Initialise le point de gauche de la partie prescrite
   * 
   * @param inputIntervalLeftPoint
   */
  public void setLeftInputIntervalPoint(final Point2D inputIntervalLeftPoint);

  /**
   * Initialise le point de gauche de la partie prescrite
   * 
   * @param x
   * @param y
   */
  public void setLeftInputIntervalPoint(final double x, final double y);

  /**
   * @param leftInputIntervalPointX
   */
  public void setLeftInputIntervalPointX(final double leftInputIntervalPointX);

  /**
   * @param leftInputIntervalPointY
   */
  public void setLeftInputIntervalPointY(final double leftInputIntervalPointY);

  /**
   * @param leftInputIntervalPointXEntered
   */
  public void setLeftInputIntervalPointXEntered(boolean leftInputIntervalPointXEntered);

  /**
   * @param leftInputIntervalPointYEntered
   */
  public void setLeftInputIntervalPointYEntered(boolean leftInputIntervalPointYEntered);

  /**
   * Ajoute le point de droite de la partie prescrite
   * 
   * 
   * @param inputIntervalRightPoint
   */
  public void setRightInputIntervalPoint(final Point2D inputIntervalRightPoint);

  /**
   * Ajoute le point de droite de la partie prescrite
   * 
   * @param x
   * @param y
   */
  public void setRightInputIntervalPoint(final double x, final double y);

  /**
   * @param rightInputIntervalPointX
   */
  public void setRightInputIntervalPointX(final double rightInputIntervalPointX);

  /**
   * @param rightInputIntervalPointY
   */
  public void setRightInputIntervalPointY(final double rightInputIntervalPointY);

  /**
   * @param rightInputIntervalPointXEntered
   */
  public void setRightInputIntervalPointXEntered(boolean rightInputIntervalPointXEntered);

  /**
   * @param rightInputIntervalPointYEntered
   */
  public void setRightInputIntervalPointYEntered(boolean rightInputIntervalPointYEntered);

  /**
   * Ajoute le type d'intervalle de la partie libre
   * 
   * @param outputIntervalType
   */
  public void setOutputIntervalType(final IntervalType outputIntervalType);

  /**
   * Ajoute le point de gauche de la partie libre
   * 
   * @param outputIntervalLeftPoint
   */
  public void setLeftOutputIntervalPoint(final Point2D outputIntervalLeftPoint);

  /**
   * Ajoute le point de gauche de la partie libre (en passant les coordonnées :)
   * 
   * @param x
   * @param y
   */
  public void setLeftOutputIntervalPoint(final double x, final double y);

  /**
   * @param leftOutputIntervalPointX
   */
  public void setLeftOutputIntervalPointX(final double leftOutputIntervalPointX);

  /**
   * @param leftOutputIntervalPointY
   */
  public void setLeftOutputIntervalPointY(final double leftOutputIntervalPointY);

  /**
   * @param leftOutputIntervalPointXEntered
   */
  public void setLeftOutputIntervalPointXEntered(boolean leftOutputIntervalPointXEntered);

  /**
   * @param leftOutputIntervalPointYEntered
   */
  public void setLeftOutputIntervalPointYEntered(boolean leftOutputIntervalPointYEntered);

  /**
   * Ajoute le point de droite de la partie libre
   * 
   * @param outputIntervalRightPoint
   */
  public void setRightOutputIntervalPoint(final Point2D outputIntervalRightPoint);

  /**
   * Ajoute le point de droite de la partie libre
   * 
   * @param x
   * @param y
   */
  public void setRightOutputIntervalPoint(final double x, final double y);

  /**
   * @param rightOutputIntervalPointX
   */
  public void setRightOutputIntervalPointX(final double rightOutputIntervalPointX);

  /**
   * @param rightOutputIntervalPointY
   */
  public void setRightOutputIntervalPointY(final double rightOutputIntervalPointY);

  /**
   * @param rightOutputIntervalPointXEntered
   */
  public void setRightOutputIntervalPointXEntered(boolean rightOutputIntervalPointXEntered);

  /**
   * @param rightOutputIntervalPointYEntered
   */
  public void setRightOutputIntervalPointYEntered(boolean rightOutputIntervalPointYEntered);

  /**
   * Ajoute le nombre de division de la partie prescrite
   * 
   * @param inputIntervalDivisionCount
   */
  public void setInputIntervalDivisionCount(final int inputIntervalDivisionCount);

  /**
   * @param inputIntervalDivisionCountEntered
   */
  public void setInputIntervalDivisionCountEntered(boolean inputIntervalDivisionCountEntered);

  /**
   * Ajoute le nombre de division de la partie libre
   * 
   * @param outputIntervalDivisionCount
   */
  public void setOutputIntervalDivisionCount(final int outputIntervalDivisionCount);

  /**
   * @param outputIntervalDivisionCountEntered
   */
  public void setOutputIntervalDivisionCountEntered(boolean outputIntervalDivisionCountEntered);

  /**
   * Ajoute la direction de concavité
   * 
   * @param concavityDirection
   */
  public void setConcavityDirection(final ConcavityDirection concavityDirection);

  /**
   * Ajoute le critère de précision
   * 
   * @param accuracyOnRadius
   */
  public void setAccuracyOnRadius(final double accuracyOnRadius);

  /**
   * Ajoute la valeur du paramètre activant ou non l'ajustement automatique du rayon du cercle minimal comme surface de
   * rupture
   * 
   * @param accuracyOnRadiusAdjustmentEnabled
   */
  public void setAccuracyOnRadiusAdjustmentEnabled(final boolean accuracyOnRadiusAdjustmentEnabled);

  /**
   * Ajoute la valeur du paramètre qui règle l'ajustement automatique du rayon du cercle minimal comme surface de
   * rupture
   * 
   * @param accuracyOnRadiusAdjustmentFactor
   */
  public void setAccuracyOnRadiusAdjustmentFactor(final double accuracyOnRadiusAdjustmentFactor);

  /**
   * Ajoute le type d'afficheur
   * 
   * @param scanType
   */
  public void setScanType(final ScanType scanType);

  /**
   * @param maximalCenterAngle
   */
  public void setMaximalCenterAngle(final double maximalCenterAngle);

  /**
   * @param centerAngle
   */
  public void setCenterAngle(final double centerAngle);

  /**
   * @param centerAngleEntered
   */
  public void setCenterAngleEntered(boolean centerAngleEntered);

  /**
   * @param xF
   */
  public void setXF(final double xF);

  /**
   * @param xFFromCalculation
   */
  public void setXFFromCalculation(final double xFFromCalculation);

  /**
   * @param gammaRd
   */
  public void setGammaRd(final double gammaRd);

  /**
   * @param gammaRdDeterminationType
   */
  public void setGammaRdDeterminationType(final GammaRdDeterminationType gammaRdDeterminationType);

  /**
   * @param sliceCount
   */
  public void setSliceCount(final int sliceCount);

  /**
   * @param tgAlphaExponent
   */
  public void setTgAlphaExponent(final TgAlphaExponent tgAlphaExponent);

  /**
   * Retourne la condition associée à la couche de sol d'indice indiqué
   * 
   * @param index L'indice de la couche de sol dont on recherche la condition associée
   * @return La condition associée à la couche de sol d'indice indiqué
   */
  @Override
  public SoilLayerCondition getSoilLayerCondition(final int index);

  /**
   * @return soilLayerConditions
   */
  @Override
  public Sequence<SoilLayerCondition> getSoilLayerConditions();

  /**
   * Ajoute une condition sur une couche de sol
   */
  public void addSoilLayerCondition();

  /**
   * Ajoute la condition indiquée à la liste des conditions sur les couches de sol
   * 
   * @param soilLayerCondition La condition indiquée à la liste des conditions
   */
  public void addSoilLayerCondition(final SoilLayerCondition soilLayerCondition);

  /**
   * Intervertie l'ordre de deux soilLayerConditions
   * 
   * @param condition1
   * @param condition2
   */
  public void switchSoilLayerConditions(SoilLayerCondition condition1, SoilLayerCondition condition2);

  /**
   * Supprime la condition sur la couche de sol à l'indice indiqué
   * 
   * @param index L'indice de la condition sur couche de sol qu'on supprime
   */
  public void removeSoilLayerCondition(final int index);

  /**
   * Supprime toutes les conditions sur les couches de sol
   */
  public void removeSoilLayerConditions();

  /**
   * Initialise la relation entre les conditions sur les couches de sol
   * 
   * @param soilLayerConditionRelation La relation entre les conditions sur les couches de sol
   */
  public void setSoilLayerConditionRelation(final SoilLayerConditionRelation soilLayerConditionRelation);

  /**
   * @param xFSearchType
   */
  public void setXFSearchType(final XFSearchType xFSearchType);

  /*
   * Modification des données de résultats de stabilité
   */

  @Override
  public StabilityResultManager getStabilityResultManager();

  @Override
  public VariabilityResultManager getVariabilityResultManager();

  /**
   * Ajoute un paramètre variable à l'étude de variabilité
   * 
   * @param variableParameter Le paramètre variable à ajouter à l'étude de variabilité
   */
  public void addVariableParameter(final VariableParameter variableParameter);

  /**
   * Ajoute un paramètre variable à l'étude de variabilité à l'indice indiqué
   * 
   * @param variableParameter Le paramètre variable à ajouter à l'étude de variabilité
   * @param index             L'indice auquel ajouter le paramètre variable à l'étude de variabilité
   */
  public void addVariableParameter(final VariableParameter variableParameter, final int index);

  /**
   * Retire le paramètre variable spécifié à l'étude de variabilité
   * 
   * @param variableParameter Le paramètre variable à retirer de l'étude de variabilité
   */
  public void removeVariableParameter(final VariableParameter variableParameter);

  /**
   * Retire le paramètre variable spécifié à l'étude de variabilité
   * 
   * @param index L'indice auquel retirer le paramètre variable à l'étude de variabilité
   */
  public VariableParameter removeVariableParameter(final int index);

  /**
   * Retire tous les paramètres variables à l'étude de variabilité
   */
  public void removeVariableParameters();

  /**
   * @param studyType
   */
  public void setStudyType(final StudyType studyType);

  /**
   * @param sensibilityStudyType
   */
  public void setSensibilityStudyType(final SensibilityStudyType sensibilityStudyType);

  /**
   * Supprime les chargements des fichiers binaires de résultat associés à la situation
   * 
   * 
   * @return boolean
   */
  public boolean removeResultFiles();

  /*
   * Modification des données de poussée de terre
   */

  /**
   * Initialise la prise en compte des chargements pour Xq
   * 
   * @param loadSignature
   * @param loadEnabledForXQ
   */
  public void setLoadEnabledForXQ(final LoadSignature loadSignature, final boolean loadEnabledForXQ);

  /**
   * Initialise la prise en compte du poids de la couronne pour Xq ou non
   * 
   * @param xQConsiderationType
   */
  public void setXQConsiderationType(final XQConsiderationType xQConsiderationType);

  /**
   * @param reinforcementSignature
   * @param nailHeadStressProcessType
   */
  public void setHeadStressProcessTypeForNail(final ReinforcementSignature reinforcementSignature,
      final NailHeadStressProcessType nailHeadStressProcessType);

  /**
   * @param reinforcementSignature
   * @param axialHeadStress
   */
  public void setAxialHeadStressForNail(final ReinforcementSignature reinforcementSignature,
      final double axialHeadStress);

  /**
   * @return referenceSituation
   */
  @Override
  public Situation getReferenceSituation();

  /**
   * @param referenceSituation
   */
  public void setReferenceSituation(final Situation referenceSituation);

  /**
   * @param parametricalAnalysis
   */
  public void setParametricalAnalysis(final ParametricalAnalysis parametricalAnalysis);

  /**
   * Initialise le type de pression de terre utilisé pour le talus sans prise en compte des soutènements
   * 
   * @param earthPressureType
   */
  public void setEarthPressureType(final EarthPressureType earthPressureType);

  /**
   * Retourne le point de la plage de valeurs de pression de terre d'indice indiqué
   * 
   * @param index L'indice du point à retourner
   * @return Le point de la plage de valeurs de pression de terre d'indice indiqué
   */
  @Override
  public EarthPressureRangePoint getEarthPressureRangePoint(final int index);

  /**
   * @return earthPressureRangePoints
   */
  @Override
  public Sequence<EarthPressureRangePoint> getEarthPressureRangePoints();

  /**
   * Ajoute le point de la plage de valeurs de pression de terre en fin de liste
   * 
   * @param earthPressureRangePoint Le point de la plage de valeurs de pression de terre
   */
  public void addEarthPressureRangePoint(final EarthPressureRangePoint earthPressureRangePoint);

  /**
   * Ajoute le point de la plage de valeurs de pression de terre à la position indiquée
   * 
   * @param earthPressureRangePoint Le point de la plage de valeurs de pression de terre
   * @param index                   L'indice auquel placer earthPressureRangePoint
   */
  public void addEarthPressureRangePoint(final EarthPressureRangePoint earthPressureRangePoint, final int index);

  /**
   * Intervertie les indices de deux earthPressureRangePoint
   * 
   * @param earthPressureRangePoint1
   * @param earthPressureRangePoint2
   */
  public void switchEarthPressureRangePoints(EarthPressureRangePoint earthPressureRangePoint1,
      EarthPressureRangePoint earthPressureRangePoint2);

  /**
   * Supprime le point de la plage de valeurs de pression de terre situé à l'indice indiqué
   * 
   * @param index L'indice de suppression du point de la plage de valeurs de pression de terre
   */
  public void removeEarthPressureRangePoint(final int index);

  /**
   * Supprime le point indiqué de la plage de valeurs de pression de terre
   * 
   * @param earthPressureRangePoint
   */
  public void removeEarthPressureRangePoint(final EarthPressureRangePoint earthPressureRangePoint);

  /**
   * Supprime tous les points de la plage de valeurs de pression de terre
   */
  public void removeEarthPressureRangePoints();

  /**
   * Retourne la définition de couche de sol associée à la surface de rupture de calcul de pression de terre sans
   * soutènement utilisée
   * 
   * @param soilLayer
   * @return soilLayerCondition
   */
  @Override
  public default EarthPressureSoilLayerDefinition getEarthPressureSoilLayerDefinitionForSoilLayer(
      final ReadOnlySoilLayer soilLayer)
  {
    // Passing null for both vertices asks the two-vertex overload for the definition without
    // limiting it to a segment, so this default adds no behaviour of its own. An implementation
    // that rejects null vertices would make this one-argument form throw, so the three-argument
    // overload must accept null for both startVertex and endVertex.
    return getEarthPressureSoilLayerDefinitionForSoilLayer(soilLayer, null, null);
  }

  /**
   * Retourne la définition de couche de sol associée à la surface de rupture de calcul de pression de terre sans
   * soutènement utilisée
   * 
   * @param soilLayer
   * @param startVertex
   * @param endVertex
   * @return soilLayerCondition
   */
  @Override
  public EarthPressureSoilLayerDefinition getEarthPressureSoilLayerDefinitionForSoilLayer(
      final ReadOnlySoilLayer soilLayer, final Vertex startVertex, final Vertex endVertex);

  /**
   * Initialise le ratio de triangle sans soutènement d'Angoulvant utilisé pour la sollicitation active
   * 
   * @param activeEarthPressureGeometricalRatio
   */
  public void setActiveEarthPressureGeometricalRatio(final double activeEarthPressureGeometricalRatio);

  /**
   * Initialise le ratio de triangle sans soutènement d'Angoulvant utilisé pour la sollicitation passive
   * 
   * @param passiveEarthPressureGeometricalRatio
   */
  public void setPassiveEarthPressureGeometricalRatio(final double passiveEarthPressureGeometricalRatio);

  /**
   * Initialise le mode de balayage des surfaces sans soutènement d'Angoulvant utilisé pour la sollicitation active
   * 
   * @param activeEarthPressureScanMode
   */
  public void setActiveEarthPressureScanMode(final ScanMode activeEarthPressureScanMode);

  /**
   * Initialise le mode de balayage des surfaces sans soutènement d'Angoulvant utilisé pour la sollicitation passive
   * 
   * @param passiveEarthPressureScanMode
   */
  public void setPassiveEarthPressureScanMode(final ScanMode passiveEarthPressureScanMode);

  /**
   * Initialise le pas de calcul de la courbe sans soutènement d'Angoulvant de la sollicitation active utilisée dans le
   * cas où l'on calcule une seule surface de rupture sans soutènement d'Angoulvant
   * 
   * @param activeEarthPressureOutputIntervalCalculationStep
   */
  public void setActiveEarthPressureOutputIntervalCalculationStep(
      final double activeEarthPressureOutputIntervalCalculationStep);

  /**
   * Initialise le pas de calcul de la courbe sans soutènement d'Angoulvant de la sollicitation passive utilisée dans le
   * cas où l'on calcule une seule surface de rupture sans soutènement d'Angoulvant
   * 
   * @param passiveEarthPressureOutputIntervalCalculationStep
   */
  public void setPassiveEarthPressureOutputIntervalCalculationStep(
      final double passiveEarthPressureOutputIntervalCalculationStep);

  /**
   * Initialise le pas de calcul de la courbe sans soutènement d'Angoulvant de la sollicitation active utilisée dans le
   * cas où l'on calcule plusieurs surface de rupture sans soutènement d'Angoulvant
   * 
   * @param activeEarthPressureOutputIntervalAngleStep
   */
  public void setActiveEarthPressureOutputIntervalAngleStep(final double activeEarthPressureOutputIntervalAngleStep);

  /**
   * Initialise le pas de calcul de la courbe sans soutènement d'Angoulvant de la sollicitation passive utilisée dans le
   * cas où l'on calcule plusieurs surface de rupture sans soutènement d'Angoulvant
   * 
   * @param passiveEarthPressureOutputIntervalAngleStep
   */
  public void setPassiveEarthPressureOutputIntervalAngleStep(final double passiveEarthPressureOutputIntervalAngleStep);

  /**
   * Initialise le type d'afficheur des surfaces sans soutènement d'Angoulvant utilisées pour la sollicitation active
   * 
   * @param activeEarthPressureScanType
   */
  public void setActiveEarthPressureScanType(final ScanType activeEarthPressureScanType);

  /**
   * Initialise l'angle maximal par rapport à la verticale de balayage des centres des surfaces sans soutènement
   * d'Angoulvant utilisées pour la sollicitation active
   * 
   * @param activeEarthPressureMaximalCenterAngle
   */
  public void setActiveEarthPressureMaximalCenterAngle(final double activeEarthPressureMaximalCenterAngle);

  /**
   * Initialise l'angle de balayage des centres des surfaces sans soutènement d'Angoulvant utilisées pour la sollicitation
   * active
   * 
   * @param activeEarthPressureCenterAngle
   */
  public void setActiveEarthPressureCenterAngle(final double activeEarthPressureCenterAngle);

  /**
   * Initialise le type d'afficheur des surfaces sans soutènement d'Angoulvant utilisées pour la sollicitation passive
   * 
   * @param passiveEarthPressureScanType
   */
  public void setPassiveEarthPressureScanType(final ScanType passiveEarthPressureScanType);

  /**
   * Initialise l'angle maximal par rapport à la verticale de balayage des centres des surfaces sans soutènement
   * d'Angoulvant utilisées pour la sollicitation passive
   * 
   * @param passiveEarthPressureMaximalCenterAngle
   */
  public void setPassiveEarthPressureMaximalCenterAngle(final double passiveEarthPressureMaximalCenterAngle);

  /**
   * Initialise l'angle de balayage des centres des surfaces sans soutènement d'Angoulvant utilisées pour la sollicitation
   * passive
   * 
   * @param passiveEarthPressureCenterAngle
   */
  public void setPassiveEarthPressureCenterAngle(final double passiveEarthPressureCenterAngle);

  /**
   * Initialise la forme du diagramme (Pression de terre uniquement sans soutènement d'Angoulvant)
   * 
   * @param diagramShape
   */
  public void setDiagramShape(final DiagramShape diagramShape);

  /**
   * Initialise le pas initial de la balayage de sections pour une forme trapézoïdale du diagramme (Pression de terre)<br>
   * ajouté \u00E0 la l'ordonnée maximale calculée à partir des pressions de terre unitaires
   * 
   * @param trapezoidalInitialStep
   */
  public void setTrapezoidalInitialStep(final double trapezoidalInitialStep);

  /**
   * Initialise le besoin de lissage de la courbe de pression dans le cas où celleci se coupe
   * 
   * @param diagramSmoothed
   */
  public void setDiagramSmoothed(final boolean diagramSmoothed);

  /**
   * Initialise si on doit éviter de prendre les surface de rupture partant du point tspk
   * 
   * @param skinSurfaceAvoidanceEnabled
   */
  public void setSkinSurfaceAvoidanceEnabled(final boolean skinSurfaceAvoidanceEnabled);

  /**
   * Initialise si on active la détection de la zone de calcul en fonction de sa profondeur
   * 
   * @param skinSurfaceDetectionByDepthEnabled
   */
  public void setSkinSurfaceDetectionByDepthEnabled(final boolean skinSurfaceDetectionByDepthEnabled);

  /**
   * Initialise la profondeur au-delà de laquelle on ne prend plus en compte l'apport des pressions de terre
   * 
   * @param skinSurfaceDetectionByDepthThreshold
   */
  public void setSkinSurfaceDetectionByDepthThreshold(final double skinSurfaceDetectionByDepthThreshold);

  /**
   * Initialise si on active la détection de la zone de calcul en fonction des abscisses des points
   * 
   * @param skinSurfaceDetectionByDistanceEnabled
   */
  public void setSkinSurfaceDetectionByDistanceEnabled(final boolean skinSurfaceDetectionByDistanceEnabled);

  /**
   * Initialise la valeur de distança à partir de laquelle on ne prend plus en compte l'apport des pressions de terre
   * 
   * @param skinSurfaceDetectionByDistanceThreshold
   */
  public void setSkinSurfaceDetectionByDistanceThreshold(final double skinSurfaceDetectionByDistanceThreshold);

  /**
   * Initialise si on active la détection de la zone de calcul en fonction de la surface
   * 
   * @param skinSurfaceDetectionByVolumeEnabled
   */
  public void setSkinSurfaceDetectionByVolumeEnabled(final boolean skinSurfaceDetectionByVolumeEnabled);

  /**
   * Initialise la surface à partir de laquelle on ne prend plus en compte l'apport des pressions de terre
   * 
   * @param skinSurfaceDetectionByVolumeThreshold
   */
  public void setSkinSurfaceDetectionByVolumeThreshold(final double skinSurfaceDetectionByVolumeThreshold);

  /**
   * Initialise la limite à partir de laquelle on ne prend plus en compte l'apport des pressions de terre
   * 
   * @param XFLowerBound
   */
  public void setXFLowerBound(final double XFLowerBound);

  /**
   * Initialise la limite à partir de laquelle on ne prend plus en compte l'apport des pressions de terre
   * 
   * @param XFUpperBound
   */
  public void setXFUpperBound(final double XFUpperBound);

  /*
   * Modification des données de mur
   */

  /**
   * Retourne la sélection faite pour l'affichage des diagrammes de la situation
   * 
   * @return le wall dont les diagrammes doivent etre affiché \u2013 mur uniquement
   */
  @Override
  public Wall getSelectedWall();

  /**
   * Initialise la sélection faite pour l'affichage des diagrammes de la situation
   * 
   * @param wall le wall dont les diagrammes doivent etre affiché \u2013 mur uniquement
   */
  public void setSelectedWall(final Wall wall);

  /**
   * Initialise la nature de la situation
   * 
   * @param situationNature La nature de la situation
   */
  public void setSituationNature(final SituationNature situationNature);

  /**
   * Retourne les données de participation du soutènement {@code wall} à la situation
   * 
   * @param wall Le wall dont on recherche les d\u00E9pendances à la situation
   * @return Les données de participation du soutènement {@code wall} à la situation
   */
  @Override
  public WallInfo getWallInfoForWall(final ReadOnlyWall wall);

  /**
   * Supprime toutes les sollicitations et les combinaisons de sollicitations faites lors de l'étude des walls de la
   * situation
   * 
   * @return true si les diagrammes ont été supprimés
   */
  public boolean clearWallEarthPressureDiagrams();

  /**
   * Initialise le type du calcul des pressions actives
   * 
   * @param wallActiveEarthPressureDeterminationType Le type du calcul des pressions actives
   */
  public void setWallActiveEarthPressureDeterminationType(
      final EarthPressureDeterminationType wallActiveEarthPressureDeterminationType);

  /**
   * @return earthPressureDiagramSet
   */
  @Override
  public WallEarthPressureDiagram getWallActiveEarthPressureDiagramForAction(final ReadOnlyWallAction wallAction);

  /**
   * Initialise le mode de calcul de la cohésion neutralisée
   * 
   * @param wallActiveEarthPressureCohesionNeutralized Le mode de calcul de la cohésion neutralisée
   */
  public void setWallActiveEarthPressureCohesionNeutralized(final boolean wallActiveEarthPressureCohesionNeutralized);

  /**
   * Initialise le type de la section fictive pour les pressions actives
   * 
   * @param activeEarthPressureFictitiousPlaneType Le type de la section fictive pour les pressions actives
   */
  public void setWallActiveEarthPressureFictitiousPlaneType(
      final FictitiousPlaneType activeEarthPressureFictitiousPlaneType);

  /**
   * Initialise l'inclinaison de la section fictive pour les pressions actives
   * 
   * @param wallActiveEarthPressurePlaneAngle L'inclinaison de la section fictive pour les pressions actives
   */
  public void setWallActiveEarthPressurePlaneAngle(final double wallActiveEarthPressurePlaneAngle);

  /**
   * Initialise le facteur d\u2019inclinaison de l\u2019interface sol-sol pour les pressions actives
   * 
   * @param wallActiveEarthPressureSoilSoilInterfaceInclinationFactor Le facteur d\u2019inclinaison de l\u2019interface
   *        sol-sol pour les pressions actives
   */
  public void setWallActiveEarthPressureSoilSoilInterfaceInclinationFactor(
      final double wallActiveEarthPressureSoilSoilInterfaceInclinationFactor);

  /**
   * Initialise le facteur d\u2019inclinaison de l\u2019interface sol-soutènement pour les pressions actives
   * 
   * @param wallActiveEarthPressureSoilWallInterfaceInclinationFactor Le facteur d\u2019inclinaison de l\u2019interface
   *        sol-soutènement pour les pressions actives
   */
  public void setWallActiveEarthPressureSoilWallInterfaceInclinationFactor(
      final double wallActiveEarthPressureSoilWallInterfaceInclinationFactor);

  /**
   * Initialise l'écart maximal entre les pressions actives pour le critère d'arrêt
   * 
   * @param wallActiveEarthPressureMaximalStep L'écart maximal entre les pressions actives pour le critère d'arrêt
   */
  public void setWallActiveEarthPressureMaximalStep(final double wallActiveEarthPressureMaximalStep);

  /**
   * Initialise le mode de saisie et la référence de la fiche des pressions de terre utilisée
   * 
   * @param wallPassiveEarthPressureEnabled Le mode de saisie et la référence de la fiche des pressions de terre
   *        utilisée
   */
  public void setWallPassiveEarthPressureEnabled(final boolean wallPassiveEarthPressureEnabled);

  /**
   * Initialise le type de la méthode utilisée pour le calcul des pressions de terre passives
   * 
   * @param wallPassiveEarthPressureDeterminationType La méthode utilisée pour le calcul des pressions de terre passives
   */
  public void setWallPassiveEarthPressureDeterminationType(
      final EarthPressureDeterminationType wallPassiveEarthPressureDeterminationType);

  /**
   * @return wallPassiveEarthPressureDiagramSet
   */
  @Override
  public WallEarthPressureDiagram getWallPassiveEarthPressureDiagramForAction(final ReadOnlyWallAction wallAction);

  /**
   * Initialise le mode de calcul de la cohésion neutralisée
   * 
   * @param wallPassiveEarthPressureCohesionNeutralized Le mode de calcul de la cohésion neutralisée
   */
  public void setWallPassiveEarthPressureCohesionNeutralized(final boolean wallPassiveEarthPressureCohesionNeutralized);

  /**
   * Initialise le facteur d\u2019inclinaison de l\u2019interface sol-sol pour les pressions passives
   * 
   * @param wallPassiveEarthPressureSoilSoilInterfaceInclinationFactor Le facteur d\u2019inclinaison de l\u2019interface
   *        sol-sol pour les pressions passives
   */
  public void setWallPassiveEarthPressureSoilSoilInterfaceInclinationFactor(
      final double wallPassiveEarthPressureSoilSoilInterfaceInclinationFactor);

  /**
   * Initialise le facteur d\u2019inclinaison de l\u2019interface sol-soutènement pour les pressions passives
   * 
   * @param wallPassiveEarthPressureSoilWallInterfaceInclinationFactor Le facteur d\u2019inclinaison de l\u2019interface
   *        sol-soutènement pour les pressions passives
   */
  public void setWallPassiveEarthPressureSoilWallInterfaceInclinationFactor(
      final double wallPassiveEarthPressureSoilWallInterfaceInclinationFactor);

  /**
   * Initialise l'écart maximal entre les pressions passives pour le critère d'arrêt
   * 
   * @param wallPassiveEarthPressureMaximalStep L'écart maximal entre les pressions passives pour le critère d'arrêt
   */
  public void setWallPassiveEarthPressureMaximalStep(final double wallPassiveEarthPressureMaximalStep);

  /**
   * Initialise la méthode de dimensionnement du sol de fondation du mur
   * 
   * @param wallSubsoilDimensioningMethod La méthode de dimensionnement du sol de fondation du mur
   */
  public void setWallSubsoilDimensioningMethod(final SubsoilDimensioningMethod wallSubsoilDimensioningMethod);

  /**
   * Retourne la couche de sol sur laquelle la résistance de frottement latéral (shear domain) du soutènement doit être
   * calculée
   * 
   * @return wallSelectedShearSoilLayer
   */
  @Override
  public SoilLayer getWallSelectedShearSoilLayer();

  /**
   * Initialise la couche de sol sur laquelle la résistance de frottement latéral (shear domain) du soutènement doit être
   * calculée
   * 
   * @param wallSelectedShearSoilLayer La couche de sol sur laquelle la résistance de frottement latéral (shear domain)
   *        du soutènement doit être calculée
   */
  public void setWallSelectedShearSoilLayer(final SoilLayer wallSelectedShearSoilLayer);

  /**
   * Initialise la catégorie du sol de fondation utilisée pour la détermination du coefficient Ny^ (Ny^, ksh, kph, F)
   * 
   * @param wallSubsoilCategory La catégorie du sol de fondation utilisée pour la détermination du coefficient Ny^
   */
  public void setWallSubsoilCategory(final SubsoilCategory wallSubsoilCategory);

  /**
   * Initialise le type de la loi de comportement du sol de fondation du mur utilisée pour la détermination du
   * coefficient Ny^ (Ny^, ksh, kph, F)
   * 
   * @param wallSubsoilBehaviorType Le type de la loi de comportement du sol de fondation du mur utilisée pour la
   *        détermination du coefficient Ny^
   */
  public void setWallSubsoilBehaviorType(final SubsoilBehaviorType wallSubsoilBehaviorType);

  /**
   * Initialise le type de la calcul de l\u2019interface soutènement-sol utilisée pour la détermination du coefficient
   * Ny^ (Ny^, ksh, kph, F)
   * 
   * @param wallSubsoilInterfaceType Le type de la calcul de l\u2019interface soutènement-sol utilisée pour la
   *        détermination du coefficient Ny^
   */
  public void setWallSubsoilInterfaceType(final SubsoilInterfaceType wallSubsoilInterfaceType);

  /**
   * Initialise l\u2019angle de frottement de l\u2019interface soutènement-sol utilisé pour la détermination du
   * coefficient Ny^ (Ny^, ksh, kph, F)
   * 
   * @param wallSubsoilInterfaceAngle L\u2019angle de frottement de l\u2019interface soutènement-sol utilisé pour la
   *        détermination du coefficient Ny^
   */
  public void setWallSubsoilInterfaceAngle(final double wallSubsoilInterfaceAngle);

  /**
   * Initialise l\u2019adhésion de l\u2019interface soutènement-sol utilisé pour la détermination du coefficient Ny^ (Ny^,
   * ksh, kph, F)
   * 
   * @param wallSubsoilInterfaceCohesion L\u2019adhésion de l\u2019interface soutènement-sol utilisé pour la
   *        détermination du coefficient Ny^
   */
  public void setWallSubsoilInterfaceCohesion(final double wallSubsoilInterfaceCohesion);

  /**
   * Initialise la pente du terrain aval du sol de fondation du mur utilisé pour la détermination du coefficient Ny^
   * (Ny^, ksh, kph, F)
   * 
   * @param wallDownstreamSlope La pente du terrain aval du sol de fondation du mur utilisé pour la détermination du
   *        coefficient Ny^
   */
  public void setWallDownstreamSlope(final double wallDownstreamSlope);

  /**
   * Initialise la distance vers le bas du côté aval du sol de fondation du mur (shear domain)
   * 
   * @param wallDownstreamDistance La distance vers le bas du côté aval du sol de fondation du mur (shear domain)
   */
  public void setWallDownstreamDistance(final double wallDownstreamDistance);

  /**
   * Initialise le poids spécifique du sol de fondation du mur
   * 
   * @param wallBaseSoilWeight Le poids spécifique du sol de fondation du mur
   */
  public void setWallBaseSoilWeight(final double wallBaseSoilWeight);

  /**
   * Initialise la contrainte effective du sol de fondation du mur
   * 
   * @param wallBaseEffectiveConstraint La contrainte effective du sol de fondation du mur
   */
  public void setWallBaseEffectiveConstraint(final double wallBaseEffectiveConstraint);

  /**
   * Retourne la définition de couche de sol du soutènement (définie dans le wall) associée à une couche de sol du
   * projet (existant ou à créer)
   * 
   * @param soilLayer
   * @return wallBaseSoilLayerDefinition
   */
  @Override
  public WallBaseSoilLayerDefinition getWallBaseSoilLayerDefinitionForSoilLayer(final ReadOnlySoilLayer soilLayer);

  /**
   * Retourne la définition de couche de sol du soutènement (définie dans le wall) associée à une couche de sol (vue
   * comme nappe aquifère) pour le calcul des impacts de l'eau sur les pressions actives
   * 
   * @param soilLayer
   * @return wallWaterSoilLayerDefinition
   */
  @Override
  public WallWaterSoilLayerDefinition getWallWaterActiveEarthPressureSoilLayerDefinitionForSoilLayer(
      final ReadOnlySoilLayer soilLayer);

  /**
   * Retourne la définition de couche de sol du soutènement (définie dans le wall) associée à une couche de sol (vue
   * comme nappe aquifère) pour le calcul des impacts de l'eau sur les pressions passives
   * 
   * @param soilLayer
   * @return wallWaterSoilLayerDefinition
   */
  @Override
  public WallWaterSoilLayerDefinition getWallWaterPassiveEarthPressureSoilLayerDefinitionForSoilLayer(
      final ReadOnlySoilLayer soilLayer);

  /**
   * Initialise le coefficient partiel de sécurité du mur utilisé pour la Mobilisation de la cohésion de calcul minimal
   * <br>
   * pour les pressions actives
   * 
   * @param wallGammaWmInf Le coefficient partiel de sécurité du mur utilisé pour la Mobilisation de la cohésion de
   *        calcul minimal dans le cas des pressions de terre actives
   */
  public void setWallGammaWmInf(final double wallGammaWmInf);

  /**
   * Initialise le coefficient partiel de sécurité du mur utilisé pour la Mobilisation de la cohésion de calcul maximal
   * <br>
   * pour les pressions actives
   * 
   * @param wallGammaWmSup Le coefficient partiel de sécurité du mur utilisé pour la Mobilisation de la cohésion de
   *        calcul maximal dans le cas des pressions de terre actives
   */
  public void setWallGammaWmSup(final double wallGammaWmSup);

  /**
   * Initialise le coefficient partiel de sécurité du sol utilisé pour la mobilisation de la cohésion d'un sol réel
   * minimal<br>
   * pour les pressions actives
   * 
   * @param wallGammaWsInf Le coefficient partiel de sécurité du sol utilisé pour la mobilisation de la cohésion d'un sol
   *        réel minimal dans le cas des pressions de terre actives
   */
  public void setWallGammaWsInf(final double wallGammaWsInf);

  /**
   * Initialise le coefficient partiel de sécurité du sol utilisé pour la mobilisation de la cohésion d'un sol réel
   * maximal<br>
   * pour les pressions actives
   * 
   * @param wallGammaWsSup Le coefficient partiel de sécurité du sol utilisé pour la mobilisation de la cohésion d'un sol
   *        réel maximal dans le cas des pressions de terre actives
   */
  public void setWallGammaWsSup(final double wallGammaWsSup);

  /**
   * Initialise le coefficient partiel de sécurité du sol utilisé pour la mobilisation de la cohésion d'une colonne pour
   * un sol minimal<br>
   * pour les pressions actives
   * 
   * @param wallGammaWsaInf Le coefficient partiel de sécurité du sol utilisé pour la mobilisation de la cohésion d'une
   *        colonne pour un sol minimal dans le cas des pressions de terre actives
   */
  public void setWallGammaWsaInf(final double wallGammaWsaInf);

  /**
   * Initialise le coefficient partiel de sécurité du sol utilisé pour la mobilisation de la cohésion d'une colonne pour
   * un sol maximal<br>
   * pour les pressions actives
   * 
   * @param wallGammaWsaSup Le coefficient partiel de sécurité du sol utilisé pour la mobilisation de la cohésion d'une
   *        colonne pour un sol maximal dans le cas des pressions de terre actives
   */
  public void setWallGammaWsaSup(final double wallGammaWsaSup);

  /**
   * Initialise le coefficient partiel de sécurité du sol utilisé pour les pressions latérales actives à partir de Pw
   * minimal
   * 
   * @param wallGammaPwInf Le coefficient partiel de sécurité du sol utilisé pour les pressions latérales actives à
   *        partir de Pw minimal
   */
  public void setWallGammaPwInf(final double wallGammaPwInf);

  /**
   * Initialise le coefficient partiel de sécurité du sol utilisé pour les pressions latérales actives à partir de Pw
   * maximal
   * 
   * @param wallGammaPwSup Le coefficient partiel de sécurité du sol utilisé pour les pressions latérales eau à partir
   *        de Pw maximal
   */
  public void setWallGammaPwSup(final double wallGammaPwSup);

  /**
   * Initialise le coefficient partiel de sécurité du sol utilisé pour les pressions latérales actives à partir de Pwa
   * minimal
   * 
   * @param wallGammaPwaInf Le coefficient partiel de sécurité du sol utilisé pour les pressions latérales actives à
   *        partir de Pwa minimal
   */
  public void setWallGammaPwaInf(final double wallGammaPwaInf);

  /**
   * Initialise le coefficient partiel de sécurité du sol utilisé pour les pressions latérales actives à partir de Pwa
   * maximal
   * 
   * @param wallGammaPwaSup Le coefficient partiel de sécurité du sol utilisé pour les pressions latérales actives à
   *        partir de Pwa maximal
   */
  public void setWallGammaPwaSup(final double wallGammaPwaSup);

  /**
   * Initialise le coefficient partiel de sécurité du sol utilisé pour le calcul de Pa à partir de Pwa minimal
   * 
   * @param wallGammaPaInf Le coefficient partiel de sécurité du sol utilisé pour le calcul de Pa à partir de Pwa minimal
   */
  public void setWallGammaPaInf(final double wallGammaPaInf);

  /**
   * Initialise le coefficient partiel de sécurité du sol utilisé pour le calcul de Pa à partir de Pwa maximal
   * 
   * @param wallGammaPaSup Le coefficient partiel de sécurité du sol utilisé pour le calcul de Pa à partir de Pwa maximal
   */
  public void setWallGammaPaSup(final double wallGammaPaSup);

  /**
   * Initialise le coefficient partiel de sécurité du sol utilisé pour le calcul de Pb à partir de Pwa minimal
   * 
   * @param wallGammaPbInf Le coefficient partiel de sécurité du sol utilisé pour le calcul de Pb à partir de Pwa minimal
   */
  public void setWallGammaPbInf(final double wallGammaPbInf);

  /**
   * Initialise le coefficient partiel de sécurité du sol utilisé pour le calcul de Pb à partir de Pwa maximal
   * 
   * @param wallGammaPbSup Le coefficient partiel de sécurité du sol utilisé pour le calcul de Pb à partir de Pwa maximal
   */
  public void setWallGammaPbSup(final double wallGammaPbSup);

  /**
   * Initialise le coefficient partiel de sécurité du sol utilisé pour le calcul de Pw minimal du terrain aval du
   * soutènement
   * 
   * @param wallGammaPwbaseInf Le coefficient partiel de sécurité du sol utilisé pour le calcul de Pw minimal du terrain
   *        aval du soutènement
   */
  public void setWallGammaPwbaseInf(final double wallGammaPwbaseInf);

  /**
   * Initialise le coefficient partiel de sécurité du sol utilisé pour le calcul de Pw maximal du terrain aval du
   * soutènement
   * 
   * @param wallGammaPwbaseSup Le coefficient partiel de sécurité du sol utilisé pour le calcul de Pw maximal du terrain
   *        aval du soutènement
   */
  public void setWallGammaPwbaseSup(final double wallGammaPwbaseSup);

  /**
   * Retourne la sollicitation du soutènement associée au chargement d'indice indiqué
   * 
   * @param loadSignature L'indice du chargement associé à la sollicitation à récupérer
   * @return La sollicitation du soutènement associée au chargement d'indice indiqué
   */
  @Override
  public WallAction getWallActionForLoad(final LoadSignature loadSignature);

  /**
   * @return wallActions
   */
  @Override
  public Sequence<WallAction> getWallActions();

  /**
   * Retourne le prochain identifiant de sollicition soutènement disponible utilisé à la création d\u2019un wallAction
   * manuel
   * 
   * @return Le prochain identifiant de sollicition soutènement disponible utilisé à la création d\u2019un wallAction
   *         manuel
   */
  public int generateNextWallActionIdentifier();

  /**
   * Initialise l'origine de calcul des combinaisons de sollicitations du soutènement
   * 
   * @param wallCombinationSource L'origine de calcul des combinaisons de sollicitations du soutènement
   */
  public void setWallCombinationSource(final CombinationSource wallCombinationSource);

  /**
   * Initialise l'activation ou l\u2019inactivation de la combinaison 102
   * 
   * @param wallCombination102Requested L'activation ou l\u2019inactivation de la combinaison 102
   */
  public void setWallCombination102Requested(final boolean wallCombination102Requested);

  /**
   * Retourne la combinaison de sollicitation du soutènement d'indice indiqué
   * 
   * @param index L'indice de la combinaison soutènement demandée
   * @return La combinaison de sollicitation du soutènement d'indice indiqué
   */
  @Override
  public WallCombination getWallCombination(final int index);

  /**
   * @return wallCombinations
   */
  @Override
  public Sequence<WallCombination> getWallCombinations();

  /**
   * Remplace la liste des combinaisons de sollicitations du soutènement par la liste indiquée
   * 
   * @param wallCombinations La liste de combinaisons de sollicitations du soutènement
   */
  public void setWallCombinations(final Sequence<WallCombination> wallCombinations);

  /**
   * Supprime toutes les combinaisons du soutènement
   */
  public boolean clearWallCombinations();

  /**
   * Retourne la combinaison utilisateur du soutènement d'indice indiqué
   * 
   * @param index L'indice de la combinaison soutènement demandée
   * @return La combinaison utilisateur du soutènement d'indice indiqué
   */
  @Override
  public WallCombination getWallUserCombination(final int index);

  /**
   * @return wallUserCombinations
   */
  @Override
  public Sequence<WallCombination> getWallUserCombinations();

  /**
   * Ajoute la combinaison utilisateur du soutènement indiquée
   * 
   * @param wallUserCombination La combinaison utilisateur du soutènement indiquée
   */
  public void addWallUserCombination(final WallCombination wallUserCombination);

  /**
   * Ajoute la combinaison utilisateur du soutènement indiquée
   * 
   * @param wallUserCombination La combinaison utilisateur du soutènement indiquée
   * @param index               L'indice auquel on ajoute la combinaison utilisateur
   */
  public void addWallUserCombination(final WallCombination wallUserCombination, final int index);

  /**
   * Supprime la combinaison utilisateur soutènement d'indice indiqué
   * 
   * @param index L'indice de la combinaison utilisateur à supprimer
   */
  public void removeWallUserCombination(final int index);

  /**
   * Supprime la combinaison utilisateur indiquée
   * 
   * @param wallUserCombination La combinaison utilisateur à supprimer
   */
  public void removeWallUserCombination(final WallCombination wallUserCombination);

  /**
   * Supprime toutes les combinaisons utilisateur du soutènement
   */
  public void removeWallUserCombinations();

  /**
   * Retourne le prochain identifiant de combinaison utilisateur du soutènement disponible pour l'état limite
   * indiqué
   * 
   * @param limitState L'état limite associé à la combinaison utilisateur du soutènement recherchée
   * @return Le prochain identifiant de combinaison utilisateur du soutènement disponible pour l'état limite
   *         indiqué
   */
  public int generateNextWallUserCombinationIdentifier(final LimitState limitState);

  /**
   * Initialise l'origine des coefficients partiels de sécurité du soutènement
   * 
   * @param wallCoefficientSource L'origine des coefficients partiels de sécurité du soutènement
   */
  public void setWallCoefficientSource(final CoefficientSource wallCoefficientSource);

  /**
   * Initialise le soutènement doit être pris ou non en compte dans l'analyse de stabilité
   * 
   * @param sensibleWall Le soutènement doit être pris ou non en compte dans l'analyse de stabilité
   */
  public void setSensibleWall(final boolean sensibleWall);

  /**
   * Initialise le coefficient partiel de sécurité du soutènement utilisé pour la vérification de résistance vis-à-vis
   * de la Rupture du sol de fondation (shear domain)
   * 
   * @param gammaRdv Le coefficient partiel de sécurité du soutènement utilisé pour la vérification de résistance vis-à-
   *        vis de la Rupture du sol de fondation (shear domain)
   */
  public void setWallGammaRdv(final double gammaRdv);

  /**
   * Initialise le coefficient partiel de sécurité du soutènement utilisé pour la vérification de résistance vis-à-vis
   * de l'Equilibre vu de dessous (uplift) à l'ELU Fondamental
   * 
   * @param wallGammaRvEluFond Le coefficient partiel de sécurité du soutènement utilisé pour la vérification de
   *        résistance vis-à-vis de l'Equilibre vu de dessous (uplift) à l'ELU Fondamental
   */
  public void setWallGammaRvEluFond(final double wallGammaRvEluFond);

  /**
   * Initialise le coefficient partiel de sécurité du soutènement utilisé pour la vérification de résistance vis-à-vis
   * de l'Equilibre vu de dessous (uplift) à l'ELU Accidentel
   * 
   * @param wallGammaRvEluAcc Le coefficient partiel de sécurité du soutènement utilisé pour la vérification de
   *        résistance vis-à-vis de l'Equilibre vu de dessous (uplift) à l'ELU Accidentel
   */
  public void setWallGammaRvEluAcc(final double wallGammaRvEluAcc);

  /**
   * Initialise le coefficient partiel de sécurité du soutènement utilisé pour la vérification de résistance vis-à-vis
   * de l'Equilibre vu de dessous (uplift) à l'ELU Sismiques
   * 
   * @param wallGammaRvEluSism Le coefficient partiel de sécurité du soutènement utilisé pour la vérification de
   *        résistance vis-à-vis de l'Equilibre vu de dessous (uplift) à l'ELU Sismiques
   */
  public void setWallGammaRvEluSism(final double wallGammaRvEluSism);

  /**
   * Initialise le coefficient partiel de sécurité du soutènement utilisé pour la vérification de résistance vis-à-vis
   * de l'Equilibre vu de dessous (uplift) à l'ELS Quasi-Permanent
   * 
   * @param wallGammaRvElsQp Le coefficient partiel de sécurité du soutènement utilisé pour la vérification de
   *        résistance vis-à-vis de l'Equilibre vu de dessous (uplift) à l'ELS Quasi-Permanent
   */
  public void setWallGammaRvElsQp(final double wallGammaRvElsQp);

  /**
   * Initialise le coefficient partiel de sécurité du soutènement utilisé pour la vérification de résistance vis-à-vis
   * de l'Equilibre vu de dessous (uplift) à l'ELS Caractéristiques
   * 
   * @param wallGammaRvElsCarac Le coefficient partiel de sécurité du soutènement utilisé pour la vérification de
   *        résistance vis-à-vis de l'Equilibre vu de dessous (uplift) à l'ELS Caractéristiques
   */
  public void setWallGammaRvElsCarac(final double wallGammaRvElsCarac);

  /**
   * @param wallGammaRvElsFreq
   */
  public void setWallGammaRvElsFreq(final double wallGammaRvElsFreq);

  /**
   * Initialise le coefficient partiel de sécurité du soutènement utilisé pour la vérification de la rupture du sol de
   * fondation (sliding)
   * 
   * @param wallGammaRh Le coefficient partiel de sécurité du soutènement utilisé pour la vérification de la rupture du
   *        sol de fondation (sliding)
   */
  public void setWallGammaRh(final double wallGammaRh);

  /**
   * Initialise le coefficient partiel de sécurité du soutènement utilisé pour la vérification de la stabilité au
   * renversement (rotation)
   * 
   * @param wallGammaRdh Le coefficient partiel de sécurité du soutènement utilisé pour la vérification de la stabilité
   *        au renversement (rotation)
   */
  public void setWallGammaRdh(final double wallGammaRdh);

  /**
   * Initialise le coefficient partiel de sécurité du soutènement utilisé pour déterminer la pression limite du sol de
   * fondation
   * 
   * @param wallGammaRp Le coefficient partiel de sécurité du soutènement utilisé pour déterminer la pression limite du
   *        sol de fondation
   */
  public void setWallGammaRp(final double wallGammaRp);

  /**
   * Initialise le coefficient partiel de sécurité du soutènement utilisé pour la vérification de résistance vis-à-vis
   * de la Résistance latérale (shear domain)
   * 
   * @param wallGammaRhs Le coefficient partiel de sécurité du soutènement utilisé pour la vérification de résistance
   *        vis-à-vis de la Résistance latérale (shear domain)
   */
  public void setWallGammaRhs(final double wallGammaRhs);

  /**
   * Initialise le coefficient partiel de sécurité du soutènement utilisé pour la vérification de résistance vis-à-vis
   * de la Résistance latérale (shear domain)
   * 
   * @param gammaRds Le coefficient partiel de sécurité du soutènement utilisé pour la vérification de résistance
   *        vis-à-vis de la Résistance latérale (shear domain)
   */
  public void setWallGammaRds(final double gammaRds);

  /**
   * Initialise le coefficient partiel de sécurité du soutènement utilisé pour la vérification de résistance vis-à-vis
   * de la Rupture fond acceptable (shear domain)
   * 
   * @param gammaSdr Le coefficient partiel de sécurité du soutènement utilisé pour la vérification de résistance
   *        vis-à-vis de la Rupture fond acceptable (shear domain)
   */
  public void setWallGammaSdr(final double gammaSdr);

  /**
   * Initialise le coefficient partiel de sécurité du soutènement utilisé pour la vérification de résistance vis-à-vis
   * de la Résistance fond acceptable (shear domain)
   * 
   * @param gammaRdr Le coefficient partiel de sécurité du soutènement utilisé pour la vérification de résistance
   *        vis-à-vis de la Résistance fond acceptable (shear domain)
   */
  public void setWallGammaRdr(final double gammaRdr);

  /**
   * Synchronise les SoilLayers de la situation avec les SoilLayer du SoilProfile situé dans le projet
   */
  public void synchronizeSoilLayers();

  /**
   * Synchronise les soutènements de la situation avec les walls du projet
   */
  public void synchronizeWalls();

  /**
   * Synchronise les chargements de la situation avec les loads du projet
   */
  public void synchronizeLoads();

  /**
   * Synchronise les renforcements de la situation avec les reinforcements du projet
   */
  public void synchronizeReinforcements();

  /**
   * Retourne un clone de la situation, dans un stage indif\u00E9rent de son ancien stage, sans résultats
   * 
   * @param stage Le stage de la situation clon\u00E9e
   * @return Un clone de la situation, dans le stage indiqué, sans résultats
   * @see Situation#cloneSituation(Stage, boolean)
   */
  public Situation cloneSituation(final Stage stage);

  /**
   * Retourne un clone de la situation, dans un stage indif\u00E9rent de son ancien stage, avec ou sans ses résultats
   * selon {@code withResults}
   * 
   * @param stage       Le stage de la situation clon\u00E9e
   * @param withResults S\u2019il faut exporter aussi les résultats
   * @return Un clone de la situation, dans le stage indiqué, avec ou sans ses résultats
   */
  public Situation cloneSituation(final Stage stage, final boolean withResults);
}
