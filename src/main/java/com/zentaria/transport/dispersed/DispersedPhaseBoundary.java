/*
 * Declares the settings of a dispersed-phase boundary feature: a boundary condition choice, a
 * prescribed value (phid0) or flux (Nphid), and a choice between a number density nd0 and a
 * diameter diam. The platform calls the FeatureHook methods on a PropertyBuilder. defineParameters
 * registers the names, and defineOptions gives the choice lists. setDefaults fills starting values
 * that depend on the boundary type given to the constructor. defineDependencies ties each input's
 * visibility to the selected condition and to whether the interfacial area is solved for, while
 * defineGroups adds nothing.
 */
package com.zentaria.transport.dispersed;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.model.param.ParamActivator;
import com.zentaria.transport.util.TransportDB;

public class DispersedPhaseBoundary implements FeatureHook
{
  /**
   * Compared in setDefaults against the Wall, Inlet and Outlet resource names; any other string
   * leaves the boundary condition without a default from this class, and a null value would make
   * setDefaults throw on the equals call.
   */
  private String boundaryType;

  public DispersedPhaseBoundary( String btype )
  {
    boundaryType = btype;
  }

  /**
   * Visibility rules are written against the selected condition, so each input appears only for
   * the condition that uses it. For example, an Inlet boundary defaults to
   * DispersedPhaseConcentration, which shows phid0. If SolveForInterfacialArea is also "1", the
   * Option group appears, and with Option at its default nd0, nd0 is shown with 5e6 while diam
   * stays hidden.
   */
  @Override
  public void defineDependencies( PropertyBuilder pb, AppContext moduleContext )
  {
    // Active only when the interfacial area is solved for
    ParamActivator paramActivator =
      new ParamActivator(TransportDB.Res.SolveForInterfacialArea.name(), new String[] {"1"}, TransportDB.Res.SolveForInterfacialArea.name());
    // Active only when a dispersed phase concentration is prescribed
    ParamActivator paramActivator2 =
      new ParamActivator(TransportDB.Res.DispersedPhaseBoundaryCondition.name(), new String[] {TransportDB.Res.DispersedPhaseConcentration.name()});

    // phid0 is needed only when the concentration condition is selected; every other condition
    // hides it.
    pb.activate(TransportDB.Var.phid0.name(), TransportDB.Res.DispersedPhaseBoundaryCondition.name(), new String[] {TransportDB.Res.DispersedPhaseConcentration.name()}, false);
    // The Option group is shown in the module context only when SolveForInterfacialArea equals "1"
    // and, through paramActivator2, the concentration condition is selected.
    pb.activateGroupInContext(moduleContext, TransportDB.Res.SolveForInterfacialArea.name(), TransportDB.Res.Option.name(), TransportDB.Res.SolveForInterfacialArea.name(), new String[] {"1"}, new ParamActivator[] {paramActivator2}, false);

    // nd0 and diam are gated by the same two activators and differ only in the Option value they
    // need, so at most one of them is visible at a time.
    pb.activateWith(TransportDB.Var.nd0.name(), TransportDB.Res.Option.name(), new String[] {TransportDB.Var.nd0.name()}, new ParamActivator[] {paramActivator, paramActivator2}, false);
    pb.activateWith(TransportDB.Var.diam.name(), TransportDB.Res.Option.name(), new String[] {TransportDB.Var.diam.name()}, new ParamActivator[] {paramActivator, paramActivator2}, false);

    // Nphid is the prescribed flux and shows only for the DispersedPhaseFlux condition.
    pb.activate(TransportDB.Var.Nphid.name(), TransportDB.Res.DispersedPhaseBoundaryCondition.name(), new String[] {TransportDB.Res.DispersedPhaseFlux.name()}, false);
    // Nn additionally needs SolveForInterfacialArea to be "1", so a flux boundary without
    // interfacial-area transport shows Nphid alone.
    pb.activateWith(TransportDB.Var.Nn.name(), TransportDB.Res.DispersedPhaseBoundaryCondition.name(), new String[] {TransportDB.Res.DispersedPhaseFlux.name()}, new ParamActivator[] {paramActivator}, false);

  }

  /**
   * Option defaults to nd0, so a new feature shows the number density input before the diameter
   * one.
   */
  @Override
  public void setDefaults( PropertyBuilder pb, AppContext moduleContext )
  {
    pb.setDefault(TransportDB.Var.nd0.name(), "5e6");
    pb.setDefault(TransportDB.Var.diam.name(), "1e-3");
    pb.setDefault(TransportDB.Res.Option.name(), TransportDB.Var.nd0.name());
    if (boundaryType.equals(TransportDB.Res.Wall.name()))
      pb.setDefault(TransportDB.Res.DispersedPhaseBoundaryCondition.name(), TransportDB.Res.NoDispersedPhaseFlux.name());
    else if (boundaryType.equals(TransportDB.Res.Inlet.name()))
      pb.setDefault(TransportDB.Res.DispersedPhaseBoundaryCondition.name(), TransportDB.Res.DispersedPhaseConcentration.name());
    else if (boundaryType.equals(TransportDB.Res.Outlet.name()))
      pb.setDefault(TransportDB.Res.DispersedPhaseBoundaryCondition.name(), TransportDB.Res.DispersedPhaseOutlet.name());
  }

  @Override
  public void defineGroups( PropertyBuilder pb, AppContext moduleContext )
  {

  }

  /**
   * Registers the two choice properties and the five variables that the other hooks activate, give
   * defaults to or list choices for.
   */
  @Override
  public void defineParameters( PropertyBuilder pb, AppContext moduleContext )
  {
    pb.addProperty(TransportDB.Res.DispersedPhaseBoundaryCondition.name(), TransportDB.Res.DispersedPhaseBoundaryCondition.descr());
    pb.addVariable(TransportDB.Var.phid0);
    pb.addProperty(TransportDB.Res.Option.name(), TransportDB.Res.Option.descr());
    pb.addVariable(TransportDB.Var.nd0);
    pb.addVariable(TransportDB.Var.diam);
    pb.addVariable(TransportDB.Var.Nphid);
    pb.addVariable(TransportDB.Var.Nn);
  }

  /**
   * In each choice table the first row holds internal names and the second the matching
   * descriptions, paired by position. Of the five condition choices, only concentration and flux
   * make inputs visible in defineDependencies; outlet, symmetry and no-flux show none.
   */
  @Override
  public void defineOptions( PropertyBuilder pb, AppContext moduleContext )
  {
    pb.setChoices(TransportDB.Res.Option.name(), new String[][] {
        {TransportDB.Var.nd0.name(), TransportDB.Var.diam.name()},
        {TransportDB.Var.nd0.descr(), TransportDB.Var.diam.descr()},
      });
    pb.setChoices(TransportDB.Res.DispersedPhaseBoundaryCondition.name(), new String[][] {
        {TransportDB.Res.DispersedPhaseConcentration.name(), TransportDB.Res.DispersedPhaseOutlet.name(), 
         TransportDB.Res.DispersedPhaseFlux.name(), TransportDB.Res.SymmetryFluid.name(), TransportDB.Res.NoDispersedPhaseFlux.name()},
        {TransportDB.Res.DispersedPhaseConcentration.descr(), TransportDB.Res.DispersedPhaseOutlet.descr(), 
         TransportDB.Res.DispersedPhaseFlux.descr(), TransportDB.Res.SymmetryFluid.descr(), TransportDB.Res.NoDispersedPhaseFlux.descr()}
      });
  }
}
