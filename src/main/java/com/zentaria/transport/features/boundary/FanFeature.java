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
    public FanFeature(AppContext paramAppContext)
    {
        super(TransportDB.Res.Fan, paramAppContext, new IPhysicalQuantity[] { PhysicalQuantityID.VELOCITY,
                PhysicalQuantityID.PRESSURE });
    }
    public FeatureCondition createCondition()
    {
        return new TurbulenceCondition();
    }
    public ModelHook[] getModelHooks(PhysicsFeature paramPhysicsFeature, AppContext paramAppContext)
    {
        return new ModelHook[] { this, new ThinLayerFlux() };
    }
    public IApplFeature.Type getType()
    {
        return IApplFeature.Type.EXCLUSIVE;
    }
    public PhysicsHook[] getPhysicsHooks(PhysicsFeature paramPhysicsFeature, AppContext paramAppContext)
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
    public void defineParameters(PropertyBuilder paramPropertyBuilder, AppContext paramAppContext) throws FlException
    {
        paramPropertyBuilder.addProperty(TransportDB.Res.FlowDirection.name(), TransportDB.Res.FlowDirection.descr());
        paramPropertyBuilder.addVariable(TransportDB.Var.pnf);
        paramPropertyBuilder.addVariable(TransportDB.Var.V0fd);
        paramPropertyBuilder.addVariable(TransportDB.Var.ffrf);
        paramPropertyBuilder.addProperty(TransportDB.Res.StaticPressureCurve.name(), TransportDB.Res.StaticPressureCurve.descr());
        paramPropertyBuilder.addProperty(TransportDB.Res.InterpFunctionType.name(), TransportDB.Res.InterpFunctionType.descr());
        paramPropertyBuilder.addVectorProperty(TransportDB.Var.V0data.name(),
                new VectorSpec(0, TransportDB.Var.V0data.descr(), TransportDB.Var.V0data.symbol()));
        paramPropertyBuilder.addVectorProperty(TransportDB.Var.spcd.name(),
                new VectorSpec(0, TransportDB.Var.spcd.descr(), TransportDB.Var.spcd.symbol()));
        paramPropertyBuilder.addProperty(TransportDB.Res.FlowRateUnit.name(), TransportDB.Res.FlowRateUnit.descr());
        paramPropertyBuilder.addProperty(TransportDB.Res.StaticPressureCurveUnit.name(), TransportDB.Res.StaticPressureCurveUnit.descr());
    }
    public void defineDependencies(PropertyBuilder paramPropertyBuilder, AppContext paramAppContext)
    {
        paramPropertyBuilder.addDependency(TransportDB.Var.pnf.name(), TransportDB.Res.StaticPressureCurve.name(),
                new String[] { TransportDB.Res.Linear.name() }, false);
        paramPropertyBuilder.addDependency(TransportDB.Var.V0fd.name(), TransportDB.Res.StaticPressureCurve.name(),
                new String[] { TransportDB.Res.Linear.name() }, false);
        paramPropertyBuilder.addDependency(TransportDB.Var.ffrf.name(), TransportDB.Res.StaticPressureCurve.name(),
                new String[] { TransportDB.Res.userdef.name() }, false);
        paramPropertyBuilder.addDependency(TransportDB.Var.V0data.name(), TransportDB.Res.StaticPressureCurve.name(),
                new String[] { TransportDB.Res.StaticPressureCurveData.name() }, false);
        paramPropertyBuilder.addDependency(TransportDB.Var.spcd.name(), TransportDB.Res.StaticPressureCurve.name(),
                new String[] { TransportDB.Res.StaticPressureCurveData.name() }, false);
        paramPropertyBuilder.addDependency(TransportDB.Res.InterpFunctionType.name(), TransportDB.Res.StaticPressureCurve.name(),
                new String[] { TransportDB.Res.StaticPressureCurveData.name() }, false);
        paramPropertyBuilder.addDependency(TransportDB.Res.FlowRateUnit.name(), TransportDB.Res.StaticPressureCurve.name(),
                new String[] { TransportDB.Res.StaticPressureCurveData.name() }, false);
        paramPropertyBuilder.addDependency(TransportDB.Res.StaticPressureCurveUnit.name(), TransportDB.Res.StaticPressureCurve.name(),
                new String[] { TransportDB.Res.StaticPressureCurveData.name() }, false);
    }
    public void setDefaults(PropertyBuilder paramPropertyBuilder, AppContext paramAppContext)
    {
        paramPropertyBuilder.setDefault(TransportDB.Var.pnf.name(), "100[Pa]");
        paramPropertyBuilder.setDefault(TransportDB.Var.V0fd.name(), "0.01");
        paramPropertyBuilder.setDefault(TransportDB.Var.V0data.name(), "0");
        paramPropertyBuilder.setDefault(TransportDB.Var.spcd.name(), "0");
        paramPropertyBuilder.setDefault(TransportDB.Res.StaticPressureCurve.name(), TransportDB.Res.Linear.name());
        paramPropertyBuilder.setDefault(TransportDB.Res.InterpFunctionType.name(), TransportDB.Res.Linear.name());
        paramPropertyBuilder.setDefault(TransportDB.Res.FlowDirection.name(), TransportDB.Res.AlongNormalVector.name());
        IUnitConverter localIUnitConverter = paramAppContext.getModelApplMode().getConverter();
        if (localIUnitConverter.useUnitSystems())
        {
            paramPropertyBuilder.setDefault(TransportDB.Res.FlowRateUnit.name(),
                    localIUnitConverter.toString(TransportDB.Var.V0.dimension(), new String[0]));
            paramPropertyBuilder.setDefault(TransportDB.Res.StaticPressureCurveUnit.name(),
                    localIUnitConverter.toString(PhysicalQuantityID.PRESSURE.fieldName()));
        } else
        {
            paramPropertyBuilder.setDefault(TransportDB.Res.FlowRateUnit.name(), "m^3/s");
            paramPropertyBuilder.setDefault(TransportDB.Res.StaticPressureCurveUnit.name(), "Pa");
        }
    }
    public void defineGroups(PropertyBuilder paramPropertyBuilder, AppContext paramAppContext)
    {
    }
    public void defineOptions(PropertyBuilder paramPropertyBuilder, AppContext paramAppContext)
    {
        paramPropertyBuilder.setChoices(
                TransportDB.Res.FlowDirection.name(),
                new String[][] {
                        { TransportDB.Res.AlongNormalVector.name(), TransportDB.Res.OppositeToNormalVector.name() },
                        { TransportDB.Res.AlongNormalVector.descr(), TransportDB.Res.OppositeToNormalVector.descr() } });
        paramPropertyBuilder.setChoices(
                TransportDB.Res.StaticPressureCurve.name(),
                new String[][] {
                        { TransportDB.Res.Linear.name(), TransportDB.Res.StaticPressureCurveData.name(), TransportDB.Res.userdef.name() },
                        { TransportDB.Res.Linear.descr(), TransportDB.Res.StaticPressureCurveData.descr(),
                                TransportDB.Res.userdef.descr() } });
        paramPropertyBuilder.setChoices(
                TransportDB.Res.InterpFunctionType.name(),
                new String[][] { { TransportDB.Res.Linear.name(), TransportDB.Res.PiecewiseCubic.name(),
                        TransportDB.Res.CubicSPline.name() },
                        { TransportDB.Res.Linear.descr(), TransportDB.Res.PiecewiseCubic.descr(), TransportDB.Res.CubicSPline.descr() } });
        IUnitConverter localIUnitConverter = paramAppContext.getModelApplMode().getConverter();
        if (localIUnitConverter.useUnitSystems())
        {
            paramPropertyBuilder.setValidValueProviders(TransportDB.Res.FlowRateUnit.name(), new IValidValueProvider[] { new TransportExpressions.UnitValidValueProvider(
                    TransportDB.Res.FlowRateUnit.name(), localIUnitConverter.toString(TransportDB.Var.V0.dimension(), new String[0])) });
            paramPropertyBuilder.setValidValueProviders(TransportDB.Res.StaticPressureCurveUnit.name(), new IValidValueProvider[] { new TransportExpressions.UnitValidValueProvider(
                    TransportDB.Res.StaticPressureCurveUnit.name(), localIUnitConverter.toString(PhysicalQuantityID.PRESSURE.fieldName())) });
        } else
        {
            paramPropertyBuilder.setValidValueProviders(TransportDB.Res.FlowRateUnit.name(),
                    new IValidValueProvider[] { new TransportExpressions.UnitValidValueProvider(TransportDB.Res.FlowRateUnit.name(), "m^3/s") });

            paramPropertyBuilder.setValidValueProviders(TransportDB.Res.StaticPressureCurveUnit.name(), new IValidValueProvider[] { new TransportExpressions.UnitValidValueProvider(
                    TransportDB.Res.StaticPressureCurveUnit.name(), "Pa") });
        }
    }
    public void defineEquations(Appl2Model paramAppl2Model, AppContext paramAppContext, PhysicsFeature paramPhysicsFeature)
    {
        VariableRef localVariableRef1 = paramAppl2Model.getQuantityVariable(PhysicalQuantityID.PRESSURE, new String[0]);
        String str = paramPhysicsFeature.tag();
        if (localVariableRef1 == null) return;
        Expression localExpression1 = paramAppl2Model.getExpression(TransportDB.Var.p0);
        Expression localExpression2;
        if (paramPhysicsFeature.getString(TransportDB.Res.FlowDirection.name()).equals(TransportDB.Res.AlongNormalVector.name())) localExpression2 = localVariableRef1
                .side("down");
        else
            localExpression2 = localVariableRef1.side("up");
        paramAppl2Model.addConstraint(localExpression2.negate().plus(localExpression1), localExpression2.negate().test(), paramPhysicsFeature.selection(),
                VariableInfo.constraint(localVariableRef1.getVariableName(), paramPhysicsFeature));

        // The pressure on the other side is tied to the global inlet pressure unknown
        VariableRef localVariableRef2 = new VariableIdentifier(paramAppContext.getModelApplMode().identifierDot() + TransportDB.Var.Pinl + str);
        Expression localExpression3;
        if (paramPhysicsFeature.getString(TransportDB.Res.FlowDirection.name()).equals(TransportDB.Res.AlongNormalVector.name())) localExpression3 = localVariableRef1
                .side("up");
        else
            localExpression3 = localVariableRef1.side("down");
        paramAppl2Model.addConstraint(localExpression3.negate().plus(localVariableRef2), localExpression3.negate().test(), paramPhysicsFeature.selection(),
                VariableInfo.constraint(localVariableRef1.getVariableName(), paramPhysicsFeature));

    }
    @Override
    public void finish(Appl2Model paramAppl2Model, AppContext paramAppContext, PhysicsFeature paramPhysicsFeature)
    {
        VariableRef localVariableRef = paramAppl2Model.getQuantityVariable(PhysicalQuantityID.VELOCITY, new String[0]);
        if (localVariableRef == null) return;
        String str1 = paramPhysicsFeature.tag();
        Expression localExpression1 = paramAppl2Model.getExpression(TransportDB.Var.rho);
        Expression localExpression2 = paramAppl2Model.getApiExpression(VariableDB.ApiVar.a);
        Expression localExpression3 = paramAppl2Model.defineFeatureVariable(TransportDB.Var.Vinl, str1,
                localExpression1.times(localVariableRef).side("up").dot(localExpression2), paramPhysicsFeature.selection(),
                paramAppContext.getFrame(FrameType.spatial), new Appl2Model.VarAssign[0]);
        Expression localExpression4 = paramAppl2Model.defineFeatureVariable(TransportDB.Var.Vout, str1,
                localExpression1.times(localVariableRef).side("down").dot(localExpression2), paramPhysicsFeature.selection(),
                paramAppContext.getFrame(FrameType.spatial), new Appl2Model.VarAssign[0]);
        // Mass flow balance across the fan determines the inlet pressure unknown
        Vector localVector = new Vector();
        localVector.add(localExpression3.minus(localExpression4));

        String str2 = paramAppContext.getModelApplMode().identifierDot();
        String str3 = TransportDB.Var.Pinl.name() + str1;
        Ode localOde1 = paramAppl2Model.createOde(str2 + str3, false);
        VariableIdentifier localVariableIdentifier = new VariableIdentifier(str2 + str3);
        localVariableIdentifier.setScope(paramAppContext.getModelApplMode().shortScopeDot());
        paramAppl2Model.setOdeEquations(localOde1, new String[] { str2 + str3 }, localVector);
        paramAppl2Model.defineScopedVariable(null, localVariableIdentifier, "", paramAppl2Model.getGlobalSelection(),
                new Appl2Model.VarAssign[] { Appl2Model.VarAssign.f });

        super.finish(paramAppl2Model, paramAppContext, paramPhysicsFeature);
    }
    public void defineVariables(Appl2Model paramAppl2Model, AppContext paramAppContext, PhysicsFeature paramPhysicsFeature)
    {
        VariableRef localVariableRef1 = paramAppl2Model.getQuantityVariable(PhysicalQuantityID.VELOCITY, new String[0]);
        VariableRef localVariableRef2 = paramAppl2Model.getQuantityVariable(PhysicalQuantityID.PRESSURE, new String[0]);
        if (localVariableRef1 == null) return;
        String str = paramPhysicsFeature.tag();
        Expression localExpression1 = new Expression(paramAppContext.getSDim(paramAppl2Model.getFrame()), null, VariableDB.ApiVar.b.name(),
                VariableDB.ApiVar.b.size());
        Expression localExpression2 = new Expression(paramAppContext.getSDim(paramAppl2Model.getFrame()), null, VariableDB.ApiVar.c.name(),
                VariableDB.ApiVar.c.size());
        ExprUtil.prepare(localExpression2);
        ExprUtil.prepare(localExpression1);
        Expression localExpression3 = paramPhysicsFeature.getString(TransportDB.Res.FlowDirection.name()).equals(
                TransportDB.Res.AlongNormalVector.name()) ? localExpression2 : localExpression1;
        String str1 = paramPhysicsFeature.getString(TransportDB.Res.FlowDirection.name()).equals(TransportDB.Res.AlongNormalVector.name()) ? "down"
                : "up";
        String str2 = paramPhysicsFeature.getString(TransportDB.Res.FlowDirection.name()).equals(TransportDB.Res.AlongNormalVector.name()) ? "up"
                : "down";
        Expression localExpression4 = localVariableRef2.side(str2);
        Expression localExpression5 = paramAppl2Model.defineFeatureVariable(TransportDB.Var.Area, str, new Expression("1"), paramPhysicsFeature.selection(),
                paramAppContext.getFrame(FrameType.spatial), new Appl2Model.VarAssign[0]);
        Expression localExpression6 = paramAppl2Model.defineFeatureVariable(TransportDB.Var.Pav, str, localExpression4.divide(localExpression5), paramPhysicsFeature.selection(),
                paramAppContext.getFrame(FrameType.spatial), new Appl2Model.VarAssign[0]);
        Expression localExpression7 = paramAppl2Model.defineFeatureVariable(TransportDB.Var.V0, str, localVariableRef1.side(str1).dot(localExpression3).negate(), paramPhysicsFeature.selection(),
                paramAppContext.getFrame(FrameType.spatial), new Appl2Model.VarAssign[0]);
        localExpression7 = paramAppl2Model.defineVariable(TransportDB.Var.V0, localExpression7.asReference(), paramPhysicsFeature.selection(), new Appl2Model.VarAssign[0]);
        Expression localExpression8 = new Expression("0");
        Expression localExpression9 = new Expression("0");
        if (paramPhysicsFeature.isActive(TransportDB.Var.pnf.name()))
        {
            localExpression9 = paramAppl2Model.getParameterExpression(TransportDB.Var.pnf.name(), paramPhysicsFeature);
            localExpression9 = paramAppl2Model.defineVariable(TransportDB.Var.pnf, localExpression9, paramPhysicsFeature.selection(),
                    new Appl2Model.VarAssign[] { Appl2Model.VarAssign.f });
            localExpression8 = paramAppl2Model.getParameterExpression(TransportDB.Var.V0fd.name(), paramPhysicsFeature);
            localExpression8 = paramAppl2Model.defineVariable(TransportDB.Var.V0fd, localExpression8, paramPhysicsFeature.selection(),
                    new Appl2Model.VarAssign[] { Appl2Model.VarAssign.f });
            localExpression8 = buildIfExpression(localExpression7, localExpression9, localExpression8, paramPhysicsFeature);
        } else if (paramPhysicsFeature.isActive(TransportDB.Var.ffrf.name()))
        {
            localExpression8 = paramAppl2Model.getParameterExpression(TransportDB.Var.ffrf.name(), paramPhysicsFeature);
        } else if (paramPhysicsFeature.getString(TransportDB.Res.StaticPressureCurve.name()).equals(TransportDB.Res.StaticPressureCurveData.name()))
        {
            str1 = createInterpolationFunction(paramAppl2Model, paramAppContext, paramPhysicsFeature);
            localExpression8 = ExprUtil.call(paramAppl2Model.getFunctionPrefix() + str1, new Expression[] { localExpression7 });
        }
        localExpression6 = localExpression6.minus(ExprUtil.call("max", new Expression[] { new Expression("0"), localExpression8 }));
        paramAppl2Model.defineVariable(TransportDB.Var.p0, localExpression6, paramPhysicsFeature.selection(), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.f });
    }
    // Linear fan curve: full pressure for backflow, zero above the free delivery flow rate, linear in between
    private static Expression buildIfExpression(Expression paramExpression1, Expression paramExpression2, Expression paramExpression3,
            PhysicsFeature paramPhysicsFeature)
    {
        return ExprUtil.call(
                "if",
                new Expression[] { paramExpression1.compare("<", new Expression("0")),
                        paramExpression2,
                        ExprUtil.call("if", new Expression[] { paramExpression1.compare(">", paramExpression3), new Expression("0"),
                                paramExpression2.divide(paramExpression3).negate().times(paramExpression1).plus(paramExpression2) }) });
    }
    private String createInterpolationFunction(Appl2Model paramAppl2Model, AppContext paramAppContext, PhysicsFeature paramPhysicsFeature)
    {
        String str = paramAppl2Model.createUniqueTag(TransportDB.Res.PressureCurve.name(), "Interpolation", true);
        FunctionFeature localFunctionFeature = PhysicalQuantityNames.createFunction(paramAppContext, str);
        localFunctionFeature.set("funcname", str);
        if (paramPhysicsFeature.getString(TransportDB.Res.InterpFunctionType.name()).equals(TransportDB.Res.Linear.name())) localFunctionFeature
                .set("interp", "linear");
        else if (paramPhysicsFeature.getString(TransportDB.Res.InterpFunctionType.name()).equals(TransportDB.Res.PiecewiseCubic.name())) localFunctionFeature
                .set("interp", "piecewisecubic");
        else if (paramPhysicsFeature.getString(TransportDB.Res.InterpFunctionType.name()).equals(TransportDB.Res.CubicSPline.name())) localFunctionFeature
                .set("interp", "cubicspline");
        localFunctionFeature.set("argunit", paramPhysicsFeature.getString(TransportDB.Res.FlowRateUnit.name()));
        localFunctionFeature.set("fununit", paramPhysicsFeature.getString(TransportDB.Res.StaticPressureCurveUnit.name()));
        ParamSpec localParamSpec1 = paramPhysicsFeature.getSpec(TransportDB.Var.V0data.name());
        String[] arrayOfString1 = paramPhysicsFeature.getParamValue(TransportDB.Var.V0data.name()).getStringArray(localParamSpec1);
        ParamSpec localParamSpec2 = paramPhysicsFeature.getSpec(TransportDB.Var.spcd.name());
        String[] arrayOfString2 = paramPhysicsFeature.getParamValue(TransportDB.Var.spcd.name()).getStringArray(localParamSpec2);
        if (arrayOfString1.length == arrayOfString2.length) for (int i = 0; i < arrayOfString1.length; i++)
        {
            localFunctionFeature.setIndex("table", arrayOfString1[i], i, 0);
            localFunctionFeature.setIndex("table", arrayOfString2[i], i, 1);
        }
        localFunctionFeature.setDerivedFrom(paramPhysicsFeature);
        return str;
    }
    protected Expression createVariables(Appl2Model paramAppl2Model, AppContext paramAppContext, PhysicsFeature paramPhysicsFeature,
            IPhysicalQuantity paramIPhysicalQuantity)
    {
        return null;
    }
    public EquationDisplay createEquationDisplay(StudyFeature paramStudyFeature, PhysicsFeature paramPhysicsFeature, AppContext paramAppContext)
    {
        return new BoundaryEquations(paramAppContext, paramStudyFeature, paramPhysicsFeature);
    }
}
