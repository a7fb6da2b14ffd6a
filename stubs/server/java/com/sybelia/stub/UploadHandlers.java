// Stand-in for the app's backend (which can't be had): file uploads (whole and in chunks) and
// serving what is stored, plus a plain page for the web paths the app opens.
package com.sybelia.stub;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

final class UploadHandlers {
    private UploadHandlers() {
    }

    static void register(StubServer s) {
        // GET of a stored file (uploads, captchas, pictures, packages) by its path; any other GET
        // path is a web page the app opens (wap, task_vue): a plain page naming it.
        s.routes.put("GET *", r -> {
            Http.Raw f = s.files.get(key(s, r.path));
            if (f != null) {
                return f;
            }
            if (r.path.startsWith("/upload/") || r.path.startsWith("/download/")) {
                Http.Raw none = new Http.Raw(Http.fail("文件不存在").toString().getBytes(StandardCharsets.UTF_8),
                        "application/json; charset=utf-8");
                none.status = 404;
                return none;
            }
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + r.path + "</title></head>"
                    + "<body><h1>" + r.path.replace("<", "&lt;") + "</h1><p>stand-in page</p></body></html>";
            return new Http.Raw(page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        });
        // ?upcheck=<upload_key>&upType=<folder>; the multipart "file" part, or the raw body
        // (portraits). Answers file_url: a path served under view_url ("upload/<upType>/<id>.<ext>").
        s.routes.put("/swf_upload/", r -> {
            if (!s.uploadKey.equals(r.p("upcheck"))) {
                return Http.fail("上传校验失败");
            }
            Http.Part part = r.parts.get("file");
            byte[] bytes = part != null ? part.bytes : r.body;
            if (bytes.length == 0) {
                return Http.fail("没有上传文件");
            }
            String path = store(s, "upload/" + r.p("upType") + "/", Http.ext(part == null ? null : part.fileName, bytes), bytes);
            return Http.ok("上传成功", Http.obj("file_url", path));
        });
        // Multipart: lastModified, total, index (1..total), fileName, data (the chunk). The app
        // sends each chunk file's own lastModified (+ user_id), which differs from chunk to chunk,
        // so it can't key the upload: the app sends the chunks one at a time in order, and index 1
        // starts a new upload. "url" is "" until the last chunk is in, then the assembled file's
        // path; its first-frame picture is served at the same path with "_small.png" for the
        // extension.
        s.routes.put("/block_upload/", r -> {
            if (s.blockUploadFailing) {
                return null;
            }
            int total = r.num("total", 0), index = r.num("index", 0);
            Http.Part part = r.parts.get("data");
            if (part == null || total < 1 || index < 1 || index > total || r.p("lastModified").isEmpty()) {
                return Http.fail("分片参数错误");
            }
            String key = "total/" + total;
            if (index == 1) {
                s.chunks.remove(key);
            }
            Map<Integer, byte[]> got = s.chunks.computeIfAbsent(key, k -> new TreeMap<>());
            got.put(index, part.bytes);
            JsonObject o = Http.ok("ok", null);
            if (got.size() < total) {
                o.addProperty("url", "");
                return o;
            }
            s.chunks.remove(key);
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            got.values().forEach(all::writeBytes);
            byte[] bytes = all.toByteArray();
            String path = store(s, "upload/video/", Http.ext(part.fileName, bytes), bytes);
            s.files.put(path.substring(0, path.lastIndexOf('.')) + "_small.png",
                    new Http.Raw(Http.png(thumbnail(bytes)), "image/png"));
            o.addProperty("url", path);
            return o;
        });
    }

    /** Stores bytes under dir + a new id (no dots) + "." + ext; returns that path. */
    static String store(StubServer s, String dir, String ext, byte[] bytes) {
        String path = dir + "f" + (s.nextId++) + Long.toHexString(System.nanoTime() & 0xfffffff) + "." + ext;
        s.files.put(path, new Http.Raw(bytes, Http.mime(path)));
        return path;
    }

    /** The stored-file key of a url or path: no host, no leading '/'. */
    static String key(StubServer s, String url) {
        String k = url.startsWith(s.base) ? url.substring(s.base.length()) : url;
        while (k.startsWith("/")) {
            k = k.substring(1);
        }
        return k;
    }

    /** A 160x120 picture of the file's bytes: 16x12 cells coloured by samples of it. */
    private static BufferedImage thumbnail(byte[] b) {
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < 160; x++) {
                int i = (int) ((long) ((y / 10) * 16 + x / 10) * b.length / 192);
                img.setRGB(x, y, (b[i] & 0xff) << 16 | (b[(i + 1) % b.length] & 0xff) << 8 | (b[(i + 2) % b.length] & 0xff));
            }
        }
        return img;
    }
}
