/*
 * Stand-in for the native keep-alive daemon: nothing native is loaded or forked here. It only keeps
 * the component ("package/service class") and the root path that the app hands it.
 */
package solvivo.zcb.jni;

public class ProService {
	private static final ProService INSTANCE = new ProService();
	private String component;
	private String rootPath;

	public static ProService getInstance() {
		return INSTANCE;
	}

	public synchronized void startProService(String component, String rootPath) {
		this.component = component;
		this.rootPath = rootPath;
	}
}
