/*
 * Defines a per-species feature, one geometric level below the requested level, whose hooks are
 * all built around a SpeciesConstraint on the same quantity. Each call to getModelHooks,
 * getPhysicsHooks, getFeatureHooks or defineGroups constructs a fresh SpeciesConstraint. The
 * feature registers a boolean vector with one entry per species, gives it all-zero defaults and
 * per-species descriptions, and groups it with the constraint variable into a composite array. It
 * also chooses the equation display from the quantity's ID and declares which boundary features it
 * overwrites or is overwritten by.
 */
package com.zentaria.transport.features.mass;

import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.stdfeatures.DefaultFeatureSetting;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.VectorBooleanSpec;
import com.zentaria.transport.diffusion.SpeciesConstraint;
import com.zentaria.transport.equations.SpeciesEquations2;
import com.zentaria.transport.equations.SpeciesFluxEquations;
import com.zentaria.transport.equations.SurfaceEquations;
import com.zentaria.transport.util.MassTransportDB.Res;
import com.zentaria.transport.util.MassTransportDB.Var;
import com.zentaria.transport.util.MassTransportUtils;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseGroup;
import com.zentaria.util.license.LicenseRequirement;
import com.zentaria.util.license.ScalingSysLicenses;

import java.util.Arrays;
import java.util.List;

public class SpeciesFeature extends SpeciesFeatureBase implements FeatureHook
{
  private IPhysicalQuantity quantity;

  public SpeciesFeature(AppContext ctx, IPhysicalQuantity physQuant)
    throws FlException
  {
    // Without an explicit resource, the feature is built on Res.Concentration.
    super(Res.Concentration, ctx, physQuant);
    this.quantity = physQuant;
  }

  public SpeciesFeature(AppContext ctx, IPhysicalQuantity physQuant, Res res) throws FlException {
    super(res, ctx, physQuant);
    this.quantity = physQuant;
  }

  public ModelHook[] getModelHooks(PhysicsFeature modelFeat, AppContext ctx) {
    return new ModelHook[] { new SpeciesConstraint(this.quantity) };
  }

  public PhysicsHook[] getPhysicsHooks(PhysicsFeature feat, AppContext ctx) {
    return new PhysicsHook[] { new SpeciesConstraint(this.quantity) };
  }

 
  public int[] getDimensions(AppContext ctx, int geometricLevel) {
    // Returns one level below the requested level, so for a 3D geometric level the feature applies
    // to level 2.
    return new int[] { geometricLevel - 1 };
  }

  @Override
  public DomainType[] getDomainTypes(int geometricLevel, AppContext ctx)
  {
    String applID = ctx.getModelApplMode().getApplmodeID().toString();

    // Only PorousMedia and SoluteTransport, at the level just below the maximum space dimension,
    // widen the selection to all boundaries. Every other case uses the base class's domain types.
    if ((geometricLevel == ctx.getSDimMax() - 1) && 
      (
      (applID.equals("PorousMedia")) || 
      (applID.equals("SoluteTransport"))))
    {
      return new DomainType[] { DomainType.ALL_BOUNDARIES };
    }

    return super.getDomainTypes(geometricLevel, ctx);
  }
 
  public IApplFeature.Type getType() { return IApplFeature.Type.EXCLUSIVE; }

  protected FeatureHook[] getFeatureHooks()
  {
    // The feature lists itself among its own hooks, which is how setDefaults, defineGroups and
    // defineParameters are reached.
    return new FeatureHook[]{new SpeciesConstraint(this.quantity), this, new DefaultFeatureSetting()};
  }

  public void defineDependencies(PropertyBuilder pb, AppContext ctx)
  {
    // Activators are applied only when the SpeciesProperties property exists. Otherwise no
    // dependencies are defined.
    if (ctx.getProp(Res.SpeciesProperties.name()) == null) {
      return;
    }
    MassTransportUtils.applyActivators(pb, Var.species.name(), ctx, null);
  }
  
  public void setDefaults(PropertyBuilder pb, AppContext ctx)
  {
    String[] speciesNames = PhysicalQuantityNames.getNames(ctx, this.quantity);

    String[] concDefaults = new String[speciesNames.length];
    Arrays.fill(concDefaults, "0");

    String[] concDescrX = new String[speciesNames.length];
    for (int i = 0; i < speciesNames.length; i++) {
      // For a species named "c1", the description becomes the species description followed by
      // "_x#c1".
      concDescrX[i] = (Var.species.descr() + "_x#" + speciesNames[i]);
    }

    pb.setDefaults(Var.species.name(), concDefaults);
    pb.getProperty(Var.species.name()).setDescr(concDescrX);
  }
  
  public void defineGroups(PropertyBuilder pb, AppContext ctx)
  {
    int i = PhysicalQuantityNames.getCount(ctx, this.quantity);

    // Pairs the species vector with the constraint variable in an array sized to the species
    // count. That array is then wrapped in a composite array named after the feature's
    // description.
    pb.addArray(getDescr() + "_array", new String[]{ 
      Var.species.name(), 
      new SpeciesConstraint(this.quantity).getVariable().name() })
      .setSize(i);
    
    pb.addArray(getDescr(), new String[]{ getDescr() + "_array" }).markComposite();
  }

  public void defineParameters(PropertyBuilder pb, AppContext ctx) {
    int num = PhysicalQuantityNames.getCount(ctx, this.quantity);
    pb.addVector(Var.species.name(), new VectorBooleanSpec(num, Var.species.descr()));
  }

  public void defineOptions(PropertyBuilder pb, AppContext ctx)
  {
  }

  public String[] getOverwrites(IApplMode applMode, int index)
  {
    // Applying this feature replaces a PerSpeciesBC. AllSpeciesBC, or a feature named after the
    // quantity's field, replaces this one.
    return new String[] { Res.PerSpeciesBC.name() };
  }

  @Override
  public String[] getOverwrittenBy(IApplMode applMode, int index)
  {
    return new String[] { Res.AllSpeciesBC.name(), this.quantity.fieldName() };
  }

  public EquationDisplay createEquationDisplay(StudyFeature proxy, PhysicsFeature physProxy, AppContext ctx)
  {
    EquationDisplay ret;
        
    // MASSFRACTION uses SpeciesEquations2, and other non-null quantities use SpeciesFluxEquations.
    // A null quantity or SURFACECONCENTRATION falls through to SurfaceEquations.
    if (this.quantity != null && this.quantity.hasSameID(PhysicalQuantityID.MASSFRACTION) )
    {
      ret = new SpeciesEquations2(proxy, physProxy, ctx);
    }
    else
    {
      if(this.quantity != null && !this.quantity.hasSameID(PhysicalQuantityID.SURFACECONCENTRATION))
      {
        ret = new SpeciesFluxEquations(proxy, physProxy, ctx);
      }
      else
      {
        ret = new SurfaceEquations(proxy, physProxy, ctx);
      }
    }
    
    return ret;
  }

  public boolean addLicenseRequirements(PhysicsFeature phys, List<LicenseRequirement> licenses) {
    // Any requirements already in the list are discarded, leaving only the single
    // transport/chemical group, and the method always returns true.
    licenses.clear();
    licenses.add(new LicenseGroup(new LicenseRequirement[] { ScalingSysLicenses.TRANSPORT, ScalingSysLicenses.CHEMICAL }));

    return true;
  }
}
