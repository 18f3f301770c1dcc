/*
 * Models a fan on an interior boundary as an exclusive condition on velocity and pressure.
 * FlowDirection decides which side, "up" or "down", is the inlet. The outlet-side pressure is
 * constrained to p0, which is the inlet-side pressure (Pav) minus a fan pressure rise clamped at
 * zero. The rise comes from a linear curve, a user expression or an interpolated data table. The
 * inlet-side pressure is constrained to a global unknown Pinl, and finish gives that unknown an
 * ODE equating the mass flux on the up and down sides. One instance acts as its own model, physics
 * and feature hook, with ThinLayerFlux added as a second model hook.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.FeatureCondition;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableIdentifier;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IValidValueProvider;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.FrameType;
import com.zentaria.model.internal.FunctionFeature;
import com.zentaria.model.internal.Ode;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.ParamSpec;
import com.zentaria.model.param.VectorSpec;
import com.zentaria.applapi.PhysicsFeatureBase;
import com.zentaria.transport.equations.BoundaryEquations;
import com.zentaria.transport.boundary.ThinLayerFlux;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.transport.util.TransportExpressions;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.interfaces.IUnitConverter;
import com.zentaria.util.license.LicenseType;

import java.util.Vector;

public class FanFeature extends PhysicsFeatureBase implements ModelHook, FeatureHook, PhysicsHook
{
    public FanFeature(AppContext context)
    {
        // Registers the Fan resource and declares velocity and pressure as the quantities this
        // feature acts on.
        super(TransportDB.Res.Fan, context, new IPhysicalQuantity[] { PhysicalQuantityID.VELOCITY,
                PhysicalQuantityID.PRESSURE });
    }
    public FeatureCondition createCondition()
    {
        return new TurbulenceCondition();
    }
    public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context)
    {
        // This instance supplies defineVariables, defineEquations and finish, and ThinLayerFlux
        // adds its own model contribution after it.
        return new ModelHook[] { this, new ThinLayerFlux() };
    }
    public IApplFeature.Type getType()
    {
        return IApplFeature.Type.EXCLUSIVE;
    }
    public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context)
    {
        return new PhysicsHook[] { this };
    }
    public LicenseType[] licenseRequirements()
    {
        return new LicenseType[] { LicenseType.n };
    }
    protected FeatureHook[] getFeatureHooks()
    {
        return new FeatureHook[] { this };

    }
    public void defineParameters(PropertyBuilder builder, AppContext context) throws FlException
    {
        builder.addProperty(TransportDB.Res.FlowDirection.name(), TransportDB.Res.FlowDirection.descr());
        builder.addVariable(TransportDB.Var.pnf);
        builder.addVariable(TransportDB.Var.V0fd);
        builder.addVariable(TransportDB.Var.ffrf);
        builder.addProperty(TransportDB.Res.StaticPressureCurve.name(), TransportDB.Res.StaticPressureCurve.descr());
        builder.addProperty(TransportDB.Res.InterpFunctionType.name(), TransportDB.Res.InterpFunctionType.descr());
        // V0data and spcd are vector properties that hold the flow-rate and pressure columns of
        // the static pressure curve table.
        builder.addVectorProperty(TransportDB.Var.V0data.name(),
                new VectorSpec(0, TransportDB.Var.V0data.descr(), TransportDB.Var.V0data.symbol()));
        builder.addVectorProperty(TransportDB.Var.spcd.name(),
                new VectorSpec(0, TransportDB.Var.spcd.descr(), TransportDB.Var.spcd.symbol()));
        builder.addProperty(TransportDB.Res.FlowRateUnit.name(), TransportDB.Res.FlowRateUnit.descr());
        builder.addProperty(TransportDB.Res.StaticPressureCurveUnit.name(), TransportDB.Res.StaticPressureCurveUnit.descr());
    }
    public void defineDependencies(PropertyBuilder builder, AppContext context)
    {
        // Each parameter depends on one StaticPressureCurve choice. pnf and V0fd go with Linear,
        // ffrf goes with userdef, and the table, interpolation type and both units go with
        // StaticPressureCurveData.
        builder.addDependency(TransportDB.Var.pnf.name(), TransportDB.Res.StaticPressureCurve.name(),
                new String[] { TransportDB.Res.Linear.name() }, false);
        builder.addDependency(TransportDB.Var.V0fd.name(), TransportDB.Res.StaticPressureCurve.name(),
                new String[] { TransportDB.Res.Linear.name() }, false);
        builder.addDependency(TransportDB.Var.ffrf.name(), TransportDB.Res.StaticPressureCurve.name(),
                new String[] { TransportDB.Res.userdef.name() }, false);
        builder.addDependency(TransportDB.Var.V0data.name(), TransportDB.Res.StaticPressureCurve.name(),
                new String[] { TransportDB.Res.StaticPressureCurveData.name() }, false);
        builder.addDependency(TransportDB.Var.spcd.name(), TransportDB.Res.StaticPressureCurve.name(),
                new String[] { TransportDB.Res.StaticPressureCurveData.name() }, false);
        builder.addDependency(TransportDB.Res.InterpFunctionType.name(), TransportDB.Res.StaticPressureCurve.name(),
                new String[] { TransportDB.Res.StaticPressureCurveData.name() }, false);
        builder.addDependency(TransportDB.Res.FlowRateUnit.name(), TransportDB.Res.StaticPressureCurve.name(),
                new String[] { TransportDB.Res.StaticPressureCurveData.name() }, false);
        builder.addDependency(TransportDB.Res.StaticPressureCurveUnit.name(), TransportDB.Res.StaticPressureCurve.name(),
                new String[] { TransportDB.Res.StaticPressureCurveData.name() }, false);
    }
    public void setDefaults(PropertyBuilder builder, AppContext context)
    {
        // The defaults are pnf 100 Pa and V0fd 0.01. StaticPressureCurve defaults to Linear, so
        // the linear fan curve is the starting choice.
        builder.setDefault(TransportDB.Var.pnf.name(), "100[Pa]");
        builder.setDefault(TransportDB.Var.V0fd.name(), "0.01");
        builder.setDefault(TransportDB.Var.V0data.name(), "0");
        builder.setDefault(TransportDB.Var.spcd.name(), "0");
        builder.setDefault(TransportDB.Res.StaticPressureCurve.name(), TransportDB.Res.Linear.name());
        builder.setDefault(TransportDB.Res.InterpFunctionType.name(), TransportDB.Res.Linear.name());
        builder.setDefault(TransportDB.Res.FlowDirection.name(), TransportDB.Res.AlongNormalVector.name());
        IUnitConverter converter = context.getModelApplMode().getConverter();
        // With unit systems in use, the default units come from the converter for the V0 dimension
        // and for pressure. Otherwise they are fixed to m^3/s and Pa. defineOptions builds its
        // valid-value providers from the same strings, so the two places must stay in step.
        if (converter.useUnitSystems())
        {
            builder.setDefault(TransportDB.Res.FlowRateUnit.name(),
                    converter.toString(TransportDB.Var.V0.dimension(), new String[0]));
            builder.setDefault(TransportDB.Res.StaticPressureCurveUnit.name(),
                    converter.toString(PhysicalQuantityID.PRESSURE.fieldName()));
        } else
        {
            builder.setDefault(TransportDB.Res.FlowRateUnit.name(), "m^3/s");
            builder.setDefault(TransportDB.Res.StaticPressureCurveUnit.name(), "Pa");
        }
    }
    public void defineGroups(PropertyBuilder builder, AppContext context)
    {
    }
    public void defineOptions(PropertyBuilder builder, AppContext context)
    {
        // Each choices array has internal names in its first row and display descriptions in its
        // second row, paired by position.
        builder.setChoices(
                TransportDB.Res.FlowDirection.name(),
                new String[][] {
                        { TransportDB.Res.AlongNormalVector.name(), TransportDB.Res.OppositeToNormalVector.name() },
                        { TransportDB.Res.AlongNormalVector.descr(), TransportDB.Res.OppositeToNormalVector.descr() } });
        builder.setChoices(
                TransportDB.Res.StaticPressureCurve.name(),
                new String[][] {
                        { TransportDB.Res.Linear.name(), TransportDB.Res.StaticPressureCurveData.name(), TransportDB.Res.userdef.name() },
                        { TransportDB.Res.Linear.descr(), TransportDB.Res.StaticPressureCurveData.descr(),
                                TransportDB.Res.userdef.descr() } });
        builder.setChoices(
                TransportDB.Res.InterpFunctionType.name(),
                new String[][] { { TransportDB.Res.Linear.name(), TransportDB.Res.PiecewiseCubic.name(),
                        TransportDB.Res.CubicSPline.name() },
                        { TransportDB.Res.Linear.descr(), TransportDB.Res.PiecewiseCubic.descr(), TransportDB.Res.CubicSPline.descr() } });
        IUnitConverter converter = context.getModelApplMode().getConverter();
        if (converter.useUnitSystems())
        {
            builder.setValidValueProviders(TransportDB.Res.FlowRateUnit.name(), new IValidValueProvider[] { new TransportExpressions.UnitValidValueProvider(
                    TransportDB.Res.FlowRateUnit.name(), converter.toString(TransportDB.Var.V0.dimension(), new String[0])) });
            builder.setValidValueProviders(TransportDB.Res.StaticPressureCurveUnit.name(), new IValidValueProvider[] { new TransportExpressions.UnitValidValueProvider(
                    TransportDB.Res.StaticPressureCurveUnit.name(), converter.toString(PhysicalQuantityID.PRESSURE.fieldName())) });
        } else
        {
            builder.setValidValueProviders(TransportDB.Res.FlowRateUnit.name(),
                    new IValidValueProvider[] { new TransportExpressions.UnitValidValueProvider(TransportDB.Res.FlowRateUnit.name(), "m^3/s") });

            builder.setValidValueProviders(TransportDB.Res.StaticPressureCurveUnit.name(), new IValidValueProvider[] { new TransportExpressions.UnitValidValueProvider(
                    TransportDB.Res.StaticPressureCurveUnit.name(), "Pa") });
        }
    }
    public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feature)
    {
        VariableRef pressure = model.getQuantityVariable(PhysicalQuantityID.PRESSURE, new String[0]);
        String tag = feature.tag();
        // With no pressure quantity in the model, neither pressure constraint is added.
        if (pressure == null) return;
        Expression p0 = model.getExpression(TransportDB.Var.p0);
        Expression outletSidePressure;
        // AlongNormalVector makes "down" the outlet side and "up" the inlet side. The opposite
        // direction swaps them, matching the choice in defineVariables.
        if (feature.getString(TransportDB.Res.FlowDirection.name()).equals(TransportDB.Res.AlongNormalVector.name())) outletSidePressure = pressure
                .side("down");
        else
            outletSidePressure = pressure.side("up");
        // The constraint expression is p0 minus the outlet-side pressure, so it vanishes when the
        // outlet pressure equals p0. p0 is read through model.getExpression and is the variable
        // defineVariables defines.
        model.addConstraint(outletSidePressure.negate().plus(p0), outletSidePressure.negate().test(), feature.selection(),
                VariableInfo.constraint(pressure.getVariableName(), feature));

        // The pressure on the other side is tied to the global inlet pressure unknown
        VariableRef inletPressure = new VariableIdentifier(context.getModelApplMode().identifierDot() + TransportDB.Var.Pinl + tag);
        Expression inletSidePressure;
        if (feature.getString(TransportDB.Res.FlowDirection.name()).equals(TransportDB.Res.AlongNormalVector.name())) inletSidePressure = pressure
                .side("up");
        else
            inletSidePressure = pressure.side("down");
        // Constrains the inlet-side pressure to equal Pinl, which is zero when the two match.
        model.addConstraint(inletSidePressure.negate().plus(inletPressure), inletSidePressure.negate().test(), feature.selection(),
                VariableInfo.constraint(pressure.getVariableName(), feature));

    }
    @Override
    public void finish(Appl2Model model, AppContext context, PhysicsFeature feature)
    {
        VariableRef velocity = model.getQuantityVariable(PhysicalQuantityID.VELOCITY, new String[0]);
        // With no velocity quantity this returns before the ODE is created, and also before
        // super.finish runs.
        if (velocity == null) return;
        String tag = feature.tag();
        Expression rho = model.getExpression(TransportDB.Var.rho);
        Expression localExpression2 = model.getApiExpression(VariableDB.ApiVar.a);
        // Vinl and Vout are rho times velocity on the "up" and "down" sides, dotted with the API
        // vector a. They always use up for Vinl and down for Vout, whatever FlowDirection is.
        Expression vInl = model.defineFeatureVariable(TransportDB.Var.Vinl, tag,
                rho.times(velocity).side("up").dot(localExpression2), feature.selection(),
                context.getFrame(FrameType.spatial), new Appl2Model.VarAssign[0]);
        Expression vOut = model.defineFeatureVariable(TransportDB.Var.Vout, tag,
                rho.times(velocity).side("down").dot(localExpression2), feature.selection(),
                context.getFrame(FrameType.spatial), new Appl2Model.VarAssign[0]);
        // Mass flow balance across the fan determines the inlet pressure unknown
        Vector massBalance = new Vector();
        // The only equation is Vinl minus Vout, so Pinl is driven to the value at which the two
        // fluxes balance.
        massBalance.add(vInl.minus(vOut));

        String identifierDot = context.getModelApplMode().identifierDot();
        String pInlName = TransportDB.Var.Pinl.name() + tag;
        // The ODE name and the unknown listed in setOdeEquations are both identifierDot plus Pinl
        // plus the tag, paired by position.
        Ode ode = model.createOde(identifierDot + pInlName, false);
        VariableIdentifier pInlIdentifier = new VariableIdentifier(identifierDot + pInlName);
        pInlIdentifier.setScope(context.getModelApplMode().shortScopeDot());
        model.setOdeEquations(ode, new String[] { identifierDot + pInlName }, massBalance);
        // Pinl is defined over the global selection, not the fan boundary, because it is a single
        // scalar unknown per fan tag.
        model.defineScopedVariable(null, pInlIdentifier, "", model.getGlobalSelection(),
                new Appl2Model.VarAssign[] { Appl2Model.VarAssign.f });

        // super.finish runs last, after the feature-specific variables and the ODE exist.
        super.finish(model, context, feature);
    }
    public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature)
    {
        VariableRef velocity = model.getQuantityVariable(PhysicalQuantityID.VELOCITY, new String[0]);
        VariableRef pressure = model.getQuantityVariable(PhysicalQuantityID.PRESSURE, new String[0]);
        // Returns when the model has no velocity quantity; pressure is used below without its own
        // check.
        if (velocity == null) return;
        String tag = feature.tag();
        Expression localExpression1 = new Expression(context.getSDim(model.getFrame()), null, VariableDB.ApiVar.b.name(),
                VariableDB.ApiVar.b.size());
        Expression localExpression2 = new Expression(context.getSDim(model.getFrame()), null, VariableDB.ApiVar.c.name(),
                VariableDB.ApiVar.c.size());
        ExprUtil.prepare(localExpression2);
        ExprUtil.prepare(localExpression1);
        // localExpression3 is the API vector c for AlongNormalVector and b otherwise, and it is
        // the direction V0 is projected on.
        Expression localExpression3 = feature.getString(TransportDB.Res.FlowDirection.name()).equals(
                TransportDB.Res.AlongNormalVector.name()) ? localExpression2 : localExpression1;
        // str1 is the outlet side ("down" for AlongNormalVector, else "up"), and inletSide is
        // always its opposite. str1 is reused later to hold the interpolation function name.
        String str1 = feature.getString(TransportDB.Res.FlowDirection.name()).equals(TransportDB.Res.AlongNormalVector.name()) ? "down"
                : "up";
        String inletSide = feature.getString(TransportDB.Res.FlowDirection.name()).equals(TransportDB.Res.AlongNormalVector.name()) ? "up"
                : "down";
        Expression inletSidePressure = pressure.side(inletSide);
        Expression area = model.defineFeatureVariable(TransportDB.Var.Area, tag, new Expression("1"), feature.selection(),
                context.getFrame(FrameType.spatial), new Appl2Model.VarAssign[0]);
        // Area is defined as the constant 1, so Pav as built equals the inlet-side pressure.
        Expression pAv = model.defineFeatureVariable(TransportDB.Var.Pav, tag, inletSidePressure.divide(area), feature.selection(),
                context.getFrame(FrameType.spatial), new Appl2Model.VarAssign[0]);
        // V0 is the negated projection of the outlet-side velocity on the chosen vector. The
        // feature-level V0 is then re-exposed as a plain variable that refers to it.
        Expression v0 = model.defineFeatureVariable(TransportDB.Var.V0, tag, velocity.side(str1).dot(localExpression3).negate(), feature.selection(),
                context.getFrame(FrameType.spatial), new Appl2Model.VarAssign[0]);
        v0 = model.defineVariable(TransportDB.Var.V0, v0.asReference(), feature.selection(), new Appl2Model.VarAssign[0]);
        // If no curve branch below applies, fanCurve stays 0 and p0 equals Pav.
        Expression fanCurve = new Expression("0");
        Expression pNf = new Expression("0");
        // The branches are tried in this order: the linear curve when pnf is active, then ffrf,
        // then the data table, chosen by the StaticPressureCurve string.
        if (feature.isActive(TransportDB.Var.pnf.name()))
        {
            pNf = model.getParameterExpression(TransportDB.Var.pnf.name(), feature);
            pNf = model.defineVariable(TransportDB.Var.pnf, pNf, feature.selection(),
                    new Appl2Model.VarAssign[] { Appl2Model.VarAssign.f });
            fanCurve = model.getParameterExpression(TransportDB.Var.V0fd.name(), feature);
            fanCurve = model.defineVariable(TransportDB.Var.V0fd, fanCurve, feature.selection(),
                    new Appl2Model.VarAssign[] { Appl2Model.VarAssign.f });
            // For example, with pnf=100 Pa and V0fd=0.01, a V0 of -0.001 gives 100. A V0 of 0.005
            // gives -100/0.01*0.005+100 = 50, and a V0 of 0.02 gives 0.
            fanCurve = buildIfExpression(v0, pNf, fanCurve, feature);
        } else if (feature.isActive(TransportDB.Var.ffrf.name()))
        {
            fanCurve = model.getParameterExpression(TransportDB.Var.ffrf.name(), feature);
        } else if (feature.getString(TransportDB.Res.StaticPressureCurve.name()).equals(TransportDB.Res.StaticPressureCurveData.name()))
        {
            str1 = createInterpolationFunction(model, context, feature);
            // The generated function is called through the model's function prefix with V0 as its
            // single argument, so the table's first column is read as flow rate.
            fanCurve = ExprUtil.call(model.getFunctionPrefix() + str1, new Expression[] { v0 });
        }
        // max(0, fanCurve) drops negative curve values, so p0 is never above Pav. For example, a
        // curve value of -20 leaves p0 = Pav, while a value of 50 gives p0 = Pav - 50.
        pAv = pAv.minus(ExprUtil.call("max", new Expression[] { new Expression("0"), fanCurve }));
        model.defineVariable(TransportDB.Var.p0, pAv, feature.selection(), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.f });
    }
    // Linear fan curve: full pressure for backflow, zero above the free delivery flow rate, linear in between
    private static Expression buildIfExpression(Expression v0, Expression pNf, Expression v0Fd,
            PhysicsFeature feature)
    {
        // At V0 = 0 the linear part gives pNf, and at V0 = V0fd it gives 0. Together with the
        // outer branches this makes the curve continuous: pNf for backflow and 0 beyond V0fd.
        return ExprUtil.call(
                "if",
                new Expression[] { v0.compare("<", new Expression("0")),
                        pNf,
                        ExprUtil.call("if", new Expression[] { v0.compare(">", v0Fd), new Expression("0"),
                                pNf.divide(v0Fd).negate().times(v0).plus(pNf) }) });
    }
    private String createInterpolationFunction(Appl2Model model, AppContext context, PhysicsFeature feature)
    {
        // The name is made unique from PressureCurve and "Interpolation", so several fans each get
        // their own function.
        String funcName = model.createUniqueTag(TransportDB.Res.PressureCurve.name(), "Interpolation", true);
        FunctionFeature interpFunction = PhysicalQuantityNames.createFunction(context, funcName);
        interpFunction.set("funcname", funcName);
        // If InterpFunctionType matches none of the three names, "interp" is left unset on the
        // function.
        if (feature.getString(TransportDB.Res.InterpFunctionType.name()).equals(TransportDB.Res.Linear.name())) interpFunction
                .set("interp", "linear");
        else if (feature.getString(TransportDB.Res.InterpFunctionType.name()).equals(TransportDB.Res.PiecewiseCubic.name())) interpFunction
                .set("interp", "piecewisecubic");
        else if (feature.getString(TransportDB.Res.InterpFunctionType.name()).equals(TransportDB.Res.CubicSPline.name())) interpFunction
                .set("interp", "cubicspline");
        // The argument and function units come straight from the FlowRateUnit and
        // StaticPressureCurveUnit properties.
        interpFunction.set("argunit", feature.getString(TransportDB.Res.FlowRateUnit.name()));
        interpFunction.set("fununit", feature.getString(TransportDB.Res.StaticPressureCurveUnit.name()));
        ParamSpec v0DataSpec = feature.getSpec(TransportDB.Var.V0data.name());
        String[] v0Data = feature.getParamValue(TransportDB.Var.V0data.name()).getStringArray(v0DataSpec);
        ParamSpec pDataSpec = feature.getSpec(TransportDB.Var.spcd.name());
        String[] pData = feature.getParamValue(TransportDB.Var.spcd.name()).getStringArray(pDataSpec);
        // Rows are written only when both columns have the same length, so mismatched inputs leave
        // the table without rows. Row i puts the flow rate in column 0 and the pressure in column
        // 1.
        if (v0Data.length == pData.length) for (int i = 0; i < v0Data.length; i++)
        {
            interpFunction.setIndex("table", v0Data[i], i, 0);
            interpFunction.setIndex("table", pData[i], i, 1);
        }
        // Marks the function as derived from this fan feature.
        interpFunction.setDerivedFrom(feature);
        return funcName;
    }
    protected Expression createVariables(Appl2Model model, AppContext context, PhysicsFeature feature,
            IPhysicalQuantity quantity)
    {
        // Returns null because this feature builds its variables in defineVariables rather than
        // per quantity.
        return null;
    }
    public EquationDisplay createEquationDisplay(StudyFeature studyFeature, PhysicsFeature feature, AppContext context)
    {
        return new BoundaryEquations(context, studyFeature, feature);
    }
}
