/*
 * Builds the displayed equations of a turbulent flow interface as TeX-style markup held in
 * Equation objects and collected into an EquationSet. Both constructors work out whether the
 * interface is bubbly flow and pass the result of createEquations to addAll. createEquations
 * checks the study step's analyses and the interface properties, then stores the
 * dependent-variable names in instance fields. It then appends the momentum, continuity,
 * turbulence transport, wall-distance and post-processing equations. convectionTerm reads the
 * velocity field, so it works only after createEquations has set it. The static stress-tensor
 * builders depend on no instance state.
 */
package com.zentaria.transport.equations;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Equation;
import com.zentaria.applapi.EquationSet;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.model.analysis.AnalysisID;
import com.zentaria.model.analysis.ComAnalysisID;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.model.TurbulenceProperty;
import com.zentaria.transport.util.TransportAnalysisOperationProvider;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.transport.util.TurbModelEnum;

/**
 * This class encapsulates the equations shown for the turbulent flow interfaces.
 */
public class TurbulenceEquations extends EquationSet {

    /**
     * Dependent-variable markup set by createEquations on each call; fields a given model does not
     * assign keep whatever an earlier call stored.
     */
    protected String pressure;
    protected String velocity;
    protected String turbulentKineticEnergy;
    /**
     * Fixed symbols used in the displayed equations in place of dependent-variable names; each is
     * tied to its variable by a closing line such as epsilon = dissipationRate.
     */
    protected static String epsilonSymbol = "\\epsilon";
    protected String dissipationRate;
    protected static String omegaSymbol = "\\omega";
    protected String specificDissipationRate;
    protected static String nuTSymbol = "\\nu^{\\textrm{t}}";
    protected String kinematicViscosity;
    protected String reciprocalLength;
    /**
     * True when convective terms are shown: the StokesFlowProp parameter equals "0", or the
     * property is absent.
     */
    protected boolean stokesFlowOff;

    /**
     * Creates an object with the equations of the interface.
     * @param context the application context
     * @param studyStep the study feature 
     * @param phaseInitStudyStep <code>true</code> if we are creating equations for a phase initialization study step
     */
    public TurbulenceEquations(AppContext context, StudyFeature studyStep, boolean phaseInitStudyStep) {

        // Bubbly flow is detected only by the substring "BubblyFlow" in the interface ID; it
        // switches the stress tensor to liquid-phase density and viscosity symbols.
        boolean isBubbly = context.getModelApplMode().getApplmodeID().contains("BubblyFlow") ? true : false; 
        // Neither the volume force nor the gravity term is highlighted here; phaseInitStudyStep
        // decides whether the body equations are dimmed.
        addAll(createEquations(context, studyStep, phaseInitStudyStep, false, false, isBubbly));
    }

    /**
     * Creates an object with the equations for the given physics feature.
     * @param context the application context
     * @param studyStep the study feature 
     * @param physicsFeature Physics features (Volume Force, Gravity)
     */
    public TurbulenceEquations(AppContext context, StudyFeature studyStep, PhysicsFeature physicsFeature) {

        boolean isBubbly = context.getModelApplMode().getApplmodeID().contains("BubblyFlow") ? true : false; 

        // The feature ID is compared by its string form with the resource names. A feature that is
        // neither Volume Force nor Gravity adds no equations.
        if (physicsFeature.getApplfeatureID().toString().equals(TransportDB.Res.VolumeForce.name())) {
            // With volumeForce set, createEquations returns only the momentum equation, with F
            // highlighted, because the rest is skipped when a feature term is highlighted.
            addAll(createEquations(context, studyStep, false, true, false, isBubbly));
        }
        if (physicsFeature.getApplfeatureID().toString().equals(TransportDB.Res.Gravity.name())) {
            addAll(createEquations(context, studyStep, false, false, true, isBubbly));
        }
    }

    /**
     * Builds the equations for the analyses of the given study step.
     * Returns <code>null</code> for a transient initialization analysis.
     * @param context the application context
     * @param studyStep the study feature 
     * @param phaseInitStudyStep <code>true</code> if we are creating equations for a phase initialization study step
     * @param volumeForce <code>true</code> to highlight the volume force term
     * @param gravity <code>true</code> to highlight the gravity term
     * @param isBubbly <code>true</code> for a bubbly flow interface
     */
    public EquationSet createEquations(AppContext context, 
            StudyFeature studyStep, 
            boolean phaseInitStudyStep,
            boolean volumeForce,
            boolean gravity,
            boolean isBubbly) {
        EquationSet equations = new EquationSet();
        // The velocity markup is needed before any convective term is built, because
        // convectionTerm reads this field.
        velocity = Equation.dependentVariableWithComponents(context, PhysicalQuantityID.VELOCITY, true, new String[0]);

        pressure = Equation.dependentVariable(context, PhysicalQuantityID.PRESSURE, false);
        Physics physics = context.getModelApplMode();

        // Each flag asks whether the study step contains one analysis type; the four flags are
        // independent and several may be true together.
        boolean stationaryAnalysis =   PhysicalQuantityNames.hasAnalysis((AppContext)physics.getApp(), 
                studyStep, 
                physics, 
                new AnalysisID[]{ComAnalysisID.Stationary});

        boolean transientAnalysis =   PhysicalQuantityNames.hasAnalysis((AppContext)physics.getApp(), 
                studyStep, 
                physics, 
                new AnalysisID[]{ComAnalysisID.Transient});

        boolean transientInitalizationAnalysis =   PhysicalQuantityNames.hasAnalysis((AppContext)physics.getApp(), 
                studyStep, 
                physics, 
                new AnalysisID[]{TransportAnalysisOperationProvider.TransportAnalysisID.TransientInitialization});

        boolean phaseInitAnalysis =   PhysicalQuantityNames.hasAnalysis((AppContext)physics.getApp(), 
                studyStep, 
                physics, 
                new AnalysisID[]{TransportAnalysisOperationProvider.TransportAnalysisID.PhaseInitialization});

        // A transient initialization step shows no equations, so null is returned before any
        // property is read; only velocity and pressure have been updated by then.
        if (transientInitalizationAnalysis) {
            return null;
        }
        // A phase initialization analysis shows only the wall distance equation, for the
        // RECIPROCALLENGTH_I variable, and skips everything else.
        if (phaseInitAnalysis) {
            equations.add(wallDistanceEquation(Equation.dependentVariable(context, PhysicalQuantityID.RECIPROCALLENGTH_I, false),
                    phaseInitStudyStep));
            return equations;
        }
        // Compressible only when the property exists and its Compressibility parameter names the
        // CompressibleMALT03 option; every other option is treated as incompressible.
        boolean compressible = context.getProp(TransportDB.Res.CompressibilityProperty.name()) != null && 
                context.getModelApplProp(TransportDB.Res.CompressibilityProperty.name())
                .getParamValue(TransportDB.Res.Compressibility.name())
                .getString()
                .equals(TransportDB.Res.CompressibleMALT03.name());

        boolean rotation = false;

        // With no turbulence property the model stays none, so rans is false, no turbulence fields
        // are assigned and only the laminar-style equations are built.
        TurbModelEnum.RANSModel model = TurbModelEnum.RANSModel.none;
        if(context.hasProp(TransportDB.Res.TurbulenceProperty.name())){
            TurbulenceProperty prop = 
                    (TurbulenceProperty)context.
                    getProp(TransportDB.Res.TurbulenceProperty.name());

            model = prop.getRansModel(context);
            rotation = prop.isTwoEquationModel(context) && compressible;
        }
        
        boolean rans = model != TurbModelEnum.RANSModel.none;

        // Fills the fields each model's equations use. lowRekeps falls through to keps, so it also
        // gets k and epsilon. komega falls through to SA, so it also gets the SA viscosity
        // variable and the reciprocal wall distance.
        switch (model) {

        case lowRekeps:
        	reciprocalLength = Equation.dependentVariable(context,
                    PhysicalQuantityID.RECIPROCALLENGTH,
                    false);
            // Fall through
        case keps:
            turbulentKineticEnergy = Equation.dependentVariable(context,
                    PhysicalQuantityID.TURBULENTKINETICENERGY, 
                    false);
            dissipationRate = Equation.dependentVariable(context,
                    PhysicalQuantityID.TURBULENTDISSIPATIONRATE, 
                    true);
            break;
        case komega:
            turbulentKineticEnergy = Equation.dependentVariable(context,
                    PhysicalQuantityID.TURBULENTKINETICENERGY, 
                    false);
            specificDissipationRate = Equation.dependentVariable(context,
                    PhysicalQuantityID.SPECIFICDISSIPATIONRATE, 
                    true);
            // Fall through
        case SA:
        	kinematicViscosity = Equation.dependentVariable(context,
                    PhysicalQuantityID.TURBULENTKINEMATICVISCOSITY, 
                    true);
        	reciprocalLength = Equation.dependentVariable(context,
                    PhysicalQuantityID.RECIPROCALLENGTH, 
                    false);
            break;
        default: 
                break;
        }
        // The parameter is compared as a string, so only the exact value "0" turns the convective
        // terms on.
        if (context.hasProp(TransportDB.Res.StokesFlowProp.name())) {
            stokesFlowOff = context.getModelApplProp(TransportDB.Res.StokesFlowProp.name())
                    .getParamValue(TransportDB.Res.StokesFlowProp.name()).get()
                    .equals("0");
        } else {
            stokesFlowOff = true; 
        }

        // True only when the shallow channel property exists and its value is the string "1"; it
        // adds the -12 mu u / dz^2 friction term to the momentum equation.
        final boolean shallowChannelInterface = 
        		context.getProp(TransportDB.Res.ShallowChannelProperty.name()) != null &&
        		context.getModelApplProp(TransportDB.Res.ShallowChannelProperty.name())
        		.getString(TransportDB.Res.ShallowChannelProperty.name())
        		.equals("1");

		// Plain density symbol used in the convective, continuity and body-force terms; unlike the
		// stress tensor, it is not switched to the liquid phase for bubbly flow.
		String rho = TransportDB.Var.rho.symbol();
        /*************************************************************
         * * Derivatives section
         ************************************************************/
        
        Equation rhsVelocity = new Equation();
        // Left side of the momentum equation: the time derivative and/or convection of velocity,
        // or " 0 " when neither applies.
        rhsVelocity = convectionTerm(velocity,
                stationaryAnalysis, 
                transientAnalysis, 
                stokesFlowOff, 
                rho); 

        rhsVelocity.append(" = ");
        // The result of dimmed() is assigned back, so the dimmed form is what gets added.
        if (phaseInitStudyStep) {
            rhsVelocity = rhsVelocity.dimmed();
        }
        equations.add(rhsVelocity);

        /*************************************************************
         * Stress tensor section
         *************************************************************/
        
        Equation stressTerm = new Equation();
        stressTerm.append("\\nabla \\cdot{}");
        
        // The pressure term is always included here; turbulent viscosity is added for any RANS
        // model. For example, keps in incompressible single-phase flow gives [ -pI + (mu +
        // muT)(grad u + (grad u)^T) ].
        stressTerm.appendEquation(buildStressTensor(true,
        		compressible, 
        		rans, 
        		rotation, 
        		isBubbly, 
        		velocity, 
        		pressure, 
        		turbulentKineticEnergy));
        
        if (shallowChannelInterface) {
			stressTerm.append(" - 12 ")
					.fraction(TransportDB.Var.mu.symbol() + velocity, TransportDB.Var.dz.symbol() + "^2");
		}

        // Dimming is applied before the gravity and volume force terms are appended.
        if (phaseInitStudyStep) {
            stressTerm = stressTerm.dimmed();
        }
        // Only two-phase flow interfaces show the rho g body force; it is highlighted when the
        // equations are built for the Gravity feature.
        if (context.getModelApplMode().getApplmodeID().contains("TwoPhaseFlow")) {
            stressTerm.append(" + ");
            if (gravity) {
                stressTerm.highlight(rho + TransportDB.Var.g.symbol());
            } else {
                stressTerm.append(rho + TransportDB.Var.g.symbol());
            }
        }
        // The volume force F is always shown and is highlighted only for the Volume Force feature.
        stressTerm.append(" + ");
        if (volumeForce) {
            stressTerm.highlight(TransportDB.Var.F.symbol());
        } else {
            stressTerm.append(TransportDB.Var.F.symbol());
        }    

        equations.add(stressTerm);

        // Equations built for a physics feature stop after the momentum equation. Continuity,
        // turbulence, wall distance and post-processing are added only for the interface itself.
        if (!gravity && !volumeForce) {

            /*************************************************************
             * * Continuity equation section
             ************************************************************/
            Equation continuity = new Equation();
            // Compressible flow shows d(rho)/dt + div(rho u), with the time term only in transient
            // analysis. Two-phase incompressible flow shows div u; any other incompressible flow
            // shows rho div u.
            if (compressible) {
                if (transientAnalysis) {
                    continuity.partialDerivative(rho, "t").append(" + ");
                }
                continuity.append("\\nabla \\cdot{} (" + rho + velocity + " )");
            } else {
                if (context.getModelApplMode().getApplmodeID().contains("TwoPhaseFlow") && !compressible) {
                    continuity.append("\\nabla \\cdot{}" + velocity);
                } else {
                    continuity.append(rho + " \\nabla \\cdot{}" + velocity);
                }
            }
            if (phaseInitStudyStep) {
                continuity = continuity.dimmed();
            }
            // The right side " = 0" is appended after dimming.
            continuity.append(" = 0");
            equations.add(continuity);

            /*************************************************************
             * * Turbulence equations section
             ************************************************************/
            switch (model) {
            
            // The k-epsilon family shows transport equations for k and epsilon; lowRekeps differs
            // only by the damping function on the epsilon destruction term.
            case keps: 
            case lowRekeps:
            {
                // Turbulent kinetic energy equation
                Equation kineticEnergyEquation = new Equation();

                kineticEnergyEquation.appendEquation(convectionTerm(turbulentKineticEnergy, 
                        stationaryAnalysis, 
                        transientAnalysis, 
                        stokesFlowOff, 
                        rho));

                kineticEnergyEquation.append(" = ");
                kineticEnergyEquation.appendEquation(TurbulenceTerms.viscousStress(turbulentKineticEnergy, TransportDB.Var.sigmak.symbol()));

                // Right side of the k equation: diffusion, then production Pk minus dissipation
                // rho epsilon.
                kineticEnergyEquation.append(" + " + TransportDB.Var.Pk.symbol() + " - " + rho + epsilonSymbol);

                if (phaseInitStudyStep) {
                    kineticEnergyEquation = kineticEnergyEquation.dimmed();
                }
                equations.add(kineticEnergyEquation);

                // Turbulent dissipation rate equation
                Equation dissipationEquation = new Equation();

                dissipationEquation.appendEquation(convectionTerm(epsilonSymbol,
                        stationaryAnalysis,
                        transientAnalysis, 
                        stokesFlowOff, 
                        rho));
                
                dissipationEquation.append(" = ");
                dissipationEquation.appendEquation(TurbulenceTerms.viscousStress(epsilonSymbol, TransportDB.Var.sigmaeps.symbol()));
                // Production term Ceps1 (epsilon/k) Pk, then destruction Ceps2 rho epsilon^2/k.
                dissipationEquation.append(" + " + TransportDB.Var.Ceps1.symbol())
                .fraction(epsilonSymbol, turbulentKineticEnergy)
                .append(TransportDB.Var.Pk.symbol());
                
                dissipationEquation.append(" - "+ TransportDB.Var.Ceps2.symbol()  + rho) 
                .fraction(epsilonSymbol + "^2", 
                        turbulentKineticEnergy);
                
                // Appended directly after the destruction fraction, so f_ep(rho, mu, k, epsilon,
                // l_w) is shown as a factor of that term.
                if (model.equals(TurbModelEnum.RANSModel.lowRekeps)) {
                	dissipationEquation.append(TransportDB.Var.f_ep.symbol() + "(" + rho + " ,\\;" +
				                TransportDB.Var.mu.symbol());
                	dissipationEquation.append(" ,\\;" + turbulentKineticEnergy + ",\\;"	+ 
				                epsilonSymbol 	 + " ,\\;" 					+ 
				                TransportDB.Var.l_w.symbol() + " ) " );		 
                }
                    
                if (phaseInitStudyStep) {
                    dissipationEquation = dissipationEquation.dimmed();
                }
                
                // Added after dimming, so this line ties the epsilon symbol to the interface's
                // dependent variable.
                dissipationEquation.newLine()
                .append(epsilonSymbol + " = " + dissipationRate);
                equations.add(dissipationEquation);
                break;
            }
            // Spalart-Allmaras uses the transported viscosity nu~ with no density, so
            // convectionTerm gets an empty rho. The equation spans two Equation entries:
            // production, wall destruction and the diffusion divergence here, then the cb2
            // gradient term.
            case SA: {
                Equation equation1 = new Equation();
                equation1.appendEquation(convectionTerm(nuTSymbol, 
                        stationaryAnalysis, 
                        transientAnalysis, 
                        stokesFlowOff, 
                        ""));
                equation1.append(" = ");
                equation1.append(TransportDB.Var.cb1.symbol() + TransportDB.Var.Stilde.symbol() + nuTSymbol);
                equation1.append(" - " + TransportDB.Var.cw1.symbol() + TransportDB.Var.fw.symbol() + "\\left( ");
               	equation1.fraction(nuTSymbol, TransportDB.Var.l_w.symbol()).append(" \\right)^2 + " );
                
                equation1.fraction("1", TransportDB.Var.sigmanu.symbol())
	            .append(" \\nabla \\cdot{}");
	           	equation1.append("( (" + TransportDB.Var.nu.symbol() + " + " + nuTSymbol + " ) \\nabla "  + nuTSymbol  + ")");
                
                if (phaseInitStudyStep) {
                    equation1 = equation1.dimmed();
                }
                equations.add(equation1);
                // Indented continuation of the SA equation, adding (cb2/sigma) grad nu~ . grad nu~
                // and the line that ties nu~ to the dependent variable.
                Equation equation2 = new Equation().indent();
                equation2.append(" + ");
                equation2.fraction(TransportDB.Var.cb2.symbol(), TransportDB.Var.sigmanu.symbol()).gradient(nuTSymbol).append(" \\cdot{} ").gradient(nuTSymbol);

                if (phaseInitStudyStep) {
                    equation2 = equation2.dimmed();
                }
                equation2.newLine()
                .append(nuTSymbol + " = " +  kinematicViscosity);
                equations.add(equation2);
                break;
            }
            
            // k-omega uses the expanded diffusion form with the sigma coefficients for k and
            // omega; dissipation appears as rho beta* k omega in the k equation.
            case komega: {
                // Turbulent kinetic energy equation
                Equation kineticEnergyEquation = new Equation();

                kineticEnergyEquation.appendEquation(convectionTerm(turbulentKineticEnergy, 
                        stationaryAnalysis, 
                        transientAnalysis, 
                        stokesFlowOff, 
                        rho));

                kineticEnergyEquation.append(" = ");
                kineticEnergyEquation.appendEquation(TurbulenceTerms.viscousStressExpanded(turbulentKineticEnergy, 
                		TransportDB.Var.sigmaks.symbol(), 
                        true));

                kineticEnergyEquation.append(" + " + TransportDB.Var.Pk.symbol() + " - " + 
                		rho + "" + TransportDB.Var.betaStar.symbol() + turbulentKineticEnergy + omegaSymbol);

                if (phaseInitStudyStep) {
                    kineticEnergyEquation = kineticEnergyEquation.dimmed();
                }
                equations.add(kineticEnergyEquation);

                // Specific dissipation rate
                Equation dissipationEquation = new Equation();

                dissipationEquation.appendEquation(convectionTerm(omegaSymbol,
                        stationaryAnalysis,
                        transientAnalysis, 
                        stokesFlowOff, 
                        rho));
                
                dissipationEquation.append(" = ");
                dissipationEquation.appendEquation(TurbulenceTerms.viscousStressExpanded(omegaSymbol, TransportDB.Var.sigmaom.symbol(), true));
                // Production in the omega equation is alpha (omega/k) Pk, followed by destruction
                // rho beta omega^2.
                dissipationEquation.append(" + \\alpha").fraction(omegaSymbol, turbulentKineticEnergy);

                dissipationEquation.append(TransportDB.Var.Pk.symbol() + " - " + rho + 
                		TransportDB.Var.betaom.symbol() + omegaSymbol + "^2");
                
                if (phaseInitStudyStep) {
                    dissipationEquation = dissipationEquation.dimmed();
                }
                dissipationEquation.newLine()
                .append(omegaSymbol + " = " +  specificDissipationRate);

                equations.add(dissipationEquation);
                break;
            }
            default:
            }    
        
        // Only lowRekeps and SA add the wall distance equation here, even though komega also sets
        // reciprocalLength. It is added after the turbulence equations and also during a phase
        // initialization step, when it is dimmed.
        switch (model) {
        case lowRekeps:
        case SA:
			equations.add(wallDistanceEquation(reciprocalLength, phaseInitStudyStep));
        	break;
        default:
        }	

            // Post-processing definitions are left out in a phase initialization study step.
            if (!phaseInitStudyStep) {
                /*************************************************************
                 * * Post-processing variables section
                 ************************************************************/
                
                switch (model) {
                
                case keps: 
                case lowRekeps:
                {
                    // The final flag selects the low-Reynolds form of the turbulent viscosity law
                    // for lowRekeps.
                    equations.add(TurbulenceTerms.viscosityLaw(rho,
                            turbulentKineticEnergy,
                            epsilonSymbol, 
                            model.equals(TurbModelEnum.RANSModel.lowRekeps)));
                    
                    // Production term built from velocity, k, density and the compressibility
                    // flag; k-epsilon and k-omega share it.
                    Equation production = new Equation();
                    production.appendEquation(TurbulenceTerms.
                            pressureTensor(velocity, 
                            		turbulentKineticEnergy, 
                                    rho, 
                                    compressible));
                    equations.add(production);
                    break;
                }
                
                case komega:
                {
                    equations.add(TurbulenceTerms.viscosityRelation(rho,
                            turbulentKineticEnergy,
                            omegaSymbol));
                         
                    Equation production = new Equation();
                    production.appendEquation(TurbulenceTerms.
                            pressureTensor(velocity, 
                            		turbulentKineticEnergy, 
                                    rho, 
                                    compressible));
                    equations.add(production);
                    break;
                }
                
                case SA:
                {
	                // SA definitions: muT = rho nu~ fv1 and the coefficient cw1 built from cb1,
	                // kappa, cb2 and sigma.
	                Equation eqTurbVisc = new Equation();
	                /* muT */
                	eqTurbVisc.append(TransportDB.Var.muT.symbol() + " = " + rho + nuTSymbol + TransportDB.Var.fv1.symbol()).newLine();
                    /* cw1 */
                	eqTurbVisc.append(TransportDB.Var.cw1.symbol() + " = ");
                    eqTurbVisc.fraction(TransportDB.Var.cb1.symbol(),
                    TransportDB.Var.kappavSA.symbol()).append(" + ");
                    eqTurbVisc.fraction("1 + " + TransportDB.Var.cb2.symbol(),	
                    TransportDB.Var.sigmanu.symbol());
                	equations.add(eqTurbVisc);
                	/* fv1 */
                	Equation eqfv1 = new Equation();
                    eqfv1.append(TransportDB.Var.fv1.symbol() + " = ");
                	eqfv1.fraction(TransportDB.Var.chi.symbol() + "^{3}", TransportDB.Var.chi.symbol() + "^{3}" + " + " + TransportDB.Var.cv1.symbol() + "^3").newLine();
                	/* fv2 */
                	eqfv1.append(TransportDB.Var.fv2.symbol() + " = 1 - ");
                	eqfv1.fraction(TransportDB.Var.chi.symbol(), "1 + " + TransportDB.Var.chi.symbol() + " " + TransportDB.Var.fv1.symbol()).newLine();
                	/* chi */
                	eqfv1.append(TransportDB.Var.chi.symbol() + " = ");
                	eqfv1.fraction(nuTSymbol, TransportDB.Var.nu.symbol());
                	equations.add(eqfv1);
                    /* fw */
                    Equation eqfw = new Equation();
                    eqfw.append(TransportDB.Var.fw.symbol() + " = ");
                    eqfw.append(TransportDB.Var.gSA.symbol());
                    eqfw.append(" \\left(");
                    eqfw.fraction("1 + " + TransportDB.Var.cw3.symbol() + "^6", TransportDB.Var.gSA.symbol() + "^6" + " + " + TransportDB.Var.cw3.symbol() + "^6");
                    eqfw.append(" \\right)^{1\\/6}").newLine();
                    /* gSA */
                	eqfw.append(TransportDB.Var.gSA.symbol() + " = ");
                    eqfw.append(TransportDB.Var.rSA.symbol() + " + " + TransportDB.Var.cw2.symbol()).append(" ( " + TransportDB.Var.rSA.symbol() + "^6" + " - " + TransportDB.Var.rSA.symbol() + " ) ").newLine();
                    /* rSA */
                    eqfw.append(TransportDB.Var.rSA.symbol() + " = ");
                    eqfw.fraction(nuTSymbol, TransportDB.Var.Stilde.symbol() + TransportDB.Var.kappavSA.symbol() + TransportDB.Var.l_w.symbol() + "^2");
                	equations.add(eqfw);
                	/* Source terms */	
                    Equation eqSource = new Equation();
                    /* Stilde */
                    eqSource.append(TransportDB.Var.Stilde.symbol() + " = ");
                    eqSource.append(TransportDB.Var.S_SA.symbol() + " + ");
                    eqSource.fraction(nuTSymbol, TransportDB.Var.kappavSA.symbol() + "^2 " + TransportDB.Var.l_w.symbol() + "^2 ").append(TransportDB.Var.fv2.symbol()).newLine();
                    /* S_SA */
                    eqSource.append(TransportDB.Var.S_SA.symbol() + " = " + "\\sqrt{ 2 \\mathbf{\\Omega} : \\mathbf{\\Omega} }").newLine();
                    /* Omega */
                    eqSource.append("\\mathbf{\\Omega} = \\frac{1}{2}(\\nabla " + velocity + " - " + "(\\nabla " + velocity + ")^{T} )");
                    equations.add(eqSource);
                    break;	
                }
                default:
                }
            }        
        }
        // Holds the momentum equation alone for feature equations, or the full list for the
        // interface.
        return equations;
    }

    /**
     * Builds the time derivative and convective term of a transported quantity,
     * or " 0 " when neither applies.
     */
    private Equation convectionTerm(String analysis,
            boolean stationaryAnalysis,
            boolean transientAnalysis,
            boolean stokesFlowOff,
            String rho) {
        // Reads the velocity field, so velocity must be set before this is called. The first
        // argument is the transported quantity's symbol.
        Equation expression = new Equation();

        // Transient analysis adds rho d(phi)/dt. For SA, rho is empty and only the derivative
        // appears.
        if (transientAnalysis) {
            expression.append(rho).partialDerivative(analysis, "t");
        }

        // Convection rho (u . grad) phi appears whenever convective terms are on, joined by " + "
        // only when a time term came before it.
        if (stokesFlowOff) {
            if (transientAnalysis) {
                expression.append(" + ");
            }

            expression.append(rho + " ( " + velocity + "\\cdot{} \\nabla )" + analysis); 
        }

        // A stationary step with convection off leaves nothing on the left side, so " 0 " is
        // shown; for example, stationary Stokes flow gives " 0  = ..." for momentum.
        if (!(transientAnalysis || stokesFlowOff)) {
            expression.append(" 0 ");
        }

        return expression;
    }

    /**
     * Builds the wall distance equation and the definition of the wall distance.
     */
    protected Equation wallDistanceEquation(String analysis,
            boolean parsIfmuPhase) {
        // Shows the PDE for the reciprocal wall distance G: grad G . grad G + sigma_w G (div grad
        // G) = (1 + 2 sigma_w) G^4.
        final Equation expression = new Equation();

        expression.append(" \\nabla " + analysis + " \\cdot{} "
                + " \\nabla " + analysis);
        expression.append(" + " + TransportDB.Var.sigmaw.symbol() + analysis + " ( ");
        expression.append(" \\nabla \\cdot{} \\nabla " + analysis + " ) = ");
        expression.append(" ( 1 + 2 " + TransportDB.Var.sigmaw.symbol() + " ) " + analysis + "^4");

        // expression2 is the same object unless dimmed() replaces it, so only the PDE part is
        // dimmed; the l_w definition is appended afterwards.
        Equation expression2 = expression;
        if (parsIfmuPhase) {
            expression2 = expression2.dimmed();
        }

        // Wall distance is recovered as l_w = 1/G - l_ref/2.
        expression2.newLine().append(TransportDB.Var.l_w.symbol() + " = ").fraction("1", analysis).
        append(" - ");
        expression2.fraction(TransportDB.Var.lref.symbol(), "2");

        return expression2;
    }

    /**
     * Builds the bracketed stress tensor [ -pI + mu(grad u + (grad u)^T) - (2/3) mu (div u) I -
     * (2/3) rho k I ], where each optional term appears only when its flag is true. Turbulence
     * replaces mu with (mu + muT). Bubbly flow switches mu and rho to the liquid-phase symbols.
     * For example, with only addPressure set, the result is [ -pI + mu(grad u + (grad u)^T) ].
     */
    public static Equation buildStressTensor(final boolean addPressure,
            final boolean addcompressible,
            final boolean addTurbViscosity, 
            final boolean addRotation,
            final boolean isBubbly,
            final String velocity,
            final String pressure,
            final String kineticEnergy) {

        final Equation expression = new Equation();

        final String delta = "\\mathbf{I} ";
        String mu = viscositySymbol(isBubbly);
        String rho = densitySymbol(isBubbly);

        if (addTurbViscosity) { 
            mu = "(" + mu + " + " + TransportDB.Var.muT.symbol() + ")";
        }
        expression.append(" \\left[ ");
        if (addPressure) {
            expression.append(" - " + pressure + delta + " + " );
        }
        expression.append(mu + "\\left( \\nabla " + velocity + " + " 
                + " (\\nabla " + velocity + ")^T" + "\\right)");
        if (addcompressible) {
            expression.append(" - ").fraction("2", "3").
            append(mu + " (\\nabla \\cdot{}" + velocity + " ) " + delta);
        }
        if (addRotation) {
            expression.append(" - ").fraction("2", "3").
            append(rho + " " + kineticEnergy + delta);
        }
        expression.append(" \\right] "); 
        return expression;
    }
    
    
    /**
     * Same tensor as buildStressTensor, but for multiphase flow both the viscosity and the
     * turbulent viscosity carry the phase name as a subscript. muT is built from the unsubscripted
     * mu before mu itself is subscripted, giving mu_T,phase and not a doubly subscripted symbol.
     * The density in the rotation term always gets the phase subscript.
     */
    public static Equation buildStressTensorWithTurbulence(final boolean addPressure,
    		final boolean addcompressible,
    		final boolean addTurbViscosity, 
    		final boolean addRotation,
    		final boolean isBubbly,
			final boolean isMultiPhaseFlow,
    		final String velocity,
    		final String pressure,
    		final String kineticEnergy, 
			final String phase) {
    	
    	final Equation expression = new Equation();
    	
    	final String delta = "\\mathbf{I} ";
    	String mu = viscositySymbol(isBubbly);
    	String muT = TransportDB.Var.muT.symbol();
    	String rho = densitySymbol(isBubbly);
		
		if (isMultiPhaseFlow) {
			muT = mu + "_\\textrm{T," + phase + "}";
			mu = mu + "_\\textrm{" + phase + "}";

		}
		
		if (addTurbViscosity) {
			mu = "(" + mu + " + " + muT + ")";
		}
		expression.append(" \\left[ ");
		if (addPressure) {
			expression.append(" - " + pressure + delta + " + " );
		}
		expression.append(mu + "\\left( \\nabla " + velocity + " + " 
				+ " (\\nabla " + velocity + ")^T" + "\\right)");
		if (addcompressible) {
			expression.append(" - ").fraction("2", "3").
			append(mu + " (\\nabla \\cdot{}" + velocity + " ) " + delta);
		}
		
		if (addRotation) {
			expression.append(" - ").fraction("2", "3").
			append(rho + "_\\textrm{" + phase + "}" + " "  + kineticEnergy + delta);
		}
		
		expression.append(" \\right] "); 
		return expression;
	}
    
    /**
     * Returns the liquid density symbol for bubbly flow, otherwise the plain density symbol.
     */
    protected static String densitySymbol(boolean isBubbly) {

        String rho = TransportDB.Var.rho.symbol();

        if (isBubbly) {
            rho = TransportDB.Var.rhol.symbol();
        }

        return rho;
    }

    /**
     * Returns the liquid viscosity symbol for bubbly flow, otherwise the plain dynamic viscosity
     * symbol.
     */
    protected static String viscositySymbol(boolean isBubbly) {
        String mu = TransportDB.Var.mu.symbol();

        if (isBubbly) {
            mu = TransportDB.Var.mul.symbol();
        }

        return mu;
    }
}
