// Stand-in for the Zentaria host API: the features under an interface or feature, in order.
package com.zentaria.model.internal.physics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PhysicsFeatureList implements Iterable<PhysicsFeature> {
    private final List<PhysicsFeature> features = new ArrayList<>();

    public void add(PhysicsFeature feature) {
        features.add(feature);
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

    @Override
    public Iterator<PhysicsFeature> iterator() {
        return features.iterator();
    }
}
