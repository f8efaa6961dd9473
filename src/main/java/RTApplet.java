/*
 * Polls a server URL built from applet parameters, reads a line of space-separated counters plus
 * an optional timestamp line, turns counter growth into per-second rates and draws them as text on
 * an offscreen image. init() reads the parameters and sizes every per-series array from DataNum.
 * start() launches a thread that runs run(), which fetches, computes Show_Data and repaints.
 * paint() rebuilds the image from those shared fields each time. In real-time mode the loop goes
 * on only while pollThread is still the running thread and check() or again() sets ALive_f between
 * cycles, because run() clears that flag before each fetch.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

public class RTApplet extends Applet implements Runnable {
	boolean RealTime_f, ALive_f=true;
    String conn_URL, Show_String, tmp_str;
	String Text[], TextStyle, MainText, Unit[];
	Color BGColor, BarColor[], DataBGColor, MainTextColor, TextBGColor;
    byte Unit_unit=0,Unit_Text=1;
	long MaxHeight, Front[], Data[], Show_Data[], W_Time[];
	int i, j, EventTime, Range, DataNum, Width, Height, InWidth, InHeight, TextWidth, TextHeight;
	FontMetrics LFont;
	StringTokenizer tmp;
	Image GraphImage;
	Graphics gg;
	Thread pollThread;
    /**
     * A missing parameter counts as true; any other value but exactly "true" gives false.
     */
    public boolean returnBoolean(String name) {
        String B_Str = getParameter(name);
        return (B_Str==null?true:B_Str.equals("true"));
    }
    public String returnStr(String name,String defaultValue) {
        String Str=getParameter(name);
        return (Str==null)?defaultValue:Str;
    }
    public Font returnFont(String str ) {
        // The family is the component name from getName(). A spec such as "b,12" is uppercased to
        // "B" and gives bold size 12; unknown letters give plain, and a non-numeric size makes
        // parseInt throw.
        String Font_Family=getName(),Font_Style="N",Font_Size="10";
		Font font;
		// its own tokenizer, as get_data() uses the field in the poller
		StringTokenizer tmp;
        tmp=new StringTokenizer(str,",");
        if (tmp.hasMoreTokens()) {
			Font_Style=tmp.nextToken().toUpperCase();
        }
        if (tmp.hasMoreTokens()) {
			Font_Size=tmp.nextToken();
        }
		if(Font_Style.equals("B")){
			font= new Font(Font_Family,Font.BOLD,Integer.parseInt(Font_Size));
		}else if(Font_Style.equals("I")){
			font= new Font(Font_Family,Font.ITALIC,Integer.parseInt(Font_Size));
		}else if(Font_Style.equals("BI") || Font_Style.equals("IB")){
			font= new Font(Font_Family,Font.BOLD+Font.ITALIC,Integer.parseInt(Font_Size));
		}else{
			font= new Font(Font_Family,Font.PLAIN,Integer.parseInt(Font_Size));
		}
        return font;
    }
    
	public String return_templete(long input) {
		String Str=null;
		
		// Unit[0] is a scale factor. Example with factor 1: 2048/102.4 = 20, then 20/10 gives "2.0
		// K"; 3145728 gives 3072/102.4 = 30, so "3.0 M". At 2^36 or above, Str stays null.
		input*=Integer.parseInt(Unit[Unit_unit],10);
		if(input < 1048576) {
			Str=(((int)(input/102.4f))/10f)+" K";
		}else if(input >= 1048576 && input < 68719476736l) {
			Str=(((int)((input/1024f)/102.4f))/10f)+" M";
		}
		
		return Str;
	}
	
	/**
	 * Counters missing from the first line become 0. Without a second line, W_Time[1] keeps its
	 * last value. A bad URL, an I/O error or a non-numeric token zeroes everything through
	 * clear_data().
	 */
	public void get_data(){
		URL url = null;
		try {
			url = new URL(conn_URL);
		} catch (MalformedURLException e) {
			url = null;
		}
		if(url==null) {
			clear_data();
		}else{
			BufferedReader line;
			String read_str;
			try {
				line=new BufferedReader(new InputStreamReader(url.openStream()));
				if ((read_str=line.readLine())==null) {
					clear_data();
					line.close();
					return;
				}
				tmp=new StringTokenizer(read_str," ");
				for(i=0;i<DataNum;i++) {
					if (tmp.hasMoreTokens()) {
						Data[i]=Long.parseLong(tmp.nextToken());
					}else{
						Data[i]=0l;
					}
				}
				if ((read_str=line.readLine())!=null) {
					tmp=new StringTokenizer(read_str," ");
					if (tmp.hasMoreTokens()) {
						W_Time[1]=Long.parseLong(tmp.nextToken());
					}else{
						W_Time[1]=0l;
					}
				}
				line.close();
			} catch (IOException err) {
				clear_data();
			} catch (NumberFormatException err) {
				clear_data();
			}
		}
	}
	
	/**
	 * Zeroing W_Time makes the next interval 1000. Front is kept, so the next rate is 0 (Data
	 * below Front) and the one after is 0 too (Front now 0).
	 */
	public void clear_data(){
		for(i=0;i<DataNum;i++) {
			Data[i]=0;
		}
		for(i=0;i<W_Time.length;i++) {
			W_Time[i]=0;
		}
	}
	
    void do_delay(int delay) {
        try {
            Thread.sleep(delay);
        } catch(InterruptedException e){};
    }

	public void RealTime(String str) {
		if(str.equals("true")) {
			RealTime_f=true;
		}else{
			RealTime_f=false;
		}
	}

	// keep-alive signal; run() stops looping unless this is called between updates
	public void check() {
		ALive_f=true;
	}
    
	public void init() {
		pollThread = null;
		Width = size().width;
        Height = size().height;

        InWidth = TextWidth = Width - 10;
        // Integer division comes first. Height 55 gives 5*6 = 30, so TextHeight is 55-30-13 = 12.
        InHeight = (int)(Height/10*6f);
        TextHeight = Height - InHeight - 13;
        RealTime_f=returnBoolean("RealTime");
        // Colour parameters are hexadecimal RGB strings.
        BGColor = new Color(Integer.parseInt(returnStr("BGColor","ffffff"),16));
        setBackground(BGColor);
        DataBGColor = new Color(Integer.parseInt(returnStr("DataBGColor","c5ebdf"),16));
		DataNum = Integer.parseInt(returnStr("DataNum","1"));
		Data=new long[DataNum];
		Front=new long[DataNum];
		Show_Data=new long[DataNum];
		W_Time=new long[3];
        BarColor = new Color[DataNum];
        for(i=0;i<DataNum;i++) {
        	BarColor[i]=new Color(Integer.parseInt(returnStr("BarColor"+i,"ffffff"),16));
        }
        TextBGColor = new Color(Integer.parseInt(returnStr("TextBGColor","b3d8fd"),16));
        TextStyle = returnStr("TextStyle", "N,10");
        Text = new String[DataNum];
        for(i=0;i<DataNum;i++) {
        	Text[i] = returnStr("Text"+i, "TEST");
        }
        MainTextColor = new Color(Integer.parseInt(returnStr("MainTextColor","ffffff"),16));
        MainText = returnStr("MainText", "TEST");

        Unit=new String[2];
        // For "1|B/sec", Unit[0] is the multiplier "1" and Unit[1] is the suffix "B/sec".
        tmp=new StringTokenizer(returnStr("Unit","1|B/sec"),"|");
        
        if(tmp.hasMoreTokens()) {
        	Unit[Unit_unit]=tmp.nextToken();
        }
        if(tmp.hasMoreTokens()) {
        	Unit[Unit_Text]=tmp.nextToken();
        }
        Range = InWidth - 2;
        EventTime = Integer.parseInt(returnStr("EventTime", "3"), 10);
        
        conn_URL=returnStr("URL","XXXX")+"/cgi-bin/"+
        	returnStr("Label","realtime")+"?policy="+
        	returnStr("Policy","XXXX")+"&sip="+
        	returnStr("Source","XXXX")+"&dip="+
        	returnStr("Destination","XXXX");
	}
	
	public void start() {
		// Set so the first pass of run() goes ahead; a thread is only created when none is held.
		ALive_f=true;
		if (pollThread == null) {
            pollThread=new Thread(this);
            pollThread.start();
        }
	}

	public void stop() {
		ALive_f=false;
		if (pollThread != null) {
			pollThread.interrupt();
            // Dropping the reference lets the running poller see, after its sleep, that it is no
            // longer current, and exit.
            pollThread = null;
        }
	}
	
	public void run() {
		boolean loop_f=true;
		while (loop_f && ALive_f){
			// Cleared before each fetch; it must be set again by check() or again() for another
			// cycle.
			ALive_f=false;
			get_data();
			// Interval in milliseconds between server timestamps, with 1000 when the reply gave no
			// newer timestamp. Example: previous 5000 and current 8000 give 3000.
			W_Time[2]=((W_Time[0]>=W_Time[1]) || (W_Time[1]<=0)?1000l:W_Time[1]-W_Time[0]);
			W_Time[0]=W_Time[1];
			for(j=0;j<DataNum;j++) {
				// Per-second rate from counter growth, forced to 0 on the first sample (Front is
				// 0) or when the counter went down. Example: Front 1000, Data 4000, interval 3000
				// give 3000*1000/3000 = 1000.
				Show_Data[j]=((Front[j]>Data[j]) || (Front[j]==0)?0l:(Data[j] - Front[j])*1000l/W_Time[2]);
				Front[j]=Data[j];
			}
			// Goes through update() to paint(), which rebuilds the whole image from Show_Data.
			repaint();
			if(RealTime_f) {
				do_delay(EventTime*1000);
				// a poller that stop() let go ends here
				loop_f=(pollThread==Thread.currentThread());
			}else{
				// Outside real-time mode only one sample is taken, so every rate stays 0 because
				// Front starts at 0.
				loop_f=false;
			}
		}
	}
    
    public void create_graphic() {
		// A fresh image is made on every paint, sized to the whole applet.
		GraphImage = createImage(Width,Height);
		gg = GraphImage.getGraphics();
		
		gg.setColor(TextBGColor);
		gg.fillRect(0,0,Width-1,Height-1);

		gg.setFont(returnFont(TextStyle));
		LFont = gg.getFontMetrics();
		tmp_str="  ";
		// Text, BarColor and Show_Data are read at index 0, and at 1 when DataNum is 2 or more.
		int textX=7+LFont.stringWidth(MainText),textY=7+((TextHeight + LFont.getHeight())/2);
		gg.setColor(MainTextColor);
		gg.drawString(MainText,4,textY);
		gg.setColor(BarColor[0]);
		Show_String=Text[0]+return_templete(Show_Data[0])+Unit[Unit_Text];
		gg.drawString(Show_String,textX,textY);
		if(DataNum>1) {
			// The second value starts after the first plus the width of two spaces.
			textX+=LFont.stringWidth(Show_String)+LFont.stringWidth(tmp_str);
			gg.setColor(BarColor[1]);
			Show_String=Text[1]+return_templete(Show_Data[1])+Unit[Unit_Text];
			gg.drawString(Show_String,textX,textY);
		}
		gg.dispose();
    }

	public void paint(Graphics g) {
		create_graphic();
		g.drawImage(GraphImage, 0, 0, this);
	}
	/**
	 * Skips the default background clear and paints the full image directly.
	 */
	public void update(Graphics g){
		paint(g);
	}
	
	public void again(){
		// Has the same effect as check(): keeps a real-time poller running for one more cycle.
		if(!ALive_f){
			ALive_f=true;
		}
	}
}
