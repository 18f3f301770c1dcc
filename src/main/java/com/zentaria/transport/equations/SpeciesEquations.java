/*
 * Builds the mass-fraction balance for one species and, when includedef is set, the definitions of
 * j and Vd. The groups are collected in a Vector that is passed to addEquations at the end.
 * Convection and migration come from application-level properties, while the mass-constraint and
 * electron checks read the physics feature itself. Those two feature checks run last and can
 * discard everything built before them.
 */
package com.zentaria.transport.equations;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.EquationGroup;
import com.zentaria.applapi.EquationSet;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.transport.util.RelDB;
import com.zentaria.transport.util.TransportDB;

import java.util.Vector;

public class SpeciesEquations extends EquationSet
{

	public SpeciesEquations(AppContext appctx,boolean includedef, PhysicsFeature phys)
	{

		Vector vec = new Vector();

		String pread = phys.getApplfeatureID();
		// Both property flags are true only for the exact string "1".
		boolean isconv = appctx.getModelApplProp(
				MassTransportDB.Res.Convection.name()).
				getString(MassTransportDB.Res.Convection.name()).
				equals("1");
		boolean ismigrconv = appctx.getModelApplProp(
				MassTransportDB.Res.Migration.name()).
				getString(MassTransportDB.Res.Migration.name()).
				equals("1");


		boolean wconststr = phys.getString(MassTransportDB.Res.FromMassConstraint.name()).equals("1");
		// True when the feature's sType string equals the electron name; such a species ends with
		// no equations at all.
		boolean elStr = phys.getString(RelDB.Var.sType.name()).equals(RelDB.Res.electron.name());

		String dwdt = "w";

		EquationGroup massbalss =
			new EquationGroup().append(MassTransportDB.Var.rho.symbol()).
			partialDerivative(dwdt,"t");

		if (isconv)
		{

			massbalss.append(" + ").append(
					MassTransportDB.Var.rho.symbol()).
					appendGradientProduct(TransportDB.Var.u.symbol(), dwdt, true);
		}

		massbalss.append(" = ");
		massbalss.divergence(
				MassTransportDB.Var.j.symbol());

		massbalss.append(" + ");
		massbalss.append(MassTransportDB.Var.R.symbol());

		// The balance is highlighted only when the feature ID string equals the Species name.
		vec.add(massbalss.highlight(pread.equals(MassTransportDB.Res.
				Species.name())));

		if (includedef)
		{

			EquationGroup jdef = new EquationGroup();
			jdef.append(MassTransportDB.Var.j.symbol()).append(" = ");
			jdef.append(MassTransportDB.Var.rho.symbol()).append(" ".concat(dwdt).concat(" "));
			jdef.append(MassTransportDB.Var.Vd.symbol());
			vec.add(jdef.markEquation());
		}

		if (includedef)
		{

			EquationGroup vddef = new EquationGroup();
			vddef.append(MassTransportDB.Var.Vd.symbol());
			vddef.append(" = ");
			vddef.append(MassTransportDB.Var.Dm.symbol());
			vddef.gradient(" \\textrm{ln} (".concat(dwdt).concat(")"));
			vddef.append(" + ");

			vddef.append(MassTransportDB.Var.Dm.symbol());
			// The gradient argument opens the parenthesis around F and the following append closes
			// it.
			vddef.gradient(" \\textrm{ln} (".concat(PhysicsDB.Var.F.symbol())).
			append(") + ");

			vddef.fraction(MassTransportDB.Var.DT.symbol(),
					MassTransportDB.Var.rho.symbol().concat(" ").concat(dwdt)).
			gradient(" \\textrm{ln} (".concat(MassTransportDB.Var.T.symbol()).concat(")"));

			// The migration term depends only on the Migration property; the convection flag does
			// not affect this definition.
			if (ismigrconv)
			{

				vddef.append(" - ");
				vddef.append(MassTransportDB.Var.z.symbol()).append(RelDB.Var.um.symbol());
				vddef.append(PlasmaDB.Var.E.symbol());
			}

			vec.add(vddef.markEquation());
		}

					// A feature built from the mass constraint drops everything assembled above
					// and keeps only w = 1 minus the sum of the w_k.
					if (wconststr)
					{
						vec.clear();
						EquationGroup noNameDef = new EquationGroup();
						noNameDef.append("w = 1 - \\sum_{k=1}^Q{w_k}");
						vec.add(noNameDef.markEquation());

					}
					// Checked after the constraint, so an electron species ends with an empty list
					// even when the constraint applied, and addEquations receives a zero-length
					// array.
					if (elStr)
					{
					  vec.clear();
					}

		addEquations((EquationGroup[])vec.toArray(new EquationGroup[0]));

	}
}
