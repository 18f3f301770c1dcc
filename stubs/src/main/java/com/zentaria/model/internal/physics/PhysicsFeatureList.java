// Stand-in for the Zentaria host API: the features under an interface or feature, in order.
package com.zentaria.model.internal.physics;

import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.ModelEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PhysicsFeatureList implements Iterable<PhysicsFeature> {
    private final List<PhysicsFeature> features = new ArrayList<>();
    private final ModelEntity owner;
    private final Physics physics;

    public PhysicsFeatureList() {
        this(null, null);
    }

    /** The features under an owner (interface or feature) of an interface. */
    public PhysicsFeatureList(ModelEntity owner, Physics physics) {
        this.owner = owner;
        this.physics = physics;
        this.node = new Node(owner);
    }

    /** The list as a node of the model tree: the container of its features, held by the owner. */
    public static class Node extends ModelEntity {
        Node(ModelEntity owner) {
            super("feature");
            setContainer(owner);
        }
    }

    private final Node node;

    public void add(PhysicsFeature feature) {
        features.add(feature);
        if (owner != null) {
            feature.setContainer(node);
        }
    }

    public List<PhysicsFeature> getActiveList() {
        List<PhysicsFeature> active = new ArrayList<>();
        for (PhysicsFeature feature : features) {
            if (feature.isActive()) {
                active.add(feature);
            }
        }
        return active;
    }

    /** The features in order, each as an entry of its tag and the feature; moving an entry reorders the features. */
    public Entries getFeatures() {
        return new Entries();
    }

    /** The features as (tag, feature) entries. */
    public class Entries extends java.util.AbstractList<java.util.Map.Entry<String, PhysicsFeature>> {
        @Override
        public java.util.Map.Entry<String, PhysicsFeature> get(int index) {
            PhysicsFeature feature = features.get(index);
            return new java.util.AbstractMap.SimpleImmutableEntry<>(feature.tag(), feature);
        }

        @Override
        public int size() {
            return features.size();
        }

        /** Moves the feature at index from to index to. */
        public void move(int to, int from) {
            features.add(to, features.remove(from));
        }
    }

    public int size() {
        return features.size();
    }

    /** The first tag prefix1, prefix2 ... that no feature of the list has. */
    public String uniquetag(String prefix) {
        int n = 1;
        while (hasTag(prefix + n)) {
            n++;
        }
        return prefix + n;
    }

    /** Creates a feature of a type, with an empty selection of the owner's dimension, and adds it. */
    public PhysicsFeature create(String tag, String type) {
        LocalSelection ownerSelection = physics == null ? null : physics.selection();
        LocalSelection selection = new LocalSelection(physics == null ? null : physics.geom(),
                ownerSelection == null ? 0 : ownerSelection.getDim(), new int[0]);
        if (physics != null) {
            selection.setModelRef(physics.getModel());
        }
        PhysicsFeature feature = new PhysicsFeature(tag, type, physics, selection);
        add(feature);
        if (physics != null && physics.getApp() != null) {
            physics.getApp().initializeFeature(feature);
        }
        return feature;
    }

    public int index(String tag) {
        for (int i = 0; i < features.size(); i++) {
            if (features.get(i).tag().equals(tag)) {
                return i;
            }
        }
        return -1;
    }

    public boolean hasTag(String tag) {
        return index(tag) >= 0;
    }

    public PhysicsFeature get(String tag) {
        int i = index(tag);
        return i < 0 ? null : features.get(i);
    }

    public void remove(String tag) {
        int i = index(tag);
        if (i >= 0) {
            features.remove(i).setContainer(null);
        }
    }

    @Override
    public Iterator<PhysicsFeature> iterator() {
        return features.iterator();
    }
}
