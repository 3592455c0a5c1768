/*
 * Supplies a fixed set of Swing file-chooser filters, one per openable project, drawing or
 * document format, each matching file names by a case-insensitive suffix. Every single-format
 * filter accepts directories so the user can still navigate. Each also resolves Windows ".lnk"
 * shortcuts through FileChooser.getLinkedFile and accepts a shortcut when its target is a
 * directory or carries the filter's extension. ALL_TYPES_FILE_FILTER combines the eight project
 * and drawing filters by asking each in turn. The anonymous subclasses hold no fields, so each
 * constant behaves the same however often it is reused.
 */
package evrilio.talren.gui;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;

/**
 * Joins the Swing FileFilter contract (accept and getDescription) with
 * GUIFactory.AdvancedFileFilter, whose isExclusive each constant answers. Subclasses add
 * getExtension, which returns the matched suffix with its leading dot, except
 * ALL_TYPES_FILE_FILTER, which returns null.
 */
public abstract class TalrenFileFilter extends FileFilter implements GUIFactory.AdvancedFileFilter {
    /**
     * Matches ".t6p" in any letter case, both for plain files and for shortcut targets; the
     * visible description comes from the resource label "projets_talren_v6".
     */
    public static final TalrenFileFilter TALREN_V6_FILE_FILTER = new TalrenFileFilter() {
        public String getDescription() { return Resource.getLabel("projets_talren_v6"); }
        public boolean accept(File f) {
            // Directories are accepted before any suffix test so that the chooser can still
            // descend into them.
            if (f.isDirectory()) return true;
            // A shortcut is judged by its target, never by its own ".lnk" name; lowercasing with
            // Locale.ROOT keeps the suffix test independent of the user's locale.
            if (f.getPath().toLowerCase(Locale.ROOT).endsWith(".lnk")) {
                // A shortcut whose target cannot be resolved yields null and is rejected.
                File linkedFile = FileChooser.getLinkedFile(f);
                if ((linkedFile != null) && linkedFile.isDirectory()) return true;
                // Both sides are lowercased, so a shortcut to "Wall.T6P" matches ".t6p".
                if ((linkedFile != null) && linkedFile.getName().toLowerCase(Locale.ROOT).endsWith(getExtension().toLowerCase(Locale.ROOT))) {
                    return true;
                } else return false;
            }
            // Example: "Wall.T6P" lowercases to "wall.t6p", which ends with ".t6p", so it is
            // accepted; "wall.t6p.bak" is rejected.
            if (f.getName().toLowerCase(Locale.ROOT).endsWith(this.getExtension().toLowerCase(Locale.ROOT))) return true;
            else return false;
        }
        public boolean isExclusive() { return true; }
        public String getExtension() { return ".t6p"; }
    };

    public static final TalrenFileFilter TALREN_V5_FILE_FILTER = new TalrenFileFilter() {
        public String getDescription() { return Resource.getLabel("projets_talren_v5"); }
        public boolean accept(File f) {
            if (f.isDirectory()) return true;
            if (f.getPath().toLowerCase(Locale.ROOT).endsWith(".lnk")) {
                File linkedFile = FileChooser.getLinkedFile(f);
                if ((linkedFile != null) && linkedFile.isDirectory()) return true;
                if ((linkedFile != null) && linkedFile.getName().toLowerCase(Locale.ROOT).endsWith(getExtension().toLowerCase(Locale.ROOT))) {
                    return true;
                } else return false;
            }
            if (f.getName().toLowerCase(Locale.ROOT).endsWith(this.getExtension().toLowerCase(Locale.ROOT))) return true;
            else return false;
        }
        public boolean isExclusive() { return true; }
        public String getExtension() { return ".t5p"; }
    };
    public static final TalrenFileFilter TALREN_4_FILE_FILTER = new TalrenFileFilter() {
        public String getDescription() { return Resource.getLabel("projets_talren_4"); }
        public boolean accept(File f) {
            if (f.isDirectory()) return true;
            if (f.getPath().toLowerCase(Locale.ROOT).endsWith(".lnk")) {
                File linkedFile = FileChooser.getLinkedFile(f);
                if ((linkedFile != null) && linkedFile.isDirectory()) return true;
                if ((linkedFile != null) && linkedFile.getName().toLowerCase(Locale.ROOT).endsWith(getExtension().toLowerCase(Locale.ROOT))) {
                    return true;
                } else return false;
            }
            // The plain-file test uses a literal suffix while the shortcut branch uses
            // getExtension; the two must stay equal, ignoring case, or a file and a shortcut to it
            // would be judged differently.
            if (f.getName().toLowerCase(Locale.ROOT).endsWith(".prj")) return true;
            else return false;
        }
        public boolean isExclusive() { return true; }
        public String getExtension() { return ".prj"; }
    };
    public static final TalrenFileFilter TALREN_97_FILE_FILTER = new TalrenFileFilter() {
        public String getDescription() { return Resource.getLabel("projets_talren_97"); }
        public boolean accept(File f) {
            if (f.isDirectory()) return true;
            if (f.getPath().toLowerCase(Locale.ROOT).endsWith(".lnk")) {
                File linkedFile = FileChooser.getLinkedFile(f);
                if ((linkedFile != null) && linkedFile.isDirectory()) return true;
                if ((linkedFile != null) && linkedFile.getName().toLowerCase(Locale.ROOT).endsWith(getExtension().toLowerCase(Locale.ROOT))) {
                    return true;
                } else return false;
            }
            if (f.getName().toLowerCase(Locale.ROOT).endsWith(".tal")) return true;
            else return false;
        }
        public boolean isExclusive() { return true; }
        public String getExtension() { return ".tal"; }
    };
    public static final TalrenFileFilter PLAXIS_8_FILE_FILTER = new TalrenFileFilter() {
        public String getDescription() { return Resource.getLabel("projets_plaxis_8"); }
        public boolean accept(File f) {
            if (f.isDirectory()) return true;
            if (f.getPath().toLowerCase(Locale.ROOT).endsWith(".lnk")) {
                File linkedFile = FileChooser.getLinkedFile(f);
                if ((linkedFile != null) && linkedFile.isDirectory()) return true;
                if ((linkedFile != null) && linkedFile.getName().toLowerCase(Locale.ROOT).endsWith(getExtension().toLowerCase(Locale.ROOT))) {
                    return true;
                } else return false;
            }
            if (f.getName().toLowerCase(Locale.ROOT).endsWith(".plx")) return true;
            else return false;
        }
        public boolean isExclusive() { return true; }
        public String getExtension() { return ".plx"; }
    };
    public static final TalrenFileFilter PLAXIS_2010_FILE_FILTER = new TalrenFileFilter() {
        public String getDescription() { return Resource.getLabel("projets_plaxis_2010"); }
        public boolean accept(File f) {
            if (f.isDirectory()) return true;
            if (f.getPath().toLowerCase(Locale.ROOT).endsWith(".lnk")) {
                File linkedFile = FileChooser.getLinkedFile(f);
                if ((linkedFile != null) && linkedFile.isDirectory()) return true;
                if ((linkedFile != null) && linkedFile.getName().toLowerCase(Locale.ROOT).endsWith(getExtension().toLowerCase(Locale.ROOT))) {
                    return true;
                } else return false;
            }
            // ".p2dx" names do not end with ".p2d", so this filter and PLAXIS_AE_FILE_FILTER never
            // both accept the same plain file.
            if (f.getName().toLowerCase(Locale.ROOT).endsWith(".p2d")) return true;
            else return false;
        }
        public boolean isExclusive() { return true; }
        // The extension keeps its mixed case (".p2D"), but every comparison in this file
        // lowercases it, so "model.P2D" and "model.p2d" both match; callers reading the raw value
        // get the mixed-case form.
        public String getExtension() { return ".p2D"; }
    };
    public static final TalrenFileFilter PLAXIS_AE_FILE_FILTER = new TalrenFileFilter() {
        public String getDescription() { return Resource.getLabel("projets_plaxis_ae"); }
        public boolean accept(File f) {
            if (f.isDirectory()) return true;
            if (f.getPath().toLowerCase(Locale.ROOT).endsWith(".lnk")) {
                File linkedFile = FileChooser.getLinkedFile(f);
                if ((linkedFile != null) && linkedFile.isDirectory()) return true;
                if ((linkedFile != null) && linkedFile.getName().toLowerCase(Locale.ROOT).endsWith(getExtension().toLowerCase(Locale.ROOT))) {
                    return true;
                } else return false;
            }
            if (f.getName().toLowerCase(Locale.ROOT).endsWith(".p2dx")) return true;
            else return false;
        }
        public boolean isExclusive() { return true; }
        // Mixed case again (".p2DX"); the shortcut comparison lowercases it to ".p2dx".
        public String getExtension() { return ".p2DX"; }
    };
    public static final TalrenFileFilter AUTOCAD_DXF_FILE_FILTER = new TalrenFileFilter() {
        public String getDescription() { return Resource.getLabel("projets_autocad_dxf"); }
        public boolean accept(File f) {
            if (f.isDirectory()) return true;
            if (f.getPath().toLowerCase(Locale.ROOT).endsWith(".lnk")) {
                File linkedFile = FileChooser.getLinkedFile(f);
                if ((linkedFile != null) && linkedFile.isDirectory()) return true;
                if ((linkedFile != null) && linkedFile.getName().toLowerCase(Locale.ROOT).endsWith(getExtension().toLowerCase(Locale.ROOT))) {
                    return true;
                } else return false;
            }
            if (f.getName().toLowerCase(Locale.ROOT).endsWith(".dxf")) return true;
            else return false;
        }
        public boolean isExclusive() { return true; }
        public String getExtension() { return ".dxf"; }
    };
    /**
     * Accepts a file as soon as any listed filter does; directories and shortcuts are handled
     * inside those filters, so it has no checks of its own.
     */
    public static final TalrenFileFilter ALL_TYPES_FILE_FILTER = new TalrenFileFilter() {
        public String getDescription() { return Resource.getLabel("tous_types_ouvrables"); }
        public boolean accept(File f) {
            // The array is built on each call, so it reads the constants at call time rather than
            // while they are still being assigned; TXT_FILE_FILTER and PDF_FILE_FILTER are left
            // out, so text and PDF files are not matched.
            TalrenFileFilter[] fileFilters = {TALREN_V6_FILE_FILTER, TALREN_V5_FILE_FILTER, TALREN_4_FILE_FILTER, TALREN_97_FILE_FILTER,
                PLAXIS_AE_FILE_FILTER, PLAXIS_2010_FILE_FILTER, PLAXIS_8_FILE_FILTER, AUTOCAD_DXF_FILE_FILTER};
            // The loop stops at the first filter that accepts, so the order only changes how many
            // tests run, not the result.
            for (TalrenFileFilter fileFilter : fileFilters) if (fileFilter.accept(f)) return true;
            return false;
        }
        public boolean isExclusive() { return false; }
        // No single suffix applies, so this returns null; any caller that appends or compares the
        // extension has to handle that.
        public String getExtension() { return null; }
    };

    /**
     * Matches ".txt" import files with the same directory and shortcut handling; like
     * ALL_TYPES_FILE_FILTER, and unlike the project filters, it answers false to isExclusive.
     */
    public static final TalrenFileFilter TXT_FILE_FILTER = new TalrenFileFilter() {
        public boolean accept(File f) {
            if (f.isDirectory()) return true;
            if (f.getPath().toLowerCase(Locale.ROOT).endsWith(".lnk")) {
                File linkedFile = FileChooser.getLinkedFile(f);
                if ((linkedFile != null) && linkedFile.isDirectory()) return true;
                if ((linkedFile != null) && linkedFile.getName().toLowerCase(Locale.ROOT).endsWith(getExtension().toLowerCase(Locale.ROOT))) {
                    return true;
                } else return false;
            }
            if (f.getName().toLowerCase(Locale.ROOT).endsWith(".txt")) return true;
            else return false;
        }
        public String getDescription() { return Resource.getLabel("fichier_importation_txt"); }
        public String getExtension() { return ".txt"; }
        public boolean isExclusive() { return false; }
    };

    /**
     * Matches ".pdf" documents with the same directory and shortcut handling, described by the
     * label "documents_pdf".
     */
    public static final TalrenFileFilter PDF_FILE_FILTER = new TalrenFileFilter() {
        public boolean accept(File f) {
            if (f.isDirectory()) return true;
            if (f.getPath().toLowerCase(Locale.ROOT).endsWith(".lnk")) {
                File linkedFile = FileChooser.getLinkedFile(f);
                if ((linkedFile != null) && linkedFile.isDirectory()) return true;
                if ((linkedFile != null) && linkedFile.getName().toLowerCase(Locale.ROOT).endsWith(getExtension().toLowerCase(Locale.ROOT))) {
                    return true;
                } else return false;
            }
            if (f.getName().toLowerCase(Locale.ROOT).endsWith(".pdf")) return true;
            else return false;
        }
        public String getDescription() { return Resource.getLabel("documents_pdf"); }
        public String getExtension() { return ".pdf"; }
        public boolean isExclusive() { return true; }
    };

    /**
     * Returns the suffix a filter matches, leading dot included; shortcut targets are compared
     * against it after lowercasing.
     */
    public abstract String getExtension();
}
