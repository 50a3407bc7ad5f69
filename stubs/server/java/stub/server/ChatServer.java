/* Stand-in for the chat servers: the dispatch call, the WebSocket, the HTTP interfaces and uploads. */
package stub.server;

final class ChatServer {
	private ChatServer() {
	}

	static void register(StubServer s) {
	}

	static void stop(StubServer s) {
	}
}
