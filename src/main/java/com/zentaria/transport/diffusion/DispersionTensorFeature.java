/*
 * Supplies a transport feature's dispersion tensor for every species of a physical quantity,
 * together with the parameters, defaults, options and activation rules behind it. The
 * DispersionTensor choice, defaulting to the value given at construction, decides which of alpha,
 * alpha_c, DD or DD_c is active. defineVariables reads those flags and defines one DD variable per
 * species, suffixed with the species name, either computed from dispersivities and the velocity u
 * or taken from user input. It also registers the per-species parameter held in variable, tied to
 * the UserDefined tortuosity type.
 */
package com.zentaria.transport.diffusion;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelAccess;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.applapi.variables.VectorVariable;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.MatrixSpec;
import com.zentaria.model.param.ParamSpec;
import com.zentaria.model.param.VectorMatrixSpec;
import com.zentaria.model.param.VectorSpec;
import com.zentaria.model.param.VectorVectorSpec;
import com.zentaria.transport.util.MassTransportDB;

import java.util.Arrays;

/**
 * The three fields are set once by the constructor and only read afterwards: variable names the
 * per-species parameter, physicalQuantity supplies species names and dependent-variable refs, and
 * tensorValue is the default DispersionTensor choice.
 */
public class DispersionTensorFeature implements FeatureHook, PhysicsHook {
   private MassTransportDB.Var variable;
   private IPhysicalQuantity physicalQuantity;
   private String tensorValue;
   public DispersionTensorFeature(MassTransportDB.Var variable,IPhysicalQuantity physicalQuantity,
      String tensorValue) {
      this.variable = variable;
      this.physicalQuantity = physicalQuantity;
      this.tensorValue = tensorValue;
   }

   @Override
   public void defineVariables(Appl2Model model, AppContext context,PhysicsFeature feature) {
      // refs and names are index-aligned, so entry i of each belongs to the same species; the
      // loops below run over refs but index names, so both arrays must have the same length.
      VariableRef[] refs = model.getRefs(physicalQuantity);
      String[] names = PhysicalQuantityNames.indexNames(context,physicalQuantity);
      // The velocity u is referenced by name and size for the geometry's spatial dimension; its
      // components feed the tensor entries and its norm divides them.
      Expression u = new VectorVariable(context.getSDim(model.geometry()), new ModelAccess(model), MassTransportDB.Var.u.name(),MassTransportDB.Var.u.size());
      Expression[] ucomp = ExprUtil.components(u);
      // Dispersivity branch, taken when either the shared or the per-species dispersivity is
      // active. A shared alpha is created once before the loop and reused for every species, while
      // alpha_c replaces it with a species-specific variable on each pass.
      if(feature.isActive(MassTransportDB.Var.alpha_c.name())||feature.isActive(MassTransportDB.Var.alpha.name())){
         Expression alpha = null;
         if(feature.isActive(MassTransportDB.Var.alpha.name())){
            alpha = model.createVariable(MassTransportDB.Var.alpha.name(), feature,model.plotOptions().doPlot(false));
         }
         for(int i=0;i<refs.length;++i){
            // Each species gets its own plot group, keyed as the Plotgroup description, a hash
            // sign and the species name.
            String groupName = new StringBuilder(MassTransportDB.Res.Plotgroup.descr()).append("#").append(names[i]).toString();
            VariableInfo vi = model.plotOptions().group(groupName);            
            if(feature.isActive(MassTransportDB.Var.alpha_c.name())){
               // Index i selects this species' row of the alpha_c parameter, and the suffix makes
               // the created name unique per species.
               alpha = model.createIndexedVariable(MassTransportDB.Var.alpha_c.name(),i,new StringBuilder("_").append(names[i]).toString(),
                  feature,vi.copy().doPlot(false));//hide dispersivity at plot
            }
            // dispersion tensor built from the dispersivities and the velocity field
            Expression[] alpha_components=ExprUtil.components(alpha);
            // Components 0, 1 and 2 of alpha weight the squared velocity components, and every
            // entry is divided by the velocity magnitude. Example: u = (3, 4, 0), |u| = 5, alpha =
            // (1, 0.1, 0.1) gives dxx = (1*9 + 0.1*16 + 0)/5 = 2.12.
            Expression dxx = alpha_components[0].times(ucomp[0].pow("2")).
               plus(alpha_components[1].times(ucomp[1].pow("2"))).
               plus(alpha_components[2].times(ucomp[2].pow("2"))).divide(u.norm());
            Expression dyy = alpha_components[0].times(ucomp[1].pow("2")).
               plus(alpha_components[1].times(ucomp[0].pow("2"))).
               plus(alpha_components[2].times(ucomp[2].pow("2"))).divide(u.norm());
            Expression dzz = alpha_components[0].times(ucomp[2].pow("2")).
               plus(alpha_components[2].times(ucomp[0].pow("2"))).
               plus(alpha_components[2].times(ucomp[1].pow("2"))).divide(u.norm());
            // Off-diagonal entries scale with a difference of two dispersivities, so they vanish
            // when those two are equal; with the example above dxy = (1 - 0.1)*3*4/5 = 2.16.
            Expression dxy = alpha_components[0].minus(alpha_components[1]).times(ucomp[0]).times(ucomp[1]).divide(u.norm());
            Expression dxz = alpha_components[0].minus(alpha_components[2]).times(ucomp[0]).times(ucomp[2]).divide(u.norm());
            Expression dyz = alpha_components[0].minus(alpha_components[2]).times(ucomp[1]).times(ucomp[2]).divide(u.norm());
            // The same dxy, dxz and dyz objects fill both triangles, so the matrix is symmetric by
            // construction.
            Expression D = ExprUtil.matrix(
               context.getSDim(model.geometry()),new Expression[][]{
                  {dxx,dxy,dxz},
                  {dxy,dyy,dyz},
                  {dxz, dyz, dzz}});
            // Binds the tensor to this species' DD name on the feature's selection, using the
            // group's plot settings, while the dispersivity above stays hidden.
            model.defineVariable(MassTransportDB.Var.DD, new StringBuilder("_").append(names[i]).toString(),
                  D, feature.selection(), new VariableInfo[]{vi.copy()});
         }
      }else if(feature.isActive(MassTransportDB.Var.DD.name())){
          // Shared user tensor: one DD input is created, hidden from plots, and the same
          // expression is bound to every species' DD variable.
          Expression D = model.createVariable(MassTransportDB.Var.DD.name(),feature,model.plotOptions().doPlot(false));
          for(int i=0;i<refs.length;++i){
             String group = new StringBuilder(MassTransportDB.Res.Plotgroup.descr())
                .append("#").append(names[i]).toString();
             VariableInfo vi = model.plotOptions().group(group);             
             model.defineVariable(MassTransportDB.Var.DD, new StringBuilder("_").append(names[i]).toString(),
                   D,feature.selection(),new VariableInfo[]{vi.copy()});
          }
       }else{
            //create user defined indexed variable
            for(int i=0;i<refs.length;++i){
               String group = new StringBuilder(MassTransportDB.Res.Plotgroup.descr())
                  .append("#").append(names[i]).toString();
               VariableInfo vi = model.plotOptions().group(group);
               // Per-species user tensor: row i of DD_c becomes this species' DD, so each species
               // can carry a different matrix.
               Expression Dc =model.createIndexedVariable(MassTransportDB.Var.DD_c.name(),i,new StringBuilder("_").append(names[i]).toString(),
                  feature,vi.copy().doPlot(false));//hide user defined at plot
               model.defineVariable(MassTransportDB.Var.DD, new StringBuilder("_").append(names[i]).toString(),
                     Dc, feature.selection(), new VariableInfo[]{vi.copy()});
            }
       }
   }

   @Override
   public void defineDependencies(PropertyBuilder builder, AppContext context) {
      // Each call links a parameter to one value of a choice parameter: variable to the
      // UserDefined tortuosity type, and each of the four tensor parameters to exactly one
      // DispersionTensor value, matching the branches of defineVariables.
      builder.addOption(variable.name(),MassTransportDB.Res.FluidPhaseTortuosityType.name(), 
         new String[]{MassTransportDB.Res.UserDefined.name()}, false);
      builder.addOption(MassTransportDB.Var.DD.name(),MassTransportDB.Res.DispersionTensor.name(), 
         new String[]{MassTransportDB.Res.UserDefinedShared.name()}, false);
      builder.addOption(MassTransportDB.Var.DD_c.name(),MassTransportDB.Res.DispersionTensor.name(), 
         new String[]{MassTransportDB.Res.UserDefinedIndividual.name()}, false);
      builder.addOption(MassTransportDB.Var.alpha.name(),MassTransportDB.Res.DispersionTensor.name(), 
         new String[]{MassTransportDB.Res.DispersivityShared.name()}, false);
      builder.addOption(MassTransportDB.Var.alpha_c.name(),MassTransportDB.Res.DispersionTensor.name(), 
         new String[]{MassTransportDB.Res.DispersivityIndividual.name()}, false);
   }

   @Override
   public void setDefaults(PropertyBuilder builder, AppContext context) {
      String[] names = PhysicalQuantityNames.indexNames(context,physicalQuantity);
      String[] defaultValue = new String[names.length];
      // Every species starts with 1e-9 for variable and dispersivities of 1, 1 and 1.
      Arrays.fill(defaultValue, "1e-9");
      String[][] defaultAlpha = new String[names.length][];
      Arrays.fill(defaultAlpha, new String[]{"1", "1","1"});
      String[] alphaSymbols = new String[names.length];
      String[] porositySymbol = new String[names.length];
      String[] custom= new String[names.length];
      for(int i=0;i<names.length;++i){
         // Display symbols replace each letter i in the stored symbol with the species name in
         // upright math font, so a species named c1 shows \mathrm{c1} where i stood.
         alphaSymbols[i]=MassTransportDB.Var.alpha_c.symbol().replace("i", "\\mathrm{"+names[i]+"}");
         porositySymbol[i]=this.variable.symbol().replace("i", "\\mathrm{"+names[i]+"}");
         custom[i]=MassTransportDB.Var.DD_c.symbol().replace("i", "\\mathrm{"+names[i]+"}");
      }
      builder.addDefaults(MassTransportDB.Var.alpha_c.name(), defaultAlpha);
      builder.setValues(this.variable.name(), defaultValue);
      builder.setDefault(MassTransportDB.Res.FluidPhaseTortuosityType.name(), MassTransportDB.Res.MillingtonAndQuirkModel.name());
      builder.setDefault(MassTransportDB.Res.DispersionTensor.name(), this.tensorValue);
      builder.paramSpec(MassTransportDB.Var.alpha_c.name()).setSymbol(alphaSymbols);
      builder.paramSpec(this.variable.name()).setSymbol(porositySymbol);
      builder.paramSpec(MassTransportDB.Var.DD_c.name()).setSymbol(custom);
   }

   @Override
   public void defineGroups(PropertyBuilder builder, AppContext context) {

   }

   

   @Override
   public void defineParameters(PropertyBuilder builder, AppContext context) {
      String[] names = PhysicalQuantityNames.indexNames(context,physicalQuantity);
      // alpha is a 3-vector shared by all species, alpha_c holds one 3-vector per species, DD is a
      // 3 by 3 matrix and DD_c one 3 by 3 matrix per species; these shapes match the indices read
      // in defineVariables.
      ParamSpec param_alpha = builder.addParam(MassTransportDB.Var.alpha.name(),
         new VectorSpec(3,MassTransportDB.Var.alpha.descr()));
      param_alpha.setDimension(MassTransportDB.Var.alpha.dimension());
      param_alpha.setSymbol(MassTransportDB.Var.alpha.symbol());
      builder.addParam(MassTransportDB.Var.alpha_c.name(),
         new VectorVectorSpec(names.length, 3,MassTransportDB.Var.alpha_c.descr())).setDimension(MassTransportDB.Var.alpha_c.dimension());
      builder.addParam(this.variable.name(), new VectorSpec(names.length,this.variable.descr()));
      builder.addParam(MassTransportDB.Res.FluidPhaseTortuosityType.name(),
         MassTransportDB.Res.FluidPhaseTortuosityType.descr());
      builder.addParam(MassTransportDB.Res.DispersionTensor.name(),
         MassTransportDB.Res.DispersionTensor.descr());
      ParamSpec param = builder.addParam(MassTransportDB.Var.DD.name(),new MatrixSpec(3,3,
         MassTransportDB.Var.DD.descr()));
      param.setDimension(MassTransportDB.Var.DD.dimension());
      // The shared tensor's symbol drops the ,i species index, since one matrix serves every
      // species.
      param.setSymbol(MassTransportDB.Var.DD.symbol().replace(",i", ""));
      builder.addParam(MassTransportDB.Var.DD_c.name(), new VectorMatrixSpec(names.length,3,3,
         MassTransportDB.Var.DD.descr())).setDimension(MassTransportDB.Var.DD.dimension());
     
   }

   @Override
   public void defineOptions(PropertyBuilder builder, AppContext context) {
      // Each value-options table holds internal names in its first row and matching descriptions
      // in its second, in the same order.
      builder.setValueOptions(MassTransportDB.Res.FluidPhaseTortuosityType.name(), new String[][]{
         {MassTransportDB.Res.MillingtonAndQuirkModel.name(),
         MassTransportDB.Res.UserDefined.name()},
         {MassTransportDB.Res.MillingtonAndQuirkModel.descr(),
            MassTransportDB.Res.UserDefined.descr()}});
      builder.setValueOptions(MassTransportDB.Res.DispersionTensor.name(), new String[][]{
         {MassTransportDB.Res.DispersivityShared.name(),
            MassTransportDB.Res.DispersivityIndividual.name(),
            MassTransportDB.Res.UserDefinedShared.name(),
            MassTransportDB.Res.UserDefinedIndividual.name()},
            {MassTransportDB.Res.DispersivityShared.descr(),
               MassTransportDB.Res.DispersivityIndividual.descr(),
               MassTransportDB.Res.UserDefinedShared.descr(),
               MassTransportDB.Res.UserDefinedIndividual.descr()}});
   }

}
