package lib.common;

import de.lorvatra.middle.AliveConfirmer;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads catalogue records in MARC21 XML (MARCXML, also inside an SRU response) or Dublin Core
 * from an SRU server or a file, line by line; SRUUtil turns each record into CatalogData.
 */
public class XMLMARC21CatalogDataSource extends CatalogDataSource {

	/** A record as read: its data fields in their order (Dublin Core elements as fields without code). */
	public static class Record {
		public List<DataField> dataFields = new ArrayList<DataField>();

		public static class DataField {
			public String tag;
			public List<SubField> subFields = new ArrayList<SubField>();

			public static class SubField {
				public String code;
				public String content;

				public SubField(String code, String content) {
					this.code = code;
					this.content = content;
				}
			}

			public DataField(String tag) {
				this.tag = tag;
			}
		}
	}

	private static final List<String> DUBLIN_CORE = Arrays.asList("title", "creator", "isbn", "date", "publisher", "subject",
			"format", "description");
	private static final Pattern ENTITY = Pattern.compile("&(#x?)?(\\w+);");

	private String baseUrl;

	// state of the parser between lines
	private final StringBuilder pending = new StringBuilder();
	private final StringBuilder text = new StringBuilder();
	private Record record = new Record();
	private Record.DataField dataField;
	private String code;
	private String controlTag;
	private String id = "";
	private final LinkedList<CatalogData> parsed = new LinkedList<CatalogData>();

	/**
	 * Reads the answers as UTF-8, the encoding of XML without a declaration.
	 */
	public XMLMARC21CatalogDataSource() {
		setCharSet(StandardCharsets.UTF_8);
	}

	/**
	 * @param baseUrl the SRU address without the query, e.g. "https://host/sru?version=1.1"
	 */
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/**
	 * Searches the SRU server at the base address for the set author, title, catchword and full
	 * text (all that are set must fit), at most maxRecords records.
	 */
	public Vector<CatalogData> get(AliveConfirmer aliveConfirmer) throws IOException {
		String url = baseUrl;
		int queryPos = url.indexOf("&query=");
		if (queryPos > 0) {
			url = url.substring(0, queryPos);
		}
		// the PICA servers (GBV, K10plus) know their own indexes, the others the standard ones
		boolean pica = url.contains("gbv.de") || url.contains("k10plus.de");
		StringBuilder cql = new StringBuilder();
		appendTerm(cql, pica ? "pica.all" : "cql.serverChoice", volltext);
		appendTerm(cql, pica ? "pica.per" : "dc.creator", author);
		appendTerm(cql, pica ? "pica.tit" : "dc.title", titel);
		appendTerm(cql, pica ? "pica.slw" : "dc.subject", schlagwort);
		if (cql.length() == 0 || maxRecords <= 0) {
			return new Vector<CatalogData>();
		}
		url += url.indexOf('?') < 0 ? "?version=1.1" : "";
		if (!url.contains("operation=")) {
			url += "&operation=searchRetrieve";
		}
		if (!url.contains("recordSchema=")) {
			url += "&recordSchema=marcxml";
		}
		if (url.contains("maximumRecords=")) {
			url = url.replaceAll("maximumRecords=\\d*", "maximumRecords=" + maxRecords);
		} else {
			url += "&maximumRecords=" + maxRecords;
		}
		return getFromURL(url + "&query=" + URLEncoder.encode(cql.toString(), StandardCharsets.UTF_8), aliveConfirmer);
	}

	private static void appendTerm(StringBuilder cql, String index, String value) {
		if (value != null && value.trim().length() > 0) {
			cql.append(cql.length() > 0 ? " and " : "").append(index).append("=\"").append(value.trim().replace("\"", "")).append('"');
		}
	}

	protected void useLine(String line, Vector<CatalogData> result) {
		for (CatalogData data = getDataUseLine(line); data != null; data = parsed.poll()) {
			result.add(data);
		}
	}

	/**
	 * Reads the next line; @return a record that the line completes, else null (further records
	 * completed by the same line come with the next calls).
	 */
	public CatalogData getDataUseLine(String line) {
		pending.append(line).append('\n');
		int start;
		while ((start = pending.indexOf("<")) >= 0) {
			int end = pending.indexOf(">", start);
			if (end < 0) {
				break;
			}
			text.append(pending, 0, start);
			handleTag(pending.substring(start + 1, end));
			pending.delete(0, end + 1);
		}
		if (pending.indexOf("<") < 0) {
			text.append(pending);
			pending.setLength(0);
		}
		return parsed.poll();
	}

	private void handleTag(String tag) {
		if (tag.startsWith("?") || tag.startsWith("!")) {
			return;
		}
		boolean closing = tag.startsWith("/");
		String name = tag.substring(closing ? 1 : 0).split("[\\s/]", 2)[0];
		String prefix = name.indexOf(':') >= 0 ? name.substring(0, name.indexOf(':')) : "";
		String local = name.substring(name.indexOf(':') + 1);
		if (!closing) {
			text.setLength(0);
			if ("datafield".equals(local)) {
				record.dataFields.add(dataField = new Record.DataField(attribute(tag, "tag")));
			} else if ("subfield".equals(local)) {
				code = attribute(tag, "code");
			} else if ("controlfield".equals(local)) {
				controlTag = attribute(tag, "tag");
			}
		} else if ("subfield".equals(local) && dataField != null) {
			dataField.subFields.add(new Record.DataField.SubField(code, decode(text.toString().trim())));
		} else if ("datafield".equals(local)) {
			dataField = null;
		} else if ("controlfield".equals(local) && "001".equals(controlTag)) {
			id = decode(text.toString().trim());
		} else if (DUBLIN_CORE.contains(local) && (prefix.length() == 0 || "dc".equals(prefix)) && dataField == null) {
			Record.DataField element = new Record.DataField(local);
			element.subFields.add(new Record.DataField.SubField("", decode(text.toString().trim())));
			record.dataFields.add(element);
		} else if ("record".equals(local) && !record.dataFields.isEmpty()) {
			CatalogData data = SRUUtil.parseMARC21(record);
			if (id.length() > 0) {
				data.id = id;
			}
			parsed.add(data);
			record = new Record();
			id = "";
		}
	}

	private static String attribute(String tag, String name) {
		Matcher matcher = Pattern.compile("\\s" + name + "\\s*=\\s*[\"']([^\"']*)[\"']").matcher(tag);
		return matcher.find() ? matcher.group(1) : "";
	}

	/**
	 * Resolves the XML entities; the non-sorting marks (152, 156) become '¬' as elsewhere.
	 */
	private static String decode(String s) {
		if (s.indexOf('&') < 0) {
			return s;
		}
		Matcher matcher = ENTITY.matcher(s);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			String replacement = matcher.group();
			try {
				if (matcher.group(1) != null) {
					int c = Integer.parseInt(matcher.group(2), "#x".equals(matcher.group(1)) ? 16 : 10);
					replacement = c == 152 || c == 156 ? "¬" : new String(Character.toChars(c));
				} else {
					switch (matcher.group(2)) {
					case "amp": replacement = "&"; break;
					case "lt": replacement = "<"; break;
					case "gt": replacement = ">"; break;
					case "quot": replacement = "\""; break;
					case "apos": replacement = "'"; break;
					default:
					}
				}
			} catch (NumberFormatException e) {
				// not an entity: stays as it is
			}
			matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}
}
