// Stand-in for the Zentaria host API: what the host tells a feature about the model it is in: space dimension, frames,
// the physics interface and its properties, fields, and the launcher's settings.
package com.zentaria.applapi;

import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.model.analysis.IAnalysisOperation;
import com.zentaria.model.applapi.IDiscretizationInfo;
import com.zentaria.model.internal.Frame;
import com.zentaria.model.internal.FrameType;
import com.zentaria.model.internal.Model;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsField;
import com.zentaria.model.internal.physics.PhysicsProp;

import java.util.LinkedHashMap;
import java.util.Map;

public class AppContext {
    private final Physics physics;
    private final int sdim;
    private final boolean axisymmetric;
    private final Map<String, String> settings;
    private final Map<String, Object> props = new LinkedHashMap<>();

    public AppContext(Physics physics, int sdim, boolean axisymmetric, Map<String, String> settings) {
        this.physics = physics;
        this.sdim = sdim;
        this.axisymmetric = axisymmetric;
        this.settings = settings;
    }

    /** A setting of the model given to the launcher (study type, order ...), or null. */
    public String getPropertyValue(String name) {
        return settings.get(name);
    }

    public int getSDimMax() {
        return sdim;
    }

    /** Space dimension of the geometry (the same as the interface's here). */
    public int getNSDims() {
        return sdim;
    }

    public boolean isAxisymmetric() {
        return axisymmetric;
    }

    public SpaceDim getSDim(FrameType frame) {
        return new SpaceDim(sdim);
    }

    public Frame getFrame(FrameType frame) {
        return new Frame(frame);
    }

    public Model getModel() {
        return physics.getModel();
    }

    public Physics getModelApplMode() {
        return physics;
    }

    /** Registers the plug-in object that implements a property of the interface. */
    public void addProp(String name, Object prop) {
        props.put(name, prop);
    }

    /** The plug-in object of a property of the interface, or null. */
    public Object getProp(String name) {
        return props.get(name);
    }

    public boolean hasProp(String name) {
        return props.containsKey(name);
    }

    public PhysicsProp getModelApplProp(String name) {
        return physics.prop(name);
    }

    public String[] getFieldTags() {
        String[] tags = new String[physics.field().size()];
        for (int i = 0; i < tags.length; i++) {
            tags[i] = physics.field().get(i).field();
        }
        return tags;
    }

    public String[] getFieldIDs() {
        String[] ids = new String[physics.field().size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = physics.field().get(i).getApplfieldID();
        }
        return ids;
    }

    /** The field of the interface with that tag or field id. */
    public PhysicsField getPhysicsField(String tagOrId) {
        for (PhysicsField field : physics.field()) {
            if (field.field().equals(tagOrId) || field.getApplfieldID().equals(tagOrId)) {
                return field;
            }
        }
        return null;
    }

    /** The study step whose equation form the model is built for: none in the stand-in's model. */
    public IAnalysisOperation getEquationFormOperation() {
        return null;
    }

    /** The discretization of a field: the stand-in's fields have none of their own. */
    public IDiscretizationInfo getDiscretizationInfo(Object field) {
        return null;
    }
}
