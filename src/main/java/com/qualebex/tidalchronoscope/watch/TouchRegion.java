package com.qualebex.tidalchronoscope.watch;

/**
 * A rectangle tagged with an id. It starts at zero size, so contains is false until setBounds is
 * called.
 */
public final class TouchRegion 
{
	private int id;
	private float left, right;
	private float top, bottom;
	
	public TouchRegion(int id)
	{
		this.id = id;
		left = right = top = bottom = 0f;
	}
	
	public final int getId()
	{
		return id;
	}
	
	/**
	 * set new bounds for this region
	 * @param lft left edge
	 * @param rht right edge
	 * @param bot bottom edge
	 * @param top top edge
	 */
	public final void setBounds(float lft, float rht, float bot, float top)
	{
		left = lft;
		right = rht;
		bottom = bot;
		this.top = top;
	}
	/**
	 * returns true if passed point lies within this region
	 * @param x
	 * @param y
	 * @return true if the point is inside
	 */
	public final boolean contains(float x, float y)
	{
		// Left and top are inclusive; right and bottom are exclusive. Regions that share an edge
		// never both match a point.
		return left <= x && x < right
			   && top <= y && y < bottom;
	}
}
