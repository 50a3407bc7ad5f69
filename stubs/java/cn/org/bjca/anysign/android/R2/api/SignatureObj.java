/* Stand-in for BJCA AnySign's signature slot: its id, placing rule, size, signer and whether it must be signed. */
package cn.org.bjca.anysign.android.R2.api;

public class SignatureObj {
	public final int id;
	public final SignRule rule;
	public final String title;
	public int single_width;
	public int single_height;
	public boolean IsTSS;
	public boolean nessesary;
	public Signer Signer;

	public SignatureObj(int id, SignRule rule, String title) {
		this.id = id;
		this.rule = rule;
		this.title = title;
	}
}
