/*
 * Groups string key constants in a class that cannot be instantiated; the nested Intents class
 * holds a second set of names apart from the plain parameter keys.
 */
package com.zallerex.littlereader.help_classes;

@SuppressWarnings("unused")
public class ParamKeys {
    private ParamKeys() {
    }

    public static final String STATE = "state";
    public static final String ERROR = "error";
    public static final String ACTION = "action";
    public static final String WHAT = "what";
    public static final String URL = "url";
    public static final String ID = "id";
    /**
     * The progress keys' string values are the short words "current" and "total", not the field
     * names.
     */
    public static final String PROGRESS_CURRENT = "current";
    public static final String PROGRESS_TOTAL = "total";

    public static class Intents {

        private Intents() {
        }

        public static final String MEDIA_CHANGED = "MediaChanged";
        public static final String BEFORE_DELETE_PRODUCT = "BeforeDeleteProduct";
        public static final String AFTER_DELETE_PRODUCT = "AfterDeleteProduct";
        /**
         * The value has no "Sticky" prefix, unlike the constant's name.
         */
        public static final String STICKY_DATABASE_MODIFIED = "DatabaseModified";
    }
}
