/*
 * Builds the displayed equations for an electrolyte model. The four-argument constructor assembles
 * the domain set: the species flux divergence, the charge divergence and, unless definitions are
 * skipped, the charge balance, species flux definition and Nernst–Planck current flux. The
 * three-argument constructor adds the boundary equations whose resource names match a given
 * physics feature. Both constructors first write the electric potential name into a static field
 * that nernstPlanckFlux reads, so that assignment must come before the helpers are called.
 */
package com.zentaria.transport.equations;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.EquationBuilder;
import com.zentaria.applapi.EquationList;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.model.analysis.AnalysisID;
import com.zentaria.model.analysis.ComAnalysisID;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.MassTransportDB;

public class ElectrolyteEquations extends EquationList {
    private static String indexSubscript = "_{i}";
    private static String concentrationSymbol = "c" + ElectrolyteEquations.indexSubscript;
    /**
     * Shared by every instance and overwritten by each constructor from its own context, so the
     * last constructed list decides the name that nernstPlanckFlux uses.
     */
    private static String potential;
    /**
     * Assigned once in the static initializer, so it is already set before any static builder such
     * as chargeDivergence runs.
     */
    private static String faradayConstant;

    public ElectrolyteEquations() {
    }

    /**
     * Stationary and transient are tested separately against the study, so a study can match
     * neither. When highlighted is true, the charge divergence and charge balance are marked; the
     * flux divergence receives the flag directly.
     */
    public ElectrolyteEquations(AppContext context, StudyFeature studyFeature, boolean highlighted, boolean skipDefinitions) {
        potential = PhysicalQuantityNames.getQuantityName(context, PhysicalQuantityID.ELECTRICPOTENTIAL, new String[0]);
        Physics physics = context.getModelApplMode();
        boolean stationary = PhysicalQuantityNames.isStudyOfType((AppContext)physics.getApp(), studyFeature, physics, new AnalysisID[]{ComAnalysisID.Stationary});
        boolean isTransient = PhysicalQuantityNames.isStudyOfType((AppContext)physics.getApp(), studyFeature, physics, new AnalysisID[]{ComAnalysisID.Transient});
        // The convective form counts as conservative only when the ConvectiveTerm parameter equals
        // the cons name exactly; any other value renders the non-conservative form.
        boolean conservative = context.getModelApplProp(MassTransportDB.Res.ConvectiveTerm.name()).getParamValue(MassTransportDB.Res.ConvectiveTerm.name()).get().equals(MassTransportDB.Var.cons.name());
        this.add(SpeciesFluxEquations.fluxDivergence(potential, stationary, isTransient, conservative, true, true, highlighted, skipDefinitions));
        this.add(chargeDivergence(concentrationSymbol, indexSubscript, potential, stationary, isTransient, conservative, highlighted));
        EquationBuilder equation;
        // With skipDefinitions set, only the two divergence equations are added, and the shared
        // potential name is still updated.
        if (!skipDefinitions) {
            equation = chargeBalance(concentrationSymbol, indexSubscript, conservative);
            if (highlighted) {
                this.add(equation.highlight());
            } else {
                this.add(equation);
            }

            this.add(SpeciesFluxEquations.speciesFluxDefinition(true, true, false, potential));
            equation = new EquationBuilder();
            // Passes true so the flux definition reads N = F Σ z(...) with no leading normal-dot
            // prefix.
            equation.append(molarFluxVector() + "= ").append(this.nernstPlanckFlux(true));
            this.add(equation);
        }

    }

    /**
     * Each test compares the feature's ID string with a resource name, and each match adds one
     * equation. A feature named "Pair" plus the electric potential name matches both the
     * insulation test and the potential test, so it gets a zero-flux equation and a potential
     * equation. A feature that matches no test leaves the list empty.
     */
    public ElectrolyteEquations(StudyFeature studyFeature, PhysicsFeature physicsFeature, AppContext context) {
        potential = PhysicalQuantityNames.getQuantityName(context, PhysicalQuantityID.ELECTRICPOTENTIAL, new String[0]);
        // Overridable, so a subclass changes which "Pair" feature name triggers the insulation and
        // potential equations.
        String potentialFeature = this.electricPotentialName();
        EquationBuilder equation;
        if (physicsFeature.getApplfeatureID().toString().equals(MassTransportDB.Res.CurrentDensity.name())) {
            equation = new EquationBuilder();
            equation.append(" - " + MassTransportDB.Var.n.symbol() + " \\cdot {}" + molarFluxVector());
            equation.append(" = ").appendHighlighted(MassTransportDB.Var.i0.symbol());
            this.add(equation);
        }

        if (physicsFeature.getApplfeatureID().toString().equals(MassTransportDB.Res.ElectricInsulation.name()) || physicsFeature.getApplfeatureID().toString().equals("Pair" + potentialFeature)) {
            equation = new EquationBuilder();
            equation.append(" - " + MassTransportDB.Var.n.symbol() + " \\cdot {}" + molarFluxVector());
            equation.append(" = 0");
            this.add(equation);
        }

        if (physicsFeature.getApplfeatureID().toString().equals(MassTransportDB.Res.ElectricPotential.name()) || physicsFeature.getApplfeatureID().toString().equals("Pair" + potentialFeature)) {
            equation = this.potentialDefinition(potential);
            this.add(equation.highlight());
        }

        // Sets the jump of the normal flux between the two sides of a pair equal to the boundary
        // current symbol.
        if (physicsFeature.getApplfeatureID().toString().equals(MassTransportDB.Res.CurrentDiscontinuity.name()) || physicsFeature.getApplfeatureID().toString().equals("Pair" + MassTransportDB.Res.CurrentDiscontinuity.name())) {
            equation = new EquationBuilder();
            equation.append(" - " + MassTransportDB.Var.n.symbol() + " \\cdot ");
            equation.append("(\\mathbf{N}_1^V - \\mathbf{N}_2^V) = " + MassTransportDB.Var.i0.symbol());
            this.add(equation);
        }

    }

    /**
     * Produces ∇·N = F Σ z R, with the Faraday symbol taken from the static field.
     */
    protected static EquationBuilder chargeDivergence(String concentration, String subscript, String potentialName, boolean stationary, boolean isTransient, boolean conservative, boolean highlighted) {
        EquationBuilder equation = new EquationBuilder();
        equation.append(" \\nabla \\cdot{}" + molarFluxVector());
        if (highlighted) {
            equation.highlight();
        }

        equation.append("=");
        equation.append(faradayConstant + " \\sum_{i}" + MassTransportDB.Var.z.symbol() + MassTransportDB.Var.R.symbol());
        return equation;
    }

    /**
     * With concentration "c_{i}" this yields "\sum_{i} z c_{i}=0", where z is the charge-number
     * symbol.
     */
    protected static EquationBuilder chargeBalance(String concentration, String subscript, boolean conservative) {
        EquationBuilder equation = new EquationBuilder();
        equation.append(" \\sum_{i}").append(MassTransportDB.Var.z.symbol()).append(concentration).append("=0");
        return equation;
    }

    protected EquationBuilder potentialDefinition(String potentialName) {
        return new EquationBuilder().append(potentialName + " = " + MassTransportDB.Var.V0.symbol());
    }

    /**
     * Passing false prefixes "- n ·" so the same sum can serve as a boundary normal flux. The
     * concentration and potential come from the static fields, not from arguments.
     */
    protected EquationBuilder nernstPlanckFlux(boolean withoutNormal) {
        EquationBuilder flux = new EquationBuilder();
        if (!withoutNormal) {
            flux.append(" - " + MassTransportDB.Var.n.symbol() + " \\cdot {}");
        }

        flux.append(faradayConstant + " \\sum_{i}" + MassTransportDB.Var.z.symbol());
        flux.append("( - " + MassTransportDB.Var.D.symbol() + " \\nabla " + concentrationSymbol);
        flux.append(" - " + MassTransportDB.Var.z.symbol() + MassTransportDB.Var.um.symbol() + " F " + concentrationSymbol + " \\nabla " + potential + " ) ");
        return flux;
    }

    /**
     * Returns a new String on each call; callers only concatenate it.
     */
    protected static String molarFluxVector() {
        return new String("\\mathbf{N}^V ");
    }

    protected String electricPotentialName() {
        return MassTransportDB.Res.ElectricPotential.name();
    }

    static {
        // String.replace is literal here, so it removes the display-math delimiters "\[" and "\]"
        // and leaves a symbol that can be embedded inline.
        faradayConstant = PhysicalConstantID.FARADAY_CONSTANT.symbol().replace("\\[", "").replace("\\]", "");
    }
}
