// Part of the server stand-in (see StubServer): the API's state and its actions, held in memory.
// Every answer is computed from what the app (or the back office) sent before. All access goes
// through the instance lock, because the HTTP threads and the back office share it.
package stubserver;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.ToDoubleFunction;

/**
 * Answers the app's numbered /api actions from in-memory maps. api finds the caller by token, else
 * by session id. act handles the actions open to anyone, mine those of a signed-in user, and, past
 * a type check, those only drinkers may call. Users, logins, check codes, uploads, orders and
 * sister requests live only in this object and are lost on reset or restart. The back-office
 * methods (review, setMoney, setOrderStatus, call) change the same state under the same lock;
 * review is the only way a user becomes a drinker, and setOrderStatus the only way an order leaves
 * wait_pay.
 */
final class Backend {
    static final int PAGE_SIZE = 10;
    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final String WEEK = "一二三四五六日";
    private static final List<String> DRINKERS = Arrays.asList("1051", "1052", "1053", "1056");
    private static final List<String> SIGNED_IN = Arrays.asList("999", "1004", "1005", "1014", "1017", "1043",
            "1044", "1045", "1046", "1049", "1050", "1051", "1052", "1053", "1055", "1056", "1057", "1058", "1060");

    /** One answer of /api: success 1|0, data (text, Map or List), msg (plain; encoded on the wire). */
    static final class Reply {
        final int success;
        final Object data;
        final String msg;
        String cookie;

        Reply(int success, Object data, String msg) {
            this.success = success;
            this.data = data;
            this.msg = msg;
        }
    }

    /** An uploaded file. */
    static final class Upload {
        final String name;
        final String type;
        final byte[] bytes;

        Upload(String name, String type, byte[] bytes) {
            this.name = name;
            this.type = type;
            this.bytes = bytes;
        }
    }

    static final class User {
        final int uid;
        final String phone;
        final String pswd;
        String type = "normal";
        String nick, sex = "", desc = "", job = "", techang = "", xingge = "", jiuliang = "", avatar = "";
        int height, weight, workOn, likes, collects, approvedAt;
        double money, freeze;
        String trueName, cardNumber, city, address;
        boolean realName;
        Double lat, lon;
        final List<String> album = new ArrayList<>();
        List<String> lifePhotos = new ArrayList<>();
        Map<String, Object> certForm;
        String certStatus, certReason = "";
        Map<String, Object> day, night; // the 1053 parts, keyed as the replies show them

        User(int uid, String phone, String pswd) {
            this.uid = uid;
            this.phone = phone;
            this.pswd = pswd;
            // phone was already checked by validPhone as 11 digits, so this masks digits 3 to 6,
            // e.g. 13812345678 gives 138****5678.
            this.nick = phone.substring(0, 3) + "****" + phone.substring(7);
        }

        boolean drinker() {
            return "free_worker".equals(type);
        }

        String cityName() {
            return city != null ? city : certForm != null ? Json.str(certForm.get("s_city")) : null;
        }

        /** From the birth date in the ID card number, 0 when unknown. */
        int age() {
            String id = cardNumber;
            if (id == null || (id.length() != 18 && id.length() != 15)) {
                return 0;
            }
            // A 15-digit number holds a two-digit year at index 6, so "19" is put in front; a date
            // that cannot be parsed gives 0 through the catch.
            String birth = id.length() == 18 ? id.substring(6, 14) : "19" + id.substring(6, 12);
            try {
                LocalDate born = LocalDate.parse(birth, DateTimeFormatter.BASIC_ISO_DATE);
                return Period.between(born, LocalDate.now(ZONE)).getYears();
            } catch (RuntimeException e) {
                return 0;
            }
        }
    }

    static final class Order {
        final Map<String, Object> fields = new LinkedHashMap<>();
        final int uid;
        final int did;
        final int total;
        String status = "wait_pay";

        Order(int uid, int did, int total) {
            this.uid = uid;
            this.did = did;
            this.total = total;
        }
    }

    /** A sister request (1056): from asks to; accepted once to answers yes (1057). */
    static final class AddRequest {
        final int id, from, to;
        boolean accepted;

        AddRequest(int id, int from, int to) {
            this.id = id;
            this.from = from;
            this.to = to;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, List<String>> config = new LinkedHashMap<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, User> byPhone = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Integer> logins = new HashMap<>(); // session id or token -> uid
    private final Map<String, Upload> files = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<AddRequest> adds = new ArrayList<>();
    private final List<Map<String, Object>> cooperations = new ArrayList<>();
    private final List<Map<String, Object>> payments = new ArrayList<>();
    private int seq; // ids of files, orders and sister requests; users are numbered on their own
    volatile boolean verbose;

    Backend() {
        reset();
    }

    synchronized void reset() {
        users.clear();
        byPhone.clear();
        codes.clear();
        logins.clear();
        files.clear();
        orders.clear();
        adds.clear();
        cooperations.clear();
        payments.clear();
        seq = 0;
        // the server's settings (1000)
        config.clear();
        config.put("wine", Arrays.asList("白酒", "啤酒", "红酒", "洋酒", "黄酒"));
        config.put("tag", Arrays.asList("开朗", "温柔", "豪爽", "文静", "幽默", "知性"));
        config.put("good", Arrays.asList("划拳", "摇骰子", "劝酒", "唱歌", "跳舞", "讲段子"));
        config.put("jiuliang", Arrays.asList("半斤", "一斤", "一斤半", "两斤", "两斤以上"));
        config.put("interest", Arrays.asList("旅游", "音乐", "电影", "美食", "运动", "阅读"));
        config.put("service", Arrays.asList("商务宴请", "朋友聚会", "婚礼酒席", "生日派对", "同学聚会"));
    }

    private static Reply ok(Object data, String msg) {
        return new Reply(1, data, msg);
    }

    private static Reply fail(String msg) {
        return new Reply(0, "", msg);
    }

    private static String s(Map<String, Object> d, String key) {
        Object v = d.get(key);
        return v == null ? "" : v.toString().trim();
    }

    private static int num(Object v, int fallback) {
        try {
            return (int) Math.round(Double.parseDouble(String.valueOf(v).trim()));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static double dbl(Object v) {
        try {
            return Double.parseDouble(String.valueOf(v).trim());
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** The reply as it goes on the wire: msg URL-encoded (UTF-8). */
    static String wire(String action, Reply r) {
        int code = num(action, 0);
        String msg = URLEncoder.encode(r.msg == null ? "" : r.msg, StandardCharsets.UTF_8);
        return Json.write(map("action", code, "success", r.success, "data", r.data == null ? "" : r.data, "msg", msg));
    }

    private String newId() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private User who(String session, String token) {
        Integer uid = token == null || token.isEmpty() ? null : logins.get(token);
        if (uid == null && session != null) {
            uid = logins.get(session);
        }
        return uid == null ? null : users.get(uid);
    }

    private User drinker(Object did) {
        User u = users.get(num(did, -1));
        return u != null && u.drinker() ? u : null;
    }

    private static boolean validPhone(String phone) {
        return phone.matches("1\\d{10}");
    }

    private static boolean validIdCode(String id) {
        return id.matches("\\d{17}[\\dXx]|\\d{15}");
    }

    // ---------------------------------------------------------------- the API

    synchronized Reply api(String action, Map<String, Object> d, String session, String token, Upload file) {
        User me = who(session, token);
        Reply r = act(action, d, me, file);
        if (verbose) {
            System.out.println("[stub] " + action + " " + Json.write(d) + (me == null ? "" : " (uid " + me.uid + ")")
                    + " -> " + r.success + " " + Json.write(r.data) + " " + r.msg);
        }
        return r;
    }

    private Reply act(String action, Map<String, Object> d, User me, Upload file) {
        String phone = s(d, "phone_number");
        switch (action) {
            case "1000":
                return ok(new LinkedHashMap<>(config), "");
            case "1035":
                if (!validPhone(phone)) {
                    return fail("手机号格式不正确");
                }
                return byPhone.containsKey(phone) ? fail("该手机号已注册") : ok("", "该手机号可以注册");
            case "1001": {
                if (!validPhone(phone)) {
                    return fail("手机号格式不正确");
                }
                // Makes a 4 to 6 digit code whose first digit is 1 to 9, so it has no leading
                // zero. Here it is only stored, and printed when verbose; the back office reads it
                // with lastCode.
                int digits = 4 + random.nextInt(3);
                StringBuilder code = new StringBuilder().append(1 + random.nextInt(9));
                while (code.length() < digits) {
                    code.append(random.nextInt(10));
                }
                codes.put(phone, code.toString());
                if (verbose) {
                    System.out.println("[stub] check code for " + phone + ": " + code);
                }
                return ok("", "验证码已发送");
            }
            case "1002":
                return register(phone, s(d, "login_pswd"), s(d, "check_code"));
            case "1003": {
                User u = byPhone.get(phone);
                if (u == null || !u.pswd.equals(s(d, "login_pswd"))) {
                    return fail("手机号或密码错误");
                }
                String session = newId();
                String token = newId();
                // Both random ids point to the same uid: the token goes back in the data and the
                // session id as the cookie, and who checks the token first.
                logins.put(session, u.uid);
                logins.put(token, u.uid);
                Reply r = ok(map("token", token, "phone_number", u.phone, "user_type", u.type, "uid", u.uid), "登录成功");
                r.cookie = session;
                return r;
            }
            case "1007":
                return ok(drinkers(d, null), "");
            case "1054": {
                String words = s(d, "search_words");
                return ok(words.isEmpty() ? new ArrayList<>() : drinkers(d, words), "");
            }
            case "1038": {
                User u = me != null ? me : users.get(num(d.get("uid"), -1));
                if (u == null) {
                    return fail("请先登录");
                }
                double lat = dbl(d.get("lat")), lon = dbl(d.get("lon"));
                if (Double.isNaN(lat) || Double.isNaN(lon)) {
                    return fail("位置信息不正确");
                }
                u.lat = lat;
                u.lon = lon;
                u.address = s(d, "address");
                u.city = s(d, "city_name").isEmpty() ? u.city : s(d, "city_name");
                return ok("", "位置已更新");
            }
            case "1059":
            case "1061": {
                User dr = drinker(d.get("did"));
                if (dr == null) {
                    return fail("代喝师不存在");
                }
                return ok(action.equals("1059") ? prices(dr) : days(dr), "");
            }
            case "1047": {
                if (s(d, "hezuo_phone").isEmpty() || s(d, "hezuo_user").isEmpty()) {
                    return fail("联系人和联系电话不能为空");
                }
                Map<String, Object> form = new LinkedHashMap<>(d);
                form.put("uid", me == null ? null : me.uid);
                cooperations.add(form);
                return ok("", "提交成功");
            }
            default:
                break;
        }
        if (me == null) {
            return SIGNED_IN.contains(action) ? fail("请先登录") : fail("未知的请求");
        }
        return mine(action, d, me, file);
    }

    private Reply register(String phone, String pswd, String code) {
        if (!validPhone(phone)) {
            return fail("手机号格式不正确");
        }
        if (byPhone.containsKey(phone)) {
            return fail("该手机号已注册");
        }
        if (pswd.isEmpty()) {
            return fail("密码不能为空");
        }
        if (code.isEmpty() || !code.equals(codes.get(phone))) {
            return fail("验证码错误");
        }
        codes.remove(phone);
        User u = addUser(phone, pswd);
        return ok(map("uid", u.uid, "phone_number", phone), "注册成功");
    }

    private User addUser(String phone, String pswd) {
        // Users are only removed by reset, so size + 1 is the next unused uid.
        User u = new User(users.size() + 1, phone, pswd);
        users.put(u.uid, u);
        byPhone.put(phone, u);
        return u;
    }

    /** The actions of a signed-in user. */
    private Reply mine(String action, Map<String, Object> d, User me, Upload file) {
        switch (action) {
            case "1014":
                return ok(map("wait_pay", count(me.uid, -1, "wait_pay"), "in_process", count(me.uid, -1, "in_process"),
                        "wait_discus", count(me.uid, -1, "wait_discus"), "photo_total", me.album.size(),
                        "myhot_total", count(me.uid, -1, null), "hot_level", hot(me), "avatar_src", me.avatar,
                        "nick_name", me.nick, "user_sex", me.sex, "user_age", me.age(), "user_height", me.height,
                        "user_weight", me.weight, "user_desc", me.desc, "user_type", me.type), "");
            case "1017":
                return ok(map("money", String.format(Locale.US, "%.2f", me.money),
                        "freeze_money", String.format(Locale.US, "%.2f", me.freeze)), "");
            case "1004": {
                String name = s(d, "true_name"), card = s(d, "card_number");
                if (name.isEmpty() || !validIdCode(card)) {
                    return fail(name.isEmpty() ? "姓名不能为空" : "身份证号格式不正确");
                }
                me.trueName = name;
                me.cardNumber = card;
                me.realName = true;
                return ok("", "实名认证成功");
            }
            case "1049": {
                Map<String, Object> m = map("has_done", me.realName || me.certStatus != null ? 1 : 0,
                        "check_status", me.certStatus);
                if (me.trueName != null) {
                    m.put("true_name", me.trueName);
                    m.put("card_number", me.cardNumber);
                }
                return ok(m, "reback".equals(me.certStatus) ? me.certReason : "");
            }
            case "1005":
                return certify(d, me);
            case "999": {
                if (file == null || file.bytes.length == 0) {
                    return fail("请选择要上传的文件");
                }
                String name = file.name == null ? "" : file.name.toLowerCase(Locale.ROOT);
                String ext = name.matches(".*\\.(jpg|jpeg|png|gif|webp)") ? name.substring(name.lastIndexOf('.'))
                        : file.type != null && file.type.contains("png") ? ".png" : ".jpg";
                // The path is only a key into files, which file(path) serves; seq keeps it unique
                // and the random part only makes it harder to guess.
                String path = "/uploads/" + (++seq) + "_" + newId().substring(0, 8) + ext;
                files.put(path, file);
                return ok(path, "上传成功");
            }
            case "1043":
                if (s(d, "avatar_src").isEmpty()) {
                    return fail("头像不能为空");
                }
                me.avatar = s(d, "avatar_src");
                return ok("", "头像修改成功");
            case "1044":
            case "1045": {
                List<String> photos = Json.strings(d.get("photos"));
                if (photos == null || photos.isEmpty()) {
                    return fail("请选择照片");
                }
                int changed = 0;
                for (String p : photos) {
                    // For 1044, contains is tested before add, so a photo that is already there is
                    // neither added again nor counted; for 1045 only photos that were present
                    // count.
                    if (action.equals("1044") ? !me.album.contains(p) && me.album.add(p) : me.album.remove(p)) {
                        changed++;
                    }
                }
                if (action.equals("1044")) {
                    return ok(new ArrayList<>(me.album), "添加成功");
                }
                return changed == 0 ? fail("照片不存在") : ok("", "删除成功");
            }
            case "1050":
                return ok(new ArrayList<>(me.album), "");
            case "1046": {
                int height = num(d.get("user_height"), -1), weight = num(d.get("user_weight"), -1);
                if (s(d, "nick_name").isEmpty() || height < 0 || weight < 0) {
                    return fail(s(d, "nick_name").isEmpty() ? "昵称不能为空" : "身高或体重不正确");
                }
                me.nick = s(d, "nick_name");
                me.sex = s(d, "user_sex");
                me.height = height;
                me.weight = weight;
                me.desc = s(d, "user_desc");
                me.job = s(d, "user_job");
                me.techang = s(d, "user_techang");
                me.xingge = s(d, "user_xingge");
                me.jiuliang = s(d, "user_jiuliang");
                return ok("", "修改成功");
            }
            case "1060":
                return order(d, me);
            case "1055":
                return ok(sisters(me), "");
            case "1057": {
                AddRequest a = null;
                for (AddRequest x : adds) {
                    if (x.id == num(d.get("add_id"), -1) && x.to == me.uid && !x.accepted) {
                        a = x;
                    }
                }
                if (a == null) {
                    return fail("申请不存在");
                }
                boolean yes = s(d, "operate").equals("Y");
                if (yes) {
                    a.accepted = true;
                } else {
                    adds.remove(a);
                }
                return ok("", yes ? "已同意" : "已拒绝");
            }
            case "1058": {
                AddRequest a = sisterhood(me.uid, num(d.get("did"), -1));
                if (a == null || !a.accepted) {
                    return fail("对方不是你的小姐妹");
                }
                adds.remove(a);
                return ok("", "删除成功");
            }
            default:
                break;
        }
        if (!me.drinker()) {
            return DRINKERS.contains(action) ? fail("您还不是代喝师") : fail("未知的请求");
        }
        switch (action) {
            case "1051": {
                List<Object> list = new ArrayList<>();
                for (User u : sisterUsers(me)) {
                    list.add(map("uid", "" + u.uid, "avatar_src", u.avatar));
                }
                return ok(map("work_on", me.workOn, "wait_pay", count(-1, me.uid, "wait_pay"),
                        "in_process", count(-1, me.uid, "in_process"), "wait_discus", count(-1, me.uid, "wait_discus"),
                        "sisters", list), "");
            }
            case "1052": {
                String on = s(d, "is_workon");
                if (!on.equals("0") && !on.equals("1")) {
                    return fail("状态不正确");
                }
                me.workOn = Integer.parseInt(on);
                return ok("", on.equals("1") ? "可接单" : "休息中");
            }
            case "1053":
                if (s(d, "operate").equals("R")) {
                    return ok(prices(me), "");
                }
                return s(d, "operate").equals("W") ? savePrices(d, me) : fail("参数错误");
            case "1056": {
                User to = drinker(d.get("did"));
                if (to == null || to == me) {
                    return fail(to == null ? "代喝师不存在" : "不能添加自己");
                }
                AddRequest a = sisterhood(me.uid, to.uid);
                if (a != null) {
                    return fail(a.accepted ? "你们已经是小姐妹了" : a.from == me.uid ? "已发送过申请" : "对方已向你发出申请");
                }
                adds.add(new AddRequest(++seq, me.uid, to.uid));
                return ok("", "申请已发送");
            }
            default:
                return fail("未知的请求");
        }
    }

    private Reply certify(Map<String, Object> d, User me) {
        if (me.drinker()) {
            return fail("您已经是代喝师");
        }
        if ("pending".equals(me.certStatus)) {
            return fail("认证资料正在审核中");
        }
        List<String> photos = Json.strings(d.get("photos"));
        for (String key : new String[]{"s_name", "s_idcode", "s_sex", "pic_front_src", "pic_back_src"}) {
            if (s(d, key).isEmpty()) {
                return fail("认证资料不完整: " + key);
            }
        }
        if (!validIdCode(s(d, "s_idcode"))) {
            return fail("身份证号格式不正确");
        }
        if (photos == null || photos.size() < 6) {
            return fail("请上传不少于6张个人生活照");
        }
        me.certForm = new LinkedHashMap<>(d);
        me.certStatus = "pending";
        me.certReason = "";
        me.trueName = s(d, "s_name");
        me.cardNumber = s(d, "s_idcode");
        me.sex = s(d, "s_sex");
        me.lifePhotos = photos;
        return ok("认证资料已提交，请等待审核", "");
    }

    private Reply savePrices(Map<String, Object> d, User me) {
        Map<String, Object> day = part(d, "d_", me.day), night = part(d, "n_", me.night);
        if (day == null || night == null) {
            return fail("价格资料不完整");
        }
        me.day = day;
        me.night = night;
        return ok("", "保存成功");
    }

    /** One part of the day from a 1053 write: time [start, end], hours, price, period, open status. */
    private static Map<String, Object> part(Map<String, Object> d, String p, Map<String, Object> old) {
        List<String> time = Json.strings(d.get(p + "time"));
        int hours = num(d.get(p + "hours"), -1), price = num(d.get(p + "price"), -1);
        String open = s(d, p + "open_status");
        if (time == null || time.size() != 2 || !time.get(0).matches("\\d\\d:\\d\\d") || !time.get(1).matches("\\d\\d:\\d\\d")
                || hours <= 0 || price < 0 || !(open.equals("0") || open.equals("1"))) {
            return null;
        }
        List<String> period = Json.strings(d.get(p + "period"));
        if (period == null) { // the screen leaves it out when it was not chosen again
            // When no new period is sent, the old part's period is carried over, or an empty one
            // when there is no old part.
            period = old == null ? new ArrayList<>() : Json.strings(old.get(p + "period"));
        }
        return map(p + "hours", hours, p + "open_status", Integer.parseInt(open), p + "price", price,
                p + "time", time, p + "period", period);
    }

    private static Map<String, Object> prices(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        if (u.day != null) {
            m.put("daytime_price", u.day);
            m.put("night_price", u.night);
        }
        return m;
    }

    /** Whether a part of the day is open on a date: open status 1 and the weekday in its period. */
    private static boolean on(Map<String, Object> part, String p, LocalDate date) {
        if (part == null || num(part.get(p + "open_status"), 0) != 1) {
            return false;
        }
        int dow = date.getDayOfWeek().getValue();
        String name = String.valueOf(WEEK.charAt(dow - 1));
        for (String x : Json.strings(part.get(p + "period"))) {
            x = x.trim();
            // A period entry matches by its weekday character (Wednesday is 3, WEEK char "三", so
            // "周三" matches) or by the number 1 to 7; Sunday also matches an entry ending in 天 or
            // the entry "0".
            if (x.endsWith(name) || x.equals("" + dow) || (dow == 7 && (x.endsWith("天") || x.equals("0")))) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, Object> days(User dr) {
        Map<String, Object> m = new LinkedHashMap<>();
        String[] keys = {"today", "tomorrow", "after_tomorrow"};
        LocalDate today = LocalDate.now(ZONE);
        for (int i = 0; i < 3; i++) {
            LocalDate date = today.plusDays(i);
            m.put(keys[i], map("val", date.toString(), "day_on", on(dr.day, "d_", date) ? 1 : 0,
                    "night_on", on(dr.night, "n_", date) ? 1 : 0));
        }
        return m;
    }

    private Reply order(Map<String, Object> d, User me) {
        User dr = drinker(d.get("did"));
        if (dr == null || dr == me) {
            return fail(dr == null ? "代喝师不存在" : "不能预约自己");
        }
        String dayType = s(d, "day_type");
        if (!dayType.equals("daytime") && !dayType.equals("night")) {
            return fail("请选择白天服务或晚上服务");
        }
        boolean daytime = dayType.equals("daytime");
        LocalDate date;
        try {
            date = LocalDate.parse(s(d, "s_date"));
        } catch (RuntimeException e) {
            return fail("日期不正确");
        }
        LocalDate today = LocalDate.now(ZONE);
        // Only today and the next two days, counted in ZONE, can be booked.
        if (date.isBefore(today) || date.isAfter(today.plusDays(2))) {
            return fail("只能预约三天内的服务");
        }
        if (!on(daytime ? dr.day : dr.night, daytime ? "d_" : "n_", date)) {
            return fail("该代喝师" + date + (daytime ? "白天" : "晚上") + "未开启服务");
        }
        for (String key : new String[]{"service", "service_time", "service_area", "s_address"}) {
            if (s(d, key).isEmpty()) {
                return fail("预约资料不完整: " + key);
            }
        }
        // The total is the chosen part's price; no payment is taken, and the order stays in
        // wait_pay until the back office calls setOrderStatus.
        int total = num((daytime ? dr.day : dr.night).get(daytime ? "d_price" : "n_price"), 0);
        Order o = new Order(me.uid, dr.uid, total);
        int id = ++seq;
        // DH, then today's date as eight digits, then the id padded to six digits, e.g. id 7 ends
        // in 000007.
        String number = "DH" + today.format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%06d", id);
        o.fields.put("order_id", "" + id);
        o.fields.put("order_number", number);
        o.fields.put("total_price", "" + total);
        for (String key : new String[]{"did", "service", "s_date", "day_type", "service_time", "service_area",
                "s_address", "other_msg"}) {
            o.fields.put(key, s(d, key));
        }
        orders.add(o);
        return ok(map("order_id", "" + id, "order_number", number, "total_price", "" + total), "预约成功");
    }

    /** Orders placed by uid (or -1) and received by did (or -1), in a status (null: any). */
    private int count(int uid, int did, String status) {
        int n = 0;
        for (Order o : orders) {
            if ((uid < 0 || o.uid == uid) && (did < 0 || o.did == did) && (status == null || status.equals(o.status))) {
                n++;
            }
        }
        return n;
    }

    /** A drinker's heat: likes and collections of their page plus the orders they received. */
    private int hot(User u) {
        return u.likes + u.collects + count(-1, u.uid, null);
    }

    // ---------------------------------------------------------------- drinker lists (1007, 1054)

    private List<Object> drinkers(Map<String, Object> d, String words) {
        double myLat = dbl(d.get("my_lat")), myLon = dbl(d.get("my_lon"));
        String city = words == null ? s(d, "city") : "";
        String order = words == null ? s(d, "orderby") : "hot";
        @SuppressWarnings("unchecked")
        Map<String, Object> where = d.get("where") instanceof Map ? (Map<String, Object>) d.get("where")
                : Collections.<String, Object>emptyMap();
        Map<User, Double> distance = new HashMap<>();
        List<User> found = new ArrayList<>();
        for (User u : users.values()) {
            if (!u.drinker() || (!city.isEmpty() && !sameCity(u.cityName(), city))
                    || (words != null && !u.nick.toLowerCase(Locale.ROOT).contains(words.toLowerCase(Locale.ROOT)))
                    || (order.equals("free") && u.workOn != 1) || !matches(u, where)) {
                continue;
            }
            found.add(u);
            // from the position the app sent to the drinker's last reported one (0,0 until she reports one)
            distance.put(u, km(myLat, myLon, u.lat == null ? 0 : u.lat, u.lon == null ? 0 : u.lon));
        }
        ToDoubleFunction<User> key;
        switch (order) {
            case "distance":
            case "free":
                key = distance::get;
                break;
            case "jl":
                // Negated index in the configured jiuliang list, so larger amounts come first; a
                // value that is not in the list gives index -1, i.e. key 1, and sorts after every
                // listed one.
                key = u -> -config.get("jiuliang").indexOf(u.jiuliang);
                break;
            case "fav":
                key = u -> -u.likes;
                break;
            case "new":
                key = u -> -u.approvedAt;
                break;
            default:
                key = u -> -hot(u);
        }
        // Equal keys are ordered by uid, which keeps the pages stable between calls.
        found.sort(Comparator.comparingDouble(key).thenComparingInt(u -> u.uid));
        int page = Math.max(1, num(d.get("page"), 1));
        List<Object> rows = new ArrayList<>();
        // Page 2 takes the found indexes 10 to 19; a page past the end gives an empty list.
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(page * PAGE_SIZE, found.size()); i++) {
            User u = found.get(i);
            rows.add(map("nick_name", u.nick, "avatar_src", u.avatar,
                    "distance", String.format(Locale.US, "%.2f", distance.get(u)), "hot_level", "" + hot(u),
                    "jiuliang", u.jiuliang, "age", "" + u.age(), "live_msg", u.desc, "fav_level", "" + u.likes,
                    "did", "" + u.uid, "user_sex", u.sex, "xingge", u.xingge, "is_workon", "" + u.workOn));
        }
        return rows;
    }

    private static boolean sameCity(String a, String b) {
        return a != null && a.replaceAll("市$", "").equals(b.replaceAll("市$", ""));
    }

    private static boolean matches(User u, Map<String, Object> where) {
        String sex = s(where, "sex"), xingge = s(where, "xingge"), shanchang = s(where, "shanchang");
        if ((!sex.isEmpty() && !sex.equals(u.sex)) || (!xingge.isEmpty() && !xingge.equals(u.xingge))
                || !within(u.age(), where, "age_") || !within(u.height, where, "height_")
                || !within(u.weight, where, "weight_")) {
            return false;
        }
        if (shanchang.isEmpty()) {
            return true;
        }
        List<String> mine = Arrays.asList(u.techang.split("[,，\\s]+"));
        for (String want : shanchang.split("[,，\\s]+")) {
            if (!want.isEmpty() && mine.contains(want)) {
                return true;
            }
        }
        return false;
    }

    private static boolean within(int v, Map<String, Object> where, String p) {
        // A missing or non-numeric bound falls back to the int extremes, so that side of the range
        // is open.
        return v >= num(where.get(p + "start"), Integer.MIN_VALUE) && v <= num(where.get(p + "end"), Integer.MAX_VALUE);
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---------------------------------------------------------------- sisters (1055-1058)

    private AddRequest sisterhood(int a, int b) {
        for (AddRequest x : adds) {
            if ((x.from == a && x.to == b) || (x.from == b && x.to == a)) {
                return x;
            }
        }
        return null;
    }

    private List<User> sisterUsers(User me) {
        List<User> list = new ArrayList<>();
        for (AddRequest x : adds) {
            if (x.accepted && (x.from == me.uid || x.to == me.uid)) {
                list.add(users.get(x.from == me.uid ? x.to : x.from));
            }
        }
        return list;
    }

    private static Map<String, Object> card(User u) {
        return map("uid", "" + u.uid, "login_nickname", u.nick, "login_avtar", u.avatar, "person_desc", u.desc);
    }

    private Map<String, Object> sisters(User me) {
        List<Object> sisters = new ArrayList<>(), addMe = new ArrayList<>(), myAdd = new ArrayList<>();
        for (User u : sisterUsers(me)) {
            Map<String, Object> c = card(u);
            c.put("did", "" + u.uid);
            sisters.add(c);
        }
        for (AddRequest x : adds) {
            if (!x.accepted && x.to == me.uid) {
                Map<String, Object> c = card(users.get(x.from));
                c.put("add_id", "" + x.id);
                addMe.add(c);
            } else if (!x.accepted && x.from == me.uid) {
                Map<String, Object> c = card(users.get(x.to));
                c.put("did", "" + x.to);
                myAdd.add(c);
            }
        }
        return map("sisters", sisters, "add_me", addMe, "my_add", myAdd);
    }

    // ---------------------------------------------------------------- pages and files

    synchronized Upload file(String path) {
        return files.get(path);
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String partText(Map<String, Object> part, String p, String label) {
        if (part == null || num(part.get(p + "open_status"), 0) != 1) {
            return "<p>" + label + ": 未开启</p>";
        }
        List<String> time = Json.strings(part.get(p + "time"));
        return "<p>" + label + ": " + esc(time.get(0) + "-" + time.get(1)) + " ￥" + part.get(p + "price") + "/"
                + part.get(p + "hours") + "小时 (周 " + esc(String.join(" ", Json.strings(part.get(p + "period")))) + ")</p>";
    }

    /** The drinker's page shown in InfoDetailActivity (GET /api/Daihe), null when there is no such drinker. */
    synchronized String daihePage(String did, String distance) {
        User u = drinker(did);
        if (u == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>")
                .append(esc(u.nick)).append("</title></head><body>");
        if (!u.avatar.isEmpty()) {
            sb.append("<img class=\"avatar\" src=\"").append(esc(u.avatar)).append("\" width=\"96\">");
        }
        String sex = u.sex.equals("male") ? "男" : u.sex.equals("female") ? "女" : "";
        sb.append("<h2>").append(esc(u.nick)).append("</h2>")
                .append("<p>").append(sex).append(" ").append(u.age()).append("岁 ").append(u.height).append("cm ")
                .append(u.weight).append("kg</p>")
                .append("<p>距离 ").append(esc(distance == null || distance.isEmpty() ? "未知" : distance + "km"))
                .append(" 热度 ").append(hot(u)).append(" 颜值 ").append(u.likes).append("</p>")
                .append("<p>酒量 ").append(esc(u.jiuliang)).append(" 性格 ").append(esc(u.xingge))
                .append(" 擅长 ").append(esc(u.techang)).append("</p>")
                .append("<p>").append(esc(u.desc)).append("</p>")
                .append(partText(u.day, "d_", "白天")).append(partText(u.night, "n_", "晚上"))
                .append("<div>");
        for (String photo : u.lifePhotos) {
            sb.append("<img src=\"").append(esc(photo)).append("\" width=\"120\">");
        }
        String q = "/?did=" + u.uid;
        return sb.append("</div><p>")
                .append("<a href=\"https://dianzan.placeholder-app.example").append(q).append("\">点赞</a> ")
                .append("<a href=\"https://soucang.placeholder-app.example").append(q).append("\">收藏</a> ")
                .append("<a href=\"https://fenxiang.placeholder-app.example").append(q).append("\">分享</a>")
                .append("</p></body></html>").toString();
    }

    /** The like, collect and share links of that page, should a browser follow them. */
    synchronized String linkPage(String kind, String did) {
        User u = drinker(did);
        if (u == null) {
            return null;
        }
        String text;
        if (kind.equals("dianzan")) {
            u.likes++;
            text = "已点赞 " + esc(u.nick) + " (" + u.likes + ")";
        } else if (kind.equals("soucang")) {
            u.collects++;
            text = "已收藏 " + esc(u.nick);
        } else {
            text = "分享 " + esc(u.nick) + ": <img src=\"http://www.app.example/api/qr\">";
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><p>" + text + "</p></body></html>";
    }

    // ---------------------------------------------------------------- back office

    private User user(String phone) {
        User u = byPhone.get(phone);
        if (u == null) {
            throw new IllegalArgumentException("no user with phone " + phone);
        }
        return u;
    }

    synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    synchronized boolean review(String phone, boolean approve, String reason) {
        User u = user(phone);
        if (!"pending".equals(u.certStatus)) {
            return false;
        }
        u.certStatus = approve ? "success" : "reback";
        u.certReason = approve ? "" : reason == null ? "" : reason;
        if (approve) {
            u.type = "free_worker";
            u.workOn = 1;
            // approvedAt is taken from seq, so the "new" sort shows the most recently approved
            // drinker first.
            u.approvedAt = ++seq;
        }
        return true;
    }

    synchronized int createUser(String phone, String password) {
        if (!validPhone(phone) || byPhone.containsKey(phone) || password == null || password.isEmpty()) {
            throw new IllegalArgumentException("cannot create user " + phone);
        }
        return addUser(phone, password).uid;
    }

    /** Runs one API action as the user with that phone (signed in), or anonymously for null. */
    synchronized String call(String phone, String action, String data) {
        String session = null;
        if (phone != null) {
            session = newId();
            // The session is temporary and is removed in the finally block, even when the action
            // throws.
            logins.put(session, user(phone).uid);
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> d = data == null || data.isEmpty() ? new LinkedHashMap<>() : (Map<String, Object>) Json.parse(data);
        try {
            return wire(action, api(action, d, session, null, null));
        } finally {
            logins.remove(session);
        }
    }

    /** Wallet balance, and the locked balance unless freeze is null. */
    synchronized void setMoney(String phone, double money, Double freeze) {
        User u = user(phone);
        u.money = money;
        u.freeze = freeze == null ? u.freeze : freeze;
    }

    synchronized void setOrderStatus(String orderNumber, String status) {
        for (Order o : orders) {
            if (o.fields.get("order_number").equals(orderNumber)) {
                o.status = status;
                return;
            }
        }
        throw new IllegalArgumentException("no order " + orderNumber);
    }

    synchronized String orders() {
        List<Object> list = new ArrayList<>();
        for (Order o : orders) {
            Map<String, Object> m = new LinkedHashMap<>(o.fields);
            m.put("uid", o.uid);
            m.put("status", o.status);
            list.add(m);
        }
        return Json.write(list);
    }

    synchronized String userJson(String phone) {
        User u = user(phone);
        return Json.write(map("uid", u.uid, "phone_number", u.phone, "user_type", u.type, "nick_name", u.nick,
                "user_sex", u.sex, "age", u.age(), "user_height", u.height, "user_weight", u.weight,
                "user_desc", u.desc, "user_job", u.job, "user_techang", u.techang, "user_xingge", u.xingge,
                "user_jiuliang", u.jiuliang, "avatar_src", u.avatar, "album", u.album, "life_photos", u.lifePhotos,
                "money", u.money, "freeze_money", u.freeze, "true_name", u.trueName, "card_number", u.cardNumber,
                "check_status", u.certStatus, "check_reason", u.certReason, "cert_form", u.certForm,
                "work_on", u.workOn, "lat", u.lat, "lon", u.lon, "address", u.address, "city", u.cityName(),
                "likes", u.likes, "collects", u.collects, "hot_level", hot(u),
                "daytime_price", u.day, "night_price", u.night));
    }

    synchronized String cooperations() {
        return Json.write(cooperations);
    }

    /**
     * Nothing in api adds to payments; only this back-office call does.
     */
    synchronized void recordPayment(Map<String, Object> payment) {
        payments.add(payment);
    }

    synchronized String payments() {
        return Json.write(payments);
    }
}
