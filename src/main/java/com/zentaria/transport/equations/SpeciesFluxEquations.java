/*
 * Builds LaTeX for the species transport equation of c_i and its boundary relations. Static
 * helpers assemble fragments: gradientTerm and migrationTerm give single terms, driftDiffusionFlux
 * and speciesFluxDefinition combine them into a flux, and fluxDivergence wraps that flux in a
 * divergence with an optional time derivative. fluxBalance and concentrationRelation build
 * boundary relations. The five-argument constructor adds the domain equation and the N_i
 * definition, while the feature-based constructor adds the relations that match the feature ID.
 * Both constructors read Convection, Migration and ConvectiveTerm from the context, with the same
 * defaults when a property is missing.
 */
package com.zentaria.transport.equations;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.EquationGroup;
import com.zentaria.applapi.EquationSet;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.analysis.ComAnalysisID;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.util.MassTransportDB.Res;
import com.zentaria.transport.util.MassTransportDB.Var;

/**
 * this class generates the Mass Conservation phrases
 *
 */
public class SpeciesFluxEquations
    extends EquationSet {

  /**
   * Appended to symbols to index them by species; both concentrationName and the N_i symbol use
   * it.
   */
  private static String speciesIndexSuffix = "_{i}";

  /**
   * Yields c_{i}, which holds a single letter i; the source-to-destination relation below relies
   * on this when it calls replace.
   */
  private static String concentrationName = "c".concat(speciesIndexSuffix);

  /**
   * Passed as the potential symbol by both constructors, so every migration term built here takes
   * the gradient of V.
   */
  private static String potentialName = "V";

  // Faraday constant symbol without the display brackets
  private static String faradayConstant =
      PhysicalConstantID.FARADAY_CONSTANT.symbol().replace("\\[", "").replace("\\]", "");

  /**
   * Returns the diffusion symbol times the gradient of concName as its own group; the leading
   * minus makes it the first term of every flux built in this class.
   */
  public static EquationGroup gradientTerm(String concName,
                                String diffus) {

    EquationGroup g = new EquationGroup();

    g.append(" - ").append(diffus).append("\\nabla ").append(concName).append(" ");

    return g;

  }

  /**
   * Concatenates the charge, the mobility, the bracket-free Faraday symbol and the concentration
   * ahead of the gradient of potName, giving one product with a leading minus.
   */
  public static EquationGroup migrationTerm(String concName,
                          String charge,
                          String mobility,
                          String potName) {

    EquationGroup g = new EquationGroup();

    g.append(" - ").append(charge).append(mobility).append(faradayConstant).append(concName);

    g.append("\\nabla ").append(potName).append(" ");

    return g;

  }


  /**
   * Uses the effective D and mobility names when isCoupledElectric is set, otherwise the Var
   * symbols. The convective u c_i term is included only when convection is on and the form is
   * conservative (isadv); fluxDivergence adds the other form outside the divergence. For example,
   * isconv true, isadv false and an uncharged species give just the gradient term.
   */
  public static EquationGroup driftDiffusionFlux(boolean isadv,
                                      boolean isconv,
                                      boolean chargedSpecies,
                                      boolean isCoupledElectric,
                                      String potName) {

    EquationGroup g = new EquationGroup();

    String diff;

    String muSym;

    if (isCoupledElectric) {

      diff = "D_{i,eff}";

      muSym = "u_{m,i,eff}";

    }
    else {

      diff = Var.D.symbol();

      muSym = Var.um.symbol();

    }

    g.append(gradientTerm(concentrationName, diff));

    if (chargedSpecies) {

      g.append(migrationTerm(concentrationName,
                        Var.z.symbol(),
                        muSym,
                        potName));

    }

    if (isconv && isadv){

	  g.append(" + " + Var.u.symbol() + concentrationName);
	}

    return g;

  }


  /**
   * The layout is an optional time derivative of c_i plus, then the divergence of the bracketed
   * flux, then u dotted with the gradient of c_i when convection is non-conservative, then = and
   * R. R is barred when addBarRef is set, and markEquation runs before " = " when eqRef is set.
   */
  public static EquationGroup fluxDivergence(String potName,
                            boolean isstationary,
                            boolean instationary,
                            boolean isadvective,
                            boolean isconv,
                            boolean isElectric,
                            boolean eqRef,
                            boolean addBarRef) {

    EquationGroup g = new EquationGroup();

    if (instationary) {
      g.partialDerivative(concentrationName,"t");
      g.append("+");
    }

    g.append(" \\nabla \\cdot {} ");

    g.append("\\left( ");
	// The effective coefficient names are never used in this divergence, since false is passed for
	// isCoupledElectric.
	g.append(driftDiffusionFlux(isadvective, isconv, isElectric,false,potName));
    g.append("\\right) ");

    if (isconv && !isadvective)
		g.append(" + ").appendGradientProduct(Var.u.symbol(),concentrationName,false);
    if (eqRef) g.markEquation();
      g.append(" = ");

    if (addBarRef)
		return g.appendBarred(Var.R.symbol());
	else
	return g.append(Var.R.symbol());


  }


  /**
   * Unlike driftDiffusionFlux, the convective u c_i term is appended whenever isconv is set,
   * regardless of the convective form, so the N_i definition always carries the full flux.
   */
  public static EquationGroup speciesFluxDefinition(boolean isconv,
									boolean chargedSpecies,
									boolean isCoupledElectric,
									String potName) {

	EquationGroup g = new EquationGroup();

    g.append(Var.N.symbol() + speciesIndexSuffix + " = ");

	String diff;

    String muSym;

    if (isCoupledElectric) {
	  diff = "D_{i,eff}";
      muSym = "u_{m,i,eff}";
	}
    else {

      diff = Var.D.symbol();
      muSym = Var.um.symbol();

	}

	 g.append(gradientTerm(concentrationName, diff));

     if (chargedSpecies) {

      g.append(migrationTerm(concentrationName,
                        Var.z.symbol(),
                        muSym,
                        potName));
	 }

	if (isconv)
	g.append(" + " + Var.u.symbol() + concentrationName);
	return g;
  }

  public SpeciesFluxEquations(AppContext appctx,
                                StudyFeature studyFeat,
                                boolean eqRef,
								boolean addBarRef,
                                boolean diffusion) {

                                  Physics physics =
                                      appctx.getModelApplMode();

                                  // Both analysis flags come from asking PhysicalQuantityNames
                                  // whether the study feature includes that analysis for the
                                  // context's physics.
                                  boolean dostationary =
                                      PhysicalQuantityNames.hasAnalysis( (
                                      (AppContext) physics.getApp()),
                                      studyFeat, physics,
                                      ComAnalysisID.Stationary);

                                  //
                                  // Determine if the study type is transient
                                  //
                                  boolean dotransient =
                                      PhysicalQuantityNames.hasAnalysis( (
                                      (AppContext) physics.getApp()),
                                      studyFeat, physics,
                                      ComAnalysisID.Transient);

                                  //
                                  // Determine if the convective term is in conservative form
                                  //
								  boolean isadv = false;
								  // A missing ConvectiveTerm property leaves isadv false, so the
								  // non-conservative layout is the default; isadv is true only
								  // when the value equals the cons name.
								  if(appctx.getProp(Res.ConvectiveTerm.name()) != null){
                                 isadv =
                                      appctx.getModelApplProp(
                                          Res.ConvectiveTerm.name()).
                                      getParamValue(Res.ConvectiveTerm.name()).get().
                                      equals(Var.cons.name());
								  }

								  boolean isconv;
								  boolean isElectric;
  		// With diffusion set, convection and migration are both forced off whatever the properties
  		// say, leaving a purely diffusive flux. Otherwise each defaults to true, and is replaced
  		// by a comparison of the property value with "1" when the property exists.
  		if (!diffusion) {
								  //
								  // Determine if convection is needed
								  //
								  isconv = true;
								  if(appctx.getProp(Res.Convection.name()) != null)
								  isconv =
									  appctx.getModelApplProp(
										  Res.Convection.name()).
									  getParamValue(Res.Convection.name()).get().
									  equals("1");

								  //
								  // Determine if electric migration is needed
								  //
								  isElectric = true;
                                if(appctx.getProp(Res.Migration.name()) != null)
								  isElectric =
									  appctx.getModelApplProp(
										  Res.Migration.name()).
									  getParamValue(Res.Migration.name()).get().
									  equals("1");
  		}
  		else {
  			isconv = false;
  			isElectric = false;
  		}

  		// Always false in this constructor, so it never uses the effective coefficient names.
  		boolean isCoupledElectric = false;

		  // The divergence form is added first, then the N_i definition.
		  addEquation(fluxDivergence(potentialName,
                                  dostationary,
                                  dotransient,
                                  isadv,
                                  isconv,
								  isElectric,
                                  eqRef,addBarRef));

	  addEquation(speciesFluxDefinition(isconv, isElectric,isCoupledElectric,potentialName));

	}

	public SpeciesFluxEquations(
			StudyFeature studyFeat,
			PhysicsFeature feat,
			AppContext appContext) {

                                  Physics physics =
                                      appContext.getModelApplMode();

								  boolean dostationary =
									  PhysicalQuantityNames.hasAnalysis( (
									  (AppContext) physics.getApp()),
									  studyFeat, physics,
									  ComAnalysisID.Stationary);

								  //
								  // Determine if the study type is transient
								  //
								  boolean dotransient =
									  PhysicalQuantityNames.hasAnalysis( (
									  (AppContext) physics.getApp()),
									  studyFeat, physics,
									  ComAnalysisID.Transient);



                              //
								  // Determine if the convective term is in conservative form
								  //
								  boolean isadv = false;
								  if(appContext.getProp(Res.ConvectiveTerm.name()) != null){
									 isadv =
										  appContext.getModelApplProp(
												Res.ConvectiveTerm.name()).
										  getParamValue(Res.ConvectiveTerm.name()).get().
										  equals(Var.cons.name());
								  }


								  //
								  // Determine if convection is needed
								  //
                                  boolean isconv = true;
                                  if(appContext.getProp(Res.Convection.name()) != null)
                                     isconv =
										  appContext.getModelApplProp(
											  Res.Convection.name()).
										  getParamValue(Res.Convection.name()).get().
										  equals("1");

								  //
								  // Determine if electric migration is needed
								  //
								  boolean isElectric = true;
                                  if(appContext.getProp(Res.Migration.name()) != null)
                                 isElectric =
									  appContext.getModelApplProp(
										  Res.Migration.name()).
									  getParamValue(Res.Migration.name()).get().
									  equals("1");

								// The Outflow, Flux, NoFlux, FluxDiscontinuity and w branches all
								// work on this one group; each branch that runs appends to it or
								// calls normalComponent on it before adding.
								EquationGroup equationGroup = new EquationGroup();

								// Reactions features get the domain equation unmarked, with R
								// barred.
								if(feat.getApplfeatureID().toString().equals(Res.Reactions.name())){
									addEquation(fluxDivergence(potentialName,
										dostationary,
										dotransient,
										isadv,
										isconv,
										isElectric,
										false,true));}

								// Inflow and Concentration features, plain or with the Pair
								// prefix, both reduce to c_i = c0 marked as an equation.
								if((feat.getApplfeatureID().toString().equals(Res.Inflow.name())) || (feat.getApplfeatureID().toString().equals("Pair".concat(Res.Inflow.name()))))
									addEquation(concentrationRelation().markEquation());


									if(feat.getApplfeatureID().toString().equals(Res.Outflow.name())){

										// Outflow sets the normal component of the D symbol times
										// the gradient of c_i to 0.
										addEquation(equationGroup.normalComponent(Var.D.symbol().concat(" \\nabla ").concat(concentrationName),"0"));

									}

								if(feat.getApplfeatureID().toString().equals(Res.Concentration.name()) || feat.getApplfeatureID().toString().equals("Pair".concat(Res.Concentration.name())))
									addEquation(concentrationRelation().markEquation());

								// startsWith admits every ID beginning with Flux or PairFlux, and
								// the endsWith test then drops FluxDiscontinuity and its Pair
								// form, which get their own branch below. ReactingBoundary goes
								// through matches, so its name is read as a regular expression.
								if((feat.getApplfeatureID().toString().startsWith(Res.Flux.name())||
									feat.getApplfeatureID().toString().startsWith("Pair".concat(Res.Flux.name())) ||
                  feat.getApplfeatureID().toString().matches(Res.ReactingBoundary.name())) &&
									!feat.getApplfeatureID().toString().endsWith("Discontinuity")){

                  // When kc is active on the feature, the right side is the barred kc times (cb -
                  // c_i); otherwise fluxBalance gives a barred N0.
                  if (feat.isActive(Var.kc.name()))
                  {
                    equationGroup.append(" - "+VariableDB.ApiVar.a.symbol()+" \\cdot {}"+Var.N.symbol()+speciesIndexSuffix);
                    equationGroup.append(" = ");
                    equationGroup.appendBarred(Var.kc.symbol()+" ( "+Var.cb.symbol()+" - "+concentrationName+" ) ");
                  }
									else equationGroup.append(fluxBalance(Var.N0.symbol(), true, isconv));
		                        addEquation(equationGroup);
		}
								if(feat.getApplfeatureID().toString().equals(Res.NoFlux.name()) ||
									feat.getApplfeatureID().toString().equals(Res.Symmetry.name())){
									// NoFlux and Symmetry put an unbarred 0 on the right.
									equationGroup.append(fluxBalance("0",false,isconv));
                                    addEquation(equationGroup);
							}

								if(feat.getApplfeatureID().toString().equals(Res.FluxDiscontinuity.name()) ||
										feat.getApplfeatureID().toString().equals("Pair".concat(Res.FluxDiscontinuity.name()))){
												// The left side uses the difference of the N_{i,1}
												// and N_{i,2} fluxes, with a barred N0 on the right.
												equationGroup.append(" - "+VariableDB.ApiVar.a.symbol()+" \\cdot ");
                                                equationGroup.append("(\\mathbf{N}_{i,1} - \\mathbf{N}_{i,2}) ");
												equationGroup.append(" = ");
                                                equationGroup.appendBarred(Var.N0.symbol());
                                                addEquation(equationGroup);
										}

								if (feat.getApplfeatureID().toString().equals(PhysicsDB.Res.w.name())){
									// replace swaps every i in c_{i}; since there is one, this
									// gives c_{i,\textrm{source}} = c_{i,\textrm{dest}}.
									equationGroup.append(
										concentrationName.replace("i","i,\\textrm{source}").concat(" = ").concat(concentrationName.replace("i","i,\\textrm{dest}")));
									addEquation(equationGroup.markEquation());
								}

  }

	/**
	 * Builds the left side from the a symbol and N_i, with n0 on the right, barred only when
	 * formAsEqn is set. For example, flux features get a barred N0, and NoFlux gets a plain 0.
	 */
	public static EquationGroup fluxBalance(String n0,boolean formAsEqn,boolean isconv){
		EquationGroup equationGroup = new EquationGroup();

		equationGroup.append(" - "+VariableDB.ApiVar.a.symbol()+" \\cdot {}"+Var.N.symbol()+speciesIndexSuffix);
		equationGroup.append(" = ");
		if (formAsEqn)  equationGroup.appendBarred(n0);
		 else equationGroup.append(n0);

		return equationGroup;}


	/**
	 * Returns c_i = c0 unmarked; each caller marks it itself.
	 */
	public static EquationGroup concentrationRelation(){

			EquationGroup g = new EquationGroup();
			g.append(concentrationName.
					concat(" = ").
						concat(Var.c0.symbol()));
			return g;
	}

}
