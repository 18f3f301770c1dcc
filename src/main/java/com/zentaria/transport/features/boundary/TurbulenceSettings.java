/*
 * Sets default values for five turbulence quantities and shows each one only for the turbulence
 * models that use it. Both methods look up the display name of each quantity by its
 * physical-quantity ID. setDefaults points each quantity at an initial-value variable scoped to
 * the current physics mode. defineDependencies ties each quantity to the TurbulenceModel setting:
 * kinetic energy to k-epsilon, low-Reynolds k-epsilon and k-omega; dissipation rate to the two
 * k-epsilon variants; specific dissipation to k-omega; reciprocal length to low-Reynolds k-epsilon
 * and Spalart-Allmaras; and the viscosity variable to Spalart-Allmaras only.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;

public class TurbulenceSettings
  implements com.zentaria.applapi.FeatureHook
{
  public void setDefaults(com.zentaria.applapi.PropertyBuilder builder, com.zentaria.applapi.AppContext appl)
    throws FlException
  {
    String keName = com.zentaria.applapi.PhysicalQuantityNames.quantityName(appl, PhysicalQuantityID.TURBULENTKINETICENERGY, new String[0]);
    String epName = com.zentaria.applapi.PhysicalQuantityNames.quantityName(appl, PhysicalQuantityID.TURBULENTDISSIPATIONRATE, new String[0]);
    String omName = com.zentaria.applapi.PhysicalQuantityNames.quantityName(appl, PhysicalQuantityID.SPECIFICDISSIPATIONRATE, new String[0]);

    // Each default is built as the physics mode's identifierDot text followed by the variable
    // name, so it refers to the initial-value variable of this mode.
    String keVar = appl.getModelApplMode().identifierDot() + TransportDB.Var.kinit.name();
    String epVar = appl.getModelApplMode().identifierDot() + TransportDB.Var.epinit.name();
    String omVar = appl.getModelApplMode().identifierDot() + TransportDB.Var.omInit.name();

    builder.setDefault(keName, keVar);
    builder.setDefault(epName, epVar);
    builder.setDefault(omName, omVar);

    String nutName = com.zentaria.applapi.PhysicalQuantityNames.quantityName(appl, PhysicalQuantityID.TURBULENTKINEMATICVISCOSITY, new String[0]);
    String nutVar = appl.getModelApplMode().identifierDot() + TransportDB.Var.nutildeinit.name();
    builder.setDefault(nutName, nutVar);

    // The reciprocal-length quantity defaults to the mode's G0 variable.
    String slName = com.zentaria.applapi.PhysicalQuantityNames.quantityName(appl, PhysicalQuantityID.RECIPROCALLENGTH, new String[0]);
    String slVar = appl.getModelApplMode().identifierDot() + TransportDB.Var.G0.name();
    builder.setDefault(slName, slVar);
  }

  public void defineDependencies(com.zentaria.applapi.PropertyBuilder pgb, com.zentaria.applapi.AppContext appl)
  {
    String keName = com.zentaria.applapi.PhysicalQuantityNames.quantityName(appl, PhysicalQuantityID.TURBULENTKINETICENERGY, new String[0]);
    
    String epName = com.zentaria.applapi.PhysicalQuantityNames.quantityName(appl, PhysicalQuantityID.TURBULENTDISSIPATIONRATE, new String[0]);
    String omName = com.zentaria.applapi.PhysicalQuantityNames.quantityName(appl, PhysicalQuantityID.SPECIFICDISSIPATIONRATE, new String[0]);

    String nutName = com.zentaria.applapi.PhysicalQuantityNames.quantityName(appl, PhysicalQuantityID.TURBULENTKINEMATICVISCOSITY, new String[0]);

    String slName = com.zentaria.applapi.PhysicalQuantityNames.quantityName(appl, PhysicalQuantityID.RECIPROCALLENGTH, new String[0]);

    // Each dependency shows the named quantity under TurbulenceProperty only while TurbulenceModel
    // has one of the listed values; a quantity used by several models lists all of them in one
    // call.
    pgb.addDependency(appl, TransportDB.Res.TurbulenceProperty.name(), keName, TransportDB.Res.TurbulenceModel.name(), new String[] { TransportDB.Res.keps.name(), TransportDB.Res.lowRekeps.name(), TransportDB.Res.komega.name() }, false);

    pgb.addDependency(appl, TransportDB.Res.TurbulenceProperty.name(), epName, TransportDB.Res.TurbulenceModel.name(), new String[] { TransportDB.Res.keps.name(), TransportDB.Res.lowRekeps.name() }, false);

    pgb.addDependency(appl, TransportDB.Res.TurbulenceProperty.name(), omName, TransportDB.Res.TurbulenceModel.name(), new String[] { TransportDB.Res.komega.name() }, false);

    // Reciprocal length is listed for exactly two models, low-Reynolds k-epsilon and
    // Spalart-Allmaras, which are also the only models in the document that share a quantity
    // across model families.
    pgb.addDependency(appl, TransportDB.Res.TurbulenceProperty.name(), slName, TransportDB.Res.TurbulenceModel.name(), new String[] { TransportDB.Res.lowRekeps.name(), TransportDB.Res.SpalartAllmaras.name() }, false);

    pgb.addDependency(appl, TransportDB.Res.TurbulenceProperty.name(), nutName, TransportDB.Res.TurbulenceModel.name(), new String[] { TransportDB.Res.SpalartAllmaras.name() }, false);
  }

  public void defineParameters(PropertyBuilder pgb, AppContext appl)
  {
  }

  public void defineGroups(PropertyBuilder pgb, AppContext appl)
  {
  }

  public void defineOptions(PropertyBuilder pgb, AppContext appl)
  {
  }
}
