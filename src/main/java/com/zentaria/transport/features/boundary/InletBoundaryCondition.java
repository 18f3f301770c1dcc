/*
 * Builds an inlet or outlet boundary for a transport model, where the user chooses whether
 * velocity, pressure, density or number density is prescribed. The property-builder callbacks
 * declare that choice and its four value parameters, and tie each value to the choice that uses
 * it. For the three non-velocity kinds, finish registers a boundary dependent variable J0.
 * defineVariables and defineEquations look J0 up by its prefixed name, so they rely on that
 * registration. defineVariables routes either the inlet velocity or J0 into the flux and velocity
 * variables, and defineEquations adds a weak term that holds the chosen state at its prescribed
 * value.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.stdfeatures.StdShapeFunctions;
import com.zentaria.applapi.util.SelectionUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.MflDB;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;

import java.util.Vector;

public class InletBoundaryCondition extends BaseFluxFeature {
  /**
   * True only when the feature resource is the inlet one; its sole use is picking the default
   * boundary-condition kind in setDefaults.
   */
  private boolean inlet;
  
  public InletBoundaryCondition(AppContext appContext, ResourceDataBase feature) throws FlException {
    super(feature.name(), feature.descr(), feature.shortName(), appContext); 
    inlet = feature.name().equals(TransportDB.Res.Inlet.name());
  }
  
  @Override
  public String[] getOverwrittenBy(IApplMode applMode, int dim) {
    // Number density is both the quantity that can overwrite this feature and the one it
    // overwrites, so the two lists match.
    return new String[] {PhysicalQuantityID.NUMBERDENSITY.toString()};
  }
  
  public String[] getOverwrites(IApplMode applMode, int dim) {
    return new String[] { PhysicalQuantityID.NUMBERDENSITY.toString() };
  }
  
  @Override
  public PhysicsHook[] getPhysicsHooks(PhysicsFeature parent, AppContext appContext) {
    // The feature is its own and only physics hook.
    Vector<PhysicsHook> retList = new Vector<PhysicsHook>();
    retList.add(this);
    return retList.toArray(new PhysicsHook[retList.size()]);
  }
  
  @Override
  public void defineDependencies(PropertyBuilder b, AppContext appContext) {
    // Each value is tied to the BoundaryCondition property and to the kind that uses it, for
    // example U0 with Velocity, so only the value for the selected kind applies.
    b.addDependency(TransportDB.Var.U0.name(), TransportDB.Res.BoundaryCondition.name(), 
        new String[] { TransportDB.Res.Velocity.name()}, false);
    b.addDependency(TransportDB.Var.p0.name(), TransportDB.Res.BoundaryCondition.name(), 
        new String[] { TransportDB.Res.Pressure.name()}, false);
    b.addDependency(TransportDB.Var.rho0.name(), TransportDB.Res.BoundaryCondition.name(), 
        new String[] { TransportDB.Res.Density.name()}, false);
    b.addDependency(TransportDB.Var.n0.name(), TransportDB.Res.BoundaryCondition.name(), 
        new String[] { TransportDB.Res.NumberDensity.name()}, false);
  }
  
  @Override
  public void setDefaults(PropertyBuilder b, AppContext appContext) {
    String type;
    // An inlet starts out prescribing velocity, and any other boundary of this class starts out
    // prescribing pressure.
    if (inlet) {
      type = TransportDB.Res.Velocity.name();
    } else {
      type = TransportDB.Res.Pressure.name(); 
    }
    b.setDefault(TransportDB.Res.BoundaryCondition.name(), type);
    // All four values default to zero in their own units, so switching the kind never leaves a
    // value unset.
    b.setDefault(TransportDB.Var.U0.name(), "0[m/s]");
    b.setDefault(TransportDB.Var.p0.name(), "0[Pa]");
    b.setDefault(TransportDB.Var.rho0.name(), "0[kg/m^3]");
    b.setDefault(TransportDB.Var.n0.name(), "0[1/m^3]");
  }
  
  @Override
  public void defineGroups(PropertyBuilder b, AppContext appContext) {
  }
  
  @Override
  public void defineParameters(PropertyBuilder b, AppContext appContext) {
    b.addProperty(TransportDB.Res.BoundaryCondition.name(), TransportDB.Res.BoundaryCondition.descr());
    b.addVariable(TransportDB.Var.U0).singleCard();
    b.addVariable(TransportDB.Var.p0).singleCard();
    b.addVariable(TransportDB.Var.rho0).singleCard();
    b.addVariable(TransportDB.Var.n0).singleCard();
  }
  
  @Override
  public void defineOptions(PropertyBuilder b, AppContext appContext) {
    // The first row holds the stored option names and the second their descriptions, in the same
    // order.
    b.setAllowedValues(TransportDB.Res.BoundaryCondition.name(),
        new String[][] { 
          {TransportDB.Res.Velocity.name(), TransportDB.Res.Pressure.name(), 
            TransportDB.Res.Density.name(), TransportDB.Res.NumberDensity.name()}, 
          {TransportDB.Res.Velocity.descr(), TransportDB.Res.Pressure.descr(),
            TransportDB.Res.Density.descr(), TransportDB.Res.NumberDensity.descr()} }
        );
    
  }
  
  @Override
  public void defineEquations(Appl2Model m, AppContext appContext, PhysicsFeature feature) {
    // Runs the base flux feature's equations first and then adds at most one constraint term.
    super.defineEquations(m, appContext, feature);
    String bcType = feature.getString(TransportDB.Res.BoundaryCondition.name());

    // A prescribed velocity adds no weak term here, because defineVariables imposes it through the
    // velocity variables instead.
    if (!bcType.equals(TransportDB.Res.Velocity.name())) {
      if (bcType.equals(TransportDB.Res.NumberDensity.name())) {
        Expression norJ0 = m.getVariables()
            .getRef(m.getPrefix() + TransportDB.Var.J0.name(), feature);
        // The term (n - n0) times test(J0) makes the equation for J0 enforce n = n0 on the
        // selection.
        Expression Jx = m.getVar(TransportDB.Var.n).minus(m.getVar(TransportDB.Var.n0))
            .times(norJ0.test());
        m.addWeak(Jx, feature.getSelection());
      } else if (bcType.equals(TransportDB.Res.Pressure.name())) {
        Expression norJ0 = m.getVariables()
            .getRef(m.getPrefix() + TransportDB.Var.J0.name(), feature);
        Expression T = m.getVar(TransportDB.Var.T);
        Expression R = m.getConstant(PhysicalConstantID.UNIVERSAL_GAS_CONSTANT);
        Expression Na = m.getConstant(PhysicalConstantID.AVOGADRO_CONSTANT);
        // Converts pressure to number density with the ideal gas law, n0 = Na*p0/(R*T); for
        // example, p0 = 101325 Pa at T = 300 K gives about 40.6 mol/m^3, or roughly 2.45e25 1/m^3.
        Expression n0 = Na.times(m.getVar(TransportDB.Var.p0)).divide(R.times(T));
        Expression Jx = m.getVar(TransportDB.Var.n).minus(n0)
            .times(norJ0.test());
        m.addWeak(Jx, feature.getSelection());
      } else if (bcType.equals(TransportDB.Res.Density.name())) {
        Expression norJ0 = m.getVariables()
            .getRef(m.getPrefix() + TransportDB.Var.J0.name(), feature);
        Expression rho0 = m.getVar(TransportDB.Var.rho0);
        // The density kind constrains rho instead of n.
        Expression Jx = m.getVar(TransportDB.Var.rho).minus(rho0).times(norJ0.test());
        m.addWeak(Jx, feature.getSelection());  
      }
    }
  }
  
  @Override
  public void finish(Appl2Model m, AppContext appContext, PhysicsFeature feature) {
    String bcType = feature.getString(TransportDB.Res.BoundaryCondition.name());
    // J0 is only needed when a value is prescribed instead of a velocity
    if (bcType.equals(TransportDB.Res.Pressure.name()) ||
        bcType.equals(TransportDB.Res.NumberDensity.name()) ||
        bcType.equals(TransportDB.Res.Density.name())) {
      int dim = m.getDim();
      // Restricts J0's shape to the feature's boundary selection, so the variable exists only
      // there.
      StdShapeFunctions.SelectionShape sel 
        = new StdShapeFunctions.SelectionShape(SelectionUtil.convert(feature.selection()));
      VariableRef ref = new VariableRef(appContext.getFrame(m.getFrameType()),
          TransportDB.Var.J0.name());
      ref.setShape(sel, new int[0]);
      // J0's info uses the model dimension together with J0's id and description.
      VariableInfo info = m.createVariableInfo(dim)
          .id(TransportDB.Var.J0.id())
          .description(TransportDB.Var.J0.id().descr());
      m.addDependentVariable(ref, feature.selection(), info);
    }
  }
  
  @Override
  public void defineVariables(Appl2Model m, AppContext appContext, PhysicsFeature feature) {
    super.defineVariables(m, appContext, feature);
    String bcType = feature.getString(TransportDB.Res.BoundaryCondition.name());
    // Lets a positive U0 point along minusN, so the prescribed speed becomes a vector.
    Expression minusN = m.getApiVar(VariableDB.ApiVar.minusN);
    // Holds the model's u unless the velocity kind replaces it, and is assigned to ueq at the end
    // in every case.
    Expression ueqExp = m.getVar(TransportDB.Var.u);
    if (bcType.equals(TransportDB.Res.Velocity.name())) {
      Expression inletV = new Expression(feature
          .getString(TransportDB.Var.U0.name()));
      ueqExp = m.defineVar(TransportDB.Var.U0, inletV.resolve(), feature.getSelection(),
          m.defaultInfo().doPlot(false)).times(minusN);
      // Overrides uwall with the prescribed velocity vector, and the assigned result becomes the
      // new ueqExp.
      ueqExp = m.assignVar(TransportDB.Var.uwall, ueqExp, feature.selection(), Appl2Model.VarAssign.OVERRIDE);
      Expression gravity = m.getVar(MflDB.Var.G);
      // For a prescribed velocity, J is overridden with G rather than with J0, which finish never
      // creates for this kind.
      m.assignMflVar(MflDB.Var.J, gravity, feature.getSelection(), Appl2Model.VarAssign.OVERRIDE);
    }
    // The kinds are exclusive, so at most one of this chain and the velocity branch runs.
    if (bcType.equals(TransportDB.Res.NumberDensity.name())) {
      VariableRef ref = m.getVariables()
        .getRef(m.getPrefix() + TransportDB.Var.J0.name(), feature);
      Expression n0 = new Expression(feature
          .getString(TransportDB.Var.n0.name()));
      // The user's n0 string is defined as a non-plotted variable on the selection so the weak
      // term in defineEquations can read it.
      m.defineVar(TransportDB.Var.n0, n0, feature.getSelection(), m.defaultInfo().doPlot(false));
      // For number density, J is assigned J0 with OVERRIDE, while the pressure and density
      // branches below define J as J0 with defineMflVar.
      m.assignMflVar(MflDB.Var.J, ref, feature.getSelection(), Appl2Model.VarAssign.OVERRIDE);
     
    } else if (bcType.equals(TransportDB.Res.Pressure.name())) {
      VariableRef ref = m.getVariables()
          .getRef(m.getPrefix() + TransportDB.Var.J0.name(), feature);
      Expression p0 = new Expression(feature
          .getString(TransportDB.Var.p0.name()));
      // p0 is defined so the ideal-gas conversion in defineEquations can read it.
      m.defineVar(TransportDB.Var.p0, p0, feature.getSelection(), m.defaultInfo().doPlot(false));
      m.defineMflVar(MflDB.Var.J, ref, feature.getSelection(), m.defaultInfo().doPlot(false));
    } else if (bcType.equals(TransportDB.Res.Density.name())) {
      VariableRef ref = m.getVariables()
          .getRef(m.getPrefix() + TransportDB.Var.J0.name(), feature);
      Expression rho0 = new Expression(feature
          .getString(TransportDB.Var.rho0.name()));
      // rho0 is defined so the density constraint can read it.
      m.defineVar(TransportDB.Var.rho0, rho0, feature.getSelection(), m.defaultInfo().doPlot(false));
      m.defineMflVar(MflDB.Var.J, ref, feature.getSelection(), m.defaultInfo().doPlot(false));
    }
    
    // ueq is assigned with DEFAULT, so an existing assignment may take precedence over it.
    m.assignMflVar(MflDB.Var.ueq, ueqExp, feature.selection(), Appl2Model.VarAssign.DEFAULT);
  }
}
