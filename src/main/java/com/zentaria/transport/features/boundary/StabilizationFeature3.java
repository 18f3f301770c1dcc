/*
 * Supplies a flow interface's stabilization: it declares the streamline and crosswind diffusion
 * switches, their defaults and the activators that tie them together, and then builds the
 * expressions behind the stabilization variables. defineVariables gathers model flags once and
 * assembles a residual row for each dependent variable: pressure in row 0, velocity in rows 1 to
 * 3, and temperature in row 4 only when the energy equation is coupled. It weights these rows by a
 * tau vector from buildTauMatrix and turns them into the hidden variables streamlinens and
 * crosswindns. defineEquations then marks each of those variables as used, but only when its
 * switch is active. The constructor flags coupled and buoyancy decide which hooks are returned and
 * which activators and parameters are added.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.PropertyFeature;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.analysis.AnalysisID;
import com.zentaria.model.analysis.ComAnalysisID;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.Frame;
import com.zentaria.model.internal.FrameType;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.model.param.BooleanSpec;
import com.zentaria.model.param.ParamActivator;
import com.zentaria.physics.util.FlowExprUtil;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.model.TurbulenceProperty;
import com.zentaria.transport.boundary.MetricTensorAssign;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.transport.util.TransportAnalysisOperationProvider;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.transport.util.TurbModelEnum;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.methods.ArrayUtil;

/** Backing feature for the Stabilization Feature
  */
public class StabilizationFeature3
                          extends    PropertyFeature
                          implements ModelHook, FeatureHook, PhysicsHook
{
    /**
     * Fixed at construction. When true, this instance is dropped from its own model and physics
     * hooks, coupled and decoupled stabilization parameters are added, and a temperature row
     * becomes possible through isStabilizationActive.
     */
    private boolean coupled;
    /**
     * Read only in defineDependencies: when false, one extra activator links the Stokes flow
     * property to CrosswindDiffusion with the value "0".
     */
    private boolean buoyancy;

    /**
     * Name and description come from the Stabilization resource entry, and both flags keep their
     * values for the life of the instance.
     */
    public StabilizationFeature3(AppContext appCtx, boolean coupled, boolean buoyancy) throws FlException
    {
        super(TransportDB.Res.Stabilization.name(),
              TransportDB.Res.Stabilization.descr(),
              appCtx);
        this.coupled = coupled;
        this.buoyancy = buoyancy;
    }


    /**
     * When coupled, an empty array is returned, so this instance supplies no model hook. Otherwise
     * it hooks itself in.
     */
    public ModelHook[] getModelHooks(PhysicsProp parent, AppContext appCtx)
    {
        if (coupled)
            return new ModelHook[0];
        
        return new ModelHook[] { this };
    }

    /**
     * MetricTensorAssign is returned in both cases. This instance is added ahead of it only when
     * uncoupled.
     */
    public PhysicsHook[] getPhysicsHooks(PhysicsProp parent, AppContext appCtx)
    {
        if (coupled)
            return new PhysicsHook[] { new MetricTensorAssign() };
        
        return new PhysicsHook[] { this, new MetricTensorAssign() };
    }


    /**
     * Unlike the model and physics hooks, the feature hook is this instance whatever the coupled
     * flag says.
     */
    protected FeatureHook[] getFeatureHooks()
    {
        return new FeatureHook[] { this };
    }
    
    /**
     * Each stabilization variable is registered for use on the selection only when its switch is
     * active, so an inactive switch leaves no reference to a variable that may never have been
     * defined.
     */
    public void defineEquations(Appl2Model      ml,
                                          AppContext  appCtx,
                                          PhysicsFeature    fp)
    {
        final PhysicsProp ap = appCtx.getModelApplProp(getTag());
        // With no physics feature, the whole mode selection is used. Otherwise the feature's own
        // selection is used, and defineVariables resolves its selection the same way.
        final LocalSelection contextSel = (fp == null) ? appCtx.getModelApplMode().selection() : fp.selection();

        if  (ap.isActive(TransportDB.Var.crosswindns.name()))
        {
            ml.useVariable(ml.getVariable(TransportDB.Var.crosswindns), contextSel);
        }

        if  (ap.isActive(TransportDB.Var.streamlinens.name()))
        {
            ml.useVariable(ml.getVariable(TransportDB.Var.streamlinens), contextSel);
        }
    }
    
    
    /**
     * Intentionally empty: nothing is left to do after the equations are defined.
     */
    public void finish(Appl2Model      ml,
                                AppContext  appCtx,
                                PhysicsFeature fp)
    {

    }

    
    /**
     * Each activator links the first name to the resource given next and the value list after it.
     * Here the streamlinens variable follows StreamlineDiffusion being "1".
     */
    public void defineDependencies(PropertyBuilder pb, AppContext appCtx)
    {
        // Standard streamline- and crosswind diffusion.
        pb.addActivator(TransportDB.Var.streamlinens.name(),
                                                TransportDB.Res.StreamlineDiffusion.name(),
                                                new String[] { "1" },
                                                false);

        // The crosswindns variable and the ck coefficient both follow CrosswindDiffusion being
        // "1", because ck is only read when the crosswind term is built.
        pb.addActivator(TransportDB.Var.crosswindns.name(),
                                                TransportDB.Res.CrosswindDiffusion.name(),
                                                new String[] { "1" },
                                                false);
        pb.addActivator(TransportDB.Var.ck.name(),
                                                TransportDB.Res.CrosswindDiffusion.name(),
                                                new String[] { "1" },
                                                false);
        // Without buoyancy, the Stokes flow property is also linked to CrosswindDiffusion with the
        // value "0", and its last flag is true, unlike the other activators.
        if (!buoyancy)
            pb.addActivator(appCtx,
                 TransportDB.Res.StokesFlowProp.name(),
                 TransportDB.Res.CrosswindDiffusion.name(),
                 TransportDB.Res.StokesFlowProp.name(),
                 new String[] { "0" },
                 true);

        // The coupled activators mirror isStabilizationActive. UseCoupledStabilization requires
        // Stokes flow "0", plus shallow channel out-of-plane "0" when that property exists.
        // UseDecoupledStabilization follows either of those being "1".
        if (coupled)
        {
            ParamActivator condnPA = new ParamActivator(TransportDB.Res.StokesFlowProp.name(),
                                                        new String[] { "0" },
                                                        TransportDB.Res.StokesFlowProp.name());
            
            // The extra constraint is attached only when the shallow channel property exists, so
            // the activator never names a property the context lacks.
            if (appCtx.getProp(TransportDB.Res.ShallowChannelOutOfPlaneProperty.name()) != null)
            {
            	condnPA.addConstraints(new ParamActivator[] {new ParamActivator(TransportDB.Res.ShallowChannelOutOfPlaneProperty.name(),
                        new String[] { "0" },
                        TransportDB.Res.ShallowChannelOutOfPlaneProperty.name())});
                                                        
            }
            
            pb.addActivator(appCtx,
                                                    TransportDB.Res.UseCoupledStabilization.name(),
                                                    condnPA,
                                                    false);
      
            // The same existence check guards this activator, so decoupled stabilization depends
            // on the out-of-plane switch only when that switch is present.
            if (appCtx.getProp(TransportDB.Res.ShallowChannelOutOfPlaneProperty.name()) != null)
            {
            	pb.addActivator(appCtx,
            			TransportDB.Res.ShallowChannelOutOfPlaneProperty.name(),
            			TransportDB.Res.UseDecoupledStabilization.name(),
            			TransportDB.Res.ShallowChannelOutOfPlaneProperty.name(),
            			new String[] { "1" },
            			false);
            }
            
            pb.addActivator(appCtx,
                                                    TransportDB.Res.StokesFlowProp.name(),
                                                    TransportDB.Res.UseDecoupledStabilization.name(),
                                                    TransportDB.Res.StokesFlowProp.name(),
                                                    new String[] { "1" },
                                                    false);
        }
    }

    
    /**
     * With both switches set to "1", both diffusion terms are on unless the user changes them. A
     * ck of "1" leaves the crosswind sum unscaled in the csd product.
     */
    public void setDefaults(PropertyBuilder pb, AppContext appCtx)
    {
        pb.setDefault(TransportDB.Res.CrosswindDiffusion.name(), "1");
        pb.setDefault(TransportDB.Res.StreamlineDiffusion.name(), "1");
        pb.setDefault(TransportDB.Var.ck.name(), "1");
    }
    
    
    public void defineGroups(PropertyBuilder pb, AppContext appCtx)
    {
        
    }

        
    /**
     * The two switches are boolean parameters, while the three TransportDB variables are added as
     * parameters directly. The coupled and decoupled entries exist only when coupled, with an
     * empty default.
     */
    public void defineParameters(PropertyBuilder pb, AppContext appCtx)
    {
    	pb.addParam(TransportDB.Res.StreamlineDiffusion.name(), new BooleanSpec(TransportDB.Res.StreamlineDiffusion.descr()));
        pb.addParam(TransportDB.Res.CrosswindDiffusion.name(), new BooleanSpec(TransportDB.Res.CrosswindDiffusion.descr()));
        pb.addParam(TransportDB.Var.streamlinens);
        pb.addParam(TransportDB.Var.crosswindns);
        pb.addParam(TransportDB.Var.ck);
        if (coupled)
        {
            pb.addParam(TransportDB.Res.UseDecoupledStabilization.name(), "");
            pb.addParam(TransportDB.Res.UseCoupledStabilization.name(), "");
        }
    }

    
    public void defineOptions(PropertyBuilder pb, AppContext appCtx)
    {
        
    }

    
    /**
     * Nothing is defined when the pressure or velocity quantity is missing, or when a compressible
     * turbulent model lacks a kinetic energy quantity. Otherwise tau_c, tau_m, the residuals
     * res_p, res_u, res_v and res_w (in 3D or axisymmetric models), betaT when compressible, and
     * the active stabilization variables are defined on contextSel. ck is defined on the mode
     * selection.
     */
    public void defineVariables(Appl2Model ml, AppContext appCtx, PhysicsFeature fp)
    {
       	final PhysicsProp ap = appCtx.getModelApplProp(getTag());
        final LocalSelection contextSel = (fp == null) ? appCtx.getModelApplMode().selection() : fp.selection();        
        
        // This is true only when coupled, Stokes flow is off and the out-of-plane thickness is
        // inactive. Every temperature row and term below depends on it.
        final boolean isStabilizationCoupled = isStabilizationActive(appCtx);
        final boolean isCompressible = isCompressible(appCtx);
        final boolean isStokesFlowActive = isStokesFlowActive(appCtx);
        final boolean isStreamlineActive = isStreamlineActive(ap);
        final boolean isCrosswindActive = isCrosswindActive(ap);
        final boolean isTransient = isTransient(ml);
        final boolean isThreeD = isThreeDimensional(appCtx);
        final boolean isAxisymmetric = isAxisymmetricModel(appCtx);
        final boolean isNonlinear = isNonlinear();
        final boolean isProjectionMethod = usesProjectionMethod(appCtx);

        // Assume no turbulence model by default.
        boolean turb_compressible = false;
        // Both turbulence flags stay false when the context has no turbulence property.
        // turb_active is true whenever the RANS model is anything other than none.
        boolean turb_active = false;
        if (appCtx.hasProp(TransportDB.Res.TurbulenceProperty.name()))
        {
            TurbulenceProperty tp = ((TurbulenceProperty)appCtx.getProp(TransportDB.Res.TurbulenceProperty.name()));
            turb_active = (tp.getRansModel(appCtx) != TurbModelEnum.RANSModel.none);
            turb_compressible = tp.isCompressible(appCtx);
        }
        
        // Hidden, unplotted variable info shared by the tau, streamline, crosswind and ck
        // definitions.
        final VariableInfo under = ml.newVariableInfo().setHide(true).doPlot(false);
        
        VariableRef p = ml.getQuantity(PhysicalQuantityID.PRESSURE);
        VariableRef u = ml.getQuantity(PhysicalQuantityID.VELOCITY);
        // Without pressure or velocity there is nothing to stabilize, so the method leaves before
        // defining anything.
        if (p == null || u == null)
        	return;
        VariableRef uncorrU = u;
        // Under the projection method, the convective components, their gradients and the
        // previous-step velocity use the corrected velocity quantity. Divergences, gradients and
        // test functions still use u.
        if(isProjectionMethod) {
        	uncorrU = ml.getQuantity(PhysicalQuantityID.CORRECTEDVELOCITY);
        }
            
        
        // Temperature is only needed when the energy equation is coupled.
        VariableRef T = null;
        // T stays null when uncoupled. Every later use of T sits behind the same flag.
        if(isStabilizationCoupled) {
        	T = ml.getQuantity(PhysicalQuantityID.TEMPERATURE);
        }
        
        // Define some matrices
        Expression[] u_comp = ExprUtil.components(uncorrU);
        Expression[] u_grad = ExprUtil.components(uncorrU.jacobian());
        Frame spatialFrame = appCtx.getFrame(FrameType.spatial);
        SpaceDim sDim = appCtx.getSDim(FrameType.spatial);
        Expression sDimVector = sDim.frameVelocity();
        Expression[] sDimVector_comp = ExprUtil.components(sDimVector);
        Expression[] sDimVector_grad = ExprUtil.components(sDimVector.jacobian());

        // Subtract the frame velocity gradient from the velocity gradient.
        for(int i=0; i<u_grad.length; i++) {
        	u_grad[i] = u_grad[i].minus(sDimVector_grad[i]);
        }

        
        // Four rows cover pressure and three velocity components even in 2D. The fixed indices 1
        // to 3 below rely on this. When coupled, numStab is 5 and the temperature row is numStab-1
        // = 4.
        int numStab = 4;
        if(isStabilizationCoupled)
            numStab++;

        
        // Get expression for density (peripheral variable or constant).
        Expression rho = ml.getVariable(TransportDB.Var.rho);
        Expression mu = ml.getVariable(TransportDB.Var.mu);
        
        if (turb_active)
        {
        	// Turbulent viscosity muT is added to the laminar mu, so every viscous and tau term
        	// below uses the effective viscosity.
        	mu = mu.plus(ml.getVariable(TransportDB.Var.muT));                
        }
        
        // jz is zero and hfPW is null when uncoupled. hfPW is read only inside coupled branches.
        Expression jz = isStabilizationCoupled ? ml.getVariable(PhysicsDB.Var.j) : new Expression("0");        
        Expression hfPW = isStabilizationCoupled ? ml.getVariable(HeatDB.Var.hfPW) : null;        
        Expression jAx = new Expression("0");

        // Crosswind and streamline diffusion
        if (isStreamlineActive || isCrosswindActive)
        {
        	// alphap multiplies the pressure-temperature coupling entries and stays zero without a
        	// temperature row.
        	Expression alphap = new Expression("0");
        	if (isStabilizationCoupled) {
        		alphap = ml.getVariable(TransportDB.Var.alphap);
        	}
        	
        	Expression betaT = new Expression("0");
            // betaT stays zero for incompressible flow, so the continuity mass entry rho*betaT
            // vanishes.
            if (isCompressible)
            {
                // Derivative of the density with respect to pressure, divided by the density.
                Expression betaTdef = rho.derivative(p).divide(rho);
                // Defined with no assignment options, so betaT = (d rho/dp)/rho becomes a named
                // variable on the context selection.
                betaT = ml.defineVariable(TransportDB.Var.betaT, betaTdef, contextSel, new Appl2Model.VarAssign[0]);
            }
            
            // Define an expression for the spatial frame.
            Expression spatial = FlowExprUtil.frameScale(spatialFrame, isThreeD);
            
            // Define an expression for the velocity magnitude.
            Expression umagphys = FlowExprUtil.velocityMagnitude(appCtx, ml, u);
                        
            // The size of the tau matrix depends on which variables are solved for.
            final Expression tau = buildTauMatrix(ml, appCtx, contextSel, numStab,
                                                  u_comp.length, u_grad);
            // Entry 1 of tau is the tau_m variable. It scales each velocity residual in the
            // crosswind sum.
            final Expression tauT = tau.copy().element(new int[] { 1 });
            
            // Define strings for a generic, isotropic mass matrix.
            String[][] masses =
                ExprUtil.identity(numStab, new SpaceDim[] { sDim }).times(rho).toStringMatrix();
            masses[0][0] = rho.times(betaT).toString(); // Rho times betaT.
            
            // Temperature coupling entries in the last row and column.
            if (isStabilizationCoupled)
            {
                // In the pressure row, -rho*alphap couples the temperature's time derivative into
                // continuity.
                masses[0][numStab-1] = rho.times(alphap).negate().toString();
                // The temperature row's pressure entry is -T*alphap unless hfPW equals -1, in
                // which case it is 0.
                masses[numStab-1][0] = ExprUtil.call("if", new Expression[] {
                    hfPW.binaryOp("!=", new Expression("-1")),
                    T.times(alphap).negate(),
                    new Expression("0")}).toString();
                
                // The temperature diagonal is rho*jz, and jz comes from PhysicsDB.Var.j.
                masses[numStab-1][numStab-1] = rho.times(jz).toString();
            }
            
            
            // masses_x is the time-derivative matrix. It is also reused unchanged as the base of
            // each convection matrix and of the crosswind operator.
            Expression masses_x = new Expression(sDim, null, masses);
            String masses_x_a[][][] = new String[u_comp.length][][];
            Expression masses_x_a_SD[] = new Expression[masses_x_a.length];
            // For each direction i, A_i starts as the mass matrix times u_i. Its velocity
            // diagonals become rho*u_i, row i+1 column 0 gets "1" for the pressure gradient, and
            // row 0 column i+1 gets rho for the divergence. For i=0 that means row 1 column 0 is
            // "1" and row 0 column 1 is rho.
            for (int i=0;i<u_comp.length;i++)
            {
                // Mass matrix scaled by the velocity component.
                masses_x_a[i] = masses_x.times(u_comp[i]).toStringMatrix();
                // Diagonal velocity entries.
                masses_x_a[i][1][1] = rho.times(u_comp[i]).toString();
                masses_x_a[i][2][2] = rho.times(u_comp[i]).toString();
                masses_x_a[i][3][3] = rho.times(u_comp[i]).toString();
                
                // Jacobians for solved for velocity components.
                masses_x_a[i][i+1][0] = "1";
                masses_x_a[i][0][i+1] = rho.toString();
                
                // If the Stokes flow option is selected, remove the diagonal velocity terms.
                if (isStokesFlowActive)
                {
                    masses_x_a[i][1][1] = "0";
                    masses_x_a[i][2][2] = "0";
                    masses_x_a[i][3][3] = "0";                    
                    if (isStabilizationCoupled)
                        masses_x_a[i][0][numStab-1] = "0";
                }
                
                // In the convection matrix, the temperature row's pressure entry is -T*alphap*u_i
                // only when hfPW equals 1, and zero otherwise.
                if (isStabilizationCoupled)
                    masses_x_a[i][numStab-1][0] = ExprUtil.call("if", new Expression[] {
                        hfPW.binaryOp("==", new Expression("1")),
                        T.times(alphap).times(u_comp[i]).negate(),
                        new Expression("0")}).toString();
                                
                masses_x_a_SD[i] = new Expression(sDim, null, masses_x_a[i]);
            }
            
            
            // Right-hand side.
            String rhs[] = new String[numStab];
            rhs[0] = "0"; // No source term in the continuity row.

            // For compressible flow with a compressible turbulence model, 2/3 of
            // grad(rho*max(k,0)) is subtracted from the force. Clipping k at zero keeps a negative
            // k from flipping the term.
            Expression Fx = ml.getVariable(TransportDB.Var.F);
       	    if (isCompressible && turb_compressible)
       	    {
       	    	VariableRef k = ml.getQuantity(PhysicalQuantityID.TURBULENTKINETICENERGY);
       	    	// A missing kinetic energy quantity ends the method here, so the velocity
       	    	// residuals and tau variables defined above stay defined but no stabilization
       	    	// variable is.
       	    	if (k == null)
       	    		return;
       	        Fx = Fx.minus(rho.times(ExprUtil.call("max", new Expression[] { k, new Expression("0") })).grad(sDim).times("2/3"));
       	    }       
            // The three force components fill the momentum rows. When coupled, the temperature row
            // takes viscous heating plus the heat source Q.
            rhs[1] = Fx.toStringArray()[0];
            rhs[2] = Fx.toStringArray()[1];
            rhs[3] = Fx.toStringArray()[2];
            
            if (isStabilizationCoupled)
                rhs[numStab-1] = ml.getVariable(HeatDB.Var.visc_heat).plus(ml.getVariable(HeatDB.Var.Q)).toString();
            
            Expression rhs_SD = new Expression(sDim, null, rhs);
            
                        
            // Viscosity matrix.
            Expression mu_diag = ExprUtil.identity(numStab, new SpaceDim[] { sDim }).times("0");
            String mu_ldag[][] = mu_diag.toStringMatrix();
                                    
            if (isOutOfPlaneActive(appCtx))
            {
            	// With an active thickness dz, the in-plane momentum rows get -12*mu/dz^2. For mu
            	// = 1e-3 and dz = 1e-3, that is -12*1e-3/1e-6 = -1.2e4.
            	Expression outPlaneViscTerm = mu.divide(ml.getVariable(TransportDB.Var.dz).pow("2")).times("12").negate();
            	mu_ldag[1][1] = outPlaneViscTerm.toString();
            	mu_ldag[2][2] = outPlaneViscTerm.toString();
            }
            
            // The temperature diagonal takes qs, so diffop_x adds qs*T to that row.
            if (isStabilizationCoupled)
                mu_ldag[numStab-1][numStab-1] = ml.getVariable(HeatDB.Var.qs).toString();

            Expression mus_x_SD = new Expression(sDim, null, mu_ldag);
            
            // Vector of the dependent variables.
            String divvec[] = new String[numStab];
            // The order of divvec (p, then velocity components, then T) fixes the row order shared
            // by every matrix and vector here.
            divvec[0] = p.toString().trim();
            for (int i=1;i<=u_comp.length;i++)
                divvec[i] = u.entry(new int[] {i-1}).toString();
            if (isStabilizationCoupled)
                divvec[numStab-1] = T.toString().trim();
            
            VariableRef divv = new VariableRef(sDim, appCtx.getFrame(FrameType.spatial), divvec);
                        
            // Unsteady timestep term.
            // Conditional, for compatibility with projection method.
            Expression timestepTerm_x;
            // The projection method has no plain time derivative of divv. It uses bdf(p,1), (u -
            // prev(uncorrU,1))/timestep for velocity, and bdf(T,1) for temperature.
            if (isProjectionMethod)
            {
                Expression timestepTerm_prex = new Expression("0");
                
                Expression prep = ExprUtil.call("bdf", new Expression[] {p, new Expression("1")});
                Expression preu = u.minus(ExprUtil.call("prev", new Expression[] {uncorrU, new Expression("1")}))
                                   .divideBy("timestep");
                
                if (isStabilizationCoupled)
                {
                    timestepTerm_prex = ExprUtil.call("bdf", new Expression[] {T,   new Expression("1")});
                }
                
                String[] divstr = new String[numStab];
                
                divstr[0] = prep.toString().trim();
                for (int i=1;i<=u_comp.length;i++)
                    divstr[i] = preu.entry(new int[] {i-1}).toString();
                
                if (isStabilizationCoupled)
                    divstr[numStab-1] = timestepTerm_prex.toString().trim();
                
                timestepTerm_x = new Expression(sDim, null, divstr);
            }
            else
            {
                // Outside the projection method, the time derivative of the whole
                // dependent-variable vector is taken in the spatial frame.
                timestepTerm_x = divv.timeDerivative(appCtx.getSDim(FrameType.spatial));
            }
            
            // For the pressure equation.
            Expression pgx = p.grad(sDim);
            Expression vinx = u.grad(sDim);
            
            // Define gradient matrix for this physics interface
            String vgradstrx[][] = new String[numStab][u_comp.length];
            
            //        Pressure                         Transposed velocity
            vgradstrx[0]       = pgx.toStringArray();
            vgradstrx[1]       = vinx.toStringMatrix()[0];
            vgradstrx[2]       = vinx.toStringMatrix()[1];
            vgradstrx[3]       = vinx.toStringMatrix()[2];
            
            if (isStabilizationCoupled)
                vgradstrx[4]       = T.grad(sDim).toStringArray();
            
            Expression vgradx = new Expression(sDim, null, vgradstrx).transpose();

            // Gradients of the test functions.
            Expression pt = p.test();
            Expression pgx_t = pt.grad(sDim);
            Expression vinx_t = u.test();
            Expression vinx_t_comp = vinx_t.grad(sDim);
            
            vgradstrx[0]       = pgx_t.toStringArray();
            vgradstrx[1]       = vinx_t_comp.toStringMatrix()[0];
            vgradstrx[2]       = vinx_t_comp.toStringMatrix()[1];
            vgradstrx[3]       = vinx_t_comp.toStringMatrix()[2];
            
            if (isStabilizationCoupled)
                vgradstrx[4]       = T.test().grad(sDim).toStringArray();
            
            Expression vgradx_t = new Expression(sDim, null, vgradstrx).transpose();
            
            // Time-dependent term, zeroed for stationary studies.
            Expression xdeq = isTransient ? masses_x.times(timestepTerm_x) :
                masses_x.times(timestepTerm_x).times("0");
            
            // Convection terms added.
            for (int i=0;i<u_comp.length;i++)
            {
                // Each direction's slice of the gradient matrix is multiplied by that direction's
                // convection matrix and added as a convection term.
                String[] vgradx_i = vgradx.transpose().toStringArray(new int[] {i});
                xdeq = xdeq.plus(masses_x_a_SD[i].times(new Expression(sDim, null, vgradx_i)));
            }
            // Diffusion operator added.
            Expression diffop_x = mus_x_SD.times(divv);
            // The diffusion operator is subtracted so that the out-of-plane drag and qs terms
            // enter each row with a negative sign.
            xdeq = xdeq.minus(diffop_x);
           
            // Viscous stress term.
            Expression magriterm = vinx
                    .plus(vinx.transpose());
            
            Expression dim_mu         = magriterm;
   
            if (isCompressible)
            {
                Expression third          = ExprUtil.identity(3, new SpaceDim[] { sDim });
                Expression second_component = u.divergence(sDim).times(third).times("2/3");
                dim_mu = magriterm.minus(second_component);
            }
           
            // isNonlinear returns false, so the divergence is taken first and then multiplied by
            // mu.
            if (isNonlinear)
                dim_mu = dim_mu.times(mu).divergence(sDim);
            else
                dim_mu = dim_mu.divergence(sDim).times(mu);

            // The viscous term fills only the three velocity rows, with zeros in the pressure and
            // temperature rows. The vector length matches numStab in both branches before rhs_SD
            // is subtracted.
            Expression stabeq = xdeq.minus(isStabilizationCoupled ?
                                       new Expression(sDim, null, new String[] { "0", ExprUtil.components(dim_mu)[0].toString(), ExprUtil.components(dim_mu)[1].toString(), ExprUtil.components(dim_mu)[2].toString(), "0" }) :
                                       new Expression(sDim, null, new String[] { "0", ExprUtil.components(dim_mu)[0].toString(), ExprUtil.components(dim_mu)[1].toString(), ExprUtil.components(dim_mu)[2].toString() }))
                                       .minus(rhs_SD);
            
            // Momentum residual, x-component.
            String[] stabeqx = stabeq.toStringArray();
            // Row 1 of stabeq becomes res_u, and OVERWRITE replaces any earlier definition of that
            // variable.
            Expression restmpx = new Expression(stabeqx[1]).forDim(sDim, appCtx.getSDimMax());

            
            Expression resx = ml.defineVariable(TransportDB.Var.res_u, restmpx, contextSel,
                                      new Appl2Model.VarAssign[] { Appl2Model.VarAssign.OVERWRITE });
            
            // Same for y-component.
            Expression restmpy = new Expression(stabeqx[2]).forDim(sDim, appCtx.getSDimMax());
            Expression resy = ml.defineVariable(TransportDB.Var.res_v, restmpy, contextSel,
                                      new Appl2Model.VarAssign[] { Appl2Model.VarAssign.OVERWRITE });
            
            Expression restmpz = null;
            Expression resz = null;
            // -1 marks that no third velocity residual exists. Both the streamline vector and resz
            // depend on this marker.
            int third_component = -1;
            if (isThreeD || isAxisymmetric)
            {
            	third_component = 3;
            	restmpz = new Expression(stabeqx[third_component]).forDim(sDim, appCtx.getSDimMax());
            	resz = ml.defineVariable(TransportDB.Var.res_w, restmpz, contextSel,
            			new Appl2Model.VarAssign[] { Appl2Model.VarAssign.OVERWRITE });
            }
            
            // Continuity residual, starting with transient term.
            Expression resptranseq = new Expression("0");
            if (isTransient)
            {
            	if (isCompressible)
            	{
            		if (isProjectionMethod)
            			resptranseq = rho.minus(ExprUtil.call("prev", new Expression[] {rho, new Expression("1")})).divideBy("timestep");
            		else
            			resptranseq = new Expression(rho.timeDerivative(appCtx.getSDim(FrameType.spatial)));             		
            	}
            }
            
            // With rho pulled outside the divergence, rho*div(u) + u·grad(rho) gives div(rho*u)
            // for compressible flow. Incompressible flow keeps only the first term.
            Expression rescontinuity = resptranseq.plus(rho.times(u.divergence(appCtx.getSDim(FrameType.spatial))));            
            
            if (isCompressible)
            {
                // Note - rho was pulled out of the divergence operator.
                rescontinuity = rescontinuity.plus(u.matmul(rho.grad(sDim)));
            }            
                                   
            Expression restmpp = rescontinuity.forDim(sDim, appCtx.getSDimMax());
            
            Expression resp = ml.defineVariable(TransportDB.Var.res_p, restmpp, contextSel,
                                      new Appl2Model.VarAssign[] { Appl2Model.VarAssign.OVERWRITE });
            
            // Streamline test operator.
            Expression ccsds_jstrx = mus_x_SD.transpose().apply("nojac").matmul(divv.test()).negate();
            for (int i=0;i<u_comp.length;i++)
            {
                String[] vgradx_t_i = vgradx_t.transpose().toStringArray(new int[] {i});
                ccsds_jstrx = ccsds_jstrx.plus(masses_x_a_SD[i].minus(masses_x.times(sDimVector_comp[i])).transpose().apply("nojac").times(new Expression(sDim, null, vgradx_t_i)));
            }
           
            if (isStreamlineActive)
            {
                // Rows without a residual stay "0". A 2D uncoupled model gets [res_p, res_u,
                // res_v, 0], while a coupled model puts res_T in its last entry.
                String streamlineresxv[] = ArrayUtil.filled(stabeqx.length, "0");
                streamlineresxv[0] = resp.toString();
                streamlineresxv[1] = resx.toString();
                streamlineresxv[2] = resy.toString();
                if (third_component != -1)
                	streamlineresxv[third_component] = resz.toString();
                
                if (isStabilizationCoupled)
                    streamlineresxv[streamlineresxv.length-1] = ml.getVariable(TransportDB.Var.res_T).toString();
                
                Expression streamlineresx = new Expression(sDim, null, streamlineresxv);
                
                // Multiply by tau matrix and set jacobian information.
                Expression streamlinexp = ccsds_jstrx.matmul(tau.binaryOp("*", streamlineresx).negate());
                ml.defineVariable(TransportDB.Var.streamlinens, streamlinexp, contextSel, under);
            }
            
            if (isCrosswindActive)
            {
                // Crosswind diffusion.
            	final String differentialOp = spatialFrame.varNameSuffix();

            	// Generate expression for emetric.
        		Expression emetric = ExprUtil.call("emetric"+differentialOp,u_grad);
        		Expression csym = emetric;
        		
            	if(TransportDB.Res.HighMachNumberFlow.descr().equals(appCtx.getDescr()))
        		{
            		Expression eigen = ml.getVariable(TransportDB.Var.c_s);
            		csym = csym.divide(spatial).apply("sqrt").plus(eigen);
        		}
        		else
        		{
        			csym = csym.divide(spatial).apply("sqrt");
        		}

        		// Velocity relative to the frame.
        		Expression vphys = u.minus(sDimVector).grad(sDim);
        		Expression gij = ml.getVariable(TransportDB.Var.gij);
        		Expression gijij = ml.getVariable(TransportDB.Var.gijij);
        		// Each residual is scaled before being squared: continuity by
        		// 0.5/(sqrt(spatial)*rho), momentum by tau_m. The 2D z-term is zero.
        		Expression resp_term = resp.times("0.5").divide(spatial.apply("sqrt").matmul(rho));
        		Expression resux_term = tauT.matmul(resx);
        		Expression resuy_term = tauT.matmul(resy);
        		Expression resuz_term = tauT.matmul(resz != null ? resz :new Expression("0"));
        		Expression resT_term = new Expression("0");
        		if (isStabilizationCoupled)
        		{
        			Expression resT = ml.getVariable(TransportDB.Var.res_T);
        			Expression xiT = ml.getVariable(TransportDB.Var.xiT);
        			Expression CpPhys = ml.getVariable(PhysicsDB.Var.v);
        			Expression grad_T = T.grad(sDim).norm();
        			// The temperature gradient norm is floored at 0.001 K divided by gijij to the
        			// quarter power, so that the division is never by zero.
        			resT_term = resT.divide(ExprUtil.call("max", new Expression[] {grad_T, new Expression("0.001[K]").divide(gijij.pow("0.25"))}).times(jz).times(rho)).times(CpPhys).times(xiT).times("0.5");
        		}
        		
        		// stabsum is the root of the summed squares. With a continuity term of 3, an x
        		// term of 4 and the rest 0, it is sqrt(9+16) = 5.
        		Expression stabsum = resp_term.pow("2").plus(resux_term.pow("2"))
        		.plus(resuy_term.pow("2")).plus(resuz_term.pow("2")).plus(resT_term.pow("2")).apply("sqrt");
        		
        		Expression kdenom = vphys.matmul(gij).matmul(vphys.transpose()).toScalar();
        		// kdenom becomes (|vphys|^2 + sqrt(eps))/(vphys·gij·vphys^T + sqrt(eps*gijij)).
        		// The eps terms keep the ratio finite when the velocity gradient vanishes.
        		kdenom = vphys.inner(vphys).plus(new Expression("eps").apply("sqrt")).divide(kdenom.plus(new Expression("eps").times(gijij).apply("sqrt")));
        		
        		// ck is read from the property's string value and defined on the mode selection,
        		// not on contextSel.
        		final Expression ckc = ml.defineVariable(TransportDB.Var.ck, new Expression(appCtx.getModelApplProp(getTag()).getString(TransportDB.Var.ck.name())),
        				                    appCtx.getModelApplMode().selection(), under);
        		
        		// csd = 0.5*min(ck*stabsum, csym)*min(sqrt(kdenom), rho*|u|*csym/(4*mu)). With ck
        		// = 1, stabsum = 5 and csym = 2, the first min is 2. "nojac" keeps csd out of the
        		// Jacobian.
        		Expression csd =new Expression("0.5")
        		.matmul(ExprUtil.call("min", new Expression[] {ckc.matmul(stabsum), csym.forDim(sDim, appCtx.getSDimMax())}))
        		.matmul(ExprUtil.call("min", new Expression[] {kdenom.apply("sqrt"),
        				rho.matmul(umagphys).matmul(csym).divideBy("4").divide(mu)})).apply("nojac");
        		
        		// Crosswind operator built from the test and solution gradients.
        		Expression crosswindop = vgradx_t.matmul(masses_x.matmul(vgradx.transpose()));
            	Expression crosswindterm = csd.negate().times(gij).inner(crosswindop);

                ml.defineVariable(TransportDB.Var.crosswindns, crosswindterm, contextSel, under);
            }
       		
        }        
	}
    

    /**
     * Always false when uncoupled. When coupled, it is true only if the Stokes flow value is not
     * "1" and the dz property is either absent or inactive.
     */
    private boolean isStabilizationActive(AppContext appCtx)
    {
    	boolean isActive = false;
    	if (coupled)
    	{
    		boolean isStokesFlowActive = appCtx.getModelApplProp(
				TransportDB.Res.StokesFlowProp.name()).get(TransportDB.Res.StokesFlowProp.name()).equals("1");
    		boolean isInPlaneThicknessActive = false;
    		
    		if (appCtx.getProp(TransportDB.Var.dz.name()) != null && 
    			appCtx.getModelApplProp(TransportDB.Var.dz.name()).isActive(TransportDB.Var.dz.name()))
    			isInPlaneThicknessActive = true;
			isActive = !isStokesFlowActive && !isInPlaneThicknessActive;
			
    	}
    	return isActive;
    }
    
    
    /**
     * True only when the compressibility property exists and its Compressibility parameter equals
     * the CompressibleMALT03 name. Any other value counts as incompressible.
     */
    private boolean isCompressible(AppContext appCtx) {
    	if (appCtx.getProp(TransportDB.Res.CompressibilityProperty.name()) != null &&
    		(appCtx.getModelApplProp(TransportDB.Res.CompressibilityProperty.name()).
    					  getParamValue(TransportDB.Res.Compressibility.name()).getString()).
    					  equals(TransportDB.Res.CompressibleMALT03.name()))
    		return true;
		return false;
	}
    
    /**
     * Reads the Stokes flow property's parameter and treats only the string "1" as active.
     */
    private boolean isStokesFlowActive(AppContext appCtx)
    {
    	return appCtx.getModelApplProp(
    			TransportDB.Res.StokesFlowProp.name()).getParamValue(TransportDB.Res.StokesFlowProp.name()).getString().equals("1");
    }
	
	private boolean isStreamlineActive(PhysicsProp ap)
	{
		return ap.isActive(TransportDB.Var.streamlinens.name());
	}
	
	private boolean isCrosswindActive(PhysicsProp ap)
	{
		return ap.isActive(TransportDB.Var.crosswindns.name());
	}
	
	/**
	 * A model counts as transient only when it has the Transient analysis. All other studies take
	 * the stationary branches.
	 */
	private boolean isTransient(Appl2Model ml)
	{
		return ml.hasAnalysis(new AnalysisID[] { ComAnalysisID.Transient });
	}
	
	/**
	 * Only a maximum spatial dimension of 3 counts. Axisymmetric models are detected separately.
	 */
	private boolean isThreeDimensional(AppContext appCtx)
	{
		if (appCtx.getSDimMax() == 3)
		       return true;
		return false;
	}
	
	private boolean isAxisymmetricModel(AppContext appCtx)
	{
		return appCtx.isAxisymmetric();
	}
	
	/**
	 * Constant false, which makes defineVariables take the divergence before multiplying by mu.
	 */
	private boolean isNonlinear()
	{
		return false;
	}
	
	/**
	 * The dz property must both exist and be active. This same test adds the out-of-plane terms in
	 * both defineVariables and buildStabilizationPair.
	 */
	private boolean isOutOfPlaneActive(AppContext appCtx)
	{
		if (appCtx.getProp(TransportDB.Var.dz.name()) != null &&
			(appCtx.getModelApplProp(TransportDB.Var.dz.name()).
    				isActive(TransportDB.Var.dz.name())))
		   return true;
		return false;
	}
	
	/**
	 * A missing equation form operation counts as not using the projection method.
	 */
	private boolean usesProjectionMethod(AppContext appCtx)
	{
    	if ((appCtx.getEquationFormOperation() != null) &&
    		(appCtx.getEquationFormOperation().getAnalysisID().
    				equals(TransportAnalysisOperationProvider.TransportAnalysisID.ProjectionMethod)))
		   return true;
    	return false;
	}
    

    
    
    /** Return an expression for the tau vector in the full dimensionality
     * of the physics interface: tau_c for the first row, tau_m for the
     * velocity rows and tau_e for the last row when temperature is coupled.
     */
    protected Expression buildTauMatrix(Appl2Model     ml, AppContext appCtx,
                                                         Selection contextSel,
                                                        int rowCnt,
                                                        int velosCntX,
                                                        Expression[] u_grad_X)
    {
    	// The two formulas are defined as hidden variables first, and tau stores their variable
    	// names rather than the full expressions.
    	final Expression tauFormulas[] = buildStabilizationTerms(ml, appCtx, contextSel, u_grad_X);
    	final Expression tau_c = tauFormulas[0];
    	final Expression tau_m = tauFormulas[1];
    	
    	// Mark variables as hidden.
        final VariableInfo under = ml.newVariableInfo().setHide(true).doPlot(false);
    	final Expression tau_c_v = ml.defineVariable(TransportDB.Var.tau_c, tau_c, contextSel, under);
    	final Expression tau_m_v = ml.defineVariable(TransportDB.Var.tau_m, tau_m, contextSel, under);
    	
    	// Define an expression for tau matrix.
        final SpaceDim sDim = appCtx.getSDim(FrameType.spatial);
    	// Entry 0 gets tau_c and entries 1 to velosCntX get tau_m. With rowCnt 5 and three
    	// velocity components, tau is [tau_c, tau_m, tau_m, tau_m, tau_e].
    	Expression tau = new Expression(sDim, null, null, new int[] {rowCnt});
    	
        tau.entry(new int[] {0}).setExpression(tau_c_v.toString()).setDefined(true);
        for (int i_X=1;i_X<=velosCntX;i_X++)
            tau.entry(new int[]{i_X}).setExpression(tau_m_v.toString()).setDefined(true);
    	
    	// Conditionally add tau_e when solving for T.
    	if (isStabilizationActive(appCtx))
    	{
    		// Energy equation tau.
            final Expression tau_e_v = ml.getVariable(TransportDB.Var.tau_e);
            // tau_e is fetched with getVariable, not defined here, and fills the last entry only
            // under the same condition that gave numStab its extra row.
            tau.entry(new int[] {rowCnt-1}).setExpression(tau_e_v.toString()).setDefined(true);            
    	}
    	
        return tau;
    }
    
    
    protected Expression[] buildStabilizationTerms(Appl2Model     ml, AppContext appCtx,
            									    Selection contextSel,
                                 Expression[] u_grad_x)            
    {
    	// A reciprocal factor of "1" leaves the metric term of tau_m unscaled.
    	return buildStabilizationPair(ml, appCtx, contextSel, u_grad_x, new Expression("1"));
    }
    
    
    /**
     * Returns tau_c in position 0 of the return array,
     * and tau_m in position 1. <code>highMachContolReciprocalExpr</code>
     * scales the element metric term of tau_m.
     */
    protected Expression[] buildStabilizationPair(Appl2Model     ml, AppContext appCtx,
    									 Selection contextSel,
    		                             Expression[] u_grad_x,
    		                             Expression highMachContolReciprocalExpr)
    {
        boolean isTurbulenceActive = false;
        if (appCtx.hasProp(TransportDB.Res.TurbulenceProperty.name()))
        {
            // Turbulence counts as active only when the property exists and its RANS model is not
            // none. Then muT is added to mu.
            isTurbulenceActive = (((TurbulenceProperty)appCtx.getProp(TransportDB.Res.TurbulenceProperty.name())).getRansModel(appCtx) != TurbModelEnum.RANSModel.none);
        }
        
    	final Expression tau_terms[] = new Expression[2];
    	final String sfx = appCtx.getFrame(FrameType.spatial).varNameSuffix();
    	final String em2_x = "emetric2"+sfx;
    	final String em_x = "emetric"+sfx;
        
        final VariableRef v = ml.getQuantity(PhysicalQuantityID.VELOCITY);
        
        Expression rho = ml.getVariable(TransportDB.Var.rho);
        Expression mu = ml.getVariable(TransportDB.Var.mu);
        
        if (isTurbulenceActive)
        {
        	mu = mu.plus(ml.getVariable(TransportDB.Var.muT));
        }
        
        Expression vphys = FlowExprUtil.velocityMagnitude(appCtx, ml, v);
        // Stokes flow zeroes the convective metric vgs, so tau_m keeps only the viscous, damping
        // and out-of-plane parts.
        Expression vgs = isStokesFlowActive(appCtx) ? new Expression("0") : ExprUtil.call(em_x, u_grad_x);
        Expression emtr2 = new Expression(em2_x);
        SpaceDim sDim = appCtx.getSDim(FrameType.spatial);
       	Expression gij = ml.getVariable(TransportDB.Var.gij);   

        // Continuity stabilization parameter.
    	Expression vgradm = ExprUtil.toColumn(v.minus(sDim.frameVelocity()));
    	// tau_c = 0.5*sqrt(4*(mu/(rho*|u|))^2 + v^T*gij*v), with v relative to the frame. For
    	// mu/(rho*|u|) = 0.5 and v^T*gij*v = 3, it is 0.5*sqrt(1 + 3) = 1.
    	Expression tau_c = new Expression("4").times(mu.divide(rho.times(vphys)).pow("2")).plus(vgradm.transpose().matmul(gij).matmul(vgradm))
                               .apply("sqrt").apply("nojac").times("0.5");
                
        // Momentum stabilization parameter; the time step term is only used for transient studies.
    	Expression dampingterm = isTransient(ml) ? rho.pow("2").divide(ExprUtil.call("max", new Expression[] {new Expression("timestep").pow("2"), vgs.plus(mu.divide(rho).pow("2").times(emtr2)).reciprocal().times("2.5e-3")})) : new Expression("0");
        Expression modulation = dampingterm
        				   .plus(new Expression("4").times(mu.pow("2")).times(emtr2))
        				   .plus(rho.pow("2").times(vgs).times(highMachContolReciprocalExpr));

        // With an active thickness, (6*mu/dz^2)^2 is added to the modulation that tau_m is built
        // from.
        if (isOutOfPlaneActive(appCtx))
        {
        	Expression dz = ml.getVariable(TransportDB.Var.dz);
        	modulation = modulation.plus(mu.divide(dz.pow("2")).times("6").pow("2"));
        }

        // tau_m = 0.5/sqrt(modulation). A modulation of 16 gives 0.5/4 = 0.125.
        Expression tau_m = modulation.apply("sqrt").reciprocal().times("0.5").apply("nojac");
        
        tau_terms[0] = tau_c;
        tau_terms[1] = tau_m;
    		
        return tau_terms;
    }
}
