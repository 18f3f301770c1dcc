/*
 * Adds the boundary terms of a flow feature through the ModelHook calls: defineEquations runs
 * three independent steps in order, and finish does nothing. First it builds a weak boundary
 * integral from the traction, the jump of the normal velocity against an optional reference value,
 * a penalty term and an upwind term. Next it constrains the normal velocity on boundaries the
 * feature's selection shares with neighbouring laminar inlet or outlet features. Last, under the
 * projection-method analysis only, it adds a pressure-correction weak term and a one-component
 * normal constraint on the corrected velocity. The two fields, withEpsilon and database, are set
 * at construction and only change how the first step builds its terms.
 */
package com.zentaria.transport.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.ScopeResolver;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.GeomMeshVariables;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.FrameType;
import com.zentaria.model.internal.GeomInfo;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.Model;
import com.zentaria.model.internal.ModelFactory;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.model.TurbulenceProperty;
import com.zentaria.transport.util.TransportAnalysisOperationProvider;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.transport.util.TransportExpressions;
import com.zentaria.transport.util.TransportExpressions.ExpressionBundle;
import com.zentaria.transport.util.TurbModelEnum;
import com.zentaria.util.methods.ArrayUtil;

public class FluidBoundaryFeature implements ModelHook
{
    /**
     * Optional source of the reference normal value; when null the reference p is the constant 0
     * and pNormal a zero vector, otherwise the variable from this database dotted with the mesh
     * normal.
     */
    private VariableDataBase database = null;
    /**
     * When true the penalty divides the effective viscosity by the epsilon_p field variable; when
     * false it divides by the constant 1.
     */
    private boolean withEpsilon;
    
    /**
     * Leaves database null, so the reference normal value in addViscousTerms becomes zero.
     */
    public FluidBoundaryFeature(boolean epsilonExpression) {
        this.withEpsilon = epsilonExpression;
    }
    
    public FluidBoundaryFeature(boolean epsilonExpression, final VariableDataBase db) {
        this.withEpsilon = epsilonExpression;
        this.database = db;
    }
    
    /**
     * Each step returns early on its own, so an early return in addViscousTerms (for example with
     * no pressure variable) still lets the constraint and projection steps run.
     */
    public void defineEquations(final Appl2Model model, final AppContext context, final PhysicsFeature feature) {
        this.addViscousTerms(model, context, feature);
        this.addLaminarInletConstraints(model, context, feature);
        this.addProjectionCorrection(model, context, feature);
    }
    
    public void finish(final Appl2Model model, final AppContext context, final PhysicsFeature feature) {
    }
    
    /**
     * Builds one weak expression on the feature selection from four parts: traction times the
     * normal-velocity test, test traction times the normal jump, a penalty on u·n − p, and an
     * upwind term. Several intermediates are stored as hidden variables (gamman_av,
     * gamman_av_test, ujump, sigma_dg_ns, upwind_ns) and the sum goes to addWeak. The traction
     * comes from buildTransportExpression, so subclasses can replace it.
     */
    protected void addViscousTerms(final Appl2Model model, final AppContext context, final PhysicsFeature feature) {
        boolean wallFunction = false;
        TurbModelEnum.RANSModel ransModel = TurbModelEnum.RANSModel.none;
        // Without a turbulence property the model is treated as laminar: ransModel stays none and
        // wall functions stay off.
        if (context.hasProp(TransportDB.Res.TurbulenceProperty.name())) {
            final TurbulenceProperty prop = (TurbulenceProperty)context.getProp(TransportDB.Res.TurbulenceProperty.name());
            ransModel = prop.getRansModel(context);
            wallFunction = prop.usesWallFunctions(context);
        }
        // Any non-null LowGasConcentration property switches density and viscosity to the rhol and
        // mul field variables instead of rho and mu.
        final boolean firstiteration = context.getProp(TransportDB.Res.LowGasConcentration.name()) != null;
        final ExpressionBundle bundle = new ExpressionBundle();
        bundle.velocityTerm = model.getDependentVariable(PhysicalQuantityID.VELOCITY, new String[0]);
        bundle.pressureTerm = model.getDependentVariable(PhysicalQuantityID.PRESSURE, new String[0]);
        // Without both velocity and pressure dependent variables this method adds nothing.
        if (bundle.velocityTerm == null || bundle.pressureTerm == null) {
            return;
        }
        final String modelID = String.valueOf(model.getOrder());
        final String vsuffix = context.getFrame(FrameType.spatial).varNameSuffix();
        final SpaceDim sdim = context.getSDim(model.getSDimInfo());
        final LocalSelection comselection = feature.selection();
        final int dim = context.getNSDims();
        final String[] params = { PhysicalQuantityID.VELOCITY.fieldName() };
        if (!firstiteration) {
            bundle.densityTerm = model.getFieldVariable(TransportDB.Var.rho, params);
            bundle.viscosityTerm = model.getFieldVariable(TransportDB.Var.mu, params);
        }
        else {
            bundle.densityTerm = model.getFieldVariable(TransportDB.Var.rhol, params);
            bundle.viscosityTerm = model.getFieldVariable(TransportDB.Var.mul, params);
        }
        // The geometric variable d gets the spatial-frame suffix and the "root." scope prefix,
        // then is stored as dvolinner on the selection with unit m^dim, for example m^2 in 2D, and
        // kept out of plots.
        final Expression dist = new Expression(model.getScope(), new ScopeResolver(context, params).prefix("root."), String.valueOf(GeomMeshVariables.GMVar.d.name()) + vsuffix, GeomMeshVariables.GMVar.d.size());
        final Expression dvolinner = model.defineVariable(TransportDB.Var.dvolinner, dist, feature.selection(), model.newVariableInfo().doPlot(false).unit(String.valueOf("m^") + dim));
        Expression muEff = bundle.viscosityTerm;
        // With a RANS model the effective viscosity is mu + muT. With wall functions the turbulent
        // kinetic energy variable is also required; if it is missing the method returns before
        // adding any weak term.
        if (ransModel != TurbModelEnum.RANSModel.none) {
            bundle.productionTerm = model.getFieldVariable(TransportDB.Var.muT, params);
            muEff = muEff.plus(bundle.productionTerm);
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
        else {
            bundle.diffusionTerm = new Expression("1");
        }
        // Normal taken in the mesh frame on the feature selection; the "nojac" wrapped copies
        // below are the ones used inside the jump and penalty factors.
        final Expression meshel = model.getFrameVariable(VariableDB.ApiVar.normal, "mesh", comselection);
        bundle.wallTerm = model.getVariable(TransportDB.Var.K_stress_tensor);
        // ux_nojac is the scalar u·n, and normal_dot_u_nojac is the vector (u·n)n built from it.
        final Expression ux_nojac = bundle.velocityTerm.dot(meshel.apply("nojac"));
        final Expression normal_dot_u_nojac = ux_nojac.times(meshel.apply("nojac"));
        Expression p;
        Expression pNormal;
        // Reference p is subtracted from u·n in the penalty and upwind terms, and pNormal from
        // (u·n)n in the jump.
        if (this.database == null) {
            p = new Expression("0");
            pNormal = ExprUtil.zeroVector(sdim);
        }
        else {
            p = model.getVariable(this.database).dot(meshel.apply("nojac"));
            pNormal = p.times(meshel.apply("nojac"));
        }
        // Scalar jump u·n − p shared by the penalty term tildex and the upwind term tildeh.
        final Expression periodicp = ux_nojac.minus(p);
        // The traction is the negated transpose of the built stress expression times the mesh
        // normal, and it is stored hidden as gamman_av.
        final Expression divStressMeshVel = this.buildTransportExpression(model, context, bundle, feature);
        final Expression xx = divStressMeshVel.negate().transpose();
        final Expression neg_stress_dot_u_nojac = xx.times(meshel);
        final Expression gamman_av = model.assignVariable(TransportDB.Var.gamman_av, neg_stress_dot_u_nojac, comselection, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.hidden });
        // Test-function counterpart of the traction, built the same way but without negation,
        // stored hidden as gamman_av_test.
        final Expression grad_w = TransportExpressions.getStressTensorTest(model, feature);
        final Expression test_stress_dot_u_nojac = grad_w.transpose().times(meshel);
        final Expression test_gamman_av = model.assignVariable(TransportDB.Var.gamman_av_test, test_stress_dot_u_nojac, comselection, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.hidden });
        // Vector jump (u·n)n − pNormal, stored hidden as ujump and paired with the test traction
        // in penaltyjump.
        final Expression costheta = normal_dot_u_nojac.minus(pNormal);
        final Expression viscousBoxTerm = model.assignVariable(TransportDB.Var.ujump, costheta, comselection, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.hidden });
        // gugvjump pairs the traction with the test of (u·n)n, and penaltyjump pairs the test
        // traction with the jump, giving two mirrored terms.
        final Expression gugvjump = gamman_av.dot(normal_dot_u_nojac.test());
        final Expression penaltyjump = test_gamman_av.dot(viscousBoxTerm);
        final String dvolStr = "dvol" + vsuffix;
        final String sI = "h" + vsuffix;
        final Expression apex = new Expression(sI);
        // Penalty factor scales with element order and inverse element size
        Expression sigmaExp;
        // modelID is the model order as text. Example with order 2: in 2D the factor is 24·2·3 =
        // 144, times h over dvolinner; in 3D it is 36·2·4 = 288, times dvol over dvolinner. The
        // extra 4 below then gives 576 and 1152. Both use muEff divided by the diffusion term.
        if (context.getNSDims() == 2) {
            sigmaExp = muEff.divide(bundle.diffusionTerm).apply("nojac").times("24").times(new Expression(modelID)).times(new Expression(modelID).plus("1")).times(apex).divide(dvolinner);
        }
        else {
            sigmaExp = muEff.divide(bundle.diffusionTerm).apply("nojac").times("36").times(new Expression(modelID)).times(new Expression(modelID).plus("2")).times(dvolStr).divide(dvolinner);
        }
        // The extra factor of 4 applies to both the 2D and the 3D branch.
        sigmaExp = sigmaExp.times("4");
        final Expression sigmaOnSelection = model.assignVariable(TransportDB.Var.sigma_dg_ns, sigmaExp, comselection, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.hidden });
        // Penalty contribution −sigma·(u·n − p)·test(u·n).
        final Expression tildex = sigmaOnSelection.times(periodicp).dot(ux_nojac.test()).negate();
        final Expression upwind = model.getVariable(TransportDB.Var.upwind_help).dot(meshel);
        final Expression cutoff = new Expression("0");
        // Where upwind_help·n > 0 the term is zero; where it is ≤ 0 it is |upwind_help·n|·(u·n −
        // p)·test(u·n). Example: upwind_help·n = −2 gives 2·(u·n − p)·test(u·n).
        final Expression tildeh = ExprUtil.call("if", new Expression[] { upwind.compare(">", new Expression("0")), cutoff, upwind.apply("abs").times(periodicp).times(ux_nojac.test()) });
        final Expression tildeOnSelection = model.assignVariable(TransportDB.Var.upwind_ns, tildeh, comselection, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.hidden });
        // The upwind part is subtracted, while the traction, test-traction and penalty parts are
        // added.
        final Expression viscousFluxExp = gugvjump.plus(penaltyjump).plus(tildex).minus(tildeOnSelection);
        model.addWeak(viscousFluxExp, comselection, new boolean[] { true });
    }
    
    // Constrains the velocity on boundaries shared with adjacent laminar inlets and outlets
    private void addLaminarInletConstraints(final Appl2Model model, final AppContext context, final PhysicsFeature feature) {
        // On any non-null SlipModel property no constraints are added; the check comes after the
        // lookups, which have no effect on the result.
        final Physics interf = context.getModelApplMode();
        final String geomtag = interf.getGeom().tag();
        final GeomInfo info = interf.getGeom().info();
        final Selection selection = feature.selection();
        final Model modelDO = context.getModel();
        final int sdim = feature.getEdim();
        final VariableRef ux = model.getDependentVariable(PhysicalQuantityID.VELOCITY, new String[0]);
        final Expression coordID = model.getVariable(VariableDB.ApiVar.normal);
        final boolean isSlipFluid = context.getProp(TransportDB.Res.SlipModel.name()) != null;
        if (isSlipFluid) {
            return;
        }
        // LowGasConcentration selects whether each inlet's condition is read from the liquid or
        // the general boundary-condition property.
        final boolean isLiquid = context.getProp(TransportDB.Res.LowGasConcentration.name()) != null;
        String bcEquivTypeName = null;
        if (isLiquid) {
            bcEquivTypeName = TransportDB.Res.LiquidBoundaryCondition.name();
        }
        else {
            bcEquivTypeName = TransportDB.Res.BoundaryCondition.name();
        }
        // For each selected entity of the feature's dimension, adj holds its neighbours of the
        // same dimension and adjBdry its bounding entities one dimension lower.
        final int[] entities = selection.entities(sdim);
        for (int length = entities.length, i = 0; i < length; ++i) {
            final int selEnt = entities[i];
            final int[] adj = info.getAdj(sdim, sdim, selEnt);
            final int[] adjBdry = info.getAdj(sdim, sdim - 1, selEnt);
            // Only Inlet or Outlet features whose condition is LaminarInflow or LaminarOutflow are
            // considered; every other feature is skipped.
            for (final PhysicsFeature inlet : interf.feature()) {
                if (!inlet.getApplfeatureID().equals(TransportDB.Res.Inlet.name()) && !inlet.getApplfeatureID().equals(TransportDB.Res.Outlet.name())) {
                    continue;
                }
                if (!inlet.getString(bcEquivTypeName).equals(TransportDB.Res.LaminarInflow.name()) && !inlet.getString(bcEquivTypeName).equals(TransportDB.Res.LaminarOutflow.name())) {
                    continue;
                }
                // Neighbours of selEnt that belong to that inlet; for each one, the
                // lower-dimension entities bounding both cells are the shared interfaces that get
                // constrained.
                final int[] adjacentInlets = ArrayUtil.intersect(adj, inlet.selection().entities(inlet.getEdim()));
                for (int length2 = adjacentInlets.length, j = 0; j < length2; ++j) {
                    final int intersect = adjacentInlets[j];
                    final int[] adjOutletBdry = info.getAdj(sdim, sdim - 1, intersect);
                    final int[] bdryseloutlet = ArrayUtil.intersect(adjBdry, adjOutletBdry);
                    for (int length3 = bdryseloutlet.length, k = 0; k < length3; ++k) {
                        final int boundary = bdryseloutlet[k];
                        Selection tempselection;
                        // Model history is off while the one-entity temporary selection is
                        // created, and the finally block turns it back on even if creation throws.
                        try {
                            modelDO.hist().disable();
                            tempselection = ModelFactory.eINSTANCE.createSelection();
                            tempselection.setModelRef(modelDO);
                            tempselection.geom(geomtag, sdim - 1).add(new int[] { boundary });
                        }
                        finally {
                            modelDO.hist().enable();
                        }
                        // side(selEnt, normal) takes the normal from selEnt's side of the
                        // interface; the constraint sets −u·n to zero on that single boundary
                        // entity.
                        final Expression con = ExprUtil.call("side", new Expression[] { new Expression(Integer.toString(selEnt)), coordID });
                        model.addConstraint(ux.dot(con).negate(), ux.test().dot(con).negate(), tempselection, VariableInfo.constraint(ux.field(), feature));
                    }
                }
            }
        }
    }
    
    /**
     * Runs only when an equation-form operation exists and its analysis ID is ProjectionMethod. It
     * then adds the weak term −(p − pn1)·n·test(ucorr) and a constraint on the corrected velocity
     * that uses one component chosen by the normal.
     */
    private void addProjectionCorrection(final Appl2Model model, final AppContext context, final PhysicsFeature feature) {
        final boolean projection = context.getEquationFormOperation() != null && context.getEquationFormOperation().getAnalysisID().equals(TransportAnalysisOperationProvider.TransportAnalysisID.ProjectionMethod);
        if (!projection) {
            return;
        }
        final VariableRef ux = model.getDependentVariable(PhysicalQuantityID.CORRECTEDVELOCITY, new String[0]);
        final VariableRef p = model.getDependentVariable(PhysicalQuantityID.PRESSURE, new String[0]);
        final VariableRef pn1 = model.getDependentVariable(PhysicalQuantityID.CORRECTEDPRESSURE, new String[0]);
        final Expression coordID = model.getVariable(VariableDB.ApiVar.normal);
        final Expression etaExp = p.minus(pn1).times(coordID).dot(ux.test()).negate();
        // Brings the pressure-correction term to the model's space dimension and the maximum space
        // dimension before addWeak.
        final Expression etaOnSelection = etaExp.toDimension(context.getSDim(model.getSDimInfo()), context.getSDimMax());
        final Expression[] nparray = ExprUtil.components(coordID);
        final Expression[] uparray = ExprUtil.components(ux);
        // Components are read at indices 0, 1 and 2 for both the normal and the corrected
        // velocity.
        final Expression nx = nparray[0];
        final Expression ny = nparray[1];
        final Expression nz = nparray[2];
        final Expression nxabs = nx.apply("abs");
        final Expression nyabs = ny.apply("abs");
        final Expression nzabs = nz.apply("abs");
        final Expression nxnojac = nx.apply("nojac");
        final Expression nynojac = ny.apply("nojac");
        final Expression nznojac = nz.apply("nojac");
        final Expression xz = ExprUtil.call("max", new Expression[] { nxabs, nzabs });
        final Expression xy = ExprUtil.call("max", new Expression[] { nxabs, nyabs });
        // The normal velocity is constrained in the component where the normal is largest
        final Expression ucx = ExprUtil.call("if", new Expression[] { nxabs.compare(">=", nyabs), ExprUtil.call("if", new Expression[] { nxabs.compare(">", nzabs), uparray[0].times(nxnojac).plus(uparray[1].times(ny).apply("nojac")).plus(uparray[2].times(nz).apply("nojac")), new Expression("0") }), new Expression("0") });
        final Expression ucy = ExprUtil.call("if", new Expression[] { nyabs.compare(">", xz), uparray[1].times(nynojac).plus(uparray[0].times(nx).apply("nojac")).plus(uparray[2].times(nz).apply("nojac")), new Expression("0") });
        final Expression ucz = ExprUtil.call("if", new Expression[] { nzabs.compare(">=", xy), uparray[2].times(nznojac).plus(uparray[1].times(ny).apply("nojac")).plus(uparray[0].times(nx).apply("nojac")), new Expression("0") });
        // The three strings become one vector expression sized to the model's space dimension and
        // are constrained against the test of the corrected velocity.
        final Expression l0Exp = new Expression(context.getSDim(model.getSDimInfo()), null, new String[] { ucx.toString(), ucy.toString(), ucz.toString() });
        model.addConstraint(l0Exp, ux.test(), feature.selection(), VariableInfo.constraint(ux.field(), feature));
        model.addWeak(etaOnSelection, feature.selection(), new boolean[0]);
    }

    /**
     * Overridable hook giving the stress expression that addViscousTerms turns into the traction;
     * by default it is the compressible full term for the bundle.
     */
    protected Expression buildTransportExpression(final Appl2Model model, final AppContext context, final ExpressionBundle bundle, final PhysicsFeature feature) {
        return TransportExpressions.getCompressibleFullTerm(model, context, feature, bundle);
    }
}
