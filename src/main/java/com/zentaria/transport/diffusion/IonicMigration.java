/*
 * Adds an ion migration term to a transport model driven by an electric potential V. For each
 * concentration species it declares vector parameters z and um, defaulted and given
 * species-specific symbols. For every space dimension it builds the flux -z*um*F*c*dV/dx, defines
 * it as a flux variable, as its normal component on the boundary selection and as a total-flux
 * contribution, and adds the same product to the weak form of each dependent concentration.
 * Subclasses can change the mode, the potential source and the unit factor through isSubAppMode,
 * createPotentialVariable and createUnitVariable.
 */
package com.zentaria.transport.diffusion;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.EquationHook;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.util.QuantityValues;
import com.zentaria.applapi.util.SelectionUtil;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.VectorSpec;
import com.zentaria.transport.util.MassTransportDB.Res;
import com.zentaria.transport.util.MassTransportDB.Var;

public class IonicMigration
  implements ModelHook, EquationHook, FeatureHook, PhysicsHook
{
  public void defineDependencies(PropertyBuilder pb, AppContext appContext)
  {
    // Conditions are only registered when the context has a Migration property; um and z then
    // depend on Migration being "1".
    if (appContext.getProp(Res.Migration.name()) != null)
    {
      pb.addCondition(appContext, Res.Migration.name(),  Var.um.name(), Res.Migration.name(), new String[] { "1" }, false);
      pb.addCondition(appContext, Res.Migration.name(),  Var.z .name(), Res.Migration.name(), new String[] { "1" }, false);
    }
  }
  
  public void setDefaults(PropertyBuilder pb, AppContext appContext)
  {
    String[] pqStrings = PhysicalQuantityNames.getNames(appContext, 
      PhysicalQuantityID.CONCENTRATION);
    // Arrays are sized by the species count, so entry i of every default and symbol array belongs
    // to species name i.
    String[] s1 = new String[pqStrings.length];
    String[] s2 = new String[pqStrings.length];
    String[] symbolz = new String[pqStrings.length];
    String[] symbolmu = new String[pqStrings.length];
    for (int i = 0; i < pqStrings.length; i++)
    {
      // With z defaulting to 0, the migration flux is zero for every species until a charge is
      // entered.
      s1[i] = "1e-13[s*mol/kg]";
      s2[i] = "0";
      
      // String.replace swaps every letter i in the symbol, not just a subscript, for the species
      // name wrapped in \textrm.
      symbolz[i] = Var.z.symbol().replace("i", "\\textrm{" + pqStrings[i] + "}");
      symbolmu[i] = Var.um.symbol().replace("i", "\\textrm{" + pqStrings[i] + "}");
    }
    pb.setDefaultValues(Var.z.name(), s2);
    pb.setDefaultValues(Var.um.name(), s1);
    
    pb.getProperty(Var.z.name()).setSymbol(symbolz);
    pb.getProperty(Var.um.name()).setSymbol(symbolmu);
  }
  
  public void defineGroups(PropertyBuilder pb, AppContext appContext) {}
  
  public void defineParameters(PropertyBuilder pb, AppContext appContext) {

    String[] pqStrings = PhysicalQuantityNames.getNames(appContext, 
      PhysicalQuantityID.CONCENTRATION);
    
    // The vector length equals the species count, which lines up parameter index i with species
    // name i used in the variable definitions.
    pb.addParameter(Var.z.name(), new VectorSpec(pqStrings.length, 
      Var.z.descr(), 
      Var.z.symbol()))
      .setDimension(Var.z.dimension());
    
    pb.addParameter(Var.um.name(), new VectorSpec(pqStrings.length, 
      Var.um.descr(), 
      Var.um.symbol()))
      .setDimension(Var.um.dimension());
  }
  
  public void defineOptions(PropertyBuilder pb, AppContext appContext) {}
  
  public void defineVariables(Appl2Model appModel, AppContext appContext, PhysicsFeature feature)
  {

    // units and pqStrings come from the same call, so units[i] and pqStrings[i] name the same
    // species; one gives the parameter suffix, the other the concentration factor.
    String[] units = PhysicalQuantityNames.getNames(appContext, 
      PhysicalQuantityID.CONCENTRATION);
    
    String[] pqStrings = PhysicalQuantityNames.getNames(appContext, 
      PhysicalQuantityID.CONCENTRATION);
    
    SpaceDim[] dims = appModel.getSpaceDims();
    for (SpaceDim dim : dims)
    {
      // In sub-app mode V is defined per dimension with plotting off; otherwise it is defined once
      // without a dimension assignment.
      Expression V = createPotentialVariable(appModel, feature);
      if (isSubAppMode()) {
        V = appModel.defineVariable(Var.V, V, feature.selection(), dim, appModel.defaultInfo().doPlot(false));
      } else {
        V = appModel.defineVariable(Var.V, V, feature.selection(), new Appl2Model.VarAssign[0]);
      }
      Expression Fexp = appModel.constant(PhysicalConstantID.FARADAY_CONSTANT);
      Expression nxexp = appModel.apiVariable(VariableDB.ApiVar.normal);
      
      Expression unitExpr = createUnitVariable(appModel, appContext, feature, dim);
      // One dimension below the model's space dimensions, so the normal flux is defined on
      // boundaries of the feature selection.
      Selection sel = SelectionUtil.toDimension(feature.selection(), 
        appContext.getNSDims() - 1);
      for (int i = 0; i < units.length; i++)
      {
        String plotGroup = Res.Plotgroup.descr() + "#" + pqStrings[i];
        VariableInfo defGroup = appModel.defaultInfo().group(plotGroup);
        if (isSubAppMode())
          defGroup = defGroup.subApp("");
        // Migration flux: -z * um * F * c * dV/dx
        Expression migration = appModel.parameterVariable(
          Var.z.name(), i, "_" + units[i], feature, dim, new VariableInfo[] {defGroup.copy().doPlot(false)} )
        .times(
          appModel.parameterVariable(Var.um.name(), i, "_" + units[i], feature, dim, new VariableInfo[] {defGroup.copy().doPlot(false)} ).times(unitExpr))
        .times(Fexp)
        .times(pqStrings[i])
        .times(V.diff(dim)).negate();
        

        // The flux is tagged as a molar flux and reused below: dotted with the normal for nmflux
        // and passed unchanged as tflux, whose info carries add(true).
        Expression VarFlux = appModel.defineVariable(Var.mflux,  "_" + pqStrings[i], migration, feature.selection(), dim, new VariableInfo[] {defGroup.copy().id(PhysicalQuantityID.MOLARFLUX)});
        
        appModel.defineVariable(Var.nmflux, "_" + pqStrings[i], nxexp.dot(VarFlux), sel, dim, new VariableInfo[] { defGroup.copy() });
        
        appModel.defineVariable(Var.tflux, "_" + pqStrings[i], VarFlux, feature.selection(), dim, new VariableInfo[] { defGroup.copy().add(true) });
      }
    }
  }
  
  public void defineEquations(Appl2Model appModel, AppContext appContext, PhysicsFeature feature)
  {
    VariableRef[] refs = appModel.dependentVariables(PhysicalQuantityID.CONCENTRATION);
    String[] pqStrings = PhysicalQuantityNames.getNames(appContext, 
      PhysicalQuantityID.CONCENTRATION);
    
    Expression Fexp = appModel.constant(PhysicalConstantID.FARADAY_CONSTANT);
    Expression V = appModel.variable(Var.V);
    SpaceDim[] dims = appModel.getSpaceDims();
    for (SpaceDim dim : dims)
    {
      Expression unitExpr = createUnitVariable(appModel, appContext, feature, dim);
      
      // The names are shifted by one when there is one more name than dependent variables
      int offset = pqStrings.length == refs.length ? 0 : 1;
      for (int i = 0; i < refs.length; i++) {
        // Dependent variables whose component 0 is the zero expression get no migration term.
        if (!((Expression) refs[i]).component(new int[] { 0 }).isZero())
        {
          Expression migration = appModel.variable(
            Var.z,  "_" + pqStrings[(i + offset)], feature.selection())
          .times(
            appModel.variable(Var.um,  "_" + pqStrings[(i + offset)], feature.selection()).times(unitExpr))
          .times(Fexp)
          .times(refs[i])
          .times(V.diff(dim)).negate();
          
          // The flux is dotted with the derivative of that species' test function along dim, so
          // each dimension adds its own part of the weak term.
          appModel.addWeakContribution(migration.dot(((Expression) refs[i]).diff(dim).test()), feature.selection(), dim);
        }
      }
    }
  }
  
  public void finish(Appl2Model appModel, AppContext appContext, PhysicsFeature feature) {}
  
  /**
   * Returns false here, which selects the non-sub-app branches in defineVariables; a subclass can
   * return true to change them.
   */
  public boolean isSubAppMode()
  {
    return false;
  }
  
  public QuantityValues[] getUnits()
  {
    // A single electric potential quantity with value "0".
    QuantityValues units = new QuantityValues(PhysicalQuantityID.ELECTRICPOTENTIAL, new String[][] { { "0" } });
    
    return new QuantityValues[] { units };
  }
  
  protected Expression createUnitVariable(Appl2Model appModel, AppContext appContext, PhysicsFeature feature, SpaceDim dim)
  {
    // Scales um by 1 here; defineVariables and defineEquations both call it, so an override
    // changes the flux in both places consistently.
    return new Expression("1");
  }
  
  protected Expression createPotentialVariable(Appl2Model appModel, PhysicsFeature feature)
  {
    // V comes from the electric potential quantity chosen on the feature, looked up with no extra
    // name parts.
    return appModel.featureExpression(ApplFeatureUtil.quantityVariable(
      (ParameterContainer)feature, 
      (IPhysicalQuantity)PhysicalQuantityID.ELECTRICPOTENTIAL, 
      new String[0]), feature);
  }
}
