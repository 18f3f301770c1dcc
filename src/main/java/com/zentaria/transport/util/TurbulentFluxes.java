/*
 * Assembles symbolic expressions for the face fluxes of a discontinuous Galerkin discretization of
 * the momentum, k-epsilon, k-omega and turbulent-viscosity equations. It builds Expression trees
 * for the solver to evaluate, not numbers. Each builder follows the same path: it looks up field
 * variables and model constants on the Appl2Model, then forms a jump (a value minus its
 * counterpart under the operator named by cell.variableName), an averaged flux, a symmetric test
 * term, a penalty scaled by order and element size, and an if-guarded upwind term. Each piece is
 * registered under a TransportDB name with plotting off, and the pieces are summed. The exterior
 * builders return one flux per equation, and buildKEpsilonFlux calls buildKEpsilonExteriorFluxes
 * itself for the low-Reynolds model.
 */
package com.zentaria.transport.util;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.model.TurbulenceProperty;
import com.zentaria.transport.util.TransportExpressions.ExpressionBundle;
import com.zentaria.transport.util.TurbModelEnum.RANSModel;

/**
 * Builds the discontinuous Galerkin interior and exterior face fluxes for the flow and turbulence equations.
 */
public class TurbulentFluxes {

	/**
	 * Mutable holder that the caller fills before any build call; its fields are read directly and
	 * never null-checked here. weight is dotted with flux vectors and multiplied into transposed
	 * tensors. sourceTerm divides every penalty factor. variableName names the operator each
	 * builder applies to get a quantity's counterpart across the face. selection scopes every
	 * variable these methods define.
	 */
	public static class CellContext {
		public Expression velocity;
		public Expression normal;
		public Expression density;
		public Expression weight;
		public Expression sourceTerm;
		public Expression diffusivity;
		public Expression viscosity;
		public String variableName;
		public Selection selection;
	}

	/**
	 * Extra inputs read only by the two momentum builders. neighbourDensity is used as the
	 * production term and as added viscosity when a RANS model is active. neighbourSource becomes
	 * the diffusion term and the penalty divisor when the flag is set. neighbourVelocity and
	 * neighbourNormal supply the second half of the averaged fluxes in buildMomentumFlux.
	 * buildFluxesFromState also checks whether an instance is an ExtendedVariableSet.
	 */
	public static class NeighbourContext {
		public Expression neighbourVelocity;
		public Expression neighbourNormal;
		public Expression neighbourDensity;
		public Expression neighbourSource;
	}

	/**
	 * Per-equation coefficients. Each one is multiplied by the counterpart viscosity and added to
	 * the gradient term of the averaged flux, and its test form enters the symmetric term.
	 * kCoefficient serves both two-equation models, epsilonCoefficient only k-epsilon and
	 * omegaCoefficient only k-omega.
	 */
	public static class CoefficientSet {
		public Expression kCoefficient;
		public Expression epsilonCoefficient;
		public Expression omegaCoefficient;
	}

	/**
	 * Builds the interior-face momentum flux from four parts: the averaged flux tested with
	 * velocity, the symmetric term against the velocity jump, the penalty and the upwind term. The
	 * RANS model and the two-equation flag are read from the TurbulenceProperty only when the app
	 * has one; otherwise the model stays none and every turbulent addition is skipped. The
	 * compressible flag adds neighbourSource as the diffusion term and as the divisor of the
	 * penalty viscosity.
	 */
	public static Expression buildMomentumFlux(
			Appl2Model appModel, AppContext app, PhysicsFeature feature,
			CellContext cell, NeighbourContext neighbour, boolean compressible, String domainRef) {
		RANSModel ransModel = RANSModel.none;
		boolean kOne = false;
		if (app.hasProp(TransportDB.Res.TurbulenceProperty.name())) {
			TurbulenceProperty prop = (TurbulenceProperty) app.getProp(TransportDB.Res.TurbulenceProperty.name());
			ransModel = prop.getRansModel(app);
			kOne = prop.isTwoEquationModel(app);
		}

		ExpressionBundle bundle = new ExpressionBundle();
		bundle.velocityTerm = cell.velocity;
		bundle.pressureTerm = appModel.getQuantityVariable(PhysicalQuantityID.PRESSURE);
		bundle.viscosityTerm = cell.viscosity;
		bundle.densityTerm = cell.diffusivity;
		// With a RANS model active, neighbourDensity is passed on as the production term, and a
		// two-equation model also needs the turbulent kinetic energy variable as the dissipation
		// term.
		if (ransModel != RANSModel.none) {
			bundle.productionTerm = neighbour.neighbourDensity;
			if (kOne) {
				bundle.dissipationTerm = appModel.getQuantityVariable(PhysicalQuantityID.TURBULENTKINETICENERGY);
				// If the model has no such variable, the whole momentum flux collapses to the
				// literal 0, and nothing has been registered on the model yet.
				if (bundle.dissipationTerm == null) {
					return new Expression("0");
				}
			}
		}
		if (compressible) {
			bundle.diffusionTerm = neighbour.neighbourSource;
		}
		bundle.wallTerm = TransportExpressions.getStressTensor(appModel, cell.selection);
		Expression viscosityForStress = cell.viscosity;
		// The penalty uses the total viscosity: the molecular value plus neighbourDensity when a
		// RANS model is active, and the molecular value alone otherwise.
		if (ransModel != RANSModel.none) {
			viscosityForStress = viscosityForStress.plus(neighbour.neighbourDensity);
		}

		// gamma is the state flux, in either the multiphase or the compressible form chosen by
		// buildFluxesFromState from the neighbour's type.
		Expression gamma = buildFluxesFromState(appModel, app, feature, neighbour, bundle);
		Expression fluxFirst = gamma.negate().transpose().times(cell.weight);
		Expression fluxSecond = neighbour.neighbourVelocity.negate().transpose().times(cell.weight);
		// Mean of the two sides' normal fluxes: 0.5 times the sum of the negated, transposed gamma
		// and the negated, transposed neighbour velocity, each multiplied by cell.weight.
		Expression gammaAvInput = fluxFirst.plus(fluxSecond).timesLiteral("0.5");
		Expression gammaAv = appModel.defineScopedVariable(
				TransportDB.Var.gamman_av,
				domainRef,
				gammaAvInput,
				cell.selection,
				appModel.variableInfo().doPlot(false));
		// Test-side average built the same way, from the stress tensor test form and
		// neighbourNormal, again halved.
		Expression gammaAvTestInput = TransportExpressions.getStressTensorTest(appModel, feature)
				.transpose()
				.times(cell.weight)
				.plus(neighbour.neighbourNormal.transpose().times(cell.weight))
				.timesLiteral("0.5");
		Expression gammaAvTest = appModel.defineScopedVariable(
				TransportDB.Var.gamman_av_test,
				domainRef,
				gammaAvTestInput,
				cell.selection,
				appModel.variableInfo().doPlot(false));
		// Velocity jump across the face, formed as cell.velocity minus cell.normal; the symmetric,
		// penalty and upwind terms all scale with it.
		Expression velocityJumpInput = cell.velocity.minus(cell.normal);
		Expression uJump = appModel.defineScopedVariable(
				TransportDB.Var.ujump,
				domainRef,
				velocityJumpInput,
				cell.selection,
				appModel.variableInfo().doPlot(false));
		Expression fluxAdvection = gammaAv.dot(cell.velocity.test());
		// gammaAvTest already holds a factor 0.5, so this extra 0.5 makes the symmetric term enter
		// at 0.25 of the summed test fluxes.
		Expression fluxAdvectionTest = gammaAvTest.timesLiteral("0.5").dot(uJump);

		// The discretization order as text, so it can be spliced into expressions; order 2 becomes
		// the expression "2".
		String order = String.valueOf(appModel.getDiscretizationOrder());
		// Without the compressible flag the divisor is the literal 1, so the viscosity enters the
		// penalty unchanged.
		Expression sourceWeight = compressible ? neighbour.neighbourSource : new Expression("1");
		// The element size and volume names carry the frame suffix, so the penalty refers to those
		// variables in the model's current frame.
		String frameSuffix = app.getFrame(appModel.getFrameContext()).varNameSuffix();
		String dvol = "dvol" + frameSuffix;
		String hVar = "h" + frameSuffix;
		Expression sigmaTerm;
		// In 2D the penalty factor is viscosity/sourceWeight under nojac, times
		// 6*p*(p+1)*h/sourceTerm. For p = 2 that is 6*2*3 = 36 times h/sourceTerm.
		if (app.getNSDims() == 2) {
			sigmaTerm = viscosityForStress
					.divide(sourceWeight)
					.applyOperator("nojac")
					.timesLiteral("6")
					.times(new Expression(order))
					.times(new Expression(order).plusLiteral("1").times(new Expression(hVar)).divide(cell.sourceTerm));
		} else {
			// Every other dimension count uses 9*p*(p+2), with the dvol name multiplied in as a
			// literal. For p = 2 that gives 9*2*4 = 72 times dvol/sourceTerm.
			sigmaTerm = viscosityForStress
					.divide(sourceWeight)
					.applyOperator("nojac")
					.timesLiteral("9")
					.times(new Expression(order))
					.times(new Expression(order).plusLiteral("2").timesLiteral(dvol).divide(cell.sourceTerm));
		}
		// Penalty coefficient summed over both sides of the face: the local factor plus its
		// counterpart under the cell.variableName operator.
		Expression sigmaDgInput = sigmaTerm.plus(sigmaTerm.applyOperator(cell.variableName));
		// Penalty contribution: -0.5 times sigma times uJump, tested against the difference
		// between the velocity and normal test functions.
		Expression sigmaDg = appModel.defineScopedVariable(
				TransportDB.Var.sigma_dg_ns,
				domainRef,
				sigmaDgInput,
				cell.selection,
				appModel.variableInfo().doPlot(false))
				.times(uJump)
				.dot(cell.velocity.test().minus(cell.normal.test()))
				.negate()
				.timesLiteral("0.5");
		Expression upwindHelp = appModel.getVariable(TransportDB.Var.upwind_help);
		// The upwind speed is the sum of upwind_help and its counterpart, dotted with the face
		// weight.
		Expression upwindHelpIf = (upwindHelp.plus(upwindHelp.applyOperator(cell.variableName)))
				.dot(cell.weight);
		// Computes if(s > 0, 0, s * jump·test) * 0.5. Outflow faces, where s is positive, add
		// nothing, and inflow faces add half of s times the jump tested with velocity. For
		// example, s = -2 adds -1 times jump·test, and s = 3 adds 0.
		Expression upwindInput = ExprUtil.callFunction(
				"if",
				new Expression[] {
						upwindHelpIf.applyBinary(">", new Expression("0")),
						new Expression("0"),
						upwindHelpIf.times(cell.velocity.minus(cell.normal).dot(cell.velocity.test()))
				}).timesLiteral("0.5");
		Expression upwind = appModel.defineScopedVariable(
				TransportDB.Var.upwind_ns,
				domainRef,
				upwindInput,
				cell.selection,
				appModel.variableInfo().doPlot(false));
		Expression term = fluxAdvection;
		term = term.plus(fluxAdvectionTest);
		term = term.plus(sigmaDg);
		term = term.plus(upwind);
		// The sum is reshaped to the frame's spatial dimension and the app's maximum dimension
		// before it is returned.
		return term.toDimension(app.getSDim(appModel.getFrameContext()), app.getSDimMax());
	}

	/**
	 * Same four-part momentum flux as buildMomentumFlux, but one-sided: no neighbour half in the
	 * averages, plain defineVariable with no domainRef, penalty constants doubled and the upwind
	 * term not halved. The incompressible flag does what the compressible flag does there, adding
	 * neighbourSource as the diffusion term and the penalty divisor. neighbourVelocity and
	 * neighbourNormal are not read.
	 */
	public static Expression buildMomentumFluxNoSource(
			Appl2Model appModel, AppContext app, PhysicsFeature feature,
			CellContext cell, NeighbourContext neighbour, boolean incompressible) {
		RANSModel ransModel = RANSModel.none;
		boolean kOne = false;
		if (app.hasProp(TransportDB.Res.TurbulenceProperty.name())) {
			TurbulenceProperty prop = (TurbulenceProperty) app.getProp(TransportDB.Res.TurbulenceProperty.name());
			ransModel = prop.getRansModel(app);
			kOne = prop.isTwoEquationModel(app);
		}

		ExpressionBundle bundle = new ExpressionBundle();
		bundle.velocityTerm = cell.velocity;
		bundle.pressureTerm = appModel.getQuantityVariable(PhysicalQuantityID.PRESSURE);
		bundle.viscosityTerm = cell.viscosity;
		bundle.densityTerm = cell.diffusivity;
		if (ransModel != RANSModel.none) {
			bundle.productionTerm = neighbour.neighbourDensity;
			if (kOne) {
				bundle.dissipationTerm = appModel.getQuantityVariable(PhysicalQuantityID.TURBULENTKINETICENERGY);
				// A two-equation model without a turbulent kinetic energy variable yields the
				// literal 0 before any variable is defined.
				if (bundle.dissipationTerm == null) {
					return new Expression("0");
				}
			}
		}
		if (incompressible) {
			bundle.diffusionTerm = neighbour.neighbourSource;
		}
		Expression viscosityForStress = cell.viscosity;
		if (ransModel != RANSModel.none) {
			viscosityForStress = viscosityForStress.plus(neighbour.neighbourDensity);
		}
		// The wall term comes from the K_stress_tensor variable instead of the getStressTensor
		// call used by the two-sided builder.
		bundle.wallTerm = appModel.getVariable(TransportDB.Var.K_stress_tensor);

		Expression gamma = buildFluxesFromState(appModel, app, feature, neighbour, bundle);
		// The one-sided flux from this cell's state, with no averaging and no 0.5 factor.
		Expression fluxAv = gamma.negate().transpose().times(cell.weight);
		Expression gammaAv = appModel.defineVariable(TransportDB.Var.gamman_av, fluxAv, cell.selection, appModel.variableInfo().doPlot(false));
		Expression fluxAvTest = TransportExpressions.getStressTensorTest(appModel, feature).transpose().times(cell.weight);
		Expression gammaAvTest = appModel.defineVariable(TransportDB.Var.gamman_av_test, fluxAvTest, cell.selection, appModel.variableInfo().doPlot(false));
		Expression velocityJump = cell.velocity.minus(cell.normal);
		Expression uJump = appModel.defineVariable(TransportDB.Var.ujump, velocityJump, cell.selection, appModel.variableInfo().doPlot(false));
		Expression fluxAdv = gammaAv.dot(cell.velocity.test());
		// No extra 0.5 here, so the symmetric term enters at full weight.
		Expression fluxAdvTest = gammaAvTest.dot(uJump);

		String order = String.valueOf(appModel.getDiscretizationOrder());
		Expression sourceWeight = incompressible ? neighbour.neighbourSource : new Expression("1");
		String frameSuffix = app.getFrame(appModel.getFrameContext()).varNameSuffix();
		String dvol = "dvol" + frameSuffix;
		String hVar = "h" + frameSuffix;
		Expression sigmaTerm;
		// The constants 12 and 18 are double those in buildMomentumFlux. For p = 2 in 2D the
		// factor is 12*2*3 = 72, and the doubling at sigmaInput makes it 144 times h/sourceTerm.
		if (app.getNSDims() == 2) {
			sigmaTerm = viscosityForStress
					.divide(sourceWeight)
					.applyOperator("nojac")
					.timesLiteral("12")
					.times(new Expression(order))
					.times(new Expression(order).plusLiteral("1").times(new Expression(hVar)).divide(cell.sourceTerm));
		} else {
			sigmaTerm = viscosityForStress
					.divide(sourceWeight)
					.applyOperator("nojac")
					.timesLiteral("18")
					.times(new Expression(order))
					.times(new Expression(order).plusLiteral("2").timesLiteral(dvol).divide(cell.sourceTerm));
		}
		// Twice the one-sided factor takes the place of the two-sided sum used in
		// buildMomentumFlux.
		Expression sigmaInput = sigmaTerm.timesLiteral("2");
		Expression sigma = appModel.defineVariable(TransportDB.Var.sigma_dg_ns, sigmaInput, cell.selection, appModel.variableInfo().doPlot(false));
		// Tested against the velocity test function only, without subtracting a normal test and
		// without halving.
		Expression sigmaDg = sigma.times(uJump).dot(cell.velocity.test()).negate();
		// Only the local upwind_help enters here, with no counterpart sum, and the if-result below
		// is not halved.
		Expression upwindHelpBase = appModel.getVariable(TransportDB.Var.upwind_help).dot(cell.weight);
		Expression upwindHelp = ExprUtil.callFunction(
				"if",
				new Expression[] {
						upwindHelpBase.applyBinary(">", new Expression("0")),
						new Expression("0"),
						upwindHelpBase.times(cell.velocity.minus(cell.normal).dot(cell.velocity.test()))
				});
		Expression upwindNs = appModel.defineVariable(TransportDB.Var.upwind_ns, upwindHelp, cell.selection, appModel.variableInfo().doPlot(false));
		Expression res = fluxAdv;
		res = res.plus(fluxAdvTest);
		res = res.plus(sigmaDg);
		res = res.plus(upwindNs);
		return res.toDimension(app.getSDim(appModel.getFrameContext()), app.getSDimMax());
	}

	/**
	 * Builds the interior-face flux for k and epsilon. Each equation gets an averaged diffusive
	 * flux, a quarter-weighted symmetric term, a penalty and an upwind term, and the two sums are
	 * added. The result is the literal 0 when either quantity variable is missing. For the
	 * low-Reynolds model, the epsilon part is replaced by a choice between the exterior epsilon
	 * flux and a wall-guarded interior flux.
	 */
	public static Expression buildKEpsilonFlux(
			Appl2Model appModel, AppContext app, PhysicsFeature feature,
			CellContext cell, CoefficientSet coeffs, boolean compressible, String domainRef) {
		RANSModel ransModel = RANSModel.none;
		if (app.hasProp(TransportDB.Res.TurbulenceProperty.name())) {
			ransModel = ((TurbulenceProperty) app.getProp(TransportDB.Res.TurbulenceProperty.name())).getRansModel(app);
		}

		SpaceDim sDim = app.getSDim(appModel.getFrameContext());
		VariableRef kVar = appModel.getQuantityVariable(PhysicalQuantityID.TURBULENTKINETICENERGY);
		VariableRef epsVar = appModel.getQuantityVariable(PhysicalQuantityID.TURBULENTDISSIPATIONRATE);
		if (kVar == null || epsVar == null) {
			return new Expression("0");
		}

		Expression movingFrame = sDim.getFrameVelocity();
		Expression epsilonWall = null;
		String epExterior = null;
		Expression sigmaK;
		Expression sigmaEps;
		// keps uses sigmak and sigmaeps. Every other value, including none, takes the low-Reynolds
		// constants and also fetches the wall boundary name and ep_w.
		switch (ransModel) {
			case keps:
				sigmaK = appModel.getVariable(TransportDB.Var.sigmak);
				sigmaEps = appModel.getVariable(TransportDB.Var.sigmaeps);
				break;
			case lowRekeps:
			default:
				sigmaK = appModel.getVariable(TransportDB.Var.lowResigmak);
				sigmaEps = appModel.getVariable(TransportDB.Var.lowResigmaeps);
				epExterior = TransportExpressions.getWallBoundaryName(appModel, true);
				epsilonWall = appModel.getVariable(TransportDB.Var.ep_w);
				break;
		}

		Expression muT = appModel.getVariable(TransportDB.Var.muT);
		// Effective diffusivity for k: the molecular viscosity plus muT/sigmaK. For example, mu 1,
		// muT 9 and sigmaK 1 give 10.
		Expression kViscosityInput = cell.viscosity.plus(muT.divide(sigmaK));
		// Jump of k: the local value minus its counterpart under the cell.variableName operator.
		Expression kGradInput = kVar.minus(kVar.applyOperator(cell.variableName));
		Expression kJump = appModel.defineScopedVariable(
				TransportDB.Var.kjump,
				domainRef,
				kGradInput,
				cell.selection,
				appModel.variableInfo().doPlot(false));
		// Averaged flux: 0.5 times (kVisc times grad k plus the counterpart kVisc times
		// kCoefficient), dotted with the weight and multiplied by the k test function.
		Expression kFluxInput = kViscosityInput
				.times(kVar.gradient(sDim))
				.plus(kViscosityInput.applyOperator(cell.variableName).times(coeffs.kCoefficient))
				.dot(cell.weight)
				.timesLiteral("0.5")
				.times(kVar.test());
		Expression gammaKn = appModel.defineScopedVariable(
				TransportDB.Var.gammakn_av,
				domainRef,
				kFluxInput,
				cell.selection,
				appModel.variableInfo().doPlot(false));
		// Symmetric counterpart: the same average built from test forms and multiplied by the k
		// jump instead of the k test.
		Expression kFluxTestInput = kViscosityInput
				.times(kVar.gradient(sDim).test())
				.plus(kViscosityInput.applyOperator(cell.variableName).times(coeffs.kCoefficient.test()))
				.dot(cell.weight)
				.timesLiteral("0.5")
				.times(kJump);
		Expression gammaKnTest = appModel.defineScopedVariable(
				TransportDB.Var.gammakn_av_test,
				domainRef,
				kFluxTestInput,
				cell.selection,
				appModel.variableInfo().doPlot(false));

		String order = String.valueOf(appModel.getDiscretizationOrder());
		String frameSuffix = app.getFrame(appModel.getFrameContext()).varNameSuffix();
		String dvol = "dvol" + frameSuffix;
		String hVar = "h" + frameSuffix;
		Expression kEpsSigmaTerm;
		if (app.getNSDims() == 2) {
			kEpsSigmaTerm = kViscosityInput
					.applyOperator("nojac")
					.timesLiteral("6")
					.times(new Expression(order))
					.times(new Expression(order).plusLiteral("1").times(new Expression(hVar)).divide(cell.sourceTerm));
		} else {
			kEpsSigmaTerm = kViscosityInput
					.applyOperator("nojac")
					.timesLiteral("9")
					.times(new Expression(order))
					.times(new Expression(order).plusLiteral("2").timesLiteral(dvol).divide(cell.sourceTerm));
		}
		// The penalty coefficient is summed over both sides, as in the momentum builder.
		Expression kEpsSigmaInput = kEpsSigmaTerm.plus(kEpsSigmaTerm.applyOperator(cell.variableName));
		Expression kEpsSigma = appModel.defineScopedVariable(
				TransportDB.Var.sigma_dg_k,
				domainRef,
				kEpsSigmaInput,
				cell.selection,
				appModel.variableInfo().doPlot(false));
		// Penalty: -0.5 times sigma times kJump, tested against kJump's test form.
		Expression kEpsSigmaDg = kEpsSigma.times(kJump).dot(kJump.test()).negate().timesLiteral("0.5");
		Expression velocity = cell.velocity;
		// In a moving frame the frame velocity is subtracted, so the upwind decision uses the
		// velocity relative to the frame.
		if (sDim.isMovingFrame()) {
			velocity = velocity.minus(movingFrame);
		}
		// Upwind speed: diffusivity times velocity plus the counterpart diffusivity times
		// cell.density, dotted with the weight. The epsilon upwind term reuses this value.
		Expression kUpwindInput = cell.diffusivity
				.times(velocity)
				.plus(cell.diffusivity.applyOperator(cell.variableName).times(cell.density))
				.dot(cell.weight);
		// No contribution where the speed is positive; elsewhere half the speed times the k jump
		// tested with k.
		Expression kUpwindHelp = ExprUtil.callFunction(
				"if",
				new Expression[] {
						kUpwindInput.applyBinary(">", new Expression("0")),
						new Expression("0"),
						kUpwindInput.times(kJump.dot(kVar.test()))
				}).timesLiteral("0.5");
		Expression kUpwind = appModel.defineScopedVariable(
				TransportDB.Var.upwind_k,
				domainRef,
				kUpwindHelp,
				cell.selection,
				appModel.variableInfo().doPlot(false));
		Expression fluxK = gammaKn;
		// gammaKnTest already holds 0.5, so the symmetric part enters at 0.25.
		fluxK = fluxK.plus(gammaKnTest.timesLiteral("0.5"));
		fluxK = fluxK.plus(kEpsSigmaDg);
		fluxK = fluxK.plus(kUpwind);

		// Effective diffusivity for epsilon uses sigmaEps in place of sigmaK, with the same mu +
		// muT/sigma form.
		Expression epsViscosityInput = cell.viscosity.plus(muT.divide(sigmaEps));
		Expression epsGradInput = epsVar.minus(epsVar.applyOperator(cell.variableName));
		Expression epJump = appModel.defineScopedVariable(
				TransportDB.Var.epjump,
				domainRef,
				epsGradInput,
				cell.selection,
				appModel.variableInfo().doPlot(false));
		Expression epsFluxInput = epsViscosityInput
				.times(epsVar.gradient(sDim))
				.plus(epsViscosityInput.applyOperator(cell.variableName).times(coeffs.epsilonCoefficient))
				.dot(cell.weight)
				.timesLiteral("0.5")
				.times(epsVar.test());
		Expression gammaEp = appModel.defineScopedVariable(
				TransportDB.Var.gammaepn_av,
				domainRef,
				epsFluxInput,
				cell.selection,
				appModel.variableInfo().doPlot(false));
		Expression epsFluxTestInput = epsViscosityInput
				.times(epsVar.gradient(sDim).test())
				.plus(epsViscosityInput.applyOperator(cell.variableName).times(coeffs.epsilonCoefficient.test()))
				.dot(cell.weight)
				.timesLiteral("0.5")
				.times(epJump);
		Expression gammaEpTest = appModel.defineScopedVariable(
				TransportDB.Var.gammaepn_av_test,
				domainRef,
				epsFluxTestInput,
				cell.selection,
				appModel.variableInfo().doPlot(false));

		Expression epsSigmaTerm;
		if (app.getNSDims() == 2) {
			epsSigmaTerm = epsViscosityInput
					.applyOperator("nojac")
					.timesLiteral("6")
					.times(new Expression(order))
					.times(new Expression(order).plusLiteral("1").times(new Expression(hVar)).divide(cell.sourceTerm));
		} else {
			epsSigmaTerm = epsViscosityInput
					.applyOperator("nojac")
					.timesLiteral("9")
					.times(new Expression(order))
					.times(new Expression(order).plusLiteral("2").timesLiteral(dvol).divide(cell.sourceTerm));
		}
		Expression epsSigmaInput = epsSigmaTerm.plus(epsSigmaTerm.applyOperator(cell.variableName));
		Expression epsSigma = appModel.defineScopedVariable(
				TransportDB.Var.sigma_dg_ep,
				domainRef,
				epsSigmaInput,
				cell.selection,
				appModel.variableInfo().doPlot(false))
				.times(epJump)
				.dot(epJump.test())
				.negate()
				.timesLiteral("0.5");
		// The epsilon upwind term reuses the k upwind speed, so both equations switch between
		// inflow and outflow on the same faces.
		Expression epUpwindHelp = ExprUtil.callFunction(
				"if",
				new Expression[] {
						kUpwindInput.applyBinary(">", new Expression("0")),
						new Expression("0"),
						kUpwindInput.times(epJump.dot(epsVar.test()))
				}).timesLiteral("0.5");
		Expression epUpwind = appModel.defineScopedVariable(
				TransportDB.Var.upwind_ep,
				domainRef,
				epUpwindHelp,
				cell.selection,
				appModel.variableInfo().doPlot(false));
		Expression fluxEp = gammaEp;
		fluxEp = fluxEp.plus(gammaEpTest.timesLiteral("0.5"));
		fluxEp = fluxEp.plus(epsSigma);
		fluxEp = fluxEp.plus(epUpwind);

		// Low-Reynolds model: where the wall indicator holds on the other side, use the exterior epsilon flux
		if (ransModel == RANSModel.lowRekeps) {
			// Wall-guarded interior flux: 0 where the wall boundary expression holds on this side,
			// and fluxEp elsewhere.
			Expression epWallFlux = ExprUtil.callFunction(
					"if",
					new Expression[] {
							new Expression(epExterior),
							new Expression("0"),
							fluxEp
					});
			// The outside values are k and ep_w under the cell.variableName operator, passed in
			// the slots that buildKEpsilonExteriorFluxes reads as gradients[0] and gradients[1].
			// kUpwindInput serves as its normal speed.
			Expression[] inputs = new Expression[2];
			inputs[0] = kVar.applyOperator(cell.variableName);
			inputs[1] = epsilonWall.applyOperator(cell.variableName);
			Expression[] exteriorFluxes = buildKEpsilonExteriorFluxes(
					appModel, app, feature, cell, inputs, kUpwindInput, domainRef);
			// Only the epsilon entry of the exterior result is used. The k part of this face stays
			// fluxK.
			fluxEp = ExprUtil.callFunction(
					"if",
					new Expression[] {
							new Expression(epExterior).applyOperator(cell.variableName),
							exteriorFluxes[1],
							epWallFlux
					});
		}

		Expression total = fluxK;
		total = total.plus(fluxEp);
		return total.toDimension(app.getSDim(appModel.getFrameContext()), app.getSDimMax());
	}

	/**
	 * Builds the boundary-face fluxes for k and epsilon and returns a two-entry array {k flux,
	 * epsilon flux}; both entries are the literal 0 when either quantity variable is missing.
	 * gradients must hold at least two entries, and each is subtracted from its field to form the
	 * jump against the outside value. The fluxes are one-sided: the symmetric term enters at full
	 * weight, the penalty is four times the interior factor and the upwind term is not halved.
	 * Unlike the interior builders, the results are not passed through toDimension.
	 */
	public static Expression[] buildKEpsilonExteriorFluxes(
			Appl2Model appModel, AppContext app, PhysicsFeature feature,
			CellContext cell, Expression[] gradients, Expression uNormal, String domainRef) {
		RANSModel ransModel = RANSModel.none;
		if (app.hasProp(TransportDB.Res.TurbulenceProperty.name())) {
			ransModel = ((TurbulenceProperty) app.getProp(TransportDB.Res.TurbulenceProperty.name())).getRansModel(app);
		}

		Expression gradK = gradients[0];
		Expression gradEps = gradients[1];

		SpaceDim sDim = app.getSDim(appModel.getFrameContext());
		VariableRef kVar = appModel.getQuantityVariable(PhysicalQuantityID.TURBULENTKINETICENERGY);
		VariableRef epsVar = appModel.getQuantityVariable(PhysicalQuantityID.TURBULENTDISSIPATIONRATE);
		Expression[] result = new Expression[2];
		if (kVar == null || epsVar == null) {
			result[0] = new Expression("0");
			result[1] = new Expression("0");
			return result;
		}

		String epExterior = null;
		Expression sigmaK;
		Expression sigmaEps;
		// Same model selection as the interior builder, except that ep_w is not fetched here.
		switch (ransModel) {
			case keps:
				sigmaK = appModel.getVariable(TransportDB.Var.sigmak);
				sigmaEps = appModel.getVariable(TransportDB.Var.sigmaeps);
				break;
			case lowRekeps:
			default:
				sigmaK = appModel.getVariable(TransportDB.Var.lowResigmak);
				sigmaEps = appModel.getVariable(TransportDB.Var.lowResigmaeps);
				epExterior = TransportExpressions.getWallBoundaryName(appModel, true);
				break;
		}

		Expression muT = appModel.getVariable(TransportDB.Var.muT);

		// Jump against the outside value: k minus gradients[0].
		Expression kGrad = kVar.minus(gradK);
		Expression kOut = appModel.defineScopedVariable(
				TransportDB.Var.kjumpext,
				domainRef,
				kGrad,
				cell.selection,
				appModel.variableInfo().doPlot(false));
		Expression kVisc = cell.viscosity.plus(muT.divide(sigmaK));
		// One-sided flux kVisc times grad k, dotted with the weight and multiplied by the k test
		// function, with no 0.5 and no counterpart term.
		Expression kFlux = kVisc.times(kVar.gradient(sDim)).dot(cell.weight).times(kVar.test());
		Expression gammaKnExt = appModel.defineScopedVariable(
				TransportDB.Var.gammakn_ext,
				domainRef,
				kFlux,
				cell.selection,
				appModel.variableInfo().doPlot(false));
		Expression kFluxTest = kVisc.times(kVar.gradient(sDim).test()).dot(cell.weight).times(kOut);
		Expression gammaKnExtTest = appModel.defineScopedVariable(
				TransportDB.Var.gammakn_ext_test,
				domainRef,
				kFluxTest,
				cell.selection,
				appModel.variableInfo().doPlot(false));

		String order = String.valueOf(appModel.getDiscretizationOrder());
		String frameSuffix = app.getFrame(appModel.getFrameContext()).varNameSuffix();
		String dvol = "dvol" + frameSuffix;
		String hVar = "h" + frameSuffix;
		Expression kSigma;
		if (app.getNSDims() == 2) {
			kSigma = kVisc
					.applyOperator("nojac")
					.timesLiteral("6")
					.times(new Expression(order))
					.times(new Expression(order).plusLiteral("1").times(new Expression(hVar)).divide(cell.sourceTerm));
		} else {
			kSigma = kVisc
					.applyOperator("nojac")
					.timesLiteral("9")
					.times(new Expression(order))
					.times(new Expression(order).plusLiteral("2").timesLiteral(dvol).divide(cell.sourceTerm));
		}
		// Four times the factor. For p = 2 in 2D that is 4*36 = 144 times h/sourceTerm, double the
		// interior coefficient sum when both sides are equal.
		Expression kSigmaInput = kSigma.timesLiteral("4");
		Expression kSigmaExt = appModel.defineScopedVariable(
				TransportDB.Var.sigma_dgext_k,
				domainRef,
				kSigmaInput,
				cell.selection,
				appModel.variableInfo().doPlot(false))
				.times(kOut)
				.dot(kVar.test())
				.negate();
		// A positive uNormal gives 0; otherwise the result is uNormal times the jump tested with
		// k, unhalved.
		Expression kUpwind = ExprUtil.callFunction(
				"if",
				new Expression[] {
						uNormal.applyBinary(">", new Expression("0")),
						new Expression("0"),
						uNormal.times(kOut.dot(kVar.test()))
				});
		Expression upwindKExt = appModel.defineScopedVariable(
				TransportDB.Var.upwindext_k,
				domainRef,
				kUpwind,
				cell.selection,
				appModel.variableInfo().doPlot(false));
		Expression kExtFlux = gammaKnExt;
		kExtFlux = kExtFlux.plus(gammaKnExtTest);
		kExtFlux = kExtFlux.plus(kSigmaExt);
		kExtFlux = kExtFlux.plus(upwindKExt);
		// Slot 0 holds the k flux, and buildKEpsilonFlux ignores it.
		result[0] = kExtFlux;

		// Jump against the outside value: epsilon minus gradients[1].
		Expression epsGrad = epsVar.minus(gradEps);
		Expression epOut = appModel.defineScopedVariable(
				TransportDB.Var.epjumpext,
				domainRef,
				epsGrad,
				cell.selection,
				appModel.variableInfo().doPlot(false));
		Expression epsVisc = cell.viscosity.plus(muT.divide(sigmaEps));
		Expression epsFlux = epsVisc.times(epsVar.gradient(sDim)).dot(cell.weight).times(epsVar.test());
		Expression gammaEpnExt = appModel.defineScopedVariable(
				TransportDB.Var.gammaepn_ext,
				domainRef,
				epsFlux,
				cell.selection,
				appModel.variableInfo().doPlot(false));
		Expression epsFluxTest = epsVisc.times(epsVar.gradient(sDim).test()).dot(cell.weight).times(epOut);
		Expression gammaEpnExtTest = appModel.defineScopedVariable(
				TransportDB.Var.gammaepn_ext_test,
				domainRef,
				epsFluxTest,
				cell.selection,
				appModel.variableInfo().doPlot(false));

		Expression epsSigma;
		if (app.getNSDims() == 2) {
			epsSigma = epsVisc
					.applyOperator("nojac")
					.timesLiteral("6")
					.times(new Expression(order))
					.times(new Expression(order).plusLiteral("1").times(new Expression(hVar)).divide(cell.sourceTerm));
		} else {
			epsSigma = epsVisc
					.applyOperator("nojac")
					.timesLiteral("9")
					.times(new Expression(order))
					.times(new Expression(order).plusLiteral("2").timesLiteral(dvol).divide(cell.sourceTerm));
		}
		Expression epsSigmaInput = epsSigma.timesLiteral("4");
		Expression epsSigmaExt = appModel.defineScopedVariable(
				TransportDB.Var.sigma_dgext_ep,
				domainRef,
				epsSigmaInput,
				cell.selection,
				appModel.variableInfo().doPlot(false))
				.times(epOut)
				.dot(epsVar.test())
				.negate();
		Expression epsUpwind = ExprUtil.callFunction(
				"if",
				new Expression[] {
						uNormal.applyBinary(">", new Expression("0")),
						new Expression("0"),
						uNormal.times(epOut.dot(epsVar.test()))
				});
		Expression upwindEpsExt = appModel.defineScopedVariable(
				TransportDB.Var.upwindext_ep,
				domainRef,
				epsUpwind,
				cell.selection,
				appModel.variableInfo().doPlot(false));
		Expression epsExtFlux = gammaEpnExt;
		epsExtFlux = epsExtFlux.plus(gammaEpnExtTest);
		epsExtFlux = epsExtFlux.plus(epsSigmaExt);
		epsExtFlux = epsExtFlux.plus(upwindEpsExt);
		// For the low-Reynolds model the epsilon flux is zeroed wherever the wall boundary
		// expression holds.
		if (ransModel == RANSModel.lowRekeps) {
			epsExtFlux = ExprUtil.callFunction(
					"if",
					new Expression[] {
							new Expression(epExterior),
							new Expression("0"),
							epsExtFlux
					});
		}

		result[1] = epsExtFlux;
		return result;
	}

	/**
	 * Builds the interior-face flux for k and omega with the same four-part structure as the
	 * k-epsilon builder. Here the effective viscosities multiply muT by sigmaks and sigmaom
	 * instead of dividing, there is no RANS model lookup and there is no wall replacement. The
	 * result is the literal 0 when the k or specific-dissipation-rate variable is missing.
	 */
	public static Expression buildKOmegaFlux(
			Appl2Model appModel, AppContext app, PhysicsFeature feature,
			CellContext cell, CoefficientSet coeffs, String domainRef) {
		SpaceDim sDim = app.getSDim(appModel.getFrameContext());
		VariableRef kVar = appModel.getQuantityVariable(PhysicalQuantityID.TURBULENTKINETICENERGY);
		VariableRef omVar = appModel.getQuantityVariable(PhysicalQuantityID.SPECIFICDISSIPATIONRATE);
		if (kVar == null || omVar == null) {
			return new Expression("0");
		}

		Expression movingFrame = sDim.getFrameVelocity();
		Expression sigmaKs = appModel.getVariable(TransportDB.Var.sigmaks);
		Expression sigmaOm = appModel.getVariable(TransportDB.Var.sigmaom);
		Expression muT = appModel.getVariable(TransportDB.Var.muT);

		// Effective diffusivity for k: mu + muT*sigmaks. For example, mu 1, muT 4 and sigmaks 0.5
		// give 3.
		Expression kViscosityInput = cell.viscosity.plus(muT.times(sigmaKs));
		Expression kGradInput = kVar.minus(kVar.applyOperator(cell.variableName));
		Expression kJump = appModel.defineScopedVariable(
				TransportDB.Var.kjump,
				domainRef,
				kGradInput,
				cell.selection,
				appModel.variableInfo().doPlot(false));
		Expression kFluxInput = kViscosityInput
				.times(kVar.gradient(sDim))
				.plus(kViscosityInput.applyOperator(cell.variableName).times(coeffs.kCoefficient))
				.dot(cell.weight)
				.timesLiteral("0.5")
				.times(kVar.test());
		Expression gammaKn = appModel.defineScopedVariable(
				TransportDB.Var.gammakn_av,
				domainRef,
				kFluxInput,
				cell.selection,
				appModel.variableInfo().doPlot(false));
		Expression kFluxTestInput = kViscosityInput
				.times(kVar.test().gradient(sDim))
				.plus(kViscosityInput.applyOperator(cell.variableName).times(coeffs.kCoefficient.test()))
				.dot(cell.weight)
				.timesLiteral("0.5")
				.times(kJump);
		Expression gammaKnTest = appModel.defineScopedVariable(
				TransportDB.Var.gammakn_av_test,
				domainRef,
				kFluxTestInput,
				cell.selection,
				appModel.variableInfo().doPlot(false));

		String order = String.valueOf(appModel.getDiscretizationOrder());
		String frameSuffix = app.getFrame(appModel.getFrameContext()).varNameSuffix();
		String dvol = "dvol" + frameSuffix;
		String hVar = "h" + frameSuffix;
		Expression kSigma;
		if (app.getNSDims() == 2) {
			kSigma = kViscosityInput
					.applyOperator("nojac")
					.timesLiteral("6")
					.times(new Expression(order))
					.times(new Expression(order).plusLiteral("1").times(new Expression(hVar)).divide(cell.sourceTerm));
		} else {
			kSigma = kViscosityInput
					.applyOperator("nojac")
					.timesLiteral("9")
					.times(new Expression(order))
					.times(new Expression(order).plusLiteral("2").timesLiteral(dvol).divide(cell.sourceTerm));
		}
		Expression kSigmaInput = kSigma.plus(kSigma.applyOperator(cell.variableName));
		Expression kSigmaDg = appModel.defineScopedVariable(
				TransportDB.Var.sigma_dg_k,
				domainRef,
				kSigmaInput,
				cell.selection,
				appModel.variableInfo().doPlot(false))
				.times(kJump)
				.dot(kJump.test())
				.negate()
				.timesLiteral("0.5");
		Expression velocity = cell.velocity;
		if (sDim.isMovingFrame()) {
			velocity = velocity.minus(movingFrame);
		}
		// Same upwind speed as in the k-epsilon builder, reused below for omega.
		Expression kUpwindInput = cell.diffusivity
				.times(velocity)
				.plus(cell.diffusivity.applyOperator(cell.variableName).times(cell.density))
				.dot(cell.weight);
		Expression kUpwindHelp = ExprUtil.callFunction(
				"if",
				new Expression[] {
						kUpwindInput.applyBinary(">", new Expression("0")),
						new Expression("0"),
						kUpwindInput.times(kJump.dot(kVar.test()))
				}).timesLiteral("0.5");
		Expression kUpwind = appModel.defineScopedVariable(
				TransportDB.Var.upwind_k,
				domainRef,
				kUpwindHelp,
				cell.selection,
				appModel.variableInfo().doPlot(false));
		Expression fluxK = gammaKn;
		// As before, the test term already carries 0.5, so it enters at 0.25.
		fluxK = fluxK.plus(gammaKnTest.timesLiteral("0.5"));
		fluxK = fluxK.plus(kSigmaDg);
		fluxK = fluxK.plus(kUpwind);

		// Omega uses sigmaom in the same mu + muT*sigma form.
		Expression omViscosityInput = cell.viscosity.plus(muT.times(sigmaOm));
		Expression omGradInput = omVar.minus(omVar.applyOperator(cell.variableName));
		Expression omJump = appModel.defineScopedVariable(
				TransportDB.Var.omJump,
				domainRef,
				omGradInput,
				cell.selection,
				appModel.variableInfo().doPlot(false));
		Expression omFluxInput = omViscosityInput
				.times(omVar.gradient(sDim))
				.plus(omViscosityInput.applyOperator(cell.variableName).times(coeffs.omegaCoefficient))
				.dot(cell.weight)
				.timesLiteral("0.5")
				.times(omVar.test());
		Expression gammaOm = appModel.defineScopedVariable(
				TransportDB.Var.gammaomnAv,
				domainRef,
				omFluxInput,
				cell.selection,
				appModel.variableInfo().doPlot(false));
		Expression omFluxTestInput = omViscosityInput
				.times(omVar.gradient(sDim).test())
				.plus(omViscosityInput.applyOperator(cell.variableName).times(coeffs.omegaCoefficient.test()))
				.dot(cell.weight)
				.timesLiteral("0.5")
				.times(omJump);
		Expression gammaOmTest = appModel.defineScopedVariable(
				TransportDB.Var.gammaomnAvTest,
				domainRef,
				omFluxTestInput,
				cell.selection,
				appModel.variableInfo().doPlot(false));

		Expression omSigma;
		if (app.getNSDims() == 2) {
			omSigma = omViscosityInput
					.applyOperator("nojac")
					.timesLiteral("6")
					.times(new Expression(order))
					.times(new Expression(order).plusLiteral("1").times(new Expression(hVar)).divide(cell.sourceTerm));
		} else {
			omSigma = omViscosityInput
					.applyOperator("nojac")
					.timesLiteral("9")
					.times(new Expression(order))
					.times(new Expression(order).plusLiteral("2").timesLiteral(dvol).divide(cell.sourceTerm));
		}
		Expression omSigmaInput = omSigma.plus(omSigma.applyOperator(cell.variableName));
		Expression omSigmaDg = appModel.defineScopedVariable(
				TransportDB.Var.sigmaDGOm,
				domainRef,
				omSigmaInput,
				cell.selection,
				appModel.variableInfo().doPlot(false))
				.times(omJump)
				.dot(omJump.test())
				.negate()
				.timesLiteral("0.5");

		// Omega upwinding switches on the same speed as k.
		Expression omUpwindHelp = ExprUtil.callFunction(
				"if",
				new Expression[] {
						kUpwindInput.applyBinary(">", new Expression("0")),
						new Expression("0"),
						kUpwindInput.times(omJump.dot(omVar.test()))
				}).timesLiteral("0.5");
		Expression omUpwind = appModel.defineScopedVariable(
				TransportDB.Var.upwindom,
				domainRef,
				omUpwindHelp,
				cell.selection,
				appModel.variableInfo().doPlot(false));
		Expression fluxOm = gammaOm;
		fluxOm = fluxOm.plus(gammaOmTest.timesLiteral("0.5"));
		fluxOm = fluxOm.plus(omSigmaDg);
		fluxOm = fluxOm.plus(omUpwind);

		Expression total = fluxK;
		total = total.plus(fluxOm);
		return total.toDimension(app.getSDim(appModel.getFrameContext()), app.getSDimMax());
	}

	/**
	 * Builds the boundary-face fluxes for k and omega and returns the array {k flux, omega flux}.
	 * It has the same one-sided structure as buildKEpsilonExteriorFluxes: gradients[0] and
	 * gradients[1] are the outside values, muT is multiplied by sigmaks and sigmaom, and no wall
	 * guard is applied. Both entries are the literal 0 when either quantity variable is missing.
	 */
	public static Expression[] buildKOmegaExteriorFluxes(
			Appl2Model appModel, AppContext app, PhysicsFeature feature,
			CellContext cell, Expression[] gradients, Expression uNormal, String domainRef) {
		Expression gradK = gradients[0];
		Expression gradOm = gradients[1];

		SpaceDim sDim = app.getSDim(appModel.getFrameContext());
		VariableRef kVar = appModel.getQuantityVariable(PhysicalQuantityID.TURBULENTKINETICENERGY);
		VariableRef omVar = appModel.getQuantityVariable(PhysicalQuantityID.SPECIFICDISSIPATIONRATE);
		Expression[] result = new Expression[2];
		if (kVar == null || omVar == null) {
			result[0] = new Expression("0");
			result[1] = new Expression("0");
			return result;
		}

		Expression sigmaKs = appModel.getVariable(TransportDB.Var.sigmaks);
		Expression sigmaOm = appModel.getVariable(TransportDB.Var.sigmaom);
		Expression muT = appModel.getVariable(TransportDB.Var.muT);

		// Jump against the outside value: k minus gradients[0].
		Expression kGrad = kVar.minus(gradK);
		Expression kOut = appModel.defineScopedVariable(
				TransportDB.Var.kjumpext,
				domainRef,
				kGrad,
				cell.selection,
				appModel.variableInfo().doPlot(false));
		Expression kVisc = cell.viscosity.plus(muT.times(sigmaKs));
		Expression kFlux = kVisc.times(kVar.gradient(sDim)).dot(cell.weight).times(kVar.test());
		Expression gammaKnExt = appModel.defineScopedVariable(
				TransportDB.Var.gammakn_ext,
				domainRef,
				kFlux,
				cell.selection,
				appModel.variableInfo().doPlot(false));
		Expression kFluxTest = kVisc.times(kVar.gradient(sDim).test()).dot(cell.weight).times(kOut);
		Expression gammaKnExtTest = appModel.defineScopedVariable(
				TransportDB.Var.gammakn_ext_test,
				domainRef,
				kFluxTest,
				cell.selection,
				appModel.variableInfo().doPlot(false));

		String order = String.valueOf(appModel.getDiscretizationOrder());
		String frameSuffix = app.getFrame(appModel.getFrameContext()).varNameSuffix();
		String dvol = "dvol" + frameSuffix;
		String hVar = "h" + frameSuffix;
		Expression kSigma;
		if (app.getNSDims() == 2) {
			kSigma = kVisc
					.applyOperator("nojac")
					.timesLiteral("6")
					.times(new Expression(order))
					.times(new Expression(order).plusLiteral("1").times(new Expression(hVar)).divide(cell.sourceTerm));
		} else {
			kSigma = kVisc
					.applyOperator("nojac")
					.timesLiteral("9")
					.times(new Expression(order))
					.times(new Expression(order).plusLiteral("2").timesLiteral(dvol).divide(cell.sourceTerm));
		}
		// The fourfold penalty factor matches the k-epsilon exterior builder.
		Expression kSigmaInput = kSigma.timesLiteral("4");
		Expression kSigmaExt = appModel.defineScopedVariable(
				TransportDB.Var.sigma_dgext_k,
				domainRef,
				kSigmaInput,
				cell.selection,
				appModel.variableInfo().doPlot(false))
				.times(kOut)
				.dot(kVar.test())
				.negate();
		// Inflow faces only: uNormal times the jump tested with k, or 0 when uNormal is positive.
		Expression kUpwind = ExprUtil.callFunction(
				"if",
				new Expression[] {
						uNormal.applyBinary(">", new Expression("0")),
						new Expression("0"),
						uNormal.times(kOut.dot(kVar.test()))
				});
		Expression upwindKExt = appModel.defineScopedVariable(
				TransportDB.Var.upwindext_k,
				domainRef,
				kUpwind,
				cell.selection,
				appModel.variableInfo().doPlot(false));
		Expression kExtFlux = gammaKnExt;
		kExtFlux = kExtFlux.plus(gammaKnExtTest);
		kExtFlux = kExtFlux.plus(kSigmaExt);
		kExtFlux = kExtFlux.plus(upwindKExt);
		result[0] = kExtFlux;

		// Jump against the outside value: omega minus gradients[1].
		Expression omGrad = omVar.minus(gradOm);
		Expression omOut = appModel.defineScopedVariable(
				TransportDB.Var.omJumpExt,
				domainRef,
				omGrad,
				cell.selection,
				appModel.variableInfo().doPlot(false));
		Expression omVisc = cell.viscosity.plus(muT.times(sigmaOm));
		Expression omFlux = omVisc.times(omVar.gradient(sDim)).dot(cell.weight).times(omVar.test());
		Expression gammaOmnExt = appModel.defineScopedVariable(
				TransportDB.Var.gammaomnExt,
				domainRef,
				omFlux,
				cell.selection,
				appModel.variableInfo().doPlot(false));
		Expression omFluxTest = omVisc.times(omVar.gradient(sDim).test()).dot(cell.weight).times(omOut);
		Expression gammaOmnExtTest = appModel.defineScopedVariable(
				TransportDB.Var.gammaomnExtTest,
				domainRef,
				omFluxTest,
				cell.selection,
				appModel.variableInfo().doPlot(false));

		Expression omSigma;
		if (app.getNSDims() == 2) {
			omSigma = omVisc
					.applyOperator("nojac")
					.timesLiteral("6")
					.times(new Expression(order))
					.times(new Expression(order).plusLiteral("1").times(new Expression(hVar)).divide(cell.sourceTerm));
		} else {
			omSigma = omVisc
					.applyOperator("nojac")
					.timesLiteral("9")
					.times(new Expression(order))
					.times(new Expression(order).plusLiteral("2").timesLiteral(dvol).divide(cell.sourceTerm));
		}
		// Four times the omega factor, as for k.
		Expression omSigmaInput = omSigma.timesLiteral("4");
		Expression omSigmaExt = appModel.defineScopedVariable(
				TransportDB.Var.sigmaDGExtOm,
				domainRef,
				omSigmaInput,
				cell.selection,
				appModel.variableInfo().doPlot(false))
				.times(omOut)
				.dot(omVar.test())
				.negate();
		Expression omUpwind = ExprUtil.callFunction(
				"if",
				new Expression[] {
						uNormal.applyBinary(">", new Expression("0")),
						new Expression("0"),
						uNormal.times(omOut.dot(omVar.test()))
				});
		Expression upwindOmExt = appModel.defineScopedVariable(
				TransportDB.Var.upwindExtom,
				domainRef,
				omUpwind,
				cell.selection,
				appModel.variableInfo().doPlot(false));
		Expression omExtFlux = gammaOmnExt;
		omExtFlux = omExtFlux.plus(gammaOmnExtTest);
		omExtFlux = omExtFlux.plus(omSigmaExt);
		omExtFlux = omExtFlux.plus(upwindOmExt);

		result[1] = omExtFlux;
		return result;
	}

	/**
	 * Builds the interior-face flux for the turbulent kinematic viscosity with the same parts as
	 * the k builders: average, quarter-weighted symmetric term, penalty and upwind.
	 * viscosityNuInput is the coefficient that is multiplied by the counterpart diffusivity and
	 * added to the gradient term, and its test form enters the symmetric term.
	 */
	public static Expression buildViscosityFlux(
			Appl2Model appModel, AppContext app, PhysicsFeature feature,
			CellContext cell, Expression viscosityNuInput, String domainRef) {
		SpaceDim sDim = app.getSDim(appModel.getFrameContext());
		VariableRef nuVar = appModel.getQuantityVariable(PhysicalQuantityID.TURBULENTKINEMATICVISCOSITY);
		Expression movingFrame = sDim.getFrameVelocity();
		// Effective diffusivity (viscosity/diffusivity + nu)/sigmanu. For example, viscosity 2,
		// diffusivity 4, nu 0.5 and sigmanu 2 give (0.5 + 0.5)/2 = 0.5.
		Expression viscosity = cell.viscosity.divide(cell.diffusivity).plus(nuVar).divide(appModel.getVariable(TransportDB.Var.sigmanu));
		// Jump of nu across the face. Unlike in the other builders, it is used inline rather than
		// registered as its own variable.
		Expression nuGradInput = nuVar.minus(nuVar.applyOperator(cell.variableName));
		Expression nuFlux = viscosity
				.times(nuVar.gradient(sDim))
				.plus(viscosity.applyOperator(cell.variableName).times(viscosityNuInput))
				.dot(cell.weight)
				.timesLiteral("0.5")
				.times(nuVar.test());
		Expression gammaNu = appModel.defineScopedVariable(
				TransportDB.Var.gammanun_av,
				domainRef,
				nuFlux,
				cell.selection,
				appModel.variableInfo().doPlot(false));
		Expression nuFluxTest = viscosity
				.times(nuVar.gradient(sDim).test())
				.plus(viscosity.applyOperator(cell.variableName).times(viscosityNuInput.test()))
				.dot(cell.weight)
				.timesLiteral("0.5")
				.times(nuGradInput);
		Expression gammaNuTest = appModel.defineScopedVariable(
				TransportDB.Var.gammanun_av_test,
				domainRef,
				nuFluxTest,
				cell.selection,
				appModel.variableInfo().doPlot(false));

		String order = String.valueOf(appModel.getDiscretizationOrder());
		String frameSuffix = app.getFrame(appModel.getFrameContext()).varNameSuffix();
		String dvol = "dvol" + frameSuffix;
		String hVar = "h" + frameSuffix;
		Expression nuSigma;
		if (app.getNSDims() == 2) {
			nuSigma = viscosity
					.applyOperator("nojac")
					.timesLiteral("6")
					.times(new Expression(order))
					.times(new Expression(order).plusLiteral("1").times(new Expression(hVar)).divide(cell.sourceTerm));
		} else {
			nuSigma = viscosity
					.applyOperator("nojac")
					.timesLiteral("9")
					.times(new Expression(order))
					.times(new Expression(order).plusLiteral("2").timesLiteral(dvol).divide(cell.sourceTerm));
		}
		Expression nuSigmaInput = nuSigma.plus(nuSigma.applyOperator(cell.variableName));
		Expression nuSigmaDg = appModel.defineScopedVariable(
				TransportDB.Var.sigma_dg_nu,
				domainRef,
				nuSigmaInput,
				cell.selection,
				appModel.variableInfo().doPlot(false))
				.times(nuGradInput)
				.dot(nuGradInput.test())
				.negate()
				.timesLiteral("0.5");
		Expression velocity = cell.velocity;
		if (sDim.isMovingFrame()) {
			velocity = velocity.minus(movingFrame);
		}
		// The upwind speed is half the sum of the relative velocity and cell.density, dotted with
		// the weight, rather than the diffusivity-weighted form of the k builders.
		Expression nuUpwindInput = velocity.plus(cell.density).dot(cell.weight).timesLiteral("0.5");
		// With the outer 0.5 as well, a weighted sum of -4 gives a speed of -2 and a contribution
		// of -1 times the jump tested with nu. A positive sum gives 0.
		Expression nuUpwindHelp = ExprUtil.callFunction(
				"if",
				new Expression[] {
						nuUpwindInput.applyBinary(">", new Expression("0")),
						new Expression("0"),
						nuUpwindInput.times(nuGradInput.dot(nuVar.test()))
				}).timesLiteral("0.5");
		Expression nuUpwind = appModel.defineScopedVariable(
				TransportDB.Var.upwind_nu,
				domainRef,
				nuUpwindHelp,
				cell.selection,
				appModel.variableInfo().doPlot(false));
		Expression fluxNu = gammaNu;
		// gammaNuTest already carries 0.5, so the symmetric part enters at 0.25.
		fluxNu = fluxNu.plus(gammaNuTest.timesLiteral("0.5"));
		fluxNu = fluxNu.plus(nuSigmaDg);
		fluxNu = fluxNu.plus(nuUpwind);
		return fluxNu.toDimension(app.getSDim(appModel.getFrameContext()), app.getSDimMax());
	}

	/**
	 * Builds the boundary flux for nu, with nuVal as the outside value. It is one-sided: the
	 * symmetric term is at full weight, the penalty is fourfold and the upwind term is not halved.
	 * Like the other exterior builders, the result is returned without toDimension.
	 */
	public static Expression buildViscosityExteriorFlux(
			Appl2Model appModel, AppContext app, PhysicsFeature feature,
			CellContext cell, Expression nuVal, Expression uNormal, String domainRef) {
		SpaceDim sDim = app.getSDim(appModel.getFrameContext());
		VariableRef nuVar = appModel.getQuantityVariable(PhysicalQuantityID.TURBULENTKINEMATICVISCOSITY);
		Expression sigmanu = appModel.getVariable(TransportDB.Var.sigmanu);
		// Jump against the outside value: nu minus nuVal.
		Expression nuGrad = nuVar.minus(nuVal);
		Expression viscosity = cell.viscosity.divide(cell.diffusivity).plus(nuVar).divide(sigmanu);
		Expression nuFlux = viscosity.times(nuVar.gradient(sDim)).dot(cell.weight).times(nuVar.test());
		Expression gammaNu = appModel.defineScopedVariable(
				TransportDB.Var.gammanu_ext,
				domainRef,
				nuFlux,
				cell.selection,
				appModel.variableInfo().doPlot(false));
		Expression nuFluxTest = viscosity.times(nuVar.gradient(sDim).test()).dot(cell.weight).times(nuGrad);
		Expression gammaNuTest = appModel.defineScopedVariable(
				TransportDB.Var.gammanu_ext_test,
				domainRef,
				nuFluxTest,
				cell.selection,
				appModel.variableInfo().doPlot(false));

		String order = String.valueOf(appModel.getDiscretizationOrder());
		String frameSuffix = app.getFrame(appModel.getFrameContext()).varNameSuffix();
		String dvol = "dvol" + frameSuffix;
		String hVar = "h" + frameSuffix;
		Expression nuSigma;
		if (app.getNSDims() == 2) {
			nuSigma = viscosity
					.applyOperator("nojac")
					.timesLiteral("6")
					.times(new Expression(order))
					.times(new Expression(order).plusLiteral("1").times(new Expression(hVar)).divide(cell.sourceTerm));
		} else {
			nuSigma = viscosity
					.applyOperator("nojac")
					.timesLiteral("9")
					.times(new Expression(order))
					.times(new Expression(order).plusLiteral("2").timesLiteral(dvol).divide(cell.sourceTerm));
		}
		// Fourfold factor. For p = 1 in 2D it is 4*6*1*2 = 48 times h/sourceTerm.
		Expression nuSigmaInput = nuSigma.timesLiteral("4");
		Expression nuSigmaExt = appModel.defineScopedVariable(
				TransportDB.Var.sigma_dgext_nu,
				domainRef,
				nuSigmaInput,
				cell.selection,
				appModel.variableInfo().doPlot(false))
				.times(nuGrad)
				.dot(nuVar.test())
				.negate();
		// Inflow faces only: uNormal times the nu jump tested with nu, or 0 when uNormal is
		// positive.
		Expression nuUpwind = ExprUtil.callFunction(
				"if",
				new Expression[] {
						uNormal.applyBinary(">", new Expression("0")),
						new Expression("0"),
						uNormal.times(nuGrad.dot(nuVar.test()))
				});
		Expression upwindNuExt = appModel.defineScopedVariable(
				TransportDB.Var.upwindext_nu,
				domainRef,
				nuUpwind,
				cell.selection,
				appModel.variableInfo().doPlot(false));
		Expression fluxNuExt = gammaNu;
		fluxNuExt = fluxNuExt.plus(gammaNuTest);
		fluxNuExt = fluxNuExt.plus(nuSigmaExt);
		fluxNuExt = fluxNuExt.plus(upwindNuExt);
		return fluxNuExt;
	}

	/**
	 * Picks the state flux for the momentum builders. If the neighbour is an ExtendedVariableSet
	 * with a non-null production, its production, dissipation and diffusion become the stress,
	 * divergence and gradient terms of an extended bundle built from bundle, and the multiphase
	 * term is returned. Any other neighbour, including an ExtendedVariableSet whose production is
	 * null, gets the compressible full term of bundle.
	 */
	protected static Expression buildFluxesFromState(
			Appl2Model appModel, AppContext app, PhysicsFeature feature,
			NeighbourContext neighbour, ExpressionBundle bundle) {
		// level set two-phase flow: the neighbour carries delta, sigma and the interface normal of the surface tension
		if (neighbour instanceof TransportVariableSet.ExtendedVariableSet
				&& ((TransportVariableSet.ExtendedVariableSet) neighbour).production != null) {
			TransportVariableSet.ExtendedVariableSet vSet = (TransportVariableSet.ExtendedVariableSet) neighbour;
			TransportExpressions.ExtendedExpressionBundle extended = new TransportExpressions.ExtendedExpressionBundle(bundle);
			extended.stressTerm = vSet.production;
			extended.divergenceTerm = vSet.dissipation;
			extended.gradientTerm = vSet.diffusion;
			return TransportExpressions.getMultiphaseTerm(appModel, app, feature, extended, true);
		}
		// This path also covers an extended set whose production is null, so its dissipation and
		// diffusion are then not used.
		return TransportExpressions.getCompressibleFullTerm(appModel, app, feature, bundle);
	}

}
