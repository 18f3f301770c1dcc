/*
 * Tests run Run with free molecular irradiation settings and check two outputs: the model's
 * entries, joined one per line through toString, and the text Run prints into the shared buffer.
 * The helper returns only the entries, so printed text is read from the field afterwards. JUnit's
 * default per-test instances give each test an empty buffer.
 */
package com.zentaria.transport.features.boundary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.host.Run;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

class FreeMolecularFlowTest {

    /**
     * Holds the printed text of every Run built in this instance, including runs not made through
     * the run helper.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    /**
     * Returns the definitions, not the printed log. Each entry's toString includes its dimension
     * and selection, such as [dim 2 [1, 2]].
     */
    private String run(String... args) throws Exception {
        Appl2Model model = new Run(new PrintStream(printed, true)).run(args);
        return model.getEntries().stream().map(Object::toString).collect(Collectors.joining("\n"));
    }

    @Test
    void wallsReemitTheIncidentFluxAndTheIrradiationElementIntegratesIt() throws Exception {
        // The assertions expect the wall on boundaries 1 and 2 and the outgassing wall on 3, each
        // following the @ selection written after that feature.
        String defined = run("sdim=3", "features.boundary.FreeMolecularIrradiation", "features.boundary.IntegrationProperty",
                "features.boundary.WallFeature", "@1,2", "features.boundary.OutgassingWallFeature", "@3", "Jo=1e18");
        assertTrue(defined.contains("variable J = sflux  [dim 2 [1, 2]]"));
        assertTrue(defined.contains("weak wall3 = ((sflux)-(phys.Gin))*(test(sflux))  [dim 2 [1, 2]]"));
        // an outgassing wall emits the incident flux plus the outgassing flux
        assertTrue(defined.contains("variable J = (sflux)+(Jo)  [dim 2 [3]]"));
        assertTrue(printed.toString().contains("element elirradiationig1 (elirradiation)  method=hemicube  resolution=256"));
        // the element integrates over the boundaries next to the domain
        assertTrue(printed.toString().contains("dnsign=phys.nfluxsign  selection dim 2 [1, 2, 3, 4, 5, 6]"));
        assertTrue(printed.toString().contains("J = sflux+J_{\\textrm{o}}"));
    }

    @Test
    void molarMassAndTemperatureTakeTheirDefaults() throws Exception {
        // Only T is given, so M is expected at 0.028[kg/mol] on domain 1.
        String defined = run("sdim=3", "features.boundary.FreeMolecularIrradiation", "T=300[K]");
        assertTrue(defined.contains("parameter M = 0.028[kg/mol]  [dim 3 [1]]"));
        assertTrue(defined.contains("parameter T = 300[K]  [dim 3 [1]]"));
    }

    @Test
    void integrationGroupsSplitTheElementAndMakeTheGroupTheDefaultFeature() throws Exception {
        // Run is built here directly because the test needs the returned model's app to query its
        // default feature, not the joined entry text.
        Run run = new Run(new PrintStream(printed, true));
        Appl2Model model = run.run(new String[]{"sdim=2", "features.boundary.FreeMolecularIrradiation",
                "features.boundary.IntegrationGroupsFeature", "IntegrationGroups=1", "features.boundary.WallFeature",
                "features.boundary.IntegrationGroupFeature", "@1,2"});
        assertEquals("IntegrationGroup", model.getApp().getDefaultFeature(1));
        // The group's cavity setting and its selection of boundaries 1 and 2 appear in the printed
        // log.
        assertTrue(printed.toString().contains("cavity=4  selection dim 1 [1, 2]"));
        assertTrue(printed.toString().contains("condition AllPropertiesEnabledCondition needs [IntegrationGroups], satisfied: true"));
    }
}
