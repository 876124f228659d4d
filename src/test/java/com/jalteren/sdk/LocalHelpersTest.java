/*
 * Unit tests for the SDK's local helpers: geo maths and units, the zoom-level table, date and
 * number parsing, polyline decoding, route quality and congestion buckets, incident filtering and
 * sort orders, Parcel round trips, device-auth parsing, and the mapping from Volley errors to
 * Error. Robolectric supplies Parcel and the application used for preferences, but no gateway is
 * started. Model objects are built from JSON with Gson, using the capitalised keys the models map,
 * so that fields without setters can be filled.
 */
package com.jalteren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Parcel;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.google.gson.Gson;
import com.jalteren.sdk.model.DeviceAuth;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.model.Route;
import com.jalteren.sdk.model.RouteCongestionIndicatorInfo;
import com.jalteren.sdk.model.TripInformation.TravelTime;
import com.jalteren.sdk.model.TripInformation.TravelTime.RouteQuality;
import com.jalteren.sdk.transport.JalterenError;
import com.jalteren.sdk.transport.ServerType;
import com.jalteren.sdk.utils.GeoUtils;
import com.jalteren.sdk.utils.JalterenDateUtils;
import com.jalteren.sdk.utils.UserPreferences;
import com.jalteren.sdk.utils.ValueConverter;
import com.jalteren.sdk.utils.ZoomLevel;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalHelpersTest {

    private static final Gson GSON = new Gson();

    /**
     * A null eventCode leaves the EventCode key out of the JSON altogether, so the incident has no
     * event code. The distance is set afterwards through its setter because it is not part of the
     * JSON.
     */
    private static Incident incident(long id, int type, int severity, Integer eventCode, double distance) {
        Incident incident = GSON.fromJson("{\"Id\":" + id + ",\"Type\":" + type + ",\"Severity\":" + severity
                + (eventCode == null ? "" : ",\"EventCode\":" + eventCode) + "}", Incident.class);
        incident.setDistance(distance);
        return incident;
    }

    @Test
    public void distancesAndAreasInTheUnitsAsked() {
        // Preferences are loaded before setSettingUnits writes to them. One degree of latitude
        // comes out as 111.19 under METERS and as 69.09 under MILES, even through distanceKM, so
        // these distances follow the unit setting.
        UserPreferences.load(RuntimeEnvironment.getApplication());
        UserPreferences.setSettingUnits(UserPreferences.UNIT.METERS);
        assertEquals(111.19, GeoUtils.distance(47, -122, 48, -122), 0.01);
        UserPreferences.setSettingUnits(UserPreferences.UNIT.MILES);
        assertEquals(69.09, GeoUtils.distanceKM(new GeoPoint(47, -122), new GeoPoint(48, -122)), 0.01);
        assertEquals(6.2137, GeoUtils.kmToMi(10), 0.0001);
        assertTrue(GeoUtils.isEurope(new GeoPoint(52, 4)));
        assertFalse(GeoUtils.isEurope(new GeoPoint(47, -122)));
        // Two corners on the same latitude give a box with no height, and the area for it is
        // expected to be NaN rather than 0. The circle area is pi times r squared, so radius 2
        // gives 4 pi, and a NaN radius passes through as NaN.
        assertTrue(Double.isNaN(GeoUtils.getAreaOfBox(new GeoPoint(47, -122), new GeoPoint(47, -121), UserPreferences.UNIT.MILES)));
        assertEquals(Math.PI * 4, GeoUtils.getAreaOfCircle(2), 1e-9);
        assertTrue(Double.isNaN(GeoUtils.getAreaOfCircle(Double.NaN)));
    }

    @Test
    public void zoomLevelTable() {
        // Levels outside the table answer with fallbacks rather than exceptions: get returns null,
        // getFrcLevel returns Integer.MIN_VALUE, and getTolerance gives 70 below the table and 0
        // above it.
        assertNull(ZoomLevel.get(5));
        assertEquals(9, ZoomLevel.getPenWidth(7));
        assertEquals(12, ZoomLevel.getPenWidth(15));
        assertEquals(0, ZoomLevel.getPenWidth(3));
        assertEquals(7, ZoomLevel.getFrcLevel(12));
        assertEquals(Integer.MIN_VALUE, ZoomLevel.getFrcLevel(17));
        assertTrue(ZoomLevel.showTrafficTiles(16));
        assertFalse(ZoomLevel.showTrafficTiles(17));
        assertFalse(ZoomLevel.showIncidents(10));
        assertTrue(ZoomLevel.showGasStations(14));
        assertEquals(70, ZoomLevel.getTolerance(-3));
        assertEquals(0, ZoomLevel.getTolerance(20));
        assertFalse(ZoomLevel.valid(23));
    }

    @Test
    public void datesAndNumbersParse() throws Exception {
        // The UTC string round-trips to the same epoch milliseconds and back to the same text, and
        // an empty string parses to null. getCsTimeFormatFromMs writes a numeric plus-or-minus
        // hh:mm offset rather than Z.
        Date date = JalterenDateUtils.getDateFromString("2020-01-31T08:15:00Z");
        assertEquals(1580458500000L, date.getTime());
        assertEquals("2020-01-31T08:15:00Z", JalterenDateUtils.getStringFromDateUtc(date));
        assertNull(JalterenDateUtils.getDateFromString(""));
        assertTrue(JalterenDateUtils.getCsTimeFormatFromMs(0).matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d[+-]\\d\\d:\\d\\d"));

        // tryParseInt returns null instead of throwing, both for a leading space and for a value
        // beyond int range; the same digits still fit a long.
        assertEquals(Integer.valueOf(42), ValueConverter.tryParseInt("42"));
        assertNull(ValueConverter.tryParseInt(" 42"));
        assertNull(ValueConverter.tryParseInt("99999999999"));
        assertEquals(Long.valueOf(99999999999L), ValueConverter.tryParseLong("99999999999"));
        assertEquals(-1.5, ValueConverter.tryParseDouble("-1.5"), 0);
        assertNull(ValueConverter.tryParseFloat("abc"));

        // Comma is the default separator, and the pipe form needs the separator constant. An empty
        // string, a single number, a missing latitude or non-numeric text is refused with
        // InvalidParameterException.
        assertEquals(47.5, GeoPoint.parse("47.5,-122.25").getLatitude(), 0);
        assertEquals(-122.25, GeoPoint.parse("47.5|-122.25", GeoPoint.SEPARTOR_PIPE).getLongitude(), 0);
        for (String bad : Arrays.asList("", "47.5", ",-122", "north,west")) {
            try {
                GeoPoint.parse(bad);
                fail("parsed " + bad);
            } catch (InvalidParameterException expected) {
                // refused
            }
        }
    }

    @Test
    public void routePointsQualityAndCongestion() {
        // The encoded string is expected to decode to exactly three points, with the first
        // latitude, second longitude and third latitude checked against the values shown.
        List<GeoPoint> points = Route.decodePoints("_p~iF~ps|U_ulLnnqC_mqNvxq`@");
        assertEquals(3, points.size());
        assertEquals(38.5, points.get(0).getLatitude(), 1e-9);
        assertEquals(-120.95, points.get(1).getLongitude(), 1e-9);
        assertEquals(43.252, points.get(2).getLatitude(), 1e-9);

        // With a reference of 20 minutes, the ratios 1.2, 1.25, 1.5 and 1.75 land in successive
        // quality bands. A route with closures is Closed even at exactly 20 minutes.
        assertEquals(RouteQuality.FreeFlow, travelTime(24, false).getRouteQuality(20));
        assertEquals(RouteQuality.Moderate, travelTime(25, false).getRouteQuality(20));
        assertEquals(RouteQuality.Heavy, travelTime(30, false).getRouteQuality(20));
        assertEquals(RouteQuality.StopAndGo, travelTime(35, false).getRouteQuality(20));
        assertEquals(RouteQuality.Closed, travelTime(20, true).getRouteQuality(20));

        List<Route.Bucket> buckets = new ArrayList<Route.Bucket>();
        for (double end : new double[] {200, 600, 1000}) {
            Route.Bucket bucket = new Route.Bucket();
            bucket.setEndOffset(end);
            buckets.add(bucket);
        }
        // Starts are the previous bucket's end divided by the last end offset: 0, 200/1000 = 0.2
        // and 600/1000 = 0.6, on a total scale of 1. An empty list gives null rather than an empty
        // result.
        RouteCongestionIndicatorInfo info = RouteCongestionIndicatorInfo.fromSpeedBucketList(buckets);
        assertEquals(1, info.getTotalScale(), 0);
        assertEquals(0, info.getBuckets().get(0).getBucketStart(), 0);
        assertEquals(0.2, info.getBuckets().get(1).getBucketStart(), 1e-6);
        assertEquals(0.6, info.getBuckets().get(2).getBucketStart(), 1e-6);
        assertNull(RouteCongestionIndicatorInfo.fromSpeedBucketList(Collections.<Route.Bucket>emptyList()));
    }

    private static TravelTime travelTime(int minutes, boolean closed) {
        return GSON.fromJson("{\"TravelTimeMinutes\":" + minutes + ",\"RouteHasClosures\":" + closed + "}", TravelTime.class);
    }

    @Test
    public void incidentFilterAndComparators() {
        // Arguments are id, type, severity, event code and distance. Event code 16 is the one
        // isRoadClosure accepts, and a null code is not a closure.
        Incident closure = incident(1, 4, 1, 16, 900);
        Incident construction = incident(2, 1, 4, null, 100);
        Incident severe = incident(3, 4, 4, null, 500);
        Incident mild = incident(4, 8, 1, null, 200);
        Incident mildCloser = incident(5, 8, 1, null, 50);

        // The default filter drops the type 1 incident of severity 4 but keeps the type 4 incident
        // of the same severity, so type and not severity decides here.
        assertFalse(IncidentUtils.getDefaultFilter().isItemAllowed(construction));
        assertTrue(IncidentUtils.getDefaultFilter().isItemAllowed(severe));
        assertTrue(IncidentUtils.isRoadClosure(16));
        assertFalse(IncidentUtils.isRoadClosure(null));

        List<Incident> alerts = new ArrayList<Incident>(Arrays.asList(construction, mild, severe, closure, mildCloser));
        // The alert order puts the closure first and the severe incident second, then the two mild
        // ones with the nearer one (50) before 200, and the construction incident last.
        Collections.sort(alerts, IncidentUtils.getDefaultComparator());
        assertEquals(Arrays.asList(1L, 3L, 5L, 4L, 2L), AlertsTest.ids(alerts));

        List<Incident> list = new ArrayList<Incident>(Arrays.asList(construction, mild, severe, closure, mildCloser));
        // The list order sorts by distance, 50, 200, 500 and 900, except that the construction
        // incident at 100 still comes last.
        Collections.sort(list, IncidentUtils.getDefaultListComparator());
        assertEquals(Arrays.asList(5L, 4L, 3L, 1L, 2L), AlertsTest.ids(list));
    }

    @Test
    public void anIncidentBuiltWithTimesKeepsThemThroughAParcel() {
        Date start = new Date(1580458500000L);
        Date end = new Date(1580462100000L);
        Incident incident = new Incident(7, 1, 4, 2, 47.6, -122.3, null, true, start, end, "source", "Crash", "Crash on I-5");
        Parcel parcel = Parcel.obtain();
        incident.writeToParcel(parcel, 0);
        // Rewinding to position 0 is needed before reading, or createFromParcel would start
        // reading after the written data.
        parcel.setDataPosition(0);
        Incident copy = Incident.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(start, copy.getStartTime());
        assertEquals(end, copy.getEndTime());
        // Incidents that differ only in their end time are expected to compare unequal.
        assertFalse(incident.equals(new Incident(7, 1, 4, 2, 47.6, -122.3, null, true, start, start, "source",
                "Crash", "Crash on I-5")));
    }

    @Test
    public void authAnswersWithAnUnreadableExpiryOrARegionlessPath() {
        // The region is set before parsing so that the path tagged with that region can win over
        // the path without one. An expiry that cannot be parsed makes the auth count as expired,
        // and of the two Mobile paths the one tagged with the region is the one returned.
        UserPreferences.load(RuntimeEnvironment.getApplication());
        UserPreferences.setRegion("NA");
        DeviceAuth auth = GSON.fromJson("{\"result\":{\"Token\":\"t\",\"TokenExpireDtUtc\":\"tomorrow\",\"ServerPaths\":["
                + "{\"type\":\"Mobile\",\"href\":\"http://a\"},{\"type\":\"Mobile\",\"href\":\"http://b\",\"region\":\"NA\"}]}}",
                DeviceAuth.class);

        assertTrue(auth.isExpired());
        assertTrue(auth.getEntity().parseEndPointsFromServer());
        assertEquals("http://b", auth.getEntity().getURL(ServerType.MOBILE));
    }

    @Test
    public void errorsFromEachKindOfVolleyError() {
        // A JalterenError keeps its id and message as a ServerError. Network and timeout errors
        // both map to NetworkError, an HTTP 500 without an SDK error body is a ServerError with id
        // Integer.MIN_VALUE, and a ParseError becomes an SDKError whose message is the class's
        // simple name.
        Error server = new Error(new JalterenError(43, "Token expired"));
        assertEquals(Error.Type.ServerError, server.getErrorType());
        assertEquals(43, server.getErrorId());
        assertEquals("Token expired", server.getErrorMessage());

        assertEquals(Error.Type.NetworkError, new Error(new NetworkError()).getErrorType());
        assertEquals(Error.Type.NetworkError, new Error(new TimeoutError()).getErrorType());
        Error http = new Error(new ServerError(new NetworkResponse(500, new byte[0], Collections.<String, String>emptyMap(), false)));
        assertEquals(Error.Type.ServerError, http.getErrorType());
        assertEquals(Integer.MIN_VALUE, http.getErrorId());
        Error parse = new Error(new ParseError());
        assertEquals(Error.Type.SDKError, parse.getErrorType());
        assertEquals("ParseError", parse.getErrorMessage());
    }
}
