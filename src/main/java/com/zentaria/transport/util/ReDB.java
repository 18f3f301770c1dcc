/*
 * Defines two catalogs of named entries for a Reynolds equation data base: resources (Res) and
 * variables (Var). Each enum constant registers itself by calling add on the data base returned by
 * getDataBase. This happens in its constructor, so it runs when the enum class is initialized.
 * Every accessor then reads the stored entry back through the matching lookup helper, so neither
 * enum keeps fields of its own.
 */
package com.zentaria.transport.util;

import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.DataBase;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.param.ParamSpec;

/**
 * Reynolds Equation Nodes Data Base.
 */
public class ReDB extends DataBase {
    /**
     * Adds nothing itself; each Var constant registers its own entry from its constructor.
     */
    protected void initVariables() {
  }
  /**
   * Adds nothing itself; each Res constant registers its own entry from its constructor.
   */
  protected void initResources() {
  }
  /**
   * Resource entries map each constant to a description key, and only Border and
   * FluidFilmProperties also get a short name. Some keys repeat: ModifiedReynoldsProp and
   * ModifiedReynoldsEquation both use Modified_Reynolds_equation, so a key alone doesn't identify
   * one constant.
   */
  public enum Res implements ResourceDataBase {
    //DCB_BEGIN
    Absolute("Absolute"),
    AmbientConditions("Ambient_conditions"),
    Border("Border","bdr"),
    BorderCondition("Border_condition"),
    BorderFlow("Border_flow"),
    BorderSettings("Border_settings"),
    DefaultOrientation("Default_orientation"),
    EquationType("Equation_type"),
    FluidFilmProperties("Fluid_film_properties", "ffp"),
    FromDeformation("Calculate_from_deformation"),
    GapProperties("Gap_properties"),
    GasRarefaction("Rarefaction_settings_(gas)"),
    InletCondition("Inlet_condition"),
    InletSettings("Inlet_settings"),
    InverseOrientation("Inverse_orientation"),
    LiquidRarefaction("Rarefaction_settings_(liquid)"),
    Model1("Model_1"),
    Model2("Model_2"),
    ModifiedReynoldsProp("Modified_Reynolds_equation"),
    ModifiedReynoldsEquation("Modified_Reynolds_equation"),
    Off("Off"),
    OutletCondition("Outlet_condition"),
    OutletSettings("Outlet_settings"),
    RarefactionEffects("Rarefaction_effects"),
    RarefactionSettings("Rarefaction_settings"),
    Relative("Relative"),
    ReynoldsEquation("Reynolds_equation"),
    UserRarefaction("User_defined_rarefaction"),
    ZeroPressure("Zero_pressure"),
//DCB_END
;
    /**
     * Registers the description only, so shortName returns whatever the data base holds for an
     * entry added without a short name.
     */
    Res(String descr) {
      getDataBase (this).add (this, descr);
    }
    /**
     * Registers description plus short name, e.g. Border with Border and bdr.
     */
    Res(String descr, String shortName) {
      getDataBase (this).add (this, descr, shortName);
    }
    /**
     * Reads the description back from the data base entry rather than from a field.
     */
    public String descr() {
      return getDescr (this);
    }
    public String shortName() {
      return getShortName (this);
    }
  }
  /**
   * Variable entries pass a description and usually a symbol, plus an optional physical quantity
   * and Expression.VECTOR marker. Count and order vary: ElongationType passes one value and h
   * passes three. tubase puts Expression.VECTOR before the symbol, while dxbase puts it after.
   * Some pairs share description and symbol, e.g. D and Dre, or dh and dhre.
   */
  public enum Var implements VariableDataBase {
    //DCB_BEGIN
    BaseDisplacement("Displacement_of_channel_base", "\\Delta\\mathbf{x}_{\\textrm{b}}"),
    d("Thickness", "d", PhysicalQuantityID.LENGTH),
    D("Scaled_inverse_Knudsen_number", "D", PhysicalQuantityID.DIMENSIONLESS),
    Dre("Scaled_inverse_Knudsen_number", "D", PhysicalQuantityID.DIMENSIONLESS),
    dh("Film_thickness_variation", "\\Delta h", PhysicalQuantityID.DISPLACEMENT),
    dhre("Film_thickness_variation", "\\Delta h", PhysicalQuantityID.DISPLACEMENT),
    dht("Film_thickness_variation_time_derivative", "d\\Delta h/dt", PhysicalQuantityID.VELOCITY),
    dhbase("Film_thickness_variation_at_channel_base", "\\Delta h_{\\textrm{b}}", PhysicalQuantityID.DISPLACEMENT),
    dhwall("Film_thickness_variation_at_solid_wall", "\\Delta h_{\\textrm{w}}", PhysicalQuantityID.DISPLACEMENT),
    hdevb("Film_thickness_variation_at_channel_base", "\\Delta h_{\\textrm{b}}", PhysicalQuantityID.DISPLACEMENT),
    hdevw("Film_thickness_variation_at_solid_wall", "\\Delta h_{\\textrm{w}}", PhysicalQuantityID.DISPLACEMENT),
    dL("Border_elongation", "\\Delta L", PhysicalQuantityID.DISPLACEMENT),
    dLr("Relative_border_elongation", "\\Delta L_{\\textrm{r}}", PhysicalQuantityID.DIMENSIONLESS),
    dxbase("Displacement_of_channel_base", "\\Delta \\mathbf{x}_{\\textrm{b}}", Expression.VECTOR, PhysicalQuantityID.DISPLACEMENT),
    dxwall("Displacement_of_solid_wall", "\\Delta \\mathbf{x}_{\\textrm{w}}", Expression.VECTOR, PhysicalQuantityID.DISPLACEMENT),
    ElongationType("Elongation_type"),
    F("Fluid_load", "F", PhysicalQuantityID.FACELOAD, Expression.VECTOR),
    h("Film_thickness", "h", PhysicalQuantityID.LENGTH),
    h0("Initial_film_thickness", "h_0", PhysicalQuantityID.LENGTH),
    Kn("Knudsen_number", "K_{\\textrm{n}}", PhysicalQuantityID.DIMENSIONLESS),
    Ks("Scaled_Knudsen_number", "K_{\\textrm{s}}", PhysicalQuantityID.DIMENSIONLESS),
    lambda0("Mean_free_path", "\\lambda_0", PhysicalQuantityID.LENGTH),
    mfp("Mean_free_path", "\\lambda", PhysicalQuantityID.LENGTH),
    mure("Dynamic_viscosity", "\\mu", PhysicalQuantityID.DYNAMICVISCOSITY),
    nb("Normal_vector_(film_border)", "\\mathbf{n}_{\\textrm{b}}", Expression.VECTOR, PhysicalQuantityID.DIMENSIONLESS),
    nbf("Normal_vector_(border_flow)", "\\mathbf{n}_{\\textrm{bf}}", Expression.VECTOR, PhysicalQuantityID.DIMENSIONLESS),
    nF("Normal_load", "F_n", PhysicalQuantityID.FACELOAD, Expression.VECTOR),
    nwall("Normal_of_the_solid_wall", "\\mathbf{n}_{\\textrm{w}}", Expression.VECTOR, PhysicalQuantityID.DIMENSIONLESS),
    pA("Ambient_pressure", "p_{\\textrm{A}}", PhysicalQuantityID.PRESSURE),
    pf("Pressure", "p_{\\textrm{f}}", PhysicalQuantityID.PRESSURE),
    pf0("Pressure", "p_{\\textrm{f,0}}", PhysicalQuantityID.PRESSURE),
    plambda0("Mean_free_path_reference_pressure", "p_{\\lambda0}", PhysicalQuantityID.PRESSURE),
    QchType("Relative_flow_rate_function", "Q_{\\textrm{ch}}"),
    Qch("Relative_flow_rate_function", "Q_{\\textrm{ch}}", PhysicalQuantityID.DIMENSIONLESS),
    Qchu("Relative_flow_rate_function", " ", PhysicalQuantityID.DIMENSIONLESS),
    tbf("Tangential_vector_(border_flow)", "\\mathbf{n}_{\\textrm{b}}", Expression.VECTOR, PhysicalQuantityID.DIMENSIONLESS),
    TangentialBaseVelocity("Tangential_velocity_of_channel_base", "\\mathbf{u}_{t\\textrm{,b}}"),
    TangentialWallVelocity("Tangential_velocity_of_solid_wall", "\\mathbf{u}_{t\\textrm{,w}}"),
    tF("Tangential_load", "F_t", PhysicalQuantityID.FACELOAD, Expression.VECTOR),
    tubase("Tangential_velocity_of_channel_base", Expression.VECTOR, "\\mathbf{u}_{t\\textrm{,b}}", PhysicalQuantityID.VELOCITY),
    tuwall("Tangential_velocity_of_solid_wall", Expression.VECTOR, "\\mathbf{u}_{t\\textrm{,w}}", PhysicalQuantityID.VELOCITY),
    ubase("Velocity_of_channel_base", Expression.VECTOR, "\\mathbf{u}_{\\textrm{b}}", PhysicalQuantityID.VELOCITY),
    WallDisplacement("Displacement_of_solid_wall", "\\Delta\\mathbf{x}_{\\textrm{w}}"),
    WallNormal("Wall_normal", "\\mathbf{n}_{\\textrm{w}}"),
//DCB_END
;
    /**
     * One varargs constructor serves every argument shape above; the array reaches add as given.
     */
    Var(Object ... args) {
      getDataBase (this).add (this, args);
    }
    public String descr() {
      return getDescr (this);
    }
    public String symbol() {
      return getSymbol (this);
    }
    /**
     * size, id, spec, matName, dimension and unit are all looked up from the entry registered by
     * the constructor, not computed here.
     */
    public int[] size() {
      return getSize (this);
    }
    public IPhysicalQuantity id() {
      return getID (this);
    }
    public ParamSpec spec() {
      return getSpec (this);
    }
    public String matName() {
      return getMatName (this);
    }
    public int[] dimension() {
      return getDimension (this);
    }
    public String unit() {
      return getUnit (this);
    }
  }
}
