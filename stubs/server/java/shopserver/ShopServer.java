/*
 * Replaces the shop's HTTP server (shared/server-api.md) for the app's tests and the start example:
 * a small working server, not canned answers. Members, sessions, captchas, SMS codes, coupons and
 * orders live in memory; the catalogue (shops, communities, categories, products, banners, coupon
 * gifts, version) is read from shopserver/catalogue.json on the class path, and images are served
 * from shopserver/upload/.
 *
 * Use:
 *   ShopServer server = ShopServer.start();      // listens on 127.0.0.1, a free port
 *   HttpUrl.SCHEME = "http";
 *   HttpUrl.SERVER_IP = "127.0.0.1:" + server.port();
 *   HttpUrl.IMG_SERVER_IP = "127.0.0.1:" + server.port() + "/upload";
 *   server.captchaCode(key) / server.smsCode(phone)  // what the user reads on the screen / phone
 *   server.setOrderStatus(orderId, "PAYED")          // the shop's back office
 *   server.stop();
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import javax.imageio.ImageIO;

public class ShopServer {

	private static final long DAY = 24L * 60 * 60 * 1000;
	private static final String CAPTCHA_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

	private final JsonObject data;
	/** Products by id, expanded from the data file's compact rows. */
	private final Map<Integer, JsonObject> products = new LinkedHashMap<Integer, JsonObject>();
	private final Random random = new Random();
	/** Captcha key → code; a code is valid until a new one is fetched for its key. */
	private final Map<String, String> captchas = new HashMap<String, String>();
	/** Phone → SMS code; used up by a register or password reset. */
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	/** Phone (user name) → member. */
	private final Map<String, Member> members = new HashMap<String, Member>();
	private final Map<String, Member> sessions = new HashMap<String, Member>();
	private final Map<Long, Order> orders = new LinkedHashMap<Long, Order>();
	private int nextMemberId = 1, nextCouponId = 1;
	private long nextOrderId = 1001;
	private HttpServer server;

	private static class Member {
		int id;
		String mobilephone, password, nickname, gender;
		String name = "", addressPhone = "", address = "", communityId = "";
		List<Coupon> coupons = new ArrayList<Coupon>();
	}

	private static class Coupon {
		int id;
		String name;
		BigDecimal balance, limitMinCharge;
		long expiration;
		boolean used;
	}

	private static class Order {
		Member member;
		JsonObject json;
	}

	private ShopServer() {
		InputStream in = ShopServer.class.getResourceAsStream("catalogue.json");
		data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		int id = 1;
		for (JsonElement c : data.getAsJsonArray("categories")) {
			for (JsonElement s : c.getAsJsonObject().getAsJsonArray("children")) {
				JsonObject sub = s.getAsJsonObject();
				for (JsonElement r : data.getAsJsonObject("products").getAsJsonArray(sub.get("id").getAsString())) {
					JsonArray row = r.getAsJsonArray();
					JsonObject p = new JsonObject();
					p.addProperty("id", id);
					p.add("name", row.get(0));
					p.add("price", row.get(1));
					p.add("spec", row.get(2));
					p.add("qty", row.get(3));
					p.add("imageUrl", row.get(4));
					p.addProperty("memo", "<p>" + row.get(0).getAsString() + "，" + row.get(2).getAsString() + "</p>");
					p.add("categoryId", sub.get("id"));
					p.add("parentCategoryId", c.getAsJsonObject().get("id"));
					p.add("categoryName", sub.get("name"));
					p.addProperty("hotFlag", row.get(5).getAsString().contains("h"));
					p.addProperty("cheapFlag", row.get(5).getAsString().contains("c"));
					p.addProperty("status", 1);
					if (row.size() > 6) {
						p.add("shopId", row.get(6));
					}
					products.put(id++, p);
				}
			}
		}
	}

	/** Loads the data file and starts listening on 127.0.0.1 on a free port. */
	public static ShopServer start() {
		System.setProperty("java.awt.headless", "true");
		ShopServer s = new ShopServer();
		try {
			s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		s.server.createContext("/", s::handle);
		s.server.start();
		return s;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The shop's back office: sets an order's state (e.g. PAYED, DISPATCHING). */
	public synchronized void setOrderStatus(long orderId, String status) {
		orders.get(orderId).json.addProperty("status", status);
	}

	/** The code drawn in the captcha last fetched for key. */
	public synchronized String captchaCode(String key) {
		return captchas.get(key);
	}

	/** The SMS code last sent to phone. */
	public synchronized String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		// The raw target: a parsed "//v1/..." would make "v1" an authority.
		String[] target = ex.getRequestURI().toString().split("\\?", 2);
		String path = target[0].replaceAll("/+", "/");
		byte[] body;
		String type = "application/json; charset=UTF-8";
		if (path.startsWith("/upload/")) {
			InputStream in = ShopServer.class.getResourceAsStream("upload/" + path.substring(8));
			body = in == null ? null : in.readAllBytes();
			type = "image/png";
		} else {
			Map<String, String> p = params(target.length > 1 ? target[1] : null);
			p.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			JsonObject answer;
			try {
				answer = answer(path, p);
			} catch (RuntimeException | ParseException e) {
				answer = result(0, String.valueOf(e), null);
			}
			body = answer == null ? null : answer.toString().getBytes(StandardCharsets.UTF_8);
		}
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
		}
		ex.close();
	}

	private static Map<String, String> params(String s) {
		Map<String, String> map = new HashMap<String, String>();
		if (s != null && !s.isEmpty()) {
			for (String pair : s.split("&")) {
				int i = pair.indexOf('=');
				map.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
						i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private JsonObject answer(String path, Map<String, String> p) throws ParseException {
		Member m = sessions.get(p.get("sid"));
		if (m == null && (path.startsWith("/v1/order/") || path.startsWith("/v1/coupon/")
				|| path.startsWith("/v1/member/") && !path.matches("/v1/member/(register|login|findpwd)"))) {
			return result(-2, "请先登录", null);
		}
		JsonObject shop = shop(p.get("shopId"));
		switch (path) {
		case "/v1/community/list":
			return communities(p);
		case "/v1/shop/get":
			if (shop == null) return refuse("店铺不存在");
			JsonObject info = shop.deepCopy();
			info.remove("banners");
			return ok(info);
		case "/v1/show/list":
			return shop == null ? refuse("店铺不存在") : ok(shop.get("banners"));
		case "/v1/juhe/home-product-list":
			if (shop == null) return refuse("店铺不存在");
			JsonArray home = new JsonArray();
			for (JsonObject pr : products.values()) {
				if (home.size() < 10 && sells(shop, pr) && (pr.get("hotFlag").getAsBoolean() || pr.get("cheapFlag").getAsBoolean())) {
					home.add(pr);
				}
			}
			return ok(home);
		case "/v1/product/category/list":
			return data.get("merchantId").getAsString().equals(p.get("merchantId")) ? ok(data.get("categories")) : refuse("商户不存在");
		case "/v1/product/list":
			return shop == null ? refuse("店铺不存在") : productList(shop, p);
		case "/v1/captcha/get":
			return captcha(p.get("key"));
		case "/v1/sms/send":
			return sendSms(p);
		case "/v1/member/register":
			return register(p);
		case "/v1/member/login":
			Member user = members.get(p.get("username"));
			if (!captchaOk(p)) return refuse("图形验证码错误");
			if (user == null || !user.password.equals(p.get("password"))) return refuse("用户名或密码错误");
			String sid = UUID.randomUUID().toString();
			sessions.put(sid, user);
			return ok(new JsonPrimitive(sid));
		case "/v1/member/findpwd":
			user = members.get(p.get("username"));
			if (!captchaOk(p)) return refuse("图形验证码错误");
			if (user == null || !p.get("smscode").equals(smsCodes.get(user.mobilephone))) return refuse("短信验证码错误");
			smsCodes.remove(user.mobilephone);
			user.password = p.get("password");
			return ok(null);
		case "/v1/member/logout":
			sessions.remove(p.get("sid"));
			return ok(null);
		case "/v1/member/get":
			JsonObject member = new JsonObject();
			member.addProperty("id", m.id);
			member.addProperty("mobilephone", m.mobilephone);
			member.addProperty("nickname", m.nickname);
			member.addProperty("gender", m.gender);
			return ok(member);
		case "/v1/member/modify":
			m.nickname = p.get("nickname");
			m.gender = p.get("gender");
			return ok(null);
		case "/v1/member/address/get":
			JsonObject address = new JsonObject();
			address.addProperty("name", m.name);
			address.addProperty("mobilephone", m.addressPhone);
			address.addProperty("address", m.address);
			return ok(address);
		case "/v1/member/address/modify":
			m.name = p.get("name");
			m.addressPhone = p.get("mobilephone");
			m.address = p.get("address");
			m.communityId = p.get("communityId");
			return ok(null);
		case "/v1/coupon/list":
			JsonArray coupons = new JsonArray();
			for (Coupon c : m.coupons) {
				if (!"false".equals(p.get("overdue")) || !c.used && c.expiration > System.currentTimeMillis()) {
					coupons.add(coupon(c));
				}
			}
			return ok(list(coupons));
		case "/v1/order/add":
			return shop == null ? refuse("店铺不存在") : addOrder(m, shop, p);
		case "/v1/order/list":
			List<JsonElement> mine = new ArrayList<JsonElement>();
			for (Order o : orders.values()) {
				if (o.member == m) mine.add(0, o.json);
			}
			return ok(page(mine, p));
		case "/v1/version/latest":
			return ok(data.get("version"));
		}
		if (!path.startsWith("/v1/order/")) {
			return null;
		}
		Order order = orders.get(Long.valueOf(p.containsKey("orderId") ? p.get("orderId") : p.get("id")));
		if (order == null || order.member != m) {
			return refuse("订单不存在");
		}
		String status = order.json.get("status").getAsString();
		switch (path) {
		case "/v1/order/get":
			return ok(order.json);
		case "/v1/order/prepay":
			if (!"PAY_PENDING".equals(status)) return refuse("订单不是待支付状态");
			return ok(new JsonPrimitive("out_trade_no=\"" + order.json.get("id") + "\"&subject=\"社区便利店订单"
					+ order.json.get("id") + "\"&total_fee=\"" + order.json.get("paidPrice") + "\""));
		case "/v1/order/usercancel":
			return changeStatus(order, status, "PAYED", "DRAWBACK_CONFIRM");
		case "/v1/order/userfinish":
			return changeStatus(order, status, "DISPATCHING", "FINISHED");
		}
		return null;
	}

	private JsonObject communities(Map<String, String> p) {
		List<JsonElement> list = new ArrayList<JsonElement>();
		for (JsonElement e : data.getAsJsonArray("communities")) {
			JsonObject c = e.getAsJsonObject().deepCopy();
			if (p.get("lat") != null) {
				c.addProperty("distance", Math.round(distance(Double.parseDouble(p.get("lat")), Double.parseDouble(p.get("lng")),
						c.get("lat").getAsDouble(), c.get("lng").getAsDouble())));
			} else if (!matches(c, "cityId", p) || !matches(c, "districtId", p)) {
				continue;
			}
			list.add(c);
		}
		if (p.get("lat") != null) {
			list.sort(Comparator.comparingLong(c -> c.getAsJsonObject().get("distance").getAsLong()));
		}
		return ok(page(list, p));
	}

	private static boolean matches(JsonObject c, String key, Map<String, String> p) {
		return p.get(key) == null || p.get(key).isEmpty() || c.get(key).getAsString().equals(p.get(key));
	}

	/** Great-circle distance in metres (haversine). */
	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	private JsonObject shop(String id) {
		for (JsonElement e : data.getAsJsonArray("shops")) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
		}
		return null;
	}

	/** Products without a shopId are sold by every shop; the others only by theirs. */
	private static boolean sells(JsonObject shop, JsonObject product) {
		return !product.has("shopId") || product.get("shopId").equals(shop.get("id"));
	}

	private JsonObject productList(JsonObject shop, Map<String, String> p) {
		String category = p.get("categoryId"), keyword = p.get("keyword");
		List<JsonElement> list = new ArrayList<JsonElement>();
		for (JsonObject pr : products.values()) {
			if (sells(shop, pr)
					&& (category == null || category.equals(pr.get("categoryId").getAsString()) || category.equals(pr.get("parentCategoryId").getAsString()))
					&& (keyword == null || pr.get("name").getAsString().contains(keyword))
					&& (!"true".equals(p.get("hotFlag")) || pr.get("hotFlag").getAsBoolean())
					&& (!"true".equals(p.get("cheapFlag")) || pr.get("cheapFlag").getAsBoolean())) {
				list.add(pr);
			}
		}
		return ok(page(list, p));
	}

	private JsonObject captcha(String key) {
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			code.append(CAPTCHA_CHARS.charAt(random.nextInt(CAPTCHA_CHARS.length())));
		}
		captchas.put(key, code.toString());
		BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 100, 40);
		g.setColor(new Color(30, 60, 150));
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
		g.drawString(code.toString(), 12, 30);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", png);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		JsonObject d = new JsonObject();
		d.addProperty("key", key);
		d.addProperty("value", Base64.getEncoder().encodeToString(png.toByteArray()));
		return ok(d);
	}

	private boolean captchaOk(Map<String, String> p) {
		String code = captchas.get(p.get("codeKey"));
		return code != null && code.equalsIgnoreCase(p.get("codeData"));
	}

	private JsonObject sendSms(Map<String, String> p) {
		String phone = p.get("mobilephone");
		if (!captchaOk(p)) return refuse("图形验证码错误");
		if ("USER_REGISTER".equals(p.get("type")) == members.containsKey(phone)) {
			return refuse(members.containsKey(phone) ? "该手机号已注册" : "该手机号未注册");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		// The code is only printed to standard output, not delivered to the phone; tests and the
		// start example read it back through smsCode(phone).
		System.out.println("SMS to " + phone + ": 您的验证码是 " + code);
		return ok(null);
	}

	private JsonObject register(Map<String, String> p) {
		String phone = p.get("username");
		if (!captchaOk(p)) return refuse("图形验证码错误");
		if (members.containsKey(phone)) return refuse("该手机号已注册");
		if (!p.get("smscode").equals(smsCodes.get(phone))) return refuse("短信验证码错误");
		smsCodes.remove(phone);
		Member m = new Member();
		m.id = nextMemberId++;
		m.mobilephone = phone;
		m.password = p.get("password");
		for (JsonElement e : data.getAsJsonArray("couponGifts")) {
			JsonObject gift = e.getAsJsonObject();
			Coupon c = new Coupon();
			c.id = nextCouponId++;
			c.name = gift.get("name").getAsString();
			c.balance = gift.get("balance").getAsBigDecimal();
			c.limitMinCharge = gift.get("limitMinCharge").getAsBigDecimal();
			c.expiration = System.currentTimeMillis() + gift.get("validDays").getAsLong() * DAY;
			m.coupons.add(c);
		}
		members.put(phone, m);
		return ok(null);
	}

	private static JsonObject coupon(Coupon c) {
		JsonObject o = new JsonObject();
		o.addProperty("id", c.id);
		o.addProperty("name", c.name);
		o.addProperty("balance", c.balance);
		o.addProperty("limitMinCharge", c.limitMinCharge);
		o.addProperty("expiration", c.expiration);
		return o;
	}

	private JsonObject addOrder(Member m, JsonObject shop, Map<String, String> p) throws ParseException {
		BigDecimal productPrice = BigDecimal.ZERO;
		JsonArray items = new JsonArray();
		for (JsonElement e : JsonParser.parseString(p.get("items")).getAsJsonArray()) {
			JsonObject pr = products.get(e.getAsJsonObject().get("id").getAsInt());
			if (pr == null || !sells(shop, pr)) return refuse("商品不存在");
			int qty = e.getAsJsonObject().get("qty").getAsInt();
			productPrice = productPrice.add(pr.get("price").getAsBigDecimal().multiply(BigDecimal.valueOf(qty)));
			JsonObject item = new JsonObject();
			item.add("productName", pr.get("name"));
			item.add("productSpec", pr.get("spec"));
			item.add("productImageUrl", pr.get("imageUrl"));
			item.addProperty("price", pr.get("price").getAsBigDecimal());
			item.addProperty("qty", qty);
			items.add(item);
		}
		BigDecimal freight = productPrice.compareTo(shop.get("reachFreeFreight").getAsBigDecimal()) < 0
				? shop.get("freight").getAsBigDecimal() : BigDecimal.ZERO;
		long deliveryTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(p.get("deliveryTime")).getTime();
		Coupon coupon = null;
		if (p.get("couponId") != null && !p.get("couponId").isEmpty()) {
			for (Coupon c : m.coupons) {
				if (String.valueOf(c.id).equals(p.get("couponId"))) coupon = c;
			}
			if (coupon == null || coupon.used || coupon.expiration <= System.currentTimeMillis()
					|| productPrice.compareTo(coupon.limitMinCharge) < 0) {
				return refuse("优惠券不可用");
			}
			coupon.used = true;
		}
		BigDecimal couponPrice = coupon == null ? BigDecimal.ZERO : coupon.balance;
		Order order = new Order();
		order.member = m;
		order.json = new JsonObject();
		order.json.addProperty("id", nextOrderId);
		order.json.addProperty("status", "PAY_PENDING");
		order.json.addProperty("createTime", System.currentTimeMillis());
		order.json.addProperty("deliveryTime", deliveryTime);
		order.json.addProperty("receiverName", p.get("receiverName"));
		order.json.addProperty("receiverMobilephone", p.get("receiverMobilephone"));
		order.json.addProperty("address", p.get("address"));
		order.json.addProperty("memo", p.get("memo"));
		order.json.addProperty("productPrice", productPrice.setScale(2));
		order.json.addProperty("freight", freight.setScale(2));
		order.json.addProperty("couponPrice", couponPrice.setScale(2));
		order.json.addProperty("paidPrice", productPrice.add(freight).subtract(couponPrice).setScale(2));
		order.json.add("orderItems", items);
		orders.put(nextOrderId, order);
		return ok(new JsonPrimitive(nextOrderId++));
	}

	private static JsonObject changeStatus(Order order, String status, String from, String to) {
		if (!from.equals(status)) return refuse("订单状态不允许此操作");
		order.json.addProperty("status", to);
		return ok(null);
	}

	private static JsonObject page(List<JsonElement> all, Map<String, String> p) {
		int size = Integer.parseInt(p.get("pageSize")), from = Math.min(all.size(), Integer.parseInt(p.get("pageNum")) * size);
		JsonArray a = new JsonArray();
		all.subList(from, Math.min(all.size(), from + size)).forEach(a::add);
		return list(a);
	}

	private static JsonObject list(JsonArray a) {
		JsonObject o = new JsonObject();
		o.add("list", a);
		return o;
	}

	private static JsonObject ok(JsonElement data) {
		return result(1, "成功", data);
	}

	private static JsonObject refuse(String msg) {
		return result(0, msg, null);
	}

	private static JsonObject result(int code, String msg, JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("msg", msg);
		o.add("data", data);
		return o;
	}
}
