/*
 * One script line: its raw text and its effect when run against a context.
 */
package evrilio.talren.gui.script;

public interface Instruction {

    String getRawString();

    ExecutionState execute(ExecutionContext context);
}
