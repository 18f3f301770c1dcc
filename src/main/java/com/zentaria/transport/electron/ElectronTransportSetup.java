package com.zentaria.transport.electron;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.Appl2Model.VarAssign;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.PlasmaDB.Var;
import com.zentaria.transport.util.RelDB;

/**
 * Electron density and energy density from the dependent variables (their logarithms, or the values themselves in
 * the linear formulation), the mean energy and temperature, the electric field, the electron and electron energy
 * fluxes (Gamma = -(mue*E)*ne - De*grad(ne), Gammaeps = -(muen*E)*en - Den*grad(en)) that the weak forms use, the
 * power that the field gives the electrons and the normal migration terms that the boundaries use.
 */
public class ElectronTransportSetup implements PhysicsHook {

	public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) {
		SpaceDim sdim = context.getSDim(model.geometry());
		boolean linear = context.getModelApplProp(RelDB.Res.uselog.name()).getString(RelDB.Res.uselog.name())
				.equals(RelDB.Res.linear.name());

		Expression lnne = model.quantity(PhysicalQuantityID.LOGELECTRONDENSITY, new String[0]);
		Expression lnen = model.quantity(PhysicalQuantityID.LOGELECTRONENERGYDENSITY, new String[0]);
		Expression ne = model.defineVariable(Var.ne, linear ? lnne : lnne.apply("exp"), feature.selection(), new VarAssign[0]);
		Expression en = model.defineVariable(Var.en, linear ? lnen : lnen.apply("exp"), feature.selection(), new VarAssign[0]);

		// Mean electron energy and electron temperature
		Expression ebar = model.defineVariable(Var.ebar, en.divide(ne), feature.selection(), new VarAssign[0]);
		model.defineVariable(Var.Te, ebar.scale("2/3"), feature.selection(), new VarAssign[0]);

		// Electric field from the electric potential
		Expression V = model.featureVariable(ApplFeatureUtil.quantityVariable((ParameterContainer) feature,
				(IPhysicalQuantity) PhysicalQuantityID.ELECTRICPOTENTIAL), feature);
		Expression E = model.defineVariable(Var.E, V.gradient(sdim).negate(), feature.selection(), new VarAssign[] { VarAssign.vector });

		// Electron flux and electron energy flux
		Expression mue = model.variable(Var.mue);
		Expression muen = model.variable(Var.muen);
		Expression De = model.variable(Var.De);
		Expression Den = model.variable(Var.Den);
		Expression gamma = model.defineVariable(Var.Gamma, mue.times(E).times(ne).negate().minus(De.times(ne.gradient(sdim))),
				feature.selection(), new VarAssign[] { VarAssign.vector });
		Expression gammaeps = model.defineVariable(Var.Gammaeps, muen.times(E).times(en).negate().minus(Den.times(en.gradient(sdim))),
				feature.selection(), new VarAssign[] { VarAssign.vector });
		model.defineVariable(Var.gflux_ne, gamma, feature.selection(), new VarAssign[] { VarAssign.vector });
		model.defineVariable(Var.gflux_en, gammaeps, feature.selection(), new VarAssign[] { VarAssign.vector });

		// Power from the field: the electron energy equation has E.Gamma on its left side
		model.defineVariable(Var.Pcap, E.dot(gamma).negate(), feature.selection(), new VarAssign[0]);

		// Normal components of the migration velocities, for the boundary fluxes
		Expression normal = model.apiVariable(VariableDB.ApiVar.normal);
		model.defineVariable(Var.mueNdotE, normal.dot(mue.times(E)), feature.selection(), new VarAssign[0]);
		model.defineVariable(Var.muenNdotE, normal.dot(muen.times(E)), feature.selection(), new VarAssign[0]);
	}
}
