/*
 * Draws a pie chart with a tilted, layered 3D look and an optional legend, configured entirely by
 * applet parameters. Each paint draws a centered loading label, parses the parameters into the
 * Pie, Data and LegendInfo arrays, renders slices and legend into an offscreen image, then copies
 * that image to the screen. init must run first because it sizes the Data and legend arrays from
 * DataNum and the LegendShow flag. Colors are hex RGB strings and fonts are family,style,size
 * specs; both, like the numeric fields, are parsed with parseInt or parseFloat, so malformed
 * parameters throw NumberFormatException.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.util.StringTokenizer;

public class PieApplet extends Applet
{
	int DataNum;	//value number

	/**
	 * Indexed by the Pie_* byte constants below and filled from the comma-separated "Pie"
	 * parameter, default 0,0,100,0,20,45.
	 */
	int Pie[];	//x,y,size,separation,depth,angle
	byte Pie_X=0;
	byte Pie_Y=1;
	byte Pie_Size=2;
	byte Pie_Seperation=3;
	byte Pie_Depth=4;
	byte Pie_Angle=5;

	/**
	 * One row per slice, both kept as strings: a hex RGB color, and a value parsed with parseFloat
	 * only when drawing.
	 */
	String Data[][];	//color,value
	byte Data_Color=0;
	byte Data_Value=1;

	boolean LegendShow;
	/**
	 * Allocated only when LegendShow is true, so every read of it sits behind that flag.
	 */
	String LegendInfo[];
	byte LegendInfo_X=0;
	byte LegendInfo_Y=1;
	byte LegendInfo_BgColor=2;
	byte LegendInfo_BorderColor=3;
	byte LegendInfo_TitleStr=4;
	byte LegendInfo_FStyle=5;
	byte LegendInfo_FColor=6;
	byte LegendInfo_RectSize=7;
	byte LegendInfo_WFStyle=8;
	byte LegendInfo_WFColor=9;
	String LegendDataStr[]; //data

	/**
	 * Loop counters shared as fields by get_options and create_pie; paint runs those one after the
	 * other, so neither loop disturbs the other.
	 */
	int i,j;

	Image pie;
	Color bgcolor;
	StringTokenizer tk;

	/**
	 * Only DrawSegment assigns this, to a fresh Graphics of the offscreen image that it disposes
	 * right after drawing.
	 */
	Graphics g;
	
	
	/**
	 * Calls paint directly instead of the default update, which would first clear the area to the
	 * background color.
	 */
	public void update(Graphics g)
	{
		paint(g);
	}
	
	/**
	 * Returns true when the parameter is absent or equals "show" exactly; any other value,
	 * including "Show", yields false.
	 */
	public boolean returnBoolean(String name)
	{
		String tmp;
		
		if((tmp=getParameter(name))!=null && !tmp.equals("show"))
			return false;
		else
			return true;
	}
		
	public String returnStr(String name,String defaultValue)
	{
		String tmp;
		
		if((tmp=getParameter(name))==null)
			tmp=defaultValue;
		
		return tmp;
	}

		
	/**
	 * Missing trailing tokens keep Arial, N and 10. Style matching is case-insensitive through
	 * toUpperCase, and an unknown style falls back to plain, so "Verdana,ib,12" gives 12-point
	 * bold italic Verdana.
	 */
	public Font returnFont(String str)	//font style
	{
		String Font_Family="Arial";
		String Font_Style="N";
		String Font_Size="10";
	
		tk=new StringTokenizer(str,",");
		if(tk.hasMoreTokens())
			Font_Family=tk.nextToken();
		if(tk.hasMoreTokens())
			Font_Style=tk.nextToken().toUpperCase();
		if(tk.hasMoreTokens())
			Font_Size=tk.nextToken();
			
		if(Font_Style.equals("B"))	//bold
			return (new Font(Font_Family,Font.BOLD,Integer.parseInt(Font_Size)));
		else if(Font_Style.equals("I"))	//italic
			return (new Font(Font_Family,Font.ITALIC,Integer.parseInt(Font_Size)));
		else if(Font_Style.equals("BI") || Font_Style.equals("IB"))	//bold_italic
			return (new Font(Font_Family,Font.BOLD+Font.ITALIC,Integer.parseInt(Font_Size)));
		else	//normal
			return (new Font(Font_Family,Font.PLAIN,Integer.parseInt(Font_Size)));
	}

	
	public void init()
	{	
		// Parsed in base 16, so "ffffff" is white.
		bgcolor=new Color(Integer.parseInt(returnStr("BGColor","ffffff"),16));	//bgcolor
		setBackground(bgcolor);
		
		DataNum=Integer.parseInt(returnStr("DataNum","1"));	//data num
		Pie=new int[6];
		// DataNum also fixes how many Data<n> parameters get_options reads; a negative count makes
		// this allocation throw NegativeArraySizeException.
		Data=new String[DataNum][2];
		
		LegendShow=returnBoolean("LegendShow");	//show legened
		if(LegendShow)
		{
			LegendInfo=new String[10];
			LegendDataStr=new String[DataNum];
		}
	}
	
	
	public void Loading(Graphics g)	//loading
	{
		String LabelStr="JAVA Applet Loading Please Wait ...";
		String FontStyle="Arial,N,10";
		String FontColor="000000";
		
		tk=new StringTokenizer(returnStr("LabelInfo","Arial,N,20|000000"),"|");
		if(tk.hasMoreTokens())
			FontStyle=tk.nextToken();
		if(tk.hasMoreTokens())
			FontColor=tk.nextToken();
		g.setFont(returnFont(FontStyle));
		g.setColor(new Color(Integer.parseInt(FontColor,16)));
		FontMetrics fm=g.getFontMetrics();
		// Centers horizontally by string width; the baseline is placed half the font height below
		// the vertical middle.
		g.drawString(LabelStr,(size().width-fm.stringWidth(LabelStr))/2,(size().height+fm.getHeight())/2);
	}
	
	
	private void get_options()
	{
		// A shorter Pie parameter leaves its trailing entries at their earlier values, zero on the
		// first paint.
		tk=new StringTokenizer(returnStr("Pie","0,0,100,0,20,45"),",");
		if(tk.hasMoreTokens())	// Pie_X
			Pie[Pie_X]=Integer.parseInt(tk.nextToken());
		if(tk.hasMoreTokens())	// Pie_Y
			Pie[Pie_Y]=Integer.parseInt(tk.nextToken());
		if(tk.hasMoreTokens())	// Pie_Size
			Pie[Pie_Size]=Integer.parseInt(tk.nextToken());
		if(tk.hasMoreTokens())	// Pie_Seperation
			Pie[Pie_Seperation]=Integer.parseInt(tk.nextToken());
		if(tk.hasMoreTokens())	// Pie_Depth
			Pie[Pie_Depth]=Integer.parseInt(tk.nextToken());
		if(tk.hasMoreTokens())	// Pie_Angle
			Pie[Pie_Angle]=Integer.parseInt(tk.nextToken());
			
		for(i=0;i<DataNum;i++)
		{
			// Parameters are numbered from 1, so Data[0] comes from Data1; a missing one defaults
			// to color 7398a4 and value 10.1.
			tk=new StringTokenizer(returnStr("Data"+(i+1),"7398a4,10.1"),",");
			if(tk.hasMoreTokens())
				Data[i][Data_Color]=tk.nextToken();
			if(tk.hasMoreTokens())
				Data[i][Data_Value]=tk.nextToken();
		}
		
		if(LegendShow)
		{
			tk=new StringTokenizer(returnStr("LegendInfo","0|1|ffffff|7d7d7d|Legend|Arial,N,10|c8e1ff|5|Arial,N,10|000000"),"|");
			if(tk.hasMoreTokens())	// LegendInfo_X
				LegendInfo[LegendInfo_X]=tk.nextToken();
			if(tk.hasMoreTokens())	// LegendInfo_Y
				LegendInfo[LegendInfo_Y]=tk.nextToken();
			if(tk.hasMoreTokens())	// LegendInfo_BgColor
				LegendInfo[LegendInfo_BgColor]=tk.nextToken();
			if(tk.hasMoreTokens())	// LegendInfo_BorderColor
				LegendInfo[LegendInfo_BorderColor]=tk.nextToken();
			if(tk.hasMoreTokens())	// LegendInfo_TitleStr
				LegendInfo[LegendInfo_TitleStr]=tk.nextToken();
			if(tk.hasMoreTokens())	// LegendInfo_FStyle
				LegendInfo[LegendInfo_FStyle]=tk.nextToken();
			if(tk.hasMoreTokens())	// LegendInfo_FColor
				LegendInfo[LegendInfo_FColor]=tk.nextToken();
			if(tk.hasMoreTokens())	// LegendInfo_RectSize
				LegendInfo[LegendInfo_RectSize]=tk.nextToken();
			if(tk.hasMoreTokens())	// LegendInfo_WFStyle
				LegendInfo[LegendInfo_WFStyle]=tk.nextToken();
			if(tk.hasMoreTokens())	// LegendInfo_WFColor
				LegendInfo[LegendInfo_WFColor]=tk.nextToken();
			
			// Labels come from one comma-separated parameter in slice order; slots beyond the
			// supplied labels become empty strings.
			tk=new StringTokenizer(returnStr("LegendDataStr","TEST"),",");
			for(i=0;i<DataNum;i++)
			{
				if(tk.hasMoreTokens())
					LegendDataStr[i]=tk.nextToken();
				else
					LegendDataStr[i]="";
			}					
		}
	}

	
	public void DrawSegment(int startAngle,int arcAngle,Color color,int h)
	{
		int centerX=Pie[Pie_X];
		int centerY=Pie[Pie_Y];
		
		// offset the segment outward along its middle angle
		float t=(startAngle+arcAngle/2)/(float)(180/Math.PI);
		centerX+=(int)Math.round(Math.cos(t)*Pie[Pie_Seperation]);
		centerY-=(int)Math.round(Math.sin(t)*Pie[Pie_Angle]*Pie[Pie_Seperation]/90);

		g=pie.getGraphics();
		if(h==0)
			g.setColor(color);
		else
			g.setColor(color.darker());
		// The ellipse height is Size*Angle/90, so size 100 at angle 45 gives a 100x50 ellipse; h
		// shifts the layer down by h pixels, and every layer with h above zero uses the darker
		// color.
		g.fillArc(centerX,centerY+h,Pie[Pie_Size],Pie[Pie_Angle]*Pie[Pie_Size]/90,startAngle,arcAngle);
		g.dispose();
	}
	
	
	public void create_pie()
	{
		float total=0;
		int arcAngle=0;
		int startAngle=0;
		
		pie=createImage(getSize().width,getSize().height);
		Graphics g2=pie.getGraphics();
		
		for(i=0;i<DataNum;i++)
			total+=Float.parseFloat(Data[i][Data_Value]);
		
		// draw the layers from the bottom up to give the pie its depth
		for(j=Pie[Pie_Depth];j>-1;j--)
		{
			for(i=0;i<DataNum;i++)
			{
				// Each slice gets its share of 360 rounded to whole degrees; when the sum falls
				// short of 360 the last slice takes the remainder. With seven equal values each
				// rounds to 51, totalling 306 before the last, which is stretched to 54.
				arcAngle=Math.round(Float.parseFloat(Data[i][Data_Value])*360/total);
				if(i==DataNum-1 && (startAngle+arcAngle)<360)
					arcAngle=360-startAngle;
				DrawSegment(startAngle,arcAngle,new Color(Integer.parseInt(Data[i][Data_Color],16)),j);
				startAngle+=arcAngle;
			}
			startAngle=0;
		}
			
		if(LegendShow)
		{
			int X=Integer.parseInt(LegendInfo[LegendInfo_X]);
			int Y=Integer.parseInt(LegendInfo[LegendInfo_Y]);
			int Legend_RectSize=Integer.parseInt(LegendInfo[LegendInfo_RectSize]);
			int RectX=X+5;	//X=X+seperation
			g2.setFont(returnFont(LegendInfo[LegendInfo_FStyle]));	//Title Font
			FontMetrics fm=g2.getFontMetrics();
			int fmWidth=fm.stringWidth(LegendInfo[LegendInfo_TitleStr]);
			int fmHeight=fm.getHeight();
			g2.setFont(returnFont(LegendInfo[LegendInfo_WFStyle]));	//Data Font
			FontMetrics wfm=g2.getFontMetrics();
			for(i=0;i<DataNum;i++)
			{
				if(wfm.stringWidth(LegendDataStr[i])>fmWidth)
					fmWidth=wfm.stringWidth(LegendDataStr[i]);
			}
			int wfHeight=wfm.getHeight();	
			// Width: 5 margin, swatch, 10 gap, then the widest of the title and all labels.
			int rWidth=5+Legend_RectSize+10+fmWidth;	//5=front X ............ 10=02 seperation
			// E.g. title height 13, swatch 5, label height 12 and three slices give
			// 5+13+15+(12+5)*3 = 84.
			int rHeight=5+fmHeight+15+(((wfHeight>Legend_RectSize)?wfHeight:Legend_RectSize)+5)*DataNum;	//5=front Y ........... 15=Title..Data seperation ............5=line seperation
			
			g2.setColor(new Color(Integer.parseInt(LegendInfo[LegendInfo_BgColor],16)));
			g2.fillRect(X,Y,rWidth,rHeight);
			g2.setColor(new Color(Integer.parseInt(LegendInfo[LegendInfo_BorderColor],16)));
			g2.drawRect(X,Y,rWidth,rHeight);
			
			int TitleHeight=Y+5+(fmHeight/2);	//show in centreBase line
			g2.setFont(returnFont(LegendInfo[LegendInfo_FStyle]));
			g2.setColor(new Color(Integer.parseInt(LegendInfo[LegendInfo_FColor],16)));
			g2.drawString(LegendInfo[LegendInfo_TitleStr],X+rWidth/2-fm.stringWidth(LegendInfo[LegendInfo_TitleStr])/2,TitleHeight);
			
			// The first row's top sits 15 below the title baseline; each row advances by label
			// height plus 5, and its text baseline aligns with the swatch bottom.
			int LineHeight=TitleHeight+3*5;	//5 line seperation
			for(i=0;i<DataNum;i++)
			{
				g2.setColor(new Color(Integer.parseInt(Data[i][Data_Color],16)));
				g2.fillRect(RectX,LineHeight,Legend_RectSize,Legend_RectSize);
				g2.setColor(new Color(Integer.parseInt(LegendInfo[LegendInfo_BorderColor],16)));
				g2.drawRect(RectX,LineHeight,Legend_RectSize,Legend_RectSize);
				g2.setFont(returnFont(LegendInfo[LegendInfo_WFStyle]));
				g2.setColor(new Color(Integer.parseInt(LegendInfo[LegendInfo_WFColor],16)));
				g2.drawString(LegendDataStr[i],RectX+Legend_RectSize+10,LineHeight+Legend_RectSize);
				LineHeight+=wfHeight+5;
			}
		}
		g2.dispose();
	}
	
	
	/**
	 * Rereads all parameters and rebuilds the offscreen image on every call before drawing it at
	 * the top-left corner.
	 */
	public final void paint(Graphics g)
	{
		Loading(g);
		get_options();
		create_pie();
		g.drawImage(pie,0,0,this);
	}
}
