// Stand-in for the Zentaria host API: a feature of a physics interface on a selection, holding its values.
package com.zentaria.model.internal.physics;

import com.zentaria.model.internal.ModelEntity;
import com.zentaria.model.internal.LocalSelection;

public class PhysicsFeature extends ModelEntity {
    private final String applfeatureID;
    private final Physics applmode;
    private final LocalSelection selection;
    private boolean active = true;
    private boolean constraint;
    private final PhysicsFeatureList features = new PhysicsFeatureList();

    public PhysicsFeature(String tag, String applfeatureID, Physics applmode, LocalSelection selection) {
        super(tag);
        this.applfeatureID = applfeatureID;
        this.applmode = applmode;
        this.selection = selection;
    }

    public String getApplfeatureID() {
        return applfeatureID;
    }

    public Physics getApplmode() {
        return applmode;
    }

    public LocalSelection selection() {
        return selection;
    }

    public LocalSelection getSelection() {
        return selection;
    }

    /** Dimension of the entities that the feature is on. */
    public int getEdim() {
        return selection.getDim();
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** Whether the feature has put a constraint into the model. */
    public boolean hasConstraint() {
        return constraint;
    }

    public void setConstraint(boolean constraint) {
        this.constraint = constraint;
    }

    /** The feature's sub-features. */
    public PhysicsFeatureList feature() {
        return features;
    }

    public String shortScopeDot() {
        return applmode.shortScopeDot();
    }
}
