// Stand-in for the Zentaria host API: the physics interfaces of the model, by tag, and the model's variable data.
package com.zentaria.model.internal;

import com.zentaria.applapi.variables.VariableData;
import com.zentaria.model.internal.physics.Physics;

import java.util.LinkedHashMap;
import java.util.Map;

public class PhysicsList {
    private final Model model;
    private final Map<String, Physics> interfaces = new LinkedHashMap<>();
    private final VariableData varData = new VariableData();

    public PhysicsList(Model model) {
        this.model = model;
    }

    /** Registers an interface of the model (done when it is created). */
    public void add(Physics physics) {
        interfaces.put(physics.tag(), physics);
    }

    /** The interface of that tag, or null. */
    public Physics get(String tag) {
        return interfaces.get(tag);
    }

    public String[] tags() {
        return interfaces.keySet().toArray(new String[0]);
    }

    /** The first tag prefix1, prefix2 ... that no interface has. */
    public String uniquetag(String prefix) {
        int n = 1;
        while (interfaces.containsKey(prefix + n)) {
            n++;
        }
        return prefix + n;
    }

    /** Creates an interface of a type on a geometry, as the host does: with its own context, on all the geometry's
     *  domains, and with the field of each quantity that is asked of it (Physics.field). */
    public Physics create(String tag, String type, String geom) {
        Physics created = new Physics(tag, type, model, geom);
        GeomSequence sequence = model.geom(geom);
        if (sequence != null) {
            int sdim = sequence.info().getSDim();
            created.setSelection(new LocalSelection(geom, sdim, GeomInfo.range(sequence.info().getNEntities(sdim))));
            created.setApp(new com.zentaria.applapi.AppContext(created, sdim, sequence.isAxisymmetric(),
                    new LinkedHashMap<>()));
        }
        created.quantityFields(true);
        return created;
    }

    public VariableData getVarData() {
        return varData;
    }
}
