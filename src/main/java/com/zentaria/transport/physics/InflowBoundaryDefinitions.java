/*
 * Declares the parameters of an inlet-type boundary feature through four non-empty FeatureHook
 * callbacks that all write into the same PropertyBuilder. defineParameters registers the
 * parameters, and defineOptions lists the selectable values of the choice parameters and limits
 * some of them to license types. setDefaults seeds the values, and defineDependencies ties each
 * parameter to the choice value that activates it. The AppContext shapes the result: Dzentr and
 * Dbnd exist only for 2D non-axisymmetric models, LaminarInflow is offered only when no turbulence
 * model is active, and shallow-channel tags on the application mode add extra activation
 * constraints.
 */
package com.zentaria.transport.physics;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.param.BooleanSpec;
import com.zentaria.model.param.ParamActivator;
import com.zentaria.model.param.ParamSpec;
import com.zentaria.model.param.ScalarSpec;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.license.LicenseType;
import com.zentaria.util.methods.ListUtil;

/**
 * The Class InflowBoundaryDefinitions defines the parameters of inlet type boundaries in flow interfaces.
 * 
 */
public class InflowBoundaryDefinitions implements FeatureHook {

	/* (non-Javadoc)
	 * @see com.zentaria.applapi.FeatureHook#defineActivation(com.zentaria.applapi.PropertyBuilder, com.zentaria.applapi.AppContext)
	 */
	public void defineDependencies(PropertyBuilder pb, final AppContext ac) {
		// The name of the BoundaryCondition choice, reused as the controlling parameter of most
		// activateBy calls below.
		String bc = TransportDB.Res.BoundaryCondition.name();
		pb.activateBy(TransportDB.Var.p0.name(), bc, new String[] {TransportDB.Res.PressureNoViscousStress.name()}, false);
		// This starts a two-level chain. ComponentWise hangs on BoundaryCondition being Velocity,
		// and U0in and u0 hang on ComponentWise. With the defaults from setDefaults (Velocity,
		// then NormalInflowVelocity), U0in is the velocity input that ends up active.
		pb.activateBy(TransportDB.Res.ComponentWise.name(), bc, new String[] {TransportDB.Res.Velocity.name()}, false);
		pb.activateBy(TransportDB.Var.U0in.name(), TransportDB.Res.ComponentWise.name(), new String[] {TransportDB.Res.NormalInflowVelocity.name()}, false);
		pb.activateBy(TransportDB.Var.u0.name(), TransportDB.Res.ComponentWise.name(), new String[] {TransportDB.Res.VelocityFieldComponentWise.name()}, false);
		pb.activateBy(TransportDB.Var.f0.name(), bc, new String[] {TransportDB.Res.NormalStress.name()}, false);

		pb.activateBy(TransportDB.Res.LaminarInflowOption.name(), bc, new String[] {TransportDB.Res.LaminarInflow.name()}, false);
		// Uav, V0 and p0_entr are both the activated parameters and the allowed values of
		// LaminarInflowOption, so each option turns on the parameter of the same name.
		pb.activateBy(TransportDB.Var.Uav.name(), TransportDB.Res.LaminarInflowOption.name(), new String[] {TransportDB.Var.Uav.name()}, false);
		pb.activateBy(TransportDB.Var.V0.name(), TransportDB.Res.LaminarInflowOption.name(), new String[] {TransportDB.Var.V0.name()}, false);
		
		// The Dzentr and Dbnd settings apply only to 2D non-axisymmetric models, the same
		// condition under which defineParameters adds these parameters and setDefaults gives them
		// defaults.
		if (ac.getNSDims() == 2 && !ac.isAxisymmetric()) {
			// The in-plane shallow-channel tag is checked first, so a mode carrying both tags
			// takes this branch.
			if ( isShallowChannel(ac)) {
				// An extra activator on ShallowChannelProperty with value "0" is passed to the
				// activateBy overload below, alongside the LaminarInflowOption rule.
				final ParamActivator[] shallowPa = {new ParamActivator(TransportDB.Res.ShallowChannelProperty.name(), new String[] {"0"}, TransportDB.Res.ShallowChannelProperty.name())};
				pb.activateBy(TransportDB.Var.Dzentr.name(), TransportDB.Res.LaminarInflowOption.name(), new String[] {TransportDB.Var.V0.name()}, shallowPa, false);
				// Only in the in-plane shallow-channel case is Dbnd tied to MassFlowType, for the
				// three total-rate values but not PointWiseMassFlux. In the other two branches
				// Dbnd gets no activator here.
				pb.activateBy(TransportDB.Var.Dbnd.name(), TransportDB.Res.MassFlowType.name(), new String[] {
					TransportDB.Res.MassFlowRate.name(), 
					TransportDB.Res.StandardFlowRate.name(), 
					TransportDB.Res.StandardFlowRateSCCM.name()}, shallowPa, false);
			} else if ( isShallowChannelOutOfPlane(ac)) {
				// Same pattern as the in-plane case, keyed on the out-of-plane shallow-channel
				// property, and applied to Dzentr only.
				final ParamActivator[] shallowPa = {
						new ParamActivator(TransportDB.Res.ShallowChannelOutOfPlaneProperty.name(), new String[] {"0"}, TransportDB.Res.ShallowChannelOutOfPlaneProperty.name())
				};
				pb.activateBy(TransportDB.Var.Dzentr.name(), TransportDB.Res.LaminarInflowOption.name(), new String[] {TransportDB.Var.V0.name()}, shallowPa, false);
			} else {
				// Without a shallow-channel tag, Dzentr depends on LaminarInflowOption being V0
				// alone.
				pb.activateBy(TransportDB.Var.Dzentr.name(), TransportDB.Res.LaminarInflowOption.name(), new String[] {TransportDB.Var.V0.name()}, false);
			}
		}
		pb.activateBy(TransportDB.Var.p0_entr.name(), TransportDB.Res.LaminarInflowOption.name(), new String[] {TransportDB.Var.p0_entr.name()}, false);
		pb.activateBy(TransportDB.Var.Lentr.name(), bc, new String[] {TransportDB.Res.LaminarInflow.name()}, false);		
		pb.activateBy(TransportDB.Res.ConstrainEndPointsToZero.name(), bc, new String[] {TransportDB.Res.LaminarInflow.name()}, false);

		// This overload takes the context and uses ApiRes.ba's description instead of a name. It
		// is tied to the Velocity and PressureNoViscousStress conditions.
		pb.activateBy(ac, VariableDB.ApiRes.ba.descr(), bc, new String[] {
				TransportDB.Res.Velocity.name(),
				TransportDB.Res.PressureNoViscousStress.name()}, false);


		// Each activator already registered on the parameter named G's name plus ApiRes.e is
		// re-added for this feature. It is then given a constraint that MassFlowType must be
		// PointWiseMassFlux.
		for(ParamActivator e: pb.getParam(PhysicsDB.Var.G.name() + VariableDB.ApiRes.e).getActivatedBy()) {
			final ParamActivator pa = new ParamActivator(TransportDB.Res.MassFlowType.name(), new String[] { TransportDB.Res.PointWiseMassFlux.name()});
			pb.addActivator(ac, PhysicsDB.Var.G.name() + VariableDB.ApiRes.e, e, false);
			// The constraint is attached to the same activator object e that was passed to
			// addActivator just before.
			e.addConstraints(new ParamActivator[] { pa });
		}
		// Same treatment for the F-based parameter, constrained to the two standard-flow-rate
		// values of MassFlowType.
		for(ParamActivator e: pb.getParam(PhysicsDB.Var.F.name() + VariableDB.ApiRes.e).getActivatedBy()) {
			final ParamActivator pa = new ParamActivator(TransportDB.Res.MassFlowType.name(), 
					new String[] { TransportDB.Res.StandardFlowRateSCCM.name(), TransportDB.Res.StandardFlowRate.name()});
			pb.addActivator(ac, PhysicsDB.Var.F.name() + VariableDB.ApiRes.e, e, false);
			e.addConstraints(new ParamActivator[] { pa });
		}

		{
			// Each of the three total mass-flow inputs depends on its own MassFlowType value.
			// PointWiseMassFlux uses the constrained activators above instead.
			pb.activateBy(TransportDB.Var.mfr.name(), TransportDB.Res.MassFlowType.name(), new String[] {TransportDB.Res.MassFlowRate.name()}, false);
			pb.activateBy(TransportDB.Var.sccmmfr.name(), TransportDB.Res.MassFlowType.name(), new String[] {TransportDB.Res.StandardFlowRateSCCM.name()}, false);
			pb.activateBy(TransportDB.Var.stdmfr.name(), TransportDB.Res.MassFlowType.name(), new String[] {TransportDB.Res.StandardFlowRate.name()}, false);
			// StandardFlowRateDefinedBy selects which standard-condition input is active: mnst for
			// StandardRho, Tst for StandardP.
			pb.activateBy(TransportDB.Var.mnst.name(), TransportDB.Res.StandardFlowRateDefinedBy.name(), new String[] {TransportDB.Res.StandardRho.name()}, false);
			pb.activateBy(TransportDB.Var.Tst.name(), TransportDB.Res.StandardFlowRateDefinedBy.name(), new String[] {TransportDB.Res.StandardP.name()}, false);
		}
	}

	/* (non-Javadoc)
	 * @see com.zentaria.applapi.FeatureHook#defineDefaults(com.zentaria.applapi.PropertyBuilder, com.zentaria.applapi.AppContext)
	 */
	public void setDefaults(PropertyBuilder pb, final AppContext ac) {
		// With these three defaults the active chain is BoundaryCondition=Velocity,
		// ComponentWise=NormalInflowVelocity and LaminarInflowOption=Uav.
		pb.setDefault(TransportDB.Res.BoundaryCondition.name(), TransportDB.Res.Velocity.name());
		pb.setDefault(TransportDB.Res.ComponentWise.name(), TransportDB.Res.NormalInflowVelocity.name());
		pb.setDefault(TransportDB.Res.LaminarInflowOption.name(), TransportDB.Var.Uav.name());
		pb.setDefault(TransportDB.Var.Lentr.name(), "1");
		if (ac.getNSDims() == 2 && !ac.isAxisymmetric()) {
			pb.setDefault(TransportDB.Var.Dzentr.name(), "1");
			// Value strings carry their unit in square brackets. Dzentr and Lentr default to a
			// plain "1".
			pb.setDefault(TransportDB.Var.Dbnd.name(), "1.0[m]");
		}
		pb.setDefault(TransportDB.Var.Pst.name(), "1[atm]");
		pb.setDefault(TransportDB.Var.Tst.name(), "273.15[K]");
		pb.setDefault(TransportDB.Var.mnst.name(), "0.0224136[m^3/mol]");
		pb.setDefault(TransportDB.Var.mfr.name(), "1e-5[kg/s]");
		// Unlike the other flow-rate defaults, sccmmfr's "100" carries no bracketed unit.
		pb.setDefault(TransportDB.Var.sccmmfr.name(), "100");
		pb.setDefault(TransportDB.Var.stdmfr.name(), "1e-6[m^3/s]");
		// The default MassFlowType is MassFlowRate, which by the rule in defineDependencies makes
		// mfr the active flow input.
		pb.setDefault(TransportDB.Res.MassFlowType.name(), TransportDB.Res.MassFlowRate.name());
		pb.setDefault(TransportDB.Res.StandardFlowRateDefinedBy.name(), TransportDB.Res.StandardRho.name());
	}

	/* (non-Javadoc)
	 * @see com.zentaria.applapi.FeatureHook#updateParams(com.zentaria.applapi.PropertyBuilder, com.zentaria.applapi.AppContext)
	 */
	public void defineGroups(PropertyBuilder pb, final AppContext ac) {
	}

	/* (non-Javadoc)
	 * @see com.zentaria.applapi.FeatureHook#defineParams(com.zentaria.applapi.PropertyBuilder, com.zentaria.applapi.AppContext)
	 */
	public void defineParameters(PropertyBuilder pb, final AppContext ac) {
		// Choice parameters are added by name and description. Their allowed values come from
		// defineOptions.
		pb.addParam(TransportDB.Res.BoundaryCondition.name(), TransportDB.Res.BoundaryCondition.descr());
		pb.addParam(TransportDB.Res.ComponentWise.name(), TransportDB.Res.ComponentWise.descr());
		pb.addParam(TransportDB.Var.p0);
		pb.addParam(TransportDB.Var.f0);
		pb.addParam(TransportDB.Var.U0in);
		// The spec returned for u0 is kept so its display can be changed below.
		final ParamSpec uSpec = pb.addParam(TransportDB.Var.u0);
		// u0 is shown in full only when the SwirlFlow property exists in the context and its
		// SwirlFlow value is the string "1". The getProp null check comes first, so the lookup is
		// skipped when the property is absent.
		if (ac.getProp(TransportDB.Res.SwirlFlow.name()) != null && ac.getModelApplProp(TransportDB.Res.SwirlFlow.name()).getString(TransportDB.Res.SwirlFlow.name()).equals("1")) {
			uSpec.setShowFull(true);
		}
		pb.addParam(TransportDB.Res.LaminarInflowOption.name(), TransportDB.Res.LaminarInflowOption.descr());
		pb.addParam(TransportDB.Var.Uav);
		pb.addParam(TransportDB.Var.V0);
		pb.addParam(TransportDB.Var.Lentr);
		pb.addParam(TransportDB.Var.p0_entr);
		// The parameter name is the same in every dimension, but 3D models label it with the
		// outer-edges description instead of the end-points one.
		if (ac.getNSDims() == 3) {
			pb.addParam(TransportDB.Res.ConstrainEndPointsToZero.name(), new BooleanSpec(TransportDB.Res.ConstrainOuterEdgesToZero.descr()));
		} else {
			pb.addParam(TransportDB.Res.ConstrainEndPointsToZero.name(), new BooleanSpec(TransportDB.Res.ConstrainEndPointsToZero.descr()));
		}
		if (ac.getNSDims() == 2 && !ac.isAxisymmetric()) pb.addParam(TransportDB.Var.Dzentr);
		pb.addParam(TransportDB.Var.Pst);
		pb.addParam(TransportDB.Var.Tst);
		pb.addParam(TransportDB.Var.mnst);
		pb.addParam(TransportDB.Var.mfr);
		pb.addParam(TransportDB.Var.sccmmfr);
		pb.addParam(TransportDB.Var.stdmfr);
		// MassFlowType and StandardFlowRateDefinedBy are registered as ScalarSpec choices rather
		// than through TransportDB.Var entries.
		pb.addParam(TransportDB.Res.MassFlowType.name(), new ScalarSpec(TransportDB.Res.MassFlowType.descr()));
		pb.addParam(TransportDB.Res.StandardFlowRateDefinedBy.name(), new ScalarSpec(TransportDB.Res.StandardFlowRateDefinedBy.descr()));
		if (ac.getNSDims() == 2 && !ac.isAxisymmetric()) pb.addParam(TransportDB.Var.Dbnd);
	}

	/* (non-Javadoc)
	 * @see com.zentaria.applapi.FeatureHook#defineAllowedValues(com.zentaria.applapi.PropertyBuilder, com.zentaria.applapi.AppContext)
	 */
	public void defineOptions(PropertyBuilder pb, final AppContext ac) {
		final String boundaryCondition = TransportDB.Res.BoundaryCondition.name();
		// Each call appends one option. The first row of the array holds the value names and the
		// second row the matching descriptions, index by index. The BoundaryCondition options end
		// up in the order Velocity, PressureNoViscousStress, LaminarInflow (only if turbulence is
		// off), NormalStress, MassFlow.
		pb.addAllowedValues(boundaryCondition, 
				new String[][]{
				{TransportDB.Res.Velocity.name()},
				{TransportDB.Res.Velocity.descr()}
		}
		);
		pb.addAllowedValues(boundaryCondition, 
				new String[][]{
				{TransportDB.Res.PressureNoViscousStress.name()},
				{TransportDB.Res.PressureNoViscousStress.descr()}
		}
		);
		// LaminarInflow is listed only when isTurbulenceOff holds.
		if ( isTurbulenceOff(ac)) {
			pb.addAllowedValues(boundaryCondition, 
					new String[][]{
					{TransportDB.Res.LaminarInflow.name()},
					{TransportDB.Res.LaminarInflow.descr()}
			}
			);
		}
		pb.addAllowedValues(boundaryCondition, 
				new String[][]{
				{TransportDB.Res.NormalStress.name()},
				{TransportDB.Res.NormalStress.descr()}
		}
		);
		pb.addAllowedValues(boundaryCondition, 
				new String[][]{
				{TransportDB.Res.MassFlow.name()},
				{TransportDB.Res.MassFlow.descr()}
		}
		);
		// The four MassFlowType values match the activation rules: PointWiseMassFlux drives the G-
		// and F-based constraints, and the other three drive mfr, stdmfr and sccmmfr.
		pb.addAllowedValues(TransportDB.Res.MassFlowType.name(), 
				new String[][]{
				{
				TransportDB.Res.PointWiseMassFlux.name(), 
				TransportDB.Res.MassFlowRate.name(), 
				TransportDB.Res.StandardFlowRate.name(), 
				TransportDB.Res.StandardFlowRateSCCM.name()},
				{
				TransportDB.Res.PointWiseMassFlux.descr(), 
				TransportDB.Res.MassFlowRate.descr(), 
				TransportDB.Res.StandardFlowRate.descr(), 
				TransportDB.Res.StandardFlowRateSCCM.descr()}
		}
		);
		pb.addAllowedValues(TransportDB.Res.StandardFlowRateDefinedBy.name(),
				new String[][]{
				{TransportDB.Res.StandardRho.name(), TransportDB.Res.StandardP.name()},
				{TransportDB.Res.StandardRho.descr(), TransportDB.Res.StandardP.descr()}
		}
		);
		pb.addAllowedValues(TransportDB.Res.ComponentWise.name(), 
				new String[][]{
				{
				TransportDB.Res.VelocityFieldComponentWise.name(), 
				TransportDB.Res.NormalInflowVelocity.name()},
				{
				TransportDB.Res.VelocityFieldComponentWise.descr(), 
				TransportDB.Res.NormalInflowVelocity.descr()}
		}
		);
		// These option names are the same Var names that defineDependencies activates by
		// LaminarInflowOption.
		pb.addAllowedValues(TransportDB.Res.LaminarInflowOption.name(), 
				new String[][]{
				{TransportDB.Var.Uav.name(), TransportDB.Var.V0.name(), TransportDB.Var.p0_entr.name()},
				{TransportDB.Var.Uav.descr(), TransportDB.Var.V0.descr(), TransportDB.Var.p0_entr.descr()}
		}
		);
		// LaminarInflow is limited to nine license types, MassFlow and StandardFlowRate to three
		// each, and StandardFlowRateSCCM to a single one.
		pb.restrictToLicenses(boundaryCondition, TransportDB.Res.LaminarInflow.name(), new LicenseType[] {LicenseType.n,LicenseType.x,LicenseType.h,LicenseType.t,LicenseType.g,LicenseType.p,LicenseType.l,LicenseType.k,LicenseType.j});
		pb.restrictToLicenses(boundaryCondition, TransportDB.Res.MassFlow.name(), new LicenseType[] {LicenseType.t, LicenseType.h, LicenseType.p});
		pb.restrictToLicenses(TransportDB.Res.MassFlowType.name(), TransportDB.Res.StandardFlowRate.name(), new LicenseType[] {LicenseType.t, LicenseType.h, LicenseType.p});

		pb.restrictToLicenses(TransportDB.Res.MassFlowType.name(), TransportDB.Res.StandardFlowRateSCCM.name(), new LicenseType[] {LicenseType.t});
		
	}

	/**
	 * Checks if is shallow channel.
	 * 
	 * @param ac the application context
	 * 
	 * @return true, if is shallow channel
	 */
	protected boolean isShallowChannel(AppContext ac) {
		// The check is true when the application mode's property tags contain the
		// ShallowChannelProperty name.
		return ListUtil.contains(ac.getModelApplMode().prop().tags(), TransportDB.Res.ShallowChannelProperty.name());
	}

	/**
	 * Checks if is shallow channel out of plane.
	 * 
	 * @param ac the application context
	 * 
	 * @return true, if is shallow channel out of plane
	 */
	protected boolean isShallowChannelOutOfPlane(AppContext ac) {
		// Same tag check, for the out-of-plane shallow-channel property.
		return ListUtil.contains(ac.getModelApplMode().prop().tags(), TransportDB.Res.ShallowChannelOutOfPlaneProperty.name());
	}


	/**
	 * Checks if is turbulence model off.
	 * 
	 * @param ac the application context
	 * 
	 * @return true, if is turbulence model off
	 */
	protected boolean isTurbulenceOff(AppContext ac) {		
		// The result is true when the context has no TurbulenceProperty, or when that property's
		// TurbulenceModelType equals None. For example, a model whose TurbulenceModelType is None
		// returns true, and defineOptions then offers LaminarInflow.
		if (ac.getProp(TransportDB.Res.TurbulenceProperty.name()) == null || ac.getModelApplProp(TransportDB.Res.TurbulenceProperty.name()).getString(TransportDB.Res.TurbulenceModelType.name()).equals(TransportDB.Res.None.name())) {
			return true;	
		}
		return false;
	}

}
