/*
 * Sets up a phase field model on domains of full model dimension. The model hooks first declare
 * two dependent variables, the phase field variable and its help variable. They then add the
 * physics PhaseFieldFeature. That same physics class, with flag true, also serves as the physics
 * and feature hook. No licence is listed. The equation display wraps PhaseFieldEquations built
 * with the study.
 */
package com.zentaria.transport.features;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.fields.DependentVariable;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

public class PhaseFieldFeature
  extends ApplFeatureImpl
{
  public PhaseFieldFeature(AppContext context)
    throws FlException
  {
    super(TransportDB.Res.PhaseFieldModel.name(), TransportDB.Res.PhaseFieldModel.descr(), TransportDB.Res.PhaseFieldModel.shortName(), context);
  }
  
  public int[] getDimensions(AppContext context, int dim)
  {
    return new int[] { context.getSDimMax() };
  }
  
  public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context)
  {
    // The physics class shares this class's simple name, so it must be written fully qualified;
    // each hook list receives its own new instance.
    return new ModelHook[] { new DependentVariable(PhysicalQuantityID.PHASEFIELDVARIABLE, context), new DependentVariable(PhysicalQuantityID.PHASEFIELDHELPVARIABLE, context), new com.zentaria.transport.physics.PhaseFieldFeature(true) };
  }
  
  public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context)
  {
    return new PhysicsHook[] { new com.zentaria.transport.physics.PhaseFieldFeature(true) };
  }
  
  protected FeatureHook[] getFeatureHooks()
  {
    return new FeatureHook[] { new com.zentaria.transport.physics.PhaseFieldFeature(true) };
  }
  
  public IApplFeature.Type getType()
  {
    return IApplFeature.Type.EXCLUSIVE;
  }
  
  public LicenseType[] licenseRequirements()
  {
    // An empty array lists no licence type for this feature.
    return new LicenseType[0];
  }
  
  public EquationDisplay createEquationDisplay(StudyFeature study, PhysicsFeature feature, AppContext context)
  {
    return new EquationDisplay(new com.zentaria.transport.equations.PhaseFieldEquations(context, study, true));
  }
}
