package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Images: GET http://localhost/img/<name>.png[?w=N][&h=N] (and any img.youtube.com path) answers a
 * solid PNG whose light colour is computed from the name; w/h set the size (default 240 x 180).
 */
public class Images implements StubServer.Part {
    public void register() {
        StubServer.route("localhost/img/", this::handle);
        StubServer.route("img.youtube.com", this::handle);
    }

    void handle(Req r) throws IOException {
        int w = size(r.param("w"), 0), h = size(r.param("h"), 0);
        if (w == 0)
            w = h == 0 ? 240 : h * 4 / 3;
        if (h == 0)
            h = w * 3 / 4;
        r.reply(200, "image/png", png(r.path, w, Math.max(h, 1)));
    }

    private static int size(String value, int fallback) {
        try {
            return Math.min(Math.max(Integer.parseInt(value), 1), 1600);
        } catch (Exception e) {
            return fallback;
        }
    }

    /** A w x h PNG of one colour: a light hue from the name's hash, so text stays readable on it. */
    public static byte[] png(String name, int w, int h) throws IOException {
        float hue = (name.hashCode() & 0xffff) / 65536f;
        int rgb = Color.HSBtoRGB(hue, 0.35f, 0.9f);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
