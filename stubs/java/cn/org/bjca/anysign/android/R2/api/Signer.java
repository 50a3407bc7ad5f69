/* Stand-in for BJCA AnySign's signer: name and id. */
package cn.org.bjca.anysign.android.R2.api;

public class Signer {
	public final String name;
	public final String id;

	public Signer(String name, String id) {
		this.name = name;
		this.id = id;
	}
}
