/*
 * Builds a two-phase flow model in which a continuous phase and a dispersed phase each have their
 * own velocity and share one pressure. The property hooks declare the inputs, their choice lists,
 * defaults and the dependencies between them. defineVariables turns those inputs into model
 * variables: clipped and floored volume fractions, mixture density and viscosity, dispersed
 * viscosity, slip, Reynolds number, drag coefficient and interphase forces. defineEquations reads
 * those variables back by their Var names and assembles one momentum equation per phase plus a
 * combined continuity equation. The two methods share no fields; they meet only through the
 * variables registered on the model.
 */
package com.zentaria.transport.dispersed;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB.ApiRes;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB.Res;
import com.zentaria.transport.util.TransportDB.Var;

public class DispersedPhysics implements ModelHook, FeatureHook, PhysicsHook {
    public DispersedPhysics() {
       // do nothing
    }

    @Override
    public void defineDependencies(PropertyBuilder propbuilder, AppContext app) {
        // Each call links a property to a controlling property and the listed choice. phimax goes
        // with the Krieger-type mixture viscosity, mu with a user-defined mixture viscosity, the
        // mixture model with a solid viscosity computed from the mixture, and mud0 with a
        // user-defined solid viscosity.
        propbuilder.addDependency(Var.phimax.name(), Res.MixtureViscosityModel.name(), new String[]{Res.KriegerType.name()}, false);
        propbuilder.addDependency(Var.phimax.name(), Res.MixtureViscosityModel.name(), new String[]{Res.KriegerType.name()}, false);
        // The suffixed dispersed-viscosity property is linked at model level to the
        // liquid-droplets-or-bubbles phase. That is the one case where defineVariables takes mud
        // straight from the feature.
        propbuilder.addModelDependency(app, Res.DispersedPhase.name(), Var.mud.name() + ApiRes.suffix, Res.DispersedPhase.name(), new String[]{Res.LiquidDropletsBubbles.name()}, false);
        propbuilder.addDependency(Var.mu.name(), Res.MixtureViscosityModel.name(), new String[]{Res.userdef.name()}, false);
        propbuilder.addDependency(Res.MixtureViscosityModel.name(), Res.SolidViscosityModel.name(), new String[]{Res.CalculateFromMixtureViscosity.name()}, false);
        propbuilder.addDependency(Var.mud0.name(), Res.SolidViscosityModel.name(), new String[]{Res.userdef.name()}, false);
   }

    @Override
    public void setDefaults(PropertyBuilder propbuilder, AppContext app) {
        propbuilder.setDefault(Var.diam.name(), "1e-3[m]");
        propbuilder.setDefault(Var.phimax.name(), "0.62");
        propbuilder.setDefault(Res.MixtureViscosityModel.name(), Res.KriegerType.name());
        // The default solid viscosity grows with the dispersed fraction but has a floor. For
        // example, phid 0.3 gives max(0.15, 5e-4) = 0.15 Pa*s, and phid 0 gives 5e-4 Pa*s.
        propbuilder.setDefault(Var.mud0.name(), "max(phid*0.5,5e-4)[Pa*s]");
        propbuilder.setDefault(Res.SolidViscosityModel.name(), Res.CalculateFromMixtureViscosity.name());
    }

    @Override
    public void defineGroups(PropertyBuilder pb, AppContext app) {
        // do nothing
    }

    /**
     * diam, phimax, mu and mud0 are registered as variable properties. The two model selectors are
     * plain properties whose choices come from defineOptions.
     */
    public void defineParameters(PropertyBuilder propbuilder, AppContext app) {
        propbuilder.addVarProperty(Var.diam );
        propbuilder.addVarProperty(Var.phimax );
        
        propbuilder.addProperty(Res.MixtureViscosityModel.name(), Res.MixtureViscosityModel.descr());
        
        propbuilder.addVarProperty(Var.mu);
        propbuilder.addVarProperty(Var.mud0);
        propbuilder.addProperty(Res.SolidViscosityModel.name(), Res.SolidViscosityModel.descr());

    }
    public void defineOptions(PropertyBuilder propbuilder, AppContext app) {
        // Each choice table is two parallel rows: stored names first, descriptions second. Entry i
        // of one row must match entry i of the other, so both rows keep the same length and order.
        propbuilder.setChoices(Res.MixtureViscosityModel.name(), new String[][]{
            new String[]{Res.KriegerType.name(), Res.userdef.name()},
            new String[]{Res.KriegerType.descr(), Res.userdef.descr()}
        });
        propbuilder.setChoices(Res.SolidViscosityModel.name(), new String[][]{
            new String[]{Res.CalculateFromMixtureViscosity.name(), Res.userdef.name()},
            new String[]{Res.CalculateFromMixtureViscosity.descr(), Res.userdef.descr()}
        });
	}


    public void defineEquations(Appl2Model model, AppContext appcon, PhysicsFeature phys) {
        // isSolid is true only when the dispersed-phase property exists and equals solid
        // particles. The && short-circuit means getModelApplProp is only called once getProp has
        // returned non-null.
        boolean isSolid = appcon.getProp(Res.DispersedPhase.name()) != null &&
                        appcon.getModelApplProp(Res.DispersedPhase.name()).getString(Res.DispersedPhase.name()).equals(Res.SolidParticles.name());
        SpaceDim sdim = appcon.getSDim(model.geometry());


        VariableRef pr = model.getVariable(PhysicalQuantityID.PRESSURE, new String[0]);
        VariableRef uc = model.getVariable(PhysicalQuantityID.VELOCITY, new String[0]);
        // The dispersed velocity is looked up with the qualifier "d" and the continuous one with
        // none. If any of the three fields is missing, no equation is added.
        VariableRef ud = model.getVariable(PhysicalQuantityID.VELOCITY, new String[]{"d"});

        if (pr != null && uc != null && ud != null) {
            //properties
            Expression rhoc = model.varExpr(Var.rhoc);
            Expression rhod = model.varExpr(Var.rhod);
            Expression muc = model.varExpr(Var.muc);
            Expression mud = model.varExpr(Var.mud);
            Expression phic = model.varExpr(Var.phic);
            Expression phid = model.varExpr(Var.phidReg);
            Expression phid2 = model.varExpr(Var.phidPos);
            Expression phic2 = model.varExpr(Var.phicPos);
            //gradients
            Expression Uc = uc.grad(sdim);
            Expression UcT = Uc.transpose();
            // Despite the name, divUc is the gradient of the continuous test function. The
            // deformation terms below contract the stress with it.
            Expression divUc = uc.test().grad(sdim);
            Expression Ud = ud.grad(sdim);
            Expression UdT = Ud.transpose();
            Expression divUd = ud.test().grad(sdim);
            // gradp is pressure times the 3x3 identity, which is the pressure part of the stress
            // tensor rather than a gradient.
            Expression gradp = pr.times(ExprUtil.identity(3, new SpaceDim[]{sdim}));
            // Each inertia term is density times the velocity time derivative, tested with its own
            // velocity test function and negated like the other terms of the summed residual.
            Expression uc_convective = rhoc.times(uc.timeDerivative(sdim).dot(uc.test())).negate();
            Expression ud_convective = rhod.times(ud.timeDerivative(sdim).dot(ud.test())).negate();
            //stress
            Expression trace_Vel_c = uc.divergence(sdim);
            Expression trace_Vel_d = ud.divergence(sdim);
            // The viscous stress is mu*(grad u + grad u^T - (2/3)(div u) I). It is stored as
            // visStressc so the same tensor is reused in the log-fraction force term below.
            Expression c_drag_stress = muc.times( Uc.plus(UcT).minus(trace_Vel_c.times(ExprUtil.identity(3, new SpaceDim[]{sdim})).timesConst("2/3")));
            c_drag_stress = model.defineVar(Var.visStressc, c_drag_stress, phys.selection(), new Appl2Model.VarAssign[0]);
            Expression c_body_stress = gradp.negate().plus(c_drag_stress);
            c_body_stress = model.defineVar(Var.gammac, c_body_stress, phys.selection(), new Appl2Model.VarAssign[0]);
            Expression d_drag_stress_body = mud.times( Ud.plus(UdT).minus(trace_Vel_d.times(ExprUtil.identity(3, new SpaceDim[]{sdim})).timesConst("2/3")));
            d_drag_stress_body = model.defineVar(Var.visStressd, d_drag_stress_body, phys.selection(), new Appl2Model.VarAssign[0]);
            Expression d_body_stress;
            // For solid particles the dispersed viscous stress is divided by phidPos, which never
            // drops below 0.001, so the quotient stays finite where particles are absent.
            if (isSolid)
                d_body_stress = gradp.negate().plus(d_drag_stress_body.divide(phid2));
            else
                d_body_stress = gradp.negate().plus(d_drag_stress_body);
            d_body_stress = model.defineVar(Var.gammad, d_body_stress, phys.selection(), new Appl2Model.VarAssign[0]);

            // The deformation terms are the negated total stress double-dotted with the
            // test-function gradient, so pressure and viscous stress enter the weak form together.
            Expression c_deformation = c_body_stress.negate().doubleDot(divUc);
            Expression d_deformation = d_body_stress.negate().doubleDot(divUd);


            Expression fcp = model.varExpr(Var.FCP);
            Expression fdp = model.varExpr(Var.FDP);
            // FCP and FDP carry the drag built in defineVariables. Fc and Fd are defined there as
            // zero vectors.
            Expression c_Interaction_Forces = fcp.dot(uc.test()).plus(model.varExpr(Var.Fc).dot(uc.test()));
            Expression d_Interaction_Forces = fdp.dot(ud.test()).plus(model.varExpr(Var.Fd).dot(ud.test()));

            // grad(log phi)^T * tau equals (1/phi) grad(phi)^T * tau. Using phicPos keeps the log
            // finite, because its floor is 0.001.
            c_Interaction_Forces = c_Interaction_Forces.plus(phic2.apply("log").grad(sdim).transpose().times(c_drag_stress).dot(uc.test()));
            if (isSolid)
                d_Interaction_Forces = d_Interaction_Forces.plus(phid2.apply("log").grad(sdim).transpose().times(d_drag_stress_body).divide(phid2).dot(ud.test()));
            else
                d_Interaction_Forces = d_Interaction_Forces.plus(phid2.apply("log").grad(sdim).transpose().times(d_drag_stress_body).dot(ud.test()));


            Expression g = model.varExpr(Var.g);
            c_Interaction_Forces = c_Interaction_Forces.plus(rhoc.times(g).dot(uc.test()));
            d_Interaction_Forces = d_Interaction_Forces.plus(rhod.times(g).dot(ud.test()));
            // These lines subtract the convective term rho*(grad u)u, tested with the matching
            // velocity test function.
            c_Interaction_Forces = c_Interaction_Forces.minus(rhoc.times( Uc.dot(uc)).dot(uc.test()));
            d_Interaction_Forces = d_Interaction_Forces.minus(rhod.times( Ud.dot(ud)).dot(ud.test()));
            // Continuity is imposed on the mixture flux phid*ud + phic*uc, tested with the
            // pressure test function. Since phic = 1 - phidReg, the two weights always sum to one.
            Expression phidEq = (phid.times(ud).plus(phic.times(uc))).divergence(sdim).negate().times(pr.test());
            model.addEquation(uc_convective.plus(c_deformation).plus(c_Interaction_Forces), phys.selection(), new boolean[]{true});
            model.addEquation(ud_convective.plus(d_deformation).plus(d_Interaction_Forces), phys.selection(), new boolean[]{true});
            model.addEquation(phidEq, phys.selection(), new boolean[]{true});
        }
    }
    public void finish(Appl2Model model, AppContext appcon,
			PhysicsFeature phys) {
    }
    public void defineVariables(Appl2Model model, AppContext appcon, PhysicsFeature phys) {
        // Nothing is defined unless the dispersed volume fraction and both velocities exist, so
        // defineEquations would then find none of these names.
        VariableRef phid = model.getVariable(PhysicalQuantityID.DISPERSEDPHASEVOLUMEFRACTION, new String[0]);
        VariableRef uc = model.getVariable(PhysicalQuantityID.VELOCITY, new String[0]);
        VariableRef ud = model.getVariable(PhysicalQuantityID.VELOCITY, new String[]{"d"});
        if (phid != null && uc != null && ud != null) {
            boolean isSolid = appcon.getProp(Res.DispersedPhase.name()) != null &&
                      appcon.getModelApplProp(Res.DispersedPhase.name()).getString(Res.DispersedPhase.name()).equals(Res.SolidParticles.name());
            LocalSelection sel = phys.selection();


            // The raw fraction is clipped to [0,1] before use. For example, -0.02 becomes 0 and
            // 1.1 becomes 1.
            Expression phid2 = ExprUtil.func("max", new Expression[] {phid, new Expression("0")});
            phid2 = ExprUtil.func("min", new Expression[]{phid2, new Expression("1") });
            phid2 = model.defineVar(Var.phidReg, phid2, sel, new Appl2Model.VarAssign[0]);
            // phic is 1 - phidReg, so the clipped fractions add up to one.
            Expression phic2 = model.defineVar(Var.phic, new Expression("1").minus(phid2), sel, new Appl2Model.VarAssign[0]);

            Expression phic2lim = new Expression("0.001").plus(new Expression("0.999").times(phic2).times(ExprUtil.func("flc1hs", new Expression[] {new Expression("-0.0005").plus(phic2), new Expression("0.0005") }) ));

            // The floored fractions start at 0.001. At phid2 = 0 the product vanishes and the
            // value is 0.001; at phid2 = 1 with the step factor at 1 it is 0.001 + 0.999 = 1.
            Expression phid2lim = new Expression("0.001").plus(new Expression("0.999").times(phid2).times(ExprUtil.func("flc1hs", new Expression[] {new Expression("-0.0005").plus(phid2), new Expression("0.0005") }) ));
            Expression phicPos = model.defineVar(Var.phicPos, phic2lim, sel, new Appl2Model.VarAssign[] {Appl2Model.VarAssign.AUXILIARY });
            Expression phidPos = model.defineVar(Var.phidPos, phid2lim, sel, new Appl2Model.VarAssign[] {Appl2Model.VarAssign.AUXILIARY });

            // interaction forces
            String dragModelName = phys.getString(Res.DragModel.name());
            Expression diam = model.featureExpr(Var.diam.name(), phys, model.varOptions().doPlot(false));
            Expression rhoc = model.featureExpr(ApplFeatureUtil.propName(phys, Var.rhoc), phys, model.varOptions());
            Expression rhod = model.featureExpr(ApplFeatureUtil.propName(phys, Var.rhod), phys, model.varOptions());
            Expression muc = model.featureExpr(ApplFeatureUtil.propName(phys, Var.muc), phys, model.varOptions());
            rhod = model.varExpr(Var.rhod);

            // Mixture density is the fraction-weighted sum. For example, phid 0.2, rhod 2500 and
            // rhoc 1000 give 0.2*2500 + 0.8*1000 = 1300.
            Expression rho = rhod.times(phid2).plus(rhoc.times(phic2));
            rho = model.defineVarWithOptions(Var.rho, rho, sel, model.varOptions().description(Res.DensityMixture.descr()));
            Expression mu_mix = null;
            Expression mud;

            // For liquid droplets or bubbles, mud comes from the material property. Otherwise it
            // is either the user's mud0 or derived from a mixture viscosity.
            if (appcon.getModelApplProp(
                        				Res.DispersedPhase.name()).getString(Res.DispersedPhase.name()).equals(Res.LiquidDropletsBubbles.name()))
            	mud = model.featureExpr(ApplFeatureUtil.propName(phys, Var.mud), phys, model.varOptions());
            else{
                Expression mudexpr;
                if (phys.getString(Res.SolidViscosityModel.name()).equals(Res.userdef.name()))
                	mudexpr= model.featureValue(Var.mud0.name(), phys);
                else {
                    // An active mu property overrides the Krieger formula.
                    if (phys.isActive(Var.mu.name())) {
                        mu_mix = model.featureExpr(Var.mu.name(), phys, model.varOptions());
                    } else if (phys.getString(Res.MixtureViscosityModel.name()).equals(Res.KriegerType.name())) {
                        Expression phiMax = model.featureExpr(Var.phimax.name(), phys, model.varOptions().doPlot(false));
                        // Capping phid/phimax at 0.999 keeps 1 - phCh at 0.001 or above, so the
                        // negative power stays finite.
                        Expression phCh = ExprUtil.func("min",
                                                         new Expression[]{phidPos.divide(phiMax), new Expression("0.999")});
                        // Krieger form: mu_mix = muc*(1 - phid/phimax)^(-2.5*phimax). With phimax
                        // 0.62 and phidPos about 0.31, phCh is 0.5 and mu_mix is about 0.5^-1.55 ≈
                        // 2.93 times muc.
                        mu_mix = muc.times(new Expression("1").minus(phCh).pow(phiMax.timesConst("-2.5")));
                        model.defineVarWithOptions(Var.mu, mu_mix, sel, model.varOptions().description(Res.DynamicViscosityMixture.descr()));
                    }
                    // mud is chosen so that phid*mud + phic*muc equals mu_mix. Continuing the
                    // Krieger example, (2.93 - 0.69)*muc/0.31 ≈ 7.2*muc.
                    mudexpr = mu_mix.minus(phic2.times(muc)).divide(phidPos);
                }
                mud = model.defineVar(Var.mud, mudexpr, sel, new Appl2Model.VarAssign[0]);
            }


            // The unclipped phid is used, so this is zero wherever phid ≥ 0. For phid = -0.005,
            // max(2, 0) = 2 and exp(2) - 1 ≈ 6.39.
            Expression nuB = ExprUtil.func("max", new Expression[] {phid.divConst("0.0025").negate(), new Expression("0")});
            nuB = nuB.apply("exp").minusConst("1").apply("nojac");

            // The factor is then scaled by the continuous kinematic viscosity for solids and by
            // the dispersed one otherwise.
            if (isSolid)
            	nuB = nuB.times(muc).divide(rhoc);
            else
            	nuB = nuB.times(mud).divide(rhod);

            model.defineVar(Var.nuB, nuB, sel, new Appl2Model.VarAssign[0]);

            // cd is the dispersed mass fraction. With the density example above, 0.2*2500/1300 ≈
            // 0.385.
            Expression cd = phid2.times(rhod).divide(rho);
            model.defineVar(Var.cd, cd, sel, new Appl2Model.VarAssign[0]);

            Expression Uc2 = uc.magnitude();
            model.defineVar(Var.Uc, Uc2, sel, new Appl2Model.VarAssign[0]);
            ExprUtil.zeroVector(appcon.getSDim(model.geometry()));

            Expression Uslip = ud.minus(uc);
            model.defineVar(Var.uslip, Uslip, sel, new Appl2Model.VarAssign[0]);
            Expression uSlipNorm = model.defineVar(Var.Uslip, Uslip.norm(), sel, new Appl2Model.VarAssign[0]);
            model.defineVar(Var.ud, ud, sel, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.AUXILIARY});
            Expression Ud2 = ud.magnitude();
            model.defineVar(Var.Ud, Ud2, sel, new Appl2Model.VarAssign[0]);
            // The particle Reynolds number uses the continuous fraction. For example, 0.8*1e-3
            // m*1000/1e-3 Pa*s*0.1 m/s gives 80.
            Expression rep = phic2.times(diam).times(rhoc).divide(muc).times(uSlipNorm);
            rep = model.defineVar(Var.Rep, rep, sel, new Appl2Model.VarAssign[0]);
            // bounded below so the drag correlation never divides by zero
            Expression repMax = ExprUtil.func("max", new Expression[] {rep, new Expression("sqrt(eps)") });
            // Schiller-Naumann: Cd = 24(1 + 0.15 Re^0.687)/Re, never below 0.44. At Re 80 this
            // gives 24*(1 + 0.15*20.3)/80 ≈ 1.215; for large Re the 0.44 floor takes over.
            Expression cdRagEq = ExprUtil.func("max", new Expression[] {rep.powConst("0.687").timesConst("0.15").plusConst("1").timesConst("24").divide(repMax), new Expression("0.44")  });
            cdRagEq = cdRagEq.apply("nojac");

            cdRagEq = model.defineVar(Var.Cdrag, cdRagEq, sel, new Appl2Model.VarAssign[0]);
            //refine the drag model
            Expression betaE0 = new Expression("0");
            // beta = 3*rhoc*Cd*|uslip|/(4d). With the numbers above, 3*1000*1.215*0.1/0.004 ≈
            // 9.1e4.
            Expression schillerModel = rhoc.timesConst("3").times(cdRagEq).divide(diam.timesConst("4")).times(uSlipNorm);
            if (dragModelName.equals(Res.Gidaspow.name())) {
                Expression phicPow = phicPos.powConst("-2.685");

                Expression ergunEq = phid2.timesConst("150").times(muc).divide(phic2.times(diam.powConst("2"))).plus(new Expression("1.75").times(uSlipNorm).times(rhoc).divide(diam));
                ergunEq = model.defineVar(Var.ergun, ergunEq, sel, new Appl2Model.VarAssign[0]);

                // Gidaspow switches on phic. Above 0.8 it uses phic*beta_Schiller*phicPos^-2.685;
                // otherwise it uses the Ergun expression 150*phid*muc/(phic*d^2) +
                // 1.75*|uslip|*rhoc/d.
                betaE0 = ExprUtil.func("if", new Expression[]{phic2.compare(">", new Expression("0.8")), phic2.times(schillerModel).times(phicPow), ergunEq});


            } else
                if (dragModelName.equals(Res.HadamardRybczynski.name())) {
                    // Cd = (24/Re)(1 + (2/3)k)/(1 + k) with k = muc/mud. As mud grows, k goes to 0
                    // and Cd goes to 24/Re; as mud goes to 0, Cd tends to 16/Re.
                    Expression rybczynskiCdrag = new Expression("24").divide(repMax).times(muc.divide(mud).timesConst("2").divConst("3").plusConst("1")).divide(muc.divide(mud).plusConst("1"));
                    rybczynskiCdrag = model.defineVar(Var.Cdrag, rybczynskiCdrag, sel, new Appl2Model.VarAssign[0]);
                    betaE0 = rhoc.timesConst("3").times(rybczynskiCdrag).divide(diam.timesConst("4")).times(uSlipNorm);
                } else
                    if (dragModelName.equals(Res.userdef.name())) {
                    	// A user-defined betaE is divided by the floored dispersed fraction.
                    	betaE0 = model.featureValue(Var.betaE.name(), phys).divide(phidPos);
                    } else
                        if (dragModelName.equals(Res.SchillerNaumann.name()))
                            betaE0 = rhoc.timesConst("3").times(cdRagEq).divide(diam.timesConst("4")).times(uSlipNorm);
            // If the drag model name matches none of the four cases, betaE keeps its initial value
            // of zero.
            Expression betaE = model.defineVar(Var.betaE, betaE0, sel, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.AUXILIARY});
            ExprUtil.zeroVector(appcon.getSDim(model.geometry()));
            ExprUtil.zeroVector(appcon.getSDim(model.geometry()));
            Expression betaUslip = betaE.times(Uslip);
            // The continuous-phase force is beta*uslip weighted by phid2/phicPos. The
            // dispersed-phase force is the opposite beta*uslip minus Psolid/phidPos, where Psolid
            // is read by name.
            Expression FCP = betaUslip.times(phid2).divide(phicPos);
            ExprUtil.zeroVector(appcon.getSDim(model.geometry()));
            ExprUtil.zeroVector(appcon.getSDim(model.geometry()));
            Expression FDP = betaUslip.negate().minus(model.varExpr(Var.Psolid).divide(phidPos));

            model.defineVar(Var.FCP, FCP, sel, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.ADDITIVE});
            model.defineVar(Var.FDP, FDP, sel, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.ADDITIVE});

            // Fc, Fd and g are registered ADDITIVE as zero vectors sized by the geometry's space
            // dimension. The equations add them, so they contribute nothing unless they are given
            // a value.
            Expression Fc = ExprUtil.zeroVector(appcon.getSDim(model.geometry()));
            Expression Fd = ExprUtil.zeroVector(appcon.getSDim(model.geometry()));
            model.defineVar(Var.Fc, Fc, sel, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.ADDITIVE});
            model.defineVar(Var.Fd, Fd, sel, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.ADDITIVE});

            Expression g = ExprUtil.zeroVector(appcon.getSDim(model.geometry()));
            model.defineVar(Var.g, g, sel, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.ADDITIVE});
        }
    }
}
