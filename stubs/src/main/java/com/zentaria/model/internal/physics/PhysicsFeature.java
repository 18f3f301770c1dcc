// Stand-in for the Zentaria host API: a feature of a physics interface on a selection, holding its values.
package com.zentaria.model.internal.physics;

import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.model.internal.FrameType;
import com.zentaria.model.internal.Model;
import com.zentaria.model.internal.ModelEntity;
import com.zentaria.model.internal.LocalSelection;

public class PhysicsFeature extends ModelEntity {
    private final String applfeatureID;
    private final Physics applmode;
    private final LocalSelection selection;
    private boolean active = true;
    private boolean constraint;
    private final PhysicsFeatureList features;
    private ApplFeatureImpl applfeature;

    public PhysicsFeature(String tag, String applfeatureID, Physics applmode, LocalSelection selection) {
        super(tag);
        this.applfeatureID = applfeatureID;
        this.applmode = applmode;
        this.selection = selection;
        this.features = new PhysicsFeatureList(this, applmode);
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

    /** The sub-feature of that tag, or null. */
    public PhysicsFeature feature(String tag) {
        return features.get(tag);
    }

    public PhysicsFeatureList getFeature() {
        return features;
    }

    /** Whether the feature is one that the interface creates by default: the launcher creates the user's only. */
    public boolean isDefault() {
        return false;
    }

    public void active(boolean active) {
        setActive(active);
    }

    /** The plug-in's implementation of the feature (set by the host when it creates the feature). */
    public ApplFeatureImpl getApplfeature() {
        return applfeature;
    }

    public void setApplfeature(ApplFeatureImpl applfeature) {
        this.applfeature = applfeature;
    }

    /** Scope of the feature's own variables, e.g. "spf.wall1.". */
    public String scopeDot() {
        return shortScopeDot() + tag() + ".";
    }

    public String scope() {
        return shortScopeDot() + tag();
    }

    /** The frame that the feature is defined in: the spatial frame in the stand-in. */
    public FrameType getFrameType() {
        return FrameType.spatial;
    }

    public Model getModel() {
        return applmode.getModel();
    }

    /** Brings the values up to date with their declarations: the stand-in keeps them so at all times. */
    public void updateParams() {
    }

    /** The name itself, or with a number appended when a sibling feature already has it. */
    public String getUniqueName(String name) {
        ModelEntity owner = getContainer() instanceof PhysicsFeatureList.Node ? getContainer().getContainer()
                : getContainer();
        PhysicsFeatureList siblings = owner instanceof PhysicsFeature ? ((PhysicsFeature) owner).feature()
                : owner instanceof Physics ? ((Physics) owner).feature() : null;
        String candidate = name;
        for (int n = 1; siblings != null && hasName(siblings, candidate); n++) {
            candidate = name + " " + n;
        }
        return candidate;
    }

    private boolean hasName(PhysicsFeatureList list, String name) {
        for (PhysicsFeature feature : list) {
            if (feature != this && feature.name().equals(name)) {
                return true;
            }
        }
        return false;
    }

    public String shortScopeDot() {
        return applmode.shortScopeDot();
    }
}
