/*
 * Runs the Main entry point with System.out captured, then checks that the log shows the mod's
 * registrations and a full cycle of server start, login and server stop.
 */
package com.mileria.mileria;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import standin.Main;

class MileRiaStartTest {
    @Test
    void exampleStartsAndStopsTheMod() throws Exception {
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush is on so every line reaches the buffer, and the finally block restores
        // System.out even if main throws.
        System.setOut(new PrintStream(out, true));
        try {
            Main.main(new String[0]);
        } finally {
            System.setOut(original);
        }
        String log = out.toString();
        for (String line : new String[]{"registered block mileria:crop_sticks", "registered item mileria:seed_bag",
                "registered item mileria:iron_crop_sticks", "registered block_entity_type mileria:irrigation_tank",
                "server started", "logged in", "server stopped"}) {
            // The missing line is the failure message.
            assertTrue(log.contains(line), line);
        }
    }
}
