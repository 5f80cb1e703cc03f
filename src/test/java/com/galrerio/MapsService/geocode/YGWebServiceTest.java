/*
 * Runs YGWebService.search and test.Main against a local HTTP server. The server is started before
 * each test on a free port, records the request URI and answers with the XML in body. Each test
 * sets body, searches with the same criteria, then checks the query sent and what was parsed. One
 * test swaps in a raw socket to check that the connection is closed when the answer's charset is
 * unknown.
 */
package com.galrerio.MapsService.geocode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galrerio.MapsService.geocode.GeocodeResponse.ResultSet;
import com.galrerio.MapsService.geocode.GeocodeResponse.ResultType;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class YGWebServiceTest {

    private HttpServer server;

    /**
     * Read by the handler at request time, so a test can replace it after the server has started.
     */
    private String body = "<ResultSet xmlns=\"urn:yahoo:maps\"/>";

    /**
     * Set by the handler on every request; holds the raw path and query, so percent-escapes are
     * kept as sent.
     */
    private String requestUri;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Context "/" matches every path, so the /geo/search requests of search land here.
        server.createContext("/", exchange -> {
            requestUri = exchange.getRequestURI().toString();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
            // The length is that of the UTF-8 bytes, not of the string, since bodies hold letters
            // such as à that take two bytes.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // The service address is static, so it is reset here for every test, after any test that
        // changed it.
        YGWebService.setYahooServer(serverUrl());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String serverUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/geo";
    }

    private static YahooGeocodeSearchCriteria criteria() {
        YahooGeocodeSearchCriteria criteria = new YahooGeocodeSearchCriteria();
        criteria.setAppid("app1");
        // The accented letters and spaces check the encoding: à becomes %C3%A0 and a space becomes
        // +, as the query expected below shows.
        criteria.setStreet("Via Città 1");
        criteria.setCity("Forlì");
        criteria.setState("FC");
        return criteria;
    }

    @Test
    public void searchSendsCriteriaAndReadsResultsInOrder() throws Exception {
        body = "<ResultSet xmlns=\"urn:yahoo:maps\">"
                + "<Result precision=\"address\" warning=\"near\"><Latitude>44.2227</Latitude>"
                + "<Longitude>12.0407</Longitude><Address>Via Città 1</Address><City>Forlì</City>"
                + "<State>FC</State><Zip>47121</Zip><Country>IT</Country></Result>"
                + "<Result precision=\"city\"><Latitude>41.9</Latitude><Longitude>12.5</Longitude>"
                + "<City>Roma</City></Result></ResultSet>";

        ResultSet resultSet = YGWebService.search(criteria());

        assertEquals("/geo/search?appid=app1&street=Via+Citt%C3%A0+1&city=Forl%C3%AC&state=FC", requestUri);
        assertNull(resultSet.getError());
        assertEquals(2, resultSet.getResult().size());
        ResultType first = (ResultType) resultSet.getResult().get(0);
        assertEquals("Via Città 1", first.getAddress());
        assertEquals("Forlì", first.getCity());
        assertEquals("FC", first.getState());
        assertEquals("47121", first.getZip());
        assertEquals("IT", first.getCountry());
        assertEquals(44.2227, first.getLatitude(), 0);
        assertEquals(12.0407, first.getLongitude(), 0);
        assertEquals("address", first.getPrecision());
        assertEquals("near", first.getWarning());
        ResultType second = (ResultType) resultSet.getResult().get(1);
        assertEquals("Roma", second.getCity());
        assertEquals("city", second.getPrecision());
        assertNull(second.getWarning());
    }

    @Test
    public void errorDocumentGivesContentAndLastMessage() throws Exception {
        // The text before the first Message has spaces and a newline that the test expects trimmed
        // away, and of the two Message elements only the last is kept.
        body = "<Error xmlns=\"urn:yahoo:api\"> The request failed \n<Message>first</Message>"
                + "<Message>last</Message></Error>";

        ResultSet resultSet = YGWebService.search(criteria());

        assertEquals("The request failed", resultSet.getError().getContent());
        assertEquals("last", resultSet.getError().getMessage());
        assertTrue(resultSet.getResult().isEmpty());
    }

    @Test(expected = NullPointerException.class)
    public void resultWithoutLatitudeFailsTheSearch() throws Exception {
        body = "<ResultSet xmlns=\"urn:yahoo:maps\"><Result><Longitude>12.5</Longitude></Result></ResultSet>";

        YGWebService.search(criteria());
    }

    @Test
    public void searchReleasesTheConnectionWhenTheBodyCannotBeRead() throws Exception {
        // A bare socket lets the test answer with a charset name that does not exist and then
        // watch whether the connection gets closed.
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            FutureTask<Integer> clientEnd = new FutureTask<>(() -> {
                try (Socket socket = listener.accept()) {
                    // Without a close from the client, read times out after five seconds and get
                    // throws, failing the test.
                    socket.setSoTimeout(5000);
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
                    while (!in.readLine().isEmpty()) {
                    }
                    socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: text/xml; charset=no-such-charset\r\n"
                            + "Content-Length: 2\r\nConnection: close\r\n\r\n<a").getBytes(StandardCharsets.US_ASCII));
                    // read gives -1 only once the client has closed the connection, so this value
                    // shows that search released it after failing.
                    return in.read();
                }
            });
            new Thread(clientEnd).start();
            YGWebService.setYahooServer("http://127.0.0.1:" + listener.getLocalPort());
            try {
                YGWebService.search(criteria());
                fail();
            } catch (UnsupportedEncodingException expected) {
            }
            assertEquals(-1, (int) clientEnd.get());
        }
    }

    @Test
    public void exampleSearchesTheServerGivenAsArgument() {
        // An address with no server, so the request seen below can only have come from the URL
        // passed to Main.
        YGWebService.setYahooServer("http://127.0.0.1:1/unused");

        test.Main.main(new String[] {serverUrl()});

        assertEquals("/geo/search?appid=YOUR_APP_ID&street=via+esempio+1&city=esempiopoli&state=IT", requestUri);
    }
}
