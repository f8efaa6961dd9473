/*
 * Drives RTApplet against an in-process HTTP server on a loopback ephemeral port, which answers
 * any /cgi-bin/ request with the current counters text and counts the requests. Tests set counters
 * and call check() and run() on the test thread to take samples. They then inspect Data, Show_Data
 * and the formatted rates, or paint into an image, or start and stop the polling thread and count
 * its requests.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.awt.EventQueue;
import java.awt.image.BufferedImage;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class RTAppletTest {
	static HttpServer server;
	/**
	 * The test thread writes this and the server's handler thread reads it, hence volatile.
	 */
	static volatile String counters="";
	static AtomicInteger requests=new AtomicInteger();

	@BeforeAll
	static void serve() throws Exception {
		server=HttpServer.create(new InetSocketAddress("127.0.0.1",0),0);
		server.createContext("/cgi-bin/",exchange->{
			requests.incrementAndGet();
			byte[] reply=counters.getBytes();
			exchange.sendResponseHeaders(200,reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
	}

	@AfterAll
	static void close() {
		server.stop(0);
	}

	static RTApplet load(String... params) throws Exception {
		// Extras follow the defaults, so a repeated name such as DataNum=1 replaces the default in
		// AppletHost's map; the request count is reset for each new applet.
		String[] all=new String[params.length+5];
		all[0]="URL=http://127.0.0.1:"+server.getAddress().getPort();
		all[1]="DataNum=2";
		all[2]="EventTime=1";
		all[3]="BarColor0=ff0000";
		all[4]="BarColor1=0000ff";
		System.arraycopy(params,0,all,5,params.length);
		requests.set(0);
		return (RTApplet)AppletHost.load("RTApplet",500,60,all);
	}

	// an applet that has taken one sample: counters 1000 and 5000 at 1000 ms
	static RTApplet sampled() throws Exception {
		RTApplet a=load("RealTime=false");
		counters="1000 5000\n1000\n";
		// run() is called directly on the test thread, and the test relies on it returning with
		// RealTime=false.
		a.run();
		return a;
	}

	static boolean shows(BufferedImage img,int colour) {
		for(int x=0;x<500;x++) {
			for(int y=0;y<60;y++) {
				if((img.getRGB(x,y)&0xffffff)==colour) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void showsPerSecondRatesFromTwoSamples() throws Exception {
		RTApplet a=sampled();
		assertEquals(0,a.Show_Data[0]);
		counters="4000 20000000\n3500\n";
		a.check();
		a.run();
		// 3000 and 19995000 bytes in 2.5 seconds
		assertEquals(1200,a.Show_Data[0]);
		assertEquals(7998000,a.Show_Data[1]);
		// 1200/1024 is 1.17 and shows as 1.1 K, and 7998000/1048576 is 7.63 and shows as 7.6 M, so
		// the digit is cut, not rounded.
		assertEquals("1.1 K",a.return_templete(a.Show_Data[0]));
		assertEquals("7.6 M",a.return_templete(a.Show_Data[1]));
		BufferedImage img=new BufferedImage(500,60,BufferedImage.TYPE_INT_RGB);
		// on the event thread, where run()'s repaint() paints too
		EventQueue.invokeAndWait(()->a.paint(img.getGraphics()));
		assertTrue(shows(img,0xff0000) && shows(img,0x0000ff));
		// a reply without the time line counts as one second
		counters="5000 20000000\n";
		a.check();
		a.run();
		// 5000 minus 4000 bytes over one second.
		assertEquals(1000,a.Show_Data[0]);
	}

	@Test
	public void oneDataSetShowsOneRate() throws Exception {
		RTApplet a=load("DataNum=1");
		BufferedImage img=new BufferedImage(500,60,BufferedImage.TYPE_INT_RGB);
		EventQueue.invokeAndWait(()->a.paint(img.getGraphics()));
		assertTrue(shows(img,0xff0000));
		assertFalse(shows(img,0x0000ff));
	}

	@Test
	public void badOrUnreachableUrlClearsTheCounters() throws Exception {
		RTApplet a=sampled();
		assertEquals(1000,a.Data[0]);
		a.conn_URL="http://127.0.0.1:1/cgi-bin/realtime";
		a.check();
		a.run();
		assertEquals(0,a.Data[0]+a.Data[1]+a.Show_Data[0]+a.Show_Data[1]);
		a.conn_URL="XXXX/cgi-bin/realtime";
		// Setting Data[0] first shows that the malformed URL clears the counter rather than
		// leaving an earlier zero.
		a.Data[0]=7;
		a.check();
		a.run();
		assertEquals(0,a.Data[0]+a.Show_Data[0]);
	}

	@Test
	public void pollingEndsUnlessThePageScriptCalls() throws Exception {
		counters="1000 5000\n";
		RTApplet a=load();
		a.start();
		a.pollThread.join(3000);
		// With no check() calls, the poller makes one request and ends.
		assertEquals(1,requests.get());

		// the script calls check() between updates, then switches RealTime off
		RTApplet b=load();
		b.start();
		Thread t=b.pollThread;
		for(int k=0;k<6;k++) {
			Thread.sleep(250);
			b.check();
		}
		// 1.5 s of check() calls at EventTime=1 allow two requests, and turning RealTime off lets
		// one more through before the thread ends.
		assertEquals(2,requests.get());
		b.RealTime("false");
		t.join(3000);
		assertFalse(t.isAlive());
		assertEquals(3,requests.get());

		// again() keeps it polling, and the host's stop() ends it
		RTApplet c=load();
		c.start();
		t=c.pollThread;
		Thread.sleep(500);
		c.again();
		Thread.sleep(1000);
		c.stop();
		t.join(3000);
		assertFalse(t.isAlive());
		assertEquals(2,requests.get());

		// stop() and start() while the poller waits for a reply: once it comes, only the new
		// poller runs, however often the script calls
		ServerSocket silent=new ServerSocket(0,1,InetAddress.getLoopbackAddress());
		RTApplet d=load();
		d.conn_URL="http://127.0.0.1:"+silent.getLocalPort()+"/cgi-bin/realtime";
		d.start();
		t=d.pollThread;
		Thread.sleep(250);
		d.stop();
		d.start();
		long now=System.currentTimeMillis();
		while(System.currentTimeMillis()<now+1750) {
			d.check();
			if(System.currentTimeMillis()>now+250) {
				silent.close();
			}
		}
		// Only the poller started second survives; the first one ends once its request fails.
		assertFalse(t.isAlive());
		d.RealTime("false");
	}

	@Test
	public void unitRules() throws Exception {
		RTApplet a=load();
		// 1048575/1024 is 1023.999, cut to 1023.9 K, and exactly 1048576 moves to M; with Unit=8,
		// 1536 times 8 is 12288, which is 12.0 K.
		assertEquals("1023.9 K",a.return_templete(1048575));
		assertEquals("1.0 M",a.return_templete(1048576));
		assertEquals("12.0 K",load("Unit=8|bit/sec").return_templete(1536));
	}
}
