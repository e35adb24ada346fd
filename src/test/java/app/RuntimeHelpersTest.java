/*
 * Drives the runtime helpers from plain JUnit, one test per area: nullable comparison, futures
 * with pairs and the unit value, generated and mapped sequences, function arity checks and cast
 * errors, regex matches, and text helpers. The Length lambda and the toList helper are shared, and
 * each sequence walked through toList gets a new iterator.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import app.compare.CompareUtils;
import app.kotlin.FutureKt;
import app.kotlin.FutureValue;
import app.kotlin.PairFactoryKt;
import app.kotlin.UnitValue;
import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.ClassReference;
import kotlin.jvm.internal.FunctionTypeChecks;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlin.ranges.IntRange;
import kotlin.text.RegexOption;
import kotlin.text.RegexHelpers;
import kotlin.text.RegexMatch;
import kotlin.text.TextHelpers;
import sequences.Sequence;
import sequences.SequencesKt;

/** The runtime helpers' public calls. */
public class RuntimeHelpersTest {
    /**
     * Passes arity 1 to Lambda's constructor, so getFunctionArity and the rendered type both read
     * it as a one-argument function.
     */
    static class Length extends Lambda<Integer> implements Function1<String, Integer> {
        Length() {
            super(1);
        }

        @Override
        public Integer invoke(String s) {
            return s.length();
        }
    }

    /**
     * Drains a new iterator, so calling it twice on one sequence shows whether iteration restarts.
     */
    private static <T> List<T> toList(Sequence<T> sequence) {
        List<T> list = new ArrayList<>();
        for (Iterator<T> it = sequence.iterator(); it.hasNext(); ) {
            list.add(it.next());
        }
        return list;
    }

    @Test
    public void compareNullableSortsNullsFirst() {
        // Null sorts below any value and two nulls are equal; non-null values compare in their
        // natural order.
        assertEquals(0, CompareUtils.compareNullable(null, null));
        assertEquals(-1, CompareUtils.compareNullable(null, "a"));
        assertEquals(1, CompareUtils.compareNullable("a", null));
        assertTrue(CompareUtils.compareNullable("a", "b") < 0);
    }

    @Test
    public void futureComputesOnAnotherThreadAndPairAndUnitHold() throws Exception {
        // The block counts the latch down and returns its own thread, so the test can compare that
        // thread with the caller's.
        CountDownLatch started = new CountDownLatch(1);
        Thread caller = Thread.currentThread();
        FutureValue<Thread> future = FutureKt.future(() -> {
            started.countDown();
            return Thread.currentThread();
        });
        // The block runs at once, before get() is called.
        started.await();
        assertNotSame(caller, future.get());

        Pair<String, Integer> pair = PairFactoryKt.pairOf("a", 1);
        assertEquals("a", pair.getFirst());
        assertEquals(Integer.valueOf(1), pair.getSecond());
        // pairOf builds a new Pair on every call, even for equal arguments.
        assertNotSame(pair, PairFactoryKt.pairOf("a", 1));
        assertEquals("kotlin.Unit", UnitValue.INSTANCE.toString());
    }

    @Test
    public void futureGetRethrowsTheBlocksFailure() {
        FutureValue<Object> future = FutureKt.future(() -> {
            throw new IllegalStateException("boom");
        });
        try {
            future.get();
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof IllegalStateException);
        }
    }

    @Test
    public void generateSequenceStopsAtNullAndMapIsLazy() {
        // Trace: the seed is 3; then 3 > 1 gives 2, 2 > 1 gives 1, and 1 yields null, which ends
        // the sequence.
        Sequence<Integer> countdown = SequencesKt.generateSequence(() -> 3, i -> i > 1 ? i - 1 : null);
        assertEquals(Arrays.asList(3, 2, 1), toList(countdown));
        // Each iterator starts again from the seed.
        assertEquals(Arrays.asList(3, 2, 1), toList(countdown));
        // A null seed ends the sequence at once, so nextFunction never runs.
        assertEquals(Arrays.asList(), toList(SequencesKt.generateSequence(() -> null, i -> i)));

        List<Integer> seen = new ArrayList<>();
        Sequence<String> mapped = SequencesKt.map(countdown, i -> {
            seen.add(i);
            return "n" + i;
        });
        Iterator<String> it = mapped.iterator();
        assertEquals("n3", it.next());
        // After one next call only the first element has been mapped, which shows that map is
        // lazy.
        assertEquals(Arrays.asList(3), seen);
        it.next();
        it.next();
        assertTrue(!it.hasNext());
    }

    @Test
    public void functionArityChecksAndCastErrors() {
        // A plain Java lambda is not a FunctionBase, so its arity comes from the Function2
        // interface.
        Function2<String, String, String> concat = (a, b) -> a + b;
        Length length = new Length();
        assertEquals(2, FunctionTypeChecks.getFunctionArity(concat));
        assertEquals(1, FunctionTypeChecks.getFunctionArity(length));
        // A String implements no function type, so its arity is -1.
        assertEquals(-1, FunctionTypeChecks.getFunctionArity("text"));
        assertSame(concat, FunctionTypeChecks.beforeCheckcastToFunctionOfArity(concat, 2));
        assertNull(FunctionTypeChecks.beforeCheckcastToFunctionOfArity(null, 3));
        try {
            // Arity 2 against a wanted 1 fails; the message names the wanted interface, and the
            // trace's top frame must lie outside FunctionTypeChecks.
            FunctionTypeChecks.beforeCheckcastToFunctionOfArity(concat, 1);
            fail();
        } catch (ClassCastException e) {
            assertTrue(e.getMessage().endsWith(" cannot be cast to kotlin.jvm.functions.Function1"));
            assertTrue(e.getStackTrace()[0].getClassName() + " is dropped from the trace",
                    !e.getStackTrace()[0].getClassName().equals(FunctionTypeChecks.class.getName()));
        }
        try {
            FunctionTypeChecks.throwCce(null, "kotlin.jvm.functions.Function0");
            fail();
        } catch (ClassCastException e) {
            assertEquals("null cannot be cast to kotlin.jvm.functions.Function0", e.getMessage());
        }

        // Reflection is expected to wrap String.class in a ClassReference that holds the same Java
        // class.
        assertEquals(String.class, ((ClassReference) Reflection.getOrCreateKotlinClass(String.class)).getJClass());
        assertEquals("Function1<java.lang.String, java.lang.Integer>", Reflection.renderLambdaToString(length));
        // Kotlin's Lambda.toString renders through Reflection.
        assertEquals("Function1<java.lang.String, java.lang.Integer>", length.toString());
    }

    @Test
    public void regexMatchHelpersFindMatchEntireAndStepOn() {
        String input = "a1b22c";
        Matcher matcher = Pattern.compile("\\d+").matcher(input);
        // In "a1b22c" the digits are "1" at index 1 and "22" at 3 to 4; IntRange bounds are
        // inclusive.
        RegexMatch first = RegexHelpers.findNext(matcher, 0, input);
        assertEquals(new IntRange(1, 1), first.getRange());
        RegexMatch second = first.next();
        assertEquals(new IntRange(3, 4), second.getRange());
        assertNull(second.next());
        assertNull(RegexHelpers.findNext(Pattern.compile("x").matcher(input), 0, input));

        // An empty match steps one character on, so each position matches once.
        String abc = "ab";
        RegexMatch empty = RegexHelpers.findNext(Pattern.compile("").matcher(abc), 0, abc);
        // The empty pattern matches at 0, 1 and 2 in "ab"; from 2 the next start would be 3, past
        // the length, so the chain ends.
        assertEquals(1, empty.next().getRange().getFirst());
        assertEquals(2, empty.next().next().getRange().getFirst());
        assertNull(empty.next().next().next());

        // find would succeed on "a1b22c", but matchEntire needs the digits to cover all of it.
        assertNull(RegexHelpers.matchEntire(Pattern.compile("\\d+").matcher(input), input));
        assertEquals(new IntRange(0, 2), RegexHelpers.matchEntire(Pattern.compile("\\w+").matcher("abc"), "abc").getRange());
        Matcher groups = Pattern.compile("(a)|(b)").matcher("b");
        groups.find();
        // "b" matched through group 2, so group 2 spans 0..0, and group 1, which took no part,
        // starts at -1.
        assertEquals(new IntRange(0, 0), RegexHelpers.range(groups, 2));
        assertEquals(-1, RegexHelpers.range(groups, 1).getFirst());
        // The repeated IGNORE_CASE changes nothing, since the flags are ORed.
        assertEquals(Pattern.CASE_INSENSITIVE | Pattern.MULTILINE,
                RegexHelpers.toInt(Arrays.asList(RegexOption.IGNORE_CASE, RegexOption.MULTILINE, RegexOption.IGNORE_CASE)));
        assertEquals(0, RegexHelpers.toInt(Arrays.asList()));
    }

    @Test
    public void textHelpersAppendElementsAndTakeSubstringBefore() throws Exception {
        StringBuilder sb = new StringBuilder();
        TextHelpers.appendElement(sb, "ab", null);
        TextHelpers.appendElement(sb, 'c', null);
        TextHelpers.appendElement(sb, 12, null);
        TextHelpers.appendElement(sb, null, null);
        TextHelpers.appendElement(sb, "xyz", s -> s.substring(1));
        // Trace: "ab", then 'c', then 12 as "12", null as "null", and "xyz" cut to "yz" by the
        // transform.
        assertEquals("abc12nullyz", sb.toString());

        // Mask 2 means other was left out, so a string without '=' comes back whole.
        assertEquals("key", TextHelpers.substringBefore("key=value", '=', null, 2, null));
        assertEquals("novalue", TextHelpers.substringBefore("novalue", '=', null, 2, null));
        assertEquals("missing", TextHelpers.substringBefore("novalue", '=', "missing", 0, null));
    }
}
