package com.zentaria.transport.features.mass;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.host.Run;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.stream.Collectors;

/** Runs the launcher on a species model and gives back what the plug-in defined, one entry a line. */
final class SpeciesLauncher {
    private SpeciesLauncher() {
    }

    /**
     * Printed output is discarded; only the model's entries are returned, each by its toString,
     * joined by newlines.
     */
    static String defined(String... args) throws Exception {
        Appl2Model model = new Run(new PrintStream(new ByteArrayOutputStream(), true)).run(args);
        return model.getEntries().stream().map(Object::toString).collect(Collectors.joining("\n"));
    }
}
