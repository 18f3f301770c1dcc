/*
 * Declares the parameters of an outlet boundary, their default values, their allowed choices, and
 * which of them are activated by the choice of another. Three selectors drive visibility:
 * BoundaryCondition, ComponentWise (under Velocity) and LaminarOutflowOption (under
 * LaminarOutflow). The out-of-plane thickness Dzexit is handled in planar 2D only, with the same
 * dimension test repeated in the dependency, default and parameter methods. The laminar outflow
 * choice is offered only when isTurbulenceOff holds.
 */
package com.zentaria.transport.physics;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.model.param.BooleanSpec;
import com.zentaria.model.param.ParamActivator;
import com.zentaria.model.param.ParamSpec;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.methods.ListUtil;

/**
 * The Class OutflowFeature defines the parameters of outlet type boundaries in flow interfaces, the outlet counterpart
 * of InflowBoundaryDefinitions; FanBoundaryCondition adds the fan, grille and vacuum pump conditions.
 */
public class OutflowFeature implements FeatureHook {

	/**
	 * Each activateBy call names a parameter, the selector that controls it and the selector
	 * values that activate it; several parameters form chains through an intermediate selector.
	 */
	public void defineDependencies(PropertyBuilder pb, final AppContext ac) {
		String bc = TransportDB.Res.BoundaryCondition.name();
		// The same reference pressure p0 serves both pressure outlet variants.
		pb.activateBy(TransportDB.Var.p0.name(), bc, new String[] {TransportDB.Res.PressureNoViscousStress.name(), TransportDB.Res.Pressure.name()}, false);
		pb.activateBy(TransportDB.Res.ComponentWise.name(), bc, new String[] {TransportDB.Res.Velocity.name()}, false);
		// Two-level chain: U0out depends on ComponentWise being NormalOutflowVelocity, and
		// ComponentWise itself only on BoundaryCondition being Velocity.
		pb.activateBy(TransportDB.Var.U0out.name(), TransportDB.Res.ComponentWise.name(), new String[] {TransportDB.Res.NormalOutflowVelocity.name()}, false);
		pb.activateBy(TransportDB.Var.u0.name(), TransportDB.Res.ComponentWise.name(), new String[] {TransportDB.Res.VelocityFieldComponentWise.name()}, false);
		pb.activateBy(TransportDB.Var.f0.name(), bc, new String[] {TransportDB.Res.NormalStress.name()}, false);

		pb.activateBy(TransportDB.Res.LaminarOutflowOption.name(), bc, new String[] {TransportDB.Res.LaminarOutflow.name()}, false);
		// Each laminar outflow option activates the parameter of the same name, so choosing Uav
		// activates Uav, V0 activates V0, and p0_exit activates p0_exit.
		pb.activateBy(TransportDB.Var.Uav.name(), TransportDB.Res.LaminarOutflowOption.name(), new String[] {TransportDB.Var.Uav.name()}, false);
		pb.activateBy(TransportDB.Var.V0.name(), TransportDB.Res.LaminarOutflowOption.name(), new String[] {TransportDB.Var.V0.name()}, false);
		pb.activateBy(TransportDB.Var.p0_exit.name(), TransportDB.Res.LaminarOutflowOption.name(), new String[] {TransportDB.Var.p0_exit.name()}, false);
		// Dzexit exists only for 2D models that are not axisymmetric; the same test guards its
		// default and its declaration.
		if (ac.getNSDims() == 2 && !ac.isAxisymmetric()) {
			// The shallow channel tag is tested first, so a mode carrying both tags gets only the
			// in-plane shallow channel activator.
			if (hasShallowChannel(ac)) {
				// An extra activator on the shallow channel property itself is passed alongside
				// the V0 option for Dzexit.
				final ParamActivator[] shallowPa = {new ParamActivator(TransportDB.Res.ShallowChannelProperty.name(), new String[] {"0"}, TransportDB.Res.ShallowChannelProperty.name())};
				// Dzexit is tied to the V0 option only, not to Uav or p0_exit.
				pb.activateBy(TransportDB.Var.Dzexit.name(), TransportDB.Res.LaminarOutflowOption.name(), new String[] {TransportDB.Var.V0.name()}, shallowPa, false);
			} else if (hasShallowChannelOutOfPlane(ac)) {
				final ParamActivator[] shallowPa = {new ParamActivator(TransportDB.Res.ShallowChannelOutOfPlaneProperty.name(), new String[] {"0"}, TransportDB.Res.ShallowChannelOutOfPlaneProperty.name())};
				pb.activateBy(TransportDB.Var.Dzexit.name(), TransportDB.Res.LaminarOutflowOption.name(), new String[] {TransportDB.Var.V0.name()}, shallowPa, false);
			} else {
				// Without any shallow channel tag, Dzexit depends on the V0 option alone.
				pb.activateBy(TransportDB.Var.Dzexit.name(), TransportDB.Res.LaminarOutflowOption.name(), new String[] {TransportDB.Var.V0.name()}, false);
			}
		}
		// Lexit and the end-point constraint hang directly on BoundaryCondition being
		// LaminarOutflow, not on the laminar option.
		pb.activateBy(TransportDB.Var.Lexit.name(), bc, new String[] {TransportDB.Res.LaminarOutflow.name()}, false);
		pb.activateBy(TransportDB.Res.ConstrainEndPointsToZero.name(), bc, new String[] {TransportDB.Res.LaminarOutflow.name()}, false);
	}

	public void setDefaults(PropertyBuilder pb, final AppContext ac) {
		// A new outlet starts as a pressure outlet without viscous stress, which also makes p0 the
		// first active parameter.
		pb.setDefault(TransportDB.Res.BoundaryCondition.name(), TransportDB.Res.PressureNoViscousStress.name());
		pb.setDefault(TransportDB.Res.ComponentWise.name(), TransportDB.Res.NormalOutflowVelocity.name());
		pb.setDefault(TransportDB.Res.LaminarOutflowOption.name(), TransportDB.Var.Uav.name());
		pb.setDefault(TransportDB.Var.Lexit.name(), "1");
		// The default for Dzexit is set only where defineParameters declares it.
		if (ac.getNSDims() == 2 && !ac.isAxisymmetric()) {
			pb.setDefault(TransportDB.Var.Dzexit.name(), "1");
		}
	}

	public void defineGroups(PropertyBuilder pb, final AppContext ac) {
	}

	public void defineParameters(PropertyBuilder pb, final AppContext ac) {
		pb.addParam(TransportDB.Res.BoundaryCondition.name(), TransportDB.Res.BoundaryCondition.descr());
		pb.addParam(TransportDB.Res.ComponentWise.name(), TransportDB.Res.ComponentWise.descr());
		pb.addParam(TransportDB.Var.p0);
		pb.addParam(TransportDB.Var.f0);
		pb.addParam(TransportDB.Var.U0out);
		// The spec is kept so that swirl flow can switch the velocity field to its full display.
		final ParamSpec uSpec = pb.addParam(TransportDB.Var.u0);
		// getProp is checked first, so getModelApplProp is only reached when a swirl flow property
		// exists; the full display is enabled only for the value "1".
		if (ac.getProp(TransportDB.Res.SwirlFlow.name()) != null && ac.getModelApplProp(TransportDB.Res.SwirlFlow.name()).getString(TransportDB.Res.SwirlFlow.name()).equals("1")) {
			uSpec.setShowFull(true);
		}
		pb.addParam(TransportDB.Res.LaminarOutflowOption.name(), TransportDB.Res.LaminarOutflowOption.descr());
		pb.addParam(TransportDB.Var.Uav);
		pb.addParam(TransportDB.Var.V0);
		pb.addParam(TransportDB.Var.Lexit);
		pb.addParam(TransportDB.Var.p0_exit);
		// One parameter name, two labels: in 3D the boundary's ends are outer edges, elsewhere end
		// points.
		if (ac.getNSDims() == 3) {
			pb.addParam(TransportDB.Res.ConstrainEndPointsToZero.name(), new BooleanSpec(TransportDB.Res.ConstrainOuterEdgesToZero.descr()));
		} else {
			pb.addParam(TransportDB.Res.ConstrainEndPointsToZero.name(), new BooleanSpec(TransportDB.Res.ConstrainEndPointsToZero.descr()));
		}
		if (ac.getNSDims() == 2 && !ac.isAxisymmetric()) pb.addParam(TransportDB.Var.Dzexit);
	}

	public void defineOptions(PropertyBuilder pb, final AppContext ac) {
		final String boundaryCondition = TransportDB.Res.BoundaryCondition.name();
		// The five base outlet conditions, names in the first row and descriptions in the second,
		// in matching order.
		pb.addAllowedValues(boundaryCondition, new String[][] {
				{TransportDB.Res.PressureNoViscousStress.name(), TransportDB.Res.Pressure.name(), TransportDB.Res.Velocity.name(), TransportDB.Res.NoViscousStress.name(), TransportDB.Res.NormalStress.name()},
				{TransportDB.Res.PressureNoViscousStress.descr(), TransportDB.Res.Pressure.descr(), TransportDB.Res.Velocity.descr(), TransportDB.Res.NoViscousStress.descr(), TransportDB.Res.NormalStress.descr()}});
		// the laminar outflow profile is only defined without a turbulence model
		if (isTurbulenceOff(ac)) {
			// A second call on the same parameter, made only without a turbulence model, for
			// LaminarOutflow.
			pb.addAllowedValues(boundaryCondition, new String[][] {{TransportDB.Res.LaminarOutflow.name()}, {TransportDB.Res.LaminarOutflow.descr()}});
		}
		pb.addAllowedValues(TransportDB.Res.ComponentWise.name(), new String[][] {
				{TransportDB.Res.VelocityFieldComponentWise.name(), TransportDB.Res.NormalOutflowVelocity.name()},
				{TransportDB.Res.VelocityFieldComponentWise.descr(), TransportDB.Res.NormalOutflowVelocity.descr()}});
		pb.addAllowedValues(TransportDB.Res.LaminarOutflowOption.name(), new String[][] {
				{TransportDB.Var.Uav.name(), TransportDB.Var.V0.name(), TransportDB.Var.p0_exit.name()},
				{TransportDB.Var.Uav.descr(), TransportDB.Var.V0.descr(), TransportDB.Var.p0_exit.descr()}});
	}

	protected boolean hasShallowChannel(AppContext ac) {
		// Looks up the shallow channel tag among the tags of the application mode's property.
		return ListUtil.contains(ac.getModelApplMode().prop().tags(), TransportDB.Res.ShallowChannelProperty.name());
	}

	protected boolean hasShallowChannelOutOfPlane(AppContext ac) {
		return ListUtil.contains(ac.getModelApplMode().prop().tags(), TransportDB.Res.ShallowChannelOutOfPlaneProperty.name());
	}

	/** Fans, grilles and vacuum pumps are offered for laminar flow, as on inlets (FanPressureSettings). */
	protected boolean supportsFanConditions(AppContext ac) {
		// Fan-type conditions follow exactly the same rule as the laminar outflow choice.
		return isTurbulenceOff(ac);
	}

	protected boolean isTurbulenceOff(AppContext ac) {
		// A missing turbulence property counts as no turbulence, and the null test short-circuits
		// before the model property is read. Otherwise only a model type of None counts.
		return ac.getProp(TransportDB.Res.TurbulenceProperty.name()) == null || ac.getModelApplProp(TransportDB.Res.TurbulenceProperty.name()).getString(TransportDB.Res.TurbulenceModelType.name()).equals(TransportDB.Res.None.name());
	}
}
