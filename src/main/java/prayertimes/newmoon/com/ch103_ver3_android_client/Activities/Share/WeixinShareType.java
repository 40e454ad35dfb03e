/*
 * Lists the share kinds with integer codes 0 to 3 and converts in both directions. toInt returns
 * the constant's code, so toInt and convertFromInt give back the same constant for each of the
 * four. convertFromInt maps any unknown code, e.g. 7, to UNDEFINED.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Share;

public enum WeixinShareType {
    UNDEFINED (0),
    TEXT (1),
    IMAGE (2),
    URL (3);

    private static final String TAG = "WeixinShareType.";
    private int shareCode = 0;

    WeixinShareType(int shareCode) {
        this.shareCode = shareCode;
    }

    public int toInt() {
        if (shareCode == 1) {
            return 1;
        } else if (shareCode == 2) {
            return 2;
        } else if (shareCode == 3) {
            return 3;
        } else {
            return 0;
        }
    }

    public static WeixinShareType convertFromInt(int integer) {

        // Every lookup is printed to standard output, whatever the code.
        System.out.println(TAG + "WeixinShareType : code : " + integer);
        if (integer == 1) {
            return TEXT;
        } else if (integer == 2) {
            return IMAGE;
        } else if (integer == 3) {
            return URL;
        } else {
            return UNDEFINED;
        }
    }
}
