package com.android.baseconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class ConfigParser {
	// 解析xml配置资源，返回匹配标签的第一个属性值
	public static String getConfig(Context context, String item, int xmlid) {
		System.out.println("加载property.xml文件");
		// Stays empty when no tag matches or parsing fails.
		String result = "";
		XmlResourceParser xml = context.getResources().getXml(xmlid);
		try {
			while (xml.getEventType() != XmlResourceParser.END_DOCUMENT) {
				if (xml.getEventType() == XmlResourceParser.START_TAG) {
					String tagname = xml.getName();
					// Matches by suffix, so any tag ending in item counts; each match overwrites
					// result, so the last matching tag's first attribute wins.
					if (tagname.endsWith(item)) {
						System.out.println("加载property.xml文件"
								+ xml.getAttributeValue(0));
						result = xml.getAttributeValue(0);
					}
				}
				xml.next();
			}
		} catch (XmlPullParserException e) {
			System.out.println(e);
		} catch (IOException e) {
			System.out.println(e);
			e.printStackTrace();
		} finally {
			xml.close();
		}
		return result;
	}
}
