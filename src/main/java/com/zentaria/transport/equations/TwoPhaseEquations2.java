/*
 * Builds the displayed equations for a two-phase liquid–gas flow. buildEquations reads context
 * properties, stores quantity names in instance fields that the private helpers read, and renders
 * liquid momentum, mixture continuity, gas continuity, gas flux with slip velocity and,
 * optionally, interfacial number density transport and k-ε turbulence. buildEquations must
 * therefore run before viscousStressTerm so that the pressure name is set. The feature constructor
 * renders only the equation where a feature's term appears, with that term highlighted.
 */
package com.zentaria.transport.equations;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.EquationBuilder;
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

public class TwoPhaseEquations2 extends EquationList {
    private String pressure;
    private String liquidVelocity = "\\,\\mathbf{u}_{\\textrm{l}}";
    private String velocity;
    private String gasVelocity = "\\,\\mathbf{u}_{\\textrm{g}}";
    private String turbulentEnergy;
    private String epsilon = "\\epsilon";
    private String dissipationRate;
    /**
     * Volume-fraction symbols that are concatenated in front of densities, so phil·rhol reads as
     * the liquid phase mass per volume.
     */
    private String liquidPhase = TransportDB.Var.phil.symbol();
    private String gasPhase = TransportDB.Var.phig.symbol();
    private String effectiveGasDensity;
    private String normal = "n";
    private String numberDensity;
    /**
     * True when convective terms are shown; it is passed as convectionTerm's convective flag.
     */
    private boolean stokesOff;

    /**
     * Full equation set with no feature-specific highlighting.
     */
    public TwoPhaseEquations2(AppContext context, StudyFeature studyFeature, boolean highlighted) {
        this.add(this.buildEquations(context, studyFeature, highlighted, false, false, false));
    }

    /**
     * The three tests are independent string comparisons of the feature ID. Gravity and volume
     * force reuse buildEquations, which then returns after the momentum equation. Mass transfer
     * renders only gas continuity, with its source highlighted.
     */
    public TwoPhaseEquations2(AppContext context, StudyFeature studyFeature, PhysicsFeature physicsFeature) {
        EquationList equations;
        if (physicsFeature.getApplfeatureID().toString().equals(TransportDB.Res.Gravity.name())) {
            equations = this.buildEquations(context, studyFeature, false, true, false, false);
            this.add(equations);
        }

        if (physicsFeature.getApplfeatureID().toString().equals(TransportDB.Res.VolumeForce.name())) {
            equations = this.buildEquations(context, studyFeature, false, false, true, false);
            this.add(equations);
        }

        if (physicsFeature.getApplfeatureID().toString().equals(TransportDB.Res.MassTransfer.name())) {
            Physics physics = context.getModelApplMode();
            EquationBuilder gasContinuity = this.gasMassContinuity(PhysicalQuantityNames.isStudyOfType((AppContext)physics.getApp(), studyFeature, physics, new AnalysisID[]{ComAnalysisID.Transient}), false, true);
            this.add(gasContinuity);
        }

    }

    /**
     * If gravityFeature or volumeForceFeature is set, the list returned holds just the momentum
     * equation. massTransferFeature only changes the highlighting inside gas continuity.
     */
    public EquationList buildEquations(AppContext context, StudyFeature studyFeature, boolean highlighted, boolean gravityFeature, boolean volumeForceFeature, boolean massTransferFeature) {
        EquationList equations = new EquationList();
        this.velocity = EquationBuilder.getQuantityName(context, PhysicalQuantityID.VELOCITY, false, new String[0]);
        this.pressure = EquationBuilder.getQuantityName(context, PhysicalQuantityID.PRESSURE, false);
        this.numberDensity = EquationBuilder.getQuantityName(context, PhysicalQuantityID.NUMBERDENSITY, true);
        this.effectiveGasDensity = EquationBuilder.getQuantityName(context, PhysicalQuantityID.EFFECTIVEGASDENSITY, true);
        Physics physics = context.getModelApplMode();
        boolean isTransient = PhysicalQuantityNames.isStudyOfType((AppContext)physics.getApp(), studyFeature, physics, new AnalysisID[]{ComAnalysisID.Transient});
        // Each option is on only when its property exists and its parameter string is exactly "1";
        // a missing property means off.
        boolean lowGasConcentration = context.getProp(TransportDB.Res.LowGasConcentration.name()) != null && context.getModelApplProp(TransportDB.Res.LowGasConcentration.name()).getParamValue(TransportDB.Res.LowGasConcentration.name()).getString().equals("1");
        boolean solveForInterfacialArea = context.getProp(TransportDB.Res.SolveForInterfacialArea.name()) != null && context.getModelApplProp(TransportDB.Res.SolveForInterfacialArea.name()).getParamValue(TransportDB.Res.SolveForInterfacialArea.name()).getString().equals("1");
        boolean turbulent = false;
        // Turbulent whenever a turbulence property is present and its RANS model is anything but
        // none; with no property, the flow is laminar.
        if (context.hasProp(TransportDB.Res.TurbulenceProperty.name())) {
            turbulent = ((TurbulenceProperty)context.getProp(TransportDB.Res.TurbulenceProperty.name())).getRansModel(context) != TurbModelEnum.RANSModel.none;
        }

        if (turbulent) {
            this.turbulentEnergy = EquationBuilder.getQuantityName(context, PhysicalQuantityID.TURBULENTKINETICENERGY, false);
            this.dissipationRate = EquationBuilder.getQuantityName(context, PhysicalQuantityID.TURBULENTDISSIPATIONRATE, true);
        }

        // Without the Stokes flow property, convection is kept. With it, convection is kept only
        // when the parameter equals "0".
        if (context.hasProp(TransportDB.Res.StokesFlowProp.name())) {
            this.stokesOff = context.getModelApplProp(TransportDB.Res.StokesFlowProp.name()).getParamValue(TransportDB.Res.StokesFlowProp.name()).get().equals("0");
        } else {
            this.stokesOff = true;
        }

        String liquidDensity = TransportDB.Var.rhol.symbol();
        String gasDensity = TransportDB.Var.rhog.symbol();
        new EquationBuilder();
        // For a transient, convective case the left side reads phil·rhol ∂u_l/∂t + phil·rhol
        // (u_l·∇)u_l.
        EquationBuilder momentum = this.convectionTerm(this.liquidVelocity, this.liquidVelocity, isTransient, this.stokesOff, this.liquidPhase + liquidDensity);
        momentum.append(" = ").append("\\nabla \\cdot{}");
        momentum.append(this.viscousStressTerm(turbulent, liquidDensity, lowGasConcentration));
        // Highlighting is applied before the body-force terms are appended. Gravity and volume
        // force are highlighted separately, when those features request them.
        if (highlighted) {
            momentum = momentum.highlight();
        }

        momentum.append(" + ");
        if (gravityFeature) {
            momentum.appendHighlighted(this.liquidPhase + liquidDensity + TransportDB.Var.g.symbol());
        } else {
            momentum.append(this.liquidPhase + liquidDensity + TransportDB.Var.g.symbol());
        }

        momentum.append(" + ");
        if (volumeForceFeature) {
            momentum.appendHighlighted(TransportDB.Var.F.symbol());
        } else {
            momentum.append(TransportDB.Var.F.symbol());
        }

        equations.add(momentum);

        // Only the full set continues past this point; a feature-specific call returns the
        // momentum equation alone.
        if (!gravityFeature && !volumeForceFeature) {
            EquationBuilder equation = new EquationBuilder();
            // Low gas concentration uses a liquid-only divergence constraint. Otherwise mixture
            // mass conservation is written, with a time derivative only in transient studies.
            if (lowGasConcentration) {
                equation.append("\\rho_\\textrm{l}").appendDivergence(this.liquidVelocity).append(" = 0");
            } else {
                if (isTransient) {
                    equation.appendDerivative("", "t").append(" ( " + this.liquidPhase + liquidDensity + " + " + this.gasPhase + gasDensity + " ) + ");
                }

                equation.append("\\nabla \\cdot{} ");
                equation.append(" ( " + this.liquidPhase + " " + liquidDensity + this.liquidVelocity + " + " + this.gasPhase + gasDensity + this.gasVelocity + " ) = 0");
            }

            if (highlighted) {
                equation = equation.highlight();
            }

            equation.newLine().append(this.liquidVelocity + " = " + this.velocity);
            equations.add(equation);
            equation = this.gasMassContinuity(isTransient, highlighted, massTransferFeature);
            equation.newLine().append(this.gasPhase + gasDensity + " = " + this.effectiveGasDensity);
            equations.add(equation);
            // Defines the gas mass flux and sets the gas velocity to the liquid velocity plus
            // slip. In turbulent flow it adds a dispersion term, -μT ∇phig / (rhol·phig).
            equation = new EquationBuilder();
            equation.append(gasFluxDivergence());
            equation.append(" = " + TransportDB.Var.phig.symbol() + TransportDB.Var.rhog.symbol() + TransportDB.Var.u.symbol() + "_\\textrm{g}");
            equation.newLine().append(this.gasVelocity + " = " + this.liquidVelocity + " + " + TransportDB.Var.uslip.symbol());
            if (turbulent) {
                equation.append(" - " + TransportDB.Var.muT.symbol()).appendFraction("\\nabla " + TransportDB.Var.phig.symbol(), liquidDensity + TransportDB.Var.phig.symbol());
            }

            equations.add(equation);
            equation = new EquationBuilder();
            String numberFlux = MultiphaseEquationBuilder.getNormalFluxSymbol();
            // Number density transport, ∂n/∂t + ∇·(flux) = 0 with flux = n u_g, appears only when
            // interfacial area is solved for.
            if (solveForInterfacialArea) {
                if (isTransient) {
                    equation.appendDerivative(this.normal, "t").append(" + ");
                }

                equation.append("\\nabla \\cdot{}" + numberFlux + " = 0 ");
                if (highlighted) {
                    equation = equation.highlight();
                }

                equation.newLine().append(numberFlux + " = " + " n " + this.gasVelocity);
                equation.newLine().append(this.normal + " = " + this.numberDensity);
                equations.add(equation);
            }

            // The k and ε transport equations both use the liquid velocity and density. The
            // bubble-induced source S_k enters k directly and enters ε scaled by C_εbf ε/k.
            if (turbulent) {
                equation = new EquationBuilder();
                equation.append(this.convectionTerm(this.turbulentEnergy, this.liquidVelocity, isTransient, this.stokesOff, liquidDensity));
                equation.append(" = ");
                equation.append(TurbulenceTerms.viscousStress(this.turbulentEnergy, TransportDB.Var.sigmak.symbol()));
                equation.append(" + " + TransportDB.Var.Pk.symbol() + " - " + liquidDensity + this.epsilon);
                equation.append(" + " + TransportDB.Var.S_k.symbol());
                if (highlighted) {
                    equation = equation.highlight();
                }

                equations.add(equation);
                equation = new EquationBuilder();
                equation.append(this.convectionTerm(this.epsilon, this.liquidVelocity, isTransient, this.stokesOff, liquidDensity));
                equation.append(" = ");
                equation.append(TurbulenceTerms.viscousStress(this.epsilon, TransportDB.Var.sigmaeps.symbol()));
                equation.append(" + " + TransportDB.Var.Ceps1.symbol()).appendFraction(this.epsilon, this.turbulentEnergy).append(TransportDB.Var.Pk.symbol());
                equation.append(" - " + TransportDB.Var.Ceps2.symbol() + liquidDensity).appendFraction(this.epsilon + "^2", this.turbulentEnergy);
                if (turbulent) {
                    equation.append(" + " + TransportDB.Var.C_epsbf.symbol() + TransportDB.Var.S_k.symbol()).appendFraction(this.epsilon, this.turbulentEnergy);
                }

                if (highlighted) {
                    equation = equation.highlight();
                }

                equation.newLine().append(this.epsilon + " = " + this.dissipationRate);
                equations.add(equation);
                equation = new EquationBuilder();
                // Closure relations: turbulent viscosity, the turbulent pressure tensor and the
                // bubble source S_k = -C_kbf phig ∇p·u_slip.
                equation.append(TurbulenceTerms.viscosityLaw(liquidDensity, this.turbulentEnergy, this.epsilon, false));
                equation.newLine();
                equation.append(TurbulenceTerms.pressureTensor(this.liquidVelocity, this.turbulentEnergy, liquidDensity, false));
                equation.newLine();
                equation.append(TransportDB.Var.S_k.symbol() + " =  - \\," + TransportDB.Var.C_kbf.symbol() + TransportDB.Var.phig.symbol());
                equation.append(" \\nabla " + this.pressure + " \\cdot{} " + TransportDB.Var.uslip.symbol());
                equations.add(equation);
            }

            return equations;
        } else {
            return equations;
        }
    }

    /**
     * Transient only gives coef ∂var/∂t. Convective only gives coef (u·∇)var. Both terms are
     * joined by " + ". With neither, the term is the literal 0, so the equation never has an empty
     * side.
     */
    private EquationBuilder convectionTerm(String variable, String convectingVelocity, boolean isTransient, boolean convective, String coefficient) {
        EquationBuilder term = new EquationBuilder();
        if (isTransient) {
            term.append(coefficient).appendDerivative(variable, "t");
        }

        if (convective) {
            if (isTransient) {
                term.append(" + ");
            }

            term.append(coefficient + " ( " + convectingVelocity + "\\cdot{} \\nabla )" + variable);
        }

        if (!isTransient && !convective) {
            term.append(" 0 ");
        }

        return term;
    }

    /**
     * Laminar flow without low gas concentration gives [-pI + phil μl(∇u_l + (∇u_l)^T -
     * 2/3(∇·u_l)I)]. Turbulence replaces μl with (μl+μT) and appends -2/3 ρ k I. Low gas
     * concentration drops the 2/3 divergence part. Reads the pressure field, which buildEquations
     * sets.
     */
    private EquationBuilder viscousStressTerm(boolean turbulent, String density, boolean lowGasConcentration) {
        EquationBuilder term = new EquationBuilder();
        String identity = "\\,\\mathbf{I} ";
        String viscosity;
        if (turbulent) {
            viscosity = "(" + TransportDB.Var.mul.symbol() + " + " + TransportDB.Var.muT.symbol() + ")";
        } else {
            viscosity = TransportDB.Var.mul.symbol();
        }

        term.append(" \\left[ ");
        term.append(" - " + this.pressure + identity + " + ");
        term.append(this.liquidPhase + viscosity + "\\left( \\nabla " + this.liquidVelocity + " + " + " (\\nabla " + this.liquidVelocity + ")^T");
        if (!lowGasConcentration) {
            term.append(" - ").appendFraction("2", "3").append(" ( ").appendDivergence(this.liquidVelocity).append(" ) ").append(identity);
        }

        term.append("\\right)");
        if (turbulent) {
            term.append(" - ").appendFraction("2", "3").append(density + " " + this.turbulentEnergy + identity);
        }

        term.append(" \\right] ");
        return term;
    }

    /**
     * The left side is ∂(phig rhog)/∂t + ∇·N in transient studies and ∇·N otherwise. The right
     * side, -mgl, is highlighted when highlightMassTransfer is set.
     */
    private EquationBuilder gasMassContinuity(boolean isTransient, boolean highlighted, boolean highlightMassTransfer) {
        EquationBuilder equation = new EquationBuilder();
        String densityProduct = TransportDB.Var.rhog.symbol() + TransportDB.Var.phig.symbol();
        String subscript = "_ { " + densityProduct + " } ";
        if (isTransient) {
            equation.appendDerivative(this.gasPhase + TransportDB.Var.rhog.symbol(), "t").append(" + ");
        }

        equation.append("\\nabla \\cdot{}" + gasFluxDivergence());
        if (highlighted) {
            equation = equation.highlight();
        }

        equation.append(" = ");
        return highlightMassTransfer ? equation.appendHighlighted("- " + TransportDB.Var.mgl.symbol()) : equation.append("- " + TransportDB.Var.mgl.symbol());
    }

    /**
     * Returns the gas mass flux vector symbol, bold N subscripted by rhog·phig, used both under
     * the divergence and as the left side of its own definition.
     */
    public static String gasFluxDivergence() {
        String densityProduct = TransportDB.Var.rhog.symbol() + TransportDB.Var.phig.symbol();
        String subscript = "_ { " + densityProduct + " } ";
        return "\\mathbf{ " + TransportDB.Var.N.symbol() + "}" + subscript;
    }
}
