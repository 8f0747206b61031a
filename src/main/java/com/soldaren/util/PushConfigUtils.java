/*
 * Turns a push message given as an XML string into a launch of RingToneMelnodexActivity. handleXml
 * parses the text into a DOM and hands the root element to parseMsg. parseMsg reads the first msg
 * element below the root and starts the activity only for one of six accepted actions, passing
 * action, para and title as intent extras. Parse errors, a missing msg element and unknown actions
 * end the call without a launch.
 */
package com.soldaren.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.soldaren.ringtone.activity.RingToneMelnodexActivity;

import app.core.base.log.Logger;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PushConfigUtils {
	private static final String TAG = "PushConfigUtils";
	private Context context;

	public PushConfigUtils(Context c) {
		context = c;
	}
	
	public static PushConfigUtils create(Context c) {
		return new PushConfigUtils(c);
	}
	
	private void parseMsg(Element pe) {
		Logger.d(TAG, "==========parseMsg ");
		// getElementsByTagName searches all descendants, so a msg element at any depth counts, and
		// only the first in document order is used.
		NodeList children = pe.
				getElementsByTagName("msg");
		if (children == null || children.getLength() <= 0) {
			return;
		}
		Node itemNode = children.item(0);

		Logger.d(TAG, "push task 3");

		NamedNodeMap item_map = itemNode.getAttributes();
		String action = CommonUtils.getStringAttr(item_map, "action");
		
		// The comparison ignores case, while the action extra keeps the case it had in the XML.
		if( action.equalsIgnoreCase("search") ||
			action.equalsIgnoreCase("music_album") ||
			action.equalsIgnoreCase("play") ||
			action.equalsIgnoreCase("update") ||
				action.equalsIgnoreCase("ad") ||
				action.equalsIgnoreCase("webview")) {
			Logger.d(TAG, "push task, action = " + action);
			String para = CommonUtils.getStringAttr(item_map, "para");
			String title = CommonUtils.getStringAttr(item_map, "title");
			
			Intent intent = new Intent(context, RingToneMelnodexActivity.class);
			// NEW_TASK lets a non-activity context start the activity. CLEAR_TOP with SINGLE_TOP
			// reuses an existing instance in the task, clearing the activities above it, instead
			// of creating another.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("action", action);
			if (para != null && para.length() > 0) {
				intent.putExtra("para", para);
			}
			if (!TextUtils.isEmpty(title)) {
				intent.putExtra("title", title);
			}
			context.startActivity(intent);
		} else {
			Logger.i(TAG, "push task, not support action = " + action);
		}
	}

	public void handleXml(String xmlContent) {
		Document doc = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			StringReader reader = new StringReader(xmlContent);
			// Each of the three caught exceptions leaves doc null, so the method prints the stack
			// trace and returns without launching anything.
			doc = builder.parse(new InputSource(reader));
		} catch (ParserConfigurationException e) {
			doc = null;
			e.printStackTrace();
		} catch (SAXException e) {
			doc = null;
			e.printStackTrace();
		} catch (IOException e) {
			doc = null;
			e.printStackTrace();
		}

		if (doc == null)
			return;
		Element pelement = doc.getDocumentElement();
		if (pelement == null) {
			Logger.d(TAG, "push task failed to parse XML message!");
			return;
		}
		Logger.d(TAG, "push task 2");
		parseMsg(pelement);
	}
}
