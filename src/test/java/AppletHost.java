import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.sound.sampled.AudioSystem;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Plays the host's part for the tests: Str.jnlp's parameters (some replaced), sounds from its folder. */
class AppletHost {
	static final File CODE_BASE = new File("src/main/applet");
	final Map<String, String> params = new HashMap<>();
	final List<URL> loaded = new ArrayList<>(), played = new ArrayList<>();
	final Str str = new Str();

	/** Starts Str as its host does, with name, value pairs replacing the launch file's. */
	AppletHost(String... replaced) throws Exception {
		NodeList p = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(CODE_BASE, "Str.jnlp")).getElementsByTagName("param");
		for (int i = 0; i < p.getLength(); i++) {
			Element e = (Element) p.item(i);
			params.put(e.getAttribute("name"), e.getAttribute("value"));
		}
		// Pairs are applied after the launch file, so they override it. A null value makes
		// getParameter return null, and an odd count throws.
		for (int i = 0; i < replaced.length; i += 2) {
			params.put(replaced[i], replaced[i + 1]);
		}
		// One proxy serves as both stub and context. getAppletContext hands back the proxy itself,
		// so context calls also land in answer.
		str.setStub((AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {AppletStub.class, AppletContext.class}, this::answer));
		Frame frame = new Frame();
		frame.add(str);
		// addNotify makes the frame and str displayable without showing them; createImage returns
		// null before that.
		frame.addNotify();
		str.init();
	}

	private Object answer(Object host, Method m, Object[] args) throws Exception {
		switch (m.getName()) {
		case "getParameter": return params.get(args[0]);
		case "getCodeBase": return CODE_BASE.toURI().toURL();
		case "getAppletContext": return host;
		case "getAudioClip":
			URL url = (URL) args[0];
			AudioSystem.getAudioInputStream(url).close();	// a missing or broken sound fails here
			loaded.add(url);
			return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {AudioClip.class},
					(clip, call, none) -> {
						if (call.getName().equals("play")) {
							played.add(url);
						}
						return null;
					});
		// Any other method gets null, which throws NullPointerException for a method declared to
		// return a primitive.
		default: return null;
		}
	}

	/** One frame: paint() on an image's Graphics, as update() does on the screen. */
	BufferedImage paint() {
		BufferedImage image = new BufferedImage(str.width, str.height, BufferedImage.TYPE_INT_RGB);
		str.paint(image.getGraphics());
		return image;
	}
}
