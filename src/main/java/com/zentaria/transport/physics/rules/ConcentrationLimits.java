/*
 * Defines the dynamic viscosity mu by Sutherland's law when the mu material property selects that
 * model. It declares the law's three parameters with defaults, collects them in a group, and shows
 * that group only when the property selects Sutherland's law. defineVariables reads the parameters
 * and the temperature to build mu on the feature's selection.
 */
package com.zentaria.transport.physics.rules;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.Appl2Model.VarAssign;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB.ApiRes;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB.Res;
import com.zentaria.transport.util.TransportDB.Var;

/**
 * The viscosity model of TurbulentFluidFeature, in the slot that PowerLawViscosity and CarreauViscosity take for
 * FluidPropertiesFeature: Sutherland's law mu = mu_ref (T/T_ref)^(3/2) (T_ref + S)/(T + S), the default viscosity
 * model of that feature (TransportPhysicsBase leaves the viscosity to it).
 */
public class ConcentrationLimits implements FeatureHook, PhysicsHook
{
    public void defineVariables(Appl2Model m, AppContext ctx, PhysicsFeature pf)
    {
        // When another viscosity model is selected, nothing is defined here and mu is left to
        // other code.
        if (pf.getString(Var.mu.matName()).equals(Res.SutherlandsLaw.name()))
        {
            // The three parameters are registered per feature with plotting turned off, so they
            // feed mu without appearing as plot variables.
            Expression muRef = m.addParameterVariable(Var.mu_ref.name(), pf, m.newVarAssign().doPlot(false));
            Expression tRef = m.addParameterVariable(Var.Tmu_ref.name(), pf, m.newVarAssign().doPlot(false));
            Expression s = m.addParameterVariable(Var.Smu_s.name(), pf, m.newVarAssign().doPlot(false));
            Expression t = m.getVariable(Var.T);
            // At T = T_ref the ratio is 1 and (T_ref + S)/(T + S) is 1, so mu equals mu_ref; with
            // the defaults, T = 273.15 K gives 1.716e-5 Pa*s.
            Expression mu = muRef.times(t.divide(tRef).pow("3/2")).times(tRef.plus(s)).divide(t.plus(s));
            m.defineVariable(Var.mu, mu, pf.selection(), new VarAssign[0]);
        }
    }

    public void defineDependencies(PropertyBuilder pb, AppContext ctx)
    {
        // The group key is SutherlandsLaw plus the b suffix; the parameter group shows only while
        // mu is set to SutherlandsLaw.
        pb.addDependency(Res.SutherlandsLaw.name() + ApiRes.b.name(), Var.mu.matName(), new String[] { Res.SutherlandsLaw.name() }, false);
    }

    // air
    public void setDefaults(PropertyBuilder pb, AppContext ctx)
    {
        pb.setDefault(Var.mu_ref.name(), "1.716e-5[Pa*s]");
        pb.setDefault(Var.Tmu_ref.name(), "273.15[K]");
        pb.setDefault(Var.Smu_s.name(), "110.4[K]");
    }

    public void defineGroups(PropertyBuilder pb, AppContext ctx)
    {
        // Uses the same key as the dependency, which ties the three parameters to that visibility
        // rule.
        pb.setGroupMembers(Res.SutherlandsLaw.name() + ApiRes.b.name(), new String[] { Var.mu_ref.name(), Var.Tmu_ref.name(), Var.Smu_s.name() });
    }

    public void defineParameters(PropertyBuilder pb, AppContext ctx)
    {
        pb.addVariableParam(Var.mu_ref);
        pb.addVariableParam(Var.Tmu_ref);
        pb.addVariableParam(Var.Smu_s);
    }

    public void defineOptions(PropertyBuilder pb, AppContext ctx)
    {
    }
}
