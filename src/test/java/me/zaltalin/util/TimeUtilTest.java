/*
 * parseDurationSeconds accepts one integer with one unit of s, m, h or d, ignoring surrounding
 * spaces and case, and returns -1 for combined units, decimals, negatives, bare numbers, empty
 * text and null.
 */
package me.zaltalin.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class TimeUtilTest {

    @Test
    void parsesOneNumberAndOneUnit() {
        List<String> inputs = Arrays.asList("45s", "30m", " 2H ", "1d", "1h30m", "1.5h", "-5m", "10", "", null);
        List<Long> seconds = inputs.stream().map(TimeUtil::parseDurationSeconds).toList();
        assertEquals(List.of(45L, 1800L, 7200L, 86400L, -1L, -1L, -1L, -1L, -1L, -1L), seconds);
    }
}
