/*
 * Holds fixed arrays of attribute identifiers for styled-attribute lookups, some mixing platform
 * attributes with raw numeric ids. The position of an id within its array is the index a reader
 * uses to fetch that attribute's value, so reordering an array changes which value each index
 * returns.
 */
package com.qualebex.tidalchronoscope;

/**
 * Attribute id arrays used when reading styled attributes.
 */
public final class AttributeIds {

	/** The attrs one. */
	static final public int[] attrsOne = { android.R.attr.orientation,
			android.R.attr.background, 2130771968,
			2130771970, 2130771972, 2130771973, 2130771974, 2130771975,
			2130771976, };

	/** The attributes ImageListPreference reads. */
	static final public int[] imageListPreferenceAttrs = { R.attr.entryImages, };

	/** The attrs three. */
	static final public int[] attrsThree = { android.R.attr.background, 2130771968,
			2130771969, 2130771970, 2130771971, 2130771978, 2130771979, };

	/** The attrs four. */
	static final public int[] attrsFour = { android.R.attr.textSize,
			android.R.attr.textColor, android.R.attr.background,
			2130771969, 2130771980, 2130771981, 2130771982, 2130771983,
			2130771984, 2130771985, 2130771986, 2130771987, 2130771988,
			2130771989, 2130771990, };

	/**
	 * Index 0 is the platform background attribute, so a reader finds the background value at
	 * position 0.
	 */
	static final public int[] attrsFive = { android.R.attr.background, 2130771969,
			2130771991, 2130771992, 2130771993, };

	/**
	 * Holds only raw numeric ids, with no platform attribute.
	 */
	static final public int[] attrsSix = { 2130771994, 2130771995,
			2130771996, 2130771997, 2130771998, 2130771999, };
}
