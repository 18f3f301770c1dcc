/*
 * Groups the RANSModel enum, whose constants list the turbulence model choices, including none.
 */
package com.zentaria.transport.util;

public class TurbModelEnum {
	
    public enum RANSModel {
        none,
        keps,
        lowRekeps,
        SA,
        komega
    }
}
