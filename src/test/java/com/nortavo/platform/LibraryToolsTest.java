/*
 * Checks plain-Java helpers from the bundled tools package and JsonFormatter with direct calls and
 * fixed expected values, without Android or server state.
 */
package com.nortavo.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.baidu.mobads.action.util.JsonFormatter;
import com.zenlalin.service.tools.base.BooleanUtil;
import com.zenlalin.service.tools.base.EnumUtil;
import com.zenlalin.service.tools.base.MoreValidate;

import org.junit.Test;

import java.util.Arrays;
import java.util.EnumSet;

/** The bundled plain-Java tools: com.zenlalin.service.tools and Baidu's JsonFormatter. */
public class LibraryToolsTest {
    /**
     * Bit positions follow declaration order: alipay is bit 0, weixin bit 1 and unionpay bit 2.
     */
    private enum Pay { alipay, weixin, unionpay }

    @Test
    public void booleanUtilParsesGeneralWords() {
        assertTrue(BooleanUtil.parseGeneralString("YES"));
        assertFalse(BooleanUtil.parseGeneralString("off"));
        assertNull(BooleanUtil.parseGeneralString("blue"));
        assertTrue(BooleanUtil.parseGeneralString("blue", Boolean.TRUE));
        // toBooleanObject is expected to give false for "yes", though parseGeneralString accepts
        // it.
        assertFalse(BooleanUtil.toBooleanObject("yes"));
        assertTrue(BooleanUtil.and(true, true) && !BooleanUtil.and(true, false));
        assertTrue(BooleanUtil.or(false, true) && !BooleanUtil.or(false, false));
    }

    @Test
    public void enumUtilRoundTripsBits() {
        // alipay (1) and unionpay (4) make 5, in either argument order; processBits turns 5 back
        // into the same set.
        assertEquals(5L, EnumUtil.generateBits(Pay.class, Pay.alipay, Pay.unionpay));
        assertEquals(5L, EnumUtil.generateBits(Pay.class, Arrays.asList(Pay.unionpay, Pay.alipay)));
        assertEquals(EnumSet.of(Pay.alipay, Pay.unionpay), EnumUtil.processBits(Pay.class, 5L));
        assertEquals(Pay.weixin, EnumUtil.fromString(Pay.class, "weixin"));
    }

    @Test
    public void moreValidateReturnsValidValuesAndRejectsOthers() {
        assertEquals(0, MoreValidate.nonNegative("amount", 0));
        assertEquals(Long.valueOf(3), MoreValidate.positive("amount", Long.valueOf(3)));
        // Each input must throw IllegalArgumentException whose message starts with the name and an
        // opening bracket; fail() throws an AssertionError, which the catch does not take, so an
        // accepted input fails the test.
        for (Runnable bad : Arrays.<Runnable>asList(() -> MoreValidate.positive("amount", 0),
                () -> MoreValidate.nonNegative("amount", -1L), () -> MoreValidate.nonNegative("amount", Double.NaN))) {
            try {
                bad.run();
                fail("accepted");
            } catch (IllegalArgumentException e) {
                assertTrue(e.getMessage().startsWith("amount ("));
            }
        }
    }

    @Test
    public void jsonFormatterIndentsOutsideStrings() {
        // The comma and braces inside the string value "x,{y}" stay on one line; nesting adds one
        // tab per level, and null gives an empty string.
        assertEquals("{\n\t\"a\":[\n\t\t1,\n\t\t2\n\t],\n\t\"b\":\"x,{y}\"\n}",
                JsonFormatter.formatJson("{\"a\":[1,2],\"b\":\"x,{y}\"}"));
        assertEquals("", JsonFormatter.formatJson(null));
    }
}
