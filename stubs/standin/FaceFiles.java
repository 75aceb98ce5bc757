// Stand-in server part (test/run only): the .wfz face files, a zip with description.xml and a
// preview, generated from the face's catalogue data.
package standin;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class FaceFiles {
    private FaceFiles() {
    }

    /** faces.example/files/<id>.wfz */
    static StandInServer.Answer wfz(String id) throws IOException {
        for (Map<String, Object> f : Catalog.FACES) {
            if (!String.valueOf(f.get("id")).equals(id)) continue;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("description.xml"));
                zip.write(("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<watchfaceinfo><Title>" + f.get("name")
                        + "</Title><Author>" + f.get("author") + "</Author><Version>1.0</Version>"
                        + "<Preview>preview.png</Preview></watchfaceinfo>\n").getBytes(StandardCharsets.UTF_8));
                zip.putNextEntry(new ZipEntry("preview.png"));
                zip.write(preview(String.valueOf(f.get("name")), id));
            }
            return new StandInServer.Answer(200, "application/octet-stream", out.toByteArray());
        }
        return StandInServer.Answer.notFound();
    }

    /** A round-watch sized preview: a gradient in the face's colour with its name. */
    static byte[] preview(String name, String id) throws IOException {
        BufferedImage img = new BufferedImage(454, 454, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Color c = Color.getHSBColor((id.hashCode() % 360) / 360f, 0.6f, 0.8f);
        g.setPaint(new GradientPaint(0, 0, c, 454, 454, c.darker().darker()));
        g.fillRect(0, 0, 454, 454);
        g.setColor(Color.WHITE);
        g.drawString(name, 180, 227);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
