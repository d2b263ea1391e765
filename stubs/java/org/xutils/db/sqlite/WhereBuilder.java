package org.xutils.db.sqlite;

/** Stand-in for xUtils3's WhereBuilder: one "column op ?" condition, its value bound as a parameter. */
public final class WhereBuilder {

    /** Read by DbManager. */
    public final String sql;
    public final String[] args;

    private WhereBuilder(String sql, String[] args) {
        this.sql = sql;
        this.args = args;
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder("\"" + columnName + "\" " + op + " ?", new String[]{String.valueOf(value)});
    }
}
