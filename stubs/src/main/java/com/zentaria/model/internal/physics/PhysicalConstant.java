// Stand-in for the Zentaria host API: a physical constant that a plug-in provides (none here).
package com.zentaria.model.internal.physics;

public class PhysicalConstant {
}
