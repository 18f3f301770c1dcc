// Stand-in for the Zentaria host API: a physics interface of the model, with its features, properties and fields.
package com.zentaria.model.internal.physics;

import com.zentaria.applapi.AppContext;
import com.zentaria.model.internal.Model;
import com.zentaria.model.internal.ModelEntity;
import com.zentaria.model.internal.LocalSelection;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Physics extends ModelEntity implements com.zentaria.model.applapi.IApplMode {
    private final String applmodeID;
    private final Model model;
    private final String geom;
    private AppContext app;
    private LocalSelection selection;
    private final PhysicsFeatureList features = new PhysicsFeatureList();
    private final Map<String, PhysicsProp> props = new LinkedHashMap<>();
    private final List<PhysicsField> fields = new ArrayList<>();

    public Physics(String tag, String applmodeID, Model model, String geom) {
        super(tag);
        this.applmodeID = applmodeID;
        this.model = model;
        this.geom = geom;
    }

    public String getApplmodeID() {
        return applmodeID;
    }

    public Model getModel() {
        return model;
    }

    public String geom() {
        return geom;
    }

    public com.zentaria.model.internal.GeomSequence getGeom() {
        return model.geom(geom);
    }

    public AppContext getApp() {
        return app;
    }

    public void setApp(AppContext app) {
        this.app = app;
    }

    public LocalSelection selection() {
        return selection;
    }

    public void setSelection(LocalSelection selection) {
        this.selection = selection;
    }

    public PhysicsFeatureList feature() {
        return features;
    }

    /** The property (settings node) of that name, created on first use. */
    public PhysicsProp prop(String name) {
        return props.computeIfAbsent(name, n -> new PhysicsProp(n, this));
    }

    public PropList prop() {
        return new PropList();
    }

    public boolean hasProp(String name) {
        return props.containsKey(name);
    }

    public List<PhysicsField> field() {
        return fields;
    }

    /** Scope of the interface's variables, e.g. "spf." (the mesh scope is the same in the stand-in). */
    public String shortScopeDot() {
        return tag() + ".";
    }

    public String shortXmeshScopeDot() {
        return shortScopeDot();
    }

    public String xmeshScopeDot() {
        return shortScopeDot();
    }

    /** The list of the interface's properties. */
    public class PropList {
        public String[] tags() {
            return props.keySet().toArray(new String[0]);
        }
    }
}
