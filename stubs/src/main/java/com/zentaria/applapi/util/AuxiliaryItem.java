// Stand-in for the Zentaria host API: an auxiliary item (extra variable or setting) that a feature hands on.
package com.zentaria.applapi.util;

public class AuxiliaryItem {
}
