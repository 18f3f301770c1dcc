/*
 * Defines per-species gas-phase diffusion in a porous model and registers the tortuosity parameter
 * it uses. For each component, tortuosity comes either from the Millington and Quirk formula or
 * from a user vector, depending on the feature's tortuosity type. The effective diffusivity is
 * av·DG·kG·tau, and the flux is minus that diffusivity times the concentration gradient. The
 * remaining hooks set up the tortuosity vector, its defaults, its allowed types and its dependency
 * on the UserDefined type.
 */
package com.zentaria.transport.diffusion;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.util.ParameterKey;
import com.zentaria.applapi.util.ParameterSpec;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.VectorSpec;
import com.zentaria.transport.util.MassTransportDB;

public class GasDiffusionModel implements FeatureHook, PhysicsHook{

    /**
     * The variable read as eps_g; av is this value minus theta.
     */
    private MassTransportDB.Var var;	
    private IPhysicalQuantity quantity;

    public GasDiffusionModel(MassTransportDB.Var var, IPhysicalQuantity quantity){    
        this.var = var;
        this.quantity = quantity;        
    }
    
    /**
     * Defines the diffusion variables in the model.
     * @param model
     * @param app
     * @param feature
     */
    public void defineVariables(Appl2Model model, AppContext app, PhysicsFeature feature){
        VariableRef refs[] = model.getVariables(quantity);        
        String lbl[] = PhysicalQuantityNames.componentNames(app, quantity);        
        Expression eps_g = model.getVariable(var);
        Expression theta = model.getVariable(MassTransportDB.Var.theta);
        // av is defined once per feature and shared by every species in the loop below.
        Expression av = model.defineVariable(MassTransportDB.Var.av,
            eps_g.minus(theta), feature.selection(), 
            new Appl2Model.VarAssign[]{Appl2Model.VarAssign.f});
        for (int i=0; i < lbl.length; i++) {            
            String group =  MassTransportDB.Res.Plotgroup.descr() + "#" + lbl[i];
            VariableInfo info = model.newVariableInfo().group(group);            
            Expression td = model.getSuffixedVariable(MassTransportDB.Var.kG,   "_" + lbl[i], feature.selection());
            Expression tau;
            // Millington and Quirk gives tau = av^(7/3)·eps_g^(−2); with av = 0.3 and eps_g = 0.4,
            // tau ≈ 0.0602/0.16 ≈ 0.376.
            if(feature.getParamValue(MassTransportDB.Res.GasPhaseTortuosityType.name()).get().
                equals(MassTransportDB.Res.MillingtonAndQuirkModel.name())) {    
            	Expression e1 = av.pow("7/3").times(eps_g.pow("-2"));    
            	tau = model.defineSuffixed(MassTransportDB.Var.tauG, "_" + lbl[i], e1, feature.selection(),
            			info.copy().doPlot(false));
            }
            else {           
                // The user-defined path reads entry i of the tauG vector parameter.
                tau = model.defineFromParameter(MassTransportDB.Var.tauG.name(), i, "_" + lbl[i], feature, 
                        info.copy().doPlot(false));
            }
            // The DG key is built from the index i, not the label, so it must agree with the DG_i
            // entries created by a parameter list keyed the same way.
            ParameterSpec dg_spec = ApplFeatureUtil.specForKey(feature, new ParameterKey(MassTransportDB.Var.DG + "_" + i, MassTransportDB.Var.DG));
            Expression dg = av.times(model.defineFromSpec(MassTransportDB.Var.DG.name(), "_" + lbl[i], dg_spec, feature, model.getDefaultOptions(),
                info.copy().doPlot(false))).times(td).times(tau);
            // flux = −(De·∇c_i), with the gradient taken in the geometry's space dimension.
            Expression flux = dg.dot(refs[i].gradient(app.getSDim(model.getGeometry()))).negate();
            Expression out = model.defineSuffixed(MassTransportDB.Var.dGflux,
                "_" + lbl[i], flux, feature.selection(), info.copy().doPlot(false));
            model.defineSuffixed(MassTransportDB.Var.dGfluxMag, "_" + lbl[i], out.norm(), feature.selection(),
                info.copy());
            model.defineSuffixed(MassTransportDB.Var.De, "_" + lbl[i], dg, feature.selection(),
                info.copy().add(true));
        }
    }
   
	/** Makes the tortuosity depend on the user defined tortuosity type.
     * @param builder
     * @param app
     */
   public void defineDependencies(PropertyBuilder builder, AppContext app){
       // tauG is tied to the tortuosity type, with UserDefined as its only listed value.
       builder.addDependency(MassTransportDB.Var.tauG.name(), MassTransportDB.Res.GasPhaseTortuosityType.name(),
           new String[]{MassTransportDB.Res.UserDefined.name()}, false);       
   }
   
   /**
    * Sets the default tortuosity type and the tortuosity as a vector with symbols representing each species.
    * @param builder
    * @param app
    */
   public void setDefaults(PropertyBuilder builder, AppContext app){      
       // Each species gets the default "1e-5", and a symbol in which the i of the tauG symbol is
       // replaced by that species' label.
       String lbl[]=PhysicalQuantityNames.componentNames(app, quantity);
       String deff[]=new String[lbl.length];
       String symbol[]=new String[lbl.length];
       for (int i = 0; i < lbl.length; i++) {            
           deff[i] = "1e-5";           
           symbol[i] = MassTransportDB.Var.tauG.symbol().replace(
               "i", "\\mathrm{" + lbl[i] + "}");
       } 
      builder.setDefault(MassTransportDB.Res.GasPhaseTortuosityType.name(),
           MassTransportDB.Res.MillingtonAndQuirkModel.name());
      builder.setDefaultVector(MassTransportDB.Var.tauG.name(), deff);
      builder.getProperty(MassTransportDB.Var.tauG.name()).setSymbol(symbol);
   }
   
   public void defineGroups(PropertyBuilder builder, AppContext app){

   }
   
   public void defineParameters(PropertyBuilder builder, AppContext app){
       String lbl[]=PhysicalQuantityNames.componentNames(app, quantity);       
       // The vector length equals the component count, which keeps it in step with the defaults
       // and the index i used in defineVariables.
       builder.setVectorSpec(MassTransportDB.Var.tauG.name(), new VectorSpec(lbl.length,
           MassTransportDB.Var.tauG.descr()));      
       builder.setDescription(MassTransportDB.Res.GasPhaseTortuosityType.name(), 
           MassTransportDB.Res.GasPhaseTortuosityType.descr());
   }
   
   public void defineOptions(PropertyBuilder builder, AppContext app){
       // The first row holds the values and the second the matching descriptions, in the same
       // order.
       builder.setAllowedValues(MassTransportDB.Res.GasPhaseTortuosityType.name(),
            new String[][] {
               new String[]{MassTransportDB.Res.MillingtonAndQuirkModel.name(),
                    MassTransportDB.Res.UserDefined.name()},
               new String[]{MassTransportDB.Res.MillingtonAndQuirkModel.descr(),
                   MassTransportDB.Res.UserDefined.descr()}
            });
   }
}
