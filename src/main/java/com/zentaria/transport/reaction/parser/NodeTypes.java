/*
 * Node kind names indexed by kind; SpeciesNode relies on index 6 being Coefficient.
 */
package com.zentaria.transport.reaction.parser;

public interface NodeTypes 
{
  String[] nodeNames = {"Start","SpeciesList","OptionalSpecies","SpeciesStart","Species", "CoefficientStart", "Coefficient",
                        "TermList","Term","Charge","Number","Letters","Delimiter","ChargeChar"};
}
