/*
 * Builds display formulas, held as markup in Equation objects, for a mixture-model flow: mixture
 * momentum, continuity, dispersed-phase transport, optional number-density transport, optional
 * k-epsilon turbulence and the mixture-density definitions. The constructors choose which lines to
 * add and which terms to highlight, either the full set or the fragment for a gravity,
 * volume-force or mass-transfer feature. buildEquations reads variable names and study settings
 * from the AppContext into fields. The private term builders then read those fields, so the names
 * must be assigned before any builder runs.
 */
package com.zentaria.transport.equations;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Equation;
import com.zentaria.applapi.EquationList;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.model.analysis.AnalysisID;
import com.zentaria.model.analysis.ComAnalysisID;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.model.TurbulenceProperty;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.transport.util.TurbModelEnum;

public class MultiphaseEquationBuilder extends EquationList {
    /**
     * Display names of solved variables, assigned by buildEquations (velocity also by the feature
     * constructor); they stay null until then, and the kinetic-energy and dissipation names are
     * only set when turbulence is active.
     */
    private String pressureName;
    private String velocityName;
    private String kineticEnergyName;
    private String dispersedFractionName;
    /**
     * Fixed symbol used inside the turbulence equations; the epsilon equation links it to the
     * solver's dissipation variable with an "epsilon = dissipationName" line.
     */
    private String epsilonName = "\\epsilon";
    private String dissipationName;
    private String normalName = "n";
    private String numberDensityName;
    /**
     * True when the Stokes-flow property is absent or its value is "0"; any other value makes it
     * false, which drops the convective terms.
     */
    private boolean nonStokesFlow;

    /**
     * Full display: gravity and volume force are not highlighted, so every line up to the
     * mixture-density definitions is built, and eqn only controls emphasis.
     */
    public MultiphaseEquationBuilder(AppContext ctx, StudyFeature studyFeature, boolean equation) {
        addAll(buildEquations(ctx, studyFeature, equation, false, false, false));
    }

    /**
     * Fragment for one physics feature, chosen by comparing the feature ID string with resource
     * names; an ID matching none of the three leaves the list empty.
     */
    public MultiphaseEquationBuilder(AppContext ctx, StudyFeature studyFeature, PhysicsFeature physicsFeature) {
        // Assigned here because the mass-transfer branch builds its line without calling
        // buildEquations, which otherwise sets this field.
        this.velocityName = Equation.variableName(ctx, PhysicalQuantityID.VELOCITY, true, new String[0]);
        // With gravity true, buildEquations returns after the two momentum lines, with the rho g
        // term highlighted.
        if (physicsFeature.getApplfeatureID().toString().equals(TransportDB.Res.Gravity.name())) {
            addAll(buildEquations(ctx, studyFeature, false, true, false, false));
        }
        if (physicsFeature.getApplfeatureID().toString().equals(TransportDB.Res.VolumeForce.name())) {
            addAll(buildEquations(ctx, studyFeature, false, false, true, false));
        }
        if (physicsFeature.getApplfeatureID().toString().equals(TransportDB.Res.MassTransfer.name())) {
            Physics physics;
            physics = ctx.getModelApplMode();
            boolean turbulence = false;
            if (ctx.hasProp(TransportDB.Res.TurbulenceProperty.name())) {
                // Turbulence counts as active only if a turbulence property exists and its RANS
                // model is anything but none; buildEquations applies the same test.
                turbulence = ((TurbulenceProperty) ctx.getProp(TransportDB.Res.TurbulenceProperty.name())).getRansModel(ctx) != TurbModelEnum.RANSModel.none;
            }
            // Transient studies add the time derivative of phid; forceApplied true highlights the
            // -mdc/rhod source term.
            boolean transient1 = PhysicalQuantityNames.includesAnalysis((AppContext) physics.getApp(), studyFeature, physics, new AnalysisID[]{ComAnalysisID.Transient});
            add(buildMassFluxTerm(this.velocityName, transient1, turbulence, false, true));
        }
    }

    public EquationList buildEquations(AppContext ctx, StudyFeature studyFeature, boolean eqn, boolean gravity, boolean extF, boolean multiphaseInitIC) {
        EquationList eqns = new EquationList();
        this.velocityName = Equation.variableName(ctx, PhysicalQuantityID.VELOCITY, true, new String[0]);
        this.pressureName = Equation.variableName(ctx, PhysicalQuantityID.PRESSURE, false);
        this.numberDensityName = Equation.variableName(ctx, PhysicalQuantityID.NUMBERDENSITY, true);
        this.dispersedFractionName = Equation.variableName(ctx, PhysicalQuantityID.DISPERSEDPHASEVOLUMEFRACTION, true);
        Physics physics = ctx.getModelApplMode();
        boolean isTransient = PhysicalQuantityNames.includesAnalysis((AppContext) physics.getApp(), studyFeature, physics, new AnalysisID[]{ComAnalysisID.Transient});
        // The number-density equation is shown only when the property is present and its parameter
        // string is exactly "1"; an absent property or any other value gives false.
        boolean normal = !(ctx.getProp(TransportDB.Res.SolveForInterfacialArea.name()) == null || !ctx.getModelApplProp(TransportDB.Res.SolveForInterfacialArea.name()).getParamValue(TransportDB.Res.SolveForInterfacialArea.name()).getString().equals("1"));
        boolean turbulence = false;
        if (ctx.hasProp(TransportDB.Res.TurbulenceProperty.name())) {
            turbulence = ((TurbulenceProperty) ctx.getProp(TransportDB.Res.TurbulenceProperty.name())).getRansModel(ctx) != TurbModelEnum.RANSModel.none;
        }
        if (turbulence) {
            this.kineticEnergyName = Equation.variableName(ctx, PhysicalQuantityID.TURBULENTKINETICENERGY, false);
            this.dissipationName = Equation.variableName(ctx, PhysicalQuantityID.TURBULENTDISSIPATIONRATE, true);
        }
        if (ctx.hasProp(TransportDB.Res.StokesFlowProp.name())) {
            this.nonStokesFlow = ctx.getModelApplProp(TransportDB.Res.StokesFlowProp.name()).getParamValue(TransportDB.Res.StokesFlowProp.name()).get().equals("0");
        } else {
            this.nonStokesFlow = true;
        }
        String rho = TransportDB.Var.rho.symbol();
        String rhoC = TransportDB.Var.rhoc.symbol();
        String rhoD = TransportDB.Var.rhod.symbol();
        new Equation();
        // Left side plus stress divergence, e.g. for a transient non-Stokes case "rho du/dt + rho
        // (u.grad)u = div[-pI + mu(grad u + (grad u)^T)]".
        Equation eqLHS = buildConvectionTerm(this.velocityName, this.velocityName, isTransient, this.nonStokesFlow, rho);
        eqLHS.append(" = ").append("\\nabla \\cdot{}");
        eqLHS.append(buildViscousStressTerm(turbulence, rho));
        if (eqn) {
            eqLHS = eqLHS.emphasized();
        }
        eqns.add(eqLHS);
        Equation eqRHS = new Equation();
        eqRHS.indent();
        eqRHS.append(" - \\nabla \\cdot{} ");
        eqRHS.append(" \\left\\{ ");
        eqRHS.append(" \\left[ ");
        eqRHS.append(rho + " " + TransportDB.Var.cd.symbol() + " ( 1 - " + TransportDB.Var.cd.symbol() + " ) ");
        eqRHS.append(" \\right] ");
        eqRHS.append(TransportDB.Var.uslip.symbol() + TransportDB.Var.uslip.symbol());
        eqRHS.append(" \\right\\}");
        // Emphasis is applied before gravity and the volume force are appended, so those terms
        // stay outside it and can be highlighted on their own.
        if (eqn) {
            eqRHS = eqRHS.emphasized();
        }
        eqRHS.append(" + ");
        // Only the term of the selected feature is highlighted; the other is written plainly.
        if (gravity) {
            eqRHS.appendHighlighted(rho + TransportDB.Var.g.symbol());
        } else {
            eqRHS.append(rho + TransportDB.Var.g.symbol());
        }
        eqRHS.append(" + ");
        if (extF) {
            eqRHS.appendHighlighted(TransportDB.Var.F.symbol());
        } else {
            eqRHS.append(TransportDB.Var.F.symbol());
        }
        eqns.add(eqRHS);
        // Only the full display continues past momentum; gravity and volume-force fragments return
        // just the two momentum lines.
        if (!gravity && !extF) {
            Equation eq3 = new Equation();
            eq3.append("(" + rhoC + " - " + rhoD + " ) ");
            eq3.append("\\left\\{");
            eq3.append("\\nabla \\cdot{} ");
            eq3.append("\\left[");
            eq3.append(TransportDB.Var.phid.symbol() + "( 1 - " + TransportDB.Var.cd.symbol() + ")" + TransportDB.Var.uslip.symbol());
            // Turbulent diffusion with coefficient Dmd adds a -Dmd grad(phid) term inside the
            // bracket.
            if (turbulence) {
                eq3.append(" - " + TransportDB.Var.Dmd.symbol()).gradient(TransportDB.Var.phid.symbol());
            }
            eq3.append("\\right] + ");
            eq3.fraction(TransportDB.Var.mdc.symbol(), rhoD);
            eq3.append("\\right\\}");
            eq3.append(" + " + TransportDB.Var.rhoc.symbol() + "(\\nabla \\cdot{" + this.velocityName + "})" + " = 0");
            if (eqn) {
                eq3 = eq3.emphasized();
            }
            eqns.add(eq3);
            // The mass-flux line is followed by a line tying phid to the solver's
            // dispersed-fraction variable name.
            Equation eq4 = buildMassFluxTerm(this.velocityName, isTransient, turbulence, eqn, multiphaseInitIC);
            eq4.newLine().append(TransportDB.Var.phid.symbol() + " = " + this.dispersedFractionName);
            eqns.add(eq4);
            Equation eq5 = new Equation();
            // The dispersed flux is phid times the dispersed velocity ud, itself the mixture
            // velocity plus the weighted slip velocity, minus a turbulent-diffusion drift when
            // turbulence is on.
            eq5.append(getDispersedFluxSymbol());
            eq5.append(" = ");
            String ud = TransportDB.Var.ud.symbol();
            eq5.append(" \\phi_\\textrm{d} " + ud);
            eq5.newLine().append(ud + " = ");
            eq5.append(this.velocityName + " + " + "\\left(" + " 1 - " + TransportDB.Var.c_d.symbol() + "\\right )");
            eq5.append(TransportDB.Var.uslip.symbol());
            if (turbulence) {
                eq5.append(" - ").fraction(TransportDB.Var.Dmd.symbol(), TransportDB.Var.phid.symbol());
                eq5.append(" \\nabla " + TransportDB.Var.phid.symbol());
            }
            eqns.add(eq5);
            Equation eq6 = new Equation();
            // The number-density transport uses the same dispersed velocity ud, so it must be
            // built after ud is defined above.
            if (normal) {
                String normalFlux = getNormalFluxSymbol();
                if (isTransient) {
                    eq6.partialDerivative(this.normalName, "t").append(" + ");
                }
                eq6.append("\\nabla \\cdot{}" + normalFlux + " = 0 ");
                if (eqn) {
                    eq6 = eq6.emphasized();
                }
                eq6.newLine().append(normalFlux + " = " + " n " + ud);
                eq6.newLine().append(this.normalName + " = " + this.numberDensityName);
                eqns.add(eq6);
            }
            // k and epsilon equations, then the turbulent viscosity law and pressure tensor; these
            // read kineticEnergyName and dissipationName, which are assigned only when turbulence
            // is true.
            if (turbulence) {
                Equation eq7 = new Equation();
                eq7.append(buildConvectionTerm(this.kineticEnergyName, this.velocityName, isTransient, this.nonStokesFlow, rho));
                eq7.append(" = ");
                eq7.append(TurbulenceTerms.viscousStress(this.kineticEnergyName, TransportDB.Var.sigmak.symbol()));
                eq7.append(" + " + TransportDB.Var.Pk.symbol() + " - " + rho + this.epsilonName);
                if (eqn) {
                    eq7 = eq7.emphasized();
                }
                eqns.add(eq7);
                Equation eq8 = new Equation();
                eq8.append(buildConvectionTerm(this.epsilonName, this.velocityName, isTransient, this.nonStokesFlow, rho));
                eq8.append(" = ");
                eq8.append(TurbulenceTerms.viscousStress(this.epsilonName, TransportDB.Var.sigmaeps.symbol()));
                // Production Ceps1 (epsilon/k) Pk and destruction Ceps2 rho epsilon^2/k.
                eq8.append(" + " + TransportDB.Var.Ceps1.symbol()).fraction(this.epsilonName, this.kineticEnergyName).append(TransportDB.Var.Pk.symbol());
                eq8.append(" - " + TransportDB.Var.Ceps2.symbol() + rho).fraction(this.epsilonName + "^2", this.kineticEnergyName);
                if (eqn) {
                    eq8 = eq8.emphasized();
                }
                eq8.newLine().append(this.epsilonName + " = " + this.dissipationName);
                eqns.add(eq8);
                Equation eq9 = new Equation();
                eq9.append(TurbulenceTerms.viscosityLaw(rho, this.kineticEnergyName, this.epsilonName, false));
                eq9.newLine();
                eq9.append(TurbulenceTerms.pressureTensor(this.velocityName, this.kineticEnergyName, this.epsilonName, false));
                eqns.add(eq9);
            }
            // Inside this branch gravity and extF are already false, so the test reduces to eqn
            // being false: the density and mass-fraction definitions appear only in the plain
            // display.
            if (!(eqn || gravity || extF)) {
                Equation eq10 = new Equation();
                eq10.append(rho + " = " + TransportDB.Var.phic.symbol() + TransportDB.Var.rhoc.symbol() + " + " + TransportDB.Var.phid.symbol() + TransportDB.Var.rhod.symbol());
                eq10.newLine().append(TransportDB.Var.cd.symbol() + " = ");
                eq10.fraction(TransportDB.Var.phid.symbol() + rhoD, rho);
                if (turbulence) {
                    // The turbulent dispersion coefficient is defined as muT over rho times
                    // sigmaT.
                    eq10.newLine().append(TransportDB.Var.Dmd.symbol() + " = ").fraction(TransportDB.Var.muT.symbol(), rho + TransportDB.Var.sigmaT.symbol());
                }
                eqns.add(eq10);
            }
            return eqns;
        }
        return eqns;
    }

    /**
     * Produces "d(phid)/dt + div N = -mdc/rhod"; emphasis, when eqn is set, covers only the left
     * side because it is applied before " = " is appended.
     */
    private Equation buildMassFluxTerm(String VELNNAME, boolean isTransient, boolean turbmodel, boolean eqn, boolean forceApplied) {
        Equation eq = new Equation();
        if (isTransient) {
            eq.partialDerivative(TransportDB.Var.phid.symbol(), "t").append(" + ");
        }
        eq.append("\\nabla \\cdot{}" + getDispersedFluxSymbol());
        if (eqn) {
            eq = eq.emphasized();
        }
        eq.append(" = ");
        Equation rhs = new Equation();
        rhs.append(" - \\,").fraction(TransportDB.Var.mdc.symbol(), TransportDB.Var.rhod.symbol());
        // The mass-transfer feature highlights the whole right-hand side.
        if (forceApplied) {
            return eq.appendHighlighted(rhs);
        }
        return eq.append(rhs);
    }

    /**
     * Builds the transient and convective terms of a transport equation; e.g. transient Stokes
     * flow gives "rho d(var)/dt", steady non-Stokes gives "rho (u.grad) var".
     */
    private Equation buildConvectionTerm(String varName, String velocityName, boolean isTransient, boolean nonStokesFlow, String rhoName) {
        Equation convectionTerm = new Equation();
        if (isTransient) {
            convectionTerm.append(rhoName).partialDerivative(varName, "t");
        }
        if (nonStokesFlow) {
            if (isTransient) {
                convectionTerm.append(" + ");
            }
            convectionTerm.append(rhoName + " ( " + velocityName + "\\cdot{} \\nabla )" + varName);
        }
        // Steady Stokes flow has neither term, so a literal 0 keeps the left side non-empty.
        if (!(isTransient || nonStokesFlow)) {
            convectionTerm.append(" 0 ");
        }
        return convectionTerm;
    }

    /**
     * Reads the pressureName and velocityName fields, so it must run after buildEquations assigns
     * them.
     */
    private Equation buildViscousStressTerm(boolean turbModel, String rhoName) {
        Equation eq = new Equation();
        String dyadIMatrix = "\\,\\mathbf{I} ";
        String viscosityName = TransportDB.Var.mu.symbol();
        // With turbulence the molecular viscosity mu is replaced by the sum mu + muT.
        if (turbModel) {
            viscosityName = "(" + TransportDB.Var.mu.symbol() + " + " + TransportDB.Var.muT.symbol() + ")";
        }
        eq.append(" \\left[ ");
        eq.append(" - " + this.pressureName + dyadIMatrix + " + ");
        eq.append(viscosityName + "\\left( \\nabla " + this.velocityName + " + " + " (\\nabla " + this.velocityName + ")^T" + "\\right)");
        eq.append(" \\right] ");
        return eq;
    }

    /**
     * Shared by the dispersed-phase transport line and the flux definition so both render the same
     * symbol.
     */
    public static String getDispersedFluxSymbol() {
        return "\\mathbf{ " + TransportDB.Var.N.symbol() + "}" + " _{\\phi_\\textrm{d}} ";
    }

    /**
     * Subscript n marks the flux of the number-density variable in its transport equation.
     */
    public static String getNormalFluxSymbol() {
        return "\\mathbf{ " + TransportDB.Var.N.symbol() + "}" + " _{\\textrm{n}} ";
    }
}
