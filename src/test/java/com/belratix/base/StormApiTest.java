/*
 * Checks StormApi's request queue, login handling, failures, compressed answers and hashing
 * against local HTTP servers. Each test points the "game.api.url" system property at either a
 * GameServer or a JDK HttpServer built by serve. It then makes async or sync calls whose delegates
 * add "name:success" to heard, and uses await to run the main looper until the expected number of
 * results has arrived. The servers record or answer each request so a test can compare what was
 * sent with what came back, and tearDown stops the server built by serve.
 */
package com.belratix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Item;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.model.GameContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import gameserver.GameServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StormApiTest {
    private StormApi api;
    private HttpServer server;
    /**
     * Synchronized because the sync call in aFailedCallFailsTheCallsQueuedBehindIt records from
     * its own thread.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() {
        api = AppBase.instance().stormApi;
    }

    @After
    public void tearDown() {
        if (server != null)
            server.stop(0);
    }

    /** Runs what the api hands the UI thread until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about 10 s; results the api posts to the main looper run
        // only when it is idled here.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private StormApiRequestDelegate record(String name) {
        // The delegate records only the call name and its success flag, which is enough to check
        // order and outcome.
        return callResult -> heard.add(name + ":" + callResult.getBoolean("success"));
    }

    interface Answer {
        /**
         * The exchange is passed in so an answer can set response headers, such as
         * Content-Encoding, before they are sent.
         */
        byte[] answer(Map<String, String> parameters, HttpExchange exchange) throws Exception;
    }

    /** A server of the test's own on 127.0.0.1 that answers each request as told. */
    private void serve(Answer answer) throws IOException {
        // Port 0 lets the system choose a free port, which is read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api.php", exchange -> {
            try {
                byte[] bytes = answer.answer(GameServer.parameters(exchange), exchange);
                // Headers go out after the answer has run, so any header it set is included, and
                // the length matches the bytes written.
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
            catch (Exception e) {
                // The handler may throw only IOException, so other failures are wrapped.
                throw new IOException(e);
            }
        });
        server.start();
        System.setProperty("game.api.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/api.php");
    }

    @Test
    public void queuedCallsAreAnsweredInOrderBetweenTheApiDelegates() throws Exception {
        GameServer gameServer = new GameServer();
        System.setProperty("game.api.url", gameServer.url());
        try {
            api.delegate = new StormApiDelegate() {
                public void willReceiveResult(StormHashMap callResult) {
                    heard.add("will");
                }

                public void didReceiveResult(StormHashMap callResult) {
                    heard.add("did");
                }
            };
            // The three async calls queue in order, and each result is wrapped by the delegate's
            // will and did, giving nine entries.
            api.asyncCallMethod("plant", null, record("plant"));
            api.asyncCallMethod("harvest", null, record("harvest"));
            api.asyncCallMethod("sell", null, record("sell"));
            await(() -> heard.size() == 9);
            assertEquals(List.of("will", "plant:true", "did", "will", "harvest:true", "did", "will", "sell:true", "did"), heard);
            assertEquals("sell", gameServer.requests.get(2).get("method"));

            heard.clear();
            api.delegate = null;
            // The request count is checked right after each sync call returns, showing that the
            // request was already sent; the two callbacks are then awaited.
            api.syncCallMethod("getNeighbors", null, record("getNeighbors"));
            assertEquals(4, gameServer.requests.size());
            api.syncCallMethod("water", null, record("water"));
            assertEquals(5, gameServer.requests.size());
            await(() -> heard.size() == 2);
        }
        finally {
            api.delegate = null;
            gameServer.stop();
        }
    }

    @Test
    public void loginPutsTheGameDataInTheGameContextAndTheTokenOnTheNextCall() throws Exception {
        GameServer gameServer = new GameServer();
        System.setProperty("game.api.url", gameServer.url());
        try {
            api.asyncCallMethod("login", null, record("login"));
            await(() -> heard.size() == 1);
            assertEquals("login:true", heard.get(0));
            GameContext context = GameContext.instance();
            // Login fills GameContext with the board, items, user totals, constants, view data and
            // the three-step tutorial, and stores a 36-character session token.
            assertEquals(4, context.board.cells.size());
            assertEquals(40, context.board.cellAt(5, 1).getItem().id);
            assertTrue(context.items.get("50") instanceof Item);
            assertEquals(1000, context.userInfo.cash);
            assertEquals(4, context.userInfo.population);
            assertEquals(3, context.appConstants.minimumLevelForItemMastery);
            assertNotNull(context.driveStarData.getDictionary("watered"));
            assertEquals(3, TutorialParser.instance().tutorialFlow.size());
            assertTrue(TutorialParser.instance().isUserInTutorial());
            String token = context.session.getString("token");
            assertEquals(36, token.length());

            Map<String, String> login = gameServer.requests.get(0);
            // The login carries an empty token, and its signature hashes the empty token, the
            // method, "{}" and the package name.
            assertEquals("", login.get("st"));
            assertEquals(StormApiBase.calculateHash("", "login", "{}", "com.misavik.citystory"), login.get("sh"));

            StormHashMap parameters = new StormHashMap();
            parameters.put("itemId", 10);
            api.asyncCallMethod("buyItem", parameters, record("buyItem"));
            await(() -> heard.size() == 2);
            Map<String, String> buy = gameServer.requests.get(1);
            // The next call sends the stored token, a clientTime within 5 s of context.now(), and
            // a signature over the token, method, exact parameter string and package name.
            assertEquals(token, buy.get("st"));
            assertTrue(Math.abs(new JSONObject(buy.get("p")).getInt("clientTime") - context.now()) < 5);
            assertEquals(StormApiBase.calculateHash(token, "buyItem", buy.get("p"), "com.misavik.citystory"), buy.get("sh"));
        }
        finally {
            gameServer.stop();
        }
    }

    @Test
    public void withNoServerTheCallFailsWithAConnectionError() throws Exception {
        int port;
        // Binding a free port and closing the socket leaves nothing listening there, so the login
        // must fail with connectionError set.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("game.api.url", "http://127.0.0.1:" + port + "/api.php");
        List<StormHashMap> results = new ArrayList<StormHashMap>();
        api.asyncCallMethod("login", null, results::add);
        await(() -> results.size() == 1);
        assertFalse(results.get(0).getBoolean("success"));
        assertTrue(results.get(0).getBoolean("connectionError"));
    }

    @Test
    public void aFailedCallFailsTheCallsQueuedBehindIt() throws Exception {
        // One answer reports failure outright, the other reports success with a request error
        // code; callSucceeded rejects both.
        for (String failure : new String[] { "{\"success\":false,\"serverErrorCode\":\"sessionTimeOut\"}",
                "{\"success\":true,\"requestErrorCode\":3}" }) {
            heard.clear();
            List<String> received = Collections.synchronizedList(new ArrayList<String>());
            serve((parameters, exchange) -> {
                received.add(parameters.get("method"));
                if (parameters.get("method").equals("first")) {
                    // The delay keeps the first call pending while the later calls and the sync
                    // call queue behind it.
                    Thread.sleep(300);
                    return ("{\"callResult\":" + failure + "}").getBytes(StandardCharsets.UTF_8);
                }
                return "{\"callResult\":{\"success\":true}}".getBytes(StandardCharsets.UTF_8);
            });
            api.asyncCallMethod("first", null, record("first"));
            api.asyncCallMethod("second", null, record("second"));
            api.asyncCallMethod("third", null, record("third"));
            Thread syncCaller = new Thread(() -> api.syncCallMethod("syncBehind", null, record("syncBehind")));
            syncCaller.start();
            // The sync caller must return within 3 s, showing it is released when the call ahead
            // fails.
            syncCaller.join(3000);
            assertFalse("the synchronous caller still waits", syncCaller.isAlive());
            await(() -> heard.size() == 4);
            assertEquals(List.of("second:false", "third:false", "syncBehind:false"), heard.subList(1, 4));
            // The calls behind the failure are failed without being sent: the server received only
            // "first".
            assertEquals(List.of("first"), received);
            assertFalse(StormApiBase.callSucceeded(new ModelObjectManager().parseHashMap(new JSONObject(failure))));

            // After the failure the queue accepts new calls, and they succeed.
            api.asyncCallMethod("later", null, record("later"));
            await(() -> heard.size() == 5);
            assertEquals("later:true", heard.get(4));
            // Stopped here because the next round's serve replaces the server field.
            server.stop(0);
        }
    }

    @Test
    public void compressedAnswersAreReadAndLongParametersArePosted() throws Exception {
        List<String> httpMethods = Collections.synchronizedList(new ArrayList<String>());
        serve((parameters, exchange) -> {
            httpMethods.add(parameters.get("httpMethod"));
            String encoding = parameters.get("method");
            // The method name picks the encoding, gzip or deflate, and the answer echoes the
            // parameters back so they can be compared.
            exchange.getResponseHeaders().set("Content-Encoding", encoding);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (OutputStream out = encoding.equals("gzip") ? new GZIPOutputStream(bytes) : new DeflaterOutputStream(bytes)) {
                out.write(("{\"callResult\":{\"success\":true,\"p\":" + parameters.get("p") + "}}").getBytes(StandardCharsets.UTF_8));
            }
            return bytes.toByteArray();
        });
        StormHashMap longParameters = new StormHashMap();
        // A 100-character name makes the second call a POST, while the first, with no parameters,
        // is sent as a GET.
        longParameters.put("name", "x".repeat(100));
        List<StormHashMap> results = new ArrayList<StormHashMap>();
        api.asyncCallMethod("gzip", null, results::add);
        api.asyncCallMethod("deflate", longParameters, results::add);
        await(() -> results.size() == 2);
        assertTrue(results.get(0).getBoolean("success"));
        assertEquals("x".repeat(100), results.get(1).getDictionary("p").getString("name"));
        assertEquals(List.of("GET", "POST"), httpMethods);
    }

    @Test
    public void hashesAreHexSha256AndHmacSha256() {
        // The first expected value is the digest for four empty strings.
        assertEquals("e3b0c44298fc1c149afbf4c8996fb92427ae41e4649b934ca495991b7852b855", StormApiBase.calculateHash("", "", "", ""));
        // Equal hashes for ("", "", "", "abc") and ("a", "b", "", "c") show that only the strings
        // joined in order count, not where the boundaries fall.
        assertEquals(StormApiBase.calculateHash("", "", "", "abc"), StormApiBase.calculateHash("a", "b", "", "c"));
        // calculateHmac takes the key first and the message second.
        assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
                StormApiBase.calculateHmac("Jefe", "what do ya want for nothing?"));
    }
}
