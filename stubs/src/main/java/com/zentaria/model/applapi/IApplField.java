// Stand-in for the Zentaria host API: a field of a physics interface as a discretization sees it.
package com.zentaria.model.applapi;

public interface IApplField {
    String getApplFieldID();

    String getFieldDescr();
}
