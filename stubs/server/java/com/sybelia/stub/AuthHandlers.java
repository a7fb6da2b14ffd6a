// Stand-in for the app's backend (which can't be had): config, captcha, SMS codes and sign-in.
// The SMS gateway is a stand-in too: it writes each code to stdout.
package com.sybelia.stub;

import com.google.gson.JsonArray;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.Base64;
import java.util.Random;

final class AuthHandlers {
    private static final Random RND = new Random();
    // Seven-segment masks of 0-9: bit 0 top, 1 upper right, 2 lower right, 3 bottom, 4 lower
    // left, 5 upper left, 6 middle. Drawn with lines, so no font is needed.
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    private AuthHandlers() {
    }

    static void register(StubServer s) {
        // GET ?user_type&platform&env_type&version, header config-token = MD5("api_config"+date).
        s.routes.put("/system/config/", r -> {
            String token = r.header("config-token");
            LocalDate today = LocalDate.now();
            for (int d = -1; d <= 1; d++) { // the device's local date may differ from ours by a day
                if (md5("api_config" + today.plusDays(d)).equals(token)) {
                    return Http.ok("ok", Http.obj("domain", Http.obj("base", s.base, "view_url", s.base,
                            "ai", s.base, "task", s.base, "task_vue", s.base, "upload", s.base, "wap_url", s.base),
                            "upload_key", s.uploadKey, "qr_domain", s.base,
                            "kefu", s.data.getAsJsonObject("platform").get("kefu").getAsString()));
                }
            }
            return Http.fail("config-token无效");
        });
        s.routes.put("/account/add_login/", r -> Http.ok("登录记录已添加", null));
        s.routes.put("/sms/verify_phone/", r -> validPhone(r.p("phone"))
                ? Http.ok("手机号可用", null) : Http.fail("手机号格式不正确"));
        s.routes.put("/sms/get_img_code/", r -> {
            String id = Long.toHexString(RND.nextLong() & Long.MAX_VALUE);
            String code = String.format("%04d", RND.nextInt(10000));
            s.captchas.put(id, code);
            s.files.put("captcha/" + id + ".png", new Http.Raw(Http.png(captcha(code)), "image/png"));
            return Http.ok("ok", s.url("captcha/" + id + ".png"));
        });
        // With a phone (sign-in): the captcha shown (img_url) and its answer (img_code) must match,
        // one attempt per image. Without one (gift card): the signed-in user's phone.
        s.routes.put("/sms/send_code/", r -> {
            String phone = r.p("phone");
            if (phone.isEmpty()) {
                var u = s.signedIn(r);
                phone = u.phone;
            } else {
                if (!validPhone(phone)) {
                    return Http.fail("手机号格式不正确");
                }
                String img = r.p("img_url");
                String id = img.substring(img.lastIndexOf('/') + 1).replace(".png", "");
                String want = s.captchas.remove(id);
                if (want == null || !want.equalsIgnoreCase(r.p("img_code"))) {
                    return Http.fail("图形验证码错误");
                }
            }
            String code = String.format("%06d", RND.nextInt(1000000));
            s.smsCodes.put(phone, code);
            System.out.println("[stub SMS gateway] to " + phone + ": 您的验证码是" + code);
            return Http.ok("验证码已发送", null);
        });
        // phone is Base64 (Base64.DEFAULT, so it may end with a newline); code is the SMS code.
        s.routes.put("/account/code/login/", r -> {
            String phone;
            try {
                phone = new String(Base64.getMimeDecoder().decode(r.p("phone")), StandardCharsets.UTF_8).trim();
            } catch (IllegalArgumentException e) {
                return Http.fail("手机号格式不正确");
            }
            String code = s.smsCodes.get(phone);
            if (code == null || !code.equals(r.p("code"))) {
                return Http.fail("验证码错误");
            }
            s.smsCodes.remove(phone);
            var u = s.teacherByPhone(phone);
            if (u == null) {
                u = s.newUser(phone, 3);
            }
            JsonArray list = new JsonArray();
            list.add(Http.obj("account_id", u.accountId, "user_id", u.id, "tbkt_token", s.newToken(u)));
            return Http.ok("登录成功", list);
        });
        // The gift card code: checks the code last sent to the signed-in user's phone.
        s.routes.put("/sms/verify_code/", r -> {
            var u = s.signedIn(r);
            String code = s.smsCodes.get(u.phone);
            if (code == null || !code.equals(r.p("code"))) {
                return Http.fail("验证码错误");
            }
            s.smsCodes.remove(u.phone);
            return Http.ok("验证成功", null);
        });
    }

    static boolean validPhone(String phone) {
        return phone.matches("1\\d{10}");
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The code's digits as slanted seven-segment strokes over noise lines. */
    private static BufferedImage captcha(String code) {
        BufferedImage img = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xF2F4FF));
        g.fillRect(0, 0, 120, 44);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(RND.nextInt(0xFFFFFF)).brighter());
            g.drawLine(RND.nextInt(120), RND.nextInt(44), RND.nextInt(120), RND.nextInt(44));
        }
        g.setStroke(new BasicStroke(3, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        for (int i = 0; i < code.length(); i++) {
            g.setColor(new Color(RND.nextInt(120), RND.nextInt(120), 100 + RND.nextInt(120)));
            int m = SEGMENTS[code.charAt(i) - '0'];
            int x = 12 + i * 27 + RND.nextInt(4), y = 6 + RND.nextInt(4), w = 16, h = 14;
            int[][] seg = {{x, y, x + w, y}, {x + w, y, x + w, y + h}, {x + w, y + h, x + w, y + 2 * h},
                    {x, y + 2 * h, x + w, y + 2 * h}, {x, y + h, x, y + 2 * h}, {x, y, x, y + h}, {x, y + h, x + w, y + h}};
            for (int k = 0; k < 7; k++) {
                if ((m >> k & 1) != 0) {
                    int[] l = seg[k];
                    g.drawLine(l[0] + (2 * h - l[1] + y) / 5, l[1], l[2] + (2 * h - l[3] + y) / 5, l[3]);
                }
            }
        }
        g.dispose();
        return img;
    }
}
