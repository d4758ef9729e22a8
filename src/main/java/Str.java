import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

public class Str extends Applet implements Runnable
{
	public int width=800,height=800;
	public boolean do_scroll_left,do_shift_color,do_undulate,do_gyrate,do_und_typ_siz;
	public boolean do_rainbow_wave,do_explode,do_vertical_text_scroll;
	public boolean do_specific_x;
	String S;
	public int red_bkgd=255,grn_bkgd=255,blu_bkgd=255;
	public int str_y=40,current_left_end,string_spacing=40,red_0,grn_0=255,blu_0=128;
	int current_blue=128;
	int color_sign=1;
	
	public double und_amplitude=20.0,typ_und_amplitude=16.0,und_velocity=200.0;
	public int n_text_lines;
	//String-array parm-tags: x0,x1,...,x(str_len-1), for character-specific x-coords, and txt0,...,txt(n_text_lines-1), for the text lines to be v-scrolled:
	String[] x_coord_char;
	String[] VScrollText;
	
	double time;
	int str_index;
	int str_len,str_width,type_size,font_size_sign=1;
	double exact_font_size;
	public double font_size_dilation_factor=1.1;
	public double min_font_size=4.0,max_font_size=160.0;
	int str_y_0;	//save the initial str_y, for use with explosion-anim.
	
	char[] ch;
	int[] y;
	int[] typ_amp;
	int[] char_color;
	
	int[] x_spec;	//specify character-dependent (simple) x-coord.
	
	//Array of colors for characters (to be initialized in init() ):
	Color[] rainbow_colors;
	
	//String needing to be globally accessible (others are handled locally in init() )
	String S7;
	String S8;			//typeface style
	
	//AudioClip object to "hold" boom.au for explosion:
	AudioClip boom;
	
	//AWT INITS:
	Thread runner;
	Image workspace;
	Graphics offscreen;
	
	public void init()
	{
		String parm_width,parm_height,parm_red_bkgd,parm_grn_bkgd,parm_blu_bkgd,parm_str_y,parm_red,parm_grn;
		String parm_explode,parm_v_scroll,parm_rainbow;

		parm_width=getParameter("pwidth");
		parm_height=getParameter("pheight");
		parm_red_bkgd=getParameter("pred_bkgd");
		parm_grn_bkgd=getParameter("pgrn_bkgd");
		parm_blu_bkgd=getParameter("pblu_bkgd");
		parm_str_y=getParameter("pstr_y");
		parm_red=getParameter("pred");
		parm_grn=getParameter("pgrn");
		String parm_bl=getParameter("pblu");
		String parm_sR = getParameter("p1");
		String parm_space = getParameter("pspace");
		String parm_sC = getParameter("p2");
		String parm_velo = getParameter("pvelo");
		String parm_und = getParameter("p3");
		String parm_und_amp = getParameter("pund_amp");
		String parm_gyr = getParameter("p9");
		String parm_min_font = getParameter("pmin_font_size");
		String parm_max_font = getParameter("pmax_font_size");
		String parm_dil = getParameter("pdil_factor");
		String parm_und_typ_s = getParameter("pa");
		String parm_typ_amp = getParameter("ptyp_und_amp");
		parm_rainbow = getParameter("pb");
		parm_explode = getParameter("pexplode");
		parm_v_scroll = getParameter("pSUp");
		String parm_lines = getParameter("pSnlines");
		String parm_str_x = getParameter("pstr_x");
		S = getParameter("p4");
		String parm_w = getParameter("p5");
		String parm_ts = getParameter("p6");
		//S7: typeface name:
		S7 = getParameter("p7");
		//S8: typeface style:
		S8 = getParameter("p8");
		
		//Initialize the audio clip:
		boom = getAudioClip(getCodeBase(),"boom.au");
		
		// Numeric parameters are parsed as doubles and truncated, so "12.7" becomes 12. A missing
		// one makes Double.valueOf throw.
		width=(int)Double.valueOf(parm_width).doubleValue();
		height=(int)Double.valueOf(parm_height).doubleValue();
		workspace=createImage(width,height);
		offscreen=workspace.getGraphics();		
		red_bkgd=(int)Double.valueOf(parm_red_bkgd).doubleValue();
		grn_bkgd=(int)Double.valueOf(parm_grn_bkgd).doubleValue();
		blu_bkgd=(int)Double.valueOf(parm_blu_bkgd).doubleValue();
		str_y_0=str_y=(int)Double.valueOf(parm_str_y).doubleValue();
		red_0=(int)Double.valueOf(parm_red).doubleValue();
		grn_0=(int)Double.valueOf(parm_grn).doubleValue();
		blu_0=(int)Double.valueOf(parm_bl).doubleValue();
		// A missing or non-"true" value gives false.
		do_scroll_left=Boolean.valueOf(parm_sR);
		string_spacing=(int)Double.valueOf(parm_space).doubleValue();
		do_shift_color=Boolean.valueOf(parm_sC);
		current_blue=blu_0;
		
		und_velocity=Double.valueOf(parm_velo);
		do_undulate=Boolean.valueOf(parm_und);
		und_amplitude=Double.valueOf(parm_und_amp);
		do_gyrate=Boolean.valueOf(parm_gyr);
		min_font_size=(int)Double.valueOf(parm_min_font).doubleValue();
		max_font_size=(int)Double.valueOf(parm_max_font).doubleValue();
		font_size_dilation_factor=Double.valueOf(parm_dil);
		
		do_und_typ_siz=Boolean.valueOf(parm_und_typ_s);
		typ_und_amplitude=Double.valueOf(parm_typ_amp);
		
		do_rainbow_wave=Boolean.valueOf(parm_rainbow);
		do_explode=Boolean.valueOf(parm_explode);
		do_vertical_text_scroll=Boolean.valueOf(parm_v_scroll);
		n_text_lines=(int)Double.valueOf(parm_lines).doubleValue();
		do_specific_x=Boolean.valueOf(parm_str_x);
		
		str_len=S.length();
		str_width=(int)Double.valueOf(parm_w).doubleValue();
		
		ch=new char[str_len];
		y=new int[str_len];
		typ_amp=new int[str_len];
		char_color=new int[str_len];
		//Initialize the color-array if we are using it:
		if(do_rainbow_wave) {
			init_char_colors();
		}
		
		//Initialize type_size and exact_font_size:
		Double d=Double.valueOf(parm_ts);
		type_size=(int)d.doubleValue();
		exact_font_size=d.doubleValue();	//will then be same as real type_size.
		
		// Scrolling starts half a screen in. Gyrate and explode recompute the left end on every
		// frame instead.
		if(!do_gyrate) {
			current_left_end= (do_scroll_left)?	(int)Math.round(width/2D): 0;
		}
		//Init y[]-array:
		if(do_undulate || do_und_typ_siz || do_rainbow_wave) {
			for(str_index=0;str_index<str_len;str_index++)	{
				ch[str_index]=S.charAt(str_index);
				y[str_index]=0;
				typ_amp[str_index]=0;
				char_color[str_index]=0;
			}
			
			//Here give the x-array its dimensions and fill it from the parm-tags "x0" to "x"+str_len-1, if do_specific_x is true:
			if(do_specific_x)
			{
				x_coord_char=new String[str_len];
				x_spec=new int[str_len];
				for(str_index=0;str_index<str_len;str_index++)
				{
					x_coord_char[str_index]=null;
					// Each character needs its own x parameter, x0 to x(str_len-1).
					x_coord_char[str_index]=getParameter("x"+str_index);
					d=Double.valueOf(x_coord_char[str_index]);
					x_spec[str_index]=(int)d.doubleValue();
				}
			}
		}
		
		//Initialize the array of Strings to be scrolled vertically, using parm-tagged txt0,...,txt(n_text_lines-1)
		VScrollText=new String[n_text_lines];
		for(int q=0;q<n_text_lines;q++)
		{
		VScrollText[q]=null;
		VScrollText[q]=getParameter("txt"+q);
		}
	}
	
	public void paint(Graphics g)
	{
		Color bkgd=new Color(red_bkgd,grn_bkgd,blu_bkgd);
		offscreen.setColor(bkgd);
		offscreen.fillRect(0,0,width,height);
		
		//Draw string in typeface S7 (plain or bold or italic or bolditalic) depending on string-parm S8
		Font TS=new Font(S7,Font.PLAIN,type_size);
		set_typeface(TS,type_size,offscreen);
		
		if(do_scroll_left) {
			scroll_left();
		}
		if(do_shift_color) {
			shift_color();
		}
		if(do_undulate) {
			undulate();
		}
		if(do_gyrate || do_explode) {
			//Keep the string centered for the current font:
			FontMetrics fm=getFontMetrics(TS);
			// Centres the string using metrics for the current type_size.
			current_left_end=(width-fm.stringWidth(S))/2;
			
			if(do_gyrate) {
				gyrate();
			}
			else {
				explode();
			}
		}
		if(do_und_typ_siz) {
			und_typ_siz();
		}
		if(do_rainbow_wave) {
			rainbow_wave();
		}
		else {
			Color c=new Color(red_0,grn_0,current_blue);
			offscreen.setColor(c);
		}
		
		if(do_undulate || do_und_typ_siz || do_rainbow_wave)		{
			for(str_index=0;str_index<str_len;str_index++)		{
				//Set the draw-font-size for the str_index'th character:
				if(do_und_typ_siz) {
					set_typeface(TS,typ_amp[str_index],offscreen);
				}
				//Set the color for this char if we're doing a rainbow-wave:
				if(do_rainbow_wave){
					offscreen.setColor(rainbow_colors[char_color[str_index]]);
				}
				
				if(do_specific_x) {
					offscreen.drawChars(ch,str_index,1,current_left_end+x_spec[str_index],str_y+y[str_index]);
				}
				else {
					// Characters are spread evenly over str_width. For example, with 10 characters
					// over 400 px, index 3 goes to x = 120.
					offscreen.drawChars(ch,str_index,1,(current_left_end+Math.round(((float)str_index)/((float)str_len)*str_width)),(str_y+y[str_index]));
				}
				if(!do_gyrate && !do_explode)		{
					if(do_scroll_left) {
						offscreen.drawChars(ch,str_index,1,(current_left_end+width+string_spacing+Math.round(((float)str_index)/((float)str_len)*str_width)),(str_y+y[str_index]));
					}
				}
			}
		}
		else		{
			offscreen.drawString(S,current_left_end,str_y);
			if(!do_gyrate && !do_explode) {
				if(do_scroll_left) {
					offscreen.drawString(S,current_left_end+width+string_spacing,str_y);
				}
			}
		}
		//Call v-scroll-service if requested:
		if(do_vertical_text_scroll) {
			vertical_text_scroll();
		}
		
		//Copy the offscreen image to the screen:
		g.drawImage(workspace,0,0,this);
	}
	
	public void start()	{
		if(runner==null) {
			runner=new Thread(this);
			runner.start();
		}
	}
	
	/**
	 * time advances 0.05 per frame, not by the clock, so all animation speeds depend on the frame
	 * count.
	 */
	public void run()	{
		while(true)		{
			repaint();
			try {
				Thread.sleep(50);
			}
			catch(InterruptedException e){}
			time+=0.05;
		}
	}
	/**
	 * Moves 4 px per frame. A second copy is drawn width+string_spacing to the right, so when the
	 * first copy reaches -width the second sits at string_spacing; restarting there keeps the
	 * scroll seamless.
	 */
	void scroll_left()	{
		current_left_end-=4;
		if(current_left_end<=-width) {
			current_left_end=string_spacing;
		}
	}
	/**
	 * Bounces current_blue between 0 and 255 in steps of 16. From 240 the step gives 256, which
	 * reverses the sign and is stored as 255; the next call lifts 255 back to 256 so the step down
	 * lands on 240 again, and the descent always reaches exactly 0.
	 */
	void shift_color()
	{
		if(current_blue==255) {
			current_blue++;
		}
		current_blue=Math.min(256,current_blue+16*color_sign);
		if(current_blue==0) {
			color_sign=1;
		}
		if(current_blue==256)
		{
			color_sign=-1;
			current_blue--;
		}
	}
	/**
	 * Each character is 2*PI/str_len further along the wave, so the string spans one cosine
	 * period. The wave moves und_velocity px per second across str_width; for example, 200 over
	 * 400 repeats every 2 s.
	 */
	void undulate()
	{
		double period=((double)str_width)/((double)str_len);
		double delta=2*Math.PI/((double)str_len);
		double base_phi=und_velocity*time*(2*Math.PI/((double)str_width));
		
		for(str_index=0;str_index<str_len;str_index++)
		{
			double phi=((double)str_index)*delta;
			y[str_index]=(int)Math.round(und_amplitude*Math.cos(phi-base_phi));
		}
	}
	  
/**
 * Grows or shrinks exact_font_size by the dilation factor each frame and reverses at min_font_size
 * and max_font_size. The double keeps small steps from being lost to rounding into type_size.
 */
void gyrate() {
	if(exact_font_size>=max_font_size){
		font_size_sign=-1;
		exact_font_size/=font_size_dilation_factor;
	}
	else if(exact_font_size<=min_font_size) {
			font_size_sign=1;
			exact_font_size*=font_size_dilation_factor;
	}
	else if(font_size_sign==1) {
			exact_font_size*=font_size_dilation_factor;
	}
	else {
			exact_font_size/=font_size_dilation_factor;
	}
	type_size=Math.round((float)exact_font_size);
}
	
	/**
	 * Each character's size swings within type_size plus or minus typ_und_amplitude, on the same
	 * travelling wave as undulate().
	 */
	void und_typ_siz() {
		double period=((double)str_width)/((double)str_len);
		double delta_phi=2*Math.PI/((double)str_len);
		double delta_t=2*Math.PI/((double)str_width);
		double base_phase=und_velocity*time*delta_t;
		
		for(str_index=0;str_index<str_len;str_index++) {
			double phase=((double)str_index)*delta_phi;
			typ_amp[str_index]=type_size-(int)Math.round(typ_und_amplitude*Math.cos(phase-base_phase));
		}
	}
	//METHOD TO INITIALIZE CHARO ARRAY: STARTS RED, GOES THROUGH YELLOW, GREEN, CYAN, BLUE AND MAGENTA BACK TOWARD RED.
		
void init_char_colors() {
		int r,g,b,i;
		rainbow_colors=new Color[96];
		i=0;
		//Red to yellow transition:
		r=255;b=0;g=0;
		for(int k=0;k<16;k++)
		{
			rainbow_colors[i++]=new Color(r,g,b);
			g+=16;
		}
		//Increment i again to skip the central (and most saturated) color of this ~monochrome color-segment:
		rainbow_colors[16]=new Color(255,255,0);
		i++;
		//15-color transition from yellow to green (r to g):
		//Zero-out blue (already done if hit central color):
		r=256;g=255;b=0;
		for(int j=15;j>0;j--)
		{
			r-=16;
			rainbow_colors[i++]=new Color(r,g,b);
		}
		//Start adding blue to green:
		g=255;b=0;r=0;
		for(int k=0;k<16;k++)
		{
			rainbow_colors[i++]=new Color(r,g,b);
			b+=16;
		}
		rainbow_colors[48]=new Color(0,255,255);
		i++;
		b=256;g=255;r=0;
		for(int j=15;j>0;j--)
		{
			b-=16;
			rainbow_colors[i++]=new Color(r,b,g);
		}
		//Start adding red to blue:
		b=255;r=0;g=0;
		for(int k=0;k<16;k++)
		{
			rainbow_colors[i++]=new Color(r,g,b);
			r+=16;
		}
		rainbow_colors[80]=new Color(255,0,255);
		i++;
		//Magenta back toward red (fade out blue):
		r=256;b=255;g=0;
		for(int j=15;j>0;j--)
		{
			r-=16;
			rainbow_colors[i++]=new Color(b,g,r);
		}
		//That defines 96 colors.
	}
  
void rainbow_wave() {
		double period=((double)str_width)/((double)str_len);
		double delta_phi=2*Math.PI/((double)str_len);
		double delta_t=2*Math.PI/((double)str_width);
		double base_phase=und_velocity*time*delta_t;
		double phase;
		double exact_num_periods_from_0;
		int int_num_periods_from_0;
		int color_index;
		
		for(str_index=0;str_index<str_len;str_index++) {
			phase=((double)str_index)*delta_phi;
			exact_num_periods_from_0=(phase-base_phase)/(2*Math.PI);
			//Determine the # of periods elapsed for the given char, then assign color accordingly.
			//Need to worry about negative numbers:
			int_num_periods_from_0=(int)Math.floor(exact_num_periods_from_0);
			// Works on the fractional part, which floor keeps in [0,1) even for negative phases.
			// For example, -0.25 floors to -1, leaving 0.75, which gives index 72 of 96.
			color_index=(int)Math.round(96*(exact_num_periods_from_0-int_num_periods_from_0));
			// Rounding a fraction near 1 gives 96, which is past the last index of rainbow_colors,
			// so it wraps to 0.
			color_index=(color_index==96)? 0: color_index;
			char_color[str_index]=color_index;
		}
}
  
/**
 * Grows the font each frame. On reaching max_font_size it restarts at min_font_size and plays the
 * clip if one loaded.
 */
void explode() {
	//During the first 5 seconds, load the explosion sound:
		if(time<5){
			boom=getAudioClip(getCodeBase(),"H-bomb.au");
		}
	//Now do the getting-bigger-faster anim:
		exact_font_size*=font_size_dilation_factor;
		//Now explode based on how big the font size gets:
		if(exact_font_size>=max_font_size)	{
			exact_font_size=min_font_size;
			if(boom != null) {
				boom.play();
			}
		}	
		type_size=Math.round((float)exact_font_size);
		// Moves the baseline down by half the current type size as the text grows.
		str_y=str_y_0+Math.round((float)(type_size/2D));
	}

//Routine to vertically scroll n_text_lines text lines, repeating them above and below str_y_0.
void vertical_text_scroll() {

	double interline_factor=1.5;
	
	double scroll_period;
	double exact_number_of_scroll_periods_elapsed;
	double number_of_scroll_periods_elapsed;
	double yout_phase;
	int interline_spacing;
	int nups,ndowns;
	
	// Time for the whole block of lines to move its own height at und_velocity px per second. For
	// example, 4 lines at size 20 gives 4*20*1.5 = 120 px, so at velocity 200 the period is 0.6 s.
	scroll_period=n_text_lines*type_size*interline_factor/und_velocity;
	exact_number_of_scroll_periods_elapsed=time/scroll_period;
	//Subtract off (#periods completed) from current time to get current period phase:
	number_of_scroll_periods_elapsed=Math.floor(exact_number_of_scroll_periods_elapsed);
	// Fraction of the current period, in [0,1); each line moves up by n_text_lines*yout_phase line
	// heights.
	yout_phase=exact_number_of_scroll_periods_elapsed-number_of_scroll_periods_elapsed;
	//Add phase-factor to each Y-coordinate to place it in the scroll-window
	
	//Need to be able to generate subsequent lines above and below the upper left-end str_y of the first one.
	//I can do this be determining the number of lines above, and the number below using ceil & floor, respectively:
	interline_spacing=(int)Math.round(n_text_lines*type_size*interline_factor);
	// Number of whole block copies needed above str_y_0 to reach the top edge; the loop below
	// counts those needed down to height.
	nups=(int)Math.ceil((double)str_y_0/interline_spacing);
	//Factor-out the current #interlines, so I don't double-count the one at the vertical location of str_y_0:

		ndowns=(int)Math.floor((double)(height+(interline_spacing-str_y_0))/interline_spacing);
	
	for(int j=0;j<n_text_lines;j++)
	{
		int line_y=str_y_0+(int)Math.round((j-n_text_lines*yout_phase)*type_size*interline_factor);
		// Lines and copies are drawn only when their baseline lies in (0,height].
		if(line_y>0 && line_y<=height)
		{
		offscreen.drawString(VScrollText[j],20,line_y);
		}
		
		for(int k=1;k<=nups;k++)
		{
			int copy_y=line_y-k*interline_spacing;
			if(copy_y>0 && copy_y<=height)
			{
				offscreen.drawString(VScrollText[j],20,copy_y);
				}
		}
		for(int m=1;m<=ndowns;m++)
		{
			int copy_y=line_y+m*interline_spacing;
			if(copy_y>0 && copy_y<=height)
			{
			offscreen.drawString(VScrollText[j],20,copy_y);
			}
		}
	}
}

//Set the font to typeface S7 (plain or bold or italic or bolditalic) depending on string-parm S8
	void set_typeface(Font TS, int font_size, Graphics g) {
		if(S8.equals("PLAIN")){
		Font TS_plain=new Font(S7,Font.PLAIN,font_size);
		g.setFont(TS_plain);
		}
		else if(S8.equals("BOLD")){
			Font TS_bold=new Font(S7,Font.BOLD,font_size);
			g.setFont(TS_bold);
		}
		else if(S8.equals("ITALIC"))
		{
			Font TS_italic=new Font(S7,Font.ITALIC,font_size);
			g.setFont(TS_italic);
		}
		else {
			Font TS_bolditalic=new Font(S7,Font.BOLD+Font.ITALIC,font_size);
			g.setFont(TS_bolditalic);
		}
	}

	public void stop() {
		if(runner !=null) {
			runner.stop();
			// Cleared so that start() creates a new thread.
			runner=null;
		}
	}
	/**
	 * Skips the default clear before paint, since paint() repaints the whole area itself.
	 */
	public void update(Graphics g) {
		paint(g);
	}
}
