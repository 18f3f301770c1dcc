/*
 * Builds a semibatch reactor with a feed stream and one species that selects it. It checks both
 * the entries of the returned model and the printed log.
 */
package com.zentaria.transport.reaction.features;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.host.Run;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

class FeedStreamFeatureTest {

    @Test
    void definesFeedVariablesWithTheFeatureTag() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        Appl2Model model = new Run(new PrintStream(printed, true)).run(new String[]{
                "physics=ReactionEngineering", "reaction.ReactionEngineeringInterface", "reactor=semibatch", "calcThermo=1",
                "reaction.features.FeedStreamFeature", "vf=2e-3[m^3/s]", "Tf=350[K]", "F0=0.1",
                "reaction.features.SpeciesFeature", "specName=A", "cf=2", "feedstreamsel=feed2"});

        // Filtering on the "_feed2 =" suffix keeps only the stream's variables. They are compared
        // in definition order with the three settings vf, Tf and F0, each name carrying the
        // feature's tag feed2.
        String defined = model.getEntries().stream().map(Object::toString).filter(e -> e.contains("_feed2 ="))
                .collect(Collectors.joining("\n"));
        assertEquals("variable vf_feed2 = 2e-3[m^3/s]  [dim 2 [1]]\n"
                + "variable Tf_feed2 = 350[K]  [dim 2 [1]]\n"
                + "variable F0_feed2 = 0.1  [dim 2 [1]]", defined);
        String out = printed.toString();
        // The substring between the first FeedStreamFeature and SpeciesFeature mentions keeps
        // these checks to the feed feature's own block, which is printed before the species.
        String feed = out.substring(out.indexOf("FeedStreamFeature"), out.indexOf("SpeciesFeature"));
        assertTrue(feed.contains("applicable true"));
        assertTrue(feed.contains("licences declared (checked by the host, not here): [REACTION]"));
        assertTrue(feed.contains("group Feed_stream_properties [vf, Tf] expanded"));
        // the species fed by the stream: its feed rate, and its enthalpy at the stream's temperature
        assertTrue(out.contains("variable vf_A = vf_feed2"));
        // Only the start of hf_A is checked, where the stream's temperature Tf_feed2 is compared
        // with the species' Tlo_A to pick the polynomial branch.
        assertTrue(out.contains("variable hf_A = R_const*((Tf_feed2<=Tlo_A)*Tlo_A*"));
    }
}
