/* Stand-in for the OA server's methods of attendance, company rules, app versions, feedback, message centre, contracts and profile. */
package stub.server;

final class OaPersonal {
	private OaPersonal() {
	}

	static void register(OaServer o) {
	}
}
