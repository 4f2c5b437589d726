/*
 * Fetches real-time Busan bus data over HTTP with Jsoup and turns each reply into bean lists, or
 * fills in a bean passed by the caller. Every URL is first filled through StringUtil.format and
 * then passed through StringUtil.serverUrl, so a configured server base replaces its scheme and
 * host. getNowBusrouteBus2 places buses on a route by calling getOtherNowBusArrivalInfo at sampled
 * stops, while getNowBusrouteBus parses a pipe- and caret-delimited route reply directly. The two
 * arrival-info methods return nothing: they write into the ListNowBusTime they receive and let
 * network errors propagate. Apart from the fixed timeout field, calls share no state.
 */
package com.dranonex.android.busanbus.utils;

import android.util.Log;

import com.dranonex.android.busanbus.beans.ListBusRoute;
import com.dranonex.android.busanbus.beans.ListNowBusPosition;
import com.dranonex.android.busanbus.beans.ListNowBusTime;
import com.dranonex.android.busanbus.beans.ListTransBus;

import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class GetDataFromWeb {

    /**
     * Each Jsoup call multiplies this by 10000 to get the millisecond timeout it passes, so 5
     * gives 50000 ms.
     */
    private int _timeOutsecond = 5;

    public GetDataFromWeb() {
    }

    /**
     * Returns the text between the first '[' and the first ']', so "A[12]" gives "12"; with no ']'
     * the end index is -1 and substring throws StringIndexOutOfBoundsException.
     */
    private String ParseBusNumber(String BusName) {
        int start = BusName.indexOf('[') + 1;
        int end = BusName.indexOf(']');
        return BusName.substring(start, end);
    }

    public ArrayList<ListTransBus> getTransBus(double originLat, double originLon, double destinationLat, double destinationLon) {
        ArrayList<ListTransBus> busInfo = new ArrayList<ListTransBus>();
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateTime = formatter.format(currentTime);
        // The formatter puts a space between date and time, and swapping it for T gives the
        // yyyy-MM-ddTHH:mm:ss form sent as departureTime.
        dateTime = dateTime.replace(" ", "T");

        // Each coordinate pair in the query is longitude first, so {1},{2} receive originLon,
        // originLat.
        String urltext = StringUtil.serverUrl(StringUtil.format(
                "https://pt.map.naver.com/api/pubtrans-search?phase=real&mode=TIME&departureTime={0}&departure={1},{2}&arrival={3},{4}",
                dateTime, originLon, originLat, destinationLon, destinationLat
        ));
        try {
            // ignoreContentType makes Jsoup return a non-HTML body instead of rejecting it.
            String body = Jsoup.connect(urltext)
                    .userAgent("Mozilla")
                    .timeout(_timeOutsecond * 10000)
                    .ignoreContentType(true)
                    .execute().body();

            Log.e("DEBUG", body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return busInfo;
    }

    /**
     * Samples every fifth stop of _route starting at index 5 (5, 10, 15, …), fetches arrival info
     * there and, for the first entry whose bus id equals busId, steps back by its remaining stop
     * count to find where the bus is; a route of six stops or fewer yields an empty list.
     */
    public ArrayList<ListNowBusPosition> getNowBusrouteBus2(
            String busId, ArrayList<ListBusRoute> _route, String busNumber)
    {
        ArrayList<ListNowBusPosition> resultposition = new ArrayList<ListNowBusPosition>();



        for(int i=5; i<_route.size(); i=i+5)
        {
            ArrayList<ListNowBusTime> NowBusTime = getOtherNowBusArrivalInfo(_route.get(i).getStopId());
            for(int j=0; j<NowBusTime.size(); j++)
            {
                if(NowBusTime.get(j).getBusId().equals(busId) == true )
                {
                    // A fixed suffix is stripped so only the count remains; "-" means the stop has
                    // no count and the entry adds nothing.
                    String stringRemainStopCount = NowBusTime.get(j).getRemainStopCount1().replace("\uad6c\uac04\uc804", "");
                    if(stringRemainStopCount.equals("-") == false) {
                        // Any text left besides digits makes parseInt throw NumberFormatException,
                        // which this method does not catch.
                        int remainStopCount = Integer.parseInt(stringRemainStopCount);
                        // Example: at sampled stop i=10 with a count of 3, busIndex is 7, so the
                        // current stop is _route.get(7) and the previous stop is _route.get(6); a
                        // negative index means the bus is before the route start and is skipped.
                        int busIndex = i - remainStopCount;
                        if(busIndex >= 0) {
                            ListNowBusPosition _listNowBusPosition = new ListNowBusPosition();
                            _listNowBusPosition.setBusNumber(busNumber);
                            _listNowBusPosition.setCurrStopName(_route.get(busIndex).getStopName());
                            // A bus at index 0 gets no previous stop name.
                            busIndex--;
                            if(busIndex >= 0) {
                                _listNowBusPosition.setPrevStopName(_route.get(busIndex).getStopName());
                            }
                            resultposition.add(_listNowBusPosition);
                        }
                    }
                    // Only the first entry matching busId at each sampled stop is used.
                    break;
                }
            }
        }



        return resultposition;
    }
    /**
     * Posts the line id, splits the reply at '|' into records of '^'-separated fields whose first
     * field is a 1-based slot number, and walks the slots in order to build one entry per stop,
     * adding bus details where a bus is. direction 1 keeps roughly the first half plus 20%; any
     * other value keeps from 20% before the middle to the end, then trims the list so it begins at
     * startPosition. Finally each entry gets its predecessor's stop name as prevStopName.
     */
    public ArrayList<ListNowBusPosition> getNowBusrouteBus(String busId, int direction, ListNowBusPosition startPosition) {

        String nowroute = StringUtil.serverUrl(StringUtil.format("http://121.174.75.24/bims_web/Ajax/RealBus.aspx?lid={0}", busId));
        ArrayList<ListNowBusPosition> position = new ArrayList<ListNowBusPosition>();
        ArrayList<ListNowBusPosition> resultposition = new ArrayList<ListNowBusPosition>();
        try {
            Document doc = Jsoup
                    .connect(nowroute)
                    .data("lid", busId)
                    .userAgent("Mozilla")
                    .cookie("auth", "token")
                    .timeout(_timeOutsecond * 10000)
                    .post();

            String[] resultArray = doc.text().split("\\|");
            // A reply without '|' splits into one element and yields an empty list.
            if (resultArray.length <= 1) {
                return position;
            }
            // Records are reordered by slot, so "3^…" goes to index 2; a slot of 0 or above the
            // record count throws ArrayIndexOutOfBoundsException, which only the caller sees, and
            // records with a single field leave their slot null.
            String[] tempArray = new String[resultArray.length];
            for(int i=0; i<resultArray.length; i++) {
                String[] parseArray = resultArray[i].split("\\^");
                if(parseArray.length > 1) {
                    int tempArrayidx = Integer.parseInt(parseArray[0]);
                    tempArray[tempArrayidx-1] = resultArray[i];
                }
            }

            // Example with 20 records: direction 1 walks slots 0–13 (10 + 4), any other direction
            // walks slots 6–19 (10 − 4).
            int startidx = 0;
            int endidx = resultArray.length;
            if(direction == 1) {
                endidx = resultArray.length/2 + (int)( resultArray.length * 0.2);
            } else {
                startidx = resultArray.length/2 - (int)( resultArray.length * 0.2);
            }
            // madeStyle 1 marks a bus record that had no usable stop name; its details wait in
            // busNumber, remainSeat, isHandicap and delay until the next record that names a stop.
            int madeStyle = 0;
            String busNumber = "";
            String currentstopname = "";
            boolean isHandicap = false;
            int delay = 0;

            String remainSeat = "";
            ListNowBusPosition _listNowBusPosition = null;
            for (int i = startidx; i < endidx; i++) {

                String record = tempArray[i];
                if(record == null){
                    continue;
                }
                String[] positionInfo = record.split("\\^");
                // Requiring at least 10 fields keeps the reads of indexes 1, 2, 6 and 8 in range.
                if(positionInfo.length < 10){
                  continue;
                }

                // [1] 상태, [2] 정류소명, [6] delay, [8] 저상 여부, [10] 버스 번호, [11] 잔여 좌석

                if(madeStyle == 1) {
                    // While a bus is pending, records with an empty name or this fixed name are
                    // skipped, and the bus goes to the first stop after them.
                    if(positionInfo[2].equals("") || positionInfo[2].equals("\uad50\ucc28\ub85c") ) {
                        continue;
                    }
                    _listNowBusPosition = new ListNowBusPosition();
                    _listNowBusPosition.setBusNumber(busNumber);
                    _listNowBusPosition.setRemainSeat(remainSeat);
                    _listNowBusPosition.setIsHandicap(isHandicap);
                    _listNowBusPosition.setDelay(delay);
                    currentstopname = positionInfo[2];


                    _listNowBusPosition.setCurrStopName(positionInfo[2]);
                    position.add(_listNowBusPosition);
                    madeStyle = 0;
                } else {
                    // States 1, 2 and 3 are the records that carry a bus.
                    if(positionInfo[1].equals("1") || positionInfo[1].equals("2") || positionInfo[1].equals("3")) {
                        if(!positionInfo[2].equals("")  && !positionInfo[2].equals("\uad50\ucc28\ub85c")) {
                            // A record for the same stop as the last added entry reuses that entry
                            // and overwrites its bus fields, so two consecutive buses at one stop
                            // leave only the later one.
                            if(currentstopname.equals(positionInfo[2])) {
                                currentstopname = positionInfo[2];
                                _listNowBusPosition = position.get(position.size()-1);
                            } else {
                                _listNowBusPosition = new ListNowBusPosition();
                            }
                            // split drops trailing empty fields, so an empty bus number leaves 10.
                            _listNowBusPosition.setBusNumber(positionInfo.length > 10 ? positionInfo[10] : "");
                            if(positionInfo.length > 11) {
                                _listNowBusPosition.setRemainSeat(positionInfo[11]);
                            }

                            if( positionInfo[8].equals("1") == true ) {
                                _listNowBusPosition.setIsHandicap(true);
                            } else {
                                _listNowBusPosition.setIsHandicap(false);
                            }
                            _listNowBusPosition.setCurrStopName(positionInfo[2]);
                            // A delay field that is not an integer throws NumberFormatException,
                            // which is not caught here.
                            _listNowBusPosition.setDelay(Integer.parseInt(positionInfo[6]) );
                            if(currentstopname.equals(positionInfo[2]) == false ) {
                                position.add(_listNowBusPosition);
                            }

                            currentstopname = positionInfo[2];
                        } else {
                            // A bus record without a usable stop name only stores its details for
                            // the next named stop.
                            isHandicap = positionInfo[8].equals("1");
                            currentstopname = positionInfo[2];
                            busNumber = positionInfo.length > 10 ? positionInfo[10] : "";
                            if(positionInfo.length > 11) {
                                remainSeat = positionInfo[11];
                            }
                            delay = Integer.parseInt(positionInfo[6]);
                            madeStyle = 1;
                        }

                    } else {
                        // Records in other states are stops with no bus, added with empty bus
                        // fields.
                        if(!positionInfo[2].equals("")) {

                            _listNowBusPosition = new ListNowBusPosition();
                            currentstopname = positionInfo[2];
                            _listNowBusPosition.setCurrStopName(currentstopname);
                            _listNowBusPosition.setBusNumber("");
                            _listNowBusPosition.setRemainSeat("");
                            _listNowBusPosition.setDelay( Integer.parseInt(positionInfo[6]) );
                            position.add(_listNowBusPosition);
                        }
                    }
                }
            }

        } catch (IOException ie) {
            // After a network failure, whatever was collected so far still goes through the
            // trimming below.
            Log.e("DEBUG", ie.getLocalizedMessage());
            ie.printStackTrace();
        }

        // At 0 the whole list is kept, which is always the case for direction 1.
        int removeIndex = 0;
        if(direction != 1) {
            // Names are compared on their first six characters only, and startPosition is
            // truncated in place, so the caller sees the shortened names; both of its names must
            // be non-null here.
            if(startPosition.getCurrStopName().length() > 6) {
                startPosition.setCurrStopName( startPosition.getCurrStopName().substring(0,6) );
            }
            if(startPosition.getPrevStopName().length() > 6) {
                startPosition.setPrevStopName( startPosition.getPrevStopName().substring(0,6) );
            }
            // 시작 정류소와 직전 정류소가 모두 일치하는 구간부터 결과에 포함
            for(int i=0; i<position.size(); i++) {
                if(i > 0) {
                    String currStopName = position.get(i).getCurrStopName();
                    String prevStopName = position.get(i-1).getCurrStopName();

                    if(currStopName.length() > 6) {
                        currStopName = currStopName.substring(0,6);
                    }

                    if(prevStopName.length() > 6) {
                        prevStopName = prevStopName.substring(0,6);
                    }

                    // Looks for the first entry that matches the start stop while the entry before
                    // it matches the start's previous stop; the list then begins one earlier, so a
                    // match at i=4 keeps entries 3 onward, and no match keeps everything.
                    if((startPosition.getCurrStopName().equals( currStopName ) ) &&
                        (startPosition.getPrevStopName().equals( prevStopName ) ))
                    {
                        removeIndex = i - 1;
                        break;
                    }
                }
            }
        }
        for(int i=removeIndex; i<position.size(); i++) {
            ListNowBusPosition _listNowBusPosition = position.get(i);

            // The first kept entry has no predecessor, so its previous stop is blank.
            if(i == removeIndex) {
                _listNowBusPosition.setPrevStopName("");
            } else {
                _listNowBusPosition.setPrevStopName(position.get(i-1).getCurrStopName());
            }

            resultposition.add(position.get(i));
        }
        return resultposition;
    }

    /**
     * Reads the page as EUC-KR and maps each <bus> element's value0, value6, value5 and value4
     * attributes to name, bus id, remaining time and remaining stop count.
     */
    public ArrayList<ListNowBusTime> getOtherNowBusArrivalInfo(String stopId) {
        ArrayList<ListNowBusTime> NowBusTime = new ArrayList<ListNowBusTime>();
        String urlStr = StringUtil.serverUrl(StringUtil.format("http://bus.busan.go.kr/busanBIMS/Ajax/map_Arrival.asp?optARSNO={0}", stopId));
        try {
            Document doc = Jsoup.parse(new URL(urlStr).openStream(), "euc-kr", urlStr);
            Elements elements = doc.select("bus");

            for (int i = 0; i < elements.size(); i++) {
                ListNowBusTime BusTime = new ListNowBusTime();
                BusTime.setBusName(elements.get(i).attr("value0"));
                BusTime.setBusId(elements.get(i).attr("value6"));
                BusTime.setRemainTime1(elements.get(i).attr("value5"));
                BusTime.setRemainStopCount1(elements.get(i).attr("value4"));

                NowBusTime.add(BusTime);
            }
        } catch (Exception e) {
            // 실패 시 지금까지 읽은 목록을 반환
        }
        return NowBusTime;
    }

    /**
     * Uses only the reply's first '|' record, whose '^' parts hold up to two arrivals, each an
     * '@'-separated bus number, minutes and stop count; for example "101@5@3" gives bus 101, and
     * the minutes and count get fixed suffixes appended.
     */
    public void getNowBusArrivalInfo2(String StopId, ListNowBusTime NowBusTime) throws Exception {
        String urlStr = StringUtil.serverUrl(StringUtil.format("http://121.174.75.24/bims_web/Ajax/Arrival_Infomation.aspx?lid={0}&bid={1}", NowBusTime.getLineId(), StopId));

        Document doc = Jsoup.parse(new URL(urlStr).openStream(), "euc-kr", urlStr);
        String text = doc.text();
        if(text != "") {
            if(text.contains("@")) {
                String[] dataArray = text.split("\\|");
                String[] parseArray = dataArray[0].split("\\^");
                // A split always returns at least one element, so the first arrival is always
                // read; a part with fewer than three '@' fields throws
                // ArrayIndexOutOfBoundsException.
                if(parseArray.length >= 1) {
                    String[] infoArray = parseArray[0].split("\\@");
                    NowBusTime.setBusNo1(infoArray[0]);

                    NowBusTime.setRemainTime1(infoArray[1] + "\ubd84");
                    NowBusTime.setRemainStopCount1(infoArray[2] + " \uac1c\uc18c \uc804");
                    NowBusTime.setMessage("");
                }

                if(parseArray.length >= 2) {
                    String[] infoArray2 = parseArray[1].split("\\@");
                    NowBusTime.setBusNo2(infoArray2[0]);
                    NowBusTime.setRemainTime2(infoArray2[1] + "\ubd84");
                    NowBusTime.setRemainStopCount2(infoArray2[2] + " \uac1c\uc18c \uc804");
                    NowBusTime.setMessage("");
                }
            } else {
                // A reply with no '@' carries no arrival and gets the fixed message instead.
                NowBusTime.setMessage ("\ub3c4\ucc29 \uc608\uc815\uc778 \ubc84\uc2a4\uac00 \uc5c6\uc2b5\ub2c8\ub2e4.");
            }
        } else {
            NowBusTime.setMessage ("\ub3c4\ucc29 \uc608\uc815\uc778 \ubc84\uc2a4\uac00 \uc5c6\uc2b5\ub2c8\ub2e4.");
        }
    }

    /**
     * Reads the stop page as EUC-KR; it accepts only a page with exactly three <p> elements and
     * takes arrivals from the lines of the second one, separated by "<br />".
     */
    public void getNowBusArrivalInfo(String StopId, ListNowBusTime NowBusTime) throws Exception {
        String urlStr = StringUtil.serverUrl(StringUtil.format("http://121.174.75.12/01/011.html.asp?m=1&m1=2&bstop_id={0}&linenm={1}&line_id={2}", StopId, NowBusTime.getLinenm(), NowBusTime.getLineId()));

        Document doc = Jsoup.parse(new URL(urlStr).openStream(), "euc-kr", urlStr);
        Elements elements = doc.select("p");
        if (elements.size() != 3) {
            NowBusTime.setMessage("\ub3c4\ucc29 \uc815\ubcf4\ub97c \uc9c0\uc6d0\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.");
            return;
        }

        String[] dataList2 = elements.get(1).html().split("<br />");
        // A second paragraph without "<br />" counts as no bus coming.
        if (dataList2.length == 1) {
            NowBusTime.setMessage ("\ub3c4\ucc29 \uc608\uc815\uc778 \ubc84\uc2a4\uac00 \uc5c6\uc2b5\ub2c8\ub2e4.");
            return;
        }
        int busCount = 0;
        for (int n = 0; n < dataList2.length; n++) {
            // Only lines containing this fixed phrase are arrivals; the first fills the bus 1
            // fields, the second fills the bus 2 fields and ends the loop, and later lines are
            // ignored.
            if(dataList2[n].contains("\uc608\uc815\uc785\ub2c8\ub2e4.") == true ) {
                busCount++;
                // Space-separated words 0, 2 and 5 hold bus number, stop count and minutes, each
                // cut before a fixed character; if that character is missing, indexOf returns -1
                // and substring throws.
                String[] parseData = dataList2[n].split(" ");
                if(busCount != 1) {
                    int index = parseData[0].indexOf("\ubc88");
                    NowBusTime.setBusNo2(parseData[0].substring(0, index));
                    index = parseData[2].indexOf("\ubc88");
                    NowBusTime.setRemainStopCount2(parseData[2].substring(0, index) + " \uac1c\uc18c");
                    index = parseData[5].indexOf("\ubd84");
                    NowBusTime.setRemainTime2(parseData[5].substring(0, index) + "\ubd84");
                    break;
                } else {
                    int index = parseData[0].indexOf("\ubc88");
                    NowBusTime.setBusNo1(parseData[0].substring(0, index));
                    index = parseData[2].indexOf("\ubc88");
                    NowBusTime.setRemainStopCount1(parseData[2].substring(0, index) + " \uac1c\uc18c \uc804");
                    index = parseData[5].indexOf("\ubd84");
                    NowBusTime.setRemainTime1(parseData[5].substring(0, index) + "\ubd84");
                    NowBusTime.setMessage("");
                }

            }
        }
    }

}
