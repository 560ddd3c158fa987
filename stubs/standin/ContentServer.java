/*
 * Loads the page list once, when constructed, and answers every request from that list. A page
 * request keeps the pages whose parent matches, and also whose date starts with the year and
 * two-digit month when both are given. Any malformed path or page entry gives an empty 404. Each
 * photo's colour comes from its file name's hash.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the content server. Serves a small page tree kept in a data file (stubs/pages.json):
 * pages/fx/{lang}/{parent}/{usertype}[/{month}/{year}] answers the pages under that parent as the
 * JSON rows the app reads (out_*), names and bodies in the asked language, with the month and
 * year also those of the page's date; page_photos/{f}/btnimg{f}.jpg answers a solid-colour JPEG
 * made on request.
 */
public class ContentServer {
	private final JSONArray pages;

	ContentServer(String pagesFile) throws IOException {
		try {
			pages = new JSONArray(new String(Files.readAllBytes(Paths.get(pagesFile)), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	void pages(HttpExchange ex) throws IOException {
		// pages/fx/{lang}/{parent}/{usertype}[/{month}/{year}]
		String[] p = ex.getRequestURI().getPath().replaceFirst(".*/pages/fx/", "").split("/");
		try {
			String lang = p[0];
			int parent = Integer.parseInt(p[1]);
			String month = p.length > 4 ? p[3] : null;
			String year = p.length > 4 ? p[4] : null;
			JSONArray rows = new JSONArray();
			for (int i = 0; i < pages.length(); i++) {
				JSONObject page = pages.getJSONObject(i);
				String date = page.optString("date");
				if (page.getInt("parent") != parent || (month != null && !date.startsWith(
						year + "-" + (month.length() == 1 ? "0" + month : month)))) {
					continue;
				}
				JSONObject row = new JSONObject();
				row.put("out_id", page.getInt("id"));
				row.put("out_fkparent", parent);
				row.put("out_layout", page.optString("layout", "page"));
				row.put("out_pname", page.getString(lang));
				row.put("out_file_btn", page.optString("file"));
				row.put("out_ischildrens", hasChildren(page.getInt("id")) ? 1 : 0);
				row.put("out_date", date);
				row.put("out_body", page.optString("body_" + lang));
				for (String key : new String[] { "month", "year", "key1", "key2", "code", "price" }) {
					if (page.has(key)) {
						row.put("out_" + key, page.get(key));
					}
				}
				rows.put(row);
			}
			StandIn.answer(ex, "application/json", rows.toString());
		} catch (RuntimeException | JSONException e) {
			StandIn.answer(ex, 404, "text/plain", new byte[0]);
		}
	}

	private boolean hasChildren(int id) throws JSONException {
		for (int i = 0; i < pages.length(); i++) {
			if (pages.getJSONObject(i).getInt("parent") == id) {
				return true;
			}
		}
		return false;
	}

	void photo(HttpExchange ex) throws IOException {
		String file = ex.getRequestURI().getPath().replaceFirst(".*/btnimg", "").replace(".jpg", "");
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(Color.getHSBColor((file.hashCode() % 360) / 360f, 0.6f, 0.8f));
		g.fillRect(0, 0, 64, 64);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		StandIn.answer(ex, 200, "image/jpeg", out.toByteArray());
	}
}
