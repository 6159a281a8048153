/*
 * Base for the table managers: each instance holds its own db_DBOpenHelper, while one static
 * SQLiteDatabase field is shared by every manager, set from getWritableDatabase at the start of
 * each operation and closed at its end. It offers quote escaping for SQL text literals, single and
 * batched statement runners that print failures instead of throwing, and builders for the
 * parenthesised list placed after IN.
 */
package com.example.wzvse.wherethetime.Db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**********************************
 *
 * db界面相关操作基类
 *
 **********************************/

public class db_Manage_Base {
    /**
     * Because the field is static, whichever manager opened last holds the handle that any
     * manager's closeDatabase closes.
     */
    protected static SQLiteDatabase db;
    protected db_DBOpenHelper helper;

    public db_Manage_Base(Context context) {
        //调用db_DBOpenHelper的构造方法
        helper = new db_DBOpenHelper(context);
    }

    //给字符串的引号加转义符
    protected String F(String Str) {
        // Doubling quotes keeps text inside a quoted SQL literal, so O'Neil becomes O''Neil; a
        // null Str throws.
        return Str.replace("'", "''");
    }

    //执行无返回的SQL语句
    protected void dbExecNoResult(String SQL) {
        this.db = helper.getWritableDatabase();
        try {
            db.execSQL(SQL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The database is closed whether or not the statement succeeds.
        try {
            closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //执行批量无返回的SQL语句
    protected void dbExecNoResults(ArrayList<String> SQLsExpr){
        this.db = helper.getWritableDatabase();
        try {
            // The statements run in list order in one transaction. The first failure skips the
            // rest and undoes the ones before it.
            db.beginTransaction();
            try {
                for (String SQL : SQLsExpr) {
                    db.execSQL(SQL);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //生成SQL中in表达式的()整体
    protected String getSQLExpr(int[] Options) {
        // Builds an IN list: {3,5} gives "(3,5)", and null or an empty array gives "()".
        String SQL_NameExpression = "(";
        if (Options != null && Options.length > 0) {
            for (int Option : Options) {
                SQL_NameExpression += Option + ",";
            }
            SQL_NameExpression = SQL_NameExpression.substring(0, SQL_NameExpression.length() - 1);
        }
        SQL_NameExpression += ")";
        return SQL_NameExpression;
    }

    //生成SQL中in表达式的()整体
    protected String getSQLExpr(ArrayList<Integer> Options) {
        String SQL_NameExpression = "(";
        // Gives the same output as the array version, except that a null list throws instead of
        // giving "()".
        for (int Option : Options) {
            SQL_NameExpression += Option + ",";
        }
        if (Options.size() > 0) SQL_NameExpression = SQL_NameExpression.substring(0, SQL_NameExpression.length() - 1);
        SQL_NameExpression += ")";
        return SQL_NameExpression;
    }

    //关闭数据库
    protected static void closeDatabase() throws Exception {
        try {
            // Close errors are printed here rather than passed on.
            db.close();
        } catch(Exception e){
            e.printStackTrace();
        }
    }

}
