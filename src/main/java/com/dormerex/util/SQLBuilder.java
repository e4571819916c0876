package com.dormerex.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Sqlite를 쉽게 사용하고자 만들어진 유틸 클래스.
 * <p>
 * 한 테이블당 하나 씩 생성하여 사용한다.
 *
 * <pre>
 * SQLBuilder builder = new SQLBuilder(&quot;account&quot;);
 * builder.appendColumn(&quot;_id&quot;, &quot;long&quot;, true, true);
 * builder.appendColumn(&quot;account&quot;, &quot;text&quot;);
 * </pre>
 *
 */
public class SQLBuilder {
    private final String mTableName;
    private final StringBuilder mSqlBuilder;

    /**
     * Keyed by column name, so adding a name twice replaces the earlier column. Columns come out
     * in HashMap order, not in the order they were added.
     */
    private final HashMap<String, Column> mColumnMap = new HashMap<>();

    /**
     * 테이블명을 이용한 SQL쿼리 생성 객체
     *
     * @param tablename DB내의 테이블명
     */
    public SQLBuilder(String tablename) {
        this.mTableName = tablename;
        mSqlBuilder = new StringBuilder();
    }

    /**
     * columnname에 해당하는 컬럼을 테이블에 추가한다.
     * 컬럼을 기본키로 등록할 수도 있고, autoincrement인 컬럼을 만들 수도 있다.
     *
     * @param columnName 데이터베이스 컬럼명
     * @param type 데이터 타입
     * @param primary 기본키 여부
     * @param autoincrement 자동증가 여부
     */
    public void appendColumn(String columnName, String type, boolean primary, boolean autoincrement) {
        Column column = new Column();
        column.mColumnName = columnName;
        column.mType = type;
        column.isPrimary = primary;
        column.isAutoIncrement = autoincrement;

        mColumnMap.put(columnName, column);
    }

    /**
     * columnname에 해당하는 컬럼을 테이블에 추가한다.
     *
     * @param columnName 데이터베이스 컬럼명
     * @param type 데이터 타입
     */
    public void appendColumn(String columnName, String type) {
        appendColumn(columnName, type, false, false);
    }

    /**
     * 테이블 생성 SQL 쿼리를 생성한다.
     *
     * @return 테이블 생성 SQL 쿼리
     */
    public String build() {
        StringBuilder sqlBuilder = this.mSqlBuilder;
        String tableName = this.mTableName;
        sqlBuilder.setLength(0);

        Set<Map.Entry<String, Column>> entrySet = mColumnMap.entrySet();
        // With no columns nothing is appended, so no CREATE TABLE text is produced.
        if (!entrySet.isEmpty()) {
            sqlBuilder.append("CREATE TABLE ");
            sqlBuilder.append(tableName);
            sqlBuilder.append("(");
            for (Map.Entry<String, Column> entry : entrySet) {
                String columnname = entry.getKey();
                Column column = entry.getValue();

                sqlBuilder.append(columnname);
                sqlBuilder.append(" ");
                sqlBuilder.append(column.mType);
                sqlBuilder.append(" ");
                // Keep this order, because SQLite accepts autoincrement only after primary key.
                if (column.isPrimary) {
                    sqlBuilder.append("primary key");
                    sqlBuilder.append(" ");
                }
                if (column.isAutoIncrement) {
                    sqlBuilder.append("autoincrement");
                    sqlBuilder.append(" ");
                }
                // Every column ends with a comma, and the last one is removed below. For one
                // column "name text" the result is "CREATE TABLE t(name text )".
                sqlBuilder.append(",");

            }
            // This removes the comma after the last column. It is safe because this branch has at
            // least one column.
            sqlBuilder.deleteCharAt(sqlBuilder.length() - 1);
            sqlBuilder.append(")");
        }

        return sqlBuilder.toString();
    }

    private class Column {
        public String mColumnName;
        public String mType;
        public boolean isPrimary;
        public boolean isAutoIncrement;

    }
}
