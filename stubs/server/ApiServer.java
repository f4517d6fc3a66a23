// Stand-in for the app's server: every endpoint of com.galletro.liangyou.net.RequestServes as the
// app's callers build and read them, on the JDK's own HTTP server, with its state in memory.
// Each request's key is checked (HTTP 403 on a mismatch). Replies of calls typed ResponseBody are
// AES text (AesCipher with the sign key), except actionlog; typed calls get plain JSON.
// Alone: java -cp <classes>:<gson>:<commons-codec> server.ApiServer [port] [signKey] [startingPoints] [enable_ad]
package server;

import com.galletro.liangyou.utils.AesCipher;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

    public static final int PAGE_SIZE = 10;
    public static final int PUBLISH_COST = 30;
    public static final int TOP_COST = 300;

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /** Per endpoint, the parameters whose values the caller concatenates into its key. */
    private static final Map<String, String[]> SIGNED = new HashMap<String, String[]>();
    /** Endpoints the app calls as ResponseBody and decrypts. */
    private static final Set<String> ENCRYPTED = new HashSet<String>(Arrays.asList(
            "getgonglist", "search", "login", "getgoodsdetail", "getuserinfo", "getorderinfo", "edituserinfo"));

    static {
        SIGNED.put("getgonglist", new String[]{"device_id", "currentpostion", "isgongqiu", "suijiid"});
        SIGNED.put("search", new String[]{"searchstr", "typename", "currentpostion", "suijiid"});
        SIGNED.put("getyanzhengma", new String[]{"phone", "suiji"});
        SIGNED.put("login", new String[]{"phone", "suiji"});
        SIGNED.put("getgoodsdetail", new String[]{"goods_id", "suijiid"});
        SIGNED.put("getuserinfo", new String[]{"userid", "suiji"});
        SIGNED.put("jifenlist", new String[]{"userid", "suijiid"});
        SIGNED.put("appinfo", new String[]{"device_id", "ua", "suiji"});
        SIGNED.put("actionlog", new String[]{"device_id", "ua", "suiji"});
        SIGNED.put("getorderinfo", new String[]{"userid", "price", "suijiid"});
        SIGNED.put("zhiding", new String[]{"goodsid", "suijiid"});
        SIGNED.put("caliang", new String[]{"goodsid", "suijiid"});
        SIGNED.put("edituserinfo", new String[]{"name", "address", "shenfen", "gongsimingcheng", "jingyingfanwei",
                "userid", "suiji"});
        SIGNED.put("publishgong_qiu", new String[]{"type", "name", "pingpai", "count", "location", "guige", "price",
                "modify", "goodsid", "userid", "suiji"});
        SIGNED.put("getshimingandqiyestate", new String[]{"userid", "suijiid"});
        SIGNED.put("shimingrenzheng", new String[]{"userid", "suijiid"});
        SIGNED.put("qiyerenzheng", new String[]{"userid", "suijiid"});
    }

    public static class User {
        public String userid;
        public String shouji;
        public int jifen;
        public String name = "";
        public String address = "";
        public String shenfen = "";
        public String gongsimingcheng = "";
        public String jingyingfanwei = "";
        public String isshiming = "0";
        public String isqiyegeren = "0";
        public String isvip = "0";
        /** "0" none, "1" under review after an upload. */
        public String shimingState = "0";
        public String qiyeState = "0";
        public final Map<String, String> shimingFields = new LinkedHashMap<String, String>();
        public final Map<String, String> qiyeFields = new LinkedHashMap<String, String>();
        public final List<String> shimingPictures = new ArrayList<String>();
        public final List<String> qiyePictures = new ArrayList<String>();
        /** Point records, newest first, with the keys of model.Jifen. */
        public final List<Map<String, String>> jifenRecords = new ArrayList<Map<String, String>>();
    }

    public static class GoodsEntry {
        public String goodsid;
        public String type;
        public String name;
        public String pingpai;
        public String shuliang;
        public String location;
        public String guige;
        public String price;
        public String isgongqiu;
        public String zhiding = "0";
        public String caliang = "0";
        public long time;
        public int views;
        public User owner;
        /** Ids of the pictures, served at pic/&lt;id&gt;. */
        public final List<String> pictures = new ArrayList<String>();
    }

    public static class Order {
        public String orderNo;
        public String userid;
        public String price;
        public String goodsdesc;
        public String payfangshi;
        public int points;
        public boolean paid;
    }

    public final String signKey;
    public final int startingPoints;
    /** What api/appinfo.php answers (the fields of model.AppInfo); tests may change it. */
    public final Map<String, Object> appInfo = new LinkedHashMap<String, Object>();
    /** The last code sent to each phone. */
    public final Map<String, String> codes = new HashMap<String, String>();
    public final Map<String, User> usersByPhone = new LinkedHashMap<String, User>();
    public final List<GoodsEntry> goods = new ArrayList<GoodsEntry>();
    public final List<Order> orders = new ArrayList<Order>();
    public final List<String> actionLogs = new ArrayList<String>();
    public final Map<String, byte[]> pictures = new HashMap<String, byte[]>();

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private HttpServer http;
    private int nextUserId = 1001;
    private int nextGoodsId = 1;
    private int nextPictureId = 1;
    private int nextOrderId = 1;
    private long lastTime;

    public ApiServer(String signKey, int startingPoints) {
        this.signKey = signKey;
        this.startingPoints = startingPoints;
        Map<String, String> versionInfo = new LinkedHashMap<String, String>();
        versionInfo.put("version", "1.0");
        appInfo.put("versioninfo", versionInfo);
        appInfo.put("enable_ad", "0");
        appInfo.put("enable_native_ad", "0");
        appInfo.put("enable_banner_ad", "0");
        appInfo.put("enable_ad_with_version", "0");
        appInfo.put("switch_bacdground_displaytime", "600");
        for (String channel : new String[]{"huawei", "vivo", "oppo", "jinli", "samsung"}) {
            appInfo.put(channel + "_enable_ad", "1");
        }
        appInfo.put("qq_enable_check", "0");
        appInfo.put("is_use_new_ad", "0");
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String signKey = args.length > 1 ? args[1] : "YOUR_SIGN_KEY_16";
        int points = args.length > 2 ? Integer.parseInt(args[2]) : 1000;
        ApiServer server = new ApiServer(signKey, points);
        if (args.length > 3) {
            server.appInfo.put("enable_ad", args[3]);
        }
        server.start(port);
        System.out.println("ApiServer listening on " + server.url());
    }

    /** Binds 127.0.0.1 (port 0 picks a free one) and returns the bound port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/pic/")) {
                byte[] picture = pictures.get(path.substring(5));
                if (picture == null) {
                    send(exchange, 404, "text/plain", "not found");
                } else {
                    send(exchange, 200, "image/jpeg", picture);
                }
                return;
            }
            if (!path.startsWith("/api/") || !path.endsWith(".php")) {
                send(exchange, 404, "text/plain", "not found");
                return;
            }
            String name = path.substring(5, path.length() - 4);
            Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
            List<byte[]> files = new ArrayList<byte[]>();
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                String boundary = contentType.substring(contentType.indexOf("boundary=") + 9);
                parseMultipart(body, boundary, params, files);
            } else if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(parseQuery(new String(body, UTF_8)));
            }

            if (name.equals("alipaynotify")) {
                send(exchange, 200, "text/plain", alipayNotify(params));
                return;
            }
            String[] signed = SIGNED.get(name);
            if (signed == null) {
                send(exchange, 404, "text/plain", "not found");
                return;
            }
            StringBuilder concat = new StringBuilder();
            for (String param : signed) {
                concat.append(value(params, param));
            }
            if (!AesCipher.encrypt(concat.toString(), signKey).equals(params.get("key"))) {
                send(exchange, 403, "text/plain", "bad key");
                return;
            }
            String reply = answer(name, params, files);
            if (reply == null) {
                send(exchange, 404, "text/plain", "not found");
            } else if (ENCRYPTED.contains(name)) {
                send(exchange, 200, "text/plain", AesCipher.encrypt(reply, signKey));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", reply);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    /** The reply's JSON (or order string), or null when what it names does not exist. */
    private String answer(String name, Map<String, String> p, List<byte[]> files) {
        if (name.equals("getyanzhengma")) {
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(value(p, "phone"), code);
            return json("code", code);
        } else if (name.equals("login")) {
            User user = usersByPhone.get(value(p, "phone"));
            if (user == null) {
                user = new User();
                user.userid = String.valueOf(nextUserId++);
                user.shouji = value(p, "phone");
                user.jifen = startingPoints;
                addRecord(user, startingPoints, "注册赠送");
                usersByPhone.put(user.shouji, user);
            }
            return gson.toJson(userJson(user));
        } else if (name.equals("getuserinfo")) {
            User user = userById(value(p, "userid"));
            return user == null ? null : gson.toJson(userJson(user));
        } else if (name.equals("edituserinfo")) {
            User user = userById(value(p, "userid"));
            if (user == null) {
                return null;
            }
            user.name = value(p, "name");
            user.address = value(p, "address");
            user.shenfen = value(p, "shenfen");
            user.gongsimingcheng = value(p, "gongsimingcheng");
            user.jingyingfanwei = value(p, "jingyingfanwei");
            return gson.toJson(userJson(user));
        } else if (name.equals("getgonglist")) {
            User owner = userById(value(p, "userid"));
            List<GoodsEntry> found = new ArrayList<GoodsEntry>();
            for (GoodsEntry g : goods) {
                if (owner != null ? g.owner == owner : g.isgongqiu.equals(value(p, "isgongqiu"))) {
                    found.add(g);
                }
            }
            return goodsPage(found, value(p, "currentpostion"));
        } else if (name.equals("search")) {
            String word = value(p, "searchstr");
            String type = value(p, "typename");
            List<GoodsEntry> found = new ArrayList<GoodsEntry>();
            for (GoodsEntry g : goods) {
                String text = g.type + "\n" + g.name + "\n" + g.pingpai + "\n" + g.guige + "\n" + g.location;
                if ((type.isEmpty() || g.type.equals(type)) && text.contains(word)) {
                    found.add(g);
                }
            }
            return goodsPage(found, value(p, "currentpostion"));
        } else if (name.equals("getgoodsdetail")) {
            GoodsEntry g = goodsById(value(p, "goods_id"));
            if (g == null) {
                return null;
            }
            g.views++;
            List<GoodsEntry> related = new ArrayList<GoodsEntry>();
            for (GoodsEntry other : goods) {
                if (other != g && other.type.equals(g.type) && other.isgongqiu.equals(g.isgongqiu)) {
                    related.add(other);
                }
            }
            Map<String, Object> detail = goodsJson(g);
            detail.put("goodslist", goodsJsonList(sorted(related), 0));
            return gson.toJson(detail);
        } else if (name.equals("zhiding")) {
            GoodsEntry g = goodsById(value(p, "goodsid"));
            User user = userById(value(p, "userid"));
            if (g == null || user == null) {
                return state("fail", "信息不存在");
            }
            if (user.jifen < TOP_COST) {
                return state("fail", "粮油分不足");
            }
            user.jifen -= TOP_COST;
            addRecord(user, -TOP_COST, "置顶信息");
            g.zhiding = "1";
            return state("success", "置顶成功");
        } else if (name.equals("caliang")) {
            GoodsEntry g = goodsById(value(p, "goodsid"));
            if (g == null) {
                return state("fail", "信息不存在");
            }
            g.time = now();
            g.caliang = "1";
            return state("success", "擦亮成功");
        } else if (name.equals("publishgong_qiu")) {
            return publish(p, files);
        } else if (name.equals("getshimingandqiyestate")) {
            User user = userById(value(p, "userid"));
            if (user == null) {
                return state("fail", "用户不存在");
            }
            Map<String, Object> state = new LinkedHashMap<String, Object>();
            state.put("state", "success");
            state.put("shiming_state", user.shimingState);
            state.put("qiye_state", user.qiyeState);
            state.put("shiming_msg", "");
            state.put("qiye_msg", "");
            return gson.toJson(state);
        } else if (name.equals("shimingrenzheng") || name.equals("qiyerenzheng")) {
            User user = userById(value(p, "userid"));
            if (user == null) {
                return state("fail", "用户不存在");
            }
            if (name.equals("shimingrenzheng")) {
                user.shimingState = "1";
                user.shimingFields.put("xingming", value(p, "xingming"));
                user.shimingFields.put("shenfenzheng", value(p, "shenfenzheng"));
                storePictures(files, user.shimingPictures);
            } else {
                user.qiyeState = "1";
                user.qiyeFields.put("qymc", value(p, "qymc"));
                user.qiyeFields.put("frxm", value(p, "frxm"));
                storePictures(files, user.qiyePictures);
            }
            return state("success", "已提交，请等待审核");
        } else if (name.equals("getorderinfo")) {
            User user = userById(value(p, "userid"));
            if (user == null) {
                return null;
            }
            Order order = new Order();
            order.orderNo = "LY" + System.currentTimeMillis() + "-" + nextOrderId++;
            order.userid = user.userid;
            order.price = value(p, "price");
            order.goodsdesc = value(p, "goodsdesc");
            order.payfangshi = value(p, "payfangshi");
            String digits = order.goodsdesc.replaceAll("\\D", "");
            order.points = digits.isEmpty() ? 0 : Integer.parseInt(digits);
            orders.add(order);
            return "out_trade_no=" + encode(order.orderNo)
                    + "&total_amount=" + encode(order.price)
                    + "&subject=" + encode(order.goodsdesc)
                    + "&notify_url=" + encode(url() + "api/alipaynotify.php");
        } else if (name.equals("jifenlist")) {
            User user = userById(value(p, "userid"));
            Map<String, Object> list = new LinkedHashMap<String, Object>();
            list.put("list", user == null ? new ArrayList<Map<String, String>>() : user.jifenRecords);
            return gson.toJson(list);
        } else if (name.equals("appinfo")) {
            return gson.toJson(appInfo);
        } else {
            actionLogs.add(value(p, "log"));
            return json("result", "ok");
        }
    }

    private String publish(Map<String, String> p, List<byte[]> files) {
        User user = userById(value(p, "userid"));
        if (user == null) {
            return state("fail", "请先登录");
        }
        // An edit is charged as a publication, as the app deducts it after either.
        if (user.jifen < PUBLISH_COST) {
            return state("fail", "粮油分不足");
        }
        GoodsEntry g;
        if (value(p, "modify").equals("1")) {
            g = goodsById(value(p, "goodsid"));
            if (g == null || g.owner != user) {
                return state("fail", "信息不存在");
            }
        } else {
            g = new GoodsEntry();
            g.goodsid = String.valueOf(nextGoodsId++);
            g.owner = user;
            g.time = now();
            goods.add(g);
        }
        g.isgongqiu = value(p, "isgongqiu");
        g.type = value(p, "type");
        g.name = value(p, "name");
        g.pingpai = value(p, "pingpai");
        g.shuliang = value(p, "count");
        g.location = value(p, "location");
        g.guige = value(p, "guige");
        g.price = value(p, "price");
        user.jifen -= PUBLISH_COST;
        addRecord(user, -PUBLISH_COST, "发布信息");
        if (!files.isEmpty()) {
            g.pictures.clear();
            storePictures(files, g.pictures);
        }
        return state("success", "发布成功");
    }

    /** Alipay's word to the merchant that a trade was paid: credits the order's points once. */
    private String alipayNotify(Map<String, String> p) {
        for (Order order : orders) {
            if (order.orderNo.equals(p.get("out_trade_no")) && !order.paid
                    && "TRADE_SUCCESS".equals(p.get("trade_status"))) {
                order.paid = true;
                User user = userById(order.userid);
                user.jifen += order.points;
                addRecord(user, order.points, order.goodsdesc);
            }
        }
        return "success";
    }

    private void addRecord(User user, int change, String desc) {
        Map<String, String> record = new LinkedHashMap<String, String>();
        record.put("jifenchange", change > 0 ? "+" + change : String.valueOf(change));
        record.put("jifendesc", desc);
        record.put("jifentime", formatTime(System.currentTimeMillis()));
        user.jifenRecords.add(0, record);
    }

    private void storePictures(List<byte[]> files, List<String> ids) {
        for (byte[] file : files) {
            String id = String.valueOf(nextPictureId++);
            pictures.put(id, file);
            ids.add(id);
        }
    }

    private User userById(String userid) {
        for (User user : usersByPhone.values()) {
            if (user.userid.equals(userid)) {
                return user;
            }
        }
        return null;
    }

    private GoodsEntry goodsById(String goodsid) {
        for (GoodsEntry g : goods) {
            if (g.goodsid.equals(goodsid)) {
                return g;
            }
        }
        return null;
    }

    /** Topped first, then newest (a polish renews the time). */
    private List<GoodsEntry> sorted(List<GoodsEntry> list) {
        Collections.sort(list, new Comparator<GoodsEntry>() {
            @Override
            public int compare(GoodsEntry a, GoodsEntry b) {
                if (!a.zhiding.equals(b.zhiding)) {
                    return a.zhiding.equals("1") ? -1 : 1;
                }
                return a.time == b.time ? 0 : (a.time > b.time ? -1 : 1);
            }
        });
        return list;
    }

    private String goodsPage(List<GoodsEntry> found, String position) {
        Map<String, Object> page = new LinkedHashMap<String, Object>();
        page.put("goodslist", goodsJsonList(sorted(found), Integer.parseInt(position)));
        return gson.toJson(page);
    }

    private List<Map<String, Object>> goodsJsonList(List<GoodsEntry> list, int from) {
        List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
        for (int i = from; i < list.size() && i < from + PAGE_SIZE; i++) {
            page.add(goodsJson(list.get(i)));
        }
        return page;
    }

    private Map<String, Object> goodsJson(GoodsEntry g) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("goodsid", g.goodsid);
        m.put("type", g.type);
        m.put("name", g.name);
        m.put("pingpai", g.pingpai);
        m.put("shuliang", g.shuliang);
        m.put("location", g.location);
        m.put("guige", g.guige);
        m.put("price", g.price);
        m.put("time", formatTime(g.time));
        m.put("desc", String.valueOf(g.views));
        m.put("isgongqiu", g.isgongqiu);
        m.put("zhiding", g.zhiding);
        m.put("caliang", g.caliang);
        m.put("userjiaoyi", userJson(g.owner));
        List<Map<String, String>> pics = new ArrayList<Map<String, String>>();
        for (String id : g.pictures) {
            Map<String, String> pic = new LinkedHashMap<String, String>();
            pic.put("url", url() + "pic/" + id);
            pics.add(pic);
        }
        m.put("baoguang", pics);
        return m;
    }

    private Map<String, String> userJson(User user) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put("userid", user.userid);
        m.put("shouji", user.shouji);
        m.put("name", user.name);
        m.put("jifen", String.valueOf(user.jifen));
        m.put("isshiming", user.isshiming);
        m.put("isqiyegeren", user.isqiyegeren);
        m.put("isvip", user.isvip);
        m.put("address", user.address);
        m.put("shenfen", user.shenfen);
        m.put("gongsimingcheng", user.gongsimingcheng);
        m.put("jingyingfanwei", user.jingyingfanwei);
        return m;
    }

    private String state(String state, String msg) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put("state", state);
        m.put("msg", msg);
        return gson.toJson(m);
    }

    private String json(String key, String value) {
        return gson.toJson(Collections.singletonMap(key, value));
    }

    /** Strictly increasing, so "newest" is well defined within one millisecond. */
    private long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    private static String formatTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    /** A parameter the request does not carry counts as "". */
    private static String value(Map<String, String> params, String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                params.put(decode(pair), "");
            } else {
                params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        return params;
    }

    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern PART_FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** multipart/form-data as okhttp's MultipartBody writes it: text parts into params, files in order. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, List<byte[]> files) {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(UTF_8);
        byte[] headerEnd = "\r\n\r\n".getBytes(UTF_8);
        int pos = indexOf(body, ("--" + boundary).getBytes(UTF_8), 0) + boundary.length() + 2;
        while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int headersStart = pos + 2;
            int dataStart = indexOf(body, headerEnd, headersStart) + headerEnd.length;
            int dataEnd = indexOf(body, delimiter, dataStart);
            String headers = new String(body, headersStart, dataStart - headersStart, UTF_8);
            byte[] data = Arrays.copyOfRange(body, dataStart, dataEnd);
            Matcher name = PART_NAME.matcher(headers);
            name.find();
            if (PART_FILENAME.matcher(headers).find()) {
                files.add(data);
            } else {
                params.put(name.group(1), new String(data, UTF_8));
            }
            pos = dataEnd + delimiter.length;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        throw new IllegalArgumentException("malformed multipart body");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
