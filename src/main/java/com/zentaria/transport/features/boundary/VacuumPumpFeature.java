/*
 * Molecular-flux boundary feature that models a pump by redefining the flux J on its selection.
 * The user picks one of three SpecifyPump modes: a pump flux subtracted directly, a fraction of
 * incident molecules removed, or a pump speed turned into a removal fraction through the pump
 * area. defineEquations depends on defineVariables having run first, because that method sets the
 * enabled flag and defines frac or pspeed from the user's strings. defineEquations then builds an
 * integration coupling over the selection and defines J for the chosen mode. The depth parameter
 * Dbnd is offered and used only in 2D planar geometry.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.SelectionUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.internal.Cpl;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.util.MflDB;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.exceptions.FlException;

import java.util.Vector;

public class VacuumPumpFeature
  extends MolecularFluxFeature
{
  public VacuumPumpFeature(AppContext context)
    throws FlException
  {
    super(TransportDB.Res.VacuumPump.name(), TransportDB.Res.VacuumPump.descr(), TransportDB.Res.VacuumPump.shortName(), context);
  }
  
  protected FeatureHook[] getFeatureHooks()
  {
    return new FeatureHook[] { this };
  }
  
  @Override
  public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context)
  {
    Vector vector = new Vector();
    vector.add(this);
    return (PhysicsHook[])vector.toArray(new PhysicsHook[vector.size()]);
  }
  
  public void defineDependencies(PropertyBuilder builder, AppContext context)
  {
    // Each input is visible only under its own SpecifyPump mode, so only one of frac, pspeed and
    // Jpump shows at a time.
    builder.addVisibility(TransportDB.Var.frac.name(), TransportDB.Res.SpecifyPump.name(), new String[] { TransportDB.Res.FractionOfIncidentMolecules.name() }, false);
    builder.addVisibility(TransportDB.Var.pspeed.name(), TransportDB.Res.SpecifyPump.name(), new String[] { TransportDB.Res.PumpSpeed.name() }, false);
    builder.addVisibility(TransportDB.Var.Jpump.name(), TransportDB.Res.SpecifyPump.name(), new String[] { TransportDB.Res.Directly.name() }, false);
  }
  
  public void setDefaults(PropertyBuilder builder, AppContext context)
  {
    builder.setDefault(TransportDB.Var.Jpump.name(), "0");
    // Dbnd gets a default only in 2D planar models, the same condition under which
    // defineParameters adds it.
    if ((context.getNSDims() == 2) && (!context.isAxisymmetric())) {
      builder.setDefault(TransportDB.Var.Dbnd.name(), "1[m]");
    }
    builder.setDefault(TransportDB.Var.pspeed.name(), "0");
    builder.setDefault(TransportDB.Var.frac.name(), "0");
    // The default mode is fraction of incident molecules, and its frac default of "0" leaves J
    // equal to the incident flux.
    builder.setDefault(TransportDB.Res.SpecifyPump.name(), TransportDB.Res.FractionOfIncidentMolecules.name());
  }
  
  public void defineGroups(PropertyBuilder builder, AppContext context) {}
  
  public void defineParameters(PropertyBuilder builder, AppContext context)
  {
    builder.addVariableParam(TransportDB.Var.Jpump);
    if ((context.getNSDims() == 2) && (!context.isAxisymmetric())) {
      builder.addVariableParam(TransportDB.Var.Dbnd);
    }
    builder.addVariableParam(TransportDB.Var.pspeed);
    builder.addVariableParam(TransportDB.Var.frac);
    builder.addParam(TransportDB.Res.SpecifyPump.name(), TransportDB.Res.SpecifyPump.descr());
  }
  
  public void defineOptions(PropertyBuilder builder, AppContext context)
  {
    FlStringList names = new FlStringList(0);
    FlStringList descriptions = new FlStringList(0);
    names.add(TransportDB.Res.Directly.name());
    descriptions.add(TransportDB.Res.Directly.descr());
    names.add(TransportDB.Res.FractionOfIncidentMolecules.name());
    descriptions.add(TransportDB.Res.FractionOfIncidentMolecules.descr());
    names.add(TransportDB.Res.PumpSpeed.name());
    descriptions.add(TransportDB.Res.PumpSpeed.descr());
    // Row one holds the mode names that defineEquations and defineVariables compare against; row
    // two holds their descriptions in the same order.
    builder.setAllowedValues(TransportDB.Res.SpecifyPump.name(), new String[][] { names.toArray(), descriptions.toArray() });
  }
  
  @Override
  public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feature)
  {
    super.defineEquations(model, context, feature);
    Selection selection = feature.getSelection();
    // An empty selection defines no operator and no J override, leaving only what the base class
    // defines.
    if (!selection.isEmpty())
    {
      int order = model.getIntegrationOrder();
      // An order of 0 from the model is replaced by 2, so the integration operator always gets a
      // positive order.
      if (order == 0) {
        order = 2;
      }
      // The operator name "intJ" plus the feature tag keeps the couplings of several pump features
      // apart, and the coupling is limited to the feature's own selection.
      Cpl cpl = PhysicalQuantityNames.addCoupling(context, model.createIntegration(new StringBuilder().append("intJ").append(feature.tag()).toString(), context.getSelectedFrameType(), order, true));
      cpl.set("opname", new StringBuilder().append("intJ").append(feature.tag()).toString());
      SelectionUtil.copySelection(selection, cpl.getSelection());
      // This prefixed name, registered as a function, is what the pump-speed branch applies to
      // compute the area.
      String operatorName = new StringBuilder().append(model.getPrefix()).append("intJ").append(feature.tag()).toString();
      model.getFunctions().addFunctions(operatorName, cpl.shortScopeDot());
      Expression flux = model.getQuantity(PhysicalQuantityID.PARTICLEFLUX, new String[0]);
      // In direct mode J becomes the incident flux minus Jpump; for example, a flux of 5 and a
      // Jpump of 2 give J = 3 in the model's flux units.
      if (feature.getString(TransportDB.Res.SpecifyPump.name()).equals(TransportDB.Res.Directly.name()))
      {
        Expression pumpFluxInput = new Expression(feature.getString(TransportDB.Var.Jpump.name()));
        Expression pumpFlux = model.defineVariable(TransportDB.Var.Jpump, pumpFluxInput, selection, model.assign().doPlot(true));
        model.defineVariable(MflDB.Var.J, flux.minus(pumpFlux), selection, new Appl2Model.VarAssign[0]);
      }
      else if (feature.getString(TransportDB.Res.SpecifyPump.name()).equals(TransportDB.Res.FractionOfIncidentMolecules.name()))
      {
        Expression one = new Expression("1");
        Expression fraction = model.getVariable(TransportDB.Var.frac);
        // In fraction mode a frac of 0.25 gives J = flux*(1-0.25), so 75 % of the incident flux
        // remains.
        model.defineVariable(MflDB.Var.J, flux.times(one.minus(fraction)), selection, new Appl2Model.VarAssign[0]);
      }
      else
      {
        Expression one = new Expression("1");
        // Depth stays 1 unless enabled is set, so in 3D or axisymmetric models the area is the
        // plain boundary integral.
        Expression depth = new Expression("1");
        if (this.enabled) {
          depth = model.getFeatureVariable(TransportDB.Var.Dbnd.name(), feature, model.assign().doPlot(false));
        }
        // The area is the integral of 1 over the selection, taken through the intJ operator, times
        // the depth. In 2D planar models this turns a boundary length into an area; for example,
        // 0.1 m times the default 1 m depth gives 0.1 m^2.
        Expression areaExpression = new Expression("1").withDimension(model.getGeometry(), context.getNSDims()).applyFunction(operatorName).times(depth);
        Expression area = model.defineVariable(TransportDB.Var.Area, areaExpression, selection, model.assign().doPlot(false));
        Expression pumpSpeed = model.getVariable(TransportDB.Var.pspeed);
        Expression f = model.getVariable(PhysicsDB.Var.F);
        Expression temperature = model.getVariable(TransportDB.Var.T);
        Expression gasConstant = model.getConstant(PhysicalConstantID.UNIVERSAL_GAS_CONSTANT);
        // Fraction of the incident molecules removed at the given pump speed over the pump area
        Expression alphaExpression = f.timesLiteral("2*pi").div(gasConstant.times(temperature)).applyFunction("sqrt").times(pumpSpeed.div(area));
        // alpha is sqrt(2*pi*F/(R*T)) times pspeed/area, and J keeps the fraction 1-alpha of the
        // incident flux; the default pspeed of 0 gives alpha 0 and J equal to the flux.
        Expression alpha = model.defineVariable(TransportDB.Var.alpha, alphaExpression, selection, new Appl2Model.VarAssign[0]);
        model.defineVariable(MflDB.Var.J, flux.times(one.minus(alpha)), selection, new Appl2Model.VarAssign[0]);
      }
    }
  }
  
  @Override
  public void finish(Appl2Model model, AppContext context, PhysicsFeature feature)
  {
    super.finish(model, context, feature);
  }
  
  @Override
  public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature)
  {
    super.defineVariables(model, context, feature);
    // enabled is an inherited field that defineEquations reads, so it must be set here first. It
    // is computed from getSDimMax, while the parameter methods use getNSDims.
    this.enabled = ((context.getSDimMax() == 2) && (!context.isAxisymmetric()));
    LocalSelection selection = feature.selection();
    // Only frac and pspeed are defined here; Jpump for direct mode is defined in defineEquations
    // instead.
    if (feature.getString(TransportDB.Res.SpecifyPump.name()).equals(TransportDB.Res.FractionOfIncidentMolecules.name()))
    {
      Expression fraction = new Expression(feature.getString(TransportDB.Var.frac.name()));
      model.defineVariable(TransportDB.Var.frac, fraction, selection, model.assign().doPlot(false));
    }
    else if (feature.getString(TransportDB.Res.SpecifyPump.name()).equals(TransportDB.Res.PumpSpeed.name()))
    {
      Expression pumpSpeed = new Expression(feature.getString(TransportDB.Var.pspeed.name()));
      model.defineVariable(TransportDB.Var.pspeed, pumpSpeed, selection, model.assign().doPlot(false));
    }
  }
}
