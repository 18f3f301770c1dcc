/*
 * Builds the mixture model on the feature's selection. defineVariables derives the bounded volume
 * fractions, the mixture density and viscosity, the mass fraction cd, the slip velocity for the
 * chosen slip model, the dispersed velocity and the interfacial area. It also opens additive zero
 * bases for mass transfer, gravity and volume force. defineEquations then reads these back by name
 * to build the mixture momentum and continuity equations, so the variable step must run first.
 * Turbulence enters only for a RANS model, through muT and Dmd defined elsewhere. The
 * Schiller-Naumann slip needs the squared slip velocity field solved by SlipVelocityHook.
 */
package com.zentaria.transport.physics.boundary.multiphase;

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
import com.zentaria.transport.dispersed.SystemTerm;
import com.zentaria.transport.util.TransportDB.Res;
import com.zentaria.transport.util.TransportDB.Var;

/**
 * Mixture model: mixture density and viscosity, the slip velocity of the dispersed phase,
 * the mixture momentum equation and the mixture continuity equation.
 */
public class MixtureModelHook implements ModelHook, FeatureHook, PhysicsHook {
    public MixtureModelHook() {
    }

    @Override
    public void defineDependencies(PropertyBuilder propbuilder, AppContext app) {
        // phimax is tied to the Krieger type choice and mu to a user-defined viscosity.
        propbuilder.addDependency(Var.phimax.name(), Res.MixtureViscosityModel.name(), new String[]{Res.KriegerType.name()}, false);
        propbuilder.addDependency(Var.mu.name(), Res.MixtureViscosityModel.name(), new String[]{Res.userdef.name()}, false);
        // The slip model setting lives in a model-level property, so these dependencies are
        // registered through the application context.
        propbuilder.addModelDependency(app, Res.SlipModel.name(), Var.diam.name(), Res.SlipModel.name(), new String[]{Res.HadamardRybczynski.name(), Res.SchillerNaumann.name()}, false);
        propbuilder.addModelDependency(app, Res.SlipModel.name(), Var.uslip.name(), Res.SlipModel.name(), new String[]{Res.userdef.name()}, false);
    }

    @Override
    public void setDefaults(PropertyBuilder propbuilder, AppContext app) {
        // Defaults: a 1 mm particle diameter, a maximum packing fraction of 0.62, and Krieger type
        // viscosity.
        propbuilder.setDefault(Var.diam.name(), "1e-3[m]");
        propbuilder.setDefault(Var.phimax.name(), "0.62");
        propbuilder.setDefault(Res.MixtureViscosityModel.name(), Res.KriegerType.name());
    }

    @Override
    public void defineGroups(PropertyBuilder pb, AppContext app) {
        // no groups
    }

    public void defineParameters(PropertyBuilder propbuilder, AppContext app) {
        propbuilder.addVarProperty(Var.diam);
        propbuilder.addProperty(Res.MixtureViscosityModel.name(), Res.MixtureViscosityModel.descr());
        propbuilder.addVarProperty(Var.phimax);
        propbuilder.addVarProperty(Var.mu);
        propbuilder.addVarProperty(Var.uslip);
    }

    public void defineOptions(PropertyBuilder propbuilder, AppContext app) {
        propbuilder.setChoices(Res.MixtureViscosityModel.name(), new String[][]{
            new String[]{Res.KriegerType.name(), Res.userdef.name()},
            new String[]{Res.KriegerType.descr(), Res.userdef.descr()}
        });
    }

    public void defineVariables(Appl2Model model, AppContext appcon, PhysicsFeature phys) {
        VariableRef u = model.getVariable(PhysicalQuantityID.VELOCITY, new String[0]);
        VariableRef p = model.getVariable(PhysicalQuantityID.PRESSURE, new String[0]);
        VariableRef phid = model.getVariable(PhysicalQuantityID.DISPERSEDPHASEVOLUMEFRACTION, new String[0]);
        // The mixture model needs velocity, pressure and dispersed fraction; without any one of
        // them nothing is defined.
        if (u == null || p == null || phid == null)
            return;
        SpaceDim sdim = appcon.getSDim(model.geometry());
        LocalSelection sel = phys.selection();

        Expression rhoc = model.featureExpr(Var.rhoc.name(), phys, model.varOptions());
        Expression muc = model.featureExpr(Var.muc.name(), phys, model.varOptions());
        Expression rhod = model.featureExpr(Var.rhod.name(), phys, model.varOptions());
        Expression mud = model.featureExpr(Var.mud.name(), phys, model.varOptions());

        // Clamps phid to [0, 1] before it enters any property: -0.02 becomes 0 and 1.05 becomes 1.
        Expression phid2 = ExprUtil.func("min", new Expression[]{ExprUtil.func("max", new Expression[]{phid, new Expression("0")}), new Expression("1")});
        phid2 = model.defineVar(Var.phidReg, phid2, sel, new Appl2Model.VarAssign[0]);
        Expression phic = model.defineVar(Var.phic, new Expression("1").minus(phid2), sel, new Appl2Model.VarAssign[0]);
        // rho = phic*rhoc + phid2*rhod, a volume-weighted mixture density.
        Expression rho = model.defineVar(Var.rho, phic.times(rhoc).plus(phid2.times(rhod)), sel, new Appl2Model.VarAssign[0]);

        // mixture viscosity: Krieger type, mu = muc*(1-phid/phimax)^(-2.5*phimax), or user defined
        Expression mu;
        // The feature's own string setting decides between a user-defined mu and the Krieger type.
        if (phys.getString(Res.MixtureViscosityModel.name()).equals(Res.userdef.name())) {
            mu = model.featureExpr(Var.mu.name(), phys, model.varOptions());
        } else {
            Expression phiMax = model.featureExpr(Var.phimax.name(), phys, model.varOptions().doPlot(false));
            // phid/phimax is capped at 0.999, so 1 - phCh >= 0.001 and the negative power stays
            // finite as packing is approached.
            Expression phCh = ExprUtil.func("min", new Expression[]{phid2.divide(phiMax), new Expression("0.999")});
            // mu = muc*(1-phCh)^(-2.5*phimax). For example, phid2 = 0.31 and phimax = 0.62 give
            // phCh = 0.5 and mu = muc*0.5^(-1.55), about 2.93*muc.
            mu = model.defineVar(Var.mu, muc.times(new Expression("1").minus(phCh).pow(phiMax.timesConst("-2.5"))), sel, new Appl2Model.VarAssign[0]);
        }
        // cd is the dispersed mass fraction phid2*rhod/rho; it weights the slip in the dispersed
        // velocity and both equations.
        Expression cd = model.defineVar(Var.cd, phid2.times(rhod).divide(rho), sel, new Appl2Model.VarAssign[0]);

        // slip velocity ud - uc, driven by the pressure gradient: -(rho-rhod)/rho*grad(p)
        String slipModel = appcon.getModelApplProp(Res.SlipModel.name()).getString(Res.SlipModel.name());
        // The driving term (rho-rhod)/rho*grad(p); the slip models differ only in how they scale
        // it.
        Expression drive = rho.minus(rhod).divide(rho).times(p.grad(sdim));
        // A slip model matching none of the three branches leaves a zero slip velocity.
        Expression uslip = ExprUtil.zeroVector(sdim);
        if (slipModel.equals(Res.HadamardRybczynski.name())) {
            Expression diam = model.featureExpr(Var.diam.name(), phys, model.varOptions().doPlot(false));
            // Hadamard-Rybczynski factor d^2*(muc+mud)/(6*muc*(2*muc+3*mud)); uslip is minus drive
            // times this factor.
            Expression factor = diam.pow("2").times(muc.plus(mud)).divide(muc.timesConst("6").times(muc.timesConst("2").plus(mud.timesConst("3"))));
            uslip = drive.times(factor).negate();
        } else if (slipModel.equals(Res.SchillerNaumann.name())) {
            Expression diam = model.featureExpr(Var.diam.name(), phys, model.varOptions().doPlot(false));
            // The Schiller-Naumann slip speed comes from the separately solved squared slip
            // velocity, clamped and square-rooted.
            Expression uslipNorm = SlipVelocityHook.slipSpeed(model);
            Expression cdrag = model.defineVar(Var.Cdrag, SlipVelocityHook.dragCoefficient(model, diam, rhoc, muc, uslipNorm), sel, new Appl2Model.VarAssign[0]);
            // uslip = -4*d*drive/(3*Cdrag*rhoc*|uslip|). Cdrag is defined as a variable only in
            // this branch, which SlipVelocityHook then reads.
            uslip = drive.times(diam).timesConst("4").divide(cdrag.times(rhoc).times(uslipNorm).timesConst("3")).negate();
        } else if (slipModel.equals(Res.userdef.name())) {
            uslip = model.featureExpr(Var.uslip.name(), phys, model.varOptions());
        }
        // Whatever branch ran, the result is registered under the name uslip that defineEquations
        // reads.
        uslip = model.defineVar(Var.uslip, uslip, sel, new Appl2Model.VarAssign[0]);

        // dispersed phase velocity ud = u + (1-cd)*uslip - Dmd*grad(phid)/phid, Dmd from the turbulence model
        Expression ud = u.plus(new Expression("1").minus(cd).times(uslip));
        // In turbulent flow a drift term Dmd*grad(phid)/phid is subtracted, with the divisor kept
        // at least eps where the dispersed phase vanishes.
        if (isTurbulent(appcon)) {
            Expression phidPos = ExprUtil.func("max", new Expression[]{phid2, new Expression("eps")});
            ud = ud.minus(model.varExpr(Var.Dmd).times(phid.grad(sdim)).divide(phidPos));
        }
        model.defineVar(Var.ud, ud, sel, new Appl2Model.VarAssign[0]);

        // The interfacial area is computed from the clamped fraction and the particle diameter.
        model.defineVar(Var.a, SystemTerm.interfacialArea(model, appcon, phid2, model.featureExpr(Var.diam.name(), phys, model.varOptions().doPlot(false))), sel, new Appl2Model.VarAssign[0]);

        // mass transfer, gravity and volume force are added by their own features
        model.defineVar(Var.mdc, new Expression("0"), sel, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.ADDITIVE});
        model.defineVar(Var.g, ExprUtil.zeroVector(sdim), sel, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.ADDITIVE});
        model.defineVar(Var.F, ExprUtil.zeroVector(sdim), sel, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.ADDITIVE});
    }

    public void defineEquations(Appl2Model model, AppContext appcon, PhysicsFeature phys) {
        VariableRef u = model.getVariable(PhysicalQuantityID.VELOCITY, new String[0]);
        VariableRef p = model.getVariable(PhysicalQuantityID.PRESSURE, new String[0]);
        VariableRef phid = model.getVariable(PhysicalQuantityID.DISPERSEDPHASEVOLUMEFRACTION, new String[0]);
        if (u == null || p == null || phid == null)
            return;
        SpaceDim sdim = appcon.getSDim(model.geometry());
        // Turbulence adds muT to the viscosity and Dmd to the slip flux, both defined outside this
        // class.
        boolean turbulent = isTurbulent(appcon);

        Expression rho = model.varExpr(Var.rho);
        Expression cd = model.varExpr(Var.cd);
        Expression uslip = model.varExpr(Var.uslip);
        Expression muef = model.varExpr(Var.mu);
        if (turbulent)
            muef = muef.plus(model.varExpr(Var.muT));

        // momentum: rho*(du/dt + u.grad(u)) = div(-p*I + mu*(grad(u)+grad(u)^T)) - div(rho*cd*(1-cd)*uslip*uslip) + rho*g + F
        Expression gradU = u.grad(sdim);
        // The identity is built for three components with this space dimension, matching the shape
        // of the velocity gradient.
        Expression identity = ExprUtil.identity(3, new SpaceDim[]{sdim});
        Expression stress = p.times(identity).negate().plus(muef.times(gradU.plus(gradU.transpose())));
        // The slip stress is rho*cd*(1-cd)*uslip*uslip^T, the momentum carried by the relative
        // motion of the phases.
        Expression slipStress = rho.times(cd).times(new Expression("1").minus(cd)).times(uslip.times(uslip.transpose()));
        // Integration by parts moves the divergences onto grad(test(u)): the stress enters with a
        // minus sign and the slip stress with a plus sign, matching their signs in the strong
        // form.
        Expression momentum = stress.negate().plus(slipStress).doubleDot(u.test().grad(sdim));
        // Convection rho*(grad(u)*u) and then gravity and volume force are applied against
        // test(u).
        momentum = momentum.minus(rho.times(gradU.dot(u)).dot(u.test()));
        momentum = momentum.plus(rho.times(model.varExpr(Var.g)).plus(model.varExpr(Var.F)).dot(u.test()));
        if (model.hasAnalysis(new AnalysisID[]{ComAnalysisID.Transient}))
            momentum = momentum.minus(rho.times(u.timeDerivative(sdim)).dot(u.test()));
        model.addEquation(momentum, phys.selection(), new boolean[]{true});

        // continuity: (rhoc-rhod)*(div(phid*(1-cd)*uslip - Dmd*grad(phid)) + mdc/rhod) + rhoc*div(u) = 0
        Expression rhoc = model.varExpr(Var.rhoc);
        Expression rhod = model.varExpr(Var.rhod);
        Expression slipFlux = phid.times(new Expression("1").minus(cd)).times(uslip);
        if (turbulent)
            slipFlux = slipFlux.minus(model.varExpr(Var.Dmd).times(phid.grad(sdim)));
        // The slip flux uses the solved phid rather than the clamped fraction, whereas cd comes
        // from the clamped one. Mass transfer enters scaled by 1/rhod.
        Expression continuity = rhoc.minus(rhod).times(slipFlux.divergence(sdim).plus(model.varExpr(Var.mdc).divide(rhod)))
            .plus(rhoc.times(u.divergence(sdim)));
        // The continuity residual is tested with the pressure test function, so the pressure acts
        // as its multiplier.
        model.addEquation(continuity.times(p.test()).negate(), phys.selection(), new boolean[]{true});
    }

    public void finish(Appl2Model model, AppContext appcon, PhysicsFeature phys) {
    }

    private static boolean isTurbulent(AppContext appcon) {
        // Only a RANS turbulence model counts; a missing property or any other model type means
        // laminar.
        return appcon.getProp(Res.TurbulenceProperty.name()) != null
            && appcon.getModelApplProp(Res.TurbulenceProperty.name()).getString(Res.TurbulenceModelType.name()).equals(Res.RANS.name());
    }
}
