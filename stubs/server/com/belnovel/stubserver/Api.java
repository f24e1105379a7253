/*
 * Stand-in for the app's backend: the endpoints of the app's four Retrofit ApiService interfaces,
 * each working on the in-memory State and answering the data fields of the v2 envelope.
 */
package com.belnovel.stubserver;

import static com.belnovel.stubserver.State.num;
import static com.belnovel.stubserver.State.str;

import com.belnovel.stubserver.State.Cell;
import com.belnovel.stubserver.State.Income;
import com.belnovel.stubserver.State.Order;
import com.belnovel.stubserver.State.RoomModel;
import com.belnovel.stubserver.State.Unit;
import com.belnovel.stubserver.State.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Routes each POST path to a handler: paths in the open map run for anyone, paths in the auth map
 * need a token that State.tokens knows, and an unknown path gives null. call builds a Req from the
 * body, the token (for svr/user/fxauth/ paths a non-empty userToken in the body replaces it), the
 * version parsed from the header JSON and the base URL. It then stamps resultCode 0 and a default
 * message on the handler's object, or turns a thrown Fail into an envelope with that Fail's code
 * and message. Handlers read and change the shared in-memory State: users, tokens, SMS codes,
 * orders, room-model day cells, incomes and trace records. Order, room and income handlers act
 * only on rows whose owner is the caller. The three order handlers first cancel orders still
 * awaiting confirmation a day after booking, the order and income lists are cut into pages by
 * page, and download serves a generated placeholder APK or a zip built from one folder under
 * h5Dir.
 */
final class Api {

    static final long TOKEN_INVALID = 15030003;
    static final long FAILED = 1;
    static final long DISABLED = -30;

    /** A business error: answered as its code and message. */
    static final class Fail extends RuntimeException {
        final long code;

        Fail(long code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One call: the parsed body, the caller's user (null without a live token) and request facts. */
    static final class Req {
        JsonObject body;
        User user;
        String token;
        String clientVersion;
        String base;
    }

    interface Handler {
        JsonObject run(Req r);
    }

    private final State s;
    private final File h5Dir;
    private final Map<String, Handler> open = new HashMap<>();
    private final Map<String, Handler> auth = new HashMap<>();

    Api(State state, File h5Dir) {
        this.s = state;
        this.h5Dir = h5Dir;
        open.put("svr/fx/client/doClientRegister/1", this::register);
        open.put("svr/fx/client/isVersionUpdate/1", this::versionUpdate);
        open.put("svr/fx/client/searchHybirdUpdate/1", this::channels);
        open.put("api/user/unified/login", this::login);
        open.put("api/main/message/sendValidationCode/0", this::sendCode);
        open.put("api/user/auth/resetPassword", this::resetPassword);
        open.put("svr/main/system/uploadClientTraceLog/0", this::traceLog);
        open.put("svr/main/system/uploadClientTraceScene/0", this::traceScene);
        auth.put("svr/user/fxauth/searchListGroupFunctions", this::groupFunctions);
        auth.put("svr/user/fxauth/delOperatorCache", r -> new JsonObject());
        auth.put("api/user/auth/refreshUserToken", r -> new JsonObject());
        auth.put("api/user/auth/logout", this::logout);
        auth.put("svr/user/operator/unifiedResetPassword", this::changePassword);
        auth.put("api/user/auth/verifyMobile", this::verifyMobile);
        auth.put("api/user/auth/updateMobilephone", this::updateMobile);
        auth.put("api/dcorder/order/searchListOwnerDcOrder/0", this::orderList);
        auth.put("api/dcorder/order/searchDetailOwnerDcOrder/0", this::orderDetail);
        auth.put("api/dcorder/order/confirmOwnerOrderRoom/0", this::confirmOrder);
        auth.put("api/dcproduct/unit/searchListOwnerRM/0", this::roomModels);
        auth.put("api/dcproduct/roommodel/searchListRMCalendar/0", this::calendar);
        auth.put("api/dcproduct/roommodel/searchDetailRMInfo/0", this::roomModelDetail);
        auth.put("api/dcproduct/unit/modifyOwnerRMBasePriceStock/0", this::setBase);
        auth.put("api/dcproduct/unit/modifyOwnerRMStock/0", this::setStock);
        auth.put("api/dcproduct/unit/modifyOwnerRMPrice/0", this::setPrice);
        auth.put("api/merchant/income/searchDCMonthIncomeListByOId", this::incomeMonths);
        auth.put("api/merchant/income/searchDCIncomeListByOId", this::incomeEntries);
    }

    /** Answers one POST: the flat body with resultCode and resultMessage, or null for an unknown path. */
    JsonObject call(String path, JsonObject body, String token, String header, String base) {
        Handler h = open.get(path);
        boolean needsToken = h == null;
        if (needsToken) h = auth.get(path);
        if (h == null) return null;
        if (path.startsWith("svr/user/fxauth/") && !str(body, "userToken").isEmpty()) token = str(body, "userToken");
        Req r = new Req();
        r.body = body;
        r.token = token == null ? "" : token;
        r.user = s.tokens.get(r.token);
        r.clientVersion = clientVersion(header);
        r.base = base;
        if (needsToken && r.user == null) return envelope(TOKEN_INVALID, "登录已失效，请重新登录");
        try {
            JsonObject out = h.run(r);
            if (!out.has("resultMessage")) out.addProperty("resultMessage", "成功");
            out.addProperty("resultCode", 0);
            return out;
        } catch (Fail f) {
            return envelope(f.code, f.getMessage());
        }
    }

    static JsonObject envelope(long code, String message) {
        return obj("resultCode", code, "resultMessage", message);
    }

    // ---- client, version, H5 channels

    private JsonObject register(Req r) {
        String id = "stub" + (s.clients.size() + 1) + Long.toHexString(System.nanoTime() & 0xffffff);
        s.clients.put(id, r.body);
        return obj("clientId", id);
    }

    private JsonObject versionUpdate(Req r) {
        String latest = str(s.appVersion, "version");
        JsonObject v = obj("appCode", "DCPMS-Android", "version", latest, "title", "", "intro", "",
                "downloadUrl", "", "packageSize", "", "needUpdate", "0");
        if (compareVersions(latest, r.clientVersion) > 0) {
            v.addProperty("title", str(s.appVersion, "title"));
            v.addProperty("intro", str(s.appVersion, "intro"));
            v.addProperty("downloadUrl", r.base + "/download/app/DCPMS-" + latest + ".apk");
            v.addProperty("packageSize", String.format(java.util.Locale.ROOT, "%.1fKB", apk().length / 1024.0));
            v.addProperty("needUpdate", s.appVersion.get("force").getAsBoolean() ? "1" : "0");
        }
        return v;
    }

    private JsonObject channels(Req r) {
        JsonArray list = new JsonArray();
        File[] dirs = h5Dir.listFiles(File::isDirectory);
        if (dirs != null) {
            Arrays.sort(dirs);
            for (File d : dirs) {
                list.add(obj("name", d.getName(), "version", str(s.h5, "version"), "rule", str(s.h5, "rule"),
                        "isFull", str(s.h5, "isFull"), "downloadUrl", r.base + "/download/h5/" + d.getName() + ".zip"));
            }
        }
        return obj("updateChannelList", list);
    }

    /** A plain GET below /download/: app/<name>.apk or h5/<channel>.zip; null when there is no such file. */
    byte[] download(String path) throws IOException {
        if (path.matches("app/[\\w.-]+\\.apk")) return apk();
        if (path.matches("h5/[\\w-]+\\.zip")) {
            File dir = new File(h5Dir, path.substring(3, path.length() - 4));
            return dir.isDirectory() ? zip(dir) : null;
        }
        return null;
    }

    /** A placeholder APK (a zip with one text entry) for the newest version. */
    private byte[] apk() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("stub.txt"));
                zip.write(("Stand-in APK of version " + str(s.appVersion, "version") + " from the stub backend\n").getBytes(StandardCharsets.UTF_8));
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The folder's files at the zip's root, read now. */
    private static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addFiles(zip, dir, "");
        }
        return bytes.toByteArray();
    }

    private static void addFiles(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) return;
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                addFiles(zip, f, prefix + f.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
    }

    // ---- user, auth, SMS

    private JsonObject login(Req r) {
        JsonObject b = r.body;
        long type = num(b, "loginType");
        User u;
        if (type == 2) {
            u = s.user(str(b, "mobilePhone"));
            if (u == null) throw new Fail(FAILED, "该手机号未注册");
            useCode(str(b, "mobilePhone"), str(b, "validationCode"));
        } else {
            String name = type == 0 ? first(str(b, "accountName"), str(b, "loginName")) : first(str(b, "loginName"), str(b, "mobilePhone"));
            u = s.user(name);
            if (u == null || !u.password.equals(str(b, "password"))) throw new Fail(FAILED, "账号或密码错误");
        }
        if (u.disabled) throw new Fail(DISABLED, "该账号已停用，请联系禾木");
        return obj("userToken", s.issueToken(u), "accountName", u.accountName, "mobile", u.mobile,
                "displayName", u.displayName, "email", u.email, "userName", u.displayName, "userType", 0,
                "sex", "", "userIDCard", "", "avatarUrl", "", "userStatus", "1", "birthDate", "",
                "isRealNameReg", "0", "zmScore", "", "zmGrade", "", "informerName", "");
    }

    private JsonObject sendCode(Req r) {
        String phone = str(r.body, "mobilePhone");
        if (!phone.matches("1[0-9]{10}")) throw new Fail(FAILED, "手机号格式不正确");
        s.sendCode(phone);
        return obj("resultMessage", "验证码已发送");
    }

    private void useCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(s.smsCodes.get(phone))) throw new Fail(FAILED, "验证码错误或已失效");
        s.smsCodes.remove(phone);
    }

    private JsonObject resetPassword(Req r) {
        String phone = first(str(r.body, "loginName"), str(r.body, "mobilePhone"));
        User u = s.user(phone);
        if (u == null) throw new Fail(FAILED, "该手机号未注册");
        useCode(phone, str(r.body, "validationCode"));
        u.password = password(str(r.body, "password"));
        return new JsonObject();
    }

    private JsonObject groupFunctions(Req r) {
        return obj("groupFunctionList", r.user.groups.deepCopy(), "count", r.user.groups.size());
    }

    private JsonObject logout(Req r) {
        s.tokens.remove(r.token);
        return new JsonObject();
    }

    private JsonObject changePassword(Req r) {
        String name = str(r.body, "loginName");
        if (!name.isEmpty() && s.user(name) != r.user) throw new Fail(FAILED, "账号不匹配");
        if (!r.user.password.equals(str(r.body, "oldPassword"))) throw new Fail(FAILED, "原密码错误");
        r.user.password = password(str(r.body, "newPassword"));
        return new JsonObject();
    }

    private JsonObject verifyMobile(Req r) {
        String phone = str(r.body, "mobilePhone");
        if ((!phone.isEmpty() && !phone.equals(r.user.mobile)) || !r.user.password.equals(str(r.body, "password"))) {
            throw new Fail(FAILED, "密码错误");
        }
        return new JsonObject();
    }

    private JsonObject updateMobile(Req r) {
        String phone = str(r.body, "mobilePhone");
        if (!phone.matches("1[0-9]{10}")) throw new Fail(FAILED, "手机号格式不正确");
        User other = s.user(phone);
        if (other != null && other != r.user) throw new Fail(FAILED, "该手机号已被使用");
        useCode(phone, str(r.body, "validationCode"));
        r.user.mobile = phone;
        return new JsonObject();
    }

    private static String password(String p) {
        if (p.isEmpty()) throw new Fail(FAILED, "密码不能为空");
        return p;
    }

    // ---- orders

    private static final Map<String, String> STATUS_TEXT = new HashMap<>();

    static {
        STATUS_TEXT.put("CFM", "待确认");
        STATUS_TEXT.put("BKD", "已确认");
        STATUS_TEXT.put("CKI", "已入住");
        STATUS_TEXT.put("CKO", "已离店");
        STATUS_TEXT.put("CAN", "已取消");
        STATUS_TEXT.put("NSW", "未入住");
    }

    /** Orders still awaiting confirmation a day after booking cancel themselves. */
    private void expireOrders() {
        LocalDateTime now = LocalDateTime.now();
        for (Order o : s.orders) {
            if ("CFM".equals(o.status) && !o.booked.plusDays(1).isAfter(now)) o.status = "CAN";
        }
    }

    private JsonObject orderList(Req r) {
        expireOrders();
        String filter = str(r.body, "orderStatus");
        LocalDate today = LocalDate.now();
        List<Order> all = new ArrayList<>();
        for (Order o : s.orders) {
            if (o.ownerId == r.user.id && matches(o, filter, today)) all.add(o);
        }
        all.sort(Comparator.comparing((Order o) -> o.booked).reversed());
        JsonObject out = new JsonObject();
        JsonArray rows = new JsonArray();
        for (Order o : page(r.body, all, out)) {
            rows.add(obj("canCFM", canConfirm(o), "lastCFMDate", lastConfirmDate(o), "checkInPersonShowStatus", guestShow(o),
                    "orderBasicInfo", orderFields(o), "roomInfo", roomInfo(o)));
        }
        out.add("dcOrderList", rows);
        return out;
    }

    /** CFM: awaiting confirmation; CKI / CKO: arriving / leaving today and not cancelled; anything else: all. */
    private static boolean matches(Order o, String filter, LocalDate today) {
        boolean live = !"CAN".equals(o.status) && !"NSW".equals(o.status);
        switch (filter) {
            case "CFM":
                return "CFM".equals(o.status);
            case "CKI":
                return live && o.checkIn.toLocalDate().equals(today);
            case "CKO":
                return live && o.checkOut.toLocalDate().equals(today);
            default:
                return true;
        }
    }

    private JsonObject orderDetail(Req r) {
        expireOrders();
        Order o = ownOrder(r);
        JsonObject d = orderFields(o);
        d.add("roomInfo", roomInfo(o));
        d.addProperty("canCFM", canConfirm(o));
        d.addProperty("checkInPersonShowStatus", guestShow(o));
        d.addProperty("autoCancelCountdown", "CFM".equals(o.status)
                ? Math.max(0, ChronoUnit.SECONDS.between(LocalDateTime.now(), o.booked.plusDays(1))) : -1);
        d.addProperty("supportPhoneNumber", s.supportPhone);
        JsonArray products = new JsonArray();
        products.add(obj("feeName", "房费", "feeAmount", o.amount));
        d.add("productList", products);
        JsonArray guests = new JsonArray();
        guests.add(obj("personName", o.contactName, "mobilePhone", o.contactPhone));
        d.add("personInfoList", guests);
        d.add("refundInfo", obj("personName", o.contactName, "mobilePhone", o.contactPhone,
                "refundAmount", "CAN".equals(o.status) ? o.amount : -1));
        return obj("dcOrderDetail", d);
    }

    private JsonObject confirmOrder(Req r) {
        expireOrders();
        Order o = ownOrder(r);
        if (!"CFM".equals(o.status)) throw new Fail(FAILED, "订单已处理，无需再次确认");
        long result = num(r.body, "confirmResult");
        if (result == 1) {
            o.status = "BKD";
        } else if (result == 0 || result == 2 || result == 5 || result == 6) {
            o.status = "CAN";
        } else if (result == 99) {
            o.status = "NSW";
        } else {
            throw new Fail(FAILED, "无效的确认结果");
        }
        o.confirmResult = result;
        return obj("resultMessage", "操作成功");
    }

    private Order ownOrder(Req r) {
        Order o = s.order(num(r.body, "orderId"));
        if (o == null || o.ownerId != r.user.id) throw new Fail(FAILED, "订单不存在");
        return o;
    }

    private JsonObject orderFields(Order o) {
        return obj("orderId", o.id, "orderNumber", o.number, "status", o.status, "displayStatus", STATUS_TEXT.get(o.status),
                "bookingDate", o.booked.format(State.DATE_TIME), "checkInDate", o.checkIn.format(State.DATE_TIME),
                "checkOutDate", o.checkOut.format(State.DATE_TIME), "contactName", o.contactName,
                "contactPhone", o.contactPhone, "amount", o.amount, "roomNights", o.roomNights, "roomCount", o.roomCount);
    }

    private JsonObject roomInfo(Order o) {
        RoomModel m = s.model(o.roomModelId);
        return obj("roomModelId", m.id, "roomModelName", m.name, "roomModelTitle", m.title,
                "unitName", m.unit.name, "roomCountDesc", m.title);
    }

    private static long canConfirm(Order o) {
        return "CFM".equals(o.status) ? 1 : 2;
    }

    private static String lastConfirmDate(Order o) {
        return "CFM".equals(o.status) ? o.booked.plusDays(1).format(State.DATE_TIME) : "";
    }

    /** Guest contact: masked while awaiting confirmation (3), shown once booked or staying (1), else hidden (2). */
    private static long guestShow(Order o) {
        return "CFM".equals(o.status) ? 3 : "BKD".equals(o.status) || "CKI".equals(o.status) ? 1 : 2;
    }

    // ---- units, room models, calendar

    private JsonObject roomModels(Req r) {
        JsonArray list = new JsonArray();
        for (Unit u : s.units) {
            if (u.ownerId != r.user.id) continue;
            JsonArray models = new JsonArray();
            for (RoomModel m : u.models) {
                models.add(obj("roomModelId", m.id, "roomModelName", m.name, "unitId", u.id, "unitName", u.name));
            }
            list.add(obj("unitId", u.id, "unitName", u.name, "roomModelList", models));
        }
        return obj("unitAndRMList", list);
    }

    private JsonObject calendar(Req r) {
        RoomModel m = ownModel(r);
        LocalDate from = day(str(r.body, "checkInDate"));
        LocalDate to = day(str(r.body, "checkOutDate"));
        JsonArray cells = new JsonArray();
        for (LocalDate d = from; !d.isAfter(to) && cells.size() < 400; d = d.plusDays(1)) {
            Cell c = s.cellOf(m.id, d);
            cells.add(obj("roomModelId", m.id, "periodDate", d.atStartOfDay().format(State.DATE_TIME),
                    "status", c.status, "count", c.count, "price", c.price));
        }
        return obj("calendarList", cells);
    }

    private JsonObject roomModelDetail(Req r) {
        RoomModel m = ownModel(r);
        return obj("detail", obj("roomModelBase", obj("basePrice", m.basePrice, "baseCount", m.baseCount)));
    }

    private JsonObject setBase(Req r) {
        RoomModel m = ownModel(r);
        long price = num(r.body, "baseSalePrice");
        long stock = num(r.body, "baseStock");
        if (price <= 0 || stock <= 0) throw new Fail(FAILED, "基础房价和库存须大于0");
        m.basePrice = price;
        m.baseCount = stock;
        return new JsonObject();
    }

    private JsonObject setStock(Req r) {
        RoomModel m = ownModel(r);
        List<LocalDate> days = chosenDays(r.body);
        long type = num(r.body, "operateType");
        if (type == 1) {
            String status = str(r.body, "status");
            if (!"EBL".equals(status) && !"DBL".equals(status)) throw new Fail(FAILED, "无效的房态");
            for (LocalDate d : days) s.ownCell(m.id, d).status = status;
        } else if (type == 2) {
            long change = num(r.body, "changeCount");
            for (LocalDate d : days) {
                if (s.cellOf(m.id, d).count + change < 0) throw new Fail(FAILED, d.format(State.DATE) + " 库存不足，无法减少");
            }
            for (LocalDate d : days) s.ownCell(m.id, d).count = s.cellOf(m.id, d).count + change;
        } else {
            throw new Fail(FAILED, "无效的操作类型");
        }
        return new JsonObject();
    }

    private JsonObject setPrice(Req r) {
        RoomModel m = ownModel(r);
        long price = num(r.body, "price");
        if (price <= 0) throw new Fail(FAILED, "价格须大于0");
        for (LocalDate d : chosenDays(r.body)) s.ownCell(m.id, d).price = price;
        return new JsonObject();
    }

    private RoomModel ownModel(Req r) {
        RoomModel m = s.model(num(r.body, "roomModelId"));
        if (m == null || m.unit.ownerId != r.user.id) throw new Fail(FAILED, "房型不存在");
        return m;
    }

    /** The dates of selectDateList whose weekday (Mon=1..Sun=7) is in weekList. */
    private static List<LocalDate> chosenDays(JsonObject body) {
        Set<Long> weekdays = new HashSet<>();
        for (String w : strings(body, "weekList")) weekdays.add(Long.parseLong(w.trim()));
        List<LocalDate> days = new ArrayList<>();
        for (String d : strings(body, "selectDateList")) {
            LocalDate day = day(d);
            if (weekdays.contains((long) day.getDayOfWeek().getValue())) days.add(day);
        }
        if (days.isEmpty()) throw new Fail(FAILED, "请选择日期");
        return days;
    }

    /** A date from "yyyy/MM/dd" with or without a time. */
    private static LocalDate day(String text) {
        try {
            return LocalDate.parse(text.trim().length() > 10 ? text.trim().substring(0, 10) : text.trim(), State.DATE);
        } catch (RuntimeException e) {
            throw new Fail(FAILED, "日期格式错误：" + text);
        }
    }

    // ---- income

    private JsonObject incomeMonths(Req r) {
        TreeMap<YearMonth, long[]> months = new TreeMap<>(Comparator.reverseOrder());
        long year = 0, history = 0;
        for (Income i : s.incomes) {
            if (i.ownerId != r.user.id) continue;
            long[] m = months.computeIfAbsent(YearMonth.from(i.date), k -> new long[2]);
            long signed = i.flowType == 1 ? -i.amount : i.amount;
            m[i.flowType == 1 ? 1 : 0] += i.amount;
            history += signed;
            if (i.date.getYear() == LocalDate.now().getYear()) year += signed;
        }
        JsonObject out = obj("totalIncome", year, "historyIncome", history, "balanceText", s.balanceText.deepCopy());
        JsonArray rows = new JsonArray();
        for (Map.Entry<YearMonth, long[]> e : page(r.body, new ArrayList<>(months.entrySet()), out)) {
            long[] m = e.getValue();
            rows.add(obj("incomeDate", e.getKey().atDay(1).atStartOfDay().format(State.DATE_TIME), "income", m[0],
                    "expense", m[1], "amount", m[0] - m[1], "providerId", r.user.id, "ownerId", r.user.id));
        }
        out.add("incomeMonthList", rows);
        return out;
    }

    private JsonObject incomeEntries(Req r) {
        String date = str(r.body, "incomeDate").trim();
        YearMonth month;
        try {
            month = YearMonth.parse(date.substring(0, 7), DateTimeFormatter.ofPattern("yyyy/MM"));
        } catch (RuntimeException e) {
            throw new Fail(FAILED, "月份格式错误：" + date);
        }
        List<Income> all = new ArrayList<>();
        for (Income i : s.incomes) {
            if (i.ownerId == r.user.id && YearMonth.from(i.date).equals(month)) all.add(i);
        }
        all.sort(Comparator.comparing((Income i) -> i.date).reversed());
        JsonObject out = new JsonObject();
        JsonArray rows = new JsonArray();
        for (Income i : page(r.body, all, out)) {
            rows.add(obj("incomeDate", i.date.format(State.DATE_TIME), "weekDay", i.date.getDayOfWeek().getValue(),
                    "flowType", i.flowType, "amount", i.amount, "feeTypeText", i.feeTypeText, "orderNumber", i.orderNumber,
                    "incomeRemark", i.remark, "orderId", i.orderId, "refId", i.id, "refType", i.orderId == 0 ? "FEE" : "ORDER",
                    "providerId", i.ownerId, "ownerId", i.ownerId));
        }
        out.add("incomeList", rows);
        return out;
    }

    // ---- trace

    private JsonObject traceLog(Req r) {
        JsonElement list = r.body.get("clientTraceLogList");
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                if (e.isJsonObject()) s.traceLogs.add(e.getAsJsonObject());
            }
        }
        return new JsonObject();
    }

    private JsonObject traceScene(Req r) {
        JsonElement scene = r.body.get("clientTraceSceneInfo");
        if (scene != null && scene.isJsonObject()) s.traceScenes.add(scene.getAsJsonObject());
        return new JsonObject();
    }

    // ---- helpers

    /** One page of rows by body.page {pageIndex (1-based), pageSize}; writes page and count into out. */
    private static <T> List<T> page(JsonObject body, List<T> all, JsonObject out) {
        JsonObject p = body.get("page") != null && body.get("page").isJsonObject() ? body.getAsJsonObject("page") : new JsonObject();
        long index = Math.max(1, num(p, "pageIndex"));
        long size = num(p, "pageSize") > 0 ? num(p, "pageSize") : 10;
        out.add("page", obj("pageIndex", index, "pageSize", size, "pages", (all.size() + size - 1) / size,
                "totalRec", all.size(), "sortBy", num(p, "sortBy"), "direction", first(str(p, "direction"), "DESC")));
        out.addProperty("count", all.size());
        int from = (int) Math.min(all.size(), (index - 1) * size);
        return all.subList(from, (int) Math.min(all.size(), from + size));
    }

    /** The version from the request's "header" JSON, "" when absent. */
    private static String clientVersion(String header) {
        try {
            JsonElement h = new JsonParser().parse(header == null ? "" : header);
            return h.isJsonObject() ? str(h.getAsJsonObject(), "version") : "";
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** Compares dotted versions part by part; a missing or non-numeric part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(part(x, i), part(y, i));
            if (c != 0) return c;
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static List<String> strings(JsonObject body, String key) {
        List<String> out = new ArrayList<>();
        JsonElement e = body.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsString());
        }
        return out;
    }

    private static String first(String a, String b) {
        return a.isEmpty() ? b : a;
    }

    /** A JSON object from key/value pairs (text, numbers, booleans or JSON elements). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }
}
