/*
 * Defines sorption isotherms per species of a quantity. A SorptionType vector chooses Langmuir,
 * Freundlich or UserDefined for each species, dependencies link each choice to its parameter
 * group, and defineVariables defines the sorbed amount cP and, for Langmuir and Freundlich, its
 * slope KP with respect to the species concentration. Langmuir uses the KL vector and a capacity
 * parameter named by the Var passed to the constructor; Freundlich uses one scalar KF per species
 * plus the NF vector; UserDefined uses KP directly. Parameter dimensions depend on whether the
 * quantity is a mass concentration, and each KF unit follows that species' NF.
 */
package com.zentaria.transport.diffusion;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.IUnitProvider;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.ModelEntity;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.ScalarSpec;
import com.zentaria.model.param.VectorSpec;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.transport.util.MassTransportDB.Res;
import com.zentaria.transport.util.MassTransportDB.Var;
import com.zentaria.util.methods.BaseDimensions;

import java.util.Vector;

public class SorptionInterface
  implements FeatureHook, PhysicsHook
{
  /**
   * Quantity whose species names and dependent variables drive every loop in this class.
   */
  private IPhysicalQuantity quantity;
  /**
   * Var used as the Langmuir capacity parameter; its name keys the property and its symbol is
   * specialized per species.
   */
  private MassTransportDB.Var variable;
  
  public SorptionInterface(IPhysicalQuantity quantity, MassTransportDB.Var remotePhase)
  {
    this.quantity = quantity;
    this.variable = remotePhase;
  }
  
  public void defineVariables(Appl2Model appModel, AppContext appContext, PhysicsFeature featureTag)
  {
    VariableRef[] refs = appModel.dependentVariables(this.quantity);
    String[] pqStrings = PhysicalQuantityNames.getNames(appContext, this.quantity);
    // Iterates over dependent variables but indexes pqStrings, so there must be at least as many
    // names as dependent variables.
    for (int i = 0; i < refs.length; i++)
    {
      String plotGroup = Res.Plotgroup.descr() + "#" + pqStrings[i];
      VariableInfo defGroup = appModel.defaultInfo().group(plotGroup);
      if (featureTag.isActive(Res.Langmuir.name(), i))
      {
        Expression KLtot = appModel.parameterVariable(Var.KL.name(), i, "_" + pqStrings[i], featureTag, new VariableInfo[] { defGroup.copy().doPlot(false) });
        Expression R = appModel.parameterVariable(this.variable.name(), i, "_" + pqStrings[i], featureTag, new VariableInfo[] { defGroup.copy().doPlot(false) });
        
        // Langmuir: cP = KL*R*c/(KL*c+1) and KP = KL*R/(KL*c+1)^2, the derivative of cP. Example:
        // KL=2, R=3, c=0.5 gives cP = 3/2 = 1.5 and KP = 6/4 = 1.5.
        Expression cpexp = KLtot.times(R).times(refs[i]).div(KLtot.times(refs[i]).plus("1"));
        Expression KPexp = KLtot.times(R).div(KLtot.times(refs[i]).plus("1").pow("2"));
        appModel.defineVariable(Var.cP, "_" + pqStrings[i], cpexp, featureTag.selection(), new VariableInfo[] { defGroup.copy() });
        
        appModel.defineVariable(Var.KP, "_" + pqStrings[i], KPexp, featureTag.selection(), new VariableInfo[] { defGroup.copy() });
      }
      if (featureTag.isActive(Res.Freundlich.name(), i))
      {
        // KF is read by its indexed name because each species has a separate scalar KF_i property,
        // not a vector entry.
        Expression KF = appModel.featureExpression(Var.KF.name() + "_" + i, featureTag);
        Expression NF = appModel.parameterVariable(Var.NF.name(), i, "_" + pqStrings[i], featureTag, new VariableInfo[] { defGroup.copy().doPlot(false) });
        
        // Freundlich: cP = KF*|c|^NF and KP = NF*KF*|c|^(NF-1). Example: KF=2, NF=2, c=3 gives cP
        // = 18 and KP = 12.
        Expression cpexp = KF.times(((Expression) refs[i]).abs().pow(NF));
        Expression KPexp = NF.times(KF).times(((Expression) refs[i]).abs().pow(NF.minus("1")));
        appModel.defineVariable(Var.cP, "_" + pqStrings[i], cpexp, featureTag.selection(), new VariableInfo[] { defGroup.copy() });
        
        appModel.defineVariable(Var.KP, "_" + pqStrings[i], KPexp, featureTag.selection(), new VariableInfo[] { defGroup.copy() });
      }
      if (featureTag.isActive(Res.UserDefined.name(), i))
      {
        // For UserDefined, KP is the input itself and cP is linear, KP times the concentration, so
        // no KP variable is defined here.
        Expression KP = appModel.parameterVariable(Var.KP.name(), i, "_" + pqStrings[i], featureTag, new VariableInfo[] { defGroup.copy() });
        
        appModel.defineVariable(Var.cP, "_" + pqStrings[i], KP.times(refs[i]), featureTag.selection(), new VariableInfo[] { defGroup.copy() });
      }
    }
  }
  
  public void defineDependencies(PropertyBuilder pb, AppContext appContext)
  {
    pb.addCondition(Res.Langmuir.name(), 
      Res.SorptionType.name(), 
      new String[] { Res.Langmuir.name() }, false);
    pb.addCondition(Res.Freundlich.name(), 
      Res.SorptionType.name(), 
      new String[] { Res.Freundlich.name() }, false);
    pb.addCondition(Res.UserDefined.name(), 
      Res.SorptionType.name(), 
      new String[] { Res.UserDefined.name() }, false);
  }
  
  public void setDefaults(PropertyBuilder pb, AppContext feature)
  {
    String[] pqStrings = PhysicalQuantityNames.getNames(feature, this.quantity);
    String[] s1 = new String[pqStrings.length];
    String[] s2 = new String[pqStrings.length];
    String[] symbolKL = new String[pqStrings.length];
    String[] symbolVariable = new String[pqStrings.length];
    String[] symbolKF = new String[pqStrings.length];
    String[] symbolNF = new String[pqStrings.length];
    String[] symbolKP = new String[pqStrings.length];
    for (int i = 0; i < pqStrings.length; i++)
    {
      // Numeric parameters default to 0 for every species, and each species starts with the
      // Langmuir isotherm.
      s1[i] = "0";
      s2[i] = Res.Langmuir.name();
      symbolKL[i] = Var.KL.symbol().replace("i", "\\mathrm{" + pqStrings[i] + "}");
      // Only the patterns {i} and ,i} are replaced, so other letters i in the capacity symbol stay
      // as they are, unlike the plain replace used for KL, KF, NF and KP.
      symbolVariable[i] = this.variable.symbol().replace("{i}", "{\\mathrm " + pqStrings[i] + "}");
      symbolVariable[i] = symbolVariable[i].replace(",i}", ",\\mathrm " + pqStrings[i] + "}");
      symbolKF[i] = Var.KF.symbol().replace("i", "\\mathrm{" + pqStrings[i] + "}");
      symbolNF[i] = Var.NF.symbol().replace("i", "\\mathrm{" + pqStrings[i] + "}");
      symbolKP[i] = Var.KP.symbol().replace("i", "\\mathrm{" + pqStrings[i] + "}");
      
      // KF symbols are set inside the loop because each species has its own scalar KF property;
      // the other symbols are set once as arrays.
      pb.getProperty(Var.KF.name() + "_" + i).setSymbol(symbolKF[i]);
    }
    pb.setDefaultValues(Res.SorptionType.name(), s2);
    
    pb.setDefaultValues(Var.KL.name(), s1);
    pb.setDefaultValues(this.variable.name(), s1);
    pb.setDefaultValues(Var.NF.name(), s1);
    pb.setDefaultValues(Var.KP.name(), s1);
    
    pb.getProperty(Var.KL.name()).setSymbol(symbolKL);
    pb.getProperty(this.variable.name()).setSymbol(symbolVariable);
    pb.getProperty(Var.NF.name()).setSymbol(symbolNF);
    pb.getProperty(Var.KP.name()).setSymbol(symbolKP);
  }
  
  public void defineGroups(PropertyBuilder pb, AppContext appContext)
  {
    // Freundlich group members, e.g. for two species: KF_0, KF_1, NF.
    Vector KFs = new Vector();
    String[] names = PhysicalQuantityNames.getNames(appContext, this.quantity);
    for (int i = 0; i < names.length; i++) {
      KFs.add(Var.KF.name() + "_" + i);
    }
    KFs.add(Var.NF.name());
    
    pb.setParameterGroup(Res.Langmuir.name(), new String[] { Var.KL.name(), 
      this.variable.name() });
    pb.setParameterGroup(Res.Freundlich.name(), (String[])KFs.toArray(new String[0]));
    pb.setParameterGroup(Res.UserDefined.name(), new String[] { Var.KP.name() });
  }
  
  public void defineParameters(PropertyBuilder pb, AppContext feature)
  {
    int size = PhysicalQuantityNames.getCount(feature, this.quantity);
    
    pb.addParameter(Res.SorptionType.name(), new VectorSpec(size, 
      Res.SorptionType.descr()));
    // For a mass concentration KL has dimension m^3/kg and the capacity is dimensionless;
    // otherwise KL is m^3/mol and the capacity mol/kg.
    if (this.quantity.hasSameID(PhysicalQuantityID.MASSCONCENTRATION))
    {
      pb.addParameter(Var.KL.name(), new VectorSpec(size, Var.KL.descr())).setDimension(BaseDimensions.fromUnits(new String[] { "m^3", "kg^-1" }));
      pb.addParameter(this.variable.name(), new VectorSpec(size, this.variable.descr())).setDimension(BaseDimensions.dimensionless());
    }
    else
    {
      pb.addParameter(Var.KL.name(), new VectorSpec(size, Var.KL.descr())).setDimension(BaseDimensions.fromUnits(new String[] { "m^3", "mol^-1" }));
      pb.addParameter(this.variable.name(), new VectorSpec(size, this.variable.descr())).setDimension(BaseDimensions.fromUnits(new String[] { "mol", "kg^-1" }));
    }
    pb.addParameter(Var.KP.name(), new VectorSpec(size, Var.KP.descr()))
      .setDimension(BaseDimensions.fromUnits(new String[] { "m^3", "kg^-1" }));
    pb.addParameter(Var.NF.name(), new VectorSpec(size, Var.NF.descr()))
      .setDimension(BaseDimensions.dimensionless());
    // KF is split into scalars so each can carry its own unit provider, whose unit follows that
    // species' NF.
    for (int i = 0; i < size; i++)
    {
      pb.addParameter(Var.KF.name() + "_" + i, new ScalarSpec(Var.KF.descr()))
        .setUnitProvider(new IndexedUnitProvider(i));
    }
  }
  
  public void defineOptions(PropertyBuilder pb, AppContext appContext)
  {
    pb.setAllowedValues(Res.SorptionType.name(), new String[][] {
      { Res.Langmuir.name(), Res.Freundlich.name(), Res.UserDefined.name() }, 
      { Res.Langmuir.descr(), Res.Freundlich.descr(), Res.UserDefined.descr() } });
  }
  
  /**
   * Computes the KF unit for one species index from the NF value on the feature.
   */
  private class IndexedUnitProvider
    implements IUnitProvider
  {
    private int index;
    
    public IndexedUnitProvider(int index)
    {
      this.index = index;
    }
    
    public String getUnit(ModelEntity entity)
    {
      if ((entity instanceof PhysicsFeature))
      {
        PhysicsFeature feature = (PhysicsFeature)entity;
        try
        {
          // The unit depends on the Freundlich exponent of this species
          int n = feature.getParamValue(Var.NF.name()).getInt(this.index);
          String[] units = { "m^" + 3 * n, "kg^-" + n };
          return entity.getConverter().toString(BaseDimensions.fromUnits(units), new String[0]);
        }
        catch (NumberFormatException nfe) {}
      }
      // A non-feature entity, or a NumberFormatException while reading NF, yields null.
      return null;
    }
    
    @Override
    public IUnitProvider clone()
    {
      try
      {
        // super.clone copies the index field; if CloneNotSupportedException is thrown the method
        // returns null.
        return (IUnitProvider)super.clone();
      }
      catch (CloneNotSupportedException ce) {}
      return null;
    }
  }
}
