package xcnf.core.keylist;

/**
 * The expert levels a view layout shows, as bits of XCNF_VIEW_LAYOUT.EXPERT_LEVEL.
 */
public final class ExpertLevel {

	public enum Level {
		DEFAULT(1);

		private final int bitMask;

		Level(int bitMask) {
			this.bitMask = bitMask;
		}

		public int getBitMask() {
			return bitMask;
		}
	}

	private ExpertLevel() {
	}

}
