/*
 * Defines a domain feature for the mixture model that reads the model's application properties to
 * decide which quantities and hooks take part. getModelHooks always contributes velocity, pressure
 * and dispersed volume fraction makers plus the mixture, dispersed-phase and stabilization hooks.
 * It adds number density, slip velocity or RANS turbulence pieces only when the matching property
 * is set. getPhysicsHooks repeats only the turbulence branch. A PressureFieldUpdateHook runs once
 * after creation and is also registered after the inherited event handlers.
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
import com.zentaria.transport.equations.MultiphaseEquationBuilder;
import com.zentaria.transport.features.boundary.RansTurbulence;
import com.zentaria.transport.physics.boundary.TurbulenceHook;
import com.zentaria.transport.dispersed.DispersedPhaseVariables;
import com.zentaria.transport.physics.boundary.multiphase.MixtureModelHook;
import com.zentaria.transport.physics.boundary.multiphase.SlipVelocityHook;
import com.zentaria.transport.util.PressureFieldUpdateHook;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.transport.util.TransportExpressions;
import com.zentaria.util.license.LicenseType;
import com.zentaria.util.methods.ArrayMethods;

import java.util.Vector;

public class MixtureFeature extends DomainFeatureImpl implements FeatureContributor {
   public MixtureFeature(AppContext ac) {
      super(TransportDB.Res.MixtureProperties.name(), TransportDB.Res.MixtureProperties.descr(), TransportDB.Res.MixtureProperties.shortName(), ac);
   }

   /**
    * Builds the list in a fixed order: the three core quantity makers first, then the optional
    * groups, then the unconditional hooks. For example, with slip model SchillerNaumann and RANS
    * turbulence but no interfacial area, the result holds 3 + 2 + 4 + 3 = 12 hooks.
    */
   public ModelHook[] getModelHooks(PhysicsFeature df, AppContext ac) {
      Vector quantities = new Vector();
      quantities.add(new VectorShlagMaker(PhysicalQuantityID.VELOCITY, ac, false));
      quantities.add(new ScalarQuantityMaker(PhysicalQuantityID.PRESSURE, ac));
      quantities.add(new ScalarQuantityMaker(PhysicalQuantityID.DISPERSEDPHASEVOLUMEFRACTION, ac));
      // "1" means the interfacial area is solved for
      if (ac.getModelApplProp(TransportDB.Res.SolveForInterfacialArea.name()).getString(TransportDB.Res.SolveForInterfacialArea.name()).equals("1")) {
         // Any other stored value, including "0", leaves number density out of the model.
         quantities.add(new ScalarQuantityMaker(PhysicalQuantityID.NUMBERDENSITY, ac));
      }

      // Slip velocity becomes a separate unknown only for the SchillerNaumann choice; every other
      // slip model contributes neither the quantity nor SlipVelocityHook.
      if (ac.getModelApplProp(TransportDB.Res.SlipModel.name()).getString(TransportDB.Res.SlipModel.name()).equals(TransportDB.Res.SchillerNaumann.name())) {
         quantities.add(new ScalarQuantityMaker(PhysicalQuantityID.SLIPVELOCITY, ac));
         quantities.add(new SlipVelocityHook());
      }

      // The model type is read from the TurbulenceProperty group; RANS adds both turbulence
      // scalars and both turbulence hooks.
      if (ac.getModelApplProp(TransportDB.Res.TurbulenceProperty.name()).getString(TransportDB.Res.TurbulenceModelType.name()).equals(TransportDB.Res.RANS.name())) {
         quantities.add(new ScalarQuantityMaker(PhysicalQuantityID.TURBULENTKINETICENERGY, ac));
         quantities.add(new ScalarQuantityMaker(PhysicalQuantityID.TURBULENTDISSIPATIONRATE, ac));
         quantities.add(new TurbulenceHook());
         quantities.add(new RansTurbulence());
      }

      // These three are added whatever the options are, so they always come after every optional
      // entry.
      quantities.add(new MixtureModelHook());
      quantities.add(new DispersedPhaseVariables());
      quantities.add(new SystemStabilization(ac, true));
      // The raw Vector is converted with a typed array so that the cast to ModelHook[] holds;
      // every element added above must therefore be a ModelHook.
      return (ModelHook[])quantities.toArray(new ModelHook[quantities.size()]);
   }

   /**
    * Returns a fresh array on each call. Only the turbulence condition of getModelHooks is
    * repeated here, so the slip and interfacial area options change the model hooks but not the
    * physics hooks.
    */
   public PhysicsHook[] getPhysicsHooks(PhysicsFeature df, AppContext ac) {
      if (ac.getModelApplProp(TransportDB.Res.TurbulenceProperty.name()).getString(TransportDB.Res.TurbulenceModelType.name()).equals(TransportDB.Res.RANS.name())) {
         PhysicsHook[] constraints = new PhysicsHook[]{new MixtureModelHook(), new TurbulenceHook(), new RansTurbulence(), new SystemStabilization(ac, true)};
         return constraints;
      } else {
         PhysicsHook[] constraints = new PhysicsHook[]{new MixtureModelHook(), new SystemStabilization(ac, true)};
         return constraints;
      }
   }

   /**
    * Only the model's highest space dimension is reported, so the feature applies to the
    * full-dimension domains rather than to boundaries.
    */
   public int[] getDimensions(AppContext ac, int geomRep) {
      return new int[]{ac.getSDimMax()};
   }

   public LicenseType[] licenseRequirements() {
      return new LicenseType[0];
   }

   /**
    * A Field rejected by TransportExpressions.isAllowedForTurbulence is not solved for; other
    * entities, and fields it accepts, fall through to the inherited rule. The cast of applMode to
    * AppContext runs only when variable is a Field, so applMode must be an AppContext in that
    * case.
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
    * Declares density and viscosity for the continuous phase and for the dispersed phase, each
    * tagged with its phase, with no resource databases attached.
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
    * Material links cover both phases; MixtureModelHook and TurbulenceHook are listed here
    * regardless of the turbulence setting.
    */
   protected FeatureHook[] getFeatureHooks() {
      return new FeatureHook[]{new MixtureModelHook(), new MaterialLink(TransportDB.Res.ContinuousPhase), new MaterialLink(TransportDB.Res.DispersedPhase), new TurbulenceHook()};
   }

   /**
    * Appends a PressureFieldUpdateHook for the given physics feature after the inherited handlers,
    * keeping their order.
    */
   @Override
   protected EventHandler[] getEventHandlers(AppContext ac, PhysicsFeature pfeature) {
      PressureFieldUpdateHook pufh = new PressureFieldUpdateHook(pfeature);
      EventHandler[] superHandlers = super.getEventHandlers(ac, pfeature);
      EventHandler[] handlers = (EventHandler[])ArrayMethods.concat(new EventHandler[][]{superHandlers, {pufh}});
      return handlers;
   }

   /**
    * The inherited initialization runs first, then the pressure field update is applied once
    * immediately.
    */
   @Override
   public void postCreateInit(PhysicsFeature feature) {
      super.postCreateInit(feature);
      (new PressureFieldUpdateHook(feature)).doHook();
   }

   /**
    * Suggests the CFD mesh table for the feature's selection: NORMAL size when RANS turbulence is
    * active, COARSE otherwise.
    */
   public IAutoMeshSuggestion getAutoMeshSuggestion(PhysicsFeature pfeature, IApplMode applMode) {
      AppContext ac = (AppContext)applMode;
      // The null check on the property comes first and short-circuits, so a model without a
      // TurbulenceProperty is treated as non-turbulent without reaching the string lookup.
      boolean turbulence = ac.getProp(TransportDB.Res.TurbulenceProperty.name()) != null && ac.getModelApplProp(TransportDB.Res.TurbulenceProperty.name()).getString(TransportDB.Res.TurbulenceModelType.name()).equals(TransportDB.Res.RANS.name());
      AutoMeshSuggestion suggestion = new AutoMeshSuggestion();
      if (turbulence) {
         suggestion.addPreferredTable(pfeature.selection(), HAutoTable.PredefinedTables.CFD, HAutoTable.Size.NORMAL);
      } else {
         suggestion.addPreferredTable(pfeature.selection(), HAutoTable.PredefinedTables.CFD, HAutoTable.Size.COARSE);
      }

      return suggestion;
   }

   public EquationDisplay createEquationDisplay(StudyFeature studyFeature, PhysicsFeature physicsFeature, AppContext appContext) {
      return new MultiphaseEquationBuilder(appContext, studyFeature, true);
   }
}
