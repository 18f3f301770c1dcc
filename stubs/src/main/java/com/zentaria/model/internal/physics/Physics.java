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
    private final PhysicsFeatureList features = new PhysicsFeatureList(this, this);
    private boolean active = true;
    private boolean quantityFields;
    private final Map<String, PhysicsProp> props = new LinkedHashMap<>();
    private final FieldList fields = new FieldList();

    public Physics(String tag, String applmodeID, Model model, String geom) {
        super(tag);
        this.applmodeID = applmodeID;
        this.model = model;
        this.geom = geom;
        if (model != null) {
            model.physics().add(this);
        }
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

    /** The feature of that tag, or null. */
    public PhysicsFeature feature(String tag) {
        return features.get(tag);
    }

    /** The field of that tag (or field id), or null. */
    public PhysicsField field(String tag) {
        for (PhysicsField field : fields) {
            if (field.field().equals(tag) || field.getApplfieldID().equals(tag)) {
                return field;
            }
        }
        // an interface that the model created has the field of a quantity that is asked of it
        for (PhysicalQuantityID quantity : quantityFields ? PhysicalQuantityID.values() : new PhysicalQuantityID[0]) {
            if (quantity.fieldName().equals(tag)) {
                PhysicsField field = new PhysicsField(tag, tag, new String[]{tag});
                fields.add(field);
                return field;
            }
        }
        return null;
    }

    /** Gives the interface the field of each quantity asked of it, as the host does for an interface it creates. */
    public void quantityFields(boolean quantityFields) {
        this.quantityFields = quantityFields;
    }

    /** The property (settings node) of that name, created on first use; the host watches its changes as the interface's. */
    public PhysicsProp prop(String name) {
        return props.computeIfAbsent(name, n -> {
            PhysicsProp prop = new PhysicsProp(n, this);
            prop.setChangeListener(getChangeListener());
            return prop;
        });
    }

    public PropList prop() {
        return new PropList();
    }

    public boolean hasProp(String name) {
        return props.containsKey(name);
    }

    public FieldList field() {
        return fields;
    }

    /** The fields of the interface, in order. */
    public static class FieldList extends ArrayList<PhysicsField> {
        /** The field names. */
        public String[] tags() {
            String[] tags = new String[size()];
            for (int i = 0; i < tags.length; i++) {
                tags[i] = get(i).field();
            }
            return tags;
        }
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

    @SuppressWarnings("unchecked")
    public <T> T getProp(String name) {
        return app == null ? null : (T) app.getProp(name);
    }

    /** The interface's properties (settings nodes) by name. */
    public Map<String, PhysicsProp> getProp() {
        return props;
    }

    public int getSDimMax() {
        return app.getSDimMax();
    }

    public String[] getFieldIDs() {
        return app.getFieldIDs();
    }

    /** Identifier of the interface followed by a dot, e.g. "spf."; the stand-in's identifier is the tag. */
    public String identifierDot() {
        return identifier() + ".";
    }

    public String identifier() {
        return tag();
    }

    public String scopeDot() {
        return shortScopeDot();
    }

    public PhysicsFeatureList getFeature() {
        return features;
    }

    public LocalSelection getSelection() {
        return selection;
    }

    public Model model() {
        return model;
    }

    /** The name itself, or with a number appended when another interface of the model has it. */
    public String getUniqueName(String name) {
        String candidate = name;
        for (int n = 1; hasName(candidate); n++) {
            candidate = name + " " + n;
        }
        return candidate;
    }

    private boolean hasName(String name) {
        for (String tag : model.physics().tags()) {
            Physics other = model.physics().get(tag);
            if (other != this && other.name().equals(name)) {
                return true;
            }
        }
        return false;
    }

    public boolean isActive() {
        return active;
    }

    public void active(boolean active) {
        this.active = active;
    }

    /** The list of the interface's properties. */
    public class PropList {
        public PhysicsProp get(String name) {
            return prop(name);
        }

        public String[] tags() {
            return props.keySet().toArray(new String[0]);
        }
    }
}
