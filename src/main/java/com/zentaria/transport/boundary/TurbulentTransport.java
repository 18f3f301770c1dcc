/*
 * Builds the weak momentum and continuity equations for a flow feature on top of FluidFlowModel.
 * defineEquations fills an ExtendedExpressionBundle from the flow state, the turbulence settings
 * and interface variables, then adds time-derivative, flux, force and continuity terms on the
 * feature's selection. The overridden getDivergenceTerm and getContinuityTerm supply the flux and
 * mass-conservation parts. onStressReady adds a level-set surface tension force to a flux, and
 * defineVariables defines only the stress variables.
 */
package com.zentaria.transport.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.util.DomainSelectionFilter;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.SelectionUtil;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.analysis.AnalysisID;
import com.zentaria.model.analysis.ComAnalysisID;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.flow.boundary.FluidFlowModel;
import com.zentaria.transport.model.TurbulenceProperty;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.transport.util.TransportExpressions;
import com.zentaria.transport.util.TransportExpressions.ExpressionBundle;
import com.zentaria.transport.util.TransportExpressions.ExtendedExpressionBundle;
import com.zentaria.transport.util.TurbModelEnum;

public class TurbulentTransport extends FluidFlowModel {

    public TurbulentTransport() {
    }

    @Override
    public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature physicsFeature) {
        TurbModelEnum.RANSModel turbulenceModel = TurbModelEnum.RANSModel.none;
        boolean nearWallTreatment = false;
        // Without a turbulence property the model stays none and wall functions stay off.
        if (context.hasProp(TransportDB.Res.TurbulenceProperty.name())) {
            TurbulenceProperty propertyNode = (TurbulenceProperty)context.getProp(TransportDB.Res.TurbulenceProperty.name());
            turbulenceModel = propertyNode.getRansModel(context);
            nearWallTreatment = propertyNode.usesWallFunctions(context);
        }

        ExtendedExpressionBundle bundle = new ExtendedExpressionBundle();
        Selection selection = this.getSelection(physicsFeature, context);
        this.loadFlowState(bundle, context, model, physicsFeature);
        // A RANS model puts muT in the production slot; with wall functions the dissipation slot
        // takes the turbulent kinetic energy, and if that variable is missing no equations are
        // added at all.
        if (turbulenceModel != TurbModelEnum.RANSModel.none) {
            bundle.productionTerm = model.getVariable(TransportDB.Var.muT);
            if (nearWallTreatment) {
                bundle.dissipationTerm = model.getQuantityVariable(PhysicalQuantityID.TURBULENTKINETICENERGY, new String[0]);
                if (bundle.dissipationTerm == null) {
                    return;
                }
            }
        }

        // These interface variables are set after the flow state is loaded.
        bundle.stressTerm = model.getVariable(TransportDB.Var.delta);
        bundle.divergenceTerm = model.getVariable(TransportDB.Var.sigma);
        bundle.gradientTerm = model.getVariable(TransportDB.Var.intnorm);
        Expression timeDerivative = this.getTimeDerivativeTerm(bundle, model, context);
        Expression flux = this.getDivergenceTerm(model, context, bundle, false, physicsFeature);
        Expression force = this.getForceTerm(model, physicsFeature, context, bundle);
        if (context.getModelApplProp(TransportDB.Res.MultiphaseProperty.name()).getString(TransportDB.Res.MultiphaseFlowModel.name()).equals(TransportDB.Res.TwoPhaseFlowPhaseField.name())) {
            // Phase-field models add (Fst + Fext)·test(u) to the force.
            force = force.plus(model.getVariable(TransportDB.Var.Fst).plus(model.getVariable(TransportDB.Var.Fext)).dot(bundle.velocityTerm.test()));
        }

        Expression gravity = model.getVariable(TransportDB.Var.g);
        // Gravity always enters as rho·g·test(u).
        force = force.plus(bundle.densityTerm.times(gravity).dot(bundle.velocityTerm.test()));
        Expression continuity = this.getContinuityTerm(model, physicsFeature, context, bundle);
        model.addWeak(timeDerivative, selection, new boolean[]{true});
        model.addWeak(flux, selection, new boolean[]{true});
        model.addWeak(force, selection, new boolean[]{true});
        model.addWeak(continuity, selection, new boolean[]{true});
    }

    @Override
    public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature physicsFeature) {
        this.defineStressVariables(model, context, physicsFeature);
    }

    @Override
    protected Expression getDivergenceTerm(Appl2Model model, AppContext context, ExpressionBundle bundle, boolean isOnDomainBoundary, PhysicsFeature physicsFeature) {
        // The bundle must be an ExtendedExpressionBundle, otherwise this cast throws.
        ExtendedExpressionBundle extendedBundle = (ExtendedExpressionBundle)bundle;
        SpaceDim spaceDim = context.getSDim(model.getFrame());
        // The multiphase flux is contracted with the gradient of the velocity test function.
        Expression flux = TransportExpressions.getMultiphaseTerm(model, context, physicsFeature, extendedBundle, true);
        flux = flux.contract(bundle.velocityTerm.test().grad(spaceDim));
        return flux;
    }

    @Override
    protected Expression getContinuityTerm(Appl2Model model, PhysicsFeature physicsFeature, AppContext context, ExpressionBundle bundle) {
        // Compressible only when the property exists and its value is CompressibleMALT03.
        boolean isCompressible = context.getProp(TransportDB.Res.CompressibilityProperty.name()) != null && context.getModelApplProp(TransportDB.Res.CompressibilityProperty.name()).getParamValue(TransportDB.Res.Compressibility.name()).getString().equals(TransportDB.Res.CompressibleMALT03.name());
        SpaceDim spaceDim = context.getSDim(model.getFrame());
        // Incompressible form: −div(u)·test(p).
        Expression expr = bundle.velocityTerm.div(spaceDim).times(bundle.pressureTerm.test()).negate();
        if (isCompressible) {
            // Compressible form: rho·(−div(u)) − (u·grad rho), both times test(p), which is
            // −div(rho·u)·test(p).
            expr = bundle.densityTerm.times(expr).minus(bundle.velocityTerm.dot(bundle.densityTerm.grad(spaceDim)).times(bundle.pressureTerm.test()));
        }

        // Transient compressible flow also subtracts drho/dt·test(p).
        if (isCompressible && model.hasAnalysis(new AnalysisID[]{ComAnalysisID.Transient})) {
            expr = expr.minus(bundle.densityTerm.timeDerivative(spaceDim).times(bundle.pressureTerm.test()));
        }

        return expr;
    }

    @Override
    protected Expression onStressReady(AppContext context, Appl2Model model, PhysicsFeature physicsFeature, Expression flux) {
        Selection selection = this.getSelection(physicsFeature, context);
        if (context.getModelApplProp(TransportDB.Res.MultiphaseProperty.name()).getString(TransportDB.Res.MultiphaseFlowModel.name()).equals(TransportDB.Res.TwoPhaseFlowLevelSet.name())) {
            // Restricts the boundaries next to the selection to interior ones; the filter is set
            // on the returned object, which is not kept.
            SelectionUtil.adjacent(selection, context.getNSDims() - 1).setSelectionFilter(new DomainSelectionFilter(context, new DomainType[]{DomainType.interior}));
            Expression surfaceTensionRate = model.getVariable(TransportDB.Var.sigma);
            Expression arcRadialWidth = model.getVariable(TransportDB.Var.delta);
            Expression levelSetField = model.getVariable(VariableDB.ApiVar.normal);
            Expression interfaceNormal = model.getVariable(TransportDB.Var.intnorm);
            // identity minus the outer product of the interface normal with itself
            Expression levelSetIntegral = ExprUtil.identity(3, new SpaceDim[]{context.getSDim(model.getFrame())}).minus(interfaceNormal.times(interfaceNormal.transpose()));
            // The force is sigma·delta·(I − n·nᵀ)·normal, added to the flux.
            Expression surfaceForce = surfaceTensionRate.times(arcRadialWidth).times(levelSetIntegral).dot(levelSetField);
            return flux.plus(surfaceForce);
        }
        return flux;

    }
}
