// Stand-in for the Zentaria host API: the kinds of annotation a property group may carry.
package com.zentaria.nativeutil.properties;

public interface IAnnotation {
    enum AdvancedType { STABILIZATION }
}
