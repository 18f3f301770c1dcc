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
        // the default domain feature that the host's interface of that type starts with, and its initial values
        for (String[] typeAndFeature : DEFAULT_FEATURES) {
            if (typeAndFeature[0].equals(type)) {
                created.feature().create(typeAndFeature[1], typeAndFeature[2]).selection().all();
            }
        }
        created.feature().create("init1", com.zentaria.applapi.variables.VariableDB.ApiRes.D.name()).selection().all();
        return created;
    }

    /** Interface type, tag and type of the default domain feature of the host's interfaces that the plug-in creates. */
    private static final String[][] DEFAULT_FEATURES = {
            {"DilutedSpecies", "cdm1", "ConvectionDiffusion"},
            {"ConcentratedSpecies", "cdm1", "ConvectionDiffusion"},
            {"NernstPlanck", "cdm1", "ConvectionDiffusion"},
            {"SoluteTransport", "mlis1", "MobileLiquidImmobileSolid"},
            {"PorousMedia", "mfis1", "MobileFluidImmobileSolid"},
            {"HeatTransferInFluids", "fluid1", "FluidHeatTransferModel"},
            {"LaminarFlow", "fp1", "FluidProperties"}};

    public VariableData getVarData() {
        return varData;
    }
}
