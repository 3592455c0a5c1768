/*
 * Turns one script line into an Instruction. The first space splits a lower-cased command word
 * from a raw parameter string. parseImpl then maps that command to an anonymous subclass of a
 * parameter-typed base class, whose executeImpl applies the value to the project held by the
 * ExecutionContext. Many commands depend on state left by earlier lines: "phase" sets the
 * project's current stage and "situation" sets that stage's current situation, and stage-level or
 * situation-level commands return BAD_CONTEXT when these are missing. Commands before the first
 * "phase" write project-wide defaults, and commands after it write to the current stage or
 * situation. A command that is not recognised still yields an instruction, one that reports
 * UNKNOWN_INSTRUCTION when executed.
 */
package evrilio.talren.gui.script;

import java.util.Locale;

import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.IntervalType;
import evrilio.talren.business.Language;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.Point;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.PolygonizationMode;
import evrilio.talren.business.ProjectPolygonizer;
import evrilio.talren.business.SafetyFactorSet;
import evrilio.talren.business.ScanType;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardPoint;
import evrilio.talren.business.StandardSegment;
import evrilio.talren.business.StandardSituation;
import evrilio.talren.business.StandardSoilLayer;
import evrilio.talren.business.StandardStage;
import evrilio.talren.file.Config;
import evrilio.talren.file.SafetyFactorSetDatabase;

public class InstructionParser {

    /**
     * Every member is static, so the private constructor stops anyone from creating an instance.
     */
    private InstructionParser() {

    }

    /**
     * Splits only at the first space, so "titre Mon projet" gives the command "titre" and the
     * parameters "Mon projet". A line with no space gives an empty parameter string. A line that
     * starts with a space gives an empty command, which matches nothing and becomes the unknown
     * instruction. The line must not be null, because indexOf is called on it.
     */
    public static Instruction parse(String line) {
        String command;
        String parameters = "";
        int firstSpaceIndex = line.indexOf(" ");
        if (firstSpaceIndex == -1) {
            // Locale.ROOT keeps the lower-casing free of locale rules such as the Turkish dotless
            // i, so "TITRE" still matches "titre" on any default locale.
            command = line.toLowerCase(Locale.ROOT);
        } else {
            command = line.substring(0, firstSpaceIndex).toLowerCase(Locale.ROOT);
            // Only the command is lower-cased. Parameters keep their case and any further spaces,
            // so "titre  A" passes " A" to the base class.
            parameters = line.substring(firstSpaceIndex + 1);
        }

        // The whole original line goes along as the raw string, so getRawString can report the
        // line exactly as it was written.
        return parseImpl(command, parameters, line);
    }

    /**
     * The command is compared exactly against each lower-case keyword in turn. The names are all
     * distinct, so the order of the branches does not change the result. The base class chosen in
     * each branch fixes the type and count of parameters that its executeImpl receives.
     */
    private static Instruction parseImpl(String command, String parameters, String rawString) {
        if (command.equals("numeroaffaire")) {

            // Sets the business number at project level whether or not a stage or situation is
            // current.
            return new InstructionWithStringParameter(rawString, parameters) {
                @Override
                protected ExecutionState executeImpl(ExecutionContext context, String string) {
                    context.getProject().setBusinessNumber(string);
                    return ExecutionState.EXECUTED_SUCCESSFULLY;
                }
            };

        } else if (command.equals("titre")) {

            return new InstructionWithStringParameter(rawString, parameters) {
                @Override
                protected ExecutionState executeImpl(ExecutionContext context, String string) {
                    context.getProject().setCalculationTitle(string);
                    return ExecutionState.EXECUTED_SUCCESSFULLY;
                }
            };

        } else if (command.equals("lieu")) {

            return new InstructionWithStringParameter(rawString, parameters) {
                @Override
                protected ExecutionState executeImpl(ExecutionContext context, String string) {
                    context.getProject().setLocation(string);
                    return ExecutionState.EXECUTED_SUCCESSFULLY;
                }
            };

        } else if (command.equals("xmin")) {

            // The value goes straight to the project, with no check here that xmin stays below
            // xmax or that both have been given.
            return new InstructionWithDoubleParameter(rawString, parameters) {
                @Override
                protected ExecutionState executeImpl(ExecutionContext context, double value) {
                    context.getProject().setXMin(value);
                    return ExecutionState.EXECUTED_SUCCESSFULLY;
                }
            };

        } else if (command.equals("xmax")) {

            return new InstructionWithDoubleParameter(rawString, parameters) {
                @Override
                protected ExecutionState executeImpl(ExecutionContext context, double value) {
                    context.getProject().setXMax(value);
                    return ExecutionState.EXECUTED_SUCCESSFULLY;
                }
            };

        } else if (command.equals("methodecalcul")) {

            // The code-lookup method reference is handed to the enum base class, which uses it to
            // turn the parameter text into a CalculationMethod before executeImpl runs.
            return new InstructionWithEnumParameter<CalculationMethod>(rawString, parameters, CalculationMethod::getCalculationMethodFromCode) {
                @Override
                protected ExecutionState executeImpl(ExecutionContext context, CalculationMethod value) {
                    // The context picks the target. With no current stage, the value becomes the
                    // project default. With a stage and a current situation, only that situation
                    // changes. With a stage but no situation, the result is BAD_CONTEXT. So once
                    // "phase" has run, the project default can no longer be changed through this
                    // command.
                    if (context.getProject().getCurrentStage() == null) {

                        context.getProject().setDefaultCalculationMethod(value);
                        return ExecutionState.EXECUTED_SUCCESSFULLY;

                    } else if (context.getProject().getCurrentStage().getCurrentSituation() != null) {

                        context.getProject().getCurrentStage().getCurrentSituation().setCalculationMethod(value);
                        return ExecutionState.EXECUTED_SUCCESSFULLY;

                    } else {

                        return ExecutionState.BAD_CONTEXT;
                    }
                }
            };

        } else if (command.equals("jeucoefficients")) {

            // This instruction has two executeImpl overloads, one taking a set name and one taking
            // an integer index. Which one runs is decided by
            // InstructionWithSafetyFactorSetParameters.
            return new InstructionWithSafetyFactorSetParameters(rawString, parameters) {
                @Override
                protected ExecutionState executeImpl(ExecutionContext context, String name) {
                    // Before any stage, the name is looked up among the French standard sets of
                    // SafetyFactorSetDatabase, whatever language is configured. The match is
                    // passed through cloneSafetyFactorSet for this project, and that result is
                    // what gets added.
                    if (context.getProject().getCurrentStage() == null) {

                        SafetyFactorSet safetyFactorSet;
                        safetyFactorSet = SafetyFactorSetDatabase.getDatabase().getFrenchStandardSafetyFactorSets().stream()
                                .filter(aSafetyFactorSet -> aSafetyFactorSet.getName().equals(name))
                                .findAny()
                                .map(theSafetyFactorSet -> theSafetyFactorSet.cloneSafetyFactorSet(context.getProject()))
                                .orElse(null);
                        // An unknown name gives SAFETY_FACTOR_SET_NOT_FOUND. A set whose name the
                        // project already holds gives SAFETY_FACTOR_SET_ALREADY_ADDED. For
                        // example, "jeucoefficients X" written twice before a phase succeeds the
                        // first time and fails the second time.
                        if (safetyFactorSet == null) {
                            return ExecutionState.SAFETY_FACTOR_SET_NOT_FOUND;
                        } else if (context.getProject().getSafetyFactorSets().stream().anyMatch(aSafetyFactorSet ->
                                aSafetyFactorSet.getName().equals(safetyFactorSet.getName()))) {

                            return ExecutionState.SAFETY_FACTOR_SET_ALREADY_ADDED;

                        } else {

                            // The set is added to the project before it is made the default, so
                            // the default always points to one of the project's own sets.
                            context.getProject().addSafetyFactorSet(safetyFactorSet);
                            context.getProject().setDefaultSafetyFactorSet(safetyFactorSet);
                            return ExecutionState.EXECUTED_SUCCESSFULLY;
                        }

                    } else if (context.getProject().getCurrentStage().getCurrentSituation() != null) {

                        // Inside a situation, the name is matched only against sets the project
                        // already holds, never against the database. In this parser sets are only
                        // added before any stage exists, so a set must be declared before the
                        // first "phase" to be selectable here.
                        SafetyFactorSet safetyFactorSet;
                        safetyFactorSet = context.getProject().getSafetyFactorSets().stream()
                                .filter(aSafetyFactorSet -> aSafetyFactorSet.getName().equals(name))
                                .findAny()
                                .orElse(null);
                        if (safetyFactorSet == null) {
                            return ExecutionState.SAFETY_FACTOR_SET_NOT_FOUND;
                        } else {
                            context.getProject().getCurrentStage().getCurrentSituation().setSafetyFactorSet(safetyFactorSet);
                            return ExecutionState.EXECUTED_SUCCESSFULLY;
                        }

                    } else {
                        return ExecutionState.BAD_CONTEXT;
                    }
                }

                @Override
                protected ExecutionState executeImpl(ExecutionContext context, int index) {
                    // Before any stage, only index 0 is accepted, and it stands for the unit set.
                    // Any other index gives BAD_PARAMETERS. The configured language chooses both
                    // the list and the name. With FRENCH, the French list is searched for
                    // "Unitaire"; with any other language, the English list is searched for
                    // "Unit".
                    if (context.getProject().getCurrentStage() == null) {

                        if (index == 0) {
                            SafetyFactorSet safetyFactorSet;

                            safetyFactorSet = (Config.getConfig().getLanguage() == Language.FRENCH ?
                                    SafetyFactorSetDatabase.getDatabase().getFrenchStandardSafetyFactorSets() :
                                    SafetyFactorSetDatabase.getDatabase().getEnglishStandardSafetyFactorSets())
                                    .stream()
                                    .filter(aSafetyFactorSet ->
                                            aSafetyFactorSet.getName().equals(
                                                    (Config.getConfig().getLanguage() == Language.FRENCH) ?
                                                            "Unitaire" : "Unit"))
                                    .findAny()
                                    .map(theSafetyFactorSet -> theSafetyFactorSet.cloneSafetyFactorSet(context.getProject()))
                                    .orElse(null);

                            // This uses the same duplicate rule as the name overload. A second
                            // "jeucoefficients 0" before a phase returns
                            // SAFETY_FACTOR_SET_ALREADY_ADDED, because the unit set's name is
                            // already in the project.
                            if (safetyFactorSet == null) {
                                return ExecutionState.SAFETY_FACTOR_SET_NOT_FOUND;
                            } else if (context.getProject().getSafetyFactorSets().stream().anyMatch(aSafetyFactorSet ->
                                    aSafetyFactorSet.getName().equals(safetyFactorSet.getName()))) {

                                return ExecutionState.SAFETY_FACTOR_SET_ALREADY_ADDED;

                            } else {

                                context.getProject().addSafetyFactorSet(safetyFactorSet);
                                context.getProject().setDefaultSafetyFactorSet(safetyFactorSet);
                                return ExecutionState.EXECUTED_SUCCESSFULLY;
                            }
                        } else {
                            return ExecutionState.BAD_PARAMETERS;
                        }

                    } else if (context.getProject().getCurrentStage().getCurrentSituation() != null) {

                        // The index is zero-based over the project's sets in the order they were
                        // added. With two sets, indices 0 and 1 select a set, while -1 or 2 give
                        // SAFETY_FACTOR_SET_NOT_FOUND.
                        if ((index < 0) || (index >= context.getProject().getSafetyFactorSetCount())) {
                            return ExecutionState.SAFETY_FACTOR_SET_NOT_FOUND;
                        } else {
                            context.getProject().getCurrentStage().getCurrentSituation()
                                    .setSafetyFactorSet(context.getProject().getSafetyFactorSet(index));
                            return ExecutionState.EXECUTED_SUCCESSFULLY;
                        }

                    } else {
                        return ExecutionState.BAD_CONTEXT;
                    }
                }
            };

        } else if (command.equals("point")) {

            // A new point is named after the point count plus one. If the project holds two
            // points, "point 5 3" creates point "3" at (5, 3). The "segment" command finds points
            // through these generated names.
            return new InstructionWithTwoDoubleParameters(rawString, parameters) {
                @Override
                protected ExecutionState executeImpl(ExecutionContext context, double value1, double value2) {
                    context.getProject().addPoint(
                            new StandardPoint(
                                    context.getProject(),
                                    String.valueOf(context.getProject().getPointCount() + 1),
                                    value1,
                                    value2));
                    // Polygonization runs again in NORMAL mode after every point, and only after
                    // it does refreshGeometry run. So each point can change the polygon set that
                    // later commands search.
                    new ProjectPolygonizer(context.getProject(), PolygonizationMode.NORMAL).run();
                    context.getProject().refreshGeometry();
                    return ExecutionState.EXECUTED_SUCCESSFULLY;
                }
            };

        } else if (command.equals("segment")) {

            // The two integers are turned back into point names. "segment 1 3" joins the points
            // named "1" and "3", which are the first and third points created by "point" when no
            // other points exist. Point 1 is looked up first, so if both are missing the result is
            // POINT_1_NOT_FOUND.
            return new InstructionWithTwoIntegerParameters(rawString, parameters) {
                @Override
                protected ExecutionState executeImpl(ExecutionContext context, int value1, int value2) {
                    String point1Name = String.valueOf(value1);
                    Point point1 = context.getProject().getPoints().stream()
                            .filter(point -> point.getName().equals(point1Name))
                            .findAny().orElse(null);
                    if (point1 == null) {
                        return ExecutionState.POINT_1_NOT_FOUND;
                    }
                    String point2Name = String.valueOf(value2);
                    Point point2 = context.getProject().getPoints().stream()
                            .filter(point -> point.getName().equals(point2Name))
                            .findAny().orElse(null);
                    if (point2 == null) {
                        return ExecutionState.POINT_2_NOT_FOUND;
                    }

                    // Segments are named from their own count, the same way points are: the
                    // segment count plus one.
                    context.getProject().addSegment(
                            new StandardSegment(
                                    context.getProject(),
                                    String.valueOf(context.getProject().getSegmentCount() + 1),
                                    point1,
                                    point2));

                    // Running polygonization again here is what turns closed outlines into
                    // polygons, and affectationsol needs those polygons to find its target.
                    new ProjectPolygonizer(context.getProject(), PolygonizationMode.NORMAL).run();
                    context.getProject().refreshGeometry();
                    return ExecutionState.EXECUTED_SUCCESSFULLY;
                }
            };

        } else if (command.equals("sol")) {

            // A soil layer is created from the name and the three numbers and added at project
            // level, even when a stage is current. No check is made here against an existing layer
            // with the same name.
            return new InstructionWithSoilParameters(rawString, parameters) {
                @Override
                protected ExecutionState executeImpl(
                        ExecutionContext context,
                        String name,
                        double volumicWeight,
                        double cohesion,
                        double frictionAngle) {

                    SoilLayer soilLayer = new StandardSoilLayer(context.getProject(), name);
                    soilLayer.setVolumicWeight(volumicWeight);
                    soilLayer.setCohesion(cohesion);
                    soilLayer.setFrictionAngle(frictionAngle);
                    context.getProject().addSoilLayer(soilLayer);
                    return ExecutionState.EXECUTED_SUCCESSFULLY;
                }
            };

        } else if (command.equals("affectationsol")) {

            return new InstructionWithSoilAffectationParameters(rawString, parameters) {
                @Override
                protected ExecutionState executeImpl(ExecutionContext context, String name, double x, double y) {
                    // The target polygon is the one whose area contains (x, y). A polygon can only
                    // exist after enough point and segment lines to close a region, so this
                    // command must come after them. The polygon is searched before the soil layer,
                    // so if both are missing the result is POLYGON_NOT_FOUND.
                    Polygon polygon = context.getProject().getPolygons().stream()
                            .filter(aPolygon -> aPolygon.getPolygonArea().contains(x, y))
                            .findAny().orElse(null);
                    if (polygon == null) {
                        return ExecutionState.POLYGON_NOT_FOUND;
                    }
                    SoilLayer soilLayer = context.getProject().getSoilLayers().stream()
                            .filter(aSoilLayer -> aSoilLayer.getName().equals(name))
                            .findAny().orElse(null);
                    if (soilLayer == null) {
                        return ExecutionState.SOIL_LAYER_NOT_FOUND;
                    }

                    // Before any stage, the assignment is made on the project. After a "phase", it
                    // is recorded on the current stage instead. No situation is needed in either
                    // case.
                    if (context.getProject().getCurrentStage() == null) {
                        context.getProject().setAffectedSoilLayerForPolygon(polygon, soilLayer);
                        return ExecutionState.EXECUTED_SUCCESSFULLY;
                    } else {
                        context.getProject().getCurrentStage().setAffectedSoilLayerForPolygon(polygon, soilLayer);
                        return ExecutionState.EXECUTED_SUCCESSFULLY;
                    }
                }
            };

        } else if (command.equals("phase")) {

            return new InstructionWithStringParameter(rawString, parameters) {
                @Override
                protected ExecutionState executeImpl(ExecutionContext context, String string) {
                    // The new stage is added and then made current, so every later stage-level and
                    // situation-level command applies to it until the next "phase".
                    Stage stage = new StandardStage(context.getProject(), string);
                    context.getProject().addStage(stage);
                    context.getProject().setCurrentStage(stage);
                    return ExecutionState.EXECUTED_SUCCESSFULLY;
                }
            };

        } else if (command.equals("conditionshydrauliques")) {

            return new InstructionWithEnumParameter<HydraulicConditionType>(rawString, parameters, HydraulicConditionType::getHydraulicConditionTypeFromCode) {
                @Override
                protected ExecutionState executeImpl(ExecutionContext context, HydraulicConditionType value) {
                    // Hydraulic conditions belong to a stage. Without one the result is
                    // BAD_CONTEXT, and no project-level default is set in that case.
                    if (context.getProject().getCurrentStage() != null) {

                        context.getProject().getCurrentStage().setHydraulicConditionType(value);
                        return ExecutionState.EXECUTED_SUCCESSFULLY;

                    } else {
                        return ExecutionState.BAD_CONTEXT;
                    }
                }
            };

        } else if (command.equals("situation")) {

            return new InstructionWithStringParameter(rawString, parameters) {
                @Override
                protected ExecutionState executeImpl(ExecutionContext context, String string) {

                    // A situation needs a current stage. The serial comes from the project's
                    // generateNextSerial rather than from the stage. The new situation is added
                    // and then made current, so later situation-level commands write to it.
                    if (context.getProject().getCurrentStage() != null) {

                        Situation situation = new StandardSituation(context.getProject().getCurrentStage(), string,
                                context.getProject().generateNextSerial());
                        context.getProject().getCurrentStage().addSituation(situation);
                        context.getProject().getCurrentStage().setCurrentSituation(situation);
                        return ExecutionState.EXECUTED_SUCCESSFULLY;

                    } else {
                        return ExecutionState.BAD_CONTEXT;
                    }
                }
            };

        } else if (command.equals("analyseparametrique")) {

            return new InstructionWithEnumParameter<ParametricalAnalysis>(rawString, parameters, ParametricalAnalysis::getParametricalAnalysisFromCode) {
                @Override
                protected ExecutionState executeImpl(ExecutionContext context, ParametricalAnalysis value) {

                    // This command, like each situation-level command below it, writes only to the
                    // current stage's current situation. It gives BAD_CONTEXT if either the stage
                    // or the situation is missing, and it has no project-level fallback.
                    if (context.getProject().getCurrentStage() != null &&
                            context.getProject().getCurrentStage().getCurrentSituation() != null) {

                        context.getProject().getCurrentStage().getCurrentSituation().setParametricalAnalysis(value);
                        return ExecutionState.EXECUTED_SUCCESSFULLY;

                    } else {
                        return ExecutionState.BAD_CONTEXT;
                    }
                }
            };

        } else if (command.equals("typesurface")) {

            // The failure surface type is set on the current situation only, under the same stage
            // and situation rule.
            return new InstructionWithEnumParameter<FailureSurfaceType>(rawString, parameters, FailureSurfaceType::getFailureSurfaceTypeFromCode) {
                @Override
                protected ExecutionState executeImpl(ExecutionContext context, FailureSurfaceType value) {
                    if (context.getProject().getCurrentStage() != null &&
                            context.getProject().getCurrentStage().getCurrentSituation() != null) {

                        context.getProject().getCurrentStage().getCurrentSituation().setFailureSurfaceType(value);
                        return ExecutionState.EXECUTED_SUCCESSFULLY;

                    } else {
                        return ExecutionState.BAD_CONTEXT;
                    }
                }
            };

        } else if (command.equals("typeintervalleentree")) {

            // The input interval type is set here on its own. The left and right points and the
            // division count are set by separate commands, in any order.
            return new InstructionWithEnumParameter<IntervalType>(rawString, parameters, IntervalType::getIntervalTypeFromCode) {
                @Override
                protected ExecutionState executeImpl(ExecutionContext context, IntervalType value) {
                    if (context.getProject().getCurrentStage() != null &&
                            context.getProject().getCurrentStage().getCurrentSituation() != null) {

                        context.getProject().getCurrentStage().getCurrentSituation().setInputIntervalType(value);
                        return ExecutionState.EXECUTED_SUCCESSFULLY;

                    } else {
                        return ExecutionState.BAD_CONTEXT;
                    }
                }
            };

        } else if (command.equals("pointgaucheentree")) {

            return new InstructionWithTwoDoubleParameters(rawString, parameters) {
                @Override
                protected ExecutionState executeImpl(ExecutionContext context, double value1, double value2) {
                    if (context.getProject().getCurrentStage() != null &&
                            context.getProject().getCurrentStage().getCurrentSituation() != null) {

                        // One command always supplies both coordinates, so the X and Y entered
                        // flags are both set to true together with the point.
                        context.getProject().getCurrentStage().getCurrentSituation().setLeftInputIntervalPoint(value1, value2);
                        context.getProject().getCurrentStage().getCurrentSituation().setLeftInputIntervalPointXEntered(true);
                        context.getProject().getCurrentStage().getCurrentSituation().setLeftInputIntervalPointYEntered(true);
                        return ExecutionState.EXECUTED_SUCCESSFULLY;

                    } else {
                        return ExecutionState.BAD_CONTEXT;
                    }
                }
            };

        } else if (command.equals("pointdroitentree")) {

            return new InstructionWithTwoDoubleParameters(rawString, parameters) {
                @Override
                protected ExecutionState executeImpl(ExecutionContext context, double value1, double value2) {
                    if (context.getProject().getCurrentStage() != null &&
                            context.getProject().getCurrentStage().getCurrentSituation() != null) {

                        // This mirrors the left input point, but for the right end of the input
                        // interval. Both entered flags are set along with the coordinates.
                        context.getProject().getCurrentStage().getCurrentSituation().setRightInputIntervalPoint(value1, value2);
                        context.getProject().getCurrentStage().getCurrentSituation().setRightInputIntervalPointXEntered(true);
                        context.getProject().getCurrentStage().getCurrentSituation().setRightInputIntervalPointYEntered(true);
                        return ExecutionState.EXECUTED_SUCCESSFULLY;

                    } else {
                        return ExecutionState.BAD_CONTEXT;
                    }
                }
            };

        } else if (command.equals("nombredecoupagesentree")) {

            return new InstructionWithIntegerParameter(rawString, parameters) {
                @Override
                protected ExecutionState executeImpl(ExecutionContext context, int value) {
                    if (context.getProject().getCurrentStage() != null &&
                            context.getProject().getCurrentStage().getCurrentSituation() != null) {

                        // No range check is made on the count here; zero or a negative number is
                        // stored as given, and the entered flag is set to true.
                        context.getProject().getCurrentStage().getCurrentSituation().setInputIntervalDivisionCount(value);
                        context.getProject().getCurrentStage().getCurrentSituation().setInputIntervalDivisionCountEntered(true);
                        return ExecutionState.EXECUTED_SUCCESSFULLY;

                    } else {
                        return ExecutionState.BAD_CONTEXT;
                    }
                }
            };

        } else if (command.equals("typeintervallesortie")) {

            // This uses the same lookup as typeintervalleentree but sets the output interval type.
            return new InstructionWithEnumParameter<IntervalType>(rawString, parameters, IntervalType::getIntervalTypeFromCode) {
                @Override
                protected ExecutionState executeImpl(ExecutionContext context, IntervalType value) {
                    if (context.getProject().getCurrentStage() != null &&
                            context.getProject().getCurrentStage().getCurrentSituation() != null) {

                        context.getProject().getCurrentStage().getCurrentSituation().setOutputIntervalType(value);
                        return ExecutionState.EXECUTED_SUCCESSFULLY;

                    } else {
                        return ExecutionState.BAD_CONTEXT;
                    }
                }
            };

        } else if (command.equals("pointgauchesortie")) {

            return new InstructionWithTwoDoubleParameters(rawString, parameters) {
                @Override
                protected ExecutionState executeImpl(ExecutionContext context, double value1, double value2) {
                    if (context.getProject().getCurrentStage() != null &&
                            context.getProject().getCurrentStage().getCurrentSituation() != null) {

                        // The left output point is stored with both its entered flags set, the
                        // same way as its input counterpart.
                        context.getProject().getCurrentStage().getCurrentSituation().setLeftOutputIntervalPoint(value1, value2);
                        context.getProject().getCurrentStage().getCurrentSituation().setLeftOutputIntervalPointXEntered(true);
                        context.getProject().getCurrentStage().getCurrentSituation().setLeftOutputIntervalPointYEntered(true);
                        return ExecutionState.EXECUTED_SUCCESSFULLY;

                    } else {
                        return ExecutionState.BAD_CONTEXT;
                    }
                }
            };

        } else if (command.equals("pointdroitsortie")) {

            return new InstructionWithTwoDoubleParameters(rawString, parameters) {
                @Override
                protected ExecutionState executeImpl(ExecutionContext context, double value1, double value2) {
                    if (context.getProject().getCurrentStage() != null &&
                            context.getProject().getCurrentStage().getCurrentSituation() != null) {

                        // The right output point is stored with both its entered flags set.
                        context.getProject().getCurrentStage().getCurrentSituation().setRightOutputIntervalPoint(value1, value2);
                        context.getProject().getCurrentStage().getCurrentSituation().setRightOutputIntervalPointXEntered(true);
                        context.getProject().getCurrentStage().getCurrentSituation().setRightOutputIntervalPointYEntered(true);
                        return ExecutionState.EXECUTED_SUCCESSFULLY;

                    } else {
                        return ExecutionState.BAD_CONTEXT;
                    }
                }
            };

        } else if (command.equals("nombredecoupagessortie")) {

            return new InstructionWithIntegerParameter(rawString, parameters) {
                @Override
                protected ExecutionState executeImpl(ExecutionContext context, int value) {
                    if (context.getProject().getCurrentStage() != null &&
                            context.getProject().getCurrentStage().getCurrentSituation() != null) {

                        // The output division count is stored without a range check, and its
                        // entered flag is set to true.
                        context.getProject().getCurrentStage().getCurrentSituation().setOutputIntervalDivisionCount(value);
                        context.getProject().getCurrentStage().getCurrentSituation().setOutputIntervalDivisionCountEntered(true);
                        return ExecutionState.EXECUTED_SUCCESSFULLY;

                    } else {
                        return ExecutionState.BAD_CONTEXT;
                    }
                }
            };

        } else if (command.equals("exploration")) {

            // The code is converted through ScanType's lookup and stored on the current situation.
            return new InstructionWithEnumParameter<ScanType>(rawString, parameters, ScanType::getScanTypeFromCode) {
                @Override
                protected ExecutionState executeImpl(ExecutionContext context, ScanType value) {
                    if (context.getProject().getCurrentStage() != null &&
                            context.getProject().getCurrentStage().getCurrentSituation() != null) {

                        context.getProject().getCurrentStage().getCurrentSituation().setScanType(value);
                        return ExecutionState.EXECUTED_SUCCESSFULLY;

                    } else {
                        return ExecutionState.BAD_CONTEXT;
                    }
                }
            };

        } else if (command.equals("anglecentremaximal")) {

            // The maximal centre angle is stored exactly as parsed, with no bounds check here.
            return new InstructionWithDoubleParameter(rawString, parameters) {
                @Override
                protected ExecutionState executeImpl(ExecutionContext context, double value) {
                    if (context.getProject().getCurrentStage() != null &&
                            context.getProject().getCurrentStage().getCurrentSituation() != null) {

                        context.getProject().getCurrentStage().getCurrentSituation().setMaximalCenterAngle(value);
                        return ExecutionState.EXECUTED_SUCCESSFULLY;

                    } else {
                        return ExecutionState.BAD_CONTEXT;
                    }
                }
            };

        } else {

            // Any other word ends up here, including an empty command and misspelt keywords.
            return generateUnknownInstruction(rawString);

        }
    }

    /**
     * Builds the parameterless placeholder. The parameter text is dropped, so the raw string is
     * the only record of what was written.
     */
    private static Instruction generateUnknownInstruction(String rawString) {

        return new InstructionWithoutParameter(rawString) {
            @Override
            protected ExecutionState executeImpl(ExecutionContext context) {
                // The error appears only when the instruction is executed, not at parse time, so a
                // script with unknown lines still parses in full and each bad line reports its own
                // failure.
                return ExecutionState.UNKNOWN_INSTRUCTION;
            }
        };
    }
}
