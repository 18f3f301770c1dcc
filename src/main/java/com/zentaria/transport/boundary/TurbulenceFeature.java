/*
 * Sets boundary values for RANS turbulence variables on an inflow boundary. The parameter hooks
 * declare an option that picks between giving turbulence intensity and length scale, or giving k0,
 * ep0 and om0 directly, with each value shown only for the turbulence models that use it.
 * defineVariables defines those values, deriving k0 and ep0 or om0 from intensity, length scale
 * and the squared inlet speed when the first option is chosen. defineEquations pins the dependent
 * variables to those values on the feature selection. The only state held is inletProp, the name
 * of the parameter that gives the inlet type.
 */
package com.zentaria.transport.boundary;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.ParamActivator;
import com.zentaria.transport.model.TurbulenceProperty;
import com.zentaria.transport.util.TransportDB.Res;
import com.zentaria.transport.util.TransportDB.Var;
import com.zentaria.transport.util.TransportExpressions;
import com.zentaria.transport.util.TurbModelEnum;

public class TurbulenceFeature implements ModelHook, FeatureHook, PhysicsHook
{
    /**
     * Name of the feature parameter whose value gives the inlet type; it is compared with
     * Velocity, PressureNoViscousStress and NormalStress, and the name itself is compared with
     * HighMachNumberFlowInlet.
     */
    private String inletProp;

    public TurbulenceFeature(String inletProp)
    {
        this.inletProp = inletProp;
    }

    @Override
    public void defineDependencies(PropertyBuilder pb, AppContext ac)
    {
        // selParam turns on for all three models of TurbulenceProperty; keps and komega narrow
        // that, so ep0 appears only for the k-epsilon variants and om0 only for k-omega.
        ParamActivator selParam[] = {new ParamActivator(Res.TurbulenceModel.name(),new String[] {Res.keps.name(),Res.lowRekeps.name(),Res.komega.name()},Res.TurbulenceProperty.name())};
        ParamActivator keps[]     = {new ParamActivator(Res.TurbulenceModel.name(),new String[] {Res.keps.name(),Res.lowRekeps.name()},Res.TurbulenceProperty.name())};
        ParamActivator komega[]   = {new ParamActivator(Res.TurbulenceModel.name(),new String[] {Res.komega.name()},Res.TurbulenceProperty.name())};
        pb.addOptionParam(ac,Res.RANSVarOption.name(),selParam[0],false);
        // IT and LT show only in intensity mode, while k0 shows in direct mode for every model.
        pb.addDependentParam(Var.IT.name(),Res.RANSVarOption.name(),new String[] {Res.SpecifyTurbulentLengthScaleAndIntensity.name()},selParam,false);
        pb.addDependentParam(Var.LT.name(),Res.RANSVarOption.name(),new String[] {Res.SpecifyTurbulentLengthScaleAndIntensity.name()},selParam,false);
        pb.addDependentParam(Var.k0.name(),Res.RANSVarOption.name(),new String[] {Res.SpecifyTurbulenceVariables.name()},selParam,false);
        pb.addDependentParam(Var.om0.name(),Res.RANSVarOption.name(),new String[] {Res.SpecifyTurbulenceVariables.name()},komega,false);
        pb.addDependentParam(Var.ep0.name(),Res.RANSVarOption.name(),new String[] {Res.SpecifyTurbulenceVariables.name()},keps,false);
        // The reference velocity is only needed for pressure-type inlets
        ParamActivator selRANSUref[] = {selParam[0],new ParamActivator(this.inletProp,new String[] {Res.PressureNoViscousStress.name(),Res.NormalStress.name()})};
        // Uref needs both activators: a turbulence model is selected and the inlet is of a
        // pressure type.
        pb.addDependentParam(Var.Uref.name(),Res.RANSVarOption.name(),new String[] {Res.SpecifyTurbulentLengthScaleAndIntensity.name()},selRANSUref,false);
    }

    @Override
    public void setDefaults(PropertyBuilder pb, AppContext ac)
    {
        // With these defaults, k0 = 1.5*(0.05*1)^2 = 0.00375 m^2/s^2.
        pb.setDefault(Var.IT.name(),"0.05");
        pb.setDefault(Var.LT.name(),"0.01[m]");
        pb.setDefault(Var.k0.name(),"0.005[m^2/s^2]");
        pb.setDefault(Var.ep0.name(),"0.005[m^2/s^3]");
        pb.setDefault(Var.om0.name(),"20[1/s]");
        pb.setDefault(Res.RANSVarOption.name(),Res.SpecifyTurbulentLengthScaleAndIntensity.name());
        pb.setDefault(Var.Uref.name(),"1[m/s]");
    }

    /**
     * Nothing to group.
     */
    public void defineGroups(PropertyBuilder pb, AppContext ac)
    {
    }

    @Override
    public void defineParameters(PropertyBuilder pb, AppContext ac)
    {
        pb.setDescription(Res.RANSVarOption.name(),Res.RANSVarOption.descr());
        pb.describe(Var.IT);
        pb.describe(Var.LT);
        pb.describe(Var.k0);
        pb.describe(Var.ep0);
        pb.describe(Var.om0);
        pb.describe(Var.Uref);
    }

    @Override
    public void defineOptions(PropertyBuilder pb, AppContext ac)
    {
        // Row one holds the stored values and row two their descriptions, in matching order.
        String[][] turbVarOptions = {{Res.SpecifyTurbulentLengthScaleAndIntensity.name(),Res.SpecifyTurbulenceVariables.name()},
                {Res.SpecifyTurbulentLengthScaleAndIntensity.descr(),Res.SpecifyTurbulenceVariables.descr()}};
        pb.setAllowedValues(Res.RANSVarOption.name(),turbVarOptions);
    }

    @Override
    public void defineEquations(Appl2Model am, AppContext ac, PhysicsFeature f)
    {
        // This stays none without a TurbulenceProperty, so only the k constraint is added.
        TurbModelEnum.RANSModel turbModelId = TurbModelEnum.RANSModel.none;
        if (ac.hasProp(Res.TurbulenceProperty.name()))
        {
            TurbulenceProperty prop = (TurbulenceProperty)(ac.getProp(Res.TurbulenceProperty.name()));
            turbModelId = prop.getRansModel(ac);
        }
        VariableRef k  = am.getDependentVariable(PhysicalQuantityID.TURBULENTKINETICENERGY);
        // Without a turbulence kinetic energy variable, no constraint is added at all.
        if (k == null)
            return;

        Expression kexpr = am.getVar(Var.k0);
        // The constraint k0 - k is zero once the boundary value is met; its test function is built
        // from the same expression unless the feature asks for a symmetric constraint, which tests
        // k itself.
        Expression kext  = kexpr.minus(k.expr());
        Expression expr = kext.test();
        if (ApplFeatureUtil.useSymmetricConstraint(f))
            expr = k.expr().test();
        am.addConstraint(kext,expr,f.selection(),VariableInfo.constraint(k.name(),f));

        switch (turbModelId)
        {
            case keps:
            // keps falls through to here, so both k-epsilon variants share one constraint build.
            case lowRekeps:
                VariableRef ep = am.getDependentVariable(PhysicalQuantityID.TURBULENTDISSIPATIONRATE);
                Expression epxr = am.getVar(Var.ep0);
                Expression epext = epxr.minus(ep.expr());
                Expression expr2;
                if (turbModelId == TurbModelEnum.RANSModel.lowRekeps)
                {
                    // Switch the constraint off where the condition holds
                    String c = TransportExpressions.getWallBoundaryName(am,true);
                    // Replacing epext here also changes the constraint registered below, not just
                    // its test function, so both vanish wherever c is nonzero.
                    epext = ExprUtil.func("if", new Expression[]{new Expression(c), new Expression("0"), epext});
                    
                    if (ApplFeatureUtil.useSymmetricConstraint(f))
                        expr2 = ExprUtil.func("if", new Expression[]{new Expression(c), new Expression("0"), ep.expr().test()});
                    else
                        expr2 = ExprUtil.func("if", new Expression[]{new Expression(c), new Expression("0"), epext.test()});
                }
                else
                {
                    // Plain k-epsilon uses the same symmetric-or-not choice as the k constraint.
                    if (ApplFeatureUtil.useSymmetricConstraint(f))
                        expr2 = ep.expr().test();
                    else
                        expr2 = epext.test();
                }
                am.addConstraint(epext,expr2,f.selection(),VariableInfo.constraint(ep.name(),f));
                break;
            case komega:
                VariableRef omega = am.getDependentVariable(PhysicalQuantityID.SPECIFICDISSIPATIONRATE); 
                Expression om0 = am.getVar(Var.om0);
                Expression omext = om0.minus(omega.expr());
                if (ApplFeatureUtil.useSymmetricConstraint(f))
                    expr = omega.expr().test(); 
                else
                    expr = omext.test();
                // The omega constraint follows the same pattern as k, reusing expr.
                am.addConstraint(omext,expr,f.selection(),VariableInfo.constraint(omega.name(),f));
                break;
        }

    }

    /**
     * No work is left after the equations are added.
     */
    @Override
    public void finish(Appl2Model am, AppContext ac, PhysicsFeature f)
    {
    }

    @Override
    public void defineVariables(Appl2Model am, AppContext ac, PhysicsFeature f)
    {
        TurbModelEnum.RANSModel turbModelId = TurbModelEnum.RANSModel.none;
        if (ac.hasProp(Res.TurbulenceProperty.name()))
        {
            TurbulenceProperty prop = (TurbulenceProperty)(ac.getProp(Res.TurbulenceProperty.name()));
            turbModelId = prop.getRansModel(ac);
        }

        LocalSelection sel=f.selection();
        // Parameter variables defined here are kept out of plots.
        VariableInfo varInfo=am.varInfo().doPlot(false);        
        // Each one is defined only if its activator made it active, so ep0 is skipped under
        // k-omega.
        if(f.isActive(Var.ep0.name()))
        	am.defineParamVar(Var.ep0.name(), f,varInfo);
        if(f.isActive(Var.k0.name()))
        	am.defineParamVar(Var.k0.name(),f,varInfo);
        if(f.isActive(Var.om0.name()))
        	am.defineParamVar(Var.om0.name(),f,varInfo);
        // Only in this mode are k0 and ep0 or om0 replaced by derived expressions; in direct mode
        // the values defined above stand.
        if (f.getString(Res.RANSVarOption.name()).equals(Res.SpecifyTurbulentLengthScaleAndIntensity.name()))
        {
        	Expression IT = am.defineParamVar(Var.IT.name(),f,varInfo);
        	Expression LT = am.defineParamVar(Var.LT.name(),f,varInfo);
        	// u2 stays 0 when the inlet parameter is missing and the inlet is not high Mach, which
        	// makes k0 and the derived ep0 zero.
        	Expression u2 = new Expression("0");
        	if (f.hasParam(this.inletProp))
            {
        		if (f.getString(this.inletProp).equals(Res.Velocity.name()))
                {
        			// If a ComponentWise setting exists and is not the full velocity field, the
        			// normal inflow speed U0in is squared; otherwise the velocity vector u0 is
        			// dotted with itself.
        			if (f.hasParam(Res.ComponentWise.name()) && !f.getString(Res.ComponentWise.name()).equals(Res.VelocityFieldComponentWise.name()))
                        u2 = am.getVar(Var.U0in).pow("2");
                    else 
                    {
                        Expression u0x = am.getVar(Var.u0);
                        u2 = u0x.dot(u0x);
                    }
                } 
        		else 
                    u2 = am.defineParamVar(Var.Uref.name(),f,am.varInfo().doPlot(false)).pow("2");
            } 
            else if(this.inletProp.equals(Res.HighMachNumberFlowInlet.name()))
                u2 = am.getVar(Var.U0in).pow("2");
        	
        	// k0 = 3/2*(IT*U)^2
        	Expression k0ex = IT.pow("2").mulConst("3").mul(u2).divConst("2");
        	// OVERRIDE makes this formula replace the plain k0 parameter variable on the
        	// selection.
        	am.defineVar(Var.k0,k0ex, sel,new Appl2Model.VarAssign[] {Appl2Model.VarAssign.OVERRIDE});
        	switch (turbModelId)
            {
                case keps:;
                case lowRekeps:
                    // ep0 = C_mu^(3/4)*k0^(3/2)/LT
                    Expression C=am.getVar(Var.C_mu).pow("3/4");
                    // With the default k0 = 0.00375 and LT = 0.01 m, k0^(3/2)/LT is about 0.02296,
                    // and this is scaled by C_mu^(3/4).
                    Expression ep0Ex= C.mul(k0ex.pow("3/2")).div(LT);
                    am.defineVar(Var.ep0, ep0Ex,sel,new Appl2Model.VarAssign[] {Appl2Model.VarAssign.OVERRIDE});
                    break;
                case komega:
                    // om0 = sqrt(k0)/(beta0s^(1/4)*LT)
                    Expression beta=am.getVar(Var.beta0s);
                    // With the default k0 and LT, sqrt(0.00375)/0.01 is about 6.12, and this is
                    // divided by beta0s^(1/4).
                    Expression om0Ex= k0ex.apply("sqrt").div(beta.pow("1/4").mul(LT));
                    am.defineVar(Var.om0, om0Ex,sel,new Appl2Model.VarAssign[] {Appl2Model.VarAssign.OVERRIDE});
                    break;
            }
         }
    }
}
