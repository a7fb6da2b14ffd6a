// Stand-in for the app's backend (which can't be had): profile, name/portrait/password edits,
// feedback, the home screen's extras and the version check with the package it offers.
package com.sybelia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class AccountHandlers {
    private AccountHandlers() {
    }

    static void register(StubServer s) throws Exception {
        JsonArray banners = s.data.getAsJsonArray("banners");
        for (int i = 0; i < banners.size(); i++) {
            s.files.put("img/banner/" + i + ".png", new Http.Raw(Http.png(picture(banners.get(i), 750, 300, i + 1)), "image/png"));
        }
        s.files.put("img/modal.png", new Http.Raw(Http.png(picture(s.data.get("modal"), 540, 720, 0)), "image/png"));

        s.routes.put("/account/profile/", r -> Http.ok("ok", s.profileOf(s.signedIn(r))));
        // real_name and/or portrait (a file url from /swf_upload/) of the signed-in user.
        s.routes.put("/user/edit_user/", r -> {
            var u = s.signedIn(r);
            if (r.p("real_name").isEmpty() && r.p("portrait").isEmpty()) {
                return Http.fail("没有要修改的内容");
            }
            if (!r.p("real_name").isEmpty()) {
                u.realName = r.p("real_name");
            }
            if (!r.p("portrait").isEmpty()) {
                u.portrait = r.p("portrait");
            }
            return Http.ok("修改成功", null);
        });
        // account_id, password (Base64 of the new password, 6-16 characters).
        s.routes.put("/account/edit_pwd/", r -> {
            var u = s.signedIn(r);
            if (!r.p("account_id").isEmpty() && !r.p("account_id").equals(String.valueOf(u.accountId))) {
                return Http.fail("账号不匹配");
            }
            String pwd;
            try {
                pwd = new String(Base64.getMimeDecoder().decode(r.p("password")), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return Http.fail("密码格式不正确");
            }
            if (pwd.length() < 6 || pwd.length() > 16) {
                return Http.fail("密码长度为6-16个字符");
            }
            u.password = pwd;
            return Http.ok("密码修改成功，请重新登录", null);
        });
        s.routes.put("/account/add_suggestion/", r -> {
            String text = r.p("content");
            if (text.isEmpty()) {
                return Http.fail("反馈内容不能为空");
            }
            if (text.length() > 200) {
                return Http.fail("字数不能超过200字");
            }
            s.suggestions.add(text);
            return Http.ok("感谢您的反馈", null);
        });
        // JSON {device_type_id, client_id}; the app only logs the answer.
        s.routes.put("/account/bind_device/", r -> {
            s.signedIn(r);
            return Http.ok("绑定成功", null);
        });
        // Banners, the activity popup (shown once per user) and each school's classes with the
        // number of tasks sent to them (none: this stand-in has no tasks).
        s.routes.put("/system/home_extra/", r -> {
            var u = s.user(r);
            JsonArray list = new JsonArray();
            for (int i = 0; i < banners.size(); i++) {
                list.add(Http.obj("image_url", s.url("img/banner/" + i + ".png"),
                        "link_url", s.base + banners.get(i).getAsJsonObject().get("link").getAsString()));
            }
            Map<Integer, JsonArray> bySchool = new LinkedHashMap<>();
            if (u != null) {
                u.teaches.keySet().forEach(id -> bySchool.computeIfAbsent(s.units.get(id).schoolId, k -> new JsonArray())
                        .add(Http.obj("unit_name", s.units.get(id).name, "task_count", 0)));
            }
            JsonArray tasks = new JsonArray();
            bySchool.values().forEach(units -> tasks.add(Http.obj("data", units)));
            boolean modal = u != null && !u.modalSeen;
            if (u != null) {
                u.modalSeen = true;
            }
            JsonObject pc = s.data.getAsJsonObject("platform");
            return Http.ok("ok", Http.obj("show_gift", pc.get("show_gift").getAsInt(), "modal_show", modal,
                    "modal", Http.obj("image_url", s.url("img/modal.png"),
                            "link_url", s.base + s.data.getAsJsonObject("modal").get("link").getAsString()),
                    "banners", list, "task_num_new", tasks));
        });
        // api = the app's version code; is_update 0 none, 1 optional, 2 forced (setLatestVersion).
        s.routes.put("/system/version_check/", r -> {
            if (s.latestCode <= r.num("api", 0)) {
                return Http.ok("当前已是最新版本", Http.obj("is_update", 0, "new_version", "", "title", "",
                        "content", "", "download_url", ""));
            }
            String path = "download/teacher_" + s.latestCode + ".apk";
            s.files.computeIfAbsent(path, k -> new Http.Raw(apk(s.latestCode, s.latestName), Http.mime(k)));
            return Http.ok("ok", Http.obj("is_update", s.latestForced ? 2 : 1, "new_version", s.latestName,
                    "title", "发现新版本" + s.latestName, "content", "1. 问题修复\n2. 体验优化",
                    "download_url", s.url(path)));
        });
    }

    /** A picture in the item's colour with stripes numbering it (no fonts needed). */
    private static BufferedImage picture(JsonElement item, int w, int h, int stripes) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.decode(item.getAsJsonObject().get("color").getAsString()));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        for (int i = 0; i < stripes; i++) {
            g.fillRect(w / 10 + i * w / 12, h / 3, w / 24, h / 3);
        }
        g.dispose();
        return img;
    }

    /**
     * A package stand-in: a zip with a manifest naming the version and 1100 KB of payload (the app
     * takes a package under 1 MB as broken).
     */
    private static byte[] apk(int code, String name) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.write(("<manifest package=\"com.sybelia.teacher\" android:versionCode=\"" + code
                        + "\" android:versionName=\"" + name + "\"/>\n").getBytes(StandardCharsets.UTF_8));
                // The manifest is written as plain XML and the payload is random bytes seeded with
                // the version code, with no signature, so Android's package installer cannot
                // install this file, unlike the package an update server offers; it only gives the
                // app a download of the expected size.
                byte[] payload = new byte[1100 * 1024];
                new Random(code).nextBytes(payload);
                zip.putNextEntry(new ZipEntry("classes.dex"));
                zip.write(payload);
            }
            return bytes.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
