/*
 * Supplies the material side of the film: it registers density and dynamic viscosity as material
 * quantities and sets their defaults according to the model's EquationType property. getModelHooks
 * makes pressure a dependent variable alongside the film flow and wall height hooks.
 * getPhysicsHooks and getFeatureHooks add ambient pressure, wall movement, rarefaction and flux
 * hooks. The thinFilm flag from the constructor is passed to FluidFlow, WallMovement, WallFlux and
 * PressureFlux, and it decides whether the dxwall variable is defined; lubricated stays false.
 */
package com.zentaria.transport.features.physics;

import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PropertyContributor;
import com.zentaria.applapi.PropertySource;
import com.zentaria.applapi.material.MaterialFeature;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.quantity.DependentVariable;
import com.zentaria.applapi.util.MaterialQuantity;
import com.zentaria.applapi.util.VariableDefinition;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.AppContext;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.boundary2.AmbientPressure;
import com.zentaria.transport.boundary2.FluidFlow;
import com.zentaria.transport.boundary.film.PressureFlux;
import com.zentaria.transport.boundary2.RarefactionBoundary;
import com.zentaria.transport.boundary2.WallFlux;
import com.zentaria.transport.boundary2.WallHeightBoundary;
import com.zentaria.transport.boundary2.WallMovement;
import com.zentaria.transport.boundary.condition.FilmPressureEquations;
import com.zentaria.transport.util.ReDB;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

import java.util.Vector;

/**
 * The film damping properties define the physical properties of a damping film.
 */
public class FluidFilmProperties extends MaterialFeature implements PropertyContributor, PropertySource, FeatureHook {

   /**
    * Boxed, but always assigned from a primitive in the constructor, so the unboxing in
    * getFeatureHooks cannot meet null.
    */
   private Boolean thinFilm;
   /**
    * Fixed to false in the constructor and passed as the second FluidFlow argument.
    */
   private Boolean lubricated;

   /**
	* The film damping properties define the physical properties of a damping film.
	*
	* @param ctx      The application context (given by default factory implementation).
	* @param enableLS enables the wall movement variables
	*/
   public FluidFilmProperties(AppContext ctx, boolean enableLS) throws FlException {
	  super(ReDB.Res.FluidFilmProperties.name(), ReDB.Res.FluidFilmProperties.descr(),
					ReDB.Res.FluidFilmProperties.shortName(), ctx);
	  thinFilm = enableLS;
	  lubricated = false;
   }

   public PropertyContributor[] getContributors() {
	  // The feature registers itself as its only property contributor.
	  return new PropertyContributor[]{this};
   }

   @Override
   public int[] getDimensions(AppContext context, int geomRep) {
	  // Works at the full highest dimension, whereas the border, inlet, outlet, wall and symmetry
	  // features work below it.
	  return new int[]{context.getSDimMax()};
   }

   /**
	* Defines the pressure as dependent variable together with the film flow.
	*
	* @see FluidFlow
	* @see WallHeightBoundary
	*/
   @Override
   public ModelHook[] getModelHooks(PhysicsFeature feat, AppContext context) {
	  // DependentVariable makes pressure an unknown of the model; FluidFlow receives both flags,
	  // and WallHeightBoundary takes none.
	  return new ModelHook[]{new DependentVariable(PhysicalQuantityID.PRESSURE, context),
								 new FluidFlow(thinFilm, lubricated), new WallHeightBoundary()};
   }

   @Override
   public PhysicsHook[] getPhysicsHooks(PhysicsFeature feat, AppContext context) {
	  // Always six physics hooks; only WallMovement, WallFlux, PressureFlux and FluidFlow vary
	  // with thinFilm.
	  return new PhysicsHook[]{
				 new FluidFlow(thinFilm, lubricated),
				 new AmbientPressure(),
				 new WallMovement(thinFilm),
				 new RarefactionBoundary(),
				 new WallFlux(thinFilm),
				 new PressureFlux(thinFilm)
	  };
   }

   public MaterialQuantity[] getPropertyDefinitions() {
	  MaterialQuantity density = new MaterialQuantity(PhysicalQuantityID.DENSITY, new ResourceDataBase[0]);
	  MaterialQuantity visc = new MaterialQuantity(PhysicalQuantityID.DYNAMICVISCOSITY, new ResourceDataBase[0]);

	  return new MaterialQuantity[]{density, visc};
   }

   public VariableDefinition[] createAuxiliaryVariables() {
	  return new VariableDefinition[]{};
   }

   @Override
   public FeatureHook[] getFeatureHooks() {
	  Vector<FeatureHook> v = new Vector<FeatureHook>();
	  v.add(new AmbientPressure());
	  v.add(new WallMovement(thinFilm));

	  if (thinFilm) {
		 // dxwall is defined only for thin films, with three components that each default to "0"
		 // and the Off resource attached.
		 VariableDefinition wallMvmt = new VariableDefinition(ReDB.Var.dxwall, new String[][]{{"0"}, {"0"}, {"0"}});
		 wallMvmt.setResources(new ResourceDataBase[]{ReDB.Res.Off});
		 v.add(wallMvmt);
	  }
	  v.add(new RarefactionBoundary());
	  // The feature adds itself among its own feature hooks, between RarefactionBoundary and
	  // WallHeightBoundary.
	  v.add(this);
	  v.add(new WallHeightBoundary());
	  return v.toArray(new FeatureHook[v.size()]);
   }

   @Override
   public LicenseType[] licenseRequirements() {
	  return new LicenseType[]{};
   }

   @Override
   public void defineDependencies(PropertyBuilder r, AppContext ctx) {
   }

   @Override
   public void setDefaults(PropertyBuilder viscBuilder, AppContext ctx) {
	  // Reads EquationType from the model properties. For ModifiedReynoldsEquation only mu is
	  // defaulted (2e-5 Pa*s) and rho is left unset; every other equation type gets water values
	  // for both.
	  if (ctx.getModelApplProp(ReDB.Res.EquationType.name()).getString(ReDB.Res.EquationType.name()).
				 equals(ReDB.Res.ModifiedReynoldsEquation.name())) {
		 viscBuilder.setDefault(TransportDB.Var.mu.name(), "2e-5[Pa*s]");
	  } else {
		 // Default Water material values
		 viscBuilder.setDefault(TransportDB.Var.mu.name(), "1e-3[Pa*s]");
		 viscBuilder.setDefault(TransportDB.Var.rho.name(), "1e3[kg/m^3]");
	  }
   }

   @Override
   public void defineGroups(PropertyBuilder r, AppContext ctx) {
   }

   @Override
   public void defineParameters(PropertyBuilder r, AppContext ctx) {
   }

   @Override
   public void defineOptions(PropertyBuilder r, AppContext ctx) {
   }

   @Override
   public EquationDisplay createEquationDisplay(StudyFeature theStudy, PhysicsFeature thePhysics, AppContext ctx) {
	  // The same pressure equation display is returned regardless of thinFilm.
	  return new FilmPressureEquations(theStudy, thePhysics, ctx);
   }
}
