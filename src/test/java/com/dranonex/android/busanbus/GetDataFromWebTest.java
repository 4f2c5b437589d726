/*
 * Checks GetDataFromWeb's parsing of route positions and arrival pages against the stub server,
 * plus StringUtil.format and Convert. setUp selects the stub before every test. tenFieldBusRecord
 * instead starts its own HttpServer and points the busanbus.server property at it. position fills
 * only stop names and time fills only a line name and id. buses flattens a position list into one
 * string for comparison.
 */
package com.dranonex.android.busanbus;

import static org.junit.Assert.assertEquals;

import com.dranonex.android.busanbus.beans.ListNowBusPosition;
import com.dranonex.android.busanbus.beans.ListNowBusTime;
import com.dranonex.android.busanbus.utils.Convert;
import com.dranonex.android.busanbus.utils.GetDataFromWeb;
import com.dranonex.android.busanbus.utils.StringUtil;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GetDataFromWebTest {
    private final GetDataFromWeb web = new GetDataFromWeb();

    @Before
    public void setUp() {
        // Runs before each test, so tenFieldBusRecord's later property change applies to its own
        // call.
        StubServer.use();
    }

    /** Jobs 15-16: the reverse direction's positions start at the line's start stop; an unmatched start keeps all; an unknown line has none. */
    @Test
    public void routePositionsByStartStop() {
        // Direction -1 with current stop 중동역 and previous stop 송정해수욕장 gives 14 entries, the first
        // with no previous stop and 송정해수욕장 as its current stop.
        List<ListNowBusPosition> back = web.getNowBusrouteBus("5200001001", -1, position("중동역", "송정해수욕장"));
        assertEquals(14, back.size());
        assertEquals(">송정해수욕장, 중동역>해운대역 70자1004 저상 25, 부전시장>서면역 70자1005 0, ", buses(back));
        // Stop names that match nothing keep the whole route: 19 entries starting at 수영역.
        List<ListNowBusPosition> all = web.getNowBusrouteBus("5200001001", -1, position("없는정류장", "없는정류장"));
        assertEquals(19, all.size());
        assertEquals(">수영역, 수영역>센텀시티역 70자1003 15, ", buses(all.subList(0, 2)));
        // An empty line id gives an empty list rather than an exception.
        assertEquals(0, web.getNowBusrouteBus("", 1, position("", "")).size());
    }

    /** Job 21: the older arrival page fills slots 1 and 2, or gives the no-bus message. */
    @Test
    public void olderArrivalPage() throws Exception {
        ListNowBusTime t = time("1001", "5200001001");
        web.getNowBusArrivalInfo("505061000", t);
        assertEquals("70자1001 1 개소 전 2분 70자1002 8분", t.getBusNo1() + " " + t.getRemainStopCount1() + " "
                + t.getRemainTime1() + " " + t.getBusNo2() + " " + t.getRemainTime2());
        assertEquals("4 개소", t.getRemainStopCount2().substring(0, 4));
        ListNowBusTime none = time("63", "5200000063");
        web.getNowBusArrivalInfo("505061000", none);
        assertEquals("도착 예정인 버스가 없습니다.", none.getMessage());
    }

    /** Jobs 15-25: request placeholders are filled by index, numbers as text, missing ones kept; "N분" minutes read back as numbers, fractions dropped. */
    @Test
    public void formatAndMinutes() {
        // Arguments fill {0} and {1} by index, the number prints without grouping, and {2}, which
        // has no argument, stays as literal text.
        assertEquals("lid=5200001001&bid=505061000&x={2}", StringUtil.format("lid={0}&bid={1}&x={2}", "5200001001", 505061000));
        // An index may repeat, and the doubles print as given.
        assertEquals("129.0592,35.1578,129.0592", StringUtil.format("{0},{1},{0}", 129.0592, 35.1578));
        assertEquals(14, Convert.ToInt("14분".replace("분", "")));
        // Fractions are cut off: 2.7 gives 2 and 3.5f gives 3.
        assertEquals("1 2 3 4", Convert.ToInt(1.0f) + " " + Convert.ToInt(2.7) + " " + Convert.ToLong(3.5f) + " " + Convert.ToLont(4.0));
    }

    /** Job 15: a bus record whose empty bus number split dropped (ten fields) is a stop without a bus. */
    @Test
    public void tenFieldBusRecord() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Two records split on | with ten ^ fields each, the sixth empty; neither yields a
            // bus, and the first record's seventh field, 3, is read back as its delay.
            byte[] body = "1^1^서면역^170610^505061000^^3^1^0^52168|2^0^부전시장^170710^505071000^^0^1^0^89171".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Points the requests in this test at the local server just started.
        System.setProperty("busanbus.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            List<ListNowBusPosition> positions = web.getNowBusrouteBus("5200001001", 1, position("", ""));
            assertEquals(">서면역, ", buses(positions));
            assertEquals(3, positions.get(0).getDelay());
        } finally {
            server.stop(0);
        }
    }

    private static ListNowBusPosition position(String curr, String prev) {
        ListNowBusPosition p = new ListNowBusPosition();
        p.setCurrStopName(curr);
        p.setPrevStopName(prev);
        return p;
    }

    private static ListNowBusTime time(String linenm, String lineId) {
        ListNowBusTime t = new ListNowBusTime();
        t.setLinenm(linenm);
        t.setLineId(lineId);
        return t;
    }

    /** The first entry and every entry with a bus: "previous>current bus [저상] delay". */
    private static String buses(List<ListNowBusPosition> list) {
        // The first entry is always printed, bus or not, so the start of the list shows; an empty
        // list throws here.
        StringBuilder out = new StringBuilder(list.get(0).getPrevStopName() + ">" + list.get(0).getCurrStopName() + ", ");
        for (ListNowBusPosition p : list) {
            // isEmpty throws on a null bus number, so every entry must carry a string.
            if (!p.getBusNumber().isEmpty()) {
                out.append(p.getPrevStopName()).append('>').append(p.getCurrStopName()).append(' ').append(p.getBusNumber())
                        .append(p.getIsHandicap() ? " 저상 " : " ").append(p.getDelay()).append(", ");
            }
        }
        return out.toString();
    }
}
