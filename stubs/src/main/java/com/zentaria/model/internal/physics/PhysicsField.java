// Stand-in for the Zentaria host API: a field of a physics interface: its quantity's field id, name and components.
package com.zentaria.model.internal.physics;

import com.zentaria.model.applapi.IApplField;

public class PhysicsField implements IApplField {
    private String elementSet;

    private final String applfieldID;
    private final String field;
    private String[] components;
    private boolean solveFor = true;

    public PhysicsField(String applfieldID, String field, String[] components) {
        this.applfieldID = applfieldID;
        this.field = field;
        this.components = components.clone();
    }

    public String getApplfieldID() {
        return applfieldID;
    }

    public String field() {
        return field;
    }

    public String[] component() {
        return components.clone();
    }

    public void component(String[] components) {
        this.components = components.clone();
    }

    /** The field as a discretization sees it. */
    public IApplField getField() {
        return this;
    }

    public String getApplFieldID() {
        return applfieldID;
    }

    /** Description of the field: its name in the stand-in. */
    public String getFieldDescr() {
        return field;
    }

    public void setSolveFor(boolean solveFor) {
        this.solveFor = solveFor;
    }

    /** The shape functions of the field, by name. */
    public String[] shape() {
        return component();
    }

    /** Restricts the field to the element set given ("!set" for its complement). */
    public PhysicsField elementSet(String set) {
        this.elementSet = set;
                return this;
    }
}
