package me.pridaria.smartcleaner.mini.core.root;

/**
 * Each constant carries a numeric code from 0 to 3 and a label equal to its name.
 */
public enum RootStatus {
	ROOTED(0, "ROOTED"),
	DENIED(1, "DENIED"),
	UNAVAILABLE(2, "UNAVAILABLE"),
	UNKNOWN(3, "UNKNOWN");
	
	private int code;
	private String label;
	RootStatus(int code, String label) {
		this.code = code;
		this.label = label;
	}
}
