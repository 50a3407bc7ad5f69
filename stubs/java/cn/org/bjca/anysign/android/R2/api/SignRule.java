/* Stand-in for BJCA AnySign's rule that places a signature in the document (here: beside a keyword). */
package cn.org.bjca.anysign.android.R2.api;

public class SignRule {
	public enum SignRuleType {
		TYPE_KEY_WORD
	}

	public static class KWRule {
		public enum SigAlignMethod {
			to_right_of_keyword
		}

		public final String keyword;
		public final SigAlignMethod alignMethod;
		public final int offsetX, offsetY;

		public KWRule(String keyword, SigAlignMethod alignMethod, int offsetX, int offsetY) {
			this.keyword = keyword;
			this.alignMethod = alignMethod;
			this.offsetX = offsetX;
			this.offsetY = offsetY;
		}
	}

	public final SignRuleType type;
	KWRule kwRule;

	private SignRule(SignRuleType type) {
		this.type = type;
	}

	public static SignRule getInstance(SignRuleType type) {
		return new SignRule(type);
	}

	public void setKWRule(KWRule rule) {
		kwRule = rule;
	}
}
