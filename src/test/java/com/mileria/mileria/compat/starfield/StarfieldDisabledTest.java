/*
 * Writes a config that turns the compatibility off into a temporary game directory and points the
 * host there through a system property. It then launches with the crop mod present and expects the
 * status to be disabled with no species registered.
 */
package com.mileria.mileria.compat.starfield;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mileria.mileria.MileRia;
import com.stardew.craft.StardewCraft;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

class StarfieldDisabledTest {
    @Test
    void theConfigSwitchDisablesTheCompatibility(@TempDir Path gameDir) throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/mileria-common.toml"), "enable_starfield = false\n");
        System.setProperty("standin.gameDir", gameDir.toString());
        Host.addMod(StardewCraft.class, "0.6.3fix1");
        Host.launch(MileRia.class);
        assertEquals(StarfieldCompat.Status.DISABLED, StarfieldCompat.status());
        assertTrue(StarfieldCompat.species().isEmpty());
    }
}
