// Stand-in for the app's server (stubs/backend): SMS codes, register, login, passwords, profile, version.
package backend;

import java.util.Map;

import static backend.Json.fail;
import static backend.Json.obj;
import static backend.Json.ok;

final class AccountApi {
    private static final long CODE_MILLIS = 10 * 60 * 1000;

    private AccountApi() {
    }

    static void register(Map<String, Main.Route> routes, Store s) {
        routes.put("/sms/reg/UA/*", r -> sms(s, r, "reg"));
        routes.put("/sms/upPwd/UA/*", r -> sms(s, r, "upPwd"));
        routes.put("/user/reg", r -> {
            String phone = phone(r.need("username", "请输入手机号"));
            String pwd = r.need("password", "请输入密码");
            if (s.usersByPhone.containsKey(phone)) {
                return fail("该手机号已注册");
            }
            checkCode(s, "reg", phone, r.p("verifyCode"));
            Store.User u = new Store.User();
            u.id = s.nextId();
            u.phone = phone;
            u.pwd = pwd;
            u.webName = "u" + phone;
            u.nick = "用户" + phone.substring(7);
            u.icon = s.img("avatar", "default");
            u.marketCode = r.p("marketCode");
            s.usersByPhone.put(phone, u);
            s.usersByWebName.put(u.webName, u);
            s.grant(u, "reg");
            return ok("注册成功，已赠送新人优惠券", null);
        });
        routes.put("/user/login", r -> {
            Store.User u = s.usersByPhone.get(r.need("phoneno", "请输入手机号"));
            if (u == null || !u.pwd.equals(r.p("password"))) {
                return fail("手机号或密码错误");
            }
            u.token = Store.randomHex(16); // ends any older session of this user
            u.sId = r.p("sId");
            System.out.println("[push] " + u.phone + " receives pushes as " + u.sId);
            return ok("登录成功", obj("webName", u.webName, "token", u.token, "iconPath", u.icon, "nickName", u.nick));
        });
        routes.put("/user/findPwd", r -> {
            String phone = phone(r.need("userName", "请输入手机号"));
            String pwd = r.need("password", "请输入密码");
            Store.User u = s.usersByPhone.get(phone);
            if (u == null) {
                return fail("该手机号未注册");
            }
            checkCode(s, "upPwd", phone, r.p("verifyCode"));
            u.pwd = pwd;
            return ok("密码已重置，请登录", null);
        });
        // Change password (ChangePwdActivity): oldPassword and the new password, both as PasswordUtils.encode sends them.
        routes.put("/user/upPwd", r -> {
            Store.User u = r.user();
            if (!u.pwd.equals(r.p("oldPassword"))) {
                return fail("原密码错误");
            }
            u.pwd = r.need("password", "请输入新密码");
            return ok("修改密码成功", null);
        });
        routes.put("/user/mod/icon", r -> {
            Store.User u = r.user();
            byte[] file = r.files.get("file");
            if (file == null || file.length == 0) {
                return fail("请选择图片");
            }
            u.icon = upload(s, file, r.fileTypes.get("file"));
            return ok(u.icon, null); // the app reads the new avatar URL from msg
        });
        routes.put("/user/mod/nickname", r -> {
            Store.User u = r.user();
            u.nick = r.need("nickname", "昵称不能为空");
            return ok("修改成功", obj("nickName", u.nick));
        });
        routes.put("/version/UA", r -> ok("", obj("version", s.version,
                "url", s.base + "/download/" + s.versionFile, "name", s.versionFile)));
        // Admin path for tests only: POST /admin/version with version (int versionCode) and optional name
        // changes the release that /version/UA announces, e.g. to make the app offer an update.
        routes.put("/admin/version", r -> {
            s.version = r.num("version", s.version);
            s.versionFile = r.p("name") == null ? "privonex-" + s.version + ".apk" : r.p("name");
            return ok("", obj("version", s.version, "name", s.versionFile));
        });
    }

    /** Stores an uploaded file and returns the URL it is served back at. */
    static String upload(Store s, byte[] bytes, String type) {
        String id = s.nextId() + (type != null && type.contains("jpeg") ? ".jpg" : ".png");
        s.uploads.put(id, bytes);
        s.uploadTypes.put(id, type != null && type.startsWith("image/") ? type : "image/png");
        return s.base + "/upload/" + id;
    }

    private static String phone(String p) {
        if (!p.matches("1\\d{10}")) {
            throw new Json.Fail("手机号格式不正确");
        }
        return p;
    }

    private static Object sms(Store s, Req r, String purpose) {
        String phone = phone(r.tail);
        boolean known = s.usersByPhone.containsKey(phone);
        if (purpose.equals("reg") && known) {
            return fail("该手机号已注册");
        }
        if (purpose.equals("upPwd") && !known) {
            return fail("该手机号未注册");
        }
        String code = Store.randomDigits(6);
        s.smsCodes.put(purpose + ":" + phone, new String[] {code, "" + (System.currentTimeMillis() + CODE_MILLIS)});
        System.out.println("[SMS gateway] " + purpose + " code for " + phone + ": " + code);
        return ok("验证码已发送", null);
    }

    /** Checks and uses up the SMS code of the phone for this purpose. */
    private static void checkCode(Store s, String purpose, String phone, String code) {
        String[] c = s.smsCodes.get(purpose + ":" + phone);
        if (c == null || Long.parseLong(c[1]) < System.currentTimeMillis() || !c[0].equals(code)) {
            throw new Json.Fail("验证码错误");
        }
        s.smsCodes.remove(purpose + ":" + phone);
    }
}
