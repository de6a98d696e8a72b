/*
 * Keeps app-wide student and batch lists in static fields, alongside fixed strings for the request
 * method, an error message and response keys, so every class shares one copy of each.
 */
package code.utils;

import java.util.ArrayList;
import java.util.HashMap;

public class AppConstants {
    public static final ArrayList<HashMap<String, String>> studentList = new ArrayList<>();
    public static final ArrayList<HashMap<String, String>> student = new ArrayList<>();
    /**
     * These two lists are not final, so the lists themselves can be replaced, not only their
     * contents.
     */
    public static ArrayList<String> batchlist = new ArrayList<>();
    public static ArrayList<String> batchlistID = new ArrayList<>();

    public static final String methodget = "GET";
    public static final String connectionTimeOut = "Connection Time Out Error";
    public static final String responseTag = "schooldriver";
    /**
     * This holds the same text as responseTag, so comparing against either constant gives the same
     * result.
     */
    public static final String result = "schooldriver";
    public static final String from = "from";
    public static final String subCategoryId = "subCategoryId";
    public static final String productId = "productId";
    public static final String typeImage = "image";
}
