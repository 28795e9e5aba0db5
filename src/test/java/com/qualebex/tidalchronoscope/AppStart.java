/*
 * Launches the main activity under Robolectric with local tide servers, today's wall-clock time
 * and a connected Wi-Fi network, then prints what a first launch shows; nothing is asserted. It
 * reports the terms dialog and the latest dialog, and taps Accept when the terms are showing. It
 * then runs the watch renderer's create, resize and draw callbacks once on a recording GL10 and
 * counts the quads. Last, it draws the window, with any showing dialog centred over it, into a
 * bitmap and writes target/main-screen.png.
 */
package com.qualebex.tidalchronoscope;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qualebex.tidalchronoscope.watch.WatchRenderer;

import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.gl.RecordingGL10;
import standin.tides.NoaaTideServer;
import standin.tides.UkhoTideServer;

/**
 * The start (README): launches the app under Robolectric as Android launches it (MyContext from
 * the manifest, then the launcher activity created, started and resumed), with the tide servers'
 * stand-ins, accepts the terms of the first launch, writes target/main-screen.png and prints what
 * shows. Not part of the test run; `mvn test -Dtest=AppStart` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		// Both servers are started before the activity is built, so they are already up when
		// launch runs.
		NoaaTideServer.start();
		UkhoTideServer.start();
		// Robolectric's clock starts in 1970 and its network is mobile data: start on today's date, on Wi-Fi
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// setup() takes the activity through create, start and resume and makes it visible, all in
		// one call.
		TidalChronoscopeActivity activity = Robolectric.buildActivity(TidalChronoscopeActivity.class).setup().get();
		// Runs the work that launch posted to the main looper, so dialogs and views exist before
		// they are read.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Main screen: " + activity.getTitle());
		// Both the activity's own terms dialog and the latest dialog are reported, because a
		// different dialog may have opened after the terms; report prints only the ones that are
		// showing.
		Dialog terms = activity.termsDialog;
		report("first launch", terms);
		report("first launch", ShadowDialog.getLatestDialog());
		// Accept is tapped only while the terms show; the idle lets the click's posted work finish
		// before the newest dialog is reported.
		if (terms != null && terms.isShowing()) {
			((Button) terms.findViewById(R.id.terms_accept)).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			report("after Accept", ShadowDialog.getLatestDialog());
		}

		// No GL device here: the scene is drawn once on the stand-in GL10.
		RecordingGL10 recorder = new RecordingGL10();
		GL10 gl = recorder.gl;
		// The renderer is read by reflection by its field name, and its callbacks run in GL's
		// order: surface created, then resized to 480 by 800, then one frame.
		WatchRenderer renderer = ReflectionHelpers.getField(activity, "renderer");
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 480, 800);
		renderer.onDrawFrame(gl);
		// Counts the recorded glDrawArrays calls and prints that count as the number of quads
		// drawn.
		System.out.println("Watch scene drawn on the stand-in GL: " + recorder.calls("glDrawArrays").size() + " quads");

		View root = activity.getWindow().getDecorView();
		System.out.println("Bars: theme buttons " + shown(root, R.id.tidal) + shown(root, R.id.solar)
				+ shown(root, R.id.lunar) + shown(root, R.id.details) + "; time buttons "
				+ text(root, R.id.main_menu_local_time) + " / " + text(root, R.id.main_menu_station_time));

		// The bitmap takes the decor view's laid-out size. A showing dialog has its own window, so
		// it is drawn on top, shifted to centre it: for a 480x800 screen and a 400x300 dialog, the
		// shift is (40, 250).
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		root.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View window = dialog.getWindow().getDecorView();
			canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
		}
		File png = new File("target/main-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wrote " + png.getAbsolutePath() + " (" + screen.getWidth() + "x" + screen.getHeight() + ")");
	}

	/**
	 * Prints "no dialog" for a null or hidden dialog. Otherwise it prints the title from the
	 * shadow, plus the text of the standard message view when the window has one.
	 */
	private static void report(String when, Dialog dialog) {
		if (dialog == null || !dialog.isShowing()) {
			System.out.println(when + ": no dialog");
			return;
		}
		TextView message = dialog.getWindow().getDecorView().findViewById(android.R.id.message);
		System.out.println(when + ": dialog \"" + shadowOf(dialog).getTitle() + "\""
				+ (message != null ? ": " + message.getText() : ""));
	}

	/**
	 * Gives the view's resource entry name in brackets only if the view exists and is shown, and
	 * an empty string otherwise.
	 */
	private static String shown(View root, int id) {
		View view = root.findViewById(id);
		return view != null && view.isShown() ? "[" + view.getResources().getResourceEntryName(id) + "]" : "";
	}

	/**
	 * Gives "?" when the id is missing or the view is not a TextView.
	 */
	private static String text(View root, int id) {
		View view = root.findViewById(id);
		return view instanceof TextView ? ((TextView) view).getText().toString() : "?";
	}
}
