/*
 * Defines an inductive variant of PowerDepositionFeature, built with the InductivePowerDeposition
 * resource. It inherits the power density input, the IonPowerSetup hooks and the dimensions from
 * its parent. It swaps the PLASMA license requirement for ELECTROMAGNETICS.
 */
package com.zentaria.transport.plasma;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.equations.PlasmaElectronEquations;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

public class InductivePowerDepositionFeature extends PowerDepositionFeature
{
  public InductivePowerDepositionFeature(AppContext context) throws FlException
  {
    super( PlasmaDB.Res.InductivePowerDeposition, context );
  }
  @Override
  public LicenseType[] licenseRequirements()
  {
    // This replaces the parent's requirement rather than adding to it, so PLASMA is not listed
    // here.
    return new LicenseType[] { LicenseType.ELECTROMAGNETICS };
  }
  @Override
  public EquationDisplay createEquationDisplay(StudyFeature study, PhysicsFeature pf, AppContext context)
  {
    // Builds the same PlasmaElectronEquations display as the parent, passing true and this physics
    // feature's ID.
    return new PlasmaElectronEquations(context, true, pf.getApplfeatureID());
  }    
}
