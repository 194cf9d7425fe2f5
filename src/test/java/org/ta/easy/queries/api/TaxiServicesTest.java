/*
 * Drives TaxiServices against a local MockWebServer and checks both the request it sends and which
 * listener callbacks follow each kind of answer. Callbacks arrive on OkHttp's thread, so the
 * listener only records them in a queue, and each test blocks on that queue with a timeout instead
 * of sleeping. The server starts once for the class, and its address is set as a system property
 * before any test constructs TaxiServices. After each test the leftover recorded requests are
 * drained, so that takeRequest in the next test sees only that test's own request.
 */
package org.ta.easy.queries.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.android.gms.maps.model.LatLng;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.utils.ServerFails;

@RunWith(RobolectricTestRunner.class)
public class TaxiServicesTest {
	private static MockWebServer server;

	/** What the listener was told, in order, from OkHttp's thread. */
	private final BlockingQueue<Object> calls = new LinkedBlockingQueue<>();

	/**
	 * Each callback adds an object of its own kind: a List for success, a ServerFails constant for
	 * an error, and the string "cache" for a cache read, so a test can assert both which callback
	 * came and in what order.
	 */
	private final TaxiServices.OnTaxiServiceTaskListener listener = new TaxiServices.OnTaxiServiceTaskListener() {
		@Override
		public void onSuccess(List<TaxiService> list) {
			calls.add(list);
		}

		@Override
		public void onError(ServerFails fails) {
			calls.add(fails);
		}

		@Override
		public void onCacheRead() {
			calls.add("cache");
		}
	};

	@BeforeClass
	public static void startServer() throws Exception {
		server = new MockWebServer();
		server.start(InetAddress.getByName("127.0.0.1"), 0);
		// Read once, when BuildConfig is first loaded.
		System.setProperty("brand.domain", "http://127.0.0.1:" + server.getPort());
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.shutdown();
	}

	/** Leaves no request of this test for the next one to take. */
	@After
	public void takeRequests() throws Exception {
		// Each takeRequest waits up to 100 ms, and the loop stops at the first null.
		while (server.takeRequest(100, TimeUnit.MILLISECONDS) != null) {
		}
	}

	/** A response after which OkHttp opens a new connection, so that a dropped one is a new one. */
	private static MockResponse response() {
		return new MockResponse().setHeader("Connection", "close");
	}

	private Object next() throws InterruptedException {
		// Gives null after 10 seconds if nothing came, so the assertion that follows fails instead
		// of hanging.
		return calls.poll(10, TimeUnit.SECONDS);
	}

	/** Answers the next request with body, and returns what the listener was told first. */
	private Object answer(String body) throws InterruptedException {
		server.enqueue(response().setBody(body));
		// The constructor alone starts the request; the object is not kept.
		new TaxiServices(null, listener);
		return next();
	}

	@Test
	public void taxiListAtPositionReachesOnSuccess() throws Exception {
		// Two entries whose values are checked field by field below, for example srv_id 7 becomes
		// first.id.
		server.enqueue(response().setHeader("Content-Type", "application/json").setBody("{\"taxi_list\":["
				+ "{\"srv_id\":7,\"web\":\"https\",\"srv_ip\":\"192.0.2.7\",\"srv_f\":\"json\",\"srv_info\":\"Zurich\"},"
				+ "{\"srv_id\":8,\"web\":\"http\",\"srv_ip\":\"192.0.2.8\",\"srv_f\":\"xml\",\"srv_info\":\"Basel\"}]}"));

		new TaxiServices(new LatLng(47.5, 8.25), listener);

		RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
		HttpUrl url = request.getRequestUrl();
		assertEquals("GET", request.getMethod());
		assertEquals("/taxi_list/taxi_list_zurich_lange.php", url.encodedPath());
		assertEquals("1", url.queryParameter("get_taxi_list"));
		assertEquals("1", url.queryParameter("json_view"));
		// 47.5 and 8.25 are exact in binary, so their string forms carry no rounding digits.
		assertEquals("47.5", url.queryParameter("lat"));
		assertEquals("8.25", url.queryParameter("lng"));

		@SuppressWarnings("unchecked")
		List<TaxiService> list = (List<TaxiService>) next();
		assertEquals(2, list.size());
		TaxiService first = list.get(0);
		assertEquals(7, first.id);
		assertEquals("https", first.protocol);
		assertEquals("192.0.2.7", first.ip);
		assertEquals("json", first.format);
		assertEquals("Zurich", first.detail);
		assertEquals(8, list.get(1).id);
		assertEquals("Basel", list.get(1).detail);
	}

	@Test
	public void requestWithoutPositionHasNoLatLngAndEmptyListCallsNothing() throws Exception {
		server.enqueue(response().setBody("{\"taxi_list\":[]}"));
		new TaxiServices(null, listener);

		HttpUrl url = server.takeRequest(10, TimeUnit.SECONDS).getRequestUrl();
		assertEquals("1", url.queryParameter("get_taxi_list"));
		assertNull(url.queryParameter("lat"));
		assertNull(url.queryParameter("lng"));
		// An empty taxi_list reaches neither onSuccess nor onError, so the one-second poll finds
		// nothing.
		assertNull(calls.poll(1, TimeUnit.SECONDS));
	}

	@Test
	public void badBodyGivesServerErrorWithoutCacheRead() throws Exception {
		assertEquals(ServerFails.SERVER_ERROR, answer("{\"list\":[]}"));
		// The entry has no srv_id, so the TaxiService constructor's getLong throws JSONException,
		// and this is reported like a missing taxi_list.
		assertEquals(ServerFails.SERVER_ERROR, answer("{\"taxi_list\":[{\"web\":\"https\"}]}"));
		// Neither bad body is followed by a cache read.
		assertNull(calls.poll(1, TimeUnit.SECONDS));
	}

	@Test
	public void failedRequestGivesErrorThenCacheRead() throws Exception {
		// An HTTP 500 status gives HTTP_OTHER, followed by a cache read.
		server.enqueue(response().setResponseCode(500));
		new TaxiServices(null, listener);
		assertEquals(ServerFails.HTTP_OTHER, next());
		assertEquals("cache", next());

		// A connection dropped before any response also gives HTTP_OTHER.
		server.enqueue(response().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
		new TaxiServices(null, listener);
		assertEquals(ServerFails.HTTP_OTHER, next());
		assertEquals("cache", next());

		// A body cut off while it is being read gives SERVER_ERROR instead, still followed by a
		// cache read.
		server.enqueue(response().setBody("{\"taxi_list\":[]}").setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
		new TaxiServices(null, listener);
		assertEquals(ServerFails.SERVER_ERROR, next());
		assertEquals("cache", next());
	}
}
