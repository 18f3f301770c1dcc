/*
 * Builds the flow setup for a domain feature by splitting its selection into entities not covered
 * by an active porous-matrix feature (index 0) and entities that are (index 1). The split is
 * recomputed in each method that needs it, so each call sees the porous features active at that
 * moment. The non-porous part gets free-flow treatment, mesh suggestions and a porosity of one,
 * while the porous part goes to a selection adapter. Model hooks also add velocity and pressure
 * field makers, and the feature hooks are adjusted so that viscosity and density come from the
 * fluid material.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.MultiphysicsDomainFeature;
import com.zentaria.applapi.MultiphysicsMode;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.makers.ScalarFieldMaker;
import com.zentaria.applapi.util.FeatureFrame;
import com.zentaria.applapi.util.MaterialFeatureHook;
import com.zentaria.applapi.util.MaterialPropertyHook;
import com.zentaria.applapi.util.SelectionUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.analysis.IAnalysisOperation;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.automodeling.AutoMeshSuggestion;
import com.zentaria.model.automodeling.IAutoMeshSuggestion;
import com.zentaria.model.internal.Field;
import com.zentaria.model.internal.ModelEntity;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.operations.HAutoTable;
import com.zentaria.physics.makers.VectorShlagMaker;
import com.zentaria.transport.flow.domain.FreeFlowDomain;
import com.zentaria.transport.boundary.SelectionFeatureAdapter;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.transport.util.TransportExpressions;
import com.zentaria.util.license.LicenseType;
import com.zentaria.util.methods.ListUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class FluidProperties extends MultiphysicsDomainFeature
  implements PhysicsHook
{
  public FluidProperties(MultiphysicsMode multiphysics)
  {
    super(TransportDB.Res.FluidPropertiesFreePorous, multiphysics, new ApplFeatureImpl[] { new FluidPropertiesFeature(multiphysics) });
  }

  protected void fillModelHooks(PhysicsFeature feature, com.zentaria.applapi.AppContext appl, List<ModelHook> modelHooks)
  {
    // Clears the list first so that repeated calls replace the hooks instead of adding them twice.
    modelHooks.clear();
    Selection[] selections = splitSelection(feature, appl);

    boolean swirlFlow = false;
    // Swirl is read only for axisymmetric models; anywhere else it stays false. Only the exact
    // string "1" turns it on.
    if (appl.isAxisymmetric())
    {
      swirlFlow = appl.getModelApplProp(TransportDB.Res.SwirlFlow.name()).getString(TransportDB.Res.SwirlFlow.name()).equals("1");
    }

    // The swirl flag is passed to the velocity maker; see the axisymmetric check above.
    modelHooks.add(new VectorShlagMaker(PhysicalQuantityID.VELOCITY, appl, swirlFlow));

    modelHooks.add(new ScalarFieldMaker(PhysicalQuantityID.PRESSURE, appl));

    modelHooks.add(new FreeFlowDomain(selections[0]));

    modelHooks.add(new SelectionFeatureAdapter(selections[1]));
  }

  protected void adjustFeatureHooks(List<FeatureHook> featureHooks)
  {
    // ListUtil.ofType picks out the MaterialPropertyHook entries, and the raw cast is there only
    // to get a typed loop variable.
    for (MaterialPropertyHook fh : (Iterable<MaterialPropertyHook>) (Iterable)ListUtil.ofType(featureHooks, MaterialPropertyHook.class)) {
      if (fh.quantity().hasSameID(PhysicalQuantityID.DYNAMICVISCOSITY)) {
        // For viscosity the existing material list is replaced, so the fluid material becomes the
        // only source. For density the fluid material is added next to whatever sources were
        // already set.
        fh.setMaterials(new ResourceDataBase[0]);
        fh.addMaterial(TransportDB.Res.FluidMaterial);
      } else if (fh.quantity().hasSameID(PhysicalQuantityID.DENSITY)) {
        fh.addMaterial(TransportDB.Res.FluidMaterial);
      }
    }

    featureHooks.add(new MaterialFeatureHook(TransportDB.Res.FluidMaterial));
  }

  protected void fillPhysicsHooks(PhysicsFeature feature, com.zentaria.applapi.AppContext appl, List<PhysicsHook> physicsHooks)
  {
    physicsHooks.clear();
    Selection[] selections = splitSelection(feature, appl);

    physicsHooks.add(new FreeFlowDomain(selections[0]));

    physicsHooks.add(new SelectionFeatureAdapter(selections[1]));

    // Registers this feature itself so that its own defineVariables and solveFor take part next to
    // the two selection-based hooks.
    physicsHooks.add(this);
  }

  public LicenseType[] licenseRequirements()
  {
    return new LicenseType[0];
  }

  public void defineVariables(Appl2Model model, com.zentaria.applapi.AppContext appl, PhysicsFeature feature)
  {
    Selection[] selections = splitSelection(feature, appl);

    Expression one = new Expression("1");
    // Porosity epsilon_p is set to one only on the non-porous part, so porous entities get no
    // value from this line.
    model.defineVariable(TransportDB.Var.epsilon_p, one, selections[0], new Appl2Model.VarAssign[0]);

    Expression zero = new Expression("0");
    // Qbr is set to zero as a DEFAULT assignment over the whole feature selection, porous entities
    // included; MassSource registers the same variable.
    model.defineVariable(TransportDB.Var.Qbr, zero, feature.selection(), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.DEFAULT });
  }

  @Override
  public boolean solveFor(IAnalysisOperation operation, IApplMode applMode, ModelEntity entity)
  {
    // Only Field entities go through the turbulence check; any other entity goes straight to the
    // superclass.
    if ((entity instanceof Field))
    {
      if (!TransportExpressions.isAllowedForTurbulence((com.zentaria.applapi.AppContext)applMode, (Field)entity, operation)) {
        return false;
      }
    }
    return super.solveFor(operation, applMode, entity);
  }

  // Splits the feature selection into entities without (index 0) and with (index 1) an active porous matrix.
  private Selection[] splitSelection(PhysicsFeature feature, com.zentaria.applapi.AppContext appl) {
    Physics physics = appl.getModelApplMode();
    Selection selection = feature.selection();
    // Both results start as empty copies of the feature selection and are unlocked, so entities
    // can be added to them below.
    Selection porous = SelectionUtil.emptyCopy(selection);
    Selection nonPorous = SelectionUtil.emptyCopy(selection);
    porous.setLocked(false);
    nonPorous.setLocked(false);

    Vector<PhysicsFeature> pmFeatures = new Vector<PhysicsFeature>();

    // Collects only the active PorousMatrixProperties features, so an inactive porous feature
    // leaves its entities on the non-porous side.
    for (Iterator it = physics.feature().iterator(); it.hasNext(); ) { PhysicsFeature f = (PhysicsFeature)it.next();

      if (f.getApplfeatureID().equals(TransportDB.Res.PorousMatrixProperties.name()) && f.isActive()) {
        pmFeatures.add(f);
      }
    }

    if (!pmFeatures.isEmpty()) {
      // Entities are compared at the selection's input dimension. Example: with selection {1,2,3}
      // and one porous feature covering {2,5}, porous becomes {2} and nonPorous {1,3}; entity 5 is
      // ignored because it is not in this feature's selection.
      int dim = selection.inputDimension();
      for (int i : selection.entities(dim)) {
        boolean found = false;
        for (PhysicsFeature f : pmFeatures) {
          for (int j : f.selection().entities(dim)) {
            if (j == i)
              found = true;
          }
        }
        if (found)
          porous.add(new int[] { i });
        else {
          nonPorous.add(new int[] { i });
        }
      }
    }
    else {
      // With no active porous feature, index 0 is the feature's own selection object, not a copy,
      // and index 1 stays the empty copy.
      nonPorous = selection;
    }

    return new Selection[] { nonPorous, porous };
  }

  public IAutoMeshSuggestion getAutoMeshSuggestion(PhysicsFeature feature, IApplMode applMode)
  {
    com.zentaria.applapi.AppContext appl = (com.zentaria.applapi.AppContext)applMode;

    // The null check on the property comes first so that getModelApplProp is reached only when
    // Stokes flow is defined.
    boolean stokesFlow = (appl.getProp(TransportDB.Res.StokesFlowProp.name()) != null) && (appl.getModelApplProp(TransportDB.Res.StokesFlowProp.name()).getParamValue(TransportDB.Res.StokesFlowProp.name()).getString().equals("1"));

    Selection[] selections = splitSelection(feature, appl);

    AutoMeshSuggestion autoMeshSuggestion = new AutoMeshSuggestion();

    if (stokesFlow)
    {
      // Only the non-porous part gets a CFD mesh table; Stokes flow asks for the COARSER size,
      // anything else for COARSE.
      autoMeshSuggestion.addPreferredTable(selections[0], HAutoTable.PredefinedTables.CFD, HAutoTable.Size.COARSER);
    }
    else
    {
      autoMeshSuggestion.addPreferredTable(selections[0], HAutoTable.PredefinedTables.CFD, HAutoTable.Size.COARSE);
    }

    return autoMeshSuggestion;
  }

  public FeatureFrame[] featureFrames(PhysicsFeature feature)
  {
    AppContext appl = (AppContext)feature.getApplmode().getApp();
    // Returns a single frame built from the application's currently selected frame type.
    FeatureFrame panu = PhysicalQuantityNames.featureFrame(feature, appl.getSelectedFrameType());
    return new FeatureFrame[] { panu };
  }
}
