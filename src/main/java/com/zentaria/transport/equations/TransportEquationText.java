/*
 * Assembles the displayed equation text for one species transport balance as a series of
 * EquationExpression lines added to the EquationDisplay base. Both constructors check whether the
 * study has stationary or transient analyses, whether the ConvectiveTerm property equals Var.cons,
 * and whether the physical quantity is a mass concentration. The four-argument constructor then
 * compares the physics feature ID string with Res names to pick lines: domain features get the
 * balance, P1/P2 definitions and the flux definition, reaction and source features get the balance
 * with a highlighted term, and outflow and volatilization features get boundary conditions.
 * divergenceTerm reads hasReactions and hasSource, so those flags must be set before it is called.
 */
package com.zentaria.transport.equations;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.EquationExpression;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.analysis.AnalysisID;
import com.zentaria.model.analysis.ComAnalysisID;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.MassTransportDB.Res;
import com.zentaria.transport.util.MassTransportDB.Var;

public class TransportEquationText
extends EquationDisplay {
    /**
     * Appended after base symbols such as N to index them per species; shared by the constructors
     * and fluxDefinition.
     */
    private static String indexSuffix = "_{i}";
    /**
     * divergenceTerm, capacityFactor and secondPhaseTerm receive this value as a parameter that
     * shadows the field, while fluxDefinition reads the field directly.
     */
    private static String concentrationSymbol = "c_{i}";
    /**
     * Set only by the four-argument constructor for a reactions feature; when true, divergenceTerm
     * highlights R instead of appending it plainly. It stays false in the three-argument
     * constructor.
     */
    private boolean hasReactions = false;
    private boolean hasSource = false;
    /**
     * Both divergenceTerm and fluxDefinition write this symbol, so the balance line and the flux
     * line name the same flux.
     */
    private String fluxSymbol = "\\mathbf{\\Gamma}_{i}";

    /**
     * Produces two lines: the balance without emphasis or highlighted terms, since both flags are
     * still false, and a line giving the coefficients as f of the chosen symbol. In a transient
     * study the second line reads P1,i, P2,i = f(symbol); otherwise it is only f(symbol).
     */
    public TransportEquationText(AppContext context, StudyFeature studyFeature, IPhysicalQuantity phys) {
        Physics appl = context.getModelApplMode();
        boolean isStationary = PhysicalQuantityNames.hasAnalysis((AppContext) appl.getApp(), studyFeature, appl, new AnalysisID[]{ComAnalysisID.Stationary});
        boolean isTransient = PhysicalQuantityNames.hasAnalysis((AppContext) appl.getApp(), studyFeature, appl, new AnalysisID[]{ComAnalysisID.Transient});
        // convectionOn is true only when the ConvectiveTerm parameter value equals the name of
        // Var.cons; then divergenceTerm drops its u·∇c term and fluxDefinition drops the u c term
        // from its middle part.
        boolean convectionOn = context.getModelApplProp(Res.ConvectiveTerm.name()).getParamValue(Res.ConvectiveTerm.name()).get().equals(Var.cons.name());
        String string = new String();
        // Mass concentration picks the theta_s symbol and any other quantity picks epsilon; the
        // result only feeds the f( ) argument below.
        string = PhysicalQuantityID.MASSCONCENTRATION.hasSameID(phys) ? Var.thetas.symbol() : Var.epsilon.symbol();
        this.addEquation(this.divergenceTerm(concentrationSymbol, indexSuffix, isStationary, isTransient, convectionOn, false));
        EquationExpression diffusionText = new EquationExpression();
        if (isTransient) {
            diffusionText.append("\\mathrm{P}_{1,i}\\;, \\;\\; \\mathrm{P}_{2,i} = ");
        }
        diffusionText.append(new StringBuilder().append("\\mathrm{f}( ").append(string).append(" ) ").toString());
        this.addEquation(diffusionText);
    }

    /**
     * Each if block compares the feature ID string with one or two Res names, and the blocks run
     * independently in the order shown.
     */
    public TransportEquationText(StudyFeature studyFeature, PhysicsFeature physicsFeature, AppContext context, IPhysicalQuantity phys) {
        Physics appl = context.getModelApplMode();
        boolean isStationary = PhysicalQuantityNames.hasAnalysis((AppContext) appl.getApp(), studyFeature, appl, new AnalysisID[]{ComAnalysisID.Stationary});
        boolean isTransient = PhysicalQuantityNames.hasAnalysis((AppContext) appl.getApp(), studyFeature, appl, new AnalysisID[]{ComAnalysisID.Transient});
        boolean convectionOn = context.getModelApplProp(Res.ConvectiveTerm.name()).getParamValue(Res.ConvectiveTerm.name()).get().equals(Var.cons.name());
        String string = new String();
        boolean hasMassConcentration = false;
        boolean hasEpsilon = false;
        // Exactly one of hasMassConcentration and hasEpsilon ends up true, which fluxDefinition
        // relies on when it picks a free-flow diffusivity.
        if (PhysicalQuantityID.MASSCONCENTRATION.hasSameID(phys)) {
            string = Var.thetas.symbol();
            hasMassConcentration = true;
        } else {
            string = Var.epsilon.symbol();
            hasEpsilon = true;
        }
        boolean hasMobileLiquidImmobileSolidAndGas = physicsFeature.getApplfeatureID().toString().equals(Res.MobileLiquidImmobileSolidAndGas.name());
        // Two different Res names both count as the mobile-liquid case.
        boolean hasMobileLiquid = physicsFeature.getApplfeatureID().toString().equals(Res.MobileFluidImmobileSolid.name())
                || physicsFeature.getApplfeatureID().toString().equals(Res.MobileLiquidImmobileSolid.name());
        boolean isFreeFlow = physicsFeature.getApplfeatureID().toString().equals(Res.FreeFlow.name());
        // Domain features get the balance with its left side emphasised, then P1 and P2
        // definitions only for a transient study, then the flux definition. In a stationary study
        // the balance has no P terms, so their definitions are left out as well.
        if (isFreeFlow || hasMobileLiquid || hasMobileLiquidImmobileSolidAndGas) {
            this.addEquation(this.divergenceTerm(concentrationSymbol, indexSuffix, isStationary, isTransient, convectionOn, true));
            if (isTransient) {
                EquationExpression capText = new EquationExpression().append("\\mathrm{P}_{1,i} = ");
                capText.appendExpression(this.capacityFactor(concentrationSymbol, indexSuffix, string, isStationary, isTransient, convectionOn, isFreeFlow, hasMobileLiquid, hasMobileLiquidImmobileSolidAndGas));
                this.addEquation(capText);
                EquationExpression secondPhase = new EquationExpression().append("\\mathrm{P}_{2,i} = ");
                secondPhase.appendExpression(this.secondPhaseTerm(concentrationSymbol, indexSuffix, string, isStationary, isTransient, convectionOn, isFreeFlow, hasMobileLiquid, hasMobileLiquidImmobileSolidAndGas));
                this.addEquation(secondPhase);
            }
            this.addEquation(this.fluxDefinition(convectionOn, isFreeFlow, hasMobileLiquid, hasMassConcentration, hasEpsilon));
        }
        if (physicsFeature.getApplfeatureID().toString().equals(Res.Reactions.name())) {
            // The flag has to be set before divergenceTerm runs; otherwise R would be appended
            // without highlighting.
            this.hasReactions = true;
            this.addEquation(this.divergenceTerm(concentrationSymbol, indexSuffix, isStationary, isTransient, convectionOn, false));
        }
        if (physicsFeature.getApplfeatureID().toString().equals(Res.SpeciesSource.name())
                || physicsFeature.getApplfeatureID().toString().equals(Res.SoluteSource.name())) {
            // Set before divergenceTerm runs so that S_i comes out highlighted.
            this.hasSource = true;
            this.addEquation(this.divergenceTerm(concentrationSymbol, indexSuffix, isStationary, isTransient, convectionOn, false));
        }
        // Outflow line: - a·N_i, followed by a highlighted - a·(u c_i) only when convectionOn,
        // then = 0.
        if (physicsFeature.getApplfeatureID().toString().equals(Res.Outflow.name())) {
            EquationExpression boundaryText = new EquationExpression();
            boundaryText.append(new StringBuilder().append(" - ").append(VariableDB.ApiVar.a.symbol()).append("\\cdot{} ").append(Var.N.symbol()).append(indexSuffix).toString());
            if (convectionOn) {
                boundaryText.append(" - ").appendHighlighted(new StringBuilder().append(VariableDB.ApiVar.a.symbol()).append("\\cdot{} (").append(Var.u.symbol()).append(concentrationSymbol).append(" ) ").toString());
            }
            boundaryText.append(" = 0");
            this.addEquation(boundaryText);
        }
        // Unlike outflow, the a·(u c_i) term is added here whatever convectionOn is and without
        // highlighting, and the right side is the grouped -DG/d (kG c_i - cGatm) expression.
        if (physicsFeature.getApplfeatureID().toString().equals(Res.NoFlowBoundaryVolatilization.name())) {
            EquationExpression boundaryText = new EquationExpression();
            boundaryText.append(new StringBuilder().append(" - ").append(VariableDB.ApiVar.a.symbol()).append("\\cdot{} ").append(Var.N.symbol()).append(indexSuffix).toString());
            boundaryText.append(" + ").append(new StringBuilder().append(VariableDB.ApiVar.a.symbol()).append("\\cdot{} (").append(Var.u.symbol()).append(concentrationSymbol).append(" ) ").toString());
            boundaryText.append(" = ");
            boundaryText.beginGroup();
            boundaryText.append("-").appendFraction(Var.DG.symbol(), Var.d.symbol())
                    .append(new StringBuilder().append(" ( ").append(Var.kG.symbol()).append(concentrationSymbol).append(" - ").append(Var.cGatm.symbol()).append(" )").toString());
            boundaryText.endGroup();
            this.addEquation(boundaryText);
        }
        // Uses the same grouped volatilization term, but the convective part moves to the right
        // side and uses c0 instead of c_i.
        if (physicsFeature.getApplfeatureID().toString().equals(Res.FlowBoundaryVolatilization.name())) {
            EquationExpression boundaryText = new EquationExpression();
            boundaryText.append(new StringBuilder().append(" - ").append(VariableDB.ApiVar.a.symbol()).append("\\cdot{} ").append(Var.N.symbol()).append(indexSuffix).toString());
            boundaryText.append(" = ");
            boundaryText.beginGroup();
            boundaryText.append(new StringBuilder().append("- ").append(VariableDB.ApiVar.a.symbol()).append("\\cdot{} (").append(Var.u.symbol()).append(Var.c0.symbol()).append(" ) ").toString());
            boundaryText.append(" - ").appendFraction(Var.DG.symbol(), Var.d.symbol())
                    .append(new StringBuilder().append(" ( ").append(Var.kG.symbol()).append(concentrationSymbol).append(" - ").append(Var.cGatm.symbol()).append(" )").toString());
            boundaryText.endGroup();
            this.addEquation(boundaryText);
        }
    }

    // Builds the species balance; reaction and source terms are highlighted when the matching feature is shown.
    private EquationExpression divergenceTerm(String concentrationSymbol, String n, boolean stationary, boolean isTransient, boolean convection, boolean emphasizeLeftSide) {
        // Example: transient, convection false, no emphasis and both flags false gives P1,i
        // ∂c_i/∂t + P2,i + ∇·Γ_i + u·∇c_i = R + S_i.
        EquationExpression term = new EquationExpression();
        if (isTransient) {
            term.append("\\mathrm{P}_{1,i} \\:").appendDerivative(concentrationSymbol, "t").append(" + ");
            term.append("\\mathrm{P}_{2,i}").append("+");
        }
        term.append(new StringBuilder().append(" \\nabla\\cdot{} ").append(this.fluxSymbol).toString());
        if (!convection) {
            term.append(" + ").appendDotGradient(Var.u.symbol(), concentrationSymbol, false);
        }
        // emphasize is applied before "=" is appended, so only the left side is emphasised; the
        // expression it returns replaces term for the appends that follow.
        if (emphasizeLeftSide) {
            term = term.emphasize();
        }
        term.append("=");
        term.append(" ");
        // Both branches return the expression that is assigned back to term, so the later " + "
        // and S_i appends continue on it.
        term = this.hasReactions ? term.appendHighlighted(Var.R.symbol()) : term.append(Var.R.symbol());
        term.append(" + ");
        term = this.hasSource ? term.appendHighlighted(new StringBuilder().append(Var.S.symbol()).append("_{i}").toString()) : term.append(new StringBuilder().append(Var.S.symbol()).append("_{i}").toString());
        return term;
    }

    /**
     * Returns the P1 coefficient. The gas branch is tested first and uses Var.theta instead of
     * thetaPhase, adding an av kG term; for a stationary study, or when no domain flag is set, the
     * expression stays empty.
     */
    private EquationExpression capacityFactor(String concentrationSymbol, String xSymbol, String thetaPhase, boolean isStationary, boolean isTransient, boolean convectionOn, boolean isFreeFlow, boolean hasMobileLiquid, boolean hasMobileLiquidImmobileSolidAndGas) {
        EquationExpression capText = new EquationExpression();
        if (isTransient) {
            if (hasMobileLiquidImmobileSolidAndGas) {
                capText.append(new StringBuilder().append(" (").append(Var.theta.symbol()).append(" + ").append(Var.rhob.symbol()).append(Var.KP.symbol()).toString());
                capText.append(new StringBuilder().append(" + ").append(Var.av.symbol()).append(Var.kG.symbol()).append(")").toString());
            } else if (hasMobileLiquid) {
                capText.append(new StringBuilder().append(" (").append(thetaPhase).append(" + ").append(Var.rhob.symbol()).append(Var.KP.symbol()).append(")").toString());
            } else if (isFreeFlow) {
                capText.append("1");
            }
        }
        return capText;
    }

    /**
     * Returns the P2 term, which is 0 for free flow or a non-transient study.
     */
    private EquationExpression secondPhaseTerm(String concentrationSymbol, String n, String thetaPhase, boolean isStationary, boolean isTransient, boolean convectionOn, boolean isFreeFlow, boolean hasMobileLiquid, boolean hasMobileLiquidImmobileSolidAndGas) {
        EquationExpression secondPhase = new EquationExpression();
        if (isTransient) {
            if (hasMobileLiquidImmobileSolidAndGas) {
                // The gas case has two parts: (1-kG) c_i times the time derivative of theta, minus
                // (rhoP cP - kG c_i) times the time derivative of thetaPhase.
                secondPhase.append(new StringBuilder().append("(1-").append(Var.kG.symbol()).append(")").toString()).append(concentrationSymbol).appendDerivative(Var.theta.symbol(), "t");
                secondPhase.append(" - ");
                secondPhase.append(new StringBuilder().append(" ( ").append(Var.rhoP.symbol()).append(Var.cP.symbol()).append(" - ").append(Var.kG.symbol()).append(concentrationSymbol).append(")").toString());
                secondPhase.appendDerivative(thetaPhase, "t");
            } else if (hasMobileLiquid) {
                secondPhase.append(new StringBuilder().append("(").append(concentrationSymbol).append("-").append(Var.cP.symbol()).append(Var.rhoP.symbol()).append(")").toString()).appendDerivative(thetaPhase, "t");
            } else {
                secondPhase.append("0");
            }
        } else {
            secondPhase.append("0");
        }
        // Every path ends with this extra line defining rhoP as rhob over (1 - thetaPhase), even
        // when the term above is 0.
        secondPhase.newLine().append(new StringBuilder().append(Var.rhoP.symbol()).append(" = ").toString())
                .appendFraction(Var.rhob.symbol(), new StringBuilder().append("(1 - ").append(thetaPhase).append(")").toString());
        return secondPhase;
    }

    /**
     * Builds N_i = Γ_i [+ u c_i] = - diffusion + u c_i. Example: free flow with epsilon and
     * isConvectionOn false gives N_i = Γ_i + u c_i = - DF∇c_i + u c_i.
     */
    private EquationExpression fluxDefinition(boolean isConvectionOn, boolean isFreeFlow, boolean hasMobileLiquid, boolean hasMassConcentration, boolean hasEpsilon) {
        EquationExpression rft = new EquationExpression();
        rft.append(new StringBuilder().append(Var.N.symbol()).append(indexSuffix).append(" = ").append(this.fluxSymbol).toString());
        if (!isConvectionOn) {
            rft.append(new StringBuilder().append(" + ").append(Var.u.symbol()).append(concentrationSymbol).append(" ").toString());
        }
        rft.append(" = - ");
        // In free flow the diffusion symbol depends on the quantity: DF for epsilon and DL for
        // mass concentration; if neither flag were set, only "- " would come before the convective
        // term.
        if (isFreeFlow) {
            if (hasEpsilon) {
                rft.append(new StringBuilder().append(Var.DF.symbol()).append("\\nabla ").append(concentrationSymbol).toString());
            } else if (hasMassConcentration) {
                rft.append(new StringBuilder().append(Var.DL.symbol()).append("\\nabla ").append(concentrationSymbol).toString());
            }
        } else {
            // Features other than free flow use the sum of the DD and De symbols in front of the
            // gradient.
            rft.append(new StringBuilder().append("(").append(Var.DD.symbol()).append("+").append(Var.De.symbol()).append(")\\nabla ").append(concentrationSymbol).toString());
        }
        // Appended whatever isConvectionOn is; only the middle Γ_i part leaves out u c_i when it
        // is true.
        rft.append(new StringBuilder().append(" + ").append(Var.u.symbol()).append(concentrationSymbol).toString());
        return rft;
    }

}
