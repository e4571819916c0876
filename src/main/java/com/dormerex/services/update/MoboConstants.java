/*
 * Holds constants for the update and promotion service. They cover the library version and brand,
 * the server base URL, preference key names, default dialog text, display-frequency codes and JSON
 * field names. Each group sits in a public inner class. Since every member is a static constant,
 * code reads them as MoboConstants.JsonField.ID and so on, with no instance needed.
 */
package com.dormerex.services.update;

/**
 * It contains some constants be used by dormerex library
 * 
 */
public class MoboConstants {

    /**
     * The library version, held as a string.
     */
    public static final String Version = "1.4";

    public static final String Brand = "DormeRex";

    /**
     * Base URL of the update server.
     */
    public static final String SERVERURL = "http://updates.example";

    /**
     * Preference file and key names for the update dialog's state. UPDATE_INFO_NAME has the same
     * value as MoboPreferences.UPDATE_PREF_FILE. UPDATE_ID and UPDATE_UVERSION_CODE have the same
     * values as PARAMETER_UPDATE_ID and PARAMETER_UPDATE_VERSION, so they name the same stored
     * entries.
     */
    public class UPDATE_AppInfo {
        public static final String UPDATE_INFO_NAME = "update_service_config";
        public static final String UPDATE_IS_SHOWED = "Showed";
        public static final String UPDATE_EXPIRED_TIME = "expired time";

        public static final String UPDATE_NOT_SHOW_AGAIN = "Show";
        public static final String UPDATE_DIALOG_SHOW_TIMES = "Times";
        public static final String UPDATE_ID = "uId";
        public static final String UPDATE_UVERSION_CODE = "uV";

    }

    /**
     * Text and targets for the expired-application dialog.
     */
    public class ExpiredInfo {

        public static final String TITLE = "Application Update";
        /**
         * The message contains font and br markup, so it must be rendered as HTML to show its
         * colour and line breaks.
         */
        public static final String CONTEXT = "<font color=\"yellow\">This application is out of date.<br><br>Please press on the button below to be redirected to the market so you can download a new version.</font>";
        public static final String CANCEL_BTNTXT = "Exit";
        public static final String OK_BTNTXT = "Update Now";
        public static final String ICONURL = "";
        /**
         * Opens the market app's search by package name through the market URI scheme.
         */
        public static final String DOWNLOADURL = "market://search?q=pname:com.bandb.tool.wiki";
    }

    /**
     * Fallback dialog content used for an update prompt. IS_SHOW_CHECKBOX being true goes with the
     * SHOW_AGAIN label for the checkbox.
     */
    public class DefaultUpdateShowField {
        public static final String TITLE = "Application Update";
        public static final String CONTEXT = "You have to update this App,Do you want to update application? Or exit App!";
        public static final String CANCEL_BNTTXT = "Exit";
        public static final String OK_BNTTXT = "Update";
        public static final String SHOW_AGAIN = "Do not ask me again!";
        public static final String ICONURL = "";
        public static final String DOWNLOADURL = "market://search?q=pname:com.AdsSDK";
        public static final boolean IS_SHOW_CHECKBOX = true;
    }

    /**
     * Frequency codes are strings, not ints, so they must be compared with equals. For example, a
     * payload value "1" matches EVERY_DAY.
     */
    public class Frequency {
        public static final String EVERY_TIME = "0";
        public static final String EVERY_DAY = "1";
        public static final String LIMITED_NUM = "2";
    }

    /**
     * Key names looked up in the server's JSON. Each value must match the payload key exactly,
     * including case and spelling such as InclodePackages and ExclodePackages.
     */
    public class JsonField {
        public static final String VERSIONCODE = "VersionCode";
        public static final String NOTIFICATION_TEXT = "NotificationText";
        public static final String NOTIFICATION_TITLE = "NotificationTitle";
        public static final String DOWNLOADURL = "DownloadUrl";
        public static final String IS_SHOW_CHECKBOX = "IsShowCheckBox";
        public static final String CANCEL_BTNTEX = "CancelBtnTxt";
        public static final String OK_BTNTXT = "OkBtnTxt";
        public static final String FORCE_UPDATE = "ForceUpdate";

        public static final String ID = "Id";
        public static final String PACKAGENAME = "PackageName";
        public static final String IS_OPEN_UPDATE = "IsOpenUpdate";
        public static final String UVERSION_CODE = "UVersionCode";
        public static final String PVERSION_CODE = "PVersionCode";
        public static final String UPDATE_TIME = "UpdateTime";
        public static final String EXPIRED = "Expired";
        public static final String FREQUENCY = "Frequency";
        public static final String SHOW_MODEL = "ShowModel";
        public static final String SHOW_NUMBER = "ShowNumber";
        public static final String CHECK_MODEL = "CheckModel";
        public static final String INCLUDE_PACKAGE = "IncludePackage";
        public static final String CHECKED_DEVICES = "CheckedDevices";
        public static final String TITLE = "Title";
        public static final String UPDATENOTE = "UpdateNote";
        public static final String ICON_URL = "IconUrl";
        public static final String UPDATE_TO_PACKAGENAME = "UpdateToPackageName";
        public static final String UPDATE_TO_VERSIONCODE = "UpdateToVersionCode";
        public static final String PROMOTED_PACKAGENAME = "PromotedPackageName";
        public static final String PROMOTED_VERSIONCODE = "PromotedVersionCode";
        public static final String HAS_SPECIALAPP = "HasSpecialApp";
        public static final String SPECIAL_PACKAGES = "SpecialPackages";
        public static final String INCLODE_PACKAGES = "InclodePackages";
        public static final String CREATE_TIME = "CreateTime";
        public static final String EXCLODE_PACKAGES = "ExclodePackages";

        /**
         * Expiry-related fields, kept apart from the update fields above.
         */
        public static final String ABSOLUTE_EXPIRE = "AbsoluteExpire";
        public static final String FORCE_EXPIRED = "ForceExpired";
    }
}
