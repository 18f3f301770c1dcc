/*
 * Renders the boundary condition chosen for the dispersed phase as one LaTeX equation and adds it
 * to this equation set. The feature's DispersedPhaseBoundaryCondition string picks one of three
 * forms: a fixed volume fraction, a prescribed flux, or a zero-flux form. When the
 * SolveForInterfacialArea parameter reads "1", each form gains a second line for the number
 * density or its normal flux.
 */
package com.zentaria.transport.equations;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.EquationSet;
import com.zentaria.applapi.LatexEquation;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB;

public class InterfaceFluxEquations
  extends EquationSet
{
  public InterfaceFluxEquations(AppContext modelContext, StudyFeature mlmsf, PhysicsFeature physf)
  {
    // The presence check runs first, so the model-level parameter is looked up only when the
    // property exists. A missing property, or any value other than "1", leaves out the
    // interfacial-area lines.
    boolean solveForArea = (modelContext.getProp(TransportDB.Res.SolveForInterfacialArea.name()) != null) && 
      (modelContext.getModelApplProp(TransportDB.Res.SolveForInterfacialArea.name())
      .getParamValue(TransportDB.Res.SolveForInterfacialArea.name()).getString().equals("1"));
    LatexEquation equation = new LatexEquation();
    String dependentVariable = physf.getString(TransportDB.Res.DispersedPhaseBoundaryCondition.name());
    // The subscript brace is left open so a suffix can go inside it: phi + " }" gives
    // \phi_\textrm{d } and phi + "0 }" gives \phi_\textrm{d0 }.
    String phi = "\\phi_\\textrm{d";
    String phiFlux = MultiphaseEquationBuilder.getDispersedFluxSymbol();
    String n = TransportDB.Var.Nphid.symbol();
    
    String phiNormalFlux = MultiphaseEquationBuilder.getNormalFluxSymbol();
    String nNormal = TransportDB.Var.Nn.symbol();
    if (dependentVariable.equals(TransportDB.Res.DispersedPhaseConcentration.name()))
    {
      equation.append(phi + " }" + " = " + phi + "0 }");
      
      equation.highlight();
      if (solveForArea) {
        equation.newLine();
        LatexEquation numberDensity = new LatexEquation();
        numberDensity.append(TransportDB.Var.n.symbol()).append(" = ").append(TransportDB.Var.n0.symbol()).highlight().toString();
        
        equation.appendEquation(numberDensity);
      }
      
    }
    
    if (dependentVariable.equals(TransportDB.Res.DispersedPhaseFlux.name()))
    {
      equation.appendFluxCondition(phiFlux, new LatexEquation(n).highlight().toString());
      if (solveForArea) {
        equation.newLine();
        equation.appendFluxCondition(phiNormalFlux, new LatexEquation(nNormal).highlight().toString());
      }
    }
    
    if ((dependentVariable.equals(TransportDB.Res.NoDispersedPhaseFlux.name())) || 
      (dependentVariable.equals(TransportDB.Res.SymmetryFluid.name())))
    {
      equation.appendZeroFluxCondition(phiFlux);
      if (solveForArea) {
        equation.newLine();
        equation.appendZeroFluxCondition(phiNormalFlux);
      }
    }
    // A boundary condition string that matches none of the branches still adds the equation, with
    // nothing appended to it.
    add(equation);
  }
}
