/*
 * Renders PieApplet, loaded through AppletHost with page parameters, into a 400x300 image and
 * checks pixel colours at chosen points: slice faces and their darker side, legend swatches, the
 * legend border, the last slice's share and the centre gap. paint() joins a base parameter set
 * with each test's extras, rgb() drops the alpha byte, and colours() turns one column into the
 * ordered slice colours it crosses. returnFont and Loading are called directly.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

public class PieAppletTest
{
	/**
	 * Values 1, 2 and 3 out of a total of 6 make slices of 60, 120 and 180 degrees, whose middle
	 * angles are the 30, 120 and 270 used below.
	 */
	static final String[] RGB={"DataNum=3","Data1=ff0000,1","Data2=00ff00,2","Data3=0000ff,3","Pie=20,40,200,10,20,45"};

	static PieApplet load(String... params) throws Exception
	{
		return (PieApplet)AppletHost.load("PieApplet",400,300,params);
	}

	static BufferedImage paint(String[] base,String... params) throws Exception
	{
		// Extras go after the base, so when a name repeats, AppletHost's map keeps the extra's
		// value.
		String[] all=new String[base.length+params.length];
		System.arraycopy(base,0,all,0,base.length);
		System.arraycopy(params,0,all,base.length,params.length);
		BufferedImage img=new BufferedImage(400,300,BufferedImage.TYPE_INT_RGB);
		PieApplet a=load(all);
		// invokeAndWait draws on the event thread and returns only when drawing ends, so the image
		// is complete when it is read.
		EventQueue.invokeAndWait(()->a.paint(img.getGraphics()));
		return img;
	}

	static int rgb(BufferedImage img,int x,int y)
	{
		return img.getRGB(x,y)&0xffffff;
	}

	// the slice colours met going down the column x, each run once
	static List<Integer> colours(BufferedImage img,int x)
	{
		List<Integer> seen=new ArrayList<Integer>();
		for(int y=0;y<300;y++)
		{
			int c=rgb(img,x,y);
			// Only exact pure colours count, so blended pixels are skipped; a colour is added
			// again only after a different one.
			if((c==0xff0000 || c==0x00ff00 || c==0x0000ff) && (seen.isEmpty() || seen.get(seen.size()-1)!=c))
				seen.add(c);
		}
		return seen;
	}

	@Test
	public void drawsEachSliceInItsColourOverADarkerSide() throws Exception
	{
		BufferedImage img=paint(RGB,"LegendShow=hide");
		// halfway out along each middle angle (30, 120 and 270 degrees) of the 200x100 top face
		assertEquals(0xff0000,rgb(img,172,74));
		assertEquals(0x00ff00,rgb(img,90,64));
		assertEquals(0x0000ff,rgb(img,120,120));
		// under the blue face's lowest point (145) the 20 layers of side
		assertEquals(0x0000b2,rgb(img,120,155));
		// White rather than the image's initial black, so the applet must paint the background
		// below the side.
		assertEquals(0xffffff,rgb(img,120,170));
	}

	@Test
	public void legendShowsASwatchPerSliceUnlessHidden() throws Exception
	{
		String legend="LegendInfo=250|20|ffffff|7d7d7d|Legend|Arial,B,12|000000|8|Arial,N,10|000000";
		// Column 259 lies 9 pixels right of the first LegendInfo value.
		assertEquals(List.of(0xff0000,0x00ff00,0x0000ff),colours(paint(RGB,legend,"LegendDataStr=Red,Green,Blue"),259));
		// with no labels given the swatches still show
		assertEquals(List.of(0xff0000,0x00ff00,0x0000ff),colours(paint(RGB,legend),259));
		assertEquals(List.of(),colours(paint(RGB,legend,"LegendShow=hide"),259));
	}

	@Test
	public void legendBoxHoldsATitleInALargeFont() throws Exception
	{
		BufferedImage img=paint(RGB,"LegendDataStr=Red,Green,Blue","LegendInfo=150|20|ffffff|7d7d7d|Traffic share|Arial,B,24|000000|8|Arial,N,18|000000");
		int right=150;
		// Walks right along row 20 while the border colour continues, stopping at the border's
		// last pixel.
		while(right<399 && rgb(img,right+1,20)==0x7d7d7d)
			right++;
		for(int x=right;x<400;x++)
			for(int y=0;y<300;y++)
				assertTrue(rgb(img,x,y)!=0,"text at "+x+","+y+" right of the border at "+right);
	}

	@Test
	public void lastSliceTakesWhatRoundingLeft() throws Exception
	{
		// seven equal slices get 51 degrees each, so the last one takes 54 and reaches 360
		String[] seven={"DataNum=7","Data1=ff0000,1","Data2=ff0000,1","Data3=ff0000,1","Data4=ff0000,1","Data5=ff0000,1","Data6=ff0000,1","Data7=0000ff,1","Pie=0,0,200,0,0,90"};
		assertEquals(0x0000ff,rgb(paint(seven,"LegendShow=hide"),190,102));
	}

	@Test
	public void separationOpensAGapAtTheCentre() throws Exception
	{
		String[] two={"DataNum=2","Data1=ff0000,1","Data2=0000ff,1","LegendShow=hide"};
		assertEquals(0xff0000,rgb(paint(two,"Pie=0,0,200,0,0,90"),100,99));
		// Only the fourth Pie value changes, from 0 to 20, and the same pixel turns from red to
		// white.
		assertEquals(0xffffff,rgb(paint(two,"Pie=0,0,200,20,0,90"),100,99));
	}

	@Test
	public void fontSpecs() throws Exception
	{
		PieApplet a=load();
		assertEquals(new Font("Courier",Font.BOLD,12),a.returnFont("Courier,B,12"));
		assertEquals(new Font("Courier",Font.BOLD+Font.ITALIC,14),a.returnFont("Courier,bi,14"));
		assertEquals(new Font("Courier",Font.ITALIC,9),a.returnFont("Courier,I,9"));
		assertEquals(new Font("Courier",Font.PLAIN,9),a.returnFont("Courier,X,9"));
		assertEquals(new Font("Arial",Font.PLAIN,10),a.returnFont(""));
	}

	@Test
	public void loadingTextTakesLabelInfo() throws Exception
	{
		BufferedImage img=new BufferedImage(400,300,BufferedImage.TYPE_INT_RGB);
		load("LabelInfo=Arial,B,20|ff0000").Loading(img.getGraphics());
		// Counting red pixels along row 155 shows the text took the colour after the pipe in
		// LabelInfo.
		int red=0;
		for(int x=0;x<400;x++)
			if(rgb(img,x,155)==0xff0000)
				red++;
		assertTrue(red>20,"red pixels along the text: "+red);
	}
}
