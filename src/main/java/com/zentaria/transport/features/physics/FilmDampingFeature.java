/*
 * Builds the film damping physics: the node itself adds the film pressure variable pf over its
 * selection, and getSubFeatures creates its child nodes. There are six children: fluid film
 * properties, border, inlet, outlet, wall and symmetry. Each is an inline subclass that returns a
 * dimension one lower than its base class, and several replace model hooks so that ZeroPressure
 * assigns pf through VariableAssignment. The node returns itself as its only model hook, so
 * defineEquations runs when the model is assembled, while its physics and feature hooks are empty.
 * getOverwrittenBy names the film properties and border children.
 */
package com.zentaria.transport.features.physics;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.util.MaterialQuantity;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.FrameType;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.boundary.VariableConstraint;
import com.zentaria.transport.boundary2.ElongationBoundary;
import com.zentaria.transport.boundary.film.FilmBoundary;
import com.zentaria.transport.boundary2.FluidFlow;
import com.zentaria.transport.boundary.film.VelocityBoundary;
import com.zentaria.transport.boundary2.WallHeightBoundary;
import com.zentaria.transport.util.ReDB;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.license.LicenseType;

import java.util.Vector;

/**
 * Implementation of Reynolds Equation for thin media.
 * Contains tree node containing pressure boundary conditions.
 */
public class FilmDampingFeature extends ApplFeatureImpl implements ModelHook {

   /**
    * Initialised to true and never reassigned here, so every child is built with true.
    */
   private boolean enabled = true;

   /**
	* Create new Film Damping Feature.
	*/
   public FilmDampingFeature(AppContext context) {
	  super(TransportDB.Res.FilmDamping, context);
   }

   @Override
   public final IApplFeature.Type getType() {
	  return IApplFeature.Type.CONTRIBUTING;
   }

   /**
	* Creates the child nodes: fluid film properties, border, inlet, outlet, wall and symmetry.
	*
	* @see FluidFilmProperties
	*/
   @Override
   public ApplFeatureImpl[] getSubFeatures(final AppContext context) {
	  // The order of add calls below fixes the order of the returned child array.
	  Vector<ApplFeatureImpl> children = new Vector<ApplFeatureImpl>();
	  // This film properties child works one dimension below its base, which uses getSDimMax().
	  // Its model hooks omit the base DependentVariable for pressure, because pf is added by this
	  // node's defineEquations.
	  children.add(new FluidFilmProperties(context, enabled) {
		 @Override
		 public int[] getDimensions(AppContext context, int geomRep) {
			return new int[]{context.getSDimMax() - 1};
		 }

		 @Override
		 public ModelHook[] getModelHooks(PhysicsFeature feat, AppContext context) {
			Vector<ModelHook> v = new Vector<ModelHook>();
			// The second argument false matches the lubricated value that the base class fixes.
			v.add(new FluidFlow(enabled, false));
			v.add(new WallHeightBoundary());
			v.add(new FilmBoundary());
			return v.toArray(new ModelHook[0]);
		 }

		 @Override
		 public MaterialQuantity[] getPropertyDefinitions() {
			// Declares only mure as a material quantity, replacing the density and dynamic
			// viscosity declared by the base.
			MaterialQuantity mue = new MaterialQuantity(ReDB.Var.mure, new ResourceDataBase[0]);
			return new MaterialQuantity[]{mue};
		 }

		 @Override
		 public PhysicsHook[] getPhysicsHooks(PhysicsFeature feat, AppContext context) {
			Vector<PhysicsHook> pv = new Vector<PhysicsHook>();
			// Keeps the six base physics hooks in their order and appends FilmBoundary, giving
			// seven.
			for (PhysicsHook hook : super.getPhysicsHooks(feat, context)) {
			   pv.add(hook);
			}
			pv.add(new FilmBoundary());
			return pv.toArray(new PhysicsHook[0]);
		 }

		 @Override
		 public void setDefaults(PropertyBuilder viscBuilder, AppContext context) {
			// Only mure gets a default here; the base defaults for mu and rho, which depend on the
			// equation type, are not applied because super is not called.
			viscBuilder.setDefault(ReDB.Var.mure.name(), "2e-5[Pa*s]");
		 }

		 public FrameType frameType(AppContext context) {
			return FrameType.spatial;
		 }
	  });
	  // The boundary node containing the boundary conditions to consider at the borders.
	  children.add(new BorderFeature(context, enabled) {
		 @Override
		 public int[] getDimensions(AppContext context, int geomRep) {
			return new int[]{context.getSDimMax() - 2};
		 }

		 @Override
		 public ModelHook[] getModelHooks(PhysicsFeature feat, AppContext context) {
			// getPhysicsHooks is not overridden, so the base BorderFeature still supplies physics
			// hooks, while model hooks come from this list.
			Vector<ModelHook> v = new Vector<ModelHook>();
			// adds the boundries defining the variabes
			if (feat.getString(ReDB.Res.BorderCondition.name()).equals(TransportDB.Res.Pressure.name())) {
			   v.add(new VariableConstraint(ReDB.Var.pf0));
			} else if (feat.getString(ReDB.Res.BorderCondition.name()).equals(ReDB.Res.ZeroPressure.name())) {
			   // ZeroPressure assigns and constrains pf through VariableAssignment instead of the
			   // base QuantityConstraint on the pressure quantity.
			   v.add(new VariableAssignment(ReDB.Var.pf));
			} else if (feat.getString(ReDB.Res.BorderCondition.name()).equals(ReDB.Res.BorderFlow.name())) {
			   v.add(new ElongationBoundary(enabled));
			}
			// returns the created boundries
			return v.toArray(new ModelHook[0]);
		 }
	  });
	  // Create boundary node used to define an inlet or oulet.
	  children.add(new InletOutletFeature(context, false) {
		 @Override
		 public int[] getDimensions(AppContext context, int geomRep) {
			return new int[]{context.getSDimMax() - 2};
		 }

		 @Override
		 public ModelHook[] getModelHooks(PhysicsFeature feat, AppContext context) {
			ModelHook[] boundaries = new ModelHook[0];
			if (feat.getParamValue(condition.name()).getString().equals(TransportDB.Res.Pressure.name())) {
			   boundaries = new ModelHook[]{new VariableConstraint(ReDB.Var.pf0)};
			} else if (feat.getParamValue(condition.name()).getString().equals(ReDB.Res.ZeroPressure.name())) {
			   // As in the border child, ZeroPressure goes through VariableAssignment on pf rather
			   // than the base QuantityConstraint.
			   boundaries = new ModelHook[]{new VariableAssignment(ReDB.Var.pf)};
			} else if (feat.getParamValue(condition.name()).getString().equals(velocityType.name())) {
			   boundaries = new ModelHook[]{new VelocityBoundary(inflowVariable, outlet)};
			}
			return boundaries;
		 }
	  });

	  // This is the outlet child, with the same override; the inherited fields now hold the outlet
	  // condition, U0out and the outflow velocity option.
	  children.add(new InletOutletFeature(context, true) {
		 @Override
		 public int[] getDimensions(AppContext context, int geomRep) {
			return new int[]{context.getSDimMax() - 2};
		 }

		 @Override
		 public ModelHook[] getModelHooks(PhysicsFeature feat, AppContext context) {
			ModelHook[] boundaries = new ModelHook[0];
			if (feat.getParamValue(condition.name()).getString().equals(TransportDB.Res.Pressure.name())) {
			   boundaries = new ModelHook[]{new VariableConstraint(ReDB.Var.pf0)};
			} else if (feat.getParamValue(condition.name()).getString().equals(ReDB.Res.ZeroPressure.name())) {
			   boundaries = new ModelHook[]{new VariableAssignment(ReDB.Var.pf)};
			} else if (feat.getParamValue(condition.name()).getString().equals(velocityType.name())) {
			   boundaries = new ModelHook[]{new VelocityBoundary(inflowVariable, outlet)};
			}
			return boundaries;
		 }
	  });

	  // Wall and symmetry children change only their dimension, to two below the maximum.
	  children.add(new WallFeature(context) {
		 @Override
		 public int[] getDimensions(AppContext context, int geomRep) {
			return new int[]{context.getSDimMax() - 2};
		 }
	  });

	  children.add(new SymmetryFeature(context) {
		 @Override
		 public int[] getDimensions(AppContext context, int geomRep) {
			return new int[]{context.getSDimMax() - 2};
		 }
	  });

	  return children.toArray(new ApplFeatureImpl[0]);
   }


   @Override
   public String[] getOverwrittenBy(IApplMode mode, final int structureDim) {
	  // Both names match children created in getSubFeatures, the film properties node and the
	  // border node.
	  return new String[]{ReDB.Res.FluidFilmProperties.name(), ReDB.Res.Border.name()};
   }

   public String[] getSymbolIcon(PhysicsFeature feature) {
	  return new String[]{"bcsymb_sme_roller.png"};
   }

   @Override
   public LicenseType[] licenseRequirements() {
	  // Unlike its children, which return an empty array, this node requires the FILM_DAMPING
	  // license.
	  return new LicenseType[]{LicenseType.FILM_DAMPING};
   }

   @Override
   public DomainType[] getDomainTypes(int s, AppContext context) {
	  return new DomainType[]{DomainType.FILM};
   }


   @Override
   protected int[] getDimensions(AppContext ctx, int r) {
	  // The node itself acts one dimension below the maximum, the same level at which its film
	  // properties child works.
	  return new int[]{ctx.getSDimMax() - 1};
   }

   @Override
   public ModelHook[] getModelHooks(PhysicsFeature feat, AppContext context) {
	  // Returning itself as the model hook is what makes defineEquations and finish below run for
	  // this node.
	  return new ModelHook[]{this};
   }

   public FrameType frameType(AppContext context) {
	  return FrameType.spatial;
   }

   @Override
   public void finish(Appl2Model theModel, AppContext ctx, PhysicsFeature thePhysics) {
   }

   @Override
   public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext ctx) {
	  return new PhysicsHook[]{};
   }

   @Override
   protected FeatureHook[] getFeatureHooks() {
	  return new FeatureHook[0];
   }

   /**
	* Add pressure variable to model.
	*/
   @Override
   public void defineEquations(Appl2Model theModel, AppContext ctx, PhysicsFeature feat) {
	  // The mesh frame keys the variable info, while the variable reference uses the frame that
	  // the context reports for the model geometry.
	  int meshFrame = theModel.getMeshFrame();
	  VariableRef varRef = new VariableRef(ctx.getFrame(theModel.getGeometry()), ReDB.Var.pf.name());
	  VariableInfo varInfo = theModel.variableInfo(meshFrame).id(ReDB.Var.pf.id()).
				 description(ReDB.Var.pf.id().descr());
	  // pf is created only on the entities selected by this feature.
	  theModel.addVariable(varRef, feat.selection(), varInfo);
   }
}
