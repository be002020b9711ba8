/*
 * Checks the map in EcoApplyPlatformConst that turns application field names into platform grid
 * keys: the bill id and the pentryentity fields each map to their own platform key, and the head
 * field changeorg has no entry.
 */
package kd.mmc.pdm.common.bom.ecoplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class EcoApplyPlatformConstTest {
    @Test
    public void applicationFieldsMapToPlatformGridKeys() {
        assertEquals("billid", EcoApplyPlatformConst.APPLYFIELDTOPLATFORMFIELD.get("id"));
        assertEquals("entryid", EcoApplyPlatformConst.APPLYFIELDTOPLATFORMFIELD.get("pentryentity.id"));
        assertEquals("pentrybomid", EcoApplyPlatformConst.APPLYFIELDTOPLATFORMFIELD.get("pentryentity.pentrybomid"));
        assertEquals("pentrychangeorg", EcoApplyPlatformConst.APPLYFIELDTOPLATFORMFIELD.get("pentryentity.pentrychangeorg"));
        // A field outside the map gives null rather than a key of its own.
        assertNull(EcoApplyPlatformConst.APPLYFIELDTOPLATFORMFIELD.get("changeorg"));
    }
}
