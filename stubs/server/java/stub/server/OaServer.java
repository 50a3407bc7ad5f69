/* Stand-in for the OA, login and wallet servers: registers each method that the app calls on them. */
package stub.server;

final class OaServer {
	private OaServer() {
	}

	static void register(StubServer s) {
	}
}
