/*
 * Stand-in for the app's SOAP service, which can't be had here. It holds members, events,
 * attendances, photos, likes, comments and print queues in memory, computes every answer from
 * them and serves the pictures it hands out as URLs. Events come from stubs/service/events.json.
 *
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *            -Dexec.mainClass=com.privaza.standin.PrivazaService -Dprivaza.port=8080
 */
package com.privaza.standin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PrivazaService {

	private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	static class Member {
		String uin, email, password, userName, firstName = "", lastName = "", phone = "", gender = "",
				address = "", birthDate = "", bio = "", website = "";
		byte[] picture;
	}

	static class Photo {
		String uin, memberUin, eventUin, name, description;
		byte[] jpeg;
		boolean unsuitable;
		final Set<String> likes = new LinkedHashSet<String>();
		final List<String[]> comments = new ArrayList<String[]>();
	}

	private final String userName;
	private final String password;
	private final byte[] eventPicture;
	private final HttpServer server;
	private final Map<String, JSONObject> events = new LinkedHashMap<String, JSONObject>();
	private final Map<String, Member> members = new LinkedHashMap<String, Member>();
	private final Map<String, Photo> photos = new LinkedHashMap<String, Photo>();
	private final Set<String> attendances = new HashSet<String>();
	/** Queue code to its member and event. */
	private final Map<String, String[]> queues = new HashMap<String, String[]>();
	/** Copies waiting to print, by member and event. */
	private final Map<String, Integer> waiting = new HashMap<String, Integer>();
	private int lastQueue = 0;

	/**
	 * Serves on the given port of this machine (0 picks a free one), with the app's credentials
	 * and the events of the data file; the event pictures are the placeholder beside it.
	 */
	public PrivazaService(int port, String userName, String password, Path eventsFile) throws IOException, JSONException {
		this.userName = userName;
		this.password = password;
		this.eventPicture = Files.readAllBytes(eventsFile.resolveSibling("event.png"));
		JSONArray list = new JSONArray(new String(Files.readAllBytes(eventsFile), StandardCharsets.UTF_8));
		for (int i = 0; i < list.length(); i++) {
			events.put(list.getJSONObject(i).getString("UIN"), list.getJSONObject(i));
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		PrivazaService service = new PrivazaService(Integer.getInteger("privaza.port", 8080),
				System.getProperty("privaza.user", "PrivazaApp"), System.getProperty("privaza.password", "Pr1vazaApp"),
				Paths.get(System.getProperty("privaza.events", "stubs/service/events.json")));
		System.out.println("Service stand-in at http://localhost:" + service.getPort() + "/PrivazaService.asmx");
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
			if ("GET".equals(exchange.getRequestMethod())) {
				byte[] picture = picture(exchange.getRequestURI().getPath());
				reply(exchange, picture == null ? 404 : 200, "image/*", picture == null ? new byte[0] : picture);
				return;
			}
			Element body = (Element) parse(exchange.getRequestBody()).getElementsByTagNameNS(SOAP_NS, "Body").item(0);
			Element request = element(body.getFirstChild());
			Map<String, String> params = new HashMap<String, String>();
			for (Element e = element(request.getFirstChild()); e != null; e = element(e.getNextSibling())) {
				params.put(e.getLocalName(), e.getTextContent());
			}
			String operation = request.getLocalName();
			System.out.println("stand-in: " + operation + " (SOAPAction " + exchange.getRequestHeaders().getFirst("SOAPAction") + ")");
			String result;
			if (!userName.equals(params.get("UserName")) || !password.equals(params.get("Password"))) {
				result = answer("Invalid service credentials", "");
			} else {
				synchronized (this) {
					result = operate(operation, params, base);
				}
			}
			if (result == null) {
				fault(exchange, "Unknown operation " + operation);
				return;
			}
			String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS + "\"><soap:Body>"
					+ "<" + operation + "Response xmlns=\"" + request.getNamespaceURI() + "\"><" + operation + "Result>"
					+ escape(result) + "</" + operation + "Result></" + operation + "Response></soap:Body></soap:Envelope>";
			reply(exchange, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			fault(exchange, e.toString());
		}
	}

	/** The JSON result of one operation, or null for an operation it doesn't know. */
	String operate(String operation, Map<String, String> p, String base) throws Exception {
		switch (operation) {
		case "MemberSignUp": {
			if (memberByEmail(p.get("MemberEmail")) != null) {
				return answer("This email is already registered", "");
			}
			Member m = new Member();
			m.uin = String.valueOf(members.size() + 1);
			m.email = p.get("MemberEmail");
			m.password = p.get("MemberPassword");
			m.userName = p.get("MemberUserName");
			m.picture = decode(p.get("ProfilePic"));
			members.put(m.uin, m);
			return answer("OK", m.uin);
		}
		case "MemberLogin": {
			Member m = memberByEmail(p.get("MemberEmail"));
			if (m == null || !m.password.equals(p.get("MemberPassword"))) {
				return answer("Invalid email or password", "");
			}
			return answer("OK", profile(m, base));
		}
		case "RetrivePassword": {
			if (memberByEmail(p.get("MemberEmail")) == null) {
				return answer("No member has this email", "");
			}
			System.out.println("stand-in: a password reset mail would go to " + p.get("MemberEmail"));
			return answer("OK", "");
		}
		case "MemberGetProfile": {
			Member m = members.get(p.get("MemberUIN"));
			return m == null ? answer("Member not found", "") : answer("OK", profile(m, base));
		}
		case "MemberUpdateProfile": {
			Member m = members.get(p.get("MemberUIN"));
			if (m == null) {
				return answer("Member not found", "");
			}
			m.firstName = p.get("MemberFirstName");
			m.lastName = p.get("MemberLastName");
			m.userName = p.get("MemberUserName");
			m.address = p.get("MemberAddress");
			m.phone = p.get("MemberPhone");
			m.gender = p.get("MemberGender");
			m.birthDate = p.get("MemberBirthDate");
			m.bio = p.get("MemberBio");
			m.website = p.get("MemberWebsite");
			return answer("OK", "");
		}
		case "MemberChangePassword": {
			Member m = members.get(p.get("MemberUIN"));
			if (m == null || !m.password.equals(p.get("MemberOldPassword"))) {
				return answer("The old password is wrong", "");
			}
			m.password = p.get("MemberNewPassword");
			return answer("OK", "");
		}
		case "MemberUpdateProfilePic": {
			Member m = members.get(p.get("MemberUIN"));
			if (m == null) {
				return answer("Member not found", "");
			}
			m.picture = decode(p.get("ProfilePic"));
			return answer("OK", "");
		}
		case "EventGetActive":
		case "EventGetActiveFiltered":
			return answer("OK", eventList(p.get("Keyword"), true, base));
		case "EventGetAll":
		case "EventGetFiltered":
			return answer("OK", eventList(p.get("Keyword"), false, base));
		case "EventDetail": {
			JSONObject e = events.get(p.get("EventUIN"));
			return e == null ? answer("Event not found", "") : answer("OK", new JSONArray().put(event(e, base)));
		}
		case "EventCheck": {
			JSONObject e = events.get(p.get("EventUIN"));
			if (e == null) {
				return answer("Event not found", "");
			}
			return running(e) ? answer("OK", "") : answer("This event has ended", "");
		}
		case "EventRemember": {
			if (!members.containsKey(p.get("MemberUIN")) || !events.containsKey(p.get("EventUIN"))) {
				return answer("Member or event not found", "");
			}
			attendances.add(p.get("MemberUIN") + "/" + p.get("EventUIN"));
			return answer("OK", "");
		}
		case "EventAttended":
			return attendances.contains(p.get("MemberUIN") + "/" + p.get("EventUIN"))
					? answer("OK", "") : answer("The member has not attended this event", "");
		case "EventGetPersonal": {
			if (!members.containsKey(p.get("MemberUIN"))) {
				return answer("Member not found", "");
			}
			JSONArray list = new JSONArray();
			for (JSONObject e : events.values()) {
				if (attendances.contains(p.get("MemberUIN") + "/" + e.getString("UIN"))) {
					list.put(event(e, base));
				}
			}
			return answer("OK", list);
		}
		case "CreateQueue": {
			if (!members.containsKey(p.get("MemberUIN")) || !events.containsKey(p.get("EventUIN"))) {
				return answer("Member or event not found", "");
			}
			String code = "Q" + (++lastQueue);
			queues.put(code, new String[] { p.get("MemberUIN"), p.get("EventUIN") });
			return answer("OK", code);
		}
		case "UploadPhoto": {
			String[] queue = queues.get(p.get("QueueCode"));
			if (queue == null || !queue[0].equals(p.get("MemberUIN"))) {
				return answer("Queue not found", "");
			}
			Photo photo = new Photo();
			photo.uin = String.valueOf(photos.size() + 1);
			photo.memberUin = queue[0];
			photo.eventUin = queue[1];
			photo.name = p.get("PhotoName");
			photo.description = p.get("PhotoDescription");
			photo.jpeg = decode(p.get("PhotoFile"));
			photos.put(photo.uin, photo);
			String key = queue[0] + "/" + queue[1];
			int copies = Integer.parseInt(p.get("Quantity"));
			waiting.put(key, (waiting.containsKey(key) ? waiting.get(key) : 0) + copies);
			return answer("OK", photo.uin);
		}
		case "GetQueueCount": {
			if (!members.containsKey(p.get("MemberID")) || !events.containsKey(p.get("EventID"))) {
				return answer("Member or event not found", "");
			}
			Integer copies = waiting.get(p.get("MemberID") + "/" + p.get("EventID"));
			return answer("OK", String.valueOf(copies == null ? 0 : copies));
		}
		case "PhotoGetPersonal":
		case "PhotoGetEvent": {
			boolean personal = operation.equals("PhotoGetPersonal");
			String owner = personal ? p.get("MemberUIN") : p.get("EventUIN");
			if (!(personal ? members.containsKey(owner) : events.containsKey(owner))) {
				return answer(personal ? "Member not found" : "Event not found", "");
			}
			JSONArray list = new JSONArray();
			for (Photo photo : photos.values()) {
				if (!photo.unsuitable && owner.equals(personal ? photo.memberUin : photo.eventUin)) {
					String url = base + "/picture/photo/" + photo.uin;
					list.put(new JSONObject().put("UIN", photo.uin).put("MemberUIN", photo.memberUin)
							.put("EventUIN", photo.eventUin).put("UserName", members.get(photo.memberUin).userName)
							.put("PhotoURL", url).put("Description", photo.description).put("FileName", url));
				}
			}
			return answer("OK", list);
		}
		}
		return photoOperation(operation, p, base);
	}

	private String photoOperation(String operation, Map<String, String> p, String base) throws Exception {
		if (!operation.startsWith("Photo") && !operation.startsWith("Comment")) {
			return null;
		}
		Photo photo = photos.get(p.get("PhotoUIN"));
		if (photo == null) {
			return answer("Photo not found", "");
		}
		switch (operation) {
		case "PhotoUnsuitable":
			photo.unsuitable = true;
			return answer("OK", "");
		case "PhotoLikeCreate":
			if (!members.containsKey(p.get("MemberUIN"))) {
				return answer("Member not found", "");
			}
			return photo.likes.add(p.get("MemberUIN")) ? answer("OK", "") : answer("You already like this photo", "");
		case "PhotoLikeGetPhoto":
			return answer("OK", String.join(",", photo.likes));
		case "PhotoCommentGetPhoto":
			return answer("OK", String.valueOf(photo.comments.size()));
		case "CommentCreate":
			if (!members.containsKey(p.get("MemberUIN"))) {
				return answer("Member not found", "");
			}
			photo.comments.add(new String[] { p.get("MemberUIN"), p.get("CommentText") });
			return answer("OK", "");
		case "CommentGetPhoto": {
			JSONArray list = new JSONArray();
			for (String[] comment : photo.comments) {
				list.put(new JSONObject().put("UserName", members.get(comment[0]).userName)
						.put("ProfilePic", base + "/picture/member/" + comment[0]).put("Comment", comment[1]));
			}
			return answer("OK", list);
		}
		}
		return null;
	}

	private byte[] picture(String path) throws Exception {
		String[] parts = path.split("/");
		if (parts.length == 3 && parts[2].equals("event.png")) {
			return eventPicture;
		}
		if (parts.length != 4) {
			return null;
		}
		synchronized (this) {
			Member m = members.get(parts[3]);
			Photo photo = photos.get(parts[3]);
			switch (parts[2]) {
			case "member":
				return m == null ? null : m.picture;
			case "qrcode":
				if (m == null) {
					return null;
				}
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				MatrixToImageWriter.writeToStream(
						new QRCodeWriter().encode(qrCode(m), BarcodeFormat.QR_CODE, 240, 240), "PNG", png);
				return png.toByteArray();
			case "photo":
				return photo == null ? null : photo.jpeg;
			}
		}
		return null;
	}

	private JSONObject profile(Member m, String base) throws JSONException {
		return new JSONObject().put("UIN", m.uin).put("UserName", m.userName).put("FirstName", m.firstName)
				.put("LastName", m.lastName).put("Email", m.email).put("Phone", m.phone).put("Gender", m.gender)
				.put("Address", m.address).put("BirthDate", m.birthDate).put("Bio", m.bio).put("Website", m.website)
				.put("QRCode", qrCode(m)).put("QRCodePic", base + "/picture/qrcode/" + m.uin)
				.put("ProfilePic", base + "/picture/member/" + m.uin);
	}

	private static String qrCode(Member m) {
		return "PRIVAZA-MEMBER-" + m.uin;
	}

	private JSONArray eventList(String keyword, boolean runningOnly, String base) throws JSONException {
		String word = keyword == null ? "" : keyword.toLowerCase();
		JSONArray list = new JSONArray();
		for (JSONObject e : events.values()) {
			boolean matches = e.getString("Name").toLowerCase().contains(word)
					|| e.getString("Description").toLowerCase().contains(word);
			if (matches && (!runningOnly || running(e))) {
				list.put(event(e, base));
			}
		}
		return list;
	}

	private static JSONObject event(JSONObject e, String base) throws JSONException {
		String picture = base + "/picture/event.png";
		return new JSONObject(e.toString()).put("FileName", picture).put("EventLogo", picture)
				.put("EventLogo2", picture).put("CloudLogo", picture);
	}

	private static boolean running(JSONObject e) throws JSONException {
		LocalDateTime now = LocalDateTime.now();
		return !now.isBefore(LocalDateTime.parse(e.getString("Start")))
				&& !now.isAfter(LocalDateTime.parse(e.getString("End")));
	}

	private Member memberByEmail(String email) {
		for (Member m : members.values()) {
			if (m.email.equalsIgnoreCase(email)) {
				return m;
			}
		}
		return null;
	}

	private static String answer(String message, Object data) throws JSONException {
		return new JSONObject().put("Message", message).put("Data", data).toString();
	}

	private static byte[] decode(String base64) {
		return Base64.getMimeDecoder().decode(base64 == null ? "" : base64);
	}

	private static org.w3c.dom.Document parse(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(in.readAllBytes()));
	}

	/** The first element from this node on among its siblings, or null. */
	private static Element element(Node n) {
		while (n != null && !(n instanceof Element)) {
			n = n.getNextSibling();
		}
		return (Element) n;
	}

	private static void fault(HttpExchange exchange, String reason) throws IOException {
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS + "\"><soap:Body>"
				+ "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(reason)
				+ "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
		reply(exchange, 500, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
