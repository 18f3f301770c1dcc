/*
 * Builds the weak equations and derived variables for surface species and for the bulk species
 * exchanged with the surface. For each surface species, defineEquations adds a negated
 * time-derivative weak term, plus tangential diffusion when the model has more than one space
 * dimension. Bulk species get only the time term. defineVariables computes per-species site
 * coverage, the free-site fraction and, on selections of nonzero dimension, the diffusive surface
 * flux variables. Both methods pair the frame variables with the component names by index, so the
 * two helper calls must list species in the same order.
 */
package com.zentaria.transport.features.electrode;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.ParamDefinition;
import com.zentaria.applapi.util.ParamValue;
import com.zentaria.applapi.util.SelectionUtil;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.TimeVariable;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.analysis.ComAnalysisID;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.MassTransportDB.Res;
import com.zentaria.transport.util.MassTransportDB.Var;

public class SurfaceFluxEquations implements ModelHook, PhysicsHook
{

    public SurfaceFluxEquations()
    {
        super();
    }

    /**
     * Adds one weak term per surface species and then one per bulk species, all on the feature
     * selection.
     */
    public void defineEquations( Appl2Model mdl, AppContext ctx,
                                     PhysicsFeature feature )
    {
        PhysicalQuantityID pqid = PhysicalQuantityID.SURFACECONCENTRATION;
        VariableRef[] fd = FeatureVariableHelper.getFrameVariables( ctx, pqid, "", mdl,
                                                                    feature );
        String[] comps = FeatureVariableHelper.getComponentNames( ctx, pqid, "", feature );
        
        for (int i=0;i<fd.length;i++) {
            Expression dudt = new Expression("0");
            // frequency domain study
            if (mdl.hasAnalysis(ComAnalysisID.Frequency)) {
        		Expression freq = mdl.apiVariable( VariableDB.ApiVar.iomega );
        		dudt = fd[i].times(freq);
        	} else {
                SpaceDim sDim =	ctx.getSDim(mdl.frame());
                // On a moving frame the derivative is written out as d(u, meshTime), so it is
                // taken against mesh time rather than the plain time derivative.
                if(sDim.isMovingFrame() ) {
                    TimeVariable timeDer =
                        new TimeVariable().of( sDim.getMeshTime() );
                    dudt.element( new int[] { 0 } ).clear().append( "d(" )
                            .appendExpression( fd[i].element( new int[] { 0 } ) )
                            .append( ",").appendTime( timeDer ).append(")");
                } else {
                    dudt = fd[i].timeDerivative( sDim );
                }
        	}
            // The weak form uses -(du/dt)·test; with no diffusion this is the whole contribution.
            Expression flux = dudt.times( fd[i].test() );
            flux = flux.neg();
            Expression cc = new Expression("0");
            // Tangential diffusion is added only when the model has more than one space dimension:
            // -D ∇T u · ∇T test, with D looked up by the component name.
            if (ctx.getNSDims() > 1) {
                flux = flux.minus( mdl.getVariable( Var.D, "_"+comps[i], feature.selection())
                    .times(fd[i].tangentGrad( mdl.tangentFrame())).dot( fd[i].test().tangentGrad(mdl.tangentFrame())) );
            }
            mdl.addWeakTerm( flux, feature.selection(), new boolean[] { true });
        }
        
        // equations for the bulk species exchanged with the surface
        VariableRef[] fdb = FeatureVariableHelper.getFrameVariables( ctx, pqid, "b", mdl,
                                                                    feature );
        // Bulk species repeat the same time-term logic but get no diffusion term.
        for (int i=0;i<fdb.length;i++) {
            Expression dudt = new Expression("0");
            // handle frequency domain study
            if (mdl.hasAnalysis(ComAnalysisID.Frequency)) {
                Expression freq = mdl.apiVariable( VariableDB.ApiVar.iomega );
                dudt = fdb[i].times(freq);
            } else {
                SpaceDim sDim = ctx.getSDim(mdl.frame());
                if(sDim.isMovingFrame() ) {
                    TimeVariable timeDer =
                        new TimeVariable().of( sDim.getMeshTime() );
                    dudt.element( new int[] { 0 } ).clear().append( "d(" )
                            .appendExpression( fdb[i].element( new int[] { 0 } ) )
                            .append( ",").appendTime( timeDer ).append(")");
                } else {
                    dudt = fdb[i].timeDerivative( sDim );
                }
            }
            Expression flux = dudt.times(fdb[i].test()).neg();
            mdl.addWeakTerm( flux, feature.selection(), new boolean[] { true });
        }
        
    }

    /**
     * Nothing is needed after the equations are built.
     */
    public void finish( Appl2Model model, AppContext ctx,
                               PhysicsFeature feature )
    {
    }

    /**
     * Defines theta for each species, the free-site fraction theta_free and, where the selection
     * has positive dimension, the averaged diffusivity and the surface flux variables.
     */
    public void defineVariables( Appl2Model mdl, AppContext ctx,
                              PhysicsFeature feature )
    {
        PhysicalQuantityID pqid = PhysicalQuantityID.SURFACECONCENTRATION;
        
        int nd = SelectionUtil.dimension( feature.selection() );
        SpaceDim sdim = ctx.getSDim( mdl.frame() );
        
        String[] comps = FeatureVariableHelper.getComponentNames( ctx, pqid, "", feature );

        VariableRef[] fd = FeatureVariableHelper.getFrameVariables( ctx, pqid, "",
                                                                            mdl, feature );

        // The site density Gamma is read once and hidden from plots.
        Expression gamma = mdl.featureParameter( Var.Gamma.name(),
                                            feature, mdl.defaultInfo().doPlot(false)
                                                                    );
        // The free fraction starts at 1, and each species' coverage is subtracted in the loop.
        Expression sumFrac = new Expression("1");
        Expression eps2 = new Expression("eps^2");
        
        for (int i=0; i<fd.length;i++) {
            VariableInfo site = mdl.defaultInfo().group( Res.Plotgroup.descr() +"#"+comps[i] );
            Expression sigma_i =
                    mdl.featureParameterComponent( Var.Sigma.name(), i, "_"+comps[i], feature,
                                      site.copy().add(true));
            Expression sigma_ui_over_g2 = sigma_i.times(fd[i]).div(gamma);
            // theta_i = max(eps^2, sigma_i·c_i/Gamma). For example, sigma_i 1, c_i 1e-5 and Gamma
            // 2e-5 give 0.5; a zero concentration gives eps^2 instead of 0.
            Expression maxexpr = ExprUtil.function( "max", eps2, sigma_ui_over_g2);
            sumFrac = sumFrac.minus( mdl.defineLocalVariable( Var.theta_i, "_"+comps[i], maxexpr,
                                         feature.selection(), site.copy() ) );
            // Gradients and fluxes exist only on selections of dimension above zero.
            if( nd > 0 )
            {
                Expression de = new Expression("0");
                Expression dculight;
                // A per-species parameter D_i, indexed by position, takes precedence over
                // component i of the shared D parameter.
                if (feature.hasParam(Var.D.name() +"_"+i)) { 
                    ParamValue dparam = 
                        ApplFeatureUtil.evaluate( feature, 
                                                                      new ParamDefinition(Var.D.name() +"_"+i,Var.D));
                    dculight = mdl.featureParameterValue( Var.D.name(), "_"+comps[i], dparam, 
                                      feature, sdim, site );
                    // A tensor diffusivity is averaged to a scalar for Dav; a scalar is used as
                    // is.
                    if (dculight.isTensor()) {
                        de = ExprUtil.tensorAverage( ctx, feature.getSpec(Var.D.name() +"_"+i), dculight );
                    } else if (dculight.isScalar()) {
                        de = dculight;
                    }
                } else {
                    dculight = mdl.featureParameterComponent( Var.D.name(), i, "_"+comps[i], feature, site );
                    if (dculight.isTensor()) {
                        de = ExprUtil.tensorAverage( ctx, feature.getSpec(Var.D.name()), dculight );
                    } else if (dculight.isScalar()) {
                        de = dculight;
                    }
                }
                mdl.defineLocalVariable( Var.Dav, "_"+comps[i], de, feature.selection(),site.copy().doPlot(false));
                
                Expression grad = ((Expression)fd[i]).grad( sdim );
                Expression flux;
                
                // Fick flux -D∇c, built from the full diffusivity even when it is a tensor.
                Expression jflux = dculight.times(grad).neg();
                
                // Scaled by Gamma/sigma_i; with sigma_i 1 and Gamma 2e-5 the flux is -D∇c·2e-5.
                flux = jflux.times( gamma ).div( sigma_i );
                // tflux and dflux hold the same expression; only tflux and its magnitude are
                // plotted.
                Expression tflux = mdl.defineLocalVariable( Var.tflux, "_"+comps[i], flux, 
                                                     feature.selection(),site.copy().add(true));
                Expression dflux = mdl.defineLocalVariable( Var.dflux, "_"+comps[i], flux, 
                                                     feature.selection(),site.copy().doPlot(false));
                mdl.defineLocalVariable( Var.grad, "_"+comps[i], grad, feature.selection(),
                                     site.copy().doPlot(false));
                mdl.defineLocalVariable( Var.dfluxMag, "_"+comps[i], dflux.norm(),
                                     feature.selection(),site.copy().doPlot(false));
                mdl.defineLocalVariable( Var.tfluxMag, "_"+comps[i], tflux.norm(),
                                     feature.selection(), site.copy() );
            }
        }
        // Clamps the free fraction to [eps^2, 1]. With coverages 0.4 and 0.4 it is 0.2; with 0.8
        // and 0.5 the raw value -0.3 becomes eps^2.
        sumFrac = ExprUtil.function( "max", eps2, ExprUtil.function( "min", new Expression("1"), sumFrac));
        mdl.assignVariable( Var.theta_free, sumFrac, feature.selection() );
    }
    
}
