/*
 * Adds a boundary weak term −(Sᵀn)·test(u), where S is the stress expression built from an
 * ExpressionBundle of velocity, pressure, rho, mu and optional turbulence and epsilon terms, and n
 * is the mesh-frame normal. defineEquations then calls addProjectionCorrection, which adds −(p −
 * pn1)·n·test(ucorr) only under the projection-method analysis. withEpsilon, fixed at
 * construction, decides whether the bundle gets the epsilon_p field; finish does nothing.
 */
package com.zentaria.transport.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.model.TurbulenceProperty;
import com.zentaria.transport.util.TransportAnalysisOperationProvider;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.transport.util.TransportExpressions;
import com.zentaria.transport.util.TransportExpressions.ExpressionBundle;
import com.zentaria.transport.util.TurbModelEnum;

public class ProjectionFeature implements ModelHook {
    /**
     * Only decides whether the bundle's diffusion term is set; when false it stays at the bundle's
     * own default.
     */
    private boolean withEpsilon;

    public ProjectionFeature(final boolean epsilonExpression) {
        this.withEpsilon = epsilonExpression;
    }

    public void defineEquations(final Appl2Model model, final AppContext context, final PhysicsFeature feature) {
        // Without a turbulence property the model is treated as laminar with no wall functions.
        boolean wallFunction = false;
        TurbModelEnum.RANSModel ransModel = TurbModelEnum.RANSModel.none;
        if (context.hasProp(TransportDB.Res.TurbulenceProperty.name())) {
            final TurbulenceProperty prop = (TurbulenceProperty)context.getProp(TransportDB.Res.TurbulenceProperty.name());
            ransModel = prop.getRansModel(context);
            wallFunction = prop.usesWallFunctions(context);
        }
        final LocalSelection comselection = feature.selection();
        final ExpressionBundle bundle = new ExpressionBundle();
        final String[] params = { PhysicalQuantityID.VELOCITY.fieldName() };
        bundle.velocityTerm = model.getDependentVariable(PhysicalQuantityID.VELOCITY, new String[0]);
        bundle.pressureTerm = model.getDependentVariable(PhysicalQuantityID.PRESSURE, new String[0]);
        // Unlike the liquid switch elsewhere, density and viscosity here are always the rho and mu
        // field variables.
        bundle.densityTerm = model.getFieldVariable(TransportDB.Var.rho, params);
        bundle.viscosityTerm = model.getFieldVariable(TransportDB.Var.mu, params);
        // muT goes into the bundle as productionTerm. If wall functions lack the turbulent kinetic
        // energy variable, the method returns before both the weak term and the projection
        // correction.
        if (ransModel != TurbModelEnum.RANSModel.none) {
            bundle.productionTerm = model.getFieldVariable(TransportDB.Var.muT, params);
            if (wallFunction) {
                bundle.dissipationTerm = model.getDependentVariable(PhysicalQuantityID.TURBULENTKINETICENERGY, new String[0]);
                if (bundle.dissipationTerm == null) {
                    return;
                }
            }
        }
        if (this.withEpsilon) {
            bundle.diffusionTerm = model.getFieldVariable(TransportDB.Var.epsilon_p, params);
        }
        // The bundle's wall term is the stress tensor on the feature selection.
        bundle.wallTerm = TransportExpressions.getStressTensor(model, comselection);
        // The transposed stress is multiplied by the mesh normal and dotted with the velocity test
        // function. The result is negated and added over the selection with the flag true.
        final Expression grad_w = this.buildTransportExpression(model, context, bundle, feature);
        final Expression test_stress = grad_w.transpose();
        final Expression coordID = model.getFrameVariable(VariableDB.ApiVar.normal, "mesh", comselection);
        final Expression stressXtest_dot_coordIDx = test_stress.times(coordID);
        final Expression vvpnx = stressXtest_dot_coordIDx.dot(bundle.velocityTerm.test());
        final Expression integrand = vvpnx.negate();
        model.addWeak(integrand, comselection, new boolean[] { true });
        this.addProjectionCorrection(model, context, feature);
    }

    public void finish(final Appl2Model model, final AppContext context, final PhysicsFeature feature) {
    }

    /**
     * Uses the mesh-frame normal on the feature selection and adds the full vector term as a weak
     * contribution, without any per-component constraint.
     */
    protected void addProjectionCorrection(final Appl2Model model, final AppContext context, final PhysicsFeature feature) {
        final boolean projection = context.getEquationFormOperation() != null && context.getEquationFormOperation().getAnalysisID().equals(TransportAnalysisOperationProvider.TransportAnalysisID.ProjectionMethod);
        if (!projection) {
            return;
        }
        final Expression coordID = model.getFrameVariable(VariableDB.ApiVar.normal, "mesh", feature.selection());
        final VariableRef ux = model.getDependentVariable(PhysicalQuantityID.CORRECTEDVELOCITY, new String[0]);
        final VariableRef p = model.getDependentVariable(PhysicalQuantityID.PRESSURE, new String[0]);
        final VariableRef pn1 = model.getDependentVariable(PhysicalQuantityID.CORRECTEDPRESSURE, new String[0]);
        final Expression etaExp = p.minus(pn1).times(coordID).dot(ux.test()).negate();
        model.addWeak(etaExp, feature.selection(), new boolean[] { true });
    }

    /**
     * Subclasses can override this to supply a different stress expression for the boundary term.
     */
    protected Expression buildTransportExpression(final Appl2Model model, final AppContext context, final ExpressionBundle bundle, final PhysicsFeature feature) {
        return TransportExpressions.getCompressibleFullTerm(model, context, feature, bundle);
    }
}
