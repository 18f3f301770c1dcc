/*
 * Sets up an exclusive, singleton feature that works on the full model dimension and contributes
 * the EEDF quantity and EedfVariables to the model. It declares the inputs ne, beta, omegaN, Tg,
 * f0, the sumisone flag and a mole fraction vector x, then gives them defaults, groups them into
 * sections and makes them visible only under certain settings. The number of entries in x comes
 * from the specLabels array of the CrossSectionImport property. That array is read twice: once for
 * the defaults and once when the parameters are defined. The two reads must agree in length for
 * the default array to fit the vector.
 */
package com.zentaria.transport.plasma;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.contributions.EedfContribution;
import com.zentaria.applapi.events.EventHandler;
import com.zentaria.applapi.events.FeatureEventBase;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplSymbolProvider;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.ApplSymbol;
import com.zentaria.model.param.BooleanSpec;
import com.zentaria.model.param.ParamActivator;
import com.zentaria.model.param.ParamSpec;
import com.zentaria.model.param.VectorSpec;
import com.zentaria.transport.equations.EedfFormula;
import com.zentaria.transport.electron.EedfVariables;
import com.zentaria.transport.plasma.rules.BoltzmannRuleBase;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

public class BoltzmannFeature extends ApplFeatureImpl implements FeatureHook {


  /**
   * Looks up its identity from the BoltzmannModel resource and passes on any FlException thrown by
   * the base constructor.
   */
  public BoltzmannFeature(AppContext c) throws FlException {
    super(PlasmaDB.Res.BoltzmannModel, c);
  }

  // Required subfeatures.
  protected FeatureHook[] getFeatureHooks() {
    // The feature lists itself as its only required subfeature hook. The define and default
    // methods below therefore belong to this one hook.
    return new FeatureHook [] {
       this,
    };
  }


  // Feature contributor - must implement ModelHook
  public ModelHook[] getModelHooks(PhysicsFeature pf, AppContext c) {
    // Each call creates new instances, so this EedfVariables object is separate from the one
    // returned by getPhysicsHooks.
    return new ModelHook[]
          {  new EedfContribution(PhysicalQuantityID.EEDF, c),
             new EedfVariables(),
          };
  }

  /**
   * Returning true marks the feature as one that a physics interface holds at most once.
   */
  public boolean isSingletonFeature() {
    return true;
  }

  // Feature source - must implement PhysicsHook
  public PhysicsHook[] getPhysicsHooks(PhysicsFeature pf, AppContext c) {
      return new PhysicsHook[]
          {  new EedfVariables(),
          };
  }


  // Defines the spatial dimensions on which this feature operates.
  public int[] getDimensions(AppContext c, int id) {
    // Holds one entry, the context's highest space dimension. OutflowFeature and
    // ZeroEnergyFluxFeature use one less than this.
    return new int[]{ c.getSDimMax()};
  }

  // Sets the Type and Group of this feature
  public IApplFeature.Type getType() {
      return IApplFeature.Type.EXCLUSIVE;
  }

  // Defines the properties and show up in the graphic user interface.
  public void defineDependencies(PropertyBuilder p, AppContext c) {

    // The two section titles used here are the same descr strings that defineGroups passes to
    // addSection. The Boltzmann settings section and the mole fraction section are enabled only
    // while eedf equals bolt.
    p.addActivation(c, PlasmaDB.Res.eedf.name(), PlasmaDB.Res.BoltzmannSettings.descr(), PlasmaDB.Res.eedf.name(), new String[]{PlasmaDB.Res.bolt.name()}, true);
    p.addActivation(c, PlasmaDB.Res.eedf.name(), PlasmaDB.Res.MoleFractionSettings.descr(), PlasmaDB.Res.eedf.name(), new String[]{PlasmaDB.Res.bolt.name()}, true);


    // Electron collisions section
    p.markConditional(PlasmaDB.Var.ne.name());
    // ne is marked conditional first and is enabled only when eecolls is On. It also needs the
    // extra condition, given by the ParamActivator, that eedf is bolt.
    p.addActivationWithConditions(c, PlasmaDB.Res.eecolls.name(), PlasmaDB.Var.ne.name(), PlasmaDB.Res.eecolls.name(), new String[]{PlasmaDB.Res.On.name()}, new ParamActivator[] {new ParamActivator(PlasmaDB.Res.eedf.name(), new String[]{PlasmaDB.Res.bolt.name()},PlasmaDB.Res.eedf.name())}, true);


    p.markConditional(PlasmaDB.Var.beta.name());
    // beta follows exactly the same two conditions as ne, so the two appear and disappear
    // together.
    p.addActivationWithConditions(c, PlasmaDB.Res.eecolls.name(), PlasmaDB.Var.beta.name(), PlasmaDB.Res.eecolls.name(), new String[]{PlasmaDB.Res.On.name()}, new ParamActivator[] {new ParamActivator(PlasmaDB.Res.eedf.name(), new String[]{PlasmaDB.Res.bolt.name()},PlasmaDB.Res.eedf.name())}, true);



    // Oscillating fields
    p.markConditional(PlasmaDB.Var.omegaN.name());
    // omegaN depends only on oscillating being On, with no eedf condition, unlike ne and beta.
    p.addActivation(c, PlasmaDB.Res.oscillating.name(), PlasmaDB.Var.omegaN.name(), PlasmaDB.Res.oscillating.name(), new String[]{PlasmaDB.Res.On.name()}, true);



 }

  public void setDefaults(PropertyBuilder p, AppContext c) {

    // Defaults are expression strings with units in brackets. beta has no unit.
    p.setDefault(PlasmaDB.Var.ne.name(), "1E14[1/m^3]");
    p.setDefault(PlasmaDB.Var.beta.name(), "1E-6");
    p.setDefault(PlasmaDB.Var.Tg.name(), "300[K]");
    p.setDefault(PlasmaDB.Var.omegaN.name(), "1E-13[m^3/s]");

    // The species labels come from the property that CrossSectionImportFeature2 registers. Its
    // specLabels vector starts with length 0, so the array is empty until species are imported.
    String[] specNames = c.getModelApplMode().prop(PlasmaDB.Res.CrossSectionImport.name()).getStringArray(PlasmaDB.Res.specLabels.name());


    // Builds one display symbol per species, such as x_{A} and x_{B} for labels A and B.
    String[] xset = new String[specNames.length];
    for (int i=0; i < specNames.length; i++) {
      xset[i] = PlasmaDB.Var.x.symbol() + "_{" + specNames[i] + "}";
    }

    // With no species, x falls back to a scalar default of 1 with an empty symbol, and the array
    // branch is skipped.
    if (specNames.length==0) {
      p.setDefault(PlasmaDB.Var.x.name(), "1");
      p.setDefaultSymbol(PlasmaDB.Var.x.name(), "");
    }
    else {

      String val = "1E-5";
      String[] mfVals = new String[specNames.length];

      // The first species takes the remainder so that the mole fractions sum to one
      mfVals[0] = String.valueOf(1 - (specNames.length-1)*1E-5);
      for (int i = 1; i < specNames.length; i++) {
        mfVals[i] = val;
      }
      // mfVals and xset both have length specNames.length, so each value lines up with its species
      // symbol.
      p.setDefaultArray(PlasmaDB.Var.x.name(), mfVals);

      // Symbols and unit are set after the array values
      p.getParameter(PlasmaDB.Var.x.name()).setSymbol(xset);
      p.getParameter(PlasmaDB.Var.x.name()).setUnit("1");
    }

  }


  public void defineGroups(PropertyBuilder p, AppContext c) {

    // The title matches the activation target in defineDependencies, which ties these four inputs
    // to the eedf switch.
    String[] eigeqn= {PlasmaDB.Var.Tg.name(),PlasmaDB.Var.ne.name(),PlasmaDB.Var.beta.name(), PlasmaDB.Var.omegaN.name()};
    p.addSection(PlasmaDB.Res.BoltzmannSettings.descr(), eigeqn).finish();

    String[] xarr_array={PlasmaDB.Var.x.name()};
    // The section is named x plus "_array" and uses column count -1. It is not finished here
    // because the mole fraction section below nests it by that name.
    p.addSection(PlasmaDB.Var.x.name()+"_array", xarr_array).setColumns(-1).setLabel(PlasmaDB.Var.x.descr()+":");

 
    // Combines the sumisone flag and the x array section, referring to the latter by its section
    // name.
    String[] molfarr = {PlasmaDB.Res.sumisone.name(), PlasmaDB.Var.x.name()+"_array"};
    p.addSection(PlasmaDB.Res.MoleFractionSettings.descr(), molfarr).finish();

  }

  public void defineParameters(PropertyBuilder b, AppContext c) {

     b.addVariable(PlasmaDB.Var.ne);
     b.addVariable(PlasmaDB.Var.beta);
     b.addVariable(PlasmaDB.Var.omegaN);
     b.addVariable(PlasmaDB.Var.Tg);
     b.addVariable(PlasmaDB.Var.f0);
     // sumisone is a plain boolean parameter labelled by its resource description.
     b.addParameter(PlasmaDB.Res.sumisone.name(), new BooleanSpec(PlasmaDB.Res.sumisone.descr()));


     // The vector length is fixed from the labels available when parameters are defined. With
     // nothing imported it is 0.
     String[] specNames = c.getModelApplMode().prop(PlasmaDB.Res.CrossSectionImport.name()).getStringArray(PlasmaDB.Res.specLabels.name());

     VectorSpec xvs = new VectorSpec(specNames.length, PlasmaDB.Var.x.descr());    // Create a vector spec object defining the array dimensions.
     
     ParamSpec xps = b.addParameter(PlasmaDB.Var.x.name(), xvs);                       // register a parameter with the property builder and grab a reference to it
     xps.annotate().parameterList().hide();                                            // Set to not show in parameter list
     // Symbols are resolved at lookup time from the container's own mode. An index beyond the
     // current label list gets an empty symbol instead of failing.
     xps.setSymbolProvider(new IApplSymbolProvider()                                  // Set the name for the x_i variable to use actual species names as indices
     {
       public ApplSymbol getSymbol(ParameterContainer pc, int i)
       {
           // The provider assumes the container is a PhysicsFeature. Any other container type
           // makes the cast throw ClassCastException.
           PhysicsFeature state = (PhysicsFeature)pc;
           String[] specNames = state.getApplmode().prop(PlasmaDB.Res.CrossSectionImport.name()).getStringArray(PlasmaDB.Res.specLabels.name());
           if (specNames.length > i) {
             return new ApplSymbol(PlasmaDB.Var.x.symbol() + "_{" + specNames[i] + "}");
            }
           return new ApplSymbol("");
       }
     });

  }

  public void defineOptions(PropertyBuilder b, AppContext c) {}

 @Override
 public LicenseType[] licenseRequirements() {
     return new LicenseType [] {LicenseType.PLASMA_MODULE};
 }


  // Rules of this feature.
  protected EventHandler[] getEventHandlers(AppContext c, PhysicsFeature pf) {
     // BoltzmannRuleBase is the only event handler this feature registers.
     return new FeatureEventBase[] {
         new BoltzmannRuleBase()
     };
  }

  public EquationDisplay createEquationDisplay(StudyFeature sf, PhysicsFeature pf, AppContext c) {
    // The equation shown for this feature is an EedfFormula built with the flag true.
    return new EedfFormula(c, true);
  }
}
