package com.rallalia.mobappcreator.HelperClasses;

import android.util.Patterns;

/**
 * Checks of the login module's form fields.
 */
public class FormValidation {

	public static boolean IsValidEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static boolean hasText(String text) {
		return text != null && text.trim().length() > 0;
	}

	// The text's length is within min and max
	public static boolean textLimit(String text, int min, int max) {
		return text != null && text.length() >= min && text.length() <= max;
	}

	// Digits only; an empty text passes only when the field is not required
	public static boolean isPhoneNumber(String text, boolean required) {
		if (text == null || text.length() == 0)
			return !required;
		return text.matches("[0-9]+");
	}
}
