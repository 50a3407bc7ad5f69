/* Stand-in for the OA server's methods of the IM directory (app/im/UserDetailsAct.do). */
package stub.server;

final class OaIm {
	private OaIm() {
	}

	static void register(OaServer o) {
	}
}
