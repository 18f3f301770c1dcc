/*
 * Assembles the electron equations of a plasma model as LaTeX groups, collecting them in a Vector
 * and handing them to addEquations in one call at the end. The continuity equation comes first,
 * then the electron flux when rEquations is set, then the energy part. The ebarconst property
 * chooses between two energy parts: a single constant-ebar equation, or the full energy balance.
 * With rEquations set, the full balance is followed by the energy flux and the electric field
 * equations. modelType picks the highlighted terms and must not be null, since every flag calls
 * modelType.equals.
 */
package com.zentaria.transport.equations;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.EquationGroup;
import com.zentaria.applapi.EquationSet;
import com.zentaria.transport.util.PlasmaDB.Res;
import com.zentaria.transport.util.PlasmaDB.Var;
import com.zentaria.transport.util.TransportDB;

import java.util.Vector;

public class PlasmaElectronEquations extends EquationSet
{
  public PlasmaElectronEquations(AppContext appcontext, boolean rEquations, String modelType)
  {
    Vector vec = new Vector();
    // Building blocks reused below: u gradient products with ne and en, the Re symbol, the
    // time-derivative-plus-divergence left sides for ne and en, and the E dot Gamma product.
    EquationGroup muene =
      new EquationGroup().appendGradientProduct(TransportDB.Var.u.symbol(),
                Var.ne.symbol(),
                true);

    EquationGroup muenen =
      new EquationGroup().appendGradientProduct(TransportDB.Var.u.symbol(),
                Var.en.symbol(),
                true);

    EquationGroup re =
      new EquationGroup(Var.Re.symbol());

    EquationGroup gammaene =
      new EquationGroup().partialDerivative(Var.ne.symbol(),"t").append(" + ").
        divergence(Var.Gamma.symbol());

    EquationGroup muGammaen =
      new EquationGroup().partialDerivative(Var.en.symbol(),"t").append(" + ").
        divergence(Var.Gammaeps.symbol());

    EquationGroup en_GammaE =
      new EquationGroup().dotProduct(Var.E.symbol(),Var.Gamma.symbol());


    //Calculating the electron continuity equation
    EquationGroup cont =

      gammaene;

    //***********
    // Start of electron continuity eqn RHS
    //***********
    EquationGroup contRHS = cont;
    // cont and contRHS are the same object as gammaene, so the appends below extend gammaene
    // itself into the full continuity equation.
    contRHS.highlight(modelType.equals(Res.DriftDiffusionModel.name()));
    contRHS.append(" = ");
    // Each highlight flag compares modelType with one Res name; a modelType that matches none of
    // them makes every flag passed false.
    contRHS.appendHighlighted(re,modelType.equals(Res.ElectronProductionRate.name()));
    contRHS.append(" - ");
    contRHS.appendHighlighted(muene,modelType.equals(Res.VelocityDriftDiffusion.name()));
    vec.add(contRHS);
    //***********
    // End of electron continuity eqn RHS
    //***********

    if(rEquations)
      {
      //Calculating the electron flux equation
        EquationGroup flux = new EquationGroup();
        flux.append(Var.Gamma.symbol()).append(" = -(");
        flux.dotProduct(Var.mue.symbol(),Var.E.symbol());
        flux.append(")").append(Var.ne.symbol()).append(" - ");
        flux.appendGradientProduct(Var.De.symbol(),Var.ne.symbol(),false);
        vec.add(flux.highlight(modelType.equals(Res.DriftDiffusionModel.name())));

      }
    //Calculating the electron energy equation

    EquationGroup energy = new EquationGroup();

    // Only the exact string "1" selects the constant-ebar branch; any other value of the ebarconst
    // property builds the full energy balance.
    if (appcontext.getModelApplProp(Res.ebarconst.name()).
        getString(Res.ebarconst.name()).
        equals("1"))
      {
        //use constant-ebar approach
        energy.append(Var.ebar.symbol()).append(" = ").append(Var.ebarinit.symbol());
        vec.add(energy);
      }
    else
      {

        //use computed-ebar approach
        energy.append(muGammaen);
        energy.append(" + ");
        energy.append(en_GammaE);
        // The right side is Sen, minus the u gradient product with en, plus the sum of Q and Qgen
        // over q; each term is highlighted for its own modelType.
        energy.append(" = ").append(Var.Sen.symbol());
        energy.highlight(modelType.equals(Res.DriftDiffusionModel.name()));
        energy.append(" - ");
        energy.appendHighlighted(muenen,modelType.equals(Res.VelocityDriftDiffusion.name()));
        energy.append(" + (");
        energy.appendHighlighted(Var.Q.symbol(),modelType.equals(Res.InductivePowerDeposition.name()));
        energy.append(" + ");
        energy.appendHighlighted(Var.Qgen.symbol(),modelType.equals(Res.GeneralPowerDeposition.name()));
        energy.append(")/q");

        vec.add(energy);


        if(rEquations)
          {
          //Calculating the electron energy flux equation
            EquationGroup flux = new EquationGroup();
            flux.append(Var.Gammaeps.symbol()).append(" = -(");
            flux.dotProduct(Var.muen.symbol(),Var.E.symbol());
            flux.append(")").append(Var.en.symbol()).append(" - ");
            flux.appendGradientProduct(Var.Den.symbol(),Var.en.symbol(),false);
            vec.add(flux.highlight(modelType.equals(Res.DriftDiffusionModel.name())));

            //Calculating the electric field equation
            EquationGroup potField = new EquationGroup();
            // The electric field equation is emitted only in the computed-ebar branch with
            // rEquations set, never with constant ebar.
            potField.append(Var.E.symbol()).append(" = -").gradient(Var.V.symbol());
            vec.add(potField.highlight(modelType.equals(Res.DriftDiffusionModel.name())));
          }
      }
    // toArray with a zero-length array yields an EquationGroup array in the order the groups were
    // added to the Vector.
    addEquations((EquationGroup[])vec.toArray(new EquationGroup[0]));
  }

}
