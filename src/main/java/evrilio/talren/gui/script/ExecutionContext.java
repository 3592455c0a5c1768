package evrilio.talren.gui.script;

import evrilio.talren.business.Project;

/**
 * What the instructions of a script act on: the project being rebuilt. The current stage and
 * situation the instructions address are those of the project.
 */
public class ExecutionContext {

    private final Project project;

    /**
     * @param project the project the instructions change
     */
    public ExecutionContext(Project project) {
        // Every instruction run with this context changes this one project, and the field is
        // final, so the project is never swapped.
        this.project = project;
    }

    public Project getProject() {
        return this.project;
    }
}
