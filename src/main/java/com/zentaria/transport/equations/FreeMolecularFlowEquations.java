/*
 * Builds the equation text shown for a free molecular flow interface. Each instance writes
 * formulas with EquationBuilder and passes them to the inherited addEquations. The study
 * constructor produces the one integral that gives G. The feature constructor picks formulas by
 * comparing the feature's ID string with TransportDB.Res names, and some features also read string
 * properties that choose between variants. Both paths gather builders in a Vector and register
 * them together as one array at the end.
 */
package com.zentaria.transport.equations;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.EquationBuilder;
import com.zentaria.applapi.EquationSet;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.util.MflDB;
import com.zentaria.transport.util.TransportDB;

import java.util.Vector;

public class FreeMolecularFlowEquations extends EquationSet
{
  /**
   * The position symbol goes into both dot products of the G integrand, once plain and once
   * primed.
   */
  String positionSymbol = VariableDB.ApiVar.a.symbol();

  /**
   * The literal "r" appears in the dot products, while the denominators hard-code their own "r^4"
   * and "r^3" text, so renaming this field does not change them.
   */
  String radius = "r";
  /**
   * Field initializers run before either constructor body, so these symbols are already set when
   * addStudyEquations or addFeatureEquations reads them.
   */
  String temperatureSymbol = TransportDB.Var.T.symbol();
  String gasConstantSymbol = PhysicalConstantID.UNIVERSAL_GAS_CONSTANT.symbol();
  String avogadroSymbol = PhysicalConstantID.AVOGADRO_CONSTANT.symbol();

  /**
   * Study-level entry point: the output depends only on whether the context reports three space
   * dimensions.
   */
  public FreeMolecularFlowEquations(AppContext ac, StudyFeature sf) {
    addStudyEquations(ac, sf);
  }

  /**
   * Feature-level entry point: the formulas come from pf's feature ID and properties plus the
   * dimension count, and sf is not passed on.
   */
  public FreeMolecularFlowEquations(AppContext ac, StudyFeature sf, PhysicsFeature pf) {
    addFeatureEquations(ac, pf);
  }

  private void addStudyEquations(AppContext ac, StudyFeature sf)
  {
    Vector eqs = new Vector();
    EquationBuilder eq = new EquationBuilder();
    eq = new EquationBuilder();
    // Exactly 3 selects the surface form. Every other value, for example 2, falls to the line
    // integral over l with denominator 2r^3.
    if (ac.getNSDims() == 3) {
      // Renders G = ∫_S J'(a·r)(a'·r)/(π r^4) dS, with the prime written directly after the J
      // symbol.
      eq.append("G").append(" = \\int_S").fraction(MflDB.Var.J.symbol() + "^' (" + this.positionSymbol + " \\cdot " + this.radius + ")" + 
        "(" + this.positionSymbol + "^'" + " \\cdot " + this.radius + ")", "\\pi r^4").append("\\mathrm{d}S");
      eqs.add(eq);
    }
    else
    {
      eq.append("G").append(" = \\int_l").fraction(MflDB.Var.J.symbol() + "^' (" + this.positionSymbol + " \\cdot " + this.radius + ")" + 
        "(" + this.positionSymbol + "^'" + " \\cdot " + this.radius + ")", "2r^3").append("\\mathrm{d}l");
      eqs.add(eq);
    }

    
    // toArray with a zero-length typed array returns an EquationBuilder[] sized to the list; here
    // it always holds exactly one builder.
    addEquations((EquationBuilder[])eqs.toArray(new EquationBuilder[0]));
  }

  private void addFeatureEquations(AppContext ac, PhysicsFeature pf)
  {
    // Symbol for the particle flux quantity, built with no extra string arguments; it stands for
    // the incident flux in the Wall, OutgassingWall and VacuumPump formulas.
    String nVar = EquationBuilder.quantitySymbol(ac, PhysicalQuantityID.PARTICLEFLUX, false, new String[0]);
    Vector eqs = new Vector();
    EquationBuilder eq = new EquationBuilder();
    // Every branch below compares this string against an enum constant's name(). An ID that
    // matches none leaves eqs empty, and an empty array is registered.
    String id = pf.getApplfeatureID().toString();

    // Same integral as the study version, except that each builder is passed through markAligned
    // before it is stored.
    if (id.equals(TransportDB.Res.FreeMolecularFlowProperties.name())) {
      if (ac.getNSDims() == 3) {
        eq.append("G").append(" = \\int_S").fraction(MflDB.Var.J.symbol() + "^' (" + this.positionSymbol + " \\cdot " + this.radius + ")" + 
          "(" + this.positionSymbol + "^'" + " \\cdot " + this.radius + ")", "\\pi r^4").append("\\mathrm{d}S");
        eqs.add(eq.markAligned());
      }
      else {
        eq.append("G").append(" = \\int_l").fraction(MflDB.Var.J.symbol() + "^' (" + this.positionSymbol + " \\cdot " + this.radius + ")" + 
          "(" + this.positionSymbol + "^'" + " \\cdot " + this.radius + ")", "2r^3").append("\\mathrm{d}l");
        eqs.add(eq.markAligned());
      }
    }
    else if (id.equals(TransportDB.Res.Wall.name())) {
      // Wall sets the outgoing flux J equal to the incident flux symbol.
      EquationBuilder eq1 = new EquationBuilder();
      eq1.append(MflDB.Var.J.symbol()).append(" = ").append(nVar);
      eqs.add(eq1.markAligned());
    }
    else if (id.equals(TransportDB.Res.OutgassingWall.name())) {
      // BoundaryCondition chooses how Jo is expressed; Directly, and any value not tested below,
      // adds nothing beyond J = n + Jo.
      String spc = pf.getString(TransportDB.Res.BoundaryCondition.name());
      EquationBuilder eq1 = new EquationBuilder();
      // markAligned is chained onto eq1 and its result is discarded, and eq1 itself is then added.
      eq1.append(MflDB.Var.J.symbol()).append(" = ").append(nVar).append("+").append(TransportDB.Var.Jo.symbol()).markAligned();
      eqs.add(eq1);
      if (!spc.equals(TransportDB.Res.Directly.name())) {
        if (spc.equals(TransportDB.Res.NumberOfSCCM.name())) {
          EquationBuilder eq1t = new EquationBuilder();
          // Jo = sccmmfr·N_A / (mnst·A), followed by the literal unit note "[1cm^3/min]" as plain
          // appended text.
          eq1t.append(TransportDB.Var.Jo.symbol()).append(" = ").fraction(TransportDB.Var.sccmmfr.symbol() + this.avogadroSymbol, TransportDB.Var.mnst.symbol() + "A").append("  [1cm^3/min]").markAligned();

          eqs.add(eq1t);

          // The mnst = R·Tst/Pst line is only added when StandardFlowRateDefinedBy equals
          // StandardP, and unlike its neighbours it is not marked aligned.
          if (pf.getString(TransportDB.Res.StandardFlowRateDefinedBy.name()).equals(TransportDB.Res.StandardP.name())) {
            EquationBuilder eq2 = new EquationBuilder();
            eq2.append(TransportDB.Var.mnst.symbol()).append(" = ").fraction(this.gasConstantSymbol + TransportDB.Var.Tst.symbol(), TransportDB.Var.Pst.symbol());

            eqs.add(eq2);
          }
        }
        else if (spc.equals(TransportDB.Res.MassFlux.name())) {
          EquationBuilder eq2 = new EquationBuilder();
          // Mass flux variant: Jo = N_A·Mf / F.
          eq2.append(TransportDB.Var.Jo.symbol()).append(" = ").fraction(this.avogadroSymbol + TransportDB.Var.Mf.symbol(), PhysicsDB.Var.F.symbol()).markAligned();

          eqs.add(eq2);
        } else if (spc.equals(TransportDB.Res.TotalMassFlow.name())) {
          EquationBuilder eq3 = new EquationBuilder();
          // Total mass flow variant: same as mass flux but with the area A added to the
          // denominator.
          eq3.append(TransportDB.Var.Jo.symbol()).append(" = ").fraction(this.avogadroSymbol + TransportDB.Var.tmf.symbol(), PhysicsDB.Var.F.symbol() + "A").markAligned();

          eqs.add(eq3);
        }
      }
    }
    else if (id.equals(TransportDB.Res.DiffuseFlux.name())) {
      // Same property handling as OutgassingWall; the only difference is that J equals Jo with no
      // incident flux term.
      String spc = pf.getString(TransportDB.Res.BoundaryCondition.name());

      EquationBuilder eq1 = new EquationBuilder();
      eq1.append(MflDB.Var.J.symbol()).append(" = ").append(TransportDB.Var.Jo.symbol()).markAligned();
      eqs.add(eq1);
      if (!spc.equals(TransportDB.Res.Directly.name())) {
        if (spc.equals(TransportDB.Res.NumberOfSCCM.name())) {
          EquationBuilder eq1t = new EquationBuilder();
          eq1t.append(TransportDB.Var.Jo.symbol()).append(" = ").fraction(TransportDB.Var.sccmmfr.symbol() + this.avogadroSymbol, TransportDB.Var.mnst.symbol() + "A").append("  [1cm^3/min]").markAligned();

          eqs.add(eq1t);

          if (pf.getString(TransportDB.Res.StandardFlowRateDefinedBy.name()).equals(TransportDB.Res.StandardP.name())) {
            EquationBuilder eq2 = new EquationBuilder();
            eq2.append(TransportDB.Var.mnst.symbol()).append(" = ").fraction(this.gasConstantSymbol + TransportDB.Var.Tst.symbol(), TransportDB.Var.Pst.symbol());

            eqs.add(eq2);
          }
        }
        else if (spc.equals(TransportDB.Res.MassFlux.name())) {
          EquationBuilder eq2 = new EquationBuilder();
          eq2.append(TransportDB.Var.Jo.symbol()).append(" = ").fraction(this.avogadroSymbol + TransportDB.Var.Mf.symbol(), PhysicsDB.Var.F.symbol()).markAligned();

          eqs.add(eq2);
        } else if (spc.equals(TransportDB.Res.TotalMassFlow.name())) {
          EquationBuilder eq3 = new EquationBuilder();
          eq3.append(TransportDB.Var.Jo.symbol()).append(" = ").fraction(this.avogadroSymbol + TransportDB.Var.tmf.symbol(), PhysicsDB.Var.F.symbol() + "A").markAligned();

          eqs.add(eq3);
        }
      }
    }
    else if (id.equals(TransportDB.Res.Reservoir.name())) {
      // Only Pressure and NumberDensity produce output; any other BoundaryCondition value leaves
      // the Reservoir case with no equation.
      String spc = pf.getString(TransportDB.Res.BoundaryCondition.name());
      if (spc.equals(TransportDB.Res.Pressure.name())) {
        EquationBuilder eq1 = new EquationBuilder();
        // Pressure form: J = (1/(2π·F·R·T))^(1/2)·p0, built as a fraction inside \left( \right)
        // with a 1/2 superscript.
        eq1.append(MflDB.Var.J.symbol()).append(" = ").append("\\left(")
          .fraction("1", "2 \\pi " + PhysicsDB.Var.F.symbol() + this.gasConstantSymbol + this.temperatureSymbol).append("\\right)").superscript("1/2")
          .append(TransportDB.Var.p0.symbol());
        eqs.add(eq1);
      } else if (spc.equals(TransportDB.Res.NumberDensity.name())) {
        EquationBuilder eq1 = new EquationBuilder();
        // Number density form inverts the fraction: J = (R·T/(2π·F))^(1/2)·n0.
        eq1.append(MflDB.Var.J.symbol()).append(" = ").append("\\left(")
          .fraction(this.gasConstantSymbol + this.temperatureSymbol, "2 \\pi " + PhysicsDB.Var.F.symbol()).append("\\right)").superscript("1/2")
          .append(TransportDB.Var.n0.symbol());
        eqs.add(eq1);
      }
    }
    else if (id.equals(TransportDB.Res.TotalVacuum.name())) {
      EquationBuilder eq1 = new EquationBuilder();
      // Total vacuum forces the outgoing flux to zero.
      eq1.append(MflDB.Var.J.symbol()).append(" = 0").markAligned();

      eqs.add(eq1);
    } else if (id.equals(TransportDB.Res.VacuumPump.name())) {
      // SpecifyPump has two named cases, and the final else handles every other value, so this
      // branch always emits exactly one builder.
      String spc = pf.getString(TransportDB.Res.SpecifyPump.name());
      if (spc.equals(TransportDB.Res.Directly.name())) {
        EquationBuilder eq1 = new EquationBuilder();
        // Directly: the pumped flux Jpump is subtracted from the incident flux.
        eq1.append(MflDB.Var.J.symbol()).append(" = ").append(nVar).append(" - ").append(TransportDB.Var.Jpump.symbol()).markAligned();
        eqs.add(eq1);
      } else if (spc.equals(TransportDB.Res.FractionOfIncidentMolecules.name())) {
        EquationBuilder eq1 = new EquationBuilder();
        // Fraction form: only (1 − frac) of the incident flux leaves.
        eq1.append(MflDB.Var.J.symbol()).append(" = ").append("\\left(").append("1 - ").append(TransportDB.Var.frac.symbol()).append("\\right)").append(nVar).markAligned();

        eqs.add(eq1);
      } else {
        EquationBuilder eq1 = new EquationBuilder();
        // The fallback reuses the fraction formula and then calls newLine, so a second relation
        // for frac follows in the same builder.
        eq1.append(MflDB.Var.J.symbol()).append(" = ").append("\\left(").append("1 - ").append(TransportDB.Var.frac.symbol()).append("\\right)").append(nVar).markAligned().newLine();
        // frac = (2π·F/(R·T))^(1/2)·pspeed/A, which ties the fraction to pspeed per unit area A.
        eq1.append(TransportDB.Var.frac.symbol()).append(" = ").append("\\left(").fraction("2 \\pi " + PhysicsDB.Var.F.symbol(), this.gasConstantSymbol + this.temperatureSymbol).append("\\right)").superscript("1/2")
          .fraction(TransportDB.Var.pspeed.symbol(), "A");

        eqs.add(eq1);
      }

    }

    // Registers everything collected for this feature in one call, keeping the order in which the
    // branches added them.
    addEquations((EquationBuilder[])eqs.toArray(new EquationBuilder[0]));
  }
}
