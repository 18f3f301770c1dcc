package com.zentaria.transport.reaction.parser;

/**
 * A species of a parsed reaction or formula, put by validation in the place
 * of its SpeciesNode. The image is the species name as written, without the
 * coefficient; the children, if the letters could be read as element
 * symbols, are ElementNode and CompoundNode nodes giving the composition.
 */
public class CompoundFormula extends ParseNode
{
  private double coefficient;
  private String charge;
  private boolean grouped;

  /**
   * @param coefficient  the stoichiometric coefficient
   * @param charge       the charge characters as written, such as "+", "--" or "", none
   * @param grouped      whether the species is written in brackets, as in "(+M)"
   */
  public CompoundFormula(double coefficient, String charge, boolean grouped) {
    super(-1);
    this.coefficient = coefficient;
    this.charge = charge;
    this.grouped = grouped;
  }

  public void setGrouped(boolean grouped) {
    this.grouped = grouped;
  }

  public void setParentNode(ParseNode parent) {
    setParent(parent);
  }

  public double getCoefficient() {
    return coefficient;
  }

  public String getCharge() {
    return charge;
  }

  /** The charge characters, as getCharge. */
  public String chargeSign() {
    return charge;
  }

  /** The signed charge number of the species: its count of "+" less its count of "-" (an excited "*" has none). */
  public int getIndex() {
    return charge.replace("-", "").replace("*", "").length() - charge.replace("+", "").replace("*", "").length();
  }

  /** The species name as written. */
  public String getFormula() {
    return getText();
  }

  public void setFormula(String formula) {
    setImage(formula);
  }

  /** The species name as written, not the composition. */
  public String getText() {
    return getImage() == null ? "" : getImage();
  }

  public String toString() {
    return grouped ? "GroupedFormula" : "Formula";
  }
}
