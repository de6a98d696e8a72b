/*
 * Holds the string keys under which the app's settings are named, and builds a settings object
 * bound to an Activity by passing that Activity straight to the OSettings superclass constructor.
 * Every key is a public static final String, so callers read it as AppSettings.name and so on
 * without an instance; only the constructor needs one.
 */
package code.common;

import android.app.Activity;

public final class AppSettings extends OSettings {

    /**
     * The field name and its value differ; callers see only the constant, so changing the value
     * changes the name every caller uses, while renaming the field changes nothing at run time.
     */
    public static final String PREFS_MAIN_FILE = "PREFS_VOTER_FILE";
    public static final String login = "login";
    public static final String name = "name";
    public static final String mobile = "mobile";
    public static final String vehicleNumber = "vehicleNumber";
    public static final String accessToken = "accessToken";
    public static final String stAadharPic = "stAadharPic";
    public static final String student_phone = "student_phone";
    public static final String profilePic = "profilePic";
    public static final String student_profilePic = "student_profilePic";
    public static final String driverLicencePic = "driverLicencePic";
    public static final String url = "url";
    public static final String batch = "batch";
    public static final String duration = "duration";
    public static final String categoryTime = "categoryTime";
    public static final String father = "father";
    public static final String mother = "mother";
    public static final String driver_latitude = "driver_latitude";
    public static final String driver_longitude = "driver_longitude";
    public static final String approved = "approved";
    public static final String schoolName = "schoolName";
    public static final String driveStatus = "driveStatus";
    public static final String schoolAddress = "schoolAddress";
    public static final String latitudeSchool = "latitudeSchool";
    public static final String longitudeSchool = "longitudeSchool";
    public static final String breakDown = "breakDown";
    public static final String address = "address";
    public static final String first = "first";
    public static final String stu_login_id = "stu_login_id";
    public static final String batchId = "batchId";
    /**
     * The value starts with a capital R, unlike the field name; string keys match
     * case-sensitively, so "rideType" would be a different key from this one.
     */
    public static final String rideType = "RideType";
    public static final String fcmId = "fcmId";
    public static final String userID = "userID";
    public static final String text = "text";
    public static final String driverName = "driverName";
    public static final String driverID = "driverID";

    /**
     * Adds no state of its own, so any behaviour an instance has comes from OSettings.
     */
    public AppSettings(Activity mActivity) {
        super(mActivity);
    }
}
