/*
 * Declares the convection–diffusion feature for species transport in the mass fraction quantity.
 * Its job is to assemble ordered lists of hooks that the framework runs. getPhysicsHooks is the
 * only list that depends on settings: it reads the selected diffusion model and inserts the
 * matching diffusion terms between the fixed setup hooks and the two stabilization hooks. The
 * model, diffusion and feature hook lists are fixed. The feature acts on domains of the highest
 * space dimension and shows its equations through SpeciesEquations2.
 */
package com.zentaria.transport.features.mass;

import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.DiffusionHook;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.physics.makers.PropertyConditionMaker;
import com.zentaria.transport.equations.SpeciesEquations2;
import com.zentaria.transport.diffusion.DensityFeature;
import com.zentaria.transport.diffusion.FicksLawTerm;
import com.zentaria.transport.diffusion.IonicMigration;
import com.zentaria.transport.terms.species.FluxCorrection;
import com.zentaria.transport.diffusion.MassFractionDiffusion;
import com.zentaria.transport.diffusion.MassFractionSetup;
import com.zentaria.transport.diffusion.MixtureAveragedTerm;
import com.zentaria.transport.terms.species.SpeciesTransportTerms;
import com.zentaria.transport.util.MassTransportDB.Res;
import com.zentaria.transport.util.MassTransportUtils;

import java.util.Vector;

public class ConvectionDiffusionFeature extends AbstractSpeciesFeature
{
  /**
   * Holds the construction context so that getDescr can describe the transport mode without
   * receiving a context.
   */
  private AppContext appContext;
	public ConvectionDiffusionFeature(AppContext ctx)
    {
        super(Res.ConvectionDiffusion,
                    ctx, PhysicalQuantityID.MASSFRACTION);
        appContext = ctx;
    }

    public String getDescr()
    {
      // The description is computed from the context each time it is asked for, so it follows
      // changes in the context.
      return MassTransportUtils.describeTransportMode(appContext);
    }

    /**
     * Unlike getPhysicsHooks, this fixed list has no diffusion term and no property condition. It
     * runs setup, then transport terms, then both stabilization hooks.
     */
    public ModelHook[] getModelHooks(PhysicsFeature feat, AppContext ctx) {
        return new ModelHook[]{
                new MassFractionSetup(ctx),
                new SpeciesTransportTerms(),
                new MassConsistentStabilization(ctx, true),
                new MassStabilizationFeature(ctx, true)
        };
    }

    public PhysicsHook[] getPhysicsHooks(
        PhysicsFeature feature, AppContext ctx) {
      // Insertion order is kept in the returned array, so stabilization always comes after
      // whichever diffusion terms are chosen.
      Vector<PhysicsHook> features = new Vector();
      features.add(new MassFractionSetup(ctx));
      features.add(new SpeciesTransportTerms());
      // Adds a property condition that links the density type to the ideal-gas option.
      features.add(new PropertyConditionMaker(
        Res.DensityType.name(), 
        Res.IdealGas.name(), 
        true));

      // the diffusion terms depend on the selected diffusion model
      String diffType = ctx.getModelApplProp(Res.DiffusionModel.name())
        .getParamValue(Res.DiffusionModel.name()).get();
      // The names are compared exactly. A value that matches none of the three adds no diffusion
      // term or flux correction, so only setup, terms, condition and the two stabilization hooks
      // remain (5 hooks). MaxwellStefan gives 6 hooks; MixtureAveraged gives 7: setup, terms,
      // condition, mixture term, flux correction and two stabilization hooks.
      if ( diffType.equals(Res.MaxwellStefan.name())) {
        features.add(new MassFractionDiffusion());
      } else if (diffType.equals(Res.MixtureAveraged.name())) {
        features.add(new MixtureAveragedTerm());
        // Both the mixture-averaged and Fick's law branches add FluxCorrection after their term;
        // the Maxwell–Stefan branch does not.
        features.add(new FluxCorrection());
      } else if (diffType.equals(Res.FicksLaw.name())) {
        features.add(new FicksLawTerm());
        features.add(new FluxCorrection());
      }
      features.add(new MassConsistentStabilization(ctx, true));
      features.add(new MassStabilizationFeature(ctx, true));

      // Passing a zero-length array lets toArray allocate a PhysicsHook array of the right size.
      return features.toArray(new PhysicsHook[0]);
    }

    public int[] getDimensions(AppContext ctx, int physicsDim)
    {
      // A single entry, the largest space dimension, so the feature applies to domains only.
      return new int[] { ctx.getSDimMax() };
    }

    /**
     * Always offers the Maxwell–Stefan term here, whatever diffusion model is selected.
     */
    protected DiffusionHook[] getDiffusionFeatures() {
        return new DiffusionHook[]{
                new SpeciesTransportTerms(),
                new PropertyConditionMaker(Res.DensityType.name(),
                        Res.IdealGas.name(), true),
                new MassFractionDiffusion()
        };
    }

    /**
     * Offers every diffusion-related hook (density, Maxwell–Stefan, ionic migration, Fick's law)
     * regardless of the chosen model.
     */
    protected FeatureHook[] getFeatureHooks() {
        return new FeatureHook[]{
		 new SpeciesTransportTerms(),
		 new DensityFeature(),
		 new PropertyConditionMaker(Res.DensityType.name(),
                        Res.IdealGas.name(), true),
                 new MassFractionDiffusion(),
		 new IonicMigration(),
		 new FicksLawTerm()
                 };
    }    
    
    public EquationDisplay createEquationDisplay(StudyFeature studyFeat, PhysicsFeature physFeat, AppContext ctx) {
	  // Builds the equation display from the context and study feature, with the fixed flags true,
	  // false, false, false.
	  return new SpeciesEquations2(ctx, studyFeat, true, false, false, false);
	}
}
