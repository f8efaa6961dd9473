/*
 * Stand-in for the traffic device that RTApplet polls; not the device itself.
 * Run: java stubs/RealtimeServer.java <port> <counters-file>
 * On 127.0.0.1 it answers every request under /cgi-bin/ with the first line of the counters file
 * (space-separated byte counters, one per data set, read again each time) and, on a second
 * line, the current time in milliseconds. It prints each request's path and query.
 */
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class RealtimeServer
{
	public static void main(String[] args) throws Exception
	{
		Path counters=Path.of(args[1]);
		HttpServer server=HttpServer.create(new InetSocketAddress("127.0.0.1",Integer.parseInt(args[0])),0);
		server.createContext("/cgi-bin/",exchange->
		{
			System.out.println(exchange.getRequestURI());
			List<String> lines=Files.readAllLines(counters);
			byte[] reply=((lines.isEmpty()?"":lines.get(0))+"\n"+System.currentTimeMillis()+"\n").getBytes();
			exchange.sendResponseHeaders(200,reply.length);
			try(OutputStream out=exchange.getResponseBody())
			{
				out.write(reply);
			}
		});
		server.start();
	}
}
