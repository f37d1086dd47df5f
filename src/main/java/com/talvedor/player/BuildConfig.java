package com.talvedor.player;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.talvedor.player";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "exoLocal";
    public static final boolean DEBUG = false;
    public static final String asupercalifragilisticexpialidocious = "okanHlUymkcSG/DQI+A8cRWHJV5BoT+rrIj1UinLzVzGCGY=";
    public static final String apsidhushsudssjkdasidhushsudssjkda = "h2iZZBMbrWcs9wjv77dmwg/yyBGiwIjsTg==";
    public static final String pasdeckjdskfsd9f7dsfsjds87 = "8hjzBAFkiFBJGrLHb6NmI1TbNopZIyzGIA//x7tYtuN+q0KWDyhwA5cV8O8f6cHj";
    public static final int VERSION_CODE = 9;
    public static final String VERSION_NAME = "1.6.2";
}
