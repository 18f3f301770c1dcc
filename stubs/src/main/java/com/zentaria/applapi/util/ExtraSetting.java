// Stand-in for the Zentaria host API: an extra setting that a feature hands on.
package com.zentaria.applapi.util;

public class ExtraSetting {
}
