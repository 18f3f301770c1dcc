/*
 * Defines a heat source on entities of one fixed dimension, driven by the source variable passed
 * in at construction. When that variable is Qb, the feature also offers the heatSourceType choice
 * between a general source and a total power Pbtot, with activation rules, a default and allowed
 * values. buildSourceExpression uses Pbtot divided by an integrated volume when Pbtot is active,
 * and otherwise the source variable itself. defineVariables adds the result into Qbtot over the
 * feature's selection. getFeatureHooks returns this object, so these define methods run on the
 * feature itself.
 */
package com.zentaria.transport.features.heat;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.internal.EVAL;
import com.zentaria.model.internal.FrameType;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.ParamSpec;
import com.zentaria.transport.features.HeatSourceFeature;
import com.zentaria.transport.equations.HeatTransferEquations;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

public class BoundaryHeatSourceFeature extends HeatSourceFeature implements FeatureHook, PhysicsHook{

    /**
     * Returned by getDimensions whatever dimension argument is passed. defineParameters tests it
     * against 0.
     */
    int dimension;
    /**
     * Every comparison with HeatDB.Var.Qb in this class switches the total-power options on or
     * off.
     */
    protected VariableDataBase sourceVariable;

    public BoundaryHeatSourceFeature(AppContext context, ResourceDataBase name, VariableDataBase var, int dimension) {
        super(name, context, var);
        this.sourceVariable = var;
        this.dimension = dimension;
    }

    @Override
    public int[] getDimensions(AppContext appContext, int dim) {
        return new int[] {this.dimension};
    }

    @Override
    public IApplFeature.Type getType() {
        return IApplFeature.Type.CONTRIBUTING;
    }

    @Override
    public LicenseType[] licenseRequirements() {
        return new LicenseType[] {};
    }

    @Override
    protected FeatureHook[] getFeatureHooks() {
        return new FeatureHook[] {this};
    }
    
    @Override
    public void defineDependencies(PropertyBuilder builder, AppContext context) {  
        // Ties Qb to the generalSource choice and Pbtot to the TotalBoundaryPower choice.
        // buildSourceExpression then picks its branch by checking whether Pbtot is active.
        if(sourceVariable.equals(HeatDB.Var.Qb)) {
            builder.addActivationRule(HeatDB.Var.Qb.name(), HeatDB.Res.heatSourceType.name(), new String[] {HeatDB.Res.generalSource.name()}, false);
            builder.addActivationRule(HeatDB.Var.Pbtot.name(), HeatDB.Res.heatSourceType.name(), new String[] {HeatDB.Res.TotalBoundaryPower.name()}, false);
        }

    }

    @Override
    public void setDefaults(PropertyBuilder pb, AppContext context) {
        if(sourceVariable.equals(HeatDB.Var.Qb)) {
            // New Qb features start on generalSource, so Qb rather than Pbtot is the initial
            // input.
            pb.setDefault(HeatDB.Res.heatSourceType.name(), HeatDB.Res.generalSource.name());
        }
    }

    @Override
    public void defineGroups(PropertyBuilder pb, AppContext context) {
        
            }

    @Override
    public void defineParameters(PropertyBuilder pb, AppContext context) {
        ParamSpec qb = pb.addParam(sourceVariable);
        // In a 2D model, a source on dimension-0 entities is tagged with the power-per-metre
        // quantity.
        if(context.getNSDims()==2 && dimension==0)
            qb.setPhysicalIdentifier(PhysicalQuantityID.POWERPERMETER);
        // Only the Qb variant gets Pbtot and the selector. Any other source variable has a single
        // parameter.
        if(sourceVariable.equals(HeatDB.Var.Qb)) {
            pb.addParam(HeatDB.Var.Pbtot);
            pb.addStringParam(HeatDB.Res.heatSourceType.name(), HeatDB.Res.heatSourceType.descr());
        }
    }

    @Override
    public void defineOptions(PropertyBuilder pb, AppContext context) {
        if(sourceVariable.equals(HeatDB.Var.Qb)) {
            // The first row holds the stored values and the second row holds their descriptions,
            // in matching order.
            pb.setAllowedValues(HeatDB.Res.heatSourceType.name(), new String[][] {{HeatDB.Res.generalSource.name(), HeatDB.Res.TotalBoundaryPower.name()}, {HeatDB.Res.generalSource.descr(), HeatDB.Res.TotalBoundaryPower.descr()}});
            }
    }
    
    @Override
    public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) throws FlException {

        Expression expr = this.buildSourceExpression(model, context, feature, EVAL.VARIABLES);        
        Selection sel = this.getSelection(context, feature);        
        // Only the Qb variant with a non-empty selection feeds Qbtot. ADD lets several sources sum
        // into it.
        if(!sel.isEmpty() && sourceVariable.equals(HeatDB.Var.Qb)) {            
            model.defineVariable(HeatDB.Var.Qbtot, expr, sel, new Appl2Model.VarAssign[] {Appl2Model.VarAssign.ADD});
        }
    }

    @Override
    protected Expression buildSourceExpression(Appl2Model model, AppContext context, PhysicsFeature feature, EVAL formulation) {
        
        Expression expr;

        if(feature.isActive(HeatDB.Var.Pbtot.name())) { // total power is given
            // make expr from Pbtot
            Expression qbtotExpr;

            // The VARIABLES formulation registers a named parameter variable. Any other
            // formulation uses the raw parameter expression.
            if(formulation.equals(EVAL.VARIABLES)) {                
                qbtotExpr = model.paramVariable(HeatDB.Var.Pbtot.name(), feature, model.varOptions().add(true).doPlot(false));                
            } else {
                qbtotExpr = model.paramExpression(HeatDB.Var.Pbtot.name(), feature);
            }
           // Total power becomes a density by dividing by the measure that integrateVolume
           // computes.
           expr = this.integrateVolume(model, context, feature, qbtotExpr);
        } else { // else use the feature's own source variable
            if(formulation.equals(EVAL.VARIABLES)) {
                if(this.sourceVariable.equals(HeatDB.Var.Qb)){
                    expr = model.paramVariable(this.sourceVariable.name(), feature, model.varOptions().add(true).doPlot(false));
                }else{
                    expr = model.paramVariable(this.sourceVariable.name(), feature, model.varOptions().add(true).doPlot(true));
                }
            } else {
                expr = model.paramExpression(this.sourceVariable.name(), feature);
            }
        }
        return expr;
    }

    /**
     * Divides expr by the measure of the selection. The integrand is 1, or 2*pi*r in axisymmetric
     * geometry, and is integrated into a variable scoped by the feature tag. It is then multiplied
     * by dz and Ac when those properties exist and are active. Example: an axisymmetric boundary
     * at r=0.1 with length 0.02 integrates to about 0.01257, so Pbtot=5 gives about 398.
     */
    protected Expression integrateVolume(Appl2Model model, AppContext context, PhysicsFeature feature, Expression expr) {
        
        // The per-tag suffix keeps each feature instance's integrated vol separate.
        String scopedSufffix = "_" + feature.tag();                                    
        Expression volume = new Expression("1");
        
        // All other dimension types skip the switch and keep the integrand 1.
        switch(context.getSDimType()) {
            case AXI1D:
            case AXI2D: 
                volume = volume.multiplyBy("2*pi*" + context.getSDim(FrameType.spatial).getRadialAxis());
                break;
        }
        
        volume = model.defineScopedVariable(HeatDB.Var.vol, scopedSufffix, volume, 
                feature.selection(), model.integrationScope(), context.getFrame(FrameType.spatial), 
                    new Appl2Model.VarAssign[] {Appl2Model.VarAssign.INTEGRATE});
        
        if(context.getProp(HeatDB.Var.dz.name())!=null && context.getModelApplProp(HeatDB.Var.dz.name()).isActive(HeatDB.Var.dz.name())) {
            volume = volume.multiply(model.varExpression(HeatDB.Var.dz));
        }
        
        if(context.getProp(HeatDB.Var.Ac.name())!=null && context.getModelApplProp(HeatDB.Var.Ac.name()).isActive(HeatDB.Var.Ac.name())) {
            volume = volume.multiply(model.varExpression(HeatDB.Var.Ac));
        }
        
        // vol is defined again, without assign flags, to hold the scaled measure, and that
        // variable is the divisor.
        expr = expr.divide(model.defineVariable(HeatDB.Var.vol, volume, feature.selection(), new Appl2Model.VarAssign[0]));        
        return expr;
    }
    
    
    @Override
    public EquationDisplay createEquationDisplay(StudyFeature studyFeature, PhysicsFeature feature, AppContext context) {
        
        return new HeatTransferEquations(context, feature, studyFeature);
    }    
    
}
