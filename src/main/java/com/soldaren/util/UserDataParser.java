package com.soldaren.util;

import com.soldaren.base.bean.ArtistData;
import com.soldaren.base.bean.ChatData;
import com.soldaren.base.bean.CollectData;
import com.soldaren.base.bean.CommentData;
import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.MessageData;
import com.soldaren.base.bean.MideRexDetail;
import com.soldaren.base.bean.MideRexInfo;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.SheetTag;
import com.soldaren.base.bean.UserData;
import com.soldaren.mod.search.HotKeywordData;
import com.soldaren.mod.search.HotKeywordRepository;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import app.core.base.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 解析服务器的应答（以及按同样格式写的本地缓存文件）。
 *
 * 铃声、合辑、用户列表是xml：根节点 list 带分页属性（hasmore、baseurl、page、sig、expire ...），
 * 每一项是一个子节点（ring/video、collect、user），字段都是属性，属性名与各缓存的写入代码一致。
 * 动态、评论、私信、铃单是json。解析失败时返回 null。
 */
public class UserDataParser {
	private static final String TAG = "UserDataParser";

	/**
	 * 一项数据的字段，来自xml节点的属性或json对象的键。
	 */
	private interface Fields {
		/**
		 * 没有该字段时返回 ""。
		 */
		String str(String key);
	}

	private static class ElementFields implements Fields {
		private final Element element;

		ElementFields(Element element) {
			this.element = element;
		}

		@Override
		public String str(String key) {
			// 属性不存在时 getAttribute 返回 ""
			return element.getAttribute(key);
		}
	}

	private static class JsonFields implements Fields {
		private final JSONObject json;

		JsonFields(JSONObject json) {
			this.json = json;
		}

		@Override
		public String str(String key) {
			if (json.isNull(key)) {
				return "";
			}
			return json.optString(key, "");
		}
	}

	private static int intOf(Fields f, String key, int def) {
		String value = f.str(key).trim();
		if (value.length() == 0) {
			return def;
		}
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static long longOf(Fields f, String key, long def) {
		String value = f.str(key).trim();
		if (value.length() == 0) {
			return def;
		}
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static double doubleOf(Fields f, String key) {
		String value = f.str(key).trim();
		if (value.length() == 0) {
			return 0;
		}
		try {
			return Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * "1" 和 "true" 为真。
	 */
	private static boolean boolOf(Fields f, String key) {
		String value = f.str(key).trim();
		return "1".equals(value) || "true".equalsIgnoreCase(value);
	}

	/////////////////////////////////////// xml ///////////////////////////////////////

	private static Element parseXmlRoot(InputStream in) {
		if (in == null) {
			return null;
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// 拒绝DTD，避免解析外部实体
			try {
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				factory.setExpandEntityReferences(false);
			}
			Document doc = factory.newDocumentBuilder().parse(in);
			return doc.getDocumentElement();
		} catch (IOException e) {
			Logger.e(TAG, "xml read error: " + e.getMessage());
		} catch (SAXException e) {
			Logger.e(TAG, "xml parse error: " + e.getMessage());
		} catch (ParserConfigurationException e) {
			Logger.e(e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// ignore
			}
		}
		return null;
	}

	/**
	 * 根节点的直接子节点中，名字为 names 之一的节点。
	 */
	private static List<Element> childElements(Element root, String... names) {
		List<Element> elements = new ArrayList<>();
		NodeList nodes = root.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			for (String name : names) {
				if (name.equals(node.getNodeName())) {
					elements.add((Element) node);
					break;
				}
			}
		}
		return elements;
	}

	/**
	 * 读取 list 节点的分页属性。
	 */
	private static <T> ListContent<T> listHead(Element root) {
		Fields f = new ElementFields(root);
		ListContent<T> content = new ListContent<>();
		content.hasMore = boolOf(f, "hasmore");
		content.baseURL = f.str("baseurl");
		content.area = f.str("area");
		content.total = intOf(f, "total", -1);
		content.page = intOf(f, "page", -1);
		content.sig = f.str("sig");
		content.localSig = f.str("localsig");
		content.expire = intOf(f, "expire", -1);
		content.hasLetters = boolOf(f, "hasletters");
		return content;
	}

	private static void readRing(Fields f, RingData ring) {
		ring.rid = f.str("rid");
		ring.name = f.str("name");
		ring.longName = f.str("longName");
		ring.artist = f.str("artist");
		ring.uid = f.str("uid");
		ring.ddid = f.str("ddid");
		ring.duration = intOf(f, "duration", 0);
		ring.score = intOf(f, "score", 0);
		ring.playcnt = intOf(f, "playcnt", 0);
		ring.baiduURL = f.str("bdurl");
		ring.setHighAACBitrate(intOf(f, "hbr", 0));
		ring.setHighAACURL(f.str("hurl"));
		ring.setLowAACBitrate(intOf(f, "lbr", 0));
		ring.setLowAACURL(f.str("lurl"));
		ring.setMp3Bitrate(intOf(f, "mp3br", 0));
		ring.setMp3URL(f.str("mp3url"));
		ring.isNew = intOf(f, "isnew", 0);
		ring.cid = f.str("cid");
		ring.valid = f.str("valid");
		ring.hasmedia = intOf(f, "hasmedia", 0);
		ring.singerId = f.str("singerId");
		ring.price = intOf(f, "price", 0);
		ring.ctcid = f.str("ctcidv1");
		ring.ctvalid = f.str("ctvalidv1");
		ring.cthasmedia = intOf(f, "cthasmedia", 0);
		ring.ctprice = intOf(f, "ctprice", 0);
		ring.ctVip = intOf(f, "ctvip", 0);
		ring.ctWavUrl = f.str("wavurl");
		ring.cuvip = intOf(f, "cuvip", 0);
		ring.cuftp = f.str("cuftp");
		ring.cucid = f.str("cucid");
		ring.cusid = f.str("cusid");
		ring.cuurl = f.str("cuurl");
		ring.cuvalid = f.str("cuvalid");
		ring.hasshow = intOf(f, "hasshow", 0);
		ring.isHot = intOf(f, "ishot", 0);
		ring.userHead = f.str("head_url");
		ring.commentNum = intOf(f, "comment_num", 0);
		ring.date = f.str("date");
		ring.lyric = intOf(f, "lyric", 0);
		ring.vkey = f.str("vkey");
		ring.vurl = f.str("video_url");
		ring.vmd5 = f.str("vmd5");
		ring.coverUrl = f.str("cover_url");
		ring.coverUrlOri = f.str("cover_url_ori");
		ring.ringCover = f.str("ringCover");
		ring.share = intOf(f, "share", 0);
		ring.aspect = doubleOf(f, "aspect");
		ring.cdnvthumb = f.str("cdnvthumb");
		ring.downQuality = intOf(f, "down_quality", 0);
		ring.sheetIds = f.str("sheetIds");
		ring.trend = f.str("trend");
		ring.charge = intOf(f, "charge", 0);
		ring.setTagsString(f.str("tags"));
		ring.verify = intOf(f, "verify", 0);
		ring.info = f.str("info");
		ring.cate = f.str("cate");
		ring.newOrHot = f.str("newOrHot");
	}

	/**
	 * 铃声/视频列表。filterRing、filterVideo 中已有的 rid 不加入结果，可以为 null。
	 */
	private static ListContent<RingData> readRingList(Element root, HashSet<String> filterRing, HashSet<String> filterVideo) {
		ListContent<RingData> content = listHead(root);
		for (Element item : childElements(root, "ring", "video")) {
			RingData ring = new RingData();
			readRing(new ElementFields(item), ring);
			ring.setBaseUrl(content.baseURL);
			if (filterRing != null && filterRing.contains(ring.rid)) {
				continue;
			}
			if (filterVideo != null && filterVideo.contains(ring.rid)) {
				continue;
			}
			content.data.add(ring);
		}
		return content;
	}

	public static ListContent<RingData> parseRingList(InputStream in) {
		Element root = parseXmlRoot(in);
		if (root == null) {
			return null;
		}
		return readRingList(root, null, null);
	}

	public static ListContent<RingData> parseRingList(String path) {
		try {
			return parseRingList(new FileInputStream(path));
		} catch (IOException e) {
			Logger.e(TAG, "open file failed: " + path);
			return null;
		}
	}

	/**
	 * 同 parseRingList，跳过 filterRing（已加载的铃声）和 filterVideo（看过的视频）中的 rid。
	 */
	public static ListContent<RingData> parseRingListFiltered(InputStream in, HashSet<String> filterRing, HashSet<String> filterVideo) {
		Element root = parseXmlRoot(in);
		if (root == null) {
			return null;
		}
		return readRingList(root, filterRing, filterVideo);
	}

	/**
	 * 服务器端的收藏列表（及其缓存）。除 sig、localsig 外，&lt;fade rid="旧rid" newrid="新rid"/&gt;
	 * 节点给出改变了rid的铃声。
	 */
	public static ListContent<RingData> parseOnlineList(InputStream in) {
		Element root = parseXmlRoot(in);
		if (root == null) {
			return null;
		}
		ListContent<RingData> content = readRingList(root, null, null);
		for (Element fade : childElements(root, "fade")) {
			String oldRid = fade.getAttribute("rid");
			String newRid = fade.getAttribute("newrid");
			if (oldRid.length() > 0 && newRid.length() > 0) {
				content.fadeRidMap.put(oldRid, newRid);
			}
		}
		return content;
	}

	/**
	 * 单首铃声(getSongInfo)：根节点本身是 ring/video，或 list 下的第一个 ring/video。
	 */
	public static RingData parseRingData(String res) {
		if (res == null) {
			return null;
		}
		Element root = parseXmlRoot(new ByteArrayInputStream(res.getBytes()));
		if (root == null) {
			return null;
		}
		Element item = null;
		if ("ring".equals(root.getNodeName()) || "video".equals(root.getNodeName())) {
			item = root;
		} else {
			List<Element> items = childElements(root, "ring", "video");
			if (!items.isEmpty()) {
				item = items.get(0);
			}
		}
		if (item == null) {
			return null;
		}
		RingData ring = new RingData();
		readRing(new ElementFields(item), ring);
		ring.setBaseUrl(root.getAttribute("baseurl"));
		return ring;
	}

	/**
	 * 铃声合辑列表（及其缓存）：collect 节点。
	 */
	public static ListContent<CollectData> parseList(InputStream in) {
		Element root = parseXmlRoot(in);
		if (root == null) {
			return null;
		}
		ListContent<CollectData> content = listHead(root);
		for (Element item : childElements(root, "collect")) {
			Fields f = new ElementFields(item);
			CollectData collect = new CollectData();
			collect.id = f.str("id");
			collect.title = f.str("title");
			collect.content = f.str("content");
			collect.artist = f.str("artist");
			collect.time = f.str("time");
			collect.pic = f.str("pic");
			collect.favNum = f.str("fav");
			collect.isNew = boolOf(f, "isnew");
			content.data.add(collect);
		}
		return content;
	}

	public static ListContent<CollectData> parseCollectList(String path) {
		try {
			return parseList(new FileInputStream(path));
		} catch (IOException e) {
			Logger.e(TAG, "open file failed: " + path);
			return null;
		}
	}

	/**
	 * 用户列表（粉丝、关注、搜索）：user 节点，属性同 parseUserData 的字段。
	 */
	public static ListContent<UserData> parseUserList(InputStream in) {
		Element root = parseXmlRoot(in);
		if (root == null) {
			return null;
		}
		ListContent<UserData> content = listHead(root);
		for (Element item : childElements(root, "user")) {
			content.data.add(readUser(new ElementFields(item)));
		}
		return content;
	}

	/**
	 * 艺人榜：artist 节点，属性 name、pic、work(代表作)、sale(彩铃销量)。
	 */
	public static ListContent<ArtistData> parseArtistList(InputStream in) {
		Element root = parseXmlRoot(in);
		if (root == null) {
			return null;
		}
		ListContent<ArtistData> content = listHead(root);
		for (Element item : childElements(root, "artist")) {
			Fields f = new ElementFields(item);
			ArtistData artist = new ArtistData();
			artist.name = f.str("name");
			artist.pic = f.str("pic");
			artist.work = f.str("work");
			artist.sale = intOf(f, "sale", 0);
			content.data.add(artist);
		}
		return content;
	}

	/////////////////////////////////////// json ///////////////////////////////////////

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * 关注动态：{"hasmore":1, "hasletters":0, "list":[{MessageData}...]}。
	 * ConcernFeedCache 按同样的格式写缓存。
	 */
	public static ListContent<MessageData> parseFeeds(InputStream in) {
		if (in == null) {
			return null;
		}
		try {
			return readFeeds(new String(readAll(in), "UTF-8"));
		} catch (IOException e) {
			Logger.e(TAG, "read feeds failed: " + e.getMessage());
			return null;
		}
	}

	private static ListContent<MessageData> readFeeds(String text) {
		try {
			JSONObject json = new JSONObject(text);
			Fields f = new JsonFields(json);
			ListContent<MessageData> content = new ListContent<>();
			content.hasMore = boolOf(f, "hasmore");
			content.hasLetters = boolOf(f, "hasletters");
			JSONArray list = json.optJSONArray("list");
			if (list != null) {
				Gson gson = new Gson();
				for (int i = 0; i < list.length(); i++) {
					JSONObject item = list.optJSONObject(i);
					if (item != null) {
						content.data.add(gson.fromJson(item.toString(), MessageData.class));
					}
				}
			}
			return content;
		} catch (JSONException e) {
			Logger.e(TAG, "feeds parse error: " + e.getMessage());
		} catch (JsonSyntaxException e) {
			Logger.e(TAG, "feeds parse error: " + e.getMessage());
		}
		return null;
	}

	/**
	 * 按内容解析：json（以 '{' 开头）为关注动态(MessageData)，否则为xml铃声列表(RingData)。
	 */
	@SuppressWarnings("unchecked")
	public static <T> ListContent<T> parseListContent(InputStream in) {
		if (in == null) {
			return null;
		}
		byte[] bytes;
		try {
			bytes = readAll(in);
		} catch (IOException e) {
			Logger.e(TAG, "read list failed: " + e.getMessage());
			return null;
		}
		int i = 0;
		// 跳过 utf-8 BOM 和空白
		if (bytes.length >= 3 && (bytes[0] & 0xff) == 0xef && (bytes[1] & 0xff) == 0xbb && (bytes[2] & 0xff) == 0xbf) {
			i = 3;
		}
		while (i < bytes.length && Character.isWhitespace(bytes[i])) {
			i++;
		}
		if (i < bytes.length && bytes[i] == '{') {
			try {
				return (ListContent<T>) (ListContent<?>) readFeeds(new String(bytes, i, bytes.length - i, "UTF-8"));
			} catch (IOException e) {
				return null;
			}
		}
		return (ListContent<T>) (ListContent<?>) parseRingList(new ByteArrayInputStream(bytes));
	}

	public static <T> ListContent<T> parseListContent(String path) {
		try {
			return parseListContent(new FileInputStream(path));
		} catch (IOException e) {
			Logger.e(TAG, "open file failed: " + path);
			return null;
		}
	}

	/**
	 * 评论（或歌词）列表：{"hasmore":1, "hot":[...], "list":[...]}，每项的键与 CommentData 的字段同名。
	 * 第一页(morePage 为 false)且 withHotCount 时，热门评论排在最前，hotCommentNum 为其条数；
	 * 热门和最新两组的第一条带分组提示。
	 */
	public static ListContent<CommentData> parseComments(InputStream in, boolean morePage, boolean withHotCount) {
		if (in == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(new String(readAll(in), "UTF-8"));
			ListContent<CommentData> content = new ListContent<>();
			content.hasMore = boolOf(new JsonFields(json), "hasmore");
			Gson gson = new Gson();
			if (!morePage && withHotCount) {
				ArrayList<CommentData> hot = readComments(gson, json.optJSONArray("hot"));
				if (!hot.isEmpty()) {
					hot.get(0).catetoryHint = hot.get(0).islyric == 1 ? "热门歌词" : "热门评论";
				}
				content.hotCommentNum = hot.size();
				content.data.addAll(hot);
			}
			ArrayList<CommentData> list = readComments(gson, json.optJSONArray("list"));
			if (!morePage && !list.isEmpty()) {
				list.get(0).catetoryHint = list.get(0).islyric == 1 ? "最新歌词" : "最新评论";
			}
			content.data.addAll(list);
			return content;
		} catch (IOException e) {
			Logger.e(TAG, "read comments failed: " + e.getMessage());
		} catch (JSONException e) {
			Logger.e(TAG, "comments parse error: " + e.getMessage());
		} catch (JsonSyntaxException e) {
			Logger.e(TAG, "comments parse error: " + e.getMessage());
		}
		return null;
	}

	private static ArrayList<CommentData> readComments(Gson gson, JSONArray array) {
		ArrayList<CommentData> comments = new ArrayList<>();
		if (array == null) {
			return comments;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null) {
				comments.add(gson.fromJson(item.toString(), CommentData.class));
			}
		}
		return comments;
	}

	private static UserData readUser(Fields f) {
		UserData user = new UserData();
		user.uid = f.str("uid");
		user.ddid = f.str("ddid");
		user.userName = f.str("username");
		user.headUrl = f.str("headurl");
		user.bgurl = f.str("bgurl");
		user.phone = f.str("phone");
		user.sex = f.str("sex");
		user.intro = f.str("intro");
		user.mood = f.str("mood");
		user.area = f.str("area");
		user.birth = f.str("birth");
		user.horoscope = f.str("horoscope");
		user.followerNum = intOf(f, "fansnum", 0);
		user.followingNum = intOf(f, "follownum", 0);
		user.followings = f.str("followings");
		user.followed = boolOf(f, "followed");
		user.following = boolOf(f, "following");
		user.illegal = intOf(f, "illegal", 0);
		user.uploadEnable = intOf(f, "upload", 0);
		user.roomId = f.str("roomId");
		user.radioCover = f.str("radioCover");
		user.verify = intOf(f, "verify", 0);
		user.level = intOf(f, "level", 0);
		user.isSuperUser = boolOf(f, "superuser");
		return user;
	}

	/**
	 * 用户资料(getuserinfo)的json对象。没有 uid 时视为解析失败。
	 */
	public static UserData parseUserData(String json) {
		if (json == null) {
			return null;
		}
		try {
			JSONObject obj = new JSONObject(json);
			if (obj.optString("uid", "").length() == 0) {
				return null;
			}
			return readUser(new JsonFields(obj));
		} catch (JSONException e) {
			Logger.e(TAG, "user parse error: " + e.getMessage());
			return null;
		}
	}

	private static MideRexInfo readSheet(JSONObject json) {
		Fields f = new JsonFields(json);
		MideRexInfo sheet = new MideRexInfo();
		sheet.setSheetId(longOf(f, "sheetId", 0));
		sheet.setRoomId(f.str("roomId"));
		sheet.setSheetTitle(f.str("title"));
		sheet.setSheetDesc(f.str("desc"));
		sheet.setCoverImg(f.str("sheetImg"));
		sheet.setBgImg(f.str("roomImg"));
		ArrayList<Long> tags = new ArrayList<>();
		JSONArray tagArray = json.optJSONArray("tags");
		if (tagArray != null) {
			for (int i = 0; i < tagArray.length(); i++) {
				long tag = tagArray.optLong(i, -1);
				if (tag >= 0) {
					tags.add(tag);
				}
			}
		}
		sheet.setTags(tags);
		sheet.setFavCount(intOf(f, "favCount", 0));
		sheet.setRingCount(intOf(f, "ringCount", 0));
		sheet.setPlayCount(intOf(f, "playCount", 0));
		sheet.setOnline(intOf(f, "online", 0));
		sheet.setOwnerOnline(boolOf(f, "ownerOnline"));
		sheet.setOrderMode(intOf(f, "orderMode", 0));
		sheet.setType(intOf(f, "type", 0));
		sheet.setPrivate(boolOf(f, "isPrivate"));
		sheet.setCreateTime(longOf(f, "createTime", 0));
		sheet.setAuthorId(f.str("uid"));
		sheet.setAuthorName(f.str("username"));
		sheet.setAuthorImg(f.str("headurl"));
		return sheet;
	}

	/**
	 * 铃单列表，array 为 null 时返回空列表。
	 */
	public static ArrayList<MideRexInfo> parseSheetList(JSONArray array) {
		ArrayList<MideRexInfo> sheets = new ArrayList<>();
		if (array == null) {
			return sheets;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null) {
				sheets.add(readSheet(item));
			}
		}
		return sheets;
	}

	/**
	 * 外部链接中的铃单参数（json对象）。
	 */
	public static MideRexInfo parseSheet(String json) {
		if (json == null) {
			return null;
		}
		try {
			return readSheet(new JSONObject(json));
		} catch (JSONException e) {
			Logger.e(TAG, "sheet parse error: " + e.getMessage());
			return null;
		}
	}

	/**
	 * 电台（一起听房间）信息。
	 */
	public static MideRexInfo parseRadioInfo(JSONObject json) {
		if (json == null) {
			return null;
		}
		return readSheet(json);
	}

	/**
	 * 铃单详情：{"resCode":0, "info":{铃单}, "list":[铃声...]}，铃声的键同xml铃声列表的属性。
	 */
	public static MideRexDetail parseSheetDetail(String json) {
		if (json == null) {
			return null;
		}
		try {
			JSONObject obj = new JSONObject(json);
			if (obj.optInt("resCode", -1) != 0) {
				return null;
			}
			JSONObject infoJson = obj.optJSONObject("info");
			if (infoJson == null) {
				return null;
			}
			ArrayList<RingData> rings = new ArrayList<>();
			JSONArray list = obj.optJSONArray("list");
			if (list != null) {
				for (int i = 0; i < list.length(); i++) {
					JSONObject item = list.optJSONObject(i);
					if (item != null) {
						RingData ring = new RingData();
						readRing(new JsonFields(item), ring);
						rings.add(ring);
					}
				}
			}
			return new MideRexDetail(readSheet(infoJson), rings);
		} catch (JSONException e) {
			Logger.e(TAG, "sheet detail parse error: " + e.getMessage());
			return null;
		}
	}

	/**
	 * 铃单标签：[{"name":..., "id":..., "cate":...}]。
	 */
	public static List<SheetTag> parseSheetTags(JSONArray array) {
		List<SheetTag> tags = new ArrayList<>();
		if (array == null) {
			return tags;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null) {
				Fields f = new JsonFields(item);
				tags.add(new SheetTag(f.str("name"), longOf(f, "id", 0), f.str("cate")));
			}
		}
		return tags;
	}

	/**
	 * 私信：{"list":[{ChatData}...]}，解析失败返回 null。
	 */
	public static ArrayList<ChatData> parseChatList(String json) {
		if (json == null) {
			return null;
		}
		try {
			JSONObject obj = new JSONObject(json);
			ArrayList<ChatData> chats = new ArrayList<>();
			JSONArray list = obj.optJSONArray("list");
			if (list != null) {
				Gson gson = new Gson();
				for (int i = 0; i < list.length(); i++) {
					JSONObject item = list.optJSONObject(i);
					if (item != null) {
						chats.add(gson.fromJson(item.toString(), ChatData.class));
					}
				}
			}
			return chats;
		} catch (JSONException e) {
			Logger.e(TAG, "chat parse error: " + e.getMessage());
		} catch (JsonSyntaxException e) {
			Logger.e(TAG, "chat parse error: " + e.getMessage());
		}
		return null;
	}

	/**
	 * Reads the "gethotkeywordv2" reply, which the file cache also stores:
	 * {"hot":[{"txt","trend","new"}...], "top":[...], "tag":[{"name","id","cate"}...]}. "trend" is a
	 * signed number, kept as text in mTrendStr. Anything unreadable gives empty lists, never null.
	 */
	public static HotKeywordRepository.HotKeywordBundle parseHotKeywords(String json) {
		HotKeywordRepository.HotKeywordBundle bundle = new HotKeywordRepository.HotKeywordBundle();
		if (StringUtils.isEmpty(json)) {
			return bundle;
		}
		try {
			JSONObject root = new JSONObject(json);
			bundle.setKeywords(parseKeywordList(root.optJSONArray("hot")));
			bundle.setTopKeywords(parseKeywordList(root.optJSONArray("top")));
			List<SheetTag> tags = new ArrayList<>();
			JSONArray tagArray = root.optJSONArray("tag");
			if (tagArray != null) {
				for (int i = 0; i < tagArray.length(); i++) {
					JSONObject item = tagArray.optJSONObject(i);
					if (item != null) {
						tags.add(new SheetTag(item.optString("name"), item.optLong("id"), item.optString("cate")));
					}
				}
			}
			bundle.setTags(tags);
		} catch (JSONException e) {
			Logger.e(TAG, "parseHotKeywords: " + e.getMessage());
		}
		return bundle;
	}

	private static List<HotKeywordData> parseKeywordList(JSONArray array) {
		List<HotKeywordData> keywords = new ArrayList<>();
		if (array == null) {
			return keywords;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item == null) {
				continue;
			}
			HotKeywordData keyword = new HotKeywordData();
			keyword.mKeyword = item.optString("txt");
			keyword.mTrendStr = item.optString("trend");
			try {
				keyword.mTrend = Integer.parseInt(keyword.mTrendStr.trim());
			} catch (NumberFormatException e) {
				keyword.mTrend = 0;
			}
			keyword.mNew = item.optInt("new");
			keywords.add(keyword);
		}
		return keywords;
	}
}
