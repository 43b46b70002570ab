/*
 * Stand-in for the address lookup web service (SOAP, DoSearch and DoGetAddress), used by the tests
 * and the start command (StandIns points NetworkUtil.ADDRESS_LOOKUP_URL at it). HTTP on 127.0.0.1,
 * addresses kept in stubs/servers/data/addresses.json. A search "line 1,postcode" lists the
 * addresses at that postcode (those whose street lines hold every word of line 1, or all of them
 * when none does); a moniker fetches one address as labelled lines. Replies are in the XML shape
 * XMLParserhelper reads.
 */
package com.solsavo.gc.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AddressServer {

	private static final String PATH = "/ProOnDemand/V3/ProOnDemandService.asmx";
	static final String NS = "http://www.qas.com/OnDemand-2011-03";
	// QADefault layout: three street lines, then the labelled ones.
	private static final int STREET_LINES = 3;

	private final File dataFile;
	private HttpServer server;
	private List<JSONObject> addresses = new ArrayList<JSONObject>(); // guarded by this
	private final List<String> searches = new ArrayList<String>(); // guarded by this

	AddressServer(File dataFile) {
		this.dataFile = dataFile;
		reload();
	}

	void start() {
		server = StandIns.serve("address-stand-in", this::handle);
	}

	/** The service URL the app posts to: http://127.0.0.1:PORT/ProOnDemand/V3/ProOnDemandService.asmx */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
	}

	/** The search texts received ("line 1,postcode", decoded), oldest first. */
	public synchronized List<String> searches() {
		return new ArrayList<String>(searches);
	}

	/** Reloads the address file and forgets the searches. */
	public synchronized void reload() {
		addresses = StandIns.load(dataFile, "addresses");
		searches.clear();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String body = LoyaltyServer.readBody(ex.getRequestBody());
			// Any SOAPAction not ending in /DoSearch is answered as DoGetAddress, and the layout
			// named in the request is never read: every address comes back in one fixed layout.
			// The real service formats each address by the layout asked for.
			if (ex.getRequestHeaders().getFirst("SOAPAction").endsWith("/DoSearch")) {
				send(ex, 200, doSearch(element(body, "Search")));
			} else {
				send(ex, 200, getAddress(byMoniker(element(body, "Moniker").trim())));
			}
		} catch (RuntimeException | JSONException e) {
			e.printStackTrace();
			// Failures give a 500 with an empty body here. A SOAP 1.1 service answers a 500 with a
			// soap:Fault envelope.
			send(ex, 500, "");
		} finally {
			ex.close();
		}
	}

	private synchronized String doSearch(String search) throws JSONException {
		searches.add(search);
		int comma = search.lastIndexOf(',');
		String line1 = comma < 0 ? "" : search.substring(0, comma);
		String postcode = LoyaltyServer.squash(comma < 0 ? search : search.substring(comma + 1));

		List<JSONObject> atPostcode = new ArrayList<JSONObject>();
		for (JSONObject a : addresses) {
			if (LoyaltyServer.squash(a.getString("Postcode")).equals(postcode) && !postcode.isEmpty()) {
				atPostcode.add(a);
			}
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		Set<String> wanted = words(line1);
		if (!wanted.isEmpty()) {
			for (JSONObject a : atPostcode) {
				if (words(String.join(" ", strings(a.getJSONArray("Lines")))).containsAll(wanted)) {
					found.add(a);
				}
			}
		}
		if (found.isEmpty()) {
			found = atPostcode;
		}

		StringBuilder x = new StringBuilder();
		x.append("<QASearchResult xmlns=\"").append(NS).append("\"><QAPicklist>");
		if (found.isEmpty()) {
			// No entry: the Picklist text is the message the app shows.
			x.append("<PicklistEntry><Picklist>")
					.append(esc("No matches found for " + search.substring(comma + 1).trim()
							+ ". Please check the postcode."))
					.append("</Picklist></PicklistEntry>");
		}
		for (JSONObject a : found) {
			String partial = partialAddress(a);
			// PartialAddress before Moniker: XMLParserhelper pairs each address with the moniker
			// that follows it.
			x.append("<PicklistEntry>");
			x.append("<PartialAddress>").append(esc(partial)).append("</PartialAddress>");
			x.append("<Moniker>").append(esc(a.getString("Moniker"))).append("</Moniker>");
			x.append("<Picklist>").append(esc(partial)).append("</Picklist>");
			x.append("</PicklistEntry>");
		}
		x.append("<Total>").append(found.size()).append("</Total>");
		x.append("</QAPicklist></QASearchResult>");
		return envelope(x.toString());
	}

	private static String getAddress(JSONObject a) throws JSONException {
		StringBuilder x = new StringBuilder();
		x.append("<Address xmlns=\"").append(NS).append("\"><QAAddress>");
		List<String> lines = strings(a.getJSONArray("Lines"));
		for (int i = 0; i < STREET_LINES; i++) {
			x.append("<AddressLine><Label/>");
			x.append(i < lines.size() && !lines.get(i).isEmpty() ? "<Line>" + esc(lines.get(i)) + "</Line>" : "<Line/>");
			x.append("</AddressLine>");
		}
		for (String label : new String[] { "Town", "County", "Postcode" }) {
			String value = a.optString(label);
			x.append("<AddressLine><Label>").append(label).append("</Label>");
			x.append(value.isEmpty() ? "<Line/>" : "<Line>" + esc(value) + "</Line>");
			x.append("</AddressLine>");
		}
		x.append("</QAAddress><VerifyLevel>Verified</VerifyLevel></Address>");
		return envelope(x.toString());
	}

	private synchronized JSONObject byMoniker(String moniker) {
		for (JSONObject a : addresses) {
			if (a.optString("Moniker").equals(moniker)) {
				return a;
			}
		}
		return null;
	}

	private static String partialAddress(JSONObject a) throws JSONException {
		List<String> parts = new ArrayList<String>(strings(a.getJSONArray("Lines")));
		parts.add(a.getString("Town"));
		parts.add(a.getString("Postcode"));
		parts.removeIf(String::isEmpty);
		return String.join(", ", parts);
	}

	// ---- XML helpers (plain strings, no whitespace between tags: the app's parser keeps the
	// last text it saw) ----

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
				+ "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
	}

	/** Text of the first element with this local name (any prefix), entities decoded; or null. */
	static String element(String xml, String name) {
		Matcher m = Pattern.compile("<(?:[\\w.-]+:)?" + name + "(?:\\s[^>]*)?>(.*?)</(?:[\\w.-]+:)?" + name + "\\s*>",
				Pattern.DOTALL).matcher(xml);
		return m.find() ? unesc(m.group(1)) : null;
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	static String unesc(String s) {
		Matcher m = Pattern.compile("&(#x[0-9a-fA-F]+|#[0-9]+|lt|gt|quot|apos|amp);").matcher(s);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			String e = m.group(1);
			String r = e.equals("lt") ? "<" : e.equals("gt") ? ">" : e.equals("quot") ? "\""
					: e.equals("apos") ? "'" : e.equals("amp") ? "&"
					: new String(Character.toChars(e.startsWith("#x") ? Integer.parseInt(e.substring(2), 16)
							: Integer.parseInt(e.substring(1))));
			m.appendReplacement(out, Matcher.quoteReplacement(r));
		}
		m.appendTail(out);
		return out.toString();
	}

	private static List<String> strings(JSONArray a) throws JSONException {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < a.length(); i++) {
			out.add(a.getString(i));
		}
		return out;
	}

	private static Set<String> words(String s) {
		String clean = s.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", " ").trim();
		return clean.isEmpty() ? new HashSet<String>() : new HashSet<String>(Arrays.asList(clean.split(" ")));
	}

	private static void send(HttpExchange ex, int status, String xml) throws IOException {
		StandIns.reply(ex, status, "text/xml; charset=utf-8", xml);
	}
}
