/*
 * Loads the native calculation library through JNA. Calling init first runs the static block,
 * which turns on JNA crash protection, then loads a synchronized library chosen from the last good
 * version type.
 */
package evrilio.talren.gui.task;

import com.sun.jna.Library;
import com.sun.jna.Native;

import evrilio.common.Common;
import evrilio.talren.business.VersionType;
import evrilio.talren.gui.Launcher;

public class Kernel {

	static {
		Common.getLogger().info("The VM is not crash-protected");
		Common.getLogger().info("Protection activation...");
		Native.setProtected(true);
		if (Native.isProtected()) {
			Common.getLogger().info("The VM has been successfully crash-protected");
		}
		else {
			Common.getLogger().warn("Sorry, but the VM is not crash-protectable!");
		}
	}

	private Kernel() {
	};

	public static void init() {
		// hashCode is called only to force INSTANCE to initialize, so the library loads here
		// rather than at the first talcalc call.
		TalcalcLibrary.INSTANCE.hashCode();
	}

	public interface TalcalcLibrary extends Library {

		TalcalcLibrary INSTANCE = (TalcalcLibrary) Native.synchronizedLibrary(Native.loadLibrary(getLibraryName(),
				TalcalcLibrary.class));

		void talcalc();
	}

	private static String getLibraryName() {
		// Complete versions and LT share one library, and EVALUATION gets another.
		if ((Launcher.getLastGoodVersionType() != null && Launcher.getLastGoodVersionType().isComplete())
				|| Launcher.getLastGoodVersionType() == VersionType.LT)
			return "talcalc_ldk";
		else if (Launcher.getLastGoodVersionType() == VersionType.EVALUATION)
			return "talcalc_eval";
		else
			return "";
	}

}
