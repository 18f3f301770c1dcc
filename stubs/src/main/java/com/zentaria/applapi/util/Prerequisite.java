// Stand-in for the Zentaria host API: something a feature needs in the model before it can be added.
package com.zentaria.applapi.util;

public class Prerequisite {
}
