/*
 * Declares an interface boundary feature with a dispersed-phase condition, limited to a prescribed
 * value phid0 or no flux, and separate slip or no-slip velocity conditions for the continuous and
 * dispersed phases. The constructor takes no boundary type, so the defaults are fixed: no
 * dispersed-phase flux and no slip for both phases, which keeps phid0 hidden until the
 * concentration condition is chosen. Groups put the continuous velocity condition in one section,
 * and the dispersed velocity condition, phase condition and phid0 in another.
 */
package com.zentaria.transport.dispersed;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.classes.FlStringList;

import java.util.Vector;

public class PhaseInterfaceBoundary implements FeatureHook
{

  public PhaseInterfaceBoundary()
  {
  }

  @Override
  public void defineDependencies( PropertyBuilder pb, AppContext moduleContext )
  {
    // phid0 shows only for the concentration condition, the only other choice offered here besides
    // no flux.
    pb.activate(TransportDB.Var.phid0.name(), TransportDB.Res.DispersedPhaseBoundaryCondition.name(), 
        new String[] {TransportDB.Res.DispersedPhaseConcentration.name()}, false);


  }

  @Override
  public void setDefaults( PropertyBuilder pb, AppContext moduleContext )
  {
    // With no flux as the default, phid0 starts hidden.
    pb.setDefault(TransportDB.Res.DispersedPhaseBoundaryCondition.name(), TransportDB.Res.NoDispersedPhaseFlux.name());
    pb.setDefault(TransportDB.Res.ContinuousVelocityBoundaryCondition.name(), TransportDB.Res.NoSlip.name());
    pb.setDefault(TransportDB.Res.DispersedVelocityBoundaryCondition.name(), TransportDB.Res.NoSlip.name());

  }

  @Override
  public void defineGroups( PropertyBuilder pb, AppContext moduleContext )
  {
    pb.addGroup(TransportDB.Res.ContinuousPhaseBoundaryCondition.descr(), new String[] { TransportDB.Res.ContinuousVelocityBoundaryCondition.name()}).asSection();
    // The section lists its members in the order they are added here: dispersed velocity
    // condition, phase condition, then phid0.
    Vector<String> list = new Vector<String>();
    list.add(TransportDB.Res.DispersedVelocityBoundaryCondition.name());
    list.add(TransportDB.Res.DispersedPhaseBoundaryCondition.name());
    list.add(TransportDB.Var.phid0.name());
    pb.addGroup(TransportDB.Res.DispersedPhaseBoundaryCondition.descr(), list.toArray(new String[0])).asSection();

  }

  @Override
  public void defineParameters( PropertyBuilder pb, AppContext moduleContext )
  {
    // Registers the three condition properties and phid0, matching the names used in the defaults,
    // groups and choices.
    pb.addProperty(TransportDB.Res.DispersedPhaseBoundaryCondition.name(), TransportDB.Res.DispersedPhaseBoundaryCondition.descr());
    pb.addVariable(TransportDB.Var.phid0);
    pb.addProperty(TransportDB.Res.ContinuousVelocityBoundaryCondition.name(), TransportDB.Res.ContinuousVelocityBoundaryCondition.descr());
    pb.addProperty(TransportDB.Res.DispersedVelocityBoundaryCondition.name(), TransportDB.Res.DispersedVelocityBoundaryCondition.descr());

  }

  @Override
  public void defineOptions( PropertyBuilder pb, AppContext moduleContext )
  {
    // Only two of the dispersed-phase conditions are offered here, so flux, outlet and symmetry
    // cannot be selected on this boundary.
    pb.setChoices(TransportDB.Res.DispersedPhaseBoundaryCondition.name(), new String[][] {
        {TransportDB.Res.DispersedPhaseConcentration.name(), TransportDB.Res.NoDispersedPhaseFlux.name()},
        {TransportDB.Res.DispersedPhaseConcentration.descr(),TransportDB.Res.NoDispersedPhaseFlux.descr()}
      });
    // Both velocity conditions share the same slip/no-slip choices
    FlStringList slist = new FlStringList(0);
    FlStringList dlist = new FlStringList(0);
    // Names and descriptions are appended in pairs, so index i of slist matches index i of dlist;
    // Slip is listed first, then NoSlip.
    slist.add(TransportDB.Res.Slip.name());
    dlist.add(TransportDB.Res.Slip.descr());
    slist.add(TransportDB.Res.NoSlip.name());
    dlist.add(TransportDB.Res.NoSlip.descr());
    pb.setChoices(TransportDB.Res.ContinuousVelocityBoundaryCondition.name(), new String[][] {
         slist.toArray(),
         dlist.toArray()
      });
    pb.setChoices(TransportDB.Res.DispersedVelocityBoundaryCondition.name(), new String[][] {
         slist.toArray(),
         dlist.toArray()
      });
  }
}
