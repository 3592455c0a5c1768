/*
 * Runs one nail calculation against the kernel. execute sends protocol version 2 and the encoded
 * stage and nail, then reads framed replies. Each reply starts with an output protocol version,
 * which must be at most 2, and a message type. Type 0 carries a progress percentage and the loop
 * continues, type 1 is decoded by ShearDecoder, and negative codes map to error states. Any reply
 * other than progress ends the loop, and failures start the results destructor on its own thread.
 */
package evrilio.talren.kernel;

import java.io.IOException;
import java.util.function.IntPredicate;

import evrilio.common.task.Whiteboard;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.Stage;

public class NailCalculation extends AbstractCalculation {

	private final Stage stage;
	private final CompiledNail nail;

	private static final int INPUT_PROTOCOL_VERSION = 2;
	/**
	 * Accepts any version up to 2, including 0 and negative values.
	 */
	private static final IntPredicate COMPATIBLE_OUTPUT_PROTOCOL_VERSION_FILTER = i -> i <= 2;

	public NailCalculation(BinaryWriter writer, BinaryReader reader, Runnable resultsDestructor, Stage stage, Whiteboard whiteboard) {
		this(writer, reader, resultsDestructor, stage, null, whiteboard);
	}

	public NailCalculation(BinaryWriter writer, BinaryReader reader, Runnable resultsDestructor, Stage stage, CompiledNail nail, Whiteboard whiteboard) {
		super(writer, reader, resultsDestructor, whiteboard);
		this.stage = stage;
		this.nail = nail;
	}

	@Override
	public void execute() {

		// One run per object: a launched or finished calculation returns at once, so a finished
		// one is never executed again.
		if(launched || finished) return;

		launched = true;
		try {
			writer.writeInt(INPUT_PROTOCOL_VERSION);
			new StageEncoder(stage, nail).encode(writer, whiteboard);
			try {
				while(true) {
					int outputProtocolVersion = reader.readInt(ReadType.SOCKET_INPUT_ONLY);
					if(!COMPATIBLE_OUTPUT_PROTOCOL_VERSION_FILTER.test(outputProtocolVersion)) {
						calculationState = CalculationState.UNKNOWN_PROTOCOL_ERROR;
						break;
					}
					int messageType = reader.readInt(ReadType.SOCKET_INPUT_ONLY);
					if(messageType == 0) {
						percentage = reader.readDouble(ReadType.SOCKET_INPUT_ONLY);
						// The short sleep lets an interrupt stop the loop through the
						// InterruptedException handler below.
						Thread.sleep(1);
					} else {
						// Progress frames are not echoed, so the additional output receives only
						// the header of the final result or error message.
						reader.writeIntOnAdditionalOutput(outputProtocolVersion);
						reader.writeIntOnAdditionalOutput(messageType);
						if(messageType == 1) {
							new ShearDecoder(stage, nail).decode(reader, outputProtocolVersion, whiteboard);
						} else {
							if(messageType == -2) {
								calculationState = CalculationState.KERNEL_PROTOCOL_ERROR;
							} else if(messageType == -3) {
								calculationState = CalculationState.INSUFFICIENT_MAXIMAL_LOAD_ERROR;
							} else if(messageType == -4) {
								calculationState = CalculationState.OUT_OF_MEMORY_ERROR;
							} else if(messageType == -1) {
								calculationState = CalculationState.KERNEL_INTERNAL_ERROR;
							} else {
								calculationState = CalculationState.UNKNOWN_MESSAGE_TYPE_ERROR;
							}
							// The raw code is kept, for example -3 for an insufficient maximal
							// load.
							errorNumber = messageType;
							new Thread(resultsDestructor, "resultsDestructorRunner").start();
						}
						break;
					}
				}
			} catch(IOException e) {
				e.printStackTrace();
				calculationState = CalculationState.INPUT_SOCKET_ERROR;
				new Thread(resultsDestructor, "resultsDestructorRunner").start();
			}
		} catch(InterruptedException e) {
			new Thread(resultsDestructor, "resultsDestructorRunner").start();
		} catch(IOException e) {
			e.printStackTrace();
			calculationState = CalculationState.OUTPUT_SOCKET_ERROR;
			new Thread(resultsDestructor, "resultsDestructorRunner").start();
		} catch(Exception e) {
			e.printStackTrace();
			calculationState = CalculationState.KERNEL_PROTOCOL_ERROR;
			new Thread(resultsDestructor, "resultsDestructorRunner").start();
		}

		// Any path that did not set a state, including interruption, is reported as normal
		// termination.
		if(calculationState == null) {
			calculationState = CalculationState.NORMAL_TERMINATION;
		}

		finished = true;
		launched = false;
	}
}
