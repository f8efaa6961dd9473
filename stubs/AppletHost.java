/*
 * Stand-in for the browser's Java plug-in that hosts the applets; not the plug-in itself.
 * Run: java -cp target/applets.jar stubs/AppletHost.java <AppletClass> <width> <height> [Name=value ...]
 * The Name=value pairs are the page's <param> values. Each line on standard input names a public
 * method of the applet with at most one String argument ("check", "RealTime false"), as the
 * page's script would call it.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("removal")
public class AppletHost implements AppletStub
{
	Map<String,String> params=new HashMap<String,String>();

	public static void main(String[] args) throws Exception
	{
		String[] params=new String[args.length-3];
		System.arraycopy(args,3,params,0,params.length);
		final Applet applet=load(args[0],Integer.parseInt(args[1]),Integer.parseInt(args[2]),params);
		Frame frame=(Frame)applet.getParent();
		frame.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				applet.stop();
				applet.destroy();
				System.exit(0);
			}
		});
		frame.setVisible(true);
		applet.start();

		BufferedReader in=new BufferedReader(new InputStreamReader(System.in));
		String line;
		while((line=in.readLine())!=null)
		{
			String[] call=line.trim().split("\\s+",2);
			try
			{
				if(call.length==1)
					applet.getClass().getMethod(call[0]).invoke(applet);
				else
					applet.getClass().getMethod(call[0],String.class).invoke(applet,call[1]);
			}
			catch(Exception e)
			{
				System.err.println("no call "+line+": "+e);
			}
		}
	}

	/**
	 * Creates the applet with its parameters, sizes it and calls init() while it is hidden, then
	 * puts it in a Frame that is displayable but not yet shown.
	 */
	public static Applet load(String name,int width,int height,String... params) throws Exception
	{
		AppletHost host=new AppletHost();
		for(String p:params)
			host.params.put(p.substring(0,p.indexOf('=')),p.substring(p.indexOf('=')+1));
		Applet applet=(Applet)Class.forName(name).getDeclaredConstructor().newInstance();
		applet.setStub(host);
		applet.setSize(width,height);
		applet.setPreferredSize(new Dimension(width,height));
		applet.init();
		Frame frame=new Frame(name);
		frame.add(applet);
		frame.pack();
		return applet;
	}

	public String getParameter(String name)
	{
		return params.get(name);
	}

	public AppletContext getAppletContext()
	{
		return null;
	}

	public boolean isActive()
	{
		return true;
	}

	public URL getDocumentBase()
	{
		return null;
	}

	public URL getCodeBase()
	{
		return null;
	}

	public void appletResize(int width,int height)
	{
	}
}
