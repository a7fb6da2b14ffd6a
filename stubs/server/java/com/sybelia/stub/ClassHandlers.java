// Stand-in for the app's backend (which can't be had): areas, schools, classes, their students
// and the class invite share.
package com.sybelia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ClassHandlers {
    private ClassHandlers() {
    }

    static void register(StubServer s) {
        // data: the cities of the platform's province as
        // [{city_id, city_name, county_list:[{county_id, county_name}]}].
        s.routes.put("/unit/area/area_list/", r -> {
            JsonArray cities = s.data.getAsJsonArray("cities").deepCopy();
            for (JsonElement c : cities) {
                JsonArray counties = c.getAsJsonObject().remove("counties").getAsJsonArray();
                counties.forEach(co -> co.getAsJsonObject().remove("schools"));
                c.getAsJsonObject().add("county_list", counties);
            }
            return Http.ok("ok", cities);
        });
        // county_id -> data [{school_id, school_name, school_type}] (type 1 小学, 2 初中, 0 both).
        s.routes.put("/unit/area/school_list/", r -> {
            if (r.p("county_id").isEmpty()) {
                return Http.fail("请先选择区县");
            }
            JsonArray list = new JsonArray();
            for (JsonObject co : s.counties()) {
                if (co.get("county_id").getAsString().equals(r.p("county_id"))) {
                    for (JsonElement sc : co.getAsJsonArray("schools")) {
                        JsonObject o = sc.getAsJsonObject().deepCopy();
                        o.remove("max_class");
                        list.add(o);
                    }
                }
            }
            return Http.ok("ok", list);
        });
        // school_id -> data {depts:[{dept_id, dept_name, grades:["一年级",...], grade_ids:[1,...]}],
        // classes:["1班",...]}.
        s.routes.put("/unit/area/school/max_class", r -> {
            JsonObject sc = s.school(r.num("school_id", 0));
            if (sc == null) {
                return Http.fail("学校不存在");
            }
            JsonArray depts = new JsonArray();
            for (JsonObject d : depts(s, sc)) {
                JsonArray names = new JsonArray();
                d.getAsJsonArray("grade_ids").forEach(g -> names.add(s.data.getAsJsonObject("grades").get(g.getAsString())));
                JsonObject o = d.deepCopy();
                o.add("grades", names);
                depts.add(o);
            }
            List<String> classes = new ArrayList<>();
            for (int i = 1; i <= sc.get("max_class").getAsInt(); i++) {
                classes.add(i + "班");
            }
            return Http.ok("ok", Http.obj("depts", depts, "classes", classes));
        });
        // school_id, grade_id (1-9), class_id (class number), optional sid: the
        // signed-in teacher joins that class. data {unit_class_id, unit_name}.
        s.routes.put("/unit/region/join_class/", r -> {
            var u = s.signedIn(r);
            JsonObject sc = s.school(r.num("school_id", 0));
            if (sc == null) {
                return Http.fail("学校不存在");
            }
            int grade = r.num("grade_id", 0), cls = r.num("class_id", 0);
            boolean gradeOk = false;
            for (JsonObject d : depts(s, sc)) {
                for (JsonElement g : d.getAsJsonArray("grade_ids")) {
                    gradeOk |= g.getAsInt() == grade;
                }
            }
            if (!gradeOk) {
                return Http.fail("请选择年级");
            }
            if (cls < 1 || cls > sc.get("max_class").getAsInt()) {
                return Http.fail("请选择班级");
            }
            var un = s.unit(sc.get("school_id").getAsInt(), grade, cls);
            if (u.teaches.containsKey(un.id)) {
                return Http.fail("您已加入该班级");
            }
            u.teaches.put(un.id, r.num("sid", u.sid));
            return Http.ok("加入班级成功", Http.obj("unit_class_id", un.id, "unit_name", un.name));
        });
        // The signed-in teacher's classes by school:
        // data.school_list [{school_id, school_name, units:[{unit_name, sid, unit_class_id, grade_id, stu_num}]}].
        s.routes.put("/unit/region/class_list/", r -> {
            var u = s.signedIn(r);
            Map<Integer, JsonArray> bySchool = new LinkedHashMap<>();
            u.teaches.forEach((id, sid) -> {
                var un = s.units.get(id);
                bySchool.computeIfAbsent(un.schoolId, k -> new JsonArray()).add(Http.obj("unit_name", un.name,
                        "sid", sid, "unit_class_id", un.id, "grade_id", un.gradeId, "stu_num", un.students.size()));
            });
            JsonArray list = new JsonArray();
            bySchool.forEach((id, units) -> list.add(Http.obj("school_id", id,
                    "school_name", s.school(id).get("school_name").getAsString(), "units", units)));
            return Http.ok("ok", Http.obj("school_list", list));
        });
        // unit_id, subject_id -> data [{type, active_id, code_img, url, content, title}].
        s.routes.put("/unit/region/teacher/share/link", r -> {
            var u = s.user(r);
            var un = s.units.get(r.num("unit_id", 0));
            if (u == null || un == null || !u.teaches.containsKey(un.id)) {
                return Http.fail("您不在该班级");
            }
            String code = Integer.toString(un.id * 7919 + u.id, 36).toUpperCase();
            String link = s.url("wap/join/?code=" + code);
            s.files.put("share/qr/" + code + ".png", new Http.Raw(Http.png(qr(link)), "image/png"));
            JsonArray list = new JsonArray();
            list.add(Http.obj("type", s.shareType, "active_id", "A" + un.id, "code_img", s.url("share/qr/" + code + ".png"),
                    "url", link, "content", "邀请您加入" + s.school(un.schoolId).get("school_name").getAsString() + un.name,
                    "title", u.realName + "老师的班级邀请"));
            return Http.ok("ok", list);
        });
        s.routes.put("/unit/region/teacher/share", r -> {
            s.signedIn(r);
            s.shares++;
            return Http.ok("分享成功", null);
        });
        // ShareUtil's report of a finished share: unit_class_id, school_id, active_id, subject_id,
        // source, platform.
        s.routes.put("/share/share_out", r -> {
            s.signedIn(r);
            s.sharedSchools.add(r.p("school_id"));
            return Http.ok("ok", null);
        });
        // user_type, phone -> data [{user_id, real_name, phone, portrait}].
        s.routes.put("/user/list/", r -> {
            JsonArray list = new JsonArray();
            int type = r.num("user_type", 1);
            for (var st : s.users.values()) {
                if (st.type == type && st.phone.equals(r.p("phone"))) {
                    list.add(Http.obj("user_id", st.id, "real_name", st.realName, "phone", st.phone, "portrait", st.portrait));
                }
            }
            return Http.ok("ok", list);
        });
        // The class unit_class_id takes the student user_id.
        s.routes.put("/unit/region/stu/join/class", r -> {
            var u = s.user(r);
            var un = s.units.get(r.num("unit_class_id", 0));
            if (u == null || un == null || !u.teaches.containsKey(un.id)) {
                return Http.fail("您不在该班级");
            }
            var st = s.users.get(r.num("user_id", 0));
            if (st == null || st.type != 1) {
                return Http.fail("学生不存在");
            }
            if (!un.students.add(st.id)) {
                return Http.fail(st.realName + "已在班级中");
            }
            return Http.ok("添加成功", null);
        });
    }

    /** The stages of a school: type 1 小学, 2 初中, 0 both. */
    static List<JsonObject> depts(StubServer s, JsonObject school) {
        int type = school.get("school_type").getAsInt();
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement d : s.data.getAsJsonArray("depts")) {
            if (type == 0 || d.getAsJsonObject().get("dept_id").getAsInt() == type) {
                out.add(d.getAsJsonObject());
            }
        }
        return out;
    }

    /** A QR-like picture: 25x25 modules from the text's MD5 bits, in a white margin. */
    static BufferedImage qr(String text) {
        // The 25x25 modules are plain hash bits with no finder patterns, format data or error
        // correction, so a QR reader cannot decode the invite link from this picture, unlike a
        // real QR code.
        String h = AuthHandlers.md5(text) + AuthHandlers.md5(text + "#") + AuthHandlers.md5(text + "##");
        BufferedImage img = new BufferedImage(29 * 8, 29 * 8, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int cx = x / 8 - 2, cy = y / 8 - 2, bit = (cy * 25 + cx) % (h.length() * 4);
                boolean dark = cx >= 0 && cy >= 0 && cx < 25 && cy < 25
                        && (Character.digit(h.charAt(bit / 4), 16) >> (bit % 4) & 1) == 1;
                img.setRGB(x, y, dark ? 0x000000 : 0xFFFFFF);
            }
        }
        return img;
    }
}
