/*
 * Builds the typeset equations shown for a discrete-velocity kinetic gas model, assembling symbol
 * strings into Equation objects and handing them to setEquations. The two-argument constructor
 * produces the domain set: the relaxation-form Boltzmann equation, the moment sums for number
 * density, density and velocity, the equilibrium links, and the equilibrium distribution. The
 * order of that distribution's expansion comes from the model's TransitionalFlowProperties
 * settings. The three-argument constructor instead builds only the equations for one physics
 * feature, chosen by comparing its feature ID string with resource names. Both constructors first
 * check whether the study includes a transient analysis, which decides whether a time-derivative
 * term appears.
 */
package com.zentaria.transport.equations;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Equation;
import com.zentaria.applapi.EquationSet;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.analysis.AnalysisID;
import com.zentaria.model.analysis.ComAnalysisID;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.util.MflDB;
import com.zentaria.transport.util.TransportDB;

import java.util.Vector;

public class DiscreteVelocityEquations extends EquationSet {

    /**
     * Symbol strings are resolved once per instance from the symbol tables; field initializers run
     * before either constructor body, so initEquations and addFeatureEquations can use them.
     */
    String R = PhysicalConstantID.UNIVERSAL_GAS_CONSTANT.symbol();
    String Na = PhysicalConstantID.AVOGADRO_CONSTANT.symbol();
    String T = PhysicalQuantityID.TEMPERATURE.varName();
    String f_i = MflDB.Var.f.symbol() + "_{i}";
    String F = PhysicsDB.Var.F.symbol();
    String rho = TransportDB.Var.rho.symbol();
    String p = TransportDB.Var.p.symbol();
    String tau = MflDB.Var.tau.symbol();
    /**
     * Set in both constructors before any equations are built; only initEquations reads it.
     */
    private boolean transientAnalysis;
    /**
     * Velocity of the i-th discrete direction, written as a bold literal rather than taken from a
     * symbol table.
     */
    String xi = "\\mathbf{\\xi_{i}}";

    public DiscreteVelocityEquations(AppContext appContext, StudyFeature sf) {

        // The transient flag must be computed before initEquations, which reads it to choose the
        // form of the Boltzmann equation.
        Physics moden = appContext.getModelApplMode();
        transientAnalysis = PhysicalQuantityNames.hasAnalysis((AppContext) moden.getApp(), sf, moden,
                new AnalysisID[]{ComAnalysisID.Transient});
        initEquations(appContext, sf);
    }

    public DiscreteVelocityEquations(AppContext appContext, StudyFeature sf, PhysicsFeature single) {

        Physics moden = appContext.getModelApplMode();
        transientAnalysis = PhysicalQuantityNames.hasAnalysis((AppContext) moden.getApp(), sf, moden,
                new AnalysisID[]{ComAnalysisID.Transient});
        // Unlike the other constructor, no domain equations are built here; the instance carries
        // only the feature's equations.
        addFeatureEquations(appContext, single);
    }

    /**
     * Builds the domain equations.
     */
    private void initEquations(AppContext appContext, StudyFeature sf) {

        Vector<Equation> eqs = new Vector<Equation>();

        Equation eq = new Equation();

        Equation boltzmann = new Equation();

        // In a transient study the left side gains the time derivative of f before the streaming
        // term ξ_i·∇f_i; otherwise only the streaming term remains, giving the stationary form.
        if (transientAnalysis == true) {
            boltzmann.beginEquation().partialDerivative(MflDB.Var.f.symbol(), "t").append(" + ").append(xi).dotGradient(f_i);
        } else {
            boltzmann.beginEquation().append(xi).dotGradient(f_i);
        }

        // relaxation towards the equilibrium distribution
        eq = boltzmann;
        // eq aliases boltzmann, so this completes the same object: the right side (f_i − f_i^eq)/τ
        // is appended and the equation is closed with endEquation.
        eq.append(" = ").fraction(f_i + " - " + MflDB.Var.f.symbol() + "_{i}^{eq}", tau).endEquation();
        eqs.add(eq);

        Equation density = new Equation().append(TransportDB.Var.n.symbol() + " = \\sum_{i} f_{i}");

        Equation equilibrium = new Equation().append(rho + " = \\sum_{i}").fraction(F, Na).append(f_i);

        Equation velocity
                = new Equation().append(TransportDB.Var.u.symbol()).append(" = ").fraction(F, Na + rho).append("\\sum_{i}").append(f_i).append(xi);

        // The three moment relations (n as the sum of f_i, ρ as the sum of (F/Na) f_i, and u as
        // F/(Na ρ) times the sum of f_i ξ_i) are chained with newLine into one Equation, so they
        // count as a single entry in the set.
        eqs.add(density.newLine().append(equilibrium).newLine().append(velocity));

        Equation nEquilibrium = new Equation().append(TransportDB.Var.n.symbol() + "_{eq} = " + TransportDB.Var.n.symbol());
        Equation uEquilibrium = new Equation().append(TransportDB.Var.u.symbol() + "_{eq} = " + TransportDB.Var.u.symbol());

        // The equilibrium number density and velocity are set equal to the local moments n and u,
        // and f_i^eq is written in terms of them.
        eqs.add(nEquilibrium.newLine().append(uEquilibrium));
        eqs.add(equilibriumEquation(appContext));

        // The domain set ends up with four entries: Boltzmann equation, moments, equilibrium links
        // and equilibrium distribution.
        setEquations(eqs.toArray(new Equation[]{}));
    }

    /**
     * Creates  equations for a feature.
     */
    public void addFeatureEquations(AppContext appContext, PhysicsFeature feature) {

        // Every branch below compares this string with enum constant names, so a feature whose ID
        // matches no branch reaches the final else.
        String type = feature.getApplfeatureID().toString();
        Vector<Equation> eqs = new Vector<Equation>();

        // A feature whose ID equals ApiRes.D gets only an expression for f_i built from the weight
        // w_i and a reference value, then returns early, skipping the boundary equations.
        if (type.equals(VariableDB.ApiRes.D.name())) {
            Equation initial = new Equation();
            String selection = feature.getString(TransportDB.Res.Initialization.name());

            // The three selections scale w_i differently: by n_0 directly, by (Na/F) ρ_0, or by
            // (Na/(R T)) p_0; any other selection leaves eqs empty, so an empty array is set.
            if (selection.equals(TransportDB.Res.InitialNumberDensity.name())) {
                initial.append(f_i + " = ").append(MflDB.Var.w.symbol() + "_{i}" + TransportDB.Var.n.symbol() + "_{0}");
                eqs.add(initial);
            } else if (selection.equals(TransportDB.Res.InitialDensity.name())) {
                initial.append(f_i + " = ").append(MflDB.Var.w.symbol() + "_{i}").fraction(Na, F).append(rho + "_{0}");
                eqs.add(initial);
            } else if (selection.equals(TransportDB.Res.InitialPressure.name())) {
                initial.append(f_i + " = ").append(MflDB.Var.w.symbol() + "_{i}").fraction(Na, R + T).append(p + "_{0}");
                eqs.add(initial);
            }

            setEquations(eqs.toArray(new Equation[]{}));
            return;
        }

        // Rendered on two lines: f_i equals J times f_i^eq divided by the sum, over directions
        // with positive (ξ_i − u_eq)·a, of −(ξ_i − u_eq)·a f_i^eq; the second line restricts this
        // to directions whose projection is negative.
        Equation maxwell = new Equation().append("f_{i} = ").fraction(MflDB.Var.J.symbol() + " \\cdot{} " + MflDB.Var.f.symbol() + "_{i}^{eq} ",
                "\\sum_{(\\xi_{i} - " + MflDB.Var.ueq.symbol() + ") \\cdot{} " + VariableDB.ApiVar.a.symbol() + ">0 } (-( \\xi_{i} - " + MflDB.Var.ueq.symbol() + " ) \\cdot{} " + VariableDB.ApiVar.a.symbol() + ") " + MflDB.Var.f.symbol() + "_{i}^{eq}").newLine();
        maxwell.append("( \\xi_{i} - " + MflDB.Var.ueq.symbol() + " ) \\cdot{} " + VariableDB.ApiVar.a.symbol() + "<0");
        eqs.add(maxwell);

        // G sums (ξ_i − u_eq)·a times f_i over directions whose projection is positive; the wall,
        // velocity inlet/outlet, outgassing and pump flux expressions reference it.
        Equation maxwellGray = new Equation().append(MflDB.Var.G.symbol() + " = \\sum_{\\xi_{i}} ").append("(( \\xi_{i} - " + MflDB.Var.ueq.symbol() + ") \\cdot{}");
        maxwellGray.append(" " + VariableDB.ApiVar.a.symbol() + ">0) \\cdot{} ").append("(( \\xi_{i} - " + MflDB.Var.ueq.symbol() + ") \\cdot{} " + VariableDB.ApiVar.a.symbol() + ")").append(f_i);
        eqs.add(maxwellGray);

        Equation v = new Equation();
        Equation flux = new Equation();
        Equation nfluid = new Equation();

        // Starts with a line break so that, when appended to nfluid in the StandardP case, the
        // mnst definition lands on its own line.
        Equation eq = new Equation().newLine();

        // This test is separate from the chain below, so a TransitionalFlowProperties feature also
        // falls into that chain's last else and additionally gets u_eq = 0 and J = 0.
        if (type.equals(MflDB.Res.TransitionalFlowProperties.name())) {

            // τ = μ/(ρ c_s²) with c_s = sqrt(RT/M_w), and λ is the ratio of the sum of w_i τ |ξ_i|
            // f_i to the sum of w_i f_i; all three go into one entry.
            Equation tauEq = new Equation().append(tau + " = ").fraction(TransportDB.Var.mu.symbol(), rho + " " + MflDB.Var.csbgk.symbol() + "^2");

            Equation csbgkEq = new Equation().append(MflDB.Var.csbgk.symbol() + " = ").sqrt("RT / M_{w}");

            Equation ulow = new Equation().append("\\sum_{i} w_{i}").append(tau).append("\\left |").append(xi).append("\\right| ").append(f_i);
            Equation uhigh = new Equation().append("\\sum_{i} w_{i}").append(f_i);
            Equation lambdaEq = new Equation().append("\\lambda").append(" = ").fraction(ulow, uhigh);

            eqs.add(tauEq.newLine().append(csbgkEq).newLine().append(lambdaEq));
        }

        if (type.equals(TransportDB.Res.Wall.name())) {
            // For walls J equals G; u_eq is 0 for a stationary wall and the wall velocity for any
            // other selection.
            flux.append(MflDB.Var.J.symbol() + " = " + MflDB.Var.G.symbol());

            String boundaryCondition = feature.getString(TransportDB.Res.BoundaryCondition.name());

            v.append(MflDB.Var.ueq.symbol() + " = ");
            if (boundaryCondition.equals(TransportDB.Res.StationaryWall.name())) {
                v.append("0");
            } else {
                v.append(TransportDB.Var.wallv.symbol());
            }

        } else if (type.equals(TransportDB.Res.Inlet.name()) || type.equals(TransportDB.Res.Outlet.name())) {
            // Inlet and outlet share one block: the Velocity condition prescribes u_eq = U_0·a
            // with J = G, while Pressure, NumberDensity and any other condition take u_eq from the
            // local velocity and evaluate J at p_0, n_0 or ρ_0 respectively.
            v.append(MflDB.Var.ueq.symbol() + " = ");
            String flow_cond = feature.getString(TransportDB.Res.BoundaryCondition.name());
            if (flow_cond.equals(TransportDB.Res.Velocity.name())) {
                v.append("U_{0} \\cdot{} " + VariableDB.ApiVar.a.symbol());
                flux.append(MflDB.Var.J.symbol() + " = " + MflDB.Var.G.symbol());
            } else if (flow_cond.equals(TransportDB.Res.Pressure.name())) {
                v.append(TransportDB.Var.u.symbol());
                flux.append(MflDB.Var.J.symbol() + " = " + MflDB.Var.J.symbol() + "(" + TransportDB.Var.p0.symbol() + ")");
            } else if (flow_cond.equals(TransportDB.Res.NumberDensity.name())) {
                v.append(TransportDB.Var.u.symbol());
                flux.append(MflDB.Var.J.symbol() + " = " + MflDB.Var.J.symbol() + "(" + TransportDB.Var.n0.symbol() + ")");
            } else {
                v.append(TransportDB.Var.u.symbol());
                flux.append(MflDB.Var.J.symbol() + " = " + MflDB.Var.J.symbol() + "(" + TransportDB.Var.rho0.symbol() + ")");
            }
        } else if (type.equals(TransportDB.Res.OutgassingWall.name()) || type.equals(TransportDB.Res.DiffuseFlux.name())) {
            // Outgassing walls add Jout to G, while a diffuse flux uses J_0 directly; both then
            // read the condition defining Jout, and the Directly option leaves that equation
            // empty.
            v.append(MflDB.Var.ueq.symbol() + " = 0");

            String boundaryCondition = feature.getString(TransportDB.Res.BoundaryCondition.name());
            if (type.equals(TransportDB.Res.OutgassingWall.name())) {
                flux.append(MflDB.Var.J.symbol() + " = " + MflDB.Var.G.symbol() + "+" + MflDB.Var.Jout.symbol());
            } else {
                flux.append(MflDB.Var.J.symbol() + " = J_{0}");
            }

            if (boundaryCondition.equals(TransportDB.Res.Directly.name())) {
                // do nothing
            } else if (boundaryCondition.equals(TransportDB.Res.MassFlux.name())) {
                nfluid.append(MflDB.Var.Jout.symbol() + " = ").fraction(Na + TransportDB.Var.Mf.symbol(), F);
            } else if (boundaryCondition.equals(TransportDB.Res.TotalMassFlow.name())) {
                // TotalMassFlow divides by F times the area A as well, unlike the MassFlux form.
                nfluid.append(MflDB.Var.Jout.symbol() + " = ").fraction(Na + TransportDB.Var.tmf.symbol(), F + " " + "A");
            } else {
                // The remaining option gives Jout from a standard flow rate, labelled in cm³/min;
                // the mnst relation R T_st / P_st is appended only when the StandardP definition
                // is selected.
                nfluid.append(MflDB.Var.Jout.symbol()).append(" = ").fraction(TransportDB.Var.sccmmfr.symbol() + F, TransportDB.Var.mnst.symbol() + "A").append("  [1cm^3/min]");

                String pressureConditions = feature.getString(TransportDB.Res.StandardFlowRateDefinedBy.name());
                if (pressureConditions.equals(TransportDB.Res.StandardP.name())) {
                    eq.append(TransportDB.Var.mnst.symbol()).append(" = ").fraction(R + TransportDB.Var.Tst.symbol(), TransportDB.Var.Pst.symbol());
                    nfluid.append(eq);
                }
            }
        } else if (type.equals(TransportDB.Res.Reservoir.name())) {
            // Reservoirs fix u_eq = 0 and put J into nfluid rather than flux, so flux stays empty;
            // J uses (1/(2π F R T))^{1/2} p_0 or (R T/(2π F))^{1/2} n_0, and other selections
            // leave nfluid empty.
            v.append(MflDB.Var.ueq.symbol() + " = 0");

            String selection = feature.getString(TransportDB.Res.BoundaryCondition.name());
            if (selection.equals(TransportDB.Res.Pressure.name())) {
                nfluid.append(MflDB.Var.J.symbol()).append(" = ").append("\\left(").fraction("1", "2 \\pi " + F + R + T).append("\\right)").superscript("1/2").append(TransportDB.Var.p0.symbol());
            } else if (selection.equals(TransportDB.Res.NumberDensity.name())) {
                nfluid.append(MflDB.Var.J.symbol()).append(" = ").append("\\left(").fraction(R + T, "2 \\pi " + F).append("\\right)").superscript("1/2").append(TransportDB.Var.n0.symbol());
            }
        } else if (type.equals(TransportDB.Res.HighVacuumPump.name())) {
            v.append(MflDB.Var.ueq.symbol() + " = 0");

            // Directly subtracts Jpump from G, FractionOfIncidentMolecules scales G by (1 − frac),
            // and any other choice uses the same scaling plus a second line deriving frac from the
            // pumping speed over area A.
            String selection = feature.getString(TransportDB.Res.SpecifyPump.name());
            if (selection.equals(TransportDB.Res.Directly.name())) {
                flux.append(MflDB.Var.J.symbol()).append(" = ").append(MflDB.Var.G.symbol()).append(" - ").append(TransportDB.Var.Jpump.symbol());
            } else if (selection.equals(TransportDB.Res.FractionOfIncidentMolecules.name())) {
                flux.append(MflDB.Var.J.symbol()).append(" = ").append("\\left(").append("1 - ").append(TransportDB.Var.frac.symbol()).append("\\right)").append(MflDB.Var.G.symbol());
            } else {
                flux.append(MflDB.Var.J.symbol()).append(" = ").append("\\left(").append("1 - ").append(TransportDB.Var.frac.symbol()).append("\\right)").append(MflDB.Var.G.symbol()).newLine();
                flux.append(TransportDB.Var.frac.symbol()).append(" = ").append("\\left(").fraction("2 \\pi " + F, R + T).append("\\right)").superscript("1/2").fraction(TransportDB.Var.pspeed.symbol(), "A");
            }
        } else {
            // Features matching no branch still get explicit zero u_eq and J.
            v.append(MflDB.Var.ueq.symbol() + " = 0");
            flux.append(MflDB.Var.J.symbol() + " = 0");
        }

        // All three entries are added even when empty, so a feature set always has three equations
        // in the same positions: u_eq, flux, then the extra relation.
        eqs.add(v);
        eqs.add(flux);
        eqs.add(nfluid);
        setEquations(eqs.toArray(new Equation[]{}));
    }

    /**
     * @return Equation for the equilibrium distribution.
     */
    private Equation equilibriumEquation(AppContext appContext) {

        // The expansion order comes from the model-level TransitionalFlowProperties parameter
        // SpecifyEquilibriumFunction, not from a feature; it is compared with FirstOrder and
        // SecondOrder, and any other value selects the highest order.
        String order = appContext.getModelApplProp(MflDB.Res.TransitionalFlowProperties.name()).getParamValue(MflDB.Res.SpecifyEquilibriumFunction.name()).getString();

        String u = MflDB.Var.ueq.symbol();

        Equation equilibrium = new Equation();

        Equation uO1 = new Equation();
        // Each term is built once as its own Equation and concatenated in for the chosen order, so
        // uO1, uO2 and ueq_ueq are shared by several branches.
        uO1.fraction(xi + " \\cdot{} " + u, MflDB.Var.csbgk.symbol() + "^2");

        Equation uO2 = new Equation();
        uO2.fraction("( " + xi + " \\cdot{} " + u + " )^2", "2 " + MflDB.Var.csbgk.symbol() + "^4");

        Equation ueq_ueq = new Equation();
        ueq_ueq.fraction(u + " \\cdot{} " + u, "2 " + MflDB.Var.csbgk.symbol() + "^2");

        Equation uO3 = new Equation();
        uO3.fraction(xi + " \\cdot{} " + u, "6 " + MflDB.Var.csbgk.symbol() + "^2");

        Equation uO4 = new Equation();
        uO4.fraction("( " + xi + " \\cdot{} " + u + " )^2", MflDB.Var.csbgk.symbol() + "^4");

        Equation uO4a = new Equation();
        uO4a.fraction("3 " + u + " \\cdot \\mathbf{ " + u + " }", MflDB.Var.csbgk.symbol() + "^2");

        equilibrium.append(MflDB.Var.f.symbol() + "_{i}^{eq} = ").append("n_{eq} w_{i}");

        // Every branch opens \left( here, and the single \right) at the end closes it; a new order
        // must open it too, or the expression is unbalanced.
        if (order.equals(MflDB.Res.FirstOrder.name())) {
            equilibrium.append("\\left( ");
            equilibrium.append(" 1 + " + uO1);
        } else if (order.equals(MflDB.Res.SecondOrder.name())) {
            equilibrium.append("\\left( ");
            equilibrium.append(" 1 + " + uO1);
            equilibrium.append(" + " + uO2);
            equilibrium.append(" - " + ueq_ueq);
        } else {
            // The highest order adds uO3 multiplying its own bracketed difference of uO4 and uO4a,
            // whose inner \left( and \right) pair is balanced within this branch.
            equilibrium.append("\\left( ");
            equilibrium.append(" 1 + " + uO1);
            equilibrium.append(" + " + uO2);
            equilibrium.append(" - " + ueq_ueq);
            equilibrium.append(" + " + uO3);
            equilibrium.append(" \\left(");
            equilibrium.append(uO4);
            equilibrium.append(" - " + uO4a);
            equilibrium.append(" \\right) ");
        }

        equilibrium.append(" \\right)");

        return equilibrium;
    }
}
