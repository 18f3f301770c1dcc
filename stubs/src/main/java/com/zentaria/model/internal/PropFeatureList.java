// Stand-in for the Zentaria host API: the list of study steps that a new step is added to.
package com.zentaria.model.internal;

public class PropFeatureList {
}
