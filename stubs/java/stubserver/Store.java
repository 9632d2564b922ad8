// Stand-in for the app's backend server: its in-memory state (accounts, goods orders, routes, notices, wallet, files), seeded from stubs/seed.json.
package stubserver;

import com.google.gson.Gson;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Everything the server knows. Field names follow seed.json; times are epoch seconds.
 * Not thread-safe by itself: BackendServer serialises every call on it.
 */
class Store {

	static class User {
		String id, phone, pwd, name, pic, authen, provinceId, cityId, districtId, addressInfo, openDxjd;
		BigDecimal walletBalance;
		Map<String, String> driverAuthen, carAuthen;
	}

	static class Shipper {
		String id, name, phone, pic;
	}

	static class IdTitle {
		String id, title;
	}

	static class Geo {
		String id, name;
		List<Geo> children;
	}

	static class Order {
		String id, goodsOrderNum, shipperId, goodsType, goodsVolume, goodWeight, carTypeId, carLengthId;
		/** [provinceId, cityId, street] of the loading and the unloading place. */
		String[] sta, end;
		int loadingDay;
		String loadingTimeInterval, goodsNum, consignee, consigneePhone, intro, orderStatus, driverId, appointDriverId;
		BigDecimal money, ensureMoney;
		long createdAgo, createTime, loadingTime;
	}

	static class Route {
		String id, driverUserId, staProvinceId, staCityId, endProvinceId, endCityId;
	}

	static class Notice {
		String id, title, content, img;
		long createdAgo, createTime;
	}

	static class WalletRecord {
		String id, userId, intro, type, walletStatus, walletRechargeType, bankOpenName, bankUsername, cardAccount;
		BigDecimal changeNum;
		long createdAgo, createTime;
	}

	static class StartPage {
		String adPic, title, link;
	}

	static class Version {
		String code, version, updateDesc, isMust;
	}

	static class Point {
		double latitude, longitude;
		long locTime;
	}

	static class Feedback {
		String userId, content;
		long createTime;
	}

	// Seeded state (filled by Gson from seed.json).
	List<User> users = new ArrayList<>();
	List<Shipper> shippers = new ArrayList<>();
	List<IdTitle> carTypes = new ArrayList<>(), carLengths = new ArrayList<>();
	List<Geo> geo = new ArrayList<>();
	List<Order> orders = new ArrayList<>();
	List<Route> routes = new ArrayList<>();
	List<Notice> notices = new ArrayList<>();
	List<WalletRecord> walletRecords = new ArrayList<>();
	List<StartPage> startPages = new ArrayList<>();
	Version version;
	Map<String, String> images = new HashMap<>();

	// Runtime state.
	transient Map<String, String> geoNames;
	transient Map<String, byte[]> files;
	transient Map<String, List<Point>> tracePoints;
	transient List<Feedback> feedbacks;
	transient long nextId;

	static Store load(Path seed) throws IOException {
		Store store;
		try (Reader reader = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
			store = new Gson().fromJson(reader, Store.class);
		}
		store.init();
		return store;
	}

	private void init() throws IOException {
		long now = now();
		long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
		nextId = 1000;
		geoNames = new HashMap<>();
		nameGeo(geo);
		for (User user : users) {
			user.authen = user.authen == null ? "N" : user.authen;
			user.openDxjd = user.openDxjd == null ? "N" : user.openDxjd;
		}
		for (Order order : orders) {
			order.createTime = now - order.createdAgo;
			order.loadingTime = today + order.loadingDay * 86400L + 8 * 3600;
			if (order.goodsOrderNum == null) {
				order.goodsOrderNum = "GO" + (20240000 + Long.parseLong(order.id));
			}
		}
		for (Notice notice : notices) {
			notice.createTime = now - notice.createdAgo;
		}
		for (WalletRecord record : walletRecords) {
			record.createTime = now - record.createdAgo;
		}
		files = new HashMap<>();
		for (Map.Entry<String, String> image : images.entrySet()) {
			files.put(image.getKey(), png(Color.decode(image.getValue())));
		}
		files.put("driver.apk", apk());
		tracePoints = new HashMap<>();
		feedbacks = new ArrayList<>();
	}

	private void nameGeo(List<Geo> nodes) {
		if (nodes == null) {
			return;
		}
		for (Geo node : nodes) {
			geoNames.put(node.id, node.name);
			nameGeo(node.children);
		}
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	String newId() {
		return String.valueOf(++nextId);
	}

	/** Name of a province/city/district id, "" when unknown or empty. */
	String geoName(String id) {
		String name = id == null ? null : geoNames.get(id);
		return name == null ? "" : name;
	}

	boolean geoExists(String id) {
		return id != null && geoNames.containsKey(id);
	}

	String address(String[] place) {
		String city = geoName(place[1]);
		// A municipality is its own city: show its name once.
		String province = geoName(place[0]);
		return (province.equals(city) ? city : province + city) + (place.length > 2 ? place[2] : "");
	}

	String routeInfo(String provinceId, String cityId) {
		String province = geoName(provinceId), city = geoName(cityId);
		return city.isEmpty() || province.equals(city) ? province : province + city;
	}

	User userById(String id) {
		for (User user : users) {
			if (user.id.equals(id)) {
				return user;
			}
		}
		return null;
	}

	User userByPhone(String phone) {
		for (User user : users) {
			if (user.phone.equals(phone)) {
				return user;
			}
		}
		return null;
	}

	Shipper shipper(String id) {
		for (Shipper shipper : shippers) {
			if (shipper.id.equals(id)) {
				return shipper;
			}
		}
		return new Shipper();
	}

	int sendGoodsNum(String shipperId) {
		int count = 0;
		for (Order order : orders) {
			if (order.shipperId.equals(shipperId)) {
				count++;
			}
		}
		return count;
	}

	Order order(String id) {
		for (Order order : orders) {
			if (order.id.equals(id)) {
				return order;
			}
		}
		return null;
	}

	Order orderByNum(String goodsOrderNum) {
		for (Order order : orders) {
			if (order.goodsOrderNum.equals(goodsOrderNum)) {
				return order;
			}
		}
		return null;
	}

	static String title(List<IdTitle> list, String id) {
		for (IdTitle item : list) {
			if (item.id.equals(id)) {
				return item.title;
			}
		}
		return null;
	}

	/** An order any driver may take: not taken, not directed at one driver. */
	static boolean isOpen(Order order) {
		return "PENDING_ORDER".equals(order.orderStatus) && order.driverId == null && order.appointDriverId == null;
	}

	/** Route match; an empty id matches anything. */
	static boolean onRoute(Order order, String staProvinceId, String staCityId, String endProvinceId, String endCityId) {
		return same(staProvinceId, order.sta[0]) && same(staCityId, order.sta[1])
				&& same(endProvinceId, order.end[0]) && same(endCityId, order.end[1]);
	}

	static boolean same(String filter, String value) {
		return filter == null || filter.isEmpty() || filter.equals(value);
	}

	int openGoodsOnRoute(Route route) {
		int count = 0;
		for (Order order : orders) {
			if (isOpen(order) && onRoute(order, route.staProvinceId, route.staCityId, route.endProvinceId, route.endCityId)) {
				count++;
			}
		}
		return count;
	}

	/** A solid-colour square PNG: the placeholder picture for a seeded image key. */
	private static byte[] png(Color color) throws IOException {
		BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D graphics = image.createGraphics();
		graphics.setColor(color);
		graphics.fillRect(0, 0, 96, 96);
		graphics.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** The update package offered by versionInfo: a small zip archive carrying the version text. */
	private byte[] apk() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			// Stored as is, so the package is a few kilobytes, as a download of several reads.
			zip.setLevel(Deflater.NO_COMPRESSION);
			zip.putNextEntry(new ZipEntry("assets/version.txt"));
			StringBuilder text = new StringBuilder("version=" + version.version + "\n");
			for (int i = 0; i < 64; i++) {
				text.append("# update package placeholder line ").append(i).append('\n');
			}
			zip.write(text.toString().getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return out.toByteArray();
	}

	static Map<String, Object> map(Object... keyValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put((String) keyValues[i], keyValues[i + 1]);
		}
		return map;
	}
}
