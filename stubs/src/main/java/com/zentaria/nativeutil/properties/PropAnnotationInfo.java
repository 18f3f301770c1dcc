// Stand-in for the Zentaria host API: kinds of annotation of a property's edit field; only the binding kind is used.
package com.zentaria.nativeutil.properties;

public class PropAnnotationInfo {
    public static class EditFieldInfo {
        /** How an edit field is bound to a further list (a: the host's one binding kind named by the files). */
        public enum ExtraBindingType {
            a
        }
    }
}
