// Stand-in for the app's backend server: a loopback HTTP server (JDK com.sun.net.httpserver) answering the app's form POSTs with {code,msg,data}.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stubserver.Store.Order;
import stubserver.Store.User;

/**
 * The driver app's backend. Paths and fields as the app's API classes send them; login token in the
 * "token" header. State lives in memory, seeded from stubs/seed.json (or -Dstubserver.seed=path).
 */
public class BackendServer {

	private static final int PAGE_SIZE = 10;
	private static final long SMS_VALID_SECONDS = 5 * 60;
	private static final String SCENE_LOGIN = "DRIVER_LOGIN", SCENE_REGISTER = "DRIVER_REG", SCENE_FORGOT = "DREVER_FORGOT_PWD";
	private static final Map<String, List<String>> WAYBILL_FILTERS = new HashMap<>();

	static {
		WAYBILL_FILTERS.put("PENDINGSHIPMENT", Arrays.asList("PENDING_SHIPMENT"));
		WAYBILL_FILTERS.put("RUN", Arrays.asList("HAVE_IN_HAND", "ALREADY_HAVE", "ALREADY_DELIVERY"));
		WAYBILL_FILTERS.put("END", Arrays.asList("PENDING_EVALUATION", "COMPLETED"));
	}

	/** One API call: returns the reply's data (null = none) or throws Fail. */
	private interface Api {
		Object call(Call call) throws Fail;
	}

	private static class Fail extends Exception {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}

		Fail(String msg) {
			this(1, msg);
		}
	}

	private static class Call {
		final Map<String, String> params;
		final String token;
		User user;

		Call(Map<String, String> params, String token) {
			this.params = params;
			this.token = token;
		}

		/** Trimmed value, null when absent or blank. */
		String get(String name) {
			String value = params.get(name);
			return value == null || value.trim().isEmpty() ? null : value.trim();
		}

		String need(String name, String msg) throws Fail {
			String value = get(name);
			if (value == null) {
				throw new Fail(msg);
			}
			return value;
		}

		int pageNo() {
			try {
				return Math.max(1, Integer.parseInt(get("pageNo")));
			} catch (NumberFormatException e) {
				return 1;
			}
		}
	}

	private static class SmsCode {
		String code;
		long expires;
	}

	private final Store store;
	private final HttpServer server;
	private final ExecutorService executor;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Api> apis = new HashMap<>();
	private final Set<String> userApis = new HashSet<>();
	private final Map<String, SmsCode> smsCodes = new HashMap<>();
	private final Map<String, String> lastSmsCodes = new HashMap<>();
	private final Set<String> registerChecked = new HashSet<>(), forgotChecked = new HashSet<>();
	/** Files go out without a Content-Length, as from a server that streams them. */
	private volatile boolean streamFiles;
	private final Map<String, String> tokens = new HashMap<>();
	private final Set<String> uploadTokens = new HashSet<>();

	private BackendServer(int port, Store store) throws IOException {
		this.store = store;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		executor = Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "backend-stand-in");
			thread.setDaemon(true);
			return thread;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		registerAccountApis();
		registerOrderApis();
		registerOtherApis();
		server.start();
	}

	public static BackendServer start(int port) {
		String seed = System.getProperty("stubserver.seed", "stubs/seed.json");
		try {
			return new BackendServer(port, Store.load(Paths.get(seed)));
		} catch (IOException e) {
			throw new UncheckedIOException("backend stand-in: cannot start with seed " + seed, e);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("Backend stand-in listening at " + backend.url());
		new CountDownLatch(1).await();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	// Read-only inspection for tests.

	public synchronized String lastSmsCode(String phone) {
		return lastSmsCodes.get(phone);
	}

	public List<String> feedbacks() {
		synchronized (store) {
			List<String> contents = new ArrayList<>();
			for (Store.Feedback feedback : store.feedbacks) {
				contents.add(feedback.content);
			}
			return contents;
		}
	}

	public String orderStatus(String goodsOrderId) {
		synchronized (store) {
			Order order = store.order(goodsOrderId);
			return order == null ? null : order.orderStatus;
		}
	}

	public String authen(String phone) {
		synchronized (store) {
			User user = store.userByPhone(phone);
			return user == null ? null : user.authen;
		}
	}

	public String userPic(String phone) {
		synchronized (store) {
			User user = store.userByPhone(phone);
			return user == null ? null : user.pic;
		}
	}

	public String userAddress(String phone) {
		synchronized (store) {
			User user = store.userByPhone(phone);
			return user == null ? null : userAddress(user);
		}
	}

	public int routeCount(String phone) {
		synchronized (store) {
			User user = store.userByPhone(phone);
			int count = 0;
			for (Store.Route route : store.routes) {
				if (user != null && route.driverUserId.equals(user.id)) {
					count++;
				}
			}
			return count;
		}
	}

	public String openDxjd(String phone) {
		synchronized (store) {
			User user = store.userByPhone(phone);
			return user == null ? null : user.openDxjd;
		}
	}

	public int tracePointCount(String entityName) {
		synchronized (store) {
			List<Store.Point> points = store.tracePoints.get(entityName);
			return points == null ? 0 : points.size();
		}
	}

	// State a test may set.

	/** Sends stored files from now on without their length. */
	public void streamFiles() {
		streamFiles = true;
	}

	/** Serves another version from versionInfo ("Y" isMust forces the update). */
	public void serveVersion(String version, String isMust) {
		synchronized (store) {
			store.version.version = version;
			store.version.isMust = isMust;
		}
	}

	// HTTP plumbing.

	private void open(String path, Api api) {
		apis.put(path, api);
	}

	private void user(String path, Api api) {
		apis.put(path, api);
		userApis.add(path);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/files/")) {
				serveFile(exchange, path.substring("/files/".length()));
			} else if (path.equals("/qiniu/upload")) {
				upload(exchange);
			} else {
				byte[] body = exchange.getRequestBody().readAllBytes();
				Map<String, Object> reply;
				Api api = apis.get(path);
				if (api == null) {
					reply = reply(404, "接口不存在", null);
				} else {
					reply = answer(path, api, exchange, body);
				}
				send(exchange, api == null ? 404 : 200, "application/json; charset=utf-8",
						gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "application/json; charset=utf-8",
					gson.toJson(reply(500, "服务器错误", null)).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	private Map<String, Object> answer(String path, Api api, HttpExchange exchange, byte[] body) {
		Map<String, String> params;
		try {
			params = form(exchange.getRequestURI().getRawQuery());
			params.putAll(form(new String(body, StandardCharsets.UTF_8)));
		} catch (IllegalArgumentException e) {
			return reply(400, "请求参数格式有误", null);
		}
		Call call = new Call(params, exchange.getRequestHeaders().getFirst("token"));
		synchronized (store) {
			try {
				if (userApis.contains(path)) {
					String userId = call.token == null ? null : tokens.get(call.token);
					call.user = userId == null ? null : store.userById(userId);
					if (call.user == null) {
						throw new Fail(401, "请先登录");
					}
				}
				return reply(0, "操作成功", api.call(call));
			} catch (Fail fail) {
				return reply(fail.code, fail.getMessage(), null);
			}
		}
	}

	/** Form fields (application/x-www-form-urlencoded, UTF-8); empty pairs such as Volley's trailing '&' are skipped. */
	private static Map<String, String> form(String raw) {
		Map<String, String> fields = new HashMap<>();
		if (raw == null) {
			return fields;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return fields;
	}

	private static Map<String, Object> reply(int code, String msg, Object data) {
		return Store.map("code", code, "msg", msg, "data", data);
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			exchange.getResponseBody().write(bytes);
		}
	}

	private void serveFile(HttpExchange exchange, String key) throws IOException {
		byte[] bytes;
		synchronized (store) {
			bytes = store.files.get(key);
		}
		if (bytes == null) {
			send(exchange, 404, "text/plain; charset=utf-8", ("no file " + key).getBytes(StandardCharsets.UTF_8));
			return;
		}
		String name = key.toLowerCase();
		String type = name.endsWith(".png") ? "image/png"
				: name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
				: name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
		if (streamFiles) {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(bytes);
			return;
		}
		send(exchange, 200, type, bytes);
	}

	/** Upload endpoint of the Qiniu stand-in: POST raw bytes to /qiniu/upload?key=..&token=.. */
	private void upload(HttpExchange exchange) throws IOException {
		byte[] body = exchange.getRequestBody().readAllBytes();
		Map<String, String> query;
		try {
			query = form(exchange.getRequestURI().getRawQuery());
		} catch (IllegalArgumentException e) {
			query = new HashMap<>();
		}
		String key = query.get("key");
		int status;
		Map<String, Object> reply;
		synchronized (store) {
			if (!"POST".equals(exchange.getRequestMethod())) {
				status = 405;
				reply = Store.map("error", "method not allowed");
			} else if (!uploadTokens.contains(query.get("token"))) {
				status = 401;
				reply = Store.map("error", "invalid upload token");
			} else if (key == null || key.isEmpty() || body.length == 0) {
				status = 400;
				reply = Store.map("error", key == null || key.isEmpty() ? "missing key" : "empty file");
			} else {
				store.files.put(key, body);
				status = 200;
				reply = Store.map("key", key, "hash", sha1(body));
			}
		}
		send(exchange, status, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
	}

	private static String sha1(byte[] bytes) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	// Reply shapes.

	private String fileUrl(String key) {
		if (key == null || key.isEmpty()) {
			return "";
		}
		return key.startsWith("http://") || key.startsWith("https://") ? key : url() + "/files/" + key;
	}

	private static Map<String, Object> page(Call call, List<?> items) {
		long from = (call.pageNo() - 1L) * PAGE_SIZE;
		List<?> list = from >= items.size() ? Collections.emptyList()
				: items.subList((int) from, (int) Math.min(items.size(), from + PAGE_SIZE));
		return Store.map("list", new ArrayList<>(list));
	}

	/** Newest first; of equal times the one stored later comes first. */
	private static List<Order> newestFirst(List<Order> orders) {
		Collections.reverse(orders);
		orders.sort(Comparator.comparingLong((Order order) -> order.createTime).reversed());
		return orders;
	}

	private Map<String, Object> goodsOrder(Order order) {
		Store.Shipper shipper = store.shipper(order.shipperId);
		return Store.map("goodsOrderId", order.id, "staAddress", store.address(order.sta), "endAddress", store.address(order.end),
				"createTime", order.createTime, "goodsType", order.goodsType, "goodsVolume", order.goodsVolume,
				"goodWeight", order.goodWeight, "name", shipper.name, "pic", fileUrl(shipper.pic), "phone", shipper.phone,
				"sendGoodsNum", store.sendGoodsNum(order.shipperId), "carLength", Store.title(store.carLengths, order.carLengthId));
	}

	private Map<String, Object> waybill(Order order) {
		return Store.map("id", order.id, "goodsOrderNum", order.goodsOrderNum, "name", store.shipper(order.shipperId).name,
				"staAddressInfo", store.address(order.sta), "endAddressInfo", store.address(order.end),
				"loadingTime", order.loadingTime, "loadingTimeInterval", order.loadingTimeInterval,
				"money", order.money.toPlainString(), "ensureMoney", order.ensureMoney.toPlainString(),
				"orderStatus", order.orderStatus, "createTime", order.createTime);
	}

	private Map<String, Object> orderDetail(Order order) {
		Map<String, Object> detail = goodsOrder(order);
		User driver = order.driverId == null ? null : store.userById(order.driverId);
		detail.remove("staAddress");
		detail.remove("endAddress");
		detail.remove("createTime");
		detail.putAll(Store.map("driverId", order.driverId, "driverName", driver == null ? null : driver.name,
				"driverPic", driver == null ? null : fileUrl(driver.pic), "drivePhone", driver == null ? null : driver.phone,
				"orderStatus", order.orderStatus, "staAddressInfo", store.address(order.sta), "endAddressInfo", store.address(order.end),
				"goodWeight", Double.parseDouble(order.goodWeight), "loadingTime", order.loadingTime,
				"consignee", order.consignee, "consigneePhone", order.consigneePhone, "goodsNum", order.goodsNum,
				"intro", order.intro, "carType", Store.title(store.carTypes, order.carTypeId), "goodsOrderNum", order.goodsOrderNum,
				"loadingTimeInterval", order.loadingTimeInterval, "money", order.money, "ensureMoney", order.ensureMoney));
		return detail;
	}

	private String userAddress(User user) {
		String province = store.geoName(user.provinceId), city = store.geoName(user.cityId);
		return (province.equals(city) ? city : province + city) + store.geoName(user.districtId)
				+ (user.addressInfo == null ? "" : user.addressInfo);
	}

	// Accounts, SMS codes, profile, wallet.

	private void issueSms(String phone, String scene) {
		SmsCode sms = new SmsCode();
		sms.code = String.format("%06d", random.nextInt(1000000));
		sms.expires = Store.now() + SMS_VALID_SECONDS;
		smsCodes.put(phone + " " + scene, sms);
		synchronized (this) {
			lastSmsCodes.put(phone, sms.code);
		}
		System.out.println("SMS to " + phone + " [" + scene + "]: " + sms.code);
	}

	/** Checks and uses up the code sent to this phone for this scene. */
	private void checkSms(String phone, String scene, String code) throws Fail {
		SmsCode sms = smsCodes.get(phone + " " + scene);
		if (sms == null || !sms.code.equals(code)) {
			throw new Fail("验证码错误");
		}
		smsCodes.remove(phone + " " + scene);
		if (sms.expires < Store.now()) {
			throw new Fail("验证码已过期，请重新获取");
		}
	}

	private Object session(User user) {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder token = new StringBuilder();
		for (byte b : bytes) {
			token.append(String.format("%02x", b));
		}
		tokens.put(token.toString(), user.id);
		return Store.map("accessToken", token.toString(), "userId", user.id);
	}

	private static void driverType(Call call) throws Fail {
		if (!"DRIVER".equals(call.get("type"))) {
			throw new Fail("账号类型有误");
		}
	}

	private User registered(String phone) throws Fail {
		User user = store.userByPhone(phone);
		if (user == null) {
			throw new Fail("该手机号未注册");
		}
		return user;
	}

	private static BigDecimal amount(Call call, String msg) throws Fail {
		try {
			BigDecimal amount = new BigDecimal(call.need("amount", msg));
			if (amount.signum() <= 0) {
				throw new Fail(msg);
			}
			return amount;
		} catch (NumberFormatException e) {
			throw new Fail(msg);
		}
	}

	private Store.WalletRecord walletRecord(User user, String intro, String type, BigDecimal amount, String rechargeType) {
		Store.WalletRecord record = new Store.WalletRecord();
		record.id = store.newId();
		record.userId = user.id;
		record.intro = intro;
		record.type = type;
		record.changeNum = amount;
		record.walletStatus = "RUN";
		record.walletRechargeType = rechargeType;
		record.createTime = Store.now();
		store.walletRecords.add(record);
		return record;
	}

	private void registerAccountApis() {
		open("/driver/loginregister/appUserLogin", call -> {
			driverType(call);
			User user = store.userByPhone(call.need("phone", "请输入手机号"));
			if (user == null || !user.pwd.equals(call.need("pwd", "请输入密码"))) {
				throw new Fail("手机号或密码错误");
			}
			return session(user);
		});
		open("/driver/loginregister/appUserCodeLogin", call -> {
			driverType(call);
			User user = registered(call.need("phone", "请输入手机号"));
			checkSms(user.phone, SCENE_LOGIN, call.need("verifyCode", "请输入验证码"));
			return session(user);
		});
		open("/driver/verifycode/getVerifyCode", call -> {
			String phone = call.need("phone", "请输入手机号");
			String scene = call.need("sceneType", "短信类型有误");
			if (!phone.matches("1\\d{10}")) {
				throw new Fail("手机号格式不正确");
			}
			if (!Arrays.asList(SCENE_LOGIN, SCENE_REGISTER, SCENE_FORGOT).contains(scene)) {
				throw new Fail("短信类型有误");
			}
			issueSms(phone, scene);
			return null;
		});
		open("/driver/loginregister/appRegisterSetPhone", call -> {
			String phone = call.need("phone", "请输入手机号");
			if (store.userByPhone(phone) != null) {
				throw new Fail("该手机号已注册");
			}
			checkSms(phone, SCENE_REGISTER, call.need("verifyCode", "请输入验证码"));
			registerChecked.add(phone);
			return Store.map("check", true);
		});
		open("/driver/loginregister/appRegisterSetPwd", call -> {
			driverType(call);
			String phone = call.need("phone", "请输入手机号");
			String pwd = call.need("pwd", "请输入密码");
			if (store.userByPhone(phone) != null) {
				throw new Fail("该手机号已注册");
			}
			if (!registerChecked.remove(phone)) {
				throw new Fail("请先验证手机号");
			}
			User user = new User();
			user.id = store.newId();
			user.phone = phone;
			user.pwd = pwd;
			user.name = "";
			user.pic = "";
			user.authen = "N";
			user.openDxjd = "N";
			user.walletBalance = BigDecimal.ZERO;
			store.users.add(user);
			return null;
		});
		open("/driver/user/userForgetPwdFirst", call -> {
			User user = registered(call.need("phone", "请输入手机号"));
			checkSms(user.phone, SCENE_FORGOT, call.need("verifyCode", "请输入验证码"));
			forgotChecked.add(user.phone);
			return Store.map("check", true);
		});
		open("/driver/user/userForgetPwdSecond", call -> {
			driverType(call);
			String phone = call.need("phone", "请输入手机号");
			String pwd = call.need("fistPwd", "请输入新密码");
			if (!forgotChecked.contains(phone)) {
				throw new Fail("请先验证手机号");
			}
			if (!pwd.equals(call.get("secondPwd"))) {
				throw new Fail("两次输入的密码不一致");
			}
			registered(phone).pwd = pwd;
			forgotChecked.remove(phone);
			return null;
		});
		user("/driver/user/shipperUpdatePwd", call -> {
			String pwd = call.need("fistPwd", "请输入新密码");
			if (!pwd.equals(call.get("secondPwd"))) {
				throw new Fail("两次输入的密码不一致");
			}
			call.user.pwd = pwd;
			return null;
		});
		user("/user/logoutLogin", call -> {
			tokens.remove(call.token);
			return null;
		});
		user("/driver/user/userInfo", call -> Store.map("name", call.user.name, "phone", call.user.phone,
				"pic", fileUrl(call.user.pic), "walletBalance", call.user.walletBalance, "authen", call.user.authen,
				"addressInfo", userAddress(call.user)));
		user("/driver/user/updateUserInfo", call -> {
			for (String id : new String[] {call.get("provinceId"), call.get("cityId"), call.get("districtId")}) {
				if (id != null && !store.geoExists(id)) {
					throw new Fail("地址有误");
				}
			}
			User user = call.user;
			user.name = call.get("name") != null ? call.get("name") : user.name;
			user.pic = call.get("pic") != null ? call.get("pic") : user.pic;
			user.provinceId = call.get("provinceId") != null ? call.get("provinceId") : user.provinceId;
			user.cityId = call.get("cityId") != null ? call.get("cityId") : user.cityId;
			user.districtId = call.get("districtId") != null ? call.get("districtId") : user.districtId;
			user.addressInfo = call.get("addressInfo") != null ? call.get("addressInfo") : user.addressInfo;
			return null;
		});
		user("/driver/getWalletBanlanceListPage", call -> {
			List<Store.WalletRecord> records = new ArrayList<>();
			for (Store.WalletRecord record : store.walletRecords) {
				if (record.userId.equals(call.user.id)) {
					records.add(record);
				}
			}
			Collections.reverse(records);
			records.sort(Comparator.comparingLong((Store.WalletRecord record) -> record.createTime).reversed());
			List<Object> rows = new ArrayList<>();
			for (Store.WalletRecord record : records) {
				rows.add(Store.map("id", record.id, "intro", record.intro, "type", record.type, "changeNum", record.changeNum,
						"createTime", record.createTime, "walletStatus", record.walletStatus,
						"walletRechargeType", record.walletRechargeType));
			}
			return page(call, rows);
		});
		user("/driver/saveWithdrawalsApply", call -> {
			BigDecimal amount = amount(call, "请输入正确的提现金额");
			if (amount.compareTo(call.user.walletBalance) > 0) {
				throw new Fail("余额不足");
			}
			String bankOpenName = call.need("bankOpenName", "请输入开户银行");
			String bankUsername = call.need("bankUsername", "请输入持卡人姓名");
			String cardAccount = call.need("cardAccount", "请输入银行卡号");
			Store.WalletRecord record = walletRecord(call.user, "提现申请", "MINUS", amount, "WITHDRAWALS");
			record.bankOpenName = bankOpenName;
			record.bankUsername = bankUsername;
			record.cardAccount = cardAccount;
			call.user.walletBalance = call.user.walletBalance.subtract(amount);
			return Store.map("id", record.id);
		});
		user("/driver/pay/offlinePayment", call -> {
			BigDecimal amount = amount(call, "请输入正确的充值金额");
			String payType = call.need("payType", "请选择支付方式");
			call.need("bizType", "业务类型有误");
			return Store.map("id", walletRecord(call.user, "线下充值", "ADD", amount, payType).id);
		});
	}

	// Goods orders, waybills, routes, trace.

	private Order myOrder(Call call) throws Fail {
		Order order = store.order(call.need("goodsOrderId", "订单不存在"));
		if (order == null || !call.user.id.equals(order.driverId)) {
			throw new Fail("订单不存在");
		}
		return order;
	}

	private static Object moved(Order order) {
		return Store.map("goodsOrderId", order.id, "orderStatus", order.orderStatus);
	}

	private void registerOrderApis() {
		user("/driver/goodsOrder/goodsOrderList", call -> {
			long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
			boolean onlyToday = "Y".equals(call.get("isToday"));
			List<Order> found = new ArrayList<>();
			for (Order order : store.orders) {
				if (Store.isOpen(order)
						&& Store.onRoute(order, call.get("staProvinceId"), call.get("staCityId"), call.get("endProvinceId"), call.get("endCityId"))
						&& Store.same(call.get("carLengthId"), order.carLengthId) && Store.same(call.get("carTypeId"), order.carTypeId)
						&& (!onlyToday || order.loadingTime >= today && order.loadingTime < today + 86400)) {
					found.add(order);
				}
			}
			List<Object> rows = new ArrayList<>();
			for (Order order : newestFirst(found)) {
				rows.add(goodsOrder(order));
			}
			return page(call, rows);
		});
		user("/driver/goodsOrder/getAppointGoodsOrderList", call -> {
			List<Order> found = new ArrayList<>();
			for (Order order : store.orders) {
				if (call.user.id.equals(order.appointDriverId) && order.driverId == null && "PENDING_ORDER".equals(order.orderStatus)) {
					found.add(order);
				}
			}
			List<Object> rows = new ArrayList<>();
			for (Order order : newestFirst(found)) {
				rows.add(goodsOrder(order));
			}
			return page(call, rows);
		});
		user("/driver/goodsOrder/acceptGoodsOrder", call -> {
			Order order = store.order(call.need("goodsOrderId", "订单不存在"));
			if (order == null || order.appointDriverId != null && !order.appointDriverId.equals(call.user.id)) {
				throw new Fail("订单不存在");
			}
			if (!"PENDING_ORDER".equals(order.orderStatus) || order.driverId != null) {
				throw new Fail("该订单已不可接单");
			}
			order.driverId = call.user.id;
			order.orderStatus = "PENDING_SHIPMENT";
			return moved(order);
		});
		user("/driver/goodsOrder/refuseGoodsOrder", call -> {
			Order order = store.order(call.need("goodsOrderId", "订单不存在"));
			if (order == null || !call.user.id.equals(order.appointDriverId) || order.driverId != null
					|| !"PENDING_ORDER".equals(order.orderStatus)) {
				throw new Fail("该订单不是您的待接定向订单");
			}
			order.orderStatus = "REFUSED";
			return moved(order);
		});
		user("/driver/goodsOrder/getDriverGoodsOrderListPages", call -> {
			List<String> statuses = WAYBILL_FILTERS.get(call.get("orderStatus"));
			if (statuses == null) {
				throw new Fail("订单状态有误");
			}
			List<Order> found = new ArrayList<>();
			for (Order order : store.orders) {
				if (call.user.id.equals(order.driverId) && statuses.contains(order.orderStatus)) {
					found.add(order);
				}
			}
			List<Object> rows = new ArrayList<>();
			for (Order order : newestFirst(found)) {
				rows.add(waybill(order));
			}
			return page(call, rows);
		});
		user("/driver/goodsOrder/getDriverGoodsOrderInfoById", call -> {
			Order order = store.order(call.need("goodsOrderId", "订单不存在"));
			if (order == null || !(Store.isOpen(order) || call.user.id.equals(order.driverId)
					|| call.user.id.equals(order.appointDriverId))) {
				throw new Fail("订单不存在");
			}
			return orderDetail(order);
		});
		user("/driver/goodsOrder/shipmentGoodsOrder", call -> {
			Order order = myOrder(call);
			if (!"PENDING_SHIPMENT".equals(order.orderStatus)) {
				throw new Fail("当前订单状态不能确认装货");
			}
			order.orderStatus = "HAVE_IN_HAND";
			return moved(order);
		});
		user("/driver/goodsOrder/deliveryGoodsOrder", call -> {
			Order order = myOrder(call);
			if (!"ALREADY_HAVE".equals(order.orderStatus)) {
				throw new Fail("当前订单状态不能确认到达");
			}
			order.orderStatus = "ALREADY_DELIVERY";
			return moved(order);
		});
		user("/driver/goodsOrder/openTrajectory", call -> moved(myOrder(call)));
		user("/driver/goodsOrder/getOrderTrajectory", call -> {
			String num = call.need("goodsOrderNum", "订单不存在");
			if (store.orderByNum(num) == null) {
				throw new Fail("订单不存在");
			}
			long startTime, endTime;
			try {
				startTime = call.get("startTime") == null ? Long.MIN_VALUE : Long.parseLong(call.get("startTime"));
				endTime = call.get("endTime") == null ? Long.MAX_VALUE : Long.parseLong(call.get("endTime"));
			} catch (NumberFormatException e) {
				throw new Fail("时间有误");
			}
			List<Object> points = new ArrayList<>();
			for (Store.Point point : store.tracePoints.getOrDefault(num, Collections.emptyList())) {
				if (point.locTime >= startTime && point.locTime <= endTime) {
					points.add(Store.map("latitude", point.latitude, "longitude", point.longitude, "locTime", point.locTime));
				}
			}
			return points;
		});
		user("/driver/trace/addPoint", call -> {
			Store.Point point = new Store.Point();
			String entityName = call.need("entityName", "轨迹名称不能为空");
			try {
				point.latitude = Double.parseDouble(call.need("latitude", "缺少纬度"));
				point.longitude = Double.parseDouble(call.need("longitude", "缺少经度"));
				point.locTime = Long.parseLong(call.need("locTime", "缺少定位时间"));
			} catch (NumberFormatException e) {
				throw new Fail("轨迹点格式有误");
			}
			store.tracePoints.computeIfAbsent(entityName, name -> new ArrayList<>()).add(point);
			return null;
		});
		user("/driver/appointRoute/getAppointRouteList", call -> {
			List<Object> rows = new ArrayList<>();
			for (Store.Route route : store.routes) {
				if (route.driverUserId.equals(call.user.id)) {
					rows.add(0, Store.map("id", route.id, "driverUserId", route.driverUserId,
							"staProvinceId", route.staProvinceId, "staCityId", route.staCityId,
							"staInfo", store.routeInfo(route.staProvinceId, route.staCityId),
							"endProvinceId", route.endProvinceId, "endCityId", route.endCityId,
							"endInfo", store.routeInfo(route.endProvinceId, route.endCityId),
							"goodsNum", String.valueOf(store.openGoodsOnRoute(route))));
				}
			}
			return page(call, rows);
		});
		user("/driver/appointRoute/addAppointRoute", call -> {
			Store.Route route = new Store.Route();
			route.staProvinceId = call.need("staProvinceId", "请选择出发地");
			route.endProvinceId = call.need("endProvinceId", "请选择目的地");
			route.staCityId = call.get("staCityId");
			route.endCityId = call.get("endCityId");
			for (String id : new String[] {route.staProvinceId, route.staCityId, route.endProvinceId, route.endCityId}) {
				if (id != null && !store.geoExists(id)) {
					throw new Fail("地址有误");
				}
			}
			for (Store.Route other : store.routes) {
				if (other.driverUserId.equals(call.user.id) && other.staProvinceId.equals(route.staProvinceId)
						&& Objects.equals(other.staCityId, route.staCityId) && other.endProvinceId.equals(route.endProvinceId)
						&& Objects.equals(other.endCityId, route.endCityId)) {
					throw new Fail("该路线已订阅");
				}
			}
			route.id = store.newId();
			route.driverUserId = call.user.id;
			store.routes.add(route);
			return Store.map("id", route.id);
		});
		user("/driver/user/getOpenDxjdStatus", call -> call.user.openDxjd);
		user("/driver/user/switchOpenDxjd", call -> {
			String status = call.get("openDxjd");
			if (!"Y".equals(status) && !"N".equals(status)) {
				throw new Fail("状态有误");
			}
			call.user.openDxjd = status;
			return status;
		});
	}

	// Notices, feedback, version, start page, cars, address tree, authentication, uploads.

	private static String photo(Call call, String field, Map<String, String> before) throws Fail {
		String key = call.get(field);
		if (key == null && before != null) {
			key = before.get(field);
		}
		if (key == null) {
			throw new Fail("请上传全部照片");
		}
		return key;
	}

	private void registerOtherApis() {
		user("/driver/notice/getNoticeList", call -> {
			List<Store.Notice> notices = new ArrayList<>(store.notices);
			notices.sort(Comparator.comparingLong((Store.Notice notice) -> notice.createTime).reversed());
			List<Object> rows = new ArrayList<>();
			for (Store.Notice notice : notices) {
				rows.add(Store.map("id", notice.id, "createTime", notice.createTime, "title", notice.title,
						"content", notice.content, "img", notice.img == null ? null : fileUrl(notice.img)));
			}
			return page(call, rows);
		});
		user("/driver/feedback/saveFeedback", call -> {
			Store.Feedback feedback = new Store.Feedback();
			feedback.userId = call.user.id;
			feedback.content = call.need("content", "请输入反馈内容");
			feedback.createTime = Store.now();
			store.feedbacks.add(feedback);
			return null;
		});
		open("/driver/version/versionInfo", call -> {
			if (!store.version.code.equals(call.get("code"))) {
				throw new Fail("未知的应用");
			}
			return Store.map("version", store.version.version, "downloadUrl", fileUrl("driver.apk"),
					"updateDesc", store.version.updateDesc, "isMust", store.version.isMust);
		});
		open("/driver/advertisement/getAppStartPage", call -> {
			List<Object> pages = new ArrayList<>();
			for (Store.StartPage startPage : store.startPages) {
				pages.add(Store.map("adPic", fileUrl(startPage.adPic), "title", startPage.title, "link", startPage.link));
			}
			return pages;
		});
		open("/driver/car/getAllCarTypeList", call -> store.carTypes);
		open("/driver/car/getAllCarLengthList", call -> store.carLengths);
		open("/driver/geo/getGeoVoList", call -> store.geo);
		user("/driver/qiniu/getUploadToken", call -> {
			String token = "upload-" + sha1((call.user.id + ":" + random.nextLong()).getBytes(StandardCharsets.UTF_8));
			uploadTokens.add(token);
			return Store.map("token", token);
		});
		user("/driver/authen/driverInfoAuthen", call -> {
			Map<String, String> before = call.user.driverAuthen;
			Map<String, String> submitted = new HashMap<>();
			submitted.put("trueName", call.need("trueName", "请输入真实姓名"));
			submitted.put("idCardNo", call.need("idCardNo", "请输入身份证号"));
			for (String field : new String[] {"idCardFrontPhoto", "idCardBackPhoto", "drivingPhoto", "qualificationCertificate",
					"roadTransportLicense"}) {
				submitted.put(field, photo(call, field, before));
			}
			call.user.driverAuthen = submitted;
			call.user.authen = "RUN";
			return null;
		});
		user("/driver/authen/getDriverInfoByUserId", call -> {
			Map<String, String> info = call.user.driverAuthen;
			if (info == null) {
				throw new Fail("暂无司机认证信息");
			}
			return Store.map("trueName", info.get("trueName"), "idCardNo", info.get("idCardNo"),
					"idCardFrontPhoto", fileUrl(info.get("idCardFrontPhoto")), "idCardBackPhoto", fileUrl(info.get("idCardBackPhoto")),
					"drivingPhoto", fileUrl(info.get("drivingPhoto")),
					"qualificationCertificate", fileUrl(info.get("qualificationCertificate")),
					"roadTransportLicense", fileUrl(info.get("roadTransportLicense")));
		});
		user("/driver/authen/carInfoAuthen", call -> {
			Map<String, String> before = call.user.carAuthen;
			Map<String, String> submitted = new HashMap<>();
			String type = call.get("type");
			if (!"YELLOW_CARD".equals(type) && !"BLUE_CARD".equals(type)) {
				throw new Fail("请选择车牌类型");
			}
			submitted.put("type", type);
			submitted.put("plateNumber", call.need("plateNumber", "请输入车牌号"));
			String carTypeId = call.get("carTypeId");
			String carLengthId = call.get("carLengthId");
			if (Store.title(store.carTypes, carTypeId == null ? "" : carTypeId) == null) {
				throw new Fail("请选择车型");
			}
			if (Store.title(store.carLengths, carLengthId == null ? "" : carLengthId) == null) {
				throw new Fail("请选择车长");
			}
			submitted.put("carTypeId", carTypeId);
			submitted.put("carLengthId", carLengthId);
			for (String field : new String[] {"travelPhoto", "carFrontPhoto", "carSidePhoto", "carBackPhoto"}) {
				submitted.put(field, photo(call, field, before));
			}
			call.user.carAuthen = submitted;
			call.user.authen = "RUN";
			return null;
		});
		user("/driver/authen/getDriverCarInfoByUserId", call -> {
			Map<String, String> info = call.user.carAuthen;
			if (info == null) {
				throw new Fail("暂无车辆认证信息");
			}
			return Store.map("plateNumber", info.get("plateNumber"), "type", info.get("type"),
					"carType", Store.title(store.carTypes, info.get("carTypeId")),
					"carLong", Store.title(store.carLengths, info.get("carLengthId")),
					"travelPhoto", fileUrl(info.get("travelPhoto")), "carFrontPhoto", fileUrl(info.get("carFrontPhoto")),
					"carSidePhoto", fileUrl(info.get("carSidePhoto")), "carBackPhoto", fileUrl(info.get("carBackPhoto")));
		});
	}
}
