/*
 * Adds a weak boundary contribution for an open heat transfer boundary on entities one dimension
 * below the model. It applies only where u dotted with the mesh API variable is negative.
 * defineEquations builds it from temperature, its gradient, the effective conductivity k_eff, the
 * reference temperature T0 and a dimension-dependent term R, then registers it with addWeak on the
 * feature selection. The class acts as its own model, feature and physics hook. T0 is its only
 * input.
 */
package com.zentaria.transport.features;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.FieldScope;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.ModelScope;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.FixedSpaceDim;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.GeomMeshVariables;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.FrameType;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.equations.HeatTransferEquations;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

public class OpenBoundaryFeature extends ApplFeatureImpl
  implements ModelHook, FeatureHook, PhysicsHook
{
  public OpenBoundaryFeature(AppContext context)
    throws FlException
  {
    super(TransportDB.Res.OpenBoundary.name(), TransportDB.Res.OpenBoundary.descr(), TransportDB.Res.OpenBoundary.shortName(), context);
  }
  
  public int[] getDimensions(AppContext context, int dim)
  {
    return new int[] { context.getSDimMax() - 1 };
  }
  
  public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context)
  {
    return new ModelHook[] { this };
  }
  
  public IApplFeature.Type getType()
  {
    return IApplFeature.Type.EXCLUSIVE;
  }
  
  public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context)
  {
    return new PhysicsHook[] { this };
  }
  
  public LicenseType[] licenseRequirements()
  {
    return new LicenseType[] { LicenseType.HEAT_TRANSFER, LicenseType.MULTIPHYSICS };
  }
  
  protected FeatureHook[] getFeatureHooks()
  {
    return new FeatureHook[] { this };
  }

  @Override
  public void defineEquations(Appl2Model m, AppContext apCntx, PhysicsFeature pf) {
    VariableRef temp = m.quantity(PhysicalQuantityID.TEMPERATURE, new String[0]);
    // vars, holding the temperature field name, is passed to every m.variable lookup below.
    String[] vars = { PhysicalQuantityID.TEMPERATURE.fieldName() };
    Expression gradT = temp.gradient(m.getSpaceDim());
    Expression keff = m.variable(HeatDB.Var.k_eff, vars);
    SpaceDim spaceDim = m.getSpaceDim();
    String keffp = "k_eff_p";
    // k_eff is published under the feature-local name k_eff_p so that keffVector can refer to it
    // by name and be split into components.
    ExprUtil.defineFeatureVariable(m.getDefinitions(), pf, apCntx, keffp, "Heat", keff, pf.selection());
    Expression keffLast;
    // The shape is fixed at {3, 1}, and the branch below picks index 0, 1 or 2 for one, two or
    // more space dimensions; in 1D keffFirst and keffLast are the same component.
    Expression keffVector = new Expression(new FixedSpaceDim(3), new ModelScope(m), keffp, new int[]{3, 1});
    Expression[] keffComponents = ExprUtil.components(keffVector);

    if (spaceDim.getNSDims() == 1) {
      keffLast = keffComponents[0];
    } else if (spaceDim.getNSDims() == 2) {
      keffLast = keffComponents[1];
    } else {
      keffLast = keffComponents[2];
    }
    Expression keffFirst = keffComponents[0];
    Expression w = m.variable(PhysicsDB.Var.W, vars);
    Expression j = m.variable(PhysicsDB.Var.j, vars);
    Expression u = m.variable(TransportDB.Var.u, vars);
    // The shape order enters the arithmetic as a constant expression, for example "2" for order 2.
    String shapeOrderString = String.valueOf(m.getShapeOrder());
    Expression shapeOrder = new Expression(shapeOrderString);
    Expression intsuffix = m.apiVariable(VariableDB.ApiVar.a, "mesh", pf.selection());
    Expression temp0 = m.featureVariable(HeatDB.Var.T0.name(), pf);
    // dvol, h and the position field all carry the spatial frame's suffix, so they name that
    // frame's variables; position is also read with the root. prefix.
    String frameSuffix = apCntx.getFrame(FrameType.spatial).varNameSuffix();
    Expression dvol = new Expression("dvol" + frameSuffix); 
    Expression h = new Expression("h" + frameSuffix); 
    Expression position = new Expression(m.getSpaceDim(), new FieldScope( apCntx, vars).withPrefix("root."), GeomMeshVariables.GMVar.d.name() + frameSuffix, GeomMeshVariables.GMVar.d.size());
    // T minus T0 enters the convect, t0 and Joule terms, so at T equal to T0 those three vanish
    // and only diff remains.
    Expression tTerm = temp.subtract(temp0);
    // Scaling factor depending on the spatial dimension
    Expression R; 
    // This branch uses the context's getSDimMax, while keffLast was chosen from the model's space
    // dimension count. Worked with order p = 2: in 1D R = 2·keffFirst/h; in 2D 6·2·3/2 = 18 gives
    // R = 18·keffFirst/keffLast·h/position; in 3D 9·2·4/2 = 36 gives R =
    // 36·keffFirst/keffLast·dvol/position.
    if (apCntx.getSDimMax() == 1) {
      R = keffFirst.times(shapeOrder).divide(h);
    } else if (apCntx.getSDimMax() == 2) {
      R = keffFirst.divide("2").divide(keffLast).times("6").times(shapeOrder).times(shapeOrder.plus("1")).times(h).divide(position);
    } else {
      R = keffFirst.divide("2").divide(keffLast).times("9").times(shapeOrder).times(shapeOrder.plus("2")).times(dvol).divide(position);
    }

    // formulaR is four times R, so with p = 2 the constant becomes 8 in 1D, 72 in 2D and 144 in
    // 3D.
    Expression formulaR = R.times("4");
    // convect uses the test function of the gradient, while diff, t0 and Joule each multiply by
    // the temperature test function; each term except t0 carries a dot product with intsuffix.
    Expression convect = tTerm.times(keff).times(gradT.test()).dot(intsuffix);
    Expression diff = (keff.times(gradT)).dot(intsuffix).times(temp.testFunction());
    Expression t0 = formulaR.times(tTerm).times(temp.testFunction());
    Expression Joule = w.times(j).times(u.dot(intsuffix)).times(tTerm).times(temp.testFunction());
    Expression expr;

    // Each branch is active only where u.dot(intsuffix) < 0
    if (apCntx.getProp(HeatDB.Var.dz.name()) != null && apCntx.getModelApplProp(HeatDB.Var.dz.name()).isActive(HeatDB.Var.dz.name())) {
      Expression dzvar = m.parameter(HeatDB.Var.dz);
      String ifop = "if";
      Expression uCon = u.dot(intsuffix);
      Expression zeros = ExprUtil.function(ifop, new Expression[]{uCon.compare("<", new Expression("0")),(convect.times(dzvar).plus(diff.times(dzvar))).minus(t0).plus(Joule.times(dzvar)),new Expression("0")});
      expr = zeros;
    }
    else if (apCntx.getProp(HeatDB.Var.Ac.name()) != null && apCntx.getModelApplProp(HeatDB.Var.Ac.name()).isActive(HeatDB.Var.Ac.name())) {
      Expression Acvar = m.parameter(HeatDB.Var.Ac);
      String ifop = "if";
      Expression uCon = u.dot(intsuffix);
      Expression zeros = ExprUtil.function(ifop, new Expression[]{uCon.compare("<", new Expression("0")),(convect.times(Acvar).plus(diff.times(Acvar))).minus(t0).plus(Joule.times(Acvar)),new Expression("0")});
      expr = zeros;
    }
    else {
      // With neither dz nor Ac active, the same four terms are combined unscaled; in every branch
      // the if yields 0 where u·intsuffix is zero or positive.
      String ifop = "if";
      Expression uCon = u.dot(intsuffix);
      Expression zeros = ExprUtil.function(ifop, new Expression[]{uCon.compare("<", new Expression("0")),((convect.plus(diff)).minus(t0).plus(Joule)),new Expression("0")});
      expr = zeros;
    }
    // Exactly one weak expression is registered per call, on the feature's selection.
    m.addWeak(expr, pf.selection(), new boolean[]{true});
  }
  
  public String[] getOverwrittenBy(IApplMode mode, int dim)
  {
    // Both the parallel and the perpendicular temperature boundary tags are listed as overriding
    // this boundary.
    FlStringList list = new FlStringList();
    list.add(HeatDB.Res.TemperatureParallelBCtag.name());
    list.add(HeatDB.Res.TemperaturePerpendicularBCtag.name());
    return list.toArray();
  }
  
  public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature)
  {
  }
  
  public void finish(Appl2Model model, AppContext context, PhysicsFeature feature)
  {
  }
  
  public void defineDependencies(PropertyBuilder builder, AppContext context)
  {
  }
  
  public void setDefaults(PropertyBuilder builder, AppContext context)
  {
    // The default carries its unit inside the string; tTerm subtracts this T0 from the
    // temperature.
    builder.setDefault(HeatDB.Var.T0.name(), "293.15[K]");
  }
  
  public void defineGroups(PropertyBuilder builder, AppContext context)
  {
  }
  
  public void defineParameters(PropertyBuilder builder, AppContext context)
  {
    builder.addInput(HeatDB.Var.T0);
  }
  
  public void defineOptions(PropertyBuilder builder, AppContext context)
  {
  }
  
  public EquationDisplay createEquationDisplay(StudyFeature study, PhysicsFeature feature, AppContext context)
  {
    return new HeatTransferEquations(context, feature, study);
  }
}
