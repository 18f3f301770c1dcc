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
                "reaction.features.FeedStreamFeature", "vf=2e-3[m^3/s]", "Tf=350[K]", "F0=0.1"});

        String defined = model.getEntries().stream().map(Object::toString).collect(Collectors.joining("\n"));
        assertEquals("variable vf_feed1 = 2e-3[m^3/s]  [dim 2 [1]]\n"
                + "variable Tf_feed1 = 350[K]  [dim 2 [1]]\n"
                + "variable F0_feed1 = 0.1  [dim 2 [1]]", defined);
        assertTrue(printed.toString().contains("licences declared (checked by the host, not here): [REACTION]"));
        assertTrue(printed.toString().contains("group Feed_stream_properties [vf, Tf] expanded"));

        // in a reaction engineering interface with no species yet: the hook refreshes the interface's species type
        printed.reset();
        new Run(new PrintStream(printed, true)).run(new String[]{"physics=ReactionEngineering",
                "reaction.ReactionEngineeringInterface", "reaction.features.FeedStreamFeature", "vf=2e-3"});
        assertTrue(printed.toString().contains("variable vf_feed2 = 2e-3  [dim 2 [1]]"));
    }
}
