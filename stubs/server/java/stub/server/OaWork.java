/* Stand-in for the OA server's methods of the work flow: counts, lists, detail with form HTML, approve, return, remind, zones and menus, workbench. */
package stub.server;

final class OaWork {
	private OaWork() {
	}

	static void register(OaServer o) {
	}
}
