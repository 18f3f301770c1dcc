/*
 * Declares the electron transport inputs and the settings form that controls how electron
 * transport coefficients are given. getModelInputs supplies defaults for electric potential,
 * inelastic power loss, a zero magnetic flux density and Nn. The other methods all work on one
 * PropertyBuilder. defineParameters registers the coefficient variables, the
 * SpecifyElectronDensityAndEnergy choice and sixteen X/Y data vectors, and defineOptions limits
 * that choice to three values. setDefaults picks SpecifyMueOnly, and defineDependencies enables
 * each coefficient only under the choices that use it.
 */
package com.zentaria.transport.plasma;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelInputProvider;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.model.applapi.FeatureInputEvent;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.param.ScalarSpec;
import com.zentaria.model.param.VectorSpec;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.transport.util.PlasmaDB.Res;
import com.zentaria.transport.util.PlasmaDB.Var;

public class ElectronTransportSettings
  implements ModelInputProvider, FeatureHook
{
  public com.zentaria.applapi.util.ModelInput[] getModelInputs()
  {
    // Three one-element rows form a zero column vector, one row per field component.
    com.zentaria.applapi.util.ModelInput magField = new com.zentaria.applapi.util.ModelInput(
      PhysicalQuantityID.MAGNETICFLUXDENSITY, new String[][] { { "0" }, { "0" }, { "0" } });
    
    // Only the field input gets the Disable match; the other three inputs keep whatever match they
    // are built with.
    magField.setMatch(FeatureInputEvent.Match.Disable);
    
    // Potential and inelastic power loss default to 0, and Nn defaults to 1E20 per cubic metre.
    return new com.zentaria.applapi.util.ModelInput[] { 
      new com.zentaria.applapi.util.ModelInput(PhysicalQuantityID.ELECTRICPOTENTIAL, new String[][] { { "0" } }), 
      new com.zentaria.applapi.util.ModelInput(PhysicalQuantityID.INELASTICPOWERLOSS, new String[][] { { "0" } }), 
      magField, 
      
      new com.zentaria.applapi.util.ModelInput(PlasmaDB.Var.Nn, new String[][] { { "1E20[m^-3]" } }) };
  }
  
  public void defineDependencies(PropertyBuilder prop, AppContext env)
  {
    // Each call makes the named variable depend on the SpecifyElectronDensityAndEnergy choice and
    // lists the values that enable it; De, Den, muen, DeN, DenN and mueN need SpecifyAll.
    prop.addDependency(Var.De.name(), 
      Res.SpecifyElectronDensityAndEnergy.name(), new String[] { Res.SpecifyAll.name() }, false);
    

    prop.addDependency(Var.Den.name(), 
      Res.SpecifyElectronDensityAndEnergy.name(), new String[] { Res.SpecifyAll.name() }, false);
    

    prop.addDependency(Var.muen.name(), 
      Res.SpecifyElectronDensityAndEnergy.name(), new String[] { Res.SpecifyAll.name() }, false);
    

    // mue and muN are the only coefficients enabled by two choices, SpecifyMueOnly and SpecifyAll,
    // so under the default choice they are the coefficients enabled.
    prop.addDependency(Var.mue.name(), 
      Res.SpecifyElectronDensityAndEnergy.name(), 
      new String[] { Res.SpecifyMueOnly.name(), Res.SpecifyAll.name() }, false);
    

    // Of the sixteen data vectors, only mueYdata and muNYdata are tied to UseLookupTables here;
    // the rest have no dependency.
    prop.addDependency(Var.mueYdata.name(), 
      Res.SpecifyElectronDensityAndEnergy.name(), new String[] { Res.UseLookupTables.name() }, false);
    

    prop.addDependency(Var.DeN.name(), 
      Res.SpecifyElectronDensityAndEnergy.name(), new String[] { Res.SpecifyAll.name() }, false);
    

    prop.addDependency(Var.DenN.name(), 
      Res.SpecifyElectronDensityAndEnergy.name(), new String[] { Res.SpecifyAll.name() }, false);
    

    prop.addDependency(Var.mueN.name(), 
      Res.SpecifyElectronDensityAndEnergy.name(), new String[] { Res.SpecifyAll.name() }, false);
    

    prop.addDependency(Var.muN.name(), 
      Res.SpecifyElectronDensityAndEnergy.name(), 
      new String[] { Res.SpecifyMueOnly.name(), Res.SpecifyAll.name() }, false);
    

    prop.addDependency(Var.muNYdata.name(), 
      Res.SpecifyElectronDensityAndEnergy.name(), new String[] { Res.UseLookupTables.name() }, false);
  }
  
  public void setDefaults(PropertyBuilder prop, AppContext env)
  {
    // The default must be one of the three values allowed in defineOptions; changing it changes
    // which coefficients are enabled at first.
    prop.setDefault(Res.SpecifyElectronDensityAndEnergy.name(), Res.SpecifyMueOnly.name());
    
    // Each of the sixteen lookup-table data vectors defaults to 0.
    prop.setDefault(Var.denXdata.name(), "0");
    prop.setDefault(Var.denYdata.name(), "0");
    prop.setDefault(Var.denNXdata.name(), "0");
    prop.setDefault(Var.denNYdata.name(), "0");
    

    prop.setDefault(Var.deXdata.name(), "0");
    prop.setDefault(Var.deYdata.name(), "0");
    prop.setDefault(Var.deNXdata.name(), "0");
    prop.setDefault(Var.deNYdata.name(), "0");
    

    prop.setDefault(Var.mueXdata.name(), "0");
    prop.setDefault(Var.mueYdata.name(), "0");
    prop.setDefault(Var.muNXdata.name(), "0");
    prop.setDefault(Var.muNYdata.name(), "0");
    

    prop.setDefault(Var.muenXdata.name(), "0");
    prop.setDefault(Var.muenYdata.name(), "0");
    prop.setDefault(Var.mueNXdata.name(), "0");
    prop.setDefault(Var.mueNYdata.name(), "0");
    
    // mue defaults to 4E4 m^2/(V*s) and muN to 0; De, Den, muen and mueN get no default here.
    prop.setDefault(Var.mue.name(), "4E4[m^2/(V*s)]");
    prop.setDefault(Var.muN.name(), "0");
    
    prop.setDefault(Var.DeN.name(), "0");
    prop.setDefault(Var.DenN.name(), "0");
    
    // mudc and mudcN have defaults and are registered in defineParameters, but they have no
    // dependency on the specification choice.
    prop.setDefault(Var.mudc.name(), "4E4[m^2/(V*s)]");
    prop.setDefault(Var.mudcN.name(), "4E4[m^2/(V*s)]");
  }
  
  public void defineGroups(PropertyBuilder prop, AppContext env) {}
  
  public void defineParameters(PropertyBuilder prop, AppContext env)
  {
    prop.addVariable(Var.De);
    prop.addVariable(Var.DeN);
    prop.addVariable(Var.Den);
    prop.addVariable(Var.DenN);
    
    prop.addVariable(Var.mue);
    prop.addVariable(Var.muN);
    
    prop.addVariable(Var.muen);
    prop.addVariable(Var.mueN);
    
    prop.addVariable(Var.mudc);
    prop.addVariable(Var.mudcN);
    
    // Gamma is registered with no default and no dependency in this class.
    prop.addVariable(Var.Gamma);
    
    // The choice itself is a scalar parameter whose allowed values are set in defineOptions.
    prop.addParameter(Res.SpecifyElectronDensityAndEnergy.name(), 
      new ScalarSpec(Res.SpecifyElectronDensityAndEnergy.descr()));
    

    // Every vector parameter follows one pattern: the name as key, then that variable's descr and
    // symbol. The sixteen cover den, de, mue and muen, each with an N variant and an X/Y pair.
    prop.addParameter(Var.denXdata.name(), new VectorSpec(0, 
      Var.denXdata.descr(), Var.denXdata.symbol()));
    prop.addParameter(Var.denYdata.name(), new VectorSpec(0, 
      Var.denYdata.descr(), Var.denYdata.symbol()));
    prop.addParameter(Var.denNXdata.name(), new VectorSpec(0, 
      Var.denNXdata.descr(), Var.denNXdata.symbol()));
    prop.addParameter(Var.denNYdata.name(), new VectorSpec(0, 
      Var.denNYdata.descr(), Var.denNYdata.symbol()));
    

    prop.addParameter(Var.deXdata.name(), new VectorSpec(0, 
      Var.deXdata.descr(), Var.deXdata.symbol()));
    prop.addParameter(Var.deYdata.name(), new VectorSpec(0, 
      Var.deYdata.descr(), Var.deYdata.symbol()));
    prop.addParameter(Var.deNXdata.name(), new VectorSpec(0, 
      Var.deNXdata.descr(), Var.deNXdata.symbol()));
    prop.addParameter(Var.deNYdata.name(), new VectorSpec(0, 
      Var.deNYdata.descr(), Var.deNYdata.symbol()));
    
    prop.addParameter(Var.mueXdata.name(), new VectorSpec(0, 
      Var.mueXdata.descr(), Var.mueXdata.symbol()));
    prop.addParameter(Var.mueYdata.name(), new VectorSpec(0, 
      Var.mueYdata.descr(), Var.mueYdata.symbol()));
    prop.addParameter(Var.muNXdata.name(), new VectorSpec(0, 
      Var.muNXdata.descr(), Var.muNXdata.symbol()));
    prop.addParameter(Var.muNYdata.name(), new VectorSpec(0, 
      Var.muNYdata.descr(), Var.muNYdata.symbol()));
    
    prop.addParameter(Var.muenXdata.name(), new VectorSpec(0, 
      Var.muenXdata.descr(), Var.muenXdata.symbol()));
    prop.addParameter(Var.muenYdata.name(), new VectorSpec(0, 
      Var.muenYdata.descr(), Var.muenYdata.symbol()));
    prop.addParameter(Var.mueNXdata.name(), new VectorSpec(0, 
      Var.mueNXdata.descr(), Var.mueNXdata.symbol()));
    prop.addParameter(Var.mueNYdata.name(), new VectorSpec(0, 
      Var.mueNYdata.descr(), Var.mueNYdata.symbol()));
  }
  
  public void defineOptions(PropertyBuilder prop, AppContext env)
  {
    // The first row holds the stored values and the second the matching descriptions, in the same
    // column order; a new value added here also needs defineDependencies entries to enable its
    // coefficients.
    prop.setAllowedValues(Res.SpecifyElectronDensityAndEnergy.name(), 
      new String[][] {
      { Res.SpecifyAll.name(), Res.SpecifyMueOnly.name(), Res.UseLookupTables.name() }, 
      { Res.SpecifyAll.descr(), Res.SpecifyMueOnly.descr(), Res.UseLookupTables.descr() } });
  }
}
