/*
 * Parses reaction equations and checks the resulting tree. A reaction node's children are the
 * reactant side, the arrow and the product side. Each species is a CompoundFormula with a
 * coefficient, a charge and a charge index. A second test checks that a bad equation makes
 * parseReactions throw, while parseReactionsChecked gives null for that equation alone.
 */
package com.zentaria.transport.reaction.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.util.exceptions.FlException;

import org.junit.jupiter.api.Test;

class ReactionParserTest
{
  @Test
  void readsCoefficientsChargesAndThirdBody() {
    ParseNode reaction = ReactionParser.parseReactions(
        new String[] { "1/2O2+CH2(S)+e(+M)=>CH2O-(+M)" }, null, null, null)[0];

    ParseNode reactants = reaction.getChildNode(0);
    ParseNode products = reaction.getChildNode(2);
    assertEquals("=>", reaction.getChildNode(1).getImage());
    // Reactants O2, CH2(S), e and third body M make four children; products CH2O- and M make two.
    assertEquals(4, reactants.getChildCount());
    assertEquals(2, products.getChildCount());

    CompoundFormula oxygen = (CompoundFormula) reactants.getChildNode(0);
    assertEquals("O2", oxygen.getImage());
    // The fractional prefix 1/2 becomes coefficient 0.5.
    assertEquals(0.5, oxygen.getCoefficient());
    assertEquals("CH2(S)", reactants.getChildNode(1).getImage());

    CompoundFormula ion = (CompoundFormula) products.getChildNode(0);
    assertEquals("CH2O-", ion.getImage());
    assertEquals("-", ion.getCharge());
    assertEquals(1.0, ion.getCoefficient());

    // The third body is the last species of each side, as ReactionRateUpdater reads it.
    CompositeNode left = (CompositeNode) reaction.getChild(0);
    assertEquals("M", left.getChild(left.getChildCount() - 1).getText());
    assertEquals("M", products.getChildNode(1).getImage());

    // a charge before a blank and the separator "+" is the species' charge
    ParseNode ions = ReactionParser.parseReactions(new String[] { "Na+ + Cl- => NaCl" }, null, null, null)[0];
    assertEquals("Na+", ions.getChildNode(0).getChildNode(0).getImage());
    // Na+ gets charge index 1 and Cl- gets -1. The blank before the separating + leaves Na+'s own
    // + as its charge.
    assertEquals(1, ((CompoundFormula) ions.getChildNode(0).getChildNode(0)).getIndex());
    assertEquals(-1, ((CompoundFormula) ions.getChildNode(0).getChildNode(1)).getIndex());
  }

  @Test
  void reportsSyntaxError() {
    String[] reactions = { "H2+O2=>H2O2", "2H2+=>" };

    FlException ex = assertThrows(FlException.class,
        () -> ReactionParser.parseReactions(reactions, null, null, null));
    assertTrue(ex.getMessage().startsWith("Syntax_error."), ex.getMessage());

    // With the checked variant and false, the valid first equation still parses and the failing
    // one comes back null instead of throwing.
    ParseNode[] parsed = ReactionParser.parseReactionsChecked(reactions, null, null, null, false);
    assertNotNull(parsed[0]);
    assertNull(parsed[1]);
  }
}
