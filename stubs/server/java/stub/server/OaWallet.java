/* Stand-in for the OA server's methods of the wallet: overview, salary, bill, withdrawal, tax plan, settings, help centre. */
package stub.server;

final class OaWallet {
	private OaWallet() {
	}

	static void register(OaServer o) {
	}
}
