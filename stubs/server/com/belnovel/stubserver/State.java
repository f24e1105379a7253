/*
 * Stand-in for the app's backend: the in-memory state of the stub server (users, tokens, SMS codes,
 * clients, orders, units and room models with their day calendar, income ledger, app version, H5
 * channel settings and received traces), seeded from one plain JSON file at start.
 * Tests read these fields directly; synchronize on the State while calls may still be running.
 */
package com.belnovel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class State {

    public static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
    public static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy/MM/dd");

    public static class User {
        public long id;
        public String mobile, email, accountName, displayName, password;
        public boolean disabled;
        /** Function groups as the app reads them: {groupId, groupName, functionNumberList:[{functionNumber, bizLine}]}. */
        public JsonArray groups = new JsonArray();
    }

    public static class Order {
        public long id, ownerId, roomModelId, amount, roomNights, roomCount;
        /** The last confirmResult applied, -1 while none. */
        public long confirmResult = -1;
        public String number, status, contactName, contactPhone;
        public LocalDateTime booked, checkIn, checkOut;
    }

    public static class Unit {
        public long id, ownerId;
        public String name;
        public final List<RoomModel> models = new ArrayList<>();
    }

    public static class RoomModel {
        public long id, basePrice, baseCount;
        public String name, title;
        public Unit unit;
    }

    /** One day of a room model; a null field falls back to the model's base value (status EBL). */
    public static class Cell {
        public Long price, count;
        public String status;
    }

    public static class Income {
        public long id, ownerId, flowType, amount, orderId;
        public LocalDateTime date;
        public String feeTypeText, orderNumber, remark;
    }

    public final List<User> users = new ArrayList<>();
    public final Map<String, User> tokens = new HashMap<>();
    /** Codes sent and not yet used, by phone. */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** The last code sent to each phone, kept after use. */
    public final Map<String, String> lastSms = new HashMap<>();
    /** Registered client ids with the device body they came with. */
    public final Map<String, JsonObject> clients = new LinkedHashMap<>();
    public final List<Order> orders = new ArrayList<>();
    public final List<Unit> units = new ArrayList<>();
    public final Map<Long, Map<LocalDate, Cell>> calendar = new HashMap<>();
    public final List<Income> incomes = new ArrayList<>();
    public final List<JsonObject> traceLogs = new ArrayList<>();
    public final List<JsonObject> traceScenes = new ArrayList<>();
    /** Newest app version: {version, title, intro, force}. */
    public JsonObject appVersion = new JsonObject();
    /** H5 channel settings: {version, rule, isFull}. */
    public JsonObject h5 = new JsonObject();
    public JsonArray balanceText = new JsonArray();
    public String supportPhone = "";

    private final Random random = new Random();

    /** A user by mobile, e-mail or account name. */
    public User user(String login) {
        for (User u : users) {
            if (!login.isEmpty() && (login.equals(u.mobile) || login.equals(u.email) || login.equals(u.accountName))) {
                return u;
            }
        }
        return null;
    }

    public String lastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    public Order order(long id) {
        for (Order o : orders) {
            if (o.id == id) return o;
        }
        return null;
    }

    public RoomModel model(long id) {
        for (Unit u : units) {
            for (RoomModel m : u.models) {
                if (m.id == id) return m;
            }
        }
        return null;
    }

    /** The effective price, stock and status of a room model on a day. */
    public Cell cellOf(long roomModelId, LocalDate day) {
        RoomModel m = model(roomModelId);
        Map<LocalDate, Cell> days = calendar.get(roomModelId);
        Cell own = days == null ? null : days.get(day);
        Cell c = new Cell();
        c.price = own != null && own.price != null ? own.price : m.basePrice;
        c.count = own != null && own.count != null ? own.count : m.baseCount;
        c.status = own != null && own.status != null ? own.status : "EBL";
        return c;
    }

    /** The day's own cell, created empty when missing. */
    Cell ownCell(long roomModelId, LocalDate day) {
        Map<LocalDate, Cell> days = calendar.get(roomModelId);
        if (days == null) calendar.put(roomModelId, days = new HashMap<>());
        Cell c = days.get(day);
        if (c == null) days.put(day, c = new Cell());
        return c;
    }

    String issueToken(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        return token;
    }

    String sendCode(String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(phone, code);
        lastSms.put(phone, code);
        System.out.println("[stub-server] SMS code for " + phone + ": " + code);
        return code;
    }

    /** Reads the seed; day and hour offsets in it are resolved against the current date. */
    public static State load(File seedFile) throws IOException {
        JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        State s = new State();
        LocalDateTime now = LocalDateTime.now().withNano(0);
        LocalDate today = now.toLocalDate();
        s.supportPhone = str(seed, "supportPhone");
        s.appVersion = seed.getAsJsonObject("appVersion");
        s.h5 = seed.getAsJsonObject("h5");
        s.balanceText = seed.getAsJsonArray("balanceText");

        JsonObject groups = seed.getAsJsonObject("groups");
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = num(o, "id");
            u.mobile = str(o, "mobile");
            u.email = str(o, "email");
            u.accountName = str(o, "accountName");
            u.displayName = str(o, "displayName");
            u.password = str(o, "password");
            u.disabled = o.has("disabled") && o.get("disabled").getAsBoolean();
            for (JsonElement g : o.getAsJsonArray("groups")) {
                u.groups.add(groups.get(g.getAsString()).deepCopy());
            }
            s.users.add(u);
        }
        for (JsonElement e : seed.getAsJsonArray("units")) {
            JsonObject o = e.getAsJsonObject();
            Unit u = new Unit();
            u.id = num(o, "id");
            u.ownerId = num(o, "owner");
            u.name = str(o, "name");
            for (JsonElement me : o.getAsJsonArray("models")) {
                JsonObject mo = me.getAsJsonObject();
                RoomModel m = new RoomModel();
                m.id = num(mo, "id");
                m.name = str(mo, "name");
                m.title = str(mo, "title");
                m.basePrice = num(mo, "basePrice");
                m.baseCount = num(mo, "baseCount");
                m.unit = u;
                u.models.add(m);
            }
            s.units.add(u);
        }
        for (JsonElement e : seed.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            Order d = new Order();
            d.id = num(o, "id");
            d.ownerId = num(o, "owner");
            d.roomModelId = num(o, "model");
            d.status = str(o, "status");
            d.roomNights = num(o, "nights");
            d.roomCount = num(o, "rooms");
            d.contactName = str(o, "contact");
            d.contactPhone = str(o, "phone");
            d.booked = now.plusHours(num(o, "booked"));
            d.checkIn = today.plusDays(num(o, "in")).atTime(14, 0);
            d.checkOut = today.plusDays(num(o, "in") + d.roomNights).atTime(12, 0);
            d.amount = d.roomNights * d.roomCount * s.model(d.roomModelId).basePrice;
            d.number = "DC" + d.booked.format(DateTimeFormatter.ofPattern("yyyyMMdd")) + d.id;
            s.orders.add(d);
        }
        long id = 1;
        for (JsonElement e : seed.getAsJsonArray("incomes")) {
            JsonObject o = e.getAsJsonObject();
            Income i = new Income();
            i.id = id++;
            i.ownerId = num(o, "owner");
            YearMonth month = YearMonth.now().minusMonths(num(o, "monthsAgo"));
            int last = month.equals(YearMonth.now()) ? today.getDayOfMonth() : month.lengthOfMonth();
            Order ref = s.order(num(o, "order"));
            LocalDate day = ref != null ? ref.checkOut.toLocalDate() : month.atDay((int) Math.min(num(o, "day"), last));
            i.date = day.atTime(LocalTime.parse(str(o, "time")));
            i.flowType = num(o, "flow");
            i.amount = num(o, "amount");
            i.feeTypeText = str(o, "fee");
            i.remark = str(o, "remark");
            i.orderId = ref == null ? 0 : ref.id;
            i.orderNumber = ref == null ? "" : ref.number;
            s.incomes.add(i);
        }
        return s;
    }

    /** A member as text, "" when absent or null. */
    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** A member as a whole number (numbers or numeric text, decimals rounded), 0 when absent. */
    static long num(JsonObject o, String key) {
        String s = str(o, key).trim();
        return s.isEmpty() ? 0 : Math.round(Double.parseDouble(s));
    }
}
