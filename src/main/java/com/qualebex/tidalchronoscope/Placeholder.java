package com.qualebex.tidalchronoscope;

/**
 * Declares an empty final class with no members or behavior.
 */
public final class Placeholder {
}
