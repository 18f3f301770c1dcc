// Stand-in for the Zentaria host API: a field of a physics interface: its quantity's field id, name and components.
package com.zentaria.model.internal.physics;

public class PhysicsField {
    private final String applfieldID;
    private final String field;
    private final String[] components;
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

    public void setSolveFor(boolean solveFor) {
        this.solveFor = solveFor;
    }
}
