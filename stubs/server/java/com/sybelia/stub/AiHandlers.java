// Stand-in for the AI services behind the app's backend (no package provides them), and for its
// image-to-PDF tool: each answer is computed from the image sent, with plain pixel rules (no AI).
package com.sybelia.stub;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

final class AiHandlers {
    private static final int INK = 0x1F3A93; // dark blue of the drawn "translation"

    private AiHandlers() {
    }

    static void register(StubServer s) {
        // type, image_url (a url of a stored image, or the image itself in Base64).
        // type 3 (handwriting removal): blue-ink pixels (blue well above red and green) turn
        //   white, the rest is thresholded to black and white; data = the result's url.
        // type 5 (translation): data {style, file_url}; style 1 (中译英) when at least 12% of the
        //   pixels are dark print (dense Chinese), else 2 (英译中); the picture redraws each text
        //   line found as blocks of words in dark blue.
        // type 7 (text extraction): text lines streamed one chunk at a time, one per text line
        //   found (its place, size and ink), after a first line with the count; the app adds its
        //   own end marker when the stream closes.
        s.routes.put("/new_tool/make/", r -> {
            BufferedImage img = image(s, r.p("image_url"));
            int w = img.getWidth(), h = img.getHeight();
            List<int[]> lines = textLines(img);
            switch (r.p("type")) {
                case "3": {
                    BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                    for (int y = 0; y < h; y++) {
                        for (int x = 0; x < w; x++) {
                            out.setRGB(x, y, ink(img.getRGB(x, y)) ? 0x000000 : 0xFFFFFF);
                        }
                    }
                    return Http.ok("ok", s.url(UploadHandlers.store(s, "upload/ai/", "png", Http.png(out))));
                }
                case "5": {
                    long darkCount = 0;
                    for (int y = 0; y < h; y++) {
                        for (int x = 0; x < w; x++) {
                            darkCount += ink(img.getRGB(x, y)) ? 1 : 0;
                        }
                    }
                    int style = darkCount * 100 >= 12L * w * h ? 1 : 2;
                    BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                    Graphics2D g = out.createGraphics();
                    g.setColor(Color.WHITE);
                    g.fillRect(0, 0, w, h);
                    g.setColor(new Color(INK));
                    for (int[] l : lines) {
                        int lh = l[1] - l[0] + 1, x = l[2], n = 0;
                        while (x < l[3]) {
                            // English words vary in length; Chinese glyphs are squares.
                            int word = Math.min(style == 1 ? lh * (2 + (n++ * 7 + l[0]) % 5) / 2 : lh, l[3] - x);
                            g.fillRect(x, l[0] + lh / 5, word, lh - 2 * (lh / 5));
                            x += word + Math.max(2, lh / 2);
                        }
                    }
                    g.dispose();
                    String url = s.url(UploadHandlers.store(s, "upload/ai/", "png", Http.png(out)));
                    return Http.ok("ok", Http.obj("style", style, "file_url", url));
                }
                case "7": {
                    List<String> text = new ArrayList<>();
                    text.add(lines.isEmpty() ? "未识别到文字" : "共识别到" + lines.size() + "行文字");
                    for (int i = 0; i < lines.size(); i++) {
                        int[] l = lines.get(i);
                        text.add("第" + (i + 1) + "行：位置(" + l[2] + "," + l[0] + ")，宽" + (l[3] - l[2] + 1)
                                + "，高" + (l[1] - l[0] + 1) + "，墨迹" + l[4] + "点");
                    }
                    return new Http.Lines(text);
                }
                default:
                    return Http.fail("不支持的类型");
            }
        });
        // image_url -> data = the url of a one-page PDF showing that image (through PDFBox).
        s.routes.put("/tool/png_to_pdf/", r -> {
            BufferedImage img = image(s, r.p("image_url"));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (PDDocument doc = new PDDocument()) {
                PDPage page = new PDPage(PDRectangle.A4);
                doc.addPage(page);
                PDImageXObject pdfImage = LosslessFactory.createFromImage(doc, img);
                float scale = Math.min((PDRectangle.A4.getWidth() - 40) / img.getWidth(),
                        (PDRectangle.A4.getHeight() - 40) / img.getHeight());
                float w = img.getWidth() * scale, h = img.getHeight() * scale;
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.drawImage(pdfImage, (PDRectangle.A4.getWidth() - w) / 2, PDRectangle.A4.getHeight() - 20 - h, w, h);
                }
                doc.save(out);
            }
            return Http.ok("ok", s.url(UploadHandlers.store(s, "upload/pdf/", "pdf", out.toByteArray())));
        });
    }

    /** A stored image by url or path, else the value as Base64 (a data: prefix allowed). */
    static BufferedImage image(StubServer s, String value) throws Http.Fail {
        Http.Raw f = s.files.get(UploadHandlers.key(s, value));
        try {
            return Http.image(f != null ? f.bytes
                    : Base64.getMimeDecoder().decode(value.substring(value.indexOf(',') + 1)));
        } catch (IOException | IllegalArgumentException e) {
            throw new Http.Fail("图片无法识别");
        }
    }

    /** Dark print: luminance under 128 and not blue ink (blue well above red and green). */
    static boolean ink(int p) {
        int r = p >> 16 & 0xff, g = p >> 8 & 0xff, b = p & 0xff;
        return (r * 299 + g * 587 + b * 114) / 1000 < 128 && !(b > r + 40 && b > g + 20);
    }

    /**
     * Text lines: runs of rows with dark print in more than 1% of the width, as {top, bottom,
     * left, right, dark pixel count}.
     */
    static List<int[]> textLines(BufferedImage img) {
        int w = img.getWidth(), h = img.getHeight();
        List<int[]> out = new ArrayList<>();
        int[] cur = null;
        for (int y = 0; y <= h; y++) {
            int count = 0, left = w, right = -1;
            for (int x = 0; y < h && x < w; x++) {
                if (ink(img.getRGB(x, y))) {
                    count++;
                    left = Math.min(left, x);
                    right = x;
                }
            }
            if (count > Math.max(1, w / 100)) {
                if (cur == null) {
                    cur = new int[]{y, y, left, right, 0};
                    out.add(cur);
                }
                cur[1] = y;
                cur[2] = Math.min(cur[2], left);
                cur[3] = Math.max(cur[3], right);
                cur[4] += count;
            } else {
                cur = null;
            }
        }
        return out;
    }
}
