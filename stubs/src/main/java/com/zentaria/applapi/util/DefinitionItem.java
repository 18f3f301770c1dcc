// Stand-in for the Zentaria host API: a definition (variable, function) that a feature hands on.
package com.zentaria.applapi.util;

public class DefinitionItem {
}
