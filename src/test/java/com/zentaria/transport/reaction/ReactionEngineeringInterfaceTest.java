/*
 * Runs the launcher for the reaction engineering physics and checks only the captured printed
 * text: which hooks and event handlers are registered, whether a feed stream applies for each
 * reactor type, and what a species removal takes with it. Each run call writes into a new buffer,
 * so the output of separate runs stays apart.
 */
package com.zentaria.transport.reaction;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.host.Run;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class ReactionEngineeringInterfaceTest {

    private static String run(String... args) throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        new Run(new PrintStream(printed, true)).run(args);
        return printed.toString();
    }

    @Test
    void registersItsHooksAndListeners() throws Exception {
        String out = run("physics=ReactionEngineering", "reaction.ReactionEngineeringInterface");

        assertTrue(out.contains("event handlers: 3"));
        assertTrue(out.contains("event manager: post-init hooks [SpeciesSequenceHook, ReactionSequenceHook,"
                + " FeedStreamHookRegistrar, EnergyBalancePostInitHook, ReactionToMphHookRegistrar]"));
        assertTrue(out.contains("SolventSpeciesHandler, SpeciesRemovedHandler]"));
    }

    /** A feed stream belongs to a semibatch or CSTR reactor only; the interface starts as a batch reactor. */
    @Test
    void feedStreamOnlyInReactorsWithAFeed() throws Exception {
        String[] feed = {"reaction.features.SpeciesFeature", "specName=A", "reaction.features.FeedStreamFeature"};
        String batch = run(concat(new String[]{"physics=ReactionEngineering", "reaction.ReactionEngineeringInterface"}, feed));
        String semibatch = run(concat(new String[]{"physics=ReactionEngineering", "reaction.ReactionEngineeringInterface",
                "reactor=semibatch"}, feed));

        // The search for the applicable flag starts at the first mention of FeedStreamFeature, so
        // a flag printed earlier for another feature cannot satisfy it. If the name were absent,
        // indexOf would return -1 and substring would throw.
        assertTrue(batch.substring(batch.indexOf("FeedStreamFeature")).contains("applicable false"));
        assertTrue(semibatch.substring(semibatch.indexOf("FeedStreamFeature")).contains("applicable true"));
    }

    /** A species removed by the user: the reactions that use it go with it, the others stay. */
    @Test
    void removingASpeciesRemovesTheReactionsThatUseIt() throws Exception {
        String out = run("physics=ReactionEngineering", "reaction.ReactionEngineeringInterface",
                "reaction.features.ReactionFeature2", "formula=A+B=>C", "reaction.features.ReactionFeature2", "formula=B=>D",
                "remove=A");

        assertTrue(out.contains("remove A (Species)"));
        // rxn2 uses A and is removed with it. rxn3, for B=>D, does not use A and keeps its tag.
        assertTrue(out.contains("removed: rxn2"));
        assertTrue(out.contains("tag: rxn3"));
        assertTrue(out.contains("R=(-1)*(r_2)"));
    }

    private static String[] concat(String[] a, String[] b) {
        // copyOf fills the new slots past a.length with nulls, and arraycopy then writes b over
        // that tail starting at index a.length.
        String[] all = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
