/*
 * Adds a forced-convection flux term for selected species: for each species flagged with 1, and
 * only when the FluxType choice is ExternalForcedConvection, it contributes kc*(cb - c) times the
 * species test function in weak form. defineVariables creates per-species cb and kc variables that
 * defineEquations reads back through the same name suffix. The property methods register cb and
 * kc, give them zero defaults and per-species symbols, and group them under kc_group, which the
 * same two conditions activate.
 */
package com.zentaria.transport.diffusion;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.ParamActivator;
import com.zentaria.model.param.VectorSpec;
import com.zentaria.transport.util.MassTransportDB;

public class SpeciesFluxFeature implements ModelHook, FeatureHook,
     PhysicsHook {
   private IPhysicalQuantity physicalQuantity;
   public SpeciesFluxFeature(IPhysicalQuantity physicalQuantity){
      this.physicalQuantity=physicalQuantity;
   }
   @Override
   public void defineEquations(Appl2Model appl2model, AppContext context,
      PhysicsFeature feature) {
      String[] names = PhysicalQuantityNames.indexNames(context, physicalQuantity);
      VariableRef[] vars = appl2model.getRefs(physicalQuantity);
      for(int i=0;i<vars.length;++i){
         // The species flag is compared with the string 1 and the flux type by name; both must
         // hold for a species to get the term, and the species array needs an entry for every
         // dependent variable.
         if(feature.getStringArray(MassTransportDB.Var.species.name())[i].
            equals("1") && feature.getString(MassTransportDB.Res.FluxType.name()).equals(MassTransportDB.Res.ExternalForcedConvection.name())){
            Expression cb = appl2model.variableFor(MassTransportDB.Var.cb, 
               new StringBuilder().append("_").append(names[i]).toString(), feature.selection());
            Expression kc = appl2model.variableFor(MassTransportDB.Var.kc, 
               new StringBuilder().append("_").append(names[i]).toString(), feature.selection());
            // The term is positive when the bulk value cb exceeds the species value c. Example: kc
            // = 2, cb = 5, c = 3 gives 2*(5 - 3) = 4 per unit test function.
            appl2model.addWeak(kc.times(cb.minus(vars[i])).times(vars[i].test()),feature.selection(),new boolean[]{true});
         }
      }
   }

   @Override
   public void finish(Appl2Model appl2model, AppContext context,
      PhysicsFeature feature) {
     
   }

   @Override
   public void defineVariables(Appl2Model appl2model, AppContext context,
      PhysicsFeature feature) {
      String[] names = PhysicalQuantityNames.indexNames(context, physicalQuantity);
         for(int i=0;i<names.length;++i){
            // Each species gets plotted cb and kc variables named with its suffix, each with its
            // own copy of the plot settings.
            VariableInfo vi =appl2model.plotOptions().doPlot(true);
            appl2model.createIndexedVariable(MassTransportDB.Var.cb.name(), i, 
               new StringBuilder().append("_").append(names[i]).toString(), 
               feature,vi.copy());
            appl2model.createIndexedVariable(MassTransportDB.Var.kc.name(), i, 
               new StringBuilder().append("_").append(names[i]).toString(), 
              feature,vi.copy());
         }
   }

   @Override
   public void defineDependencies(PropertyBuilder builder, AppContext context) {
      // kc_group activates only when the species flag is 1 and FluxType is
      // ExternalForcedConvection, the same pair of conditions defineEquations checks.
      ParamActivator ParamActive = new ParamActivator(MassTransportDB.Res.FluxType.name(), new String[]{
         MassTransportDB.Res.ExternalForcedConvection.name()});
      builder.addActivatedOption(new StringBuilder().append(MassTransportDB.Var.kc.name()).append("_group").toString(), 
         MassTransportDB.Var.species.name(), new String[]{"1"}, 
         new ParamActivator[]{ParamActive}, false);
   }

   @Override
   public void setDefaults(PropertyBuilder builder, AppContext context) {
     String[] names = PhysicalQuantityNames.indexNames(context, physicalQuantity);
     String[] defaultValue = new String[names.length];   
     String[] cb = new String[names.length];
     String[] kc = new String[names.length];
     for(int i=0;i<names.length;++i){
        defaultValue[i] = "0";
        // Symbols replace every letter i with the species name in upright font; both coefficients
        // default to 0, which makes the flux term zero.
        cb[i] = MassTransportDB.Var.cb.symbol().replace("i", "\\mathrm "+names[i]);
        kc[i] = MassTransportDB.Var.kc.symbol().replace("i", "\\mathrm "+names[i]);
     }
     builder.setValues(MassTransportDB.Var.cb.name(), defaultValue);
     builder.setValues(MassTransportDB.Var.kc.name(), defaultValue);
     builder.paramSpec(MassTransportDB.Var.cb.name()).setSymbol(cb);
     builder.paramSpec(MassTransportDB.Var.kc.name()).setSymbol(kc);
   }

   @Override
   public void defineGroups(PropertyBuilder builder, AppContext context) {
      builder.setDependencies(new StringBuilder().append(MassTransportDB.Var.kc.name()).append("_group").toString(), 
         new String[]{MassTransportDB.Var.kc.name(),MassTransportDB.Var.cb.name()});
      
   }

   @Override
   public void defineParameters(PropertyBuilder builder, AppContext context) {
      // Both parameters are declared with vector length 0, and setDefaults supplies one value per
      // species.
      builder.addParam(MassTransportDB.Var.cb.name(), new VectorSpec(0,MassTransportDB.Var.cb.descr())).setDimension(MassTransportDB.Var.cb.dimension());
      builder.addParam(MassTransportDB.Var.kc.name(), new VectorSpec(0,MassTransportDB.Var.kc.descr())).setDimension(MassTransportDB.Var.kc.dimension());
   }

   @Override
   public void defineOptions(PropertyBuilder builder, AppContext context) {
      
   }

}
