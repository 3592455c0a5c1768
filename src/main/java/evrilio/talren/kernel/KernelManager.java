/*
 * Starts and supervises an external kernel process and hands out calculations to it over local
 * sockets. On start, createProcess finds three ascending free ports and passes them to the kernel
 * executable as arguments. Stability calculations then connect on the first port, nail
 * calculations on the second and combination calculations on the third. Each launch method checks
 * the shared process under lockObject, restarts it if it has died, and returns null when no live
 * kernel is available. killKernel stops the process and runs the last stability results destructor
 * on its own thread.
 */
package evrilio.talren.kernel;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.ServerSocket;

import evrilio.common.Common;
import evrilio.common.task.Whiteboard;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.Project;
import evrilio.talren.business.ReadOnlyProject;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.business.VersionType;
import evrilio.talren.file.Config;
import evrilio.talren.gui.Launcher;

public class KernelManager {

	public static final String VALIDATION_KERNEL_NAME = "kernel_ldk.exe";

	public static String KERNEL_NAME;

	static {
		// Console calculation mode always uses kernel.exe whatever the version type; otherwise the
		// executable depends on the last good version type.
		if(Launcher.isConsoleCalculationMode()) {
			KERNEL_NAME = "kernel.exe";
		} else {
			// Because && binds tighter than ||, this picks kernel_ldk.exe when the version type is
			// non-null and complete, or when it is LT; the null check only guards the isComplete
			// call.
			if(Launcher.getLastGoodVersionType() != null && Launcher.getLastGoodVersionType().isComplete() || Launcher.getLastGoodVersionType() == VersionType.LT) {
				KERNEL_NAME = "kernel_ldk.exe";
			} else if(Launcher.getLastGoodVersionType() == VersionType.EVALUATION) {
				KERNEL_NAME = "kernel_eval.exe";
			} else {
				KERNEL_NAME = "";
			}
		}
	}

	/**
	 * True when a file or directory named dev exists in the current working directory, checked
	 * once at class load; shouldUseNewKernel reads it.
	 */
	public static final boolean DEV = new File("dev").exists();

	/**
	 * Ports for the stability, nail and combination connections. The constructor only seeds them
	 * as consecutive numbers, and createProcess may move each one upward to the next free port.
	 */
	private int serverPort1;
	private int serverPort2;
	private int serverPort3;

	/**
	 * Null before the first start or after a failed restart; killKernel and the launch methods
	 * read and replace it under lockObject.
	 */
	private Process process;
	/**
	 * Destructor passed to the most recent stability launch; only that launch sets it, and
	 * killKernel runs it after stopping the kernel.
	 */
	private Runnable lastResultsDestructor;
	private final Object lockObject;

	public KernelManager() {
		this(Config.getConfig().getDefaultServerPort());
	}

	public KernelManager(int serverPort) {
		this.serverPort1 = serverPort;
		this.serverPort2 = serverPort1 + 1;
		this.serverPort3 = serverPort2 + 1;
		this.process = null;
		this.lastResultsDestructor = null;
		this.lockObject = new Object();
	}

	public void killKernel() {
		synchronized(lockObject) {
			if(process != null) {
				// Waiting after the forced destroy makes sure the process has exited before the
				// kill is logged. The field is not cleared, so the next launch sees a dead process
				// and restarts it.
				process.destroyForcibly();
				try {
					process.waitFor();
				} catch (InterruptedException e) {
					//ignore
				}
				Common.getLogger().info("Kernel killed");
			}
			// Copied to a local so the thread gets the destructor current at this moment; it runs
			// even when no process existed, and on a separate thread so killKernel does not wait
			// for it.
			final Runnable localResultsDestructor = lastResultsDestructor;
			if(localResultsDestructor != null) {
				new Thread(localResultsDestructor, "resultsDestructorRunner").start();
			}
		}
	}

	public boolean initialize() {
		synchronized(lockObject) {
			return createProcess();
		}
	}

	/**
	 * Probes each port by binding a ServerSocket and closing it at once; a BindException means the
	 * port is taken and the next number is tried, while any other IOException aborts. Example: if
	 * 5000 is free but 5001 is busy, the ports become 5000, 5002 and 5003. Returns false when a
	 * port would reach 65536, when probing fails, or when the kernel exits immediately.
	 */
	private synchronized boolean createProcess() {

		// 1st port
		while(true) {
			try {
				Common.getLogger().info("Verifying port " + serverPort1 + "...");
				ServerSocket serverSocket = new ServerSocket(serverPort1);
				Common.getLogger().info("Port " + serverPort1 + " is available");
				serverSocket.close();
				break;
			} catch (BindException e) {
				Common.getLogger().info("Port number " + serverPort1 + " is already used");
				serverPort1++;
				if(serverPort1 == 65536) {
					return false;
				}
			} catch (IOException e) {
				Common.getLogger().info("Error when verifying port number " + serverPort1);
				e.printStackTrace();
				return false;
			}
		}

		// 2nd port
		serverPort2 = serverPort1 + 1;
		// Each later port starts just above the previous one, so the three ports are distinct and
		// ascending.
		if(serverPort2 == 65536) {
			return false;
		}
		while(true) {
			try {
				Common.getLogger().info("Verifying port " + serverPort2 + "...");
				ServerSocket serverSocket = new ServerSocket(serverPort2);
				Common.getLogger().info("Port " + serverPort2 + " is available");
				serverSocket.close();
				break;
			} catch (BindException e) {
				Common.getLogger().info("Port number " + serverPort2 + " is already used");
				serverPort2++;
				if(serverPort2 == 65536) {
					return false;
				}
			} catch (IOException e) {
				Common.getLogger().info("Error when verifying port number " + serverPort2);
				e.printStackTrace();
				return false;
			}
		}

		// 3rd port
		serverPort3 = serverPort2 + 1;
		if(serverPort3 == 65536) {
			return false;
		}
		while(true) {
			try {
				Common.getLogger().info("Verifying port " + serverPort3 + "...");
				ServerSocket serverSocket = new ServerSocket(serverPort3);
				Common.getLogger().info("Port " + serverPort3 + " is available");
				serverSocket.close();
				break;
			} catch (BindException e) {
				Common.getLogger().info("Port number " + serverPort3 + " is already used");
				serverPort3++;
				if(serverPort3 == 65536) {
					return false;
				}
			} catch (IOException e) {
				Common.getLogger().info("Error when verifying port number " + serverPort3);
				e.printStackTrace();
				return false;
			}
		}

		// create the kernel
		try {
			Common.getLogger().info("Starting kernel...");
			synchronized(lockObject) {
				// The kernel receives the three port numbers as its command-line arguments, in
				// stability, nail, combination order, matching the ports the launch methods
				// connect to.
				ProcessBuilder processBuilder = new ProcessBuilder(KERNEL_NAME, "" + serverPort1, "" + serverPort2, "" + serverPort3);
				// Standard error is merged into standard output, and both go to a file named out
				// in the working directory, replaced on each start.
				processBuilder.redirectErrorStream(true).redirectOutput(new File("out"));
				this.process = processBuilder.start();
				// This check runs right after start, so it only catches a kernel that has already
				// exited; a later crash is caught by the launch methods.
				if(process.isAlive()) {
					Common.getLogger().info("Kernel running successfully");
				} else {
					Common.getLogger().info("Kernel has terminated prematurely");
					return false;
				}
			}
		} catch (IOException e) {
			Common.getLogger().info("Error when starting kernel");
			e.printStackTrace();
			return false;
		}

		return true;
	}

	// SOIL - stability calculation
	public StabilityCalculation launchStabilityCalculation(Project project, Stage stage, Situation situation, boolean onlyCriticalSurface, Whiteboard whiteboard) {
		return launchStabilityCalculation(project, stage, situation, new CalculationContext(), null, null, null, onlyCriticalSurface, whiteboard);
	}

	public StabilityCalculation launchStabilityCalculation(Project project, Stage stage, Situation situation, CalculationContext calculationContext, DataOutputStream inFileStream, DataOutputStream outFileStream, Runnable resultsDestructor, boolean onlyCriticalSurface, Whiteboard whiteboard) {
		try {
			synchronized(lockObject) {
				// Restarts a dead or never-started kernel before connecting. The return value of
				// createProcess is ignored; the second check below decides instead.
				if(process == null || !process.isAlive()) {
					Common.getLogger().info("Process is not alive anymore");
					if(process != null) {
						process.destroyForcibly();
						process.waitFor();
					}
					process = null;
					createProcess();
				}
				if(process == null || !process.isAlive()) {
					Common.getLogger().info("Unable to launch the stability calculation because the process cannot be restarted");
					return null;
				}
			}
			// Remembered so killKernel can run this destructor; it is replaced even when null is
			// passed.
			this.lastResultsDestructor = resultsDestructor;
			// Stability calculations always use the first port; the shorter overload passes null
			// for both copy streams.
			Connection connection = new Connection(serverPort1);
			return connection.launchStabilityCalculation(new ConnectionWriter(connection, inFileStream), new ConnectionReader(connection, outFileStream), resultsDestructor, project, stage, situation, calculationContext, onlyCriticalSurface, whiteboard);
		} catch(InterruptedException e) {
			// do nothing
		} catch (ConnectionException e) {
			Common.getLogger().info("Unable to establish a connection with the kernel");
			e.printStackTrace();
		}
		// Reached after an interruption during a restart or after a connection failure; both give
		// null, the same as a failed restart.
		return null;
	}

	// SOIL - nail calculation
	/**
	 * Launch a nail calculation.
	 *
	 * @param stage the stage to be calculated
	 * @param whiteboard the whiteboard (used to get the cancellation information)
	 * @return the calculation result
	 */
	public NailCalculation launchNailCalculation(Stage stage, Whiteboard whiteboard) {
		// The cast selects the overload taking a CompiledNail, giving a calculation with no
		// specific nail and no copy streams.
		return launchNailCalculation(stage, (CompiledNail)null, whiteboard);
	}

	/**
	 * Launch a nail calculation.
	 *
	 * @param stage the stage to be calculated
	 * @param nail the nail to be calculated
	 * @param whiteboard the whiteboard (used to get the cancellation information)
	 * @return the calculation result
	 */
	public NailCalculation launchNailCalculation(Stage stage, CompiledNail nail, Whiteboard whiteboard) {
		return launchNailCalculation(stage, nail, null, null, null, whiteboard);
	}

	/**
	 * Launch a nail calculation.
	 *
	 * @param stage the stage to be calculated
	 * @param whiteboard the whiteboard (used to get the cancellation information)
	 * @return the calculation result
	 */
	public NailCalculation launchNailCalculation(Stage stage, DataOutputStream inFileStream, DataOutputStream outFileStream, Runnable resultsDestructor, Whiteboard whiteboard) {
		return launchNailCalculation(stage, null, inFileStream, outFileStream, resultsDestructor, whiteboard);
	}

	/**
	 * Launch a nail calculation.
	 *
	 * @param stage the stage to be calculated
	 * @param nail the nail to be calculated
	 * @param whiteboard the whiteboard (used to get the cancellation information)
	 * @return the calculation result
	 */
	public NailCalculation launchNailCalculation(Stage stage, CompiledNail nail, DataOutputStream inFileStream, DataOutputStream outFileStream, Runnable resultsDestructor, Whiteboard whiteboard) {
		try {

			synchronized(lockObject) {
				// Same restart logic as the stability launch, but lastResultsDestructor is not
				// updated, so killKernel will not run this destructor.
				if(process == null || !process.isAlive()) {
					Common.getLogger().info("Process is not alive anymore");
					if(process != null) {
						process.destroyForcibly();
						process.waitFor();
					}
					process = null;
					createProcess();
				}
				if(process == null || !process.isAlive()) {
					Common.getLogger().info("Unable to launch the nail calculation because the process cannot be restarted");
					return null;
				}
			}

			Connection connection = new Connection(serverPort2);
			return connection.launchNailCalculation(new ConnectionWriter(connection, inFileStream), new ConnectionReader(connection, outFileStream), resultsDestructor, stage, nail, whiteboard);
		} catch(InterruptedException e) {
			// do nothing
		} catch (ConnectionException e) {
			Common.getLogger().info("Unable to establish a connection with the kernel");
			e.printStackTrace();
		}
		return null;
	}

	// SOIL - combination calculation
	public CombinationCalculation launchCombinationCalculation(Situation situation, Whiteboard whiteboard) {
		return launchCombinationCalculation(situation, null, null, null, whiteboard);
	}

	public CombinationCalculation launchCombinationCalculation(Situation situation, DataOutputStream inFileStream, DataOutputStream outFileStream, Runnable resultsDestructor, Whiteboard whiteboard) {
		try {

			synchronized(lockObject) {
				if(process == null || !process.isAlive()) {
					Common.getLogger().info("Process is not alive anymore");
					if(process != null) {
						process.destroyForcibly();
						process.waitFor();
					}
					process = null;
					createProcess();
				}
				if(process == null || !process.isAlive()) {
					Common.getLogger().info("Unable to launch the combination calculation because the process cannot be restarted");
					return null;
				}
			}

			Connection connection = new Connection(serverPort3);
			return connection.launchCombinationCalculation(new ConnectionWriter(connection, inFileStream), new ConnectionReader(connection, outFileStream), resultsDestructor, situation, whiteboard);
		} catch(InterruptedException e) {
			// do nothing
		} catch (ConnectionException e) {
			Common.getLogger().info("Unable to establish a connection with the kernel");
			e.printStackTrace();
		}
		return null;
	}

	public static boolean shouldUseNewKernel(ReadOnlyProject project, ReadOnlySituation situation) {
		// In dev mode the project's own flag decides; otherwise the new kernel is used exactly
		// when a situation is given.
		return DEV ? project.getUseNewKernel() : situation != null;
	}
}
