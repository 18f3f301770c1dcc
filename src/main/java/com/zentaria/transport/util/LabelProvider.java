/*
 * Declares a one-method contract for objects that return a string label.
 */
package com.zentaria.transport.util;

public interface LabelProvider {

	public String getLabel();
	
}
