/*
 * Adds a diffusive coupling across interior boundaries between matching species on the two sides.
 * Each species flux is the up-side value minus the down-side value, divided by the layer thickness
 * ds and multiplied by that species' own Ds. It enters the weak form tested on the down side minus
 * the up side. The feature defines a positive per-species Ds vector and a scalar ds, their groups
 * and symbols, slit variables of dimension sdim-1, and per-species components with plot groups.
 * Species whose first component is empty are skipped in every per-species loop.
 */
package com.zentaria.transport.features.mass;

import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.ParamSpec;
import com.zentaria.model.param.VectorSpec;
import com.zentaria.transport.equations.DiffusiveFlux;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.util.license.LicenseType;

public class DiffusionFeature extends SpeciesFeatureBase implements ModelHook, FeatureHook, PhysicsHook {
	
    public DiffusionFeature(ResourceDataBase base, AppContext D, IPhysicalQuantity _p) {
        super(base, D, _p);
    }
	
    public PhysicsHook[] getPhysicsHooks(PhysicsFeature feat, AppContext app) {
        return new PhysicsHook[]{this};
    }

    @Override
    public LicenseType[] licenseRequirements() {
        return new LicenseType[]{};
    }

    protected FeatureHook[] getFeatureHooks() {
        return new FeatureHook[]{this};
    }

    /**
     * One less than the maximum space dimension, so a 3D model gives {2}, the dimension of the
     * boundaries the feature sits on.
     */
    public int[] getDimensions(AppContext Ds, int nFeats) {
        return new int[] { Ds.getSDimMax() - 1 };
    }

    public ModelHook[] getModelHooks(PhysicsFeature feat, AppContext app) {
        return new ModelHook[] { this };
    }

    public IApplFeature.Type getType() {
        return IApplFeature.Type.EXCLUSIVE;
    }

    @Override
    public DomainType[] getDomainTypes(int nFeats, AppContext appC) {
        return new DomainType[]{DomainType.INTERIOR_BOUNDARY};
    }

    public void defineDependencies(PropertyBuilder appC, AppContext mass) {
        // The inactivation rule linking Ds to the inactivate setting with value "1" is only
        // registered when the context has a SpeciesProperties property.
        if (mass.getProp(MassTransportDB.Res.SpeciesProperties.name()) != null) {
            appC.addInactivation(mass, MassTransportDB.Res.SpeciesProperties.name(), MassTransportDB.Var.Ds.name(), 
                    MassTransportDB.Res.inactivate.name(), new String[] { "1" }, false);
        }
    }
	
    public void setDefaults(PropertyBuilder prop,AppContext app) {
        String[] pNamesShort = PhysicalQuantityNames.shortNames(app, physicalQuantity);
        String[] symbols = new String[pNamesShort.length];
        for (int i = 0; i < pNamesShort.length; i++) {
            // Builds one LaTeX symbol per species from the Ds symbol and the species short name,
            // so a species named c1 gets the Ds symbol followed by "_{\textrm{s}, \mathrm c1}".
            symbols[i] = new StringBuilder(String.valueOf(MassTransportDB.Var.Ds.symbol())).append("_{\\textrm{s}, \\mathrm ").append(pNamesShort[i]).append("}").toString();
        }
        prop.param(MassTransportDB.Var.Ds.name()).setSymbol(symbols);
        // ds is the divisor in computeFluxDifferences, so this default thickness sets the flux
        // scale until the user changes it.
        prop.setDefault(MassTransportDB.Var.ds.name(), "5e-3[m]");
    }

    public void defineGroups(PropertyBuilder prop, AppContext app) {
        int nSpecies = PhysicalQuantityNames.count(app, physicalQuantity);
        // Groups the Ds vector under the name Ds plus "_array", sized to the species count so that
        // each species gets one entry. Its label is the Ds description with a trailing colon.
        prop.group(new StringBuilder(String.valueOf(MassTransportDB.Var.Ds.name())).append("_array").toString(),
                new String[] { (new StringBuilder(String.valueOf(MassTransportDB.Var.Ds.name()))).toString() }).arrayLength(nSpecies)
                .label(new StringBuilder(String.valueOf(MassTransportDB.Var.Ds.descr())).append(":").toString());

        // The outer group, named by the feature description, nests ds and the Ds array group and
        // is shown expanded.
        prop.group(getDescr(), new String[] {
                (new StringBuilder(String.valueOf(MassTransportDB.Var.ds.name()))).toString(),
                (new StringBuilder(String.valueOf(MassTransportDB.Var.Ds.name())))
                            .append("_array").toString() }).expand();
    }

    public void defineParameters(PropertyBuilder prop,
            AppContext appCont) {
        int nSpecies = PhysicalQuantityNames.count(appCont, physicalQuantity);
        ParamSpec ds = prop.addVector(MassTransportDB.Var.Ds.name(), new VectorSpec(nSpecies, MassTransportDB.Var.Ds.descr(), MassTransportDB.Var.Ds.symbol()));
        // Ds entries are constrained to be positive and are tagged as a diffusion quantity.
        ds.annotate().positive().apply();
        ds.setPhysicalIdentifier(PhysicalQuantityID.DIFFUSION);

        prop.addProperty(MassTransportDB.Var.ds);
    }

    public void defineOptions(PropertyBuilder prop, AppContext app) {
    }

    public EquationDisplay createEquationDisplay(StudyFeature study, PhysicsFeature feat, AppContext app) {
        String solVar;
        // The displayed flux uses c when the solved quantity is a concentration and \omega for any
        // other quantity.
        if (physicalQuantity.hasSameID(PhysicalQuantityID.CONCENTRATION)) {
            solVar = "c";
        } else {
            solVar = "\\omega";
        }
        return new DiffusiveFlux(solVar, study, feat, app);
    }

    public void finish(Appl2Model m, AppContext app,
            PhysicsFeature lo) {
        String[] pNamesShort = PhysicalQuantityNames.shortNames(app, physicalQuantity);
        VariableRef[] concentrations = m.dependentVariables(physicalQuantity);
        for (int i = 0; i < pNamesShort.length; i++) {
            // Species without a first component get no Ds component, matching the skip in
            // defineVariables and defineEquations.
            if (!concentrations[i].component(new int[] { 0 }).isEmpty()) {
                VariableInfo plot = getPlotInfo(m, new StringBuilder(String.valueOf(MassTransportDB.Res.Plotgroup.descr()))
                                .append("#").append(pNamesShort[i]).toString());
                // Component suffix is "_" plus the short name, for example "_c1", attached to the
                // plot group named by the Plotgroup description plus "#c1".
                m.defineComponent(MassTransportDB.Var.Ds.name(), i, 
                        new StringBuilder("_").append(pNamesShort[i]).toString(), 
                        lo, new VariableInfo[] { plot });
            }
        }
    }

    protected VariableInfo getPlotInfo(Appl2Model plot, String to) {
        return plot.newInfo().group(to);
    }

    public void defineVariables(Appl2Model m, AppContext app, PhysicsFeature _loc) {
        VariableRef[] conc = m.dependentVariables(physicalQuantity);
        // One shared variable info for all species: shape sdim-1 on this feature's selection,
        // announced and using slit (two-sided) evaluation.
        VariableInfo var = VariableInfo.shape(m.sdim() - 1, _loc)
                        .id(physicalQuantity).announce(true).useSlit(true)
                        .description(physicalQuantity.descr());

        for (int i = 0; i < conc.length; i++) {
            if (!conc[i].component(new int[] { 0 }).isEmpty()) {
                m.addVariable(conc[i], _loc.selection(), var);
            }
        }
    }

    public void defineEquations(Appl2Model m, AppContext appCont, PhysicsFeature _loc) {
        VariableRef[] concentrations = m.dependentVariables(physicalQuantity);
        // Computed once for all species; entries for skipped species stay null and are only read
        // under the same empty-component guard below.
        Expression[] flux = computeFluxDifferences(m, appCont, _loc);
        for (int i = 0; i < concentrations.length; i++) {
            if (!concentrations[i].component(new int[] { 0 }).isEmpty()) {
                // flux tested on the down side minus flux tested on the up side
                m.addWeak(flux[i].times(concentrations[i].test().applyOp("down"))
                                        .minus(flux[i].times(concentrations[i].test().applyOp("up"))), 
                        _loc.selection(), new boolean[] { true });
            }
        }
    }

    /**
     * Returns one expression per dependent variable. For example, up=2, down=1, ds=5e-3 m and
     * Ds=1e-9 give (2-1)/5e-3*1e-9 = 2e-7.
     */
    protected Expression[] computeFluxDifferences(Appl2Model m, AppContext appCo, PhysicsFeature _loc) {
        VariableRef[] concentrations = m.dependentVariables(physicalQuantity);
        Expression[] flux = new Expression[concentrations.length];
        // ds is shared by all species, while Ds is looked up per species below using the "_" plus
        // short name suffix.
        Expression ds = m.param(MassTransportDB.Var.ds.name(), _loc);
        String[] pNamesShort = PhysicalQuantityNames.shortNames(appCo, physicalQuantity);
        for (int i = 0; i < concentrations.length; i++) {
            if (!concentrations[i].component(new int[] { 0 }).isEmpty()) {
                Expression dsp = m.speciesParam(MassTransportDB.Var.Ds, 
                        new StringBuilder("_").append(pNamesShort[i]).toString(), 
                        _loc.selection());
                // (up - down) / ds * Ds
                flux[i] = concentrations[i].applyOp("up")
                        .minus(concentrations[i].applyOp("down"))
                        .divide(ds).times(dsp);
            }
        }
        // Array length equals the number of dependent variables, with null at each skipped index.
        return flux;
    }
}
