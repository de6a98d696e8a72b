/*
 * Collects app-wide constants in one class: text labels, a zero value, a date pattern string, and
 * many string keys grouped by comment into merchant, customer, login, bank, location, category and
 * payment fields. All members are public static final, so they are read as Constants.X with no
 * instance. As compile-time constants their values are inlined into the code that uses them, so a
 * changed value takes effect only after the dependent classes are recompiled.
 */
package code.common;

public class Constants {

    /**
     * Each of these five values is ordinary text; kTimeStampFormat in particular holds words
     * rather than date-pattern letters.
     */
    public static final String kTimeStampFormat = "Time Stamp Format";
    public static final String kappTag = "Gold Smith";
    public static final String kApiError = "Error in Api";
    public static final String kApiTag = "gold_smith_url_not_found";
    public static final String kApiExpTag = "gold_smith_api_exception";

    /**
     * Being a compile-time int constant, this can also serve as a switch case label or an
     * annotation argument.
     */
    public static final int kZero = 0;
//merchant_details

    public static final String merchant_id = "merchant_id";
    /**
     * Each merchant key's value equals its field name, so the key text can be read directly from
     * the code; merchant_Login_id keeps a capital L, which makes it a different string from an
     * all-lowercase spelling.
     */
    public static final String merchant_category = "merchant_category";
    public static final String merchant_store = "merchant_store";
    public static final String merchant_name = "merchant_name";
    public static final String merchant_mobile = "merchant_mobile";
    public static final String merchant_address = "merchant_address";
    public static final String merchant_area = "merchant_area";
    public static final String merchant_city = "merchant_city";
    public static final String merchant_state = "merchant_state";
    public static final String merchant_zipcode = "merchant_zipcode";
    public static final String merchant_email = "merchant_email";
    public static final String merchant_images = "merchant_images";
    public static final String merchant_discount = "merchant_discount";
    public static final String merchant_teldebex = "merchant_teldebex";
    public static final String merchant_teldebex_customer = "merchant_teldebex_customer";
    public static final String merchant_password = "merchant_password";
    public static final String add_date = "add_date";
    public static final String merchant_Login_id = "merchant_Login_id";

    //customer_details

    public static final String customer_id = "customer_id";
    /**
     * Customer keys mirror the merchant ones with a customer_ prefix; customer_add_date is a
     * separate string from the merchant block's add_date, so the two dates never share one name.
     */
    public static final String customer_name = "customer_name";
    public static final String customer_dob = "customer_dob";
    public static final String customer_father = "customer_father";
    public static final String customer_number = "customer_number";
    public static final String customer_address = "customer_address";
    public static final String customer_area = "customer_area";
    public static final String customer_city = "customer_city";
    public static final String customer_state = "customer_state";
    public static final String customer_email = "customer_email";
    public static final String customer_image = "customer_image";
    public static final String customer_teldebex = "customer_teldebex";
    public static final String customer_teldebex_login = "customer_teldebex_login";
    public static final String customer_password = "customer_password";
    public static final String customer_add_date = "customer_add_date";
    public static final String customer_Login_id = "customer_Login_id";


    //  login

    public static final String login_id = "login_id";
    public static final String uuid = "uuid";
    public static final String LMID = "LMID";
    public static final String keyword = "keyword";
    public static final String status_login = "status_login";

    // common

    public static final String scanoxdis = "scanoxdis";
    public static final String app_name = "app_name";

    public static final String date = "date";
    public static final String timestamp = "";

    /**
     * The field name and value differ here: code that uses bankredeem is working with the key
     * "redeem", not "bankredeem".
     */
    public static final String bankredeem = "redeem";
    public static final String image = "image";
    public static final String bank_name = "bank_name";
    public static final String bank_account_type = "bank_account_type";
    public static final String bank_account = "bank_account";
    public static final String bank_ifsc = "bank_ifsc";
    public static final String benficiary_name = "benficiary_name";

    //city state area

    public static final String city_id = "city_id";
    public static final String city = "city";
    public static final String state = "state";
    public static final String state_id = "state_id";
    /**
     * location has the same value as location_id below, so a lookup made through either constant
     * reaches the same key.
     */
    public static final String location = "location_id";

    //other
    public static final String coupon_city = "coupon_city";
    public static final String coupon_state = "coupon_state";
    public static final String coupon_location = "coupon_location";
    public static final String coupon_category = "coupon_category";
    public static final String city_position = "city_position";
    public static final String location_position = "location_position";

    public static final String location_id = "location_id";
    /**
     * The trailing 1 keeps these keys distinct from customer_city, customer_state and the location
     * keys above, so values stored under them do not mix.
     */
    public static final String customer_city1 = "customer_city1";
    public static final String customer_state1 = "customer_state1";
    public static final String customer_location1 = "customer_location1";
    public static final String category_id = "category_id";
    public static final String category = "category";
    /**
     * Category_id and category_id differ only by case, and Java string equality and hash-map
     * lookups treat them as two separate keys.
     */
    public static final String Category_id = "Category_id";
    public static final String Category_position = "Category_position";
    public static final String Search_text = "Search_text";

    public static final String discount = "discount";
    public static final String contact = "contact";
    public static final String address = "address";
    public static final String shop_name = "shop_name";
    public static final String payable_value = "payable_value";
    public static final String payStatus = "payStatus";
    public static final String pin = "pin";
    public static final String selected = "selected";


    public static final String kDOBFormat = "DD/MM/YYYY";


}
