/*
 * Declares a turbulence property through PropertyBuilder calls covering its choices, coefficient
 * groups, defaults, license rules and descriptions, and turns the active coefficient group into
 * constant model variables. TurbulenceModelType (None or RANS) gates TurbulenceModel, and each
 * TurbulenceModel value (keps, lowRekeps, SpalartAllmaras, komega) gates one coefficient group.
 * getRansModel reads both strings back from the context into a TurbModelEnum.RANSModel, and
 * isTwoEquationModel and usesWallFunctions base their answers on that value. Changes to the
 * property fire handlers, two of which update the Inlet and Outlet features.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.events.EventHandler;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.transport.features.UpdateViscosityModelEvent;
import com.zentaria.transport.boundary.TurbulenceElements;
import com.zentaria.transport.model.TurbulenceProperty;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.transport.util.TurbModelEnum;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

/**
 * Acts as its own physics hook and feature hook, since getPhysicsHooks and getFeatureHooks return
 * this instance; model hooks come from a separate TurbulenceElements object.
 */
public class TurbulenceFeature4 extends com.zentaria.applapi.ApplProperty
  implements FeatureHook, PhysicsHook, TurbulenceProperty
{
  public TurbulenceFeature4(AppContext context)
    throws FlException
  {
    // The name and description both come from TransportDB.Res.TurbulenceProperty, the same key
    // getRansModel uses to look the property up in the context.
    super(TransportDB.Res.TurbulenceProperty.name(), TransportDB.Res.TurbulenceProperty.descr(), context);
  }

  public ModelHook[] getModelHooks(PhysicsProp physicsProp, AppContext context)
  {
    return new ModelHook[] { new TurbulenceElements() };
  }

  public PhysicsHook[] getPhysicsHooks(PhysicsProp physicsProp, AppContext context)
  {
    return new PhysicsHook[] { this };
  }

  protected FeatureHook[] getFeatureHooks()
  {
    return new FeatureHook[] { this };
  }

  /**
   * Builds a two-level chain: TurbulenceModel hangs on TurbulenceModelType being RANS, and each
   * coefficient group hangs on one TurbulenceModel value. Only the first link passes true as its
   * last argument.
   */
  public void defineDependencies(PropertyBuilder builder, AppContext context)
  {
    // each parameter group is only shown for the turbulence model it belongs to
    builder.addDependency(TransportDB.Res.TurbulenceModel.name(), TransportDB.Res.TurbulenceModelType.name(), new String[] { TransportDB.Res.RANS.name() }, true);

    // The four groups tied here are the four that defineVariables tests with isActive, in the same
    // order. A new model needs a line here, a group in defineGroups and a branch there.
    builder.addDependency(TransportDB.Res.kepsParameters.name(), TransportDB.Res.TurbulenceModel.name(), new String[] { TransportDB.Res.keps.name() }, false);

    builder.addDependency(TransportDB.Res.lowRekepsParameters.name(), TransportDB.Res.TurbulenceModel.name(), new String[] { TransportDB.Res.lowRekeps.name() }, false);

    builder.addDependency(TransportDB.Res.SpalartAllmarasParameters.name(), TransportDB.Res.TurbulenceModel.name(), new String[] { TransportDB.Res.SpalartAllmaras.name() }, false);

    builder.addDependency(TransportDB.Res.komegaParameters.name(), TransportDB.Res.TurbulenceModel.name(), new String[] { TransportDB.Res.komega.name() }, false);
  }

  /**
   * Every default is a string. Because TurbulenceModelType defaults to None, getRansModel returns
   * none until RANS is chosen. TurbulenceModel already holds keps, so switching to RANS alone
   * makes getRansModel return keps.
   */
  public void setDefaults(PropertyBuilder builder, AppContext context)
  {
    builder.setDefault(TransportDB.Res.TurbulenceModelType.name(), TransportDB.Res.None.name());
    builder.setDefault(TransportDB.Res.TurbulenceModel.name(), TransportDB.Res.keps.name());

    // These are the keps coefficients. Through the shared names in defineGroups, C_mu and kappav
    // also serve lowRekeps, and kappav and B also serve komega.
    builder.setDefault(TransportDB.Var.Ceps1.name(), "1.44");
    builder.setDefault(TransportDB.Var.Ceps2.name(), "1.92");
    builder.setDefault(TransportDB.Var.C_mu.name(), "0.09");
    builder.setDefault(TransportDB.Var.sigmak.name(), "1.0");
    builder.setDefault(TransportDB.Var.sigmaeps.name(), "1.3");
    builder.setDefault(TransportDB.Var.kappav.name(), "0.41");
    builder.setDefault(TransportDB.Var.B.name(), "5.2");
    // sigmaw gets a default and a description but belongs to no group in defineGroups.
    // defineVariables still adds it under every one of the four models.
    builder.setDefault(TransportDB.Var.sigmaw.name(), "0.1");

    // lowRekeps keeps its own Ceps1, Ceps2, sigmak and sigmaeps under separate names, so changing
    // the keps values leaves these as they are.
    builder.setDefault(TransportDB.Var.lowReCeps1.name(), "1.5");
    builder.setDefault(TransportDB.Var.lowReCeps2.name(), "1.9");
    builder.setDefault(TransportDB.Var.lowResigmak.name(), "1.4");
    builder.setDefault(TransportDB.Var.lowResigmaeps.name(), "1.5");

    // SpalartAllmaras reads kappavSA, a variable separate from kappav, so the two can be set apart
    // even though both start at 0.41.
    builder.setDefault(TransportDB.Var.cb1.name(), "0.1355");
    builder.setDefault(TransportDB.Var.cb2.name(), "0.622");
    builder.setDefault(TransportDB.Var.cv1.name(), "7.1");
    // Fractions such as 2/3 here, and 13/25 or 9/125 below, stay as text. defineVariables passes
    // the stored string straight into an Expression.
    builder.setDefault(TransportDB.Var.sigmanu.name(), "2/3");
    builder.setDefault(TransportDB.Var.cw2.name(), "0.3");
    builder.setDefault(TransportDB.Var.cw3.name(), "2");
    builder.setDefault(TransportDB.Var.kappavSA.name(), "0.41");

    builder.setDefault(TransportDB.Var.alphakom.name(), "13/25");
    builder.setDefault(TransportDB.Var.sigmaks.name(), "1/2");
    builder.setDefault(TransportDB.Var.sigmaom.name(), "1/2");
    builder.setDefault(TransportDB.Var.beta0.name(), "9/125");
    builder.setDefault(TransportDB.Var.beta0s.name(), "9/100");
  }

  /**
   * Shared names mean shared values. C_mu sits in the keps and lowRekeps groups, kappav in keps,
   * lowRekeps and komega, and B in keps and komega, so editing kappav changes it for three models
   * at once.
   */
  public void defineGroups(PropertyBuilder builder, AppContext context)
  {
    builder.addGroup(TransportDB.Res.kepsParameters.name(), new String[] { TransportDB.Var.Ceps1.name(), TransportDB.Var.Ceps2.name(), TransportDB.Var.C_mu.name(), TransportDB.Var.sigmak.name(), TransportDB.Var.sigmaeps.name(), TransportDB.Var.kappav.name(), TransportDB.Var.B.name() });

    builder.addGroup(TransportDB.Res.lowRekepsParameters.name(), new String[] { TransportDB.Var.lowReCeps1.name(), TransportDB.Var.lowReCeps2.name(), TransportDB.Var.C_mu.name(), TransportDB.Var.lowResigmak.name(), TransportDB.Var.lowResigmaeps.name(), TransportDB.Var.kappav.name() });

    builder.addGroup(TransportDB.Res.SpalartAllmarasParameters.name(), new String[] { TransportDB.Var.cb1.name(), TransportDB.Var.cb2.name(), TransportDB.Var.cv1.name(), TransportDB.Var.cw2.name(), TransportDB.Var.cw3.name(), TransportDB.Var.sigmanu.name(), TransportDB.Var.kappavSA.name() });

    builder.addGroup(TransportDB.Res.komegaParameters.name(), new String[] { TransportDB.Var.alphakom.name(), TransportDB.Var.sigmaks.name(), TransportDB.Var.sigmaom.name(), TransportDB.Var.beta0.name(), TransportDB.Var.beta0s.name(), TransportDB.Var.kappav.name(), TransportDB.Var.B.name() });
  }

  /**
   * Describes the two choice options and the 24 coefficient variables, which are exactly the ones
   * given defaults in setDefaults. A new coefficient needs an entry in both places.
   */
  public void defineParameters(PropertyBuilder builder, AppContext context)
  {
    builder.setDescription(TransportDB.Res.TurbulenceModelType.name(), TransportDB.Res.TurbulenceModelType.descr());
    builder.setDescription(TransportDB.Res.TurbulenceModel.name(), TransportDB.Res.TurbulenceModel.descr());
    builder.setVarDescription(TransportDB.Var.Ceps1);
    builder.setVarDescription(TransportDB.Var.Ceps2);
    builder.setVarDescription(TransportDB.Var.C_mu);
    builder.setVarDescription(TransportDB.Var.sigmak);
    builder.setVarDescription(TransportDB.Var.sigmaeps);
    builder.setVarDescription(TransportDB.Var.kappav);
    builder.setVarDescription(TransportDB.Var.B);
    builder.setVarDescription(TransportDB.Var.lowReCeps1);
    builder.setVarDescription(TransportDB.Var.lowReCeps2);
    builder.setVarDescription(TransportDB.Var.lowResigmak);
    builder.setVarDescription(TransportDB.Var.lowResigmaeps);
    builder.setVarDescription(TransportDB.Var.sigmaw);
    builder.setVarDescription(TransportDB.Var.cb1);
    builder.setVarDescription(TransportDB.Var.cb2);
    builder.setVarDescription(TransportDB.Var.cv1);
    builder.setVarDescription(TransportDB.Var.cw2);
    builder.setVarDescription(TransportDB.Var.cw3);
    builder.setVarDescription(TransportDB.Var.sigmanu);
    builder.setVarDescription(TransportDB.Var.kappavSA);
    builder.setVarDescription(TransportDB.Var.alphakom);
    builder.setVarDescription(TransportDB.Var.sigmaks);
    builder.setVarDescription(TransportDB.Var.sigmaom);
    builder.setVarDescription(TransportDB.Var.beta0);
    builder.setVarDescription(TransportDB.Var.beta0s);
  }

  /**
   * Each allowed-values table has two rows aligned by column, with names first and descriptions
   * second. So None pairs with None.descr() and RANS with RANS.descr().
   */
  public void defineOptions(PropertyBuilder builder, AppContext context)
  {
    builder.setAllowedValues(TransportDB.Res.TurbulenceModelType.name(), new String[][] { { TransportDB.Res.None.name(), TransportDB.Res.RANS.name() }, { TransportDB.Res.None.descr(), TransportDB.Res.RANS.descr() } });

    builder.setAllowedValues(TransportDB.Res.TurbulenceModel.name(), getModelOptions());

    // Choosing RANS lists both turbulence license types. The two lines below tie SpalartAllmaras
    // and komega to ADVANCED_TURBULENCE alone, so keps and lowRekeps carry no license rule of
    // their own.
    builder.requireLicenses(TransportDB.Res.TurbulenceModelType.name(), new String[] { TransportDB.Res.RANS.name() }, new LicenseType[] { LicenseType.STANDARD_TURBULENCE, LicenseType.ADVANCED_TURBULENCE });

    builder.requireLicenses(TransportDB.Res.TurbulenceModel.name(), new String[] { TransportDB.Res.SpalartAllmaras.name() }, new LicenseType[] { LicenseType.ADVANCED_TURBULENCE });

    builder.requireLicenses(TransportDB.Res.TurbulenceModel.name(), new String[] { TransportDB.Res.komega.name() }, new LicenseType[] { LicenseType.ADVANCED_TURBULENCE });
  }

  /**
   * Turns the coefficients of one group into CONSTANT model variables. Each is an Expression built
   * from the string stored in the property under that variable's own name.
   */
  public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature)
  {
    // The property is fetched by this object's own name, not by the fixed key that getRansModel
    // uses.
    PhysicsProp turbulenceProp = context.getModelApplProp(getName());

    // Groups are tested in the order keps, lowRekeps, SpalartAllmaras, komega, and only the first
    // active one is used. When none is active, no variable is added.
    if (turbulenceProp.isActive(TransportDB.Res.kepsParameters.name()))
    {
      model.addVariable(TransportDB.Var.Ceps1, new Expression(turbulenceProp.getString(TransportDB.Var.Ceps1.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });

      model.addVariable(TransportDB.Var.Ceps2, new Expression(turbulenceProp.getString(TransportDB.Var.Ceps2.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });

      model.addVariable(TransportDB.Var.C_mu, new Expression(turbulenceProp.getString(TransportDB.Var.C_mu.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });

      model.addVariable(TransportDB.Var.sigmak, new Expression(turbulenceProp.getString(TransportDB.Var.sigmak.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });

      model.addVariable(TransportDB.Var.sigmaeps, new Expression(turbulenceProp.getString(TransportDB.Var.sigmaeps.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });

      model.addVariable(TransportDB.Var.kappav, new Expression(turbulenceProp.getString(TransportDB.Var.kappav.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });

      model.addVariable(TransportDB.Var.B, new Expression(turbulenceProp.getString(TransportDB.Var.B.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });

      // sigmaw closes every branch, including lowRekeps and SpalartAllmaras, whose groups do not
      // list it.
      model.addVariable(TransportDB.Var.sigmaw, new Expression(turbulenceProp.getString(TransportDB.Var.sigmaw.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });
    }
    else if (turbulenceProp.isActive(TransportDB.Res.lowRekepsParameters.name()))
    {
      // lowRekeps registers its own lowRe coefficients but reuses the shared C_mu and kappav
      // names, so those hold the same values that keps would use.
      model.addVariable(TransportDB.Var.lowReCeps1, new Expression(turbulenceProp.getString(TransportDB.Var.lowReCeps1.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });

      model.addVariable(TransportDB.Var.lowReCeps2, new Expression(turbulenceProp.getString(TransportDB.Var.lowReCeps2.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });

      model.addVariable(TransportDB.Var.C_mu, new Expression(turbulenceProp.getString(TransportDB.Var.C_mu.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });

      model.addVariable(TransportDB.Var.lowResigmak, new Expression(turbulenceProp.getString(TransportDB.Var.lowResigmak.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });

      model.addVariable(TransportDB.Var.lowResigmaeps, new Expression(turbulenceProp.getString(TransportDB.Var.lowResigmaeps.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });

      model.addVariable(TransportDB.Var.kappav, new Expression(turbulenceProp.getString(TransportDB.Var.kappav.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });

      model.addVariable(TransportDB.Var.sigmaw, new Expression(turbulenceProp.getString(TransportDB.Var.sigmaw.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });
    }
    else if (turbulenceProp.isActive(TransportDB.Res.SpalartAllmarasParameters.name()))
    {
      // SpalartAllmaras adds neither C_mu nor kappav, only its own seven coefficients plus sigmaw.
      model.addVariable(TransportDB.Var.cb1, new Expression(turbulenceProp.getString(TransportDB.Var.cb1.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });

      model.addVariable(TransportDB.Var.cb2, new Expression(turbulenceProp.getString(TransportDB.Var.cb2.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });

      model.addVariable(TransportDB.Var.sigmanu, new Expression(turbulenceProp.getString(TransportDB.Var.sigmanu.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });

      model.addVariable(TransportDB.Var.cv1, new Expression(turbulenceProp.getString(TransportDB.Var.cv1.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });

      model.addVariable(TransportDB.Var.cw2, new Expression(turbulenceProp.getString(TransportDB.Var.cw2.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });

      model.addVariable(TransportDB.Var.cw3, new Expression(turbulenceProp.getString(TransportDB.Var.cw3.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });

      model.addVariable(TransportDB.Var.kappavSA, new Expression(turbulenceProp.getString(TransportDB.Var.kappavSA.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });

      model.addVariable(TransportDB.Var.sigmaw, new Expression(turbulenceProp.getString(TransportDB.Var.sigmaw.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });
    }
    else if (turbulenceProp.isActive(TransportDB.Res.komegaParameters.name()))
    {
      // komega shares kappav and B with keps, so their values come from the same stored strings.
      model.addVariable(TransportDB.Var.alphakom, new Expression(turbulenceProp.getString(TransportDB.Var.alphakom.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });

      model.addVariable(TransportDB.Var.sigmaks, new Expression(turbulenceProp.getString(TransportDB.Var.sigmaks.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });

      model.addVariable(TransportDB.Var.sigmaom, new Expression(turbulenceProp.getString(TransportDB.Var.sigmaom.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });

      model.addVariable(TransportDB.Var.beta0, new Expression(turbulenceProp.getString(TransportDB.Var.beta0.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });

      model.addVariable(TransportDB.Var.beta0s, new Expression(turbulenceProp.getString(TransportDB.Var.beta0s.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });

      model.addVariable(TransportDB.Var.kappav, new Expression(turbulenceProp.getString(TransportDB.Var.kappav.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });

      model.addVariable(TransportDB.Var.B, new Expression(turbulenceProp.getString(TransportDB.Var.B.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });

      model.addVariable(TransportDB.Var.sigmaw, new Expression(turbulenceProp.getString(TransportDB.Var.sigmaw.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });
    }
  }

  /**
   * All five handlers listen to TurbulenceProperty. The two FeatureUpdateHandlers update the Inlet
   * and Outlet features and do nothing if the application lacks them. UpdateViscosityModelEvent
   * gets the property's name instead.
   */
  protected EventHandler[] getEventHandlers(AppContext context, PhysicsProp physicsProp)
  {
    return new EventHandler[] { new FluidFlowDescrEventHandler(TransportDB.Res.TurbulenceProperty.name(), context), new UnallowedCombinationCheck(TransportDB.Res.TurbulenceProperty.name(), context), new FeatureUpdateHandler(TransportDB.Res.TurbulenceProperty.name(), context, TransportDB.Res.Inlet.name()), new FeatureUpdateHandler(TransportDB.Res.TurbulenceProperty.name(), context, TransportDB.Res.Outlet.name()), new UpdateViscosityModelEvent(getName()) };
  }

  /**
   * Returns true only for TurbulenceModel and TurbulenceModelType, so none of the coefficients
   * counts as a model option. A null optionName throws NullPointerException at equals.
   */
  public boolean isModelOption(String optionName)
  {
    if ((optionName.equals(TransportDB.Res.TurbulenceModel.name())) || (optionName.equals(TransportDB.Res.TurbulenceModelType.name())))
    {
      return true;
    }
    return false;
  }

  /**
   * Uses the same two-row layout as defineOptions, with the four models in the order keps,
   * lowRekeps, SpalartAllmaras, komega. Because it is protected, a subclass can override this
   * list, and getRansModel maps any value it does not recognise to komega.
   */
  protected String[][] getModelOptions()
  {
    return new String[][] { { TransportDB.Res.keps.name(), TransportDB.Res.lowRekeps.name(), TransportDB.Res.SpalartAllmaras.name(), TransportDB.Res.komega.name() }, { TransportDB.Res.keps.descr(), TransportDB.Res.lowRekeps.descr(), TransportDB.Res.SpalartAllmaras.descr(), TransportDB.Res.komega.descr() } };
  }

  /**
   * Reads TurbulenceModelType and TurbulenceModel as strings and maps them to a model. Anything
   * other than RANS gives none, whatever TurbulenceModel holds. Under RANS, for example,
   * TurbulenceModel SpalartAllmaras leaves kEpsilon and lowReKEpsilon false and returns SA.
   */
  public TurbModelEnum.RANSModel getRansModel(AppContext context)
  {
    // equals is called on the stored string, so a getString result of null would throw
    // NullPointerException here and in the lines below.
    if (context.getModelApplProp(TransportDB.Res.TurbulenceProperty.name()).getString(TransportDB.Res.TurbulenceModelType.name()).equals(TransportDB.Res.RANS.name()))
    {
      // Each flag looks the property up again. At most one flag can be true, since all three
      // compare one stored string with different enum names.
      boolean kEpsilon = context.getModelApplProp(TransportDB.Res.TurbulenceProperty.name()).getString(TransportDB.Res.TurbulenceModel.name()).equals(TransportDB.Res.keps.name());

      boolean lowReKEpsilon = context.getModelApplProp(TransportDB.Res.TurbulenceProperty.name()).getString(TransportDB.Res.TurbulenceModel.name()).equals(TransportDB.Res.lowRekeps.name());

      boolean spalartAllmaras = context.getModelApplProp(TransportDB.Res.TurbulenceProperty.name()).getString(TransportDB.Res.TurbulenceModel.name()).equals(TransportDB.Res.SpalartAllmaras.name());

      if (kEpsilon)
        return TurbModelEnum.RANSModel.keps;
      if (lowReKEpsilon)
        return TurbModelEnum.RANSModel.lowRekeps;
      if (spalartAllmaras) {
        return TurbModelEnum.RANSModel.SA;
      }
      // any other RANS choice is k-omega
      return TurbModelEnum.RANSModel.komega;
    }

    // Returned for None and for any other string that is not RANS.
    return TurbModelEnum.RANSModel.none;
  }

  /**
   * keps, lowRekeps and komega count as two-equation models. SA and none fall through the switch,
   * which has no default case, and return false.
   */
  public boolean isTwoEquationModel(AppContext context)
  {
    TurbModelEnum.RANSModel ransModel = getRansModel(context);
    switch (ransModel)
    {
    case keps:
    case lowRekeps:
    case komega:
      return true;
    }

    return false;
  }

  /**
   * This is narrower than isTwoEquationModel because lowRekeps is excluded, so only keps and
   * komega give true. SA and none return false.
   */
  public boolean usesWallFunctions(AppContext context)
  {
    TurbModelEnum.RANSModel ransModel = getRansModel(context);
    switch (ransModel)
    {
    case keps:
    case komega:
      return true;
    }

    return false;
  }
}
