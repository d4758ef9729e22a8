/*
 * Drives Str through AppletHost, which plays its host with Str.jnlp's parameters: each test starts
 * Str with some of them replaced, paints single frames into images and checks both the pixels and
 * Str's fields. Helpers read the images by bounding the non-background ink in an area or counting
 * one exact colour. Many tests write Str's time or position fields between paints to jump the
 * animation straight to a chosen moment.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class StrTest {

	/** Bounding box of the pixels in area that are not the background colour, or null. */
	static Rectangle ink(Str str, BufferedImage image, Rectangle area) {
		// The background is rebuilt from Str's own fields, so tests that replace pred_bkgd and the
		// like still measure against the right colour.
		int background = new Color(str.red_bkgd, str.grn_bkgd, str.blu_bkgd).getRGB();
		Rectangle box = null;
		for (int x = area.x; x < area.x + area.width; x++) {
			for (int y = area.y; y < area.y + area.height; y++) {
				if (image.getRGB(x, y) != background) {
					// The box grows one pixel at a time by union; it stays null when every pixel
					// in the area is background.
					box = (box == null) ? new Rectangle(x, y, 1, 1) : box.union(new Rectangle(x, y, 1, 1));
				}
			}
		}
		return box;
	}

	/**
	 * Covers the whole applet, from the origin to Str's width and height.
	 */
	static Rectangle ink(Str str, BufferedImage image) {
		return ink(str, image, new Rectangle(str.width, str.height));
	}

	static int pixels(BufferedImage image, Color colour) {
		int n = 0;
		// Counts exact RGB matches only, so a blended edge pixel counts for neither colour.
		for (int rgb : image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth())) {
			n += (rgb == colour.getRGB()) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void showsTheTextInItsTypefaceColourAndPlace() throws Exception {
		AppletHost host = new AppletHost("p1", "false", "pred", "200", "pgrn", "16", "pblu", "32",
				"pred_bkgd", "0", "pgrn_bkgd", "0", "pblu_bkgd", "96", "p7", "Monospaced", "p8", "ITALIC",
				"pwidth", "1000");	// wider than the 800 that width starts at
		Str str = host.str;
		BufferedImage image = host.paint();
		Rectangle box = ink(str, image);
		int text = pixels(image, new Color(200, 16, 32));
		assertTrue(text > 0);
		// Every pixel must be exactly text or background, so the 1000-wide frame must be 200 tall
		// and hold no blended pixels.
		assertEquals(1000 * 200, text + pixels(image, new Color(0, 0, 96)));
		// Ink starting above 100 and ending at most 12 below it puts the 36-point text on a
		// baseline near 100, close to the left edge.
		assertTrue(box.x < 10 && box.y > 100 - 36 && box.y < 100 && box.y + box.height <= 100 + 12);
		Font font = str.offscreen.getFont();
		assertEquals("Monospaced", font.getName());
		assertEquals(36, font.getSize());
		String[] styles = {"PLAIN", "BOLD", "ITALIC", "Bold italic"};
		int[] expected = {Font.PLAIN, Font.BOLD, Font.ITALIC, Font.BOLD + Font.ITALIC};
		for (int i = 0; i < styles.length; i++) {
			// Setting S8 directly and repainting makes the next frame pick its font style again,
			// so "Bold italic" is checked to give both bits.
			str.S8 = styles[i];
			host.paint();
			assertEquals(styles[i], expected[i], str.offscreen.getFont().getStyle());
		}
	}

	@Test
	public void scrollsLeftAndRepeatsAfterTheSpacing() throws Exception {
		AppletHost host = new AppletHost("p1", "true", "pspace", "40");
		Str str = host.str;
		assertEquals(300, str.current_left_end);
		host.paint();
		// One frame moves the text 4 pixels left, from 300 to 296.
		assertEquals(296, str.current_left_end);
		// Starting at -496, the next frame lands at -500; the repeat must then begin between 140
		// and 146, the pspace of 40 past 100.
		str.current_left_end = -600 + 104;
		Rectangle box = ink(str, host.paint());
		assertEquals(-500, str.current_left_end);
		assertTrue(box.toString(), box.x >= 100 + 40 && box.x < 100 + 40 + 6);
		str.current_left_end = -600 + 4;
		host.paint();
		// A step that reaches -600 wraps the left end to 40, the pspace value.
		assertEquals(40, str.current_left_end);
	}

	@Test
	public void shiftsTheBlueBy16AndTurnsAtTheEnds() throws Exception {
		AppletHost host = new AppletHost("p1", "false", "p2", "true", "pblu", "128");
		Str str = host.str;
		int[] blues = new int[25];
		for (int i = 0; i < blues.length; i++) {
			host.paint();
			blues[i] = str.current_blue;
		}
		// With pblu 128 and 16 added each frame, frame 6 gives 240; 256 is clamped to 255 at frame
		// 7, then it falls by 16 from 240 to 0 at frame 23 and climbs again.
		assertEquals(144, blues[0]);
		assertEquals(240, blues[6]);
		assertEquals(255, blues[7]);
		assertEquals(240, blues[8]);
		assertEquals(0, blues[23]);
		assertEquals(16, blues[24]);
		// The blue after 16 is 32, so the frame just painted must use it.
		assertTrue(pixels(host.paint(), new Color(0, 0, 32)) > 0);
		str.current_blue = 200;	// as pblu 200 starts it: 248 and then no further than 255
		for (int i = 0; i < 4; i++) {
			host.paint();
		}
		// 200 goes to 216, 232, 248, then is clamped at 255 rather than reaching 264.
		assertEquals(255, str.current_blue);
	}

	@Test
	public void undulatesTheCharactersHeightsAsTimeGoesOn() throws Exception {
		AppletHost host = new AppletHost("p1", "false", "p3", "true", "pund_amp", "20", "pvelo", "200", "p5", "300");
		Str str = host.str;
		host.paint();
		assertEquals(20, str.y[0]);
		// The first 25 columns hold only the first character, so its ink shows how far its wave
		// height moved.
		Rectangle first = ink(str, host.paint(), new Rectangle(0, 0, 25, 200));
		str.time = 0.375;	// a quarter of a period: the crest has moved on to between 2 and 3
		host.paint();
		assertEquals(12, str.y[1]);
		assertEquals(-12, str.y[9]);
		str.time = 0.75;
		Rectangle moved = ink(str, host.paint(), new Rectangle(0, 0, 25, 200));
		assertEquals(-20, str.y[0]);
		// y[0] going from 20 to -20 must move the first character's ink up by the full 40 pixels.
		assertEquals(first.y - 40, moved.y);
	}

	@Test
	public void gyratesBetweenTheSizesCentred() throws Exception {
		AppletHost host = new AppletHost("p1", "false", "p9", "true", "p6", "36", "pdil_factor", "1.1",
				"pmin_font_size", "4", "pmax_font_size", "160");
		Str str = host.str;
		host.paint();
		assertEquals(40, str.type_size);
		double[] sizes = new double[70];
		sizes[0] = str.exact_font_size;
		for (int i = 1; i < sizes.length; i++) {
			// Centring is worked out from the type size before the paint, so the frame is checked
			// to centre with the size it starts with.
			int centred = (600 - str.getFontMetrics(new Font("Serif", Font.PLAIN, str.type_size)).stringWidth("Str applet")) / 2;
			host.paint();
			assertEquals(centred, str.current_left_end);
			sizes[i] = str.exact_font_size;
			assertEquals(Math.round((float) sizes[i]), str.type_size);
		}
		int downs = 0, ups = 0;
		for (int i = 2; i < sizes.length; i++) {
			// A grew-then-shrank pair marks the top turn and a shrank-then-grew pair the bottom
			// turn; every step in between must be a factor of exactly 1.1.
			boolean grew = sizes[i - 1] > sizes[i - 2], grows = sizes[i] > sizes[i - 1];
			if (grew && !grows) {
				assertTrue(sizes[i - 1] >= 160);
				downs++;
			}
			if (!grew && grows) {
				assertTrue(sizes[i - 1] <= 4);
				ups++;
			}
			assertEquals(1.1, grows ? sizes[i] / sizes[i - 1] : sizes[i - 1] / sizes[i], 1e-9);
		}
		// Sizes follow 36 times 1.1 per frame: 36·1.1^16 ≈ 165 passes 160 after 16 frames, and
		// falling below 4 takes 40 more, so 70 frames hold one turn of each kind.
		assertEquals(1, downs);
		assertEquals(1, ups);
	}

	@Test
	public void undulatesTheTypeSizeAroundP6() throws Exception {
		AppletHost host = new AppletHost("p1", "false", "pa", "true", "p6", "36", "ptyp_und_amp", "16");
		Str str = host.str;
		host.paint();
		// Characters 0 and 5 sit at opposite extremes, 36 ∓ 16, and half a period later character
		// 0 has swung to the top.
		assertEquals(36 - 16, str.typ_amp[0]);
		assertEquals(36 + 16, str.typ_amp[5]);
		// The font left on offscreen is the last character's, so its size must equal typ_amp[9].
		assertEquals(str.typ_amp[9], str.offscreen.getFont().getSize());
		str.time = 0.75;
		host.paint();
		assertEquals(36 + 16, str.typ_amp[0]);
	}

	@Test
	public void paintsARainbowThatTravels() throws Exception {
		AppletHost host = new AppletHost("p1", "false", "pb", "true");
		Str str = host.str;
		Color[] rainbow = str.rainbow_colors;
		assertEquals(96, rainbow.length);
		Color[] hues = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA};
		for (int i = 0; i < 96; i++) {
			if (i % 16 == 0) {
				assertEquals(hues[i / 16], rainbow[i]);
			}
			// The modulo also checks the step from the last colour back to red, so the table
			// closes into a loop.
			Color next = rainbow[(i + 1) % 96];
			int step = Math.abs(next.getRed() - rainbow[i].getRed()) + Math.abs(next.getGreen() - rainbow[i].getGreen())
					+ Math.abs(next.getBlue() - rainbow[i].getBlue());
			// Neighbouring colours must differ, by at most 16 summed over the three channels.
			assertTrue("after " + i, step > 0 && step <= 16);
		}
		BufferedImage image = host.paint();
		assertEquals(0, str.char_color[0]);
		// Five characters on, the index has moved 48, half the table.
		assertEquals(48, str.char_color[5]);
		assertTrue(pixels(image, rainbow[str.char_color[1]]) > 0);
		str.time = 0.75;
		image = host.paint();
		assertEquals(48, str.char_color[0]);
		// Index 48 is the fourth hue, cyan.
		assertTrue(pixels(image, Color.CYAN) > 0);
		str.time = 0.0015;	// just short of a whole period, rounded up to 96: back to red
		host.paint();
		assertEquals(0, str.char_color[0]);
	}

	@Test
	public void explodesAndBooms() throws Exception {
		AppletHost host = new AppletHost("p1", "false", "pexplode", "true", "p6", "36", "pdil_factor", "1.1",
				"pmin_font_size", "4", "pmax_font_size", "160", "pstr_y", "100");
		Str str = host.str;
		URI codeBase = AppletHost.CODE_BASE.toURI();
		assertEquals(codeBase.resolve("boom.au").toURL(), host.loaded.get(0));
		int frames = 0;
		// The loop stops after 30 frames, so a sound that is never played fails the test instead
		// of hanging it.
		while (host.played.isEmpty() && frames++ < 30) {
			double size = str.exact_font_size;
			host.paint();
			// The baseline drops by half the current type size, rounded, keeping the growing text
			// centred on pstr_y.
			assertEquals(100 + Math.round(str.type_size / 2f), str.str_y);
			if (host.played.isEmpty()) {
				assertEquals(size * 1.1, str.exact_font_size, 1e-9);
				assertTrue(str.exact_font_size < 160);
			}
		}
		assertEquals(4, str.type_size);
		// After growing past 160 the explosion ends at size 4 and plays only H-bomb.au, once.
		assertEquals(Arrays.asList(codeBase.resolve("H-bomb.au").toURL()), host.played);
	}

	@Test
	public void scrollsTheTextLinesUpRepeatedAboveAndBelow() throws Exception {
		AppletHost host = new AppletHost("p1", "false", "p4", " ", "pSUp", "true", "pSnlines", "2",
				"txt0", "I", "txt1", "IIIIIIIIII", "pstr_y", "100", "p6", "36", "pvelo", "200");
		Str str = host.str;
		// With height 200 the baselines are 46, 100 and 154; a half period shifts each row by one
		// line.
		assertEquals("lsl", lines(str, host.paint()));
		str.time = 0.27;	// half of the period 2 * 36 * 1.5 / 200
		assertEquals("sls", lines(str, host.paint()));
	}

	/** For baselines 54 apart from 46 down: s where the short txt0 stands on it, l for the long txt1. */
	static String lines(Str str, BufferedImage image) {
		String lines = "";
		for (int baseline = 46; baseline < str.height; baseline += 54) {
			// The band runs 40 above the baseline to 10 below it; "I" has no descender, so its ink
			// must end exactly on the baseline.
			Rectangle box = ink(str, image, new Rectangle(0, baseline - 40, 600, 50));
			// Ink ending left of 60 is the single "I"; a band without ink on its baseline gives
			// "-".
			lines += (box == null || box.y + box.height != baseline) ? "-" : (box.x + box.width < 60) ? "s" : "l";
		}
		return lines;
	}

	@Test
	public void drawsEachCharacterAtItsOwnX() throws Exception {
		List<String> replaced = new ArrayList<>(Arrays.asList("p1", "false", "p3", "true", "pund_amp", "0", "pstr_x", "true"));
		for (int i = 0; i < 10; i++) {
			replaced.add("x" + i);
			replaced.add(String.valueOf(60 * i));
		}
		AppletHost host = new AppletHost(replaced.toArray(new String[0]));
		Str str = host.str;
		// With pund_amp 0 and the left end at 10, each character should start within 5 pixels of
		// 10 plus its own x, 60·i.
		str.current_left_end = 10;
		BufferedImage image = host.paint();
		for (int i = 0; i < 10; i++) {
			Rectangle box = ink(str, image, new Rectangle(60 * i, 0, 60, 200));
			if (i == 3) {
				assertNull(box);	// "Str applet"'s space, where the evenly spread characters put a p
			}
			else {
				assertTrue("character " + i, box.x >= 10 + 60 * i && box.x <= 10 + 60 * i + 5);
			}
		}
	}

	@Test
	public void animatesWhileShown() throws Exception {
		Str str = new AppletHost().str;
		str.start();
		Thread runner = str.runner;
		str.start();
		// A second start must leave the running thread in place rather than add another.
		assertEquals(runner, str.runner);
		Thread.sleep(500);
		// Half a second of running must advance time by at least 0.2.
		assertTrue(str.time >= 0.2);
		str.stop();
		assertNull(str.runner);
		runner.join(2000);
		assertFalse(runner.isAlive());
		double stopped = str.time;
		Thread.sleep(200);
		// Once the thread has ended, time must stay where stop left it.
		assertEquals(stopped, str.time, 0);
	}

	@Test(expected = NullPointerException.class)
	public void initThrowsOnAMissingParameter() throws Exception {
		// A null pvelo, as when the launch file's value is taken away, makes the constructor's
		// init throw.
		new AppletHost("pvelo", null);
	}
}
