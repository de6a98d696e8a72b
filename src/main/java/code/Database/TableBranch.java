/*
 * Defines the branch table's name and the SQL that creates it with two VARCHAR columns, branch_id
 * and branch_name.
 */
package code.Database;

public class TableBranch {

    public enum branchColumn {
        branch_id,
        branch_name
    }

    public static final String branch = "branch";

    static final String SQL_CREATE_BRANCH = "CREATE TABLE " + TableBranch.branch + " ("
            + branchColumn.branch_id + " VARCHAR,"
            + branchColumn.branch_name + " VARCHAR)";
}
