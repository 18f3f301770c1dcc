/*
 * Defines the variables that link a reaction feature to a separate mass-balance physics interface,
 * so that the mass balance can use reaction rates and mixture properties from the reaction side.
 * defineVariables runs from top to bottom. It stops early when synchronization is off or the
 * chosen mass balance is in the no-sync option list. It then builds equilibrium rate terms when
 * equilibrium reactions exist, and next branches on whether the mass balance is a DilutedSpecies
 * or a ConcentratedSpecies interface. It ends with a heat source when an energy balance is
 * coupled. Every definition shares one variable prototype and the current selection;
 * getSpeciesMassFraction supplies the scoped mass-fraction names the concentrated branch needs.
 */
package com.zentaria.transport.reaction.equations;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.Model;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.nativeutil.ExpressionSimplifier;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.reaction.util.MultiphysicsSync;
import com.zentaria.transport.reaction.util.ReactionUtil;
import com.zentaria.transport.reaction.util.ReactionVariableName;
import com.zentaria.transport.reaction.util.SpeciesPropertyUtil;
import com.zentaria.transport.reaction.util.SpeciesUtil;
import com.zentaria.transport.reaction.util.ReactionUtil2;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.methods.ArrayUtil;
import com.zentaria.util.methods.MatrixUtil;

/**
 * Has no fields, so every call to defineVariables depends only on its arguments and the model
 * state they reach.
 */
public class SpeciesBalanceSetup implements PhysicsHook {

    /**
     * Reads the settings synchronize, massbalance, energybalance and model from bal, and
     * model-level properties from appctx. Every expression is registered through apput.defineVar.
     */
    public void defineVariables(Appl2Model apput, AppContext appctx, PhysicsFeature bal) {
        // Base prototype: not plotted, announced, full scope. Variables that must stay unannounced
        // or unadded take a copy() with those flags changed.
        VariableInfo vardeclproto = apput.varInfo().doPlot(false).announce(true).useFullScope(true);
        Physics mode = appctx.getModelApplMode();
        Selection sel = apput.selection();
        String synchronize = bal.getString(RelDB.Res.synchronize.name());
        // A synchronize value of "0" means no coupling, so no variable is defined at all.
        if (synchronize.equals("0")) {
            return;
        }
        String massbalance = bal.getString(RelDB.Res.massbalance.name());
        // Row 0 of the species options lists mass-balance choices that are not synchronized;
        // picking one of them also defines nothing.
        String[] nosync = MultiphysicsSync.getSpeciesOptions()[0];
        if (ArrayUtil.contains(nosync, massbalance)) {
            return;
        }
        Model model = apput.model();
        Physics massbalancemode = model.physics(massbalance);
        String modeName = massbalancemode.getApplmodeID();
        // Gates the mixture conductivity and heat-capacity block in the concentrated branch and
        // the heat-source block at the end.
        boolean hasEnergeic = MultiphysicsSync.hasFeatureSetting(bal, RelDB.Res.energybalance.name());
        String reactortype = appctx.getModelApplProp(RelDB.Res.reactor.name()).getString(RelDB.Res.reactor.name());
        PhysicsFeature[] specbal = ReactionUtil.findFeatures(mode, RelDB.Res.Species.name());
        String[] specnames = SpeciesUtil.getSpeciesNames(specbal);
        String[] fullspecnames = new String[specnames.length];
        Expression T = apput.varRef(RelDB.Var.T);
        Expression p = apput.varRef(RelDB.Var.p);
        // Builds the suffix for each variable name, e.g. species "A" becomes "_A".
        for (int i = 0; i < fullspecnames.length; ++i) {
            fullspecnames[i] = "_" + specnames[i];
        }
        Expression ex_rgas = new Expression(PhysicalConstantID.UNIVERSAL_GAS_CONSTANT.varName());
        String scopedot = mode.identifierDot();
        PhysicsFeature[] spec = ReactionUtil.findFeatures(mode, RelDB.Res.Species.name());
        PhysicsFeature[] reac = ReactionUtil.findFeatures(mode, RelDB.Res.Reaction.name());
        // Free holds the indices of active reactions and slave the indices of equilibrium
        // reactions, both indexing reac.
        int[] free = ReactionUtil2.getActiveIndices(reac);
        int[] slave = ReactionUtil2.getEquilibriumIndices(reac);
        // The equilibrium block runs only when at least one reaction is an equilibrium reaction;
        // otherwise no r_eq variable exists.
        if (slave.length > 0) {
            ReactionUtil.selectSlaveSpecies(mode, model);
            String[][] stoich_reactant = ArrayUtil.transpose(mode.prop(RelDB.Res.simprop.name()).getDblStringArray(RelDB.Var.stoich.name()));
            // Only entries 0 (A) and 2 (B) of the returned matrix triple are read here.
            double[][][] dzbu = ReactionUtil.computeSlaveMatrices(mode, reac, spec, free, slave);
            double[][] A = dzbu[0];
            double[][] B = dzbu[2];
            // allreac holds the reaction indices in free that are not slaves, and these index the
            // columns of stoichslave.
            int[] allreac = ArrayUtil.setDiff(free, slave);
            int nspec = stoich_reactant[0].length;
            String[] specs = SpeciesUtil.getFreeAndSlaveNames(spec);
            String[] uspecs = new String[specs.length];
            // Prefixing "c" matches the concentration component names of the mass balance, e.g.
            // "A" becomes "cA".
            for (int i = 0; i < specs.length; ++i) {
                uspecs[i] = "c" + specs[i];
            }
            String[] qslaves = new String[slave.length];
            // Row i of A·B gives the coefficient that each non-slave reaction rate contributes to
            // slave reaction i.
            double[][] stoichslave = MatrixUtil.multiply(A, B);
            for (int i = 0; i < slave.length; ++i) {
                qslaves[i] = "0";
                for (int j = 0; j < allreac.length; ++j) {
                    // Rate names are 1-based, so reaction index 2 becomes the rate name for
                    // reaction "3".
                    String varidx = String.valueOf(1 + allreac[j]);
                    String var = new ReactionVariableName(mode, varidx, scopedot).qualifiedName(RelDB.Var.r);
                    String string = qslaves[i];
                    // Builds a sum string, e.g. a row [2.0, -1.0] with allreac {0,2} gives
                    // "0+2.0*r1+-1.0*r3" with qualified names. The simplifier then removes the
                    // leading zero and the sign pairs.
                    qslaves[i] = string + "+" + stoichslave[i][j] + "*" + var;
                }
                qslaves[i] = ExpressionSimplifier.simplify(qslaves[i]);
            }
            String[] ucomps = massbalancemode.field(PhysicalQuantityID.CONCENTRATION.fieldName()).component();
            String uDotscoped = massbalancemode.shortScopeDot();
            String[] qfrees = new String[slave.length];
            for (int i = 0; i < slave.length; ++i) {
                qfrees[i] = "0";
                for (int j = 0; j < nspec; ++j) {
                    // Skips steady-state species and species without a concentration component in
                    // the mass balance. Each remaining term uses the time derivative of the scoped
                    // component, e.g. scope "mb." and "cA" give "mb.cAt".
                    if (mode.feature(specs[j]).getString(RelDB.Var.sType.name()).equals(RelDB.Res.steady_state.name()) || !ArrayUtil.contains(ucomps, uspecs[j])) continue;
                    String string = qfrees[i];
                    qfrees[i] = string + "+" + A[i][j] + "*" + uDotscoped + uspecs[j] + "t";
                }
                qfrees[i] = ExpressionSimplifier.simplify(qfrees[i]);
            }
            String[] req = new String[slave.length];
            for (int i = 0; i < slave.length; ++i) {
                // The equilibrium rate is the accumulation term minus the reaction-driven term,
                // combined as qfrees - (qslaves).
                req[i] = qfrees[i] + "-(" + qslaves[i] + ")";
            }
            for (int i = 0; i < slave.length; ++i) {
                PhysicsFeature pf = reac[slave[i]];
                String seqNo = pf.getString(RelDB.Var.rSequenceNo.name());
                Expression ex_r_eq = new Expression(req[i]);
                // Each variable is named by the reaction's rSequenceNo, not by its position in
                // reac.
                apput.defineVar(RelDB.Var.r_eq, "_" + seqNo, ex_r_eq, vardeclproto);
            }
        }
        // In the diluted case, species properties come from the solvent instead of a mixture rule.
        if (modeName.equals(RelDB.Res.DilutedSpecies.name())) {
            String[] ccomps = massbalancemode.field(PhysicalQuantityID.CONCENTRATION.fieldName()).component();
            for (int i = 0; i < specnames.length; ++i) {
                // Only species that exist as concentration components in the mass balance receive
                // a c alias. It points to the interface named by the model setting and is neither
                // added nor announced.
                if (!ArrayUtil.contains(ccomps, RelDB.Var.c.name() + specnames[i])) continue;
                Expression ex_c = new Expression(bal.getString(RelDB.Res.model.name()) + "." + RelDB.Var.c.name() + specnames[i]);
                apput.defineVar(RelDB.Var.c, fullspecnames[i], ex_c, vardeclproto.copy().add(false).announce(false));
            }
            // Only the first solvent is used when several are defined.
            if (SpeciesUtil.getSolventNames(specbal).length > 0) {
                String solventName = SpeciesUtil.getSolventNames(specbal)[0];
                Expression ex_M = apput.varRef(RelDB.Var.M, "_" + solventName, sel);
                String globalmixture = appctx.getModelApplProp(RelDB.Res.mixture.name()).getString(RelDB.Res.mixture.name());
                // For a gas mixture the density follows the ideal-gas form M·p/(R·T); otherwise
                // the solvent's own rho is used.
                Expression ex_rho = RelDB.Res.gas.name().equals(globalmixture) ? new Expression(ex_M.times(p).div(ex_rgas).div(T)) : apput.varRef(RelDB.Var.rho, "_" + solventName, sel);
                apput.defineVar(RelDB.Var.rho, ex_rho, vardeclproto);
                Expression ex_k = apput.varRef(RelDB.Var.k, "_" + solventName, sel);
                Expression ex_kscalar = ex_k;
                // An isotropic tensor with the scalar conductivity on the diagonal, sized by the
                // spatial dimension of the geometry.
                Expression ex_ktensor = new Expression(appctx.getSDim(apput.geom()), null, new String[][]{{ex_kscalar.toString(), "0", "0"}, {"0", ex_kscalar.toString(), "0"}, {"0", "0", ex_kscalar.toString()}});
                apput.defineVar(HeatDB.Var.k, ex_ktensor, vardeclproto);
                Expression ex_eta_scalar = apput.varRef(RelDB.Var.eta, "_" + solventName, sel);
                apput.defineVar(RelDB.Var.eta, ex_eta_scalar, vardeclproto);
                Expression ex_Cptot = apput.varRef(RelDB.Var.Cp, "_" + solventName, sel).div(ex_M);
                apput.defineVar(RelDB.Var.Cptot, ex_Cptot, vardeclproto);
                apput.defineVar(PhysicsDB.Var.F, ex_M, vardeclproto);
            } else {
                apput.defineVar(RelDB.Var.rho, new Expression("0"), vardeclproto);
                Expression ex_ktensor = new Expression(appctx.getSDim(apput.geom()), null, new String[][]{{"0", "0", "0"}, {"0", "0", "0"}, {"0", "0", "0"}});
                apput.defineVar(HeatDB.Var.k, ex_ktensor, vardeclproto);
                apput.defineVar(RelDB.Var.eta, new Expression("0"), vardeclproto);
                apput.defineVar(RelDB.Var.Cptot, new Expression("0"), vardeclproto);
            }
        }
        // In the concentrated case, properties are mixed from every species through
        // mass-fraction-weighted sums.
        if (modeName.equals(RelDB.Res.ConcentratedSpecies.name())) {
            for (int i = 0; i < specnames.length; ++i) {
                String specName = specnames[i];
                Expression massfraction = this.getSpeciesMassFraction(massbalancemode, specName, true);
                // Concentration is taken as the mass-fraction variable times p/(R·T).
                Expression ex_c = massfraction.times(p).div(ex_rgas).div(T);
                apput.defineVar(RelDB.Var.c, fullspecnames[i], ex_c, vardeclproto.copy().announce(false));
            }
            // Only pairs with j < i are defined, so each unordered pair appears once. Three
            // species A, B, C give D_B_A, D_C_A and D_C_B.
            String[][] diffnames = ArrayUtil.fill(new String[specnames.length][specnames.length], "0");
            String[][] diffvalues = ArrayUtil.fill(new String[specnames.length][specnames.length], "0");
            for (int i = 0; i < specnames.length; ++i) {
                for (int j = 0; j < i; ++j) {
                    diffnames[i][j] = fullspecnames[i] + fullspecnames[j];
                    diffvalues[i][j] = SpeciesPropertyUtil.getBinaryDiffusivity(mode, specbal[i], specbal[j], T.toString(), p.toString()).toString();
                    apput.defineVar(RelDB.Var.D, diffnames[i][j], new Expression(diffvalues[i][j]), vardeclproto.copy().announce(false));
                }
            }
            Expression D_P;
            Expression ex_MiS = new Expression("0");
            // Plug flow weights by the inlet molar flows F0; other reactor types weight by the
            // initial concentrations c0. In both cases w0_i = M_i·X0_i / Σ M_k·X0_k.
            if (reactortype.equals(RelDB.Res.plugflow.name())) {
                int i;
                for (i = 0; i < specnames.length; ++i) {
                    ex_MiS = ex_MiS.plus(apput.varRef(RelDB.Var.M, fullspecnames[i], sel).times(apput.varRef(RelDB.Var.F0, fullspecnames[i], sel)));
                }
                ex_MiS = apput.defineVar(RelDB.Var.MiF0i, ex_MiS, vardeclproto.copy().announce(false).doPlot(false));
                for (i = 0; i < specnames.length; ++i) {
                    Expression ex_w0 = apput.varRef(RelDB.Var.M, fullspecnames[i], sel).times(apput.varRef(RelDB.Var.F0, fullspecnames[i], sel)).div(ex_MiS);
                    apput.defineVar(RelDB.Var.w0, fullspecnames[i], ex_w0, vardeclproto.copy().announce(false));
                }
            } else {
                int i;
                for (i = 0; i < specnames.length; ++i) {
                    ex_MiS = ex_MiS.plus(apput.varRef(RelDB.Var.M, fullspecnames[i], sel).times(apput.varRef(RelDB.Var.c0, fullspecnames[i], sel)));
                }
                apput.defineVar(RelDB.Var.Mic0i, ex_MiS, vardeclproto.copy().announce(false).doPlot(false));
                for (i = 0; i < specnames.length; ++i) {
                    D_P = apput.varRef(RelDB.Var.M, fullspecnames[i], sel).times(apput.varRef(RelDB.Var.c0, fullspecnames[i], sel)).div(apput.varRef(RelDB.Var.Mic0i));
                    apput.defineVar(RelDB.Var.w0, fullspecnames[i], D_P, vardeclproto.copy().announce(false));
                }
            }
            if (hasEnergeic) {
                Expression ex_F = new Expression("0");
                for (int i = 0; i < specnames.length; ++i) {
                    // F is the mass-fraction-weighted sum of molar masses.
                    ex_F = ex_F.plus(apput.varRef(RelDB.Var.M, fullspecnames[i], sel).times(this.getSpeciesMassFraction(massbalancemode, specnames[i], true)));
                }
                apput.defineVar(PhysicsDB.Var.F, ex_F, vardeclproto);
                Expression ex_Cptotbuff = new Expression("0");
                for (int i = 0; i < specnames.length; ++i) {
                    Expression ex_Mi = apput.varRef(RelDB.Var.M, fullspecnames[i], sel);
                    Expression ex_Cpi = apput.varRef(RelDB.Var.Cp, fullspecnames[i], sel);
                    // Cptot = Σ w_i·Cp_i/M_i. It builds the w name directly from the interface
                    // scope instead of through getSpeciesMassFraction.
                    ex_Cptotbuff = ex_Cptotbuff.plus(new Expression(massbalancemode.shortScopeDot() + "w" + specnames[i]).times(ex_Cpi).div(ex_Mi));
                }
                apput.defineVar(RelDB.Var.Cptot, ex_Cptotbuff, vardeclproto);
                // Mixture conductivity from the weighted sums of k and 1/k
                Expression ex_kixiBuff = new Expression("0");
                D_P = new Expression("0");
                for (int i = 0; i < specnames.length; ++i) {
                    Expression ex_ki = apput.varRef(RelDB.Var.k, fullspecnames[i], sel);
                    Expression ex_wi = this.getSpeciesMassFraction(massbalancemode, specnames[i], true);
                    ex_kixiBuff = ex_kixiBuff.plus(ex_ki.times(ex_wi));
                    D_P = D_P.plus(ex_wi.div(ex_ki));
                }
                Expression ex_kixi = apput.defineVar(RelDB.Var.kixi, ex_kixiBuff, vardeclproto.copy().announce(false));
                Expression ex_kidxi = apput.defineVar(RelDB.Var.kidxi, D_P, vardeclproto.copy().announce(false));
                // Ks = ½(Σ k_i·w_i + 1/Σ(w_i/k_i)). With w = 0.5 and 0.5 and k = 1 and 3: kixi =
                // 2, kidxi ≈ 0.667, and its inverse is 1.5, so Ks = 1.75.
                Expression ex_Ks = new Expression(ex_kixi.plus(ex_kidxi.pow("-1")).times("1/2"));
                Expression ex_ktensor = new Expression(appctx.getSDim(apput.geom()), null, new String[][]{{ex_Ks.toString(), "0", "0"}, {"0", ex_Ks.toString(), "0"}, {"0", "0", ex_Ks.toString()}});
                apput.defineVar(HeatDB.Var.k, ex_ktensor, vardeclproto);
            }
            // Unlike diffusivity, phi is defined for every ordered pair, diagonal included,
            // because the viscosity sum needs phi_ij and phi_ji.
            String[][] eta_names = ArrayUtil.fill(new String[specnames.length][specnames.length], "0");
            String[][] phi_values = ArrayUtil.fill(new String[specnames.length][specnames.length], "0");
            for (int i = 0; i < specnames.length; ++i) {
                for (int j = 0; j < specnames.length; ++j) {
                    eta_names[i][j] = fullspecnames[i] + fullspecnames[j];
                    phi_values[i][j] = ReactionUtil.buildPairExpression(mode, specbal[i], specbal[j]);
                    apput.defineVar(RelDB.Var.phi, eta_names[i][j], new Expression(phi_values[i][j]), vardeclproto.copy().announce(false));
                }
            }
            Expression ex_eta = new Expression("0");
            // eta = Σ_i w_i·eta_i / Σ_j w_j·phi_ij. Each inner sum is rebuilt per species i from
            // the phi variables defined above.
            for (int i = 0; i < eta_names.length; ++i) {
                Expression ex_phi = new Expression("0");
                for (int j = 0; j < specnames.length; ++j) {
                    Expression ex_xj = this.getSpeciesMassFraction(massbalancemode, specnames[j], true);
                    Expression ex_phii = apput.varRef(RelDB.Var.phi, eta_names[i][j], sel);
                    ex_phi = ex_phi.plus(ex_xj.times(ex_phii));
                }
                ex_eta = ex_eta.plus(this.getSpeciesMassFraction(massbalancemode, specnames[i], true).times(apput.varRef(RelDB.Var.eta, fullspecnames[i], sel)).div(ex_phi));
            }
            apput.defineVar(RelDB.Var.eta, ex_eta, vardeclproto);
        }
        // The heat source comes from the surface-rate expression and is defined without being
        // added. Qtot divides it by the reactor volume Vr.
        if (hasEnergeic) {
            Expression ex_Qheat;
            SurfaceReactionRates srates = new SurfaceReactionRates(mode);
            Expression qheat = new Expression(srates.getQHeatExpr());
            ex_Qheat = apput.defineVar(RelDB.Var.Qheat, qheat, vardeclproto.copy().add(false));
            Expression Qtot = ex_Qheat.div(apput.varRef(RelDB.Var.Vr));
            apput.defineVar(RelDB.Var.Qtot, Qtot, vardeclproto);
        }
    }

    /**
     * Builds the name from x plus "_w" and the species, e.g. species "A" gives x's name followed
     * by "_wA". The name is scoped to the given interface when withScopeDot is true, which every
     * call in this class passes.
     */
    private Expression getSpeciesMassFraction(Physics mode, String specname, boolean withScopeDot) {
        return ReactionUtil.scopedVariable(MassTransportDB.Var.x.name() + "_w" + specname, mode, withScopeDot);
    }
}
