/*
 * Abstract base for mass transport contributions that turn a per-species vector parameter into
 * weak-form terms. The constructor stores the physical quantity and the MassTransportDB variable
 * chosen by the subclass. defineParameters declares nm and a vector property named after that
 * variable. defineEquations calls buildFluxExpressions, which yields one coefficient per vector
 * component, weights each by the pressure test function and adds it on the feature's selection.
 * postCreateInit and onEntityEvent both run a SpeciesEventHandler for the Species resource and
 * this variable, so the species hook runs after creation and again on each entity event.
 */
package com.zentaria.transport.features;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.events.EventHandler;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.events.ModelEntityEvent;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.VectorSpec;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.transport.util.MassTransportUtils;
import com.zentaria.util.license.LicenseType;
import com.zentaria.util.methods.ArrayUtil;

public abstract class MassTransportFeature extends ApplFeatureImpl implements ModelHook, FeatureHook, PhysicsHook {
  /**
   * Supplies the factor Z in every coefficient; it is set once in the constructor.
   */
  private IPhysicalQuantity physicalQuantity;
  /**
   * Names both the vector property declared for each feature and the parameter read first when the
   * coefficients are built.
   */
  private MassTransportDB.Var variable;

  public MassTransportFeature(AppContext context, MassTransportDB.Res r, IPhysicalQuantity physicalQuantity, MassTransportDB.Var variable)
  {
    super(r, context);
    this.physicalQuantity = physicalQuantity;
    this.variable = variable;
  }
  
  public void defineDependencies(PropertyBuilder pb, AppContext context) {
    // Activators are applied for this variable only when the context holds a SpeciesProperties
    // property; otherwise no dependencies are declared.
    if (context.getProp(MassTransportDB.Res.SpeciesProperties.name()) != null)
      MassTransportUtils.applyActivators(pb, this.variable.name(), context, null);    
  }
  
  public void setDefaults(PropertyBuilder pb, AppContext context) {
    // nm defaults to 1, so by default each coefficient is divided by the Faraday constant alone.
    pb.setDefault(MassTransportDB.Var.nm.name(), "1");
  }

  public void defineGroups(PropertyBuilder pb, AppContext context) {}

  public void defineParameters(PropertyBuilder pb, AppContext context) {
    int indexEnd = 0;
    pb.addProperty(MassTransportDB.Var.nm);  
    // The vector property takes the variable's name, description and symbol, and it is
    // dimensionless.
    pb.addVectorProperty(this.variable.name(), new VectorSpec(indexEnd, variable.descr(), variable.symbol())).setUnit("1");
  }

  public void defineOptions(PropertyBuilder pb, AppContext context) {}


  public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) {}

  public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feature) {
    // Pressure is the test variable, so each coefficient is multiplied by its test function before
    // it is added.
    VariableRef pref = model.getQuantityVariable(PhysicalQuantityID.PRESSURE, new String[0]);
    Expression[] dmetcoefList = buildFluxExpressions(model, context, feature);
    for (Expression dmetcoef : dmetcoefList) {
      Expression flux = dmetcoef.times(pref.test());

      // forDimensions maps the term from the geometry's spatial dimension to the maximum one. One
      // equation is added per species coefficient, all on the feature's selection.
      model.addEquation(flux.forDimensions(context.getSDim(model.getGeometry()), context.getSDimMax()), feature.selection(), new boolean[0]);
    } 
  }

  public void finish(Appl2Model model, AppContext context, PhysicsFeature feature) {}

  public int[] getDimensions(AppContext context, int smoothThreshold)
  {
    // Returns the given value unchanged as the only supported dimension.
    return new int[] { smoothThreshold };
  }
  
  public IApplFeature.Type getType()
  {
    return IApplFeature.Type.CONTRIBUTING;
  }
  
  public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context) {
    return new PhysicsHook[] { this };
  }
  
  public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context) {
    return new ModelHook[] { this };
  }
  
  public LicenseType[] licenseRequirements()
  {
    // No license is required at this level.
    return new LicenseType[0];
  }
  
  // Builds one coefficient expression per species.
  protected Expression[] buildFluxExpressions(Appl2Model model, AppContext context, PhysicsFeature feature)
  {
    Expression vib;
    
    Expression F = model.getConstant(PhysicalConstantID.FARADAY_CONSTANT);
    
    String[] pqnames = null;
    // Species names come from the mass-fraction field when the context has one; otherwise pqnames
    // stays null and numeric suffixes are used below.
    if (ArrayUtil.contains(context.getFieldIDs(), PhysicalQuantityID.MASSFRACTION.toString()))
      pqnames = PhysicalQuantityNames.getNames(context, PhysicalQuantityID.MASSFRACTION);
    
    // Falls back to the generic Vib parameter when the feature has no parameter under this
    // subclass's variable name.
    if (feature.hasParam(this.variable.name())) {
      vib = model.getParameter(this.variable.name(), feature);
    }
    else {
      
      vib = model.getParameter(MassTransportDB.Var.Vib.name(), feature);
    } 
    // The number of components in this vector sets the number of species, and so the number of
    // coefficients.
    Expression[] Vibspecnames = ExprUtil.components(vib);
    Expression nm = model.getParameter(MassTransportDB.Var.nm.name(), feature);
    Expression Z = model.getPhysicalQuantity(ApplFeatureUtil.quantityParameterName((ParameterContainer)feature, this.physicalQuantity, new String[0]), feature);

    
    int nSpecies = Vibspecnames.length;
    Expression[] dfluxCoef = new Expression[Vibspecnames.length];
    for (int i = 0; i < nSpecies; i++) {
      // M is looked up with the suffix "1", "2", and so on by position when pqnames is null, or
      // with "_" plus the mass-fraction name otherwise.
      Expression M = model.getSpeciesVariable(MassTransportDB.Var.M, (pqnames == null) ? 
          String.valueOf(i + 1) : ('_' + pqnames[i]), feature.selection());
      // Coefficient i is Vib_i * M_i / (F * nm) * Z, simplified. For example, with nm = 1 and two
      // components the result holds two terms, each divided by F only.
      dfluxCoef[i] = Vibspecnames[i].times(M).divide(F.times(nm)).times(Z).simplify();
    } 
    return dfluxCoef;
  }
  
  protected EventHandler[] getEventHandlers(AppContext context, PhysicsFeature feature) {
    // No handlers are returned here; species updates come from postCreateInit and onEntityEvent.
    return new EventHandler[0];
  }
  
  @Override
  public void postCreateInit(PhysicsFeature feature) {
    // The superclass setup runs first, then the species hook runs once for the new feature.
    super.postCreateInit(feature);
    (new SpeciesEventHandler(feature, 
        MassTransportDB.Res.Species.name(), this.variable)).doHook();
  }
  
  /**
   * Every entity event reruns the same species hook as postCreateInit, with a new handler each
   * time.
   */
  protected void onEntityEvent(ModelEntityEvent evt, PhysicsFeature feature, AppContext context) {
    (new SpeciesEventHandler(feature, 
        MassTransportDB.Res.Species.name(), this.variable)).doHook();
  }
}
