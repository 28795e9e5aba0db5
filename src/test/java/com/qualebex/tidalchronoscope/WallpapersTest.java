/*
 * pick builds the wallpaper grid and checks that it has 15 cells, each with a thumbnail. It then
 * taps one cell's thumbnail or tick box and checks that the wallpaper id was stored and the grid
 * is closing. The test picks twice, so the second choice wins. It then creates the main screen's
 * renderer surface through a RecordingGL10 and checks that the face's first element holds that
 * wallpaper's texture.
 */
package com.qualebex.tidalchronoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qualebex.tidalchronoscope.context.MyContext;
import com.qualebex.tidalchronoscope.watch.WatchRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import standin.gl.RecordingGL10;

@RunWith(RobolectricTestRunner.class)
public class WallpapersTest {
	private final MyContext app = (MyContext) RuntimeEnvironment.getApplication();

	/** Taps the cell's thumbnail (child 0) or tick box (child 1); checks it is stored and the grid closes. */
	private void pick(int cell, int child, int wallpaper) {
		WallpapersActivity activity = Robolectric.buildActivity(WallpapersActivity.class).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.wallpaperImage);
		assertEquals(15, grid.getChildCount());
		for (int i = 0; i < 15; i++)
			assertNotNull(((ImageView) ((RelativeLayout) grid.getChildAt(i)).getChildAt(0)).getDrawable());
		((RelativeLayout) grid.getChildAt(cell)).getChildAt(child).performClick();
		assertEquals(wallpaper, app.getSettings().getWallpaper());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void chosenWallpaperIsStoredAndBecomesTheFace() {
		pick(3, 0, R.drawable.wallpaper_03);
		// A tap on the tick box stores its cell's wallpaper as well, replacing the earlier pick.
		pick(5, 1, R.drawable.wallpaper_05);
		ActivityController<TidalChronoscopeActivity> main = Robolectric.buildActivity(TidalChronoscopeActivity.class).setup();
		WatchRenderer renderer = ReflectionHelpers.getField(main.get(), "renderer");
		// The renderer's surface is created by hand, with the GL10 that RecordingGL10 supplies.
		renderer.onSurfaceCreated(new RecordingGL10().gl, null);
		assertTrue(main.get().watchSurface.getEngine().getRenderer().getElement(0).hasTexture(R.drawable.wallpaper_05));
		main.pause();
	}
}
