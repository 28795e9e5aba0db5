/*
 * Shows a grid of wallpaper thumbnails, each cell carrying a check box, and keeps a parallel array
 * of selection flags. It also pauses and resumes the shared application context along with the
 * activity.
 */
package com.qualebex.tidalchronoscope;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.qualebex.tidalchronoscope.context.MyContext;

public class WallpapersActivity extends Activity {

	private int[] thumbValues;
    private WallpaperAdapter adapter;
    boolean[] selected;
    int selectedPosition;
    
    protected final void clearSelection() {
    	// Unchecks the check box at child index 1 of each cell currently in the grid and clears
    	// the matching flag. Only attached children are visited, so the flags are indexed by child
    	// position.
    	GridView gridView = (GridView) findViewById(R.id.wallpaperImage);
		for (int i=0; i<gridView.getChildCount(); i++) {
			RelativeLayout relativeLayout = (RelativeLayout) gridView.getChildAt(i);
			CheckBox cb = (CheckBox) relativeLayout.getChildAt(1);
			cb.setChecked(false);
			selected[i] = false;
		}
    }
	
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpapers);
        thumbValues = getResources().getIntArray(R.array.wallpaper_thumb_image_values);
        // One flag per entry in the thumbnail array, all false at the start.
        selected = new boolean[thumbValues.length];
        GridView gridView = (GridView) findViewById(R.id.wallpaperImage);
        // Sets the adapter
        adapter = new WallpaperAdapter(this);
        gridView.setAdapter(adapter);
    }
    
	@Override
	protected void onPause() {
		super.onPause();
		MyContext context = (MyContext) getApplicationContext();
		context.pause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MyContext context = (MyContext) getApplicationContext();
		context.resume();
	}
}
