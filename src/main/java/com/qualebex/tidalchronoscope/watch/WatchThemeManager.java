/*
 * Builds a fixed table of themes, each mapping a few parts of the watch to drawable resources
 * under a "type_name" key. Callers reach it through a lazily created singleton. The static drawing
 * helpers render a moon-like shape whose lit part follows a phase value given in degrees.
 * createPhaseDial places two copies of that shape into the dial windows of a 512 by 512 texture.
 * createMoonIcon masks one copy with an icon drawable, which needs setContext first, and
 * createTextBitmap draws a short string into a 64 by 64 square.
 */
package com.qualebex.tidalchronoscope.watch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.qualebex.tidalchronoscope.R;
import com.qualebex.tidalchronoscope.context.MyContext;

import java.util.Hashtable;

public final class WatchThemeManager
{
	private MyContext context;
	private final Hashtable<String, WatchTheme> themes;
	private static WatchThemeManager instance;

	// private constructor for singleton
	private WatchThemeManager() 
	{
		WatchTheme theme;
		// There are thirteen entries. Each theme sets only some of its parts; solar_default and
		// solar_blue are set up the same way.
		themes = new Hashtable<>();

		theme = new WatchTheme();
		theme.setCrown(R.drawable.watch_theme_crown_gold);
		theme.setDialBack(R.drawable.watch_theme_dial_back_lunar_default);
		theme.setDialFront(R.drawable.watch_theme_dial_front);
		theme.setWatchFace(R.drawable.watch_theme_watch_face_lunar_gold);
		themes.put("lunar_default", theme);
		
		theme = new WatchTheme();
		theme.setCrown(R.drawable.watch_theme_crown_gold);
		theme.setDialBack(R.drawable.watch_theme_dial_back_lunar_default);
		theme.setHandHour(R.drawable.watch_theme_hand_hour_gold);
		theme.setHandMinute(R.drawable.watch_theme_hand_minute_gold);
		theme.setHandSecond(R.drawable.watch_theme_hand_second_gold);
		theme.setWatchFace(R.drawable.watch_theme_watch_face_lunar_gold);
		themes.put("lunar_gold",  theme);
		
		theme = new WatchTheme();
		theme.useNightBandTop();
		theme.useNightBandBottom();
		theme.setCrown(R.drawable.watch_theme_crown_night);
		theme.setDialBack(R.drawable.watch_theme_dial_back_lunar_default);
		theme.setHandHour(R.drawable.watch_theme_hand_hour_night);
		theme.setHandMinute(R.drawable.watch_theme_hand_minute_night);
		theme.setHandSecond(R.drawable.watch_theme_hand_second_night);
		theme.setWatchFace(R.drawable.watch_theme_watch_face_lunar_night);
		themes.put("lunar_night",  theme);
		
		theme = new WatchTheme();
		theme.setDialBack(R.drawable.watch_theme_dial_back_lunar_default);
		theme.setWatchFace(R.drawable.watch_theme_watch_face_lunar_silver);
		themes.put("lunar_silver",  theme);
		
		theme = new WatchTheme();
		theme.setDialBack(R.drawable.watch_theme_dial_back_solar_default);
		theme.setDialFront(R.drawable.watch_theme_dial_front_solar_default);
		theme.setWatchFace(R.drawable.watch_theme_watch_face_solar_blue);
		themes.put("solar_default",  theme);
		
		theme = new WatchTheme();
		theme.setDialBack(R.drawable.watch_theme_dial_back_solar_default);
		theme.setDialFront(R.drawable.watch_theme_dial_front_solar_default);
		theme.setWatchFace(R.drawable.watch_theme_watch_face_solar_blue);
		themes.put("solar_blue",  theme);
		
		theme = new WatchTheme();
		theme.useNightBandTop();
		theme.useNightBandBottom();
		theme.setCrown(R.drawable.watch_theme_crown_night);
		theme.setDialBack(R.drawable.watch_theme_dial_back_solar_default);
		theme.setDialFront(R.drawable.watch_theme_dial_front_solar_default);
		theme.setHandHour(R.drawable.watch_theme_hand_hour_night);
		theme.setHandMinute(R.drawable.watch_theme_hand_minute_night);
		theme.setHandSecond(R.drawable.watch_theme_hand_second_night);
		theme.setWatchFace(R.drawable.watch_theme_watch_face_solar_night);
		themes.put("solar_night",  theme);
		
		theme = new WatchTheme();
		theme.setDialBack(R.drawable.watch_theme_dial_back_solar_white);
		theme.setDialFront(R.drawable.watch_theme_dial_front_solar_white);
		theme.setWatchFace(R.drawable.watch_theme_watch_face_solar_white);
		themes.put("solar_white",  theme);
		
		theme = new WatchTheme();
		theme.setDialBack(R.drawable.watch_theme_dial_back_tide_default);
		themes.put("tidal_default",  theme);
		
		theme = new WatchTheme();
		theme.setDialBack(R.drawable.watch_theme_dial_back_tide_default);
		theme.setWatchFace(R.drawable.watch_theme_watch_face);
		themes.put("tidal_black",  theme);
		
		theme = new WatchTheme();
		theme.setDialBack(R.drawable.watch_theme_dial_back_tide_blue);
		theme.setHandHour(R.drawable.watch_theme_hand_hour_gold);
		theme.setHandMinute(R.drawable.watch_theme_hand_minute_gold);
		theme.setHandSecond(R.drawable.watch_theme_hand_second_gold);
		theme.setWatchFace(R.drawable.watch_theme_watch_face_tide_blue);
		themes.put("tidal_blue",  theme);
		
		theme = new WatchTheme();
		theme.useNightBandTop();
		theme.useNightBandBottom();
		theme.setCrown(R.drawable.watch_theme_crown_night);
		theme.setDialBack(R.drawable.watch_theme_dial_back_tide_default);
		theme.setHandHour(R.drawable.watch_theme_hand_hour_night);
		theme.setHandMinute(R.drawable.watch_theme_hand_minute_night);
		theme.setHandSecond(R.drawable.watch_theme_hand_second_night);
		theme.setWatchFace(R.drawable.watch_theme_watch_face_tide_night);
		themes.put("tidal_night",  theme);
		
		theme = new WatchTheme();
		theme.setDialBack(R.drawable.watch_theme_dial_back_tide_white);
		theme.setHandHour(R.drawable.watch_theme_hand_hour_gold);
		theme.setHandMinute(R.drawable.watch_theme_hand_minute_gold);
		theme.setHandSecond(R.drawable.watch_theme_hand_second_gold);
		theme.setWatchFace(R.drawable.watch_theme_watch_face_tide_white);
		themes.put("tidal_white",  theme);
	}
	
	public static WatchThemeManager getInstance()
	{
		// The instance is built on the first call, and later calls return that same object.
		if (instance == null)
			instance = new WatchThemeManager();
		
		return instance;
	}
	
	/**
	 * The key is type and theme joined by an underscore, so "tidal" and "night" give
	 * "tidal_night". An unknown pair makes get return null, and the call then throws
	 * NullPointerException.
	 */
	public final int getThemeValue(String type, String theme, int id)
	{
		return themes.get(type + "_" + theme).resourceFor(id);
	}
	
	public final void setContext(MyContext context)
	{
		this.context = context;
	}
	
	
	/**
	 * Draws one large circle whose edge passes through the top and bottom rim points of a disc of
	 * the given radius. Its rightmost point lies chord pixels in from the right rim. The rest of
	 * the circle is not cut to the disc here; the callers clip or mask it.
	 */
	private static Bitmap renderPhaseBitmap(float phaseFraction
			, float rotationAngle
			, boolean mirror, int width, int height, int color, int radius, int blurRadius)
	{
		// phase angle converted to a signed phase fraction
		float lightRatio = phaseFraction / 90f - 2f;
		
		// make dial paint
		Paint dialPaint = new Paint();
		dialPaint.setColor(color);
		if (blurRadius > 0)
			dialPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
		
		// create dial bitmap
		Bitmap dialBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas dialCanvas = new Canvas(dialBitmap);
		
		// Mirroring replaces the passed angle with 180 rather than adding to it.
		if (mirror) rotationAngle = 180f;
		
		// normalize
		if (lightRatio < 0f) {
			// lightRatio = phase / 90 - 2, so a phase of 0 gives -2, 90 gives -1, 180 gives 0, 270
			// gives 1 and 360 gives 2. A negative ratio is flipped to its magnitude with a half
			// turn.
			rotationAngle = (180f + rotationAngle) % 360f;
			lightRatio = -lightRatio;
		}
		boolean invert = false;

		// A ratio above 1 is reflected as 2 - ratio and turned a further half turn. The drawn
		// shape's alpha is then inverted. A phase of 0 takes both steps: the ratio goes from -2 to
		// 2 to 0, and the two half turns cancel.
		if (lightRatio > 1f) {
			lightRatio = 2 - lightRatio;
			rotationAngle = (180f + rotationAngle) % 360f;
			invert = true;
		}
		
		// distance of the shadow edge from the rim
		float chord;
		// At a ratio of 1 the chord would be 0, and the offset formula below would divide by zero.
		// 0.1 instead gives a circle so large that its edge is close to a straight line through
		// the centre.
		if (lightRatio != 1.0f)
			chord = (1f - lightRatio) * radius;
		else
			chord = 0.1f;

		// The offset puts the circle's centre that far left of the disc centre. With radius 52 and
		// a ratio of 0.5, chord = 26, offset = (2704 - 676) / 52 = 39 and radius2 = sqrt(2704 +
		// 1521) = 65, so the edge reaches 65 - 39 = 26 px right of centre.
		float offset = (radius  * radius - chord * chord) / (2f * chord);
		float radius_sq = radius * radius;
		// radius2 is chosen so the circle passes through the rim points. When drawn, its centre is
		// moved right by lightRatio × blurRadius, or left by the same amount when inverted.
		float radius2 = (float)Math.sqrt( radius_sq + offset * offset);
		
		// draw in proper orientation
		dialCanvas.rotate(rotationAngle, width / 2, height / 2);
		
		// draw moon shape
		if (invert == false)
			dialCanvas.drawCircle(width / 2 - (offset - lightRatio * blurRadius), height / 2, radius2, dialPaint);
		else
			dialCanvas.drawCircle(width / 2 - (offset + lightRatio * blurRadius), height / 2, radius2, dialPaint);			
		
		// invert the alpha of the drawn shape
		if (invert == true) {
			int[] pixels = new int[width * height];
			dialBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			// Alpha is inverted against the paint color, so the area outside the drawn circle
			// becomes the visible part.
			tintPixels(pixels, color);
			dialBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		}
		
		return dialBitmap;
	}
	
	/**
	 * The source bitmap is 98 square while the shape's radius is 52. Only the parts inside the two
	 * clip windows below are kept.
	 */
	public static Bitmap createPhaseDial(float phaseFraction, boolean mirror)
	{
		// make moon phase
		Bitmap dialBitmap = renderPhaseBitmap(phaseFraction, 0, mirror, 98, 98, 0xCC2F2929, 52, 8);
		
		Bitmap dialTexture = Bitmap.createBitmap( 512, 512, Bitmap.Config.ARGB_8888);

		Canvas textureCanvas = new Canvas(dialTexture);
		
		// clip to the two dial windows
		Path path = new Path();
		path.addCircle( 90, 256, 49, Path.Direction.CCW );
		path.addCircle( 422, 256, 49, Path.Direction.CCW );
		// These are the two round windows, each of radius 49, centred at x 90 and x 422 on the
		// horizontal midline.
		textureCanvas.clipPath(path);
		
		Paint paint = new Paint();
		// In the frame rotated by 90 degrees, the copy drawn at (207, 41) is centred at (256, 90),
		// which lands on the window at (422, 256). After a further 180-degree turn, the same call
		// lands on the window at (90, 256).
		textureCanvas.rotate(90, 256, 256);
		
		// draw first half
	    textureCanvas.drawBitmap(dialBitmap, 207, 41, paint);
	    
	    // draw second half
		textureCanvas.rotate(180, 256, 256);
	    textureCanvas.drawBitmap(dialBitmap, 207, 41, paint);

		// Only the two copies drawn onto dialTexture are kept; the source bitmap is freed here.
		dialBitmap.recycle();
		
		return dialTexture;
	}
	
	public final Bitmap createMoonIcon(float phaseFraction, boolean mirror)
	{
		// make moon phase
		Bitmap moonBitmap = renderPhaseBitmap(phaseFraction, 0, mirror, 48, 48, 0xBB111111, 20, 3);
		
		// create dial bitmap
		Bitmap iconBitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		Canvas dialCanvas = new Canvas(iconBitmap);
		
		Paint iconPaint = new Paint();
		iconPaint.setAntiAlias(true);
		
		dialCanvas.drawBitmap(moonBitmap, 0, 0, iconPaint);
		
		// DST_IN keeps the moon pixels only where the icon mask has alpha, scaled by the mask's
		// alpha. This trims the large circle to the icon's outline.
		iconPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		
		// context is used here, so setContext must have been called before this method.
		Bitmap amask = BitmapFactory.decodeResource(context.getResources(), R.drawable.info_icon_moon);
	    dialCanvas.drawBitmap(amask,  new Rect(0, 0, amask.getWidth(), amask.getHeight()),
	    		new Rect(0, 0, 48, 48), iconPaint);
	    iconPaint.setXfermode(null);
		
	    moonBitmap.recycle();
	    
	    return iconBitmap;
	}
	
	/**
	 * Every pixel takes the color's RGB and the color's alpha minus its own alpha. For example,
	 * with a color alpha of 0xCC (204), a pixel of alpha 204 becomes clear and a clear pixel
	 * becomes alpha 204.
	 */
	private static void tintPixels(int[] pixels, int color)
	{
		// Keep the RGB part of the color
		int color_RGB = (color << 8) >>> 8;

		// Take the top 8 bits as alpha
		int color_A = (color & ~0xFFFFFF) >>> 24;

		for (int i = 0; i < pixels.length; i++) {
			// The pixel's top byte, shifted down into the range 0 to 255, is its alpha.
			int orgColor_A = (pixels[i] & ~0xFFFFFF) >>> 24;
			orgColor_A *= -1;
			orgColor_A += color_A;

			// Shift alpha-value back
			orgColor_A = orgColor_A << 24;

			// The new alpha is shifted back into the top byte and joined with the color's low 24
			// bits.
			pixels[i] = orgColor_A + color_RGB;
		}
	}
	
	public static Bitmap createTextBitmap(String txt)
	{
		// An alpha of 1 out of 255 fills every pixel with an almost invisible white before the
		// text is drawn.
		Bitmap tbm = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(tbm);
		// nearly transparent background
		cv.drawColor(Color.argb(1, 255, 255, 255) );
		
		Paint tp = new Paint();
		tp.setColor(Color.argb(255, 25, 25, 25));
		tp.setTextSize(40.0f);
		tp.setStrokeWidth(2.0f);
		tp.setTextAlign(Paint.Align.CENTER);
		tp.setStrokeCap(Paint.Cap.ROUND);
		tp.setStyle(Paint.Style.FILL_AND_STROKE);

		// With CENTER alignment the text is centred on x = 26, and 52 is its baseline in the
		// 64-pixel square.
		cv.drawText(txt, 26, 52, tp);
		
		return tbm;
	}
	
	
}
