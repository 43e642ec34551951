package com.calroto.android.vrsdk;

/**
 * How the VR page loads. The page takes getVal "0" as "no loading screen", any other as the cover
 * loading screen. Each constant's val equals its ordinal, so the ordinal from uni-app and the val
 * from a URL's loadingType name the same constant.
 */
public enum RsLoadingType {
    /** the page shows at once, with no loading screen */
    LOADING_NONE(0),
    /** the cover and the loading group show until the page closes them */
    LOADING_COMMON(1);

    private final int val;

    RsLoadingType(int val) {
        this.val = val;
    }

    public int getVal() {
        return val;
    }

    /**
     * The constant for a val ("0", "1") or a name ("LOADING_COMMON"); null if none.
     */
    public static RsLoadingType convert(String value) {
        for (RsLoadingType type : values()) {
            if (String.valueOf(type.val).equals(value) || type.name().equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }
}
