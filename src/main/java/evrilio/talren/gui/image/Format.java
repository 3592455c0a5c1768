/*
 * Fixed set of square image sizes; each constant overrides both abstract getters with the same
 * pixel count, from 16 to 64.
 */
package evrilio.talren.gui.image;

public enum Format {
	FORMAT_16x16 {
		@Override
		public int getWidth() { return 16; }
		@Override
		public int getHeight() { return 16; }
	},
	FORMAT_24x24 {
		@Override
		public int getWidth() { return 24; }
		@Override
		public int getHeight() { return 24; }
	},
	FORMAT_32x32 {
		@Override
		public int getWidth() { return 32; }
		@Override
		public int getHeight() { return 32; }
	},
	FORMAT_48x48 {
		@Override
		public int getWidth() { return 48; }
		@Override
		public int getHeight() { return 48; }
	},
	FORMAT_64x64 {
		@Override
		public int getWidth() { return 64; }
		@Override
		public int getHeight() { return 64; }
	};
	/**
	 * Any new constant must override both getters, since each is abstract here.
	 */
	public abstract int getWidth();
	public abstract int getHeight();
}
