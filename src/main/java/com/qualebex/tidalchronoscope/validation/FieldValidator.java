package com.qualebex.tidalchronoscope.validation;

import com.qualebex.tidalchronoscope.exception.TidalStateException;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Checks only the fields declared on the object's own class. Inherited fields are not visited,
 * because getDeclaredFields skips superclasses.
 */
public final class FieldValidator {

	private String message = "";
	private int missingCount = 0;

	private boolean validateFields(Object givenObject, Class<?> clazz) throws TidalStateException {

		final boolean result = true;

		ArrayList<String> missingList = new ArrayList<String>();
		final Field[] fields = clazz.getDeclaredFields();
		Annotation annotation;
		Object value;
		boolean accessible;

		for (Field field : fields) {

			annotation = field.getAnnotation(RequiredField.class);

			if (annotation == null) { // not an annotated field

				continue;
			}

			accessible = field.isAccessible(); // save state

			if (!accessible) {

				field.setAccessible(true);
			}

			final RequiredField reqField = (RequiredField) annotation;

			if (reqField.required()) {

				try {

					// A primitive other than boolean is read widened to double, so 0, 0L, 0.0f and
					// '\0' all count as missing. A boolean always holds a value.
					if (field.getType().isPrimitive() && field.getType() != boolean.class) {
						// a primitive counts as missing when it is zero
						value = field.getDouble(givenObject);
						if ((Double) value == 0.0) {
							value = null;
						}
					} else {
						value = field.get(givenObject);
					}
					if (value == null) {

						missingList.add(field.getName());
					}
				} catch (IllegalArgumentException e) {
					throw new TidalStateException("Ilegal Argument ");
				} catch (IllegalAccessException e) {
					throw new TidalStateException("Ilegal Access Exception");
				} finally {

					// Runs even when a read throws, so the field's original accessibility always
					// comes back.
					field.setAccessible(accessible); // set to original state
				}
			}
		}

		this.missingCount = missingList.size();
		this.message = "";

		if (this.missingCount > 0) {

			// For missing fields a and b, the message becomes "No values for: a, b, ", with the
			// trailing separator left in.
			this.message = "No values for: ";

			for (String fieldName : missingList) {

				this.message += fieldName + ", ";
			}

			throw new TidalStateException(message);
		}

		return result;
	}

	/**
	 * Gets the error message.
	 * 
	 * @return the validation error message
	 */
	public final String getMessage() {

		return this.message;
	}

	/**
	 * Check for valid property name/value pairs.
	 * 
	 * @param object
	 *            the object to inspect.
	 * @return {@code true} if object instance fields and annotations are valid
	 */
	public final boolean isValid(Object object) {

		// Any exception gives false. That covers missing fields (the reason is left in getMessage)
		// and a null object, whose getClass throws inside the try.
		boolean result = false;

		try {

			result = this.validateFields(object, object.getClass()); // root
																		// class
		} catch (Exception e) {
		}

		return result;
	}
}
