// Stand-in for the app's backend (see Backend.java): the route table (host + path) and the endpoint handlers.
package backend;

import com.google.gson.*;

import java.io.*;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.zip.*;

import static backend.Backend.*;

/** The backend's endpoints: which handler answers each host + path, and how each answer is computed. */
final class Api {
    private Api() { }

    static final String M = "api.merchant.example/merchant-app/app/", MALL = "api.merchant.example/mall-app/app/v1/",
            SHOP = "api.shop.example/shop-app/app/v1/", PF = "api.merchant-platform.example/", ACT = "api.shop.example/merchant-app/app/v1/md/supplier/SupplierActivityController/";
    static final String[] MONEY_ROW = {"memberId", "toemail", "state", "cashfee", "realName", "belongBank", "branchName", "applytime"};

    static void routes() {
        route(false, Api::captchaImage, M + "get/coderedis", "api.shop.example/shop-app/app/get/coderedis");
        route(false, Api::login, M + "v1/Amd/SupplierLogin/login");
        route(false, Api::sendSms, SHOP + "md/userReg/sendMessage");
        route(false, Api::resetPassword, SHOP + "Amd/find/password");
        route(true, Api::changePassword, M + "v1/Amd/update/supplier");
        route(false, Api::verify, PF + "merchant-service/app/v1/md/verify/supplier");
        route(true, Api::bugJournal, PF + "merchant-service/app/v1/app/Android/BugJournal");
        route(true, Api::findEdition, PF + "merchant-service/app/v1/get/edition/findEdition");
        route(true, Api::shops, M + "v1/md/SupplierLogin/login/list");
        route(true, Api::jurisdiction, M + "v1/md/SupplierLogin/jurisdiction");
        route(true, Api::pushChannel, M + "v1/md/user/add/pushmsg");
        route(true, Api::payCode, "pay.merchant.example/merchant-app/app/v1/md/SupplierLogin/payCode");
        route(false, Api::payCodeImage, "pay.merchant.example/merchant-app/app/get/payCodeImage");
        route(true, Api::withdrawInfo, "b.merchant.example/merchant-app/app/v1/md/supplier/tixian/information",
                "merchant.example/app-server/app/v1/md/supplier/tixian/information");
        route(true, Api::cashApply, "b.merchant.example/merchant-app/app/v1/md/supplier/cashApply",
                "merchant.example/app-server/app/v1/md/supplier/cashApply");
        route(true, Api::commissions, M + "v1/md/supplier/returned/money");
        route(true, Api::withdrawals, M + "v1/md/supplier/deposit/money");
        route(true, Api::serviceCharges, M + "v1/md/supplier/service/money");
        route(true, Api::transactions, "b.merchant.example/merchant-app/app/v2/md/supplier/query/transaction",
                "merchant.example/merchant-app/app/v2/md/supplier/query/transaction");
        route(true, Api::basicInfo, SHOP + "md/supplier/basic/information", MALL + "md/supplier/basic/information");
        route(true, Api::coordinates, SHOP + "md/supplier/update/longitudeAndLatitude");
        route(true, Api::infoMsg, MALL + "md/supplier/update/info/msg");
        route(true, r -> ok("", list("banks", "id", "bankName", "bankValue")), MALL + "personal/national/bank");
        route(true, Api::updateInfo, MALL + "md/supplier/update/info");
        route(true, Api::messages, M + "v1/md/getMsgList");
        route(true, r -> ok("", list("hotCities", "name", "pinyin", "code")), M + "v1/nearby/national/city");
        route(true, Api::members, M + "v1/md/supplier/member/management");
        route(true, Api::activities, PF + "mall-app/app/v1/md/supplier/activityList");
        route(true, Api::participations, PF + "mall-app/app/v1/md/supplier/activityDetailList");
        route(true, Api::exchanges, ACT + "activityPriceList");
        route(true, r -> prize(r, false), ACT + "lookActivity");   // prize code: look up
        route(true, r -> prize(r, true), ACT + "checkActivity");   // prize code: redeem
    }

    static JsonArray list(String table, String... keys) {
        JsonArray a = new JsonArray();
        for (JsonObject o : t(table)) a.add(pick(o, keys));
        return a;
    }

    // ---------------------------------------------------------------- sign-in and account

    static Object captchaImage(Req r) throws IOException {   // one store for both hosts
        String code = randomCode("23456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz", 4);
        captchas.put(r.p("memberImei"), code);
        System.out.println("CAPTCHA " + r.p("memberImei") + ": " + code);
        return Backend.captchaImage(code);
    }

    static boolean captchaOk(Req r, String key) {
        String c = captchas.get(r.p("memberImei"));
        return c != null && c.equalsIgnoreCase(r.p(key));
    }

    static Object login(Req r) {
        if (!captchaOk(r, "code")) throw fail("验证码错误");
        String name = decrypt(r.p("loginName")), pw = decrypt(r.p("passWord"));
        JsonObject a = name == null ? null : first("accounts", o -> s(o, "loginName").equals(name));
        if (a == null || pw == null || !md5(pw).equals(s(a, "passwordDigest"))) throw fail("用户名或密码错误");
        captchas.remove(r.p("memberImei"));
        String token = randomCode("0123456789abcdef", 32);
        tokens.put(s(a, "memberId"), token);
        return ok("登录成功", obj("memberId", s(a, "memberId"), "memberToken", token, "memberMobile", s(a, "mobile")));
    }

    static Object sendSms(Req r) {
        if (!captchaOk(r, "imgCode")) throw fail("图形验证码错误");
        String phone = r.p("userphone");
        if (r.p("isNotRegister").equals("0") && first("accounts", o -> s(o, "mobile").equals(phone)) == null) throw fail("该手机号未注册");
        String code = randomCode("0123456789", 6);
        sms.put(phone, code);
        System.out.println("SMS " + phone + ": " + code);
        return ok("验证码已发送", null);
    }

    static Object resetPassword(Req r) {
        String phone = r.p("userphone");
        if (!r.p("code").equals(sms.get(phone))) throw fail("短信验证码错误");
        JsonObject a = first("accounts", o -> s(o, "mobile").equals(phone));
        if (a == null) throw fail("该手机号未注册");
        a.addProperty("passwordDigest", r.p("password"));
        sms.remove(phone);
        return ok("密码重置成功", null);
    }

    static Object changePassword(Req r) {
        JsonObject a = account(r.member());
        String old = decrypt(r.p("oldPassword")), nw = decrypt(r.p("newPassword"));
        if (a == null || old == null || !md5(old).equals(s(a, "passwordDigest"))) throw fail("原密码错误");
        if (nw == null || nw.isEmpty()) throw fail("新密码有误");
        a.addProperty("passwordDigest", md5(nw));
        return ok("密码修改成功", null);
    }

    static Object verify(Req r) {   // checked on the body, "1000054" when the saved session is stale
        JsonObject a = account(r.p("memberId"));
        if (a == null || !r.p("memberToken").equals(tokens.get(s(a, "memberId"))) || !s(a, "mobile").equals(r.p("memberMobile")))
            throw new Fail("1000054", "登录已失效");
        return ok("", null);
    }

    // ---------------------------------------------------------------- app maintenance

    static Object bugJournal(Req r) throws IOException {
        if (r.files.isEmpty()) throw fail("没有日志文件");
        File dir = new File(LOG_DIR, LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + "_"
                + r.p("SupplierAppEdition").replaceAll("[^A-Za-z0-9._-]", "_"));
        dir.mkdirs();
        for (Object[] f : r.files) Files.write(new File(dir, new File((String) f[1]).getName()).toPath(), (byte[]) f[2]);
        System.out.println("[backend] stored " + r.files.size() + " log file(s) in " + dir);
        return ok("上传成功", null);
    }

    static Object findEdition(Req r) {
        JsonObject best = null;
        for (JsonObject e : where("editions", o -> s(o, "type").equals(r.p("type")) && s(o, "remark").equals(r.p("remark"))))
            if (best == null || n(e, "editionOrder") > n(best, "editionOrder")) best = e;
        if (best == null || n(best, "editionOrder") <= toInt(r.p("editionOrder"), 0)) throw fail("已是最新版本");
        JsonObject data = new JsonObject();
        for (String k : new String[]{"editionOrder", "editionContent", "editionRemark", "downloadLink", "editionTime", "forceUpdate"})
            data.addProperty(k, s(best, k));
        return ok("", data);
    }

    /** A request without a route (any method): the download link of a seeded edition answers made-up APK (zip) bytes; anything else is 404. */
    static Object download(Req r) throws IOException {
        for (JsonObject e : t("editions")) {
            URI u = URI.create(s(e, "downloadLink"));
            if (!(u.getHost() + u.getPath()).equals(r.host + r.path)) continue;
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(b)) {
                z.putNextEntry(new ZipEntry("assets/edition.txt"));
                z.write(("stand-in package of edition " + s(e, "editionRemark") + " (" + s(e, "editionOrder") + ")\n").getBytes(StandardCharsets.UTF_8));
            }
            return new Raw(200, "application/vnd.android.package-archive", b.toByteArray());
        }
        return notFound();
    }

    // ---------------------------------------------------------------- home

    static Object shops(Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject l : where("links", o -> s(o, "memberId").equals(r.member()))) {
            JsonObject shop = shop(n(l, "supplierId"));
            if (shop != null) a.add(pick(shop, "supplierId", "supplierName", "supplierNo"));
        }
        if (a.size() == 0) throw new Fail("212121", "暂无店铺");
        return ok("", a);
    }

    static Object jurisdiction(Req r) {
        JsonObject l = link(r.member(), r.i("cSupplierId")), shop = shop(r.i("cSupplierId"));
        if (l == null || shop == null) throw fail("请选择店铺");
        String month = LocalDate.now().toString().substring(0, 7);
        double turnover = sum(where("transactions", o -> n(o, "supplierId") == n(shop, "supplierId") && s(o, "time").startsWith(month)), "money");
        JsonArray items = new JsonArray();
        for (JsonElement e : l.getAsJsonArray("items")) {
            JsonObject it = pick(e.getAsJsonObject(), "name", "icon", "cChildrenId", "isClick");
            it.addProperty("icon", 0);
            items.add(it);
        }
        return ok("", obj("cIsBoss", n(l, "cIsBoss"), "supplierName", s(shop, "supplierName"), "turnover", turnover, "list", items));
    }

    static Object pushChannel(Req r) {   // its memberId is the shop id
        if (r.p("channelId").isEmpty()) throw fail("channelId为空");
        pushes.put(r.p("equipId"), obj("shop", r.p("groupid"), "equipId", r.p("equipId"), "channelId", r.p("channelId"),
                "appType", r.p("appType"), "equipType", r.p("equipType"), "depolyStatus", r.p("depolyStatus")));
        return ok("", null);
    }

    // ---------------------------------------------------------------- money screens

    static Object payCode(Req r) {
        JsonObject shop = gate(r, "cSupplierId", -1, true);
        boolean has = !s(shop, "payCode").isEmpty();
        return ok("", obj("SupplierPayCode", has ? "https://pay.merchant.example/merchant-app/app/get/payCodeImage?cSupplierId=" + n(shop, "supplierId") : "",
                "state", has ? 1 : 2));
    }

    static Object payCodeImage(Req r) throws IOException {
        JsonObject shop = shop(r.i("cSupplierId"));
        return shop == null || s(shop, "payCode").isEmpty() ? notFound() : Backend.payCodeImage(s(shop, "payCode"), s(shop, "supplierName"));
    }

    static Object withdrawInfo(Req r) {
        JsonObject shop = gate(r, "cSupplierId", -1, true), data = pick(shop, "belongBank", "realName", "toemail", "branchName");
        data.addProperty("canApply", r2(d(shop, "canApply")));
        return ok("", data);
    }

    static Object cashApply(Req r) {
        JsonObject shop = gate(r, "supplierId", 1, true);
        double fee;
        try { fee = Double.parseDouble(r.p("cashFee")); } catch (NumberFormatException e) { fee = Double.NaN; }
        if (!(fee > 0) || Double.isInfinite(fee)) throw fail("提现金额有误");
        if (fee > d(shop, "canApply")) throw fail("提现金额不能大于可提现金额");
        double balance = r2(d(shop, "canApply") - fee);
        shop.addProperty("canApply", balance);
        JsonObject w = pick(shop, "supplierId", "realName", "belongBank", "branchName", "toemail");
        w.addProperty("memberId", r.member());
        w.addProperty("applytime", now());
        w.addProperty("cashfee", r2(fee));
        w.addProperty("state", 0);
        t("withdrawals").add(w);
        return ok("提现申请已提交", new JsonPrimitive(balance));
    }

    /** A paged answer whose every row carries totals over all matching rows. */
    static JsonObject paged(Req r, List<JsonObject> rows, String timeKey, JsonObject totals, String... keys) {
        return page(r, rows, timeKey, o -> {
            JsonObject v = pick(o, keys);
            for (Map.Entry<String, JsonElement> e : totals.entrySet()) v.add(e.getKey(), e.getValue());
            return v;
        });
    }

    static Object commissions(Req r) {
        int sid = n(gate(r, "cSupplierId", -1, true), "supplierId");
        List<JsonObject> rows = where("commissions", o -> n(o, "supplierId") == sid && inRange(r, o, "applytime"));
        return paged(r, rows, "applytime", obj("totalMoneyZj", sum(rows, "cashfee")), MONEY_ROW);
    }

    static Object withdrawals(Req r) {
        int sid = n(gate(r, "cSupplierId", -1, true), "supplierId");
        List<JsonObject> rows = where("withdrawals", o -> n(o, "supplierId") == sid);
        return paged(r, rows, "applytime", obj("totalMoneyZj", sum(rows, "cashfee")), MONEY_ROW);
    }

    static Object serviceCharges(Req r) {
        JsonObject shop = gate(r, "cSupplierId", -1, true);
        List<JsonObject> rows = where("serviceCharges", o -> n(o, "supplierId") == n(shop, "supplierId") && n(o, "state") == r.i("state"));
        return paged(r, rows, "OperatorRebateRecordRebateTime", obj("supplierName", s(shop, "supplierName"),
                "totalMoneyZj", sum(rows, "OperatorRebateRecordRebateMoney")), "orderNo", "OperatorRebateRecordRebateTime",
                "toemail", "type", "totalMoney", "OperatorRebateRecordRebateMoney");
    }

    static Object transactions(Req r) {
        int sid = n(gate(r, "cSupplierId", -1, true), "supplierId");
        String today = LocalDate.now().toString(), orderNo = r.p("orderNo"), type = r.p("type");
        List<JsonObject> rows = where("transactions", o -> n(o, "supplierId") == sid && (!orderNo.isEmpty() ? s(o, "orderNo").equals(orderNo)
                : (type.equals("1") ? n(o, "type") == 1 : type.equals("2") ? n(o, "type") == 2 && s(o, "time").startsWith(today)
                : !type.equals("3") || n(o, "type") == 2 && s(o, "time").compareTo(today) < 0)
                && inRange(r, o, "time") && eq(r.p("memberMobile"), s(o, "memberName"))));
        return paged(r, rows, "time", obj("totalMoneyZj", sum(rows, "money"), "jieshuanMoneyZj", sum(rows, "jieshuanMoney")),
                "orderNo", "memberName", "status", "type", "time", "money", "rateMoney", "jieshuanMoney");
    }

    // ---------------------------------------------------------------- merchant screens

    static Object basicInfo(Req r) {   // permission only; the callers show the audit state from data.status
        JsonObject data = gate(r, "cSupplierId", -1, false).deepCopy();
        data.remove("canApply");
        data.remove("payCode");
        data.addProperty("cIsBoss", n(link(r.member(), r.i("cSupplierId")), "cIsBoss"));
        return ok("", data);
    }

    static Object coordinates(Req r) {
        JsonObject shop = gate(r, "cSupplierId", 5, true);
        double lon, lat;
        try { lon = Double.parseDouble(r.p("longitude")); lat = Double.parseDouble(r.p("latitude")); }
        catch (NumberFormatException e) { throw fail("经纬度有误"); }
        if (Double.isNaN(lon) || Double.isNaN(lat) || Double.isInfinite(lon) || Double.isInfinite(lat)) throw fail("经纬度有误");
        shop.addProperty("longitude", lon);
        shop.addProperty("latitude", lat);
        return ok("更改成功", null);
    }

    static Object infoMsg(Req r) {
        JsonObject shop = shop(r.i("supplierId"));
        if (shop == null) throw fail("店铺不存在");
        return ok("", obj("info", notice, "tell", s(shop, "cOperatorPhone")));
    }

    static Object updateInfo(Req r) {
        JsonObject shop = shop(r.i("cSupplierId"));
        if (shop == null || link(r.member(), r.i("cSupplierId")) == null) throw fail("无修改权限");
        JsonObject bank = first("banks", o -> s(o, "id").equals(r.p("newBelongBank")));
        if (bank == null || !r.p("newBranchType").matches("[01]")) throw fail("信息有误");
        shop.addProperty("contact", r.p("contact"));
        shop.addProperty("phone", r.p("phone"));
        shop.addProperty("newBelongBank", s(bank, "id"));
        shop.addProperty("belongBank", s(bank, "bankName"));
        shop.addProperty("branchType", r.i("newBranchType"));
        shop.addProperty("branchName", r.p("newBranchName"));
        shop.addProperty("realName", r.p("newRealName"));
        shop.addProperty("toemail", r.p("newToemail"));
        shop.addProperty("status", 0);
        return ok("提交成功", null);
    }

    static Object messages(Req r) {
        return page(r, where("messages", o -> n(o, "supplierId") == r.i("supplierId")), "msgTime", o -> {
            JsonObject v = pick(o, "msgRemark2", "msgRemark3", "msgRemark4", "msgRemark5", "msgType", "msgContent", "msgTime", "msgId");
            v.addProperty("msgChannelid", s(o, "supplierId"));
            return v;
        });
    }

    // ---------------------------------------------------------------- members and business

    static Object members(Req r) {   // no memberId in the body: the header's
        int sid = n(gate(r, "cSupplierId", -1, true), "supplierId");
        List<JsonObject> rows = where("members", o -> n(o, "supplierId") == sid && inRange(r, o, "updateDateTime") && eq(r.p("mobile"), s(o, "memberMobile")));
        return paged(r, rows, "updateDateTime", obj("totalMoneyZj", String.valueOf(rows.size())), "memberRealName", "updateDateTime", "memberMobile");
    }

    static Object activities(Req r) {
        return page(r, where("activities", o -> s(o, "supplierNo").equals(r.p("supplierNo"))), "startTime", o -> {
            JsonObject v = pick(o, "startTime", "endTime", "activityName", "supplierNo", "activityImg", "activityUrl", "id", "states", "involved");
            v.addProperty("activityNum", where("participations", p -> n(p, "activityId") == n(o, "id")).size());
            return v;
        });
    }

    static boolean hasPrize(JsonObject p) { return !s(p, "prizeName").isEmpty(); }

    static Object participations(Req r) {
        JsonObject act = first("activities", o -> n(o, "id") == r.i("activityId"));
        List<JsonObject> rows = act == null ? List.of()
                : where("participations", p -> n(p, "activityId") == n(act, "id") && (!r.p("type").equals("1") || hasPrize(p)));
        return page(r, rows, "createTime", o -> {
            JsonObject v = pick(o, "createTime", "prizeName", "memberName", "prizeCode", "id", "received");
            for (String k : new String[]{"activityName", "startTime", "endTime"}) v.add(k, act.get(k));
            return v;
        });
    }

    /** The activity of a participation when it belongs to shop supplierId, else null. */
    static JsonObject activityOfShop(JsonObject p, JsonObject shop) {
        return shop == null ? null : first("activities", a -> n(a, "id") == n(p, "activityId") && s(a, "supplierNo").equals(s(shop, "supplierNo")));
    }

    static Object exchanges(Req r) {
        JsonObject shop = shop(r.i("supplierId"));
        return page(r, where("participations", p -> hasPrize(p) && activityOfShop(p, shop) != null), "createTime", o -> {
            JsonObject v = pick(o, "createTime", "prizeName", "memberName", "receivedTime", "received");
            v.addProperty("id", s(o, "id"));
            v.add("activityName", activityOfShop(o, shop).get("activityName"));
            return v;
        });
    }

    static Object prize(Req r, boolean redeem) {   // look up, or redeem (once)
        JsonObject shop = shop(r.i("supplierId"));
        String code = r.p("activityNo");
        JsonObject p = code.isEmpty() ? null : first("participations", o -> s(o, "prizeCode").equals(code) && activityOfShop(o, shop) != null);
        if (p == null) throw fail("兑换码不存在");
        if (n(p, "received") == 1) throw fail("该兑换码已兑换");
        if (redeem) {
            p.addProperty("received", 1);
            p.addProperty("receivedTime", now());
            return ok("兑换成功", null);
        }
        JsonObject v = pick(p, "received", "prizeName", "createTime", "memberName", "memberMobile");
        v.add("activityName", activityOfShop(p, shop).get("activityName"));
        v.addProperty("id", s(p, "id"));
        v.addProperty("supplierId", n(shop, "supplierId"));
        return ok("", v);
    }
}
