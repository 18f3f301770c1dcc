/*
 * Adds a power-law viscosity option. When a material's viscosity is set to PowerLaw, the viscosity
 * variable is defined as sr^(n-1)·m on the feature's selection, from the parameters m and n. The
 * constructor index picks the single-phase variables (0) or those of phase 1 or 2, with a matching
 * suffix on the group and dependency names. The property hooks group m and n under the PowerLaw
 * entry and make it depend on the viscosity choice. They also default both exponents to 1 and give
 * m a unit that follows n.
 */
package com.zentaria.transport.boundary;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.Appl2Model.VarAssign;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.util.ParamReference;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB.ApiRes;
import com.zentaria.model.applapi.IUnitProvider;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.internal.ModelEntity;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB.Res;
import com.zentaria.transport.util.TransportDB.Var;
import com.zentaria.util.license.LicenseType;
import com.zentaria.util.methods.BaseDimensions;

public class PowerLawViscosity implements FeatureHook, PhysicsHook 
{
    private VariableDataBase viscosityVar;
    private VariableDataBase mExponent;
    private VariableDataBase nExponent;
    private String suffix;

    public PowerLawViscosity() 
    {
        // Index 0 picks the plain names mu, m_pow and n_pow with an empty suffix.
        this(0);
    }

    public PowerLawViscosity(final int nr) 
    {
        if (nr == 0) 
        {
            this.suffix = "";
            this.mExponent = Var.m_pow;
            this.nExponent = Var.n_pow;
            this.viscosityVar = Var.mu;
        } 
        else if (nr == 1) 
        {
            this.suffix = "1";
            this.mExponent = Var.m_pow1;
            this.nExponent = Var.n_pow1;
            this.viscosityVar = Var.mu1;
        } 
        else if (nr == 2) 
        {
            this.suffix = "2";
            this.mExponent = Var.m_pow2;
            this.nExponent = Var.n_pow2;
            this.viscosityVar = Var.mu2;
        }
    }

    public void defineVariables(final Appl2Model m, final AppContext ctx, final PhysicsFeature pf) 
    {
        // Nothing is defined unless the material property for this viscosity variable equals
        // PowerLaw.
        if (pf.getString(this.viscosityVar.matName()).equals(Res.PowerLaw.name())) 
        {
            final Expression mExpr = m.addParameterVariable(this.mExponent.name(), pf, m.newVarAssign().doPlot(false));
            final Expression nExpr = m.addParameterVariable(this.nExponent.name(), pf, m.newVarAssign().doPlot(false));
            // With the defaults m = 1 and n = 1, sr^0·1 gives a constant viscosity of 1. For n =
            // 0.5 the viscosity falls as sr^-0.5.
            final Expression share = m.getVariable(Var.sr).pow(nExpr.minusValue("1")).dot(mExpr);
            m.defineVariable(this.viscosityVar, share, pf.selection(), new VarAssign[0]);
        }
    }

    public void defineDependencies(final PropertyBuilder pb, final AppContext ctx) 
    {
        // The group name is PowerLaw plus the ApiRes b name plus the suffix, so phases 1 and 2 get
        // separate groups tied to their own viscosity choice.
        pb.addDependency(String.valueOf(Res.PowerLaw.name()) + ApiRes.b.name() + this.suffix, this.viscosityVar.matName(), new String[] { Res.PowerLaw.name() }, false);
    }

    public void setDefaults(final PropertyBuilder pb, final AppContext ctx) 
    {
        pb.setDefault(this.mExponent.name(), "1");
        pb.setDefault(this.nExponent.name(), "1");
    }

    public void defineGroups(final PropertyBuilder pb, final AppContext ctx) 
    {
        pb.setGroupMembers(String.valueOf(Res.PowerLaw.name()) + ApiRes.b.name() + this.suffix, new String[] { this.mExponent.name(), this.nExponent.name() });
    }

    public void defineParameters(final PropertyBuilder pb, final AppContext ctx) 
    {
        // m has no fixed unit. Its unit is computed from the current value of n by the provider
        // below.
        pb.addVariableParam(this.mExponent).setUnitProvider(new PowerLawUnitProvider(this.nExponent));
        pb.addVariableParam(this.nExponent);
    }

    public void defineOptions(final PropertyBuilder pb, final AppContext ctx) 
    {
        pb.requireLicense(new ParamReference(this.viscosityVar, new ResourceDataBase[0]).getParamName(), Res.PowerLaw.name(), new LicenseType[] { LicenseType.CFD, LicenseType.MICROFLUIDICS });
    }

    private class PowerLawUnitProvider implements IUnitProvider 
    {
        private VariableDataBase variable;

        public PowerLawUnitProvider(final VariableDataBase variable) 
        {
            this.variable = variable;
        }

        public String getUnit(final ModelEntity entity) 
        {
            if (entity instanceof PhysicsFeature) 
            {
                try 
                {
                    int[] dims = null;
                    int value = ((PhysicsFeature)entity).getParamValue(this.variable.name()).getInt();
                    // The unit list is built from n as an integer. For n = 1 it is kg, m^-1, s^1
                    // and s^-2.
                    dims = BaseDimensions.parse(new String[] { "kg", "m^-1", "s^" + value, "s^-2" });
                    return entity.getConverter().toString(dims, new String[0]);
                } 
                catch (NumberFormatException ex) 
                {
                    // Returning null gives no unit when n cannot be read as an integer.
                    return null;
                }
            }
            // Entities other than physics features get no unit.
            return null;
        }

        @Override
        public IUnitProvider clone() 
        {
            try 
            {
                return (IUnitProvider) super.clone();
            } 
            catch (CloneNotSupportedException ex) 
            {
                return null;
            }
        }
    }

}
