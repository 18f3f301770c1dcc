/*
 * Imposes a periodic flow condition that couples a destination boundary with a source boundary. It
 * maps momentum fluxes between them and, when a RANS model is active, turbulence fluxes too.
 * defineEquations makes two passes through the same CellContext, NeighbourContext,
 * ExpressionBundle and CoefficientSet objects. The destination pass adds its contributions with a
 * source-to-destination variable info; the source pass then overwrites the shared fields and adds
 * its contributions with the plain variable info. An optional pressure difference pdiff is defined
 * in defineVariables and enters the two passes with opposite signs. buildPeriodicExpression,
 * getRansCoefficients and buildRansTerm are protected hooks that a subclass can override.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.FieldScope;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.boundary.PeriodicConditionFeature;
import com.zentaria.applapi.stdfeatures.DefaultSubFeature;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.GeomMeshVariables;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.FrameType;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.util.MultiphysicsException;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.equations.BoundaryEquations;
import com.zentaria.transport.model.TurbulenceProperty;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.transport.util.TransportExpressions;
import com.zentaria.transport.util.TransportExpressions.ExpressionBundle;
import com.zentaria.transport.util.TurbModelEnum;
import com.zentaria.transport.util.TurbulentFluxes;
import com.zentaria.transport.util.TurbulentFluxes.CellContext;
import com.zentaria.transport.util.TurbulentFluxes.CoefficientSet;
import com.zentaria.transport.util.TurbulentFluxes.NeighbourContext;
import com.zentaria.util.exceptions.FlException;

public class PeriodicFlowFeature extends PeriodicConditionFeature
{
  /**
   * When true, epsilon_p is mapped into each pass and buildRansTerm is told to include it.
   */
  private boolean includeEpsilon;

  public PeriodicFlowFeature(AppContext acontext, boolean includeEpsilonIn)
  {
    super(acontext, TransportDB.Res.PeriodicFlowCondition, FrameType.spatial);
    this.includeEpsilon = includeEpsilonIn;
  }

  @Override
  protected String[] getDependentFieldNames(Physics physics)
  {
    // The six quantity field names are resolved against the physics for the spatial frame given to
    // the superclass constructor.
    String[] adpfields = { PhysicalQuantityID.VELOCITY.fieldName(), PhysicalQuantityID.PRESSURE.fieldName(), PhysicalQuantityID.TURBULENTDISSIPATIONRATE.fieldName(), PhysicalQuantityID.TURBULENTKINETICENERGY.fieldName(), PhysicalQuantityID.SPECIFICDISSIPATIONRATE.fieldName(), PhysicalQuantityID.TURBULENTKINEMATICVISCOSITY.fieldName() };
    return PhysicalQuantityNames.resolve(physics, this.frameType, adpfields);
  }

  public IApplFeature.Type getType()
  {
    return IApplFeature.Type.EXCLUSIVE;
  }

  public void defineOptions(PropertyBuilder propertybuilder, AppContext acontext)
  {
    // Registers a one-entry option list whose single value and its description come from the same
    // resource.
    propertybuilder.addOptions(PhysicsDB.Res.x.name(), new String[][] { { PhysicsDB.Res.y.name() }, { PhysicsDB.Res.y.descr() } });
  }

  @Override
  public void defineParameters(PropertyBuilder propertybuilder, AppContext acontext)
  {
    super.defineParameters(propertybuilder, acontext);

    // The item annotated here is the option registered in defineOptions under the same name.
    propertybuilder.getItem(PhysicsDB.Res.x.name()).annotate().commit();

    propertybuilder.addVariable(TransportDB.Var.pdiff);
  }

  @Override
  public void defineDependencies(PropertyBuilder pb, AppContext acontext)
  {
    super.defineDependencies(pb, acontext);

    // Registers pdiff as dependent on the Compressibility setting of the compressibility property,
    // with Incompressible as the listed value.
    pb.addDependency(acontext, TransportDB.Res.CompressibilityProperty.name(), TransportDB.Var.pdiff.name(), TransportDB.Res.Compressibility.name(), new String[] { TransportDB.Res.Incompressible.name() }, false);
  }

  @Override
  public void defineVariables(Appl2Model appl2model, AppContext acontext, PhysicsFeature pfeat)
  {
    super.defineVariables(appl2model, acontext, pfeat);

    // pdiff is defined only when active; defineEquations checks the same activity flag before
    // reading it.
    if (pfeat.isActive(TransportDB.Var.pdiff.name()))
    {
      appl2model.defineFeatureParameter(TransportDB.Var.pdiff.name(), pfeat, appl2model.varOptions().doPlot(false));
    }
  }

  @Override
  public void defineEquations(Appl2Model appl2model, AppContext acontext, PhysicsFeature pfeat)
  {
    boolean computeTKE = false;
    TurbModelEnum.RANSModel turbulenceModel = TurbModelEnum.RANSModel.none;

    // Without a turbulence property the model stays none and computeTKE stays false, so only
    // momentum terms are built.
    if (acontext.hasProp(TransportDB.Res.TurbulenceProperty.name()))
    {
      TurbulenceProperty prop = (TurbulenceProperty)acontext.getProp(TransportDB.Res.TurbulenceProperty.name());
      turbulenceModel = prop.getRansModel(acontext);
      computeTKE = prop.isTwoEquationModel(acontext);
    }

    VariableRef u = appl2model.getDependentVariable(PhysicalQuantityID.VELOCITY, new String[0]);
    VariableRef p = appl2model.getDependentVariable(PhysicalQuantityID.PRESSURE, new String[0]);

    // A missing velocity or pressure ends the method before super.defineEquations, so no periodic
    // contributions of any kind are added.
    if ((u == null) || (p == null))
    {
      return;
    }

    VariableRef turb_k = null;

    // Turbulent kinetic energy is required only when computeTKE is set; if it is missing, the
    // method returns in the same way.
    if (computeTKE)
    {
      turb_k = appl2model.getDependentVariable(PhysicalQuantityID.TURBULENTKINETICENERGY, new String[0]);
      if (turb_k == null)
      {
        return;
      }
    }

    int gnum = appl2model.getGroupNumber() * 3;
    FrameType ftype = FrameType.spatial;

    // vinfo_src2dst is used for every destination-pass contribution, and vinfo_dst2same for every
    // source-pass one.
    VariableInfo vinfo_src2dst = appl2model.getVariableInfo(gnum, ftype).src2dst(true);
    VariableInfo vinfo_dst2same = appl2model.getVariableInfo(gnum, ftype);

    int nsdim = acontext.getNSDims();
    SpaceDim sdim = acontext.getSDim(appl2model.getFrame());
    Expression dvar = sdim.coordinates();

    String frameSuffix = acontext.getFrame(FrameType.spatial).varNameSuffix();

    CellContext cellcontext = new CellContext();
    NeighbourContext ransContext = new NeighbourContext();

    CoefficientSet cs = new CoefficientSet();

    ExpressionBundle eb = new ExpressionBundle();

    Selection seldst = getDestinationSelection(pfeat);
    // An empty destination selection throws; the exception carries the feature name followed by
    // its tag in parentheses, for example "name (tag)".
    if (seldst.isEmpty())
    {
      FlException fle = new MultiphysicsException("Failed_to_find_destination_boundaries_or_destination_selection_empty");

      fle.addParameterPair("Feature", pfeat.name() + " (" + pfeat.tag() + ")");
      throw fle;
    }

    Selection selsrc = getSourceSelection(pfeat);

    String[] thefnames = { PhysicalQuantityID.VELOCITY.fieldName() };

    // Density and viscosity are read for the velocity field and redefined as auxiliary variables
    // on the feature selection. Both passes apply their mapping operator to these auxiliary
    // variables.
    cellcontext.diffusivity = appl2model.getVariableForFields(TransportDB.Var.rho, thefnames);
    cellcontext.diffusivity = appl2model.defineVariable(TransportDB.Var.rho_here, cellcontext.diffusivity, pfeat.selection(), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.AUXILIARY });

    cellcontext.viscosity = appl2model.getVariableForFields(TransportDB.Var.mu, thefnames);
    cellcontext.viscosity = appl2model.defineVariable(TransportDB.Var.mu_here, cellcontext.viscosity, pfeat.selection(), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.AUXILIARY });

    GeomMeshVariables.GMVar gvar = GeomMeshVariables.GMVar.d;

    FieldScope smod = new FieldScope(acontext, thefnames);

    String globalphysref = "root.";

    // scalevar names the mesh variable d plus the spatial frame suffix, under the "root." prefix
    // of the velocity-field scope.
    Expression scalevar = new Expression(appl2model.getVariableContext(), smod.withPrefix(globalphysref), gvar.name() + frameSuffix, gvar.size());

    // dvolinner is not plotted and gets the unit m^nsdim, for example "m^3" for 3 space
    // dimensions.
    cellcontext.sourceTerm = appl2model.defineVariableWithOptions(TransportDB.Var.dvolinner, scalevar, pfeat.selection(), appl2model.varOptions().doPlot(false).unit("m^" + nsdim));

    // muT_here is defined only when a RANS model is active, and epsilon_p_here only when
    // includeEpsilon is set. Both passes read these fields under the same conditions.
    if (turbulenceModel != TurbModelEnum.RANSModel.none)
    {
      ransContext.neighbourDensity = appl2model.getVariableForFields(TransportDB.Var.muT, thefnames);
      ransContext.neighbourDensity = appl2model.defineVariable(TransportDB.Var.muT_here, ransContext.neighbourDensity, pfeat.selection(), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.AUXILIARY });
    }

    if (this.includeEpsilon)
    {
      ransContext.neighbourSource = appl2model.getVariableForFields(TransportDB.Var.epsilon_p, thefnames);
      ransContext.neighbourSource = appl2model.defineVariable(TransportDB.Var.epsilon_p_here, ransContext.neighbourSource, pfeat.selection(), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.AUXILIARY });
    }

    // getRansCoefficients is called once, before both passes, so whatever it returns is shared by
    // the destination and source sides.
    ransContext = getRansCoefficients(appl2model, acontext, pfeat, ransContext);

    // Destination side, with contributions mapped from the source
    cellcontext.variableName = getMappingOperator(pfeat, true);

    cellcontext.velocity = u;
    cellcontext.normal = destinationExpression(acontext, pfeat, cellcontext.velocity.apply(cellcontext.variableName));
    cellcontext.density = destinationExpression(acontext, pfeat, cellcontext.velocity.apply(cellcontext.variableName));

    cellcontext.weight = appl2model.getApiVariable(VariableDB.ApiVar.MESH_VARIABLE, "mesh", seldst);
    cellcontext.selection = seldst;

    Expression tmp_p = p.apply(cellcontext.variableName);

    // With pdiff active, this pass uses the mapped pressure minus pdiff and the source pass uses
    // its mapped pressure plus pdiff. For example, with pdiff = 10 Pa a mapped 100 Pa becomes 90
    // Pa here and 110 Pa in the source pass.
    if (pfeat.isActive(TransportDB.Var.pdiff.name()))
    {
      tmp_p = tmp_p.minus(appl2model.getVariable(TransportDB.Var.pdiff));
    }

    eb.velocityTerm = cellcontext.velocity.apply(cellcontext.variableName);
    eb.pressureTerm = tmp_p;
    eb.viscosityTerm = cellcontext.viscosity.apply(cellcontext.variableName);
    eb.densityTerm = cellcontext.diffusivity.apply(cellcontext.variableName);

    if (turbulenceModel != TurbModelEnum.RANSModel.none)
    {
      eb.productionTerm = ransContext.neighbourDensity.apply(cellcontext.variableName);

    }

    if (computeTKE)
    {
      eb.dissipationTerm = turb_k.apply(cellcontext.variableName);
    }

    if (this.includeEpsilon)
    {
      eb.diffusionTerm = ransContext.neighbourSource.apply(cellcontext.variableName);
    }

    // The stress tensor is built on the current pass's selection, so cellcontext.selection must
    // already be seldst at this point.
    eb.wallTerm = TransportExpressions.getStressTensor(appl2model, cellcontext.selection).apply(cellcontext.variableName);

    Expression tmpmomentum = buildPeriodicExpression(appl2model, acontext, pfeat, ransContext, eb, cellcontext.variableName);

    Expression stressTensor = TransportExpressions.getStressTensorTest(appl2model, pfeat).apply(cellcontext.variableName);

    // The momentum expression and the mapped stress-tensor test both pass through destinationFlux
    // before buildRansTerm combines them with cellcontext.
    ransContext.neighbourVelocity = destinationFlux(acontext, pfeat, tmpmomentum);
    ransContext.neighbourNormal = destinationFlux(acontext, pfeat, stressTensor);

    Expression fullmomentum_src = buildRansTerm(appl2model, acontext, pfeat, cellcontext, ransContext);

    appl2model.addMappedContribution(fullmomentum_src, pfeat.selection(), vinfo_src2dst);

    if (turbulenceModel != TurbModelEnum.RANSModel.none)
    {
      // Each supported model maps gradients of its own variables: k and epsilon for keps and
      // lowRekeps, turbulent kinematic viscosity for SA, and k and omega for komega. Any other
      // model throws.
      switch (turbulenceModel)
      {
      case keps:
      case lowRekeps:
        cs.kCoefficient = destinationExpression(acontext, pfeat, turb_k.gradient(sdim).apply(cellcontext.variableName));

        cs.epsilonCoefficient = destinationExpression(acontext, pfeat, appl2model.getDependentVariable(PhysicalQuantityID.TURBULENTDISSIPATIONRATE, new String[0]).gradient(sdim).apply(cellcontext.variableName));

        Expression turbulenceFlux = TurbulentFluxes.buildKEpsilonFlux(appl2model, acontext, pfeat, cellcontext, cs, false, "");

        appl2model.addMappedContribution(turbulenceFlux, pfeat.selection(), vinfo_src2dst);
        break;
      case SA:
        turbulenceFlux = TurbulentFluxes.buildViscosityFlux(appl2model, acontext, pfeat, cellcontext, destinationExpression(acontext, pfeat, appl2model.getDependentVariable(PhysicalQuantityID.TURBULENTKINEMATICVISCOSITY, new String[0]).gradient(sdim).apply(cellcontext.variableName)), "");

        appl2model.addMappedContribution(turbulenceFlux, pfeat.selection(), vinfo_src2dst);
        break;
      case komega:
        cs.kCoefficient = destinationExpression(acontext, pfeat, turb_k.gradient(sdim).apply(cellcontext.variableName));

        cs.omegaCoefficient = destinationExpression(acontext, pfeat, appl2model.getDependentVariable(PhysicalQuantityID.SPECIFICDISSIPATIONRATE, new String[0]).gradient(sdim).apply(cellcontext.variableName));

        turbulenceFlux = TurbulentFluxes.buildKOmegaFlux(appl2model, acontext, pfeat, cellcontext, cs, "");

        appl2model.addMappedContribution(turbulenceFlux, pfeat.selection(), vinfo_src2dst);
        break;
      default:
        throw new RuntimeException("PeriodicFluidFlow does not support the RANS model " + turbulenceModel.toString());
      }

    }

    // Source side
    cellcontext.variableName = getMappingOperator(pfeat, false);

    cellcontext.selection = selsrc;
    cellcontext.weight = appl2model.getApiVariable(VariableDB.ApiVar.MESH_VARIABLE, "mesh", cellcontext.selection);
    cellcontext.normal = sourceExpression(acontext, pfeat, cellcontext.velocity.apply(cellcontext.variableName));
    cellcontext.density = sourceExpression(acontext, pfeat, cellcontext.velocity.apply(cellcontext.variableName));

    tmp_p = p.apply(cellcontext.variableName);
    if (pfeat.isActive(TransportDB.Var.pdiff.name()))
    {
      tmp_p = tmp_p.plus(appl2model.getVariable(TransportDB.Var.pdiff));
    }

    eb.velocityTerm = cellcontext.velocity.apply(cellcontext.variableName);
    eb.pressureTerm = tmp_p;
    eb.viscosityTerm = cellcontext.viscosity.apply(cellcontext.variableName);
    eb.densityTerm = cellcontext.diffusivity.apply(cellcontext.variableName);

    // In this pass eb.dissipationTerm is set only when a RANS model is active and computeTKE is
    // also set; otherwise it keeps its destination-pass value.
    if (turbulenceModel != TurbModelEnum.RANSModel.none)
    {
      eb.productionTerm = ransContext.neighbourDensity.apply(cellcontext.variableName);

      if (computeTKE)
      {
        eb.dissipationTerm = turb_k.apply(cellcontext.variableName);
      }
    }

    if (this.includeEpsilon)
    {
      eb.diffusionTerm = ransContext.neighbourSource.apply(cellcontext.variableName);
    }

    eb.wallTerm = TransportExpressions.getStressTensor(appl2model, cellcontext.selection).apply(cellcontext.variableName);

    Expression tmpmomentum_src = buildPeriodicExpression(appl2model, acontext, pfeat, ransContext, eb, cellcontext.variableName);

    Expression stressTensorTest = TransportExpressions.getStressTensorTest(appl2model, pfeat).apply(cellcontext.variableName);

    // This is the same combination as in the destination pass, but through sourceFlux, and the
    // result is stored back into fullmomentum_src.
    ransContext.neighbourVelocity = sourceFlux(acontext, pfeat, tmpmomentum_src);

    ransContext.neighbourNormal = sourceFlux(acontext, pfeat, stressTensorTest);

    fullmomentum_src = buildRansTerm(appl2model, acontext, pfeat, cellcontext, ransContext);

    // The contribution is added with vinfo_dst2same, the variable info for this group taken
    // without the src2dst change.
    appl2model.addMappedContribution(fullmomentum_src, pfeat.selection(), vinfo_dst2same);

    if (turbulenceModel != TurbModelEnum.RANSModel.none)
    {
      // Mirrors the destination switch but uses sourceExpression; the cs fields set for the same
      // model in the destination pass are overwritten.
      switch (turbulenceModel)
      {
      case keps:
      case lowRekeps:
        cs.kCoefficient = sourceExpression(acontext, pfeat, turb_k.gradient(sdim).apply(cellcontext.variableName));

        cs.epsilonCoefficient = sourceExpression(acontext, pfeat, appl2model.getDependentVariable(PhysicalQuantityID.TURBULENTDISSIPATIONRATE, new String[0]).gradient(sdim).apply(cellcontext.variableName));

        Expression turbulenceFluxDst = TurbulentFluxes.buildKEpsilonFlux(appl2model, acontext, pfeat, cellcontext, cs, false, "");

        appl2model.addMappedContribution(turbulenceFluxDst, pfeat.selection(), vinfo_dst2same);
        break;
      case SA:
        turbulenceFluxDst = TurbulentFluxes.buildViscosityFlux(appl2model, acontext, pfeat, cellcontext, sourceExpression(acontext, pfeat, appl2model.getDependentVariable(PhysicalQuantityID.TURBULENTKINEMATICVISCOSITY, new String[0]).gradient(sdim).apply(cellcontext.variableName)), "");

        appl2model.addMappedContribution(turbulenceFluxDst, pfeat.selection(), vinfo_dst2same);
        break;
      case komega:
        cs.kCoefficient = sourceExpression(acontext, pfeat, turb_k.gradient(sdim).apply(cellcontext.variableName));

        cs.omegaCoefficient = sourceExpression(acontext, pfeat, appl2model.getDependentVariable(PhysicalQuantityID.SPECIFICDISSIPATIONRATE, new String[0]).gradient(sdim).apply(cellcontext.variableName));

        turbulenceFluxDst = TurbulentFluxes.buildKOmegaFlux(appl2model, acontext, pfeat, cellcontext, cs, "");

        appl2model.addMappedContribution(turbulenceFluxDst, pfeat.selection(), vinfo_dst2same);
        break;
      default:
        throw new FlException("PeriodicFluidFlow does not support the RANS model " + turbulenceModel.toString());
      }

    }

    // Superclass equations are added only after both passes, and only when none of the early
    // returns above was taken.
    super.defineEquations(appl2model, acontext, pfeat);
  }

  protected FeatureHook[] getFeatureHooks()
  {
    // Returns this feature together with a DefaultSubFeature.
    return new FeatureHook[] { this, new DefaultSubFeature() };
  }

  public EquationDisplay createEquationDisplay(StudyFeature studyfeature, PhysicsFeature physicsfeature, AppContext appcontext)
  {
    return new BoundaryEquations(appcontext, studyfeature, physicsfeature);
  }

  protected Expression buildPeriodicExpression(Appl2Model appl2model, AppContext acontext, PhysicsFeature pfeat, NeighbourContext nc, ExpressionBundle eb, String fname_here)
  {
    // By default nc and fname_here are ignored and the compressible full term is built from eb
    // alone.
    return TransportExpressions.getCompressibleFullTerm(appl2model, acontext, pfeat, eb);
  }

  protected NeighbourContext getRansCoefficients(Appl2Model appl2model, AppContext acontext, PhysicsFeature pfeat, NeighbourContext nc)
  {
    // By default nc is returned unchanged.
    return nc;
  }

  protected Expression buildRansTerm(Appl2Model appl2model, AppContext acontext, PhysicsFeature pfeat, CellContext cc, NeighbourContext nc)
  {
    // includeEpsilon is passed through, so the momentum flux can use the mapped epsilon_p term set
    // on the NeighbourContext.
    return TurbulentFluxes.buildMomentumFlux(appl2model, acontext, pfeat, cc, nc, this.includeEpsilon, "");
  }
}
