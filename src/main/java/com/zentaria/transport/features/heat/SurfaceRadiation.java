/*
 * A radiation boundary condition for surfaces, in an opaque form or a participating-media form
 * chosen by the constructor flag. defineVariables derives the blackbody intensity σT⁴/π from the
 * feature's temperature input, and derives the wall intensity Iwall from the wall type.
 * defineEquations then imposes Iwall on every discrete-ordinate intensity. The non-opaque form
 * also supplies a participating-media condition, a selection filter, the flux variable rflux and a
 * qw source in the temperature equation. The property methods register the wall type (black or
 * gray) and the diffuse reflectivity rhoD.
 */
package com.zentaria.transport.features.heat;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.FeatureSettings;
import com.zentaria.applapi.FormulaBuilder;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.features.AbstractFeatureBase;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.RadiationSelectionFilter;
import com.zentaria.applapi.util.ThermalPropertyHandler;
import com.zentaria.applapi.util.VariableDependency;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.selections.ISelectionFilter;
import com.zentaria.transport.equations.HeatTransferEquations;
import com.zentaria.transport.physics.RadiativeFluxSource;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.util.license.LicenseType;

import java.util.Iterator;
import java.util.Vector;

public class SurfaceRadiation extends AbstractFeatureBase implements ModelHook, FeatureHook, PhysicsHook
{
    /**
     * Set at construction. It switches the condition, selection filter, extra variable, heat
     * source and equation display between the opaque and participating-media forms.
     */
    boolean opaque;

    public SurfaceRadiation(AppContext context, boolean opaque) {
        super(HeatDB.Res.OpaqueSurface, context);
        this.opaque = opaque;
    }

    public int[] getDimensions(AppContext context, int i) {
        // getSDimMax minus one places the feature on boundaries: faces in 3D and edges in 2D.
        return new int[]{context.getSDimMax() - 1};
    }

    @Override
    public String[] getOverwrittenBy(IApplMode mode, int i) {
        Vector tags = new Vector();
        // ParticipatingMediaBCTag is the only tag listed as overriding this feature.
        tags.add(HeatDB.Res.ParticipatingMediaBCTag.name());
        return (String[])(tags.toArray(new String[0]));
    }

    public FeatureSettings createCondition() {
        // Returns null in the opaque form, so no extra condition is created there.
        return (FeatureSettings)(!this.opaque?new ParticipatingMediaCondition():null);
    }

    
    
    public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) {
    	
        Expression qout = model.getVar(HeatDB.Var.qout);
        Expression sto_bolt = model.getConstant(PhysicalConstantID.STEFAN_BOLTZMANN);
        // Ib = σ·T⁴/π. For example, T = 1000 K gives 5.67e-8·1e12/π ≈ 1.8e4 W/(m²·sr).
        Expression Ib = sto_bolt.times(model.featureExpression(ApplFeatureUtil.modelInput((ParameterContainer)feature, (IPhysicalQuantity)PhysicalQuantityID.TEMPERATURE, new String[0]),feature).pow("4").divideBy("pi"));
        Expression Ibext =  model.defineVar(HeatDB.Var.Ibext, Ib, feature.selection(), new Appl2Model.VarAssign[0]);

        Expression m = null;
        Expression rhoD = null;
        // Iwall starts at 0 and stays 0 for any wall type other than black or gray.
        Expression Iwall = new Expression("0");
        
        if (feature.getString(HeatDB.Res.WallType.name()).equals(HeatDB.Res.BlackWall.name())) {
            Iwall = Iwall.plus(Ibext);
        } else if (feature.getString(HeatDB.Res.WallType.name()).equals(HeatDB.Res.GrayWall.name())) {
            model.defineFeatureVar(HeatDB.Var.epsilon_rad, feature, new Appl2Model.VarAssign[0]);
            Expression epsilon_rad = model.getVar(HeatDB.Var.epsilon_rad);
            rhoD = model.featureExpression(HeatDB.Var.rhoD.name(), feature);
            model.defineVar(HeatDB.Var.rhoD, rhoD, feature.selection(), new Appl2Model.VarAssign[0]);
            
            Iwall = Iwall.plus(epsilon_rad.times(Ibext).plus(rhoD.divideBy("pi").times(qout)));
        }
        
        model.defineVar(HeatDB.Var.Iwall, Iwall, feature.selection(), new Appl2Model.VarAssign[0]);
        
        if (!this.opaque) {
            Expression qw = model.getVar(HeatDB.Var.qw);
            // Only the participating-media form exposes qw under the name rflux.
            model.defineVar(HeatDB.Var.rflux, qw, feature.selection(), model.newVariableInfo().add(true));
        }
    }

    public void defineDependencies(PropertyBuilder props, AppContext context) {
        // epsilon_rad and rhoD depend on the gray wall type, which matches defineVariables reading
        // them only in that branch.
        props.setDependency(HeatDB.Var.epsilon_rad.matName(), HeatDB.Res.WallType.name(), new String[]{HeatDB.Res.GrayWall.name()}, false);
        props.setDependency(HeatDB.Var.rhoD.name(), HeatDB.Res.WallType.name(), new String[]{HeatDB.Res.GrayWall.name()}, false);
    }

    public void setDefaults(PropertyBuilder props, AppContext context) {
        // rhoD defaults to one minus the mode-qualified epsilon_rad, and the wall type defaults to
        // gray.
        props.setDefault(HeatDB.Var.rhoD.name(), "1-" + context.getModelApplMode().identifierDot() + HeatDB.Var.epsilon_rad.name());
        props.setDefault(HeatDB.Res.WallType.name(), HeatDB.Res.GrayWall.name());
    }

    public void defineGroups(PropertyBuilder props, AppContext context) {}

    public void defineParameters(PropertyBuilder props, AppContext context) {
        props.addProperty(HeatDB.Res.WallType.name(), HeatDB.Res.WallType.descr());
        props.addVariable(HeatDB.Var.rhoD);
    }

    public void defineOptions(PropertyBuilder props, AppContext context) {
        props.setAllowedValues(HeatDB.Res.WallType.name(), new ResourceDataBase[]{HeatDB.Res.BlackWall, HeatDB.Res.GrayWall});
    }

    public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feature) {
   
        // There is one dependent variable per discrete ordinate, and their count selects the
        // direction set below.
        VariableRef[] intensity = model.getDependentVariables(PhysicalQuantityID.RADIATIVEINTENSITY);
        
        Expression normal = new Expression(context.getSDim(model.frameType()), null, VariableDB.ApiVar.b.name(), VariableDB.ApiVar.b.size());
        
        Expression Iwall = model.getVar(HeatDB.Var.Iwall);
        
        for(int i = 0; i < intensity.length; ++i) {
        	
            Expression elem = null;
            
            // Discrete ordinate direction for this intensity component
            if (context.getNSDims() == 3) {
            	// This is direction i out of intensity.length ordinates, taken from the 3D set
            	// when getNSDims is 3 and from the 2D set otherwise.
            	elem = HeatOrdinateFactory.direction3D(intensity.length, i, context.getSDim(model.frameType()));
            } else {
            	elem = HeatOrdinateFactory.direction2D(intensity.length, i, context.getSDim(model.frameType()));
            }
            
           // The weak term is -(n·s)·if(n·s<0, test(I_down)·(I_down-Iwall),
           // test(I_up)·(Iwall-I_up)). It uses the down side of the boundary where the normal and
           // the direction point against each other, and the up side otherwise.
           model.addWeak(normal.dot(elem).times(ExprUtil.call("if", new Expression[]{
                    normal.dot(elem).compare("<", new Expression("0")), 
                    intensity[i].apply("down").test().times(intensity[i].apply("down").minus(Iwall)),
                    intensity[i].apply("up").test().times(Iwall.minus(intensity[i].apply("up")))})).negate(), feature.selection(), new boolean[0]);
        }
        
        if(!this.opaque) {
            Expression T = model.featureExpression(ApplFeatureUtil.modelInput((ParameterContainer)feature, (IPhysicalQuantity)PhysicalQuantityID.TEMPERATURE, new String[0]),feature);
            // In the participating-media form, qw enters the temperature equation through the test
            // function of T.
            model.addWeak(
                    (model.getVar(HeatDB.Var.qw)).times(T.test()), 
                    feature.selection(), 
                    new boolean[0]);
        }
    }

    public void finish(Appl2Model model, AppContext context, PhysicsFeature feature) {}

    @Override
    public ISelectionFilter getSelectionFilter(Physics physics, PhysicsFeature feature) {
        // The participating-media form selects through a RadiationSelectionFilter keyed on
        // RadiationInParticipatingMedia, and the opaque form keeps the base filter.
        return (ISelectionFilter)(!this.opaque?new RadiationSelectionFilter(physics, feature, new String[]{HeatDB.Res.RadiationInParticipatingMedia.name()}, false):super.getSelectionFilter(physics, feature));
    }

    public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context) {
        return new ModelHook[]{this};
    }

    public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context) {
        // RadiativeFluxSource is registered as a second physics hook next to this feature.
        return new PhysicsHook[]{this, new RadiativeFluxSource()};
    }

    public LicenseType[] licenseRequirements() {
        return new LicenseType[]{LicenseType.HEAT_TRANSFER};
    }

    protected FeatureHook[] getFeatureHooks() {
        Vector features = new Vector();
        features.add(this);
        features.add(new VariableDependency(HeatDB.Var.epsilon_rad, new ResourceDataBase[0]));
        // Only the first ThermalPropertyHandler found is marked as not requiring temperature. This
        // happens as a side effect of building the list, and the handler itself is not added to
        // the returned hooks.
        Iterator it = this.findFeatures(ThermalPropertyHandler.class, true).iterator();

        if(it.hasNext()) {
            ((ThermalPropertyHandler)it.next()).setQuantityRequired(PhysicalQuantityID.TEMPERATURE, false);
        }

        return (FeatureHook[])(features.toArray(new FeatureHook[0]));
    }

    public EquationDisplay createEquationDisplay(StudyFeature feature, PhysicsFeature phys, AppContext context) {
        EquationDisplay opaqueRes = new EquationDisplay();

        // The opaque form shows the opaque-surface equation plus q_out as the sum of
        // ω_j·I_j·(a·S_j) over directions with n·S_j > 0. The other form uses the full heat
        // transfer display.
        if (this.opaque) {
            
        	opaqueRes.add(HeatTransferEquations.opaqueSurfaceEquation());
        	
            FormulaBuilder fb = new FormulaBuilder();

            fb.append("q_{\\textrm{out}}").append(" = ");
            fb.append(" \\sum_{n \\cdot S_{j} > 0}").append("\\omega_{j} I_{j}").append(VariableDB.ApiVar.a.symbol() + " \\cdot " + "S_{j}");

            opaqueRes.add(fb);
        	
        	return opaqueRes;
        }
        else {
            return new HeatTransferEquations(context, phys, feature);
        }
    }
}
