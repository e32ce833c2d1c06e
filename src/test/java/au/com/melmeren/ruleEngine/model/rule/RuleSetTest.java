/*
 * Checks that a rule set read from server-shaped JSON turns every label into its matching action,
 * filter and geometry type, and that writing it out and reading it back gives the same text. It
 * also checks that a rule read this way passes or fails its composite filter by the values its
 * criterion providers return. The JSON is one constant, parsed fresh in each test, so no test sees
 * another's changes. A last test covers the registry, which files rules under the geometry object
 * itself rather than under an equal one.
 */
package au.com.melmeren.ruleEngine.model.rule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import au.com.melmeren.application.model.filter.impl.FenceFilter;
import au.com.melmeren.application.model.geo.Accuracy;
import au.com.melmeren.application.model.geo.Fence;
import au.com.melmeren.model.geo.BoundingBox;
import au.com.melmeren.model.geo.Circle;
import au.com.melmeren.model.geo.Point;
import au.com.melmeren.model.geo.Polygon;
import au.com.melmeren.point.data.MoshiProvider;
import au.com.melmeren.point.net.engine.lufilter.FilteredLocation;
import au.com.melmeren.point.net.engine.util.RuleRegistry;
import au.com.melmeren.ruleEngine.model.action.ApplicationNotificationAction;
import au.com.melmeren.ruleEngine.model.action.ZoneCheckInOutAction;
import au.com.melmeren.ruleEngine.model.filter.CriterionFilter;
import au.com.melmeren.ruleEngine.model.filter.Filter;
import au.com.melmeren.ruleEngine.model.filter.impl.BearingFilter;
import au.com.melmeren.ruleEngine.model.filter.impl.CalendarDateRangeFilter;
import au.com.melmeren.ruleEngine.model.filter.impl.CompositeFilter;
import au.com.melmeren.ruleEngine.model.filter.impl.PercentageCrossedFilter;
import au.com.melmeren.ruleEngine.model.filter.impl.SequenceFilter;
import au.com.melmeren.ruleEngine.model.filter.impl.SpeedFilter;
import au.com.melmeren.ruleEngine.model.filter.impl.TimeOfDayRangeFilter;

import com.squareup.moshi.JsonAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Rule sets as the server sends them, and the registry that maps fence geometries to their rules. */
public class RuleSetTest {

    /**
     * Template for a fence whose geometry is spliced in by String.format at %s. It is used twice,
     * for a polygon fence and a circle fence, so both share name, id and accuracy.
     */
    private static final String FENCE = "{'name':'Depot','id':'fence-1','accuracy':'High',"
            + "'lastUpdateTime':'2024-06-01T00:00:00Z','geometry':%s}";
    /**
     * Single quotes keep the literal readable and are all swapped for double quotes by the replace
     * at the end, so no value in it may hold an apostrophe. The first rule ANDs five criteria: the
     * fence, 22:00 plus 14400 seconds (to 02:00), three days from the 30th of the 12th month, a
     * bearing from 350 round through north to 10, and a speed from 1 to 30. The second rule ORs a
     * percentage-crossed filter over a circular gate fence with an empty sequence.
     */
    private static final String RULE_SET = ("{'id':'rs-1','creationTime':'2024-06-01T00:00:00Z',"
            + "'validDateRange':{'start':'2024-06-01T00:00:00Z','interval':86400.0},"
            + "'validArea':{'geometryType':'BoundingBox','northEast':{'latitude':-37.0,'longitude':145.5},"
            + "'southWest':{'latitude':-38.0,'longitude':144.5}},'rules':["
            + "{'name':'Depot at night','actions':["
            + "{'actionType':'zoneCheckInOut','checkOut':true,'notifyApplication':true,'suppressionSeconds':300.0,"
            + "'zoneId':'zone-1','zoneName':'Depot','zoneDescription':'Main depot'},"
            + "{'actionType':'applicationNotification','customData':{'gate':'north'}}],"
            + "'filter':{'filterType':'composite','operator':'AND','name':'all','description':'','filters':["
            + "{'filterType':'fence','name':'Depot','fence':" + String.format(FENCE, "{'geometryType':'Polygon',"
            + "'vertices':[{'latitude':-37.8,'longitude':144.9},{'latitude':-37.8,'longitude':145.0},"
            + "{'latitude':-37.9,'longitude':145.0}]}") + "},"
            + "{'filterType':'timeOfDayRange','timeOfDayRange':{'start':{'hour':22,'minute':0,'seconds':0},'interval':14400.0}},"
            + "{'filterType':'calendarDateRange','calendarDateRange':{'start':{'day':30,'month':12,'year':2024},'interval':3}},"
            + "{'filterType':'bearing','fromAngle':350.0,'toAngle':10.0},"
            + "{'filterType':'speed','maximumSpeed':30.0,'minimumSpeed':1.0}]}},"
            + "{'name':'Through the gates','actions':[],'filter':{'filterType':'composite','operator':'OR','filters':["
            + "{'filterType':'percentageCrossed','percentage':50.0,'timeOutSeconds':600,'filters':[{'filterType':'fence',"
            + "'name':'Gate','fence':" + String.format(FENCE, "{'geometryType':'Circle','center':{'latitude':-37.85,"
            + "'longitude':144.95},'radius':25.0}") + "}]},"
            + "{'filterType':'sequence','percentage':100.0,'timeOutSeconds':300,'filters':[]}]}}]}").replace('\'', '"');

    /**
     * Taken from the shared Moshi instance. That instance is what lets fields such as filterType,
     * actionType and geometryType choose a subclass, as the first test checks.
     */
    private final JsonAdapter<RuleSet> adapter = MoshiProvider.INSTANCE.getMoshi().adapter(RuleSet.class);


    @Test
    public void ruleSetReadsEachLabelIntoItsTypeAndWritesItBack() throws Exception {
        RuleSet ruleSet = adapter.fromJson(RULE_SET);
        assertEquals(-38.0, ((BoundingBox) ruleSet.getValidArea()).getSouth(), 0);
        // Copied into a list so rules can be fetched by index; the test relies on the rules
        // keeping the order of the JSON array.
        List<Rule> rules = new ArrayList<>(ruleSet.getRules());
        Rule depot = rules.get(0);
        assertEquals(300.0, ((ZoneCheckInOutAction) depot.getActions().get(0)).getSuppressionSeconds(), 0);
        assertEquals("north", ((ApplicationNotificationAction) depot.getActions().get(1)).getCustomData().get("gate"));
        List<Filter> all = ((CompositeFilter) depot.getFilter()).getFilters();
        List<Filter> gates = ((CompositeFilter) rules.get(1).getFilter()).getFilters();
        // One comparison over all seven classes, so a failure shows every label's resulting type
        // at once rather than stopping at the first.
        assertEquals(Arrays.asList(FenceFilter.class, TimeOfDayRangeFilter.class, CalendarDateRangeFilter.class,
                BearingFilter.class, SpeedFilter.class, PercentageCrossedFilter.class, SequenceFilter.class),
                Arrays.asList(all.get(0).getClass(), all.get(1).getClass(), all.get(2).getClass(), all.get(3).getClass(),
                        all.get(4).getClass(), gates.get(0).getClass(), gates.get(1).getClass()));
        Fence depotFence = ((FenceFilter) all.get(0)).getFence();
        assertEquals(Accuracy.High, depotFence.getAccuracy());
        // Vertices keep their JSON order: index 2 is the third vertex, at -37.9, 145.0.
        assertEquals(new Point(-37.9, 145.0), ((Polygon) depotFence.getGeometry()).getVertices().get(2));
        // Reaches the fence nested inside the percentage-crossed filter, two levels below the
        // rule's composite.
        Circle gate = (Circle) ((FenceFilter) ((PercentageCrossedFilter) gates.get(0)).getFilters().get(0)).getFence().getGeometry();
        assertEquals(new Circle(-37.85, 144.95, 25), gate);

        String written = adapter.toJson(ruleSet);
        // The first output is compared with a second round trip, not with RULE_SET, since the
        // output's key order and number format need not match the hand-written input. This checks
        // that writing is stable once written.
        assertEquals(written, adapter.toJson(adapter.fromJson(written)));
    }

    @Test
    public void ruleReadFromJsonPassesWhenEachCriterionIsInItsWindow() throws Exception {
        Rule depot = adapter.fromJson(RULE_SET).getRules().iterator().next();
        CompositeFilter filter = (CompositeFilter) depot.getFilter();
        FenceFilter fence = (FenceFilter) filter.getFilters().get(0);
        // Values keyed by each criterion filter's provider key, each chosen to fall inside the
        // first rule's windows: bearing 5 lies between 350 and 10, and speed 12 lies between 1 and
        // 30.
        Map<String, Object> criteria = new HashMap<>();
        criteria.put("Fences", Collections.singleton(fence.getFence()));
        // Calendar month 11 is the 12th month, so this is the 31st at 23:30. That is inside both
        // the 22:00 to 02:00 night and the three days from the 30th.
        criteria.put("Time", new GregorianCalendar(2024, 11, 31, 23, 30).getTime());
        criteria.put("Bearing", 5.0);
        criteria.put("Speed", 12.0);
        for (Filter child : filter.getFilters()) {
            CriterionFilter criterionFilter = (CriterionFilter) child;
            // Copied into a local so each lambda captures its own filter's key rather than a
            // shared loop value.
            String key = criterionFilter.getCachedCriterionProviderKey();
            criterionFilter.setCriterionProvider(key, () -> criteria.get(key));
        }
        FilteredLocation fix = new FilteredLocation(0, -37.85, 144.95, 10f, "gps");
        // All five children pass, so the AND passes.
        assertTrue(filter.evaluate(null, fix));

        ((CriterionFilter) filter.getFilters().get(4)).setCriterionProvider("Speed", () -> 40.0);
        // Index 4 is the speed filter. Once its provider reports 40, above the maximum of 30, that
        // one child fails and so does the AND.
        assertFalse(filter.evaluate(null, fix));
    }

    @Test
    public void registryKeepsRulesPerGeometryInstance() throws Exception {
        List<Rule> rules = new ArrayList<>(adapter.fromJson(RULE_SET).getRules());
        Circle fence = new Circle(-37.85, 144.95, 25);
        RuleRegistry registry = new RuleRegistry();
        // Both rules go under the same Circle instance, and getRules returns them in the order
        // they were added.
        registry.addRule(fence, rules.get(0));
        registry.addRule(fence, rules.get(1));
        assertEquals(rules, registry.getRules(fence));
        // an equal geometry of another fence has rules of its own
        assertTrue(registry.getRules(new Circle(-37.85, 144.95, 25)).isEmpty());
    }
}
