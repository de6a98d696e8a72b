/*
 * Builds each server endpoint address by appending a fixed endpoint name to one shared base URL,
 * so callers take a full address from a single constant. All fields are static final strings with
 * no logic.
 */
package code.utils;

public class AppUrls {

    //Base URL
    public static final String baseUrl="http://backend.example/schooldriver2/api/";

    /**
     * Because baseUrl and each suffix are constants, these joins are constant expressions whose
     * text is fixed into the code that uses them when that code is built, so after changing
     * baseUrl that code must be rebuilt too. baseUrl ends in a slash, so each name is appended
     * without one: login is baseUrl followed by DriverLogin.
     */
    public static final String userRegistration = baseUrl + "UserRegistration";
    public static final String login = baseUrl + "DriverLogin";
    public static final String addBatch = baseUrl + "addBatch";
    public static final String verifyOTP = baseUrl + "VerifyOTP";
    public static final String driverMapStudentList = baseUrl + "DriverMapStudentList";
    /**
     * Suffixes are copied exactly as written, including case and spelling, so the server path must
     * match them character for character.
     */
    public static final String studenRegistration = baseUrl + "StudenRegistration";
    public static final String startStopRiding = baseUrl + "StartStopRiding";
    public static final String driverCurrentLatLong = baseUrl + "DriverCurrentLatLong";
    public static final String driverBatchList = baseUrl + "DriverBatchList";
    public static final String getStudentList = baseUrl + "GetStudentList";
    public static final String rideStartOrStop = baseUrl + "RideStartOrStop";
    public static final String studentPickAndDrop = baseUrl + "StudentPickAndDrop";
    public static final String driverLogout = baseUrl + "DriverLogout";
    public static final String getDriverInfo = baseUrl + "GetDriverInfo";
    public static final String driverForgotPassword= baseUrl + "DriverForgotPassword";
    public static final String getSchool = baseUrl + "GetSchool";
    public static final String parentMap = baseUrl + "ParentMap";
    public static final String breakdownStartStop = baseUrl + "BreakdownStartStop";
    public static final String changePasswordDriver = baseUrl + "ChangePasswordDriver";
    public static final String driverUpdateProfile = baseUrl + "DriverUpdateProfile";
    public static final String studenUpdate = baseUrl + "StudenUpdate";
    public static final String approvalStudent = baseUrl + "ApprovalStudent";
    public static final String studenDelete = baseUrl + "StudenDelete";
    public static final String changeStudentPosition = baseUrl + "ChangeStudentPosition";
    public static final String getNotificationList = baseUrl + "GetNotificationList";
    public static final String studentProfileUpdate = baseUrl + "StudentProfileUpdate";
    public static final String studentIdCardUpdate = baseUrl + "StudentIdCardUpdate";
}
