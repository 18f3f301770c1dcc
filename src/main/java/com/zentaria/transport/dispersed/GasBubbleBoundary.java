/*
 * Declares the settings of a gas-phase boundary feature: a gas boundary condition, an effective
 * gas density rhogeff0 or its flux Nrhogeff, and a choice between a bubble count nbub0 or a pair
 * of bubble diameter diamb and gas density rhog. defineParameters and defineOptions register names
 * and choices. setDefaults sets values that depend on the constructor's boundary type, and
 * defineDependencies shows inputs by condition and interfacial-area setting. defineGroups nests
 * the inputs into array, card, stack and section groups, so the option selector sits beside the
 * inputs it controls.
 */
package com.zentaria.transport.dispersed;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.model.param.ParamActivator;
import com.zentaria.transport.util.TransportDB;

public class GasBubbleBoundary implements FeatureHook
{

  /**
   * Used both to pick the default condition and to name a group, so a type of "Inlet" yields a
   * group called "Inletstack".
   */
  private String boundaryType;

  public GasBubbleBoundary( String boundaryType )
  {
    this.boundaryType = boundaryType;
  }

  @Override
  public void defineDependencies( PropertyBuilder pb, AppContext moduleContext )
  {
    // Active only when the interfacial area is solved for
    ParamActivator paramActivator =
      new ParamActivator(TransportDB.Res.SolveForInterfacialArea.name(), new String[] {"1"}, TransportDB.Res.SolveForInterfacialArea.name());
    // Active only when a gas concentration is prescribed
    ParamActivator paramActivator2 =
      new ParamActivator(TransportDB.Res.GasBoundaryCondition.name(), new String[] {TransportDB.Res.GasConcentration.name()});

    // rhogeff0 shows only while GasConcentration is the selected condition.
    pb.activate(TransportDB.Var.rhogeff0.name(), TransportDB.Res.GasBoundaryCondition.name(), new String[] {TransportDB.Res.GasConcentration.name()}, false);
    // GasConcentration_group is the wrapper defined in defineGroups; it shows when
    // SolveForInterfacialArea is "1" and the condition is GasConcentration.
    pb.activateGroupInContext(moduleContext, TransportDB.Res.SolveForInterfacialArea.name(), TransportDB.Res.GasConcentration.name() + "_group", TransportDB.Res.SolveForInterfacialArea.name(), new String[] {"1"}, new ParamActivator[] {paramActivator2}, false);

    // nbub0 and the diameter-and-density group share both activators and differ only in the
    // required Option value, so the user sees either the single count or the pair.
    pb.activateInContext(moduleContext, TransportDB.Var.nbub0.name(), TransportDB.Res.Option.name(), new String[] {TransportDB.Var.nbub0.name()}, new ParamActivator[] {paramActivator, paramActivator2}, false);
    pb.activateInContext(moduleContext, TransportDB.Res.BubbleDiameterAndGasDensity.name() + "_group", TransportDB.Res.Option.name(), 
        new String[] {TransportDB.Res.BubbleDiameterAndGasDensity.name()}, new ParamActivator[] {paramActivator, paramActivator2}, false);

    // The flux inputs mirror the concentration ones: Nrhogeff for GasFlux, with Nn added only when
    // the interfacial area is solved for.
    pb.activate(TransportDB.Var.Nrhogeff.name(), TransportDB.Res.GasBoundaryCondition.name(), new String[] {TransportDB.Res.GasFlux.name()}, false);
    pb.activateWith(TransportDB.Var.Nn.name(), TransportDB.Res.GasBoundaryCondition.name(), new String[] {TransportDB.Res.GasFlux.name()}, new ParamActivator[] {paramActivator}, false);
  }

  @Override
  public void setDefaults( PropertyBuilder pb, AppContext moduleContext )
  {

    // nbub0 starts at 1000, diamb at 1e-3 and rhog at 1; since Option defaults to nbub0, only the
    // count is visible at first.
    pb.setDefault(TransportDB.Var.nbub0.name(), "1000");
    pb.setDefault(TransportDB.Var.diamb.name(), "1e-3");
    pb.setDefault(TransportDB.Var.rhog.name(), "1");
    pb.setDefault(TransportDB.Res.Option.name(), TransportDB.Var.nbub0.name());
    // Wall gives no gas flux, Inlet a prescribed concentration and Outlet the gas outlet; other
    // types get no condition default.
    if (boundaryType.equals(TransportDB.Res.Wall.name()))
      pb.setDefault(TransportDB.Res.GasBoundaryCondition.name(), TransportDB.Res.NoGasFlux.name());
    else if (boundaryType.equals(TransportDB.Res.Inlet.name()))
      pb.setDefault(TransportDB.Res.GasBoundaryCondition.name(), TransportDB.Res.GasConcentration.name());
    else if (boundaryType.equals(TransportDB.Res.Outlet.name()))
      pb.setDefault(TransportDB.Res.GasBoundaryCondition.name(), TransportDB.Res.GasOutlet.name());
    

  }

  @Override
  public void defineGroups( PropertyBuilder pb, AppContext moduleContext )
  {
    // Appending the int 1 or 2 produces the Option name followed by that digit; both groups are
    // empty and serve only as members of the array group below.
    pb.addGroup(TransportDB.Res.Option.name() + 1, new String[0]);
    pb.addGroup(TransportDB.Res.Option.name() + 2, new String[0]);
    // Inner groups are declared before the groups that list them: array inside card, then card and
    // stack inside GasConcentration_group.
    pb.addGroup(TransportDB.Res.Option.name() + "_array", new String[] {TransportDB.Res.Option.name(), TransportDB.Res.Option.name()+1, TransportDB.Res.Option.name()+2}).asArray();
    pb.addGroup(TransportDB.Res.Option.name() + "_card", new String[] {TransportDB.Res.Option.name() + "_array"}).asCard();
    pb.addGroup(TransportDB.Res.BubbleDiameterAndGasDensity.name() + "_group", new String[] {TransportDB.Var.diamb.name(), TransportDB.Var.rhog.name()});
    pb.addGroup(TransportDB.Res.Option.name() + "_stack", new String[] {TransportDB.Var.nbub0.name(), TransportDB.Res.BubbleDiameterAndGasDensity.name() + "_group"}).asStack();
    pb.addGroup(TransportDB.Res.GasConcentration.name() + "_group", new String[] {TransportDB.Res.Option.name() + "_card", TransportDB.Res.Option.name() + "_stack"});
    // rhogeff0 and Nrhogeff depend on different conditions, so at most one member of this stack is
    // active at a time.
    pb.addGroup(boundaryType + "stack", new String[] {TransportDB.Var.rhogeff0.name(), TransportDB.Var.Nrhogeff.name()}).asStack();
    // GasConcentration_group needs the concentration condition and Nn the flux condition, so this
    // stack also shows at most one member.
    pb.addGroup(TransportDB.Res.SolveForInterfacialArea.name() + "_stack", new String[] {TransportDB.Res.GasConcentration.name() + "_group", TransportDB.Var.Nn.name()}).asStack();
    // The section is titled by the condition's description and lists the selector first, then the
    // two stacks.
    pb.addGroup(TransportDB.Res.GasBoundaryCondition.descr(), new String[] {TransportDB.Res.GasBoundaryCondition.name(), boundaryType + "stack", TransportDB.Res.SolveForInterfacialArea.name() + "_stack"}).asSection();
  }

  /**
   * Registers the two choice properties and the six variables used by the defaults, dependencies
   * and groups.
   */
  @Override
  public void defineParameters( PropertyBuilder pb, AppContext moduleContext )
  {
    pb.addProperty(TransportDB.Res.GasBoundaryCondition.name(), TransportDB.Res.GasBoundaryCondition.descr());
    pb.addVariable(TransportDB.Var.rhogeff0);
    pb.addProperty(TransportDB.Res.Option.name(), TransportDB.Res.Option.descr());
    pb.addVariable(TransportDB.Var.nbub0);
    pb.addVariable(TransportDB.Var.diamb);
    pb.addVariable(TransportDB.Var.Nrhogeff);
    pb.addVariable(TransportDB.Var.Nn);
    pb.addVariable(TransportDB.Var.rhog);
  }

  /**
   * Rows pair internal names with descriptions by position; the Option values match the strings
   * tested by the activators in defineDependencies.
   */
  @Override
  public void defineOptions( PropertyBuilder pb, AppContext moduleContext )
  {
    pb.setChoices(TransportDB.Res.Option.name(), new String[][] {
        {TransportDB.Var.nbub0.name(), TransportDB.Res.BubbleDiameterAndGasDensity.name()},
        {TransportDB.Var.nbub0.descr(), TransportDB.Res.BubbleDiameterAndGasDensity.descr()}
      });
    pb.setChoices(TransportDB.Res.GasBoundaryCondition.name(), new String[][] {
        {TransportDB.Res.GasConcentration.name(), TransportDB.Res.GasOutlet.name(), 
         TransportDB.Res.GasFlux.name(), TransportDB.Res.SymmetryFluid.name(), TransportDB.Res.NoGasFlux.name()},
        {TransportDB.Res.GasConcentration.descr(), TransportDB.Res.GasOutlet.descr(), 
         TransportDB.Res.GasFlux.descr(), TransportDB.Res.SymmetryFluid.descr(), TransportDB.Res.NoGasFlux.descr()}
      });
  }
  
}
