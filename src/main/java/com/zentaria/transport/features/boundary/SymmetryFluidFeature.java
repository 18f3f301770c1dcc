/*
 * Defines a fluid symmetry condition on boundaries one dimension below the model, with no physics
 * hooks, no license requirements and BoundaryEquations for display. The model hook depends on the
 * analysis: a FluidBoundaryFeature built with false under the projection method, otherwise a
 * ConstrainedVariable. Apart from enabling annotation on the an parameter, the property-builder
 * callbacks add nothing.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeature;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.stdfeatures.DefaultFeatureHook;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.equations.BoundaryEquations;
import com.zentaria.transport.boundary.ConstrainedVariable;
import com.zentaria.transport.boundary.FluidBoundaryFeature;
import com.zentaria.transport.util.TransportAnalysisOperationProvider;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

public class SymmetryFluidFeature extends ApplFeature implements FeatureHook {
  protected FeatureHook[] getFeatureHooks() {
    // The DefaultFeatureHook is listed before this object, so it comes ahead of this feature's own
    // hook.
    return new FeatureHook[]{new DefaultFeatureHook(), this};
  }

  public SymmetryFluidFeature(AppContext context) throws FlException {
    super(TransportDB.Res.SymmetryFluid.name(), TransportDB.Res.SymmetryFluid.descr(), TransportDB.Res.SymmetryFluid.shortName(), context);
  }

  public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context) {
    // With no equation form operation, the analysis does not count as the projection method, so
    // ConstrainedVariable is used.
    boolean isProjectionMethod = false;
    if (context.getEquationFormOperation() != null) {
      isProjectionMethod = context.getEquationFormOperation().getAnalysisID().equals(TransportAnalysisOperationProvider.TransportAnalysisID.ProjectionMethod);
    }

    return isProjectionMethod ? new ModelHook[]{new FluidBoundaryFeature(false)} : new ModelHook[]{new ConstrainedVariable()};
  }

  public PhysicsHook[] getPhysicsHooks(PhysicsFeature f, AppContext context) {
    return new PhysicsHook[0];
  }

  public int[] getDimensions(AppContext context, int itemIn) {
    // Returns one dimension, one below the largest space dimension; a 3D model gives 2.
    int[] dims = new int[1];
    int s1d = context.getSDimMax();

    for(int i = 0; i < dims.length; ++i) {
      dims[i] = s1d - i - 1;
    } 

    return dims;
  }

  /**
   * The feature is exclusive and accepts only boundary domains.
   */
  public IApplFeature.Type getType() {
    return IApplFeature.Type.EXCLUSIVE;
  }

  @Override
  public DomainType[] getDomainTypes(int taglist, AppContext ctxt) {
    DomainType dt = DomainType.BOUNDARY;
    DomainType[] res = new DomainType[]{dt};
    return res;
  }

  public void defineDependencies(PropertyBuilder b, AppContext context) {
  }

  public void setDefaults(PropertyBuilder b, AppContext context) {
  }

  public void defineGroups(PropertyBuilder b, AppContext context) {
  }

  public void defineParameters(PropertyBuilder b, AppContext context) {
    b.get(VariableDB.ApiRes.an.name()).annotate().enable();
  }

  public void defineOptions(PropertyBuilder b, AppContext context) {
  }

  /**
   * An empty array means the feature requires no license.
   */
  public LicenseType[] licenseRequirements() {
    LicenseType[] res = new LicenseType[0];
    return res;
  }

  public EquationDisplay createEquationDisplay(StudyFeature sf, PhysicsFeature f, AppContext context) {
    return new BoundaryEquations(context, sf, f);
  }
}
