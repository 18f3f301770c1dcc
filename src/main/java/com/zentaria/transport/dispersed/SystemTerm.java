/*
 * Defines the bubbly-flow mixture model on the feature's selection. The parameter hooks declare
 * liquid density and viscosity, gas density, bubble diameter and a user slip velocity.
 * defineVariables derives the volume fractions, mixture density, slip and drift velocities, gas
 * velocity and interfacial area. defineEquations adds the liquid momentum and continuity
 * equations, which read those variables back by name. Both methods return without doing anything
 * unless velocity, pressure and effective gas density are all available, and they read the slip,
 * turbulence and low-gas settings from the model properties on each call.
 */
package com.zentaria.transport.dispersed;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.analysis.AnalysisID;
import com.zentaria.model.analysis.ComAnalysisID;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB.Res;
import com.zentaria.transport.util.TransportDB.Var;

/**
 * Bubbly flow: the liquid and gas properties, the gas velocity ug = u + uslip + udrift,
 * and the liquid momentum and mixture continuity equations.
 */
public class SystemTerm implements ModelHook, FeatureHook, PhysicsHook {
    public SystemTerm() {
    }

    @Override
    public void defineDependencies(PropertyBuilder propbuilder, AppContext app) {
        // The bubble diameter is used only by the two drag-based slip models, and the slip
        // velocity input only by the user-defined one.
        propbuilder.addModelDependency(app, Res.SlipModel.name(), Var.diamb.name(), Res.SlipModel.name(), new String[]{Res.HadamardRybczynski.name(), Res.SchillerNaumann.name()}, false);
        propbuilder.addModelDependency(app, Res.SlipModel.name(), Var.uslip.name(), Res.SlipModel.name(), new String[]{Res.userdef.name()}, false);
    }

    @Override
    public void setDefaults(PropertyBuilder propbuilder, AppContext app) {
        // Default bubble diameter of 1 mm.
        propbuilder.setDefault(Var.diamb.name(), "1e-3[m]");
    }

    @Override
    public void defineGroups(PropertyBuilder pb, AppContext app) {
        // no groups
    }

    public void defineParameters(PropertyBuilder propbuilder, AppContext app) {
        propbuilder.addVarProperty(Var.rhol);
        propbuilder.addVarProperty(Var.mul);
        propbuilder.addVarProperty(Var.rhog);
        propbuilder.addVarProperty(Var.diamb);
        propbuilder.addVarProperty(Var.uslip);
    }

    public void defineOptions(PropertyBuilder propbuilder, AppContext app) {
        // the slip model choices belong to the SlipModel property
    }

    public void defineVariables(Appl2Model model, AppContext appcon, PhysicsFeature phys) {
        VariableRef u = model.getVariable(PhysicalQuantityID.VELOCITY, new String[0]);
        VariableRef p = model.getVariable(PhysicalQuantityID.PRESSURE, new String[0]);
        VariableRef rhogeff = model.getVariable(PhysicalQuantityID.EFFECTIVEGASDENSITY, new String[0]);
        // Without velocity, pressure or effective gas density nothing is defined; defineEquations
        // makes the same check.
        if (u == null || p == null || rhogeff == null)
            return;
        SpaceDim sdim = appcon.getSDim(model.geometry());
        LocalSelection sel = phys.selection();

        Expression rhol = model.featureExpr(Var.rhol.name(), phys, model.varOptions());
        Expression mul = model.featureExpr(Var.mul.name(), phys, model.varOptions());
        Expression rhog = model.featureExpr(Var.rhog.name(), phys, model.varOptions());
        // Gas volume fraction phig = rhogeff/rhog. For example, rhogeff 0.012 kg/m^3 with rhog 1.2
        // kg/m^3 gives phig 0.01 and phil 0.99.
        Expression phig = model.defineVar(Var.phig, rhogeff.divide(rhog), sel, new Appl2Model.VarAssign[0]);
        Expression phil = model.defineVar(Var.phil, new Expression("1").minus(phig), sel, new Appl2Model.VarAssign[0]);
        // Mixture density phil*rhol + rhogeff; rhogeff already equals phig*rhog, so the gas part
        // needs no extra factor.
        model.defineVar(Var.rho, phil.times(rhol).plus(rhogeff), sel, new Appl2Model.VarAssign[0]);

        // slip velocity of the bubbles relative to the liquid, from the pressure gradient
        String slipModel = appcon.getModelApplProp(Res.SlipModel.name()).getString(Res.SlipModel.name());
        // Slip stays zero for any slip model name not matched below.
        Expression uslip = ExprUtil.zeroVector(sdim);
        if (slipModel.equals(Res.userdef.name())) {
            uslip = model.featureExpr(Var.uslip.name(), phys, model.varOptions());
        } else if (slipModel.equals(Res.HadamardRybczynski.name()) || slipModel.equals(Res.SchillerNaumann.name())) {
            Expression db = model.featureExpr(Var.diamb.name(), phys, model.varOptions().doPlot(false));
            VariableRef slipvel = model.getVariable(PhysicalQuantityID.SLIPVELOCITY, new String[0]);
            // Schiller-Naumann needs the slip velocity field; when that field is absent, the
            // creeping-flow formula below is used even for this model.
            if (slipModel.equals(Res.SchillerNaumann.name()) && slipvel != null) {
                // (3/4)*Cd/db*rhol*|uslip|*uslip = -grad(p), with |uslip|^2 the slip velocity field
                Expression uslipNorm = ExprUtil.func("max", new Expression[]{slipvel, new Expression("eps")}).apply("sqrt");
                Expression rep = db.times(rhol).times(uslipNorm).divide(mul);
                // Drag coefficient Cd = max(24*(1+0.15*Re^0.687)/Re, 0.44). At Re = 1 this gives
                // 27.6; at Re = 1000 the formula gives about 0.438, so the 0.44 floor applies.
                Expression cdrag = ExprUtil.func("max", new Expression[]{rep.powConst("0.687").timesConst("0.15").plusConst("1").timesConst("24").divide(rep), new Expression("0.44")});
                // Solving the balance for uslip gives -4*db*grad(p)/(3*Cd*rhol*|uslip|), so the
                // bubbles move against the pressure gradient.
                uslip = p.grad(sdim).times(db).timesConst("4").divide(cdrag.times(rhol).times(uslipNorm).timesConst("3")).negate();
            } else {
                // creeping flow around a bubble (Hadamard-Rybczynski with a gas viscosity much below the liquid's)
                uslip = p.grad(sdim).times(db.pow("2")).divide(mul.timesConst("12")).negate();
            }
        }
        // Whichever branch ran, uslip is replaced by the defined variable, which the gas velocity
        // below uses.
        uslip = model.defineVar(Var.uslip, uslip, sel, new Appl2Model.VarAssign[0]);

        // turbulent dispersion of the gas: udrift = -muT/rhol*grad(phig)/phig
        boolean turbulent = appcon.getProp(Res.TurbulenceProperty.name()) != null
                && appcon.getModelApplProp(Res.TurbulenceProperty.name()).getString(Res.TurbulenceModelType.name()).equals(Res.RANS.name());
        // The gas diffusivity is muT/rhol only under a RANS turbulence model; otherwise it is 0,
        // which makes udrift zero. The property is checked for null first, so its type is read
        // only when it exists.
        Expression dgc = turbulent ? model.varExpr(Var.muT).divide(rhol) : new Expression("0");
        dgc = model.defineVar(Var.Dgc, dgc, sel, new Appl2Model.VarAssign[0]);
        // phig is clamped by eps so that udrift stays finite where there is no gas.
        Expression phigPos = ExprUtil.func("max", new Expression[]{phig, new Expression("eps")});
        Expression udrift = model.defineVar(Var.udrift, phig.grad(sdim).times(dgc).divide(phigPos).negate(), sel, new Appl2Model.VarAssign[0]);
        // The gas velocity is the liquid velocity plus slip and drift; MixtureTerm uses it to
        // convect rhogeff and the number density.
        model.defineVar(Var.ug, u.plus(uslip).plus(udrift), sel, new Appl2Model.VarAssign[0]);

        // Interfacial area a, computed from phig and the bubble diameter.
        model.defineVar(Var.a, interfacialArea(model, appcon, phig, model.featureExpr(Var.diamb.name(), phys, model.varOptions().doPlot(false))), sel, new Appl2Model.VarAssign[0]);

        // mass transfer, gravity and volume force are added by their own features
        model.defineVar(Var.mgl, new Expression("0"), sel, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.ADDITIVE});
        model.defineVar(Var.g, ExprUtil.zeroVector(sdim), sel, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.ADDITIVE});
        model.defineVar(Var.F, ExprUtil.zeroVector(sdim), sel, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.ADDITIVE});
    }

    /** Interfacial area per unit volume of a dispersed phase: (4*pi*n)^(1/3)*(3*phi)^(2/3) where the number density n is solved for, else 6*phi/d. */
    public static Expression interfacialArea(Appl2Model model, AppContext appcon, Expression phi, Expression diam) {
        // Example without a solved number density: phi 0.01 and diam 1e-3 m give 6*0.01/1e-3 = 60
        // m^-1.
        if (appcon.getModelApplProp(Res.SolveForInterfacialArea.name()).getString(Res.SolveForInterfacialArea.name()).equals("1"))
            return model.getVariable(PhysicalQuantityID.NUMBERDENSITY, new String[0]).timesConst("4*pi").pow("1/3").times(phi.timesConst("3").pow("2/3"));
        return phi.timesConst("6").divide(diam);
    }

    public void defineEquations(Appl2Model model, AppContext appcon, PhysicsFeature phys) {
        VariableRef u = model.getVariable(PhysicalQuantityID.VELOCITY, new String[0]);
        VariableRef p = model.getVariable(PhysicalQuantityID.PRESSURE, new String[0]);
        VariableRef rhogeff = model.getVariable(PhysicalQuantityID.EFFECTIVEGASDENSITY, new String[0]);
        if (u == null || p == null || rhogeff == null)
            return;
        SpaceDim sdim = appcon.getSDim(model.geometry());
        // Time terms are added only in a transient analysis; otherwise both equations keep their
        // steady form.
        boolean isTransient = model.hasAnalysis(new AnalysisID[]{ComAnalysisID.Transient});
        boolean turbulent = appcon.getProp(Res.TurbulenceProperty.name()) != null
                && appcon.getModelApplProp(Res.TurbulenceProperty.name()).getString(Res.TurbulenceModelType.name()).equals(Res.RANS.name());
        // Like turbulence, the low-gas setting is read only when its property exists.
        boolean lowGas = appcon.getProp(Res.LowGasConcentration.name()) != null
                && appcon.getModelApplProp(Res.LowGasConcentration.name()).getString(Res.LowGasConcentration.name()).equals("1");

        Expression rhol = model.varExpr(Var.rhol);
        Expression phil = model.varExpr(Var.phil);
        Expression muef = model.varExpr(Var.mul);
        // Under RANS, the effective viscosity adds the turbulent viscosity muT.
        if (turbulent)
            muef = muef.plus(model.varExpr(Var.muT));
        Expression rhoPhil = phil.times(rhol);

        // liquid momentum: phil*rhol*(du/dt + u.grad(u)) = div(-p*I + phil*(mul+muT)*(grad(u)+grad(u)^T-2/3*div(u)*I)) + phil*rhol*g + F
        Expression gradU = u.grad(sdim);
        // Identity matching the space dimension, used for both the pressure and the compressible
        // viscous part.
        Expression identity = ExprUtil.identity(3, new SpaceDim[]{sdim});
        // Viscous stress scaled by phil; the 2/3*div(u) term removes its isotropic part.
        Expression tau = phil.times(muef).times(gradU.plus(gradU.transpose()).minus(u.divergence(sdim).times(identity).timesConst("2/3")));
        Expression stress = p.times(identity).negate().plus(tau);
        // Weak form of the stress divergence after integration by parts, taken against the
        // gradient of the velocity test function.
        Expression momentum = stress.negate().doubleDot(u.test().grad(sdim));
        // Convective inertia phil*rhol*(grad(u).u), subtracted as a left-side term.
        momentum = momentum.minus(rhoPhil.times(gradU.dot(u)).dot(u.test()));
        // Gravity weighted by phil*rhol, plus the volume force F, both on the right side.
        momentum = momentum.plus(rhoPhil.times(model.varExpr(Var.g)).plus(model.varExpr(Var.F)).dot(u.test()));
        if (isTransient)
            momentum = momentum.minus(rhoPhil.times(u.timeDerivative(sdim)).dot(u.test()));
        model.addEquation(momentum, phys.selection(), new boolean[]{true});

        // continuity: d(phil*rhol + rhogeff)/dt + div(phil*rhol*u + rhogeff*ug) = 0, or rhol*div(u) = 0 for low gas concentration
        Expression continuity;
        if (lowGas) {
            // The low-gas form drops the gas mass and time terms and tests rhol*div(u) with the
            // pressure test function.
            continuity = rhol.times(u.divergence(sdim)).times(p.test()).negate();
        } else {
            // Full mixture mass flux: the liquid moves with u and the gas with ug.
            continuity = rhoPhil.times(u).plus(rhogeff.times(model.varExpr(Var.ug))).divergence(sdim).times(p.test()).negate();
            // In transient runs, the mass storage of both phases is subtracted.
            if (isTransient)
                continuity = continuity.minus(rhoPhil.timeDerivative(sdim).plus(rhogeff.timeDerivative(sdim)).times(p.test()));
        }
        // Both equations are added over the same selection.
        model.addEquation(continuity, phys.selection(), new boolean[]{true});
    }

    public void finish(Appl2Model model, AppContext appcon, PhysicsFeature phys) {
    }
}
