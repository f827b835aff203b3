/*
 * Launches the host with the crop mod at version 0.6.4 while capturing standard error, then
 * expects Starfield compatibility to report INCOMPATIBLE, log the unverified-version warning and
 * list no species.
 */
package com.mileria.mileria.compat.starfield;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mileria.mileria.MileRia;
import com.stardew.craft.StardewCraft;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import standin.Host;

class StarfieldIncompatibleTest {
    @Test
    void anotherVersionOfTheCropModIsIncompatibleWithAWarning() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            Host.addMod(StardewCraft.class, "0.6.4");
            Host.launch(MileRia.class);
        } finally {
            // Restoring the real stream in finally keeps later output out of the buffer even when
            // the launch throws; the assertions then read what was captured.
            System.setErr(err);
        }
        assertEquals(StarfieldCompat.Status.INCOMPATIBLE, StarfieldCompat.status());
        assertTrue(log.toString().contains("WARN MileRia - Starfield compatibility is inactive: unverified version 0.6.4"), log.toString());
        assertTrue(StarfieldCompat.species().isEmpty());
    }
}
