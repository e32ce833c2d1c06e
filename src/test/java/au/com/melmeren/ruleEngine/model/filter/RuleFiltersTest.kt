/*
 * Robolectric tests for the rule filters. Each filter reads its inputs from CriterionProvider
 * objects set under keys such as "Fences", "Time", "Speed" and "Bearing". The mutable Value
 * providers stand in for the engine: the at helper sets the crossed fences and the fix time, then
 * calls evaluate. Counting filters store crossings through CrossedFenceStore, so later calls and
 * fresh store instances see earlier crossings. One test runs a fix through GeofenceEngine to check
 * that the engine sets the speed provider itself.
 */
package au.com.melmeren.ruleEngine.model.filter

import au.com.melmeren.CrossedFenceStore
import au.com.melmeren.application.model.filter.CriterionKeys
import au.com.melmeren.application.model.filter.impl.FenceFilter
import au.com.melmeren.application.model.geo.Fence
import au.com.melmeren.model.geo.Circle
import au.com.melmeren.point.net.engine.GeofenceEngine
import au.com.melmeren.point.net.engine.lufilter.FilteredLocation
import au.com.melmeren.ruleEngine.model.filter.impl.BearingFilter
import au.com.melmeren.ruleEngine.model.filter.impl.CalendarDateRangeFilter
import au.com.melmeren.ruleEngine.model.filter.impl.CompositeFilter
import au.com.melmeren.ruleEngine.model.filter.impl.CompositeFilter.Operator
import au.com.melmeren.ruleEngine.model.filter.impl.PercentageCrossedFilter
import au.com.melmeren.ruleEngine.model.filter.impl.SequenceFilter
import au.com.melmeren.ruleEngine.model.filter.impl.SpeedFilter
import au.com.melmeren.ruleEngine.model.filter.impl.TimeOfDayRangeFilter
import au.com.melmeren.ruleEngine.model.rule.Rule
import au.com.melmeren.schedule.model.range.TimeOfDayRange
import au.com.melmeren.schedule.model.value.TimeOfDay
import android.content.Context
import java.util.Date
import java.util.GregorianCalendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The rule filters as the geofence engine drives them: criterion providers set under the engine's
 * keys, the crossed-fence set and the fix time changing from one location to the next.
 */
@RunWith(RobolectricTestRunner::class)
class RuleFiltersTest {

    /**
     * The value can be changed between evaluations, so one provider can represent several fixes in
     * turn.
     */
    private class Value(var current: Any?) : CriterionProvider {
        override fun getValue() = current
    }

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Four fences with ids and names a to d. Their geometry plays no part here, since crossings
     * come from the crossed provider.
     */
    private val fences = "abcd".map { Fence(name = "$it", id = "$it", geometry = Circle(0.0, 0.0, 100.0)) }
    private val crossed = Value(emptySet<Fence>())
    private val time = Value(Date(0))

    private fun fix(seconds: Long) = FilteredLocation(seconds * 1000, -37.0, 145.0, 10f, "gps")

    private fun fenceFilter(fence: Fence) =
        FenceFilter(fence, fence.name).also { it.setCriterionProvider("Fences", crossed) }

    /** Moves to the given second with the given fences crossed, then evaluates the filter. */
    private fun Filter.at(seconds: Long, vararg inside: Fence): Boolean {
        crossed.current = inside.toSet()
        time.current = Date(seconds * 1000)
        return evaluate(context, fix(seconds))
    }

    /**
     * Installs a fixed-value provider and returns the same filter so that calls can be chained.
     */
    private fun <T : CriterionFilter> T.given(key: String, value: Any?) = also { it.setCriterionProvider(key, Value(value)) }

    @Test
    fun eachFilterTakesItsProviderUnderTheKeyTheEngineUses() {
        val keyed = listOf(
            "Fences" to FenceFilter(fences[0], "a"), "Time" to TimeOfDayRangeFilter(),
            "Time" to CalendarDateRangeFilter(), "Bearing" to BearingFilter(), "Speed" to SpeedFilter(),
            "Time" to PercentageCrossedFilter(50.0, 60, listOf())
        )
        keyed.forEach { (key, filter) -> filter.setCriterionProvider(key, Value(null)) }
        try {
            // A key that the filter does not take is rejected with an exception.
            SpeedFilter().setCriterionProvider(CriterionKeys.Bearing.toString(), Value(1.0))
            fail()
        } catch (expected: RuntimeException) {
        }
        // no provider yet: the filter does not pass
        assertFalse(SpeedFilter(10.0, 0.0).evaluate(context, fix(0)))
    }

    @Test
    fun fenceFilterPassesWhileItsFenceIsCrossed() {
        val filter = fenceFilter(fences[0])
        assertTrue(filter.at(0, fences[1], fences[0]))
        assertFalse(filter.at(1, fences[1]))
        assertFalse(filter.at(2))
    }

    @Test
    fun compositeOperatorsCombineTheirChildren() {
        // The first argument is the upper bound and the second the lower: 5 is inside 0..10 and 50
        // is not.
        val yes = SpeedFilter(10.0, 0.0).given("Speed", 5.0)
        val no = SpeedFilter(10.0, 0.0).given("Speed", 50.0)
        fun check(operator: Operator, vararg children: Filter) =
            CompositeFilter(operator, filters = children.toList()).evaluate(context, fix(0))
        assertTrue(check(Operator.AND, yes, yes))
        assertFalse(check(Operator.AND, yes, no))
        assertTrue(check(Operator.OR, no, yes))
        assertFalse(check(Operator.OR, no, no))
        assertTrue(check(Operator.XOR, yes, no))
        assertFalse(check(Operator.XOR, yes, yes))
        assertTrue(check(Operator.NAND, yes, no))
        assertFalse(check(Operator.NAND, yes, yes))
        assertTrue(check(Operator.NOR, no, no))
        assertFalse(check(Operator.NOR, no, yes))
    }

    @Test
    fun bearingArcRunsClockwiseAndWrapsPastNorth() {
        // The arc runs clockwise from the first angle to the second, so 350 to 10 covers north.
        fun inArc(from: Double, to: Double, bearing: Double) =
            BearingFilter(from, to).given("Bearing", bearing).evaluate(context, fix(0))
        assertTrue(inArc(350.0, 10.0, 0.0))
        assertTrue(inArc(350.0, 10.0, 10.0))
        assertFalse(inArc(350.0, 10.0, 20.0))
        assertFalse(inArc(350.0, 10.0, 180.0))
        assertTrue(inArc(10.0, 90.0, 45.0))
        assertFalse(inArc(10.0, 90.0, 100.0))
        // -1 is a fix without bearing
        assertFalse(inArc(0.0, 359.0, -1.0))
    }

    @Test
    fun speedMustLieWithinBothBounds() {
        fun within(speed: Double) = SpeedFilter(10.0, 2.0).given("Speed", speed).evaluate(context, fix(0))
        // Both ends are inclusive: 2.0 and 10.0 pass, 1.9 and 10.1 do not.
        assertTrue(within(2.0))
        assertTrue(within(10.0))
        assertFalse(within(1.9))
        assertFalse(within(10.1))
    }

    @Test
    fun speedRuleTakesTheSpeedOfTheEnginesLastFix() {
        val filter = SpeedFilter(30.0, 1.0)
        val engine = GeofenceEngine.getInstance(context)
        // Setting the rules lets the engine give the filter its providers, so no provider is set
        // here.
        engine.setRules(setOf(Rule("moving", filter = filter)))
        engine.onLocationChanged(android.location.Location("gps").apply {
            latitude = -37.0; longitude = 145.0; accuracy = 10f; time = 1000; speed = 12f
        })
        val end = System.currentTimeMillis() + 5000
        // The engine's speed of 12 m/s may reach the filter only after onLocationChanged returns,
        // so the test polls for up to 5 s.
        while (!filter.evaluate(context, fix(1)) && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(filter.lastEvaluation)
    }

    @Test
    fun timeOfDayFilterReadsTheClockOfTheFix() {
        // The range starts at 22:00 and lasts 14400 s, so it ends at 02:00 and crosses midnight.
        val filter = TimeOfDayRangeFilter(TimeOfDayRange(TimeOfDay(22, 0, 0), 4 * 3600.0))
        fun at(hour: Int, minute: Int) =
            filter.given("Time", GregorianCalendar(2024, 5, 1, hour, minute, 0).time).evaluate(context, fix(0))
        assertTrue(at(1, 30))
        assertTrue(at(22, 0))
        assertFalse(at(2, 1))
        assertFalse(at(12, 0))
    }

    @Test
    fun percentageCrossedCountsFencesCrossedWithinTheTimeout() {
        val filter = PercentageCrossedFilter(50.0, 60, fences.map { fenceFilter(it) })
        filter.setCriterionProvider("Time", time)
        // a alone is 1 of 4 fences, 25%, below the 50% threshold. Adding b at 10 s makes 50%,
        // which passes.
        assertFalse(filter.at(0, fences[0]))
        assertTrue(filter.at(10, fences[1]))
        assertEquals(setOf("a", "b"), CrossedFenceStore(context).loadAll().keys)
        // the crossing of a is 60 s old and expires; b alone is a quarter
        assertFalse(filter.at(60))
        assertEquals(setOf("b"), CrossedFenceStore(context).loadAll().keys)
        // b, crossed at 10 s, is still live. Adding d brings the count back to 2 of 4, which is
        // 50%.
        assertTrue(filter.at(61, fences[3]))
    }

    @Test
    fun sequenceCountsOnlyFencesCrossedInTheirOrder() {
        val filter = SequenceFilter(100.0, 60, fences.take(2).map { fenceFilter(it) })
        filter.setCriterionProvider("Time", time)
        // b before a is out of order and is not counted. After a at 10 s, b at 20 s completes the
        // sequence at 100%.
        assertFalse(filter.at(0, fences[1]))
        assertFalse(filter.at(10, fences[0]))
        assertTrue(filter.at(20, fences[1]))
        // once the first crossing expires the sequence starts again
        assertFalse(filter.at(70))
        assertEquals(emptySet<String>(), CrossedFenceStore(context).loadAll().keys)
        // b without a new crossing of a first does not count toward the sequence.
        assertFalse(filter.at(80, fences[1]))
    }

    @Test
    fun storeForgetsAllCrossingsWhenCleared() {
        val filter = PercentageCrossedFilter(100.0, 60, fences.map { fenceFilter(it) })
        filter.setCriterionProvider("Time", time)
        filter.at(0, fences[0], fences[2])
        val store = CrossedFenceStore(context)
        // The stored crossing keeps the fix it happened at, and a new store instance reads it
        // back.
        assertEquals(-37.0, store.loadAll()["c"]!!.location.latitude, 0.0)
        store.deleteCountableFilterFiles()
        assertEquals(emptyMap<String, Any>(), CrossedFenceStore(context).loadAll())
    }
}
