package com.meltavex.mobile.android.img.recycling;

/**
 * Image uri schemes. wrap() turns a path (or a resource id for DRAWABLE) into a uri the loader reads;
 * a uri without a known scheme is read as a file path.
 */
public enum RecyclingUtils$Scheme {
	HTTP("http"), HTTPS("https"), FILE("file"), CONTENT("content"), DRAWABLE("drawable"), UNKNOWN("");

	private final String prefix;

	RecyclingUtils$Scheme(String scheme) {
		prefix = scheme + "://";
	}

	public String wrap(String path) {
		return prefix + path;
	}

	/** The uri without its scheme prefix. */
	final String crop(String uri) {
		return this == UNKNOWN ? uri : uri.substring(prefix.length());
	}

	static RecyclingUtils$Scheme ofUri(String uri) {
		for (RecyclingUtils$Scheme s : values()) {
			if (s != UNKNOWN && uri.regionMatches(true, 0, s.prefix, 0, s.prefix.length()))
				return s;
		}
		return UNKNOWN;
	}
}
