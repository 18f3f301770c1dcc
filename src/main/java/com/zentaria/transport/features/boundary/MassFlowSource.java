/*
 * Imposes a prescribed flow rate through the selected boundaries, given either as a mass flow rate
 * or as one of two standard flow rate variants, and does nothing for any other MassFlowType or for
 * an empty selection. defineVariables defines the prescribed value and an integrated flux that
 * applies the operator named scope prefix + "int" + feature tag. defineEquations registers that
 * same operator over the feature's selection. It also adds a global equation for the unknown Pmf
 * that makes prescribed minus integrated flow zero, and constrains boundary pressure to Pmf. Every
 * variable name carries the suffix given at construction.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.util.SelectionUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.Cpl;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB;

import java.util.Vector;

public class MassFlowSource implements ModelHook, PhysicsHook
{
  /**
   * Appended to Pmf and to every flow variable, so separate instances define distinct variables
   * and global equations.
   */
  private String suffix;

  public MassFlowSource(String suffix)
  {
    this.suffix = suffix;
  }

  /**
   * Solves for a uniform boundary pressure Pmf: the global equation drives Pmf until the integral
   * defined in defineVariables equals the prescribed rate, and the pressure constraint ties the
   * boundary pressure to that Pmf.
   */
  public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feature)
  {
    boolean isMassFlowRate = feature.getString(TransportDB.Res.MassFlowType.name()).equals(TransportDB.Res.MassFlowRate.name());
    boolean isSccm = feature.getString(TransportDB.Res.MassFlowType.name()).equals(TransportDB.Res.StandardFlowRateSCCM.name());
    boolean isStandardFlowRate = feature.getString(TransportDB.Res.MassFlowType.name()).equals(TransportDB.Res.StandardFlowRate.name());
    VariableRef velocity = model.getDependentVariable(PhysicalQuantityID.VELOCITY, new String[0]);

    if ((isMassFlowRate) || (isSccm) || (isStandardFlowRate))
    {
      Selection selection = feature.getSelection();
      if (!selection.isEmpty())
      {
        VariableRef pressure = model.getDependentVariable(PhysicalQuantityID.PRESSURE, new String[0]);
        int geomIndex = model.getGeomIndex();
        // The coupling gets the same "int" + tag name that defineVariables uses in applyOperator,
        // and the selection copied next makes it integrate over exactly the feature's boundaries.
        Cpl cpl = PhysicalQuantityNames.toCpl(context, model.createCoupling("int" + feature.tag(), context.getSelectedFrameType(), geomIndex, true));
        cpl.set("opname", "int" + feature.tag());
        SelectionUtil.copySelection(selection, cpl.getSelection());

        // add the integration operator to the model
        String opName = model.getScopePrefix() + "int" + feature.tag();
        // The registered name must equal the opName built in defineVariables, or the integrated
        // flow variable would refer to an undefined operator.
        model.getFunctions().addFunctions(opName, cpl.shortScopeDot());

        // global equation for Pmf: the integrated flow rate has to match the prescribed one
        Vector names = new Vector();
        Vector expressions = new Vector();
        new Expression("1");
        new Expression("1");
        Expression flowRate;
        Expression integratedFlowRate;
        // Both standard variants compare against istdmfr, which defineVariables fills for
        // whichever one of them is active, while the mass flow variant pairs mfr with imfr.
        if (isMassFlowRate)
        {
          flowRate = model.getSuffixedVariable(TransportDB.Var.mfr, suffix, model.getVariableScope());
          integratedFlowRate = model.getSuffixedVariable(TransportDB.Var.imfr, suffix, model.getVariableScope());
        }
        else if (isSccm)
        {
          flowRate =  model.getSuffixedVariable(TransportDB.Var.sccmmfr, suffix, model.getVariableScope());
          integratedFlowRate =  model.getSuffixedVariable(TransportDB.Var.istdmfr, suffix, model.getVariableScope());
        }
        else
        {
          flowRate = model.getSuffixedVariable(TransportDB.Var.stdmfr, suffix,model.getVariableScope());
          integratedFlowRate = model.getSuffixedVariable(TransportDB.Var.istdmfr, suffix,model.getVariableScope());
        }
        String scope = context.getModelApplMode().shortXmeshScopeDot();
        String pmfName = scope + TransportDB.Var.Pmf.name() + suffix;

        // Pmf starts at 1 with zero time derivative (the name plus "t"), giving the global
        // equation a starting point.
        model.getInitialValues().set(pmfName, "1").set(pmfName + "t", "0");
        // The single residual prescribed minus integrated is zero exactly when the boundary
        // carries the requested flow.
        expressions.add(flowRate.minus(integratedFlowRate));
        names.add(pmfName);

        if (names.size() > 0)
          model.addGlobalEquations(model.createGlobalEquation("Pmf" + suffix, false), (String[])names.toArray(new String[0]), expressions);

        //boundary pressure
        model.addConstraint(pressure.toExpression().minusVariable(pmfName), pressure.test().toExpression(), feature.selection(), VariableInfo.constraint(pressure.getFieldName(), feature).add(false));
        //boundary velocity
        if (context.getNSDims() == 3)
        {
          Expression normal = model.getApiVariable(VariableDB.ApiVar.normal, "mesh", feature.selection());
          Expression testFlux = velocity.test().toExpression().dot(normal);
          model.addConstraint(velocity.dotProduct(normal), testFlux, feature.selection(), VariableInfo.constraint(velocity.getFieldName(), feature).add(false));
        } else {
          Expression normal = model.getApiVariable(VariableDB.ApiVar.normal, "mesh", feature.selection());
          Expression testFlux = velocity.test().toExpression().dot(normal).selectComponents(new int[0]);
          model.addConstraint(velocity.dotProduct(normal).selectComponents(new int[0]), testFlux, feature.selection(), VariableInfo.constraint(velocity.getFieldName(), feature).add(false));
        }

      }
    }

  }

  /**
   * No work is needed once equations are defined.
   */
  public void finish(Appl2Model model, AppContext context, PhysicsFeature feature)
  {
  }

  /**
   * Builds the integrand from normal velocity, density rho (taken with its velocity dependency)
   * and thickness, and wraps it in the integration operator. Mass flow integrates rho·(n·u). The
   * standard variants divide by the standard density rhost and by unitScale first.
   */
  public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature)
  {
    boolean isMassFlowRate = feature.getString(TransportDB.Res.MassFlowType.name()).equals(TransportDB.Res.MassFlowRate.name());
    boolean isSccm = feature.getString(TransportDB.Res.MassFlowType.name()).equals(TransportDB.Res.StandardFlowRateSCCM.name());
    boolean isStandardFlowRate = feature.getString(TransportDB.Res.MassFlowType.name()).equals(TransportDB.Res.StandardFlowRate.name());
    if ((isMassFlowRate) || (isSccm) || (isStandardFlowRate)) {
      Selection selection = feature.getSelection();
      if (selection.isEmpty()) return;

      Expression normal = model.getApiVariable(VariableDB.ApiVar.normal, "mesh", feature.selection());
      Expression rho = model.getVariableWithDeps(TransportDB.Var.rho, new String[]{PhysicalQuantityID.VELOCITY.fieldName()});
      VariableRef velocity = model.getDependentVariable(PhysicalQuantityID.VELOCITY, new String[0]);
      String opName = model.getScopePrefix() + "int" + feature.tag();
      new Expression("1");
      Expression defaultThickness = new Expression("1");
      boolean isPlanar2D;
      // Only planar 2D needs an out-of-plane depth. In 3D or axisymmetric models the thickness
      // stays 1, so the integral is unchanged.
      isPlanar2D = context.getNSDims() == 2 && !context.isAxisymmetric();
      Expression thickness = defaultThickness;
      Expression expr;
      // planar 2D: scale by the out-of-plane thickness
      if (isPlanar2D) {
        // Uses the model-wide dz when that property exists and is active, otherwise the feature's
        // own Dbnd. The null check must run first, since it guards the property lookup.
        if ((context.getProp(TransportDB.Var.dz.name()) == null) || (!context.getModelApplProp(TransportDB.Var.dz.name()).isActive(TransportDB.Var.dz.name()))) {
          thickness = model.getFeatureVariable(TransportDB.Var.Dbnd.name(), feature, model.newVariableInfo().add(false));
        } else {
          thickness = model.getVariable(TransportDB.Var.dz);
        }
      }

      Expression unitScale = new Expression("1");
      if (isMassFlowRate) {
        new Expression("1");

        Expression massFlowRate = new Expression(feature.getString(TransportDB.Var.mfr.name()));
        model.setSuffixedVariable(TransportDB.Var.mfr, massFlowRate, suffix, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.DEFAULT });
        expr = normal.transpose().dotVariable(velocity).times(rho).times(thickness).selectComponents(new int[0]).adaptDims(context.getSDim(model.getGeom()), context.getSDimMax()).applyOperator(opName);
        // Flagged NONLOCAL besides DEFAULT, since its value comes from the integration operator
        // rather than a pointwise expression.
        model.setSuffixedVariable(TransportDB.Var.imfr, expr, suffix, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.NONLOCAL, Appl2Model.VarAssign.DEFAULT });
      } else if ((isStandardFlowRate) || (isSccm)) {
        new Expression("1");

        if (isStandardFlowRate) {
          Expression standardFlowRate = new Expression(feature.getString(TransportDB.Var.stdmfr.name()));
          model.setSuffixedVariable(TransportDB.Var.stdmfr, standardFlowRate, suffix, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.DEFAULT });
        } else {
          // The integral is divided by this scale, so a standard volume rate of 1e-6 m^3/s becomes
          // 1e-6 / (1e-6/60) = 60 in these units.
          unitScale = new Expression("1[cm^3]/60[s]");
          Expression sccmFlowRate = new Expression(feature.getString(TransportDB.Var.sccmmfr.name()));
          model.setSuffixedVariable(TransportDB.Var.sccmmfr, sccmFlowRate, suffix, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.DEFAULT });
        }
        Expression molarMass = model.evaluateProperty(ApplFeatureUtil.getQuantityParameter((ParameterContainer) feature, (IPhysicalQuantity) PhysicalQuantityID.MOLARMASS, new String[0]), feature);
        Expression standardDensity;
        // With StandardRho the density is molar mass divided by the feature variable mnst.
        // Otherwise it is the ideal gas relation Pst·M/(R·Tst), e.g. 101325·0.028/(8.314·273.15) ≈
        // 1.249.
        if (feature.getString(TransportDB.Res.StandardFlowRateDefinedBy.name()).equals(TransportDB.Res.StandardRho.name())) {
          standardDensity = molarMass.div(model.getFeatureVariable(TransportDB.Var.mnst.name(), feature, model.newVariableInfo().add(true)));
        } else {
          Expression gasConstant = model.getConstant(PhysicalConstantID.UNIVERSAL_GAS_CONSTANT);
          Expression standardPressure = model.getFeatureVariable(TransportDB.Var.Pst.name(), feature, model.newVariableInfo().add(true));
          expr = model.getFeatureVariable(TransportDB.Var.Tst.name(), feature, model.newVariableInfo().add(true));
          standardDensity = standardPressure.times(molarMass).div(gasConstant.times(expr));
        }
        // rhost is defined on the feature's selection only, where the integrand below uses it.
        model.setVariable(TransportDB.Var.rhost, standardDensity, feature.getSelection(), model.newVariableInfo().add(true));
        expr = normal.transpose().dotVariable(velocity).times(rho.div(standardDensity)).div(unitScale).times(thickness).selectComponents(new int[0]).adaptDims(context.getSDim(model.getGeom()), context.getSDimMax()).applyOperator(opName);
        model.setSuffixedVariable(TransportDB.Var.istdmfr, expr, suffix, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.NONLOCAL, Appl2Model.VarAssign.DEFAULT });
      }

    }
  }
}
