// Stand-in for the Zentaria host API: an extra feature that a feature adds to its interface.
package com.zentaria.applapi.util;

public class ExtraFeature {
}
