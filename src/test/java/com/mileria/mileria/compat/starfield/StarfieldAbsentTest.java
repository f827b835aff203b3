/*
 * Launches the mod without the native crop mod added and expects the compatibility to report
 * itself absent.
 */
package com.mileria.mileria.compat.starfield;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mileria.mileria.MileRia;

import org.junit.jupiter.api.Test;

import standin.Host;

class StarfieldAbsentTest {
    @Test
    void withoutTheCropModTheCompatibilityIsAbsent() throws Exception {
        Host.launch(MileRia.class);
        assertEquals(StarfieldCompat.Status.ABSENT, StarfieldCompat.status());
    }
}
