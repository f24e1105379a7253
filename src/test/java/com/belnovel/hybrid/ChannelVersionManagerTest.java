/*
 * Checks compareVersion and isVersionInRule. Version parts compare as numbers, so 10 is greater
 * than 9. A rule is a comma list of single versions or of ranges joined by ~, and the ends of a
 * range may come in either order. A version with two parts matches nothing, and one with four
 * parts is not correct.
 */
package com.belnovel.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rule that decides whether a channel update applies to this app version. */
@RunWith(RobolectricTestRunner.class)
public class ChannelVersionManagerTest {

    private final ChannelVersionManager manager = new ChannelVersionManager();

    @Test
    public void comparesPartsAsNumbers() {
        assertEquals(ChannelVersionManager.VERSION_GREATER, manager.compareVersion("1.10.0", "1.9.0"));
        assertEquals(ChannelVersionManager.VERSION_LESS, manager.compareVersion("2.3.1", "2.3.10"));
        assertEquals(ChannelVersionManager.VERSION_EQUAL, manager.compareVersion("2.3.1", "2.3.1"));
    }

    @Test
    public void ruleHoldsRangesInEitherOrderAndSingleVersions() {
        assertTrue(manager.isVersionInRule("2.3.1", "2.0.0~2.9.9"));
        assertTrue(manager.isVersionInRule("2.3.1", "2.9.9~2.0.0"));
        assertTrue(manager.isVersionInRule("2.3.1", "1.0.0,2.3.1"));
        // An entry that cannot be read does not keep a later entry from matching.
        assertTrue(manager.isVersionInRule("2.3.1", "x.y~1,2.3.1~2.3.1"));
        // 2.3.1 falls just outside both the range ending at 2.3.0 and the single version 2.3.2.
        assertFalse(manager.isVersionInRule("2.3.1", "1.0.0~2.3.0,2.3.2"));
        assertFalse(manager.isVersionInRule("2.3.1", "2.3"));
        assertFalse(manager.isVersionCorrect("2.3.1.4"));
    }
}
