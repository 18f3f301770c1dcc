/*
 * Adds a term for a time-varying fluid fraction to a transport feature. The dthetadtType choice
 * defaults to FluidFractionConstantInTime, which adds nothing; TimeChangeInFluidFraction takes
 * dthetadt as a user variable, and TimeChangeInPressureHead builds it as Cm*dHpdt. defineVariables
 * sets up dthetadt in one of these two modes, and defineEquations then reads it and adds one
 * constraint per species, scaled by that species' kG.
 */
package com.zentaria.transport.diffusion;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.MassTransportDB;

public class TimeChangeFeature implements ModelHook, FeatureHook,
   PhysicsHook {
   private IPhysicalQuantity physicalQuantity;
   public TimeChangeFeature(IPhysicalQuantity physicalQuantity){
      this.physicalQuantity=physicalQuantity;
   }
   @Override
   public void defineEquations(Appl2Model appl2model, AppContext context,
      PhysicsFeature feature) {
      // The equation is added only in the two modes where defineVariables sets up dthetadt.
      if(feature.isActive(MassTransportDB.Res.TimeChangeInFluidFraction.name())||
         feature.isActive(MassTransportDB.Res.TimeChangeInPressureHead.name())){
         VariableRef[] refs = appl2model.getRefs(physicalQuantity);
         String[] names = PhysicalQuantityNames.indexNames(context, physicalQuantity);
      Expression dthetadt = appl2model.variableOf(MassTransportDB.Var.dthetadt);
      for(int i=0;i<refs.length;++i){
         Expression kG = appl2model.variableFor(MassTransportDB.Var.kG,
         new StringBuilder().append("_").append(names[i]).toString(),feature.selection());
         // Per species, the expression is -(c*(kG - 1)*dthetadt) times the conjugate of c, so it
         // vanishes when kG is 1 or the fluid fraction does not change. Example: c = 2, kG = 3,
         // dthetadt = 0.5 gives -(2*2*0.5) = -2 before the conjugate factor.
         appl2model.defineConstraint(((Expression) refs[i]).times(kG.minus("1")).times(dthetadt).negate().
         times(((Expression) refs[i]).conjugate()),feature.selection(),true);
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
      if(feature.isActive(MassTransportDB.Res.TimeChangeInPressureHead.name())){
         // Pressure-head mode: dthetadt is derived as the product of Cm and dHpdt, both user
         // inputs, instead of being entered directly.
         Expression CM = appl2model.createVariable(MassTransportDB.Var.Cm.name(),feature,
            appl2model.plotOptions());
         Expression dHpdt = appl2model.createVariable(MassTransportDB.Var.dHpdt.name(),feature,
            appl2model.plotOptions());
         appl2model.assignVariable(MassTransportDB.Var.dthetadt, CM.times(dHpdt),feature.selection());
      }else if (feature.isActive(MassTransportDB.Res.TimeChangeInFluidFraction.name())){
         // Fluid-fraction mode: dthetadt itself is the user input.
         appl2model.createVariable(MassTransportDB.Var.dthetadt.name(),feature,
            appl2model.plotOptions());
      }
   }

   @Override
   public void defineDependencies(PropertyBuilder builder, AppContext context) {
      // Each mode name doubles as an option key, activated by the matching dthetadtType value.
      builder.addOption(MassTransportDB.Res.TimeChangeInFluidFraction.name(), 
         MassTransportDB.Var.dthetadtType.name(), new String []{
            MassTransportDB.Res.TimeChangeInFluidFraction.name()},false);  
      builder.addOption(MassTransportDB.Res.TimeChangeInPressureHead.name(), 
         MassTransportDB.Var.dthetadtType.name(), new String []{
         MassTransportDB.Res.TimeChangeInPressureHead.name()},false);  
   }

   @Override
   public void setDefaults(PropertyBuilder builder, AppContext context) {
      builder.setDefault(MassTransportDB.Var.dthetadtType.name(), MassTransportDB.Res.FluidFractionConstantInTime.name());
      
   }

   @Override
   public void defineGroups(PropertyBuilder builder, AppContext context) {
      // Groups list the inputs shown for each mode; the pressure-head group lists dHpdt with the e
      // suffix appended to its name.
      builder.setDependencies(MassTransportDB.Res.TimeChangeInPressureHead.name(),
         new String[]{MassTransportDB.Var.Cm.name(),MassTransportDB.Var.dHpdt.name()+VariableDB.ApiRes.e.name()});
      builder.setDependencies(MassTransportDB.Res.TimeChangeInFluidFraction.name(),
         new String[]{MassTransportDB.Var.dthetadt.name()});
   }

   @Override
   public void defineParameters(PropertyBuilder builder, AppContext context) {
      builder.addVariable(MassTransportDB.Var.dthetadtType); 
      builder.addVariable(MassTransportDB.Var.Cm);
      builder.addVariable(MassTransportDB.Var.dthetadt);
   }

   @Override
   public void defineOptions(PropertyBuilder builder, AppContext context) {
      // The first row holds internal names and the second their descriptions, in matching order;
      // the first entry is the default set in setDefaults.
      builder.setValueOptions(MassTransportDB.Var.dthetadtType.name(), new String[][]{
         {MassTransportDB.Res.FluidFractionConstantInTime.name(),
            MassTransportDB.Res.TimeChangeInFluidFraction.name(),
            MassTransportDB.Res.TimeChangeInPressureHead.name()},
            {MassTransportDB.Res.FluidFractionConstantInTime.descr(),
               MassTransportDB.Res.TimeChangeInFluidFraction.descr(),
               MassTransportDB.Res.TimeChangeInPressureHead.descr()}});
   }

}
