/*
 * Field marker kept at runtime so FieldValidator can read it.
 */
package com.qualebex.tidalchronoscope.validation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface RequiredField
{
	boolean required();
}
