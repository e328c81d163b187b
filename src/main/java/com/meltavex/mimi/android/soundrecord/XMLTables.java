/*
 * Loads a two-level lookup table from an XML pull parser and answers string lookups from it. Each
 * category element may carry a default. Its property elements are stored under their name
 * attribute joined to their value attribute, holding the element text, or the category default if
 * that text is empty. load parses at most once until clear() is called, and getValue then reads
 * the tables, falling back to the category default.
 */
package com.meltavex.mimi.android.soundrecord;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;

public class XMLTables {
	/**
	 * Maps each category name to a map from name+value keys to Property; only categories with at
	 * least one named property appear here.
	 */
	private HashMap properties = new HashMap();
	/**
	 * Maps each category name to its default text; it is stored for every named category, even
	 * when the default attribute is absent.
	 */
	private HashMap defaults = new HashMap();
	private boolean loaded;

	/**
	 * Looks up key + value, so "k" and 0 find the property named k with value "0". A missing
	 * entry falls back to the category default. An ignored entry yields null, as does an empty
	 * category or key.
	 */
	public final String getValue(String category, String key, int value) {
		String result = null;
		if (!TextUtils.isEmpty(category) && !TextUtils.isEmpty(key)) {
			key = key + String.valueOf(value);
			if (properties.containsKey(category) && ((HashMap)properties.get(category)).get(key) != null) {
				XMLTables$Property prop = (XMLTables$Property) ((HashMap) properties.get(category))
						.get(key);
				if (!prop.ignored) {
					result = prop.text;
				}
			} else {
				result = (String) defaults.get(category);
			}
		}
		return result;
	}

	public final boolean load(XmlPullParser response) {
		// Once loaded, later calls return true without reading the parser. loaded turns true only
		// after END_DOCUMENT is reached without an exception; any exception leaves it false.
		if (loaded) {
			return loaded;
		}
		if (response == null) {
			return loaded;
		}
		boolean isCategory = false, isProperty = false;
		String propName = null, propertyValue = null;
		boolean ignoreValue = false;
		String text = null;
		String category = null, categoryDefault = null;
		HashMap mCateTable = null;
		try {
			int eventType;
			while ((eventType = response.next()) != XmlPullParser.END_DOCUMENT) {
				// 判断当前事件是否是标签元素开始事件
				if (eventType == XmlPullParser.START_TAG) {
					String tag = response.getName();
					if ("category".equals(tag)) {
						category = response.getAttributeValue(null,
								"name");
						categoryDefault = response.getAttributeValue(null,
								"default");
						isCategory = true;
					} else if ("property".equals(tag)) {
						propName = response.getAttributeValue(null,
								"name");
						propertyValue = response.getAttributeValue(null,
								"value");
						String ignore = response.getAttributeValue(null,
								"ignore");
						if (TextUtils.isEmpty(ignore)) {
							isProperty = true;
							ignoreValue = false;
						} else {
							// An ignore value other than true or false leaves ignoreValue false,
							// since it is reset after each property.
							if (ignore.equals("false")) {
								isProperty = true;
								ignoreValue = false;
							} else if (ignore.equals("true")) {
								isProperty = true;
								ignoreValue = true;
							} else {
								isProperty = true;
							}
						}
					}
				} else if (eventType == XmlPullParser.TEXT) {
					// Keeps only the most recent text event, and it is cleared only when a
					// property ends.
					text = response.getText();
				} else if (eventType == XmlPullParser.END_TAG) {
					if (isProperty) {
						if (!TextUtils.isEmpty(propName)) {
							if (mCateTable == null) {
								mCateTable = new HashMap();
							}
							// A property without a value attribute is dropped, though the category
							// map has already been created.
							if (!TextUtils.isEmpty(propertyValue)) {
								String node = null;
								if (TextUtils.isEmpty(text)) {
									node = categoryDefault;
								} else {
									node = text;
								}
								mCateTable.put(propName + propertyValue,
										new XMLTables$Property(propName, propertyValue,
												ignoreValue, node));
							}
						}
						propName = null;
						propertyValue = null;
						isProperty = false;
						ignoreValue = false;
						text = null;
					} else if (isCategory) {
						if (mCateTable != null && !TextUtils.isEmpty(category)) {
							properties.put(category, mCateTable);
						}
						if (!TextUtils.isEmpty(category)) {
							defaults.put(category, categoryDefault);
						}
						isCategory = false;
						ignoreValue = false;
						propName = null;
						propertyValue = null;
						category = null;
						categoryDefault = null;
						mCateTable = null;
					}
				}
			}
			loaded = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return loaded;
	}

	public final Set getCategories() {
		return properties.keySet();
	}

	public final void clear() {
		loaded = false;
		properties.clear();
		defaults.clear();
	}

	@Override
	public String toString() {
		return "XMLTables [mLoaded=" + loaded + ", mTable=" + properties + "]";
	}
}
