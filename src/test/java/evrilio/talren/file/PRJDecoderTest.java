package evrilio.talren.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import evrilio.talren.business.CohesionType;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.Project;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.Stage;
import evrilio.talren.business.UnitSystem;

/**
 * Import of a project of the previous text format (.prj): its values by key, its soil layers, the
 * polygons they are given to, its points and segments, and its stages written as XML after the
 * values.
 */
class PRJDecoderTest {

    @Test
    void keyedProjectWithStageBecomesProject(@TempDir Path folder) throws Exception {
        // The quoted value is read without its quotes.
        final Project project = new PRJDecoder(siteFile(folder, "\"A12\"")).getProject();

        assertEquals("A12", project.getBusinessNumber());
        assertEquals("Cutting", project.getCalculationTitle());
        assertEquals(UnitSystem.MN, project.getUnitSystem());
        assertEquals(9.81, project.getWaterVolumicWeight());
        // The grid follows GrilleAffichee=true, even though GrilleActive=false.
        assertTrue(project.isGridEnabled());
        final SoilLayer clay = project.getSoilLayer(0);
        assertEquals("Clay", clay.getName());
        // Cohesion type 2 of the file reads as undrained.
        assertEquals(CohesionType.UNDRAINED, clay.getCohesionType());
        // The colour is given by its red, green and blue values after the class name.
        assertEquals(new Color(200, 100, 50), clay.getColor());
        assertEquals(4, project.getSegmentCount());
        // The polygon's points are 1 to 4 of the XY list, and the only soil is given to it.
        assertEquals(clay, project.getAffectedSoilLayerForPolygon(project.getPolygon(0)));

        final Stage stage = project.getStage(0);
        assertEquals("Construction", stage.getName());
        // TypeCondHydro 1 reads as groundwater.
        assertEquals(HydraulicConditionType.GROUNDWATER, stage.getHydraulicConditionType());
        // Both water-table points count, including the second one with ANGLE="null".
        assertEquals(2, stage.getGroundwaterPointCount());
    }

    @Test
    void nullBusinessNumberBecomesEmpty(@TempDir Path folder) throws Exception {
        final Project project = new PRJDecoder(siteFile(folder, "null")).getProject();

        // An unquoted null business number becomes the empty string, not the text "null".
        assertEquals("", project.getBusinessNumber());
    }

    /** A project of one soil and one stage, with the given business number (quoted, or null). */
    private static File siteFile(final Path folder, final String businessNumber) throws Exception {
        // The stage is the XML between "<--- PHASE --->" and "<--- --->"; the keyed values are
        // separated by "#" lines, and the last "" ends the file with a newline.
        return Files.writeString(folder.resolve("site.prj"), String.join("\n",
                "PHASE:", "PHA-0.pha", "<--- fin --->",
                "NAF=" + businessNumber, "#", "TITRE=\"Cutting\"", "#", "LIEU=\"Lyon\"", "#", "COM=null",
                "#", "IMAGE_FOND=null", "#", "FILL_TYPE=0", "#", "XMIN=0", "#", "XMAX=20", "#",
                "SYSUNIT=1", "HPV=9.81", "#", "IIDFS= com.talren.data.enums.MethodeCalcul 1",
                "#", "IDEXPP= com.talren.data.Projet$OneOrTwo 1", "#", "JEUXCOEFF= size 0",
                "CARAC_SOLS= size 1",
                "  {",
                "  NOM=\"Clay\",",
                "  POIDSVOL=20.0,",
                "  ACTION=false,",
                "  ANISO=false,",
                "  COURIN= com.talren.data.enums.Linearite 1 ,",
                "  PHI=30.0,",
                "  TYPECOHESION= com.talren.data.enums.Cohesion 2 ,",
                "  CO=10.0,",
                "  DC=0.0,",
                "  QS=0.0,",
                "  #", "  #", "  #",
                "  PL=0.0,",
                "  KSB=0.0,",
                "  RU=0.0,",
                "  APPLIPOND=false,",
                "  PPV=1.0,", "  PCO=1.0,", "  PTANPHI=1.0,", "  PPL=1.0,", "  PQSC=1.0,", "  PQST=1.0,",
                "  COUL=java.awt.Color 200 100 50 ,",
                "  MOTIF= com.talren.data.enums.Motif 0 ,",
                "  #", "  PTS=null", "  PTSANISO=null", "  }",
                "POLYS= size 1",
                "  SURF 1@1 {", "  POLY=[1,2,3,4],", "  NS=Couche 1", "  }",
                "XY= size 4",
                "  Point 1@2 {", "    X=0.0", "    Y=0.0", "  }",
                "  Point 2@3 {", "    X=20.0", "    Y=0.0", "  }",
                "  Point 3@4 {", "    X=20.0", "    Y=10.0", "  }",
                "  Point 4@5 {", "    X=0.0", "    Y=10.0", "  }",
                "#", "SEGS= size 4",
                "  SEG 1@6 {", "    NOP1=1", "    NOP2=2", "  }",
                "  SEG 2@7 {", "    NOP1=2", "    NOP2=3", "  }",
                "  SEG 3@8 {", "    NOP1=3", "    NOP2=4", "  }",
                "  SEG 4@9 {", "    NOP1=4", "    NOP2=1", "  }",
                "#", "TAUTO=true", "#", "SEGTS= size 0",
                "GrilleAffichee=true", "#", "GrilleActive=false", "#", "GrillePas=1.0",
                "#", "SURCHREP= size 0", "SURCHLINETMOM= size 0", "CLOUS= size 0", "TIRANTS= size 0",
                "BANDES= size 0", "BUTONS= size 0",
                "PQSCVAL=1.0", "#", "PQSTVAL=1.0", "#", "PPLVAL=1.0", "#",
                "MODCLOUS= com.talren.data.enums.Frottement 1", "#", "MODTIRANTS= com.talren.data.enums.Frottement 1",
                "<--- PHASE --->",
                "<PHA>",
                "  <NOM value=\"Construction\"/>",
                "  <IIH value=\"com.talren.data.enums.TypeCondHydro 1\"/>",
                "  <ISNAPPE value=\"false\"/>",
                "  <NAPEXT value=\"false\"/>",
                "  <NAPPETOITPT_1 X=\"0.0\" Y=\"8.0\" ANGLE=\"0\"/>",
                "  <NAPPETOITPT_2 X=\"20.0\" Y=\"8.0\" ANGLE=\"null\"/>",
                "  <ISRU value=\"false\"/>",
                "</PHA>",
                "<--- --->", "")).toFile();
    }
}
