/*
 * Defines a domain feature for a two-velocity dispersed flow model, with a second velocity field
 * for the dispersed phase beside velocity, pressure and volume fraction. Unlike the mixture
 * feature, its hook lists are fixed and read no options. Compared with the model hooks, the
 * physics hooks add MetricTensorAssign and SolidPressureFeature and drop PhaseQuantityHook. After
 * creation it runs a pressure field update once, and it registers a DispersedPhaseListener so that
 * dispersed phase changes call updateParams on the physics feature.
 */
package com.zentaria.transport.features.stabilization;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureContributor;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.domain.DomainFeatureImpl;
import com.zentaria.applapi.events.EventHandler;
import com.zentaria.applapi.quantities.ScalarQuantityMaker;
import com.zentaria.applapi.util.MaterialLink;
import com.zentaria.applapi.util.MaterialVariable;
import com.zentaria.model.analysis.IAnalysisOperation;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.automodeling.AutoMeshSuggestion;
import com.zentaria.model.automodeling.IAutoMeshSuggestion;
import com.zentaria.model.internal.Field;
import com.zentaria.model.internal.ModelEntity;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.operations.HAutoTable;
import com.zentaria.physics.makers.VectorShlagMaker;
import com.zentaria.transport.equations.TwoPhaseEquations;
import com.zentaria.transport.boundary.MetricTensorAssign;
import com.zentaria.transport.dispersed.DispersedPhysics;
import com.zentaria.transport.physics.boundary.multiphase.PhaseQuantityHook;
import com.zentaria.transport.util.PressureFieldUpdateHook;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.transport.util.TransportExpressions;
import com.zentaria.util.license.LicenseType;
import com.zentaria.util.methods.ArrayMethods;

import java.util.Vector;

public class PhaseFeature extends DomainFeatureImpl implements FeatureContributor {
   public PhaseFeature(AppContext ac) {
      super(TransportDB.Res.PhaseProperties.name(), TransportDB.Res.PhaseProperties.descr(), TransportDB.Res.PhaseProperties.shortName(), ac);
   }

   /**
    * Returns eight entries in a fixed order: two velocity makers, pressure, volume fraction, then
    * four hooks.
    */
   public ModelHook[] getModelHooks(PhysicsFeature df, AppContext ac) {
      Vector quantities = new Vector();
      // Both velocity makers use the same quantity id, so only the "d" suffix on the secondary one
      // keeps the two field names apart.
      quantities.add(new VectorShlagMaker(PhysicalQuantityID.VELOCITY, ac, false));
      // dispersed phase velocity field, named with a "d" suffix
      quantities.add(new VectorShlagMaker(PhysicalQuantityID.VELOCITY, ac, VectorShlagMaker.VECTOR_TYPE.SECONDARY, PhysicalQuantityID.VELOCITY.fieldName() + "d"));
      quantities.add(new ScalarQuantityMaker(PhysicalQuantityID.PRESSURE, ac));
      quantities.add(new ScalarQuantityMaker(PhysicalQuantityID.DISPERSEDPHASEVOLUMEFRACTION, ac));
      quantities.add(new DispersedPhysics());
      quantities.add(new PhaseQuantityHook());
      quantities.add(new StabilizationFeature2());
      quantities.add(new PhaseCouplingTerms());
      return (ModelHook[])quantities.toArray(new ModelHook[quantities.size()]);
   }

   public PhysicsHook[] getPhysicsHooks(PhysicsFeature df, AppContext ac) {
      // Five hooks in a fixed order, with a new array built on each call.
      PhysicsHook[] constraints = new PhysicsHook[]{new DispersedPhysics(), new StabilizationFeature2(), new MetricTensorAssign(), new PhaseCouplingTerms(), new SolidPressureFeature()};
      return constraints;
   }

   /**
    * Domain level only: the model's maximum space dimension is the single dimension reported.
    */
   public int[] getDimensions(AppContext ac, int geomRep) {
      return new int[]{ac.getSDimMax()};
   }

   public LicenseType[] licenseRequirements() {
      return new LicenseType[0];
   }

   /**
    * This is the same rule as the mixture feature: a Field rejected by isAllowedForTurbulence is
    * not solved for. applMode must be an AppContext whenever variable is a Field, because the cast
    * runs only then.
    */
   @Override
   public boolean solveFor(IAnalysisOperation study, IApplMode applMode, ModelEntity variable) {
      if (variable instanceof Field && !TransportExpressions.isAllowedForTurbulence((AppContext)applMode, (Field)variable, study)) {
         return false;
      } else {
         return super.solveFor(study, applMode, variable);
      }
   }

   /**
    * Four material variables, density and viscosity for each of the continuous and dispersed
    * phases, each with an empty resource database list.
    */
   public MaterialVariable[] getVariableGroups() {
      MaterialVariable rhoc = new MaterialVariable(TransportDB.Var.rhoc, new ResourceDataBase[0]);
      rhoc.setPhase(TransportDB.Res.ContinuousPhase);
      MaterialVariable muc = new MaterialVariable(TransportDB.Var.muc, new ResourceDataBase[0]);
      muc.setPhase(TransportDB.Res.ContinuousPhase);
      MaterialVariable rhod = new MaterialVariable(TransportDB.Var.rhod, new ResourceDataBase[0]);
      rhod.setPhase(TransportDB.Res.DispersedPhase);
      MaterialVariable mud = new MaterialVariable(TransportDB.Var.mud, new ResourceDataBase[0]);
      mud.setPhase(TransportDB.Res.DispersedPhase);
      return new MaterialVariable[]{rhoc, muc, rhod, mud};
   }

   protected FeatureContributor[] getContributors() {
      return new FeatureContributor[]{this};
   }

   /**
    * Material links cover both phases; PhasePropertyHook and SolidPressureFeature also act as
    * feature hooks.
    */
   protected FeatureHook[] getFeatureHooks() {
      return new FeatureHook[]{new DispersedPhysics(), new MaterialLink(TransportDB.Res.ContinuousPhase), new MaterialLink(TransportDB.Res.DispersedPhase), new PhasePropertyHook(), new SolidPressureFeature()};
   }

   /**
    * Adds a DispersedPhaseListener bound to this physics feature after the inherited handlers;
    * this is how dispersed phase changes reach updateParams.
    */
   @Override
   protected EventHandler[] getEventHandlers(AppContext ac, PhysicsFeature pfeature) {
      DispersedPhaseListener dpl = new DispersedPhaseListener(pfeature);
      EventHandler[] superHandlers = super.getEventHandlers(ac, pfeature);
      EventHandler[] handlers = (EventHandler[])ArrayMethods.concat(new EventHandler[][]{superHandlers, {dpl}});
      return handlers;
   }

   /**
    * Parent initialization must finish before the pressure field update runs once.
    */
   @Override
   public void postCreateInit(PhysicsFeature feature) {
      super.postCreateInit(feature);
      (new PressureFieldUpdateHook(feature)).doHook();
   }

   /**
    * Always suggests the NORMAL-size CFD table for the feature's selection, with no option checks.
    */
   public IAutoMeshSuggestion getAutoMeshSuggestion(PhysicsFeature pfeature, IApplMode applMode) {
      AutoMeshSuggestion suggestion = new AutoMeshSuggestion();
      suggestion.addPreferredTable(pfeature.selection(), HAutoTable.PredefinedTables.CFD, HAutoTable.Size.NORMAL);
      return suggestion;
   }

   public EquationDisplay createEquationDisplay(StudyFeature studyFeature, PhysicsFeature physicsFeature, AppContext appContext) {
      return new TwoPhaseEquations(appContext, studyFeature, true);
   }
}
