package evrilio.talren.gui.script;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.StandardProject;

/**
 * The console calculation rebuilds its project from a script, one instruction per line.
 */
class InstructionParserTest {

    /**
     * Each line is parsed on its own and run against the same context.
     */
    private static ExecutionState run(ExecutionContext context, String line) {
        return InstructionParser.parse(line).execute(context);
    }

    /**
     * A script sets the titles, points, segments and soil layers of the project, and its stages
     * and situations.
     */
    @Test
    void scriptBuildsProject() throws Exception {
        Project project = new StandardProject();
        // The context and ProjectUtils hold the same project.
        ProjectUtils.setProject(project);
        ExecutionContext context = new ExecutionContext(project);
        // Points and segments count from 1, so "segment 1 2" joins the first two points. In "sol",
        // 30 is the friction angle; "nombredecoupagesentree" sets the input interval division
        // count.
        String[] script = {
            "titre \"Mur de la gare\"",
            "point 0 0",
            "point 10 0",
            "point 10 5",
            "segment 1 2",
            "segment 2 3",
            "sol \"Argile grise\" 20 5 30",
            "phase \"Terrassement\"",
            "situation \"Long terme\"",
            "nombredecoupagesentree 12",
        };
        for (String line : script) {
            // The failing line is the message of the assertion.
            assertEquals(ExecutionState.EXECUTED_SUCCESSFULLY, run(context, line), line);
        }
        assertEquals("Mur de la gare", project.getCalculationTitle());
        assertEquals(3, project.getPointCount());
        // Index 2 is the third point, (10, 5).
        assertEquals(5.0, project.getPoints().get(2).getY());
        assertEquals(2, project.getSegmentCount());
        assertEquals("Argile grise", project.getSoilLayer(0).getName());
        assertEquals(30.0, project.getSoilLayer(0).getFrictionAngle());
        assertEquals("Long terme", project.getCurrentStage().getCurrentSituation().getName());
        assertEquals(12, project.getCurrentStage().getCurrentSituation().getInputIntervalDivisionCount());
    }

    /**
     * A line that cannot be read is refused with the reason, and changes nothing.
     */
    @Test
    void badLinesAreRefused() throws Exception {
        Project project = new StandardProject();
        ProjectUtils.setProject(project);
        ExecutionContext context = new ExecutionContext(project);
        assertEquals(ExecutionState.UNKNOWN_INSTRUCTION, run(context, "pointe 1 2"));
        assertEquals(ExecutionState.UNPARSABLE_DOUBLE, run(context, "point 1 x"));
        assertEquals(ExecutionState.TOO_FEW_PARAMETERS, run(context, "point 1"));
        assertEquals(ExecutionState.TOO_MANY_PARAMETERS, run(context, "xmin 1 2"));
        assertEquals(ExecutionState.OPENING_QUOTES_NOT_FOUND, run(context, "titre Essai"));
        assertEquals(ExecutionState.CLOSING_QUOTES_NOT_FOUND, run(context, "titre \"Essai"));
        // 99 is read as a number but is not an accepted value.
        assertEquals(ExecutionState.BAD_PARAMETERS, run(context, "methodecalcul 99"));
        // A situation is refused before any stage exists.
        assertEquals(ExecutionState.BAD_CONTEXT, run(context, "situation \"S\""));
        // None of the refused lines added a point.
        assertEquals(0, project.getPointCount());
        assertEquals(ExecutionState.EXECUTED_SUCCESSFULLY, run(context, "point 0 0"));
        // Only point 1 exists, so the segment is refused and none is added.
        assertEquals(ExecutionState.POINT_2_NOT_FOUND, run(context, "segment 1 2"));
        assertEquals(0, project.getSegmentCount());
    }
}
