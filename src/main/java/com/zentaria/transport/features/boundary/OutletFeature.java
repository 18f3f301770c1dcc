/*
 * Builds the outlet boundary condition for flow, turning the chosen boundary condition and the
 * active parameters into model hooks (constraints) and physics hooks (variables). A legacyMode
 * flag fixed at construction picks between the fan and the outflow feature hook, gates the
 * pressure-exit outflow branch, and is passed to the pressure term. Model hooks come from one main
 * branch on the boundary condition, followed by a corrected-velocity step that runs only under the
 * projection method and then by the outflow constraints. Physics hooks follow a separate priority
 * based on which parameters are active. The protected add methods let a subclass change the
 * outflow, momentum and pressure pieces.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.NamedApplFeature;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.stdfeatures.DefaultFeatureHook;
import com.zentaria.model.analysis.AnalysisID;
import com.zentaria.model.analysis.IAnalysisOperation;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.ModelEntity;
import com.zentaria.model.internal.Ode;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.boundary.DensityFeature;
import com.zentaria.transport.boundary.InletOutletBoundary;
import com.zentaria.transport.boundary.InletOutletCondition;
import com.zentaria.transport.boundary.ProjectionFeature;
import com.zentaria.transport.boundary.ProjectionMethodFeature;
import com.zentaria.transport.boundary.FluidMomentumFeature;
import com.zentaria.transport.boundary.ScalarBoundary;
import com.zentaria.transport.boundary.VariableAssign;
import com.zentaria.transport.equations.BoundaryEquations;
import com.zentaria.transport.physics.FanBoundaryCondition;
import com.zentaria.transport.physics.OutflowFeature;
import com.zentaria.transport.util.TransportAnalysisOperationProvider;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

import java.util.Vector;

public class OutletFeature extends NamedApplFeature {
  private boolean legacyMode;

  public OutletFeature(AppContext aContext, Boolean legacyMode)
    throws FlException
  {
    super(TransportDB.Res.Outlet.name(), TransportDB.Res.Outlet.descr(), TransportDB.Res.Outlet.shortName(), aContext);
    this.legacyMode = legacyMode.booleanValue();
  }

  public ModelHook[] getModelHooks(PhysicsFeature parent, AppContext aContext) {
    String bcPropTag = TransportDB.Res.BoundaryCondition.name(); Vector constraints = new Vector();
    // Branches are tested in order and only the first match applies; an active f0 takes precedence
    // over the no-viscous-stress and pressure choices because it is checked before them.
    if (parent.getParamValue(bcPropTag).getString().equals(TransportDB.Res.PressureNoViscousStress.name())) {
      constraints.add(new VariableAssign(TransportDB.Var.p0));
      addDefaultConstraint(constraints);
    } else if (parent.getString(bcPropTag).equals(TransportDB.Res.Velocity.name())) {
      // An active u0 is used as the velocity; otherwise the velocity comes from ubnd.
      if (parent.isActive(TransportDB.Var.u0.name()))
        constraints.add(new VariableAssign(PhysicalQuantityID.VELOCITY, TransportDB.Var.u0));
      else {
        constraints.add(new VariableAssign(PhysicalQuantityID.VELOCITY, TransportDB.Var.ubnd));
      }
    }
    else if (parent.isActive(TransportDB.Var.f0.name()))
      constraints.add(new ProjectionMethodFeature(TransportDB.Var.f0));
    else if (parent.getString(bcPropTag).equals(TransportDB.Res.NoViscousStress.name()))
      addDefaultConstraint(constraints);
    else if (parent.getString(bcPropTag).equals(TransportDB.Res.Pressure.name())) {
      // The pressure choice pairs the p0 assignment with a projection feature built with the
      // legacy flag.
      constraints.add(new VariableAssign(TransportDB.Var.p0));
      addPressureTerm(constraints);
    }
    // These two run after the main branch whatever it chose. For example, the pressure condition
    // with f0 inactive, pexit active, non-legacy mode and no projection gives the p0 assignment,
    // projection feature, inlet-outlet condition and momentum feature, in that order.
    addCorrectedVelocity(parent, aContext, bcPropTag, constraints);
    addOutflowConstraints(parent, aContext, bcPropTag, constraints);
    return (ModelHook[])constraints.toArray(new ModelHook[constraints.size()]);
  }

  public PhysicsHook[] getPhysicsHooks(PhysicsFeature parent, AppContext aContext)
  {
    String bcPropTag = TransportDB.Res.BoundaryCondition.name();
    Vector variables = new Vector();

    // Only the first active parameter in the order p0, u0, U0out, f0 adds a variable hook; the
    // outflow variables are then appended independently of that choice.
    if (parent.isActive(TransportDB.Var.p0.name()))
      variables.add(new VariableAssign(TransportDB.Var.p0));
    else if (parent.isActive(TransportDB.Var.u0.name()))
      variables.add(new VariableAssign(TransportDB.Var.u0));
    else if (parent.isActive(TransportDB.Var.U0out.name()))
      variables.add(new ScalarBoundary(TransportDB.Var.U0out));
    else if (parent.isActive(TransportDB.Var.f0.name())) {
      variables.add(new ProjectionMethodFeature(TransportDB.Var.f0));
    }
    addOutflowVariables(parent, aContext, bcPropTag, variables);

    if (variables.isEmpty())
      return new PhysicsHook[0];
    return (PhysicsHook[])variables.toArray(new PhysicsHook[variables.size()]);
  }

  public int[] getDimensions(AppContext appContext, int dim) {
    return new int[] { appContext.getSDimMax() - 1 };
  }

  public IApplFeature.Type getType() {
    return IApplFeature.Type.EXCLUSIVE;
  }

  @Override
  public DomainType[] getDomainTypes(int sdim, AppContext appContext) {
    return new DomainType[] { DomainType.EXTERIOR };
  }

  protected FeatureHook[] getFeatureHooks() {
    Vector fl = new Vector();
    fl.add(new DefaultFeatureHook());

    // The default hook is always first; the second is the fan condition outside legacy mode and
    // the outflow feature within it.
    if (!this.legacyMode)
      fl.add(new FanBoundaryCondition());
    else {
      fl.add(new OutflowFeature());
    }
    return (FeatureHook[])fl.toArray(new FeatureHook[fl.size()]);
  }

  public LicenseType[] licenseRequirements()
  {
    return new LicenseType[0];
  }

  @Override
  public boolean solveFor(IAnalysisOperation operation, IApplMode appl, ModelEntity entity)
  {
    // ODEs derived for the transient initialization are not solved for
    if (((entity instanceof Ode)) && 
      (PhysicalQuantityNames.isDerivedForAnalysis((AppContext)appl, 
      entity.getDerivedFrom(), operation, new AnalysisID[] { TransportAnalysisOperationProvider.TransportAnalysisID.TransientInitialization })))
    {
      return false;
    }

    // Every other entity falls back to the parent class's decision.
    return super.solveFor(operation, appl, entity); } 
  public EquationDisplay createEquationDisplay(StudyFeature studyFeature, PhysicsFeature parent, AppContext appContext) {
    return new BoundaryEquations(appContext, studyFeature, parent);
  }

  private void addCorrectedVelocity(PhysicsFeature parent, AppContext aContext, String pressureFormPropTag, Vector<ModelHook> constraints) {
    // Projection counts only when the context has an equation-form operation whose analysis ID is
    // the projection method; a null operation means no projection, and nothing is added.
    boolean projection = (aContext.getEquationFormOperation() != null) && (aContext.getEquationFormOperation().getAnalysisID().equals(TransportAnalysisOperationProvider.TransportAnalysisID.ProjectionMethod));

    if (!projection) {
      return;
    }
    // For the velocity condition, the corrected velocity is assigned from the same variable as the
    // velocity (u0 when active, else ubnd), together with a density feature on that variable.
    if (parent.getString(pressureFormPropTag).equals(TransportDB.Res.Velocity.name())) {
      if (parent.isActive(TransportDB.Var.u0.name())) {
        constraints.add(new VariableAssign(PhysicalQuantityID.CORRECTEDVELOCITY, TransportDB.Var.u0));
        constraints.add(new DensityFeature(TransportDB.Var.u0));
      } else {
        constraints.add(new VariableAssign(PhysicalQuantityID.CORRECTEDVELOCITY, TransportDB.Var.ubnd));
        constraints.add(new DensityFeature(TransportDB.Var.ubnd));
      }
    }
  }

  protected void addOutflowConstraints(PhysicsFeature parent, AppContext aContext, String bcPropTag, Vector<ModelHook> constraints) {
    // Laminar outflow is checked first. The pressure-exit branch needs non-legacy mode and either
    // pexit or the static pressure curve's vp parameter to be active, and it also adds the
    // momentum constraint.
    if (parent.getString(bcPropTag).equals(TransportDB.Res.LaminarOutflow.name())) {
      constraints.add(new InletOutletBoundary(false, parent.tag()));
    } else if ((!this.legacyMode) && ((parent.isActive(TransportDB.Var.pexit.name())) || (parent.isActive(TransportDB.Res.StaticPressureCurve.name() + "vp"))))
    {
      constraints.add(new InletOutletCondition(Boolean.valueOf(false), parent.getTag()));

      addDefaultConstraint(constraints);
    }
  }

  protected void addOutflowVariables(PhysicsFeature parent, AppContext aContext, String bcPropTag, Vector<PhysicsHook> variables) {
    // Mirrors the outflow constraint tests so that the same branch supplies the matching variable
    // hook, without the momentum constraint.
    if (parent.getString(bcPropTag).equals(TransportDB.Res.LaminarOutflow.name())) {
      variables.add(new InletOutletBoundary(false, parent.tag()));
    } else if ((!this.legacyMode) && ((parent.isActive(TransportDB.Var.pexit.name())) || (parent.isActive(TransportDB.Res.StaticPressureCurve.name() + "vp"))))
    {
      variables.add(new InletOutletCondition(Boolean.valueOf(false), parent.tag()));
    }
  }

  /**
   * Shared by the pressure-no-viscous-stress, no-viscous-stress and pressure-exit paths.
   */
  protected void addDefaultConstraint(Vector<ModelHook> constraints) {
    constraints.add(new FluidMomentumFeature());
  }

  protected void addPressureTerm(Vector<ModelHook> constraints) {
    // The legacy flag is passed on to the projection feature.
    constraints.add(new ProjectionFeature(this.legacyMode));
  }
}
