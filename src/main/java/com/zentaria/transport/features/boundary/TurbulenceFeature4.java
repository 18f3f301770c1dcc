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

public class TurbulenceFeature4 extends com.zentaria.applapi.ApplProperty
  implements FeatureHook, PhysicsHook, TurbulenceProperty
{
  public TurbulenceFeature4(AppContext paramAppContext)
    throws FlException
  {
    super(TransportDB.Res.TurbulenceProperty.name(), TransportDB.Res.TurbulenceProperty.descr(), paramAppContext);
  }

  public ModelHook[] getModelHooks(PhysicsProp paramPhysicsProp, AppContext paramAppContext)
  {
    return new ModelHook[] { new TurbulenceElements() };
  }

  public PhysicsHook[] getPhysicsHooks(PhysicsProp paramPhysicsProp, AppContext paramAppContext)
  {
    return new PhysicsHook[] { this };
  }

  protected FeatureHook[] getFeatureHooks()
  {
    return new FeatureHook[] { this };
  }

  public void defineDependencies(PropertyBuilder paramPropertyBuilder, AppContext paramAppContext)
  {
    // each parameter group is only shown for the turbulence model it belongs to
    paramPropertyBuilder.addDependency(TransportDB.Res.TurbulenceModel.name(), TransportDB.Res.TurbulenceModelType.name(), new String[] { TransportDB.Res.RANS.name() }, true);

    paramPropertyBuilder.addDependency(TransportDB.Res.kepsParameters.name(), TransportDB.Res.TurbulenceModel.name(), new String[] { TransportDB.Res.keps.name() }, false);

    paramPropertyBuilder.addDependency(TransportDB.Res.lowRekepsParameters.name(), TransportDB.Res.TurbulenceModel.name(), new String[] { TransportDB.Res.lowRekeps.name() }, false);

    paramPropertyBuilder.addDependency(TransportDB.Res.SpalartAllmarasParameters.name(), TransportDB.Res.TurbulenceModel.name(), new String[] { TransportDB.Res.SpalartAllmaras.name() }, false);

    paramPropertyBuilder.addDependency(TransportDB.Res.komegaParameters.name(), TransportDB.Res.TurbulenceModel.name(), new String[] { TransportDB.Res.komega.name() }, false);
  }

  public void setDefaults(PropertyBuilder paramPropertyBuilder, AppContext paramAppContext)
  {
    paramPropertyBuilder.setDefault(TransportDB.Res.TurbulenceModelType.name(), TransportDB.Res.None.name());
    paramPropertyBuilder.setDefault(TransportDB.Res.TurbulenceModel.name(), TransportDB.Res.keps.name());

    paramPropertyBuilder.setDefault(TransportDB.Var.Ceps1.name(), "1.44");
    paramPropertyBuilder.setDefault(TransportDB.Var.Ceps2.name(), "1.92");
    paramPropertyBuilder.setDefault(TransportDB.Var.C_mu.name(), "0.09");
    paramPropertyBuilder.setDefault(TransportDB.Var.sigmak.name(), "1.0");
    paramPropertyBuilder.setDefault(TransportDB.Var.sigmaeps.name(), "1.3");
    paramPropertyBuilder.setDefault(TransportDB.Var.kappav.name(), "0.41");
    paramPropertyBuilder.setDefault(TransportDB.Var.B.name(), "5.2");
    paramPropertyBuilder.setDefault(TransportDB.Var.sigmaw.name(), "0.1");

    paramPropertyBuilder.setDefault(TransportDB.Var.lowReCeps1.name(), "1.5");
    paramPropertyBuilder.setDefault(TransportDB.Var.lowReCeps2.name(), "1.9");
    paramPropertyBuilder.setDefault(TransportDB.Var.lowResigmak.name(), "1.4");
    paramPropertyBuilder.setDefault(TransportDB.Var.lowResigmaeps.name(), "1.5");

    paramPropertyBuilder.setDefault(TransportDB.Var.cb1.name(), "0.1355");
    paramPropertyBuilder.setDefault(TransportDB.Var.cb2.name(), "0.622");
    paramPropertyBuilder.setDefault(TransportDB.Var.cv1.name(), "7.1");
    paramPropertyBuilder.setDefault(TransportDB.Var.sigmanu.name(), "2/3");
    paramPropertyBuilder.setDefault(TransportDB.Var.cw2.name(), "0.3");
    paramPropertyBuilder.setDefault(TransportDB.Var.cw3.name(), "2");
    paramPropertyBuilder.setDefault(TransportDB.Var.kappavSA.name(), "0.41");

    paramPropertyBuilder.setDefault(TransportDB.Var.alphakom.name(), "13/25");
    paramPropertyBuilder.setDefault(TransportDB.Var.sigmaks.name(), "1/2");
    paramPropertyBuilder.setDefault(TransportDB.Var.sigmaom.name(), "1/2");
    paramPropertyBuilder.setDefault(TransportDB.Var.beta0.name(), "9/125");
    paramPropertyBuilder.setDefault(TransportDB.Var.beta0s.name(), "9/100");
  }

  public void defineGroups(PropertyBuilder paramPropertyBuilder, AppContext paramAppContext)
  {
    paramPropertyBuilder.addGroup(TransportDB.Res.kepsParameters.name(), new String[] { TransportDB.Var.Ceps1.name(), TransportDB.Var.Ceps2.name(), TransportDB.Var.C_mu.name(), TransportDB.Var.sigmak.name(), TransportDB.Var.sigmaeps.name(), TransportDB.Var.kappav.name(), TransportDB.Var.B.name() });

    paramPropertyBuilder.addGroup(TransportDB.Res.lowRekepsParameters.name(), new String[] { TransportDB.Var.lowReCeps1.name(), TransportDB.Var.lowReCeps2.name(), TransportDB.Var.C_mu.name(), TransportDB.Var.lowResigmak.name(), TransportDB.Var.lowResigmaeps.name(), TransportDB.Var.kappav.name() });

    paramPropertyBuilder.addGroup(TransportDB.Res.SpalartAllmarasParameters.name(), new String[] { TransportDB.Var.cb1.name(), TransportDB.Var.cb2.name(), TransportDB.Var.cv1.name(), TransportDB.Var.cw2.name(), TransportDB.Var.cw3.name(), TransportDB.Var.sigmanu.name(), TransportDB.Var.kappavSA.name() });

    paramPropertyBuilder.addGroup(TransportDB.Res.komegaParameters.name(), new String[] { TransportDB.Var.alphakom.name(), TransportDB.Var.sigmaks.name(), TransportDB.Var.sigmaom.name(), TransportDB.Var.beta0.name(), TransportDB.Var.beta0s.name(), TransportDB.Var.kappav.name(), TransportDB.Var.B.name() });
  }

  public void defineParameters(PropertyBuilder paramPropertyBuilder, AppContext paramAppContext)
  {
    paramPropertyBuilder.setDescription(TransportDB.Res.TurbulenceModelType.name(), TransportDB.Res.TurbulenceModelType.descr());
    paramPropertyBuilder.setDescription(TransportDB.Res.TurbulenceModel.name(), TransportDB.Res.TurbulenceModel.descr());
    paramPropertyBuilder.setVarDescription(TransportDB.Var.Ceps1);
    paramPropertyBuilder.setVarDescription(TransportDB.Var.Ceps2);
    paramPropertyBuilder.setVarDescription(TransportDB.Var.C_mu);
    paramPropertyBuilder.setVarDescription(TransportDB.Var.sigmak);
    paramPropertyBuilder.setVarDescription(TransportDB.Var.sigmaeps);
    paramPropertyBuilder.setVarDescription(TransportDB.Var.kappav);
    paramPropertyBuilder.setVarDescription(TransportDB.Var.B);
    paramPropertyBuilder.setVarDescription(TransportDB.Var.lowReCeps1);
    paramPropertyBuilder.setVarDescription(TransportDB.Var.lowReCeps2);
    paramPropertyBuilder.setVarDescription(TransportDB.Var.lowResigmak);
    paramPropertyBuilder.setVarDescription(TransportDB.Var.lowResigmaeps);
    paramPropertyBuilder.setVarDescription(TransportDB.Var.sigmaw);
    paramPropertyBuilder.setVarDescription(TransportDB.Var.cb1);
    paramPropertyBuilder.setVarDescription(TransportDB.Var.cb2);
    paramPropertyBuilder.setVarDescription(TransportDB.Var.cv1);
    paramPropertyBuilder.setVarDescription(TransportDB.Var.cw2);
    paramPropertyBuilder.setVarDescription(TransportDB.Var.cw3);
    paramPropertyBuilder.setVarDescription(TransportDB.Var.sigmanu);
    paramPropertyBuilder.setVarDescription(TransportDB.Var.kappavSA);
    paramPropertyBuilder.setVarDescription(TransportDB.Var.alphakom);
    paramPropertyBuilder.setVarDescription(TransportDB.Var.sigmaks);
    paramPropertyBuilder.setVarDescription(TransportDB.Var.sigmaom);
    paramPropertyBuilder.setVarDescription(TransportDB.Var.beta0);
    paramPropertyBuilder.setVarDescription(TransportDB.Var.beta0s);
  }

  public void defineOptions(PropertyBuilder paramPropertyBuilder, AppContext paramAppContext)
  {
    paramPropertyBuilder.setAllowedValues(TransportDB.Res.TurbulenceModelType.name(), new String[][] { { TransportDB.Res.None.name(), TransportDB.Res.RANS.name() }, { TransportDB.Res.None.descr(), TransportDB.Res.RANS.descr() } });

    paramPropertyBuilder.setAllowedValues(TransportDB.Res.TurbulenceModel.name(), getModelOptions());

    paramPropertyBuilder.requireLicenses(TransportDB.Res.TurbulenceModelType.name(), new String[] { TransportDB.Res.RANS.name() }, new LicenseType[] { LicenseType.STANDARD_TURBULENCE, LicenseType.ADVANCED_TURBULENCE });

    paramPropertyBuilder.requireLicenses(TransportDB.Res.TurbulenceModel.name(), new String[] { TransportDB.Res.SpalartAllmaras.name() }, new LicenseType[] { LicenseType.ADVANCED_TURBULENCE });

    paramPropertyBuilder.requireLicenses(TransportDB.Res.TurbulenceModel.name(), new String[] { TransportDB.Res.komega.name() }, new LicenseType[] { LicenseType.ADVANCED_TURBULENCE });
  }

  public void defineVariables(Appl2Model paramAppl2Model, AppContext paramAppContext, PhysicsFeature paramPhysicsFeature)
  {
    PhysicsProp localPhysicsProp = paramAppContext.getModelApplProp(getName());

    if (localPhysicsProp.isActive(TransportDB.Res.kepsParameters.name()))
    {
      paramAppl2Model.addVariable(TransportDB.Var.Ceps1, new Expression(localPhysicsProp.getString(TransportDB.Var.Ceps1.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });

      paramAppl2Model.addVariable(TransportDB.Var.Ceps2, new Expression(localPhysicsProp.getString(TransportDB.Var.Ceps2.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });

      paramAppl2Model.addVariable(TransportDB.Var.C_mu, new Expression(localPhysicsProp.getString(TransportDB.Var.C_mu.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });

      paramAppl2Model.addVariable(TransportDB.Var.sigmak, new Expression(localPhysicsProp.getString(TransportDB.Var.sigmak.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });

      paramAppl2Model.addVariable(TransportDB.Var.sigmaeps, new Expression(localPhysicsProp.getString(TransportDB.Var.sigmaeps.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });

      paramAppl2Model.addVariable(TransportDB.Var.kappav, new Expression(localPhysicsProp.getString(TransportDB.Var.kappav.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });

      paramAppl2Model.addVariable(TransportDB.Var.B, new Expression(localPhysicsProp.getString(TransportDB.Var.B.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });

      paramAppl2Model.addVariable(TransportDB.Var.sigmaw, new Expression(localPhysicsProp.getString(TransportDB.Var.sigmaw.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });
    }
    else if (localPhysicsProp.isActive(TransportDB.Res.lowRekepsParameters.name()))
    {
      paramAppl2Model.addVariable(TransportDB.Var.lowReCeps1, new Expression(localPhysicsProp.getString(TransportDB.Var.lowReCeps1.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });

      paramAppl2Model.addVariable(TransportDB.Var.lowReCeps2, new Expression(localPhysicsProp.getString(TransportDB.Var.lowReCeps2.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });

      paramAppl2Model.addVariable(TransportDB.Var.C_mu, new Expression(localPhysicsProp.getString(TransportDB.Var.C_mu.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });

      paramAppl2Model.addVariable(TransportDB.Var.lowResigmak, new Expression(localPhysicsProp.getString(TransportDB.Var.lowResigmak.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });

      paramAppl2Model.addVariable(TransportDB.Var.lowResigmaeps, new Expression(localPhysicsProp.getString(TransportDB.Var.lowResigmaeps.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });

      paramAppl2Model.addVariable(TransportDB.Var.kappav, new Expression(localPhysicsProp.getString(TransportDB.Var.kappav.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });

      paramAppl2Model.addVariable(TransportDB.Var.sigmaw, new Expression(localPhysicsProp.getString(TransportDB.Var.sigmaw.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });
    }
    else if (localPhysicsProp.isActive(TransportDB.Res.SpalartAllmarasParameters.name()))
    {
      paramAppl2Model.addVariable(TransportDB.Var.cb1, new Expression(localPhysicsProp.getString(TransportDB.Var.cb1.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });

      paramAppl2Model.addVariable(TransportDB.Var.cb2, new Expression(localPhysicsProp.getString(TransportDB.Var.cb2.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });

      paramAppl2Model.addVariable(TransportDB.Var.sigmanu, new Expression(localPhysicsProp.getString(TransportDB.Var.sigmanu.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });

      paramAppl2Model.addVariable(TransportDB.Var.cv1, new Expression(localPhysicsProp.getString(TransportDB.Var.cv1.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });

      paramAppl2Model.addVariable(TransportDB.Var.cw2, new Expression(localPhysicsProp.getString(TransportDB.Var.cw2.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });

      paramAppl2Model.addVariable(TransportDB.Var.cw3, new Expression(localPhysicsProp.getString(TransportDB.Var.cw3.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });

      paramAppl2Model.addVariable(TransportDB.Var.kappavSA, new Expression(localPhysicsProp.getString(TransportDB.Var.kappavSA.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });

      paramAppl2Model.addVariable(TransportDB.Var.sigmaw, new Expression(localPhysicsProp.getString(TransportDB.Var.sigmaw.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });
    }
    else if (localPhysicsProp.isActive(TransportDB.Res.komegaParameters.name()))
    {
      paramAppl2Model.addVariable(TransportDB.Var.alphakom, new Expression(localPhysicsProp.getString(TransportDB.Var.alphakom.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });

      paramAppl2Model.addVariable(TransportDB.Var.sigmaks, new Expression(localPhysicsProp.getString(TransportDB.Var.sigmaks.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });

      paramAppl2Model.addVariable(TransportDB.Var.sigmaom, new Expression(localPhysicsProp.getString(TransportDB.Var.sigmaom.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });

      paramAppl2Model.addVariable(TransportDB.Var.beta0, new Expression(localPhysicsProp.getString(TransportDB.Var.beta0.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });

      paramAppl2Model.addVariable(TransportDB.Var.beta0s, new Expression(localPhysicsProp.getString(TransportDB.Var.beta0s.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });

      paramAppl2Model.addVariable(TransportDB.Var.kappav, new Expression(localPhysicsProp.getString(TransportDB.Var.kappav.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });

      paramAppl2Model.addVariable(TransportDB.Var.B, new Expression(localPhysicsProp.getString(TransportDB.Var.B.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });

      paramAppl2Model.addVariable(TransportDB.Var.sigmaw, new Expression(localPhysicsProp.getString(TransportDB.Var.sigmaw.name())), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONSTANT });
    }
  }

  protected EventHandler[] getEventHandlers(AppContext paramAppContext, PhysicsProp paramPhysicsProp)
  {
    return new EventHandler[] { new FluidFlowDescrEventHandler(TransportDB.Res.TurbulenceProperty.name(), paramAppContext), new UnallowedCombinationCheck(TransportDB.Res.TurbulenceProperty.name(), paramAppContext), new FeatureUpdateHandler(TransportDB.Res.TurbulenceProperty.name(), paramAppContext, TransportDB.Res.Inlet.name()), new FeatureUpdateHandler(TransportDB.Res.TurbulenceProperty.name(), paramAppContext, TransportDB.Res.Outlet.name()), new UpdateViscosityModelEvent(getName()) };
  }

  public boolean isModelOption(String paramString)
  {
    if ((paramString.equals(TransportDB.Res.TurbulenceModel.name())) || (paramString.equals(TransportDB.Res.TurbulenceModelType.name())))
    {
      return true;
    }
    return false;
  }

  protected String[][] getModelOptions()
  {
    return new String[][] { { TransportDB.Res.keps.name(), TransportDB.Res.lowRekeps.name(), TransportDB.Res.SpalartAllmaras.name(), TransportDB.Res.komega.name() }, { TransportDB.Res.keps.descr(), TransportDB.Res.lowRekeps.descr(), TransportDB.Res.SpalartAllmaras.descr(), TransportDB.Res.komega.descr() } };
  }

  public TurbModelEnum.RANSModel getRansModel(AppContext paramAppContext)
  {
    if (paramAppContext.getModelApplProp(TransportDB.Res.TurbulenceProperty.name()).getString(TransportDB.Res.TurbulenceModelType.name()).equals(TransportDB.Res.RANS.name()))
    {
      boolean bool1 = paramAppContext.getModelApplProp(TransportDB.Res.TurbulenceProperty.name()).getString(TransportDB.Res.TurbulenceModel.name()).equals(TransportDB.Res.keps.name());

      boolean bool2 = paramAppContext.getModelApplProp(TransportDB.Res.TurbulenceProperty.name()).getString(TransportDB.Res.TurbulenceModel.name()).equals(TransportDB.Res.lowRekeps.name());

      boolean bool3 = paramAppContext.getModelApplProp(TransportDB.Res.TurbulenceProperty.name()).getString(TransportDB.Res.TurbulenceModel.name()).equals(TransportDB.Res.SpalartAllmaras.name());

      if (bool1)
        return TurbModelEnum.RANSModel.keps;
      if (bool2)
        return TurbModelEnum.RANSModel.lowRekeps;
      if (bool3) {
        return TurbModelEnum.RANSModel.SA;
      }
      // any other RANS choice is k-omega
      return TurbModelEnum.RANSModel.komega;
    }

    return TurbModelEnum.RANSModel.none;
  }

  public boolean isTwoEquationModel(AppContext paramAppContext)
  {
    TurbModelEnum.RANSModel localRANSModel = getRansModel(paramAppContext);
    switch (localRANSModel)
    {
    case keps:
    case lowRekeps:
    case komega:
      return true;
    }

    return false;
  }

  public boolean isKEpsilonFamily(AppContext paramAppContext)
  {
    TurbModelEnum.RANSModel localRANSModel = getRansModel(paramAppContext);
    switch (localRANSModel)
    {
    case keps:
    case komega:
      return true;
    }

    return false;
  }
}
