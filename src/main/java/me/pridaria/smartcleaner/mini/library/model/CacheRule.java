/*
 * Constructor-only PathRecord subtype for cache rules. Its parameters end in daybefore, regex,
 * while the super call passes regex, daybefore, so the constructor swaps the two on the way up.
 */
package me.pridaria.smartcleaner.mini.library.model;

/**
 * A cache rule of an installed package. daybefore is PathRecord's maxAgeDays and regex its
 * regexFlags.
 */
public class CacheRule extends PathRecord {

    public CacheRule(long id, String pkg, String path1, String path2, String path3, String path4,
                     String path5, String path6, String path7, String path8, int cleantype,
                     int suggesttype, int sourceType, int daybefore, int regex) {
        super(id, pkg, path1, path2, path3, path4, path5, path6, path7, path8, cleantype,
                suggesttype, sourceType, regex, daybefore);
    }
}
