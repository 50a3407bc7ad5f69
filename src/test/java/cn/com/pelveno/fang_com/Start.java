package cn.com.pelveno.fang_com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubServer;

/**
 * The start (mvn -B test -Dtest=Start): starts the stand-in server, boots the manifest's Application and
 * launcher activity from the launcher intent, and follows the screens the app opens by itself. For each
 * screen it prints the class and the texts shown and saves a PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/** How long a screen may take at most, and how long it must stay unchanged to count as settled. */
	private static final long WAIT_MS = 20000, QUIET_MS = 3000;
	private int shot;

	@Test
	public void start() throws Exception {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("Application: " + app.getClass().getName());
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
		intent.setClassName(app, launcher.activityInfo.name);
		new File("target/screens").mkdirs();
		List<String> seen = new ArrayList<String>();
		while (intent != null && seen.size() < 10) {
			Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			seen.add(activity.getClass().getSimpleName());
			intent = follow(activity);
		}
		StubServer.get().stop();
	}

	/** Lets the screen run until it opens another one (or nothing more happens), showing it on the way. */
	private Intent follow(Activity activity) throws Exception {
		long end = System.currentTimeMillis() + WAIT_MS;
		long changed = System.currentTimeMillis();
		String last = null;
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - changed < QUIET_MS) {
			shadowOf(Looper.getMainLooper()).idle();
			String now = describe(activity);
			if (!now.equals(last)) {
				last = now;
				changed = System.currentTimeMillis();
				System.out.println("== " + activity.getClass().getName() + "\n" + now);
				save(activity);
			}
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				return next;
			}
			Thread.sleep(100);
		}
		return null;
	}

	/** The texts of the screen's visible views, and of a dialog shown over it. */
	private static String describe(Activity activity) {
		StringBuilder sb = new StringBuilder();
		texts(activity.getWindow().getDecorView(), sb);
		Dialog dialog = dialogOf(activity);
		if (dialog != null) {
			sb.append("  [dialog]\n");
			texts(dialog.getWindow().getDecorView(), sb);
		}
		return sb.toString();
	}

	/** The newest dialog that the screen shows, or null. */
	private static Dialog dialogOf(Activity activity) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		Context c = dialog.getContext();
		while (c instanceof ContextWrapper && c != activity) {
			c = ((ContextWrapper) c).getBaseContext();
		}
		return c == activity ? dialog : null;
	}

	private static void texts(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			CharSequence text = tv.getText().length() == 0 && view instanceof EditText ? tv.getHint() : tv.getText();
			if (text != null && text.length() > 0) {
				sb.append("  ").append(text).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), sb);
			}
		}
	}

	/** Draws the screen, and a dialog that it shows centred over it, into a PNG. */
	private void save(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		if (root.getWidth() == 0 || root.getHeight() == 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		Dialog dialog = dialogOf(activity);
		if (dialog != null) {
			View top = dialog.getWindow().getDecorView();
			canvas.drawColor(0x99000000);
			canvas.save();
			canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
			top.draw(canvas);
			canvas.restore();
		}
		File file = new File("target/screens", String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  -> " + file);
	}
}
